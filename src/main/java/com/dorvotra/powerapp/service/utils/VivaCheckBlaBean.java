/*
 * Immutable result of one scan report: a code, one of the state numbers listed in the class
 * comment, and the devices found, each an address and name pair.
 */
package com.dorvotra.powerapp.service.utils;

/**
 * 扫描结果: state 0 开始 / 1 发现设备 / 2 扫描结束 / -1 连接断开 / -2 蓝牙关闭 / -3 无权限
 */
public class VivaCheckBlaBean {
    private int code;
    private int state;
    /**
     * Holds whatever array the caller passed, including null; the getter returns that same array.
     */
    private device[] devices;

    public VivaCheckBlaBean(int code, int state, device[] devices) {
        this.code = code;
        this.state = state;
        this.devices = devices;
    }

    public int getCode() {
        return code;
    }

    public int getState() {
        return state;
    }

    public device[] getDevices() {
        return devices;
    }

    public static class device {
        private String address;
        private String name;

        public device(String address, String name) {
            this.address = address;
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }
    }
}

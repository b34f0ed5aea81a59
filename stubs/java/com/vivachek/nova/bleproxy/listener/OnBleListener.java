// Stand-in for the vivachek meter SDK (com.vivachek.nova.bleproxy), which no registry serves.
package com.vivachek.nova.bleproxy.listener;

import com.vivachek.nova.bleproxy.entity.BaseBluetooth;
import com.vivachek.nova.bleproxy.entity.ValueEntity;

import java.util.List;

public interface OnBleListener {
    void onScanStart();

    void onScanning(BaseBluetooth baseBluetooth);

    void onScanFinish(List<BaseBluetooth> list);

    void onStartConnect();

    void onConnectSuccess(BaseBluetooth bluetooth);

    void onConnectFail(String errorMsg);

    void onDisconnect(String errorMsg, boolean isActive);

    void openNotifySuccess(BaseBluetooth bluetooth);

    void openNotifyFail();

    void onBleDeviceClose();

    void writeCmdFail();

    void writeCmdSuccess();

    void responseRealTimeGlucose(BaseBluetooth baseBluetooth, ValueEntity bean);

    void responseSn(BaseBluetooth baseBluetooth, String originData);

    void responseUnit(BaseBluetooth baseBluetooth, String originData);

    void responseSetTimeSuccess(BaseBluetooth baseBluetooth);

    void responseSetTimeFail(BaseBluetooth baseBluetooth);

    void responseHistory(BaseBluetooth baseBluetooth, List<ValueEntity> list);

    void responseGKIHistory(BaseBluetooth baseBluetooth, List<ValueEntity> list);

    void responseDeviceVersion(BaseBluetooth baseBluetooth, String version);

    void responseReadTime(BaseBluetooth baseBluetooth, long time);

    void responseReadGlucoseConcentration(BaseBluetooth baseBluetooth, float low, float high, String info);

    void responseSetGlucoseConcentrationSuccess(BaseBluetooth baseBluetooth);

    void responseOriginData(BaseBluetooth baseBluetooth, String data, boolean b);

    void responseGKI(BaseBluetooth baseBluetooth, ValueEntity valueEntity);

    void onDeleteRecentDataSuccess();

    void onDeleteHistorySuccess();

    void onBleGKIMode(BaseBluetooth baseBluetooth, boolean b);

    void responseRealTimeGlucoseLow(BaseBluetooth baseBluetooth, String s, long time);

    void responseRealTimeGlucoseHigh(BaseBluetooth baseBluetooth, String s, long time);

    void responseRealTimeKetone(BaseBluetooth baseBluetooth, ValueEntity valueEntity);

    void responseRealTimeToast(BaseBluetooth baseBluetooth, int i);
}

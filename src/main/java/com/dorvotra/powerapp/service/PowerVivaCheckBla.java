/*
 * Bridges a web page to a glucose-meter Bluetooth library. The page calls the JavaScript-facing
 * methods, which check location and permissions, start a scan, connect, and send device commands
 * through the BleProxy singleton. Results come back later through the OnBleListener callbacks and
 * the broadcast receiver. Each of these turns a bean or value into JSON and runs a named script
 * function, such as scanResult or connectResult, in the stored WindowActivity. scanDevice must run
 * first, because it stores the activity and registers this object as the listener. Device commands
 * use the BaseBluetooth saved by onConnectSuccess, so they depend on a finished connection.
 */
package com.dorvotra.powerapp.service;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;
import com.dorvotra.powerapp.service.utils.GCbean;
import com.dorvotra.powerapp.service.utils.VivaCheckBlaBean;
import com.vivachek.nova.bleproxy.BleProxy;
import com.vivachek.nova.bleproxy.BluetoothBroadcastReceiver;
import com.vivachek.nova.bleproxy.entity.BaseBluetooth;
import com.vivachek.nova.bleproxy.entity.ValueEntity;
import com.vivachek.nova.bleproxy.listener.OnBleListener;

import java.util.ArrayList;
import java.util.List;

public class PowerVivaCheckBla extends BaseService implements OnBleListener{
    public static final int PERMISSION = 1;
    /**
     * The window that callbacks report to, set by scanDevice from the handle id. The listener and
     * receiver callbacks skip the script call while it is null.
     */
    WindowActivity activity;
    /**
     * 蓝牙连接对象
     */
    BaseBluetooth baseBluetooth;
    /** mReceiver is registered once, on the application, which this service lives as long as. */
    private boolean receiverRegistered;

    /**
     * Maps adapter and link broadcasts to page messages. Bluetooth turning on starts a scan.
     * Bluetooth turning off sends scanResult with second code -2, and a dropped link sends -1;
     * neither carries a device list.
     */
    private BluetoothBroadcastReceiver mReceiver = new BluetoothBroadcastReceiver() {
        @Override
        protected void bluetoothIsOpen() {
            //蓝牙已开启，开始扫描
            BleProxy.getInstance().scan();
        }

        @Override
        protected void bluetoothIsClose() {
            //蓝牙已关闭
            VivaCheckBlaBean vivaCheckBlaBean = new VivaCheckBlaBean(0, -2, null);
            if (activity == null) return;
            activity.execScript("scanResult(" + JSON.toJSONString(vivaCheckBlaBean) + ")");
        }

        @Override
        protected void bluetoothDeviceDisconnected() {
            //蓝牙连接断开
            VivaCheckBlaBean vivaCheckBlaBean = new VivaCheckBlaBean(0, -1, null);
            if (activity == null) return;
            activity.execScript("scanResult(" + JSON.toJSONString(vivaCheckBlaBean) + ")");
        }

    };

    /**
     * Starts a scan. It resolves the page's activity from handleId, makes this object the BleProxy
     * listener and registers the receiver once. On Android 6 and later it requests Bluetooth,
     * location and storage permissions before scanning; on older versions it scans at once. If the
     * handle resolves to no activity, it returns without sending anything.
     */
    @JavascriptInterface
    public void scanDevice(int handleId) {
        activity = (WindowActivity) getActivity(handleId);
        if (activity==null)return;
        // Set before any scan so that onScanStart and the later callbacks reach this object.
        BleProxy.getInstance().setBleListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Later scanDevice calls keep the first registration, so the filter built above is then
        // not used.
        if (!receiverRegistered) {
            activity.getApplicationContext().registerReceiver(mReceiver, filter);
            receiverRegistered = true;
        }
        //检查GPS是否开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
            boolean hasGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(!hasGps){
                Log.e("请开启GPS！", "请开启GPS！");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs before the permission request. If GPS is off, the location settings screen
            // opens. If GPS is on but fine location is not yet granted, the page gets scanResult
            // -3, even if the request below then succeeds and scans.
            checkGpsIsOpen();
            String[] permissions = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            // The scan starts only from hasPermission. A refusal reports -3 through scanResult.
            XXPermissions.with(activity).permission(permissions).permission(Permission.Group.STORAGE).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> list, boolean b) {
                    scanBluetooth();
                }

                @Override
                public void noPermission(List<String> list, boolean b) {
                    VivaCheckBlaBean vivaCheckBlaBean = new VivaCheckBlaBean(0, -3, null);
                    activity.execScript("scanResult(" + JSON.toJSONString(vivaCheckBlaBean) + ")");
                }
            });


        } else {
            scanBluetooth();
        }
    }

    /**
     * Set by checkGpsIsOpen; scanDevice uses its own local LocationManager instead.
     */
    private LocationManager lm;//定位管理器

    /**
     * With the GPS provider off, this sends the user to the system location settings. With it on,
     * it reports scanResult -3 if fine location is not granted. It does nothing when GPS is on and
     * the permission is held.
     */
    private void checkGpsIsOpen() {
        lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (ok) {//开了定位服务
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                VivaCheckBlaBean vivaCheckBlaBean = new VivaCheckBlaBean(0, -3, null);
                activity.execScript("scanResult(" + JSON.toJSONString(vivaCheckBlaBean) + ")");
            }
        } else {

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Nothing in this class waits for this result, so the page has to call scanDevice
            // again after the user returns.
            activity.startActivityForResult(intent, 1315); //此为设置完成后返回到获取界面

        }
    }

    /**
     * 连接设备
     *
     * @param address
     */
    @JavascriptInterface
    public void connectDevice(String address) {
        // Progress and outcome reach the page as connectResult codes from onStartConnect (0),
        // onConnectSuccess (1) and onConnectFail (2).
        BleProxy.getInstance().connect(address);
    }

    /**
     * 断开连接
     */
    @JavascriptInterface
    public void disConnect() {
        // Tears down the BleProxy session, the same call that onConnectFail and openNotifyFail
        // make.
        BleProxy.getInstance().destroy();
    }

    /*
     * 蓝牙扫描
     * */
    private void scanBluetooth() {
        // When Bluetooth is off, this only asks for it to be enabled. The scan then starts from
        // the receiver's bluetoothIsOpen once the adapter reports that it is on.
        if (!BleProxy.getInstance().isBleEnable()) {
            BleProxy.getInstance().enableBle();
        } else {
            BleProxy.getInstance().scan();
        }
    }

    /**
     * 读取设备sn
     */
    @JavascriptInterface
    public void readSn() {
        // Targets the device saved by onConnectSuccess; until a connection succeeds the field is
        // still null. The reply arrives in responseSn. The command methods below follow the same
        // pattern.
        BleProxy.getInstance().sendSn(baseBluetooth);
    }

    /**
     * 读取设备血糖单位
     */
    @JavascriptInterface
    public void readUnit() {
        BleProxy.getInstance().sendUnit(baseBluetooth);
    }

    /**
     * 设置测量设备的时间
     */
    @JavascriptInterface
    public void setTime() {
        BleProxy.getInstance().sendSetTime(baseBluetooth);
    }

    /**
     * 读取设备的时间
     */
    @JavascriptInterface
    public void readTime() {
        BleProxy.getInstance().sendReadDeviceTime(baseBluetooth);
    }

    /**
     * 读取设备N条历史数据
     */
    @JavascriptInterface
    public void getHistoryByNum(int num) {
        // num is passed to the library unchanged.
        BleProxy.getInstance().sendTakeNHistory(baseBluetooth, num);
    }

    /**
     * 一次性读取设备中所有的历史数据
     */
    @JavascriptInterface
    public void getAllHistory() {
        BleProxy.getInstance().sendExportHistory(baseBluetooth);
    }

    /**
     * 删除设备上最近一条历史数据
     */
    @JavascriptInterface
    public void deleteRecentRecord() {
        BleProxy.getInstance().sendDeleteRecentRecord(baseBluetooth);
    }

    @JavascriptInterface
    public void deleteAllHistory() {
        BleProxy.getInstance().sendDeleteHistory(baseBluetooth);
    }

    /**
     * 读取设备版本号
     */
    @JavascriptInterface
    public void getVersion() {
        BleProxy.getInstance().sendDeviceVersion(baseBluetooth);
    }

    /**
     * 读取设置设备血糖分类标准
     */
    @JavascriptInterface
    public void getGC() {
        BleProxy.getInstance().sendReadGlucoseConcentration(baseBluetooth);
    }

    /**
     * 设置设备血糖分类标准
     */
    @JavascriptInterface
    public void setGC(int high, int low) {
        // Each threshold is wrapped in a one-element array, so a single pair is sent, with the
        // high array first and the low array second.
        BleProxy.getInstance().sendSetGlucoseConcentration(baseBluetooth, new int[]{high}, new int[]{low});
    }

    /**
     * 读取GKI历史数据
     */
    @JavascriptInterface
    public void getGKIHistory() {
        BleProxy.getInstance().sendGetGKIByHistory(baseBluetooth);
    }

    /**
     * Builds the final device list for the page and drops entries whose address or name is empty.
     * It sends the list as scanResult with code 2; if nothing is left, the page still gets a
     * message with an empty array. The loop variable hides the field of the same name, so the
     * connected device is not touched.
     */
    @Override
    public void onScanFinish(List<BaseBluetooth> arrayList) {
        List<VivaCheckBlaBean.device> devices = new ArrayList<>();
        Log.e("onScanFinish",""+arrayList.size());
        for (BaseBluetooth baseBluetooth : arrayList) {
            String address = baseBluetooth.getDevice().getAddress();
            String name = baseBluetooth.getDevice().getName();
            if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name)) {
                devices.add(new VivaCheckBlaBean.device(address, name));
            }
        }
        VivaCheckBlaBean vivaCheckBlaBean = new VivaCheckBlaBean(0, 2, devices.toArray(new VivaCheckBlaBean.device[devices.size()]));
        Log.e("onScanFinish", JSON.toJSONString(vivaCheckBlaBean));
        if (activity == null) return;
        activity.execScript("scanResult(" + JSON.toJSONString(vivaCheckBlaBean) + ")");
    }

    /**
     * 扫描中
     *
     * @param baseBluetooth 蓝牙对象
     */
    @Override
    public void onScanning(BaseBluetooth baseBluetooth) {
        // Reports each found device on its own as scanResult with code 1, wrapped in a one-element
        // array. Devices with no name or no address are skipped without a message.
        List<VivaCheckBlaBean.device> devices = new ArrayList<>();
        if (baseBluetooth == null) return;
        String address = baseBluetooth.getDevice().getAddress();
        String name = baseBluetooth.getDevice().getName();
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name)) {
            devices.add(new VivaCheckBlaBean.device(address, name));
            VivaCheckBlaBean vivaCheckBlaBean = new VivaCheckBlaBean(0, 1, devices.toArray(new VivaCheckBlaBean.device[devices.size()]));
            Log.e("onScaning", JSON.toJSONString(vivaCheckBlaBean));
            if (activity == null) return;
            activity.execScript("scanResult(" + JSON.toJSONString(vivaCheckBlaBean) + ")");
        }
    }

    /**
     * 扫描开始
     */
    @Override
    public void onScanStart() {
        // Code 0 tells the page a scan has begun, with no device list.
        VivaCheckBlaBean vivaCheckBlaBean = new VivaCheckBlaBean(0, 0, null);
        Log.e("onScanStart", JSON.toJSONString(vivaCheckBlaBean));
        if (activity == null) return;
        activity.execScript("scanResult(" + JSON.toJSONString(vivaCheckBlaBean) + ")");
    }

    /**
     * 连接成功后，再打开通知权限
     */
    @Override
    public void onConnectSuccess(BaseBluetooth bluetooth) {
        // Saved here so that later commands target this device. Notifications are opened before
        // the page hears connectResult(1), and openNotifySuccess then sends 4.
        baseBluetooth = bluetooth;
        //连接成功,打开通知权限
        BleProxy.getInstance().notify(baseBluetooth);
        Log.e("onConnectSuccess", "onConnectSuccess");
        if (activity == null) return;
        activity.execScript("connectResult(1)");
    }

    /**
     * 连接失败
     */
    @Override
    public void onConnectFail(String errorMsg) {
        // The proxy is destroyed before code 2 is reported, even when no page is attached.
        BleProxy.getInstance().destroy();
        if (activity == null) return;
        activity.execScript("connectResult(2)");
    }

    /**
     * 开始连接
     */
    @Override
    public void onStartConnect() {
        if (activity == null) return;
        activity.execScript("connectResult(0)");
    }

    /**
     * 蓝牙连接断开
     */
    @Override
    public void onDisconnect(String errorMsg, boolean isActive) {
        // errorMsg and isActive are not read, so every disconnect reports the same code 3.
        if (activity == null) return;
        activity.execScript("connectResult(3)");
    }

    /**
     * 开通通知后操作
     */
    @Override
    public void openNotifySuccess(BaseBluetooth bluetooth) {
        if (activity == null) return;
        activity.execScript("connectResult(4)");
    }

    /**
     * 开通通知失败后操作
     */
    @Override
    public void openNotifyFail() {
        // As with a failed connection, the proxy is destroyed first, then code 5 is reported.
        BleProxy.getInstance().destroy();
        if (activity == null) return;
        activity.execScript("connectResult(5)");
    }

    /**
     * 蓝牙断开后操作
     */
    @Override
    public void onBleDeviceClose() {
    }

    /**
     * 写命令失败
     */
    @Override
    public void writeCmdFail() {
    }

    /**
     * 写命令成功
     */
    @Override
    public void writeCmdSuccess() {
    }

    @Override
    public void responseRealTimeGlucose(BaseBluetooth baseBluetooth, ValueEntity bean) {
    }

    @Override
    public void responseSn(BaseBluetooth baseBluetooth, String originData) {
        if (activity == null) return;
        // JSON-encoding the raw string turns it into a quoted JavaScript string literal, with its
        // quotes and escapes kept intact.
        activity.execScript("responseSn(" + JSON.toJSONString(originData) + ")");
    }

    @Override
    public void responseUnit(BaseBluetooth baseBluetooth, String originData) {
        if (activity == null) return;
        activity.execScript("responseUnit(" + JSON.toJSONString(originData) + ")");
    }

    /**
     * 设置设备时间成功后会回复此指令
     */
    @Override
    public void responseSetTimeSuccess(BaseBluetooth baseBluetooth) {
        if (activity == null) return;
        // Both outcomes go to the same page function: 0 for success here and 1 from
        // responseSetTimeFail.
        activity.execScript("responseSetTimeSuccess(0)");
    }

    /**
     * 设置设备时间失败后会回复此指令
     */
    @Override
    public void responseSetTimeFail(BaseBluetooth baseBluetooth) {
        if (activity == null) return;
        activity.execScript("responseSetTimeSuccess(1)");
    }


    /**
     * 返回所有历史数据回复
     */
    @Override
    public void responseHistory(BaseBluetooth baseBluetooth, List<ValueEntity> list) {
        if (activity == null) return;
        // Converting the list to an array makes fastjson emit a JSON array of ValueEntity objects,
        // which is passed straight in as the argument.
        activity.execScript("responseHistory(" + JSON.toJSONString(list.toArray(new ValueEntity[list.size()])) + ")");
        Log.e("all count", "" + list.size());
    }

    /**
     * 返回GKI历史数据回复
     */
    @Override
    public void responseGKIHistory(BaseBluetooth baseBluetooth, List<ValueEntity> list) {
        Log.e("responseGKIHistory",""+list.size());
        if (activity == null) return;
        // Same encoding as responseHistory, but sent to its own page function.
        activity.execScript("responseGKIHistory(" + JSON.toJSONString(list.toArray(new ValueEntity[list.size()])) + ")");
    }

    @Override
    public void responseDeviceVersion(BaseBluetooth baseBluetooth, String s) {
        if (activity == null) return;
        activity.execScript("responseDeviceVersion(" + JSON.toJSONString(s) + ")");
        Log.e("responseDeviceVersion", s);
    }

    @Override
    public void responseReadTime(BaseBluetooth baseBluetooth, long l) {
        if (activity == null) return;
        // The time is inserted as a bare, unquoted number.
        activity.execScript("responseReadTime(" + l + ")");
    }

    @Override
    public void responseReadGlucoseConcentration(BaseBluetooth baseBluetooth, float low, float high, String info) {
        if (activity == null) return;

        // Bundles low, high and info so the page receives one JSON object instead of three
        // arguments.
        final GCbean gCbean = new GCbean(low, high, info);

        activity.execScript("responseReadGlucoseConcentration(" + JSON.toJSONString(gCbean) + ")");
        Log.e("readGC", "low:" + low + "high:" + high + " " + info);
    }

    @Override
    public void responseSetGlucoseConcentrationSuccess(BaseBluetooth baseBluetooth) {
        if (activity == null) return;
        // Takes no arguments; this class sends the page no failure message for setGC.
        activity.execScript("responseSetGlucoseConcentrationSuccess()");
        Log.e("setGC", "success");
    }

    @Override
    public void responseOriginData(BaseBluetooth baseBluetooth, String s, boolean b) {

    }

    @Override
    public void responseGKI(BaseBluetooth baseBluetooth, ValueEntity valueEntity) {

    }

    @Override
    public void onDeleteRecentDataSuccess() {
        if (activity == null) return;
        activity.execScript("onDeleteRecentDataSuccess()");
        Log.e("RecentDataSuccess", "onDeleteRecentDataSuccess");
    }

    @Override
    public void onDeleteHistorySuccess() {
        if (activity == null) return;
        activity.execScript("onDeleteHistorySuccess()");
        Log.e("onDeleteHistorySuccess", "onDeleteHistorySuccess");
    }

    @Override
    public void onBleGKIMode(BaseBluetooth baseBluetooth, boolean b) {

    }


    @Override
    public void responseRealTimeGlucoseLow(BaseBluetooth baseBluetooth, String s, long l) {

    }

    @Override
    public void responseRealTimeGlucoseHigh(BaseBluetooth baseBluetooth, String s, long l) {

    }


    @Override
    public void responseRealTimeKetone(BaseBluetooth baseBluetooth, ValueEntity valueEntity) {

    }


    @Override
    public void responseRealTimeToast(BaseBluetooth baseBluetooth, int i) {

    }
}

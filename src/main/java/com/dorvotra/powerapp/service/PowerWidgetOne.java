/*
 * Gives the web page access to general device and app functions. These cover notification state,
 * settings, dialler, SMS and browser intents, a folder under external storage, unzipping,
 * installing an APK, restarting, a persistent device id, and calendar reminders. Most methods
 * resolve the page's activity from handleId through BaseService and launch an intent from it. The
 * calendar methods first request calendar and storage permissions. They answer later by running a
 * callback whose name the page supplies, passing it a number.
 */
package com.dorvotra.powerapp.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;
import com.dorvotra.powerapp.core.PowerAssetManager;
import com.dorvotra.powerapp.utils.CalendarReminderUtils;
import com.dorvotra.powerapp.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class PowerWidgetOne extends BaseService {
    /**
     * 是否开启了推送，1表示是，0表示否
     */
    @JavascriptInterface
    public String isPushEnabled(int handleId) {
        // Returns strings instead of a boolean: "1" when notifications are enabled for the page's
        // activity, "0" otherwise.
        if (NotificationsUtils.isNotificationEnabled(getActivity(handleId))) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 打开系统设置
     */
    @JavascriptInterface
    public String openSysSetting(int handleId) {
        Intent localIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        getActivity(handleId).startActivity(localIntent);
        return "1";
    }

    @JavascriptInterface
    public void exit(int handleId) {
        // Finishes every activity the service manager tracks, then ends the process with status 0.
        List<Activity> allActivity = PowerApplication.getInstance().getServiceManagerInstance().getAllActivity();
        for (Activity activity : allActivity) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * Calendar read and write permissions, shared by addCalendarEvent and deleteCalendarEvent.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    /**
     * 获取Web应用中存放文件的目录
     */
    @JavascriptInterface
    public String getBasePath(int handleId, String dirname) {

// file path
        File file = Environment.getExternalStorageDirectory();
        File fileBase = new File(file, "dorvotra"); // 此处为主目录,只能有一层
        // mkdir creates only this one level. Its result is ignored, so an existing folder is fine.
        fileBase.mkdir();

        File curDir = new File(fileBase, dirname);
        // Both paths are made canonical so that ".." parts and links are resolved before
        // comparing. For example, dirname "../x" resolves beside the dorvotra folder, fails both
        // tests and yields null, while "logs" passes. The separator suffix stops a sibling such as
        // "dorvotra2" from matching by prefix, and a dirname that resolves to the base itself is
        // allowed.
        try {
            String basePath = fileBase.getCanonicalPath();
            String curPath = curDir.getCanonicalPath();
            if (!curPath.equals(basePath) && !curPath.startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // Creates only the last level, so a nested dirname needs its parent to exist already. The
        // path is returned whatever mkdir reports.
        curDir.mkdir();

        // The trailing separator lets callers append a file name directly.
        return curDir.toString() + File.separator;
    }

    /**
     * getAppBasePath:得到应用程序跟路径,目录相对应用程序.
     *
     * @param handleId ancestorActivity
     * @return string { path }
     */
    @JavascriptInterface
    public String getAppBasePath(int handleId) {
        // Run mode 0 gives the empty string; any other mode gives the run directory for the page's
        // activity.
        if (AppDefine.getmRunMode() == 0) {
            return "";
        }
        return PowerAssetManager.getRunDir(getActivity(handleId));
    }


    /**
     * 把压缩包解压到zipPath为名的目录下面
     */
    @JavascriptInterface
    public int unzip(int handleId, String zipPath) {
        try {

            // Returns 1 on success. Any exception is logged and becomes 0, so the page never
            // receives the exception itself.
            ZipUtils.decompress(zipPath);
            return 1;
        } catch (Exception e) {
            Log.e("unzip error", "解压缩：" + zipPath + " 失败：" + e.getMessage());
            return 0;
        }

    }

    @JavascriptInterface
    public void reboot(int handleId) {
        Context ctx = getActivity(handleId);
        Intent intent = ctx.getPackageManager()
                .getLaunchIntentForPackage(
                        getActivity(handleId).getPackageName());
        // Relaunches the app's launch activity with CLEAR_TOP. If that activity is already running
        // in the task, the activities above it are finished; the process itself keeps running.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity(handleId).startActivity(intent);
    }

    @JavascriptInterface
    public void installApp(int handleId, String apkPath) {
        Log.e("installApp", apkPath);
        Activity ancestorActivity = getActivity(handleId);
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7 on, the APK is shared through a content URI from the app's
        // "<package>.fileprovider" authority with grant flags, because file URIs cannot be exposed
        // to other apps there. Older versions use the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e("----===========", PowerApplication.getInstance().getPackageName());
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(
                    PowerApplication.getInstance(),
                    PowerApplication.getInstance().getPackageName() + ".fileprovider",
                    file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        ancestorActivity.startActivity(intent);
    }


    /**
     * 获取android唯一设备号
     */
    @JavascriptInterface
    public String getDeviceID(int handleId) {
        return getDeviceIDin(getActivity(handleId));
    }

    /**
     * Returns the id cached in pexStorage if it is present and neither blank nor all zeros.
     * Otherwise it tries the telephony device id, and falls back to a random UUID when that id is
     * null, empty, all zeros, or the call throws. Whatever it picks is stored, so later calls
     * reuse it.
     */
    public String getDeviceIDin(Context context)
    {
        PowerStorage powerStorage = (PowerStorage) PowerApplication.getInstance().getServiceManagerInstance().getService("pexStorage");
        String deviceId = powerStorage.getItemEx(context, "USER_DEVICE_ID");
        // " *" matches an empty or all-space string, and "[0]+" matches a string made only of
        // zeros, such as "000000".
        if (deviceId != null && !deviceId.matches(" *") && !deviceId.matches("[0]+")) {
            return deviceId;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId can throw, for example without phone-state permission; the catch turns
            // that into a fresh UUID.
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                throw new Exception();
            }
            deviceId = deviceId.trim();
            if ("".equals(deviceId) || deviceId.matches("[0]+")) {
                throw new Exception();
            }
        } catch (Exception e) {
            deviceId = UUID.randomUUID().toString();
        }

        powerStorage.setItemEx(context, "USER_DEVICE_ID", deviceId);
        return deviceId;
    }


    /**
     * callPhone:呼叫电话.
     *
     * @param handleId  activity
     * @param telNumber 号码
     */
    @JavascriptInterface
    public void dial(int handleId, String telNumber) {
        // ACTION_DIAL only opens the dialler with the number filled in; the user still places the
        // call.
        Uri uri = Uri.parse("tel:" + telNumber);
        Intent call = new Intent(Intent.ACTION_DIAL, uri);
        getActivity(handleId).startActivity(call);
    }

    /**
     * smsSend:发送短信.
     *
     * @param handleId  activity
     * @param telNumber 号码
     * @param words     短信内容
     */
    @JavascriptInterface
    public void sendSms(int handleId, String telNumber, String words) {
        // An empty number opens the messaging app with only the body filled in. Otherwise an
        // smsto: URI addresses the given number. Both paths prefill sms_body.
        if ("".equals(telNumber)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", words);
            intent.setType("vnd.android-dir/mms-sms");
            getActivity(handleId).startActivity(intent);
        } else {
            Uri uri = Uri.parse("smsto:" + telNumber);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", words);
            getActivity(handleId).startActivity(smsIntent);
        }
    }

    /**
     * openBrowse:打开默认浏览器打开指定url.
     *
     * @param handleId activity
     * @param url         网页地址
     */
    @JavascriptInterface
    public void openUrl(int handleId, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The url is parsed as given, so its scheme decides which app handles the view intent.
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        getActivity(handleId).startActivity(intent);
    }


    @JavascriptInterface
    public void regPushUser(int handleId, String userName) {
        Log.e("JPush", userName);
    }


    @JavascriptInterface
    public void unRegPushUser(int handleId) {
    }

    /*
     * 添加日历提醒
     */
    @JavascriptInterface
    public void addCalendarEvent(int handleId,final String title,final String description,final String reminderTime, final int previousDate, final String callback) {
        final WindowActivity activity = (WindowActivity) getActivity(handleId);
        if (activity==null){
            // 没有可用的页面，无法回调
            return;
        }
        // On grant, the event is added and the callback receives the utility's return value.
        // reminderTime must parse as a long, and a parse or any other exception gives -5. A
        // refusal gives -6. previousDate is passed through unchanged.
        XXPermissions.with(activity).permission(permissions).permission(Permission.Group.STORAGE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> list, boolean b) {
                try {
                    int ret = CalendarReminderUtils.addCalendarEvent(activity, title, description, Long.parseLong(reminderTime),previousDate);
                    activity.execScript(callback + "(" + ret + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.execScript(callback + "(-5)");
                }
            }

            @Override
            public void noPermission(List<String> list, boolean b) {
                activity.execScript(callback + "(-6)");
            }
        });
    }

    /**
     * 删除日历提醒
     */
    @JavascriptInterface
    public void deleteCalendarEvent(int handleId,final String title, final String callback) {
        final WindowActivity activity = (WindowActivity) getActivity(handleId);
        if (activity==null){
            // 没有可用的页面，无法回调
            return;
        }
        XXPermissions.with(activity).permission(permissions).permission(Permission.Group.STORAGE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> list, boolean b) {

                    // The utility's result goes straight to the callback; a refusal gives -6, as
                    // in addCalendarEvent.
                    int ret = CalendarReminderUtils.deleteCalendarEvent(activity, title);
                    activity.execScript(callback + "(" + ret + ")");

            }

            @Override
            public void noPermission(List<String> list, boolean b) {
                activity.execScript(callback + "(-6)");
            }
        });
    }

    /**
     * 获取平台类型，1为Android
     */
    @JavascriptInterface
    public String getPlatform(int handleId) {
        // Always "1" here; handleId is not read.
        return "1";
    }

}

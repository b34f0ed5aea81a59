/*
 * Exposes face liveness capture to a web page. startFaceSdk, callable from script, stores the
 * server settings and the callback name, then startLive configures a builder and opens the capture
 * screen. When capture succeeds, the two best face images and their info are sent as one encoded
 * string to the configured face server. The outcome goes both to the page, as a script call
 * carrying a JSON result, and back to the builder. After the server accepts, getFaceInfo writes
 * the images to a new timestamped folder and asks the media scanner to index them, while
 * requestPermission gates the best-face flows on camera and storage permission.
 */
package com.dorvotra.powerapp.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.cloudwalk.libproject.BestFaceActivity;
import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveStartActivity;
import cn.cloudwalk.libproject.callback.FrontDetectCallback;
import cn.cloudwalk.libproject.net.HttpManager;
import cn.cloudwalk.libproject.util.Base64Util;
import cn.cloudwalk.libproject.util.FileUtil;
import cn.cloudwalk.libproject.util.LogUtils;
import cn.cloudwalk.libproject.util.Util;

import com.alibaba.fastjson.JSON;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;
import com.dorvotra.powerapp.sysservice.FaceCallbackBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class PowerFace extends BaseService {

    /**
     * Request codes passed to requestPermission and reused as the permission request code;
     * LIVE_DET starts a best-face capture once permissions are held, OCR_DET only asks for them.
     */
    public static final int LIVE_DET = 101;
    public static final int OCR_DET = 102;
    /**
     * Folder of the last saved capture; null until getFaceInfo first runs, so each builder
     * receives whatever folder the previous run created.
     */
    public String publicFilePath;
    // 活体样本个数
    public static int liveCount = 3;
    /**
     * Time limit handed to setLiveTime in both liveness flows.
     */
    public static int liveTime = 16;
    public static float yuz = 0.7f;
    /**
     * Passed as the last setLives argument in both liveness flows.
     */
    public static int liveLevel = 2;
    /**
     * Chooses in requestPermission between the server-checked and the locally checked best-face
     * flow.
     */
    public static boolean isServerDet = true;
    /**
     * Static, so the values written by startFaceSdk are shared by every instance and read later
     * inside the network calls.
     */
    public static String faceserver = "";
    public static String faceappid = "";
    public static String faceappser = "";
    public static String licence = "";
    /**
     * Twelve digits, two each for year, month, day, hour, minute and second, used to name capture
     * folders; two saves within the same second get the same folder name.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyMMddHHmmss");
    /**
     * Replaced on each startFaceSdk call; the callbacks read this field when they fire, not the
     * value it held at launch.
     */
    WindowActivity activity;
    /**
     * Result object serialized into the script callback: code 0 when the server accepted, 1 when
     * liveness failed or images were incomplete, 2 when the request failed, 3 when cancelled.
     */
    FaceCallbackBean callbackBean=new FaceCallbackBean();
    /**
     * Name of the page function; the script run is callBackJs + "(" + json + ")", so "onFace"
     * yields onFace({...}).
     */
    String callBackJs="";
    @JavascriptInterface
    public void startFaceSdk(int activityKey, String faceServerUrl, String faceAppId,String faceKey,String licence,String callback) {
        // If no window matches the key, the field is left null and the method returns without
        // storing settings, starting capture or calling the page.
        activity = (WindowActivity) getActivity(activityKey);
        if (activity == null)
            return;
        faceserver=faceServerUrl;
        faceappid=faceAppId;
        faceappser=faceKey;
        // Qualified because the parameter named licence hides the static field.
        PowerFace.licence=licence;
        callBackJs=callback;
        startLive();
    }

    private void startLive() {
        // each run answers with its own images and info only
        callbackBean=new FaceCallbackBean();
        final Bulider bulider=new Bulider();
        Log.e("startLive","startLive");
        // Only action code 1005 is requested in this flow.
        ArrayList<Integer> lives = new ArrayList<Integer>();
        lives.add(1005);

        bulider
                // sdk licence
                .setLicence(licence)
                        // 设置异步结果回调
                .setFrontDetectCallback(
                        new FrontDetectCallback() {
                            @Override
                            public void onLivenessFail(int code) {
                                callbackBean.setCode(1);
                                // Sends code 1 with no images, since the bean was replaced at
                                // launch and only the success path fills it.
                                activity.execScript(callBackJs+"("+ JSON.toJSONString(callbackBean)+")");
                                // Every failure path in this flow passes 9,9 to the builder;
                                // success passes 10 with the server status.
                                bulider.setFaceLiveResult(activity,9,9);
                            }
                            @Override
                            public void onLivenessCancel() {
                                // Cancel only notifies the page; the builder gets no result.
                                callbackBean.setCode(3);
                                activity.execScript(callBackJs+"("+ JSON.toJSONString(callbackBean)+")");
                            }
                            @Override
                            public void onLivenessSuccess(byte[] bestFaceImgData,
                                                          final String bestFaceImgInfo, byte[] nextBestFaceImgData,
                                                          final String nextBestFaceImgInfo, byte[] clipedBestFaceImgData) {
                                Log.e("startLive","startLive--onLivenessSuccess");
                                // Both images and both info strings must be present; the clipped
                                // image is not checked and is encoded as it is.
                                if (bestFaceImgData != null && bestFaceImgInfo != null && !TextUtils.isEmpty(bestFaceImgInfo) && nextBestFaceImgData != null && nextBestFaceImgInfo != null && !TextUtils.isEmpty(nextBestFaceImgInfo)){
                                    // 获取图片base64编码
                                    final String bestface=Base64Util.encode(bestFaceImgData);
                                    final String nextface=Base64Util.encode(nextBestFaceImgData);
                                    final String clipedBestface=Base64Util.encode(clipedBestFaceImgData);
                                    // Example: best image encoded as A with info a, next image
                                    // encoded as B with info b, gives "A,a_B,b"; the clipped image
                                    // is not sent.
                                    String encode =  bestface+ "," + bestFaceImgInfo + "_" + nextface + "," + nextBestFaceImgInfo;
                                    // Filled before the request so the page receives the images
                                    // whether the server call succeeds or fails.
                                    callbackBean.setBestface(bestface);
                                    callbackBean.setBestInfo(bestFaceImgInfo);
                                    callbackBean.setNextface(nextface);
                                    callbackBean.setNextInfo(nextBestFaceImgInfo);
                                    callbackBean.setClipedBestface(clipedBestface);
                                    //调用接口
                                    HttpManager.cwFaceSerLivess(faceserver, faceappid,faceappser, encode, new HttpManager.DataCallBack() {


                                        @Override
                                        public void requestFailure(final String msg) {
                                            Log.e("startLive","startLive--requestFailure"+msg);
                                            callbackBean.setCode(2);
                                            // Code 2 still carries the images set above.
                                            activity.execScript(callBackJs+"("+ JSON.toJSONString(callbackBean)+")");
                                            bulider.setFaceLiveResult(activity,9,9);
                                        }

                                        @Override
                                        public void requestSucess(final JSONObject object) {
                                            Log.e("startLive","startLive--requestSucess");
                                            callbackBean.setCode(0);
                                            // The page is told of success before the status is
                                            // read and before files are written.
                                            activity.execScript(callBackJs+"("+ JSON.toJSONString(callbackBean)+")");
                                            // optInt gives 0 when extInfo is missing or not
                                            // numeric, and that 0 is passed on as the status.
                                            int status=object.optInt("extInfo");
                                            bulider.setFaceLiveResult(activity,10,status);
                                            // Images are saved only after the server answers
                                            // successfully; failure paths write nothing.
                                            getFaceInfo(bestFaceImgData,bestFaceImgInfo,nextBestFaceImgData,nextBestFaceImgInfo,clipedBestFaceImgData);
                                        }
                                    });
                                }else {
                                    // Reached when either image or either info string is missing
                                    // or empty.
                                    callbackBean.setCode(1);
                                    activity.execScript(callBackJs+"("+ JSON.toJSONString(callbackBean)+")");
                                    bulider.setFaceLiveResult(activity,9,9);
                                }
                            }
                        })
                .isServerLive(true)
                .isFrontHack(false)
                .isResultPage(false)
                .setPublicFilePath(publicFilePath)
                .setLives(lives, 1, false, true, liveLevel)
                .setLiveTime(liveTime)
                // 启动
                .startActivity(activity, LiveStartActivity.class);

    }


    /**
     * 获取人脸识别信息
     * @param bestFaceImgData
     * @param bestFaceImgInfo
     * @param nextBestFaceImgData
     * @param nextBestFaceImgInfo
     */
    private void getFaceInfo(byte[] bestFaceImgData, String bestFaceImgInfo, byte[] nextBestFaceImgData,
                             String nextBestFaceImgInfo, byte[] clipedBestFaceImgData) {
        // 日期命名
        publicFilePath=Util.getPackageFileBaseDir(activity)+ File.separator+"cloudwalk"+ File.separator+sdf.format(new Date())+"_live";
        // Path is the package file directory plus cloudwalk and the twelve-digit stamp followed by
        // _live, so each call after a second boundary makes a new folder.
        FileUtil.mkDir(publicFilePath);
        // Also stored in the builder's static field so later builders see the latest folder.
        Bulider.publicFilePath=publicFilePath;

        // Collects only paths confirmed on disk after writing, for the media scanner.
        ArrayList<String> list=new ArrayList<String>();
        // 最佳人脸
        if (bestFaceImgData != null && bestFaceImgData.length > 0) {
            FileUtil.writeByteArrayToFile(bestFaceImgData, publicFilePath+File.separator+ "bestface.jpg");
            // Existence is checked after the write, so a failed write just leaves the path out of
            // the scan list.
            if (new File(publicFilePath+File.separator+ "bestface.jpg").exists())
                list.add(publicFilePath+File.separator+ "bestface.jpg");
            // 最佳人脸信息
            if (!TextUtils.isEmpty(bestFaceImgInfo)) {
                // Info text is written only when its image was present and the text is non-empty,
                // and it is not added to the scan list.
                FileUtil.writeByteArrayToFile(bestFaceImgInfo.getBytes(),
                        publicFilePath+File.separator+"bestfaceInfo.txt");
            }
        }

        // 次佳人脸
        if (nextBestFaceImgData != null && nextBestFaceImgData.length > 0) {
            FileUtil.writeByteArrayToFile(nextBestFaceImgData,
                    publicFilePath+File.separator+ "nextface.jpg");
            if (new File(publicFilePath+File.separator+ "nextface.jpg").exists())
                list.add(publicFilePath+File.separator+ "nextface.jpg");
            // 次佳人脸信息
            if (!TextUtils.isEmpty(nextBestFaceImgInfo)) {
                FileUtil.writeByteArrayToFile(nextBestFaceImgInfo.getBytes(),
                        publicFilePath+File.separator+ "nextfaceInfo.txt");
            }
        }
        // The clipped image is saved without an info file and may be absent even on success.
        if (clipedBestFaceImgData != null && clipedBestFaceImgData.length>0) {
            FileUtil.writeByteArrayToFile(clipedBestFaceImgData, publicFilePath+File.separator+"clipedbestface.jpg");
            if (new File(publicFilePath+File.separator+"clipedbestface.jpg").exists())
                list.add(publicFilePath+File.separator+"clipedbestface.jpg");
        }
        // Skipped when nothing was written, so scanFile is never given an empty array.
        if(!list.isEmpty()) {
            String[] paths = new String[list.size()];
            for (int i = 0; i < list.size(); i++)
                paths[i] = new File(list.get(i)).getAbsolutePath();

            // Uses the application context, with no MIME types and no completion listener.
            MediaScannerConnection.scanFile(PowerApplication.getInstance(), paths, null, null);
        }
        Uri uri=Uri.fromFile(new File(publicFilePath));
        // Also broadcasts a scan request for the whole folder, even when no file was written.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
    }

    /**
     * Locally checked liveness: requests four action codes with liveCount samples, enables the
     * local check and the result page, and reports only to the builder through setFaceResult,
     * never to the page script.
     */
    private void startLiveFront() {
        ArrayList<Integer> lives = new ArrayList<Integer>();
        lives.add(1005);
        lives.add(1000);
        lives.add(1001);
        lives.add(1004);


        Bulider bulider=new Bulider();
        bulider.setLicence(licence)
                .setFrontDetectCallback(
                        new FrontDetectCallback() {
                            @Override
                            public void onLivenessFail(int code) {
                                Log.e("startLive","startLiveFront--onLivenessFail");
                                LogUtils.LOGE("---onLivenessFail","startLiveFront--onLivenessFail");

                                // The local flows pass 6 on every failure branch and 5 on success,
                                // with a zero score and two empty strings.
                                bulider.setFaceResult(PowerApplication.getInstance(), 6, 0.00,"", "");
                            }

                            // Cancel is ignored in this flow.
                            @Override
                            public void onLivenessCancel() {

                            }
                            @Override
                            public void onLivenessSuccess(byte[] bestFaceImgData, final String bestFaceImgInfo, byte[] nextBestFaceImgData, final String nextBestFaceImgInfo, byte[] clipedBestFaceImgData ) {
                                Log.e("startLive","startLiveFront--onLivenessSuccess");
                                LogUtils.LOGE("---onLivenessSuccess","startLiveFront--onLivenessSuccess");
                                if (bestFaceImgData != null && bestFaceImgInfo != null && !TextUtils.isEmpty(bestFaceImgInfo) && nextBestFaceImgData != null && nextBestFaceImgInfo != null && !TextUtils.isEmpty(nextBestFaceImgInfo)) {
                                    bulider.setFaceResult(PowerApplication.getInstance(), 5, 0.00,"", "");
                                    // Images are saved at once, with no server call.
                                    getFaceInfo(bestFaceImgData, bestFaceImgInfo, nextBestFaceImgData, nextBestFaceImgInfo, clipedBestFaceImgData);
                                }else{
                                    bulider.setFaceResult(PowerApplication.getInstance(), 6, 0.00,"", "");
                                }
                            }
                        })
                .isFrontHack(true)
                .isServerLive(false)
                .isResultPage(true)
                .setPublicFilePath(publicFilePath)
                .setLives(lives,liveCount ,true ,false,liveLevel)
                .setLiveTime(liveTime)
                .startActivity(activity, LiveStartActivity.class);

    }

    /**
     * Needs activity set by an earlier startFaceSdk call. With camera and write-storage both
     * granted, only LIVE_DET starts a capture and OCR_DET does nothing. If either is missing,
     * LIVE_DET and OCR_DET request camera, write and read storage under that same code; other
     * codes do nothing, and nothing here starts capture after the grant.
     */
    public void requestPermission(int requestCode){
        if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(activity,"android.permission.WRITE_EXTERNAL_STORAGE")==PackageManager.PERMISSION_GRANTED) {
            if(requestCode==LIVE_DET){
                if(isServerDet){
                    startBestFace();
                }else{
                    startBestFaceFront();
                }
            }
        } else {
            if(requestCode==OCR_DET)
                ActivityCompat.requestPermissions(activity,new String[]{"android.permission.CAMERA","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"},OCR_DET);
            else if(requestCode==LIVE_DET)
                ActivityCompat.requestPermissions(activity,new String[]{"android.permission.CAMERA","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"},LIVE_DET);
        }
    }
    /**
     * 自动采集模式
     */
    private void startBestFace() {
        // Server-checked best-face capture: passes a 3000L delay, shows the result page, and
        // reports only to the builder through setFaceLiveResult, never to the page script.
        final Bulider bulider=new Bulider();
        bulider.setLicence(licence)
                .setFrontDetectCallback(new FrontDetectCallback() {

                    @Override
                    public void onLivenessSuccess(byte[] bestFaceImgData, final String bestFaceImgInfo, byte[] nextBestFaceImgData, final String nextBestFaceImgInfo, byte[] clipedBestFaceImgData) {
                        // 读取2张最优人脸及各自的faceinfo信息
                        if (bestFaceImgData != null && bestFaceImgInfo != null && !TextUtils.isEmpty(bestFaceImgInfo) && nextBestFaceImgData != null && nextBestFaceImgInfo != null && !TextUtils.isEmpty(nextBestFaceImgInfo)) {
                            Log.e("startLive","startBestFace--onLivenessSuccess");
                            LogUtils.LOGE("---onLivenessSuccess","startBestFace--onLivenessSuccess");
                            // 获取图片base64编码
                            String encode = Base64Util.encode(bestFaceImgData) + "," + bestFaceImgInfo + "_" + Base64Util.encode(nextBestFaceImgData) + "," + nextBestFaceImgInfo;
                            // 调用接口
                            HttpManager.cwFaceSerLivess(faceserver, faceappid,faceappser, encode, new HttpManager.DataCallBack() {
                                @Override
                                public void requestFailure(final String msg) {
                                    Log.e("startLive","startBestFace--requestFailure");
                                    // Same 9,9 failure result as startLive, with no page callback.
                                    bulider.setFaceLiveResult(activity,9,9);
                                }

                                @Override
                                public void requestSucess(final JSONObject object) {
                                    Log.e("startLive","startBestFace--requestSucess");
                                    int status=object.optInt("extInfo");
                                    bulider.setFaceLiveResult(activity,10,status);
                                    getFaceInfo(bestFaceImgData, bestFaceImgInfo, nextBestFaceImgData, nextBestFaceImgInfo, clipedBestFaceImgData);

                                }
                            });
                        } else {
                            // Reached when either image or either info string is missing or empty.
                            bulider.setFaceLiveResult(activity,9,9);
                        }
                    }

                    @Override
                    public void onLivenessFail(int code) {
                        Log.e("startLive","startBestFace--onLivenessFail");
                        LogUtils.LOGE("---onLivenessFail","startBestFace--onLivenessFail");
                        bulider.setFaceLiveResult(activity,9,9);
                    }

                    @Override
                    public void onLivenessCancel() {
                        // Cancel only logs; the builder gets no result.
                        LogUtils.LOGE("---onLivenessCancel","startBestFace--onLivenessCancel");
                    }
                })
                .setBestFaceDelay(3000L)
                .isResultPage(true)
                .isServerLive(true)
                .isFrontHack(false)
                .startActivity(activity, BestFaceActivity.class);
    }

    /**
     * 自动采集模式
     */
    private void startBestFaceFront() {
        // Local best-face capture: no network call; on complete data it reports 5 and saves the
        // images, otherwise it reports 6.
        final Bulider bulider=new Bulider();
        bulider.setLicence(licence)
                .setFrontDetectCallback(new FrontDetectCallback() {

                    @Override
                    public void onLivenessSuccess(byte[] bestFaceImgData, final String bestFaceImgInfo, byte[] nextBestFaceImgData, final String nextBestFaceImgInfo, byte[] clipedBestFaceImgData) {
                        // 读取2张最优人脸及各自的faceinfo信息
                        if (bestFaceImgData != null && bestFaceImgInfo != null && !TextUtils.isEmpty(bestFaceImgInfo) && nextBestFaceImgData != null && nextBestFaceImgInfo != null && !TextUtils.isEmpty(nextBestFaceImgInfo)) {
                            bulider.setFaceResult(PowerApplication.getInstance(), 5, 0.00,"", "");
                            Log.e("startLive","startBestFaceFront--onLivenessSuccess");
                            getFaceInfo(bestFaceImgData, bestFaceImgInfo, nextBestFaceImgData, nextBestFaceImgInfo, clipedBestFaceImgData);
                        } else {
                            bulider.setFaceResult(PowerApplication.getInstance(), 6, 0.00,"", "");
                        }
                    }

                    @Override
                    public void onLivenessFail(int code) {
                        Log.e("startLive","startBestFaceFront--onLivenessFail");
                        LogUtils.LOGE("---onLivenessFail","startBestFaceFront--onLivenessFail");
                        bulider.setFaceResult(PowerApplication.getInstance(), 6, 0.00,"", "");
                    }

                    @Override
                    public void onLivenessCancel() {
                        LogUtils.LOGE("---onLivenessCancel","startBestFaceFront--onLivenessCancel");
                    }
                })
                .setBestFaceDelay(3000L)
                .isResultPage(true)
                .isServerLive(false)
                .isFrontHack(true)
                .startActivity(activity, BestFaceActivity.class);
    }
}

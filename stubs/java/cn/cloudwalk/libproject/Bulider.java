// Stand-in for the cloudwalk face SDK, which no registry serves: only the members PowerFace calls.
// Keeps what it is given (static, so the SDK's screen reads it) and starts the SDK's screen.
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.cloudwalk.libproject.callback.FrontDetectCallback;

import java.util.List;

public class Bulider {
    public static String publicFilePath;
    public static String licence;
    public static FrontDetectCallback frontDetectCallback;
    public static boolean serverLive, frontHack, resultPage;
    public static List<Integer> lives;
    public static int liveCount, liveLevel, liveTime;
    public static boolean random, showTips;
    public static long bestFaceDelay;
    /** the last result the host handed back (the real SDK shows it on its result page) */
    public static String result;

    public Bulider setLicence(String licence) { Bulider.licence = licence; return this; }
    public Bulider setFrontDetectCallback(FrontDetectCallback cb) { frontDetectCallback = cb; return this; }
    public Bulider isServerLive(boolean b) { serverLive = b; return this; }
    public Bulider isFrontHack(boolean b) { frontHack = b; return this; }
    public Bulider isResultPage(boolean b) { resultPage = b; return this; }
    public Bulider setPublicFilePath(String path) { publicFilePath = path; return this; }
    public Bulider setLiveTime(int t) { liveTime = t; return this; }
    public Bulider setBestFaceDelay(long d) { bestFaceDelay = d; return this; }

    public Bulider setLives(List<Integer> lives, int count, boolean random, boolean showTips, int level) {
        Bulider.lives = lives;
        liveCount = count;
        Bulider.random = random;
        Bulider.showTips = showTips;
        liveLevel = level;
        return this;
    }

    public void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public void setFaceLiveResult(Context context, int type, int status) {
        result = type + "," + status;
    }

    public void setFaceResult(Context context, int type, double score, String a, String b) {
        result = type + "," + score;
    }
}

// Stand-in for the cloudwalk face SDK, which no registry serves: only the members PowerFace calls.
// The camera is not rebuilt: the screen runs the licence check, which the stand-in never passes.
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.os.Bundle;

public class LiveStartActivity extends Activity {
    /** the SDK's code for a refused licence */
    public static final int LICENCE_FAIL = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bulider.frontDetectCallback.onLivenessFail(LICENCE_FAIL);
        finish();
    }
}

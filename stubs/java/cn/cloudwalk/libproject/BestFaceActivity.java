// Stand-in for the cloudwalk face SDK, which no registry serves: only the members PowerFace calls.
package cn.cloudwalk.libproject;

/** automatic capture screen: the same licence check as LiveStartActivity */
public class BestFaceActivity extends LiveStartActivity {
}

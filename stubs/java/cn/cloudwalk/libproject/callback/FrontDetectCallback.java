// Stand-in for the cloudwalk face SDK, which no registry serves: only the members PowerFace calls.
package cn.cloudwalk.libproject.callback;

public interface FrontDetectCallback {
    void onLivenessFail(int code);

    void onLivenessCancel();

    void onLivenessSuccess(byte[] bestFaceImgData, String bestFaceImgInfo, byte[] nextBestFaceImgData,
                           String nextBestFaceImgInfo, byte[] clipedBestFaceImgData);
}

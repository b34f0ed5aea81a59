// Stand-in for the cloudwalk face SDK, which no registry serves: only the members PowerFace calls.
// Posts {"app_id","app_secret","img"} to the face server off the main thread, answers on the main looper.
package cn.cloudwalk.libproject.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {
    public interface DataCallBack {
        void requestFailure(String msg);

        void requestSucess(JSONObject object);
    }

    public static void cwFaceSerLivess(final String url, final String appId, final String key, final String param,
                                       final DataCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                JSONObject answer = null;
                String error;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(new JSONObject().put("app_id", appId).put("app_secret", key).put("img", param)
                            .toString().getBytes("UTF-8"));
                    os.close();
                    InputStream in = conn.getInputStream();
                    answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                    in.close();
                    error = answer.optInt("result", -1) == 0 ? null : answer.optString("info");
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final JSONObject result = answer;
                final String msg = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            callBack.requestSucess(result);
                        } else {
                            callBack.requestFailure(msg);
                        }
                    }
                });
            }
        }.start();
    }
}

/*
 * Sends one POST per call on a new thread: the TreeMap params become a JSON body, the reply is
 * read whole and parsed as an object with code, message and data, and the outcome is posted to the
 * main looper for the callback. The static debug flag is shared by every call and switches logging
 * of both bodies. Only a code of "0" leads to onResponse, with data converted to the callback's
 * type. Any other code, including a missing one, goes to onError, and so does any exception.
 */
package com.lanrifen.ecpaysdk.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * Posts the params as JSON off the main thread and hands the {code, message, data} answer to the
 * callback on the main thread: code "0" -> onResponse, else onError; an IO failure -> onError("-1", ...).
 */
public class NetRequest {
    static boolean debug;

    public static void setDebug(boolean d) {
        debug = d;
    }

    public static <T> void doPostRequestByUrl(final String url, final TreeMap<String, String> params,
                                              final GenericsCallback<T> callback) {
        new Thread() {
            @Override
            public void run() {
                String code, msg;
                Object data = null;
                try {
                    String body = JSON.toJSONString(params);
                    if (debug) Log.d("NetRequest", url + " <- " + body);
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    OutputStream out = c.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // The \A delimiter makes the whole stream one token, so an empty body makes
                    // next() throw and ends as code "-1". An HTTP error status makes
                    // getInputStream throw as well.
                    String answer = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    c.disconnect();
                    if (debug) Log.d("NetRequest", url + " -> " + answer);
                    JSONObject o = JSON.parseObject(answer);
                    code = o.getString("code");
                    msg = o.getString("message");
                    // data is converted only on success, using the type captured from the callback
                    // subclass's type argument.
                    if ("0".equals(code)) data = o.getObject("data", callback.type);
                } catch (Exception e) {
                    code = "-1";
                    // The message may be null when the exception carries none.
                    msg = e.getMessage();
                }
                final String fCode = code, fMsg = msg;
                final Object fData = data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if ("0".equals(fCode)) {
                            callback.onResponse(fCode, fMsg, (T) fData);
                        } else {
                            callback.onError(fCode, fMsg);
                        }
                    }
                });
            }
        }.start();
    }
}

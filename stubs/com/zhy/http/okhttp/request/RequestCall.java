/*
 * Enqueues the request on OkHttpUtils.CLIENT and posts every outcome to the main thread; unlike
 * okhttputils, which passes the id set on the request builder, callbacks here always get 0.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' RequestCall: sends a built request and answers on the main thread.
 */
public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** A status other than 2xx is an error; the id passed to the callback is always 0. */
    public void execute(StringCallback callback) {
        OkHttpUtils.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        IOException e = new IOException("HTTP status " + r.code());
                        post(() -> callback.onError(call, e, 0));
                        return;
                    }
                    String body = r.body().string();
                    post(() -> callback.onResponse(body, 0));
                } catch (IOException e) {
                    post(() -> callback.onError(call, e, 0));
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * Stand-in for okhttputils' OkHttpUtils: builds GET requests that run on one shared OkHttp client.
 */
public class OkHttpUtils {

    /**
     * The client is fixed here, while okhttputils lets initClient replace the shared client.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }
}

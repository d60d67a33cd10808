/*
 * Sends an encrypted GET request and reports either the decrypted JSON reply or a failure code to
 * a single callback.
 */
package com.tencent.qcloud.xiaozhibo.common.net;

import com.google.gson.Gson;
import com.tencent.bean.BaseBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import utils.CipherCodec;

/**
 * Sends a request to the back end in the same envelope as the app's other requests: every query
 * value, the timestamp t included, is encrypted with CipherCodec, and a successful reply's msg is
 * decrypted into the JSON object handed to the callback. Callbacks arrive on the main thread.
 */
public class TCHTTPMgr {

    /** The network failed or the reply could not be read. */
    public static final int ERROR_NETWORK = -1;
    /** The back end refused the request; its message comes with it. */
    public static final int ERROR_REFUSED = 1;

    private static final TCHTTPMgr instance = new TCHTTPMgr();

    public interface Callback {
        void onSuccess(JSONObject data);

        void onFailure(int code, String msg);
    }

    public static TCHTTPMgr getInstance() {
        return instance;
    }

    public void request(String url, Map<String, String> params, final Callback callback) {
        final CipherCodec des = new CipherCodec();
        // The first parameter is the current time in milliseconds, encrypted like every other
        // value.
        StringBuilder query = new StringBuilder(url).append("?t=").append(des.encrypt(String.valueOf(new Date().getTime())));
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Values go out as lower-case hex and need no escaping. Keys are appended as given, in
            // the map's iteration order; for the login map that is t, then userId, then password.
            query.append('&').append(param.getKey()).append('=').append(des.encrypt(param.getValue()));
        }
        OkHttpUtils.get().url(query.toString()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport errors give ERROR_NETWORK with the exception's message.
                callback.onFailure(ERROR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                BaseBean bean = new Gson().fromJson(response, BaseBean.class);
                if (!bean.isSuccess) {
                    // When the request is refused, msg is passed on as it arrived, without
                    // decryption.
                    callback.onFailure(ERROR_REFUSED, bean.msg);
                    return;
                }
                try {
                    // Only the msg of a successful reply is decrypted; bad hex, bad padding or bad
                    // JSON all end up in the catch below.
                    callback.onSuccess(new JSONObject(des.decrypt(bean.msg)));
                } catch (JSONException | IllegalArgumentException e) {
                    // An unreadable reply is also reported as ERROR_NETWORK, so callers see one
                    // code for both kinds of failure.
                    callback.onFailure(ERROR_NETWORK, e.getMessage());
                }
            }
        });
    }
}

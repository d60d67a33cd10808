/*
 * Keeps the signed-in user's id, nickname and avatar in one shared instance. Both sign-in methods
 * send their parameters through TCHTTPMgr by way of send, which copies the profile out of a
 * successful reply before calling the caller back. A failure leaves the kept profile as it was.
 */
package com.tencent.qcloud.xiaozhibo.login;

import com.tencent.qcloud.xiaozhibo.common.net.TCHTTPMgr;
import com.tencent.qcloud.xiaozhibo.common.utils.ApiUrlUtils;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in user. Both sign-ins answer the user's profile, which replaces the one kept here.
 */
public class TCUserMgr {

    private static final TCUserMgr instance = new TCUserMgr();

    /**
     * These stay empty strings until the first successful sign-in.
     */
    private String userId = "";
    private String nickname = "";
    private String avatar = "";

    public static TCUserMgr getInstance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Guest sign-in; the back end accepts any non-empty user id.
     */
    public void login(String userId, String password, TCHTTPMgr.Callback callback) {
        // A LinkedHashMap keeps the query order: userId, then password.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", userId);
        params.put("password", password);
        send(new ApiUrlUtils().Login, params, callback);
    }

    /**
     * Signs in with prefs.get("userSig"), the signature the back end issued with a room's login.
     */
    public void loginInternalbyusersign(Map<String, Object> prefs, TCHTTPMgr.Callback callback) {
        // Sends a single userSig parameter, its value turned into a string.
        send(new ApiUrlUtils().LoginByUserSig, Collections.singletonMap("userSig", String.valueOf(prefs.get("userSig"))), callback);
    }

    private void send(String url, Map<String, String> params, final TCHTTPMgr.Callback callback) {
        TCHTTPMgr.getInstance().request(url, params, new TCHTTPMgr.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optString gives an empty string for a missing field, so a reply that lacks a
                // field clears it.
                userId = data.optString("userId");
                nickname = data.optString("nickname");
                avatar = data.optString("avatar");
                // The profile is stored before the caller is told, so its getters already return
                // the new values inside onSuccess.
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }
}

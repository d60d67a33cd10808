/*
 * Bridges a Flutter method channel to native Android screens and login flows. onMethodCall sends
 * each method name to one action: starting live playback, opening a course detail screen, or
 * posting a payment event. The live path is IMUserLogin, then autoLogin, then startLivePlay.
 * IMUserLogin sends an encrypted GET request, decodes the reply into the userinfo field, and
 * merges it with values read by getAllPrefs from the Flutter preferences file. The spinner and
 * toast helpers post their work to the UI thread, so network callbacks on other threads can call
 * them.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bean.BaseBean;
import com.tencent.bean.EventEntity;
import com.tencent.bean.IMLoginBean;
import com.tencent.liteav.demo.lvb.liveroom.roomutil.misc.NameGenerator;
import com.tencent.qcloud.xiaozhibo.activity.CourseDetailActivity;
import com.tencent.qcloud.xiaozhibo.audience.TCAudienceActivity;
import com.tencent.qcloud.xiaozhibo.common.net.TCHTTPMgr;
import com.tencent.qcloud.xiaozhibo.common.utils.ApiUrlUtils;
import com.tencent.qcloud.xiaozhibo.login.TCUserMgr;
import com.tencent.qcloud.xiaozhibo.main.TCMainActivity;
import com.tencent.qcloud.xiaozhibo.main.videolist.utils.TCVideoInfo;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONObject;

import utils.CipherCodec;

public class FlutterNativePlugin implements MethodChannel.MethodCallHandler {

    /**
     * The Dart side must open a MethodChannel with this same name, or its calls never reach
     * onMethodCall.
     */
    public static String CHANNEL = "com.yihuo/name";
    /**
     * Static, so each registerWith call replaces the channel held here with a new one bound to a
     * new instance.
     */
    static MethodChannel channel;
    private ProgressBar progressBar;
    public static final int LIST_TYPE_LIVE = 0;
    public static final int LIST_TYPE_VOD = 1;
    /**
     * Request code passed to startActivityForResult in startLivePlay, so the activity's result
     * handler can tell the playback screen's result from others.
     */
    public static final int START_LIVE_PLAY = 100;

    private Activity activity;
    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvRegister;
    private RelativeLayout rootRelativeLayout;
    /**
     * Written in IMUserLogin's response callback and read later in autoLogin's success callback. A
     * second pushlivevideo call that answers before the first login finishes overwrites it, so the
     * first playback opens with the second room's data.
     */
    private TCVideoInfo userinfo;

    /**
     * The constructor opens the preferences file named by SHARED_PREFERENCES_NAME, so getAllPrefs
     * sees the values the Dart side stored there.
     */
    public FlutterNativePlugin(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL);
        // registrar.activity() must be non-null here, because the constructor calls a method on it
        // straight away.
        FlutterNativePlugin instance = new FlutterNativePlugin(registrar.activity());
        channel.setMethodCallHandler(instance);
    }

    private static final String CHANNEL_NAME = "plugins.flutter.io/shared_preferences";

    /**
     * 首次登录成功 跳转到播放界面
     *
     * @param roomId
     * @param user_id
     * @param course_id
     */

    private void IMUserLogin(final String roomId, final String user_id, final String course_id) {
        // Runs on the thread that delivered the method call; only the later callbacks go through
        // the UI-thread helpers.
        Toast.makeText(activity.getApplicationContext(), "正在加载直播页面，请耐心等待……", Toast.LENGTH_LONG).show();
        showOnLoadingInUIThread(true);
        // One codec instance encrypts the request and also decrypts the reply's msg in onResponse.
        CipherCodec des = new CipherCodec();
        // The current time in milliseconds is encrypted like the ids, so every query value is in
        // the same encrypted form.
        String time = des.encrypt(String.valueOf(new Date().getTime()));
        String room_id = des.encrypt(roomId);
        String userId = des.encrypt(user_id);
        OkHttpUtils.get().url(new ApiUrlUtils().IMUserLogin + "?t=" + time + "&roomId=" + room_id + "&userId=" + userId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport failure hides the spinner and shows the exception message, and the
                // flow stops here.
                showOnLoadingInUIThread(false);
                showToast(e.getMessage());
            }

            @Override
            public void onResponse(String json, int id) {
                Gson jsonParser = new Gson();
                // isSuccess decides the branch. Only on success is msg encrypted JSON; otherwise
                // it is shown as it arrives.
                BaseBean baseBean = jsonParser.fromJson(json, BaseBean.class);
                if (baseBean.isSuccess) {
                    String msg = des.decrypt(baseBean.msg);
                    IMLoginBean imLoginBean = jsonParser.fromJson(msg, IMLoginBean.class);
                    // The like and viewer counts start at zero and livePlay is true. startLivePlay
                    // copies these fields straight into its intent.
                    userinfo = new TCVideoInfo();
                    userinfo.userId = user_id;
                    userinfo.teacher_id = imLoginBean.teacher_id;
                    userinfo.playUrl = imLoginBean.boliuUrl;
                    userinfo.nickname = imLoginBean.teacher_name;
                    userinfo.avatar = imLoginBean.teacher_pic;
                    userinfo.frontCover = "";
                    userinfo.likeCount = 0;
                    userinfo.viewerCount = 0;
                    userinfo.groupId = imLoginBean.roomId;
                    userinfo.livePlay = true;
                    userinfo.fileId = "地址";
                    userinfo.createTime = imLoginBean.course_start_time;
                    userinfo.title = "";
                    try {
                        // The stored Flutter preferences plus the userSig from the reply form the
                        // parameter map for the signature login.
                        Map<String, Object> params = getAllPrefs();
                        params.put("userSig", imLoginBean.userSig);
                        autoLogin(params, course_id, imLoginBean.isBuy);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    showOnLoadingInUIThread(false);
                    showToast(baseBean.msg);
                }
            }
        });
    }

    /**
     * Both callbacks hide the spinner. Only success moves on, passing the course id and purchase
     * flag through to the playback screen.
     */
    private void autoLogin(Map<String, Object> params, final String course_id, final boolean isBuy) {
        TCUserMgr.getInstance().loginInternalbyusersign(params, new TCHTTPMgr.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                showOnLoadingInUIThread(false);
                startLivePlay(userinfo, course_id, isBuy);
            }

            @Override
            public void onFailure(int code, String msg) {
                showOnLoadingInUIThread(false);
                showToast(msg);
            }
        });

    }

    private void jumpToHomeActivity() {
        Intent intent = new Intent(activity, TCMainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns only keys that start with "flutter.", and the key keeps that prefix. Strings
     * carrying one of the two markers are turned back into a List or BigInteger. Sets are
     * rewritten in storage as marked lists. All other values pass through unchanged.
     */
    private Map<String, Object> getAllPrefs() throws IOException {

        Map<String, ?> allPrefs = preferences.getAll();
        Map<String, Object> filteredPrefs = new HashMap<>();

        for (String key : allPrefs.keySet()) {
            if (key.startsWith("flutter.")) {
                Object value = allPrefs.get(key);

                if (value instanceof String) {
                    String stringValue = (String) value;
                    if (stringValue.startsWith(LIST_IDENTIFIER)) {
                        value = decodeList(stringValue.substring(LIST_IDENTIFIER.length()));
                    } else if (stringValue.startsWith(BIG_INTEGER_PREFIX)) {
                        String encoded = stringValue.substring(BIG_INTEGER_PREFIX.length());
                        // The digits after the marker are read in base 36 (Character.MAX_RADIX).
                        // For example, "zz" gives 35*36+35 = 1295.
                        value = new BigInteger(encoded, Character.MAX_RADIX);
                    }
                } else if (value instanceof Set) {
                    // A stored set is rewritten in the list encoding.
                    @SuppressWarnings("unchecked")
                    Set<String> stringSet = (Set<String>) value;
                    List<String> listValue = new ArrayList<>(stringSet);
                    value = listValue;
                    // commit writes synchronously and returns false on failure. That turns into an
                    // IOException, which aborts the whole read, not just this key.
                    boolean removed = preferences.edit().remove(key).putString(key, LIST_IDENTIFIER + encodeList(listValue))
                            .commit();
                    if (!removed) {
                        throw new IOException("Could not migrate set to list");
                    }
                }

                filteredPrefs.put(key, value);
            }
        }

        return filteredPrefs;
    }

    /**
     * Reverses encodeList: Base64 text to bytes, then Java deserialization to the stored list.
     */
    private List<String> decodeList(String encodedList) throws IOException {
        ObjectInputStream objectStream = null;

        try {
            // Base64.DEFAULT is the same flag encodeList uses, so line breaks added on
            // encoding are accepted here.
            objectStream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encodedList, Base64.DEFAULT)));
            return (List<String>) objectStream.readObject();
        } catch (ClassNotFoundException e) {
            // Wrapped so that callers deal with IOException only.
            throw new IOException(e);
        } finally {
            if (objectStream != null) {
                objectStream.close();
            }
        }
    }

    private SharedPreferences preferences;
    private static final String SHARED_PREFERENCES_NAME = "FlutterSharedPreferences";

    // Fundamental type prefixes for non-string objects.
    private static final String LIST_IDENTIFIER = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu";
    private static final String BIG_INTEGER_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy";

    /**
     * Serializes the list with Java object serialization and returns it as Base64 text.
     * getAllPrefs adds LIST_IDENTIFIER in front before storing it.
     */
    private String encodeList(List<String> list) throws IOException {
        ObjectOutputStream objectStream = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            objectStream = new ObjectOutputStream(byteArrayOutputStream);
            objectStream.writeObject(list);
            // Flushing before toByteArray makes sure bytes still in the object stream's buffer are
            // included.
            objectStream.flush();
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        } finally {
            if (objectStream != null) {
                objectStream.close();
            }
        }
    }

    /**
     * On success the home screen opens. On failure the message is shown and the spinner is hidden.
     */
    private void login(String username, String password) {
        TCUserMgr.getInstance().login(username, password, new TCHTTPMgr.Callback() {
            @Override
            public void onSuccess(JSONObject data) {

                jumpToHomeActivity();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
                showOnLoadingInUIThread(false);
            }
        });
    }

    /**
     * The first call creates the bar and adds it to the activity's content view. Later calls only
     * switch its visibility, so only one bar is ever added. It must run on the UI thread.
     */
    private void showOnLoading(boolean active) {
        if (progressBar == null) {
            progressBar = new ProgressBar(activity);
            progressBar.setPadding(20, 20, 20, 20);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            progressBar.setLayoutParams(params);
            activity.addContentView(progressBar, params);
        }
        if (active) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts showOnLoading to the UI thread, because the HTTP and login callbacks may run on other
     * threads.
     */
    private void showOnLoadingInUIThread(final boolean active) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOnLoading(active);
            }
        });
    }

    /**
     * Posts the toast to the UI thread for the same reason.
     */
    private void showToast(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the video info into extras for the playback screen. A null teacher id or file id
     * becomes "", an empty nickname falls back to the user id, and the two counts go in as
     * strings.
     */
    private void startLivePlay(TCVideoInfo anchorInfo, String course_id, final boolean isBuy) {
        Intent intent = new Intent(activity, TCAudienceActivity.class);
        intent.putExtra("course_id", course_id);
        intent.putExtra("isBuy", isBuy);
        intent.putExtra("play_url", anchorInfo.playUrl);
        intent.putExtra("pusher_id", anchorInfo.teacher_id == null ? "" : anchorInfo.teacher_id);
        intent.putExtra("pusher_name", TextUtils.isEmpty(anchorInfo.nickname) ? anchorInfo.userId : anchorInfo.nickname);
        intent.putExtra("pusher_avatar", anchorInfo.avatar);
        intent.putExtra("heart_count", anchorInfo.likeCount + "");
        intent.putExtra("member_count", anchorInfo.viewerCount + "");
        intent.putExtra("group_id", anchorInfo.groupId);
        intent.putExtra("play_type", anchorInfo.livePlay);
        intent.putExtra("file_id", anchorInfo.fileId == null ? "" : anchorInfo.fileId);
        intent.putExtra("cover_pic", anchorInfo.frontCover);
        intent.putExtra("timestamp", anchorInfo.createTime);
        intent.putExtra("room_title", anchorInfo.title);
        activity.startActivityForResult(intent, START_LIVE_PLAY);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // This method always answers true and does nothing else.
        if (call.method.equals("isEuropeUser")) {
            result.success(true);
        } else if (call.method.equals("pushlivevideo")) {
            // The result is sent before the network login starts, so the Dart side gets its answer
            // without waiting for the request.
            result.success(true);
            HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
            String roomId = (String) map.get("roomId");
            String user_id = (String) map.get("userId");
            // String.valueOf accepts a numeric or a string argument. A missing key gives "null".
            String course_id = String.valueOf(map.get("course_id"));

            IMUserLogin(roomId, user_id, course_id);
            // Returning here skips the login at the end of the method. Every other branch,
            // including the unknown-method branch, reaches it.
            return;
        } else if (call.method.equals("pushCourseDetailActivity")) {
            HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
            String course_id = String.valueOf(map.get("course_id"));
            String course_title = (String) map.get("course_title");
            String teacher_id = (String) map.get("teacher_id");
            Intent intent = new Intent(activity, CourseDetailActivity.class);
            intent.putExtra("course_title", course_title);
            intent.putExtra("teacher_id", teacher_id);
            intent.putExtra("course_id", course_id);
            activity.startActivity(intent);
        } else if (call.method.equals("wxpay")) {
            HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
            // The type is compared as a string, so both 5 and "5" match. Any other type posts
            // nothing.
            if ("5".equals(String.valueOf(map.get("type")))) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventEntity(EventEntity.WX_PAY_RESULT_CODE, "", null));
            }
        } else {
            // A name that matches no branch is reported to the Dart side as not implemented.
            result.notImplemented();
        }


        // Logs in with a generated user ID after the call is handled
        login(NameGenerator.getRandomUserID(), "");
    }
}

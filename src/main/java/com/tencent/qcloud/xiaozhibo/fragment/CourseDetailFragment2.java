/*
 * Shows a course's outline as a list and acts on a tap according to the item's status. A live item
 * starts a two-step login, an ended item with a file posts that file over EventBus, and an
 * unstarted item shows a toast. init reads the course and user ids from the arguments, fills the
 * list through getCourseInfoDG and installs the click listener. For a live item, IMUserLogin
 * fetches encrypted login data and builds a TCVideoInfo. It adds the returned userSig to the
 * Flutter preferences read by getAllPrefs and hands them to autoLogin, whose success opens
 * TCAudienceActivity through startLivePlay.
 */
package com.tencent.qcloud.xiaozhibo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.bean.BaseBean;
import com.tencent.bean.CourseInfoDGBean;
import com.tencent.bean.DGListBean;
import com.tencent.bean.EventEntity;
import com.tencent.bean.IMLoginBean;
import com.tencent.qcloud.xiaozhibo.adapter.CourseOutlineListAdapter;
import com.tencent.qcloud.xiaozhibo.audience.TCAudienceActivity;
import com.tencent.qcloud.xiaozhibo.common.net.TCHTTPMgr;
import com.tencent.qcloud.xiaozhibo.common.utils.ApiUrlUtils;
import com.tencent.qcloud.xiaozhibo.login.TCUserMgr;
import com.tencent.qcloud.xiaozhibo.main.videolist.utils.TCVideoInfo;
import com.yihuo.xiaofenya.R;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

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

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

import io.flutter.plugins.FlutterNativePlugin;

import utils.CipherCodec;

public class CourseDetailFragment2 extends Fragment {

    private View view;
    private RecyclerView rv_course_fragment2;
    private CourseOutlineListAdapter adapter;
    /**
     * Backs the adapter: getCourseInfoDG appends to it and the click listener indexes it by
     * adapter position, so it must stay the same instance the adapter was built with.
     */
    private List<DGListBean> dataList;
    private String course_id;
    private String userId;
    /**
     * Assigned on each getAllPrefs call and used there to rewrite entries stored as string sets.
     */
    private SharedPreferences preferences;

    /**
     * Takes no arguments; init later reads course_id and userId from the argument Bundle.
     */
    public CourseDetailFragment2(){}


    /**
     * 根据课程房间号从后台实时获取播流的IM登录凭证信息，包括平台token，播流路径、房间号等信息
     */
    private void IMUserLogin(String course_room,String course_start_time) {
        // The progress shown here is hidden at the top of both onError and onResponse, so it never
        // outlives the request.
        EventBus.getDefault().post(new EventEntity(EventEntity.COURSE_DETAIL_SHOW_PROGRESS,"",null));//显示加载条
        CipherCodec cipherCodec = new CipherCodec();
        // The current time in milliseconds is encrypted with the same codec instance as the room
        // and user ids and sent as t.
        String t = cipherCodec.encrypt(String.valueOf(new Date().getTime()));
        String encrypt_course_room = cipherCodec.encrypt(course_room);
        String encrypt_userId = cipherCodec.encrypt(userId);
        String url = new ApiUrlUtils().IMUserLogin+"?t="+t+"&roomId="+encrypt_course_room+"&userId="+encrypt_userId;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                EventBus.getDefault().post(new EventEntity(EventEntity.COURSE_DETAIL_HIDE_PROGRESS,"",null));//关闭加载条
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                EventBus.getDefault().post(new EventEntity(EventEntity.COURSE_DETAIL_HIDE_PROGRESS,"",null));//关闭加载条
                // On success msg carries the encrypted JSON of an IMLoginBean, decrypted by the
                // same CipherCodec that encrypted the query; on failure msg is shown as plain
                // text.
                BaseBean bean = new com.google.gson.Gson().fromJson(response,BaseBean.class);
                if(bean.isSuccess){
                    String msgDecrypt = cipherCodec.decrypt(bean.msg);//解密后的msg类
                    IMLoginBean imLoginBean = new com.google.gson.Gson().fromJson(msgDecrypt,IMLoginBean.class);
                    // Only the fields startLivePlay reads matter here; the like and viewer counts
                    // start at zero, and the cover and title are empty.
                    TCVideoInfo videos = new TCVideoInfo();
                    videos.userId = userId;                //腾讯云IM登录用户名
                    videos.teacher_id = imLoginBean.teacher_id;        //讲师ID
                    videos.playUrl = imLoginBean.boliuUrl;      //视频播放URL
                    videos.nickname = imLoginBean.teacher_name;//讲师名称
                    videos.avatar = imLoginBean.teacher_pic;//讲师头像
                    videos.frontCover = "";//封面图
                    videos.likeCount = 0;
                    videos.viewerCount = 0;
                    // The room id returned by the server, not the one tapped, becomes the group id
                    // passed to the player.
                    videos.groupId = imLoginBean.roomId;
                    videos.livePlay = true;
                    videos.fileId = "地址";    //视频id
                    videos.createTime = course_start_time;    //直播开始时间
                    videos.title = "";

                    try {
                        // getAllPrefs keeps only keys starting with flutter., so userSig is added
                        // as a separate entry beside them before the login call.
                        Map<String, Object> prefs = getAllPrefs();
                        prefs.put("userSig",imLoginBean.userSig);
                        autoLogin(prefs,videos,imLoginBean.isBuy);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }else{
                    Toast.makeText(getActivity(), bean.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 使用userSig登录，成功后进入直播观看页
     */
    private void autoLogin(Map<String,Object> prefs, final TCVideoInfo userinfo, final boolean isBuy) {
        // The captured video info and purchase flag are used only if this login succeeds.
        TCUserMgr.getInstance().loginInternalbyusersign(prefs, new TCHTTPMgr.Callback() {
            @Override
            public void onFailure(int code, final String msg) {
                // A failed login shows the message and stays on this page.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject data) {
                startLivePlay(userinfo,isBuy);
            }
        });
    }


    // Shared preferences file name, used by the Flutter shared preferences plugin.
    private static final String SHARED_PREFERENCES_NAME = "FlutterSharedPreferences";

    // Prefix for all list values, used by the Flutter shared preferences plugin.
    private static final String LIST_IDENTIFIER =
            "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu";

    // Prefix for Big Integer values, used by the Flutter shared preferences plugin.
    private static final String BIG_INTEGER_PREFIX =
            "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy";

    /**
     * Reverses encodeList by Base64-decoding the text and reading one serialized object back as a
     * list of strings. A ClassNotFoundException is wrapped in IOException so callers handle a
     * single type, and the finally block closes the stream even when reading fails.
     */
    private List<String> decodeList(String encodedList) throws IOException {
        ObjectInputStream objectStream = null;
        try {
            objectStream =
                    new ObjectInputStream(
                            new ByteArrayInputStream(Base64.decode(encodedList, Base64.DEFAULT)));
            return (List<String>) objectStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            if (objectStream != null) {
                objectStream.close();
            }
        }
    }

    /**
     * Writes the list with Java object serialization and Base64-encodes the bytes. getAllPrefs
     * puts LIST_IDENTIFIER in front of the result so a later read can recognise it. flush runs
     * before toByteArray so buffered object data is in the array.
     */
    private String encodeList(List<String> list) throws IOException {
        ObjectOutputStream objectStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            objectStream = new ObjectOutputStream(byteArrayOutputStream);
            objectStream.writeObject(list);
            objectStream.flush();
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        } finally {
            if (objectStream != null) {
                objectStream.close();
            }
        }
    }

    /**
     * Reads the Flutter preferences file and returns only keys starting with flutter., with
     * encoded values turned back into objects. A string starting with LIST_IDENTIFIER becomes a
     * list, one starting with BIG_INTEGER_PREFIX becomes a BigInteger, and a stored string set
     * becomes a list. Other values, and strings with neither prefix, pass through unchanged.
     */
    private Map<String, Object> getAllPrefs() throws IOException {
        preferences =
                this.getActivity().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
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
                        // Character.MAX_RADIX is 36, so a suffix of zz parses to 35*36+35 = 1295.
                        value =
                                new BigInteger(stringValue.substring(BIG_INTEGER_PREFIX.length()), Character.MAX_RADIX);
                    }
                } else if (value instanceof Set) {
                    // A stored string set is migrated to the list format.
                    List<String> listValue = new ArrayList<String>((Set<String>) value);
                    // commit writes synchronously and returns false on failure; the remove and put
                    // are in one edit, so the key changes from a set to the encoded string in a
                    // single write.
                    if (!preferences
                            .edit()
                            .remove(key)
                            .putString(key, LIST_IDENTIFIER + encodeList(listValue))
                            .commit()) {
                        // A failed write aborts the whole read, so IMUserLogin skips the login.
                        throw new IOException("Could not migrate set to list");
                    }
                    // The caller receives the plain list, while the disk now holds the prefixed
                    // encoded string.
                    value = listValue;
                }
                // Keys keep their full flutter. prefix in the returned map.
                filteredPrefs.put(key, value);
            }
        }
        return filteredPrefs;
    }

    /**
     * 发送请求获取单个课程的大纲目录(直播和点播)
     */
    private void getCourseInfoDG(){
        // Asks for the outline of course_id, which init must set first; the query carries only the
        // encrypted time and course id.
        CipherCodec cipherCodec = new CipherCodec();
        String t = cipherCodec.encrypt(String.valueOf(new Date().getTime()));
        String encrypt_course_id = cipherCodec.encrypt(course_id);
        String url = new ApiUrlUtils().CourseInfoDG+"?t="+t+"&courseId="+encrypt_course_id;
        OkHttpUtils.get().url(url).build()
                .execute(new StringCallback() {
                    // A failed request leaves the list as it was, with no message.
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseBean bean = new com.google.gson.Gson().fromJson(response,BaseBean.class);
                        if(bean.isSuccess){
                            String msgDecrypt = cipherCodec.decrypt(bean.msg);
                            CourseInfoDGBean courseInfoDGBean = new com.google.gson.Gson().fromJson(msgDecrypt,CourseInfoDGBean.class);
                            // Only a non-empty list is appended after any existing entries, and
                            // notifyDataSetChanged redraws the whole list.
                            if (courseInfoDGBean != null && courseInfoDGBean.list != null && courseInfoDGBean.list.size() > 0) {
                                dataList.addAll(courseInfoDGBean.list);
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            Toast.makeText(getActivity(), bean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                });

    }


    /**
     * Runs from onCreateView after inflation, because it looks up the RecyclerView inside view.
     */
    private void init(){
        Bundle bundle = getArguments();
        course_id = bundle.getString("course_id");
        userId = bundle.getString("userId");
        rv_course_fragment2 = view.findViewById(R.id.rv_course_fragment2);

        dataList = new ArrayList<DGListBean>();
        // The adapter wraps this same list, so later additions appear after a notify call without
        // a new adapter.
        adapter = new CourseOutlineListAdapter(dataList);
        rv_course_fragment2.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_course_fragment2.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes dataList directly because the adapter shows this same list.
                // Status strings are compared literally, and any value other than the three cases
                // does nothing.
                switch (dataList.get(position).course_status){
                    case "直播中":
                        // The start time is passed on and ends up as the timestamp extra of the
                        // player Intent.
                        IMUserLogin(dataList.get(position).course_room,dataList.get(position).course_start_time);//登录腾讯云IM
                        break;

                    case "已结束":
                        // An ended item with no course_file only gets a toast; otherwise its file
                        // is posted with COURSE_DETAIL_PLAY_URL for a subscriber outside this
                        // class to play.
                        if (TextUtils.isEmpty(dataList.get(position).course_file)){
                            Toast.makeText(getActivity(), "讲师还未上传此课件，暂时无法播放", Toast.LENGTH_SHORT).show();
                        }else {
                            EventBus.getDefault().post(new EventEntity(EventEntity.COURSE_DETAIL_PLAY_URL,"",dataList.get(position).course_file));//通知播放课件视频
                        }
                        break;

                    case "未开始":
                        Toast.makeText(getActivity(), "此课程还未开始", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        // The outline loads once for each view creation.
        getCourseInfoDG();
    }


    /**
     * Copies the TCVideoInfo fields into Intent extras for TCAudienceActivity. A null teacher_id
     * or fileId becomes an empty string, an empty nickname falls back to the user id, and the two
     * counts are sent as strings. course_id and the purchase flag are added on top.
     */
    private void startLivePlay(TCVideoInfo userinfo, boolean isBuy) {
        Intent intent = new Intent(getActivity(), TCAudienceActivity.class);
        intent.putExtra("play_url", userinfo.playUrl);
        intent.putExtra("pusher_id", userinfo.teacher_id == null ? "" : userinfo.teacher_id);
        intent.putExtra("pusher_name", TextUtils.isEmpty(userinfo.nickname) ? userinfo.userId : userinfo.nickname);
        intent.putExtra("pusher_avatar", userinfo.avatar);
        intent.putExtra("heart_count", userinfo.likeCount + "");
        intent.putExtra("member_count", userinfo.viewerCount + "");
        intent.putExtra("group_id", userinfo.groupId);
        intent.putExtra("play_type", userinfo.livePlay);
        intent.putExtra("file_id", userinfo.fileId == null ? "" : userinfo.fileId);
        intent.putExtra("cover_pic", userinfo.frontCover);
        intent.putExtra("timestamp", userinfo.createTime); // startTime
        intent.putExtra("room_title",  userinfo.title);

        intent.putExtra("course_id",  course_id);
        intent.putExtra("isBuy",  isBuy);
        // Started for a result under the request code FlutterNativePlugin.START_LIVE_PLAY.
        startActivityForResult(intent, FlutterNativePlugin.START_LIVE_PLAY);
        // Hides the progress again; onResponse already hid it, so this post repeats that.
        EventBus.getDefault().post(new EventEntity(EventEntity.COURSE_DETAIL_HIDE_PROGRESS,"",null));//关闭加载条
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_course_detail_fragment2, container, false);
        // init needs view set, so it must follow the inflate call.
        init();
        return view;
    }



}

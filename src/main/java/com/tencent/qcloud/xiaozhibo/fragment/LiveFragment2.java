/*
 * Shows a course's introduction in a WebView. initView reads courseId from the arguments, finds
 * the WebView and requests the description. If the reply succeeds and its brief text is not empty,
 * the reply's course_brief_info_url is loaded into the WebView. The lifecycle overrides pause,
 * resume and destroy the WebView along with the fragment.
 */
package com.tencent.qcloud.xiaozhibo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.bean.BaseBean;
import com.tencent.bean.CourseInfoDescBean;
import com.tencent.qcloud.xiaozhibo.common.utils.ApiUrlUtils;
import com.yihuo.xiaofenya.R;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;

import utils.CipherCodec;

public class LiveFragment2 extends Fragment {
    private View view;
    private WebView wv_live_course_list;
    /**
     * Replaced in initView by the courseId argument, which is camel-case here, unlike the
     * course_id key of the course detail fragments.
     */
    private String courseId = "";

    public LiveFragment2() {
    }

    /**
     * 获取课程介绍信息(包括直播课程)
     */
    private void getCourseInfoDesc() {
        CipherCodec cipherCodec = new CipherCodec();
        // Like the other requests, the time and course id are encrypted with one CipherCodec
        // instance that later decrypts the reply.
        String t = cipherCodec.encrypt(String.valueOf(new Date().getTime()));
        String encrypt_course_id = cipherCodec.encrypt(courseId);
        String url = new ApiUrlUtils().CourseInfoDesc + "?t=" + t + "&courseId=" + encrypt_course_id;
        OkHttpUtils.get().url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        // A network error only shows its message; the WebView stays blank.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseBean bean = new com.google.gson.Gson().fromJson(response, BaseBean.class);
                        if (bean.isSuccess) {
                            String msgDecrypt = cipherCodec.decrypt(bean.msg);
                            CourseInfoDescBean descBean = new com.google.gson.Gson().fromJson(msgDecrypt, CourseInfoDescBean.class);
                            // Loading needs a non-empty course_brief_info, and the page opened is
                            // the course_brief_info_url from the same desc.
                            if (descBean != null && descBean.desc != null && !TextUtils.isEmpty(descBean.desc.course_brief_info)) {
                                wv_live_course_list.loadUrl(descBean.desc.course_brief_info_url);
                            } else {
                                // Otherwise only a debug log is written, showing the brief, or
                                // null when the payload or desc is missing.
                                Log.d("", "LiveFragment2/getCourseInfoDesc(): 数据错误  bean.desc.course_brief_info = "
                                        + (descBean != null && descBean.desc != null ? descBean.desc.course_brief_info : null));
                            }

                        } else {
                            // On a server-side failure msg is shown as plain text.
                            Toast.makeText(getActivity(), bean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    private void initView() {
        courseId = getArguments().getString("courseId");
        wv_live_course_list = view.findViewById(R.id.wv_live_course_list);
        // The request is sent only after the WebView is found, since the reply writes into it.
        getCourseInfoDesc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        view = inflater.inflate(R.layout.fragment_live_2, container, false);
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is cleared after destroy, so the null checks in onPause and onResume skip a
        // destroyed WebView.
        if (wv_live_course_list != null) {
            wv_live_course_list.destroy();
            wv_live_course_list = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (wv_live_course_list != null) {
            // Pauses WebView processing such as animations while the fragment is not in the
            // foreground.
            wv_live_course_list.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (wv_live_course_list != null) {
            // Resumes what onPause paused once the fragment is in the foreground again.
            wv_live_course_list.onResume();
        }
    }
}

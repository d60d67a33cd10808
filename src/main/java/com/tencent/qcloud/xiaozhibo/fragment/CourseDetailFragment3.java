/*
 * Lists the users who bought a course, ten per page, and loads more pages as the list is scrolled.
 * init reads the course id from the arguments and the user id from the Flutter preferences,
 * installs the load-more listener and requests page 1. Each reply is decrypted, its total buyer
 * count is posted over EventBus, and its entries are appended. The adapter is then told whether
 * more remain. The page field advances only when a page with entries arrives.
 */
package com.tencent.qcloud.xiaozhibo.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.bean.BaseBean;
import com.tencent.bean.CourseInfoBuyUserBean;
import com.tencent.bean.CourseInfoBuyUsersBean;
import com.tencent.bean.EventEntity;
import com.tencent.qcloud.xiaozhibo.adapter.CourseBuyedUserListAdapter;
import com.tencent.qcloud.xiaozhibo.common.utils.ApiUrlUtils;
import com.yihuo.xiaofenya.R;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import utils.CipherCodec;

public class CourseDetailFragment3 extends Fragment {

    private View view;
    private RecyclerView rv_course_fragment3;
    private CourseBuyedUserListAdapter adapter;
    private List<CourseInfoBuyUserBean> dataList;
    private String course_id;
    private String userId;
    /**
     * Holds the last page whose entries were appended; it starts at 1, which is also the first
     * page init requests.
     */
    private int page = 1;
    public CourseDetailFragment3(){}

    /**
     * 获取课程购买用户信息集合(包括头像，用户名等)
     */
    private void getCourseInfoBuyUsers(final int page){

        CipherCodec cipherCodec = new CipherCodec();
        String t = cipherCodec.encrypt(String.valueOf(new Date().getTime()));
        // The page size is fixed at 10 and encrypted like the other parameters.
        String limit = cipherCodec.encrypt("10");
        String pageStr = cipherCodec.encrypt(String.valueOf(page));
        String encrypt_course_id = cipherCodec.encrypt(course_id);
        String encrypt_userId = cipherCodec.encrypt(userId);
        String url = new ApiUrlUtils().CourseInfoBuyUsers+"?t="+t+"&courseId="+encrypt_course_id+"&page="+pageStr+"&limit="+limit+"&userid="+encrypt_userId;
        OkHttpUtils.get().url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        // page is not advanced on error, so a retry from the adapter asks for the
                        // same page again.
                        adapter.loadMoreFail();
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseBean bean = new com.google.gson.Gson().fromJson(response,BaseBean.class);
                        if(bean.isSuccess){
                            String msgDecrypt = cipherCodec.decrypt(bean.msg);
                            CourseInfoBuyUsersBean courseInfoBuyUsersBean = new com.google.gson.Gson().fromJson(msgDecrypt,CourseInfoBuyUsersBean.class);
                            if (courseInfoBuyUsersBean != null) {
                                // The total is posted whenever the payload parses, even for a page
                                // with no entries.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new EventEntity(EventEntity.COURSE_BUYED_USERS_NUM,"",courseInfoBuyUsersBean.allcount));
                            }
                            if (courseInfoBuyUsersBean != null && courseInfoBuyUsersBean.list != null && courseInfoBuyUsersBean.list.size() > 0) {
                                dataList.addAll(courseInfoBuyUsersBean.list);
                                // Qualified with the class name to set the field, which the
                                // parameter of the same name hides.
                                CourseDetailFragment3.this.page = page;
                                adapter.notifyDataSetChanged();
                                //dataList.size小于数据库中全部的报名人数时，显示加载完成
                                if (dataList.size() < courseInfoBuyUsersBean.allcount){
                                    adapter.loadMoreComplete();
                                }else{
                                    adapter.loadMoreEnd();
                                }
                            } else{
                                // A page with no entries ends the list.
                                adapter.loadMoreEnd();
                            }

                        }else{
                            // The load-more state is left unchanged when the server reports
                            // failure.
                            Toast.makeText(getActivity(), bean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    private void init(){
        Bundle bundle = getArguments();
        course_id = bundle.getString("course_id");
        // The user id comes from the flutter.xcx_userId key in the Flutter preferences and
        // defaults to an empty string.
        SharedPreferences preferences = getActivity().getSharedPreferences("FlutterSharedPreferences",Context.MODE_PRIVATE);
        userId = preferences.getString("flutter.xcx_userId","");
        rv_course_fragment3 = view.findViewById(R.id.rv_course_fragment3);

        dataList = new ArrayList<CourseInfoBuyUserBean>();
        adapter = new CourseBuyedUserListAdapter(dataList);
        rv_course_fragment3.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_course_fragment3.setAdapter(adapter);

        // The listener is bound to this RecyclerView before the first request is sent.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each pull asks for the page after the last one that came; page advances once it
                // has come. The first request uses page 1.
                getCourseInfoBuyUsers(page + 1);
            }
        },rv_course_fragment3);//开启上拉加载

        // Loads the first page; later pages come only from the load-more listener.
        getCourseInfoBuyUsers(page);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_course_detail_fragment3, container, false);
        // init needs view set, so it runs after inflation.
        init();
        return view;
    }

}

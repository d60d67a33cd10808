/*
 * Shows a paged vertical list of courses fetched from the server, and opens a course's detail
 * screen when a row is tapped. onCreateView inflates the layout and calls init. init builds the
 * adapter over the shared dataList, wires the click and load-more listeners, and requests page 1.
 * getCourseList encrypts every query value with CipherCodec and sends a GET. On success it
 * decrypts the reply's msg, appends the courses to dataList and tells the adapter whether more
 * pages remain. The page field moves forward only after a page has arrived, so a failed request
 * leaves it unchanged and the next load-more asks for the same page again.
 */
package com.tencent.qcloud.xiaozhibo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.tencent.bean.BaseBean;
import com.tencent.bean.CourseListBean;
import com.tencent.qcloud.xiaozhibo.activity.CourseDetailActivity;
import com.tencent.qcloud.xiaozhibo.adapter.CourseListAdapter;
import com.tencent.qcloud.xiaozhibo.common.utils.ApiUrlUtils;
import com.yihuo.xiaofenya.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import utils.CipherCodec;

public class LiveFragment3 extends Fragment {

    private View view;
    private RecyclerView rc_course_list;
    private CourseListAdapter adapter;
    /**
     * Shared by the adapter and the click listener; rows are appended here only in onResponse, and
     * tap positions index it directly.
     */
    private List<CourseListBean.DataBean> dataList;
    /**
     * Number of the last page that loaded successfully, starting at 1, which init requests first.
     */
    private int page = 1;

    /**
     * 获取课程列表数据
     */
    private void getCourseList(int page) {
        // Kept final so the callback can decrypt the reply with the same instance that encrypted
        // the request.
        final CipherCodec des = new CipherCodec();//创建加密类，加密请求数据
        // Every query value, including the current time in milliseconds sent as t, is encrypted
        // before it goes into the URL.
        String t = des.encrypt(String.valueOf(new Date().getTime()));
        // Page size is fixed at 10 rows.
        String limit = des.encrypt("10");
        String pageStr = des.encrypt(String.valueOf(page));
        String type = des.encrypt("课程推荐");
        OkHttpUtils
                .get()
                .url(new ApiUrlUtils().GetCourseListUrl + "?t=" + t + "&limit=" + limit + "&page=" + pageStr + "&type=" + type)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure puts the adapter into its load-more failed state and
                        // leaves page as it was.
                        adapter.loadMoreFail();
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // On success the wrapper's msg carries encrypted JSON; otherwise msg is a
                        // plain message for the user.
                        BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                        if (baseBean.isSuccess) {
                            String decrypt = des.decrypt(baseBean.msg);//解密数据，拿到原始json数据
                            CourseListBean courseListBean = new Gson().fromJson(decrypt, CourseListBean.class);
                            if (courseListBean != null) {
                                if (courseListBean.data != null && courseListBean.data.size() > 0) {
                                    dataList.addAll(courseListBean.data);
                                    // Uses the method's page argument, so the field advances only
                                    // now; after page 2 arrives it becomes 2 and the next
                                    // load-more asks for 3.
                                    LiveFragment3.this.page = page;
                                    adapter.notifyDataSetChanged();
                                    // allCount is the server's total; with allCount 25, pages 1
                                    // and 2 give 20 rows and loading stays on, while page 3 brings
                                    // 25 and loadMoreEnd stops further requests.
                                    if (dataList.size() < courseListBean.allCount) {
                                        adapter.loadMoreComplete();
                                    } else {
                                        adapter.loadMoreEnd();
                                    }
                                } else {
                                    // An empty or missing page is the end of the list.
                                    adapter.loadMoreEnd();
                                }
                            } else {
                                // The decrypted text parsed to no object, so the load is reported
                                // as failed.
                                adapter.loadMoreFail();
                            }
                        } else {
                            // A server-side refusal clears the loading indicator without ending
                            // the list and shows msg as it came, undecrypted.
                            adapter.loadMoreComplete();
                            Toast.makeText(getActivity(), baseBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void init() {
        rc_course_list = view.findViewById(R.id.rc_course_list);
        dataList = new ArrayList<>();
        rc_course_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CourseListAdapter(dataList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                // Ids are read from dataList at the tapped position and passed to the detail
                // screen.
                intent.putExtra("teacher_id", dataList.get(position).teacher_id);
                intent.putExtra("course_id", dataList.get(position).course_id);
                startActivity(intent);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page is asked for; page advances once it has come. The first load uses
                // page 1.
                getCourseList(page + 1);
            }
        });
        rc_course_list.setAdapter(adapter);
        // The first request uses page's starting value of 1.
        getCourseList(page);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_live_3, container, false);
        // init must run after view is set, since it looks up the RecyclerView inside it.
        init();
        return view;
    }
}

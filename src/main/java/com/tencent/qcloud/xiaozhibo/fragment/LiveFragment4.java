/*
 * Shows a teacher's profile as a header above a paged list of that teacher's courses, both filled
 * from one server call per page. init reads the teacher id and two other values from the fragment
 * arguments and builds the course adapter over dataList. It then inflates the header, adds it to
 * the adapter and requests page 1. getTeacherInfo sends the encrypted page, page size and teacher
 * id, and decrypts the reply. It refreshes the header through setHeaderData on every successful
 * page and appends the courses, ending loading once allCount rows are held. The page field
 * advances only after a page has arrived; tapping a course opens its detail screen.
 */
package com.tencent.qcloud.xiaozhibo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.tencent.bean.BaseBean;
import com.tencent.bean.CourseListBean;
import com.tencent.bean.GetTeacherInfoBean;
import com.tencent.qcloud.xiaozhibo.activity.CourseDetailActivity;
import com.tencent.qcloud.xiaozhibo.adapter.CourseListAdapter;
import com.tencent.qcloud.xiaozhibo.common.utils.ApiUrlUtils;
import com.tencent.qcloud.xiaozhibo.common.utils.DensityUtil;
import com.yihuo.xiaofenya.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import utils.CipherCodec;

/**
 * Module:   LiveFragment4
 * <p>
 * Function: 老师详情
 */
public class LiveFragment4 extends Fragment implements View.OnClickListener {

    private View view;
    private RecyclerView rc_course_list;
    private CourseListAdapter adapter;
    /**
     * Holds the courses of every page loaded so far; the adapter and the click listener both read
     * it.
     */
    private List<CourseListBean.DataBean> dataList;
    /**
     * Last page that loaded successfully; starts at 1.
     */
    private int page = 1;

    private ImageView iv_teacher_icon;
    private TextView tv_teacher_name;
    private LinearLayout ll_teacher_authentications;
    private TextView tv_teacher_title;
    private TextView tv_teacher_follow;
    private TextView tv_teacher_content;
    /**
     * Read from the arguments in init and sent encrypted as teacherId with every request.
     */
    private String mPusherId;
    private String mPusherAvatar;
    private String mPusherNickname;

    /**
     * 获取老师信息和课程列表数据
     */
    private void getTeacherInfo(int page) {
        // Kept final so the callback can decrypt the reply with the same instance.
        final CipherCodec des = new CipherCodec();//创建加密类，加密请求数据
        String t = des.encrypt(String.valueOf(new Date().getTime()));
        String limit = des.encrypt("10");
        String pageStr = des.encrypt(String.valueOf(page));
        // mPusherId must already be set, which init does before its first call here.
        String teacherId = des.encrypt(mPusherId);
        OkHttpUtils
                .get()
                .url(new ApiUrlUtils().GetTeacherInfo + "?t=" + t + "&page=" + pageStr + "&limit=" + limit + "&teacherId=" + teacherId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure shows the load-more failed state and keeps page
                        // unchanged.
                        adapter.loadMoreFail();
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // On success msg holds encrypted JSON; otherwise it is a plain message.
                        BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                        if (baseBean.isSuccess) {
                            String decrypt = des.decrypt(baseBean.msg);//解密数据，拿到原始json数据
                            final GetTeacherInfoBean teacherInfoBean = new Gson().fromJson(decrypt, GetTeacherInfoBean.class);
                            // The header is refreshed on every successful page, before the null
                            // check below; setHeaderData itself returns early on null.
                            setHeaderData(teacherInfoBean);
                            if (teacherInfoBean != null) {
                                if (teacherInfoBean.courseList != null && teacherInfoBean.courseList.size() > 0) {
                                    dataList.addAll(teacherInfoBean.courseList);
                                    // The field advances to the page just received, so the next
                                    // load-more asks for the one after it.
                                    LiveFragment4.this.page = page;
                                    adapter.notifyDataSetChanged();
                                    // With allCount 12, page 1 gives 10 rows and loading
                                    // continues; page 2 brings 12 and loadMoreEnd stops further
                                    // requests.
                                    if (dataList.size() < teacherInfoBean.allCount) {
                                        adapter.loadMoreComplete();
                                    } else {
                                        adapter.loadMoreEnd();
                                    }
                                } else {
                                    // No courses on this page ends the list, though the header has
                                    // still been filled.
                                    adapter.loadMoreEnd();
                                }
                            } else {
                                // The decrypted text parsed to no object.
                                adapter.loadMoreFail();
                            }
                        } else {
                            // A server-side refusal clears the loading indicator and shows msg
                            // undecrypted.
                            adapter.loadMoreComplete();
                            Toast.makeText(getActivity(), baseBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 填充头布局数据
     *
     * @param teacherInfoBean
     */
    private void setHeaderData(GetTeacherInfoBean teacherInfoBean) {
        // Does nothing unless the bean, its teacherInfo and its tags are all set.
        if (teacherInfoBean == null || teacherInfoBean.teacherInfo == null || teacherInfoBean.tags == null) {
            // The header keeps whatever it showed before.
            return;
        }
        // The teacher picture is circle-cropped, with the face drawable shown until it loads.
        Glide.with(this).load(teacherInfoBean.teacherInfo.teacher_pic).placeholder(R.drawable.face)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(iv_teacher_icon);
        // A null or empty name becomes an empty string.
        tv_teacher_name.setText(TextUtils.isEmpty(teacherInfoBean.teacherInfo.teacher_name) ? "" : teacherInfoBean.teacherInfo.teacher_name);
        // Each call refills the row with one 10dp-square icon per tag.
        ll_teacher_authentications.removeAllViews();
        // Clearing first matters because this runs for every loaded page; without it the icons
        // would pile up.
        for (int i = 0; i < teacherInfoBean.tags.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            Glide.with(getActivity()).load(teacherInfoBean.tags.get(i).tag_pic).into(imageView);
            ll_teacher_authentications.addView(imageView);
            // Layout params are read only after addView, because the LinearLayout gives the child
            // its default LinearLayout.LayoutParams when added; before that the cast has nothing
            // to work on.
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Width and height both come from dip2px(10f), giving a square icon.
            ll.width = new DensityUtil().dip2px(10f);
            ll.height = new DensityUtil().dip2px(10f);
            imageView.setLayoutParams(ll);
        }
        // Title comes from teacher_mark and content from teacher_info, each empty when missing.
        tv_teacher_title.setText(TextUtils.isEmpty(teacherInfoBean.teacherInfo.teacher_mark) ? "" : teacherInfoBean.teacherInfo.teacher_mark);
        tv_teacher_content.setText(TextUtils.isEmpty(teacherInfoBean.teacherInfo.teacher_info) ? "" : teacherInfoBean.teacherInfo.teacher_info);
    }

    private void init() {
        // The fragment must be created with an arguments Bundle carrying these keys.
        Bundle arguments = getArguments();
        mPusherId = arguments.getString("mPusherId");
        mPusherAvatar = arguments.getString("mPusherAvatar");
        mPusherNickname = arguments.getString("mPusherNickname");
        rc_course_list = view.findViewById(R.id.rc_course_list);
        dataList = new ArrayList<>();
        rc_course_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CourseListAdapter(dataList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                intent.putExtra("teacher_id", dataList.get(position).teacher_id);
                intent.putExtra("course_id", dataList.get(position).course_id);
                startActivity(intent);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page is asked for; page advances once it has come.
                getTeacherInfo(page + 1);
            }
        });
        // The header is inflated without a parent; its views are looked up here so setHeaderData
        // can fill them later.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_teacher_detail, null);
        iv_teacher_icon = headerView.findViewById(R.id.iv_teacher_icon);
        tv_teacher_name = headerView.findViewById(R.id.tv_teacher_name);
        ll_teacher_authentications = headerView.findViewById(R.id.ll_teacher_authentications);
        tv_teacher_title = headerView.findViewById(R.id.tv_teacher_title);
        tv_teacher_follow = headerView.findViewById(R.id.tv_teacher_follow);
        tv_teacher_content = headerView.findViewById(R.id.tv_teacher_content);
        // The fragment itself handles the follow tap in onClick.
        tv_teacher_follow.setOnClickListener(this);
        // The header is attached before setAdapter and before the first request, so its views
        // exist when the reply arrives.
        adapter.addHeaderView(headerView);
        rc_course_list.setAdapter(adapter);
        // First request uses page 1.
        getTeacherInfo(page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_live_4, container, false);
        // init needs view set first to find the RecyclerView.
        init();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the follow label is registered with this listener; any other id falls to default
        // and does nothing.
        switch (view.getId()) {
            case R.id.tv_teacher_follow:
                // Tapping follow only shows a fixed toast message.
                Toast.makeText(getActivity(), "关注按钮被点击", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}

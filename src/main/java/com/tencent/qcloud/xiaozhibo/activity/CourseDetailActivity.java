/*
 * Shows one course's detail page and runs the purchase flow for it. The course info is fetched
 * with encrypted query parameters and decrypted into a bean. That bean fills the header, the
 * teacher block, the tag icons and a three-tab pager. The buy button opens a dialog that collects
 * a QQ number and creates an order. The order's pay parameters go to WxPay, and a later
 * WX_PAY_RESULT_CODE event triggers an order-status query that can mark the course as bought.
 * Three pieces of state are shared across these steps: isBuy gates video playback requested by
 * events, orderId links order creation to the status query, and rl_progress is the loading overlay
 * shown during requests.
 */
package com.tencent.qcloud.xiaozhibo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.tencent.bean.BaseBean;
import com.tencent.bean.CourseInfoDescBean;
import com.tencent.bean.EventEntity;
import com.tencent.bean.OrderDetailBean;
import com.tencent.bean.WXPayBean;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.qcloud.xiaozhibo.adapter.CustomPagerAdapter;
import com.tencent.qcloud.xiaozhibo.common.utils.ApiUrlUtils;
import com.tencent.qcloud.xiaozhibo.common.utils.DensityUtil;
import com.tencent.qcloud.xiaozhibo.custom_views.EditQQDialog;
import com.tencent.qcloud.xiaozhibo.fragment.CourseDetailFragment1;
import com.tencent.qcloud.xiaozhibo.fragment.CourseDetailFragment2;
import com.tencent.qcloud.xiaozhibo.fragment.CourseDetailFragment3;
import com.yihuo.xiaofenya.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import wxpay.WxPay.PayCallback;
import wxpay.WxPay;

import utils.CipherCodec;

/**
 * Handles clicks itself and receives EventBus events, so it must stay registered from onCreate
 * until onDestroy.
 */
public class CourseDetailActivity extends AppCompatActivity implements View.OnClickListener {


    private FrameLayout fl_course_detail_top, fl_course_detail_img;
    private ImageView iv_back_btn_course_detail, iv_back_btn_course_detail1;
    private ImageView iv_course_detail;
    private SuperPlayerView spv_course_detail;
    private TextView tv_top_title_course_detail;
    private ImageView anchor_iv_head_icon;
    private TextView tv_teacher_name;
    private LinearLayout ll_teacher_authentications;
    private TextView tv_teacher_title;
    private TextView tv_teacher_content;
    private SlidingTabLayout tablayout_teacher;
    private ViewPager course_viewpager;
    private TextView tv_buy;
    private SharedPreferences preferences;
    private String userId;
    private String phoneNum;
    private EditQQDialog dialog;
    private String openId;
    /**
     * One title per pager page, in the same order as the fragments built in setData; index 2 is
     * later rewritten with the purchase count.
     */
    private String[] mTitlesArrays = {"课程简介", "课程大纲", "已购(0)"};
    private String teacher_id;
    private String course_id;
    private String course_title;
    private RelativeLayout rl_progress;
    /**
     * Last count received in a COURSE_BUYED_USERS_NUM event; it is only used to build the third
     * tab title.
     */
    private int allCount = 0;
    /**
     * Stays empty until gotoWxPay stores an order id, so WxPayResult ignores pay-result events
     * that arrive before any order exists.
     */
    private String orderId="";
    /**
     * Starts as the server's value in setData and becomes true once an order query reports the
     * paid status; it decides whether a play-URL event may start the player.
     */
    private boolean isBuy=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_course_detail);
        // Registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        rl_progress = findViewById(R.id.rl_progress);
        //加载中拦截点击
        rl_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        fl_course_detail_top = findViewById(R.id.fl_course_detail_top);
        fl_course_detail_img = findViewById(R.id.fl_course_detail_img);
        iv_back_btn_course_detail = findViewById(R.id.iv_back_btn_course_detail);
        iv_back_btn_course_detail1 = findViewById(R.id.iv_back_btn_course_detail1);
        iv_course_detail = findViewById(R.id.iv_course_detail);
        spv_course_detail = findViewById(R.id.spv_course_detail);
        tv_top_title_course_detail = findViewById(R.id.tv_top_title_course_detail);
        anchor_iv_head_icon = findViewById(R.id.anchor_iv_head_icon);
        tv_teacher_name = findViewById(R.id.tv_teacher_name);
        ll_teacher_authentications = findViewById(R.id.ll_teacher_authentications);
        tv_teacher_title = findViewById(R.id.tv_teacher_title);
        tv_teacher_content = findViewById(R.id.tv_teacher_content);
        tablayout_teacher = findViewById(R.id.tablayout_teacher);
        course_viewpager = findViewById(R.id.course_viewpager);
        //预加载
        course_viewpager.setOffscreenPageLimit(3);
        tv_buy = findViewById(R.id.tv_buy);

        Intent intent = getIntent();
        teacher_id = intent.getStringExtra("teacher_id");
        course_id = intent.getStringExtra("course_id");
        course_title = intent.getStringExtra("course_title");

        // Each value falls back to an empty string when its key is missing, and that value is
        // still encrypted and sent in requests.
        preferences = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
        userId = preferences.getString("flutter.xcx_userId", "");
        phoneNum = preferences.getString("flutter.phone_number", "");
        openId = preferences.getString("flutter.wx_openid", "");
        iv_back_btn_course_detail.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        // This must run after course_id and userId are read, because the request encrypts both.
        getCourseInfoDesc();


    }

    /**
     * Hides the cover frame and shows the player and its overlay back button, then starts playing
     * the given URL.
     */
    private void playVedio(String summary_video_url) {
        fl_course_detail_img.setVisibility(View.GONE);
        spv_course_detail.setVisibility(View.VISIBLE);
        iv_back_btn_course_detail1.setVisibility(View.VISIBLE);
        SuperPlayerModel model = new SuperPlayerModel();
        model.url = summary_video_url;
        spv_course_detail.playWithModel(model);
        spv_course_detail.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {
                // Entering full screen hides the cover and title and stretches the player to fill
                // its FrameLayout parent. The overlay back button is hidden until
                // onStopFullScreenPlay shows it again.
                iv_course_detail.setVisibility(View.GONE);
                tv_top_title_course_detail.setVisibility(View.GONE);
                FrameLayout.LayoutParams flayoutparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                spv_course_detail.setLayoutParams(flayoutparams);

                iv_back_btn_course_detail1.setVisibility(View.GONE);

            }

            @Override
            public void onStopFullScreenPlay() {
                iv_back_btn_course_detail1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickFloatCloseBtn() {

            }

            @Override
            public void onClickSmallReturnBtn() {

            }

            @Override
            public void onStartFloatWindowPlay() {

            }
        });
    }

    /**
     * A failed load leaves the page unfilled and toasts the error.
     */
    private void getCourseInfoDesc() {
        // Each parameter, including the current epoch-millisecond timestamp, is encrypted
        // separately. The same CipherCodec instance is captured by the callback to decrypt the
        // reply.
        CipherCodec cipher = new CipherCodec();
        String t = cipher.encrypt(String.valueOf(new Date().getTime()));
        String courseId = cipher.encrypt(course_id);
        String userid = cipher.encrypt(userId);

        OkHttpUtils.get().url(new ApiUrlUtils().CourseInfoDesc + "?t=" + t + "&courseId=" + courseId + "&userid=" + userid).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // On success the response's msg field carries an encrypted JSON payload; otherwise
                // msg carries the text shown in the toast.
                BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                if (baseBean.isSuccess) {
                    //解密
                    String decrypt = cipher.decrypt(baseBean.msg);
                    CourseInfoDescBean bean = new Gson().fromJson(decrypt, CourseInfoDescBean.class);
                    setData(bean);
                } else {
                    Toast.makeText(CourseDetailActivity.this, baseBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(CourseDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setData(CourseInfoDescBean bean) {
        // isBuy is copied first, so play events handled after this point see the server's purchase
        // state.
        isBuy=bean.isBuy;
        // Resets the header to the cover image; playVedio performs the reverse swap.
        spv_course_detail.setVisibility(View.GONE);
        iv_course_detail.setVisibility(View.VISIBLE);
        Glide.with(CourseDetailActivity.this).load(bean.top_course_pic).into(iv_course_detail);
        tv_top_title_course_detail.setText(course_title);

        // Shows a placeholder until the avatar loads, and crops the loaded image to a circle.
        Glide.with(CourseDetailActivity.this).load(bean.teacherInfo.teacher_pic).placeholder(R.drawable.face).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(anchor_iv_head_icon);
        tv_teacher_name.setText(bean.teacherInfo.teacher_name);
        // Appends one ImageView per tag to the authentication row.
        for (int i = 0; i < bean.tags.size(); i++) {
            ImageView imageView = new ImageView(CourseDetailActivity.this);
            Glide.with(CourseDetailActivity.this).load(bean.tags.get(i).tag_pic).into(imageView);
            ll_teacher_authentications.addView(imageView);
            // The cast works only after addView, because the LinearLayout parent assigns its own
            // LinearLayout.LayoutParams to a child added without params.
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Sizes each tag icon to 10dp square, converted to pixels.
            layoutParam.width = new DensityUtil().dip2px(10);
            layoutParam.height = new DensityUtil().dip2px(10);
            imageView.setLayoutParams(layoutParam);
        }

        tv_teacher_title.setText(bean.teacherInfo.teacher_mark);
        tv_teacher_content.setText(bean.teacherInfo.teacher_info);
        // A bought course hides the buy button; otherwise the button label ends with the course
        // fee.
        if (bean.isBuy) {
            tv_buy.setVisibility(View.GONE);
        } else {
            tv_buy.setVisibility(View.VISIBLE);
            tv_buy.setText("购买课程¥" + bean.course_fee);
        }
        //viewpager
        List<Fragment> fragments = new ArrayList<>();
        // The first page needs only the brief-info URL.
        Fragment fragment1 = new CourseDetailFragment1();
        Bundle bundle = new Bundle();
        bundle.putString("course_brief_info_url", bean.desc.course_brief_info_url);
        fragment1.setArguments(bundle);
        fragments.add(fragment1);

        // Pages two and three are both given the course id and user id, and the third reuses the
        // same Bundle as the second.
        Fragment fragment2 = new CourseDetailFragment2();
        Bundle bundle2 = new Bundle();
        bundle2.putString("course_id", course_id);
        bundle2.putString("userId", userId);
        fragment2.setArguments(bundle2);
        fragments.add(fragment2);

        Fragment fragment3 = new CourseDetailFragment3();
        fragment3.setArguments(bundle2);
        fragments.add(fragment3);

        // tablayout滑动
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), fragments);
        course_viewpager.setAdapter(customPagerAdapter);
        tablayout_teacher.setViewPager(course_viewpager, mTitlesArrays);
        // The page opens on index 1, the second of the three tabs.
        tablayout_teacher.setCurrentTab(1);
    }

    @Override
    public void onClick(View v) {
        // Both back-button ids close the activity, and the buy button opens the purchase dialog.
        switch (v.getId()) {
            case R.id.iv_back_btn_course_detail:
            case R.id.iv_back_btn_course_detail1:
                finish();
                break;
            case R.id.tv_buy:
                showDialog();
                break;
        }
    }

    private void showDialog() {

        // The dialog is built once and reused. Its texts, input hint and listener are set again on
        // every show.
        if (dialog == null) {
            dialog = new EditQQDialog(this);
        }
        dialog.show();
        dialog.showContentText(false);
        dialog.setTitle("购买须知");
        dialog.setContent("本产品为虚拟内容，一经购买成功，概不退款，敬请谅解");
        dialog.showContentText(true);
        dialog.showEdit(true, "QQ号不能为空", "请输入QQ号");
        dialog.setOnBtnClickListener(new EditQQDialog.OnBtnClickListener() {
            @Override
            public void onCancleClick() {
                dialog.dismiss();
            }

            @Override
            public void onOkClick(String qq) {
                //加载动画
                rl_progress.setVisibility(View.VISIBLE);
                gotoPay(qq);
            }
        });


    }

    private void gotoPay(String qq) {
        // Sends six encrypted parameters to create the order. A successful reply decrypts to a
        // WXPayBean, which is handed to gotoWxPay.
        CipherCodec cipher = new CipherCodec();
        String t = cipher.encrypt(String.valueOf(new Date().getTime()));
        String course_idEn = cipher.encrypt(course_id);
        String useridEn = cipher.encrypt(userId);
        String user_phone = cipher.encrypt(phoneNum);
        String qqEn = cipher.encrypt(qq);
        String openIdEn = cipher.encrypt(openId);

        OkHttpUtils.get().url(new ApiUrlUtils().AddOrder + "?t=" + t + "&course_id=" + course_idEn + "&userid=" + useridEn + "&user_phone=" + user_phone + "&qq=" + qqEn + "&openid=" + openIdEn).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                rl_progress.setVisibility(View.GONE);
                Toast.makeText(CourseDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                if (baseBean.isSuccess) {
                    rl_progress.setVisibility(View.GONE);
                    String decrypt = cipher.decrypt(baseBean.msg);
                    WXPayBean wxPayBean = new Gson().fromJson(decrypt, WXPayBean.class);
                    //调起支付
                    gotoWxPay(wxPayBean);
                } else {
                    // When the server refuses the order, its message is shown and the pay flow
                    // stops there.
                    Toast.makeText(CourseDetailActivity.this, baseBean.msg, Toast.LENGTH_SHORT).show();
                    rl_progress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 调起微信支付
     */
    private void gotoWxPay(WXPayBean wxPayBean) {
        // The order id is saved before paying, so the status query after the pay-result event
        // knows which order to check.
        orderId=wxPayBean.orderid;
        WxPay.Builder builder = new WxPay.Builder();
        builder.setActivity(CourseDetailActivity.this);
        builder.setPayBean(wxPayBean);
        // These callbacks do nothing; the outcome is read back through the WX_PAY_RESULT_CODE
        // event and WxPayResult.
        builder.setCallback(new PayCallback() {
            @Override
            public void onPaySuccess(int code) {
            }

            @Override
            public void onPayFailure(int code) {
            }

            @Override
            public void onPayCancel(int code) {
            }
        });
        //调用API
        builder.pay();

    }

    //支付返回刷新订单支付状态
    private void WxPayResult() {

       // With no stored order there is nothing to query, so no overlay or request is started.
       if(TextUtils.isEmpty(orderId)){return;}
        rl_progress.setVisibility(View.VISIBLE);
        CipherCodec cipher = new CipherCodec();
        String t = cipher.encrypt(String.valueOf(new Date().getTime()));
        String seqid = cipher.encrypt(orderId);
        String userid = cipher.encrypt(userId);//用户id

        // The stored order id is sent as seqid, encrypted like the other parameters.
        OkHttpUtils.get().url(new ApiUrlUtils().GetOrderDetail + "?t=" + t + "&seqid=" + seqid + "&userid=" + userid).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                rl_progress.setVisibility(View.GONE);
                Toast.makeText(CourseDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(String response, int id) {
                // The overlay is hidden before parsing, so it comes down on every response.
                rl_progress.setVisibility(View.GONE);
                BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                if (!baseBean.isSuccess) {
                    Toast.makeText(CourseDetailActivity.this, baseBean.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                String decrypt = cipher.decrypt(baseBean.msg);
                OrderDetailBean bean = new Gson().fromJson(decrypt, OrderDetailBean.class);
                Log.d("GGG", "订单详情bean = " + new Gson().toJson(bean));
                // A missing bean or an empty order list ends the check silently, with no toast and
                // no change to isBuy.
                if (bean == null || bean.List == null || bean.List.isEmpty()) {
                    return;
                }

                // Only the first order entry's status is read. The first status string marks the
                // course bought and hides the buy button; the second only shows a toast; any other
                // status changes nothing.
                if ("已付款".equals(bean.List.get(0).status)) {
                    isBuy = true;
                    tv_buy.setVisibility(View.GONE);
                    Toast.makeText(CourseDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                } else if ("已下单".equals(bean.List.get(0).status)) {
                    Toast.makeText(CourseDetailActivity.this, "用户取消", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //------------------------订阅交互----------------------------------
    @Subscribe
    public void getEventEntity(EventEntity event) {
        // Event codes not listed below are ignored.
        switch (event.code) {
            case EventEntity.COURSE_BUYED_USERS_NUM:
                // The payload must be an Integer, or the cast throws ClassCastException.
                allCount = (int) event.object;
                // Index 2 is the third tab, the one whose title holds the purchase count.
                tablayout_teacher.getTitleView(2).setText("已购(" + allCount + ")");
                break;
            case EventEntity.COURSE_DETAIL_PLAY_URL:
                // Playback depends on isBuy. If this event arrives before the course info loads,
                // isBuy still has its initial false and only the toast appears.
                if(isBuy) {
                    playVedio((String) event.object);
                }else{
                    Toast.makeText(this,"您未购买此课程，无法观看",Toast.LENGTH_SHORT).show();
                }
                break;
            // Lets other components show or hide the shared loading overlay.
            case EventEntity.COURSE_DETAIL_SHOW_PROGRESS:
                rl_progress.setVisibility(View.VISIBLE);
                break;
            case EventEntity.COURSE_DETAIL_HIDE_PROGRESS:
                rl_progress.setVisibility(View.GONE);
                break;
            case EventEntity.WX_PAY_RESULT_CODE:
                WxPayResult();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this finished activity and its views.
        EventBus.getDefault().unregister(this);
        if (dialog != null) {
            if (dialog.isShowing()) {
                // A dialog still showing is dismissed before the reference is dropped, so it does
                // not outlive the activity's window.
                dialog.dismiss();
            }
            dialog = null;
        }
        if (spv_course_detail != null) {
            // Releases the player when the page is destroyed.
            spv_course_detail.resetPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (spv_course_detail != null) {
            // Pauses playback together with the activity.
            spv_course_detail.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (spv_course_detail != null) {
            // Resumes playback when the activity returns to the foreground.
            spv_course_detail.onResume();
        }
    }
}

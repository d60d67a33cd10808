/*
 * Plays a live course stream for one viewer and runs its chat, barrage overlay, four tabbed course
 * pages and the in-app purchase flow. onCreate reads the course, anchor and start-time extras,
 * then initView builds the UI. initView then either starts playback or shows a start-time notice
 * with a remind or buy button, depending on isBuy and the start time. Room events from
 * MLVBLiveRoom arrive through the listener callbacks, become TCChatEntity rows and are appended on
 * the main thread by notifyMsg. Buying runs showDialog, gotoPay, gotoWxPay, and an EventBus
 * payment event makes WxPayResult check the order and, once paid, unlock chat and start playback.
 */
package com.tencent.qcloud.xiaozhibo.audience;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.tencent.bean.BaseBean;
import com.tencent.bean.EventEntity;
import com.tencent.bean.OrderDetailBean;
import com.tencent.bean.WXPayBean;
import com.tencent.liteav.demo.lvb.liveroom.IMLVBLiveRoomListener;
import com.tencent.liteav.demo.lvb.liveroom.MLVBLiveRoom;
import com.tencent.liteav.demo.lvb.liveroom.roomutil.commondef.AnchorInfo;
import com.tencent.liteav.demo.lvb.liveroom.roomutil.commondef.AudienceInfo;
import com.tencent.qcloud.xiaozhibo.adapter.CustomPagerAdapter;
import com.tencent.qcloud.xiaozhibo.common.msg.TCChatEntity;
import com.tencent.qcloud.xiaozhibo.common.msg.TCChatMsgListAdapter;
import com.tencent.qcloud.xiaozhibo.common.msg.TCSimpleUserInfo;
import com.tencent.qcloud.xiaozhibo.common.report.TCELKReportMgr;
import com.tencent.qcloud.xiaozhibo.common.ui.ErrorDialogFragment;
import com.tencent.qcloud.xiaozhibo.common.utils.ApiUrlUtils;
import com.tencent.qcloud.xiaozhibo.common.utils.TCUtils;
import com.tencent.qcloud.xiaozhibo.common.widget.TCSwipeAnimationController;
import com.tencent.qcloud.xiaozhibo.common.widget.danmaku.TCDanmuMgr;
import com.tencent.qcloud.xiaozhibo.custom_views.EditQQDialog;
import com.tencent.qcloud.xiaozhibo.custom_views.NoScrollViewPager;
import com.tencent.qcloud.xiaozhibo.fragment.LiveFragment1;
import com.tencent.qcloud.xiaozhibo.fragment.LiveFragment2;
import com.tencent.qcloud.xiaozhibo.fragment.LiveFragment3;
import com.tencent.qcloud.xiaozhibo.fragment.LiveFragment4;
import com.tencent.qcloud.xiaozhibo.login.TCUserMgr;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.yihuo.xiaofenya.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.CipherCodec;
import utils.DateUtil;

import wxpay.WxPay;
import wxpay.WxPay.PayCallback;

/**
 * 直播观众页面
 */


public class TCAudienceActivity extends AppCompatActivity implements IMLVBLiveRoomListener, View.OnClickListener {
    private static final String TAG = TCAudienceActivity.class.getSimpleName();

    /**
     * notifyMsg posts through this handler, so the chat list and its adapter are only changed on
     * the main thread, whatever thread calls notifyMsg.
     */
    private Handler                mHandler = new Handler(Looper.getMainLooper()); // 主线程Handler
    private MLVBLiveRoom mLiveRoom;                         // 直播SDK核心类
    /**
     * Set by startPlay as soon as entering is requested and cleared by stopPlay; it stops a second
     * enter and makes stopPlay do nothing when no room was entered.
     */
    private boolean                mPlaying;                // 是否正在播放
    private String mPusherId;                         // 主播的userId
    private String mPusherNickname;                 // 主播昵称

    private String courseId;// 课程id
    private String mPusherAvatar;                    // 主播头像
    private ListView mListViewMsg;                            // 聊天信息的列表
    private LinearLayout rl_inputdlg_view;                 // 底部栏
    private LinearLayout rl_inputdlg_view1;

    private String mGroupId                 = ""; // 群组Id
    private String mUserId                  = ""; // 用户Id
    private String mNickname                = ""; // 用户昵称
    private String mAvatar                  = ""; // 用户头像

    /**
     * Opened in onCreate only to read the phone number and open id, which gotoPay encrypts and
     * sends with each new order; missing keys give empty strings.
     */
    private SharedPreferences preferences;
    private String phoneNum;
    private String openId;
    /**
     * Parsed with the pattern "yyyy-MM-dd HH:mm:ss" both in initView and WxPayResult to decide
     * between waiting for the start time and starting playback.
     */
    private String mTimeStamp = "";//时间戳
    /**
     * Handed to enterRoomurl in startPlay together with mGroupId and the video view.
     */
    private String play_url = "";// 播放地址

    private RelativeLayout         mControlLayer;           // 底部的layer

    private TXCloudVideoView       mTXCloudVideoView;
    /**
     * Captured in initView before any orientation change, so changeScreenOrientation can restore
     * the portrait size after landscape replaced it with MATCH_PARENT.
     */
    private ViewGroup.LayoutParams mVideoViewParams;        // 竖屏时视频view的布局参数
    private LinearLayout mBarrageArea;
    private LinearLayout barrage_area;
    private LinearLayout barrage_area1;
    private LinearLayout mConfirmArea;
    private LinearLayout confirm_area;
    private ProgressDialog         progressDialog;

    private RelativeLayout rl_anchor_input;
    private RelativeLayout         rlDlg;

    private EditText messageTextView;   //输入框
    private EditText et_input_message;   //输入框
    private TextView               confirmBtn;

    private InputMethodManager imm;
    private TextView               tv_anchor_no_time, tv_input_message;
    private Button btn_anchor_remind;
    private TextView btn_retry_live;
    private TextView tv_anchor_all_count, tv_anchor_user_id;
    /**
     * Seeded from the "member_count" extra, raised once in initView for this viewer, then moved by
     * join and quit room messages; handleAudienceQuitMsg never lets it go below zero.
     */
    private long mCurrentAudienceCount;    // 在线观众人数
    private View line;

    private TCSwipeAnimationController mTCSwipeAnimationController;     // 处理侧滑、点赞动画效果
    private TCChatMsgListAdapter        mChatMsgListAdapter;            // 聊天消息列表的adapter
    private ArrayList<TCChatEntity> mArrayListChatEntity = new ArrayList<>();    // 消息列表的数据源
    private TCDanmuMgr mDanmuMgr;   // 弹幕管理

    private IDanmakuView mDanmuView;     // 弹幕view
    private NoScrollViewPager anchorViewpager;
    private SlidingTabLayout anchorTablayout;
    /**
     * Titles follow the fragment order built in initView; index 0 is the chat page, which is why
     * portrait shows the chat list and input bar only on page 0.
     */
    private String[] mTitlesArrays = {"学员交流", "课程信息", "课程推荐",
            "讲师信息"};

    /**
     * onDestroy subtracts this from the current time and reports the difference, in whole seconds,
     * as the watch duration.
     */
    private long mStartPlayPts;                             // 初始化播放器的时间戳，用于计算时间统计

    /**
     * Flipped by both barrage_btn and barrage_area; onTextSend uses it to choose between a barrage
     * (custom command 5) and a plain room text message.
     */
    private boolean mDanmuOpen = false;   //弹幕开关是否打开

    /**
     * Gates the editable chat field, sending from confirmBtn, full-screen switching, playback
     * start and whether btn_anchor_remind acts as remind or buy; WxPayResult sets it once an order
     * is paid.
     */
    private boolean isBuy = false; // 是否已购
    /**
     * One instance is reused; showErrorAndQuit checks isAdded so a second error while it is
     * showing does not add it again.
     */
    private ErrorDialogFragment mErrDlgFragment = new ErrorDialogFragment();
    /**
     * Created on the first showDialog call and reused afterwards.
     */
    private EditQQDialog dialog;
    /**
     * Filled by gotoWxPay from the server's pay bean; WxPayResult does nothing while it is still
     * empty.
     */
    private String orderId = "";

    /**
     * Builds every view and listener and must run after onCreate has read the intent extras, since
     * fragment arguments, the audience count, the chat input mode and the start-time branch at the
     * end depend on them. It finishes by starting playback only for a buyer whose start time has
     * passed; otherwise it leaves the notice with a remind or buy button visible.
     */
    private void initView() {
        // 界面初始化
        RelativeLayout rootView = findViewById(R.id.audience_play_root);
        // Touches on the root go to the swipe controller and its return value decides whether the
        // event is consumed; the field is read at touch time, so assigning it a few lines below is
        // enough.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return mTCSwipeAnimationController.processEvent(event);
            }
        });

        mControlLayer = findViewById(R.id.anchor_rl_controllLayer);
        mTCSwipeAnimationController = new TCSwipeAnimationController(this);
        mTCSwipeAnimationController.setAnimationView(mControlLayer);


        mTXCloudVideoView = findViewById(R.id.anchor_video_view);
        mTXCloudVideoView.setLogMargin(10, 10, 45, 55);
        mVideoViewParams = mTXCloudVideoView.getLayoutParams();
        mListViewMsg = findViewById(R.id.im_msg_listview);
        mListViewMsg.setVisibility(View.VISIBLE);
        rl_inputdlg_view = findViewById(R.id.rl_inputdlg_view);
        line = findViewById(R.id.line);
        tv_anchor_all_count = findViewById(R.id.tv_anchor_all_count);
        tv_anchor_all_count.setText("当前用户数：" + mCurrentAudienceCount);
        tv_anchor_user_id = findViewById(R.id.tv_anchor_user_id);
        tv_anchor_user_id.setText(mUserId);
        tv_anchor_no_time = findViewById(R.id.tv_anchor_no_time);
        btn_anchor_remind = findViewById(R.id.btn_anchor_remind);
        anchorTablayout = findViewById(R.id.anchor_tablayout);
        anchorViewpager = findViewById(R.id.anchor_viewpager);
        List<Fragment> list = new ArrayList<>();
        LiveFragment1 fragment1 = new LiveFragment1();
        LiveFragment2 fragment2 = new LiveFragment2();
        //传值
        Bundle b2 = new Bundle();
        // Arguments are set before the fragments reach the adapter: page 2 gets the course id and
        // page 4 the anchor id, avatar and nickname read in onCreate.
        b2.putString("courseId", courseId);
        fragment2.setArguments(b2);
        LiveFragment3 fragment3 = new LiveFragment3();
        LiveFragment4 fragment4 = new LiveFragment4();
        Bundle bundle = new Bundle();
        bundle.putString("mPusherId", mPusherId);
        bundle.putString("mPusherAvatar", mPusherAvatar);
        bundle.putString("mPusherNickname", mPusherNickname);
        fragment4.setArguments(bundle);
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        list.add(fragment4);
        CustomPagerAdapter adapter = new CustomPagerAdapter(getSupportFragmentManager(), list);
        anchorViewpager.setAdapter(adapter);
        // A limit of 4 keeps all four pages alive, so switching tabs does not recreate them or
        // lose their state.
        anchorViewpager.setOffscreenPageLimit(4);
        anchorTablayout.setViewPager(anchorViewpager, mTitlesArrays);
        anchorViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In landscape the tabs are hidden by changeScreenOrientation, so chat stays
                // visible on every page; in portrait only page 0 shows the list, divider and input
                // bar.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    line.setVisibility(View.GONE);
                    mListViewMsg.setVisibility(View.VISIBLE);
                    rl_inputdlg_view.setVisibility(View.VISIBLE);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (position == 0) {
                        line.setVisibility(View.VISIBLE);
                        mListViewMsg.setVisibility(View.VISIBLE);
                        rl_inputdlg_view.setVisibility(View.VISIBLE);
                    } else {
                        line.setVisibility(View.GONE);
                        mListViewMsg.setVisibility(View.GONE);
                        rl_inputdlg_view.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Counts this viewer on top of the intent value, e.g. a "member_count" of "12" shows 13.
        mCurrentAudienceCount++;
        tv_anchor_all_count.setText("当前用户数：" + mCurrentAudienceCount);
        mChatMsgListAdapter = new TCChatMsgListAdapter(this, mListViewMsg, mArrayListChatEntity);
        mListViewMsg.setAdapter(mChatMsgListAdapter);

        mDanmuView = findViewById(R.id.anchor_danmaku_view);
        mDanmuView.setVisibility(View.VISIBLE);
        mDanmuMgr = new TCDanmuMgr(this);
        mDanmuMgr.setDanmakuView(mDanmuView);

        rl_inputdlg_view = findViewById(R.id.rl_inputdlg_view);
        tv_input_message = findViewById(R.id.tv_input_message);
        messageTextView = findViewById(R.id.et_input_message);
        messageTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        // A CLEAR filter makes the EditText's default background draw nothing, so only the
        // surrounding bar is seen.
        messageTextView.getBackground().setColorFilter(getResources().getColor(R.color.transparent), PorterDuff.Mode.CLEAR);

        // Non-buyers get the static tv_input_message in place of the editable field; WxPayResult
        // swaps them back after a confirmed payment.
        if (isBuy) {
            messageTextView.setVisibility(View.VISIBLE);
            tv_input_message.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.GONE);
            tv_input_message.setVisibility(View.VISIBLE);
        }

        confirmBtn = findViewById(R.id.confrim_btn);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The buy check comes before reading the input, so a non-buyer's typed text is
                // never sent from this button.
                if (!isBuy) {
                    Toast.makeText(TCAudienceActivity.this, "购买课程后，即可与其他学员交流了", Toast.LENGTH_SHORT).show();
                    return;
                }
                String message = messageTextView.getText().toString().trim();
                // Text is trimmed first, so an entry of only spaces counts as empty and only shows
                // the toast.
                if (!TextUtils.isEmpty(message)) {
                    onTextSend(message, mDanmuOpen);
                    imm.hideSoftInputFromWindow(messageTextView.getWindowToken(), 0);
                    messageTextView.setText("");
                } else {
                    Toast.makeText(TCAudienceActivity.this, "input can not be empty!", Toast.LENGTH_LONG).show();
                }
                messageTextView.setText(null);
            }
        });


        final Button barrageBtn = findViewById(R.id.barrage_btn);
        barrageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This handler and the barrage_area one below do the same thing, so tapping either
                // flips the flag and swaps the slider drawable.
                mDanmuOpen = !mDanmuOpen;
                if (mDanmuOpen) {
                    barrageBtn.setBackgroundResource(R.drawable.barrage_slider_on);
                } else {
                    barrageBtn.setBackgroundResource(R.drawable.barrage_slider_off);
                }
            }
        });

        mBarrageArea = findViewById(R.id.barrage_area);
        mBarrageArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDanmuOpen = !mDanmuOpen;
                if (mDanmuOpen) {
                    barrageBtn.setBackgroundResource(R.drawable.barrage_slider_on);
                } else {
                    barrageBtn.setBackgroundResource(R.drawable.barrage_slider_off);
                }
            }
        });

        messageTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Both cases only hide the keyboard when there is text and never send; sending
                // happens through confirmBtn or confirm_area. Returning true consumes these
                // actions, others fall through to default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                        if (messageTextView.getText().length() > 0) {
                            imm.hideSoftInputFromWindow(messageTextView.getWindowToken(), 0);
                        } else {
                            Toast.makeText(TCAudienceActivity.this, "input can not be empty!", Toast.LENGTH_LONG).show();
                        }
                        return true;
                }

                return false;
            }
        });
        mConfirmArea = findViewById(R.id.confirm_area);
        mConfirmArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the trimmed text through onTextSend with the current barrage choice, then
                // hides the keyboard and clears the field.
                String message = messageTextView.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    onTextSend(message, mDanmuOpen);
                    imm.hideSoftInputFromWindow(messageTextView.getWindowToken(), 0);
                    messageTextView.setText("");
                } else {
                    Toast.makeText(TCAudienceActivity.this, "input can not be empty!", Toast.LENGTH_LONG).show();
                }
                messageTextView.setText(null);
            }
        });


        messageTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                String inputValue = keyEvent.getCharacters();
                Log.d("My test", "onKey " + inputValue);
                return false;
            }
        });

        LinearLayout layout = findViewById(R.id.rl_inputdlg_view);
        // Keyboard height is taken as root view height minus the visible frame's bottom, e.g. a
        // 2340 px root with the visible frame ending at 1500 px gives 840.
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                mLastDiff = heightDifference;
            }
        });

        // Tapping the input bar itself dismisses the soft keyboard.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(messageTextView.getWindowToken(), 0);
            }
        });

        // A compareDates result of 1 is handled as the start time not yet reached, as the else
        // branch's own comment shows; any other result takes the time-reached path.
        long timeDiff = DateUtil.compareDates(DateUtil.parseDate(mTimeStamp, "yyyy-MM-dd HH:mm:ss"), DateUtil.now());
        if (timeDiff == 1) {
            tv_anchor_no_time.setText("本课程将于 " + DateUtil.formatDate(DateUtil.parseDate(mTimeStamp, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm") + " 开始");
            tv_anchor_no_time.setVisibility(View.VISIBLE);
            btn_anchor_remind.setVisibility(View.VISIBLE);
            // A buyer keeps the layout's button text, and onClick sends that tap to anchorRemind;
            // a non-buyer's tap opens the purchase dialog.
            if (!isBuy) {
                btn_anchor_remind.setText("购买");
            }
        } else { // 时间已到
            // Once the time is reached a buyer starts playback straight away, while a non-buyer
            // keeps the notice and a buy button.
            if (isBuy) {
                //到点了
                tv_anchor_no_time.setVisibility(View.GONE);
                btn_anchor_remind.setVisibility(View.GONE);
                startPlay(); // 开始播放
            } else {
                tv_anchor_no_time.setVisibility(View.VISIBLE);
                btn_anchor_remind.setVisibility(View.VISIBLE);
                btn_anchor_remind.setText("购买");
            }
        }

    }

    /**
     * Last measured keyboard height in pixels, written by the layout listener in initView.
     */
    private int mLastDiff = 0;

    /**
     * Theme, window flags and requestWindowFeature come before setContentView, since Android
     * rejects window features requested after content is set; the extras are read before initView
     * because it consumes them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartPlayPts = System.currentTimeMillis();

        this.setTheme(R.style.BeautyTheme);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_audience);
        // Registers getEventEntity for the payment result event; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // 获取上个页面intent传递参数
        Intent intent = getIntent();
        mPusherId = intent.getStringExtra("pusher_id");// 主播id
        courseId = intent.getStringExtra("course_id");// 课程id
        isBuy = intent.getBooleanExtra("isBuy", false);// 是否已购
        mGroupId = intent.getStringExtra("group_id");// 群组Id
        mPusherNickname = intent.getStringExtra("pusher_name");// 主播昵称
        mPusherAvatar = intent.getStringExtra("pusher_avatar");// 主播头像
        // Long.decode reads decimal and also "0x"/"#" hex and leading-zero octal, so "12" gives 12
        // while "010" gives 8.
        mCurrentAudienceCount = Long.decode(intent.getStringExtra("member_count"));// 当前在线人数
        mTimeStamp = intent.getStringExtra("timestamp");// 开课时间戳
        mUserId = TCUserMgr.getInstance().getUserId();// 获取自己id
        mNickname = TCUserMgr.getInstance().getNickname();// 获取自己昵称
        mAvatar = TCUserMgr.getInstance().getAvatar();// 获取自己头像
        play_url = intent.getStringExtra("play_url");// 播放的地址

        preferences = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        phoneNum = preferences.getString("flutter.phone_number", "");
        openId = preferences.getString("flutter.wx_openid", "");

        // With no nickname the user id is used, so chat echoes and barrages always show a name.
        if (TextUtils.isEmpty(mNickname)) {
            mNickname = mUserId;
        }
        // 获取直播SDK实例
        mLiveRoom = MLVBLiveRoom.sharedInstance(this);

        // 界面组件初始化
        initView();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始播放视频
     */
    private void startPlay() {
        if (mPlaying) {
            return;
        }
        // 1、设置自己的昵称与头像
        mLiveRoom.setSelfProfile(mNickname, mAvatar);
        // The listener is set before entering so room text, custom messages and errors reach this
        // activity; stopPlay detaches it again.
        mLiveRoom.setListener(this);

        // 2、进入直播间
        mLiveRoom.enterRoomurl(play_url, mGroupId, mTXCloudVideoView,
                new IMLVBLiveRoomListener.EnterRoomCallback() {

                    @Override
                    public void onError(int errorCode, String errorInfo) {

                        // Error code 10013 is handled exactly like success, announcing the join
                        // and reporting it; any other code shows the error dialog and stops
                        // playback.
                        if (errorCode == 10013) {
                            mLiveRoom.sendRoomCustomMsg(String.valueOf(2), "", null);
                            TCELKReportMgr.getInstance().reportELK("live_play", TCUserMgr.getInstance().getUserId(), 10000L, "进入LiveRoom成功", null);
                        } else {
                            showErrorAndQuit("加入房间失败，Error:" + errorCode);
                            TCELKReportMgr.getInstance().reportELK("live_play", TCUserMgr.getInstance().getUserId(), -10001L, "进入LiveRoom失败", null);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // Custom command 2 tells other viewers, whose onRecvRoomCustomMsg calls
                        // handleAudienceJoinMsg, that this user joined.
                        mLiveRoom.sendRoomCustomMsg(String.valueOf(2), "", null);
                        TCELKReportMgr.getInstance().reportELK("live_play", TCUserMgr.getInstance().getUserId(), 10000L, "进入LiveRoom成功", null);
                    }
                });
        // Set right after the enter request rather than in onSuccess, so a second startPlay while
        // connecting returns early; a failed enter clears it through showErrorAndQuit and
        // stopPlay.
        this.mPlaying = true;
    }

    /**
     * 停止播放视频
     */
    private void stopPlay() {
        // Custom command 3 lets other viewers lower their counts through handleAudienceQuitMsg;
        // the listener is cleared last so this activity gets no further room callbacks.
        if (mPlaying && mLiveRoom != null) {
            mLiveRoom.sendRoomCustomMsg(String.valueOf(3), "", null);
            mLiveRoom.exitRoom(new IMLVBLiveRoomListener.ExitRoomCallback() {

                @Override
                public void onError(int errCode, String e) {
                    TXLog.w(TAG, "exit room error : " + e);
                }

                @Override
                public void onSuccess() {
                    TXLog.d(TAG, "exit room success ");
                }
            });
            this.mPlaying = false;
            mLiveRoom.setListener(null);
        }
    }

    /**
     * 播放错误信息
     */
    private void showErrorAndQuit(String errorMsg) {
        // Playback stops first, then result code 100 carries the message under "activity_result"
        // for the starting screen before the dialog is shown.
        stopPlay();
        Intent intent = new Intent();
        intent.putExtra("activity_result", errorMsg);
        setResult(100, intent);

        // commitAllowingStateLoss lets the dialog be added even after the state has been saved,
        // where a plain commit would throw IllegalStateException.
        if (!mErrDlgFragment.isAdded() && !isFinishing()) {
            Bundle args = new Bundle();
            args.putString("errorMsg", errorMsg);
            mErrDlgFragment.setArguments(args);
            mErrDlgFragment.setCancelable(false);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(mErrDlgFragment, "loading");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * SDK调试日志
     */
    @Override
    public void onDebugLog(String log) {
        Log.d(TAG, log);
    }


    /**
     * 观众加入信息
     */
    public void handleAudienceJoinMsg(TCSimpleUserInfo userInfo) {
        // Each join raises the count by one and appends a type 1 notice naming the user, by user
        // id when the nickname is empty.
        mCurrentAudienceCount++;
        tv_anchor_all_count.setText("当前用户数：" + mCurrentAudienceCount);

        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName("通知");
        if (TextUtils.isEmpty(userInfo.nickname))
            entity.setContent(userInfo.userid + "加入直播");
        else
            entity.setContent(userInfo.nickname + "加入直播");

        entity.setType(1);
        notifyMsg(entity);
    }

    /**
     * 观众退出信息
     *
     * @param userInfo 观众信息
     */
    public void handleAudienceQuitMsg(TCSimpleUserInfo userInfo) {
        // At zero the count stays put and only a log line is written, so repeated quit messages
        // cannot make it negative.
        if (mCurrentAudienceCount > 0) {
            mCurrentAudienceCount--;
            tv_anchor_all_count.setText("当前用户数：" + mCurrentAudienceCount);
        } else {
            Log.d(TAG, "接受多次退出请求，目前人数为负数");
        }

        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName("通知");
        if (TextUtils.isEmpty(userInfo.nickname))
            entity.setContent(userInfo.userid + "退出直播");
        else
            entity.setContent(userInfo.nickname + "退出直播");

        // Quit notices use type 2, joins type 1 and ordinary chat type 0.
        entity.setType(2);
        notifyMsg(entity);
    }

    /**
     * 接收聊天消息
     */
    public void handleTextMsg(TCSimpleUserInfo userInfo, String text) {
        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName(userInfo.nickname);
        entity.setContent(text);
        entity.setType(0);
        notifyMsg(entity);
    }

    /**
     * A barrage is shown both as a chat row and on the overlay; mDanmuMgr is null after onDestroy,
     * so then only the chat row is added.
     */
    public void handleDanmuMsg(TCSimpleUserInfo userInfo, String text) {
        handleTextMsg(userInfo, text);    //弹幕消息也加入到群显示中
        if (mDanmuMgr != null) {
            mDanmuMgr.addDanmu(userInfo.avatar, userInfo.nickname, text);
        }
    }

    /**
     * 显示消息列表
     */
    private void notifyMsg(final TCChatEntity entity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 消息刷屏
                if (mArrayListChatEntity.size() > 1000) {
                    int position = 900;
                    while (mArrayListChatEntity.size() > position) {
                        mArrayListChatEntity.remove(0);
                    }
                }
                mArrayListChatEntity.add(entity);
                mChatMsgListAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
        // Code -7 goes to the kick-out handling; every other error quits with a fixed message that
        // does not include the code.
        if (errorCode == -7) {
            TCUtils.showKickOut(this);
        } else {
            showErrorAndQuit("视频流播放失败，Error:");
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown unregisters from EventBus, destroys the barrage manager, leaves the room and
        // reports the watch time.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.mDanmuMgr != null) {
            mDanmuMgr.destroy();
            mDanmuMgr = null;
        }

        stopPlay();
        // Integer division drops the milliseconds, e.g. 95400 ms after onCreate reports 95
        // seconds.
        long watch_time = (System.currentTimeMillis() - mStartPlayPts) / 1000;
        TCELKReportMgr.getInstance().reportELK("live_play_duration", TCUserMgr.getInstance().getUserId(), watch_time, "直播播放时长", null);
    }

    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {

    }

    @Override
    public void onRoomDestroy(String roomId) {

        // The anchor closing the room takes the same path as a playback error: playback stops and
        // the end message is shown.
        showErrorAndQuit("直播已结束");
    }

    @Override
    public void onKickoutJoinAnchor() {
        Toast.makeText(getApplicationContext(), "不好意思，您被主播踢开", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay is paused and resumed with the activity lifecycle; the null check covers the
        // time after onDestroy released it.
        if (mDanmuMgr != null) {
            mDanmuMgr.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDanmuMgr != null) {
            mDanmuMgr.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 100 the loop stops at the first denied result; nothing further happens
        // whether permissions were granted or not.
        switch (requestCode) {
            case 100:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                }
        }
    }

    /**
     * Echoes the message into the local chat list and sends it either as a barrage or as a room
     * text message, rejecting empty input and bodies over 160 UTF-8 bytes.
     */
    public void onTextSend(final String msg, boolean isDanmuMsg) {
        if (msg.length() == 0) {
            return;
        }

        try {
            // The limit counts bytes, not characters: common Chinese characters take 3 bytes each,
            // so 53 of them (159 bytes) pass while 54 (162 bytes) are refused.
            byte[] byte_num = msg.getBytes("utf8");
            if (byte_num.length > 160) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // The local echo is added before the network send, so it appears whatever the send
        // callback later reports.
        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName("我:");
        entity.setContent(msg);
        entity.setType(0);
        notifyMsg(entity);
        // Barrages are drawn locally at once and sent as custom command 5, which receivers route
        // to handleDanmuMsg; plain text arrives at others through onRecvRoomTextMsg.
        if (isDanmuMsg) {
            if (mDanmuMgr != null) {
                mDanmuMgr.addDanmu(mAvatar, mNickname, msg);
            }
            mLiveRoom.sendRoomCustomMsg(String.valueOf(5), msg, new IMLVBLiveRoomListener.SendRoomCustomMsgCallback() {
                @Override
                public void onError(int errorCode, String errorInfo) {
                    Log.w(TAG, "sendRoomDanmuMsg error: " + errorInfo);
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "sendRoomDanmuMsg success");
                }
            });
        } else {
            mLiveRoom.sendRoomTextMsg(msg, new IMLVBLiveRoomListener.SendRoomTextMsgCallback() {
                @Override
                public void onError(int errorCode, String errorInfo) {
                    Log.d(TAG, "sendRoomTextMsg error:");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "sendRoomTextMsg success:");
                }
            });
        }

    }

    @Override
    public void onAnchorEnter(AnchorInfo anchorInfo) {
    }

    @Override
    public void onAnchorExit(AnchorInfo anchorInfo) {
        // Anchor exit is passed to onDoAnchorExit, which has no body, so nothing reacts to it
        // here.
        onDoAnchorExit(anchorInfo);
    }

    private void onDoAnchorExit(final AnchorInfo anchorInfo) {
    }

    @Override
    public void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason) {
    }

    @Override
    public void onRequestRoomPK(AnchorInfo anchorInfo) {
    }

    @Override
    public void onQuitRoomPK(AnchorInfo anchorInfo) {
    }

    @Override
    public void onAudienceEnter(AudienceInfo audienceInfo) {
    }

    @Override
    public void onAudienceExit(AudienceInfo audienceInfo) {
    }

    @Override
    public void onRecvRoomTextMsg(String roomid, String userid, final String userName, final String userAvatar, final String text) {
        // Plain room text is shown under the sender's nickname as a type 0 row.
        handleTextMsg(new TCSimpleUserInfo(userid, userName, userAvatar), text);
    }

    @Override
    public void onRecvRoomCustomMsg(String roomid, String userid, final String userName, final String userAvatar, String cmd, String message) {
        TCSimpleUserInfo userInfo = new TCSimpleUserInfo(userid, userName, userAvatar);
        // The command string is parsed as an integer; 1, 2, 3 and 5 match what this activity
        // itself sends (join 2, quit 3, barrage 5), and any other number is ignored.
        switch (Integer.valueOf(cmd)) {
            case 1: // 文本消息
                handleTextMsg(userInfo, message);
                break;
            case 2: // 用户加入直播
                handleAudienceJoinMsg(userInfo);
                break;
            case 3: // 用户退出直播
                handleAudienceQuitMsg(userInfo);
                break;
            case 5: // 弹幕消息
                handleDanmuMsg(userInfo, message);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_full_screen:
                // Only buyers can switch orientation; for others the full-screen tap is ignored.
                if (isBuy) {
                    changeScreenOrientation(); // 切换横屏 竖屏
                }
                break;
            case R.id.btn_back:
                Intent intent = new Intent();
                // The passed-back count leaves out this viewer, e.g. 13 becomes 12, and the extra
                // is floored at 0 when that would go negative.
                long num = mCurrentAudienceCount - 1;
                tv_anchor_all_count.setText("当前用户数：" + num);
                intent.putExtra("member_count", num < 0 ? 0L : num);
                intent.putExtra("heart_count", 0);
                intent.putExtra("pusher_id", mPusherId);
                // RESULT_CANCELED is returned with the count, a zero heart count and the anchor
                // id, after which the room is left and the screen closes.
                setResult(RESULT_CANCELED, intent);
                stopPlay();
                finish();
                break;
            case R.id.btn_anchor_remind:
                // A buyer's tap sets the reminder; a non-buyer's tap opens the purchase dialog.
                if (isBuy) {
                    anchorRemind();// 设置提醒逻辑
                } else {
                    showDialog();
                }
                break;
        }
    }

    /**
     * Chooses the opposite of the current orientation, hiding the tabs for a full-screen video in
     * landscape and restoring the portrait layout otherwise.
     */
    private void changeScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //切换竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Restores the layout params saved in initView, undoing the MATCH_PARENT set for
            // landscape.
            mTXCloudVideoView.setLayoutParams(mVideoViewParams);
            anchorTablayout.setVisibility(View.VISIBLE);
            anchorViewpager.setVisibility(View.VISIBLE);
            // Mirrors onPageSelected, so portrait shows chat controls only when the chat tab is
            // current.
            if (anchorViewpager.getCurrentItem() == 0) {
                mListViewMsg.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                rl_inputdlg_view.setVisibility(View.VISIBLE);
            } else {
                mListViewMsg.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                rl_inputdlg_view.setVisibility(View.GONE);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //切换横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            mListViewMsg.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            rl_inputdlg_view.setVisibility(View.VISIBLE);

            anchorTablayout.setVisibility(View.GONE);
            anchorViewpager.setVisibility(View.GONE);

            //视频view铺满
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTXCloudVideoView.setLayoutParams(lp);
        }
    }

    ////////////////////////////////////////////////////微信购买
    private void showDialog() {
        // The dialog is built once, then its title, notice text and required input field are reset
        // on every show.
        if (dialog == null) {
            dialog = new EditQQDialog(TCAudienceActivity.this);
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
                // The progress dialog covers the order request; gotoPay hides it on every response
                // and error path.
                showProgressDialog();
                gotoPay(qq);
            }
        });
    }

    /**
     * Creates an order: each query value, including the current time in milliseconds, is encrypted
     * with CipherCodec, and a successful reply's msg is decrypted into the pay bean.
     */
    private void gotoPay(String qq) {
        CipherCodec des = new CipherCodec();
        String t = String.valueOf(new Date().getTime());
        String ctime = des.encrypt(t);
        String cid = des.encrypt(courseId);
        String cuserid = des.encrypt(mUserId);
        String cuserphone = des.encrypt(phoneNum);
        String cqq = des.encrypt(qq);
        String wxopenid = des.encrypt(openId);
        // A GET request whose query string is built from the encrypted values in the order t,
        // course_id, userid, user_phone, qq, openid.
        OkHttpUtils.get().url(new ApiUrlUtils().AddOrder + "?t=" + ctime + "&course_id=" + cid + "&userid=" + cuserid + "&user_phone=" + cuserphone + "&qq=" + cqq + "&openid=" + wxopenid).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                Toast.makeText(TCAudienceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                BaseBean bean = new Gson().fromJson(response, BaseBean.class);
                // On success msg holds encrypted JSON for WXPayBean; on failure msg is shown as
                // plain text.
                if (bean.isSuccess) {
                    hideProgressDialog();
                    String json = des.decrypt(bean.msg);
                    WXPayBean wxPayBean = new Gson().fromJson(json, WXPayBean.class);
                    gotoWxPay(wxPayBean);
                } else {
                    Toast.makeText(TCAudienceActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }
            }
        });
    }

    private void gotoWxPay(WXPayBean wxPayBean) {
        // The order id is kept before paying so WxPayResult can look the order up when the payment
        // event arrives.
        orderId = wxPayBean.orderid;
        WxPay.Builder builder = new WxPay.Builder();
        builder.setActivity(this);
        builder.setPayBean(wxPayBean);
        // These callbacks do nothing; the outcome is handled when the WX_PAY_RESULT_CODE event
        // reaches getEventEntity.
        builder.setCallback(new PayCallback() {
            @Override
            public void onPayFailure(int type) {
            }

            @Override
            public void onPaySuccess(int type) {
            }

            @Override
            public void onPayCancel(int type) {
            }
        });
        builder.pay();

    }

    @Subscribe
    public void getEventEntity(EventEntity value) {
        // Only the payment result code is acted on; other event codes are ignored.
        if (value.code == EventEntity.WX_PAY_RESULT_CODE) {//微信支付回调
            WxPayResult();
        }
    }

    /**
     * Confirms the payment by fetching the order detail for orderId, and on a paid status unlocks
     * chat and playback exactly as initView would for a buyer.
     */
    private void WxPayResult() {
        // An empty orderId means no order was placed from this screen, so the event is ignored.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        showProgressDialog();
        CipherCodec des = new CipherCodec();
        String t = String.valueOf(new Date().getTime());
        String ctime = des.encrypt(t);
        String cseqid = des.encrypt(orderId);
        String cuserid = des.encrypt(mUserId);
        OkHttpUtils.get().url(new ApiUrlUtils().GetOrderDetail + "?t=" + ctime + "&seqid=" + cseqid + "&userid=" + cuserid).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                Toast.makeText(TCAudienceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgressDialog();
                BaseBean bean = new Gson().fromJson(response, BaseBean.class);
                if (!bean.isSuccess) {
                    Toast.makeText(TCAudienceActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                String json = des.decrypt(bean.msg);
                OrderDetailBean orderDetailBean = new Gson().fromJson(json, OrderDetailBean.class);
                Log.d("GGG", "订单详情bean = " + new Gson().toJson(orderDetailBean));
                // A null bean or empty order list ends the check silently with no message shown.
                if (orderDetailBean == null || orderDetailBean.List == null || orderDetailBean.List.isEmpty()) {
                    return;
                }
                // Only the first order's status is read: "已付款" unlocks the course, "已下单" shows a
                // cancel message and any other status does nothing.
                if ("已付款".equals(orderDetailBean.List.get(0).status)) {
                    isBuy = true;
                    messageTextView.setVisibility(View.VISIBLE);
                    tv_input_message.setVisibility(View.GONE);
                    long timeDiff = DateUtil.compareDates(DateUtil.parseDate(mTimeStamp, "yyyy-MM-dd HH:mm:ss"), DateUtil.now());
                    if (timeDiff == 1) {
                        tv_anchor_no_time.setText("本课程将于 " + DateUtil.formatDate(DateUtil.parseDate(mTimeStamp, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm") + " 开始");
                        tv_anchor_no_time.setVisibility(View.VISIBLE);
                        btn_anchor_remind.setVisibility(View.VISIBLE);
                    } else {
                        tv_anchor_no_time.setVisibility(View.GONE);
                        btn_anchor_remind.setVisibility(View.GONE);
                        // startPlay's mPlaying guard keeps a repeated payment event from entering
                        // the room twice.
                        startPlay();
                    }
                    Toast.makeText(TCAudienceActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                } else if ("已下单".equals(orderDetailBean.List.get(0).status)) {
                    Toast.makeText(TCAudienceActivity.this, "用户取消", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showProgressDialog() {
        // Created once with its message; both cancel settings are applied on every show so it
        // cannot be dismissed by the user.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在努力加载......");
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //课程提醒
    private void anchorRemind() {
        // Only checks whether notifications are enabled and shows a matching toast; no reminder is
        // scheduled here.
        boolean canNotification = NotificationManagerCompat.from(TCAudienceActivity.this).areNotificationsEnabled();
        if (canNotification) {// 如果为true，则表示用户允许了通知权限
            Toast.makeText(TCAudienceActivity.this, "开课提醒已设置", Toast.LENGTH_SHORT).show();

        } else {   // 通知权限没打开，引导用户设置
            Toast.makeText(TCAudienceActivity.this, "检测到您未开启通知权限，请到设置页面打开通知权限", Toast.LENGTH_SHORT).show();
        }
    }

}

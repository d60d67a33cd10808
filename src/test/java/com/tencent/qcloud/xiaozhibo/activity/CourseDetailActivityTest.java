/*
 * Exercises the course detail page against the test BackendServer behind AppHost. Each test sets a
 * user with AppHost.user, builds a host, and opens a course by id through open() or through the
 * channel call. Helpers find each tab's RecyclerView by fragment type, bind a row by scrolling to
 * it and settling, read the model Glide was given for an image view, and take the newest toast.
 * Expected URLs are built from the server's base URL, so they do not depend on where it is served.
 * Rows must be reached through row(), since holders exist only once scrolled to and settled.
 */
package com.tencent.qcloud.xiaozhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.tencent.bean.EventEntity;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.qcloud.xiaozhibo.audience.TCAudienceActivity;
import com.tencent.qcloud.xiaozhibo.fragment.CourseDetailFragment1;
import com.tencent.qcloud.xiaozhibo.fragment.CourseDetailFragment2;
import com.tencent.qcloud.xiaozhibo.fragment.CourseDetailFragment3;
import com.tencent.qcloud.xiaozhibo.login.TCUserMgr;
import com.tencent.qcloud.xiaozhibo.main.TCMainActivity;
import com.yihuo.xiaofenya.AppHost;
import com.yihuo.xiaofenya.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The course page: header, its three tabs, the outline's taps and buying. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    private AppHost host;
    /**
     * Read once per test instance; every image, page, stream and replay URL expected below is
     * prefixed with it.
     */
    private final String base = AppHost.server().baseUrl();

    /**
     * Opens the page for a course id, with the same second argument in every test.
     */
    private CourseDetailActivity open(String course) {
        return host.openCourse(course, "1");
    }

    /**
     * Scans the attached fragments for the first one of the given class and treats its root view
     * as the list; if that tab's fragment is absent it fails with the class in the message.
     */
    private static RecyclerView list(CourseDetailActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (RecyclerView) f.getView();
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Scrolling and settling make the RecyclerView bind the holder at i; without it, rows off
     * screen have no holder. Reaching the end this way is also what asks the buyers tab for its
     * next page.
     */
    private View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        host.settle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Glide keeps its request target in a view tag; its "model" field is what was passed to load,
     * here the URL, so images are checked without being downloaded.
     */
    private static Object pic(View v) {
        return ReflectionHelpers.getField(v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag), "model");
    }

    /**
     * Only the latest toast counts; with no toast shown at all, get fails.
     */
    private static String toast() {
        List<String> t = AppHost.toasts();
        return t.get(t.size() - 1);
    }

    /** Job 1: the channel's call opens the page with course, teacher, buy button and tabs; an unknown id toasts. */
    @Test
    public void channelOpensCoursePage() {
        AppHost.user("t3a");
        host = AppHost.launch();
        // A mutable HashMap copy is passed, because Map.of gives an immutable map.
        Map<String, Object> args = new HashMap<>(Map.of("course_id", 1L, "course_title", "T", "teacher_id", "1"));
        host.call("pushCourseDetailActivity", args);
        // The channel call first leaves the main activity current; finishing it uncovers the
        // course page it started.
        assertTrue(host.current() instanceof TCMainActivity);
        host.current().finish();
        host.settle();
        CourseDetailActivity a = (CourseDetailActivity) host.current();
        assertTrue(AppHost.texts(a.getWindow().getDecorView()).containsAll(List.of("T", "林老师", "资深摄影讲师",
                "十年商业摄影经验，擅长人像与风光。", "课程简介", "课程大纲", "购买课程¥99")));
        assertEquals(base + "/static/course1_top.png", pic(a.findViewById(R.id.iv_course_detail)));
        assertEquals(base + "/static/teacher1.png", pic(a.findViewById(R.id.anchor_iv_head_icon)));
        ViewGroup tags = a.findViewById(R.id.ll_teacher_authentications);
        // The teacher's tags row has two children, and the image of the one at index 1 is the gold
        // tag URL.
        assertEquals(2, tags.getChildCount());
        assertEquals(base + "/static/tag_gold.png", pic(tags.getChildAt(1)));
        // The pager opens at index 1, the outline tab, not at the intro tab at 0.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.course_viewpager)).getCurrentItem());
        // An id of 999 is unknown to the server, so only a course-not-found toast appears.
        open("999");
        assertEquals("课程不存在", toast());
    }

    /** Job 2: the intro tab's header loads the course's brief page. */
    @Test
    public void introTabLoadsBriefPage() {
        AppHost.user("t3b");
        host = AppHost.create();
        RecyclerView rv = list(open("2"), CourseDetailFragment1.class);
        // Row 0 of the intro list is a WebView; its last loaded URL is course 2's brief page.
        assertEquals(base + "/static/brief2.html", shadowOf((WebView) row(rv, 0)).getLastLoadedUrl());
    }

    /** Job 3: outline rows, and each status's tap for a user who has not bought the course (or has no id). */
    @Test
    public void outlineTapsFollowLessonStatus() {
        // With an empty user id, course 2's row 0 has no courseware yet, and row 1 reports that no
        // user is logged in, stays on this page and keeps the progress hidden.
        AppHost.user("");
        host = AppHost.create();
        CourseDetailActivity a = open("2");
        RecyclerView rv = list(a, CourseDetailFragment2.class);
        row(rv, 0).performClick();
        assertEquals("讲师还未上传此课件，暂时无法播放", toast());
        row(rv, 1).performClick();
        host.settle();
        assertEquals("用户未登录", toast());
        assertEquals(a, host.current());
        assertEquals(View.GONE, a.findViewById(R.id.rl_progress).getVisibility());
        // As a user who has not bought course 1, row 1 carries a live badge; tapping row 0 reports
        // the course is not bought, row 2 not started yet, and row 1, being live, opens the
        // audience page.
        AppHost.user("t3c");
        a = open("1");
        rv = list(a, CourseDetailFragment2.class);
        assertEquals(List.of("第一课 构图", "时长：60分钟"), AppHost.texts(row(rv, 0)));
        assertEquals(List.of("第二课 用光", "时长：60分钟", "直播中"), AppHost.texts(row(rv, 1)));
        row(rv, 0).performClick();
        assertEquals("您未购买此课程，无法观看", toast());
        row(rv, 2).performClick();
        assertEquals("此课程还未开始", toast());
        row(rv, 1).performClick();
        // The progress shows right after the tap, before settling lets the request finish; after
        // it the audience page is current and the progress is hidden again.
        View progress = a.findViewById(R.id.rl_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        host.settle();
        Intent live = host.current().getIntent();
        assertTrue(host.current() instanceof TCAudienceActivity);
        assertEquals(base + "/live/room101.flv", live.getStringExtra("play_url"));
        assertEquals("room101", live.getStringExtra("group_id"));
        assertEquals("林老师", live.getStringExtra("pusher_name"));
        assertEquals("1", live.getStringExtra("pusher_id"));
        assertEquals("1", live.getStringExtra("course_id"));
        assertEquals("2024-03-08 19:00:00", live.getStringExtra("timestamp"));
        // isBuy is false because this user has not bought the course, and the user id set through
        // AppHost.user is the one TCUserMgr reports.
        assertFalse(live.getBooleanExtra("isBuy", true));
        assertEquals("t3c", TCUserMgr.getInstance().getUserId());
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** Job 4: buyers come ten a page, the rest when the end is reached (again after a failed try), and their count titles the tab. */
    @Test
    public void buyersTabPagesAndCounts() {
        AppHost.user("t3d");
        host = AppHost.create();
        CourseDetailActivity a = open("1");
        RecyclerView rv = list(a, CourseDetailFragment3.class);
        // Only the first page of ten buyers is loaded when the tab opens.
        assertEquals(10, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals(List.of("小明", "摄影爱好者"), AppHost.texts(first));
        assertEquals(base + "/static/u01.png", pic(first.findViewById(R.id.iv_user_icon)));
        // Under a base URL that answers 404, reaching row 9 sends the next-page request, which
        // fails and toasts the HTTP status.
        AppHost.against(base + "/gone", () -> row(rv, 9));
        assertEquals("HTTP status 404", toast());
        // Position 10, one past the ten buyers, is clicked so the failed page is tried again.
        row(rv, 10).performClick();
        // Each of four scrolls to the last item can fetch one more page; afterwards the count n is
        // above 10, row 11 is a second-page buyer, and the third tab's title shows n in
        // parentheses.
        for (int i = 0; i < 4; i++) {
            row(rv, rv.getAdapter().getItemCount() - 1);
        }
        int n = rv.getAdapter().getItemCount();
        assertTrue(n > 10);
        assertEquals(List.of("明哥", "自由职业"), AppHost.texts(row(rv, 11)));
        assertEquals("已购(" + n + ")", ((SlidingTabLayout) a.findViewById(R.id.tablayout_teacher)).getTitleView(2).getText().toString());
    }

    /** Job 5: the QQ dialog, an unpaid order, a refused order check, then a paid one hides the button and unlocks replays. */
    @Test
    public void buyFlow() throws IOException {
        AppHost.user("t3e");
        host = AppHost.launch();
        CourseDetailActivity a = open("3");
        // The buy button is kept so its visibility can be checked after payment.
        View buy = a.findViewById(R.id.tv_buy);
        buy.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("购买须知", ((TextView) d.findViewById(R.id.tv_title_dialog)).getText().toString());
        // OK with an empty field toasts that the number may not be empty and keeps the dialog up;
        // cancel then closes it.
        d.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("QQ号不能为空", toast());
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_dialog_cancle).performClick();
        assertFalse(d.isShowing());
        // The last order id before the second attempt proves that a new order is made.
        String before = AppHost.server().lastOrderId();
        // The buy button shows the same dialog object again, so d's field can be filled directly.
        buy.performClick();
        ((EditText) d.findViewById(R.id.et_dialog)).setText("12345");
        d.findViewById(R.id.btn_dialog_ok).performClick();
        host.settle();
        // The order is created, then the pay step fails with a toast that the payment app is
        // missing or too old.
        assertEquals("检测到您未安装微信或您的微信版本过低，请检查！", toast());
        String order = AppHost.server().lastOrderId();
        assertNotEquals(before, order);
        // Event 5001 makes the page check the order; while it is unpaid the toast is the
        // user-cancelled one.
        EventBus.getDefault().post(new EventEntity(5001, "", null));
        host.settle();
        assertEquals("用户取消", toast());
        // A fresh server started on port 0 knows no orders, so the same event under its URL toasts
        // that the order does not exist; it is stopped right after.
        BackendServer other = BackendServer.start(0);
        AppHost.against(other.baseUrl(), () -> {
            EventBus.getDefault().post(new EventEntity(5001, "", null));
            host.settle();
        });
        other.stop();
        assertEquals("订单不存在", toast());
        // Once the main server marks the order paid, the pay call with type 5 succeeds, hides the
        // buy button and lets outline row 0 play the course 3 replay.
        assertTrue(AppHost.server().markPaid(order));
        host.call("wxpay", new HashMap<>(Map.of("type", 5L)));
        assertTrue(AppHost.toasts().contains("支付成功"));
        assertEquals(View.GONE, buy.getVisibility());
        row(list(a, CourseDetailFragment2.class), 0).performClick();
        assertEquals(base + "/static/replay301.mp4", ((SuperPlayerView) a.findViewById(R.id.spv_course_detail)).getPlayUrl());
        // Reopening course 3 as the same user finds it bought: no buy button, the player shows,
        // and its back button destroys the page.
        CourseDetailActivity b = open("3");
        assertFalse(b.findViewById(R.id.tv_buy).isShown());
        row(list(b, CourseDetailFragment2.class), 0).performClick();
        SuperPlayerView player = b.findViewById(R.id.spv_course_detail);
        assertTrue(player.isShown());
        assertEquals(base + "/static/replay301.mp4", player.getPlayUrl());
        b.findViewById(R.id.iv_back_btn_course_detail1).performClick();
        host.settle();
        assertTrue(b.isDestroyed());
    }
}

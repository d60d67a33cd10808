/*
 * Runs TCAudienceActivity with a second MLVBLiveRoom member entered in the same room, so messages
 * go both ways. The member's listener records in got what the page sends to the room, and the
 * member's own sends drive the page. open() relaunches AppHost, clears got, creates and enters the
 * member, then starts the activity with the extras the channel passes and settles it. After every
 * test, settle() drains work left on the last host. Helpers read text views, the video view's play
 * URL, the error dialog message and the chat list, with each row written as sender plus content
 * and then '|'.
 */
package com.tencent.qcloud.xiaozhibo.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.tencent.liteav.demo.lvb.liveroom.IMLVBLiveRoomListener;
import com.tencent.liteav.demo.lvb.liveroom.MLVBLiveRoom;
import com.tencent.qcloud.xiaozhibo.common.ui.ErrorDialogFragment;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.yihuo.xiaofenya.AppHost;
import com.yihuo.xiaofenya.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.ui.widget.DanmakuView;

/** The live audience page, started with the extras the channel plugin sends. */
@RunWith(RobolectricTestRunner.class)
public class TCAudienceActivityTest {

    /**
     * Start times on either side of now: PAST lets a bought course play at once, FUTURE shows the
     * countdown and the remind button.
     */
    private static final String PAST = "2024-03-08 19:00:00", FUTURE = "2099-03-15 19:00:00";
    /**
     * What the member received from the page: text messages as they are, custom ones as "cmd:msg".
     */
    private final List<String> got = new ArrayList<>();
    private AppHost host;
    private MLVBLiveRoom member;

    /** Count, tabs, chat list on the first tab only, and the start state by time and purchase. */
    @Test
    public void opensWithCountTabsAndStartState() {
        // A member count extra of "4" is shown as 5.
        Activity a = open("s1", false, FUTURE, "4");
        assertEquals("当前用户数：5", text(a, R.id.tv_anchor_all_count));
        SlidingTabLayout tabs = a.findViewById(R.id.anchor_tablayout);
        assertEquals("学员交流课程信息课程推荐讲师信息", "" + tabs.getTitleView(0).getText() + tabs.getTitleView(1).getText() + tabs.getTitleView(2).getText() + tabs.getTitleView(3).getText());
        ((View) tabs.getTitleView(1).getParent()).performClick();
        assertFalse(a.findViewById(R.id.im_msg_listview).isShown());
        ((View) tabs.getTitleView(0).getParent()).performClick();
        assertTrue(a.findViewById(R.id.im_msg_listview).isShown());
        // Not bought and not started: a countdown, a buy button and no play URL.
        assertEquals("本课程将于 03月15日 19:00 开始 购买 null", text(a, R.id.tv_anchor_no_time) + " " + text(a, R.id.btn_anchor_remind) + " " + url(a));
        a = open("s2", true, FUTURE, "0");
        assertEquals("开课提醒 null", text(a, R.id.btn_anchor_remind) + " " + url(a));
        // Not bought but started: still a buy button, nothing playing and nothing sent to the
        // room.
        a = open("s3", false, PAST, "0");
        assertEquals("购买 null []", text(a, R.id.btn_anchor_remind) + " " + url(a) + " " + got);
        // Bought and started: it plays play_url and sends custom command 2 with an empty message,
        // which roomMessagesThenBack shows the page listing as a join notice.
        a = open("s4", true, PAST, "0");
        assertEquals("rtmp://x/s4 [2:]", url(a) + " " + got);
        assertFalse(a.findViewById(R.id.btn_anchor_remind).isShown());
    }

    /** A buyer's chat reaches the list and the room, with the danmaku switch also as danmaku; bad input is refused. */
    @Test
    public void chatSendsToListRoomAndDanmaku() {
        Activity a = open("c1", true, PAST, "0");
        // Clears the join message that open() caused, so only chat traffic is compared.
        got.clear();
        send(a, "hello");
        // With the danmaku switch on, the next message is listed and sent both as text and as
        // custom command 5.
        a.findViewById(R.id.barrage_btn).performClick();
        send(a, "弹幕");
        // A blank message and one of 54 characters are neither listed nor sent; the blank one
        // gives the first toast.
        send(a, "  ");
        send(a, "长".repeat(54));
        assertEquals("我:hello|我:弹幕|", rows(a));
        assertEquals("[hello, 5:弹幕]", got.toString());
        assertTrue(((DanmakuView) a.findViewById(R.id.anchor_danmaku_view)).getComments().get(0).endsWith(": 弹幕"));
        assertEquals("input can not be empty!", AppHost.toasts().get(0));
        // Finishing sends custom command 3 with an empty message, stops playback so the URL is
        // null, and logs a play-duration report under TCELKReportMgr.
        a.finish();
        host.settle();
        assertEquals("[hello, 5:弹幕, 3:]", got.toString());
        assertNull(url(a));
        assertTrue(ShadowLog.getLogsForTag("TCELKReportMgr").stream().anyMatch(l -> l.msg.startsWith("live_play_duration")));
        // A user who has not bought the course is refused with a toast to buy first.
        send(open("c2", false, PAST, "0"), "hi");
        assertTrue(AppHost.toasts().contains("购买课程后，即可与其他学员交流了"));
    }

    /** Room messages fill the list, move the count (never below 0) and the danmaku; back returns the count and pusher. */
    @Test
    public void roomMessagesThenBack() {
        Activity a = open("m1", true, PAST, "0");
        // A text and custom command 1 from the member become list rows; command 2 is listed as a
        // join notice and moves the count.
        member.sendRoomTextMsg("hi", new Cb());
        member.sendRoomCustomMsg("1", "t1", null);
        member.sendRoomCustomMsg("2", "", null);
        host.settle();
        assertEquals("当前用户数：2", text(a, R.id.tv_anchor_all_count));
        // Three leave notices would take the count from 2 to -1, but it stops at 0.
        for (int i = 0; i < 3; i++) {
            member.sendRoomCustomMsg("3", "", null);
        }
        // Custom command 5 is listed and also shown as a danmaku "sender: text".
        member.sendRoomCustomMsg("5", "d", null);
        host.settle();
        assertEquals("当前用户数：0", text(a, R.id.tv_anchor_all_count));
        assertEquals("阿强hi|阿强t1|通知阿强加入直播|通知阿强退出直播|通知阿强退出直播|通知阿强退出直播|阿强d|", rows(a));
        assertEquals("[阿强: d]", ((DanmakuView) a.findViewById(R.id.anchor_danmaku_view)).getComments().toString());
        // Back returns member_count as a long and the pusher id, then finishes.
        a.findViewById(R.id.btn_back).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(0L, result.getLongExtra("member_count", -1));
        assertEquals("1", result.getStringExtra("pusher_id"));
        assertTrue(a.isFinishing());
    }

    /** Errors show the error dialog and stop playing, -7 the kick-out dialog, a room's end its dialog. */
    @Test
    public void roomEventsShowDialogs() {
        TCAudienceActivity a = open("e1", true, PAST, "0");
        a.onKickoutJoinAnchor();
        assertEquals("不好意思，您被主播踢开", AppHost.toasts().get(0));
        // onError(-1) shows the playback error dialog, stops playing and sets result code 100.
        a.onError(-1, "x", null);
        host.settle();
        assertEquals("视频流播放失败，Error:", errorDialog(a));
        assertNull(url(a));
        assertEquals(100, shadowOf(a).getResultCode());
        // Code -7 shows the logged-in-elsewhere alert instead; its positive button finishes the
        // page.
        a.onError(-7, "x", null);
        AlertDialog kick = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的帐号已在其他地方登录", shadowOf(kick).getMessage());
        kick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(a.isFinishing());
        a = open("e2", true, PAST, "0");
        // A room end shows the ended message in the same "loading"-tagged dialog fragment, stops
        // playing, and its positive button finishes the page.
        a.onRoomDestroy("e2");
        host.settle();
        assertEquals("直播已结束", errorDialog(a));
        assertNull(url(a));
        ((AlertDialog) ((ErrorDialogFragment) a.getFragmentManager().findFragmentByTag("loading")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(a.isFinishing());
    }

    /** Full screen (and back) and remind act for a buyer; for others full screen does nothing and remind opens the buy dialog. */
    @Test
    public void fullScreenAndRemindByPurchase() {
        Activity a = open("b1", true, FUTURE, "0");
        a.findViewById(R.id.btn_anchor_remind).performClick();
        assertEquals("开课提醒已设置", AppHost.toasts().get(0));
        View video = a.findViewById(R.id.anchor_video_view);
        // The portrait height is kept to check that leaving full screen restores it.
        int portraitHeight = video.getLayoutParams().height;
        a.findViewById(R.id.btn_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertFalse(a.findViewById(R.id.anchor_tablayout).isShown());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        // Switching qualifiers to landscape before the second click lets the page see itself in
        // landscape and go back to portrait; they are reset to portrait for the checks.
        RuntimeEnvironment.setQualifiers("+land");
        a.findViewById(R.id.btn_full_screen).performClick();
        RuntimeEnvironment.setQualifiers("+port");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(portraitHeight, video.getLayoutParams().height);
        assertTrue(a.findViewById(R.id.anchor_tablayout).isShown());
        // Without a purchase, full screen leaves the requested orientation unspecified, and remind
        // opens the buy dialog.
        a = open("b2", false, FUTURE, "0");
        a.findViewById(R.id.btn_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        a.findViewById(R.id.btn_anchor_remind).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(AppHost.texts(d.getWindow().getDecorView()).contains("购买须知"));
    }

    /** Buying here: QQ dialog, order, unpaid WeChat pay; event 5001 reads the order until it is paid, then the page plays. */
    @Test
    public void buyFromPageThenPayResult() {
        // A fresh user id on each run keeps the server from holding an earlier purchase for this
        // user.
        String user = "buyer" + System.nanoTime();
        host = AppHost.launch();
        host.call("pushlivevideo", map("roomId", "room101", "userId", user, "course_id", 1));
        Activity a = host.current();
        a.findViewById(R.id.btn_anchor_remind).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_dialog)).setText("12345");
        d.findViewById(R.id.btn_dialog_ok).performClick();
        host.settle();
        assertEquals("检测到您未安装微信或您的微信版本过低，请检查！", AppHost.toasts().get(1));
        // Type 4 adds no toast; type 5 while unpaid toasts the user-cancelled message.
        host.call("wxpay", map("type", 4));
        assertEquals(2, AppHost.toasts().size());
        host.call("wxpay", map("type", 5));
        assertEquals("用户取消", AppHost.toasts().get(2));
        // After the order is marked paid, type 5 given as a string also succeeds: the room stream
        // plays, remind hides and the real input field replaces its placeholder.
        assertTrue(AppHost.server().markPaid(AppHost.server().lastOrderId()));
        host.call("wxpay", map("type", "5"));
        assertEquals("支付成功", AppHost.toasts().get(3));
        assertTrue(url(a).endsWith("/live/room101.flv"));
        assertFalse(a.findViewById(R.id.btn_anchor_remind).isShown());
        assertEquals(View.VISIBLE, a.findViewById(R.id.et_input_message).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_input_message).getVisibility());
        send(a, "paid");
        assertTrue(rows(a).endsWith("我:paid|"));
        // Relaunching for the same user and room passes isBuy as true.
        host = AppHost.launch();
        host.call("pushlivevideo", map("roomId", "room101", "userId", user, "course_id", 1));
        assertTrue(host.current().getIntent().getBooleanExtra("isBuy", false));
    }

    @After
    public void settle() {
        host.settle();
    }

    /**
     * Each call makes a new host and a new member, so state from an earlier open does not reach
     * this page.
     */
    private TCAudienceActivity open(String room, boolean buy, String time, String count) {
        host = AppHost.launch();
        got.clear();
        member = new MLVBLiveRoom();
        member.setSelfProfile("阿强", "");
        member.setListener(new IMLVBLiveRoomListener() {
            public void onRecvRoomTextMsg(String r, String u, String n, String av, String t) {
                got.add(t);
            }

            public void onRecvRoomCustomMsg(String r, String u, String n, String av, String c, String m) {
                got.add(c + ":" + m);
            }
        });
        // Enters with an empty URL; Cb ignores both outcomes.
        member.enterRoomurl("", room, null, new Cb());
        TCAudienceActivity a = host.start(new Intent(RuntimeEnvironment.getApplication(), TCAudienceActivity.class).putExtra("course_id", "1")
                .putExtra("isBuy", buy).putExtra("timestamp", time).putExtra("play_url", "rtmp://x/" + room).putExtra("group_id", room)
                .putExtra("member_count", count).putExtra("pusher_id", "1").putExtra("pusher_name", "林老师"));
        host.settle();
        return a;
    }

    /**
     * No-op callbacks for entering and for sending a text.
     */
    private static class Cb implements IMLVBLiveRoomListener.EnterRoomCallback, IMLVBLiveRoomListener.SendRoomTextMsgCallback {
        public void onError(int c, String i) {
        }

        public void onSuccess() {
        }
    }

    private void send(Activity a, String s) {
        ((TextView) a.findViewById(R.id.et_input_message)).setText(s);
        a.findViewById(R.id.confrim_btn).performClick();
        host.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String url(Activity a) {
        return ((TXCloudVideoView) a.findViewById(R.id.anchor_video_view)).getPlayUrl();
    }

    /**
     * The error dialog lives in an ErrorDialogFragment tagged "loading"; a null message reads as
     * "null".
     */
    private static String errorDialog(Activity a) {
        return "" + shadowOf((AlertDialog) ((ErrorDialogFragment) a.getFragmentManager().findFragmentByTag("loading")).getDialog()).getMessage();
    }

    /**
     * Each row is built through the adapter with no recycled view, so rows are read even when not
     * laid out; a sent "hello" reads "我:hello|".
     */
    private static String rows(Activity a) {
        ListView list = a.findViewById(R.id.im_msg_listview);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            s.append(text(v, R.id.tv_chat_sender)).append(text(v, R.id.tv_chat_content)).append('|');
        }
        return s.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Pairs alternating keys and values into a mutable map; an odd count of arguments throws on
     * the missing value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}

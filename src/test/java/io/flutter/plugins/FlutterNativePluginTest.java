/*
 * Exercises FlutterNativePlugin end to end: each test launches the app through AppHost, sends a
 * method call on the plugin's channel and checks the answer, the toasts, the activity stack and
 * the intent extras the plugin built. Back-end failures come from pointing api.base at a port with
 * no server, or at a second BackendServer that has issued no userSigs. Private state is read by
 * reflection: AppHost's activity stack and the plugin's BIG_INTEGER_PREFIX and LIST_IDENTIFIER
 * constants.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tencent.qcloud.xiaozhibo.activity.CourseDetailActivity;
import com.tencent.qcloud.xiaozhibo.audience.TCAudienceActivity;
import com.tencent.qcloud.xiaozhibo.login.TCUserMgr;
import com.tencent.qcloud.xiaozhibo.main.TCMainActivity;
import com.yihuo.xiaofenya.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;
import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The native channel as the Flutter side calls it, through the launcher that registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterNativePluginTest {

    @Test
    public void launcherRegistersTheChannel() {
        // An answer of true shows that the launcher registered the plugin on its channel.
        assertEquals("success: true", AppHost.launch().call("isEuropeUser", null));
    }

    /** A numeric course id arrives as text; the guest sign-in then opens home; unknown methods are refused. */
    @Test
    public void courseDetailOpensWithExtrasThenGuestGoesHome() {
        AppHost host = AppHost.launch();
        Activity launcher = host.current();
        // course_id is sent as the Integer 3 and must arrive as the text "3" in the intent.
        host.call("pushCourseDetailActivity", args("course_id", 3, "course_title", "风光", "teacher_id", "1"));
        // Looked up anywhere in the stack, because the guest sign-in has since put the home page
        // on top.
        Intent course = find(host, CourseDetailActivity.class).getIntent();
        assertEquals("3 风光 1", course.getStringExtra("course_id") + " " + course.getStringExtra("course_title") + " " + course.getStringExtra("teacher_id"));
        Activity home = host.current();
        // A second TCMainActivity, not the launcher, is now on top.
        assertTrue(home instanceof TCMainActivity && home != launcher);
        assertTrue(TCUserMgr.getInstance().getUserId().startsWith("user_"));
        assertEquals("notImplemented", host.call("nope", null));
        assertNotSame(home, host.current());
    }

    /** A failed guest sign-in toasts its message and opens no home page. */
    @Test
    public void failedGuestSignInToasts() {
        AppHost host = AppHost.launch();
        // Nothing listens on loopback port 1, so the sign-in request cannot connect and its
        // failure message names that address.
        AppHost.against("http://127.0.0.1:1", () -> host.call("isEuropeUser", null));
        assertTrue(AppHost.toasts().toString(), AppHost.toasts().get(0).contains("127.0.0.1:1"));
        assertTrue(host.current().getClass().getName(), host.current() instanceof TCMainActivity);
        // Only the launcher is left on the stack.
        assertEquals(1, ReflectionHelpers.<Deque<?>>getField(host, "activities").size());
    }

    /** The room login signs in with the room's userSig and the decoded prefs, then opens the audience page for result. */
    @Test
    public void liveVideoSignsInAndOpensAudiencePage() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0);
        String big = ReflectionHelpers.getStaticField(FlutterNativePlugin.class, "BIG_INTEGER_PREFIX");
        // One flutter. string set, one flutter. string carrying the big-integer prefix, and one
        // set without the flutter. prefix, so the test can see which stored values the plugin
        // rewrites.
        prefs.edit().putStringSet("flutter.s", Set.of("a")).putString("flutter.n", big + "zz").putStringSet("x", Set.of("b")).commit();
        AppHost host = AppHost.launch();
        Activity launcher = host.current();
        // course_id is sent as an Integer here too.
        assertEquals("success: true", host.call("pushlivevideo", args("roomId", "room101", "userId", "v1", "course_id", 1)));
        assertEquals("[正在加载直播页面，请耐心等待……]", AppHost.toasts().toString());
        Activity page = host.current();
        Intent i = page.getIntent();
        assertEquals(TCAudienceActivity.class, page.getClass());
        // isBuy is read with default true, so a missing extra cannot pass as false.
        assertEquals("1 room101 1 林老师 0 2024-03-08 19:00:00 false", i.getStringExtra("course_id") + " " + i.getStringExtra("group_id") + " "
                + i.getStringExtra("pusher_id") + " " + i.getStringExtra("pusher_name") + " " + i.getStringExtra("member_count") + " "
                + i.getStringExtra("timestamp") + " " + i.getBooleanExtra("isBuy", true));
        assertTrue(i.getStringExtra("play_url").endsWith("/live/room101.flv"));
        // The audience page was started for result from the launcher.
        ShadowActivity.IntentForResult forResult = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(100, forResult.requestCode);
        assertEquals("v1", TCUserMgr.getInstance().getUserId());
        String list = ReflectionHelpers.getStaticField(FlutterNativePlugin.class, "LIST_IDENTIFIER");
        String stored = prefs.getString("flutter.s", "");
        assertTrue(stored.startsWith(list));
        // Flags 0 is Base64.DEFAULT; the rest of the stored string is a Java-serialized list
        // holding "a".
        assertEquals(List.of("a"), new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored.substring(list.length()), 0))).readObject());
        // The key without the flutter. prefix is not rewritten into a string.
        assertFalse(prefs.getAll().get("x") instanceof String);
        // A second call for the same room puts a new audience page on top.
        host.call("pushlivevideo", args("roomId", "room101", "userId", "v1", "course_id", 1));
        assertNotSame(page, host.current());
        assertEquals(TCAudienceActivity.class, host.current().getClass());
    }

    /** A sign-in the back end refuses toasts its message and opens no page. */
    @Test
    public void refusedRoomSignInToasts() throws Exception {
        AppHost host = AppHost.launch();
        Activity launcher = host.current();
        // A second server that has issued no userSigs, so a sign-in by userSig there is refused.
        BackendServer other = BackendServer.start(0);
        String base = System.getProperty("api.base");
        ((FlutterActivity) launcher).send(FlutterNativePlugin.CHANNEL, new MethodCall("pushlivevideo", args("roomId", "room101", "userId", "v2", "course_id", "1")),
                new MethodChannel.Result() {
                    public void success(Object r) {
                    }

                    public void error(String c, String m, Object d) {
                    }

                    public void notImplemented() {
                    }
                });
        // Switched after the send and before settling, so requests made during the send still use
        // the first server while those made while settling go to the other one.
        System.setProperty("api.base", other.baseUrl());
        try {
            host.settle();
        } finally {
            // Restored and stopped in finally, so later tests keep the shared server's address.
            System.setProperty("api.base", base);
            other.stop();
        }
        // Index 1, because the first toast is the loading notice shown when the call arrives.
        assertEquals("登录已失效，请重新登录", AppHost.toasts().get(1));
        assertSame(launcher, host.current());
    }

    /**
     * Takes key, value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException and a key
     * that is not a String throws ClassCastException.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static <T> T find(AppHost host, Class<T> type) {
        // Iterates from the top of the stack down, so the newest matching activity is returned.
        for (ActivityController<?> c : ReflectionHelpers.<Deque<ActivityController<?>>>getField(host, "activities")) {
            if (type.isInstance(c.get())) {
                return type.cast(c.get());
            }
        }
        throw new AssertionError(type);
    }
}

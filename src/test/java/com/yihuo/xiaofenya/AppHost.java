/*
 * One AppHost stands for the device in a test. It keeps the opened activities as a stack of
 * Robolectric controllers with the top one resumed, while one static BackendServer and the
 * api.base system property are shared by every host in the JVM. launch() or create() comes first,
 * since create() destroys the previous host's activities. call(), openCourse() and start() push
 * activities, and settle() turns the app's startActivity intents and finish() calls into pushes
 * and pops. texts(), toasts() and screen() read what is visible for the assertions.
 */
package com.yihuo.xiaofenya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qcloud.xiaozhibo.activity.CourseDetailActivity;
import com.tencent.qcloud.xiaozhibo.main.TCMainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import backend.BackendServer;
import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.FlutterNativePlugin;

/**
 * Does the hosts' part for the start example and the tests: runs the back-end stand-in on a free
 * loopback port, delivers the Flutter side's channel calls, starts each activity the app asks
 * Android to start, and lets the main looper and the network run until the screen settles.
 */
public class AppHost {

    /**
     * Created once per JVM and never stopped here; every host and test shares it.
     */
    private static BackendServer server;

    /**
     * The head of the deque (peek, push, pop) is the top activity; only that one is left resumed.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Actions of intents aimed outside this app, in start order; nothing is started for them.
     */
    private final List<String> startedElsewhere = new ArrayList<>();
    /**
     * The launcher that call() sends through, so call() needs a host made by launch().
     */
    private FlutterActivity flutter;

    private AppHost() {
    }

    /** The back end this JVM's app talks to, started on first use. */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port.
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Set only on first start; against() swaps this same property and restores it to this
            // address.
            System.setProperty("api.base", server.baseUrl());
        }
        return server;
    }

    /** Runs the step with the app pointed at another back end, then points it back at the stand-in. */
    public static void against(String base, Runnable step) {
        System.setProperty("api.base", base);
        try {
            step.run();
        } finally {
            // The finally restores the address even when the step throws, so later steps and tests
            // do not keep the other base.
            System.setProperty("api.base", server().baseUrl());
        }
    }

    /**
     * The most recent host; the next create() closes its activities.
     */
    private static AppHost last;

    /** A host with no activity open yet; the activities the previous host opened are closed. */
    public static AppHost create() {
        server();
        if (last != null) {
            for (ActivityController<? extends Activity> controller : last.activities) {
                try {
                    // Only activities not yet destroyed are torn down, and an
                    // IllegalStateException from one does not stop the rest.
                    if (!controller.get().isDestroyed()) {
                        controller.destroy();
                    }
                } catch (IllegalStateException e) {
                    // Its window outlived the previous test's looper; onDestroy has run.
                }
            }
        }
        last = new AppHost();
        return last;
    }

    /** Starts the launcher, as Android does when the app is opened. */
    public static AppHost launch() {
        AppHost host = create();
        host.flutter = host.start(new Intent(RuntimeEnvironment.getApplication(), TCMainActivity.class));
        // Settling lets the launcher's startup work and anything it starts finish before the host
        // is returned.
        host.settle();
        return host;
    }

    /** Delivers a method call as the Flutter side does, then lets the app settle. */
    public String call(String method, Object arguments) {
        // An array so the callback can write to it; it stays "(no answer)" when the plugin has not
        // answered by the time settle() ends.
        final String[] answer = {"(no answer)"};
        flutter.send(FlutterNativePlugin.CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // The answer as one string, e.g. "success: true", which the tests compare whole.
                answer[0] = "success: " + result;
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[0] = "error: " + code + " " + message;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        settle();
        return answer[0];
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        if (!activities.isEmpty()) {
            // The old top is paused before the new one is set up, so only the new activity ends up
            // resumed.
            activities.peek().pause();
        }
        try {
            // The class comes from the intent's component, so an intent with no component cannot
            // be started here; settle() only passes intents that have one and name this app's
            // package.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create and resume and makes
            // its window visible.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            activities.push(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the user id as the Flutter side does; the course pages send it. */
    public static void user(String id) {
        // Mode 0 is MODE_PRIVATE; commit() writes synchronously, so the value is there before the
        // app reads it, under the flutter. key prefix the Flutter shared_preferences plugin uses.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.xcx_userId", id).commit();
    }

    /** Opens a course page with the extras the app sends, and lets it load. */
    public CourseDetailActivity openCourse(String courseId, String teacherId) {
        CourseDetailActivity page = start(new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("course_id", courseId).putExtra("course_title", "T").putExtra("teacher_id", teacherId));
        settle();
        return page;
    }

    /** The activity on top, the one a user sees. */
    public Activity current() {
        // Needs at least one activity on the stack; on an empty one peek() gives null.
        return activities.peek().get();
    }

    /** Intents the app sent to other apps (the camera, say). */
    public List<String> startedElsewhere() {
        // The live list, which keeps growing as settle() records more intents.
        return startedElsewhere;
    }

    /** Runs the main looper, the network and the activities started meanwhile until nothing moves. */
    public void settle() {
        Application app = RuntimeEnvironment.getApplication();
        // A 15-second cap ends the loop even when requests or intents never stop; the method then
        // returns without any error.
        long end = System.currentTimeMillis() + 15000;
        // Three quiet passes in a row are needed, because one idle pass can fall just before a
        // network answer posts more work to the looper.
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A running OkHttp call keeps the loop going, so its answer arrives before settle()
            // returns.
            boolean busy = OkHttpUtils.CLIENT.dispatcher().runningCallsCount() > 0;
            // Robolectric hands back the newest pending intent first; Android starts the oldest first.
            Deque<Intent> pending = new ArrayDeque<>();
            // Draining newest first and pushing each intent onto the head reverses the order:
            // intents started A then B come back B, A and are iterated A, B.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                pending.push(next);
            }
            for (Intent next : pending) {
                busy = true;
                // Only explicit intents for this app's package are started; implicit ones and
                // those for other packages are recorded by their action.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else {
                    startedElsewhere.add(next.getAction());
                }
            }
            // At most one finishing top is popped per pass, and never the last activity; the one
            // under it is resumed.
            if (activities.size() > 1 && current().isFinishing()) {
                busy = true;
                activities.pop().pause().stop().destroy();
                activities.peek().resume();
            }
            if (busy) {
                quiet = 0;
                try {
                    // The short sleep gives OkHttp's threads and the server thread time to answer
                    // before the next pass.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                quiet++;
            }
        }
    }

    /** Every toast shown so far, oldest first. */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The shadow keeps the toast's text in a field named text, which is read by
            // reflection.
            texts.add(ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        return texts;
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not shown is skipped with its whole subtree; isShown also needs every
        // ancestor visible and the view attached.
        if (!view.isShown()) {
            return texts;
        }
        // Empty texts are left out; a TextView that is also a ViewGroup would add its own text
        // before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * What a person sees and has seen: each activity still open, the resumed one last, with its
     * texts; an open dialog's texts; the toasts.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        // descendingIterator walks from the bottom of the stack up, so the resumed activity is
        // printed last.
        for (java.util.Iterator<ActivityController<? extends Activity>> it = activities.descendingIterator(); it.hasNext(); ) {
            Activity activity = it.next().get();
            out.append(activity == current() ? "resumed" : "paused").append(" activity: ").append(activity.getClass().getName()).append('\n');
            for (String text : texts(activity.getWindow().getDecorView())) {
                out.append("  text: ").append(text).append('\n');
            }
        }
        // Only the newest dialog is read, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            for (String text : texts(dialog.getWindow().getDecorView())) {
                out.append("  dialog: ").append(text).append('\n');
            }
        }
        for (String text : toasts()) {
            out.append("toast: ").append(text).append('\n');
        }
        for (String action : startedElsewhere) {
            out.append("started elsewhere: ").append(action).append('\n');
        }
        return out.toString();
    }
}

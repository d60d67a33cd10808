/*
 * Checks how VpSwipeRefreshLayout decides who owns a drag: each test sends a down and then moves
 * through onInterceptTouchEvent, sized in multiples of the touch slop, and reads whether the
 * layout takes the gesture.
 */
package com.tencent.qcloud.xiaozhibo.custom_views;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The refresh layout around a sideways-scrolling child, as the README's example lays it out. */
@RunWith(RobolectricTestRunner.class)
public class VpSwipeRefreshLayoutTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final VpSwipeRefreshLayout layout = new VpSwipeRefreshLayout(ctx, null);
    /**
     * The system touch slop for this context; every move below is a multiple of it, so the tests
     * hold on any screen density.
     */
    private final int s = ViewConfiguration.get(ctx).getScaledTouchSlop();

    private boolean on(int action, int x, int y) {
        // Down time, event time and meta state are all 0; only the action and position vary, and
        // the layout's intercept answer is returned.
        return layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void sidewaysDragIsTheChildsAndPullIsTheLayouts() {
        layout.addView(new View(ctx));
        on(ACTION_DOWN, 0, 0);
        // Move (3s, 2s) has the larger sideways part, so the layout must leave the gesture to the
        // child.
        assertFalse(on(ACTION_MOVE, 3 * s, 2 * s));
        on(ACTION_DOWN, 0, 0);
        // After a new down, a straight vertical move of 3s is taken by the layout.
        assertTrue(on(ACTION_MOVE, 0, 3 * s));
    }

    /** A gesture once sideways stays with the child; a new one starts undecided. */
    @Test
    public void sidewaysGestureStaysWithChildUntilNextDown() {
        layout.addView(new View(ctx));
        on(ACTION_DOWN, 0, 0);
        assertFalse(on(ACTION_MOVE, 2 * s, 0));
        // A vertical move of 5s after a sideways start is still not taken, because this gesture
        // already went sideways.
        assertFalse(on(ACTION_MOVE, 2 * s, 5 * s));
        on(ACTION_UP, 2 * s, 5 * s);
        on(ACTION_DOWN, 0, 0);
        // After a new down, (3s, 4s) is mostly vertical and is taken, so the earlier sideways
        // decision did not carry over.
        assertTrue(on(ACTION_MOVE, 3 * s, 4 * s));
    }
}

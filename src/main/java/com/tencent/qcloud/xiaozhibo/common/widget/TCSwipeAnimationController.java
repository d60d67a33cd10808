/*
 * Tracks one touch from down to up. For a move that is mostly horizontal and longer than the touch
 * slop, it animates the view's horizontal offset. setAnimationView must be called before the first
 * swipe.
 */
package com.tencent.qcloud.xiaozhibo.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Slides the control layer out to the right on a right swipe and back in on a left swipe.
 */
public class TCSwipeAnimationController {
    private final int touchSlop;
    private View animationView;
    private float downX;
    private float downY;

    public TCSwipeAnimationController(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAnimationView(View view) {
        animationView = view;
    }

    /** Returns true for the gesture's down event and for a handled horizontal swipe. */
    public boolean processEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Short or mostly vertical moves are left alone: with a slop of 24px, dx 100 with
                // dy 30 counts, but dx 20, or dx 50 with dy 80, does not.
                if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
                    return false;
                }
                // A right swipe moves the view a full width to the right, out of sight; a left
                // swipe returns it to offset 0.
                animationView.animate().translationX(dx > 0 ? animationView.getWidth() : 0).start();
                return true;
            default:
                return false;
        }
    }
}

/*
 * Keeps the pull-to-refresh layout from taking sideways swipes away from a horizontally scrolling
 * child. onInterceptTouchEvent records where each press starts. Once the finger has moved past the
 * touch slop, and further along X than Y, it marks the gesture as a horizontal drag and stops
 * intercepting until the next press.
 */
package com.tencent.qcloud.xiaozhibo.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {


    //按下的X位置
    private float startX;
    //按下的Y位置
    private float startY;

    /**
     * System touch slop in pixels, read once per instance; moves at or below it never count as a
     * horizontal drag.
     */
    private final int mTouchSlop;
    //是否在拖拽
    private boolean mIsVpDragger;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        mTouchSlop=ViewConfiguration.get(context).getScaledTouchSlop();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY= event.getY();
                startX= event.getX();
                mIsVpDragger=false;

                break;
            case MotionEvent.ACTION_MOVE:
                //已经在拖拽时则不用在拦截了
                if (mIsVpDragger) {
                    return false;
                }
                float endY=event.getY();
                float endX=event.getX();
                float distanceX = Math.abs(endX- startX);
                float  distanceY = Math.abs(endY- startY);
                // Example: with a slop of 16, a move of 30 along X and 10 along Y is treated as a
                // sideways drag, while 30 along X and 40 along Y is left to the refresh layout.
                if(distanceX>mTouchSlop&&distanceX>distanceY){//x轴移动的距离大于Y轴移动的距离
                    mIsVpDragger = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
        }


        return super.onInterceptTouchEvent(event);
    }


    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);


    }
}

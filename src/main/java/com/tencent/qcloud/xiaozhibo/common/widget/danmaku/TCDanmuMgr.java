/*
 * Forwards bullet comments and lifecycle calls to a danmaku view. That view is set through
 * setDanmakuView, which must be called before any other method.
 */
package com.tencent.qcloud.xiaozhibo.common.widget.danmaku;

import android.content.Context;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Bullet comments of the live room: puts each comment, as "nickname: text", on the danmaku view
 * and follows the activity's pause, resume and destroy.
 */
public class TCDanmuMgr {
    private IDanmakuView mDanmakuView;

    /**
     * The context is not kept.
     */
    public TCDanmuMgr(Context context) {
    }

    public void setDanmakuView(IDanmakuView danmakuView) {
        mDanmakuView = danmakuView;
    }

    /** The avatar is not drawn. */
    public void addDanmu(String avatar, String nickname, String text) {
        mDanmakuView.addDanmaku(nickname + ": " + text);
    }

    public void resume() {
        mDanmakuView.resume();
    }

    public void pause() {
        mDanmakuView.pause();
    }

    public void destroy() {
        mDanmakuView.release();
    }
}

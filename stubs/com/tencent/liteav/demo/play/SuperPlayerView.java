package com.tencent.liteav.demo.play;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the video player view: draws nothing and keeps the URL it was asked to play and
 * whether it is playing or paused.
 */
public class SuperPlayerView extends FrameLayout {
    private String playUrl;
    private boolean playing;
    private OnSuperPlayerViewCallback callback;

    public SuperPlayerView(Context context) {
        super(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playWithModel(SuperPlayerModel model) {
        playUrl = model.url;
        playing = true;
    }

    /**
     * The callback is only stored here and this view never calls it; the real player calls it when
     * the screen mode changes.
     */
    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    public OnSuperPlayerViewCallback getPlayerViewCallback() {
        return callback;
    }

    /** Stops and forgets the URL. */
    public void resetPlayer() {
        playUrl = null;
        playing = false;
    }

    public void onPause() {
        playing = false;
    }

    /** Plays again if there is a URL. */
    public void onResume() {
        playing = playUrl != null;
    }

    /** The URL last asked for, or null after resetPlayer. */
    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Screen-mode events of the player. */
    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();
    }
}

package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the video SDK's live video view: draws nothing and keeps the URL it is playing.
 */
public class TXCloudVideoView extends FrameLayout {
    private String playUrl;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Margins of the SDK's debug log overlay; the stand-in has no overlay. */
    public void setLogMargin(float left, float right, float top, float bottom) {
    }

    public void play(String url) {
        playUrl = url;
    }

    public void stop() {
        playUrl = null;
    }

    /** The URL being played, or null when stopped. */
    public String getPlayUrl() {
        return playUrl;
    }
}

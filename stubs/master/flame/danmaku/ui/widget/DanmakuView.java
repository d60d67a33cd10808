package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Stand-in for the bullet-comment renderer: draws nothing, keeps the comments it was given and
 * whether it is paused or released.
 */
public class DanmakuView extends View implements IDanmakuView {
    private final List<String> comments = new ArrayList<>();
    private boolean paused;
    private boolean released;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addDanmaku(String text) {
        comments.add(text);
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void release() {
        // This only sets a flag, while the library's release also stops its drawing thread.
        released = true;
    }

    public List<String> getComments() {
        return comments;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isReleased() {
        return released;
    }
}

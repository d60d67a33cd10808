package master.flame.danmaku.controller;

/**
 * Stand-in for the bullet-comment renderer's view interface.
 */
public interface IDanmakuView {

    void setVisibility(int visibility);

    /** Shows one comment line. */
    void addDanmaku(String text);

    void pause();

    void resume();

    /** Frees the renderer; it is not used again. */
    void release();
}

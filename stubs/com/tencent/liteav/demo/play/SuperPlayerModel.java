package com.tencent.liteav.demo.play;

/**
 * Stand-in for the video player's source description: the URL to play.
 */
public class SuperPlayerModel {
    public String url;
}

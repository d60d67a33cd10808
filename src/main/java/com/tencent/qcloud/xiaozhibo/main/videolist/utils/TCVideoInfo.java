/*
 * Holds one live room's data in public fields with no behaviour; counts are ints and times are
 * kept as text.
 */
package com.tencent.qcloud.xiaozhibo.main.videolist.utils;

/**
 * A live room as the audience page is opened with it.
 */
public class TCVideoInfo {
    public String userId;
    public String teacher_id;
    public String playUrl;
    public String nickname;
    public String avatar;
    public String frontCover;
    public int likeCount;
    public int viewerCount;
    public String groupId;
    public boolean livePlay;
    public String fileId;
    public String createTime;
    public String title;
}

/*
 * Groups a sender's id, nickname and avatar in public fields, all of which the one constructor
 * sets.
 */
package com.tencent.qcloud.xiaozhibo.common.msg;

/**
 * The sender of a live room message.
 */
public class TCSimpleUserInfo {
    public String userid;
    public String nickname;
    public String avatar;

    public TCSimpleUserInfo(String userid, String nickname, String avatar) {
        this.userid = userid;
        this.nickname = nickname;
        this.avatar = avatar;
    }
}

/*
 * Holds userId, userSig, roomId and boliuUrl alongside teacher and course strings, plus an isBuy
 * boolean; no logic.
 */
package com.tencent.bean;

public class IMLoginBean {

    public String userId;
    public String userSig;
    public String roomId;
    public String boliuUrl;
    public String teacher_pic;
    public String teacher_name;
    public String teacher_id;
    public String notice;
    public String course_title;
    public String teacher_info;
    public String course_start_time;

    public boolean isBuy;
}

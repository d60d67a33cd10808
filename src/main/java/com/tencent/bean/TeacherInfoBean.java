/*
 * Holds five teacher strings: id, name, picture, info and mark.
 */
package com.tencent.bean;

public class TeacherInfoBean {

    public String teacher_id;
    public String teacher_name;
    public String teacher_pic;
    public String teacher_info;
    public String teacher_mark;

}

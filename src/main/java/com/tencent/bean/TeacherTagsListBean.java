/*
 * Pairs a tag name with a tag picture string, with no logic.
 */
package com.tencent.bean;

public class TeacherTagsListBean {

    public String tag_name;
    public String tag_pic;


}

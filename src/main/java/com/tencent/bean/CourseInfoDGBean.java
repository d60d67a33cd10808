/*
 * Holds a course picture, fee, teacher, item list and tags; isBuy is package-private, unlike the
 * other fields.
 */
package com.tencent.bean;

import java.util.List;

public class CourseInfoDGBean {


    public String top_course_pic;

    public String course_fee;

    public TeacherInfoBean teacherInfo;
    boolean isBuy;
    public List<DGListBean> list;
    public List<TeacherTagsListBean> tags;


}

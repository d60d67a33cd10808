/*
 * Combines teacher info, a count, tags, and course entries that reuse CourseListBean.DataBean.
 */
package com.tencent.bean;

import java.util.List;

public class GetTeacherInfoBean {

    public TeacherInfoBean teacherInfo;
    public int allCount;
    public List<CourseListBean.DataBean> courseList;
    public List<TeacherTagsListBean> tags;


}

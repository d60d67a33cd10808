/*
 * Holds course description data next to the fee, buy flag, tags and teacher info. The nested
 * DescBean pairs a brief text with a URL string.
 */
package com.tencent.bean;

import java.util.List;

public class CourseInfoDescBean {

    public String top_course_pic;
    public String course_fee;
    public boolean isBuy;

    public DescBean desc;

    public List<TeacherTagsListBean> tags;

    public TeacherInfoBean teacherInfo;


    public static class DescBean {
        public String course_brief_info;
        public String course_brief_info_url;
    }


}

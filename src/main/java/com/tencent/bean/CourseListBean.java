/*
 * Holds a list of course entries in data together with an allCount number. Each DataBean keeps its
 * ids, times, fee and person count as strings; only isNew is boolean.
 */
package com.tencent.bean;

import java.util.List;

public class CourseListBean {


    public int allCount;
    public List<DataBean> data;

    public static class DataBean {

        public String course_id;
        public String teacher_id;
        public String course_title;
        public String course_fee;
        public String course_content;
        public String course_start_time;
        public String course_end_time;
        public String course_room;
        public String course_pic;
        public String course_duration;
        public String teacher_name;
        public String course_brief_info;
        public String teacher_pic;
        public String course_person_nums;
        public boolean isNew;

    }
}

/*
 * Groups buyer entries with a course picture, fee, total count and buy flag.
 */
package com.tencent.bean;

import java.util.List;

public class CourseInfoBuyUsersBean {

    public String top_course_pic;
    public String course_fee;
    public List<CourseInfoBuyUserBean> list;
    public int allcount;

    public boolean isBuy;

}

/*
 * Pairs a time string with a name string, with no logic.
 */
package com.tencent.bean;

/**
 * 课程大纲bean
 */
public class CourseOutlineItemBean {

    public String time;
    public String name;

}

/*
 * Builds each back-end endpoint by appending its path to one base address, which is read once per
 * instance.
 */
package com.tencent.qcloud.xiaozhibo.common.utils;

/**
 * The back end's addresses, all on one base address: the system property "api.base", by default
 * this machine's port 8080.
 */
public class ApiUrlUtils {

    /**
     * Read when an instance is built, so changing the property later affects only new instances.
     * It must stay declared above the URL fields, because field initialisers run in order.
     */
    private final String base = System.getProperty("api.base", "http://127.0.0.1:8080");

    public String IMUserLogin = base + "/IMUserLogin";
    public String CourseInfoDesc = base + "/CourseInfoDesc";
    public String AddOrder = base + "/AddOrder";
    public String GetOrderDetail = base + "/GetOrderDetail";
    public String CourseInfoDG = base + "/CourseInfoDG";
    public String CourseInfoBuyUsers = base + "/CourseInfoBuyUsers";
    public String GetCourseListUrl = base + "/GetCourseList";
    public String GetTeacherInfo = base + "/GetTeacherInfo";
    public String Login = base + "/Login";
    public String LoginByUserSig = base + "/LoginByUserSig";
}

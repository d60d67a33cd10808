/*
 * Holds one buyer entry; each of its six fields is a String.
 */
package com.tencent.bean;

public class CourseInfoBuyUserBean {

    public String userid;
    public String unionid;
    public String logo;
    public String nick;
    public String phone_number;
    public String mark;

}

package com.tencent.bean;

import e.k.b.t.c_2;

/**
 * 微信bean
 */

public class WXPayBean {

    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    /**
     * "package" is a Java keyword and cannot be a field name. So the field is named packageX and
     * its annotation carries the literal "package".
     */
    @c_2("package")
    public String packageX;
    public String sign;
    public String orderid;
    public String appid;
}

/*
 * Holds payment request values; every field is a String.
 */
package com.tencent.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信bean
 */

public class WXPayBean {

    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    /**
     * package is a Java keyword and can't be a field name, so Gson maps the "package" key onto
     * packageX.
     */
    @SerializedName("package")
    public String packageX;
    public String sign;
    public String orderid;
    public String appid;
}

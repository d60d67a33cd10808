/*
 * Holds a message and a success flag as public fields, with no logic.
 */
package com.tencent.bean;

public class BaseBean {
    public String msg;
    public boolean isSuccess;
}

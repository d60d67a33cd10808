/*
 * Event payload pairing an integer code with a message and an arbitrary object. The constants are
 * the known codes. The field defaults of -1 and the empty message are always overwritten by the
 * only constructor.
 */
package com.tencent.bean;

public class EventEntity {

    public static final int COURSE_BUYED_USERS_NUM = 1001; // 接受课程已购买用户数量
    public static final int COURSE_DETAIL_PLAY_URL = 1002; // 课程回放视频链接
    public static final int COURSE_DETAIL_SHOW_PROGRESS = 1003; // 课程详情显示全屏弹框进度条
    public static final int COURSE_DETAIL_HIDE_PROGRESS = 1004; // 课程详情隐藏全屏弹框进度条

    public static final int WX_PAY_RESULT_CODE = 5001; // 微信支付结果

    public int code = -1;
    public String message = "";
    public Object object;
    public EventEntity(int code, String message, Object obj) {
        this.code = code;
        this.message = message;
        this.object = obj;
    }


}

package com.tencent.liteav.demo.lvb.liveroom.roomutil.commondef;

/**
 * Stand-in for the live-room SDK's viewer description; the stand-in service sends none.
 */
public class AudienceInfo {
}

package com.tencent.liteav.demo.lvb.liveroom.roomutil.commondef;

/**
 * Stand-in for the live-room SDK's anchor description; the stand-in service has no anchors.
 */
public class AnchorInfo {
}

package com.tencent.liteav.demo.lvb.liveroom;

import android.os.Bundle;

import com.tencent.liteav.demo.lvb.liveroom.roomutil.commondef.AnchorInfo;
import com.tencent.liteav.demo.lvb.liveroom.roomutil.commondef.AudienceInfo;

/**
 * Stand-in for the live-room SDK's event listener and its result callbacks. The events do nothing
 * by default, so a listener overrides only those it needs.
 */
public interface IMLVBLiveRoomListener {

    /**
     * These events have empty default bodies here; in the SDK they are abstract, so a listener
     * there implements every one.
     */
    default void onDebugLog(String log) {
    }

    default void onError(int errorCode, String errorMsg, Bundle extraInfo) {
    }

    default void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
    }

    default void onRoomDestroy(String roomId) {
    }

    default void onKickoutJoinAnchor() {
    }

    default void onAnchorEnter(AnchorInfo anchorInfo) {
    }

    default void onAnchorExit(AnchorInfo anchorInfo) {
    }

    default void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason) {
    }

    default void onRequestRoomPK(AnchorInfo anchorInfo) {
    }

    default void onQuitRoomPK(AnchorInfo anchorInfo) {
    }

    default void onAudienceEnter(AudienceInfo audienceInfo) {
    }

    default void onAudienceExit(AudienceInfo audienceInfo) {
    }

    default void onRecvRoomTextMsg(String roomid, String userid, String userName, String userAvatar, String text) {
    }

    default void onRecvRoomCustomMsg(String roomid, String userid, String userName, String userAvatar, String cmd, String message) {
    }

    interface EnterRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface ExitRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface SendRoomTextMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface SendRoomCustomMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }
}

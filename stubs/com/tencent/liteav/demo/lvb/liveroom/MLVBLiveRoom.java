package com.tencent.liteav.demo.lvb.liveroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.demo.lvb.liveroom.roomutil.misc.NameGenerator;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the live-room SDK: an in-memory room service. Each instance is one member with its
 * own user id; a message sent in a room reaches every other member of it. Listeners and callbacks
 * are called on the main thread.
 */
public class MLVBLiveRoom {
    private static final Map<String, List<MLVBLiveRoom>> ROOMS = new HashMap<>();
    private static MLVBLiveRoom sInstance;

    private final String userId = NameGenerator.getRandomUserID();
    private String nickname;
    private String avatar;
    private IMLVBLiveRoomListener listener;
    private String roomId;
    private List<MLVBLiveRoom> room;    // members of the room joined, null when in none
    private TXCloudVideoView videoView;

    public static synchronized MLVBLiveRoom sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MLVBLiveRoom();
        }
        return sInstance;
    }

    /** A member of its own, e.g. another viewer in the same process. */
    public MLVBLiveRoom() {
    }

    public void setSelfProfile(String nickname, String avatar) {
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public void setListener(IMLVBLiveRoomListener listener) {
        this.listener = listener;
    }

    /** Plays playUrl on the view (may be null) and joins the room of groupId. */
    public void enterRoomurl(String playUrl, String groupId, TXCloudVideoView view, IMLVBLiveRoomListener.EnterRoomCallback cb) {
        videoView = view;
        if (view != null) {
            view.play(playUrl);
        }
        roomId = groupId;
        room = ROOMS.computeIfAbsent(groupId, k -> new ArrayList<>());
        room.add(this);
        // Entering always succeeds here and reaches only members in this process; the SDK joins
        // through its servers and can report onError instead.
        post(cb::onSuccess);
    }

    public void sendRoomTextMsg(String msg, IMLVBLiveRoomListener.SendRoomTextMsgCallback cb) {
        String rid = roomId, nick = nickname, face = avatar;
        if (deliver(l -> l.onRecvRoomTextMsg(rid, userId, nick, face, msg))) {
            post(cb::onSuccess);
        } else {
            post(() -> cb.onError(-1, "not in a room"));
        }
    }

    /** cb may be null. */
    public void sendRoomCustomMsg(String cmd, String msg, IMLVBLiveRoomListener.SendRoomCustomMsgCallback cb) {
        String rid = roomId, nick = nickname, face = avatar;
        boolean sent = deliver(l -> l.onRecvRoomCustomMsg(rid, userId, nick, face, cmd, msg));
        if (cb == null) {
            return;
        }
        if (sent) {
            post(cb::onSuccess);
        } else {
            post(() -> cb.onError(-1, "not in a room"));
        }
    }

    /** Leaves the room and stops the view. */
    public void exitRoom(IMLVBLiveRoomListener.ExitRoomCallback cb) {
        if (room != null) {
            room.remove(this);
        }
        room = null;
        roomId = null;
        if (videoView != null) {
            videoView.stop();
            videoView = null;
        }
        post(cb::onSuccess);
    }

    /** Posts the message to the listener of every other member of this member's room; false when in none. */
    private boolean deliver(Consumer<IMLVBLiveRoomListener> message) {
        if (room == null) {
            return false;
        }
        for (MLVBLiveRoom member : room) {
            if (member != this) {
                post(() -> {
                    if (member.listener != null) {
                        message.accept(member.listener);
                    }
                });
            }
        }
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

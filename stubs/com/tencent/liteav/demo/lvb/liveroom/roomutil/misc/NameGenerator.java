package com.tencent.liteav.demo.lvb.liveroom.roomutil.misc;

import java.util.UUID;

/**
 * Stand-in for the live-room SDK's user id generator.
 */
public class NameGenerator {

    /** A new random id on each call. */
    public static String getRandomUserID() {
        return "user_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }
}

/*
 * Writes each reported event as a single info line under the tag TCELKReportMgr, giving the
 * action, user, code and message.
 */
package com.tencent.qcloud.xiaozhibo.common.report;

import android.util.Log;

/**
 * Event reporting: writes each event to the log; there is no reporting server.
 */
public class TCELKReportMgr {
    private static final String TAG = "TCELKReportMgr";
    private static final TCELKReportMgr INSTANCE = new TCELKReportMgr();

    public static TCELKReportMgr getInstance() {
        return INSTANCE;
    }

    /** The last argument (a callback in other uses) is ignored. */
    public void reportELK(String action, String userId, long code, String msg, Object callback) {
        Log.i(TAG, action + " user=" + userId + " code=" + code + " msg=" + msg);
    }
}

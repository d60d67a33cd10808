/*
 * Holds static dialog helpers for the live room screens.
 */
package com.tencent.qcloud.xiaozhibo.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Small UI helpers of the live room.
 */
public class TCUtils {

    /** Tells the user the account signed in elsewhere; OK finishes the activity. */
    public static void showKickOut(final Context context) {
        // The dialog cannot be cancelled, so neither back nor an outside tap dismisses it. The
        // context must be an Activity, because the button casts it to one in order to finish it.
        new AlertDialog.Builder(context)
                .setMessage("您的帐号已在其他地方登录")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    ((Activity) context).finish();
                })
                .show();
    }
}

/*
 * Turns dp into whole pixels: for example, 10dp at density 2.75 gives 27.5, which rounds to 28.
 */
package com.tencent.qcloud.xiaozhibo.common.utils;

import android.content.res.Resources;

/**
 * Converts dp to pixels on the system display density.
 */
public class DensityUtil {

    public int dip2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

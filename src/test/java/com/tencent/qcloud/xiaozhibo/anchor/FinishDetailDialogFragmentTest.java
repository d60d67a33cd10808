/*
 * Shows FinishDetailDialogFragment over a bare Activity with time, heart count and member count as
 * string arguments, then checks the dialog's texts in order. A back press followed by draining the
 * looper leaves the dialog showing, so it cannot be cancelled that way. Its button both dismisses
 * the dialog and finishes the hosting activity.
 */
package com.tencent.qcloud.xiaozhibo.anchor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.yihuo.xiaofenya.AppHost;
import com.yihuo.xiaofenya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The end-of-lesson dialog, shown as the README's example shows it. */
@RunWith(RobolectricTestRunner.class)
public class FinishDetailDialogFragmentTest {

    @Test
    public void showsTotalsCannotBeCancelledAndButtonClosesPage() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FinishDetailDialogFragment f = new FinishDetailDialogFragment();
        Bundle args = new Bundle();
        args.putString("time", "01:05:00");
        args.putString("heartCount", "12");
        args.putString("totalMemberCount", "30");
        f.setArguments(args);
        f.show(a.getFragmentManager(), "detail");
        // Draining the main looper runs the pending fragment transaction, so getDialog() is not
        // null below.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = f.getDialog();
        assertEquals(List.of("01:05:00", "12", "30", "返回"), AppHost.texts(d.getWindow().getDecorView()));
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isShowing());
        d.findViewById(R.id.anchor_btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }
}

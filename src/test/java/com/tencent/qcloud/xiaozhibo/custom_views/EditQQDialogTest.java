/*
 * Checks EditQQDialog in two ways: as the course page's buy button opens it, with a new order on
 * the AppHost server as the result, and on its own over a bare Activity, with a listener that
 * records which callback ran. Only the latest dialog and toast are inspected.
 */
package com.tencent.qcloud.xiaozhibo.custom_views;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.yihuo.xiaofenya.AppHost;
import com.yihuo.xiaofenya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

/** The QQ dialog, as the course page's buy button uses it. */
@RunWith(RobolectricTestRunner.class)
public class EditQQDialogTest {

    @Test
    public void buyButtonAsksForQq() {
        AppHost.user("u03");
        AppHost host = AppHost.create();
        host.openCourse("1", "1").findViewById(R.id.tv_buy).performClick();
        // The texts come in order title, notice, confirm, and the field's hint asks for the
        // number.
        EditQQDialog d = (EditQQDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("购买须知", "本产品为虚拟内容，一经购买成功，概不退款，敬请谅解", "确定"), AppHost.texts(d.getWindow().getDecorView()));
        EditText et = d.findViewById(R.id.et_dialog);
        assertEquals("请输入QQ号", et.getHint().toString());
        // An empty field gives the toast and keeps the dialog up; after a number is entered, OK
        // closes it and the server's last order id changes.
        d.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("QQ号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        String before = AppHost.server().lastOrderId();
        et.setText("12345");
        d.findViewById(R.id.btn_dialog_ok).performClick();
        host.settle();
        assertFalse(d.isShowing());
        assertNotEquals(before, AppHost.server().lastOrderId());
    }

    /** Cancel only tells the listener; OK does nothing while the field is hidden. */
    @Test
    public void cancelTellsListenerOnlyAndHiddenFieldDisablesOk() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new ArrayList<>();
        EditQQDialog d = new EditQQDialog(a);
        d.setOnBtnClickListener(new EditQQDialog.OnBtnClickListener() {
            public void onOkClick(String text) { got.add(text); }
            public void onCancleClick() { got.add("cancel"); }
        });
        d.show();
        // Cancel reaches the listener but leaves the dialog showing; the later OK with "7" records
        // nothing.
        d.findViewById(R.id.btn_dialog_cancle).performClick();
        ((EditText) d.findViewById(R.id.et_dialog)).setText("7");
        d.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals(List.of("cancel"), got);
        assertTrue(d.isShowing());
    }
}

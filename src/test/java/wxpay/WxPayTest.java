/*
 * Tests WxPay through the course page's buy flow and directly through its Builder and
 * handleResponse. With no WeChat app installed under Robolectric, every complete pay request stops
 * at the install check and toasts NO_WECHAT. The second test shows that a callback set on a
 * Builder receives one pay answer; a later answer reaches it only after the callback is set again.
 */
package wxpay;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.tencent.bean.WXPayBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yihuo.xiaofenya.AppHost;
import com.yihuo.xiaofenya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

/** WeChat pay as the course page's buy flow calls it, then its checks and answers. */
@RunWith(RobolectricTestRunner.class)
public class WxPayTest {
    private static final String NO_WECHAT = "检测到您未安装微信或您的微信版本过低，请检查！";

    /**
     * A pay answer with only the error code set.
     */
    private static PayResp resp(int code) {
        PayResp r = new PayResp();
        r.errCode = code;
        return r;
    }

    @Test
    public void buyingWithoutWeChatLeavesOrderUnpaid() {
        // Stored before launch so that the course page has a user id to send.
        AppHost.user("u04");
        AppHost host = AppHost.launch();
        host.openCourse("2", "2").findViewById(R.id.tv_buy).performClick();
        var d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_dialog)).setText("888");
        d.findViewById(R.id.btn_dialog_ok).performClick();
        // Settling lets the order request answer and the pay attempt run.
        host.settle();
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        host.call("wxpay", new HashMap<>(Map.of("type", 5)));
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
    }

    /** Missing parts refuse to pay; each pay code reaches its callback once; other types are ignored. */
    @Test
    public void payChecksPartsAndHandsEachCodeOnce() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new ArrayList<>();
        WxPay.PayCallback cb = new WxPay.PayCallback() {
            public void onPaySuccess(int c) { got.add("ok" + c); }
            public void onPayFailure(int c) { got.add("fail" + c); }
            public void onPayCancel(int c) { got.add("cancel" + c); }
        };
        // With no activity the pay is refused without a toast.
        assertNull(new WxPay.Builder().setCallback(cb).pay());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(new WxPay.Builder().setActivity(a).setCallback(null).pay());
        assertEquals("mOnWxPayCallback不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(new WxPay.Builder().setActivity(a).setCallback(cb).pay());
        assertEquals("reqBean不能为空", ShadowToast.getTextOfLatestToast());
        WXPayBean bean = new WXPayBean();
        bean.appid = "wx1";
        // A bean with an appid passes the checks, then the WeChat check fails, toasts and reports
        // code 999 to the callback.
        assertNull(new WxPay.Builder().setActivity(a).setPayBean(bean).setCallback(cb).pay());
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        // An answer that is not a PayResp is ignored.
        WxPay.handleResponse(new SendAuth.Resp());
        WxPay.handleResponse(resp(0));
        // The callback was used up by the 0 answer, so this -1 is dropped.
        WxPay.handleResponse(resp(-1));
        // Setting the callback on a new Builder arms it again, so the next -1 arrives.
        new WxPay.Builder().setCallback(cb);
        WxPay.handleResponse(resp(-1));
        new WxPay.Builder().setCallback(cb);
        WxPay.handleResponse(resp(-2));
        assertEquals(List.of("fail999", "ok0", "fail-1", "cancel-2"), got);
    }
}

/*
 * Starts a WeChat payment through the open SDK and routes its result to one caller-supplied
 * callback. A Builder gathers an Activity, a payment bean and a callback, then pay() validates
 * them, copies the bean's fields into a PayReq and sends it. The callback sits in one static field
 * shared by all builders, so a later setCallback replaces an earlier one. handleResponse
 * dispatches a pay response to that callback and then clears it. setActivity must run before
 * setPayBean, because it creates the API object that setPayBean registers with.
 */
package wxpay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.bean.WXPayBean;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPay {
    /**
     * Shared by every Builder and by handleResponse, and cleared once a pay response is handled.
     */
    private static PayCallback callback;

    /**
     * True when the installed WeChat reports an API level at or above the SDK's pay threshold;
     * pay() refuses to send otherwise.
     */
    private static boolean isWxAppSupported(IWXAPI msgApi) {
        return msgApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * 微信支付回调接口
     */
    public interface PayCallback {
        /**
         * 支付成功
         */
        void onPaySuccess(int errCode);

        /**
         * 支付失败
         */
        void onPayFailure(int errCode);

        /**
         * 支付取消
         */
        void onPayCancel(int errCode);
    }

    public static void handleResponse(BaseResp resp) {
        //COMMAND_PAY_BY_WX  5 支付类型
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && callback != null) {
            // Error codes other than these three reach no callback method, yet the callback is
            // still cleared below.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:  //支付成功
                    callback.onPaySuccess(resp.errCode);
                    break;
                case BaseResp.ErrCode.ERR_COMM: //支付出错
                    callback.onPayFailure(resp.errCode);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: //支付取消
                    callback.onPayCancel(resp.errCode);
                    break;
            }
            // Cleared so that one callback answers one pay response; responses of other types
            // leave it in place.
            callback = null;
        }
    }

    /**
     * 参数缺失时使用的异常
     */
    private static class PayException extends Exception {
        public PayException(String msg) {
            super(msg);
        }
    }

    public static class Builder {
        private WXPayBean payBean;
        private PayReq payReq = new PayReq();
        private IWXAPI api;
        private Activity activity;

        /**
         * 设置Activity
         */
        public Builder setActivity(Activity activity) {
            this.activity = activity;
            //注册API
            api = WXAPIFactory.createWXAPI(activity, null);
            return this;
        }

        /**
         * 设置订单bean
         */
        public Builder setPayBean(WXPayBean payBean) {
            //向微信注册
            api.registerApp(payBean.appid);

            // Only the first bean's appid is kept; later beans with a different appid do not
            // overwrite it.
            if (TextUtils.isEmpty(WxConfig.appId)) {
                WxConfig.appId = payBean.appid;
            }
            this.payBean = payBean;
            return this;
        }

        /**
         * 设置支付回调
         */
        public Builder setCallback(PayCallback callback) {
            WxPay.callback = callback;
            return this;
        }

        /**
         * 微信下单
         */
        public WxPay pay() {
            // Checks run in this order: activity, callback, bean, WeChat support; the first
            // failure returns null and the later checks are skipped.
            if (activity == null) {
                try {
                    throw new PayException("-->Activity不能为空");
                } catch (PayException e) {
                    e.printStackTrace();
                }
                return null;
            }

            if (WxPay.callback == null) {
                Toast.makeText(activity, "mOnWxPayCallback不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }

            if (payBean == null) {
                Toast.makeText(activity, "reqBean不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }

            // When WeChat is missing or too old, the callback receives failure code 999 before
            // null is returned.
            if (!isWxAppSupported(api)) {
                Toast.makeText(activity, "检测到您未安装微信或您的微信版本过低，请检查！", Toast.LENGTH_SHORT).show();
                if (WxPay.callback != null) {
                    WxPay.callback.onPayFailure(999);
                }
                return null;
            }

            payReq.appId = payBean.appid;
            payReq.partnerId = payBean.partnerid;
            payReq.prepayId = payBean.prepayid;
            payReq.packageValue = payBean.packageX;
            payReq.nonceStr = payBean.noncestr;
            payReq.timeStamp = payBean.timestamp;
            payReq.sign = payBean.sign;
            api.sendReq(payReq);

            // The returned WxPay holds no state; the outcome arrives later through handleResponse.
            return new WxPay();
        }
    }

}

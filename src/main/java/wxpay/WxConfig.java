/*
 * Process-wide app id, filled by the pay builder only while empty.
 */
package wxpay;

public class WxConfig {

    public static String appId = "";
}

package io.flutter.plugins;

import static org.junit.Assert.assertEquals;

import com.yihuo.xiaofenya.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native channel as the Flutter side calls it, through the launcher that registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterNativePluginTest {

    @Test
    public void launcherRegistersTheChannel() {
        assertEquals("success: true", AppHost.launch().call("isEuropeUser", null));
    }
}

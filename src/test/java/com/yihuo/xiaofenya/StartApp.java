/*
 * Launches through AppHost, so the BackendServer and api.base are set up as in the tests, then
 * prints the channel's answer and the screen() dump to standard output.
 */
package com.yihuo.xiaofenya;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The start example (not part of the default test run): starts the app as the README says,
 * delivers the method call given by -Dcall and -Dargs (a JSON map) over the native channel, and
 * prints what the channel answered and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost host = AppHost.launch();
        // With no call given, only the launch screen is printed.
        String call = System.getProperty("call", "");
        if (!call.isEmpty()) {
            // LONG_OR_DOUBLE turns whole JSON numbers into Long, e.g. 1 becomes 1L instead of
            // Gson's default Double 1.0, matching the Long course_id the tests send.
            HashMap<?, ?> arguments = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(System.getProperty("args", "{}"), HashMap.class);
            System.out.println("channel " + call + " answered " + host.call(call, arguments));
        }
        System.out.println(host.screen());
    }
}

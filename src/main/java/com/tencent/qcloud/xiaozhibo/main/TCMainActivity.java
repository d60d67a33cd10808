/*
 * Starts the Flutter screen and, once the activity is created, registers the native plugin under
 * its channel key.
 */
package com.tencent.qcloud.xiaozhibo.main;

import android.os.Bundle;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.FlutterNativePlugin;

/**
 * The launcher: hosts the Flutter side and registers the native channel it calls.
 */
public class TCMainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterNativePlugin.registerWith(registrarFor(FlutterNativePlugin.CHANNEL));
    }
}

/*
 * Base activity that runs device setup before the AppCompat onCreate and utility bootstrap after
 * it, records whether the launch came with an onBoot flag, and lets two kinds of permission check
 * return without enforcement.
 */
package com.elreto.diplus.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.DeviceFeatures;

public class MyActivity extends AppCompatActivity {

    public boolean bootLaunch;

    // BYD 专有权限与 DEVICE_POWER 跳过校验
    @Override
    public final void enforceCallingOrSelfPermission(@NonNull String permission, String message) {
        // Names with the prefix tested here, and DEVICE_POWER, return silently; every other
        // permission falls through to the normal check, which throws SecurityException when it is
        // not held.
        if (permission.startsWith("android.permission.BYD") || "android.permission.DEVICE_POWER".equals(permission)) return;
        super.enforceCallingOrSelfPermission(permission, message);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, so whatever it sets on the activity is in place before
        // AppCompat initialises.
        DeviceFeatures.initActivity(this);
        super.onCreate(savedInstanceState);
        AppUtils.bootstrap(getApplicationContext());
        // Defaults to false when the launching intent has no onBoot extra.
        bootLaunch = getIntent().getBooleanExtra("onBoot", false);
    }
}

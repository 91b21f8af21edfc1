package com.elreto.diplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * A translucent, view-less activity that the boot receiver and the service open from the
 * background (Android 11 and later let a foreground service start only from a visible app). It
 * starts MainService through its action with the extras it was given ("onBoot", "type"), then
 * finishes at once.
 */
public class StartMainServiceActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent("com.elreto.diplus.service");
        intent.setPackage(getPackageName());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        finish();
    }
}

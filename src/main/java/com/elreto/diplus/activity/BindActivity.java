/*
 * Base screen that gets the IMainService and then calls onServiceReady. When no NaviActivity
 * instance exists, it starts and binds the service itself, receiving it through connection.
 * Otherwise it asks that instance, through BindCallback, to deliver the service once it is
 * connected.
 */
package com.elreto.diplus.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.elreto.diplus.service.IMainService;

public abstract class BindActivity extends Activity {

    public IMainService service;
    public boolean serviceBound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NaviActivity naviActivity = NaviActivity.instance;
        if (naviActivity == null) {
            // This is set only on this path, so onDestroy unbinds just when this screen bound the
            // service.
            serviceBound = true;
            Intent serviceIntent = new Intent("com.elreto.diplus.service");
            serviceIntent.setPackage("com.elreto.diplus");
            startService(serviceIntent);
            getApplicationContext().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } else {
            // Posted, so the screen's onServiceReady comes after its onCreate has built its views,
            // as it does when the service binds.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> naviActivity.runWhenConnected(new BindCallback(this, 1)));
        }
    }

    public abstract void onServiceReady();

    @Override
    public void onDestroy() {
        try {
            if (serviceBound) getApplicationContext().unbindService(connection);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IMainService.Stub.asInterface(binder);
            // service is assigned before the callback, so subclasses can use it inside
            // onServiceReady.
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onBindingDied(ComponentName name) {

        }

        @Override
        public void onNullBinding(ComponentName name) {

        }
    };
}

package com.elreto.diplus.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.StartMainServiceActivity;
import com.elreto.diplus.service.MainService;

/**
 * On boot, follows the boot_type preference: "0" starts MainService in a way suited to the API
 * level; any other value opens NaviActivity.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

        Log.v("diplus", intent.getAction());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Log.v("diplus", "开机服务自动启动.....");
        String boot_type = sharedPreferences.getString("boot_type", "0");

        if (!"0".equals(boot_type)) {
            Intent intent2 = new Intent(context, NaviActivity.class);
            // Only "1" marks the activity launch as a boot start; other non-zero values launch it
            // without the extra.
            if ("1".equals(boot_type)) {
                intent2.putExtra("onBoot", true);
            }
            intent2.setAction("android.intent.action.MAIN");
            intent2.addCategory("android.intent.category.LAUNCHER");
            intent2.addFlags(270532608);
            context.startActivity(intent2);
        } else if (Build.VERSION.SDK_INT < 26) {
            Intent intent2 = new Intent(context, MainService.class);
            intent2.putExtra("onBoot", true);
            context.startService(intent2);
        } else if (Build.VERSION.SDK_INT < 30) {
            Intent intent2 = new Intent(context, MainService.class);
            intent2.putExtra("onBoot", true);
            io.netty.util.internal.a.p(context, intent2);
        } else {
            Intent intent2 = new Intent(context, StartMainServiceActivity.class);
            intent2.putExtra("onBoot", true);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    }
}

/*
 * Consumer whose kind decides how the received value is used. Kind 0 takes DvrSettings and moves
 * work with a settings fragment and a list preference onto the activity's UI thread. Any other
 * kind wraps a bitmap, together with a string and a video view holder, into a DeferredTask posted
 * to a Handler.
 */
package com.elreto.diplus.ui.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.preference.ListPreference;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.video.PlayerFragment;

import app.dvr.config.DvrSettings;
import video.listeners.DeferredTask;

import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    public ResultConsumer(Object target, int kind, Object arg1, Object arg2) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                SettingFragment settingFragment = (SettingFragment) this.target;
                Activity activity = (NaviActivity) this.arg1;
                ListPreference listPreference = (ListPreference) this.arg2;
                DvrSettings dvrSettings = (DvrSettings) obj;
                settingFragment.getClass();
                // The preference work is not done here; it is passed to runOnUiThread together
                // with the received settings.
                activity.runOnUiThread(new androidx.camera.core.processing.a(settingFragment, 27, listPreference, dvrSettings));
                return;
            default:
                ((Handler) this.target).post(new DeferredTask((String) this.arg1, (PlayerFragment.VideoViewHolder) this.arg2, (Bitmap) obj));
                return;
        }
    }
}

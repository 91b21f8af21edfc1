/*
 * Continues a settings screen's setup once the main service is available, with kind choosing
 * between the RTVS fragment (0) and the tools fragment (any other value). A null service ends the
 * callback without doing any work. Otherwise each branch first refreshes data on the calling
 * thread, then queues UI work that receives the saved extras and key, then refreshes the preview
 * or image.
 */
package com.elreto.diplus.ui.setting;

import android.os.Bundle;

import com.elreto.diplus.service.IMainService;

import callback.EventListener2;

public final class ServiceResultCallback implements EventListener2 {
    public final int kind;
    public final BaseFragment fragment;
    public final Bundle extras;
    public final String key;

    public ServiceResultCallback(BaseFragment fragment, Bundle extras, String key, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.extras = extras;
        this.key = key;
    }

    @Override
    public final void onServiceReady(IMainService iMainService) {
        int i = this.kind;
        String str = this.key;
        Bundle bundle = this.extras;
        BaseFragment baseFragment = this.fragment;
        switch (i) {
            case 0:
                RtvsSettingFragment rtvsSettingFragment = (RtvsSettingFragment) baseFragment;
                boolean z = RtvsSettingFragment.codecsLoaded;
                if (iMainService == null) {
                    rtvsSettingFragment.getClass();
                    return;
                } else {
                    // Codecs and sizes are loaded before the UI runnable is queued.
                    rtvsSettingFragment.loadCodecsAndSizes();
                    rtvsSettingFragment.activity.runOnUiThread(new androidx.camera.core.processing.a(rtvsSettingFragment, 26, bundle, str));
                    try {
                        // A failure in updatePreview is printed and swallowed, so the callback
                        // returns normally.
                        rtvsSettingFragment.updatePreview();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                return;
            default:
                ToolsSettingFragment toolsSettingFragment = (ToolsSettingFragment) baseFragment;
                if (iMainService == null) {
                    toolsSettingFragment.getClass();
                } else {
                    // refreshState is passed null here; failures in refreshImage below are
                    // printed, not thrown.
                    toolsSettingFragment.naviActivity.refreshState(null);
                    toolsSettingFragment.naviActivity.runOnUiThread(new androidx.camera.core.processing.a(toolsSettingFragment, 29, bundle, str));
                    try {
                        toolsSettingFragment.refreshImage();
                    } catch (Throwable th2) {
                        th2.printStackTrace();
                    }
                }
        }
    }
}

/*
 * Once the main service becomes available, starts storage-format work on a new thread named
 * modern-storage-format, handing the dialog task the fragment, path, service and activity it
 * captured at construction.
 */
package com.elreto.diplus.ui.modern.setting;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.service.IMainService;

/** 确认格式化事件回调。 */
public final class StorageFormatCallback implements callback.EventListener2 {
    public final ModernRecordingSettingsDialogFragment fragment;
    public final String path;
    public final NaviActivity activity;

    public StorageFormatCallback(ModernRecordingSettingsDialogFragment fragment, String path,
                          NaviActivity activity) {
        this.fragment = fragment;
        this.path = path;
        this.activity = activity;
    }

    @Override
    public final void onServiceReady(IMainService service) {
        String path = this.path;
        NaviActivity activity = this.activity;
        fragment.getClass();
        // Each callback starts its own thread, so onServiceReady returns at once; 5 is the
        // selector value given to ModernSettingsDialogTask.
        new Thread(new ModernSettingsDialogTask(fragment, path, service, activity, 5),
                "modern-storage-format").start();
    }
}

/*
 * Runs one action against a setup assistant dialog, chosen by the action value. Action 1 reads the
 * mount information and posts the file system type to the activity's UI thread through a
 * DispatchTask. Every other action calls the fragment's own dialog or page methods directly.
 */
package com.elreto.diplus.ui.modern.setting;

import app.handlers.DispatchTask;
import app.util.SystemUtil;

import com.elreto.diplus.ui.common.SentryAiParamsDialogFragment;

/**
 * 设置助手对话框的异步任务和 UI 回调。
 */
public final class ModernSetupAssistantTask implements Runnable {

    public final ModernSetupAssistantDialogFragment fragment;
    public final int action;
    /** 0=显示 AI 参数对话框, 1=读取挂载信息并交给 UI 线程, 2=清除绑定标记并重建页面, 3=关闭, 其他=设置绑定标记并重建页面 */
    public ModernSetupAssistantTask(ModernSetupAssistantDialogFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }
    @Override
    public void run() {
        switch (action) {
            case 0: {
                // Looking up the tag first stops a second AI parameter dialog from being shown
                // when one is already attached.
                if (fragment.getChildFragmentManager().findFragmentByTag("modern_setup_ai") == null) {
                    SentryAiParamsDialogFragment.newInstance("sentry_ai_params", "modern_setup_ai_result")
                            .show(fragment.getChildFragmentManager(), "modern_setup_ai");
                }
                break;
            }
            case 1: {
                SystemUtil.MountInfo info = SystemUtil.getMountInfo();
                // An unmounted volume or a missing type becomes an empty string, so the UI task
                // never receives null.
                String format = (info.mounted && info.fileSystemType != null) ? info.fileSystemType : "";
                fragment.activity.runOnUiThread(
                        new DispatchTask(18, fragment, format));
                break;
            }
            // Both binding branches reset the error to 0 before rebuilding the page.
            case 2: { fragment.qlyBindingCode = false; fragment.qlyBindingError = 0; fragment.rebuildPage(); break; }
            case 3: fragment.dismiss(); break;
            default:
                fragment.qlyBindingCode = true; fragment.qlyBindingError = 0;
                fragment.rebuildPage();
                break;

        }
    }
}

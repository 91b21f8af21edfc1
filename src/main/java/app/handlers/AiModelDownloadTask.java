/*
 * Reuses the update download flow to fetch an AI-model file instead of an app package. downloadApk
 * clears showDialog before handing off to the parent download. installApk does not install
 * anything: it queues the downloaded file, this task and the activity on the dialog fragment's
 * shared executor.
 */
package app.handlers;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.common.SentryAiParamsDialogFragment;

import java.io.File;

import app.update.ApkUpdater;

public final class AiModelDownloadTask extends ApkUpdater {
    public final SentryAiParamsDialogFragment dialog;
    public final NaviActivity activity;

    public AiModelDownloadTask(SentryAiParamsDialogFragment dialog, NaviActivity target, String downloadUrl, NaviActivity activity) {
        super(target, downloadUrl);
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void installApk(File file) {
        SentryAiParamsDialogFragment.executor.execute(new androidx.camera.core.processing.a(this, 22, file, this.activity));
    }

    @Override
    public final void downloadApk(String downloadUrl) {
        this.showDialog = false;
        super.downloadApk(downloadUrl);
    }
}

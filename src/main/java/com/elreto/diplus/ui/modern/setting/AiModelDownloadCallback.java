/*
 * Adapts the inherited APK download-and-install flow to fetching the setup assistant's AI model,
 * and reports progress and failure through the fragment instead. The downloadApk override clears a
 * flag and then delegates. Once the file is on disk, installApk updates any open progress dialog
 * and the fragment hint, then hands the file to a background thread. A failed download becomes the
 * fragment's failure message.
 */
package com.elreto.diplus.ui.modern.setting;

import android.app.ProgressDialog;

import app.handlers.DispatchTask;
import app.update.ApkUpdater;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;

import java.io.File;

public final class AiModelDownloadCallback extends ApkUpdater {
    public final ModernSetupAssistantDialogFragment fragment;

    public AiModelDownloadCallback(final ModernSetupAssistantDialogFragment fragment,
                            final NaviActivity activity, final String downloadUrl) {
        super(activity, downloadUrl);
        this.fragment = fragment;
    }

    @Override
    public final void downloadApk(final String url) {
        // The inherited showDialog flag is cleared before delegating, so the inherited download
        // sees false from the moment it starts.
        this.showDialog = false;
        super.downloadApk(url);
    }

    @Override
    public final void installApk(final File file) {
        // The inherited progress dialog may not exist, so its message is only changed when it is
        // non-null; the fragment hint below is shown in every case.
        final ProgressDialog updateDialog = this.progressDialog;
        if (updateDialog != null) {
            updateDialog.setMessage((CharSequence)this.fragment.getString(R.string.modern_setup_ai_installing));
        }
        this.fragment.showHint(R.string.modern_setup_ai_installing);
        // The install work runs on its own named thread rather than on the caller's thread, with
        // this updater and the downloaded file handed to the dispatch task.
        final Thread thread = new Thread(new DispatchTask(19, this, file), "setup-install-ai-model");
        thread.start();
    }

    @Override
    public final void onDownloadFailed() {
        final ModernSetupAssistantDialogFragment fragment = this.fragment;
        // getClass() here only forces a NullPointerException if the fragment is null, before the
        // failure message is shown.
        fragment.getClass();
        fragment.onApplyFailed(R.string.modern_setup_ai_download_failed);
    }
}

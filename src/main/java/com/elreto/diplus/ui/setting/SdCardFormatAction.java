package com.elreto.diplus.ui.setting;

import android.os.RemoteException;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import app.util.SystemUtil;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.NaviDialogClickListener;
import com.elreto.diplus.safe.SafeRunner;

/**
 * Asks for confirmation before formatting the card. run performs the format through the service.
 */
public final class SdCardFormatAction implements Preference.OnPreferenceClickListener, SafeRunner.VoidTask {
    public final SystemUtil.MountInfo holder;
    public final InitFragment fragment;

    public SdCardFormatAction(InitFragment fragment, SystemUtil.MountInfo holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        InitFragment self = this.fragment;
        SystemUtil.MountInfo dev = this.holder;
        // The dialog is offered only for a mounted card, and clicks on an unmounted one do
        // nothing.
        if (dev.mounted) {
            AlertDialog dialog = new AlertDialog.Builder(self.getContext()).setTitle(R.string.tf_format).setMessage(R.string.tf_format_summary).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(R.string.tf_format, new androidx.media3.ui.o_2(11, self, dev)).setNegativeButton(R.string.cancel, new NaviDialogClickListener(5)).create();
            dialog.show();
        }
        return false;
    }

    @Override
    public void run() throws RemoteException {
        NaviActivity it = this.fragment.activity;
        // The toast appears only on success; a false result shows nothing, and a RemoteException
        // goes up to the caller.
        if (it.service.formatSdCard(this.holder.deviceName)) {
                Toast.makeText(it, R.string.tf_format_ok, 0).show();
        }
    }
}

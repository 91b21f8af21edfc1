package com.elreto.diplus.ui.modern.setting;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Takes the picked GPS cleanup date: the cutoff is the start of that day, and the list is redrawn
 * to show it.
 */
public final class SystemDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final ModernSystemSettingsDialogFragment fragment;

    public SystemDateSetListener(ModernSystemSettingsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        fragment.gpsCleanupCutoffMillis = calendar.getTimeInMillis();
        fragment.rebuildContent();
    }
}

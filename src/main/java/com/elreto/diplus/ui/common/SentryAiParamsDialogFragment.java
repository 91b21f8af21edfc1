/*
 * Builds the whole form in code in onCreateDialog, fills it from the hosting NaviActivity's
 * DvrSettings through refresh, and on OK writes each field back through save before asking the
 * activity to apply pending settings. The download button starts an AiModelDownloadTask whose
 * target file lies in the activity's cache directory, and updateModelStatus shows readiness as
 * reported by ClientHelper. The host must be a NaviActivity, and refresh and save rely on the
 * views that onCreateDialog creates.
 */
package com.elreto.diplus.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.logic.client.ClientHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dvr.config.DvrSettings;
import app.handlers.AiModelDownloadTask;
import app.handlers.SentryAiSeekListener;
import app.theme.ModernStyles;

/**
 * Edits the sentry AI parameters: AI on/off, the watched area, the alarm value (20 and up, on a
 * seek bar and a number field), the gyro and G-sensor thresholds, and shows whether the AI model
 * is present with a button to download it. OK stores the values and, when opened with a
 * "resultKey" argument, sets that fragment result.
 */
public final class SentryAiParamsDialogFragment extends DialogFragment {

    /** Runs the model installation off the main thread. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set in onCreateDialog; refresh and save read and write its state field.
     */
    public NaviActivity activity;
    public SwitchMaterial enableSwitch;
    public Spinner areaSpinner;
    public SeekBar alarmValueSeek;
    public EditText alarmValueEdit;
    public EditText gyroEdit;
    public EditText gyroMaxEdit;
    public EditText gSensorEdit;
    public EditText gSensorMaxEdit;
    public TextView modelStatus;
    public Button downloadButton;

    /**
     * Both strings go into the fragment arguments, which are kept when the fragment is recreated;
     * save later reads resultKey from them, and a null resultKey means no fragment result is sent.
     */
    public static SentryAiParamsDialogFragment newInstance(String key, String resultKey) {
        SentryAiParamsDialogFragment fragment = new SentryAiParamsDialogFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("resultKey", resultKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null field is skipped; after setting the text the cursor moves to its end, so further
     * typing appends.
     */
    public static void setIntText(EditText edit, int value) {
        if (edit != null) {
            edit.setText(String.valueOf(value));
            edit.setSelection(edit.length());
        }
    }

    /** The field's number, or fallback when it is empty or not a number. */
    public static int readInt(EditText edit, int fallback) {
        // Surrounding spaces are trimmed first, so " 42 " parses as 42, while "" or "4x" return
        // fallback.
        try {
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // The cast throws if the host activity is not a NaviActivity, so this dialog can only be
        // shown from one.
        activity = (NaviActivity) requireActivity();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        column.setPadding(padding, padding / 2, padding, 0);

        enableSwitch = new SwitchMaterial(context);
        enableSwitch.setText(R.string.sentry_ai_switch);
        column.addView(enableSwitch);

        column.addView(label(context, R.string.sentry_ai_area));
        areaSpinner = new Spinner(context);
        ArrayAdapter<CharSequence> areas = ArrayAdapter.createFromResource(context, R.array.stall_sentry_ai_area_entries, android.R.layout.simple_spinner_item);
        areas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(areas);
        column.addView(areaSpinner);

        column.addView(label(context, R.string.sentry_ai_alarm_value));
        alarmValueSeek = new SeekBar(context);
        // Progress 0..80 stands for the alarm values 20..100.
        alarmValueSeek.setMax(80);
        alarmValueSeek.setOnSeekBarChangeListener(new SentryAiSeekListener(this));
        column.addView(alarmValueSeek);
        alarmValueEdit = numberField(context);
        column.addView(alarmValueEdit);

        column.addView(label(context, R.string.sentry_ai_gyro));
        gyroEdit = numberField(context);
        column.addView(gyroEdit);
        column.addView(label(context, R.string.sentry_ai_gyro_max));
        gyroMaxEdit = numberField(context);
        column.addView(gyroMaxEdit);
        column.addView(label(context, R.string.sentry_ai_gsensor));
        gSensorEdit = numberField(context);
        column.addView(gSensorEdit);
        column.addView(label(context, R.string.sentry_ai_gsensor_max));
        gSensorMaxEdit = numberField(context);
        column.addView(gSensorMaxEdit);

        modelStatus = new TextView(context);
        modelStatus.setPadding(0, dp(8), 0, 0);
        column.addView(modelStatus);
        downloadButton = new Button(context);
        downloadButton.setText(R.string.sentry_ai_model_download);
        // Each click builds a new download task, passing this fragment and the activity, with a
        // target path inside the activity's cache directory.
        downloadButton.setOnClickListener(v -> new AiModelDownloadTask(this, activity,
                new File(activity.getCacheDir(), "ai-model-yvc3.zip").getPath(), activity)
                .download("http://update.example:852/Update/ai/yvc3.zip"));
        column.addView(downloadButton);

        // Called only after every view above exists, so refresh's null guard passes and it can
        // fill them all.
        refresh();
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        return new MaterialAlertDialogBuilder(context, ModernStyles.themeOverlayRes(context))
                .setTitle(R.string.sentry_ai_params)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> save())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Shows the stored values and the model state. */
    public final void refresh() {
        // Returns early when called before onCreateDialog has created the views or set activity.
        if (enableSwitch == null || activity == null) {
            return;
        }
        DvrSettings state = activity.state;
        enableSwitch.setChecked(state.enableAi);
        int areaCount = areaSpinner.getAdapter().getCount();
        // The stored area index is clamped to the adapter's range: with 3 entries a stored 5
        // selects 2, and a negative value selects 0.
        areaSpinner.setSelection(Math.max(0, Math.min(state.stallSentryAiArea, areaCount - 1)));
        // Maps the stored value onto progress 0..80: 35 gives 15, 10 gives 0 and 150 gives 80,
        // while the number field below shows the stored value unclamped.
        alarmValueSeek.setProgress(Math.max(0, Math.min(state.aiAlarmVal - 20, 80)));
        setIntText(alarmValueEdit, state.aiAlarmVal);
        setIntText(gyroEdit, state.alarmGyro);
        setIntText(gyroMaxEdit, state.alarmGyroMax);
        setIntText(gSensorEdit, state.alarmGSensor);
        setIntText(gSensorMaxEdit, state.alarmGSensorMax);
        updateModelStatus();
    }

    public final void updateModelStatus() {
        if (modelStatus == null) {
            return;
        }
        // The model counts as installed whenever ClientHelper.isServiceReady returns true, and
        // then the download button is disabled.
        boolean installed = ClientHelper.isServiceReady();
        modelStatus.setText(installed ? R.string.sentry_ai_model_installed : R.string.sentry_ai_model_missing);
        downloadButton.setEnabled(!installed);
    }

    /** Stores the edited values; a field left empty keeps its stored value. */
    public final void save() {
        // Runs from the OK button, after onCreateDialog has set every field.
        DvrSettings state = activity.state;
        state.setEnableAi(enableSwitch.isChecked());
        state.setStallSentryAiArea(areaSpinner.getSelectedItemPosition());
        // The alarm value is taken from the number field, not the seek bar, and is stored as
        // typed.
        state.setAiAlarmVal(readInt(alarmValueEdit, state.aiAlarmVal));
        state.setAlarmGyro(readInt(gyroEdit, state.alarmGyro));
        state.setAlarmGyroMax(readInt(gyroMaxEdit, state.alarmGyroMax));
        state.setAlarmGSensor(readInt(gSensorEdit, state.alarmGSensor));
        state.setAlarmGSensorMax(readInt(gSensorMaxEdit, state.alarmGSensorMax));
        // Called after all setters have run and before the fragment result is sent, so a result
        // listener runs only once the values are stored and applyPendingSettings has returned.
        activity.applyPendingSettings();
        String resultKey = getArguments() != null ? getArguments().getString("resultKey") : null;
        if (resultKey != null) {
            // The result bundle is empty; only the key tells the listener that OK was pressed.
            getParentFragmentManager().setFragmentResult(resultKey, new Bundle());
        }
    }

    /**
     * Each label gets 8 dp of top padding, which separates it from the field above.
     */
    public final TextView label(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(0, dp(8), 0, 0);
        return view;
    }

    public final EditText numberField(Context context) {
        EditText edit = new EditText(context);
        // The plain number input type carries no signed or decimal flag.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setSingleLine(true);
        return edit;
    }

    public final int dp(int value) {
        // Adds 0.5 before truncating, which rounds a non-negative result to the nearest pixel: 8
        // at density 1.3125 gives 10.5, then 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

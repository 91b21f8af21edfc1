package com.elreto.diplus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elreto.diplus.R;

import app.tordedex.LensModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bird-view calibration: loads the stitching parameters and the four lens models from the
 * service, lets each lens be restored, switched on or off, re-fitted to the other model or
 * estimated afresh, previews the result live and saves it.
 */
public class TordeDexCalibrationActivity extends BindActivity {
    public static int initMarker;
    public static int LEVEL;

    /** The views of activity_bird_view_calibration. */
    public static final class Binding {
        public final LinearLayout rootView;
        public final FrameLayout previewFrame;
        public final View previewView;
        public final TextView statusText;
        public final TextView summaryText;
        public final CheckBox showLenses;
        public final CheckBox livePreview;
        public final CheckBox autoApply;
        public final LinearLayout lensList;
        public final LinearLayout paramPanel;
        public final CheckBox paramFlag;
        public final Button resetButton;
        public final Button doneButton;
        public final Button paramsButton;
        public final Button saveButton;
        public final Button closeButton;

        Binding(View root) {
            rootView = (LinearLayout) root;
            previewFrame = root.findViewById(R.id.previewFrame);
            previewView = root.findViewById(R.id.previewView);
            statusText = root.findViewById(R.id.statusText);
            summaryText = root.findViewById(R.id.summaryText);
            showLenses = root.findViewById(R.id.showLenses);
            livePreview = root.findViewById(R.id.livePreview);
            autoApply = root.findViewById(R.id.autoApply);
            lensList = root.findViewById(R.id.lensList);
            paramPanel = root.findViewById(R.id.paramPanel);
            paramFlag = root.findViewById(R.id.paramFlag);
            resetButton = root.findViewById(R.id.resetButton);
            doneButton = root.findViewById(R.id.doneButton);
            paramsButton = root.findViewById(R.id.paramsButton);
            saveButton = root.findViewById(R.id.saveButton);
            closeButton = root.findViewById(R.id.closeButton);
        }
    }

    public Binding binding;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler = handler;
    public final Handler uiHandler = handler;
    public final ExecutorService fitExecutor = Executors.newSingleThreadExecutor();
    /** The jobs still running against the service ("params", "lens", "save"). */
    public final HashSet<String> pendingJobs = new HashSet<>();
    public final Runnable previewRunnable = this::redrawPreview;

    public volatile boolean destroyed;
    public float[] params;
    public boolean loadingParams;
    public boolean paramsLoaded;
    public boolean modified;

    public LensModel deviceLens;
    public LensModel editedLens;
    public LensModel defaultLensModel;
    public boolean noLensModel = true;
    public String modelSummary;
    public String lensNote;
    public int lensNoteIndex = -1;
    public int generation;
    public int fitSeq;
    public int fitMode = -1;
    public boolean loading;
    public boolean saving;
    public boolean applyAfterLoad;

    private final Switch[] lensSwitches = new Switch[LensModel.LENS_COUNT];
    private final TextView[] lensTexts = new TextView[LensModel.LENS_COUNT];
    private final View[] lensRows = new View[LensModel.LENS_COUNT];

    /** Six decimals at most, without trailing zeros: 0.12345678 gives 0.123457, 2.5 gives 2.5. */
    public static String formatValue(double value) {
        if (!Double.isFinite(value)) return String.valueOf(value);
        return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = new Binding(getLayoutInflater().inflate(R.layout.activity_bird_view_calibration, null));
        setContentView(binding.rootView);
        binding.previewFrame.addOnLayoutChangeListener(new ViewLayoutListener(this, 0));
        binding.doneButton.setOnClickListener(new CalibrationClickListener(this, 0));
        binding.paramsButton.setOnClickListener(new CalibrationClickListener(this, 1));
        binding.resetButton.setOnClickListener(new CalibrationClickListener(this, 2));
        binding.closeButton.setOnClickListener(new CalibrationClickListener(this, 3));
        binding.saveButton.setOnClickListener(v -> applyCalibration(true));
        binding.showLenses.setOnCheckedChangeListener(new CalibrationCheckListener(this, 0));
        binding.livePreview.setOnCheckedChangeListener(new CalibrationCheckListener(this, 1));
        binding.paramFlag.setOnCheckedChangeListener(new CalibrationCheckListener(this, 2));
        for (int i = 0; i < LensModel.LENS_COUNT; i++) {
            lensRows[i] = buildLensRow(i);
            binding.lensList.addView(lensRows[i]);
        }
        refreshLensViews();
        refreshUi();
    }

    private View buildLensRow(int lens) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.HORIZONTAL);
        Switch enabled = new Switch(this);
        lensSwitches[lens] = enabled;
        top.addView(enabled);
        TextView text = new TextView(this);
        lensTexts[lens] = text;
        top.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(top);
        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        int[] labels = {R.string.bird_lens_restore, R.string.bird_lens_fit, R.string.bird_lens_estimate};
        for (int k = 0; k < labels.length; k++) {
            Button button = new Button(this);
            button.setText(labels[k]);
            final int taskType = k;
            button.setOnClickListener(v -> new TordeDexCalibrationTask(this, lens, taskType).run());
            actions.addView(button);
        }
        row.addView(actions);
        return row;
    }

    @Override
    public void onServiceReady() {
        if (destroyed || service == null) return;
        loadingParams = true;
        refreshActions();
        fitExecutor.execute(new androidx.constraintlayout.motion.widget.a(16, this, service));
    }

    /** Shows the loaded parameters in the controls. */
    public void applyParams() {
        syncControls();
        refreshUi();
    }

    /** Parameters are known: reads the lens models of the current generation. */
    public void showCalibration() {
        binding.statusText.setText(R.string.bird_calib_loading);
        final int gen = ++generation;
        loading = true;
        refreshActions();
        final com.elreto.diplus.service.IMainService svc = service;
        fitExecutor.execute(() -> {
            try {
                // The car's own lens models (raw) restore a lens; the ones the view applies now are edited.
                double[] device = svc.getDoubleValues(0, true);
                double[] stored = svc.getDoubleValues(0, false);
                handler.post(new TordeDexResultTask(this, gen, device, stored, device != null));
            } catch (RemoteException | RuntimeException e) {
                handler.post(() -> {
                    loading = false;
                    refreshActions();
                    new TordeDexCalibrationTask(this, gen, 3).run();
                });
            }
        });
    }

    /** Writes the parameters into the controls. */
    public void syncControls() {
        CompoundButton flag = binding.paramFlag;
        flag.setOnCheckedChangeListener(null);
        flag.setChecked(params != null && params.length > 6 && params[6] != 0f);
        flag.setOnCheckedChangeListener(new CalibrationCheckListener(this, 2));
    }

    public void showPanel(boolean show) {
        binding.paramPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.paramsButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void refreshUi() {
        binding.lensList.setVisibility(binding.showLenses.isChecked() ? View.VISIBLE : View.GONE);
        StringBuilder text = new StringBuilder();
        if (modelSummary != null) text.append(modelSummary);
        if (lensNote != null) {
            if (text.length() > 0) text.append('\n');
            text.append(lensNote);
        }
        binding.summaryText.setText(text);
        refreshActions();
    }

    public void refreshLensViews() {
        if (defaultLensModel == null) defaultLensModel = deviceLens;
        noLensModel = editedLens == null;
        for (int i = 0; i < LensModel.LENS_COUNT; i++) {
            Switch enabled = lensSwitches[i];
            if (enabled == null) continue;
            enabled.setOnCheckedChangeListener(null);
            // A lens's switch edits the loaded lens; with none loaded there is nothing to switch.
            enabled.setEnabled(editedLens != null);
            if (editedLens != null) {
                enabled.setChecked(editedLens.isEnabled(i));
                lensTexts[i].setText(getString(R.string.bird_lens_summary, i + 1, editedLens.getModel(i),
                    (int) editedLens.getWidth(i), (int) editedLens.getHeight(i))
                    + (i == fitMode && modelSummary != null ? "\n" + modelSummary : "")
                    + (i == lensNoteIndex && lensNote != null ? "\n" + lensNote : ""));
            } else {
                enabled.setChecked(false);
                lensTexts[i].setText(null);
            }
            enabled.setOnCheckedChangeListener(new AutomationToggleListener(i, 0, this));
        }
        refreshActions();
    }

    public void refreshActions() {
        pendingJobs.clear();
        if (loadingParams) pendingJobs.add("params");
        if (loading) pendingJobs.add("lens");
        if (saving) pendingJobs.add("save");
        boolean lensReady = editedLens != null && deviceLens != null && !loading;
        for (View row : lensRows) {
            if (row == null) continue;
            ViewGroup actions = (ViewGroup) ((ViewGroup) row).getChildAt(1);
            for (int k = 0; k < actions.getChildCount(); k++) {
                actions.getChildAt(k).setEnabled(lensReady && !saving);
            }
        }
        binding.saveButton.setEnabled(paramsLoaded && pendingJobs.isEmpty());
    }

    /** A lens value was edited: marks the screen modified and previews it. */
    public void onLensChanged() {
        modified = true;
        refreshUi();
        schedulePreview();
    }

    public void schedulePreview() {
        handler.removeCallbacks(previewRunnable);
        if (binding.livePreview.isChecked()) {
            handler.postDelayed(previewRunnable, 150L);
        }
    }

    public void redrawPreview() {
        handler.removeCallbacks(previewRunnable);
        if (!destroyed) applyCalibration(false);
    }

    /** Sends the parameters and the edited lens to the service; save also stores them. */
    public void applyCalibration(boolean save) {
        if (service == null || params == null || saving) return;
        final float[] points = params.clone();
        final LensModel lens = editedLens;
        final int token = generation;
        if (save) {
            saving = true;
            refreshActions();
            fitExecutor.execute(new DispatchTask(this, token, points, lens, 0));
        } else {
            fitExecutor.execute(() -> applyLensModel(token, lens, false, points));
        }
    }

    /** Runs on the worker: hands the values to the service, true when it took them. */
    public boolean applyLensModel(int token, LensModel lens, boolean save, float[] points) {
        com.elreto.diplus.service.IMainService svc = service;
        if (svc == null) return false;
        try {
            return svc.computeValues(token, points, lens == null ? null : lens.toArray(), save);
        } catch (RemoteException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        fitExecutor.shutdown();
        super.onDestroy();
    }
}

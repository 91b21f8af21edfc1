package com.elreto.diplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.ActivityFisheyeAutomationBinding;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.logic.automation.FisheyeAutomationConfig;

import app.tordedex.FisheyeCommand;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Automatic fisheye views: for each camera, which car signals (turn signals, reverse, radar,
 * steering) open its view, where it opens (main display or meter), its command and how long it
 * stays after the signal ends. The configuration is read from and written to the logic host; the
 * current view can be previewed and opened or closed by hand to try it.
 */
public class FisheyeAutomationActivity extends BindActivity {
    public static int initMarker;
    public static final int itemCount = FisheyeAutomationConfig.RULE_KIND + 1;

    public ActivityFisheyeAutomationBinding binding;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler = handler;
    public final ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public FisheyeAutomationConfig config;
    /** The configuration as last loaded or saved, to tell unsaved edits. */
    public String configText;
    public int cameraIndex;
    public CheckBox[] checkBoxes;
    public boolean busy;
    public boolean saving;
    public boolean previewing;
    public boolean previewActive;
    public boolean updatingUi;
    public boolean updatingViews;
    public boolean settingText;
    public final AutomationConfigLoadTask previewRunnable = new AutomationConfigLoadTask(this, 0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFisheyeAutomationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        checkBoxes = new CheckBox[]{binding.triggerLeftTurn, binding.triggerRightTurn, binding.triggerReverse,
                binding.triggerLeftRadar, binding.triggerRightRadar, binding.triggerLeftSteering,
                binding.triggerRightSteering};
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setOnCheckedChangeListener(new AutomationCheckListener(this, 0));
        }
        binding.enabledSwitch.setOnCheckedChangeListener(new AutomationCheckListener(this, 1));
        binding.hideSwitch.setOnCheckedChangeListener(new AutomationCheckListener(this, 2));
        binding.targetGroup.setOnCheckedChangeListener(new FisheyeRadioListener(this));
        binding.closeDelayText.addTextChangedListener(new AutomationTextWatcher(this));
        binding.actionButton.setOnClickListener(new AutomationClickListener(this, 0));
        binding.editCommandButton.setOnClickListener(new AutomationClickListener(this, 1));
        binding.previewButton.setOnClickListener(new AutomationClickListener(this, 2));
        binding.restoreButton.setOnClickListener(new AutomationClickListener(this, 3));
        binding.saveButton.setOnClickListener(new AutomationClickListener(this, 4));
        binding.backButton.setOnClickListener(new AutomationClickListener(this, 5));
        binding.reloadButton.setOnClickListener(new AutomationClickListener(this, 6));
        binding.presetFront.setOnClickListener(new AutomationClickListener(this, 7));
        binding.presetRear.setOnClickListener(new AutomationClickListener(this, 8));
        binding.presetLeft.setOnClickListener(new AutomationClickListener(this, 9));
        binding.presetRight.setOnClickListener(new AutomationClickListener(this, 10));
        binding.openButton.setOnClickListener(new AutomationClickListener(this, 11));
        binding.closeButton.setOnClickListener(new AutomationClickListener(this, 12));
        int[] cameraIds = {R.id.cameraFront, R.id.cameraRear, R.id.cameraLeft, R.id.cameraRight};
        // The automation dialog opens the rule it lists at "index" (a direction, 0 to 3).
        cameraIndex = Math.max(0, Math.min(cameraIds.length - 1, getIntent().getIntExtra("index", 0)));
        binding.cameraToggle.check(cameraIds[cameraIndex]);
        binding.cameraToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked || updatingUi) {
                return;
            }
            for (int i = 0; i < cameraIds.length; i++) {
                if (cameraIds[i] == checkedId && i != cameraIndex) {
                    stopPreview();
                    cameraIndex = i;
                    showSelected();
                }
            }
        });
        binding.actionButton.setEnabled(false);
        reloadConfig();
    }

    @Override
    public final void onServiceReady() {
        handler.post(new AutomationConfigLoadTask(this, 1));
    }

    public final FisheyeAutomationConfig.Item currentItem() {
        return config.items[cameraIndex];
    }

    public final FisheyeCommand.ParsedCommand currentCommand() {
        return FisheyeCommand.parseCommand(currentItem().openCommand);
    }

    public final boolean canEdit() {
        return config != null && !saving;
    }

    public final boolean hasUnsavedChanges() {
        return config != null && !config.toJson().equals(configText);
    }

    /** Clears what a previous load left: a running preview and the busy state. */
    public final void prepareLoad() {
        stopPreview();
        busy = false;
    }

    public final void reloadConfig() {
        stopPreview();
        setLoading(true);
        executor.execute(new AutomationConfigLoadTask(this, 2));
    }

    public final void setLoading(boolean loading) {
        busy = loading;
        binding.loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        binding.reloadButton.setEnabled(!loading);
        if (loading) {
            binding.statusText.setText(R.string.fisheye_auto_loading);
        }
        refreshButtons();
    }

    public final void showLoading(boolean loading) {
        setLoading(loading);
    }

    public final void setSaving(boolean saving) {
        this.saving = saving;
        busy = saving;
        binding.loadingIndicator.setVisibility(saving ? View.VISIBLE : View.GONE);
        if (saving) {
            binding.statusText.setText(R.string.fisheye_auto_saving);
        }
        refreshButtons();
    }

    /** The host's answer to a save: the written text becomes the new saved state. */
    public final void onSaved(boolean sent) {
        setSaving(false);
        if (sent && config != null) {
            configText = config.toJson();
        }
        binding.statusText.setText(sent ? R.string.fisheye_auto_saved : R.string.fisheye_auto_save_failed);
        refreshButtons();
    }

    public final void showConfig() {
        bindConfig();
    }

    /** Fills the editor from the loaded configuration. */
    public final void bindConfig() {
        binding.configPanel.setVisibility(config == null ? View.GONE : View.VISIBLE);
        binding.actionButton.setEnabled(config != null);
        showSelected();
    }

    /** Shows the rule of the selected camera. */
    public final void showSelected() {
        if (config == null) {
            return;
        }
        updatingUi = true;
        updatingViews = true;
        try {
            int[] cameraIds = {R.id.cameraFront, R.id.cameraRear, R.id.cameraLeft, R.id.cameraRight};
            binding.cameraToggle.check(cameraIds[cameraIndex]);
            FisheyeAutomationConfig.Item item = currentItem();
            binding.enabledSwitch.setChecked(item.enabled);
            binding.hideSwitch.setChecked(item.hideDuringPanorama);
            for (int i = 0; i < checkBoxes.length; i++) {
                checkBoxes[i].setChecked((item.triggers & (1 << i)) != 0);
            }
            settingText = true;
            binding.closeDelayText.setText(String.valueOf(item.closeDelaySeconds));
            settingText = false;
            binding.commandText.setText(item.openCommand);
            updateTargetViews();
        } finally {
            updatingViews = false;
            updatingUi = false;
        }
        refreshButtons();
    }

    public final void updateTargetViews() {
        boolean meter;
        try {
            meter = currentCommand().meterMode;
        } catch (RuntimeException invalid) {
            meter = false;
        }
        boolean previous = updatingViews;
        updatingViews = true;
        binding.targetGroup.check(meter ? R.id.targetMeter : R.id.targetMain);
        updatingViews = previous;
        binding.commandText.setText(currentItem().openCommand);
    }

    /** An edit of the selected rule: kept in the configuration until it is saved. */
    public final void saveConfig() {
        onConfigChanged();
    }

    public final void onConfigChanged() {
        if (config == null) {
            return;
        }
        try {
            int delay = Integer.parseInt(binding.closeDelayText.getText().toString().trim());
            currentItem().closeDelaySeconds = Math.max(0, delay);
        } catch (NumberFormatException ignored) {
            // The field keeps its text; the stored delay stays as it was.
        }
        refreshSyncState();
    }

    public final void refreshSyncState() {
        if (config != null && !busy) {
            binding.statusText.setText(hasUnsavedChanges() ? R.string.fisheye_auto_unsaved : R.string.fisheye_auto_ready);
        }
        refreshButtons();
    }

    private void refreshButtons() {
        boolean ready = config != null && !busy;
        binding.saveButton.setEnabled(ready && hasUnsavedChanges());
        binding.previewButton.setEnabled(ready || previewing);
        binding.openButton.setEnabled(ready);
        binding.closeButton.setEnabled(ready);
        binding.editCommandButton.setEnabled(ready);
        binding.restoreButton.setEnabled(ready);
    }

    /** Writes the configuration to the host (new defaults and lens data included). */
    public final void applyConfig() {
        if (config == null || saving) {
            return;
        }
        String json = config.toJson();
        saving = true;
        setSaving(true);
        executor.execute(() -> {
            boolean sent = false;
            try {
                LogicServiceClient client = LogicServiceClient.instance;
                sent = client != null && client.invokeCommand(3, json);
            } catch (RuntimeException ignored) {
                // Not sent; the editor keeps the changes.
            }
            boolean result = sent;
            handler.post(() -> onSaved(result));
        });
    }

    /** Places pending default views and reads lens data in the background, then shows the result. */
    public final void startSync() {
        showLoading(true);
        executor.execute(new AutomationRunnable(this, config, 0));
    }

    /** Uses the default view of camera preset for the selected rule. */
    public final void setPreset(int preset) {
        if (config == null || !canEdit()) {
            return;
        }
        currentItem().openCommand = FisheyeAutomationConfig.defaultCommand(preset);
        currentItem().defaultPositionPending = preset >= 2;
        currentItem().lensSource = 0;
        showSelected();
        onConfigChanged();
        updatePreview();
    }

    /** 0 opens the selected view now, 1 closes it, 2 opens it and closes it after its delay. */
    public final void startAction(int action) {
        if (config == null || busy) {
            return;
        }
        FisheyeAutomationConfig.Item item = currentItem();
        String open = item.openCommand;
        String close;
        try {
            FisheyeCommand.ParsedCommand command = FisheyeCommand.parseCommand(open);
            close = FisheyeCommand.buildCloseCommand(cameraIndex, command.window);
        } catch (RuntimeException invalid) {
            Toast.makeText(this, R.string.fisheye_auto_command_invalid, Toast.LENGTH_LONG).show();
            return;
        }
        long delayMs = Math.max(0, item.closeDelaySeconds) * 1000L;
        executor.execute(() -> {
            LogicServiceClient client = LogicServiceClient.instance;
            if (client == null) {
                return;
            }
            if (action != 1) {
                client.callLogic(open);
            }
            if (action == 1) {
                client.callLogic(close);
            } else if (action == 2) {
                ((ScheduledExecutorService) executor).schedule(() -> client.callLogic(close), delayMs, TimeUnit.MILLISECONDS);
            }
        });
    }

    public final void startPreview() {
        if (config == null || !previewing) {
            return;
        }
        previewActive = true;
        String open = currentItem().openCommand;
        executor.execute(() -> {
            LogicServiceClient client = LogicServiceClient.instance;
            if (client != null) {
                client.callLogic(open);
            }
        });
    }

    public final void updatePreview() {
        if (previewActive) {
            handler.removeCallbacks(previewRunnable);
            handler.postDelayed(previewRunnable, 150L);
        }
    }

    public final void stopPreview() {
        handler.removeCallbacks(previewRunnable);
        boolean wasActive = previewActive;
        previewing = false;
        previewActive = false;
        if (binding != null) {
            binding.previewButton.setText(R.string.fisheye_auto_preview);
        }
        if (wasActive && config != null) {
            try {
                String close = FisheyeCommand.buildCloseCommand(cameraIndex,
                        FisheyeCommand.parseCommand(currentItem().openCommand).window);
                executor.execute(() -> {
                    LogicServiceClient client = LogicServiceClient.instance;
                    if (client != null) {
                        client.callLogic(close);
                    }
                });
            } catch (RuntimeException ignored) {
                // An invalid command opened nothing to close.
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 71 && resultCode == RESULT_OK && data != null && config != null) {
            String command = data.getStringExtra("edit_fisheye_command");
            if (command != null) {
                currentItem().openCommand = command;
                currentItem().defaultPositionPending = false;
                currentItem().lensSource = FisheyeAutomationConfig.LENS_CUSTOM;
                showSelected();
                onConfigChanged();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (hasUnsavedChanges()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.fisheye_auto_reload_confirm)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new AutomationDialogClickListener(this, 0))
                    .show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        stopPreview();
        executor.shutdown();
        super.onDestroy();
    }
}

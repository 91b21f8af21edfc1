package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.ToggleCheckedListener;
import com.elreto.diplus.castremote.common.Device;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import app.theme.ModernStyles;

/**
 * Interconnect settings: the interconnect switch, the local HTTP API (address, credential,
 * documentation), the Gonc link, the QLY binding, power-on boot and the cast devices the service
 * knows. Device lists and the client state are read on the executor and come back through handler.
 */
public final class ModernInterconnectSettingsDialogFragment extends DialogFragment {

    public static final int DEFAULT_VALUE = 0;
    public static final int DEFAULT_SCOPE_INDEX = 0;

    /** The scrolling column of the dialog. */
    public static final class Binding {
        public final NestedScrollView scrollView;
        public final LinearLayout content;

        public Binding(NestedScrollView scrollView, LinearLayout content) {
            this.scrollView = scrollView;
            this.content = content;
        }
    }

    public Binding binding;
    public NaviActivity activity;
    public ExecutorService executor;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int accentColor;
    public AlertDialog activeDialog;
    public AlertDialog editDialog;
    /** The cast devices the service reported, by uuid; null until read. */
    public ArrayMap<String, Device> devices;
    public boolean devicesLoaded;
    public boolean clientActive;

    /** Takes the device list read by ConnectionTask (an empty map when the service is absent). */
    public static void handleResult(ModernInterconnectSettingsDialogFragment fragment, boolean success, ArrayMap pending) {
        fragment.devicesLoaded = success;
        fragment.devices = new ArrayMap<>();
        if (pending != null) {
            fragment.devices.putAll((ArrayMap<String, Device>) pending);
        }
        if (fragment.binding != null) {
            fragment.refreshScopeViews();
        }
    }

    public static String textOf(TextInputEditText input) {
        return input.getText() == null ? "" : input.getText().toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (NaviActivity) requireActivity();
        accentColor = ModernStyles.accentColor(requireContext());
        executor = Executors.newSingleThreadExecutor();
        NestedScrollView scroll = new NestedScrollView(requireContext());
        scroll.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.modern_surface));
        LinearLayout content = createPaddedColumn(16);
        scroll.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        binding = new Binding(scroll, content);
        refreshScopeViews();
        executor.execute(new ConnectionTask(this, activity, 0));
        scanCastDevices();
        activity.refreshState(new InterconnectResultConsumer(this, 0));
        return scroll;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8f), (int) (getResources().getDisplayMetrics().heightPixels * 0.9f));
        }
    }

    @Override
    public void onDestroyView() {
        binding = null;
        handler.removeCallbacksAndMessages(null);
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        if (editDialog != null) {
            editDialog.dismiss();
        }
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroyView();
    }

    /** The logic client answered whether it is connected. */
    public final void updateClientState(boolean active) {
        clientActive = active;
        if (binding != null) {
            refreshScopeViews();
        }
    }

    /** Reads the cast devices from the service off the UI thread. */
    public final void scanCastDevices() {
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new ConnectionTask(this, activity, 1));
        }
    }

    /** Rebuilds every section from the current settings. */
    public final void refreshScopeViews() {
        Binding b = binding;
        if (b == null || !isAdded()) {
            return;
        }
        LinearLayout content = b.content;
        content.removeAllViews();
        content.addView(createValueText(getString(R.string.modern_interconnect_title), 20, R.color.modern_text_primary, true));
        content.addView(createValueText(getString(clientActive ? R.string.modern_interconnect_client_on : R.string.modern_interconnect_client_off), 12, R.color.modern_text_secondary, false));
        addSwitch(content, R.string.modern_interconnect_enabled, activity.state.interconnectEnabled,
                ModernSettingsHelpers.newCallback(activity.state, activity.state, 9));
        addSwitch(content, R.string.modern_interconnect_power_boot, activity.state.powerBoot, new InterconnectResultConsumer(this, 2));

        content.addView(sectionTitle(R.string.modern_interconnect_api_address), createTopMarginParams(dpToPx(16)));
        content.addView(createValueText(getString(TextUtils.isEmpty(activity.state.apiAuthorization)
                ? R.string.modern_interconnect_api_open : R.string.modern_interconnect_api_protected), 12, R.color.modern_text_secondary, false));
        content.addView(actionRow(new int[]{R.string.modern_interconnect_api_address, R.string.modern_interconnect_api_docs,
                R.string.modern_interconnect_api_credential}, new int[]{8, 9, 10}));
        content.addView(actionRow(new int[]{R.string.modern_interconnect_api_custom, R.string.modern_interconnect_api_reset,
                R.string.modern_interconnect_api_clear}, new int[]{12, 13, 14}));

        content.addView(sectionTitle(R.string.modern_interconnect_gonc_mode), createTopMarginParams(dpToPx(16)));
        addSwitch(content, R.string.modern_interconnect_gonc_enabled, activity.state.enableGonc, new InterconnectResultConsumer(this, 1));
        content.addView(actionRow(new int[]{R.string.modern_interconnect_gonc_mode, R.string.modern_interconnect_gonc_code,
                R.string.modern_interconnect_gonc_reset}, new int[]{4, 5, 6}));

        content.addView(sectionTitle(R.string.modern_interconnect_qly_binding_title), createTopMarginParams(dpToPx(16)));
        content.addView(actionRow(new int[]{R.string.modern_interconnect_qly_binding_title}, new int[]{7}));

        content.addView(sectionTitle(R.string.modern_interconnect_devices), createTopMarginParams(dpToPx(16)));
        if (devices == null) {
            content.addView(createValueText(getString(R.string.modern_interconnect_devices_loading), 12, R.color.modern_text_secondary, false));
        } else if (!devicesLoaded) {
            content.addView(createValueText(getString(R.string.modern_interconnect_cast_service_unavailable), 12, R.color.modern_text_secondary, false));
        } else if (devices.isEmpty()) {
            content.addView(createValueText(getString(R.string.modern_interconnect_devices_empty), 12, R.color.modern_text_secondary, false));
        } else {
            for (Device device : devices.values()) {
                MaterialCardView card = new MaterialCardView(requireContext());
                card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.modern_surface_variant));
                card.setRadius(dpToPx(12));
                LinearLayout row = new LinearLayout(requireContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dpToPx(16), dpToPx(8), dpToPx(8), dpToPx(8));
                row.addView(createValueText(device.name == null ? device.uuid : device.name, 14, R.color.modern_text_primary, false),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                CastTask edit = new CastTask(this, device, 0);
                CastTask cast = new CastTask(this, device, 1);
                row.addView(createActionButton(R.string.modern_interconnect_device_edit, false, v -> edit.run()), createButtonParams());
                row.addView(createActionButton(R.string.modern_interconnect_device_cast, true, v -> cast.run()), createButtonParams());
                card.addView(row);
                content.addView(card, createTopMarginParams(dpToPx(8)));
            }
        }
        content.addView(actionRow(new int[]{R.string.modern_interconnect_device_add, R.string.modern_interconnect_device_scan}, new int[]{1, 2}));
    }

    public final TextView sectionTitle(int title) {
        return createValueText(getString(title), 15, R.color.modern_text_primary, true);
    }

    public final LinearLayout actionRow(int[] labels, int[] actions) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.END);
        for (int i = 0; i < labels.length; i++) {
            InterconnectSettingsActionTask task = new InterconnectSettingsActionTask(this, actions[i]);
            row.addView(createActionButton(labels[i], false, v -> task.run()), createButtonParams());
        }
        return row;
    }

    /** A switch row; a change is stored, applied and the views redrawn (ToggleCheckedListener kind 2). */
    public final void addSwitch(LinearLayout parent, int label, boolean checked, Consumer consumer) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(createValueText(getString(label), 14, R.color.modern_text_primary, false),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        SwitchMaterial toggle = new SwitchMaterial(requireContext());
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(new ToggleCheckedListener(2, this, consumer));
        row.addView(toggle);
        parent.addView(row, createTopMarginParams(dpToPx(6)));
    }

    /** Shows the API credential with a copy button. */
    public final void showApiCredential() {
        String key = activity.state.apiAuthorization;
        if (TextUtils.isEmpty(key)) {
            showToast(R.string.modern_interconnect_api_open);
            return;
        }
        activeDialog = new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                .setTitle(R.string.modern_interconnect_api_credential)
                .setMessage(key)
                .setNegativeButton(R.string.modern_recording_close, null)
                .setPositiveButton(R.string.modern_automation_command_copy, new ApiCopyClickListener(this, key, 0))
                .create();
        activeDialog.setOnDismissListener(new InterconnectDismissListener(this, activeDialog, 0));
        activeDialog.show();
    }

    /** A QR code with its text below; the docs one copies through ApiCopyClickListener kind 1. */
    public final void showImageDialog(int title, String text, Bitmap bitmap, int description, boolean docs) {
        if (bitmap == null) {
            showToast(R.string.modern_interconnect_api_docs_qr_failed);
            return;
        }
        LinearLayout column = createPaddedColumn(18);
        ImageView image = new ImageView(requireContext());
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        int size = dpToPx(238);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        column.addView(image, imageParams);
        TextView desc = createValueText(getString(description), 11, R.color.modern_text_secondary, false);
        desc.setGravity(Gravity.CENTER);
        column.addView(desc, createTopMarginParams(dpToPx(8)));
        TextView value = createValueText(text, 11, R.color.modern_text_primary, false);
        value.setTextIsSelectable(true);
        column.addView(value, createTopMarginParams(dpToPx(8)));
        activeDialog = new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                .setTitle(title)
                .setView(column)
                .setNegativeButton(R.string.modern_recording_close, null)
                .setPositiveButton(R.string.modern_automation_command_copy, new ApiCopyClickListener(this, text, docs ? 1 : 0))
                .create();
        activeDialog.setOnDismissListener(new InterconnectDismissListener(this, activeDialog, 0));
        activeDialog.show();
    }

    /** Edits a cast device, or a new one when device is null. */
    public final void showDeviceEditor(@Nullable Device device) {
        // A device added here is reached over the network at its address (type 1), as the classic list adds one.
        Device target = device != null ? device : new Device(UUID.randomUUID().toString(), 1);
        LinearLayout column = createPaddedColumn(20);
        TextInputEditText name = addInput(column, R.string.modern_interconnect_device_name, target.name);
        TextInputEditText address = addInput(column, R.string.modern_interconnect_device_address, target.address);
        TextInputEditText startApp = addInput(column, R.string.modern_interconnect_device_start_app, target.startApp);
        SwitchMaterial audio = addEditorSwitch(column, R.string.modern_interconnect_device_audio, target.isAudio);
        SwitchMaterial full = addEditorSwitch(column, R.string.modern_interconnect_device_full, target.changeToFullOnConnect);
        SwitchMaterial lightOff = addEditorSwitch(column, R.string.modern_interconnect_device_light_off, target.lightOffOnConnect);
        SwitchMaterial mini = addEditorSwitch(column, R.string.modern_interconnect_device_mini, target.smallToMiniOnRunning);
        SwitchMaterial reconnect = addEditorSwitch(column, R.string.modern_interconnect_device_reconnect, target.reconnectOnClose);
        SwitchMaterial quick = addEditorSwitch(column, R.string.modern_interconnect_device_quickstart, target.quickstart);
        SwitchMaterial music = addEditorSwitch(column, R.string.modern_interconnect_device_music, target.audioStreamType != 0);
        NestedScrollView scroll = new NestedScrollView(requireContext());
        scroll.addView(column);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                .setTitle(device == null ? R.string.modern_interconnect_device_add : R.string.modern_interconnect_device_edit)
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.modern_interconnect_device_save, null);
        if (device != null && device.type == 1) {
            builder.setNeutralButton(R.string.modern_interconnect_device_delete, null);
        }
        editDialog = builder.create();
        editDialog.setOnShowListener(new InterconnectDialogShowListener(this, editDialog, name, target, address, startApp,
                audio, full, lightOff, mini, reconnect, quick, music, device));
        editDialog.setOnDismissListener(new InterconnectDismissListener(this, editDialog, 1));
        editDialog.show();
    }

    public final TextInputEditText addInput(LinearLayout parent, int hint, String value) {
        TextInputLayout layout = new TextInputLayout(requireContext());
        layout.setHint(hint);
        TextInputEditText input = new TextInputEditText(layout.getContext());
        input.setSingleLine(true);
        input.setText(value);
        layout.addView(input);
        parent.addView(layout, createTopMarginParams(dpToPx(6)));
        return input;
    }

    public final SwitchMaterial addEditorSwitch(LinearLayout parent, int label, boolean checked) {
        SwitchMaterial toggle = new SwitchMaterial(requireContext());
        toggle.setText(label);
        toggle.setChecked(checked);
        parent.addView(toggle, createTopMarginParams(dpToPx(4)));
        return toggle;
    }

    public final void showToast(int message) {
        if (isAdded()) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public final LinearLayout createPaddedColumn(int paddingDp) {
        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = dpToPx(paddingDp);
        column.setPadding(padding, padding / 2, padding, padding / 2);
        return column;
    }

    public final TextView createValueText(String text, int sizeSp, int color, boolean bold) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(ContextCompat.getColor(requireContext(), color));
        if (bold) {
            view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
        }
        return view;
    }

    public final MaterialButton createActionButton(int label, boolean primary, @Nullable View.OnClickListener listener) {
        MaterialButton button = new MaterialButton(requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        button.setText(label);
        ModernStyles.styleTextTab(button, accentColor, primary);
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        return button;
    }

    public final LinearLayout.LayoutParams createButtonParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(dpToPx(6));
        return params;
    }

    public final LinearLayout.LayoutParams createTopMarginParams(int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = margin;
        return params;
    }

    public final int dpToPx(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

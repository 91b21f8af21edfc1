package com.elreto.diplus.ui.modern.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import app.theme.ModernStyles;
import app.util.AppUtils;

/**
 * First-run assistant: picks which of sentry, dashcam and QLY to set up, asks each one's options
 * page by page, reviews them and applies them to the settings in one batch. ADB must be ready and
 * the validity checks pass before the options that need them are taken.
 */
public final class ModernSetupAssistantDialogFragment extends DialogFragment {

    public static final int ZERO = 0;

    public enum Page { SELECT, SENTRY, CDR, QLY, REVIEW, DONE }

    public NaviActivity activity;
    public LinearLayout content;
    public TextView hintText;
    public int accentColor;
    public Page page = Page.SELECT;
    public boolean applying;

    public boolean sentryEnabled;
    public boolean cdrEnabled;
    public boolean qlyEnabled;
    /** -1 until the user picks the vehicle. */
    public int vehicleType = -1;
    public int sentryStorage;
    public int sentryArea;
    public boolean sentryAudio;
    public boolean alwaysSentryAudio;
    public boolean filterLight;
    /** The file system of the SD card, or null while it is being detected. */
    public String sdFileSystem;
    public int cdrMode = 1;
    public int cdrStorage;
    public int cdrQuality;
    public boolean cdrAudio;
    public boolean disableOem;
    public boolean pressXiaodi;
    public boolean qlyAfterPowerOff;
    public boolean qlyBindingCode;
    public int qlyBindingError;

    public static void updateSdFileSystem(ModernSetupAssistantDialogFragment fragment, String payload) {
        fragment.sdFileSystem = payload;
        fragment.rebuildPage();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (NaviActivity) requireActivity();
        accentColor = ModernStyles.accentColor(requireContext());
        sentryEnabled = activity.state.enableSentry;
        sentryAudio = activity.state.sentryAudio;
        sentryArea = activity.state.stallSentryAiArea;
        cdrAudio = activity.state.cdrAudio;
        pressXiaodi = activity.state.pressingAutovoice1;
        // The AI parameters opened from the sentry page (ModernSetupAssistantTask) save the area this page applies.
        getChildFragmentManager().setFragmentResultListener("modern_setup_ai_result", this, (key, result) -> {
            sentryArea = activity.state.stallSentryAiArea;
            rebuildPage();
        });
        NestedScrollView scroll = new NestedScrollView(requireContext());
        scroll.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.modern_surface));
        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(20), dp(16), dp(20), dp(16));
        scroll.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The SD card is the sentry storage picked at first, so its file system is read now, as picking it does.
        startSdDetection();
        rebuildPage();
        return scroll;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        content = null;
        hintText = null;
        super.onDestroyView();
    }

    /** The pages in order for the current choices; the done page only when asked. */
    public final ArrayList<Page> buildPageList(boolean withDone) {
        ArrayList<Page> pages = new ArrayList<>();
        pages.add(Page.SELECT);
        if (sentryEnabled) {
            pages.add(Page.SENTRY);
        }
        if (cdrEnabled) {
            pages.add(Page.CDR);
        }
        if (qlyEnabled) {
            pages.add(Page.QLY);
        }
        pages.add(Page.REVIEW);
        if (withDone || page == Page.DONE) {
            pages.add(Page.DONE);
        }
        return pages;
    }

    public final void rebuildPage() {
        LinearLayout column = content;
        if (column == null || !isAdded()) {
            return;
        }
        column.removeAllViews();
        switch (page) {
            case SELECT:
                column.addView(text(R.string.modern_setup_select_title, 20, R.color.modern_text_primary));
                addSwitch(R.string.modern_setup_sentry, sentryEnabled, new SetupAssistantFlagConsumer(this, 4));
                addSwitch(R.string.modern_setup_cdr, cdrEnabled, new SetupAssistantFlagConsumer(this, 5));
                addSwitch(R.string.modern_setup_qly, qlyEnabled, new SetupAssistantFlagConsumer(this, 6));
                break;
            case SENTRY:
                column.addView(text(R.string.modern_setup_sentry, 20, R.color.modern_text_primary));
                addChoice(R.string.modern_setup_vehicle, new int[]{R.string.modern_setup_vehicle_0, R.string.modern_setup_vehicle_1, R.string.modern_setup_vehicle_2}, vehicleType, new SetupAssistantIntSetter(this, 0));
                addChoice(R.string.modern_setup_storage, new int[]{R.string.modern_setup_storage_sd, R.string.modern_setup_storage_usb}, sentryStorage, new SetupAssistantIntSetter(this, 1));
                if (sentryStorage == 0) {
                    column.addView(text(sdFileSystem == null ? getString(R.string.modern_setup_sd_detecting)
                            : getString(R.string.modern_setup_sd_format, sdFileSystem), 12, R.color.modern_text_secondary));
                }
                addChoice(R.string.modern_setup_sentry_area, new int[]{R.string.modern_setup_sentry_area_0, R.string.modern_setup_sentry_area_1, R.string.modern_setup_sentry_area_2}, sentryArea, new SetupAssistantIntSetter(this, 2));
                addSwitch(R.string.modern_setup_sentry_audio, sentryAudio, new SetupAssistantFlagConsumer(this, 1));
                addSwitch(R.string.modern_setup_sentry_audio_always, alwaysSentryAudio, new SetupAssistantFlagConsumer(this, 2));
                addSwitch(R.string.modern_setup_filter_light, filterLight, new SetupAssistantFlagConsumer(this, 0));
                column.addView(button(R.string.modern_setup_ai_params, false, v -> new ModernSetupAssistantTask(this, 0).run()));
                break;
            case CDR:
                column.addView(text(R.string.modern_setup_cdr, 20, R.color.modern_text_primary));
                addChoice(R.string.modern_setup_cdr_mode, new int[]{R.string.modern_setup_cdr_mode_1, R.string.modern_setup_cdr_mode_2}, cdrMode - 1, new SetupAssistantIntSetter(this, 3));
                addChoice(R.string.modern_setup_storage, new int[]{R.string.modern_setup_storage_sd, R.string.modern_setup_storage_usb}, cdrStorage, new SetupAssistantIntSetter(this, 4));
                addChoice(R.string.modern_setup_cdr_quality, new int[]{R.string.modern_setup_quality_0, R.string.modern_setup_quality_1, R.string.modern_setup_quality_2}, cdrQuality, new SetupAssistantIntSetter(this, 5));
                addSwitch(R.string.modern_setup_cdr_audio, cdrAudio, new SetupAssistantFlagConsumer(this, 9));
                addSwitch(R.string.modern_setup_disable_oem, disableOem, new SetupAssistantFlagConsumer(this, 7));
                addSwitch(R.string.modern_setup_press_xiaodi, pressXiaodi, new SetupAssistantFlagConsumer(this, 8));
                break;
            case QLY:
                column.addView(text(R.string.modern_setup_qly, 20, R.color.modern_text_primary));
                addSwitch(R.string.modern_setup_qly_after_power_off, qlyAfterPowerOff, new SetupAssistantFlagConsumer(this, 3));
                if (qlyBindingCode) {
                    // The binding code is the QR the interconnect page's QLY binding shows; without it, its message says why.
                    InterconnectQrHelper.QrResult qr = InterconnectQrHelper.buildQrState(activity);
                    qlyBindingError = qr.messageId;
                    if (qr.bitmap != null) {
                        ImageView image = new ImageView(requireContext());
                        image.setImageBitmap(qr.bitmap);
                        column.addView(image, new LinearLayout.LayoutParams(dp(238), dp(238)));
                    }
                    column.addView(button(R.string.modern_setup_qly_hide_code, false, v -> new ModernSetupAssistantTask(this, 2).run()));
                } else {
                    column.addView(button(R.string.modern_setup_qly_show_code, false, v -> new ModernSetupAssistantTask(this, 4).run()));
                }
                if (qlyBindingError != 0) {
                    column.addView(text(qlyBindingError, 12, R.color.modern_warning));
                }
                break;
            case REVIEW:
                column.addView(text(R.string.modern_setup_review_title, 20, R.color.modern_text_primary));
                column.addView(text(getString(R.string.modern_setup_review_summary,
                        getString(sentryEnabled ? R.string.modern_setup_on : R.string.modern_setup_off),
                        getString(cdrEnabled ? R.string.modern_setup_on : R.string.modern_setup_off),
                        getString(qlyEnabled ? R.string.modern_setup_on : R.string.modern_setup_off)), 13, R.color.modern_text_secondary));
                break;
            default:
                column.addView(text(R.string.modern_setup_done_title, 20, R.color.modern_text_primary));
                column.addView(text(R.string.modern_setup_done_desc, 13, R.color.modern_text_secondary));
                break;
        }
        hintText = text("", 12, R.color.modern_warning);
        column.addView(hintText);
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.addView(button(R.string.modern_recording_close, false, new SetupAssistantClickListener(this, 0)));
        if (page != Page.SELECT && page != Page.DONE) {
            buttons.addView(button(R.string.modern_setup_back, false, new SetupAssistantClickListener(this, 1)));
        }
        int next = page == Page.REVIEW ? R.string.modern_setup_apply : page == Page.DONE ? R.string.modern_setup_finish : R.string.modern_setup_next;
        MaterialButton nextButton = button(next, true, new SetupAssistantClickListener(this, 2));
        nextButton.setEnabled(!applying);
        buttons.addView(nextButton);
        column.addView(buttons);
    }

    /** Writes the choices to the settings in one batch and shows the done page. */
    public final void applySettings() {
        applying = true;
        if (sentryEnabled) {
            activity.state.setEnableSentry(true);
            activity.state.setSentryAudio(sentryAudio);
            activity.state.setStallSentryAiArea(sentryArea);
            activity.state.setStallSentryStoragePriority(storagePriority(sentryStorage));
        }
        if (cdrEnabled) {
            activity.state.setPanoramaCdrMode(cdrMode);
            activity.state.setCdrAudio(cdrAudio);
            activity.state.setPressingAutovoice1(pressXiaodi);
            activity.state.setCdrStoragePriority(storagePriority(cdrStorage));
        }
        if (qlyEnabled) {
            // As the QLY quick setup and the QLY page's enable switch do: the platform link starts with the car.
            activity.state.setPowerBoot(true);
        }
        activity.applyPendingSettings();
        applying = false;
        page = Page.DONE;
        rebuildPage();
    }

    /** The picked volume (0 the SD card, 1 the USB drive) first, then the other and the internal storage, as the quick setups list them. */
    public static String storagePriority(int storage) {
        return (storage == 0 ? "/storage/sdcard,/storage/usbotg," : "/storage/usbotg,/storage/sdcard,") + AppUtils.rootPath;
    }

    public final void beginApplying(int message) {
        applying = true;
        rebuildPage();
        showHint(message);
    }

    public final void onApplyFailed(int message) {
        applying = false;
        rebuildPage();
        showErrorHint(message);
    }

    public final void showHint(int message) {
        if (hintText != null) {
            hintText.setTextColor(ContextCompat.getColor(requireContext(), R.color.modern_text_secondary));
            hintText.setText(message);
        }
    }

    public final void showErrorHint(int message) {
        if (hintText != null) {
            hintText.setTextColor(ContextCompat.getColor(requireContext(), R.color.modern_warning));
            hintText.setText(message);
        }
    }

    /** Reads the SD card's file system off the UI thread. */
    public final void startSdDetection() {
        new Thread(new ModernSetupAssistantTask(this, 1), "setup-sd-detect").start();
    }

    /** The app's validity has not run out. */
    public final boolean isTrialActive() {
        return !activity.isExpired();
    }

    /**
     * The validity runs for more than six more days. The settings give no expiry date to count
     * from, so this holds only once one is known; until then the options that need it stay off.
     */
    public final boolean hasTrialOverSixDays() {
        return isTrialActive() && remainingValidityDays() > 6;
    }

    public final int remainingValidityDays() {
        return -1;
    }

    public final void addSwitch(int label, boolean checked, Consumer<Boolean> consumer) {
        SwitchMaterial toggle = new SwitchMaterial(requireContext());
        toggle.setText(label);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener((button, isChecked) -> consumer.accept(isChecked));
        content.addView(toggle, params(6));
    }

    public final void addChoice(int label, int[] options, int selected, IntConsumer setter) {
        content.addView(text(label, 14, R.color.modern_text_primary), params(10));
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        ArrayList<MaterialButton> buttons = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            final int index = i;
            MaterialButton option = button(options[i], i == selected, null);
            option.setOnClickListener(v -> {
                setter.accept(index);
                for (int j = 0; j < buttons.size(); j++) {
                    ModernStyles.styleTextTab(buttons.get(j), accentColor, j == index);
                }
            });
            buttons.add(option);
            row.addView(option);
        }
        content.addView(row);
    }

    public final MaterialButton button(int label, boolean primary, @Nullable View.OnClickListener listener) {
        MaterialButton button = new MaterialButton(requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        button.setText(label);
        ModernStyles.styleTextTab(button, accentColor, primary);
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        return button;
    }

    public final TextView text(int value, int sizeSp, int color) {
        return text(getString(value), sizeSp, color);
    }

    public final TextView text(String value, int sizeSp, int color) {
        TextView view = new TextView(requireContext());
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(ContextCompat.getColor(requireContext(), color));
        return view;
    }

    public final LinearLayout.LayoutParams params(int topDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topDp);
        return params;
    }

    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

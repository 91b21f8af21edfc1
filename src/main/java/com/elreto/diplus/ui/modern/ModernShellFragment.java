package com.elreto.diplus.ui.modern;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.databinding.FragmentModernShellBinding;
import com.elreto.diplus.databinding.ModernAppearancePopupBinding;
import com.elreto.diplus.ui.modern.setting.ModernAdbSetupDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernAdbState;
import com.elreto.diplus.ui.modern.setting.ModernSettingsFragment;
import com.elreto.diplus.ui.modern.usage.ModernUsageFragment;
import com.elreto.diplus.ui.modern.video.ModernVideoFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.calverel.DispatchConsumer;
import app.cpumonitor.DialogReferenceClearer;
import app.externalaudio.TaskDispatcher;
import app.handlers.DispatchTask;
import app.theme.ModernPrefs;
import app.util.DeviceFeatures;

/**
 * The modern UI's start page. It holds the usage, video and settings pages as child fragments
 * (settings under the tag "modern_settings"), shows the page chosen by "modern_start_page" first,
 * and carries the expiry status, the ADB gate, the appearance popup and the first-run guide.
 */
public final class ModernShellFragment extends Fragment {
    public static final String TAG_USAGE = "modern_usage";
    public static final String TAG_VIDEO = "modern_video";
    public static final String TAG_SETTINGS = "modern_settings";
    /** Result key the ADB setup dialog reports to when it closes. */
    public static final String ADB_SETUP_RESULT = "modern_adb_setup";
    public static final String KEY_PAGE = "modern_shell_page";
    public static final String KEY_GUIDE_STATE = "modern_first_run_guide_state";

    public FragmentModernShellBinding binding;
    /** The appearance popup while it is showing; DialogReferenceClearer clears it on dismiss. */
    public Dialog dialog;
    public String currentPage;
    public final NaviStateListenerImpl stateListener = new NaviStateListenerImpl(this);

    /** Re-reads the expiry text and keeps polling while the service has not given it yet. */
    public final Runnable statusUpdater = new Runnable() {
        @Override
        public void run() {
            FragmentModernShellBinding current = binding;
            NaviActivity activity = NaviActivity.instance;
            if (current == null || activity == null) {
                return;
            }
            String content = activity.expiredMessage;
            updateExpiry(content);
            current.root.removeCallbacks(this);
            if (isEmptyStart(content)) {
                current.root.postDelayed(this, 1000);
            }
        }
    };

    /** Hears the activity's service events and moves them onto the shell's views. */
    public static final class NaviStateListenerImpl implements NaviActivity.ActivityListener {
        public final ModernShellFragment outer;

        public NaviStateListenerImpl(ModernShellFragment outer) {
            this.outer = outer;
        }

        @Override
        public void onReady() {
            FragmentModernShellBinding current = outer.binding;
            if (current != null) {
                current.root.post(outer.statusUpdater);
            }
        }

        @Override
        public void onLost() {
            FragmentModernShellBinding current = outer.binding;
            if (current != null) {
                current.root.post(new Runnable() {
                    @Override
                    public void run() {
                        outer.refreshAdbGate();
                    }
                });
            }
        }

        @Override
        public void onMessage(String msg) {
            FragmentModernShellBinding current = outer.binding;
            if (current != null) {
                current.root.post(new DispatchTask(5, this, msg));
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentModernShellBinding.inflate(inflater, container, false);
        binding.navUsage.setOnClickListener(v -> showPage(TAG_USAGE));
        binding.navVideo.setOnClickListener(v -> showPage(TAG_VIDEO));
        binding.navSettings.setOnClickListener(v -> showPage(TAG_SETTINGS));
        binding.navAppearance.setOnClickListener(v -> showAppearancePopup());
        binding.adbGate.setOnClickListener(v -> showAdbSetupDialog());
        return binding.root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getChildFragmentManager().setFragmentResultListener(ADB_SETUP_RESULT, getViewLifecycleOwner(),
                new TaskDispatcher(this, 11));
        // Pages go into the content frame, which the child manager finds only once the view is set.
        String page = savedInstanceState != null ? savedInstanceState.getString(KEY_PAGE) : null;
        if (page == null) {
            page = ModernPrefs.isUsageStartPage(requireContext()) ? TAG_USAGE : TAG_VIDEO;
        }
        showPage(page);
        NaviActivity activity = (NaviActivity) requireActivity();
        activity.addListener(stateListener);
        // The state consumer runs once the settings are loaded and shows the expiry text then.
        activity.refreshState(new DispatchConsumer(5, this, activity));
        binding.root.post(statusUpdater);
        refreshAdbGate();
        maybeStartFirstRunGuide();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdbGate();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentPage != null) {
            outState.putString(KEY_PAGE, currentPage);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (binding != null) {
            binding.root.removeCallbacks(statusUpdater);
        }
        NaviActivity activity = (NaviActivity) getActivity();
        if (activity != null) {
            activity.removeListener(stateListener);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        binding = null;
    }

    /** Shows the page under the given tag, creating it on first use and hiding the others. */
    public final void showPage(String tag) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (String other : new String[]{TAG_USAGE, TAG_VIDEO, TAG_SETTINGS}) {
            Fragment existing = manager.findFragmentByTag(other);
            if (other.equals(tag)) {
                if (existing == null) {
                    transaction.add(R.id.content, createPage(other), other);
                } else {
                    transaction.show(existing);
                }
            } else if (existing != null) {
                transaction.hide(existing);
            }
        }
        transaction.commitNow();
        currentPage = tag;
        if (binding != null) {
            binding.navUsage.setChecked(TAG_USAGE.equals(tag));
            binding.navVideo.setChecked(TAG_VIDEO.equals(tag));
            binding.navSettings.setChecked(TAG_SETTINGS.equals(tag));
        }
    }

    public static Fragment createPage(String tag) {
        switch (tag) {
            case TAG_USAGE:
                return new ModernUsageFragment();
            case TAG_VIDEO:
                return new ModernVideoFragment();
            default:
                return new ModernSettingsFragment();
        }
    }

    /** The expiry text is shown whenever there is one. */
    public final void updateExpiry(String content) {
        if (binding == null) {
            return;
        }
        boolean show = content != null && !content.isEmpty();
        binding.expiryText.setText(show ? content : "");
        binding.expiryText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** True while the service has not yet told the expiry: the text is still the "not started" one. */
    public final boolean isEmptyStart(String content) {
        return content == null || content.isEmpty() || content.equals(getString(R.string.no_start));
    }

    /** The ADB gate shows while ADB setup is offered and ADB is not ready. */
    public final void refreshAdbGate() {
        if (binding == null || !(getActivity() instanceof NaviActivity)) {
            return;
        }
        boolean blocked = DeviceFeatures.isAdbSetupEnabled()
                && ModernAdbState.getLevel(requireContext(), (NaviActivity) requireActivity()) != ModernAdbState.Level.READY;
        binding.adbGate.setVisibility(blocked ? View.VISIBLE : View.GONE);
    }

    public final void showAdbSetupDialog() {
        FragmentManager manager = getChildFragmentManager();
        // The tag lookup stops a double tap from stacking two dialogs.
        if (manager.findFragmentByTag(ADB_SETUP_RESULT) == null) {
            ModernAdbSetupDialogFragment setup = new ModernAdbSetupDialogFragment();
            Bundle args = new Bundle();
            args.putString("resultKey", ADB_SETUP_RESULT);
            setup.setArguments(args);
            setup.show(manager, ADB_SETUP_RESULT);
        }
    }

    /**
     * State 1 (seeded by the first run) starts the guide: it moves to 2 and opens the ADB setup,
     * whose result (TaskDispatcher 11) then moves it to 3 and hands over to the settings page.
     */
    public final void maybeStartFirstRunGuide() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext());
        if (prefs.getInt(KEY_GUIDE_STATE, 3) != 1 || !DeviceFeatures.isAdbSetupEnabled()) {
            return;
        }
        prefs.edit().putInt(KEY_GUIDE_STATE, 2).apply();
        showAdbSetupDialog();
    }

    /** Colour theme, display mode and start page, each saved as soon as it is picked. */
    public final void showAppearancePopup() {
        if (dialog != null) {
            return;
        }
        Context context = requireContext();
        ModernAppearancePopupBinding popup = ModernAppearancePopupBinding.inflate(getLayoutInflater());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String theme = ModernPrefs.normalizeTheme(prefs.getString("modern_ui_theme", "blue"));
        String mode = ModernPrefs.normalizeDisplayMode(prefs.getString("modern_display_mode", "light"));
        boolean usage = ModernPrefs.isUsageStartPage(context);
        check(popup.themeGroup, "orange".equals(theme) ? popup.themeOrange : "purple".equals(theme) ? popup.themePurple
                : "green".equals(theme) ? popup.themeGreen : popup.themeBlue);
        check(popup.displayGroup, "dark".equals(mode) ? popup.displayDark : "system".equals(mode) ? popup.displaySystem
                : popup.displayLight);
        check(popup.startGroup, usage ? popup.startUsage : popup.startVideo);
        popup.themeGroup.addOnButtonCheckedListener((group, id, isChecked) -> {
            if (!isChecked) return;
            String value = id == R.id.themeOrange ? "orange" : id == R.id.themePurple ? "purple"
                    : id == R.id.themeGreen ? "green" : "blue";
            saveAppearance("modern_ui_theme", value, true);
        });
        popup.displayGroup.addOnButtonCheckedListener((group, id, isChecked) -> {
            if (!isChecked) return;
            String value = id == R.id.displayDark ? "dark" : id == R.id.displaySystem ? "system" : "light";
            saveAppearance("modern_display_mode", value, true);
        });
        popup.startGroup.addOnButtonCheckedListener((group, id, isChecked) -> {
            if (!isChecked) return;
            saveAppearance("modern_start_page", id == R.id.startUsage ? "usage" : "video", false);
        });
        Dialog shown = new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.modern_appearance_title)
                .setView(popup.getRoot())
                .show();
        shown.setOnDismissListener(new DialogReferenceClearer(1, this, shown));
        dialog = shown;
    }

    private static void check(MaterialButtonToggleGroup group, MaterialButton button) {
        group.check(button.getId());
    }

    /** Saves one appearance value; theme and display changes rebuild the activity to take effect. */
    public final void saveAppearance(String key, String value, boolean recreate) {
        Context context = requireContext();
        ModernPrefs.save(context, key, value);
        NaviActivity activity = (NaviActivity) requireActivity();
        if ("modern_start_page".equals(key)) {
            activity.state.setModernStartPage(value);
        } else if ("modern_ui_theme".equals(key)) {
            activity.state.setModernUiTheme(value);
        } else {
            activity.state.setModernDisplayMode(value);
        }
        // The host keeps the settings and answers every later save with them, so the pick goes to it too.
        activity.applyPendingSettings();
        if (recreate) {
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.recreate();
        }
    }
}

package com.elreto.diplus.ui.modern.setting;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.google.android.material.card.MaterialCardView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A search result picked in the settings hub opens its dialog and outlines the row it names (system, key controls, about). */
@RunWith(RobolectricTestRunner.class)
public class SettingsSearchHighlightTest {

    /** The card whose title reads title under view. */
    private static MaterialCardView card(View view, String title) {
        if (view instanceof MaterialCardView && titled(view, title)) return (MaterialCardView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MaterialCardView found = card(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean titled(View view, String title) {
        if (view instanceof TextView) return title.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (titled(((ViewGroup) view).getChildAt(i), title)) return true;
        }
        return false;
    }

    @Test
    public void searchResultsOutlineTheirRow() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            ModernSettingsFragment hub = new ModernSettingsFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hub).commitNow();
            String[][] picks = {{"modern_system_settings", "SYSTEM"}, {"modern_key_controls", "KEY_CONTROLS"}, {"modern_about", "ABOUT"}};
            int[] titles = {R.string.modern_system_logcat, R.string.keydown_panorama, R.string.privacy_policy_title};
            for (int i = 0; i < titles.length; i++) {
                ModernSettingsSearchDialogFragment search = new ModernSettingsSearchDialogFragment();
                search.show(hub.getChildFragmentManager(), "modern_settings_search");
                shadowOf(Looper.getMainLooper()).idle();
                if (i == 0) {
                    // The system row is picked as a user picks it: its title typed, its result card tapped.
                    search.binding.searchInput.setText(activity.getString(titles[i]));
                    shadowOf(Looper.getMainLooper()).idle();
                    card(search.binding.results, activity.getString(titles[i])).performClick();
                } else for (ModernSettingsSearchIndex.SearchEntry entry : search.entries) {
                    if (entry.flags == titles[i] && entry.workspace.name().equals(picks[i][1])) {
                        new app.audio.CallbackDispatcher(search, 19).accept(entry);
                        break;
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
                DialogFragment dialog = (DialogFragment) hub.getChildFragmentManager().findFragmentByTag(picks[i][0]);
                MaterialCardView row = card(dialog.getView(), activity.getString(titles[i]));
                assertEquals(picks[i][0], Math.round(2 * activity.getResources().getDisplayMetrics().density), row.getStrokeWidth());
                dialog.dismiss();
            }
        } finally {
            program.host.hostService.close();
        }
    }

    /** The search opened from the hub's search button shows the start hint, as an emptied query does. */
    @Test
    public void searchOpenedFromTheHubShowsTheStartHint() throws Exception {
        withHub((activity, hub) -> {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            hub.getView().findViewsWithText(found, activity.getString(R.string.modern_settings_search_hint), View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ModernSettingsSearchDialogFragment search = (ModernSettingsSearchDialogFragment) hub.getChildFragmentManager().findFragmentByTag("modern_settings_search");
            assertEquals(activity.getString(R.string.modern_settings_search_start_hint), search.binding.resultStatus.getText().toString());
        });
    }

    interface DialogStep { void run(DialogFragment dialog) throws Exception; }

    interface HubStep { void run(NaviActivity activity, ModernSettingsFragment hub) throws Exception; }

    /** In the started program on a Di car, step runs on the settings hub shown in the activity. */
    private static void withHub(HubStep step) throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        boolean vehicle = app.util.AppUtils.isDiVehicle;
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_SECURE_SETTINGS);
            app.util.AppUtils.isDiVehicle = true;
            ModernSettingsFragment hub = new ModernSettingsFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hub).commitNow();
            step.run(activity, hub);
        } finally {
            app.util.AppUtils.isDiVehicle = vehicle;
            program.host.hostService.close();
        }
    }

    /** Step runs on the recording dialog the settings hub opens for the stall search result titled title. */
    private static void withStallResult(int title, DialogStep step) throws Exception {
        withHub((activity, hub) -> {
            ModernSettingsSearchDialogFragment search = new ModernSettingsSearchDialogFragment();
            search.show(hub.getChildFragmentManager(), "modern_settings_search");
            shadowOf(Looper.getMainLooper()).idle();
            for (ModernSettingsSearchIndex.SearchEntry entry : search.entries) {
                if (entry.flags == title && "STALL".equals(entry.entryKey)) {
                    new app.audio.CallbackDispatcher(search, 19).accept(entry);
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) hub.getChildFragmentManager().findFragmentByTag("modern_recording_settings");
            step.run(dialog);
            dialog.dismiss();
        });
    }

    /** Detection fps sits on the stall page's last tab (professional); its search result must open that tab. */
    @Test
    public void stallLastTabResultOpensItsTab() throws Exception {
        withStallResult(R.string.modern_recording_detection_fps, dialog -> {
            MaterialCardView row = card(dialog.getView(), dialog.getString(R.string.modern_recording_detection_fps));
            assertEquals("detection fps row shown and outlined", Math.round(2 * dialog.getResources().getDisplayMetrics().density),
                    row == null ? 0 : row.getStrokeWidth());
        });
    }

    /** A stall result's path names the tab its card sits on, the tab that tapping the result opens. */
    @Test
    public void stallResultPathNamesTheTabItOpens() throws Exception {
        withHub((activity, hub) -> {
            for (int title : new int[] {R.string.modern_recording_event_window, R.string.modern_recording_timelapse_resolution}) {
                ModernSettingsSearchDialogFragment search = new ModernSettingsSearchDialogFragment();
                search.show(hub.getChildFragmentManager(), "modern_settings_search");
                shadowOf(Looper.getMainLooper()).idle();
                search.binding.searchInput.setText(activity.getString(title));
                shadowOf(Looper.getMainLooper()).idle();
                MaterialCardView result = card(search.binding.results, activity.getString(title));
                String path = ((TextView) result.findViewById(R.id.descriptionText)).getText().toString().split("\n")[0];
                result.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                ModernRecordingSettingsDialogFragment dialog = (ModernRecordingSettingsDialogFragment) hub.getChildFragmentManager().findFragmentByTag("modern_recording_settings");
                String tab = ((TextView) dialog.binding.subNav.getChildAt(dialog.section)).getText().toString();
                assertEquals(activity.getString(title), tab, path.substring(path.lastIndexOf(" \u203a ") + 3));
                dialog.dismiss();
                shadowOf(Looper.getMainLooper()).idle();
            }
        });
    }

    /** A stall row opened from a search is outlined once: a plan applied on that page afterwards redraws it plain, without scrolling back to it. */
    @Test
    public void searchTargetIsNotOutlinedAgainAfterALaterChange() throws Exception {
        withStallResult(R.string.modern_recording_priority, dialog -> {
            int outline = Math.round(2 * dialog.getResources().getDisplayMetrics().density);
            assertEquals(outline, card(dialog.getView(), dialog.getString(R.string.modern_recording_priority)).getStrokeWidth());
            // The user then applies the full-recording plan on the same page.
            MaterialCardView plan = card(dialog.getView(), dialog.getString(R.string.modern_recording_stall_full_title));
            ((ViewGroup) plan.getChildAt(0)).getChildAt(3).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ((NaviActivity) dialog.requireActivity()).state.stallSentryN);
            org.junit.Assert.assertNotEquals("storage row outlined again after the plan was applied", outline,
                    card(dialog.getView(), dialog.getString(R.string.modern_recording_priority)).getStrokeWidth());
        });
    }

    /** The same for the system dialog: the logcat row found by search is not outlined again when a debug mode picked on its page redraws the page. */
    @Test
    public void systemSearchTargetIsNotOutlinedAgainAfterALaterChange() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            ModernSettingsFragment hub = new ModernSettingsFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hub).commitNow();
            ModernSettingsSearchDialogFragment search = new ModernSettingsSearchDialogFragment();
            search.show(hub.getChildFragmentManager(), "modern_settings_search");
            shadowOf(Looper.getMainLooper()).idle();
            search.binding.searchInput.setText(activity.getString(R.string.modern_system_logcat));
            shadowOf(Looper.getMainLooper()).idle();
            card(search.binding.results, activity.getString(R.string.modern_system_logcat)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) hub.getChildFragmentManager().findFragmentByTag("modern_system_settings");
            int outline = Math.round(2 * activity.getResources().getDisplayMetrics().density);
            assertEquals(outline, card(dialog.getView(), activity.getString(R.string.modern_system_logcat)).getStrokeWidth());
            // The user then picks debug mode 1 on the same page.
            ((ViewGroup) card(dialog.getView(), activity.getString(R.string.modern_system_debug_mode)).getChildAt(0)).getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.ListView modes = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
            modes.performItemClick(modes.getChildAt(1), 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, activity.state.debugMode);
            org.junit.Assert.assertNotEquals("logcat row outlined again after the debug mode was picked", outline,
                    card(dialog.getView(), activity.getString(R.string.modern_system_logcat)).getStrokeWidth());
            dialog.dismiss();
        } finally {
            program.host.hostService.close();
        }
    }
}

/*
 * Builds the settings hub in code. onCreateView wraps one vertical column in a scroll view, and
 * reload clears and fills that column, so reload alone can redraw the whole hub. Each button and
 * card gets a SettingsClickListener holding this fragment and an action number: 0 for search, 1
 * for appearance, 3 for refresh, 5 to 12 for the cards and 13 for the video button. The column
 * lives in content only while the view exists. Search results reach handleFragmentResult, which
 * maps the chosen workspace to a dialog shown on the child manager.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elreto.diplus.R;
import com.elreto.diplus.ui.modern.ModernShellFragment;
import com.elreto.diplus.ui.setting.InstrumentProjectionSettingsDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.externalaudio.TaskDispatcher;
import app.theme.ModernStyles;

/**
 * The settings hub of the modern shell: a search bar, the appearance and refresh actions and one
 * card per settings workspace. Each card opens its dialog through SettingsClickListener; a search
 * result comes back as the "modern_settings_search_result" fragment result and opens the dialog it
 * names on the scope it names.
 */
public final class ModernSettingsFragment extends Fragment {

    /** Title resources of the workspace cards, in the order of their actions 5 to 12. */
    public static final int[] ids = {
            R.string.modern_settings_recording,
            R.string.modern_settings_automation,
            R.string.modern_settings_steering,
            R.string.modern_settings_connectivity,
            R.string.instrument_projection_title,
            R.string.modern_system_data_recording,
            R.string.modern_settings_combined,
            R.string.modern_settings_about,
    };

    /** Summary resources of the same cards. */
    public static final int[] summaries = {
            R.string.modern_settings_recording_summary,
            R.string.modern_settings_automation_summary,
            R.string.modern_settings_steering_summary,
            R.string.modern_settings_connectivity_summary,
            R.string.instrument_projection_summary,
            R.string.modern_system_data_recording_desc,
            R.string.modern_settings_combined_summary,
            R.string.modern_settings_about_summary,
    };

    /**
     * The column that reload fills. It is null before onCreateView and after onDestroyView, so a
     * reload in those windows does nothing.
     */
    public LinearLayout content;
    /**
     * Read again on each reload. headerButton and createCard colour their views with it, so it
     * must be set before they run.
     */
    public int accentColor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        NestedScrollView scroll = new NestedScrollView(context);
        scroll.setBackgroundColor(ContextCompat.getColor(context, R.color.modern_surface_variant));
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(12), dp(16), dp(16));
        // The wrapped height lets the column grow taller than the screen and scroll.
        scroll.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // reload returns early while content is null, so it has to run after the column is
        // assigned and before the view is returned.
        reload();
        return scroll;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The result listener below is tied to the view lifecycle owner, so it is removed with the
        // view and registered again when the view is recreated.
        super.onViewCreated(view, savedInstanceState);
        // The search dialog is shown on this fragment's child manager and sets its result on its
        // parent manager, which is that same child manager.
        getChildFragmentManager().setFragmentResultListener("modern_settings_search_result", getViewLifecycleOwner(),
                new TaskDispatcher(this, 12));
    }

    @Override
    public void onDestroyView() {
        // Dropping the column lets the old views be collected and makes any later reload return
        // early.
        content = null;
        super.onDestroyView();
    }

    /** Rebuilds the hub, for example after the theme colour changed. */
    public final void reload() {
        if (content == null) {
            return;
        }
        Context context = requireContext();
        // Read before any button or card is built, because they take their colour from it.
        accentColor = ModernStyles.accentColor(context);
        // Everything is removed first, so repeated reloads rebuild the hub instead of appending a
        // second copy.
        content.removeAllViews();

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.modern_settings_center);
        title.setTextSize(22);
        title.setTextColor(ContextCompat.getColor(context, R.color.modern_text_primary));
        // Width 0 with weight 1 lets the title take whatever space the two buttons leave.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(headerButton(context, R.string.modern_appearance_title, 1));
        header.addView(headerButton(context, R.string.refresh, 3));
        content.addView(header);

        // The search entry is an outlined button, not a text field; its clicks go to the listener
        // with action 0.
        MaterialButton search = headerButton(context, R.string.modern_settings_search_hint, 0);
        // Start-aligned text so the button reads like an input hint.
        search.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchParams.topMargin = dp(8);
        content.addView(search, searchParams);

        LinearLayout row = null;
        // ids and summaries are read with the same index, so both arrays must keep the same length
        // and order.
        for (int i = 0; i < ids.length; i++) {
            // Two cards per row.
            if (i % 2 == 0) {
                // With eight cards, i = 0, 2, 4 and 6 each start a new row, giving four rows of
                // two. An odd count would leave one card alone in the last row, filling its width.
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Card i gets action i + 5, so the first card (recording) gets 5 and the last (about)
            // gets 12.
            row.addView(createCard(context, ids[i], summaries[i], i + 5), cardParams());
        }
        // Added after the card rows with default layout params, so it sits at the bottom of the
        // column.
        MaterialButton back = headerButton(context, R.string.title_video, 13);
        content.addView(back);
    }

    public final MaterialButton headerButton(Context context, int text, int action) {
        // Created with the outlined button style attribute, then restyled as a text tab in the
        // current accent colour.
        MaterialButton button = new MaterialButton(context, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        button.setText(text);
        ModernStyles.styleTextTab(button, accentColor, false);
        button.setOnClickListener(new SettingsClickListener(this, action));
        return button;
    }

    public final MaterialCardView createCard(Context context, int title, int summary, int action) {
        MaterialCardView card = new MaterialCardView(context);
        card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.modern_surface));
        card.setStrokeColor(ContextCompat.getColor(context, R.color.modern_outline_soft));
        card.setStrokeWidth(dp(1));
        card.setRadius(dp(14));
        card.setClickable(true);
        card.setFocusable(true);
        // The title resource doubles as the search tag, which SettingsSearchTargets.find matches
        // when a search result names this card.
        SettingsSearchTargets.tag(title, card);
        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        text.setPadding(dp(16), dp(14), dp(16), dp(14));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTextColor(accentColor);
        text.addView(titleView);
        TextView summaryView = new TextView(context);
        summaryView.setText(summary);
        summaryView.setTextSize(12);
        summaryView.setTextColor(ContextCompat.getColor(context, R.color.modern_text_secondary));
        text.addView(summaryView);
        card.addView(text);
        card.setOnClickListener(new SettingsClickListener(this, action));
        return card;
    }

    public final LinearLayout.LayoutParams cardParams() {
        // Width 0 with weight 1 splits each row equally between its cards.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(dp(4), dp(8), dp(4), 0);
        return params;
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel; for example, 16 dp at density 2.0 gives 32 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** ADB became ready on the first run: the setup assistant takes the user through the rest. */
    public final void onAdbReady() {
        FragmentManager manager = getChildFragmentManager();
        // The tag check keeps a second assistant from opening. The state check avoids showing a
        // dialog after state is saved, which the fragment manager rejects with an exception.
        if (manager.findFragmentByTag("modern_setup_assistant") == null && !manager.isStateSaved()) {
            new ModernSetupAssistantDialogFragment().show(manager, "modern_setup_assistant");
        }
    }

    /**
     * Opens the dialog that a search result names. The "target" bundle carries the workspace and
     * goes on as the dialog's arguments, so the dialog opens on the result's scope and section
     * and scrolls to its card.
     */
    public static void handleFragmentResult(ModernSettingsFragment fragment, Bundle result) {
        Bundle target = result.getBundle("target");
        // Nothing opens when the result has no target or the fragment is no longer attached to a
        // context.
        if (target == null || fragment.getContext() == null) {
            return;
        }
        ModernSettingsSearchIndex.Workspace workspace;
        try {
            // A missing name becomes an empty string, which valueOf rejects just like an unknown
            // name, so both cases return quietly.
            workspace = ModernSettingsSearchIndex.Workspace.valueOf(target.getString("settingsSearchWorkspace", ""));
        } catch (IllegalArgumentException e) {
            return;
        }
        DialogFragment dialog;
        String tag;
        switch (workspace) {
            case RECORDING:
                dialog = new ModernRecordingSettingsDialogFragment();
                tag = "modern_recording_settings";
                break;
            case AUTOMATION:
                dialog = new ModernAutomationSettingsDialogFragment();
                tag = "modern_automation_settings";
                break;
            case KEY_CONTROLS:
                dialog = new ModernKeyControlsDialogFragment();
                tag = "modern_key_controls";
                break;
            case INTERCONNECT:
                dialog = new ModernInterconnectSettingsDialogFragment();
                tag = "modern_interconnect_settings";
                break;
            case SYSTEM:
                dialog = new ModernSystemSettingsDialogFragment();
                tag = "modern_system_settings";
                break;
            case SETUP:
                dialog = new ModernSetupAssistantDialogFragment();
                tag = "modern_setup_assistant";
                break;
            case ABOUT:
                dialog = new ModernAboutDialogFragment();
                tag = "modern_about";
                break;
            case INSTRUMENT:
                dialog = new InstrumentProjectionSettingsDialog();
                tag = "instrumentProjection";
                break;
            default:
                // The appearance settings live in the shell's popup, not in a dialog.
                Fragment parent = fragment.getParentFragment();
                // Only a ModernShellFragment parent can show the popup; under any other parent the
                // result is dropped.
                if (parent instanceof ModernShellFragment) {
                    ((ModernShellFragment) parent).showAppearancePopup();
                }
                return;
        }
        // The whole target bundle becomes the dialog's arguments, including the workspace name
        // itself.
        dialog.setArguments(target);
        // Shown on the child manager, the same manager this fragment listens on for search
        // results.
        dialog.show(fragment.getChildFragmentManager(), tag);
    }
}

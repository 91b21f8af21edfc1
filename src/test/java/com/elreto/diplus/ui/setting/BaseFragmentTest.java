/*
 * Hosts BaseFragment subclasses in a Robolectric activity and records which preferences the base
 * class passes to bindPreference, and which groups it passes to bindPreferenceGroup, after the XML
 * is inflated. One screen checks the exact order of the leaves, that groups never reach
 * bindPreference, and that a preference added during group binding is not bound again. The other
 * screen checks that the root screen's links name exactly the expected settings fragments.
 */
package com.elreto.diplus.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The walk every classic settings screen relies on to wire its preferences. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /** A screen like SysOptimizeFragment: it adds a switch to its category after binding it. */
    public static class OptimizeLikeScreen extends BaseFragment {
        /**
         * Keys in the order bindPreference received them; the first test compares this whole list.
         */
        final List<String> bound = new ArrayList<>();
        final List<String> groups = new ArrayList<>();

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The XML is inflated before super runs, so the base class finds the preferences
            // already in place when it walks them.
            setPreferencesFromResource(R.xml.optimize_preferences, rootKey);
            super.onCreatePreferences(savedInstanceState, rootKey);
        }

        @Override
        public void bindPreferenceGroup(PreferenceGroup preferenceGroup) {
            // String.valueOf turns a group with no key into the text "null" rather than failing.
            groups.add(String.valueOf(preferenceGroup.getKey()));
            super.bindPreferenceGroup(preferenceGroup);
            // This runs after super has bound the group, so the new switch exists on the screen
            // but must not show up in bound.
            if ("optimize_main".equals(preferenceGroup.getKey())) {
                SwitchPreferenceCompat added = new SwitchPreferenceCompat(preferenceGroup.getContext());
                added.setKey("optimize_added");
                preferenceGroup.addPreference(added);
            }
        }

        @Override
        public void bindPreference(Preference preference) {
            // No call to super, so this override only records the key.
            bound.add(preference.getKey());
        }
    }

    public static class RootScreen extends BaseFragment {
        final List<String> bound = new ArrayList<>();

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            super.onCreatePreferences(savedInstanceState, rootKey);
        }

        @Override
        public void bindPreference(Preference preference) {
            bound.add(preference.getKey());
        }
    }

    /**
     * Applies the app theme before setup creates the activity, then adds the fragment with
     * commitNow so that onCreatePreferences has already run when the fragment is returned.
     */
    private static <T extends BaseFragment> T host(T fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.Theme_DiPlus);
        controller.setup();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void everyLeafIsBoundOnceAndGroupsAreWalked() {
        OptimizeLikeScreen screen = host(new OptimizeLikeScreen());
        assertEquals(List.of("optimize_xiaodi_disable", "optimize_xiaodi_enable", "sentry_pressing_autovoice"), screen.bound);
        // The screen itself and its category go to bindPreferenceGroup, never to bindPreference.
        assertTrue(screen.groups.contains("optimize_main"));
        assertFalse(screen.bound.contains("optimize_main"));
        // What a screen adds to a group after super is not bound a second time.
        assertFalse(screen.bound.contains("optimize_added"));
        // findPreference still reaches the added switch, so the addition itself took effect.
        assertNotNull(screen.findPreference("optimize_added"));
    }

    @Test
    public void rootScreenLinksEverySubScreen() {
        RootScreen screen = host(new RootScreen());
        assertTrue(screen.bound.contains("ExternalAudioPlaybackMode"));
        String[] screens = {"InitFragment", "AuthSettingFragment", "sentry.SentrySettingFragment", "KeyDownSettingFragment",
                "XiaoDiFragment", "VctrlFragment", "RtvsSettingFragment", "DiYcsFragment", "ToolsSettingFragment",
                "SysOptimizeFragment", "TestSettingFragment"};
        int links = 0;
        for (String key : screen.bound) {
            Preference preference = screen.findPreference(key);
            if (preference.getFragment() != null) {
                links++;
                // Removing the package prefix leaves names such as sentry.SentrySettingFragment,
                // where the subpackage stays part of the expected name.
                String name = preference.getFragment().replace("com.elreto.diplus.ui.setting.", "");
                assertTrue(name, List.of(screens).contains(name));
            }
        }
        // Every linking preference must be one of the eleven listed screens, and there must be
        // exactly eleven links.
        assertEquals(screens.length, links);
    }
}

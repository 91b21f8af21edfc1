/*
 * Handles clicks, value changes and background tasks for preferences in XiaoDiFragment, with kind
 * choosing the branch. Most clicks queue a ScenarioCommandCallback through runWhenConnected. Two
 * clicks run a new instance of kind 11 or 12 through SafeRunner.runQuietly, and its run opens a
 * map navigation intent. Value changes write TTS or pressing settings into the activity state and
 * apply them, or add a custom command.
 */
package com.elreto.diplus.ui.setting;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.common.KeyEditTextPreference;

public final class XiaoDiPreferenceListener implements
		Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener,
		SafeRunner.VoidTask {
	public final int kind;
	public final XiaoDiFragment fragment;

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Click kinds 0, 4, 5, 8 and the default queue scenario codes 2, 3, 4, 0 and 1 in turn,
		// and every click branch returns false.
		switch (kind) {
			case 0:
				fragment.naviActivity.runWhenConnected(new ScenarioCommandCallback(fragment, 2));
				return false;
			case 4:
				fragment.naviActivity.runWhenConnected(new ScenarioCommandCallback(fragment, 3));
				return false;
			case 5:
				fragment.naviActivity.runWhenConnected(new ScenarioCommandCallback(fragment, 4));
				// Any throwable from the setting change after queueing is discarded, so the click
				// handler still returns normally.
				try {
					fragment.naviActivity.changeSetting(3, 0, 0);
				} catch (Throwable e) {
					// ignore
				}
				return false;
			case 6:
				// Kind 6 runs an instance of kind 12 and kind 7 runs kind 11, so the branch in run
				// picks the destination.
				SafeRunner.runQuietly(new XiaoDiPreferenceListener(fragment, 12));
				return false;
			case 7:
				SafeRunner.runQuietly(new XiaoDiPreferenceListener(fragment, 11));
				return false;
			case 8:
				fragment.naviActivity.runWhenConnected(new ScenarioCommandCallback(fragment, 0));
				return false;
			default:
				fragment.naviActivity.runWhenConnected(new ScenarioCommandCallback(fragment, 1));
				return false;
		}
	}

	@Override
	public final void run() {
		switch (kind) {
			case 11: {
				// Kind 11 starts navigation to the company address. Any other kind, including 12
				// from kind 6, starts navigation to home.
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("baidumap://map/navi/common?addr=company&coord_type=bd09ll&src=andr.sample.diplus"));
				fragment.getContext().startActivity(i);
			}
			break;
			default: {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("baidumap://map/navi/common?addr=home&coord_type=bd09ll&src=andr.sample.diplus"));
				fragment.getContext().startActivity(i);
			}
			break;
		}
	}


	public XiaoDiPreferenceListener(XiaoDiFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		switch (kind) {
			case 1:
				// Returning true lets the preference keep the new value. The custom-command branch
				// returns false, so the entered pair is not saved as the preference's value.
				fragment.naviActivity.state.setTtsEngine((String) newValue);
				fragment.naviActivity.applyPendingSettings();
				return true;
			case 2:
				boolean sus1 = (boolean) newValue;
				fragment.naviActivity.state.setTtsPs14(sus1);
				fragment.naviActivity.applyPendingSettings();
				return true;
			case 3:
				boolean sus = (boolean) newValue;
				fragment.naviActivity.state.setPressingXiaodi(sus);
				fragment.naviActivity.applyPendingSettings();
				return true;
			default:
				KeyEditTextPreference.KeyValuePair pair = (KeyEditTextPreference.KeyValuePair) newValue;
				// A pair with a null or empty key or value is dropped without any message.
				if (pair.key != null && !pair.key.isEmpty() && pair.value != null && !pair.value.isEmpty()) {
					fragment.addCustomCmd(pair.key, pair.value);
				}
				return false;
		}
	}
}

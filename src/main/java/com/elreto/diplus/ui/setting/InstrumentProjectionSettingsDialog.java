/*
 * Edits an InstrumentProjectionConfig draft in a dialog with two pages: a native page that picks a
 * target display or device, and a USB page with status, connection mode, quality and test
 * settings. The draft reaches the activity only when Save is pressed. Each page switch or quality
 * toggle calls rebuildContent, which throws away every card and recreates it along with the view
 * references that the status code writes to. Target listing and connection checks run in turn on
 * one worker thread and report back on the UI thread; the revision counter, bumped when the view
 * is destroyed, lets loadTargets drop late results and is handed to each connection check.
 * updateStatus derives the ready state, colours and detail lines from the last status JSON, the
 * draft's authorization expiry and statusText, while the draft, page and quality state survive
 * recreation as saved instance state.
 */
package com.elreto.diplus.ui.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.elreto.diplus.BuildConfig;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.databinding.DialogInstrumentProjectionBinding;
import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.display.instrument.ProjectionService;
import com.elreto.diplus.service.IMainService;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import app.theme.ModernStyles;

/** Диалог настроек проекции на приборную панель. */
public final class InstrumentProjectionSettingsDialog extends DialogFragment {
	/**
	 * Bundle keys under which onSaveInstanceState stores the draft and page state, and from which
	 * onCreate reads them back.
	 */
	private static final String STATE_DRAFT = "draft";
	private static final String STATE_USB_PAGE = "usbPage";
	private static final String STATE_QUALITY_EXPANDED = "qualityExpanded";
	public static final int LEVEL = 0;

	/**
	 * Maps a target id (a display id as decimal text, or a wear device id) to its label;
	 * loadTargets fills it and updateTargetLabel reads it, so until a list has loaded, a non-empty
	 * target shows the "missing" label.
	 */
	public final HashMap<String, String> targetLabels = new HashMap<>();
	/**
	 * One worker thread runs target listing and connection checks one after another, in the order
	 * they are submitted; onDestroy shuts it down.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	public DialogInstrumentProjectionBinding binding;
	/**
	 * Draft being edited; changes stay here until save hands it to the activity, so Cancel,
	 * dismissal or opening the theme dialog discards them.
	 */
	public InstrumentProjectionConfig config;
	public TextView statusView, authorizationView, detailsView;
	/**
	 * Last status read by updateStatus through the keys usb, firmware, sending, enabled and
	 * firmwareVersion; when it is null, every reading falls back to unknown.
	 */
	public JSONObject statusJson;
	public MaterialCardView statusCard;
	/**
	 * Status line kept outside the views, so a rebuilt status card shows the latest text again.
	 */
	public String statusText;
	public MaterialButton targetButton, connectionCheckButton, networkModeButton, hostModeButton;
	/**
	 * checking is true while a connection check is under way and keeps a second one from starting.
	 */
	public boolean usbPage, qualityExpanded, checking;
	/**
	 * revision is a generation counter: background work records it when it starts and compares it
	 * later to learn whether the views it would write to still exist.
	 */
	public int accentColor, revision;

	@Override
	public final void onCreate(@Nullable Bundle b) {
		super.onCreate(b);
		NaviActivity a = (NaviActivity) requireActivity();
		try {
			// With no saved state, the draft is parsed from the activity's stored string; after
			// recreation it is the Gson JSON written by onSaveInstanceState. A null result or any
			// runtime exception from either path leaves a default config, so the dialog always has
			// a draft.
			config = b == null ? InstrumentProjectionConfig.parse(a.state.instrumentProjection)
					: new Gson().fromJson(b.getString(STATE_DRAFT), InstrumentProjectionConfig.class);
			if (config == null) config = new InstrumentProjectionConfig();
		} catch (RuntimeException ignored) {
			config = new InstrumentProjectionConfig();
		}
		// With no saved state, the dialog opens on the native page with the quality section
		// collapsed.
		usbPage = b != null && b.getBoolean(STATE_USB_PAGE);
		qualityExpanded = b != null && b.getBoolean(STATE_QUALITY_EXPANDED);
	}

	@Nullable
	@Override
	public final View onCreateView(@NonNull LayoutInflater i, @Nullable ViewGroup p, @Nullable Bundle b) {
		binding = DialogInstrumentProjectionBinding.inflate(i, p, false);
		// The accent is read before any button exists, because createButton and styleNavButton
		// tint with it.
		accentColor = ModernStyles.accentColor(requireContext());
		binding.navNative.setOnClickListener(v -> select(false));
		binding.navUsb.setOnClickListener(v -> select(true));
		binding.navTheme.setOnClickListener(v -> openTheme());
		binding.cancel.setOnClickListener(v -> dismiss());
		binding.save.setOnClickListener(v -> save());
		ModernStyles.styleTextTab(binding.cancel, accentColor, false);
		ModernStyles.styleTextTab(binding.save, accentColor, true);
		rebuildContent();
		return binding.getRoot();
	}

	private void select(boolean usb) {
		// Ignores a click on the page already shown, and ignores calls after the view is gone, so
		// content is rebuilt only on a real switch.
		if (binding == null || usbPage == usb) return;
		usbPage = usb;
		rebuildContent();
	}

	private void openTheme() {
		// Opens the theme dialog in the same fragment manager and closes this one without saving
		// the draft.
		new OwnInstrumentSettingsDialog().show(getParentFragmentManager(),
				OwnInstrumentSettingsDialog.class.getSimpleName());
		dismiss();
	}

	public final void rebuildContent() {
		if (binding == null) return;
		styleNavButton(binding.navNative, !usbPage);
		styleNavButton(binding.navUsb, usbPage);
		binding.scopeTitle.setText(usbPage ? R.string.instrument_usb_category : R.string.instrument_native_category);
		binding.scopeDescription.setText(usbPage ? R.string.instrument_usb_page_summary
				: R.string.instrument_native_page_summary);
		// Every card is recreated, so the references below are cleared first; otherwise
		// updateStatus or setButtonsEnabled could write to views that are no longer on screen.
		binding.content.removeAllViews();
		statusView = authorizationView = detailsView = null;
		statusCard = null;
		targetButton = connectionCheckButton = hostModeButton = networkModeButton = null;

		// The native page holds only the target picker and returns early, skipping updateStatus
		// and setButtonsEnabled; the status fields stay null, so later status updates stop at
		// their null checks.
		if (!usbPage) {
			LinearLayout c = createCard();
			c.addView(createText(R.string.instrument_target, 14, true));
			targetButton = createButton(R.string.instrument_target_auto, () -> showTargetDialog());
			updateTargetLabel();
			c.addView(targetButton);
			TextView note = createText(R.string.instrument_target_selection_note, 11, false);
			c.addView(note);
			return;
		}

		LinearLayout status = createCard();
		// createCard returns the column inside the card, so its parent is the MaterialCardView
		// whose stroke and background updateStatus recolours.
		statusCard = (MaterialCardView) status.getParent();
		LinearLayout row = createRow(status);
		row.addView(createText(R.string.instrument_status_title, 14, true),
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		connectionCheckButton = createButton(R.string.instrument_connection_check, this::checkConnection);
		row.addView(connectionCheckButton);
		statusView = createText(R.string.instrument_status_refresh, 16, true);
		// A status kept from an earlier build replaces the placeholder text straight away.
		if (statusText != null) statusView.setText(statusText);
		status.addView(statusView);
		detailsView = createText(R.string.instrument_status_refresh, 12, false);
		detailsView.setPadding(0, dp(8), 0, dp(4));
		status.addView(detailsView);
		authorizationView = createText(R.string.instrument_authorization_unavailable, 12, false);
		status.addView(authorizationView);

		// The settings cards below appear only in OWN_VERSION builds; otherwise the USB page shows
		// just the status card.
		if (BuildConfig.OWN_VERSION && usbPage) {
			LinearLayout column = createCard();
			SwitchMaterial desay = new SwitchMaterial(requireContext());
			desay.setText(R.string.instrument_define_screen);
			desay.setTextColor(getColorValue(R.color.modern_text_primary));
			desay.setMinimumHeight(dp(48));
			desay.setChecked(config.desayEnabled);
			// The switch feeds the ready calculation directly, so the status is redrawn at once
			// without a new check.
			desay.setOnCheckedChangeListener((x, v) -> {
				config.desayEnabled = v;
				updateStatus();
			});
			column.addView(desay);
			TextInputLayout nameInput = new TextInputLayout(requireContext(), null,
					com.google.android.material.R.attr.textInputOutlinedStyle);
			nameInput.setHint(R.string.instrument_display_name);
			nameInput.setHelperText(getString(R.string.instrument_display_name_note));
			nameInput.setCounterEnabled(true);
			nameInput.setCounterMaxLength(80);
			TextInputEditText field = new TextInputEditText(nameInput.getContext());
			field.setSingleLine(true);
			field.setText(config.displayName);
			field.setTextColor(getColorValue(R.color.modern_text_primary));
			field.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Stored trimmed, so "  abc " becomes "abc"; the counter measures the raw
					// field text, while the error compares the trimmed length against the same
					// 80-character limit.
					config.displayName = s.toString().trim();
					nameInput.setError(config.displayName.length() > 80 ? getString(R.string.instrument_name_too_long) : null);
					updateStatus();
				}
			});
			nameInput.addView(field, new LinearLayout.LayoutParams(-1, -2));
			column.addView(nameInput, new LinearLayout.LayoutParams(-1, -2));
			column.addView(createText(R.string.instrument_usb_cable_note, 12, false));
			column.addView(createText(R.string.instrument_definition_note, 11, false));
			column.addView(createText(R.string.instrument_area_note, 11, false));

			LinearLayout connection = createCard();
			connection.addView(createText(R.string.instrument_connection, 14, true));
			// The mode buttons only change config.mode and show no selected state;
			// setButtonsEnabled disables them, together with the check button, while a check runs.
			networkModeButton = createButton(R.string.instrument_mode_network, () -> setMode(InstrumentProjectionConfig.MODE_SENDER));
			hostModeButton = createButton(R.string.instrument_mode_host, () -> setMode(InstrumentProjectionConfig.MODE_RECEIVER));
			LinearLayout modes = createRow(connection);
			modes.addView(networkModeButton);
			LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(-2, -2);
			wrap.setMarginStart(dp(10));
			modes.addView(hostModeButton, wrap);
			connection.addView(createText(R.string.instrument_usb_mode_note, 10, false));

			LinearLayout quality = createCard();
			// Toggling the quality section rebuilds every card, which also registers the number
			// listeners again for the settings shown.
			quality.addView(createButton(qualityExpanded ? R.string.instrument_quality_collapse
					: R.string.instrument_quality_expand, () -> {
						qualityExpanded = !qualityExpanded;
						rebuildContent();
					}));
			if (qualityExpanded) {
				addNumberSetting(quality, R.string.instrument_dpi, config.dpi, v -> config.dpi = v);
				addNumberSetting(quality, R.string.instrument_fps, config.fps, v -> config.fps = v);
				// Bitrate is edited in thousands: a stored 4000000 shows as 4000, entering 6000
				// stores 6000000, and integer division drops any remainder below 1000.
				addNumberSetting(quality, R.string.instrument_bitrate, config.bitrate / 1000, v -> config.bitrate = v * 1000);
			}

			LinearLayout test = createCard();
			test.addView(createButton(R.string.instrument_test_title, this::showTest));
			test.addView(createText(R.string.instrument_test_note, 11, false));
		}
		// Redraws the status from stored state and enables the buttons only if no check is under
		// way.
		updateStatus();
		setButtonsEnabled(!checking);
	}

	private void setMode(int m) {
		// Picking the current mode, or any mode in a non-OWN_VERSION build, changes nothing.
		if (!BuildConfig.OWN_VERSION || config.mode == m) return;
		config.mode = m;
		updateStatus();
	}

	private void showTargetDialog() {
		Context c = requireContext();
		TextView header = createText(R.string.instrument_target_dialog_title, 14, true);
		header.setPadding(dp(12), dp(12), dp(12), dp(8));
		RadioGroup groups = new RadioGroup(c);
		groups.setOrientation(RadioGroup.VERTICAL);
		AlertDialog dialog = new MaterialAlertDialogBuilder(c)
				.setCustomTitle(header).setView(groups).setNegativeButton(R.string.cancel, null).create();
		// The Auto row is added before the dialog shows, so a choice exists at once; loadTargets
		// later rebuilds the group, including this row. Choosing Auto clears the target and its
		// capabilities, and starts a check only if a target was set before.
		addChoiceRow(groups, config.target.isEmpty(), getString(R.string.instrument_target_auto), () -> {
			String oldTarget = config.target;
			config.target = "";
			config.clearCapabilities();
			updateTargetLabel();
			if (!oldTarget.isEmpty()) checkConnection();
			dialog.dismiss();
		});
		// Listing starts once the dialog is visible, since loadTargets drops its result if the
		// dialog is no longer showing.
		dialog.setOnShowListener(d -> loadTargets(groups, dialog, header));
		dialog.show();
	}

	private void loadTargets(RadioGroup groups, AlertDialog dialog, TextView header) {
		NaviActivity activity = (NaviActivity) requireActivity();
		ProjectionService service = activity.ownInstrumentProjectionService;
		boolean displays = BuildConfig.OWN_VERSION;
		// Without the projection service, a row that does nothing on click explains the state and
		// the status line is appended to the header; no background work starts.
		if (service == null) {
			addChoiceRow(groups, false, getString(displays ? R.string.instrument_target_support
					: R.string.instrument_unavailable), null);
			header.append("\n");
			header.append(getString(R.string.instrument_target_status));
			return;
		}
		// onDestroyView bumps revision, so a listing that finishes after the view is torn down is
		// dropped, just like one that finishes after the dialog closed.
		int current = revision;
		executor.execute(() -> {
			// Physical displays are listed in OWN_VERSION builds; wear devices are queried when
			// that list is absent, including when listPhysicalDisplays returns null. These service
			// calls run on the worker thread, and views are touched only inside runOnUiThread.
			JSONArray array = displays ? service.listPhysicalDisplays() : null;
			JSONObject wear = array == null ? service.listWearDevices() : null;
			JSONObject status = service.getStatus();
			activity.runOnUiThread(() -> {
				if (current != revision || !dialog.isShowing()) return;
				// Labels and rows are rebuilt from scratch, so a repeated load does not duplicate
				// entries.
				targetLabels.clear();
				groups.removeAllViews();
				addChoiceRow(groups, config.target.isEmpty(), getString(R.string.instrument_target_auto), () -> {
					String oldTarget = config.target;
					config.target = "";
					config.clearCapabilities();
					updateTargetLabel();
					if (!oldTarget.isEmpty()) checkConnection();
					dialog.dismiss();
				});
				// found starts true for the Auto target and turns true as soon as a listed id
				// matches the draft's target.
				boolean found = config.target.isEmpty();
				if (array != null) {
					for (int k = 0; k < array.length(); k++) {
						JSONObject o = array.optJSONObject(k);
						if (o == null) continue;
						// optInt yields 0 when displayId is missing; the label is the id, a dot
						// and the name, or the unavailable text when no name is given, e.g. "3 · "
						// followed by the name.
						String id = String.valueOf(o.optInt("displayId"));
						String label = id + " · " + o.optString("name", getString(R.string.instrument_unavailable));
						targetLabels.put(id, label);
						boolean selected = id.equals(config.target);
						found |= selected;
						addChoiceRow(groups, selected, label, () -> {
							String oldTarget = config.target;
							config.target = id;
							config.clearCapabilities();
							updateTargetLabel();
							// A check runs only when the chosen display differs from the previous
							// target.
							if (!oldTarget.equals(config.target)) checkConnection();
							dialog.dismiss();
						});
					}
				} else if (wear != null) {
					JSONArray devices = wear.optJSONArray("devices");
					if (devices != null) {
						for (int k = 0; k < devices.length(); k++) {
							JSONObject o = devices.optJSONObject(k);
							if (o == null) continue;
							String id = o.optString("id");
							// Name and model sit on two lines; a missing model leaves the second
							// line empty.
							String label = o.optString("name", getString(R.string.instrument_unavailable))
									+ "\n" + o.optString("model", "");
							targetLabels.put(id, label);
							boolean selected = id.equals(config.target);
							found |= selected;
							addChoiceRow(groups, selected, label, () -> {
								String oldTarget = config.target;
								config.target = id;
								// Choosing a wear device also resets physicalDisplayId to -1.
								config.physicalDisplayId = -1;
								config.clearCapabilities();
								updateTargetLabel();
								if (!oldTarget.equals(config.target)) checkConnection();
								dialog.dismiss();
							});
						}
					}
				}
				// A saved target that is not in the list gets a checked row with no action, so the
				// user sees it as missing and clicking it does nothing.
				if (!found) addChoiceRow(groups, true, getString(R.string.instrument_target_missing), null);
				// Only whether a status came back is used here; its contents are not read.
				if (status != null) header.append("\n"
						+ getString(R.string.instrument_target_status));
			});
		});
	}

	private void addChoiceRow(RadioGroup g, boolean checked, String text, @Nullable Runnable action) {
		LinearLayout row = new LinearLayout(requireContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(44));
		row.setPadding(dp(8), dp(4), dp(12), dp(4));

		RadioButton radio = new RadioButton(row.getContext());
		radio.setChecked(checked);
		// The radio takes on the row's pressed and focused state, so the whole row reacts as one
		// control.
		radio.setDuplicateParentStateEnabled(true);
		row.addView(radio, new LinearLayout.LayoutParams(-2, -2));

		TextView label = new TextView(row.getContext());
		label.setText(text);
		label.setTextSize(12);
		label.setTextColor(getColorValue(R.color.modern_text_primary));
		label.setPadding(dp(4), 0, 0, 0);
		row.addView(label, new LinearLayout.LayoutParams(0, -2, 1));
		row.setOnClickListener(v -> {
			// Rows without an action are placeholders: clicks are ignored and their radio state
			// stays as built.
			if (action == null) return;
			g.check(radio.getId());
			action.run();
		});
		g.addView(row, new LinearLayout.LayoutParams(-1, -2));
	}

	private void checkConnection() {
		// The no-argument form passes -1 as the retry delay.
		checkConnection(-1);
	}

	public final void checkConnection(int retryDelay) {
		// Returns when the view is gone or a check is already running, so onResume and target
		// changes never start overlapping checks.
		if (binding == null || checking) return;
		NaviActivity activity = (NaviActivity) requireActivity();
		IMainService service = activity.service;
		// Without the main service, the status becomes unavailable and statusJson is cleared, so
		// updateStatus shows every reading as unknown; checking stays false and no background work
		// starts.
		if (service == null) {
			statusJson = null;
			statusText = getString(R.string.instrument_unavailable);
			if (statusView != null) statusView.setText(statusText);
			updateStatus();
			return;
		}
		checking = true;
		// The page and revision are captured on the UI thread and handed to the runnable together
		// with the service, the retry delay and the activity.
		boolean desay = usbPage;
		int snapshotRevision = revision;
		setButtonsEnabled(false);
		statusText = getString(R.string.instrument_checking);
		if (statusView != null) statusView.setText(statusText);
		executor.execute(new LoadSettingsRunnable(this, service, retryDelay, desay, activity, snapshotRevision));
	}

	public final void updateTargetLabel() {
		if (targetButton == null) return;
		// An empty target shows Auto; a listed id shows its loaded label; any other id shows the
		// missing text.
		String label = config.target.isEmpty() ? getString(R.string.instrument_target_auto)
				: targetLabels.getOrDefault(config.target, getString(R.string.instrument_target_missing));
		targetButton.setText(getString(R.string.instrument_target_choice, label));
	}

	public final void updateStatus() {
		if (statusView == null || statusCard == null) return;
		// -1 stands for an unknown USB state and 0 for unknown firmware when there is no status or
		// the key is absent.
		int usb = statusJson == null ? -1 : statusJson.optInt("usb", -1);
		int firmware = statusJson == null ? 0 : statusJson.optInt("firmware", 0);
		boolean streaming = statusJson != null && statusJson.optBoolean("sending");
		// Authorized while the expiry, in seconds, is later than the current Unix time in seconds;
		// an expiry of 0 never passes.
		boolean authorized = config.authorizationExpiresAtSeconds() > System.currentTimeMillis() / 1000L;
		// Example: switch on, usb 2, firmware 1, sending false and an unexpired authorization
		// gives ready with the connection_ready detail; with an expired authorization it is not
		// ready and shows auth_required.
		boolean ready = config.desayEnabled && usb == 2 && firmware == 1 && (authorized || streaming);
		String detail = statusText == null ? getString(R.string.instrument_checking) : statusText;
		// Branch order: a disabled switch overrides everything, then "enabled": false in the
		// status (a missing key counts as enabled), then the ready or auth detail only when not
		// streaming; while streaming, the detail stays statusText.
		if (!config.desayEnabled) {
			ready = false;
			detail = getString(R.string.instrument_connection_disabled);
		} else if (statusJson != null && !statusJson.optBoolean("enabled", true)) {
			ready = false;
			detail = getString(R.string.instrument_connection_save_first);
		} else if (usb == 2 && firmware == 1 && !streaming) {
			detail = getString(authorized ? R.string.instrument_connection_ready
					: R.string.instrument_connection_auth_required);
		}
		String title = getString(ready ? R.string.instrument_connection_good_title
				: R.string.instrument_connection_warning_title, detail);
		statusView.setText(title);
		int color = getColorValue(ready ? R.color.modern_success : R.color.modern_warning);
		statusView.setTextColor(color);
		// Ready paints the card green and not-ready paints it in the warning colour, with a 2dp
		// stroke and an 8% tint of the same colour over the surface.
		statusCard.setStrokeWidth(dp(2));
		statusCard.setStrokeColor(color);
		statusCard.setCardBackgroundColor(ColorUtils.blendARGB(
				getColorValue(R.color.modern_surface), color, 0.08f));
		// usb codes map as 0 missing, 1 network, 2 ready, and anything else unknown.
		String physical = getString(usb == 0 ? R.string.instrument_check_usb_missing
				: usb == 1 ? R.string.instrument_check_usb_network
				: usb == 2 ? R.string.instrument_check_usb_ready : R.string.instrument_check_unknown);
		String firmwareText = getString(firmware == 1 ? R.string.instrument_check_firmware_ready
				: firmware == 2 ? R.string.instrument_check_firmware_incompatible
				: R.string.instrument_check_unknown);
		// Communication counts as ready whenever firmware is 1, and as pending when usb is 2 but
		// firmware is not.
		String communication = getString(firmware == 1 ? R.string.instrument_check_communication_ready
				: usb == 2 ? R.string.instrument_check_communication_pending
				: R.string.instrument_check_unknown);
		String firmwareVersion = statusJson == null ? "" : statusJson.optString("firmwareVersion", "");
		// The firmware version is shown only with usb 2; otherwise the unreported text appears.
		if (usb != 2) firmwareVersion = "";
		detailsView.setText(getString(R.string.instrument_check_details, physical,
				communication, firmwareText)
				+ "\n" + getString(R.string.instrument_firmware_version,
				firmwareVersion.isEmpty() ? getString(R.string.instrument_firmware_unreported)
						: firmwareVersion)
				+ (ready ? "" : "\n" + getString(R.string.instrument_check_help)));
		// Priority for the authorization line: streaming proves access, then an unexpired
		// authorization with its pending note, then expired if any expiry was recorded, else
		// unavailable.
		authorizationView.setText(streaming ? getString(R.string.instrument_check_auth_verified)
				: authorized ? OwnInstrumentSettingsDialog.getAuthorizationText(requireContext(), config)
				+ getString(R.string.instrument_check_auth_pending) : getString(
				config.authorizationExpiresAtSeconds() > 0 ? R.string.instrument_check_auth_expired
						: R.string.instrument_authorization_unavailable));
	}

	/**
	 * Callback that writes a chosen integer into the draft; inside this class its name hides
	 * java.lang.Number.
	 */
	@FunctionalInterface
	private interface Number { void apply(int value); }

	public final void addNumberSetting(LinearLayout target, int label, int value, Number save) {
		// The key is built from the label resource id, so each setting gets its own result
		// channel; registering the same key again on rebuild replaces the earlier listener, which
		// is tied to this fragment's lifecycle.
		String key = "instrument-number-" + label;
		// The input opens with the value last chosen, not the one the row was built with.
		int[] current = {value};
		LinearLayout row = createRow(target);
		row.addView(createText(label, 12, false), new LinearLayout.LayoutParams(0, -2, 1));
		MaterialButton button = createButton(R.string.instrument_choose, () ->
				com.elreto.diplus.ui.modern.setting.ModernNumberInputDialogFragment.newInstance(key, label, current[0], false)
						.show(getChildFragmentManager(), key));
		button.setText(Integer.toString(value));
		row.addView(button);
		getChildFragmentManager().setFragmentResultListener(key, this, (k, b) -> {
			// The result arrives as a double and is truncated, so 29.7 becomes 29.
			int selected = (int) b.getDouble("value");
			save.apply(selected);
			current[0] = selected;
			button.setText(Integer.toString(selected));
		});
	}

	private void showTest() {
		Context c = requireContext();
		LinearLayout content = new LinearLayout(c);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(dp(16), dp(8), dp(16), dp(8));
		CheckBox enabled = new CheckBox(c);
		enabled.setText(R.string.instrument_test_enabled);
		// Fields start from the draft's current test values.
		enabled.setChecked(config.testEnabled);
		content.addView(enabled);

		EditText stopped = number(content, c, R.string.instrument_test_stopped_speed, config.testStoppedSpeed);
		EditText started = number(content, c, R.string.instrument_test_started_speed, config.testStartedSpeed);
		EditText interval = number(content, c, R.string.instrument_test_interval, config.testIntervalSeconds);
		EditText frames = number(content, c, R.string.instrument_test_frames, config.testFrameCount);
		content.addView(createText(R.string.instrument_test_note, 11, false));

		new MaterialAlertDialogBuilder(c).setTitle(R.string.instrument_test_title)
				.setView(content).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.save, (d, w) -> {
					config.testEnabled = enabled.isChecked();
					config.testStoppedSpeed = parseInt(stopped, config.testStoppedSpeed, 0, 3400);
					config.testStartedSpeed = parseInt(started, config.testStartedSpeed, 0, 3400);
					config.testIntervalSeconds = parseInt(interval, config.testIntervalSeconds, 1, 30);
					config.testFrameCount = parseInt(frames, config.testFrameCount, 2, 64);
				}).show();
	}

	private EditText number(LinearLayout parent, Context c, int label, int value) {
		TextInputLayout row = new TextInputLayout(c, null,
				com.google.android.material.R.attr.textInputOutlinedStyle);
		row.setHint(label);
		EditText text = new TextInputEditText(row.getContext());
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setText(Integer.toString(value));
		row.addView(text, new LinearLayout.LayoutParams(-1, -2));
		parent.addView(row);
		return text;
	}

	private int parseInt(TextView view, int fallback, int min, int max) {
		try {
			// Examples: " 12 " gives 12, "5000" with a maximum of 3400 gives 3400, and "" or a
			// number too large for an int throws NumberFormatException, which returns the
			// fallback.
			return Math.max(min, Math.min(max, Integer.parseInt(view.getText().toString().trim())));
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	private void save() {
		((NaviActivity) requireActivity()).saveOwnInstrumentProjectionSettings(config);
		Toast.makeText(requireContext(), R.string.instrument_saved, Toast.LENGTH_SHORT).show();
		dismiss();
	}

	public final void setButtonsEnabled(boolean enabled) {
		// Null checks are needed because the native page, and USB pages in non-OWN_VERSION builds,
		// lack some or all of these buttons.
		if (connectionCheckButton != null) connectionCheckButton.setEnabled(enabled);
		if (networkModeButton != null) networkModeButton.setEnabled(enabled);
		if (hostModeButton != null) hostModeButton.setEnabled(enabled);
	}

	public final void styleNavButton(MaterialButton button, boolean active) {
		int surface = getColorValue(R.color.modern_surface);
		// The active tab gets a 14% accent tint, accent text and bold type; the inactive one keeps
		// the plain surface and secondary text.
		button.setBackgroundTintList(ColorStateList.valueOf(active
				? ColorUtils.blendARGB(surface, accentColor, 0.14f) : surface));
		button.setTextColor(active ? accentColor : getColorValue(R.color.modern_text_secondary));
		button.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
		button.setStrokeWidth(0);
		button.setSelected(active);
	}

	public final MaterialButton createButton(int t, Runnable action) {
		MaterialButton b = new MaterialButton(requireContext());
		b.setText(t);
		b.setTextSize(11);
		b.setMinHeight(dp(44));
		// Styled as an active text tab in the accent colour; the action runs on every click.
		b.setOnClickListener(v -> action.run());
		ModernStyles.styleTextTab(b, accentColor, true);
		return b;
	}

	public final LinearLayout createCard() {
		MaterialCardView card = new MaterialCardView(requireContext());
		card.setCardBackgroundColor(getColorValue(R.color.modern_surface));
		card.setRadius(dp(16));
		card.setCardElevation(0);
		card.setStrokeWidth(dp(1));
		card.setStrokeColor(getColorValue(R.color.modern_outline_soft));
		LinearLayout v = new LinearLayout(requireContext());
		v.setOrientation(LinearLayout.VERTICAL);
		v.setPadding(dp(16), dp(10), dp(16), dp(10));
		card.addView(v);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		params.setMargins(0, dp(4), 0, dp(4));
		// Each card is appended to binding.content in call order, so cards appear in the order
		// they are created; this needs a live binding.
		binding.content.addView(card, params);
		return v;
	}

	public final TextView createText(int t, int small, boolean title) {
		TextView tv = new TextView(requireContext());
		tv.setText(t);
		// The size is in sp, so 14 marks titles and 10 to 12 marks notes in the callers.
		tv.setTextSize(small);
		tv.setTextColor(getColorValue(title ? R.color.modern_text_primary : R.color.modern_text_secondary));
		if (title) tv.setTypeface(null, Typeface.BOLD);
		return tv;
	}

	public final LinearLayout createRow(LinearLayout parent) {
		LinearLayout r = new LinearLayout(requireContext());
		r.setOrientation(LinearLayout.HORIZONTAL);
		r.setGravity(Gravity.CENTER_VERTICAL);
		r.setMinimumHeight(dp(48));
		// The row is attached to its parent immediately, so callers only add children to it.
		parent.addView(r);
		return r;
	}

	public final int getColorValue(int r) {
		return ContextCompat.getColor(requireContext(), r);
	}

	public final int dp(int v) {
		// Rounds to the nearest pixel: at density 1.5, dp(44) is 66 and dp(10) is 15.
		return Math.round(v * getResources().getDisplayMetrics().density);
	}

	@Override
	public final void onStart() {
		super.onStart();
		Window w = requireDialog().getWindow();
		if (w != null) {
			// The window draws no background of its own behind the dialog content.
			w.setBackgroundDrawableResource(android.R.color.transparent);
			DisplayMetrics m = getResources().getDisplayMetrics();
			// Sized to 98% of the screen width and 94% of the height, truncated: on a 1920x720
			// screen that gives 1881x676.
			w.setLayout((int) (m.widthPixels * 0.98f), (int) (m.heightPixels * 0.94f));
			w.setGravity(Gravity.CENTER);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Checks again each time the dialog returns to the foreground; checkConnection's guard
		// prevents overlapping checks.
		checkConnection();
	}

	@Override
	public final void onSaveInstanceState(@NonNull Bundle o) {
		super.onSaveInstanceState(o);
		// The draft is stored as Gson JSON so unsaved edits survive recreation; onCreate reads it
		// back.
		o.putString(STATE_DRAFT, new Gson().toJson(config));
		o.putBoolean(STATE_USB_PAGE, usbPage);
		o.putBoolean(STATE_QUALITY_EXPANDED, qualityExpanded);
	}

	@Override
	public final void onDestroy() {
		// Interrupts a running task and drops queued ones; the executor cannot accept work after
		// this.
		executor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		// Результаты уже запущенных фоновых проверок больше не относятся к этому виду.
		revision++;
		// Clearing the binding and views makes late callbacks stop at the null guards in select,
		// rebuildContent, checkConnection, updateStatus, updateTargetLabel and setButtonsEnabled.
		binding = null;
		statusView = authorizationView = detailsView = null;
		statusCard = null;
		targetButton = hostModeButton = networkModeButton = connectionCheckButton = null;
		super.onDestroyView();
	}
}

/*
 * Shows a dialog for editing an instrument projection configuration. onCreateView resolves every
 * child view, builds the binding and loads the configuration JSON, taken from the activity state
 * on first creation or from the saved "draft" entry after recreation. It then fills the fields and
 * attaches the cancel and save listeners. When the activity has a service, it queues one
 * background task on a private single-thread executor. The binding lives from onCreateView to
 * onDestroyView, and onDestroy stops the executor.
 */
package com.elreto.diplus.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.databinding.DialogOwnInstrumentBinding;
import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.service.IMainService;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OwnInstrumentSettingsDialog extends DialogFragment {
    public static final int DEFAULT_FLAG = 0;
    /**
     * One worker thread, so queued tasks run in submission order and off the main thread;
     * onDestroy calls shutdownNow, so tasks still pending then are dropped.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Non-null only between a successful onCreateView and onDestroyView; code that runs later,
     * such as a background task finishing, finds it null.
     */
    public DialogOwnInstrumentBinding binding;
    /**
     * Parsed in onCreateView and serialized in onSaveInstanceState, so onCreateView must have run
     * before state is saved.
     */
    public InstrumentProjectionConfig config;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        View root = inflater.inflate(R.layout.dialog_own_instrument, container, false);
        // Each required child is looked up in turn; the first missing id is reported
        int missingId = R.id.authorizationStatus;
        TextView authorizationStatus = (TextView) ViewBindings.findChildViewById(root, R.id.authorizationStatus);
        if (authorizationStatus != null) {
            missingId = R.id.bitrate;
            EditText bitrate = (EditText) ViewBindings.findChildViewById(root, R.id.bitrate);
            if (bitrate != null) {
                missingId = R.id.cancel;
                MaterialButton cancel = (MaterialButton) ViewBindings.findChildViewById(root, R.id.cancel);
                if (cancel != null) {
                    missingId = R.id.dpi;
                    EditText dpi = (EditText) ViewBindings.findChildViewById(root, R.id.dpi);
                    if (dpi != null) {
                        missingId = R.id.enabled;
                        SwitchMaterial enabled = (SwitchMaterial) ViewBindings.findChildViewById(root, R.id.enabled);
                        if (enabled != null) {
                            missingId = R.id.fps;
                            EditText fps = (EditText) ViewBindings.findChildViewById(root, R.id.fps);
                            if (fps != null) {
                                missingId = R.id.height;
                                EditText height = (EditText) ViewBindings.findChildViewById(root, R.id.height);
                                if (height != null) {
                                    missingId = R.id.save;
                                    MaterialButton save = (MaterialButton) ViewBindings.findChildViewById(root, R.id.save);
                                    if (save != null) {
                                        missingId = R.id.width;
                                        EditText width = (EditText) ViewBindings.findChildViewById(root, R.id.width);
                                        if (width != null) {
                                            missingId = R.id.x;
                                            EditText x = (EditText) ViewBindings.findChildViewById(root, R.id.x);
                                            if (x != null) {
                                                missingId = R.id.y;
                                                EditText y = (EditText) ViewBindings.findChildViewById(root, R.id.y);
                                                if (y != null) {
                                                    // The binding is built only when all eleven children
                                                    // exist; the root is cast to LinearLayout, so the
                                                    // layout's top element must be one.
                                                    binding = new DialogOwnInstrumentBinding((LinearLayout) root,
                                                            authorizationStatus, bitrate, cancel, dpi, enabled, fps,
                                                            height, save, width, x, y);
                                                    // The cast requires this dialog to be hosted by
                                                    // NaviActivity, or a ClassCastException is thrown.
                                                    NaviActivity activity = (NaviActivity) requireActivity();
                                                    // After recreation the "draft" JSON written by
                                                    // onSaveInstanceState takes precedence over the
                                                    // activity's stored value.
                                                    String json = savedInstanceState == null
                                                            ? activity.state.instrumentProjection
                                                            : savedInstanceState.getString("draft");
                                                    config = InstrumentProjectionConfig.parse(json);
                                                    // Only an exact 1920x720 size is replaced, by
                                                    // 640x360 placed at 640,180; any other size is shown
                                                    // unchanged.
                                                    if (config.width == 1920 && config.height == 720) {
                                                        config.width = 640;
                                                        config.height = 360;
                                                        config.x = 640;
                                                        config.y = 180;
                                                    }
                                                    binding.enabled.setChecked(config.ownEnabled);
                                                    binding.authorizationStatus.setText(getAuthorizationText(requireContext(), config));
                                                    binding.x.setText(Integer.toString(config.x));
                                                    binding.y.setText(Integer.toString(config.y));
                                                    binding.width.setText(Integer.toString(config.width));
                                                    binding.height.setText(Integer.toString(config.height));
                                                    binding.dpi.setText(Integer.toString(config.dpi));
                                                    binding.fps.setText(Integer.toString(config.fps));
                                                    // Bitrate is shown divided by 1000 with integer
                                                    // division, e.g. 2500000 shows as 2500 and 2500999
                                                    // also shows as 2500.
                                                    binding.bitrate.setText(Integer.toString(config.bitrate / 1000));
                                                    // One listener class serves both buttons; selector 0
                                                    // is passed for cancel and 1 for save.
                                                    binding.cancel.setOnClickListener(new InstrumentSettingsClickListener(this, 0));
                                                    binding.save.setOnClickListener(new InstrumentSettingsClickListener(this, 1));
                                                    IMainService service = activity.service;
                                                    // With no service yet, no background task is queued
                                                    // for this view.
                                                    if (service != null) {
                                                        executor.execute(new androidx.media3.exoplayer.source.h_2(this,
                                                                service, activity, binding, 12));
                                                    }
                                                    return binding.getRoot();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; missingId then holds the first missing child, e.g. a
        // missing dpi field reports the dpi resource name.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Sized in onStart, after super.onStart has shown the dialog, to 94% by 92% of the
        // display, e.g. 1920x720 gives 1804x662 after truncation.
        Window window = requireDialog().getWindow();
        if (window != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            window.setLayout((int) (metrics.widthPixels * 0.94f),
                    (int) (metrics.heightPixels * 0.92f));
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current config as JSON so a recreated dialog restarts from it rather than
        // from the activity state.
        outState.putString("draft", config.toJson());
    }

    @Override
    public final void onDestroyView() {
        // Dropping the binding releases the views, because the fragment can outlive its view
        // hierarchy.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // shutdownNow rejects new tasks and tries to interrupt a running one.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * The config supplies the expiry in seconds; 0 yields the "unavailable" text, and any other
     * value is multiplied by 1000 to milliseconds and formatted with a medium date and short time
     * in the default locale.
     */
    public static String getAuthorizationText(Context context,
                                              InstrumentProjectionConfig config) {
        long expiresAt = config.authorizationExpiresAtSeconds();
        if (expiresAt == 0L) {
            return context.getString(R.string.instrument_authorization_unavailable);
        }
        return context.getString(R.string.instrument_authorization_expiry,
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                        .format(new Date(expiresAt * 1000L)));
    }

    public static int parseIntText(EditText view) {
        // Surrounding whitespace is trimmed first; empty text, non-digits or a value outside the
        // int range throw NumberFormatException, which callers must handle.
        return Integer.parseInt(view.getText().toString().trim());
    }

}

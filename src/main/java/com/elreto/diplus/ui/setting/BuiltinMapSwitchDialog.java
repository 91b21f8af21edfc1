/*
 * Shows a dialog that checks the built-in map switch state on a single background thread and
 * offers refresh, apply and close buttons. onStart starts a check; the checking flag blocks a
 * second check while one runs and also disables refresh and apply. viewGeneration goes up each
 * time the view is destroyed, and the value captured when a check starts is passed to the task, so
 * it can be compared with the current one later. onDestroy stops the executor and clears every
 * callback queued on the main-thread handler.
 */
package com.elreto.diplus.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.DialogBuiltinMapSwitchBinding;
import mapswitch.MapSwitchHelper;
import app.theme.ModernPrefs;
import app.theme.ModernStyles;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BuiltinMapSwitchDialog extends DialogFragment {
  public static final int defaultIndex = 0;
  public DialogBuiltinMapSwitchBinding binding;
  public AlertDialog dialog;
  /**
   * A single thread runs checks one at a time, in the order they were queued.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public MapSwitchHelper switchHelper;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * While true, refresh and apply stay disabled and startCheck does nothing.
   */
  public boolean checking;
  public boolean pendingStart;
  public int viewGeneration;

  @NonNull
  @Override
  public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    final Context ctx = requireContext();
    MaterialAlertDialogBuilder builder =
        new MaterialAlertDialogBuilder(ctx, ModernStyles.themeOverlayRes(ctx));
    DialogBuiltinMapSwitchBinding alertDialogBinding =
        DialogBuiltinMapSwitchBinding.inflate(LayoutInflater.from(builder.getContext()));
    this.binding = alertDialogBinding;
    this.switchHelper = new MapSwitchHelper(ctx);
    // The selector numbers 0, 1 and 2 map the shared listener class to refresh, apply and close.
    alertDialogBinding.refresh.setOnClickListener(new MapSwitchClickListener(this, 0));
    binding.apply.setOnClickListener(new MapSwitchClickListener(this, 1));
    binding.close.setOnClickListener(new MapSwitchClickListener(this, 2));
    int accentColor = ModernStyles.accentColorFor(ctx, ModernPrefs.getUiTheme(ctx));

    ModernStyles.styleTextTab(binding.refresh, accentColor, false);
    // Only apply is styled with the last argument true; refresh and close use false.
    ModernStyles.styleTextTab(binding.apply, accentColor, true);
    ModernStyles.styleTextTab(binding.close, accentColor, false);
    return builder
        .setTitle(R.string.map_switch_title)
        .setView(binding.getRoot())
        .create();
  }

  @Override
  public final void onStart() {
    super.onStart();
    startCheck();
  }

  public final void startCheck() {
    // Returns early if a check is already running or the view is gone, so repeated onStart calls
    // never queue duplicate checks.
    if (checking || binding == null) return;
    // Passing true marks a check as running and disables refresh and apply; the argument is
    // inverted before it reaches the buttons.
    setControlsEnabled(true);
    binding.status.setText(R.string.map_switch_checking);
    // Captures the current generation, for example 0; if the view is destroyed before the task
    // finishes, the field becomes 1 and no longer matches.
    int generation = viewGeneration;
    executor.execute(new MapSwitchTask(this, generation, 0));
  }

  public final void setControlsEnabled(boolean enabled) {
    checking = enabled;
    if (binding != null) {
      binding.refresh.setEnabled(!enabled);
      binding.apply.setEnabled(!enabled);
    }
  }

  @Override
  public final void onDestroyView() {
    // Increments before dropping the binding, so any task started for this view now holds a stale
    // generation.
    viewGeneration++;
    binding = null;
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
    super.onDestroyView();
  }

  @Override
  public final void onDestroy() {
    // shutdownNow interrupts a running check and discards queued ones, and the handler clear drops
    // every pending main-thread post.
    executor.shutdownNow();
    mainHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
}

package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elreto.diplus.R;

/**
 * Binding for layout floating_cpu_monitor: the CPU overlay with its total, warning mark, close
 * button and three process rows.
 */
public final class FloatingCpuMonitorBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout cpuMonitorRoot;

  @NonNull
  public final TextView cpuTotal;

  @NonNull
  public final TextView cpuState;

  @NonNull
  public final ImageView cpuClose;

  @NonNull
  public final LinearLayout cpuProcessRow1;

  @NonNull
  public final TextView cpuProcessName1;

  @NonNull
  public final TextView cpuProcessPercent1;

  @NonNull
  public final ProgressBar cpuProcessBar1;

  @NonNull
  public final LinearLayout cpuProcessRow2;

  @NonNull
  public final TextView cpuProcessName2;

  @NonNull
  public final TextView cpuProcessPercent2;

  @NonNull
  public final ProgressBar cpuProcessBar2;

  @NonNull
  public final LinearLayout cpuProcessRow3;

  @NonNull
  public final TextView cpuProcessName3;

  @NonNull
  public final TextView cpuProcessPercent3;

  @NonNull
  public final ProgressBar cpuProcessBar3;

  private FloatingCpuMonitorBinding(@NonNull View root) {
    this.rootView = (LinearLayout) root;
    this.cpuMonitorRoot = (LinearLayout) root;
    this.cpuTotal = (TextView) root.findViewById(R.id.cpu_total);
    this.cpuState = (TextView) root.findViewById(R.id.cpu_state);
    this.cpuClose = (ImageView) root.findViewById(R.id.cpu_close);
    this.cpuProcessRow1 = (LinearLayout) root.findViewById(R.id.cpu_process_row_1);
    this.cpuProcessName1 = (TextView) root.findViewById(R.id.cpu_process_name_1);
    this.cpuProcessPercent1 = (TextView) root.findViewById(R.id.cpu_process_percent_1);
    this.cpuProcessBar1 = (ProgressBar) root.findViewById(R.id.cpu_process_bar_1);
    this.cpuProcessRow2 = (LinearLayout) root.findViewById(R.id.cpu_process_row_2);
    this.cpuProcessName2 = (TextView) root.findViewById(R.id.cpu_process_name_2);
    this.cpuProcessPercent2 = (TextView) root.findViewById(R.id.cpu_process_percent_2);
    this.cpuProcessBar2 = (ProgressBar) root.findViewById(R.id.cpu_process_bar_2);
    this.cpuProcessRow3 = (LinearLayout) root.findViewById(R.id.cpu_process_row_3);
    this.cpuProcessName3 = (TextView) root.findViewById(R.id.cpu_process_name_3);
    this.cpuProcessPercent3 = (TextView) root.findViewById(R.id.cpu_process_percent_3);
    this.cpuProcessBar3 = (ProgressBar) root.findViewById(R.id.cpu_process_bar_3);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingCpuMonitorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.floating_cpu_monitor, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static FloatingCpuMonitorBinding bind(@NonNull View root) {
    FloatingCpuMonitorBinding binding = new FloatingCpuMonitorBinding(root);
    if (binding.cpuMonitorRoot == null || binding.cpuTotal == null || binding.cpuState == null || binding.cpuClose == null || binding.cpuProcessRow1 == null || binding.cpuProcessName1 == null || binding.cpuProcessPercent1 == null || binding.cpuProcessBar1 == null || binding.cpuProcessRow2 == null || binding.cpuProcessName2 == null || binding.cpuProcessPercent2 == null || binding.cpuProcessBar2 == null || binding.cpuProcessRow3 == null || binding.cpuProcessName3 == null || binding.cpuProcessPercent3 == null || binding.cpuProcessBar3 == null) {
      throw new NullPointerException("floating_cpu_monitor is missing a view");
    }
    return binding;
  }
}

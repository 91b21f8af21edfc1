package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elreto.diplus.R;

/**
 * Binding for layout item_cpu_process: one row of the CPU monitor's process list.
 */
public final class ItemCpuProcessBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView processLabel;

  @NonNull
  public final TextView processPercent;

  @NonNull
  public final Button processStop;

  @NonNull
  public final TextView processApplication;

  @NonNull
  public final TextView processName;

  @NonNull
  public final ProgressBar processBar;

  private ItemCpuProcessBinding(@NonNull View root) {
    this.rootView = (LinearLayout) root;
    this.processLabel = (TextView) root.findViewById(R.id.process_label);
    this.processPercent = (TextView) root.findViewById(R.id.process_percent);
    this.processStop = (Button) root.findViewById(R.id.process_stop);
    this.processApplication = (TextView) root.findViewById(R.id.process_application);
    this.processName = (TextView) root.findViewById(R.id.process_name);
    this.processBar = (ProgressBar) root.findViewById(R.id.process_bar);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCpuProcessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_cpu_process, parent, false);
    if (attachToParent) parent.addView(root);
    ItemCpuProcessBinding binding = new ItemCpuProcessBinding(root);
    if (binding.processLabel == null || binding.processPercent == null || binding.processStop == null || binding.processApplication == null || binding.processName == null || binding.processBar == null) {
      throw new NullPointerException("item_cpu_process is missing a view");
    }
    return binding;
  }
}

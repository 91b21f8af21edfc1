/*
 * Wraps the CPU monitor dialog layout. inflate inflates it without a parent, looks up five
 * children with findViewById and hands them to the constructor, which only stores them.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.elreto.diplus.R;

/**
 * Binding for the CPU monitor dialog (layout dialog_cpu_monitor). It holds two buttons, two text
 * views and a RecyclerView list under a LinearLayout root.
 */
public final class DialogCpuMonitorBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  /**
   * Callers building this directly must pass views in the order inflate uses: first button, second
   * button, list, then the two texts.
   */
  public DialogCpuMonitorBinding(@NonNull LinearLayout rootLayout, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull RecyclerView listView, @NonNull TextView firstText,
      @NonNull TextView secondText) {
    this.rootLayout = rootLayout;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.listView = listView;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  /** Inflates layout dialog_cpu_monitor and binds its views. */
  @NonNull
  public static DialogCpuMonitorBinding inflate(@NonNull LayoutInflater inflater) {
    // The cast happens before any lookup, so a root of another type fails with ClassCastException
    // rather than with the missing-view exception.
    LinearLayout root = (LinearLayout) inflater.inflate(R.layout.dialog_cpu_monitor, null, false);
    Button first = root.findViewById(R.id.cpu_dialog_first);
    Button second = root.findViewById(R.id.cpu_dialog_second);
    RecyclerView list = root.findViewById(R.id.cpu_dialog_list);
    // The field names drop the ids' meaning: cpu_dialog_summary becomes firstText and
    // cpu_dialog_warning becomes secondText, following the constructor's parameter order.
    TextView summary = root.findViewById(R.id.cpu_dialog_summary);
    TextView warning = root.findViewById(R.id.cpu_dialog_warning);
    // All five views are checked in one condition and the message names no id, so the absent view
    // has to be found by comparing the ids with the layout.
    if (first == null || second == null || list == null || summary == null || warning == null) {
      throw new NullPointerException("dialog_cpu_monitor is missing a view");
    }
    return new DialogCpuMonitorBinding(root, first, second, list, summary, warning);
  }
}

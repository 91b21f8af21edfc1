/*
 * Pairs a ConstraintLayout root with its ListView. The public constructor is the only way to get
 * one, because there is no inflate or bind here, and getRoot returns the ConstraintLayout.
 */
package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentChargingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ListView listView;

  public FragmentChargingBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ListView listView) {
    this.rootLayout = rootLayout;
    this.listView = listView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }
}

package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the list layout's root, its list and a radio group; all three are final and set only by
 * the constructor.
 */
public final class FragmentListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ListView listView;

  @NonNull
  public final RadioGroup radioGroup;

  public FragmentListBinding(@NonNull ConstraintLayout rootLayout, @NonNull ListView listView,
      @NonNull RadioGroup radioGroup) {
    this.rootLayout = rootLayout;
    this.listView = listView;
    this.radioGroup = radioGroup;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }
}

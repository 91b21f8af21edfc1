/*
 * Implements the ViewBinding interface with no bound views; getRoot just returns null.
 */
package com.elreto.diplus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentItemListBinding implements ViewBinding {

  @NonNull
  @Override
  public View getRoot() {
    return null;
  }
}

/*
 * Exposes only getRoot, which returns null; it has no fields and no way to inflate or bind views.
 */
package com.elreto.diplus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemBatteryDiagnosticMetricBinding implements ViewBinding {

  @Override
  @NonNull
  public final View getRoot() {
    return null;
  }
}

/*
 * Forwards text edits on the automation screen to the activity's onConfigChanged. Edits are
 * ignored while the activity is updating its views or setting text itself, and while no config is
 * loaded.
 */
package com.elreto.diplus.activity;

import android.text.Editable;
import android.text.TextWatcher;

public final class AutomationTextWatcher implements TextWatcher {
   public final FisheyeAutomationActivity activity;

   public AutomationTextWatcher(FisheyeAutomationActivity activity) {
      this.activity = activity;
   }

   public final void afterTextChanged(Editable editable) {
   }

   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      FisheyeAutomationActivity activity = this.activity;
      // These flags keep text the activity writes into fields itself from being reported as a user
      // change.
      if (!activity.updatingViews) {
         if (activity.config == null) {
            ;
         } else {
            if (!activity.settingText) {
               activity.onConfigChanged();
            }

         }
      }
   }
}

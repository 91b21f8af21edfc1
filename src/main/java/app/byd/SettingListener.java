/*
 * Copies changed setting readings into the data object, judging change against the matching api
 * field, then calls a ModernSettingsHelpers method with fixed codes. The SOC target has its own
 * callback; the other settings arrive as id-tagged events.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.setting.AbsBYDAutoSettingListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

public final class SettingListener extends AbsBYDAutoSettingListener {
   public final DiplusBYDDataByApi api;
   public final DiplusBYDDataLT data;

   public SettingListener(DiplusBYDDataByApi api, DiplusBYDDataLT data) {
      this.api = api;
      this.data = data;
   }

   @Override
   public void onSOCTargetRangeChanged(int 新的值) {
      if (this.api.socTarget == 新的值) {
         return;
      }
      this.data.socTarget = 新的值;
      ModernSettingsHelpers.configureLt(新的值, 12, this.data, 114);
   }

   /**
    * Ids A, v and w compare and store doubleValue, the rest use intValue; ids not listed here are
    * ignored. Only G passes the value itself on, through configureLt; the others call setupLt.
    */
   public void onDataEventChanged(int i, BYDAutoEventValue value) {
      if (i == EventIds.eventCodeA) {
         // Doubles are compared with ==, so any difference, however small, counts as a change.
         if (this.api.eventCodeAValue == value.doubleValue) {
            return;
         }
         this.data.eventCodeAValue = value.doubleValue;
         ModernSettingsHelpers.setupLt(this.data, 6, 36);
      } else if (i == EventIds.eventCodev) {
         if (this.api.eventCodevValue == value.doubleValue) {
            return;
         }
         this.data.eventCodevValue = value.doubleValue;
         ModernSettingsHelpers.setupLt(this.data, 4, 37);
      } else if (i == EventIds.eventCodew) {
         if (this.api.eventCodewValue == value.doubleValue) {
            return;
         }
         this.data.eventCodewValue = value.doubleValue;
         ModernSettingsHelpers.setupLt(this.data, 18, 38);
      } else if (i == EventIds.eventCodex) {
         if (this.api.updateCount == value.intValue) {
            return;
         }
         int 新的值 = value.intValue;
         this.data.updateCount = 新的值;
         // lastUpdateTime is stamped only for counts above 1: a new count of 0 or 1 is stored but
         // leaves the time unchanged.
         if (新的值 > 1) {
            this.data.lastUpdateTime = System.currentTimeMillis();
         }
         ModernSettingsHelpers.setupLt(this.data, 8, 48);
      } else if (i == EventIds.eventCodeH) {
         if (this.api.eventCodeHValue == value.intValue) {
            return;
         }
         this.data.eventCodeHValue = value.intValue;
         ModernSettingsHelpers.setupLt(this.data, 16, 50);
      } else if (i == EventIds.eventCodeG) {
         if (this.api.eventCodeGValue == value.intValue) {
            return;
         }
         this.data.eventCodeGValue = value.intValue;
         ModernSettingsHelpers.configureLt(value.intValue, 19, this.data, 51);
      }
   }
}

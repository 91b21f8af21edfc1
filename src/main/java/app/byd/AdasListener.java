/*
 * Receives ADAS data events and copies each changed integer reading into the data object, judging
 * change by comparing against the matching field of the api object. Events K, L, M, O and S are
 * handled inline and passed to ModernSettingsHelpers.configureLt with fixed codes. Q, UpperR, N
 * and P are routed to the synchronized 设置 method, which stores the value, posts a value action and
 * raises a change code. An unchanged value returns early, so the data object sees no write and no
 * notification.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.adas.AbsBYDAutoADASListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

public final class AdasListener extends AbsBYDAutoADASListener {
   public static final int defaultValue;
   public final DiplusBYDDataByApi api;
   public final DiplusBYDDataLT data;

   static {
      defaultValue = 0;
   }

   public AdasListener(DiplusBYDDataByApi byddatabyapi, DiplusBYDDataLT byddatalt) {
      this.api = byddatabyapi;
      this.data = byddatalt;
   }

   /**
    * Negative values are dropped; otherwise the value is stored only when it differs from the api
    * copy. Example: eventCodeQ with 5 while api holds 3 sets data.eventCodeQValue to 5, posts
    * IntValueNotifier(5, 23) and calls notifyChange(127). Synchronized so concurrent writers of
    * these four fields do not interleave.
    */
   public synchronized void 设置(int eventCode, int 新的值) {
      if (新的值 < 0) {
         return;
      }
      if (eventCode == EventIds.eventCodeQ && this.api.eventCodeQValue != 新的值) {
         this.data.eventCodeQValue = 新的值;
         this.data.postAction(new IntValueNotifier(新的值, 23));
         this.data.notifyChange(127);
      } else if (eventCode == EventIds.eventCodeUpperR && this.api.eventCodeUpperRValue != 新的值) {
         this.data.eventCodeUpperRValue = 新的值;
         // UpperR posts an IntValueUpdater rather than an IntValueNotifier.
         this.data.postAction(new IntValueUpdater(新的值, 6));
         this.data.notifyChange(128);
      } else if (eventCode == EventIds.eventCodeN && this.api.eventCodeNValue != 新的值) {
         this.data.eventCodeNValue = 新的值;
         this.data.postAction(new IntValueNotifier(新的值, 13));
         this.data.notifyChange(129);
      } else if (eventCode == EventIds.eventCodeP && this.api.eventCodePValue != 新的值) {
         this.data.eventCodePValue = 新的值;
         this.data.postAction(new IntValueNotifier(新的值, 3));
         this.data.notifyChange(130);
      }
   }

   public void onDataEventChanged(int eventId, BYDAutoEventValue value) {
      if (eventId == EventIds.eventCodeK) {
         if (this.api.eventCodeKValue == value.intValue) {
            return;
         }
         int i = value.intValue;
         this.data.eventCodeKValue = i;
         ModernSettingsHelpers.configureLt(i, 4, this.data, 89);
      } else if (eventId == EventIds.eventCodeL) {
         if (this.api.eventCodeLValue == value.intValue) {
            return;
         }
         int i = value.intValue;
         this.data.eventCodeLValue = i;
         ModernSettingsHelpers.configureLt(i, 21, this.data, 88);
      } else if (eventId == EventIds.eventCodeM) {
         if (this.api.eventCodeMValue == value.intValue) {
            return;
         }
         int i = value.intValue;
         this.data.eventCodeMValue = i;
         ModernSettingsHelpers.configureLt(i, 24, this.data, 90);
      } else if (eventId == EventIds.eventCodeO) {
         if (this.api.eventCodeOValue == value.intValue) {
            return;
         }
         int i = value.intValue;
         this.data.eventCodeOValue = i;
         ModernSettingsHelpers.configureLt(i, 11, this.data, 91);
      } else {
         // Q, UpperR, N and P all fall through to 设置; S is handled here; any other id returns with
         // no effect.
         if (eventId != EventIds.eventCodeQ) {
            if (eventId != EventIds.eventCodeUpperR) {
               if (eventId != EventIds.eventCodeN) {
                  if (eventId != EventIds.eventCodeP) {
                     if (eventId == EventIds.eventCodeS) {
                        if (this.api.eventCodeSValue == value.intValue) {
                           return;
                        }
                        int i = value.intValue;
                        this.data.eventCodeSValue = i;
                        ModernSettingsHelpers.configureLt(i, 25, this.data, 92);
                     }

                     return;
                  }
               }
            }
         }

         // The negative-value check inside 设置 applies only to these four ids.
         this.设置(eventId, value.intValue);
      }

   }
}

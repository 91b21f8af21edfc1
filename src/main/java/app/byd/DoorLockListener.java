/*
 * Stores each reported door lock status in the data object, keyed by door number, through
 * setArrayItem.
 */
package app.byd;

import android.hardware.bydauto.doorlock.AbsBYDAutoDoorLockListener;

import com.elreto.diplus.safe.DiplusBYDDataLT;

public final class DoorLockListener extends AbsBYDAutoDoorLockListener {
   public final DiplusBYDDataLT data;

   public DoorLockListener(DiplusBYDDataLT byddatalt) {
      this.data = byddatalt;
   }

   public void onDoorLockStatusChanged(int door, int value) {
      this.data.setArrayItem(door, value);
   }
}

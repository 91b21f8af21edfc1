/*
 * Subclass of AbsBYDAutoDevice that republishes the parent's get and set calls under public names,
 * returns null permissions and an empty feature list, and holds one shared instance field.
 */
package app.byd;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;

public final class BydDevice extends AbsBYDAutoDevice {
   /**
    * Volatile so an instance written by one thread is seen by readers on other threads.
    */
   public static volatile BydDevice instance;

   public BydDevice(Context context) {
      super(context);
   }

   /**
    * Each getter and setter below forwards the device type and feature id unchanged to the parent
    * call.
    */
   public final byte[] getBuffer2(int deviceType, int featureId) {
      return super.getBuffer(deviceType, featureId);
   }

   public final double getDouble2(int deviceType, int featureId) {
      return super.getDouble(deviceType, featureId);
   }

   public final int get2(int deviceType, int featureId) {
      return super.get(deviceType, featureId);
   }

   public final int setBuffer(int deviceType, int featureId, byte[] value) {
      return super.set(deviceType, featureId, value);
   }

   public final int setDouble(int deviceType, int featureId, double value) {
      return super.set(deviceType, featureId, value);
   }

   public final int setInt(int deviceType, int featureId, int value) {
      return super.set(deviceType, featureId, value);
   }

   public final String getSetPermission() {
      return null;
   }

   public final String getGetPermission() {
      return null;
   }

   @Override
   public final int getDevicetype() {
      return 0;
   }

   public final int getType() {
      return 1031;
   }

   public final int[] getFeatureList() {
      return new int[0];
   }
}

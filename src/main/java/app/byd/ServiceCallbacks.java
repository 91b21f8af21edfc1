/*
 * One class implements four callback interfaces, and all of them share the Context and integer
 * type fixed at construction. getDevice maps the type to one of the BYD auto device singletons.
 * call returns the Wi-Fi IPv4 address as dotted text. run brings the home screen to the front.
 * onCommand answers a single fixed request header on a command-server socket by echoing the
 * length-prefixed sourceDirBytes from ApsMain.
 */
package app.byd;

import android.content.Context;
import android.content.Intent;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.ac.BYDAutoAcDevice;
import android.hardware.bydauto.bigdata.BYDAutoBigDataDevice;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.charging.BYDAutoChargingDevice;
import android.hardware.bydauto.collision.BYDAutoCollisionDevice;
import android.hardware.bydauto.cputemprature.BYDAutoCpuTempratureDevice;
import android.hardware.bydauto.special.BYDAutoSpecialDevice;
import android.hardware.bydauto.test.BYDAutoTestDevice;
import android.hardware.bydauto.time.BYDAutoTimeDevice;
import android.hardware.bydauto.tyre.BYDAutoTyreDevice;
import android.hardware.bydauto.vehicledata.BYDAutoVehicleDataDevice;
import android.hardware.bydauto.version.BYDAutoVersionDevice;
import android.hardware.bydauto.wiper.BYDAutoWiperDevice;
import android.hardware.bydauto.yun.BYDAutoYunDevice;
import android.net.wifi.WifiManager;

import com.elreto.diplus.safe.BydLogger;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.AdbHelper;

import app.aps.ApsMain;
import app.aps.CommandServer;
import app.util.AppUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;

public final class ServiceCallbacks implements BydLogger.LogSink, SafeRunner.ResultTask, SafeRunner.VoidTask, CommandServer.CommandListener {
   /**
    * Only getDevice reads this: values 0 to 12 each pick one device, and any other value,
    * negatives included, falls to the CPU temperature device.
    */
   public final int type;
   public final Context context;

   @Override
   public void onCommand(AsynchronousSocketChannel client, byte[] bytes) {
      // Request header 0x01 '7' 'c' 'd': answer with the length-prefixed payload
      if (bytes.length >= 4 && bytes[1] == 55 && bytes[2] == 99 && bytes[3] == 100 && bytes[0] == 1) {
         // The ok broadcast goes out for every matching request, even when sourceDirBytes is null
         // and nothing is sent back.
         ApsMain.sendOkBroadcast(-1, this.context);
         if (ApsMain.sourceDirBytes != null) {
            // The reply frame is a two-byte big-endian length followed by the bytes; for example,
            // 10 bytes of payload give a 12-byte buffer that begins 0x00 0x0A.
            ByteBuffer recv = ByteBuffer.allocate(2 + ApsMain.sourceDirBytes.length);
            recv.putShort((short)ApsMain.sourceDirBytes.length);
            recv.put(ApsMain.sourceDirBytes);
            ((Buffer)recv).flip();
            androidx.core.view.i_2.s(recv, client);
         }
      }
   }

   @Override
   public AbsBYDAutoDevice getDevice() {
      return switch (this.type) {
         case 0 -> BYDAutoSpecialDevice.getInstance(this.context);
         case 1 -> BYDAutoTestDevice.getInstance(this.context);
         case 2 -> BYDAutoTimeDevice.getInstance(this.context);
         case 3 -> BYDAutoTyreDevice.getInstance(this.context);
         case 4 -> BYDAutoVehicleDataDevice.getInstance(this.context);
         case 5 -> BYDAutoVersionDevice.getInstance(this.context);
         case 6 -> BYDAutoWiperDevice.getInstance(this.context);
         case 7 -> BYDAutoYunDevice.getInstance(this.context);
         case 8 -> BYDAutoAcDevice.getInstance(this.context);
         case 9 -> BYDAutoBodyworkDevice.getInstance(this.context);
         case 10 -> BYDAutoBigDataDevice.getInstance(this.context);
         case 11 -> BYDAutoChargingDevice.getInstance(this.context);
         case 12 -> BYDAutoCollisionDevice.getInstance(this.context);
         default -> BYDAutoCpuTempratureDevice.getInstance(this.context);
      };
   }

   @Override
   public Object call() {
      AdbHelper helper = AppUtils.adbHelper;
      WifiManager wifiManager = this.context.getSystemService(WifiManager.class);
      String ip;
      if (wifiManager != null) {
         // the address is stored with its first octet in the lowest byte
         int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
         ip = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "."
               + (ipAddress >> 24 & 0xff);
      } else {
         // Without a WifiManager the caller gets an empty string, never null.
         ip = "";
      }
      return ip;
   }

   @Override
   public void run() {
      AdbHelper helper = AppUtils.adbHelper;
      // The MAIN action with the HOME category resolves to the launcher, and
      // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is not
      // an Activity.
      Intent intent = new Intent();
      intent.addCategory("android.intent.category.HOME");
      intent.setAction("android.intent.action.MAIN");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.context.startActivity(intent);
   }

   public ServiceCallbacks(Context context, int type) {
      this.type = type;
      this.context = context;
   }
}

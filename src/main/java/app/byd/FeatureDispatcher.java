/*
 * Selects behaviour from one int type fixed at construction, serving two roles. As a value source,
 * getFeatureId maps types 0 to 9 to feature ids and any other type to one default id. As a feature
 * callback, onDevice casts the given device and listener to the pair its type expects and pushes
 * current readings into the listener through the listener's own change callbacks, so an initial
 * snapshot is handled the same way as live events. Types 27, 28 and every unmatched type pass an
 * ADAS event id to DiplusBYDDataByApi.dispatchAdasEvent instead. A device or listener of the wrong
 * class fails its cast at runtime.
 */
package app.byd;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoFeatureIds;
import android.hardware.bydauto.adas.BYDAutoADASDevice;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.charging.BYDAutoChargingDevice;
import android.hardware.bydauto.doorlock.BYDAutoDoorLockDevice;
import android.hardware.bydauto.energy.BYDAutoEnergyDevice;
import android.hardware.bydauto.engine.BYDAutoEngineDevice;
import android.hardware.bydauto.instrument.BYDAutoInstrumentDevice;
import android.hardware.bydauto.setting.BYDAutoSettingDevice;
import android.hardware.bydauto.speed.BYDAutoSpeedDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;
import android.hardware.bydauto.tyre.BYDAutoTyreDevice;
import android.os.Build;

import com.elreto.diplus.safe.DiplusBYDDataByApi;

public final class FeatureDispatcher implements EventIds.ValueSource, DiplusBYDDataByApi.FeatureCallback {
   /**
    * getFeatureId matches 0 to 9 and onDevice matches 11 to 28; each sends any other value to its
    * default branch.
    */
   public final int type;

   @Override
   public final int getFeatureId() {
      // Types 0, 2, 6 and 8 return named constants and the rest return literal ids; 4 and 5 yield
      // the same id, and type 10 or any value outside 0 to 9 falls to the default id.
      switch (this.type) {
         case 0:
            return BYDAutoFeatureIds.Adas.ADAS_RIGHT_RADAR_RCTA_WARNINGLEFT;
         case 1: {
            int eventCodeA = EventIds.eventCodeA;
            return 1098907668;
         }
         case 2:
            return BYDAutoFeatureIds.Adas.ADAS_RIGHT_RADAR_RCTA_WARNINGRIGHT;
         case 3: {
            int eventCodeA = EventIds.eventCodeA;
            return 1098907669;
         }
         case 4: {
            int eventCodeA = EventIds.eventCodeA;
            return 828375084;
         }
         case 5: {
            int eventCodeA = EventIds.eventCodeA;
            return 828375084;
         }
         case 6:
            return BYDAutoFeatureIds.SAFETY_BELT_COMMAND_AREA_MAIN;
         case 7: {
            int eventCodeA = EventIds.eventCodeA;
            return -1455423464;
         }
         case 8:
            return BYDAutoFeatureIds.SAFETY_BELT_COMMAND_AREA_DEPUTY;
         case 9: {
            int eventCodeA = EventIds.eventCodeA;
            return 315621439;
         }
         default: {
            int eventCodeA = EventIds.eventCodeA;
            return 282066952;
         }
      }
   }

   @Override
   public final void onDevice(AbsBYDAutoDevice device, IBYDAutoListener listener) {
      // Types 0 to 10 have no case here, so a callback built with one of them lands in the default
      // ADAS branch.
      switch (this.type) {
         case 11: {
            BYDAutoTyreDevice tyreDevice = (BYDAutoTyreDevice)device;
            // Casting through Object lets this compile for any listener class; a mismatched
            // listener throws ClassCastException when the line runs.
            TyreListener tyreListener = (TyreListener)(Object)listener;
            // Tyre positions 1 to 4 are read and reported one by one, in order.
            tyreListener.onTyrePressureValueChanged(1, tyreDevice.getTyrePressureValue(1));
            tyreListener.onTyrePressureValueChanged(2, tyreDevice.getTyrePressureValue(2));
            tyreListener.onTyrePressureValueChanged(3, tyreDevice.getTyrePressureValue(3));
            tyreListener.onTyrePressureValueChanged(4, tyreDevice.getTyrePressureValue(4));
            return;
         }
         case 12: {
            BYDAutoEnergyDevice energyDevice = (BYDAutoEnergyDevice)device;
            EnergyModeListener energyListener = (EnergyModeListener)(Object)listener;
            // Energy mode is reported before operation mode.
            energyListener.onEnergyModeChanged(energyDevice.getEnergyMode());
            energyListener.onOperationModeChanged(energyDevice.getOperationMode());
            return;
         }
         case 13: {
            // Types 13, 14 and 15 share the speed device, but each reports one reading: speed,
            // brake depth or accelerator depth.
            BYDAutoSpeedDevice speedDevice = (BYDAutoSpeedDevice)device;
            ((SpeedListener)(Object)listener).onSpeedChanged(speedDevice.getCurrentSpeed());
            return;
         }
         case 14: {
            BYDAutoSpeedDevice speedDevice = (BYDAutoSpeedDevice)device;
            ((SpeedListener)(Object)listener).onBrakeDeepnessChanged(speedDevice.getBrakeDeepness());
            return;
         }
         case 15: {
            BYDAutoSpeedDevice speedDevice = (BYDAutoSpeedDevice)device;
            ((SpeedListener)(Object)listener).onAccelerateDeepnessChanged(speedDevice.getAccelerateDeepness());
            return;
         }
         case 16: {
            BYDAutoEngineDevice engineDevice = (BYDAutoEngineDevice)device;
            ((EngineListener)(Object)listener).onEngineSpeedChanged(engineDevice.getEngineSpeed());
            return;
         }
         case 17: {
            BYDAutoBodyworkDevice bodyworkDevice = (BYDAutoBodyworkDevice)device;
            BodyworkListener bodyworkListener = (BodyworkListener)(Object)listener;
            int i;
            // On SDK 29 and above the bodywork snapshot also covers battery power, events g and h
            // read as doubles, event i read as an int, and the smart voice limit; older SDKs get
            // only the window and power level readings below.
            if (Build.VERSION.SDK_INT >= 29) {
               bodyworkListener.onBatteryPowerChanged(bodyworkDevice.getBatteryPowerValue());
               i = EventIds.eventCodeg;
               // get takes the event id in a one-element array plus the value type, and its result
               // goes to the same onDataEventChanged that a live event would reach.
               bodyworkListener.onDataEventChanged(i, bodyworkDevice.get(new int[]{i}, Double.TYPE));
               i = EventIds.eventCodeh;
               bodyworkListener.onDataEventChanged(i, bodyworkDevice.get(new int[]{i}, Double.TYPE));
               i = EventIds.eventCodei;
               bodyworkListener.onDataEventChanged(i, bodyworkDevice.get(new int[]{i}, Integer.TYPE));
               bodyworkListener.onSmartVoiceLimitChanged(bodyworkDevice.getSmartVoiceLimit());
            }

            // Window positions 1 to 6 are reported on every SDK level.
            bodyworkListener.onWindowOpenPercentChanged(1, bodyworkDevice.getWindowOpenPercent(1));
            bodyworkListener.onWindowOpenPercentChanged(2, bodyworkDevice.getWindowOpenPercent(2));
            bodyworkListener.onWindowOpenPercentChanged(3, bodyworkDevice.getWindowOpenPercent(3));
            bodyworkListener.onWindowOpenPercentChanged(4, bodyworkDevice.getWindowOpenPercent(4));
            bodyworkListener.onWindowOpenPercentChanged(5, bodyworkDevice.getWindowOpenPercent(5));
            bodyworkListener.onWindowOpenPercentChanged(6, bodyworkDevice.getWindowOpenPercent(6));
            bodyworkListener.onPowerLevelChanged(bodyworkDevice.getPowerLevel());
            return;
         }
         case 18: {
            // Types 18 to 21 share the statistic device, each reporting one reading.
            BYDAutoStatisticDevice statisticDevice = (BYDAutoStatisticDevice)device;
            ((StatisticListener)(Object)listener).onTotalElecConChanged(statisticDevice.getTotalElecConValue());
            return;
         }
         case 19: {
            BYDAutoStatisticDevice statisticDevice = (BYDAutoStatisticDevice)device;
            ((StatisticListener)(Object)listener).onElecPercentageChanged(statisticDevice.getElecPercentageValue());
            return;
         }
         case 20: {
            BYDAutoStatisticDevice statisticDevice = (BYDAutoStatisticDevice)device;
            ((StatisticListener)(Object)listener).onFuelPercentageChanged(statisticDevice.getFuelPercentageValue());
            return;
         }
         case 21: {
            BYDAutoStatisticDevice statisticDevice = (BYDAutoStatisticDevice)device;
            ((StatisticListener)(Object)listener).onTotalFuelConChanged(statisticDevice.getTotalFuelConValue());
            return;
         }
         case 22: {
            BYDAutoInstrumentDevice instrumentDevice = (BYDAutoInstrumentDevice)device;
            InstrumentListener instrumentListener = (InstrumentListener)(Object)listener;
            // Instrument snapshot: external charging power, then the front fog light fault
            // indicator.
            instrumentListener.onExternalChargingPowerChanged(instrumentDevice.getExternalChargingPower());
            instrumentListener.on2in1FaultFrontFogLightIndicatorChanged(instrumentDevice.get2in1FaultFrontFogLightIndicator());
            return;
         }
         case 23: {
            BYDAutoStatisticDevice statisticDevice = (BYDAutoStatisticDevice)device;
            StatisticListener statisticListener = (StatisticListener)(Object)listener;
            int i;
            // Below SDK 29, type 23 reports nothing and returns.
            if (Build.VERSION.SDK_INT >= 29) {
               // Mileage number is read for index 2 only; events j, k, l, n and m follow as int
               // readings, then water temperature.
               statisticListener.onMileageNumberChanged(2, statisticDevice.getMileageNumber(2));
               statisticListener.onEVMileageValueChanged(statisticDevice.getEVMileageValue());
               i = EventIds.eventCodej;
               statisticListener.onDataEventChanged(i, statisticDevice.get(new int[]{i}, Integer.TYPE));
               i = EventIds.eventCodek;
               statisticListener.onDataEventChanged(i, statisticDevice.get(new int[]{i}, Integer.TYPE));
               i = EventIds.eventCodel;
               statisticListener.onDataEventChanged(i, statisticDevice.get(new int[]{i}, Integer.TYPE));
               i = EventIds.eventCoden;
               statisticListener.onDataEventChanged(i, statisticDevice.get(new int[]{i}, Integer.TYPE));
               i = EventIds.eventCodem;
               statisticListener.onDataEventChanged(i, statisticDevice.get(new int[]{i}, Integer.TYPE));
               statisticListener.onWaterTemperatureChanged(statisticDevice.getWaterTemperature());
            }
            return;
         }
         case 24: {
            BYDAutoChargingDevice chargingDevice = (BYDAutoChargingDevice)device;
            ChargingListener chargingListener = (ChargingListener)(Object)listener;
            // Charging snapshot reports gun state, charger work state, battery management state,
            // power and capacity, in that order.
            chargingListener.onChargingGunStateChanged(chargingDevice.getChargingGunState());
            chargingListener.onChargerWorkStateChanged(chargingDevice.getChargerWorkState());
            chargingListener.onBatteryManagementDeviceStateChanged(chargingDevice.getBatteryManagementDeviceState());
            chargingListener.onChargingPowerChanged(chargingDevice.getChargingPower());
            chargingListener.onChargingCapacityChanged(chargingDevice.getChargingCapacity());
            return;
         }
         case 25: {
            BYDAutoDoorLockDevice lockDevice = (BYDAutoDoorLockDevice)device;
            DoorLockListener doorListener = (DoorLockListener)(Object)listener;
            // Door lock status for doors 1 to 7; DoorLockListener stores each with setArrayItem.
            doorListener.onDoorLockStatusChanged(1, lockDevice.getDoorLockStatus(1));
            doorListener.onDoorLockStatusChanged(2, lockDevice.getDoorLockStatus(2));
            doorListener.onDoorLockStatusChanged(3, lockDevice.getDoorLockStatus(3));
            doorListener.onDoorLockStatusChanged(4, lockDevice.getDoorLockStatus(4));
            doorListener.onDoorLockStatusChanged(5, lockDevice.getDoorLockStatus(5));
            doorListener.onDoorLockStatusChanged(6, lockDevice.getDoorLockStatus(6));
            doorListener.onDoorLockStatusChanged(7, lockDevice.getDoorLockStatus(7));
            return;
         }
         case 26: {
            BYDAutoSettingDevice settingDevice = (BYDAutoSettingDevice)device;
            SettingListener settingListener = (SettingListener)(Object)listener;
            // Event G is read as an int and reported before the SOC target; SettingListener
            // ignores either one when it equals the api copy.
            int i = EventIds.eventCodeG;
            settingListener.onDataEventChanged(i, settingDevice.get(new int[]{i}, Integer.TYPE));
            settingListener.onSOCTargetRangeChanged(settingDevice.getSOCTarget());
            return;
         }
         case 27:
            // The ADAS cases hand the device, the listener as an AdasListenerAdapter and one event
            // id to dispatchAdasEvent: M for 27, O for 28 and Q otherwise. The listener cast here
            // is direct, not through Object.
            DiplusBYDDataByApi.dispatchAdasEvent((BYDAutoADASDevice)device, (AdasListenerAdapter)listener, EventIds.eventCodeM);
            return;
         case 28:
            DiplusBYDDataByApi.dispatchAdasEvent((BYDAutoADASDevice)device, (AdasListenerAdapter)listener, EventIds.eventCodeO);
            return;
         default:
            DiplusBYDDataByApi.dispatchAdasEvent((BYDAutoADASDevice)device, (AdasListenerAdapter)listener, EventIds.eventCodeQ);
            return;
      }
   }

   /**
    * The type is the only state, so a given instance always takes the same branches.
    */
   public FeatureDispatcher(int type) {
      this.type = type;
   }
}

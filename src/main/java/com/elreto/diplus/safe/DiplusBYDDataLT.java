/*
 * Holds the car-data setters. Each stores a new reading, sends it to every registered listener
 * through postAction, and then reports a numeric change id through notifyChange, which ends in the
 * subclass's onEvent. Several setters pass the value and two ids to ModernSettingsHelpers instead
 * of doing these steps themselves. The indexed setters map a 1-based index to one field and one
 * change id. Most of them return early when the value is unchanged, so nothing is broadcast or
 * notified. A few methods, such as setFuelLevel and the turn-signal setters, store extra fields
 * and then reuse another setter.
 */
package com.elreto.diplus.safe;

import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

import config.FeatureConfig;

import app.byd.ConsumerCall;
import app.byd.DoubleValueNotifier;
import app.byd.IntBoolValueNotifier;
import app.byd.LightStateListener2;
import app.byd.LtDoubleUpdater;
import app.byd.IntValueUpdater;

public abstract class DiplusBYDDataLT extends DiplusBYDDataListener {
  /**
   * Always stores and broadcasts the flag, but raises change 57 only when the flag is cleared or
   * the index is 2. Setting it true with index 1, for example, reaches listeners but not onEvent.
   */
  public void setFlagA(int index, boolean notify) {
    flagA = notify;
    postAction(new IntBoolValueNotifier(notify, index, 1));
    if (!notify || index == 2) notifyChange(57);
  }
  
  /**
   * Stores the level without broadcasting or notifying. Any further handling is left to
   * ModernSettingsHelpers.setupLt, which gets this object and the two ids.
   */
  public final void setBrake(int level) {
    brake = level;
    ModernSettingsHelpers.setupLt(this, 14, 25);
  }
  
  public final void setVoltage(int v) {
    // An equal value returns before both the broadcast and change 122, so a repeated reading
    // produces no traffic.
    if (voltage == v) return;
    voltage = v;
    postAction(new IntValueUpdater(v, 1));
    notifyChange(122);
  }
  
  /**
   * Mirrors setFlagA with its own fields and ids: change 58 fires only when the flag is false or
   * the index is 4.
   */
  public void setDoorLock(int index, boolean notify) {
    doorLock = notify;
    postAction(new IntBoolValueNotifier(notify, index, 2));
    if (!notify || index == 4) notifyChange(58);
  }
  
  public void setCount(int val) {
    count = val;
    postAction(new IntValueUpdater(val, 3));
    notifyChange(6);
  }
  
  public void setAcceleratorDepth(int val) {
    acceleratorDepth = val;
    postAction(new IntValueUpdater(val, 2));
    notifyChange(7);
  }
  
  public final void setTotal(int val) {
    total = val;
    // Integer arithmetic on total times 100 is widened to double by currentSpeed, so 50 of 200 gives
    // 25.0; a currentSpeed of zero yields infinity or NaN instead of an exception.
    percent = (total*100)/currentSpeed;
    // Two changes follow: 10 for this setter, and 13, which setCurrentSpeed also raises after it
    // recomputes percent.
    postAction(new LightStateListener2(this, 11));
    notifyChange(10);
    notifyChange(13);
  }
  
  public void setCurrentSpeed(double currentSpeed) {
    // Exact double equality: an unchanged currentSpeed skips the broadcast and both notifications.
    if (this.currentSpeed == currentSpeed) return;
    this.currentSpeed = currentSpeed;
    // The percentage is recomputed here too, so it stays consistent whichever of total or currentSpeed
    // changes last.
    percent = (total*100)/currentSpeed;
    postAction(new LtDoubleUpdater(this, currentSpeed));
    notifyChange(2);
    notifyChange(13);
  }
  
  public void setSpeedUnit(int val) {
    speedUnit = val;
    ModernSettingsHelpers.configureLt(val, 22, this, 116);
  }
  
  public void setMode(int mode) {
    this.mode = mode;
    ModernSettingsHelpers.configureLt(mode, 6, this, 115);
  }
  
  public final void setRange(int val) {
    range = val;
    ModernSettingsHelpers.configureLt(val, 26, this, 77);
  }
  
  public void setGear(int val) {
    gear = val;
    ModernSettingsHelpers.configureLt(val, 0, this, 52);
  }
  
  public void setDrive(int val) {
    drive = val;
    ModernSettingsHelpers.configureLt(val, 29, this, 12);
  }
  
  public void setGaugeValue(int val) {
    gaugeValue = val;
    ModernSettingsHelpers.configureLt(val, 28, this, 1);
  }
  
  /**
   * Maps indices 1 to 5 to indexedValue1 through indexedValue5, with change ids 21, 112, 74, 75
   * and 76. Any other index, and index 2 while FeatureConfig.secondValueSupported is false, stores
   * nothing and skips onEvent but still broadcasts. So index 9 with value 3 reaches listeners
   * only.
   */
  public void setIndexedValue(int index, int val) {
    int change;
    if (index == 1) {
      if (indexedValue1 == val) return;
      indexedValue1 = val;
      change = 21;
    } else if (index == 2) {
      // the second value is only tracked when the feature is supported
      if (FeatureConfig.secondValueSupported) {
        if (indexedValue2 == val) return;
        indexedValue2 = val;
        change = 112;
      } else change = -1;
    } else if (index == 3) {
      if (indexedValue3 == val) return;
      indexedValue3 = val;
      change = 74;
    } else if (index == 4) {
      if (indexedValue4 == val) return;
      indexedValue4 = val;
      change = 75;
    } else if (index == 5) {
      if (indexedValue5 == val) return;
      indexedValue5 = val;
      change = 76;
    } else change = -1;
    // Reached for every index that did not return early, including unmapped ones. For those,
    // change stays -1, which the test below filters out.
    postAction(new ConsumerCall(index, val, 4));
    if (change > 0) notifyChange(change);
  }
  
  /**
   * Unlike setIndexedValue, an index outside 1 to 6 returns before any broadcast. Index 3 with a
   * new value, for example, stores indexedStatus3, broadcasts, and raises change 63.
   */
  public final void setIndexedStatus(int index, int val) {
    int change = -1;
    if (index == 1) {
      if (indexedStatus1 == val) return;
      indexedStatus1 = val;
      change = 61;
    } else if (index == 2) {
      if (indexedStatus2 == val) return;
      indexedStatus2 = val;
      change = 62;
    } else if (index == 3) {
      if (indexedStatus3 == val) return;
      indexedStatus3 = val;
      change = 63;
    } else if (index == 4) {
      if (indexedStatus4 == val) return;
      indexedStatus4 = val;
      change = 64;
    } else if (index == 5) {
      if (indexedStatus5 == val) return;
      indexedStatus5 = val;
      change = 65;
    } else if (index == 6) {
      if (indexedStatus6 == val) return;
      indexedStatus6 = val;
      change = 66;
    } else return;
    postAction(new ConsumerCall(index, val, 0));
    notifyChange(change);
  }
  
  /**
   * Uses the same pattern for indices 1 to 4, mapped to levelA through levelD with ids 53 to 56.
   * Any other index does nothing.
   */
  public final void setIndexedLevel(int index, int val) {
    int change = -1;
    if (index == 1) {
      if (levelA == val) return;
      levelA = val;
      change = 53;
    } else if (index == 2) {
      if (levelB == val) return;
      levelB = val;
      change = 54;
    } else if (index == 3) {
      if (levelC == val) return;
      levelC = val;
      change = 55;
    } else if (index == 4) {
      if (levelD == val) return;
      levelD = val;
      change = 56;
    } else return;
    postAction(new ConsumerCall(index, val, 5));
    notifyChange(change);
  }
  
  /**
   * The index is 1-based over array and valid from 1 to 7. Index 3 writes array[2] and raises 3 +
   * 91 = 94, up to 98 for index 7. An out-of-range index skips both the store and the
   * notification, but still broadcasts.
   */
  public final void setArrayItem(int index, int val) {
    int change = -1;
    if (index > 0 && index < 8) {
      if (array[index-1] == val) return;
      array[index-1] = val;
      // the first entry has no change notification of its own
      if (index != 1) change = index + 91;
    }
    postAction(new ConsumerCall(index, val, 2));
    if (change > 0) notifyChange(change);
  }
  
  /**
   * Indices 1 to 7 map to temperatureA through temperatureG with ids 81 to 87. Any other index
   * returns without broadcasting.
   */
  public final void setIndexedTemperature(int index, int val) {
    int change = -1;
    if (index == 1) {
      if (temperatureA == val) return;
      temperatureA = val;
      change = 81;
    } else if (index == 2) {
      if (temperatureB == val) return;
      temperatureB = val;
      change = 82;
    } else if (index == 3) {
      if (temperatureC == val) return;
      temperatureC = val;
      change = 83;
    } else if (index == 4) {
      if (temperatureD == val) return;
      temperatureD = val;
      change = 84;
    } else if (index == 5) {
      if (temperatureE == val) return;
      temperatureE = val;
      change = 85;
    } else if (index == 6) {
      if (temperatureF == val) return;
      temperatureF = val;
      change = 86;
    } else if (index == 7) {
      if (temperatureG == val) return;
      temperatureG = val;
      change = 87;
    } else return;
    postAction(new ConsumerCall(index, val, 3));
    notifyChange(change);
  }
  
  /**
   * Broadcast only: no change id is raised, so onEvent never sees ratio updates.
   */
  public void setRatio(double val) {
    ratio = val;
    postAction(new DoubleValueNotifier(val, 2));
  }
  
  public final void setDutyCycle(double val) {
    dutyCycle = val;
    postAction(new DoubleValueNotifier(val, 4));
    notifyChange(33);
  }
  
  public void setAverage(double val) {
    average = val;
    postAction(new DoubleValueNotifier(val, 10));
    notifyChange(118);
  }
  
  public void setPeak(double val) {
    peak = val;
    postAction(new DoubleValueNotifier(val, 11));
    notifyChange(117);
  }
  
  public void setIdentifier(int val) {
    identifier = val;
    postAction(new IntValueUpdater(val, 4));
    notifyChange(4);
  }
  
  /**
   * Handles only indices 1, 2, 3, 6, 7 and 8, each with id 99 + index - 1, so index 6 gives 104.
   * Indices 4, 5 and any other are ignored entirely. There is no unchanged-value check, so every
   * handled call broadcasts.
   */
  public void setIndexedFlag(int index, boolean on) {
    int change;
    if (index == 1) {
      toggle1 = on;
      change = 99;
    } else if (index == 2) {
      toggle2 = on;
      change = 100;
    } else if (index == 3) {
      toggle3 = on;
      change = 101;
    } else if (index == 6) {
      toggle6 = on;
      change = 104;
    } else if (index == 7) {
      toggle7 = on;
      change = 105;
    } else if (index == 8) {
      toggle8 = on;
      change = 106;
    } else change = -1;
    if (change > 0) {
      postAction(new IntBoolValueNotifier(index, on));
      notifyChange(change);
    }
  }
  
  /**
   * Every setter's change id passes through here. Delivery runs through SafeRunner.runQuietly
   * rather than calling onEvent directly, so onEvent gets whatever failure handling that helper
   * provides.
   */
  public final void notifyChange(int what) {
    SafeRunner.runQuietly(() -> deliverModern(what));
  }

  /** Delivers a change to the modern UI layer, which each subclass handles in onEvent. */
  public final void deliverModern(int what) {
    onEvent(what);
  }

  /**
   * Passes any action straight to postAction, so callers can push a listener call that has no
   * dedicated setter.
   */
  public final void setListener(RemoteConsumer<DiplusDataListener> action) {
    postAction(action);
  }

  public final void setScale(double value) {
    // Stores the value into externalChargingPower and broadcasts setDouble63, without raising any
    // change id.
    externalChargingPower = value;
    postAction(l -> l.setDouble63(value));
  }

  /**
   * The car's power level (0 off, 255 unknown): the logic host reads it as its ACC status; the
   * condition 电源状态 (change 1) and clients (setInt29) read it as gaugeValue.
   */
  public final void setFuelLevel(int level) {
    // Both fields get the same level before setGaugeValue stores gaugeValue, so all three agree
    // after the call.
    powerLevel = accStatus = level;
    setGaugeValue(level);
  }

  /** The left turn signal: flagA, which clients (setIntFlag2) and the condition 左转向灯 read. */
  public final void setLeftTurnLight(int index, boolean on) {
    leftTurnLightOn = on;
    setFlagA(index, on);
  }

  /** The right turn signal: doorLock, which clients (setIntFlag3) and the condition 右转向灯 read. */
  public final void setRightTurnLight(int index, boolean on) {
    rightTurnLightOn = on;
    setDoorLock(index, on);
  }
}

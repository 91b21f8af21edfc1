/*
 * Copies vehicle readings delivered to the anonymous DiplusDataListenerStub in listener into
 * fields of this data object, and tells observers about each one. Most callbacks follow one of
 * three patterns. Some write the field, post an action object through postAction and then call
 * notifyChange with a fixed change number. Some write the field and pass the value, a selector and
 * this proxy to ModernSettingsHelpers.configureListenerProxy. The rest forward to a setter of the
 * data object. A few callbacks first compare against the stored value and do nothing when it is
 * unchanged.
 */
package com.elreto.diplus.safe;

import app.byd.ConsumerCall;
import app.byd.DoubleValueNotifier;
import app.byd.IntValueUpdater;
import app.byd.LightStateListener2;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

/**
 * Stores the values delivered through the data listener callbacks in the data layer
 * and announces each change.
 */
public abstract class DiplusBYDDataListenerProxy extends DiplusBYDDataLT {

    /**
     * Another reference to this same instance; setDouble1 reaches setCurrentSpeed through it,
     * while every other callback uses the qualified DiplusBYDDataListenerProxy.this, which names
     * the same object.
     */
    public final DiplusBYDDataListenerProxy self = this;
    /**
     * Callback sink whose methods run on the caller's thread and write straight into this object's
     * fields with no locking of their own; in every storing callback the field is assigned before
     * anything is posted or announced.
     */
    public final DiplusDataListener.DiplusDataListenerStub listener = new DiplusDataListener.DiplusDataListenerStub() {
        @Override
        public final void setDouble1(double value) {
            // Storage and any announcement for speed are left entirely to setCurrentSpeed.
            self.setCurrentSpeed(value);
        }

        @Override
        public final void setDouble76(double value) {
            // Double.compare rather than == decides whether the value changed: a repeated NaN
            // compares equal and is suppressed, while 0.0 followed by -0.0 counts as a change.
            // Only a real change writes state, posts DoubleValueNotifier selector 8 and raises
            // change 120.
            if (0 != Double.compare(DiplusBYDDataListenerProxy.this.state, value)) {
                DiplusBYDDataListenerProxy.this.state = value;
                DiplusBYDDataListenerProxy.this.postAction(new DoubleValueNotifier(value, 8));
                DiplusBYDDataListenerProxy.this.notifyChange(120);
            }
        }

        @Override
        public final void setDouble15(double value) {
            // Stored, posted and announced on every call even when the value repeats, unlike the
            // compare-guarded callbacks such as setDouble76.
            DiplusBYDDataListenerProxy.this.totalElecCon = value;
            DiplusBYDDataListenerProxy.this.postAction(new DoubleValueNotifier(value, 9));
            DiplusBYDDataListenerProxy.this.notifyChange(32);
        }

        @Override
        public final void setInt68(int value) {
            // Instead of postAction and notifyChange, this reading goes to configureListenerProxy;
            // since the helper receives this object, writing the field first means it sees the new
            // belt state if it reads it back.
            DiplusBYDDataListenerProxy.this.safetyBeltState = value;
            ModernSettingsHelpers.configureListenerProxy(value, 1, DiplusBYDDataListenerProxy.this, 73);
        }

        // Ignores its argument: nothing is stored, posted or announced.
        @Override
        public final void setDouble4(double value) {
        }

        @Override
        public final void setInt83(int value) {
            DiplusBYDDataListenerProxy.this.eventCodeQValue = value;
            ModernSettingsHelpers.configureListenerProxy(value, 23, DiplusBYDDataListenerProxy.this, 127);
        }

        @Override
        public final void setInt80(int value) {
            // A plain int comparison skips repeats, so configureListenerProxy runs only when code
            // actually changes; setInt79 guards hint the same way.
            if (DiplusBYDDataListenerProxy.this.code != value) {
                DiplusBYDDataListenerProxy.this.code = value;

                ModernSettingsHelpers.configureListenerProxy(value, 2, DiplusBYDDataListenerProxy.this, 124);
            }
        }

        @Override
        public final void setDouble18(double value) {
            // Always overwrites totalFuelCon and announces change 35, repeats included, mirroring
            // setDouble15 for the electric total.
            DiplusBYDDataListenerProxy.this.totalFuelCon = value;
            DiplusBYDDataListenerProxy.this.postAction(new DoubleValueNotifier(value, 6));
            DiplusBYDDataListenerProxy.this.notifyChange(35);
        }

        @Override
        public final void setInt48(int value) {
            DiplusBYDDataListenerProxy.this.lfDoorLock = value;
            // IntValueUpdater carries the value itself, so the posted action does not depend on
            // reading the field back.
            DiplusBYDDataListenerProxy.this.postAction(new IntValueUpdater(value, 10));
            DiplusBYDDataListenerProxy.this.notifyChange(59);
        }

        @Override
        public final void setInt59(int value) {
            DiplusBYDDataListenerProxy.this.eventCodeOValue = value;
            ModernSettingsHelpers.configureListenerProxy(value, 11, DiplusBYDDataListenerProxy.this, 91);
        }

        @Override
        public final void setInt31(int value) {
            // updateCount is always stored, but lastUpdateTime is only refreshed for values above
            // 1: a value of 0 or 1 leaves the previous timestamp in place, while 2 stamps the
            // current wall-clock time. The post and change 48 follow in every case.
            DiplusBYDDataListenerProxy.this.updateCount = value;
            if (value > 1) {
                DiplusBYDDataListenerProxy.this.lastUpdateTime = System.currentTimeMillis();
            }

            // LightStateListener2 is given this object and a selector rather than the value, so
            // the assignment above has to come first for it to observe the new reading.
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 8));
            DiplusBYDDataListenerProxy.this.notifyChange(48);
        }

        @Override
        public final void setInt84(int value) {
            DiplusBYDDataListenerProxy.this.eventCodeUpperRValue = value;
            DiplusBYDDataListenerProxy.this.postAction(new IntValueUpdater(value, 6));
            DiplusBYDDataListenerProxy.this.notifyChange(128);
        }

        @Override
        public final void setInt5(int value) {
            // Count handling, including any notification, is delegated to setCount.
            DiplusBYDDataListenerProxy.this.setCount(value);
        }

        @Override
        public final void setInt79(int value) {
            // Unchanged hints are dropped here, so the helper is called only on a real change.
            if (DiplusBYDDataListenerProxy.this.hint != value) {
                DiplusBYDDataListenerProxy.this.hint = value;

                ModernSettingsHelpers.configureListenerProxy(value, 5, DiplusBYDDataListenerProxy.this, 123);
            }
        }

        @Override
        public final void setInt45(int value) {
            // Zone 4 and zone 1 (setInt46) share the same pattern but pass different selectors and
            // numbers, 17/26 versus 18/27.
            DiplusBYDDataListenerProxy.this.acTemperatureZone4 = value;

            ModernSettingsHelpers.configureListenerProxy(value, 17, DiplusBYDDataListenerProxy.this, 26);
        }

        @Override
        public final void setInt39(int value) {
            // Gear handling is delegated in full to setGear; nothing is posted here.
            DiplusBYDDataListenerProxy.this.setGear(value);
        }

        @Override
        public final void setInt73(int value) {
            DiplusBYDDataListenerProxy.this.sensorEventValue = value;

            ModernSettingsHelpers.configureListenerProxy(value, 10, DiplusBYDDataListenerProxy.this, 111);
        }

        @Override
        public final void setInt58(int value) {
            DiplusBYDDataListenerProxy.this.eventCodeMValue = value;

            ModernSettingsHelpers.configureListenerProxy(value, 24, DiplusBYDDataListenerProxy.this, 90);
        }

        @Override
        public final void setDouble42(double value) {
            DiplusBYDDataListenerProxy.this.setAverage(value);
        }

        @Override
        public final void setInt30(int value) {
            DiplusBYDDataListenerProxy.this.setIdentifier(value);
        }

        @Override
        public final void setDouble41(double value) {
            DiplusBYDDataListenerProxy.this.setPeak(value);
        }

        @Override
        public final void setDouble63(double value) {
            DiplusBYDDataListenerProxy.this.setScale(value);
        }

        @Override
        public final void setInt34(int value) {
            // Like the other LightStateListener2 callbacks, the field is written before the post
            // so the action can read it from this object.
            DiplusBYDDataListenerProxy.this.eventCodeHValue = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 16));
            DiplusBYDDataListenerProxy.this.notifyChange(50);
        }

        @Override
        public final void setDouble27(double value) {
            // Voltage is announced on every call, repeats included.
            DiplusBYDDataListenerProxy.this.batteryVoltage = value;
            DiplusBYDDataListenerProxy.this.postAction(new DoubleValueNotifier(value, 13));
            DiplusBYDDataListenerProxy.this.notifyChange(39);
        }

        @Override
        public final void setDouble77(double value) {
            // Guarded like setDouble76: an unchanged axis value produces no post and no change
            // 121.
            if (0 != Double.compare(DiplusBYDDataListenerProxy.this.axis, value)) {
                DiplusBYDDataListenerProxy.this.axis = value;

                DiplusBYDDataListenerProxy.this.postAction(new DoubleValueNotifier(value, 7));
                DiplusBYDDataListenerProxy.this.notifyChange(121);
            }
        }

        @Override
        public final void setInt8(int value) {
            DiplusBYDDataListenerProxy.this.setTotal(value);
        }

        @Override
        public final void setInt17(int value) {
            DiplusBYDDataListenerProxy.this.fuelPercentage = value;
            DiplusBYDDataListenerProxy.this.postAction(new IntValueUpdater(value, 5));
            DiplusBYDDataListenerProxy.this.notifyChange(34);
        }

        @Override
        public final void setDouble81(double value) {
            // Only a changed sensor value is stored and announced with selector 3 and change 125.
            if (0 != Double.compare(DiplusBYDDataListenerProxy.this.sensor, value)) {
                DiplusBYDDataListenerProxy.this.sensor = value;
                DiplusBYDDataListenerProxy.this.postAction(new DoubleValueNotifier(value, 3));
                DiplusBYDDataListenerProxy.this.notifyChange(125);
            }
        }

        @Override
        public final void setDouble10(double value) {
            // The reading is stored negated, so 12.5 arriving here leaves -12.5 in
            // engineNegatedReading.
            DiplusBYDDataListenerProxy.this.engineNegatedReading = -value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 5));
            DiplusBYDDataListenerProxy.this.notifyChange(11);
        }

        @Override
        public final void setDouble25(double value) {
            DiplusBYDDataListenerProxy.this.eventCodevValue = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 4));
            DiplusBYDDataListenerProxy.this.notifyChange(37);
        }

        @Override
        public final void setInt78(int value) {
            DiplusBYDDataListenerProxy.this.setVoltage(value);
        }

        @Override
        public final void setIntFlag3(int index, boolean flag) {
            // Both the door index and its flag are forwarded unchanged; no range check on index
            // happens here.
            DiplusBYDDataListenerProxy.this.setDoorLock(index, flag);
        }

        @Override
        public final void setInt35(int value) {
            DiplusBYDDataListenerProxy.this.eventCodeGValue = value;

            ModernSettingsHelpers.configureListenerProxy(value, 19, DiplusBYDDataListenerProxy.this, 51);
        }

        @Override
        public final void setDouble87(double value) {
            // Guarded by Double.compare, so a repeated electric percentage posts nothing and skips
            // change 131.
            if (0 != Double.compare(DiplusBYDDataListenerProxy.this.elecPercentage, value)) {
                DiplusBYDDataListenerProxy.this.elecPercentage = value;

                DiplusBYDDataListenerProxy.this.postAction(new DoubleValueNotifier(value, 1));
                DiplusBYDDataListenerProxy.this.notifyChange(131);
            }
        }

        @Override
        public final void setIntPair28(int index, int value) {
            // index is 1-based: index 1 writes radarDistances[0] and raises change 40, index 2
            // writes slot 1 and change 41. An index of 0 or one beyond the array length throws
            // ArrayIndexOutOfBoundsException before anything is posted.
            DiplusBYDDataListenerProxy.this.radarDistances[index - 1] = value;
            DiplusBYDDataListenerProxy.this.postAction(new ConsumerCall(index, value, 1));
            DiplusBYDDataListenerProxy.this.notifyChange(index + 39);
        }

        @Override
        public final void setIntPair49(int index, int value) {
            // index and value pass through untouched; any validation of index is up to
            // setIndexedStatus.
            DiplusBYDDataListenerProxy.this.setIndexedStatus(index, value);
        }

        @Override
        public final void setLong66(long time) {
            // Takes the timestamp as given instead of reading the clock, and posts selector 7
            // without calling notifyChange.
            DiplusBYDDataListenerProxy.this.lastUpdateTime = time;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 7));
        }

        @Override
        public final void setInt33(int value) {
            DiplusBYDDataListenerProxy.this.smartVoiceLimit = value;
            // The wall-clock time of this limit update is recorded next to the limit before the
            // helper is called.
            DiplusBYDDataListenerProxy.this.smartVoiceLimitTime = System.currentTimeMillis();
            ModernSettingsHelpers.configureListenerProxy(value, 16, DiplusBYDDataListenerProxy.this, 22);
        }

        @Override
        public final void setDouble26(double value) {
            DiplusBYDDataListenerProxy.this.eventCodewValue = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 18));
            DiplusBYDDataListenerProxy.this.notifyChange(38);
        }

        @Override
        public final void setInt53(int value) {
            DiplusBYDDataListenerProxy.this.acCycleMode = value;

            ModernSettingsHelpers.configureListenerProxy(value, 15, DiplusBYDDataListenerProxy.this, 79);
        }

        @Override
        public final void setIntPair55(int index, int value) {
            // Same pass-through as the other indexed pairs; setIndexedTemperature owns any index
            // checks.
            DiplusBYDDataListenerProxy.this.setIndexedTemperature(index, value);
        }

        @Override
        public final void setInt75(int value) {
            DiplusBYDDataListenerProxy.this.setMode(value);
        }

        @Override
        public final void setInt54(int value) {
            DiplusBYDDataListenerProxy.this.acWindMode = value;

            ModernSettingsHelpers.configureListenerProxy(value, 20, DiplusBYDDataListenerProxy.this, 80);
        }

        @Override
        public final void setInt71(int value) {
            DiplusBYDDataListenerProxy.this.bodyworkIntValue = value;
            DiplusBYDDataListenerProxy.this.postAction(new IntValueUpdater(value, 9));
            DiplusBYDDataListenerProxy.this.notifyChange(109);
        }

        @Override
        public final void setInt50(int value) {
            DiplusBYDDataListenerProxy.this.energyMode = value;

            ModernSettingsHelpers.configureListenerProxy(value, 27, DiplusBYDDataListenerProxy.this, 67);
        }

        @Override
        public final void setInt62(int value) {
            // Daytime light state is posted with IntValueUpdater selector 7 and raises change 107
            // on every call.
            DiplusBYDDataListenerProxy.this.dayTimeLight = value;
            DiplusBYDDataListenerProxy.this.postAction(new IntValueUpdater(value, 7));
            DiplusBYDDataListenerProxy.this.notifyChange(107);
        }

        @Override
        public final void setIntPair61(int index, int value) {
            DiplusBYDDataListenerProxy.this.setArrayItem(index, value);
        }

        @Override
        public final void setInt38(int value) {
            DiplusBYDDataListenerProxy.this.setDrive(value);
        }

        @Override
        public final void setInt6(int value) {
            DiplusBYDDataListenerProxy.this.setAcceleratorDepth(value);
        }

        @Override
        public final void setDouble12(double value) {
            DiplusBYDDataListenerProxy.this.bodyworkDoubleValue = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 19));
            DiplusBYDDataListenerProxy.this.notifyChange(30);
        }

        @Override
        public final void setInt9(int value) {
            DiplusBYDDataListenerProxy.this.engineNegatedValue = value;
            // Ends up holding the negated value, so 7 arriving here is stored as -7.
            DiplusBYDDataListenerProxy.this.engineNegatedValue = -value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 15));
            DiplusBYDDataListenerProxy.this.notifyChange(8);
        }

        @Override
        public final void setDouble11(double value) {
            DiplusBYDDataListenerProxy.this.batteryPowerHev = value;
            DiplusBYDDataListenerProxy.this.postAction(new DoubleValueNotifier(value, 12));
            DiplusBYDDataListenerProxy.this.notifyChange(29);
        }

        @Override
        public final void setIntFlag65(int index, boolean flag) {
            // Index and flag are forwarded unchanged to setIndexedFlag.
            DiplusBYDDataListenerProxy.this.setIndexedFlag(index, flag);
        }

        @Override
        public final void setInt60(int value) {
            DiplusBYDDataListenerProxy.this.eventCodeSValue = value;

            ModernSettingsHelpers.configureListenerProxy(value, 25, DiplusBYDDataListenerProxy.this, 92);
        }

        @Override
        public final void setInt13(int value) {
            // Stored and announced with selector 13 and change 31 on every call.
            DiplusBYDDataListenerProxy.this.bodyworkRangeValue = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 13));
            DiplusBYDDataListenerProxy.this.notifyChange(31);
        }

        @Override
        public final void setInt52(int value) {
            DiplusBYDDataListenerProxy.this.setRange(value);
        }

        @Override
        public final void setInt44(int value) {
            DiplusBYDDataListenerProxy.this.setBrake(value);
        }

        @Override
        public final void setInt43(int value) {
            // Engine level is written before posting selector 17 and raising change 9.
            DiplusBYDDataListenerProxy.this.engineLevel = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 17));
            DiplusBYDDataListenerProxy.this.notifyChange(9);
        }

        @Override
        public final void setDouble22(double value) {
            DiplusBYDDataListenerProxy.this.firstScaledValue = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 9));
            DiplusBYDDataListenerProxy.this.notifyChange(17);
        }

        @Override
        public final void setInt74(int value) {
            // The target goes through configureListenerProxy with selector 12 rather than a direct
            // post.
            DiplusBYDDataListenerProxy.this.socTarget = value;

            ModernSettingsHelpers.configureListenerProxy(value, 12, DiplusBYDDataListenerProxy.this, 114);
        }

        @Override
        public final void setInt72(int value) {
            DiplusBYDDataListenerProxy.this.slopeAngle = value;

            ModernSettingsHelpers.configureListenerProxy(value, 8, DiplusBYDDataListenerProxy.this, 110);
        }

        @Override
        public final void setInt46(int value) {
            DiplusBYDDataListenerProxy.this.acTemperatureZone1 = value;

            ModernSettingsHelpers.configureListenerProxy(value, 18, DiplusBYDDataListenerProxy.this, 27);
        }

        @Override
        public final void setInt40(int value) {
            DiplusBYDDataListenerProxy.this.setSpeedUnit(value);
        }

        @Override
        public final void setDouble20(double value) {
            DiplusBYDDataListenerProxy.this.secondTemperature = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 20));
            DiplusBYDDataListenerProxy.this.notifyChange(15);
        }

        @Override
        public final void setDouble82(double value) {
            if (0 != Double.compare(DiplusBYDDataListenerProxy.this.weight, value)) {
                // Only a changed weight is stored, posted with selector 5 and announced as change
                // 126.
                DiplusBYDDataListenerProxy.this.weight = value;

                DiplusBYDDataListenerProxy.this.postAction(new DoubleValueNotifier(value, 5));
                DiplusBYDDataListenerProxy.this.notifyChange(126);
            }
        }

        @Override
        public final void setDouble23(double value) {
            DiplusBYDDataListenerProxy.this.secondScaledValue = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 1));
            DiplusBYDDataListenerProxy.this.notifyChange(18);
        }

        @Override
        public final void setDouble19(double value) {
            DiplusBYDDataListenerProxy.this.firstTemperature = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 12));
            DiplusBYDDataListenerProxy.this.notifyChange(14);
        }

        @Override
        public final void setInt14(int value) {
            // Total mileage raises change 3, one of the lowest change numbers used here.
            DiplusBYDDataListenerProxy.this.totalMileage = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 3));
            DiplusBYDDataListenerProxy.this.notifyChange(3);
        }

        @Override
        public final void setInt86(int value) {
            DiplusBYDDataListenerProxy.this.eventCodePValue = value;

            ModernSettingsHelpers.configureListenerProxy(value, 3, DiplusBYDDataListenerProxy.this, 130);
        }

        @Override
        public final void setInt47(int value) {
            DiplusBYDDataListenerProxy.this.acWindLevel = value;

            ModernSettingsHelpers.configureListenerProxy(value, 9, DiplusBYDDataListenerProxy.this, 78);
        }

        @Override
        public final void setInt85(int value) {
            DiplusBYDDataListenerProxy.this.eventCodeNValue = value;

            ModernSettingsHelpers.configureListenerProxy(value, 13, DiplusBYDDataListenerProxy.this, 129);
        }

        @Override
        public final void setInt57(int value) {
            DiplusBYDDataListenerProxy.this.eventCodeKValue = value;

            ModernSettingsHelpers.configureListenerProxy(value, 4, DiplusBYDDataListenerProxy.this, 89);
        }

        @Override
        public final void setDouble16(double value) {
            DiplusBYDDataListenerProxy.this.setDutyCycle(value);
        }

        @Override
        public final void setDouble24(double value) {
            DiplusBYDDataListenerProxy.this.eventCodeAValue = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 6));
            DiplusBYDDataListenerProxy.this.notifyChange(36);
        }

        @Override
        public final void setInt7(int value) {
            DiplusBYDDataListenerProxy.this.engineSpeed = value;
            DiplusBYDDataListenerProxy.this.postAction(new IntValueUpdater(value, 0));
            DiplusBYDDataListenerProxy.this.notifyChange(5);
        }

        @Override
        public final void setIntFlag2(int index, boolean flag) {
            DiplusBYDDataListenerProxy.this.setFlagA(index, flag);
        }

        @Override
        public final void setDouble21(double value) {
            DiplusBYDDataListenerProxy.this.thirdTemperature = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 10));
            DiplusBYDDataListenerProxy.this.notifyChange(16);
        }

        @Override
        public final void setInt56(int value) {
            DiplusBYDDataListenerProxy.this.eventCodeLValue = value;

            ModernSettingsHelpers.configureListenerProxy(value, 21, DiplusBYDDataListenerProxy.this, 88);
        }

        @Override
        public final void setDouble88(double value) {
            // Guarded like the other compare-based doubles; a changed pressure is posted with
            // selector 0 and change 132.
            if (0 != Double.compare(DiplusBYDDataListenerProxy.this.pressure, value)) {
                DiplusBYDDataListenerProxy.this.pressure = value;
                DiplusBYDDataListenerProxy.this.postAction(new DoubleValueNotifier(value, 0));
                DiplusBYDDataListenerProxy.this.notifyChange(132);
            }
        }

        @Override
        public final void setInt70(int value) {
            // Stored as an int and announced with selector 2 and change 108 each time.
            DiplusBYDDataListenerProxy.this.waterTemperature = value;
            DiplusBYDDataListenerProxy.this.postAction(new LightStateListener2(DiplusBYDDataListenerProxy.this, 2));
            DiplusBYDDataListenerProxy.this.notifyChange(108);
        }

        @Override
        public final void setInt51(int value) {
            DiplusBYDDataListenerProxy.this.operationMode = value;

            ModernSettingsHelpers.configureListenerProxy(value, 7, DiplusBYDDataListenerProxy.this, 68);
        }

        @Override
        public final void setInt64(int value) {
            // Posted with selector 8 but, unlike most storing callbacks, raises no notifyChange.
            DiplusBYDDataListenerProxy.this.evMileage = value;
            DiplusBYDDataListenerProxy.this.postAction(new IntValueUpdater(value, 8));
        }

        @Override
        public final void setInt67(int value) {
            // lastUpdateTime is stamped with the current time on every call, whatever the value,
            // before dataSource is stored.
            DiplusBYDDataListenerProxy.this.lastUpdateTime = System.currentTimeMillis();
            DiplusBYDDataListenerProxy.this.dataSource = value;
            ModernSettingsHelpers.configureListenerProxy(value, 14, DiplusBYDDataListenerProxy.this, 49);
        }

        @Override
        public final void setInt29(int value) {
            DiplusBYDDataListenerProxy.this.setGaugeValue(value);
        }

        @Override
        public final void setIntPair32(int index, int value) {
            // Index and value are forwarded unchanged; setIndexedValue handles range and storage.
            DiplusBYDDataListenerProxy.this.setIndexedValue(index, value);
        }

        @Override
        public final void setIntPair69(int index, int value) {
            // Same pass-through as setIntPair32, into setIndexedLevel.
            DiplusBYDDataListenerProxy.this.setIndexedLevel(index, value);
        }
    };

}

/*
 * Turns vehicle data callbacks into updates on this client. An anonymous listener built in the
 * constructor either writes a value into a field inherited from the superclass chain and posts a
 * dispatch task, or passes its arguments unchanged to a matching update method. Only the measured
 * value, active mode, counter and status callbacks set a field themselves, and the first three of
 * them post a task. Four callbacks ignore their input. No locking is added here, so fields are
 * written in whatever thread invokes the callbacks.
 */
package com.elreto.diplus.byd;

import dispatch.DoubleValueTask;
import dispatch.IntValueTask;
import dispatch.SocketTask;
import listener.BYDDataListener;

/**
 * Abstract, so only a subclass can be instantiated. measuredValue, activeMode, counterValue,
 * status and every update method used below are not declared in this class, so they come from
 * DiplusBYDDataLT or its supertypes.
 */
public abstract class DiplusBYDDataListenerLocalSocket extends DiplusBYDDataLT {
    /**
     * Inside the anonymous listener, this means the listener itself, so this final field is how
     * the callbacks reach the enclosing client. Instance initializers run after the superclass
     * constructor and before the constructor body, so the field is already set when the listener
     * is created.
     */
    public final DiplusBYDDataListenerLocalSocket socketClientImpl = this;

    /**
     * Building the listener is the constructor's only work. The object is not stored or passed
     * anywhere in the shown code.
     */
    public DiplusBYDDataListenerLocalSocket() {
        // The listener is created here and not kept in a field.
        new BYDDataListener() {

            @Override
            public void onMeasuredValueChanged(double value) {
                // The field is written before the task is posted, so the client already holds the
                // new reading when the task is queued.
                socketClientImpl.measuredValue = value;
                // The reading goes into the task by value, paired with the fixed integer 0. A
                // later change to measuredValue does not alter a task that is already queued.
                socketClientImpl.post(new DoubleValueTask(value, 0));
            }

            @Override
            public void onActiveModeChanged(int value) {
                // Same pattern as the measured value: store first, then post.
                socketClientImpl.activeMode = value;
                // Uses an int task because the mode is an int, paired with the fixed integer 25
                // rather than the 0 used for the double task.
                socketClientImpl.post(new IntValueTask(value, 25));
            }

            @Override
            public void onCounterChanged(long value) {
                // The counter task is given only the client and not the long value, so this
                // assignment must come before the post. Swapping the two lines would let the task
                // see the previous counter.
                socketClientImpl.counterValue = value;
                // The task carries a reference to the client and the fixed integer 6, unlike the
                // value tasks above. Whatever it needs must be read from the client's fields when
                // it runs.
                socketClientImpl.post(new SocketTask(socketClientImpl, 6));
            }

            @Override
            public void onRangeChanged(int lower, int upper) {
                // Both bounds are passed in the same order with no check here that lower is at
                // most upper. For example, (10, 5) reaches updateRange as (10, 5).
                socketClientImpl.updateRange(lower, upper);
            }

            @Override
            public void onGaugeReadingChanged(double value) {
                socketClientImpl.updateGaugeReading(value);
            }

            @Override
            public void onPhaseStateChanged(int value) {
                socketClientImpl.updatePhaseState(value);
            }

            @Override
            public void onRateValueChanged(double value) {
                socketClientImpl.updateRateValue(value);
            }

            @Override
            public void onStatusChanged(int value) {
                // Status is stored before updateStatus is called, so the field already holds the
                // new value while that method runs.
                socketClientImpl.status = value;
                socketClientImpl.updateStatus(value);
            }

            @Override
            public void videoMarkLineStatus(int value) {
                socketClientImpl.updateVideoMarkLineStatus(value);
            }

            @Override
            public void engineCoolantLevel(int value) {
                socketClientImpl.updateEngineCoolantLevel(value);
            }

            @Override
            public void onCoordinatesChanged(int x, int y) {
                // The x and y values are forwarded as a pair in one call, so the update method
                // receives them together and never sees only one of them changed.
                socketClientImpl.updateCoordinates(x, y);
            }

            // The value is dropped: no field is set and nothing is forwarded or posted.
            @Override
            public void engineCoolantLevelValue(double value) {
            }

            @Override
            public void onSwitchStateChanged(int value) {
                socketClientImpl.updateSwitchState(value);
            }

            @Override
            public void onRatioValueChanged(double value) {
                socketClientImpl.updateRatioValue(value);
            }

            @Override
            public void onLevelValueChanged(double value) {
                socketClientImpl.updateLevelValue(value);
            }

            @Override
            public void disTracSpeedUpdate(int value) {
                socketClientImpl.updateDisTracSpeed(value);
            }

            @Override
            public void panoramicImage360ForbidSideFront(int value) {
                socketClientImpl.updatePanoramicImage360ForbidSideFront(value);
            }

            @Override
            public void onOffsetValueChanged(double value) {
                socketClientImpl.updateOffsetValue(value);
            }

            @Override
            public void autoFoldingMirs(int value) {
                socketClientImpl.updateAutoFoldingMirs(value);
            }

            @Override
            public void onFactorValueChanged(double value) {
                socketClientImpl.updateFactorValue(value);
            }

            @Override
            public void adasWARTick(double value) {
                socketClientImpl.updateAdasWARTick(value);
            }

            @Override
            public void onControlStateChanged(int value) {
                socketClientImpl.updateControlState(value);
            }

            @Override
            public void onScaleValueChanged(double value) {
                socketClientImpl.updateScaleValue(value);
            }

            // Width and height keep their order, and zero or negative sizes are passed through
            // unchanged.
            @Override
            public void onDimensionsChanged(int width, int height) {
                socketClientImpl.updateDimensions(width, height);
            }

            // The index is not range-checked here. Any int, including a negative one, reaches
            // updateItemEnabled together with its flag.
            @Override
            public void onItemEnabledChanged(int index, boolean enabled) {
                socketClientImpl.updateItemEnabled(index, enabled);
            }

            @Override
            public void panoramicImage360OverHeadFrontView(int value) {
                socketClientImpl.updatePanoramicImage360OverHeadFrontView(value);
            }

            @Override
            public void onDeltaValueChanged(double value) {
                socketClientImpl.updateDeltaValue(value);
            }

            // Has an empty body, so this notification has no effect on the client.
            @Override
            public void unlockUpdate() {
            }

            @Override
            public void panoramic360ScaleUIValue(int width, int height) {
                // Arrives as a width and height pair and is forwarded in the same order, like
                // onDimensionsChanged.
                socketClientImpl.updatePanoramic360ScaleUIValue(width, height);
            }

            // Ignored, like unlockUpdate and lockUpdate, so nothing is recorded.
            @Override
            public void logHasUpdated() {
            }

            @Override
            public void millimeterWaveRadarCameraImageUIHint(int value) {
                socketClientImpl.updateMillimeterWaveRadarCameraImageUIHint(value);
            }

            @Override
            public void onModeSettingChanged(int value) {
                socketClientImpl.updateModeSetting(value);
            }

            @Override
            public void onDisplayOptionChanged(int value) {
                socketClientImpl.updateDisplayOption(value);
            }

            @Override
            public void panoramicImage360TopViewTurnLightView(int value) {
                socketClientImpl.updatePanoramicImage360TopViewTurnLightView(value);
            }

            @Override
            public void onAverageValueChanged(double value) {
                socketClientImpl.updateAverageValue(value);
            }

            @Override
            public void onAlertStateChanged(int value) {
                socketClientImpl.updateAlertState(value);
            }

            @Override
            public void onWarningLevelChanged(int value) {
                socketClientImpl.updateWarningLevel(value);
            }

            // Like onItemEnabledChanged, the index and flag are passed through without validation.
            @Override
            public void onZoneActiveChanged(int index, boolean active) {
                socketClientImpl.updateZoneActive(index, active);
            }

            @Override
            public void precisionVelocity(double value) {
                // Forwards the double as is. NaN or infinite readings are not filtered here.
                socketClientImpl.updatePrecisionVelocity(value);
            }

            @Override
            public void onPeakValueChanged(double value) {
                socketClientImpl.updatePeakValue(value);
            }

            @Override
            public void onIndicatorStateChanged(int value) {
                socketClientImpl.updateIndicatorState(value);
            }

            @Override
            public void onTargetValueChanged(double value) {
                socketClientImpl.updateTargetValue(value);
            }

            @Override
            public void onSelectionIndexChanged(int value) {
                socketClientImpl.updateSelectionIndex(value);
            }

            @Override
            public void onPresetIndexChanged(int value) {
                socketClientImpl.updatePresetIndex(value);
            }

            @Override
            public void videoKeyEvent(int value) {
                socketClientImpl.updateVideoKeyEvent(value);
            }

            @Override
            public void onProfileIndexChanged(int value) {
                socketClientImpl.updateProfileIndex(value);
            }

            @Override
            public void onScreenStateChanged(int value) {
                socketClientImpl.updateScreenState(value);
            }

            @Override
            public void onLimitValueChanged(double value) {
                socketClientImpl.updateLimitValue(value);
            }

            @Override
            public void lateralStopAssist(int value) {
                socketClientImpl.updateLateralStopAssist(value);
            }

            // Has an empty body, so calling lockUpdate before a batch of changes does not stop or
            // delay the other callbacks from writing.
            @Override
            public void lockUpdate() {
            }

            @Override
            public void onStepStateChanged(int value) {
                socketClientImpl.updateStepState(value);
            }

            @Override
            public void onButtonStateChanged(int value) {
                socketClientImpl.updateButtonState(value);
            }

            @Override
            public void onPositionStateChanged(int value) {
                socketClientImpl.updatePositionState(value);
            }

            @Override
            public void onViewStateChanged(int value) {
                socketClientImpl.updateViewState(value);
            }

            @Override
            public void lightStateChange(int value) {
                socketClientImpl.updateLightState(value);
            }

            @Override
            public void pm25StateChanged(int value) {
                socketClientImpl.updatePm25State(value);
            }

            @Override
            public void qcDodgeValueChange(double value) {
                socketClientImpl.updateQcDodgeValue(value);
            }

            @Override
            public void onFeatureStateChanged(int value) {
                socketClientImpl.updateFeatureState(value);
            }

            // Type comes first and state second. Swapping them would send a state where a type is
            // expected, because both are plain ints and the compiler cannot catch it.
            @Override
            public void onStatePairChanged(int type, int state) {
                socketClientImpl.updateStatePair(type, state);
            }

            @Override
            public void onOptionStateChanged(int value) {
                socketClientImpl.updateOptionState(value);
            }

            @Override
            public void screenCurrentView(int type, int id) {
                // Same argument order as the callback, type then id.
                socketClientImpl.updateScreenCurrentView(type, id);
            }

            @Override
            public void onChannelStateChanged(int value) {
                socketClientImpl.updateChannelState(value);
            }

            @Override
            public void onSourceStateChanged(int value) {
                socketClientImpl.updateSourceState(value);
            }

            @Override
            public void keepCenterControl(int value) {
                socketClientImpl.updateKeepCenterControl(value);
            }

            @Override
            public void onRequestStateChanged(int value) {
                socketClientImpl.updateRequestState(value);
            }

            @Override
            public void onSlotVisibleChanged(int index, boolean visible) {
                // Forwards the index and visibility flag unchanged, like the other
                // index-and-boolean callbacks.
                socketClientImpl.updateSlotVisible(index, visible);
            }

            @Override
            public void onBaselineValueChanged(double value) {
                // This is the last callback. Like most of the others it sets no field and posts no
                // task, and it relies entirely on the update method it calls.
                socketClientImpl.updateBaselineValue(value);
            }
        };
    }
}

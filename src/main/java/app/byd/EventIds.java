/*
 * Computes a fixed set of public int constants once, while the class initializes, and exposes them
 * as static fields. Most values come from valueOrFallback, which asks a primary ValueSource and,
 * if that source hits a missing class or field on the running platform, asks a second source
 * instead. The field initializers above the static block run first in textual order, then the
 * static block assigns the blank finals, then the later fields take the SDK's NO_VALUE or a
 * literal. If both sources of any lookup fail, class initialization fails and the class cannot be
 * used, apart from its literal-valued compile-time constants.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;

import app.calverel.CameraTypeFeature;

public final class EventIds {
    /**
     * Both ValueSource objects are constructed before the call, but only the primary's
     * getFeatureId runs unless it throws. For example, if new CameraTypeFeature(3).getFeatureId()
     * throws NoClassDefFoundError, eventId01 takes whatever new
     * androidx.media3.common.e(12).getFeatureId() returns instead.
     */
    public static final int eventId01 = valueOrFallback(new CameraTypeFeature(3), new androidx.media3.common.e(12));
    /**
     * A pair may mix classes, as here, because valueOrFallback relies only on the ValueSource
     * interface.
     */
    public static final int eventId02 = valueOrFallback(new androidx.media3.common.e(23), new BydTaskRunner(4));
    public static final int eventEngineSpeed = valueOrFallback(new BydTaskRunner(15), new BydTaskRunner(26));
    public static final int eventId04 = valueOrFallback(new BydFeatureIdProvider(7), new BydFeatureIdProvider(18));
    public static final int eventId05 = valueOrFallback(new BydFeatureIdProvider(29), new FeatureDispatcher(10));
    public static final int eventId06 = valueOrFallback(new CameraTypeFeature(14), new CameraTypeFeature(25));
    public static final int eventId07 = valueOrFallback(new androidx.constraintlayout.core.state.b(6),
            new androidx.constraintlayout.core.state.b(17));
    public static final int eventId08 = valueOrFallback(new androidx.constraintlayout.core.state.b(28), new androidx.media3.common.e(7));
    public static final int eventId09 = valueOrFallback(new androidx.media3.common.e(8), new androidx.media3.common.e(9));
    public static final int eventId10 = valueOrFallback(new androidx.media3.common.e(10), new androidx.media3.common.e(11));
    public static final int eventId11 = valueOrFallback(new androidx.media3.common.e(13), new androidx.media3.common.e(14));
    public static final int eventId12 = valueOrFallback(new androidx.media3.common.e(15), new androidx.media3.common.e(16));
    public static final int eventId13 = valueOrFallback(new androidx.media3.common.e(17), new androidx.media3.common.e(18));
    public static final int eventId14 = valueOrFallback(new androidx.media3.common.e(19), new androidx.media3.common.e(20));
    public static final int eventId15 = valueOrFallback(new androidx.media3.common.e(21), new androidx.media3.common.e(22));
    public static final int eventId16 = valueOrFallback(new androidx.media3.common.e(24), new androidx.media3.common.e(25));
    public static final int eventId17 = valueOrFallback(new androidx.media3.common.e(26), new androidx.media3.common.e(27));
    public static final int eventId18 = valueOrFallback(new androidx.media3.common.e(28), new androidx.media3.common.e(29));
    public static final int chargingIntEvent = valueOrFallback(new BydTaskRunner(0), new BydTaskRunner(1));
    public static final int chargingDoubleEvent = valueOrFallback(new BydTaskRunner(2), new BydTaskRunner(3));
    public static final int eventCodeA = valueOrFallback(new BydTaskRunner(5), new BydTaskRunner(6));
    public static final int eventCodev = valueOrFallback(new BydTaskRunner(7), new BydTaskRunner(8));
    public static final int eventCodew = valueOrFallback(new BydTaskRunner(9), new BydTaskRunner(10));
    public static final int eventCodex = valueOrFallback(new BydTaskRunner(11), new BydTaskRunner(12));
    public static final int eventId25 = valueOrFallback(new BydTaskRunner(13), new BydTaskRunner(14));
    public static final int eventId26 = valueOrFallback(new BydTaskRunner(16), new BydTaskRunner(17));
    /**
     * These are declared without initializers, so Java requires the static block below to assign
     * each one exactly once; adding a field here without an assignment there fails to compile.
     */
    public static final int eventId27;
    public static final int eventId28;
    public static final int eventId29;
    public static final int eventId30;
    public static final int wiperRelayStateValue;
    public static final int wiperEventId;
    public static final int eventCodeG;
    public static final int eventCodeH;
    public static final int acEventId;
    public static final int safetyBeltEventId;
    public static final int eventId37;
    public static final int eventId38;
    public static final int eventId39;
    public static final int eventId40;
    public static final int eventCodeQ;
    public static final int eventCodeUpperR;
    public static final int eventCodeN;
    public static final int eventCodeP;
    public static final int eventId45;
    public static final int eventId46;
    public static final int eventId47;
    public static final int eventId48;
    public static final int eventId49;
    public static final int eventId50;
    public static final int eventId51;
    public static final int lightSwitchEventId;
    public static final int lightPairFirstEventId;
    public static final int lightPairSecondEventId;
    public static final int eventId55;
    public static final int eventId56;
    public static final int eventId57;
    public static final int eventId58;
    public static final int eventId59;
    public static final int eventId60;
    public static final int eventId61;
    public static final int eventId62;
    public static final int eventId63;
    public static final int eventId64;
    public static final int eventId65;
    public static final int eventId66;
    public static final int eventId67;
    public static final int eventId68;
    public static final int eventId69;
    public static final int eventId70;
    public static final int eventId71;
    public static final int eventId72;

    static {
        // The result of this lookup is not stored, yet the call still runs during class
        // initialization, so its primary or fallback must resolve for EventIds to load at all.
        valueOrFallback(new BydTaskRunner(18), new BydTaskRunner(19));
        eventId27 = valueOrFallback(new BydTaskRunner(20), new BydTaskRunner(21));
        eventId28 = valueOrFallback(new BydTaskRunner(22), new BydTaskRunner(23));
        eventId29 = valueOrFallback(new BydTaskRunner(24), new BydTaskRunner(25));
        eventId30 = valueOrFallback(new BydTaskRunner(27), new BydTaskRunner(28));
        valueOrFallback(new BydTaskRunner(29), new BydFeatureIdProvider(0));
        wiperRelayStateValue = valueOrFallback(new BydFeatureIdProvider(1), new BydFeatureIdProvider(2));
        wiperEventId = valueOrFallback(new BydFeatureIdProvider(3), new BydFeatureIdProvider(4));
        eventCodeG = valueOrFallback(new BydFeatureIdProvider(5), new BydFeatureIdProvider(6));
        valueOrFallback(new BydFeatureIdProvider(8), new BydFeatureIdProvider(9));
        eventCodeH = valueOrFallback(new BydFeatureIdProvider(10), new BydFeatureIdProvider(11));
        valueOrFallback(new BydFeatureIdProvider(12), new BydFeatureIdProvider(13));
        acEventId = valueOrFallback(new BydFeatureIdProvider(14), new BydFeatureIdProvider(15));
        safetyBeltEventId = valueOrFallback(new BydFeatureIdProvider(16), new BydFeatureIdProvider(17));
        // The only assignment in this block that uses a fixed literal instead of a lookup, so this
        // value never depends on what the platform provides.
        eventId37 = 852492315;
        eventId38 = valueOrFallback(new BydFeatureIdProvider(19), new BydFeatureIdProvider(20));
        eventId39 = valueOrFallback(new BydFeatureIdProvider(21), new BydFeatureIdProvider(22));
        eventId40 = valueOrFallback(new BydFeatureIdProvider(23), new BydFeatureIdProvider(24));
        eventCodeQ = valueOrFallback(new BydFeatureIdProvider(25), new BydFeatureIdProvider(26));
        eventCodeUpperR = valueOrFallback(new BydFeatureIdProvider(27), new BydFeatureIdProvider(28));
        eventCodeN = valueOrFallback(new FeatureDispatcher(0), new FeatureDispatcher(1));
        eventCodeP = valueOrFallback(new FeatureDispatcher(2), new FeatureDispatcher(3));
        eventId45 = valueOrFallback(new FeatureDispatcher(4), new FeatureDispatcher(5));
        eventId46 = valueOrFallback(new FeatureDispatcher(6), new FeatureDispatcher(7));
        eventId47 = valueOrFallback(new FeatureDispatcher(8), new FeatureDispatcher(9));
        eventId48 = valueOrFallback(new CameraTypeFeature(4), new CameraTypeFeature(5));
        eventId49 = valueOrFallback(new CameraTypeFeature(6), new CameraTypeFeature(7));
        eventId50 = valueOrFallback(new CameraTypeFeature(8), new CameraTypeFeature(9));
        eventId51 = valueOrFallback(new CameraTypeFeature(10), new CameraTypeFeature(11));
        lightSwitchEventId = valueOrFallback(new CameraTypeFeature(12), new CameraTypeFeature(13));
        lightPairFirstEventId = valueOrFallback(new CameraTypeFeature(15), new CameraTypeFeature(16));
        lightPairSecondEventId = valueOrFallback(new CameraTypeFeature(17), new CameraTypeFeature(18));
        // Two more lookups whose results are not stored; like the one at the top of the block,
        // each must still resolve through one of its sources or class initialization fails.
        valueOrFallback(new CameraTypeFeature(19), new CameraTypeFeature(20));
        valueOrFallback(new CameraTypeFeature(21), new CameraTypeFeature(22));
        eventId55 = valueOrFallback(new CameraTypeFeature(23), new CameraTypeFeature(24));
        eventId56 = valueOrFallback(new CameraTypeFeature(26), new CameraTypeFeature(27));
        eventId57 = valueOrFallback(new CameraTypeFeature(28), new CameraTypeFeature(29));
        valueOrFallback(new androidx.constraintlayout.core.state.b(0), new androidx.constraintlayout.core.state.b(1));
        eventId58 = valueOrFallback(new androidx.constraintlayout.core.state.b(2), new androidx.constraintlayout.core.state.b(3));
        eventId59 = valueOrFallback(new androidx.constraintlayout.core.state.b(4), new androidx.constraintlayout.core.state.b(5));
        valueOrFallback(new androidx.constraintlayout.core.state.b(7), new androidx.constraintlayout.core.state.b(8));
        eventId60 = valueOrFallback(new androidx.constraintlayout.core.state.b(9), new androidx.constraintlayout.core.state.b(10));
        eventId61 = valueOrFallback(new androidx.constraintlayout.core.state.b(11), new androidx.constraintlayout.core.state.b(12));
        eventId62 = valueOrFallback(new androidx.constraintlayout.core.state.b(13), new androidx.constraintlayout.core.state.b(14));
        eventId63 = valueOrFallback(new androidx.constraintlayout.core.state.b(15), new androidx.constraintlayout.core.state.b(16));
        eventId64 = valueOrFallback(new androidx.constraintlayout.core.state.b(18), new androidx.constraintlayout.core.state.b(19));
        eventId65 = valueOrFallback(new androidx.constraintlayout.core.state.b(20), new androidx.constraintlayout.core.state.b(21));
        eventId66 = valueOrFallback(new androidx.constraintlayout.core.state.b(22), new androidx.constraintlayout.core.state.b(23));
        eventId67 = valueOrFallback(new androidx.constraintlayout.core.state.b(24), new androidx.constraintlayout.core.state.b(25));
        eventId68 = valueOrFallback(new androidx.constraintlayout.core.state.b(26), new androidx.constraintlayout.core.state.b(27));
        // The primary and fallback again come from different classes; the ordering of the static
        // block decides when each of these lookups runs relative to the field initializers above.
        eventId69 = valueOrFallback(new androidx.constraintlayout.core.state.b(29), new androidx.media3.common.e(0));
        eventId70 = valueOrFallback(new androidx.media3.common.e(1), new androidx.media3.common.e(2));
        eventId71 = valueOrFallback(new androidx.media3.common.e(3), new androidx.media3.common.e(4));
        eventId72 = valueOrFallback(new androidx.media3.common.e(5), new androidx.media3.common.e(6));
    }

    /**
     * Names that callers use but that no field above pairs with: the code gives no id (or state
     * value) for them, so each reads as the SDK's "no value" marker, which no device reports.
     */
    public static final int eventTotal = BYDAutoEventValue.NO_VALUE;
    public static final int eventEngineNegatedValue = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodeg = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodeh = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodei = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodej = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodek = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodel = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodem = BYDAutoEventValue.NO_VALUE;
    public static final int eventCoden = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodeUpperC = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodeK = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodeL = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodeM = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodeO = BYDAutoEventValue.NO_VALUE;
    public static final int eventCodeS = BYDAutoEventValue.NO_VALUE;
    /**
     * Every field in this group holds the same NO_VALUE, so any two of them compare equal and a
     * caller cannot tell them apart by value.
     */
    public static final int adasPrimaryEvent = BYDAutoEventValue.NO_VALUE;
    public static final int adasSecondaryEvent = BYDAutoEventValue.NO_VALUE;
    public static final int adasTertiaryEvent = BYDAutoEventValue.NO_VALUE;
    public static final int eventEngineLevel = BYDAutoEventValue.NO_VALUE;
    public static final int eventEngineNegatedReading = BYDAutoEventValue.NO_VALUE;
    public static final int statisticEvent1 = BYDAutoEventValue.NO_VALUE;
    public static final int statisticEvent2 = BYDAutoEventValue.NO_VALUE;
    public static final int statisticEvent3 = BYDAutoEventValue.NO_VALUE;
    public static final int statisticEvent4 = BYDAutoEventValue.NO_VALUE;
    public static final int statisticEvent5 = BYDAutoEventValue.NO_VALUE;
    public static final int firstTemperatureEvent = BYDAutoEventValue.NO_VALUE;
    public static final int secondTemperatureEvent = BYDAutoEventValue.NO_VALUE;
    public static final int thirdTemperatureEvent = BYDAutoEventValue.NO_VALUE;
    public static final int firstScaledEvent = BYDAutoEventValue.NO_VALUE;
    public static final int secondScaledEvent = BYDAutoEventValue.NO_VALUE;
    public static final int bodyworkDoubleEvent = BYDAutoEventValue.NO_VALUE;
    public static final int bodyworkRangeEvent = BYDAutoEventValue.NO_VALUE;
    public static final int bodyworkIntEvent = BYDAutoEventValue.NO_VALUE;
    public static final int eventLightState = BYDAutoEventValue.NO_VALUE;
    public static final int eventLightSwitch = BYDAutoEventValue.NO_VALUE;
    public static final int sensorEventId = BYDAutoEventValue.NO_VALUE;
    public static final int acStopType = BYDAutoEventValue.NO_VALUE;
    public static final int adasQueryEvent = BYDAutoEventValue.NO_VALUE;
    // The yun frame's op id is the one YunTask's first read forwards.
    public static final int yunFrameEventId = -1728053243;
    public static final int panoramaScreenMode = BYDAutoEventValue.NO_VALUE;
    public static final int roofStateEventId = BYDAutoEventValue.NO_VALUE;
    public static final int settingValueEventId = BYDAutoEventValue.NO_VALUE;
    public static final int doorLock = BYDAutoEventValue.NO_VALUE;
    public static final int hud = BYDAutoEventValue.NO_VALUE;
    public static final int autoHighBeam = BYDAutoEventValue.NO_VALUE;
    public static final int leftChildLock = BYDAutoEventValue.NO_VALUE;
    public static final int rightChildLock = BYDAutoEventValue.NO_VALUE;
    public static final int interiorLight = BYDAutoEventValue.NO_VALUE;
    public static final int mirrorFillLight = BYDAutoEventValue.NO_VALUE;
    public static final int seatMemorySave = BYDAutoEventValue.NO_VALUE;
    public static final int seatMemoryRestore = BYDAutoEventValue.NO_VALUE;
    /**
     * Like yunFrameEventId, a literal compile-time constant, readable without running the lookups
     * above.
     */
    public static final int GEAR_PARK = 1;
    public static final int REAR = BYDAutoEventValue.NO_VALUE;
    public static final int ACTIVE = BYDAutoEventValue.NO_VALUE;

    // Reads the primary id; falls back when the platform lacks the field or class.
    public static int valueOrFallback(ValueSource primaryEventId, ValueSource fallbackEventId) {
        try {
            // A missing class or field raises its linkage error at the point in getFeatureId's
            // code that refers to it, which is why the call itself sits inside the try.
            return primaryEventId.getFeatureId();
        } catch (NoSuchFieldError | NoClassDefFoundError unavailableEventId) {
            return fallbackEventId.getFeatureId();
        }
    }

    /**
     * With one abstract method, a lambda or method reference can serve as a source alongside the
     * classes used above.
     */
    @FunctionalInterface
    public interface ValueSource {
        /**
         * Expected to return the value directly; a NoSuchFieldError or NoClassDefFoundError thrown
         * from here is what triggers the fallback.
         */
        int getFeatureId();
    }
}

package app.byd;

import app.calverel.CameraTypeFeature;

/**
 * Holds event ids that differ by platform build, each taken from a primary source and a fallback
 * one. All are static finals, so each is resolved once, when the class is first initialised.
 */
public final class EventIds {
    /**
     * Each pair is a primary and a fallback ValueSource; the integer argument picks which value
     * that source yields, so the same class can supply many different ids.
     */
    public static final int eventId01 = valueOrFallback(new CameraTypeFeature(3), new androidx.media3.common.e(12));
    public static final int eventId02 = valueOrFallback(new androidx.media3.common.e(23), new BydTaskRunner(4));
    public static final int eventId03 = valueOrFallback(new BydTaskRunner(15), new BydTaskRunner(26));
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
    public static final int eventId19 = valueOrFallback(new BydTaskRunner(0), new BydTaskRunner(1));
    public static final int eventId20 = valueOrFallback(new BydTaskRunner(2), new BydTaskRunner(3));
    public static final int eventId21 = valueOrFallback(new BydTaskRunner(5), new BydTaskRunner(6));
    public static final int eventId22 = valueOrFallback(new BydTaskRunner(7), new BydTaskRunner(8));
    public static final int eventId23 = valueOrFallback(new BydTaskRunner(9), new BydTaskRunner(10));
    public static final int eventId24 = valueOrFallback(new BydTaskRunner(11), new BydTaskRunner(12));
    public static final int eventId25 = valueOrFallback(new BydTaskRunner(13), new BydTaskRunner(14));
    public static final int eventId26 = valueOrFallback(new BydTaskRunner(16), new BydTaskRunner(17));
    /**
     * These are blank finals, so Java requires the static block to assign each exactly once.
     * Adding a field here without an assignment there will not compile.
     */
    public static final int eventId27;
    public static final int eventId28;
    public static final int eventId29;
    public static final int eventId30;
    public static final int wiperRelayStateValue;
    public static final int wiperEventId;
    public static final int eventId33;
    public static final int eventId34;
    public static final int eventId35;
    public static final int eventId36;
    public static final int eventId37;
    public static final int eventId38;
    public static final int eventId39;
    public static final int eventId40;
    public static final int adasValueEventId1;
    public static final int adasValueEventId2;
    public static final int adasValueEventId3;
    public static final int adasValueEventId4;
    public static final int eventId45;
    public static final int eventId46;
    public static final int eventId47;
    public static final int eventId48;
    public static final int eventId49;
    public static final int eventId50;
    public static final int eventId51;
    public static final int eventId52;
    public static final int eventId53;
    public static final int eventId54;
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
        // This result is discarded, but the call still runs both reads in order. If the primary
        // link fails here, that error is caught, and the fallback read is the one that runs.
        valueOrFallback(new BydTaskRunner(18), new BydTaskRunner(19));
        eventId27 = valueOrFallback(new BydTaskRunner(20), new BydTaskRunner(21));
        eventId28 = valueOrFallback(new BydTaskRunner(22), new BydTaskRunner(23));
        eventId29 = valueOrFallback(new BydTaskRunner(24), new BydTaskRunner(25));
        eventId30 = valueOrFallback(new BydTaskRunner(27), new BydTaskRunner(28));
        // The result is discarded as well; only the read's side effects, if any, take place.
        valueOrFallback(new BydTaskRunner(29), new BydFeatureIdProvider(0));
        wiperRelayStateValue = valueOrFallback(new BydFeatureIdProvider(1), new BydFeatureIdProvider(2));
        wiperEventId = valueOrFallback(new BydFeatureIdProvider(3), new BydFeatureIdProvider(4));
        eventId33 = valueOrFallback(new BydFeatureIdProvider(5), new BydFeatureIdProvider(6));
        valueOrFallback(new BydFeatureIdProvider(8), new BydFeatureIdProvider(9));
        eventId34 = valueOrFallback(new BydFeatureIdProvider(10), new BydFeatureIdProvider(11));
        valueOrFallback(new BydFeatureIdProvider(12), new BydFeatureIdProvider(13));
        eventId35 = valueOrFallback(new BydFeatureIdProvider(14), new BydFeatureIdProvider(15));
        eventId36 = valueOrFallback(new BydFeatureIdProvider(16), new BydFeatureIdProvider(17));
        // A fixed literal, not read through valueOrFallback, so it never varies with the platform
        // build.
        eventId37 = 852492315;
        eventId38 = valueOrFallback(new BydFeatureIdProvider(19), new BydFeatureIdProvider(20));
        eventId39 = valueOrFallback(new BydFeatureIdProvider(21), new BydFeatureIdProvider(22));
        eventId40 = valueOrFallback(new BydFeatureIdProvider(23), new BydFeatureIdProvider(24));
        adasValueEventId1 = valueOrFallback(new BydFeatureIdProvider(25), new BydFeatureIdProvider(26));
        adasValueEventId2 = valueOrFallback(new BydFeatureIdProvider(27), new BydFeatureIdProvider(28));
        adasValueEventId3 = valueOrFallback(new FeatureDispatcher(0), new FeatureDispatcher(1));
        adasValueEventId4 = valueOrFallback(new FeatureDispatcher(2), new FeatureDispatcher(3));
        eventId45 = valueOrFallback(new FeatureDispatcher(4), new FeatureDispatcher(5));
        eventId46 = valueOrFallback(new FeatureDispatcher(6), new FeatureDispatcher(7));
        eventId47 = valueOrFallback(new FeatureDispatcher(8), new FeatureDispatcher(9));
        eventId48 = valueOrFallback(new CameraTypeFeature(4), new CameraTypeFeature(5));
        eventId49 = valueOrFallback(new CameraTypeFeature(6), new CameraTypeFeature(7));
        eventId50 = valueOrFallback(new CameraTypeFeature(8), new CameraTypeFeature(9));
        eventId51 = valueOrFallback(new CameraTypeFeature(10), new CameraTypeFeature(11));
        eventId52 = valueOrFallback(new CameraTypeFeature(12), new CameraTypeFeature(13));
        eventId53 = valueOrFallback(new CameraTypeFeature(15), new CameraTypeFeature(16));
        eventId54 = valueOrFallback(new CameraTypeFeature(17), new CameraTypeFeature(18));
        // Two results are discarded here in a row. Keeping them preserves the order of reads
        // relative to the fields around them.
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
        eventId69 = valueOrFallback(new androidx.constraintlayout.core.state.b(29), new androidx.media3.common.e(0));
        eventId70 = valueOrFallback(new androidx.media3.common.e(1), new androidx.media3.common.e(2));
        eventId71 = valueOrFallback(new androidx.media3.common.e(3), new androidx.media3.common.e(4));
        eventId72 = valueOrFallback(new androidx.media3.common.e(5), new androidx.media3.common.e(6));
    }

    // Reads the primary id; falls back when the platform lacks the field or class.
    public static int valueOrFallback(ValueSource primaryEventId, ValueSource fallbackEventId) {
        try {
            // A missing field or class is detected only when this read is first linked. That is
            // why the read is wrapped here and not checked ahead of time.
            return primaryEventId.getFeatureId();
        } catch (NoSuchFieldError | NoClassDefFoundError unavailableEventId) {
            // Only the primary's linkage errors are caught. If the fallback also fails, its error
            // propagates and class initialisation fails, so any later use of EventIds raises
            // NoClassDefFoundError.
            return fallbackEventId.getFeatureId();
        }
    }

    @FunctionalInterface
    public interface ValueSource {
        /**
         * Returns an id. It may throw NoSuchFieldError or NoClassDefFoundError when the platform
         * lacks what the read refers to.
         */
        int getFeatureId();
    }
}

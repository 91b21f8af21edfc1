package trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.safetybelt.BYDAutoSafetyBeltDevice;
import android.hardware.bydauto.speed.BYDAutoSpeedDevice;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.cmd.CTriggerConfItem;
import com.elreto.diplus.cmd.Condition;
import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.diplus.cmd.TriggerConfItem;
import com.elreto.diplus.cmd.TriggerConfStore;
import com.elreto.diplus.cmd.TriggerConfStore2;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusBYDSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import signal.Optional;
import signal.SignalSource;

@RunWith(RobolectricTestRunner.class)
public class TriggerFiringTest {
    /** Signal 1009 (Bluetooth signal strength) is a slot the source supplies. */
    static final int SIGNAL = 1009;
    final Map<Integer, Object> values = new HashMap<>();
    final List<String> fired = new ArrayList<>();

    @Before
    public void setUp() {
        ConditionContext.defaultSource = new SignalSource() {
            @Override
            public Optional valueAt(int id) {
                return values.containsKey(id) ? Optional.of(values.get(id)) : Optional.EMPTY;
            }

            @Override
            public Range range() {
                return null;
            }
        };
        ConditionContext.instance = null;
    }

    @After
    public void tearDown() {
        ConditionContext.defaultSource = SignalSource.EMPTY;
        ConditionContext.instance = null;
    }

    static Condition above(int id, double threshold) {
        List<Condition.Item> items = new ArrayList<>();
        items.add(new Condition.Item(id, Condition.Operator.GREATER_THAN, threshold));
        return new Condition(items);
    }

    void set(IntValueListener listener, int value) {
        values.put(SIGNAL, value);
        listener.onValueChanged(SIGNAL);
    }

    @Test
    public void crossingTheThresholdFiresOnceEachWay() {
        TriggerConfStore2 rules = new TriggerConfStore2();
        rules.triggers.put("strong", new TriggerConfItem(SIGNAL, above(SIGNAL, 50), "ON", "OFF"));
        IntValueListener listener = new IntValueListener(rules, new TriggerConfStore(), null, () -> true,
                (id, cmd) -> fired.add(id + ":" + cmd));
        listener.start();
        assertTrue(listener.collectSignals().contains(SIGNAL));

        set(listener, 10);
        set(listener, 60);
        set(listener, 70);
        set(listener, 90);
        set(listener, 20);
        set(listener, 30);
        assertEquals(List.of("1009:OFF", "1009:ON", "1009:OFF"), fired);

        // Nothing fires once stopped, or while the setting is off.
        listener.stop();
        set(listener, 99);
        assertEquals(3, fired.size());
    }

    @Test
    public void disabledRulesAndSettingDoNotFire() {
        TriggerConfStore2 rules = new TriggerConfStore2();
        TriggerConfItem off = new TriggerConfItem(SIGNAL, above(SIGNAL, 50), "ON", "OFF");
        off.setEnable(false);
        rules.triggers.put("off", off);
        IntValueListener listener = new IntValueListener(rules, new TriggerConfStore(), null, () -> true,
                (id, cmd) -> fired.add(cmd));
        listener.start();
        set(listener, 60);
        assertTrue(fired.isEmpty());
        assertTrue(listener.collectSignals().isEmpty());
    }

    @Test
    public void throttledSideDropsAQuickRepeat() {
        TriggerConfStore confs = new TriggerConfStore();
        CTriggerConfItem conf = new CTriggerConfItem(above(SIGNAL, 50), "ON", "OFF");
        conf.sideInterval = 60_000L;
        confs.triggerConfs.put("strong", conf);
        IntValueListener listener = new IntValueListener(new TriggerConfStore2(), confs, null, () -> true,
                (id, cmd) -> fired.add(cmd));
        listener.start();
        set(listener, 60);
        set(listener, 20);
        set(listener, 60);
        // The second ON comes within the interval of the first and is dropped.
        assertEquals(List.of("ON", "OFF"), fired);
    }

    /** A rule whose two items read the same signal (a band) sends its command once each way, not once per item. */
    @Test
    public void bandRuleOnOneSignalFiresOnceEachWay() {
        TriggerConfStore confs = new TriggerConfStore();
        List<Condition.Item> items = new ArrayList<>(above(SIGNAL, 50).items);
        items.add(new Condition.Item(SIGNAL, Condition.Operator.LESS_THAN, 80));
        confs.triggerConfs.put("band", new CTriggerConfItem(new Condition(items), "ON", "OFF"));
        IntValueListener listener = new IntValueListener(new TriggerConfStore2(), confs, null, () -> true,
                (id, cmd) -> fired.add(cmd));
        listener.start();
        set(listener, 60);
        set(listener, 90);
        assertEquals(List.of("ON", "OFF"), fired);
    }

    @Test
    public void rulesLoadFromJsonAndAMissingSignalNeverPasses() {
        TriggerConfStore2 rules = new TriggerConfStore2();
        rules.apply("{\"r\":{\"id\":1009,\"condition\":{\"items\":[{\"id\":1009,\"op\":\"LESS_THAN\",\"value\":5}]},\"cmd\":\"LOW\"}}");
        IntValueListener listener = new IntValueListener(rules, new TriggerConfStore(), null, () -> true,
                (id, cmd) -> fired.add(cmd));
        listener.start();
        // No value present: the slot item is disabled, the condition false, and no else-command exists.
        listener.onValueChanged(SIGNAL);
        set(listener, 3);
        assertEquals(List.of("LOW"), fired);
    }

    /** A rule comparing the signal with another signal (1009 >= 1010) fires as the pair crosses. */
    @Test
    public void signalAgainstSignalRuleFiresEachWay() {
        TriggerConfStore confs = new TriggerConfStore();
        Condition.Item pair = new Condition.Item(SIGNAL, Condition.Operator.GREATER_THAN_OR_EQUAL, 0);
        pair.rightId = 1010;
        confs.triggerConfs.put("pair", new CTriggerConfItem(new Condition(new ArrayList<>(List.of(pair))), "GE", "LT"));
        IntValueListener listener = new IntValueListener(new TriggerConfStore2(), confs, null, () -> true,
                (id, cmd) -> fired.add(cmd));
        listener.start();
        values.put(1010, 50);
        set(listener, 49);
        set(listener, 50);
        assertEquals(List.of("LT", "GE"), fired);
    }

    /** A rule on a text signal (1013, the Bluetooth name) with != fires when the name changes from and back to the text. */
    @Test
    public void textSignalNotEqualRuleFiresEachWay() {
        TriggerConfStore confs = new TriggerConfStore();
        confs.triggerConfs.put("name", new CTriggerConfItem(new Condition(new ArrayList<>(List.of(
                new Condition.Item(1013, Condition.Operator.NOT_EQUAL, "car")))), "OTHER", "CAR"));
        IntValueListener listener = new IntValueListener(new TriggerConfStore2(), confs, null, () -> true,
                (id, cmd) -> fired.add(cmd));
        listener.start();
        for (String name : new String[] {"car", "phone", "car"}) {
            values.put(1013, name);
            listener.onValueChanged(1013);
        }
        assertEquals(List.of("CAR", "OTHER", "CAR"), fired);
    }

    /** A rule comparing a number reading (117, charging power) with a text signal (1013) compares them as text. */
    @Test
    public void numberAgainstTextSignalRuleComparesAsText() {
        TriggerConfStore confs = new TriggerConfStore();
        Condition.Item pair = new Condition.Item(117, Condition.Operator.EQUAL, 0);
        pair.rightId = 1013;
        confs.triggerConfs.put("pair", new CTriggerConfItem(new Condition(new ArrayList<>(List.of(pair))), "SAME", "DIFFERENT"));
        IntValueListener listener = new IntValueListener(new TriggerConfStore2(), confs, null, () -> true,
                (id, cmd) -> fired.add(cmd));
        DiplusBYDSingleton car = DiplusBYDSingleton.getInstance();
        DiplusBYDDataListener before = car.dataListener;
        car.dataListener = new DiplusBYDDataByApi(RuntimeEnvironment.getApplication());
        try {
            listener.start();
            // The power reads 0.0 here: a name of "car" differs from it, a name of "0.0" matches it.
            for (String name : new String[] {"car", "0.0"}) {
                values.put(1013, name);
                listener.onValueChanged(117);
            }
            assertEquals(List.of("DIFFERENT", "SAME"), fired);
        } finally {
            listener.stop();
            car.dataListener = before;
        }
    }

    /** An automation rule on the car's speed (item 2, the model's capacity) runs its command when the car passes it. */
    @Test
    public void carReadingRuleFiresThroughTheHost() throws Exception {
        tearDown();
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            program.rule(2, "GREATER_THAN", 30, "fast");
            ProgramJoin.set(BYDAutoSpeedDevice.getInstance(program.main), BYDAutoSpeedDevice.SPEED, 0, 42.0);
            ProgramJoin.waitFor(() -> "fast".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("fast", ShadowToast.getTextOfLatestToast());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** With the passenger belt's data adaptation switch (BeltDeputy) on, a rule on the passenger belt (item 112) runs when the car reports it buckled. */
    @Test
    public void passengerBeltRuleFiresWithItsDataAdaptationOn() throws Exception {
        tearDown();
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            program.host.hostService.settings.setBeltDeputy(true);
            program.rule(112, "EQUAL", 1, "belt");
            ProgramJoin.set(BYDAutoSafetyBeltDevice.getInstance(program.main), BYDAutoSafetyBeltDevice.SAFETY_BELT_STATUS + 2, 1, BYDAutoEventValue.NO_VALUE);
            ProgramJoin.waitFor(() -> "belt".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("belt", ShadowToast.getTextOfLatestToast());
        } finally {
            config.FeatureConfig.secondValueSupported = false;
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** One sentry AI alarm sets both confidences (2001, 2002) at once: a rule on the two sends its command once. */
    @Test
    public void aiAlarmSettingBothConfidencesFiresARuleOnBothOnce() throws Exception {
        tearDown();
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            com.elreto.diplus.host.persistent.PersistentLogicHost logic = program.host.hostService.persistentHost;
            // The host's rules read the host's own signal table (in the car the host is its own process).
            ConditionContext.defaultSource = logic.stateDispatcher;
            ConditionContext.instance = null;
            logic.carService.settings.enableTrigger = true;
            logic.triggerV2Config.apply("{\"ai\":{\"condition\":{\"items\":[{\"id\":2001,\"op\":\"GREATER_THAN\",\"value\":20},"
                    + "{\"id\":2002,\"op\":\"GREATER_THAN\",\"value\":20}]},\"cmd\":\"TOAST:ai\"}}");
            logic.triggerRegistry.reload();
            logic.updateActiveIds(true);
            // As the sentry manager hands an AI alarm (type 1: person 30, car 50) to the host.
            logic.mainHandler.post(new com.elreto.diplus.cmd.DeferredTask(logic, 1, 5030L, null));
            ProgramJoin.waitFor(() -> ShadowToast.shownToastCount() > 1);
            assertEquals("ai", ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}

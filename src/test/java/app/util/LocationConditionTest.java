package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elreto.diplus.cmd.Condition;
import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.diplus.host.persistent.RequestRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import signal.Optional;
import signal.SignalIndex;
import signal.SignalSource;

/** The automation's location condition (位置 = "lat,lon,radius m") against the host's cached fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationConditionTest {

    @After
    public void tearDown() {
        ConditionContext.defaultSource = SignalSource.EMPTY;
        ConditionContext.instance = null;
    }

    @Test
    public void carInsideTheCircleMatchesAndFarAwayDoesNot() {
        SignalIndex cache = new SignalIndex();
        ConditionContext.defaultSource = new RequestRegistry(null, cache);
        ConditionContext.instance = null;
        Condition within = new Condition(List.of(new Condition.Item(1005, Condition.Operator.EQUAL, "30.0,120.0,1000")));
        // The location signal as the agent writes it: longitude, latitude, bearing, altitude, speed, time, flags.
        cache.valuesBySignal.put(1005, Optional.of("120.003,30.002,0,10,0,0,1,0"));
        assertTrue(within.test(ConditionContext.getInstance()));
        cache.valuesBySignal.put(1005, Optional.of("121.5,31.2,0,10,0,0,1,0"));
        assertFalse(within.test(ConditionContext.getInstance()));
        // Just past the radius (about 1.16 km east) is outside too; NOT_EQUAL is the rule "outside the circle".
        cache.valuesBySignal.put(1005, Optional.of("120.012,30.0,0,10,0,0,1,0"));
        assertFalse(within.test(ConditionContext.getInstance()));
        assertTrue(new Condition(List.of(new Condition.Item(1005, Condition.Operator.NOT_EQUAL, "30.0,120.0,1000")))
                .test(ConditionContext.getInstance()));
    }
}

package app.ticker;

import static org.junit.Assert.assertEquals;

import com.elreto.diplus.ProgramJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The logic host's clock (SecondTicker) reaches the automation rules: a rule on the clock's second (item 113, 秒) runs its command. */
@RunWith(RobolectricTestRunner.class)
public class ClockRuleTest {

    @Test
    public void clockRuleFiresThroughTheHostsTicker() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            program.rule(113, "GREATER_THAN", -1, "tick");
            ProgramJoin.waitFor(() -> "tick".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("tick", ShadowToast.getTextOfLatestToast());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}

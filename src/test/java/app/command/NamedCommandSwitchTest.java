package app.command;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elreto.diplus.ProgramJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Named (小迪) commands as the logic host runs them for MainService, and their switch in the automation dialog. */
@RunWith(RobolectricTestRunner.class)
public class NamedCommandSwitchTest {

    /** The automation dialog's switch of a named command: one switched off does not run when it is said. */
    @Test
    public void switchedOffNamedCommandDoesNotRun() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            // As the dialog saves its named commands (LogicServiceClient.putString(0, json)).
            assertTrue(program.main.getRemote().setOption(0,
                    "{\"出门\":{\"cmd\":\"TOAST:off\",\"enable\":false},\"回家\":{\"cmd\":\"TOAST:on\",\"enable\":true}}", false));
            assertTrue(program.main.sendText("出门", true));
            assertTrue(program.main.sendText("回家", true));
            ProgramJoin.waitFor(() -> ShadowToast.showedToast("on"));
            assertTrue(ShadowToast.showedToast("on"));
            assertFalse("the switched-off command ran", ShadowToast.showedToast("off"));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}

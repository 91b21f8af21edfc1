package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elreto.diplus.ProgramJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A command's window payload (a web window's, a float window's Rect), written by the host's command port, is read by MainService. */
@RunWith(RobolectricTestRunner.class)
public class CommandPayloadTest {

    @Test
    public void hoverWindowCommandOpensItsWindow() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            program.main.getRemote().resolveName("迪加悬浮-w1-5-6-100-120-http://127.0.0.1/x");
            ProgramJoin.waitFor(() -> program.main.floatingManager.floatingManager.windows.get("w1") != null);
            assertNotNull(program.main.floatingManager.floatingManager.windows.get("w1"));
            // The window opens where and as large as the command says (x-y-width-height).
            com.elreto.diplus.floating.FloatingWindow w1 = (com.elreto.diplus.floating.FloatingWindow)
                    program.main.floatingManager.floatingManager.windows.get("w1");
            ProgramJoin.waitFor(() -> w1.ready);
            android.view.WindowManager.LayoutParams lp = w1.layoutParams;
            assertEquals("x y w h", "5 6 100 120", lp.x + " " + lp.y + " " + lp.width + " " + lp.height);
            program.main.getRemote().resolveName("迪加浮窗1-0-0-100-200");
            ProgramJoin.waitFor(() -> program.main.floatingManager.displayRegistry.displayViews.get(1) != null);
            assertNotNull(program.main.floatingManager.displayRegistry.displayViews.get(1));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}

package app.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.Display;

import com.elreto.diplus.ProgramJoin;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

/** The instrument's target display: a window sent to the instrument goes to the display picked in the projection dialog. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentTargetDisplayTest {

    @Test
    public void pickedPhysicalDisplayIsTheTarget() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            int id = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
            // The dialog's target list and its pick: the display's id as the target.
            JSONArray displays = program.main.ownInstrument.listPhysicalDisplays();
            assertEquals(1, displays.length());
            InstrumentController projector = program.main.projector;
            projector.config.target = String.valueOf(displays.getJSONObject(0).optInt("displayId"));
            Display target = program.main.resolveDisplay(1.0);
            assertNotNull("picked display " + projector.config.target + " not found", target);
            assertEquals(id, target.getDisplayId());
            // a pick that no display answers to sends nothing to the display that is there
            projector.config.target = String.valueOf(id + 1);
            assertNull(program.main.resolveDisplay(1.0));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}

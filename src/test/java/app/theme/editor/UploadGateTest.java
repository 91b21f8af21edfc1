package app.theme.editor;

import static com.elreto.diplus.ProgramJoin.set;
import static com.elreto.diplus.ProgramJoin.waitFor;
import static android.hardware.bydauto.BYDAutoEventValue.NO_VALUE;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.bydauto.gearbox.BYDAutoGearboxDevice;
import android.hardware.bydauto.speed.BYDAutoSpeedDevice;


import com.elreto.diplus.display.theme.ThemeFile;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDSingleton;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The theme editor uploads to the cluster only while the car is parked and stands still. */
@RunWith(RobolectricTestRunner.class)
public class UploadGateTest {

    @Test(timeout = 120000)
    public void uploadIsRefusedWhileTheCarRollsWithNoThrottle() throws Exception {
        assertEquals(null, tryUpload(1, 50.0));
    }

    /** In drive (gear 4) the upload is refused even at a standstill. */
    @Test(timeout = 120000)
    public void uploadIsRefusedInDriveAtAStandstill() throws Exception {
        assertEquals(null, tryUpload(4, 0.0));
    }

    /** Parked (P, the conditions' gear 1) and standing still, the upload starts. */
    @Test(timeout = 120000)
    public void uploadStartsWhileParked() throws Exception {
        org.junit.Assert.assertNotNull(tryUpload(1, 0.0));
    }

    private static Object tryUpload(int gear, double speed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int gearBefore = BYDAutoGearboxDevice.getInstance(app).getGearboxAutoModeType();
        double speedBefore = BYDAutoSpeedDevice.getInstance(app).getCurrentSpeed();
        P2000Service service = com.elreto.diplus.ProgramJoin.startHost();
        try {
            // In the given gear (1 is park), at the given speed with the accelerator released.
            set(BYDAutoGearboxDevice.getInstance(app), BYDAutoGearboxDevice.GEARBOX_AUTO_MODE_TYPE, gear, NO_VALUE);
            set(BYDAutoSpeedDevice.getInstance(app), BYDAutoSpeedDevice.ACCELERATE_DEEPNESS, 0, NO_VALUE);
            set(BYDAutoSpeedDevice.getInstance(app), BYDAutoSpeedDevice.SPEED, 0, speed);
            waitFor(() -> {
                DiplusBYDData data = DiplusBYDSingleton.getInstance().dataListener;
                return data != null && data.gear == gear && data.acceleratorDepth == 0 && data.currentSpeed == speed;
            });
            KzbEditorDialogFragment editor = new KzbEditorDialogFragment();
            editor.model = new KzbEditorModel(app);
            editor.model.pendingBytes = new ThemeFile().toBytes();
            new EditorDialogClickListener(editor, 3).onClick(null, 0);
            return editor.model.upload;
        } finally {
            service.close();
            if (gear != 1) {
                // Out of drive: the car as it was before, for the tests that follow in this JVM.
                set(BYDAutoGearboxDevice.getInstance(app), BYDAutoGearboxDevice.GEARBOX_AUTO_MODE_TYPE, gearBefore, NO_VALUE);
                set(BYDAutoSpeedDevice.getInstance(app), BYDAutoSpeedDevice.SPEED, 0, speedBefore);
            }
        }
    }
}

package hostlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.host.HostProbe;
import com.elreto.diplus.host.HostRuntime;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.SignedLogicHostService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** MainService's hold on the logic host: launching and binding the signed host. */
@RunWith(RobolectricTestRunner.class)
public class HostRelaunchTest {

    /** After the launches gave up (another owner held the lease), a new request launches the host again. */
    @Test
    public void aRequestAfterFailedLaunchesLaunchesTheHostAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File savedDir = HostProbe.leaseDir;
        HostProbe.leaseDir = Files.createTempDirectory("lease").toFile();
        P2000Service logic = null;
        ServiceController<MainService> controller = null;
        try {
            ProgramJoin.prepare(app);
            // The APS shell host (uid 2000) holds the lease: the signed host is not launched beside it.
            File lease = new File(HostProbe.leaseDir, HostProbe.LEASE_NAME);
            Files.write(lease.toPath(), "aps\n/data/app/base.apk\n2000\n0\nRUNNING\n\n1\ncom.elreto.diplus\n1\n"
                    .getBytes(StandardCharsets.UTF_8));
            app.getSharedPreferences("adb_bootstrap", 4).edit().putBoolean("auto_enabled_v2", true).commit();
            Intent start = new Intent("com.elreto.diplus.service").setPackage("com.elreto.diplus");
            controller = Robolectric.buildService(MainService.class, new Intent(start)).create().startCommand(0, 1);
            MainService main = controller.get();
            HostRuntime host = main.hostBinding.host;
            ProgramJoin.waitFor(() -> host.status != null && host.status.message.equals("P2000逻辑宿主启动失败"));
            assertEquals("P2000逻辑宿主启动失败", host.status.message);

            // The APS host is gone, and the signed host can run: the settings page asks the binding again.
            lease.delete();
            logic = ProgramJoin.startHost();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SignedLogicHostService.class),
                    new ComponentName(app, SignedLogicHostService.class), logic);
            new IMainService.Stub.Proxy(main.onBind(start)).release();
            P2000Service bound = logic;
            ProgramJoin.waitFor(() -> main.getRemote() == bound);
            assertSame(logic, main.getRemote());
        } finally {
            if (controller != null) controller.destroy();
            if (logic != null) logic.close();
            HostProbe.leaseDir = savedDir;
        }
    }
}

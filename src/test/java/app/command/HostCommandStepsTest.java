package app.command;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.KDService;
import com.elreto.diplus.service.P2000Service;

import input.InputInjector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Steps of a command chain run by the logic host's runner (RunnerDelegate and the host's actions), seen where they land. */
@RunWith(RobolectricTestRunner.class)
public class HostCommandStepsTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** 打开应用 starts the named app's launcher activity through MainService. */
    @Test
    public void openAppStepStartsTheApp() throws Exception {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, launcher);
        ProgramJoin program = new ProgramJoin(app);
        try {
            program.host.hostService.persistentHost.commandHost.runScript("打开应用com.example.maps", false, 0);
            List<ComponentName> started = new ArrayList<>();
            waitFor(() -> {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) started.add(next.getComponent());
                return started.contains(maps);
            });
            assertEquals(List.of(maps), started);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** 返回按钮 is the system's back action, performed by the accessibility key service. */
    @Test
    public void backButtonCommandGoesBackThroughTheKeyService() throws Exception {
        ProgramJoin program = new ProgramJoin(app);
        try {
            KDService keys = Robolectric.buildService(KDService.class).create().get();
            keys.onServiceConnected();
            program.host.hostService.persistentHost.commandHost.runScript("迪加返回按钮", false, 0);
            waitFor(() -> !shadowOf(keys).getGlobalActionsPerformed().isEmpty());
            assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(keys).getGlobalActionsPerformed());
        } finally {
            KDService.instance = null;
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** 下一曲 presses the media-next key: a key down and up go to the input system. */
    @Test
    public void nextTrackCommandPressesTheMediaKey() throws Exception {
        List<String> keys = new ArrayList<>();
        InputInjector.sink = event -> keys.add(event.getAction() + ":" + event.getKeyCode());
        P2000Service service = ProgramJoin.startHost();
        try {
            waitFor(() -> service.persistentHost != null && service.persistentHost.running);
            service.persistentHost.commandHost.runScript("迪加下一曲", false, 0);
            waitFor(() -> keys.size() >= 2);
            assertEquals(List.of(KeyEvent.ACTION_DOWN + ":" + KeyEvent.KEYCODE_MEDIA_NEXT,
                    KeyEvent.ACTION_UP + ":" + KeyEvent.KEYCODE_MEDIA_NEXT), keys);
        } finally {
            InputInjector.sink = null;
            service.close();
        }
    }

    /** 预约充电HH:MM-H hands the plan to the car's charge app, then asks it to upload the plan. */
    @Test
    public void scheduledChargingSendsThePlanToTheChargeApp() throws Exception {
        List<String> seen = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction() + " " + intent.getIntExtra("time_start_hour", -1) + ":"
                        + intent.getIntExtra("time_start_min", -1) + "-" + intent.getIntExtra("time_apply_hour", -1)
                        + " " + intent.getIntExtra("plan_switch", -1));
            }
        };
        IntentFilter filter = new IntentFilter("com.byd.smartcharge.plan");
        filter.addAction("com.byd.smartcharge.plan_upload");
        app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        P2000Service service = ProgramJoin.startHost();
        try {
            waitFor(() -> service.persistentHost != null && service.persistentHost.running);
            service.persistentHost.commandHost.runScript("迪加预约充电22:30-6", false, 0);
            waitFor(() -> seen.size() >= 2);
            assertEquals(List.of("com.byd.smartcharge.plan 22:30-6 1", "com.byd.smartcharge.plan_upload 22:30-6 1"), seen);
        } finally {
            service.close();
        }
    }
}

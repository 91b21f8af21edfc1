package com.elreto.diplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.StartMainServiceActivity;
import com.elreto.diplus.common.BootReceiver;
import com.elreto.diplus.service.MainService;

import app.util.PermissionChecker;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the program in its host here, as the car would: the Application, NaviActivity through the
 * launcher intent (the privacy dialog accepted), then MainService started the way BootReceiver
 * starts it. Prints the first screen's texts and what the service reports, and writes
 * target/start/first-screen.png.
 * Run with: mvn test -Dtest=StartRun (not part of the test suite: the name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
        Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen written to " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        // Services bind as the system binds them: the one the intent names is created and bound.
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");

        // First run: the launcher intent opens NaviActivity, which asks to accept the privacy policy.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<NaviActivity> controller = Robolectric.buildActivity(NaviActivity.class, launcher).setup();
        NaviActivity activity = controller.get();
        idle(500);
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy instanceof AlertDialog && privacy.isShowing()) {
            AlertDialog alert = (AlertDialog) privacy;
            TextView title = alert.findViewById(androidx.appcompat.R.id.alertTitle);
            System.out.println("== dialog: " + (title == null ? "" : title.getText()) + " ["
                    + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                    + alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle(2000);
        System.out.println("== first screen (" + activity.getClass().getSimpleName() + "):");
        printTexts(activity.getWindow().getDecorView(), "  ");
        writePng(activity, new File("target/start/first-screen.png"));

        // The user allows the service to start by itself, as the ADB setup switch does.
        activity.saveAutoEnabled(true);
        controller.pause().stop().destroy();
        shadowOf(app).clearStartedServices();

        // The car is switched on (its power level through the vehicle SDK stand-in).
        ProgramJoin.power(1);

        // Boot: the receiver follows boot_type ("0": start the service through StartMainServiceActivity).
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent launched = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(StartMainServiceActivity.class, launched).setup();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        System.out.println("== boot started service: " + serviceIntent);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, serviceIntent)
                .create().startCommand(0, 1);
        MainService main = service.get();
        ProgramJoin.waitFor(() -> main.settingsReceived);
        System.out.println("== service: started=" + main.started + " bootStarted=" + main.bootStarted
                + " settingsReceived=" + main.settingsReceived + " autoStartEnabled=" + main.autoStartEnabled
                + " instrument=" + main.serviceBinder.getDeviceInfo()
                + " logicHost=" + (main.getRemote() == null ? "none" : main.getRemote().getHostStatus().code == 0 ? "running" : "stopped"));
        service.destroy();
    }
}

package com.elreto.diplus.ui.modern.usage;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;

import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.P2000Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The battery panel's live cells show what the car reports. */
@RunWith(RobolectricTestRunner.class)
public class BatteryDiagnosticPanelTest {

    @Test(timeout = 120000)
    public void liveCellsShowTheSocTheInstrumentLevelAndTheTemperatureTheCarReports() throws Exception {
        P2000Service service = ProgramJoin.startHost();
        try {
            org.robolectric.android.controller.ActivityController<AppCompatActivity> controller =
                    Robolectric.buildActivity(AppCompatActivity.class);
            controller.get().setTheme(com.elreto.diplus.R.style.Theme_DiPlus);
            AppCompatActivity activity = controller.setup().get();
            Fragment fragment = new Fragment();
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "panel").commitNow();
            BatteryDiagnosticPanel panel = new BatteryDiagnosticPanel(fragment, new GridLayout(activity), new TextView(activity));
            panel.active = true;
            panel.buildMetricViews(BatteryDiagnosticPanel.METRIC_LABELS);
            panel.attachListener();
            // The car reports its state of charge (StatisticListener: the model's elecPercentage).
            ProgramJoin.set(BYDAutoStatisticDevice.getInstance(activity), BYDAutoStatisticDevice.ELEC_PERCENTAGE, 0, 76.5);
            waitFor(() -> "76.5%".contentEquals(panel.valueViews[3].getText()));
            assertEquals("76.5%", panel.valueViews[3].getText().toString());
            // The same reading is the instrument's level (condition item 131, 仪表电量), in the cell before it.
            assertEquals("76.5%", panel.valueViews[2].getText().toString());
            // The highest cell temperature (StatisticListener: raw 65 is 25 ℃, the model's firstTemperature, which it
            // announces as condition item 14, 最高电池温度) goes in the high cell, the last of the three.
            ProgramJoin.set(BYDAutoStatisticDevice.getInstance(activity), app.byd.EventIds.firstTemperatureEvent, 65,
                    android.hardware.bydauto.BYDAutoEventValue.NO_VALUE);
            String high = BatteryDiagnosticPanel.formatMetric(25, -39.999, 150.0, "℃");
            waitFor(() -> high.contentEquals(panel.valueViews[7].getText()));
            assertEquals(high, panel.valueViews[7].getText().toString());
        } finally {
            service.close();
        }
    }
}

package com.elreto.diplus.ui.modern.usage;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.host.persistent.PersistentTelemetryHost;

import app.telemetry.db.TripProjection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The usage pages' dialogs, the program joined: the trip elevation curve, the vehicle data field editor and the temperature card's dialog. */
@RunWith(RobolectricTestRunner.class)
public class UsageDialogsTest {
    ProgramJoin program;
    NaviActivity activity;

    @Before
    public void join() throws Exception {
        android.hardware.bydauto.AbsBYDAutoDevice.resetAll();
        program = new ProgramJoin(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
        waitFor(() -> activity.connected);
    }

    @After
    public void close() {
        if (program.host.hostService != null) program.host.hostService.close();
    }

    private static void run(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    @Test
    public void tripRowOpensItsElevationCurveFromTheGpsTrack() throws Exception {
        PersistentTelemetryHost telemetry = program.host.hostService.persistentHost.locationService;
        waitFor(() -> telemetry.segmentRecorder.dao != null);
        TripProjection trip = new TripProjection();
        trip.setTripId(9L);
        trip.setStartWallMs(1_700_000_000_000L);
        trip.setEndWallMs(1_700_000_600_000L);
        trip.setClosed(true);
        run(() -> {
            telemetry.segmentRecorder.dao.insertTripProjection(trip);
            telemetry.gpsSource.setRecording(true);
            for (int i = 0; i < 3; i++) {
                telemetry.gpsSource.appendPoint(new app.trackdb.GpsPoint(1_700_000_100_000L + i * 60_000L, i, 22_500_000L,
                        114_000_000L, 40 + i, 90, 300, 500, true));
            }
        });
        ModernTripFragment page = new ModernTripFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ((ModernTripFragment.TripAdapter) page.adapter).clickListener.accept(trip);
        shadowOf(Looper.getMainLooper()).idle();
        TripElevationDialogFragment dialog = (TripElevationDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("trip_elevation_curve");
        waitFor(() -> dialog.binding.progress.getVisibility() == View.GONE);
        assertEquals(3, dialog.binding.chart.points.size());
        assertEquals(42, dialog.binding.chart.points.get(2).altitudeMeters);
        assertEquals("", dialog.binding.status.getText().toString());
    }

    @Test
    public void tripBeingRecordedOpensItsElevationCurve() throws Exception {
        // With the car on, the host records a trip; the trips tab lists it while it runs.
        PersistentTelemetryHost telemetry = program.host.hostService.persistentHost.locationService;
        waitFor(() -> telemetry.segmentRecorder.computeCurrentTrip() != null);
        ModernTripFragment page = new ModernTripFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TripProjection trip = (TripProjection) page.loadItems(activity).stream()
                .filter(item -> item instanceof TripProjection && !((TripProjection) item).isClosed())
                .findFirst().orElse(null);
        assertTrue(trip != null);
        run(() -> {
            telemetry.gpsSource.setRecording(true);
            telemetry.gpsSource.appendPoint(new app.trackdb.GpsPoint(trip.getStartWallMs(), 0, 22_500_000L,
                    114_000_000L, 42, 90, 300, 500, true));
        });
        ((ModernTripFragment.TripAdapter) page.adapter).clickListener.accept(trip);
        shadowOf(Looper.getMainLooper()).idle();
        TripElevationDialogFragment dialog = (TripElevationDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("trip_elevation_curve");
        waitFor(() -> dialog.binding.progress.getVisibility() == View.GONE);
        assertEquals(dialog.binding.status.getText().toString(), 1, dialog.binding.chart.points.size());
        assertEquals(42, dialog.binding.chart.points.get(0).altitudeMeters);
    }

    @Test
    public void fieldHiddenInTheEditorStaysHiddenOnTheNextPage() throws Exception {
        ModernVehicleDataFragment page = new ModernVehicleDataFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.showCustomizeDialog();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 is shown checked (every field is visible at first); a tap unchecks it.
        editor.getListView().setItemChecked(0, true);
        editor.getListView().performItemClick(null, 0, 0);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int metric = ModernVehicleDataFragment.DISPLAY_ORDER[0];
        assertFalse(page.adapter.visibleFields[metric]);
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getString("modern_usage_visible_fields", "*").indexOf(',') > 0);
        ModernVehicleDataFragment next = new ModernVehicleDataFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, next).commitNow();
        assertFalse(next.adapter.visibleFields[metric]);
        assertEquals(true, next.adapter.visibleFields[ModernVehicleDataFragment.DISPLAY_ORDER[1]]);
    }

    @Test
    public void temperatureCardOpensTheProbeTemperatureDialog() throws Exception {
        ModernVehicleDataFragment page = new ModernVehicleDataFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The battery group's card holds metric 27 (low / average / high temperature).
        int position = 1;
        while (page.adapter.visibleGroups.get(position - 1).title != com.elreto.diplus.R.string.modern_usage_group_battery) position++;
        page.binding.secondRecyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View card = (View) page.adapter.valueViews[27].getParent();
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(page.getParentFragmentManager().getFragments()), page.getParentFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BatteryTemperatureDialogFragment));
    }

    /** The text of the cell grid's row at position in an open battery dialog. */
    @SuppressWarnings("unchecked")
    private static String cellLabel(androidx.recyclerview.widget.RecyclerView cells, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) cells.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(cells, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return ((android.widget.TextView) row.itemView.findViewById(com.elreto.diplus.R.id.label)).getText().toString();
    }

    /** The temperature dialog's grid names each probe by its number (the count the last read stored). */
    @Test
    public void probeTemperatureCellsAreNumbered() throws Exception {
        BatteryTemperatureDialogFragment dialog = temperatureDialog(3);
        String second = cellLabel(dialog.binding.cellsView, 1);
        assertTrue(second, second.contains("2"));
    }

    /**
     * A window of probe temperatures from the host (a read's packet, its offset 0-based, as
     * DispatchTask2 hands it to the dialog's listener) redraws every cell it fills, the last too.
     */
    @Test
    public void probeWindowRedrawsEveryCellItFills() throws Exception {
        BatteryTemperatureDialogFragment dialog = temperatureDialog(3);
        run(() -> com.elreto.diplus.safe.SafeRunner.runQuietly(new com.elreto.diplus.service.DispatchTask2(7, dialog.probeListener,
                new app.byd.BigDataSubscription.Packet(0, new int[]{21, 22, 23}, 3))));
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView third = dialog.binding.cellsView.findViewHolderForAdapterPosition(2)
                .itemView.findViewById(com.elreto.diplus.R.id.value);
        assertEquals(dialog.getString(com.elreto.diplus.R.string.battery_temperature_value_compact, 23), third.getText().toString());
    }

    /** The probe temperature dialog, opened from the vehicle data page's temperature card for count probes. */
    private BatteryTemperatureDialogFragment temperatureDialog(int count) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("battery_temperature_last_probe_count", count).commit();
        ModernVehicleDataFragment page = new ModernVehicleDataFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        int position = 1;
        while (page.adapter.visibleGroups.get(position - 1).title != com.elreto.diplus.R.string.modern_usage_group_battery) position++;
        page.binding.secondRecyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) page.adapter.valueViews[27].getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BatteryTemperatureDialogFragment dialog = (BatteryTemperatureDialogFragment)
                page.getParentFragmentManager().findFragmentByTag("battery_temperatures");
        return dialog;
    }

    /** The battery cell dialog, opened from the vehicle data page's hero card for a pack of count cells. */
    private BatteryCellDialogFragment cellDialog(int count) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("battery_cell_last_count", count).commit();
        ModernVehicleDataFragment page = new ModernVehicleDataFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        page.adapter.liveHolder.binding.batteryMetric.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (BatteryCellDialogFragment) page.getParentFragmentManager().findFragmentByTag("battery_cell_voltages");
    }

    /** The hero card's battery dialog, on its balance tab, names each cell by its number. */
    @Test
    public void balanceCellsAreNumbered() throws Exception {
        BatteryCellDialogFragment dialog = cellDialog(3);
        dialog.binding.modesTabs.getTabAt(BatteryCellDialogFragment.Mode.BALANCE_TIME.ordinal()).select();
        String second = cellLabel(dialog.binding.cellsView, 1);
        assertTrue(second, second.contains("2"));
    }

    /** With 130 cells, a tap on the highest-cell label while page 2 is shown turns back to page 1 when the highest is cell 126, page 1's last. */
    @Test
    public void highestCellOnTheFirstPagesLastRowTurnsBackToTheFirstPage() throws Exception {
        BatteryCellDialogFragment dialog = cellDialog(130);
        dialog.binding.modesTabs.getTabAt(BatteryCellDialogFragment.Mode.VOLTAGE.ordinal()).select();
        shadowOf(Looper.getMainLooper()).idle();
        int[] cells = new int[130];
        java.util.Arrays.fill(cells, 3300);
        cells[0] = 3200;
        cells[125] = 3400;
        dialog.reading = true;
        VoltageCellCallback.applyCellReadings(new VoltageCellCallback(dialog, 0), 0, cells, 130);
        dialog.binding.rangesTabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(126, dialog.adapter.offset);
        dialog.binding.maximumText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the highest cell's page", 0, dialog.selectedTab);
        assertEquals(0, dialog.adapter.offset);
    }

    /** A charging session's curve, read at one point a minute, is drawn as a line: the points of neighbouring minutes are joined. */
    @Test
    public void chargingCurveJoinsThePointsOfNeighbouringMinutes() throws Exception {
        long minute = 1_900_000_020_000L;
        com.elreto.diplus.host.persistent.ChargeCurveSpool spool =
                program.host.hostService.persistentHost.locationService.chargeRecorder.spool;
        // The running session's samples; each minute keeps its highest cell, here 5 s and 55 s into the minute.
        run(() -> {
            spool.sessionId = minute;
            spool.sealed = false;
            spool.pending.add(new app.battery.CurveSample(minute + 5_000L, 0L, 500, 4000, 3990, 0, 0, 0, 0x02L, 0));
            spool.pending.add(new app.battery.CurveSample(minute + 115_000L, 0L, 510, 4010, 3998, 0, 0, 0, 0x02L, 0));
        });
        app.telemetry.db.ChargingSession session = new app.telemetry.db.ChargingSession();
        session.setSessionId(minute);
        ModernChargingFragment page = new ModernChargingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ((ModernChargingFragment.ChargingAdapter) page.adapter).onSessionSelected.accept(session);
        shadowOf(Looper.getMainLooper()).idle();
        ChargingDiagnosticDialogFragment dialog = (ChargingDiagnosticDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("charging_battery_diagnostics");
        waitFor(() -> dialog.binding.progress.getVisibility() == View.GONE);
        ChargingDiagnosticChartView chart = dialog.binding.chart;
        assertEquals(2, chart.voltagePoints.size());
        chart.layout(0, 0, 900, 600);
        java.util.List<Float> lines = new java.util.ArrayList<>();
        chart.onDraw(new android.graphics.Canvas() {
            @Override
            public void drawPath(android.graphics.Path path, android.graphics.Paint paint) {
                lines.add(new android.graphics.PathMeasure(path, false).getLength());
            }
        });
        assertTrue("no line drawn: " + lines, lines.stream().anyMatch(length -> length > 0f));
    }

    /** A balance-time read that fails shows the reason the service gives after the failed state, as a voltage read's does. */
    @Test
    public void failedBalanceReadShowsTheReasonInItsStatus() throws Exception {
        BatteryCellDialogFragment dialog = cellDialog(3);
        dialog.binding.modesTabs.getTabAt(BatteryCellDialogFragment.Mode.BALANCE_TIME.ordinal()).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The read itself waits behind the expiry gate here: the dialog is put in the state the service's
        // accepted read leaves (startBalanceRead), and the service's answer comes through the read's callback.
        dialog.balancing = true;
        dialog.balanceState = 1;
        new BalanceCellCallback(dialog, dialog.sessionId).onError("读取电芯均衡累计时间超时");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, dialog.balanceState);
        assertEquals(activity.getString(com.elreto.diplus.R.string.battery_balance_failed_short) + " · 读取电芯均衡累计时间超时",
                dialog.binding.statusText.getText().toString());
    }
}

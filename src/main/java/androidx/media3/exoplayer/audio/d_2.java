package androidx.media3.exoplayer.audio;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.usage.BatteryDiagnosticPanel;
import com.elreto.diplus.ui.modern.usage.DiagnosticDataCallback;
import com.elreto.diplus.ui.modern.usage.ModernTripFragment;
import com.elreto.diplus.ui.modern.usage.ModernVehicleDataFragment;

import app.display.PreviewLoader;
import app.telemetry.db.TripProjection;
import app.util.AppUtils;

import app.handlers.DispatchTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App code (a kind-switch task that an optimizer placed in this library package), the kind picking
 * the step and the types of its arguments. 3: the logic host ended a parked-screen request (a: the
 * PreviewLoader, b: the request's token); 6: the system settings dialog's confirmed GPS cleanup
 * (a: the dialog, b: the cutoff time); 7: the battery diagnostic panel's live values changed
 * (a: the panel, the token of the listener that saw it); 8: a diagnostic read started (a: its
 * callback, the token of its request); 9: the vehicle data page's current trip (a: the page, its
 * request id). Steps 7, 8 and 9 are dropped once a newer request has replaced the token. The other kinds belong to the classes that post them.
 */
public final class d_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final int kind;

    public d_2(Object a, Object b, int kind) {
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                // The request ended on the host's side (closed by command, replaced, or its wait ran
                // out): its picture stops loading or leaves the screen, with no result sent back.
                PreviewLoader hub = (PreviewLoader) a;
                long token = (Long) b;
                if (hub.pendingPosition == token) {
                    hub.pendingPosition = 0L;
                }
                if (hub.pendingDuration == token) {
                    hub.clearOverlay();
                }
                return;
            }
            case 9: {
                // The vehicle data page's current trip (a: the page, b: its request id): the newest
                // trip projection, read here on the background thread, fills the trip metrics on
                // the main thread unless stopPolling has moved the request id on. A closed or
                // missing trip shows as no active trip; an open one without a starting reading yet
                // as still reading.
                ModernVehicleDataFragment page = (ModernVehicleDataFragment) a;
                LogicServiceClient client = LogicServiceClient.instance;
                TripProjection[] trips = client == null ? new TripProjection[0] : LogicServiceClient.fromJson(
                        new TripProjection[0], TripProjection[].class, client.queryRange(9, 1, 0L, 0L));
                TripProjection trip = trips.length == 0 || trips[0].isClosed() ? null : trips[0];
                page.handler.post(() -> {
                    if (page.requestId != (Long) b || page.binding == null) return;
                    page.tripProjection = trip;
                    page.tripStatus = trip == null ? 0 : ModernVehicleDataFragment.hasDistance(trip) ? 2 : 1;
                    page.clearTripMetrics();
                    if (trip == null) {
                        page.setMetric(0, "—");
                        page.setMetric(3, "—");
                    } else {
                        page.setMetric(0, ModernTripFragment.formatDuration(page.requireContext(), trip.getTotalDurationMs()));
                        page.setMetric(3, AppUtils.logTimeFormat.format(trip.getStartWallMs()));
                        page.setMetric(5, ModernTripFragment.formatEnergyAndFuel(trip.getElectricNetKwh(), trip.getFuelDelta()));
                        page.setMetric(9, ModernVehicleDataFragment.formatPercentRange(trip.getSocStart(), trip.getSocEnd()));
                        page.setMetric(31, ModernVehicleDataFragment.formatPercentRange(trip.getFuelPercentStart(), trip.getFuelPercentEnd()));
                        if (ModernVehicleDataFragment.hasDistance(trip)) page.setMetric(6, ModernTripFragment.formatPer100Km(page.effectiveDistance(trip), trip.getElectricNetKwh(), trip.getFuelDelta()));
                        // Distance and average speed follow the mileage as it comes in.
                        page.listener.setInt14(page.distanceTenths);
                    }
                    if (page.adapter != null && page.adapter.liveHolder != null) page.adapter.liveHolder.refreshHeroText();
                });
                return;
            }
            case 6: {
                // The confirmed GPS cleanup: the tracks before the cutoff (b) are deleted by the
                // logic service off the UI thread, and the answer is shown in the dialog (a).
                ModernSystemSettingsDialogFragment fragment = (ModernSystemSettingsDialogFragment) a;
                long cutoff = (Long) b;
                NaviActivity activity = fragment.activity;
                if (activity == null) return;
                activity.backgroundThread.post2(() -> {
                    LogicServiceClient client = LogicServiceClient.instance;
                    String response = client == null ? null : client.query(6, 0, cutoff, 0L);
                    boolean cleaned = false;
                    try {
                        cleaned = response != null && new JSONObject(response).optBoolean("success", false);
                    } catch (JSONException ignored) {
                        // An unreadable answer counts as unavailable.
                    }
                    if (fragment.isAdded()) activity.runOnUiThread(new DispatchTask(20, fragment, cleaned));
                });
                return;
            }
            case 7: {
                BatteryDiagnosticPanel panel = (BatteryDiagnosticPanel) a;
                if ((Long) b == panel.requestToken) panel.refreshLiveValues();
                return;
            }
            case 8: {
                BatteryDiagnosticPanel panel = ((DiagnosticDataCallback) a).diagnostic;
                if ((Long) b != panel.requestToken) return;
                panel.readFailed = false;
                panel.refreshStatus();
                return;
            }
            default:
                return;
        }
    }
}

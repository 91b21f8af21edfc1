/*
 * Runs one of several small UI, Bluetooth or data-loading actions, chosen by kind, on a target
 * object with two int arguments. Kind 0 reports a frame size, kind 1 moves a floating overlay
 * window and kind 2 completes a GATT registration. Kind 3 restyles a card's stroke, kind 4 pages
 * battery voltage and temperature series, and any other kind pages trip points. Both paging cases
 * run on the calling thread and post their results back through Activity.runOnUiThread. The target
 * must be of the class that kind expects, otherwise the cast throws ClassCastException.
 */
package app.camera.encoder;

import android.app.Activity;

import com.elreto.diplus.ui.modern.usage.ChargingChartUpdateTask;
import com.elreto.diplus.ui.modern.usage.TripElevationChartUpdater;

import java.util.ArrayList;

public final class DispatchTask implements Runnable {
    public final int arg1;
    public final int arg2;
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        // Any kind not listed, including negative values, falls to the trip-point case.
        switch (kind) {
            case 0:
                ((ResolutionListener) ((CameraEncoder.Marker) target))
                    .onResolutionChanged(arg1, arg2);
                return;
            case 1:
                // arg1 and arg2 become the window's x and y, applied through the shared window
                // manager.
                app.overlay.OverlayController manager = (app.overlay.OverlayController) target;
                com.elreto.diplus.castremote.client.view.FloatingLayer floatingLayer = manager.floatingLayer;
                android.view.WindowManager.LayoutParams params = floatingLayer.layoutParams;
                params.x = arg1;
                params.y = arg2;
                ycs.YcsContext.windowManager.updateViewLayout(floatingLayer.binding.getRoot(), params);
                return;
            case 2:
                com.elreto.diplus.host.persistent.GattCallbackStub callbackStub
                    = (com.elreto.diplus.host.persistent.GattCallbackStub) target;
                final com.elreto.diplus.host.persistent.BluetoothGattSession.GattRegistration registration
                    = callbackStub.callback;

                final int status = arg1;

                final int state = arg2;

                // The state is stored on the registration before the stale check, so even a
                // replaced registration records it.
                registration.connectionState = state;

                final com.elreto.diplus.host.persistent.BluetoothGattSession owner
                    = registration.outer;

                // 若当前注册已不是 activeRegistration，则回收与关闭
                if (owner.activeRegistration != registration) {
                    registration.close();
                    return;
                }

                // 移除超时回调
                owner.handler.removeCallbacks(registration.timeoutTask);

                // Success needs status 0 and a positive connection state; anything else reports a
                // failure with the status.
                if (status != 0 || state <= 0)
                    registration.onFailed("注册失败: " + status);
                else
                    registration.onRegistered();

                return;
            case 3:
                com.google.android.material.card.MaterialCardView card
                    = (com.google.android.material.card.MaterialCardView) target;
                // A card that has left the window is not restyled; arg1 is the stroke color and
                // arg2 the stroke width.
                if (!card.isAttachedToWindow())
                    return;
                card.setStrokeColor(arg1);
                card.setStrokeWidth(arg2);
                return;
            case 4:
                com.elreto.diplus.ui.modern.usage.ChargingDiagnosticDialogFragment fragment
                    = (com.elreto.diplus.ui.modern.usage.ChargingDiagnosticDialogFragment) target;
                // arg1 is the day count and arg2 a token passed through to the chart update
                // unchanged.
                int daysToLoad = arg1;
                int token = arg2;
                final ArrayList voltageList = new ArrayList<>();
                final ArrayList tempList = new ArrayList<>();
                // Fallback time range: e.g. 7 days gives 7000, used unless some page reports a
                // positive resolutionMs.
                int timeRange = daysToLoad * 1000;
                boolean hasData = false;
                boolean isComplete = false;

                try {
                    com.elreto.diplus.logic.client.LogicServiceClient client
                        = com.elreto.diplus.logic.client.LogicServiceClient.INSTANCE;

                    if (client == null)
                        throw new IllegalStateException("logic unavailable");

                    // 起始序号 -1 表示从头读取
                    long seqAfter = -1L;

                    // At most 20 pages are read; the loop also stops when a page has no more data
                    // or its nextSequence does not advance.
                    for (int i = 0; i < 20; i++) {
                        // An interrupted thread returns without posting any update to the UI.
                        if (Thread.currentThread().isInterrupted())
                            return;

                        // The day count goes in the high 32 bits and the low 32 bits of seqAfter
                        // below; for 7 days and −1 this is 0x00000007FFFFFFFF.
                        final long packedReq = ((long) daysToLoad << 32) | (seqAfter & 0xFFFFFFFFL);
                        String raw = client.fetch(
                            16,
                            5000,
                            fragment.sessionId,
                            packedReq
                        );
                        com.elreto.diplus.logic.client.LogicServiceClient.BatterySeriesPage page =
                            (com.elreto.diplus.logic.client.LogicServiceClient.BatterySeriesPage)
                            com.elreto.diplus.logic.client.LogicServiceClient.parse(
                                new com.elreto.diplus.logic.client.LogicServiceClient.BatterySeriesPage(),
                                com.elreto.diplus.logic.client.LogicServiceClient.BatterySeriesPage.class,
                                raw
                            );

                        hasData |= page.seriesAvailable;
                        timeRange = page.resolutionMs > 0 ? page.resolutionMs : timeRange;

                        if (page.voltagePoints != null)
                            voltageList.addAll(page.voltagePoints);
                        if (page.temperaturePoints != null)
                            tempList.addAll(page.temperaturePoints);

                        long nextSeq = page.nextSequence;
                        if (!page.hasMore || nextSeq <= seqAfter)
                            break;

                        seqAfter = nextSeq;
                    }
                    // Marked complete even when the loop stops at the 20-page limit.
                    isComplete = true;
                } catch (Throwable ignored) {
                    // Any failure, including a null client or a parse error, still posts whatever
                    // points were collected, with isComplete false.
                    isComplete = false;
                }

                // Nothing is posted once the fragment has no activity.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ChargingChartUpdateTask(
                        fragment,
                        token,
                        voltageList,
                        tempList,
                        timeRange,
                        isComplete,
                        hasData
                    ));
                }
                return;
            default:
                com.elreto.diplus.ui.modern.usage.TripElevationDialogFragment fragment2
                    = (com.elreto.diplus.ui.modern.usage.TripElevationDialogFragment) target;
                int day = arg1;
                int token2 = arg2;
                final ArrayList tripPoints = new ArrayList<>();
                int timeRange2 = day * 1000;
                boolean hasData2 = false;
                boolean isPartial = false;
                boolean isComplete2;

                try {
                    com.elreto.diplus.logic.client.LogicServiceClient client
                        = com.elreto.diplus.logic.client.LogicServiceClient.INSTANCE;

                    if (client == null)
                        throw new IllegalStateException("logic unavailable");

                    // 起始序号 -1 表示从头读取
                    long seqAfter = -1L;

                    // Trip points are read at most 4 pages at a time; unlike the battery case, any
                    // page flagged partial marks the whole result partial.
                    for (int i = 0; i < 4; i++) {
                        if (Thread.currentThread().isInterrupted())
                            return;

                        long packed = ((long) day << 32) | (seqAfter & 0xFFFFFFFFL);
                        String raw = client.fetch(
                            17,
                            5000,
                            fragment2.tripId,
                            packed
                        );

                        com.elreto.diplus.logic.client.LogicServiceClient.TripPointPage page =
                            (com.elreto.diplus.logic.client.LogicServiceClient.TripPointPage)
                            com.elreto.diplus.logic.client.LogicServiceClient.parse(
                                new com.elreto.diplus.logic.client.LogicServiceClient.TripPointPage(),
                                com.elreto.diplus.logic.client.LogicServiceClient.TripPointPage.class,
                                raw
                            );

                        hasData2 |= page.seriesAvailable;
                        isPartial |= page.partial;
                        timeRange2 = page.resolutionMs > 0 ? page.resolutionMs : timeRange2;

                        if (page.points != null)
                            tripPoints.addAll(page.points);

                        // hasMore is checked before nextSequence, so a last page's sequence value
                        // is never compared.
                        if (!page.hasMore)
                            break;

                        long nextSeq = page.nextSequence;
                        if (nextSeq <= seqAfter)
                            break;

                        seqAfter = nextSeq;
                    }
                    // As in the battery case, hitting the page limit still counts as complete.
                    isComplete2 = true;
                } catch (Throwable ignored) {
                    isComplete2 = false;
                }

                Activity activity2 = fragment2.getActivity();
                if (activity2 != null) {
                    // The update gets the points, time range and the three flags; a failure posts
                    // what was collected, with isComplete2 false.
                    activity2.runOnUiThread(new TripElevationChartUpdater(
                        fragment2,
                        token2,
                        tripPoints,
                        timeRange2,
                        hasData2,
                        isComplete2,
                        isPartial
                    ));
                }
                return;
        }
    }

    public DispatchTask(int arg1, int arg2, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}

package app.audio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.camera.encoder.ScreenshotTask;
import app.calverel.RecordingController;
import app.dvr.config.DeviceSettings;
import app.dvr.config.DvrSettings;
import app.byd.DiagnosticSession;
import elevation.ElevationState;
import app.handlers.DispatchTask;
import app.qrcode.QrCodeEncoder;
import app.storage.DirectBufferHolder;
import app.telemetry.db.ChargingSession;
import app.telemetry.db.TripProjection;
import app.theme.editor.ColorPickerView;
import app.trackdb.GpsPoint;
import app.util.DeviceFeatures;
import app.util.AppUtils;
import worker.BackgroundWorker;
import agent.SignalSubscriber;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.CellBalancer;
import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusDataListener;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.databinding.ModernFragmentVideoPageBinding;
import com.elreto.diplus.display.instrument.ProjectionService;
import com.elreto.diplus.display.instrument.ProjectionSession;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.host.persistent.HostMediaController;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.host.persistent.ResultCallback;
import com.elreto.diplus.host.persistent.RouteSession;
import com.elreto.diplus.logic.AgentSignalBatch;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.so.N3;
import com.elreto.diplus.ui.common.XcxView;
import com.elreto.diplus.ui.modern.setting.ModernAdbSetupDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernSettingsSearchDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernSettingsSearchIndex;
import com.elreto.diplus.ui.modern.usage.ChargingDiagnosticDialogFragment;
import com.elreto.diplus.ui.modern.usage.ModernChargingFragment;
import com.elreto.diplus.ui.modern.usage.ModernSolteTecFragment;
import com.elreto.diplus.ui.modern.usage.ModernTripFragment;
import com.elreto.diplus.ui.modern.usage.SolteTecDialogFragment;
import com.elreto.diplus.ui.modern.usage.SolteTecTimelineView;
import com.elreto.diplus.ui.modern.usage.TripElevationDialogFragment;
import com.elreto.diplus.ui.modern.video.ModernVideoFragment;
import com.elreto.diplus.ui.modern.video.ModernVideoPageFragment;
import com.elreto.diplus.ui.setting.InitFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;
import com.elreto.logic.telemetry.soltetec.SolteTecPoint;

import java.net.Socket;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

public final class CallbackDispatcher implements Consumer {

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        int index = 0;
        switch (i) {

            case 0: {
                AudioAttributes audioAttributes = (AudioAttributes) target;
                PcmPlayer pcmPlayer = (PcmPlayer) obj;

                if (audioAttributes == null) {
                    throw new IllegalArgumentException("车外音频属性不能为空");
                } else {
                    pcmPlayer.streamType = -1;
                    int gain = AppUtils.errorCount;
                    if (gain <= 0) {
                        gain = 1500;
                    }

                    pcmPlayer.startTrack(audioAttributes, gain);
                    return;
                }
            }
            case 1: {
                RecordingController controller = (RecordingController) target;
                Boolean maybeTrue = (Boolean) obj;
                if (!controller.stopped) {
                    ((P2000Service) controller.service).scheduleUpdate(0L, maybeTrue);
                }

                return;
            }
            case 2: {
                ScreenshotTask screenshotTask = (ScreenshotTask) target;
                DirectBufferHolder source = (DirectBufferHolder) obj;
                DirectBufferHolder copy = new DirectBufferHolder(screenshotTask.width * screenshotTask.height * 3);
                copy.buffer.put(source.buffer.asReadOnlyBuffer());
                ((Buffer) copy.buffer).flip();
                copy.length = source.length;
                synchronized (screenshotTask.lock) {
                    screenshotTask.result = copy;
                    screenshotTask.lock.notifyAll();
                    return;
                }
            }


            case 3: {
                CellBalancer cellBalancer = (CellBalancer) target;
                byte[] data = (byte[]) obj;
                synchronized (cellBalancer) {
                    if (cellBalancer.running && !cellBalancer.closed && !cellBalancer.faulted) {
                        try {
                            byte[] payload = cellBalancer.monitor.decodeFrame(data);
                            if (payload != null) {
                                cellBalancer.onFrame(N3.i(cellBalancer.nativeHandle, payload));
                            }
                        } catch (Throwable throwable) {
                            cellBalancer.fail("");
                        }
                    }

                    return;
                }
            }
            case 4: {
                DiagnosticSession session = (DiagnosticSession) target;
                byte[] data = (byte[]) obj;
                synchronized (session) {
                    if (session.isActive()) {
                        try {
                            byte[] payload = session.channel.decodeFrame(data);
                            if (payload != null) {
                                session.handleFrame(N3.i(session.handle, payload));
                            }

                        } catch (Throwable throwable) {
                            session.fail();
                        }
                    }

                    return;
                }
            }
            case 5: {
                DiplusBYDDataListener.RemoteConsumer callback = (DiplusBYDDataListener.RemoteConsumer) target;
                DiplusDataListener remoteService = (DiplusDataListener) obj;

                try {
                    callback.accept(remoteService);
                } catch (Throwable throwable) {
                }
                return;
            }
            case 6: {
                ProjectionService.ProjectionTask projectionTaskLocal = (ProjectionService.ProjectionTask) target;

                projectionTaskLocal.socket = (Socket) obj;
                return;
            }
            case 7: {
                ProjectionSession projectionSession = (ProjectionSession) target;
                projectionSession.socket = (Socket) obj;
                return;
            }


            case 8: {

                HostMediaController controller = (HostMediaController) target;
                Intent intent = (Intent) obj;
                controller.handleIntent(intent);
                return;
            }

            case 9: {
                ResultCallback callback = (ResultCallback) target;
                Integer value = (Integer) obj;

                RouteSession.RouteTask routeTask = callback.task;
                BackgroundWorker handler = routeTask.worker;
                if (handler != null) {
                    handler.active = false;
                    synchronized (handler) {
                        Thread thread = handler.thread;

                        if (thread != null) {
                            thread.interrupt();
                            handler.thread = null;
                        }
                    }
                    routeTask.worker = null;
                }
                routeTask.cleanup();
                if (!routeTask.cancelled) {
                    Runnable finishRunnable = routeTask.onFinish;
                    if (finishRunnable != null) {
                        finishRunnable.run();
                    }
                }
                return;
            }

            case 10: {
                final PersistentLogicHost host = (PersistentLogicHost) target;
                String command = (String) obj;
                host.commandHost.runScript(command, false, 0);
                return;
            }
            case 11: {
                ((ElevationState) target).onPoint((GpsPoint) obj);
                return;
            }
            case 12: {
                ((SignalSubscriber) target).sendBatch((AgentSignalBatch) obj);
                return;
            }
            case 13: {
                MainService service = (MainService) target;
                service.bindRemoteHost((DiplusDataService) obj);
                return;
            }
            case 14: {
                P2000Service.VideoSliceWorker task = (P2000Service.VideoSliceWorker) target;

                P2000Service.VideoSliceWorker.Frame frame = (P2000Service.VideoSliceWorker.Frame) obj;
                task.service.frameCache.bufferPool.release(frame.buffer);
                return;
            }


            case 15: {

                Matrix matrix = (Matrix) target;

                Path path = (Path) obj;

                path.transform(matrix);

                return;
            }

            case 16: {

                XcxView xcxView = (XcxView) target;

                DeviceSettings config = (DvrSettings) obj;

                if (config.authorityId.length() > 0) {
                    String url = "diplus:" + DeviceFeatures.hash(config.sim + "" + config.authorityId + "" + config.cDeviceId);

                    {
                        int size = 258;
                        int color = -16777216;
                        Bitmap bitmap = QrCodeEncoder.encode(url, size, color);

                        DispatchTask task = new DispatchTask(2, xcxView, bitmap);
                        xcxView.navi.runOnUiThread(task);
                    }
                }

                return;
            }




            case 17: {
                ModernAdbSetupDialogFragment fragment = (ModernAdbSetupDialogFragment) target;
                Boolean value = (Boolean) obj;

                fragment.refresh();


                return;
            }


            case 18: {

                IntConsumer consumer = (IntConsumer) target;

                Double value = (Double) obj;

                consumer.accept(value.intValue());

                return;
            }

            case 19: {

                ModernSettingsSearchDialogFragment fragment = (ModernSettingsSearchDialogFragment) target;

                ModernSettingsSearchIndex.SearchEntry entry = (ModernSettingsSearchIndex.SearchEntry) obj;

                Bundle result = new Bundle();
                Bundle targetBundle = new Bundle();
                targetBundle.putString("settingsSearchWorkspace", entry.workspace.name());
                targetBundle.putString("settingsSearchScope", entry.entryKey);
                targetBundle.putInt("settingsSearchSection", entry.order);
                targetBundle.putInt("settingsSearchTargetTitle", entry.flags);
                targetBundle.putBoolean("settingsSearchAdvanced", entry.visible);
                result.putBundle("target", targetBundle);

                FragmentManager manager = fragment.getParentFragmentManager();


                fragment.dismiss();
                manager.executePendingTransactions();
                manager.setFragmentResult("modern_settings_search_result", result);
                return;
            }


            case 20: {

                ModernChargingFragment fragment = (ModernChargingFragment) target;

                ChargingSession charging = (ChargingSession) obj;

                FragmentManager manager = fragment.getParentFragmentManager();
                if (charging != null) {
                    String tag = "charging_battery_diagnostics";
                    if (manager.findFragmentByTag(tag) == null) {
                        ChargingDiagnosticDialogFragment dialog = new ChargingDiagnosticDialogFragment();
                        Bundle bundle = new Bundle();


                        bundle.putLong("sessionId", charging.getSessionId());
                        bundle.putSerializable("summary", charging.getBatteryDiagnostics());
                        dialog.setArguments(bundle);
                        dialog.show(manager, tag);
                    }
                }
                return;
            }




            case 21: {

                ModernTripFragment fragment = (ModernTripFragment) target;

                TripProjection trip = (TripProjection) obj;

                FragmentManager manager = fragment.getParentFragmentManager();
                if (trip != null && trip.getTripId() > 0) {
                    String tag = "trip_elevation_curve";
                    if (manager.findFragmentByTag(tag) == null) {
                        TripElevationDialogFragment dialog = new TripElevationDialogFragment();
                        Bundle bundle = new Bundle();


                        bundle.putLong("tripId", trip.getTripId());
                        bundle.putSerializable("summary", trip.getElevation());
                        bundle.putLong("startWallMs", trip.getStartWallMs());
                        bundle.putLong("endWallMs", trip.getEndWallMs());
                        dialog.setArguments(bundle);
                        dialog.show(manager, tag);
                    }
                }
                return;
            }




            case 22: {

                SolteTecDialogFragment fragment = (SolteTecDialogFragment) target;

                SolteTecPoint point = (SolteTecPoint) obj;
                if (fragment.binding == null) {
                    return;
                }
                String pointText;
                if (point == null) {
                    fragment.binding.selectedPoint.setText(R.string.off_power_select_hint);
                } else {
                    pointText = fragment.getString(
                            R.string.off_power_point,
                            fragment.dateFormat.format(new Date(point.wallMs)),
                            ModernSolteTecFragment.formatVoltage(point.voltageMv),
                            fragment.stateLabel(point.camera),
                            fragment.stateLabel(point.sentry),
                            fragment.stateLabel(point.recharge)
                    );
                    String text = pointText;
                    // flag bit 2 marks a low-voltage point
                    if ((point.flags & 2) != 0) {
                        text = pointText + "" + fragment.getString(R.string.off_power_low_voltage);
                    }

                    long wallMs = point.wallMs;
                    SolteTecTimelineView timeline = fragment.binding.overviewChart;
                    timeline.cursorMs = wallMs;
                    timeline.invalidate();
                    fragment.binding.selectedPoint.setText(text);
                    fragment.binding.selectedPoint.setContentDescription(text);
                }

                return;
            }


            case 23: {

                ModernVideoFragment fragment = (ModernVideoFragment) target;

                String day = (String) obj;

                ModernVideoPageFragment current = fragment.findCurrentPage();
                if (current != null && current.binding != null && day != null && current.days.contains(day)) {
                    if (day.equals(current.selectedDay)) {
                        current.loadDay();
                    } else {
                        current.selectedDay = day;
                        current.itemCount = 0;
                        current.updateParentState();
                        current.loadDay();
                    }
                }
                return;
            }


            case 24: {
                ModernVideoPageFragment pageFragment = (ModernVideoPageFragment) target;
                DvrSettings settings = (DvrSettings) obj;

                ModernFragmentVideoPageBinding binding = pageFragment.binding;

                if (binding != null) {
                    // The fresh settings carry the shake and vibration limits the list filters by,
                    // so the page's list is rebuilt with them on the UI thread.
                    binding.rootView.post(pageFragment::loadVideos);
                }

                return;
            }

            case 25: {
                InitFragment fragment = (InitFragment) target;
                Boolean value = (Boolean) obj;
                fragment.checkPermissions();
                return;
            }


            case 26: {

                ColorPickerView colorPickerView = (ColorPickerView) target;

                Boolean maybeTrue = (Boolean) obj;

                AlertDialog alertDialog = colorPickerView.dialog;

                if (alertDialog != null) {
                    Button button = alertDialog.getButton(-1);

                    button.setEnabled(maybeTrue);
                }

                return;
            }


            default: {

                KzbEditorModel model = (KzbEditorModel) target;

                KzbLayers.LayerItem layerItem = (KzbLayers.LayerItem) obj;
                if (!model.busy) {
                    DiPlusTheme theme = model.document;
                    if (theme != null) {
                        if (theme.layers.contains(layerItem)) {
                            ArrayList<KzbLayers.LayerItem> layers = KzbLayers.filterByFlag(model.document.layers, !layerItem.isOverlay);
                            if (layers.size() < 16) {
                                model.recordUndo();

                                while (index < layers.size()) {
                                    KzbLayers.LayerItem item = layers.get(index);
                                    item.sequence = index++;
                                }

                                layerItem.isOverlay = !layerItem.isOverlay;
                                layerItem.sequence = layers.size();
                                ++model.document.changeCount;
                                model.notifyChanged();
                            }
                        }
                    }
                }

                return;
            }

        }
    }

    public final int kind;
    public final Object target;

    public CallbackDispatcher(Object obj, int n) {
        kind = n;
        target = obj;
    }
}

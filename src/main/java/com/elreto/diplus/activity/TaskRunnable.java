/*
 * Runs one of nine actions picked by kind, each against a target object with two int arguments and
 * a payload. run() casts target and payload to the types its branch expects, so a caller must pair
 * each kind with matching objects or the cast throws. The branches cover applying OEM fisheye
 * calibration, restarting a camera, handling a GATT RSSI reading, opening number-input dialogs,
 * applying battery cell and temperature samples, finishing a theme-editor task, and filtering a
 * video list. The three constructors fill the same five fields and differ only in parameter order
 * and declared types.
 */
package com.elreto.diplus.activity;

import android.os.Binder;
import android.util.Log;
import android.view.Surface;

import app.audio.CallbackDispatcher;
import app.support.ThemeItemFilter;
import video.listeners.SizeFilter;

import com.elreto.diplus.R;
import com.elreto.diplus.host.persistent.BluetoothGattSession;
import com.elreto.diplus.host.persistent.GattCallbackStub;
import com.elreto.diplus.so.FisheyeMeshBuilder;
import com.elreto.diplus.ui.modern.setting.ModernNumberInputDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;
import com.elreto.diplus.ui.modern.usage.BalanceCellCallback;
import com.elreto.diplus.ui.modern.usage.BatteryTemperatureDialogFragment;
import com.elreto.diplus.ui.modern.usage.VoltageCellCallback;
import com.elreto.diplus.ui.setting.InstrumentProjectionSettingsDialog;
import com.elreto.diplus.ui.theme.KzbEditorModel;
import com.elreto.diplus.ui.video.PlayerFragment;

import java.util.ArrayList;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

/**
 * 按 kind 分派的 Runnable：target 为宿主对象，first/second 为整型参数，payload 为附加数据。
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); 0 to 8 have their own cases, and any other value falls through
     * to the video-list branch.
     */
    private final int kind;
    private final Object target;
    private final int first;
    private final Object payload;
    private final int second;

    public TaskRunnable(Object target, int first, int second, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.payload = payload;
    }

    public TaskRunnable(Object target, Object payload, int first, int second, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.first = first;
        this.second = second;
    }

    /**
     * Same fields as the other constructors, with the target narrowed to Binder and the payload to
     * int[].
     */
    public TaskRunnable(Binder target, int first, int[] payload, int second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.payload = payload;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FisheyeDewarpCalibrationActivity self = (FisheyeDewarpCalibrationActivity) target;
                // 丢弃已作废的结果，然后写入 OEM 标定参数（PI 或 CV 模型）
                int token = first;
                int cameraIndex = second;
                FisheyeMeshBuilder.CalibrationData data =
                        (FisheyeMeshBuilder.CalibrationData) payload;
                // A result is dropped if the activity is stopped or destroyed, or if its token no
                // longer equals conversionSeq.
                if (self.stoppedFlag || token != self.conversionSeq || self.destroyed) {
                    return;
                }
                FisheyeDewarpCalibrationActivity.DewarpScene scene = self.scenes[cameraIndex];
                // Bumping the sequence after acceptance makes any other pending result that
                // carries the old token fail the check above.
                self.conversionSeq++;
                scene.commandText = null;
                // Model 1 stores ten strings (srcW, srcH, params 0 to 6 and params[8]); any other
                // model is stored as model 2 with eleven strings (srcW, srcH, params 0 to 8) and
                // cvPiT fixed at 180.0.
                if (data.model == 1) {
                    scene.model = 1;
                    scene.piParams =
                            new String[] {
                                FisheyeDewarpCalibrationActivity.formatNumber(data.srcW),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.srcH),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[0]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[1]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[2]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[3]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[4]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[5]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[6]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[8])
                            };
                } else {
                    scene.model = 2;
                    scene.cvPiT = 180.0;
                    scene.cvParams =
                            new String[] {
                                FisheyeDewarpCalibrationActivity.formatNumber(data.srcW),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.srcH),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[0]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[1]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[2]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[3]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[4]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[5]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[6]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[7]),
                                FisheyeDewarpCalibrationActivity.formatNumber(data.params[8])
                            };
                }
                scene.setActiveAngleLimit(0.0);
                // model is 1 or 2 here, so exactly one of hasPi and hasCv is set, and the other
                // keeps its earlier value.
                if (scene.model == 1) {
                    scene.hasPi = true;
                }
                if (scene.model == 2) {
                    scene.hasCv = true;
                }
                // Preferences are saved for the calibrated camera even when another camera is on
                // screen; views refresh only when it is the one shown.
                self.savePreferences(scene, cameraIndex);
                if (self.cameraIndex == cameraIndex) {
                    self.refreshViews();
                    self.scheduleLiveUpdate();
                }
                String lensName;
                // The label comes from data.type, separate from data.model; a type outside 1 to 3
                // is shown as "?".
                switch (data.type) {
                    case 1:
                        lensName = "PI";
                        break;
                    case 2:
                        lensName = "TS";
                        break;
                    case 3:
                        lensName = "HR";
                        break;
                    default:
                        lensName = "?";
                        break;
                }
                self.postStatus(
                        R.color.modern_success,
                        self.getString(R.string.fisheye_dewarp_status_oem_loaded, lensName));
                return;
            }
            case 1: {
                FisheyeViewSelectorActivity self = (FisheyeViewSelectorActivity) target;
                Surface surface = (Surface) payload;
                // The camera is released first, then the old surface if there is one, and the
                // camera is restarted with first and second.
                self.releaseCamera();
                if (surface != null) {
                    surface.release();
                }
                self.startCamera(first, second);
                return;
            }
            case 2: {
                GattCallbackStub stub = (GattCallbackStub) target;
                String address = (String) payload;
                BluetoothGattSession.GattRegistration ctx = stub.callback;
                // this$0 is the session that owns this registration; the checks below compare
                // against its current activeRegistration.
                BluetoothGattSession session = ctx.this$0;
                // 只处理仍在等待读数的当前设备的 RSSI 结果
                if (session.activeRegistration != ctx || !ctx.rssiPending || !ctx.address.equalsIgnoreCase(address)) {
                    return;
                }
                // Clearing the pending flag and removing the timeout stops the timeout from
                // reporting this same read as a failure.
                ctx.rssiPending = false;
                session.handler.removeCallbacks(ctx.timeoutRunnable);
                int rssi = first;
                int status = second;
                // A read succeeds only with status 0 and RSSI from -127 to 126. For example, RSSI
                // -60 with status 0 reaches the consumer and a follow-up runs 2000 ms later; RSSI
                // 127 or status 1 goes to onReadFailed with both numbers in the message.
                if (status == 0 && rssi >= -127 && rssi < 127) {
                    ctx.rssiConsumer.accept(rssi);
                    session.handler.postDelayed(ctx.followUpRunnable, 2000L);
                } else {
                    ctx.onReadFailed("读取失败: " + status + ", RSSI=" + rssi);
                }
                return;
            }
            case 3: {
                ModernRecordingSettingsDialogFragment self = (ModernRecordingSettingsDialogFragment) target;
                int count = first;
                IntConsumer listener = (IntConsumer) payload;
                double initialValue = second;
                // The listener is stored before the dialog is shown, so it is in place when the
                // dialog reports a value; second becomes the dialog's initial value as a double.
                self.valueListener = new CallbackDispatcher(listener, 18);
                ModernNumberInputDialogFragment.newInstance("modern_recording_number", count, initialValue, false)
                        .show(self.getChildFragmentManager(), "modern_number_input");
                return;
            }
            case 4: {
                VoltageCellCallback self = (VoltageCellCallback) target;
                int index = first;
                int[] readings = (int[]) payload;
                int layoutType = second;
                // first, payload and second pass straight to the static helper; case 5 does the
                // same for balance cells.
                VoltageCellCallback.applyCellReadings(self, index, readings, layoutType);
                return;
            }
            case 5: {
                BalanceCellCallback self = (BalanceCellCallback) target;
                int index = first;
                int[] readings = (int[]) payload;
                int size = second;
                BalanceCellCallback.applyCellReadings(self, index, readings, size);
                return;
            }
            case 6: {
                int[] grid = (int[]) payload;
                BatteryTemperatureDialogFragment self2 = (BatteryTemperatureDialogFragment) target;
                // A missing binding or an empty or null sample array changes nothing; a negative
                // offset is ignored below.
                if (self2.binding == null || grid == null || grid.length == 0) {
                    return;
                }
                int offset = first;
                if (offset >= 0) {
                    int max = offset + grid.length;
                    // max must be between 1 and 768; max > 0 also rejects a sum that overflowed
                    // int. For example, offset 760 with 10 samples gives 770 and is ignored.
                    if (max > 0 && max <= 768) {
                        // 写入样本后只刷新当前页内受影响的条目
                        boolean refreshAll = offset == 0 && second == grid.length;
                        if (refreshAll && self2.series != null && self2.series.sampleCount() > 0) {
                            self2.series.clear();
                        }
                        // The series is created or grown to exactly max entries, so the write
                        // below stays in range.
                        if (self2.series == null || max > self2.series.length()) {
                            self2.setProbeCount(max);
                        }

                        // Min and max positions are read before the write, one-based, so both the
                        // old and the new extreme can be redrawn afterwards.
                        int beforeMin = self2.series.minIndex + 1;
                        int beforeMax = self2.series.maxIndex + 1;
                        self2.series.writeForPage(offset, grid);
                        int pageStart = self2.series.pageStartCell(self2.selectedTab);
                        int pageEnd = pageStart + self2.series.cellsInPage(self2.selectedTab);
                        // Only probes on the selected page are redrawn, at page-relative
                        // positions. With pageStart 32, 16 cells per page, offset 40 and 10
                        // samples, probes 40 to 47 update rows 8 to 15 and probes 48 and 49 are
                        // skipped.
                        for (int probe = offset; probe < offset + grid.length; probe++) {
                            if (probe >= pageStart && probe < pageEnd) {
                                self2.adapter.notifyItemChanged(probe - pageStart);
                            }
                        }

                        int afterMin = self2.series.minIndex + 1;
                        self2.refreshProbe(beforeMin);
                        if (afterMin != beforeMin) {
                            self2.refreshProbe(afterMin);
                        }
                        int afterMax = self2.series.maxIndex + 1;
                        self2.refreshProbe(beforeMax);
                        if (afterMax != beforeMax) {
                            self2.refreshProbe(afterMax);
                        }
                        self2.updateSummary();
                    }
                }
                return;
            }
            case 7: {
                InstrumentProjectionSettingsDialog self = (InstrumentProjectionSettingsDialog) target;
                String tag = (String) payload;
                // The dialog is shown only if no fragment with this tag is already attached, so
                // repeated calls do not stack copies.
                if (self.getChildFragmentManager().findFragmentByTag(tag) == null) {
                    int initial = first;
                    double initialValue = second;
                    ModernNumberInputDialogFragment.newInstance(tag, initial, initialValue, false)
                            .show(self.getChildFragmentManager(), tag);
                }
                return;
            }
            case 8: {
                KzbEditorModel self = (KzbEditorModel) target;
                KzbEditorModel.ThrowingTask operation = (KzbEditorModel.ThrowingTask) payload;
                int successRes = first;
                int errorRes = second;
                try {
                    operation.run();
                    // A negative success id leaves the current status unchanged; an Exception sets
                    // errorRes instead and is logged.
                    if (successRes >= 0) {
                        self.statusResId = successRes;
                    }
                } catch (Exception e) {
                    Log.w("KzbEditor", "主题编辑操作失败", e);
                    self.statusResId = errorRes;
                } finally {
                    // Runs on success and on failure, so busy is always cleared and listeners are
                    // notified after the operation ends.
                    self.checkFonts();
                    self.busy = false;
                    self.notifyChanged();
                }
                return;
            }
            default: {
                PlayerFragment self = (PlayerFragment) target;
                String rootPath = (String) payload;
                ArrayList allVideos = self.videoLogic.listVideos(self.position, rootPath);
                Predicate filterRule = null;
                int threshold = first;
                // first values 1 to 5 each choose one filter; any other value keeps the full list.
                if (threshold == 1) {
                    filterRule = new ThemeItemFilter(23);
                } else if (threshold == 2) {
                    filterRule = new ThemeItemFilter(24);
                } else if (threshold == 3) {
                    filterRule = new SizeFilter(self, 0);
                } else if (threshold == 4) {
                    filterRule = new SizeFilter(self, 1);
                } else if (threshold == 5) {
                    filterRule = new SizeFilter(self, 2);
                }
                if (filterRule != null) {
                    // removeIf drops every video the chosen filter matches.
                    allVideos.removeIf(filterRule);
                }
                // The filtered list and second are passed to the UI thread through runOnUiThread.
                self.activity.runOnUiThread(
                        new androidx.media3.common.util.b(
                                self, second, allVideos, 18));
                return;
            }
        }
    }
}

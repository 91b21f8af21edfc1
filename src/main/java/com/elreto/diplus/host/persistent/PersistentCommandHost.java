/*
 * Turns abstract host actions into numbered requests for the rest of the program. The outer class
 * builds a RunnerDelegate around a Port and forwards every CommandListener call to it. Port maps
 * each action either to a request code, sub-code and argument slots sent through
 * commandSink.submitRequest, or to a direct call on the service, the input injector or one of the
 * supplied Runnables. Port also keeps a small grid cache that moveTo fills and setBrightness
 * evicts. Parked-screen wake requests go through the WakeController's WakeSession, which holds one
 * pending request and its timeout.
 */
package com.elreto.diplus.host.persistent;

import android.content.Intent;
import android.graphics.Rect;

import com.elreto.diplus.safe.CarBridge;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;
import com.elreto.diplus.cmd.CarCommand;
import com.elreto.diplus.cmd.ParkedScreenCommand;
import com.elreto.diplus.logic.DisplayTopologySnapshot;
import com.elreto.diplus.service.P2000Service;
import app.calverel.ServiceActionRunner;
import com.elreto.diplus.so.FisheyeMeshBuilder;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import app.tordedex.DewarpConfig;
import app.command.CommandListener;
import app.command.NextStepTask;
import app.command.ObjectEnvelope;
import app.command.RunnerDelegate;
import config.ConfigHolder;
import events.BridgeModeTask;
import app.byd.EventIds;
import input.InputInjector;
import scheduling.Scheduler;
import navigation.Navigator;
import network.HttpClient;
import vpd.VpdWriter;
import dispatch.ButtonClickListener;
import app.util.AppUtils;
import app.util.SystemConstants;
import wake.WakeSession;
import wake.WakeTimeout;

/**
 * 领域命令语义。
 */
public final class PersistentCommandHost implements CommandListener {
    /**
     * Every CommandListener method below forwards to this delegate unchanged.
     */
    public final RunnerDelegate dispatcher;

    public PersistentCommandHost(P2000Service service, AgentRequestDispatcher commandSink, ConfigHolder session,
            HttpClient dialog, Navigator configSource, Runnable primaryAction,
            Runnable stopAction, Runnable enableAction, Runnable disableAction,
            VpdWriter taskRunner, WakeController lightPresenter) {
        // The same session object is also stored in Port's Scheduler-typed field, so the
        // ConfigHolder passed in must also be a Scheduler.
        this.dispatcher = new RunnerDelegate(service.settings, service.carBridge, session, dialog,
                configSource,
                new Port(service, commandSink, session, primaryAction, stopAction, enableAction,
                        disableAction, taskRunner, lightPresenter),
                new ServiceActionRunner(service, 0));
    }

    /** 把领域语义接到执行层 */
    public static final class Port implements RunnerDelegate.HostActions {
        public final P2000Service service;
        public final AgentRequestDispatcher commandSink;
        public final Scheduler session;
        public final Runnable primaryAction;
        public final Runnable stopAction;
        public final Runnable enableAction;
        public final Runnable disableAction;
        public final VpdWriter taskRunner;
        public final WakeController lightPresenter;
        /**
         * With accessOrder set to true, both get and put count as an access, so the map evicts the
         * least recently used grid first. The map is not synchronized itself, so every read and
         * write in this class locks on it.
         */
        public final Map<String, FisheyeGridParam> gridCache =
                new LinkedHashMap<String, FisheyeGridParam>(16, 0.75f, true) {
                    @Override
                    public boolean removeEldestEntry(Map.Entry<String, FisheyeGridParam> eldest) {
                        // When a put raises the size to 17, the eldest entry is dropped, which
                        // keeps the cache at 16 grids.
                        return size() > 16;
                    }
                };

        public Port(P2000Service service, AgentRequestDispatcher commandSink, ConfigHolder session,
                Runnable primaryAction, Runnable stopAction, Runnable enableAction,
                Runnable disableAction, VpdWriter taskRunner, WakeController lightPresenter) {
            this.service = service;
            this.commandSink = commandSink;
            this.session = session;
            this.primaryAction = primaryAction;
            this.stopAction = stopAction;
            this.enableAction = enableAction;
            this.disableAction = disableAction;
            this.taskRunner = taskRunner;
            this.lightPresenter = lightPresenter;
        }

        public void dispatchRequest(int requestCode, int resultCode, int argument, int extraArgument,
                long dataLong, double y, double x, String text, String payload) {
            // Requests sent through this method with codes 3, 5, 6 or 9 end the wake session with
            // false before they are submitted. refreshView and sendCommandArgs call submitRequest
            // directly, so they skip this step even though they use codes 9 and 6.
            if (requestCode == 6 || requestCode == 9 || requestCode == 3 || requestCode == 5) {
                lightPresenter.wakeSession.end(false);
            }
            // The last two slots carry an int array and a continuation. Only sendCommandArgs and
            // waitForInput fill them, and both call submitRequest directly.
            commandSink.submitRequest(requestCode, resultCode, argument, extraArgument,
                    dataLong, y, x, text, payload, null, null);
        }

        /**
         * Zero-fills every argument, so a caller that needs only a code pair still passes through
         * the wake-session check above.
         */
        public void dispatchSimple(int requestCode, int resultCode) {
            dispatchRequest(requestCode, resultCode, 0, 0, 0L, 0.0, 0.0, null, null);
        }

        @Override
        public void setNamedValue(int count, String key) {
            // The key is appended verbatim. For example, count 0 with key "100 200" runs "input
            // tap 100 200", and any other count runs "input swipe 100 200".
            String command = (count == 0 ? "input tap " : "input swipe ") + key;
            service.runCommand(command);
        }

        @Override
        public void startListening() {
            // Request 9, sub-code 3. Because it is code 9, it ends the wake session before it is
            // submitted.
            dispatchSimple(9, 3);
        }

        @Override
        public void clearPendingActions() {
            dispatchSimple(9, 2);
        }

        @Override
        public void reloadConfig() {
            dispatchSimple(6, 11);
        }

        @Override
        public void pauseMedia() {
            dispatchSimple(5, 4);
        }

        @Override
        public void resetState() {
            // Sends the literal "lightOff" over the same runCommand channel that setNamedValue and
            // displayText use.
            service.runCommand("lightOff");
        }

        @Override
        public void releaseLock() {
            dispatchSimple(9, 4);
        }

        @Override
        public void stopTimers() {
            stopAction.run();
        }

        @Override
        public void restartApp() {
            primaryAction.run();
        }

        @Override
        public void openAppNamed(String name) {
            dispatchRequest(3, 0, 0, 0, 0L, 0.0, 0.0, name, null);
        }

        @Override
        public void closeDialog() {
            // Code 1 is not in the wake-session list, so this can go straight to submitRequest
            // with no difference in effect.
            commandSink.submitRequest(1, 3, 0, 0, 0L, 0.0, 0.0, null, null, null, null);
        }

        @Override
        public void showToast(String text) {
            dispatchRequest(2, 0, 0, 0, 0L, 0.0, 0.0, text, null);
        }

        @Override
        public void hideLoading() {
            service.hideLoading();
        }

        @Override
        public void setBrightness(int brightness) {
            synchronized (gridCache) {
                String prefix = brightness + "|";
                // The prefix ends with the separator, so it matches only the first key field,
                // which moveTo fills with position. For example, argument 3 removes
                // "3|1920x1080|..." but keeps "13|...". The removal goes through the keySet view,
                // so it changes the map itself.
                gridCache.keySet().removeIf(key -> key.startsWith(prefix));
            }
            dispatchRequest(6, 2, brightness, 0, 0L, 0.0, 0.0, null, null);
        }

        @Override
        public void setLocked(boolean locked) {
            dispatchSimple(7, locked ? 1 : 0);
        }

        @Override
        public void finishActivity() {
            dispatchSimple(9, 1);
        }

        @Override
        public void setVisible(boolean visible) {
            // The flag travels as 1 or 0 in the argument slot.
            dispatchRequest(9, 5, visible ? 1 : 0, 0, 0L, 0.0, 0.0, null, null);
        }

        @Override
        public void setPosition(int target, int value) {
            service.setState(target, value);
        }

        @Override
        public void selectTab(int target) {
            // Passes -1 as the display, where setRange resolves a real display index first.
            InputInjector.injectKey(target, 0, -1);
        }

        @Override
        public void setVolumeLevel(int level) {
            dispatchRequest(5, 1, level, 0, 0L, 0.0, 0.0, null, null);
        }

        @Override
        public void setMuted(boolean muted) {
            service.setMuted(muted);
        }

        @Override
        public void refreshView() {
            // Goes straight to submitRequest with the current screenId as text, so this code-9
            // request leaves the wake session alone.
            commandSink.submitRequest(9, 6, 0, 0, 0L, 0.0, 0.0, service.status.screenId, null, null, null);
        }

        @Override
        public void confirmWith(boolean confirmed, Object payload) {
            // A confirmation carries the active panel in the long slot, and if no panel is active
            // (negative value), nothing is sent. A rejection always sends position 0, argument 0
            // and a null payload.
            int position = confirmed ? service.activePanel : 0;
            if (!confirmed || position >= 0) {
                dispatchRequest(6, 14, confirmed ? 1 : 0, 0,
                        position, 0.0, 0.0, null,
                        confirmed ? ObjectEnvelope.encode(payload) : null);
            }
        }

        @Override
        public void waitForInput(String prompt, NextStepTask continuation) {
            // The continuation rides in the final slot, so whoever handles the request can resume
            // it after input arrives.
            commandSink.submitRequest(1, 2, 0, 0, 0L, 0.0, 0.0, prompt, null, null, continuation);
        }

        @Override
        public void showNotice(String text) {
            service.showNotice(text);
        }

        @Override
        public void setTitle(String title) {
            dispatchRequest(6, 10, 0, 0, 0L, 0.0, 0.0, title, null);
        }

        @Override
        public void displayText(String text) {
            service.runCommand(text);
        }

        @Override
        public void playVoice(String path, boolean blocking) {
            // A blocking voice goes out with SystemConstants.streamNavi as its argument, and a
            // non-blocking one with -1.
            commandSink.submitRequest(1, 0, blocking
                    ? SystemConstants.streamNavi : -1,
                    0, 0, 0.0, 0.0, path, null, null, null);
        }

        @Override
        public void setRange(int panel, int strength) {
            // Assumes nodeIds (display ids) and linkIds (panel indices) are parallel arrays of equal length. An id that
            // is not found leaves display at -1, and no key is injected.
            DisplayTopologySnapshot snapshot = service.displayTopology;
            // 按显示 id 查找对应的屏幕序号，找不到则不注入。
            int display = -1;
            // The scan stops at the first match, so if a display id appears twice, only its first
            // panel index is used.
            for (int index = 0; index < snapshot.nodeIds.length; index++) {
                if (snapshot.nodeIds[index] == panel) {
                    display = snapshot.linkIds[index];
                    break;
                }
            }
            if (display >= 0) {
                InputInjector.injectKey(strength, 0, display);
            }
        }

        @Override
        public boolean matchKey(int expected, int count, String cancelEvent) {
            // The boolean comes from the result's isSuccess, not from the key values.
            return service.media.dispatchKey(expected, count, cancelEvent)
                    .isSuccess();
        }

        @Override
        public void moveCursor(int width, int height, double radius, double thickness, String color, Object points) {
            int action;
            String arguments = null;
            String payload = null;
            // The first argument selects the operation. Cases 0, 1, 2, 11, 13 and 14 dispatch and
            // return at once. Cases 10, 12 and 15 set an action and fall through to the shared
            // dispatch at the end. Any other value sends nothing.
            switch (width) {
                case 0:
                    payload = ObjectEnvelope.encode(points);
                    // Here radius travels in the y slot and color in the text slot, and height is
                    // ignored.
                    dispatchRequest(6, 3, 0, 0, 0L, radius, 0.0, color, payload);
                    return;
                case 1:
                    dispatchRequest(6, 4, 0, 0, 0L, 0.0, 0.0, color, null);
                    return;
                case 2:
                    dispatchSimple(6, 5);
                    return;
                case 10:
                    action = 6;
                    payload = ObjectEnvelope.encode(points);
                    break;
                case 11:
                    dispatchRequest(6, 7, height, 0, 0L, 0.0, 0.0, null, null);
                    return;
                case 12:
                    action = 8;
                    arguments = color;
                    // Case 12 zeroes both doubles and moves color into the text slot, so the
                    // caller's radius and thickness are dropped.
                    radius = 0.0;
                    thickness = 0.0;
                    break;
                case 13:
                    dispatchRequest(6, 9, height, 0, 0L, 0.0, 0.0, color, null);
                    return;
                case 14:
                    dispatchRequest(6, 12, height, 0, 0L, 0.0, 0.0, null, null);
                    return;
                case 15:
                    action = 15;
                    radius = 1.0;
                    thickness = 0.0;
                    break;
                default:
                    return;
            }
            // For example, width 10 and height 4 send (6, 6, 4, 0, 0L, radius, thickness, null,
            // the encoded points).
            dispatchRequest(6, action, height, 0, 0L, radius, thickness, arguments, payload);
        }

        @Override
        public void setScreenOn(boolean screenOn) {
            CarBridge bridge = service.carBridge;
            // Turning the screen on maps to bridge mode 5 and turning it off to mode 0, run
            // through SafeRunner.
            int mode = screenOn ? 5 : 0;
            SafeRunner.runQuietly(new BridgeModeTask(bridge, mode, 0));
        }

        @Override
        public void setEnabledState(boolean enabled) { (enabled ? enableAction : disableAction).run(); }

        @Override
        public void flushLog() {
            P2000Service p = this.service;
            int position = p.activePanel;
            // With no active panel (negative value), nothing is captured.
            if (position < 0) return;
            boolean backCamera = p.getData().camera == EventIds.REAR;
            // 抓取一帧存为 JPEG
            File shotDir = new File(
                    new File(p.storage.rootDir, "screenshot"),
                    "pano.jpg");
            // Only the "screenshot" parent directory is created here. Every call targets the same
            // pano.jpg path at 2560 by 1440.
            AppUtils.ensureDirectory(shotDir.getParentFile());
            p.captureFrame(shotDir.getPath(),
                    position,
                    backCamera ? 0 : -1,
                    2560, 1440);
        }

        @Override
        public void setPageCount(int packedTime) {
            // 高位为开始小时，中间字节为开始分钟，低字节为应用小时。
            Intent intent = new Intent("com.byd.smartcharge.plan");
            // For example, packedTime 0x00160503 gives start hour 22, minute 5 and apply hour 3.
            // The start hour takes every bit above bit 15, because that shift is not masked.
            intent.putExtra("time_start_hour", packedTime >> 16);
            intent.putExtra("time_start_min", packedTime >> 8 & 0xff);
            intent.putExtra("time_apply_hour", packedTime & 0xff);
            intent.putExtra("plan_switch", 1);
            intent.putExtra("repeat_mode", 127);
            service.appContext.sendBroadcast(intent);
            ButtonClickListener task = new ButtonClickListener(7, this, intent);
            // The same intent goes to a ButtonClickListener that the session scheduler runs 500 ms
            // after the broadcast.
            session.schedule(task, 500L);
        }

        @Override
        public void setStatus(int status) {
            P2000Service p = this.service;
            // The status is stored as a decimal string under the service's monitor, the same lock
            // selectItem uses.
            synchronized(p) { p.saveSetting("StallSentry", Integer.toString(status)); }
        }

        @Override
        public void sendCommandArgs(String actionName, int value, int[] arguments) { this.commandSink.submitRequest(6,
                13, value, 0, 0L, 0.0, 0.0, actionName, null, arguments, null); }

        @Override
        public void selectItem(int percent) {
            P2000Service p = this.service;
            synchronized(p) {
                p.saveSetting("PanoramaCdrMode", Integer.toString(percent));
            }
        }

        @Override
        public void showMessageAt(int level, int action, String content) {
            P2000Service p = this.service;
            // Level 0 shows the content, and level 1 sets state 5 to action and ignores the
            // content. Any other level does nothing.
            if (level == 0) p.showMessage(0, content);
            else if (level == 1) p.setState(5, action);
        }

        @Override
        public void applyParkedCommand(boolean granted, ParkedScreenCommand command, String reason) {
            WakeController presenter = this.lightPresenter;
            if (granted) {
                // Ends the session with true, while the generic dispatch path ends it with false.
                presenter.wakeSession.end(true);
            } else if (command == null) {
                presenter.notifyUser("熄火亮屏拒绝：" + reason);
            } else {
                WakeSession wakeSession = presenter.wakeSession;
                WakeSession.Listener listener;
                String message;
                // The session's listener is cast to WakeController here and below, so it must be
                // one. A nonzero state refuses the wake without touching the pending request.
                if (((WakeController) wakeSession.listener).queryState() != 0) {
                    listener = wakeSession.listener;
                    message = "熄火亮屏拒绝：车辆未熄火或电源状态不可用";
                } else {
                    // Any earlier request is cancelled, and the new one is stored as pending
                    // before submission, so the session holds the request whose token goes out in
                    // the long slot.
                    wakeSession.cancel();
                    WakeSession.Request request = new WakeSession.Request(command);
                    wakeSession.pending = request;
                    WakeController controller = (WakeController) wakeSession.listener;
                    // 显示服务可用且亮屏请求已送出时，挂一个超时等待结果。
                    if (controller.service.getMainService() != null
                            && controller.telemetry.submitRequest(9, 21, 0, 0, request.token, 0.0, 0.0, null,
                                    ObjectEnvelope.encode(command), null, null)) {
                        // A successful submit arms a 10-second WakeTimeout and returns without
                        // notifying the user. The result or the timeout then settles the request.
                        wakeSession.timeout = wakeSession.scheduler.schedule(
                                new WakeTimeout(wakeSession, request, 2), 10000L);
                        return;
                    }
                    // If the main service is missing or submitRequest returns false, the pending
                    // request is cleared so no stale request stays behind the failure message.
                    wakeSession.pending = null;
                    listener = wakeSession.listener;
                    message = "熄火亮屏失败：显示服务不可用";
                }
                ((WakeController) listener).notifyUser(message);
            }
        }

        @Override
        public void moveTo(int position, int lineType, double cropHighPx, double cropLowPx, Object payload) {
            int panelIndex = this.service.activePanel;
            // Without an active panel, no geometry can be looked up and nothing is dispatched.
            if (panelIndex < 0) return;
            if (payload instanceof Rect[]) {
                Rect[] precomputedCoords = (Rect[]) payload;
                // 前两项为裁剪区与点选区，后两项用于把恒等网格做四边形变形。
                if (precomputedCoords.length >= 4
                        && precomputedCoords[2] != null && precomputedCoords[3] != null) {
                    DewarpConfig mc = new DewarpConfig();
                    mc.cropRect = precomputedCoords[0];
                    mc.pointRect = precomputedCoords[1];
                    mc.grid = FisheyeGridParam.identity(2, 2)
                            .warpOutputQuadrilateral(precomputedCoords[2], precomputedCoords[3]);
                    payload = mc;
                }
            }
            // 需要校正时在这里补原生网格，并按几何参数缓存。
            if (payload instanceof DewarpConfig) {
                DewarpConfig mc = (DewarpConfig) payload;
                // Only configs that still name a dewarp mode need a mesh. A config that arrives
                // with a ready grid skips to the edge-line warp.
                if (mc.dewarp != null) {
                    int[] geom = this.service.panelSize(panelIndex);
                    // A missing panel size aborts the whole move, so no request is sent.
                    if (geom == null) return;
                    try {
                        float aspect = (float) geom[0] / geom[1];
                        String dewarpMode = mc.dewarp;
                        boolean hdr = this.service.status.hdr;
                        // For example, position 2, a 1920x1080 panel, hdr off and mode "m" give
                        // "2|1920x1080|<aspect bits>|false|m". The leading position field is what
                        // setBrightness matches on.
                        String gridCacheKey = position + "|" + geom[0] + "x" + geom[1] + "|" + Float.floatToIntBits(aspect) + "|" + hdr + "|" + dewarpMode;
                        synchronized (this.gridCache) {
                            mc.grid = this.gridCache.get(gridCacheKey);
                        }
                        // The mesh is built outside the lock. Two threads that miss on the same
                        // key may both build it, and the later put replaces the earlier one.
                        if (mc.grid == null) {
                            FisheyeMeshBuilder.MeshData meshData =
                                    FisheyeMeshBuilder.buildMesh(dewarpMode,
                                            this.service.storage.meshDir.getAbsolutePath(),
                                            Math.floorMod(position - 1, 4),
                                            geom[0], geom[1], aspect, hdr);
                            // Every built mesh becomes a 33 by 19 grid from the builder's vertex
                            // arrays.
                            mc.grid = new FisheyeGridParam(
                                    33,
                                    19,
                                    meshData.vertices, meshData.auxVertices);
                            synchronized (this.gridCache) {
                                this.gridCache.put(gridCacheKey, mc.grid);
                            }
                        }
                        // Clearing the mode marks the config as resolved, so the encoded payload
                        // carries the grid rather than the mode name.
                        mc.dewarp = null;
                    } catch (Throwable t) {
                        return;
                    }
                }
            }
            // 上下边线都在时再对网格做一次四边形变形。
            if (payload instanceof DewarpConfig) {
                DewarpConfig mc = (DewarpConfig) payload;
                // The edge lines are used once and then nulled, so they are not sent along with a
                // grid already warped by them.
                if (mc.grid != null && mc.upLine != null && mc.downLine != null) {
                    mc.grid = mc.grid.warpOutputQuadrilateral(mc.upLine, mc.downLine);
                    mc.upLine = null;
                    mc.downLine = null;
                }
            }
            // Request 6/1 carries position as the argument, lineType as the extra argument, the
            // panel index in the long slot and the two crop values in the double slots.
            this.dispatchRequest(6, 1, position, lineType, panelIndex, cropHighPx, cropLowPx, null, ObjectEnvelope.encode(payload));
        }

        @Override
        public boolean tryRunLocally(String command, boolean needsMedia) {
            // If the call yields no result, FALSE is returned as the default, and the value is
            // unboxed to the primitive return.
            return (Boolean) SafeRunner.callOrDefault(
                    new androidx.navigation.ui.a(this, command, needsMedia, 2),
                    Boolean.FALSE);
        }
    }

    /**
     * Each remaining CommandListener method passes its arguments to the dispatcher unchanged and
     * returns whatever it returns.
     */
    @Override
    public void select(String name) { this.dispatcher.select(name); }

    @Override
    public void register(String name, NextStepTask command) {
        this.dispatcher.register(name, command);
    }

    @Override
    public void remove(String name) { this.dispatcher.remove(name); }

    @Override
    public void clear() { this.dispatcher.clear(); }

    @Override
    public boolean isEnabled(String name, boolean fallbackEnabled) {
        return this.dispatcher.isEnabled(name, fallbackEnabled);
    }

    @Override
    public void setEnabled(String name, boolean enabled) { this.dispatcher.setEnabled(name, enabled); }

    @Override
    public void setFlag(String name, boolean needsKey) { this.dispatcher.setFlag(name, needsKey); }

    @Override
    public boolean apply(CarCommand command, boolean always) {
        return this.dispatcher.apply(command, always);
    }
}

/*
 * Shows, hides or reports the on-screen bounds of one agent action's content on an instrument
 * display, choosing the path by `action.type`. `start`, `stop` and `queryBounds` each switch on
 * the same type codes. When `customBounds` is set, none of them touch windows, and `queryBounds`
 * reports those bounds instead. For type 15, `meterMap` is shared between calls: `start` creates
 * it, and `stop` and `queryBounds` reuse it.
 */
package app.instrument;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import app.command.ObjectEnvelope;
import app.calverel.DispatchConsumer;
import app.display.DisplayRegistry;
import app.display.FloatingDisplayView;
import app.handlers.DispatchTask;
import app.handlers.FloatingWindowBase;
import app.util.DeviceFeatures;

import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.floating.DipWindow;
import com.elreto.diplus.floating.WindowRegistry;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.service.FloatingWindowManager;
import com.elreto.diplus.service.MainService;

public final class InstrumentActionHandler {
  public final String tag;
  public final AgentAction action;
  public final Rect customBounds;
  public MapWindowController meterMap;

  public InstrumentActionHandler(String tag, AgentAction action, Rect bounds) {
    this.tag = tag;
    this.action = action;
    // Copies the caller's Rect so that later changes to it cannot alter the stored bounds.
    this.customBounds = bounds == null ? null : new Rect(bounds);
  }

  /// 启动动作，`target` 必须是有效的 Display。
  public void start(MainService service, Display target) {
    if (target == null || !target.isValid()) throw new IllegalStateException("仪表显示不可用");
    // With fixed custom bounds nothing is shown, although the display was still checked above.
    if (customBounds != null) return;
    FloatingWindowManager windows = service.cameraController;
    switch (action.type) {
      case 1 -> service.showCamera(target, action);
      // The decoded payload is cast directly, so a payload of any other type fails with
      // ClassCastException.
      case 3 -> windows.showFloating(target, action.text, (DipWindow) ObjectEnvelope.decode(action.payload));
      case 6 -> windows.showPanorama(target, action.value, (Rect) ObjectEnvelope.decode(action.payload), (float) action.radius);
      case 14 -> {
        int tordeDex = (int) action.extra;
        Object bounds = ObjectEnvelope.decode(action.payload);
        // A payload that is not a Rect becomes null bounds rather than an error.
        windows.showTordeDex(target, tordeDex, bounds instanceof Rect ? (Rect) bounds : null);
      }
      case 15 -> {
        // The controller is created lazily and kept, so later starts, stops and queries act on the
        // same map window.
        if (meterMap == null) meterMap = new MapWindowController(service);
        MapWindowController map = meterMap;
        // The window is rebuilt only when none exists or it sits on another display; a repeat
        // start on the same display does nothing.
        if (map.window == null || map.display.getDisplayId() != target.getDisplayId()) {
          // Tears down any window on the old display before a new one is built for `target`.
          map.dismiss();
          PackageManager packageManager = map.context.getPackageManager();
          try {
            // Only checks that the map activity resolves; a missing package becomes an
            // IllegalStateException, so no window is created.
            packageManager.getActivityInfo(ComponentName.unflattenFromString("com.byd.automap/com.byd.automap.extra.MeterActivity"), 0);
          } catch (PackageManager.NameNotFoundException exception) {
            throw new IllegalStateException("未安装支持的仪表地图", exception);
          }
          if (map.context.getRemoteHost() == null) throw new IllegalStateException("地图启动服务不可用");
          Point size = new Point(); target.getRealSize(size);
          InstrumentController session = map.context.projector;
          int[] bounds;
          // Picks the source region: a fixed 1920×720 region at the origin, or the map rectangle
          // from the projection config. Both are scaled to the display's real size.
          if (session.isDesayActive()) {
            bounds = DeviceFeatures.scaleRegion(size.x, size.y, 0, 0, 1920, 720);
          } else {
            InstrumentProjectionConfig config = session.config;
            bounds = DeviceFeatures.scaleRegion(size.x, size.y, config.mapX, config.mapY, config.mapWidth, config.mapHeight);
          }
          map.display = target;
          // The scaled array holds x, y, width and height, so {10, 20, 300, 200} becomes Rect(10,
          // 20, 310, 220).
          FloatingDisplayView window = new FloatingDisplayView(target, map.context.uiThread, "dip_MeterMap", map.context.getSystemService(WindowManager.class), PreferenceManager.getDefaultSharedPreferences(map.context), new Rect(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3]), 0f, new MapLaunchTask(map, 1));
          map.window = window;
          // The assignment stores the context in `window.service` before the same value is passed
          // to `init`.
          window.init(0, window.service = map.context);
        }
      }
      // Unknown type codes are rejected here, but `stop` and `queryBounds` ignore them silently.
      default -> throw new IllegalArgumentException("不支持的仪表内容");
    }
  }

  public void stop(MainService service, Display target) {
    if (customBounds != null) return;
    FloatingWindowManager windows = service.cameraController;
    switch (action.type) {
      case 1 -> windows.hideWindow(action.value, target);
      case 3 -> {
        WindowRegistry registry = windows.floatingManager;
        // Holds the registry's map lock so the window cannot be swapped or removed between the
        // lookup and the close.
        synchronized (registry.windows) {
          FloatingWindowBase window = registry.windows.get(action.text);
          // Closes the window only if it is shown on `target`, so the same key on another display
          // stays open.
          if (window != null && window.isShownOn(target)) registry.closeWindow(action.text);
        }
      }
      case 6 -> {
        DisplayRegistry registry = windows.displayRegistry;
        synchronized (registry.displayViews) {
          FloatingWindowBase window = registry.displayViews.get(action.value);
          if (window != null && window.isShownOn(target)) registry.removeDisplay(action.value);
        }
      }
      // 鸟瞰视图窗口键
      case 14 -> windows.hideWindow(-2147483647, target);
      case 15 -> {
        // Dismisses the map whatever `target` is, because the controller tracks only one display.
        if (meterMap != null) meterMap.dismiss();
      }
    }
  }

  public void queryBounds(MainService service, Display target, DispatchConsumer consumer) {
    if (customBounds != null) {
      // Hands out a copy, so the consumer cannot change `customBounds`.
      consumer.accept(new Rect(customBounds));
      return;
    }
    FloatingWindowManager windows = service.cameraController;
    switch (action.type) {
      case 1 -> windows.postToWindow(action.value, target, consumer);
      case 3 -> {
        WindowRegistry registry = windows.floatingManager;
        synchronized (registry.windows) {
          FloatingWindowBase window = registry.windows.get(action.text);
          // If the window is missing or shown elsewhere, no task is posted and `consumer` is never
          // called.
          if (window != null && window.isShownOn(target)) window.post(new DispatchTask(0, window, consumer));
        }
      }
      case 6 -> {
        DisplayRegistry registry = windows.displayRegistry;
        synchronized (registry.displayViews) {
          FloatingWindowBase window = registry.displayViews.get(action.value);
          if (window != null && window.isShownOn(target)) window.post(new DispatchTask(0, window, consumer));
        }
      }
      // 鸟瞰视图窗口键
      case 14 -> windows.postToWindow(-2147483647, target, consumer);
      case 15 -> {
        if (meterMap != null) {
          FloatingWindowBase window = meterMap.window;
          // Unlike types 3 and 6, this does not check that the map window is on `target`.
          if (window != null) window.post(new DispatchTask(0, window, consumer));
        }
      }
    }
  }
}

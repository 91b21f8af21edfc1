package com.elreto.diplus.cmd;

import android.content.Context;
import android.util.Log;

import androidx.camera.core.impl.e;

import com.elreto.diplus.activity.TaskDispatchRunnable;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.usage.RecordListFragment;

import input.KeyPressHandler;
import app.instrument.InstrumentController;
import app.metrics.SessionTimer;
import app.util.KeyMap;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * One runnable type whose kind field picks the behaviour; target, code, param and payload are read
 * differently for each kind.
 */
public final class DeferredTask implements Runnable {
   public final int kind;
   public final Object target;
   public final int code;
   public final long param;
   public final Object payload;

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            ThrottledNotifier notifier = (ThrottledNotifier) target;
            synchronized (notifier) {
               // A newer schedule replaced this one
               if (param != notifier.pendingTime) {
                  return;
               }
               notifier.entry = null;
            }
            // Fired after the lock is released so the callback doesn't run while holding it.
            notifier.notify(code, payload);
            break;
         }
         case 1: {
            InstrumentController controller = (InstrumentController) target;
            DiplusDataService dataService = (DiplusDataService) payload;
            Object modes = null;

            try {
               modes = dataService.getModeList(code);
            } catch (Exception ignored) {
            }

            controller.service.post(new e(controller, param, modes, 6));
            break;
         }
         case 2: {
            PersistentLogicHost host = (PersistentLogicHost) target;
            String text = (String) payload;
            // Updates are dropped while the host is inactive.
            if (host.running) {
               switch (code) {
                  case 0: {
                     Number value = (int) param;
                     host.stateDispatcher.update(1006, value);
                     host.triggerRegistry.onValueChanged(1006);
                     return;
                  }
                  case 1: {
                     // The last two decimal digits and the rest carry two separate values
                     int low = (int) (param % 100L);
                     int high = (int) (param / 100L);
                     boolean lowChanged = host.stateDispatcher.update(2001, low);
                     boolean highChanged = host.stateDispatcher.update(2002, high);
                     // Sends one paired notification when both values change, so listeners aren't
                     // notified twice.
                     if (lowChanged && highChanged) {
                        host.triggerRegistry.notifyChangedPair(2001, 2002);
                     } else if (lowChanged) {
                        host.triggerRegistry.onValueChanged(2001);
                     } else if (highChanged) {
                        host.triggerRegistry.onValueChanged(2002);
                     }
                     SessionTimer detector = host.detector;
                     if (detector.started) {
                        SessionTimer.MetricSource history = detector.source;
                        // Nothing is reported while both values are below the threshold.
                        if (low < history.getDepth() && high < history.getDepth()) {
                           return;
                        }
                        long now = history.getDeadline();
                        // Limits reports to one per 120 s and waits until 30 s of history exists.
                        if (now - detector.lastReportTime <= 120000L || !history.isEnabled() || now - history.getTimestamp() <= 30000L) {
                           return;
                        }
                        int firstCount = history.getCount();
                        int secondCount = history.getMinLevel();
                        SessionTimer.PeakResult result = new SessionTimer.PeakResult(false, 0, 0);
                        // When both counts are zero no evaluation is done, and the report goes out
                        // with the NONE result.
                        if (firstCount > 0 || secondCount > 0) {
                           // Look back at most two minutes, but not into the first 30 s of data
                           long from = Math.max(now - 120000L, history.getTimestamp() + 30000L);
                           SessionTimer.MetricSource current = detector.source;
                           result = current.createResult(from, now, firstCount, current.getCapacity(), secondCount, history.getMaxLevel());
                           if (!result.matched) {
                              return;
                           }
                        }
                        // Recorded only when a report is actually sent, which starts the 120 s
                        // quiet period.
                        detector.lastReportTime = now;
                        int count = result.ratio;
                        detector.listener.onWindow(low, high, result.peak, count);
                     }
                     return;
                  }
                  case 3:
                     host.stateDispatcher.update(2003, param);
                     // Null text is stored as an empty string.
                     host.stateDispatcher.update(2004, text == null ? "" : text);
                     host.triggerRegistry.notifyChangedPair(2003, 2004);
                     return;
                  case 4: {
                     Number value = param;
                     host.stateDispatcher.update(2005, value);
                     host.triggerRegistry.onValueChanged(2005);
                     return;
                  }
                  case 5:
                     host.stateDispatcher.update(2006, param);
                     host.stateDispatcher.update(2007, text == null ? "" : text);
                     host.triggerRegistry.notifyChangedPair(2006, 2007);
                     return;
                  case 1000: {
                     int state = (int) param;
                     Integer value = state;
                     host.stateDispatcher.update(2008, value);
                     host.triggerRegistry.onValueChanged(2008);
                     SessionTimer detector = host.detector;
                     if (detector.started) {
                        SessionTimer.MetricSource history = detector.source;
                        // Signals a stop only while tracking, in state 3, with the latest value at
                        // zero and an average below 10.
                        if (history.isActive() && state == 3 && history.getRatio() == 0.0 && history.getAverage() < 10.0) {
                           detector.listener.onIdle();
                           return;
                        }
                     }
                     return;
                  }
                  default:
                     return;
               }
            }
            break;
         }
         case 3:
            ((ModernSystemSettingsDialogFragment.CommandStatusPoller)target).queryUntilDone(param, code + 1, (Consumer)payload);
            break;
         case 4: {
            RecordListFragment fragment = (RecordListFragment) target;
            List items = null;

            try {
               items = fragment.loadItemsSince(param);
               if (items == null) {
                  // A null result counts as no items, but after an exception items stays null and
                  // that null is still posted.
                  items = Collections.emptyList();
               }
            } catch (Throwable error) {
               Log.e("diplus", "Failed to load modern vehicle history", error);
            }

            fragment.uiHandler.post(new TaskDispatchRunnable(fragment, code, items, false, 2));
            break;
         }
         default: {
            KeyPressHandler handler = (KeyPressHandler) target;
            KeyMap.KeyBinding binding = (KeyMap.KeyBinding) payload;
            synchronized (handler) {
               // Stale presses are ignored: either nothing is pending, or a newer press has
               // replaced this one.
               if (!handler.pending || param != handler.pressId) {
                  return;
               }
               handler.pending = false;
               handler.pendingTask = null;
            }
            // The callback runs only if the binding's secondary action isn't active.
            if (!binding.singleTap.advance()) {
               handler.callback.accept(code);
            }
         }
      }
   }

   public DeferredTask(Object target, long param, int code, Object payload, int kind) {
      this.kind = kind;
      this.target = target;
      this.param = param;
      this.code = code;
      this.payload = payload;
   }

   /**
    * Carries a host value update; code picks which variables change.
    */
   public DeferredTask(PersistentLogicHost host, int code, long param, String text) {
      this.kind = 2;
      this.target = host;
      this.code = code;
      this.param = param;
      this.payload = text;
   }

   /**
    * The context is stored as the payload but isn't read when the task runs.
    */
   public DeferredTask(RecordListFragment fragment, int code, Context context, long since) {
      this.kind = 4;
      this.target = fragment;
      this.code = code;
      this.payload = context;
      this.param = since;
   }

   public DeferredTask(InstrumentController controller, DiplusDataService dataService, int code, long param) {
      this.kind = 1;
      this.target = controller;
      this.payload = dataService;
      this.code = code;
      this.param = param;
   }
}

package trigger;

import android.util.SparseArray;

import com.elreto.diplus.cmd.CTriggerConfItem;
import com.elreto.diplus.cmd.Condition;
import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.diplus.cmd.ThrottledNotifier;
import com.elreto.diplus.cmd.TriggerCommandCollector;
import com.elreto.diplus.cmd.TriggerConfItem;
import com.elreto.diplus.cmd.TriggerConfStore;
import com.elreto.diplus.cmd.TriggerConfStore2;
import com.elreto.diplus.safe.DiplusBYDDataByApi;

import concurrency.AppScheduler;
import lifecycle.Startable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

/**
 * The trigger engine. While started, every enabled trigger rule of both stores is indexed by the
 * signal ids it reads; when one of those signals changes (onValueChanged) or a clock field ticks
 * (onValue), the rules under that id are evaluated and a rule whose condition turned true sends
 * its command, one that turned false its else-command, to the callback with the signal id.
 */
public final class IntValueListener implements Startable, CommandResolver {
    public final TriggerConfStore2 triggerStore;
    public final TriggerConfStore triggerV2Store;
    public final AppScheduler scheduler;
    public final BooleanSupplier enabled;
    public final BiConsumer<Integer, String> callback;
    public SparseArray<ArrayList<ThrottledNotifier>> triggersById = new SparseArray<>();
    public volatile boolean running;

    public IntValueListener(TriggerConfStore2 triggerStore, TriggerConfStore triggerV2Store, AppScheduler scheduler,
                            BooleanSupplier enabled, BiConsumer<Integer, String> callback) {
        this.triggerStore = triggerStore;
        this.triggerV2Store = triggerV2Store;
        this.scheduler = scheduler;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public final ConditionContext context() {
        return ConditionContext.getInstance();
    }

    /** Rebuilds the index from the stores as they are now. */
    public final synchronized void reload() {
        SparseArray<ArrayList<ThrottledNotifier>> byId = new SparseArray<>();
        synchronized (triggerStore.lock) {
            if (triggerStore.triggers != null) {
                triggerStore.triggers.forEach((name, item) -> addRule(byId, item));
            }
        }
        synchronized (triggerV2Store.lock) {
            if (triggerV2Store.triggerConfs != null) {
                triggerV2Store.triggerConfs.forEach((name, conf) -> {
                    if (conf != null && conf.isEnable() && conf.condition != null && conf.condition.items != null) {
                        conf.condition.items.forEach(new TriggerCommandCollector(byId, conf, this, callback, new ThrottledNotifier.ValueHolder()));
                    }
                });
            }
        }
        triggersById = byId;
    }

    public final void addRule(SparseArray<ArrayList<ThrottledNotifier>> byId, TriggerConfItem item) {
        if (item == null || !item.isEnable() || item.id < 0) {
            return;
        }
        final Condition condition = item.condition;
        ThrottledNotifier notifier = new ThrottledNotifier(item.cmd, item.elseCmd, true, 0L, 0L, scheduler, callback) {
            @Override
            public int selectorIndex() {
                if (condition == null) {
                    return 1;
                }
                return condition.test(context()) ? 1 : 0;
            }
        };
        ArrayList<ThrottledNotifier> list = byId.get(item.id);
        if (list == null) {
            list = new ArrayList<>();
            byId.put(item.id, list);
        }
        list.add(notifier);
    }

    /** The ids of all signals the started rules listen to. */
    public final synchronized HashSet<Integer> collectSignals() {
        HashSet<Integer> ids = new HashSet<>();
        SparseArray<ArrayList<ThrottledNotifier>> byId = triggersById;
        for (int i = 0; i < byId.size(); i++) {
            ids.add(byId.keyAt(i));
        }
        return ids;
    }

    public final void onValueChanged(int id) {
        onValueChanged(id, new Object());
    }

    /** Two signals one event sets together are one change, so a rule on both sends once. */
    public final void notifyChangedPair(int first, int second) {
        Object change = new Object();
        onValueChanged(first, change);
        onValueChanged(second, change);
    }

    public final void onValueChanged(int id, Object change) {
        if (!running || (enabled != null && !enabled.getAsBoolean())) {
            return;
        }
        ArrayList<ThrottledNotifier> list = triggersById.get(id);
        if (list == null) {
            return;
        }
        // One object per change: a rule's notifiers share a holder, so a rule with several items
        // on this signal sends once for the change.
        for (ThrottledNotifier notifier : list) {
            notifier.notify(id, change);
        }
    }

    /** A clock field (month, day, hour, minute, second) took a new value. */
    public final void onValue(int id) {
        onValueChanged(id);
    }

    @Override
    public final synchronized void start() {
        if (running) {
            return;
        }
        reload();
        running = true;
        // The car's readings: a reading's change (the model's notifyChange id) is a change of that item.
        if (ConditionContext.getInstance().vehicleAccess.dataListener instanceof DiplusBYDDataByApi data) {
            (model = data).registerListener(readingListener);
        }
    }

    public DiplusBYDDataByApi model;
    public final Runnable readingListener = this::onReading;

    public final void onReading() {
        int id = model.eventId;
        if (scheduler != null) scheduler.schedule(() -> onValueChanged(id), 0L); else onValueChanged(id);
    }

    @Override
    public final synchronized void stop() {
        running = false;
        if (model != null) model.unregisterListener(readingListener);
        triggersById = new SparseArray<>();
    }
}

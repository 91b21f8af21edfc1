package keyinput;

import android.view.KeyEvent;

import app.util.KeyMap;
import com.elreto.diplus.service.KeyDownController;
import com.elreto.diplus.service.MainService;
import concurrency.AppScheduler;
import scheduling.Scheduler;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.IntConsumer;

/**
 * Routes the keys the key service sees to the bindings of the key map (keydown_N and
 * keydown_N_double): a key with a double-press binding waits DOUBLE_PRESS_MS for a second press,
 * a key without one runs its single-press commands at once. A bound key whose commands are not
 * taken is handed to passThrough, so it still reaches the system.
 */
public final class KeyRouter implements AutoCloseable {
    public static final long DOUBLE_PRESS_MS = 350L;

    public final AppScheduler scheduler;
    public final Function<Collection<String>, Boolean> commands;
    public final IntConsumer passThrough;

    private int pendingKey = -1;
    private long pendingTime;
    private Scheduler.CancellableTask pendingTask;
    private boolean closed;

    public KeyRouter(AppScheduler scheduler, Function<Collection<String>, Boolean> commands, IntConsumer passThrough) {
        this.scheduler = scheduler;
        this.commands = commands;
        this.passThrough = passThrough;
    }

    /** Returns true when the key is bound and so taken from the system. */
    public final synchronized boolean handleKey(int code, int action, long eventTime) {
        if (closed) return false;
        KeyMap.KeyBinding binding = bindingOf(code);
        if (binding == null) return false;
        if (action != KeyEvent.ACTION_UP) return true;
        if (binding.doubleTap.commands.isEmpty()) {
            runSingle(binding, code);
            return true;
        }
        if (pendingKey == code && eventTime - pendingTime <= DOUBLE_PRESS_MS) {
            cancelPending();
            if (!run(binding.doubleTap)) passThrough.accept(code);
            return true;
        }
        cancelPending();
        pendingKey = code;
        pendingTime = eventTime;
        pendingTask = scheduler.schedule(() -> {
            synchronized (KeyRouter.this) {
                if (closed || pendingKey != code) return;
                pendingKey = -1;
                pendingTask = null;
            }
            runSingle(binding, code);
        }, DOUBLE_PRESS_MS);
        return true;
    }

    private void runSingle(KeyMap.KeyBinding binding, int code) {
        if (!run(binding.singleTap)) passThrough.accept(code);
    }

    /** Hands the cycle's next command to the service; false when there is none or it was not taken. */
    private boolean run(KeyMap.CommandCycle cycle) {
        Collection<String> command;
        synchronized (cycle.commands) {
            if (cycle.commands.isEmpty()) return false;
            command = cycle.commands.get(cycle.index);
            cycle.index = cycle.index >= cycle.commands.size() - 1 ? 0 : cycle.index + 1;
        }
        return Boolean.TRUE.equals(commands.apply(command));
    }

    private static KeyMap.KeyBinding bindingOf(int code) {
        MainService service = MainService.instance;
        KeyDownController input = service == null ? null : service.inputState;
        // With key control switched off (keydown_enable) no key is taken: each reaches the system.
        KeyMap keyMap = input == null || !input.enabled ? null : input.keyMap;
        if (keyMap == null) return null;
        synchronized (keyMap) {
            KeyMap.KeyBinding binding = keyMap.get(code);
            if (binding == null || (binding.singleTap.commands.isEmpty() && binding.doubleTap.commands.isEmpty())) {
                return null;
            }
            return binding;
        }
    }

    private void cancelPending() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        pendingKey = -1;
    }

    @Override
    public final synchronized void close() {
        closed = true;
        cancelPending();
    }
}

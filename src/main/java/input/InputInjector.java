package input;

import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.elreto.diplus.safe.SafeRunner;

/**
 * Injects key events through InputManagerGlobal or, where that is not available,
 * through InputManager. If neither can be set up, events are dropped.
 */
public final class InputInjector {

    /**
     * Null until the first injection; after that it always holds a sink, at worst one that drops
     * every event and returns false.
     */
    public static EventSink sink;

    public static void injectKey(int keyCode, int metaState, int displayId) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the pair reads as a single instant key press.
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0,
                metaState, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD);
        KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0,
                metaState, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD);

        // -1 means no target display, so the events keep their default display.
        if (displayId != -1) {
            down.setDisplayId(displayId);
            up.setDisplayId(displayId);
        }

        // Setup is tried once: a failed lookup leaves the dropping sink in place, so later calls
        // do not retry.
        if (sink == null) {
            SafeRunner.runQuietly(InputInjector::useGlobalInput);
            if (sink == null) SafeRunner.runQuietly(InputInjector::useInputManager);
            if (sink == null) sink = event -> false;
        }

        if (sink != null) {
            sink.dispatch(down);
            sink.dispatch(up);
        }
    }

    public static boolean injectWithManager(InputManager mgr, KeyEvent event) {
        // Async mode returns without waiting for the event to be handled, so true only means it
        // was queued.
        return mgr.injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    public static boolean injectWithGlobal(InputManagerGlobal mgr, KeyEvent event) {
        return mgr.injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    public interface EventSink {
        boolean dispatch(KeyEvent event);
    }

    public static void useGlobalInput() {
        InputManagerGlobal global = InputManagerGlobal.getInstance();
        sink = event -> injectWithGlobal(global, event);
    }

    public static void useInputManager() {
        InputManager mgr = InputManager.getInstance();
        sink = event -> injectWithManager(mgr, event);
    }
}

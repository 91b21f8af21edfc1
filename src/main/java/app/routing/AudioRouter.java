package app.routing;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Tracks whether talk audio is being routed to the outside speaker: a player marks the route
 * active while it plays on that stream and not running once it stops. Listeners (the host's
 * speaker control) hear each change.
 */
public class AudioRouter {
    public static final AudioRouter DEFAULT = new AudioRouter();

    public volatile boolean active;
    public volatile boolean running;
    public final CopyOnWriteArrayList<Consumer<Boolean>> listeners = new CopyOnWriteArrayList<>();

    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            running = true;
        }
        notifyListeners();
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (!running) {
            active = false;
        }
        notifyListeners();
    }

    private void notifyListeners() {
        boolean on = active && running;
        for (Consumer<Boolean> listener : listeners) {
            listener.accept(on);
        }
    }
}

package sessions;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The web server's live-stream sessions: the connected clients, the requests waiting for a
 * stream, and which client follows which stream, all worked on the registry's own thread. The
 * host empties it and stops the thread when the web server stops; callers lock on the registry.
 */
public final class SessionRegistry {
    public final HashMap<String, Object> clients = new HashMap<>();
    public final ArrayList<Object> pending = new ArrayList<>();
    public final HashMap<String, String> subscriptions = new HashMap<>();
    public final HandlerThread thread;
    public final Handler handler;
    public boolean running;

    public SessionRegistry() {
        thread = new HandlerThread("LiveSessions");
        thread.start();
        handler = new Handler(thread.getLooper());
        running = true;
    }
}

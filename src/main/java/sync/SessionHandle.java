package sync;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An open session with a cast device, by the device's uuid. An agent action sent to it goes out
 * as its type, the number of its parameters and the parameters; a session whose link fails is
 * closed and dropped from the table.
 */
public final class SessionHandle {
    public static final ConcurrentHashMap<String, SessionHandle> sessions = new ConcurrentHashMap<>();

    public final String uuid;
    public final DataOutputStream output;

    public SessionHandle(String uuid, DataOutputStream output) {
        this.uuid = uuid;
        this.output = output;
    }

    public final synchronized void sendAction(int type, int[] params) {
        try {
            output.writeInt(type);
            output.writeInt(params == null ? 0 : params.length);
            if (params != null) {
                for (int param : params) {
                    output.writeInt(param);
                }
            }
            output.flush();
        } catch (IOException e) {
            sessions.remove(uuid, this);
            try {
                output.close();
            } catch (IOException ignored) {
            }
        }
    }
}

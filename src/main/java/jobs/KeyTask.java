package jobs;

import com.elreto.diplus.host.persistent.PersistentLogicHost;

/**
 * Runs a command text posted to the host's main thread (postCommand): the text is split into
 * its commands and run by the command runner; force lets it run past the commands' own gates.
 */
public final class KeyTask implements Runnable {
    public final PersistentLogicHost host;
    public final String key;
    public final boolean force;
    public final int kind;

    public KeyTask(PersistentLogicHost host, String key, boolean force, int kind) {
        this.host = host;
        this.key = key;
        this.force = force;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!host.running) {
            return;
        }
        host.commandHost.runScript(key, force, 0);
    }
}

package lifecycle;

/**
 * Starts a fixed list of components in order and stops them in reverse order. A start that fails
 * partway stops the ones already started before the failure is rethrown.
 */
public final class StartableGroup {
    public final Startable[] components;
    public boolean started;

    public StartableGroup(Startable[] components) {
        this.components = components.clone();
    }

    public final synchronized void startAll() {
        if (started) {
            return;
        }
        started = true;
        int index = 0;
        try {
            for (; index < components.length; index++) {
                components[index].start();
            }
        } catch (RuntimeException | Error error) {
            stopRange(index - 1);
            started = false;
            throw error;
        }
    }

    public final synchronized void stopAll() {
        if (!started) {
            return;
        }
        started = false;
        stopRange(components.length - 1);
    }

    private void stopRange(int last) {
        RuntimeException first = null;
        for (int i = last; i >= 0; i--) {
            try {
                components[i].stop();
            } catch (RuntimeException error) {
                if (first == null) {
                    first = error;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }
}

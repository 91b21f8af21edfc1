package gonc;

import java.io.File;

import navigation.Navigator;

/**
 * Where the GONC files of this user live (goncDir, else the shared fallbackDir) and the key the
 * GONC link is configured with. The host configures it at start when GONC is enabled with a key
 * that is not blank, and resets it at stop.
 */
public final class VpdStore implements Navigator {
    public File goncDir;
    public File fallbackDir;
    public String key;
    public boolean compatMode;
    public boolean configured;

    public final synchronized void configure(String key, boolean compatMode) {
        this.key = key;
        this.compatMode = compatMode;
        this.configured = true;
    }

    public final synchronized void reset() {
        this.key = null;
        this.compatMode = false;
        this.configured = false;
    }

    /** The folder the GONC files are read from: the user's own, else the shared one. */
    public final synchronized File directory() {
        File dir = goncDir;
        return dir != null && dir.isDirectory() ? dir : fallbackDir;
    }
}

package status;

/** The latest status snapshot, shared for reporting as JSON. */
public final class StatusStore {
    public static volatile Object current;

    private StatusStore() {
    }
}

/*
 * Supplies the log tag of a RecordingController, chosen by the mode given to the constructor.
 */
package app.calverel;

public final class CdrModeLabel extends RecordingController {
    /**
     * Only compared against 0.
     */
    public final int mode;

    public CdrModeLabel(int i) {
        this.mode = i;
    }

    /**
     * Mode 0 gives "Cdr". Every other value gives "Cdr5".
     */
    @Override
    public final String getLogTag() {
        switch (this.mode) {
            case 0:
                return "Cdr";
            default:
                return "Cdr5";
        }
    }
}

package app.calverel;

public final class CdrModeLabel extends BackgroundKeys {
    public final int variant;

    public CdrModeLabel(int i) {
        this.variant = i;
    }

    /**
     * Variant 0 gives "Cdr". Every other value gives "Cdr5".
     */
    @Override
    public final String getLogTag() {
        switch (this.variant) {
            case 0:
                return "Cdr";
            default:
                return "Cdr5";
        }
    }
}

package app.screen;

import app.events.AacEncoder;

public final class StopTask implements Runnable {

    public final int mode;
    public final AacEncoder target;

    public StopTask(AacEncoder target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    target.stop();
                } catch (Throwable ignored) {
                }
                break;
            default:
                try {
                    target.stop();
                } catch (Throwable ignored) {
                }
                break;
        }
    }
}

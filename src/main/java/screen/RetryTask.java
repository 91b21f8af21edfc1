package screen;

import com.elreto.diplus.safe.SafeRunner;

import app.util.PowerManagerHelper.DisplayControl;

public final class RetryTask implements Runnable {
    public final int kind;
    public final ParkedScreenController owner;
    public final ParkedScreenController.Request request;
    public final boolean force;

    @Override
    public final void run() {
        // force carries through both steps: it decides whether the wake lock is released before
        // showing again.
        boolean lightsOut = force;
        ParkedScreenController.Request request = this.request;
        ParkedScreenController owner = this.owner;
        switch (kind) {
            case 0 -> {
                if (!owner.isCurrent(request)) {
                    return;
                }
                if (owner.screen.queryState() == 0
                        && DisplayControl.getTokenMethod != null
                        && DisplayControl.setPowerModeMethod != null) {
                    // Only attempted when the screen state is 0 and both reflected methods were
                    // found; a failure yields false and is ignored.
                    boolean unused = SafeRunner.callOrDefault(
                            () -> DisplayControl.setDisplayPowerMode(DisplayControl.POWER_MODE_SURFACE),
                            false);
                }
                // Kind 1 runs 700 ms later, giving the display power mode change time to take
                // effect.
                owner.retryTask = owner.scheduler.schedule(
                        new RetryTask(1, request, owner, lightsOut), 700L);
            }
            default -> {
                if (!owner.isCurrent(request)) {
                    return;
                }
                if (lightsOut) {
                    owner.screen.setWakeLock(false);
                    // The lock is dropped first and showing starts 100 ms later through a fresh
                    // beginShow.
                    owner.retryTask = owner.scheduler.schedule(
                            new ParkedScreenTask(owner, request, 0), 100L);
                } else {
                    owner.beginShow(request);
                }
            }
        }
    }

    public RetryTask(int kind, ParkedScreenController.Request request, ParkedScreenController owner, boolean force) {
        this.kind = kind;
        this.owner = owner;
        this.request = request;
        this.force = force;
    }
}

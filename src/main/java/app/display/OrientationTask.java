/*
 * Runnable that reapplies the owner's orientation overlay. Both kind values call applyOrientation,
 * and setLandscape posts it with kind 1.
 */
package app.display;

public final class OrientationTask implements Runnable {
    public final int kind;
    public final ScreenOrientationManager owner;

    public OrientationTask(ScreenOrientationManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ScreenOrientationManager this_ = this.owner;
        switch (kind) {
            case 0: ScreenOrientationManager.applyOrientation(this_);
                break;
            default: ScreenOrientationManager.applyOrientation(this_);
                break;
        }
    }
}

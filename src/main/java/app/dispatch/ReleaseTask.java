/*
 * Runnable that releases one Effect. Kind 0, kind 1 and any other kind all call release in the
 * same way, so the kind passed in does not change the result.
 */
package app.dispatch;

public final class ReleaseTask implements Runnable {
    public final int kind;
    public final Effect resource;

    public ReleaseTask(Effect effect, int i) {
        this.kind = i;
        this.resource = effect;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Effect effect = this.resource;
        switch (i) {
            case 0:
                effect.release();
                return;
            case 1:
                effect.release();
                return;
            default:
                effect.release();
                return;
        }
    }
}

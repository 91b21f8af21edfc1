package keyinput;

/**
 * The panorama key mode of the key accessibility service: state 0 is normal, 1 is the panorama
 * key mode in which the steering keys move the panorama view. Each change is announced with
 * onSync so the floating view follows.
 */
public final class KeyStateMachine {
    public interface Listener {
        void onPress(int key);

        void onRelease(int key);

        void onSync();
    }

    public final Listener listener;
    public volatile int state;

    public KeyStateMachine(Listener listener) {
        this.listener = listener;
    }

    public final void setState(int newState) {
        if (state != newState) {
            state = newState;
            listener.onSync();
        }
    }
}

package keyinput;

/**
 * The air-conditioning key mode of the key accessibility service: state 0 is normal, 1 is the
 * mode in which the steering keys adjust the climate (fan, temperature, AC). Each change is
 * announced with onSync so the floating view follows.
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

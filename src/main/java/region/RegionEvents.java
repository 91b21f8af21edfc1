package region;

/** Region (window) events: a sink takes four values and the time the region started. */
public final class RegionEvents {
    private RegionEvents() {
    }

    public interface Sink {
        void emit(int left, int top, int right, int bottom, long time);
    }
}

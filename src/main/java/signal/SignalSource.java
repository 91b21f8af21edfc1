package signal;

/**
 * Where conditions and subscribers read signal values from: the value of a signal id (absent when
 * unknown) and the last position.
 */
public interface SignalSource {
    /** A source that knows no signal and no position. */
    SignalSource EMPTY = new SignalSource() {
        @Override
        public Optional valueAt(int id) {
            return Optional.EMPTY;
        }

        @Override
        public Range range() {
            return null;
        }
    };

    /** The source used while no host has installed its own. */
    SignalSource DEFAULT = EMPTY;

    Optional valueAt(int id);

    Range range();

    /** A position in micro-degrees: x the longitude, y the latitude. */
    final class Range {
        public final long x;
        public final long y;

        public Range(long x, long y) {
            this.x = x;
            this.y = y;
        }
    }
}

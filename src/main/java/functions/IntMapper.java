package functions;

import java.util.function.ToIntFunction;

/** Unboxes the signal ids collected in sets, for the sorted int arrays sent to the main service. */
public final class IntMapper implements ToIntFunction<Integer> {
    public final int kind;

    public IntMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final int applyAsInt(Integer value) {
        return value;
    }
}

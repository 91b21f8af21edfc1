package functions;

import java.util.function.Predicate;

/**
 * Splits the signal ids the host watches: ids from 1000 up are the main service's status signals
 * (1001 power, 1003, 1005 location, 1009 mode ...), the ids below are the vehicle API's.
 * Kind 12 keeps the status ids (the list sent to the main service); kind 13 matches them too, and
 * is used with removeIf to leave only the vehicle API ids.
 */
public final class SignalFilter implements Predicate<Integer> {
    public static final int STATUS_ID_BASE = 1000;

    public final int kind;

    public SignalFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Integer id) {
        return id != null && id >= STATUS_ID_BASE;
    }
}

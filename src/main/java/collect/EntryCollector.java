package collect;

import java.util.List;
import java.util.function.BiConsumer;

/** Collects the keys (kind 1) or the values (any other kind) of a map walked with forEach. */
public final class EntryCollector implements BiConsumer {
    public final List list;
    public final int kind;

    public EntryCollector(List list, int kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public final void accept(Object key, Object value) {
        list.add(kind == 1 ? key : value);
    }
}

package com.elreto.diplus.host.persistent;

/**
 * A query answered from a data source: running it (MultiTaskRunner kind 19) asks the source for
 * its current data and gives that data's result.
 */
public final class DataQuery {
    /** Where the data comes from. */
    public interface Source {
        Reply getData();
    }

    /** The data a source holds now; result is what a query gives. */
    public static final class Reply {
        public final Object result;

        public Reply(Object result) {
            this.result = result;
        }
    }

    public final Source source;

    public DataQuery(Source source) {
        this.source = source;
    }
}

package app.externalaudio;

import com.elreto.diplus.safe.SafeRunner;

/**
 * Reads one argument of a split command line: kind 5 is the timestamp (milliseconds) given as
 * the third word. A missing or non-numeric word throws, so the caller's fallback applies.
 */
public final class ArgsTask implements SafeRunner.ResultTask<Object> {
    public final String[] args;
    public final int kind;

    public ArgsTask(String[] args, int kind) {
        this.args = args;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        return Long.valueOf(Long.parseLong(args[2].trim()));
    }
}

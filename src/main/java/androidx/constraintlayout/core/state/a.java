package androidx.constraintlayout.core.state;

import com.elreto.diplus.safe.SafeRunner;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * App code (a kind-switch class that an optimizer placed in this library package): each kind is
 * one read of a command argument that may throw, so the caller's fallback applies.
 * Kind 8: the thread-dump filter, a URL-encoded word of the command line.
 */
public final class a implements SafeRunner.ResultTask<Object> {
    public final String argument;
    public final int kind;

    public a(String argument, int kind) {
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public final Object call() throws UnsupportedEncodingException {
        switch (kind) {
            case 8:
                return URLDecoder.decode(argument, "UTF-8");
            default:
                throw new UnsupportedOperationException("kind " + kind);
        }
    }
}

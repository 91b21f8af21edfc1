package app.resource;

import java.io.Closeable;

/** A resource a TimedResource owns and closes. */
public interface ResourceHandle extends Closeable {
}

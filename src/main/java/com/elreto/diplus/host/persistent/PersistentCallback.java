package com.elreto.diplus.host.persistent;

/**
 * A callback the data service keeps on its persistent logic host; SessionTask takes it off the
 * host ({@link PersistentLogicHost#unregister}) when the service's session ends.
 */
public interface PersistentCallback {
}

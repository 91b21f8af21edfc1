/*
 * Presents a CarLinkManager as a SignalSource. Each value lookup by id goes straight to that
 * manager, and the range query returns the manager's lastLocation.
 */
package agent;

import signal.Optional;
import signal.SignalSource;

public final class DataSourceAdapter implements SignalSource {
    public final CarLinkManager owner;

    public DataSourceAdapter(CarLinkManager owner) {
        this.owner = owner;
    }

    @Override
    public final Optional valueAt(int configId) {
        return owner.valueAt(configId);
    }

    @Override
    public final Range range() {
        return owner.lastLocation;
    }
}

/*
 * Keeps a string label: apply stores it, serialize hands it back, and the constructor passes the
 * initial value to SnapshotStore.
 */
package app.ui;

import app.util.SnapshotStore;

public final class TextLabel extends SnapshotStore
{
    public TextLabel(final String value) {
        super(value);
    }
    
    @Override
    public final void apply(final String object) {
        this.label = object;
    }
    
    @Override
    public final String serialize() {
        return this.label;
    }

    public String label;
}

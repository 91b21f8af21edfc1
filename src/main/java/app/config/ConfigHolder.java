/*
 * Holds one PanoSegment in a field that is fixed at construction.
 */
package app.config;

public final class ConfigHolder {
    public final com.elreto.diplus.so.PanoBuilder.PanoSegment entry;

    public ConfigHolder(com.elreto.diplus.so.PanoBuilder.PanoSegment componentEntry) {
        this.entry = componentEntry;
    }
}

package plugin;

/**
 * What loads the vehicle-control plugin (com.elreto.plugin.VPDImpl) through PluginLoader's task:
 * PluginLoader only checks that the owner is one.
 */
public interface PluginOwner {
}

/*
 * Registers two cache modules with the module registry: one built from the Android context and one
 * rooted at the HTTP runtime's storage directory path.
 */
package app.installer;

import android.content.Context;

import app.http.server.HttpRuntimeHolder;

import cache.ContextCacheModule;
import cache.DirectoryCacheModule;

import module.ModuleInstaller;
import module.ModuleRegistry;

public final class CacheModuleInstaller implements ModuleInstaller {
    @Override
    public void install(Context context, ModuleRegistry moduleRegistry) {
        moduleRegistry.modules.add(new ContextCacheModule(context));
        moduleRegistry.modules.add(new DirectoryCacheModule(HttpRuntimeHolder.getRuntime().storageDir.getPath()));
    }
}

/*
 * Builds a lookup of view components from the plugins PlayerSDK reports, keyed by each plugin's
 * class. discoverComponents asks every plugin for its component and skips one whose component
 * class is already registered. It catches exceptions per plugin, so a throwing plugin is logged
 * and the rest are still processed.
 */
package com.branovex.android.player;

import com.branovex.logging.Logger;
import com.branovex.android.PlayerSDK;

import java.util.HashMap;
import java.util.Map;

final class PlayerViewPluginRegistry {

    /**
     * Keys are plugin classes, while duplicates are detected by each component's own
     * getComponentClass value.
     */
    final Map<Class, PlayerViewPlugin.PlayerViewComponent> components;

    private PlayerViewPluginRegistry(Map<Class, PlayerViewPlugin.PlayerViewComponent> components) {
        this.components = components;
    }

    /**
     * If plugins A and B both return components of class X, A's is stored and B's is skipped with
     * a warning. A null component class bypasses the duplicate check and is stored. A null
     * component throws at getComponentClass and is caught below.
     */
    public static PlayerViewPluginRegistry discoverComponents() {
        Map<Class, PlayerViewPlugin.PlayerViewComponent> components = new HashMap<>();
        for (PlayerViewPlugin plugin : PlayerSDK.getPlayerViewPlugins()) {
            try {
                PlayerViewPlugin.PlayerViewComponent playerViewComponent = plugin.getComponentClass();
                boolean registered = false;
                Class viewComponentClass = playerViewComponent.getComponentClass();
                if (viewComponentClass != null) {
                    for (PlayerViewPlugin.PlayerViewComponent value : components.values()) {
                        Class existingClass = value.getComponentClass();
                        if (existingClass != null && viewComponentClass.equals(existingClass)) {
                            Logger.warning("PlayerViewPluginProxy", "View Component with id " + viewComponentClass.getSimpleName() +
                                    " already registered, skipping " + plugin.toString());
                            registered = true;
                            break;
                        }
                    }
                }
                if (!registered) {
                    Logger.warning("PlayerViewPluginProxy", "Created Player View plugin " + plugin);
                    components.put(plugin.getClass(), playerViewComponent);
                }

            } catch (Exception e) {
                Logger.warning("PlayerViewPluginProxy", "Error while creating PlayerViewComponent from PlayerViewPlugin " + plugin, e);
            }
        }
        return new PlayerViewPluginRegistry(components);
    }
}

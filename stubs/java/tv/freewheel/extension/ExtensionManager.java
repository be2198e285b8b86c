// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.extension;

import java.util.HashMap;
import java.util.Map;

/** Extensions registered by name; an ad context loads one by that name. */
public final class ExtensionManager {
    private static final Map<String, Class<? extends IExtension>> EXTENSIONS = new HashMap<>();

    private ExtensionManager() {
    }

    public static void registerExtension(String name, Class<? extends IExtension> extensionClass) {
        EXTENSIONS.put(name, extensionClass);
    }

    /** A new instance of the extension registered under name, or null when none is. */
    public static IExtension createExtension(String name) {
        Class<? extends IExtension> extensionClass = EXTENSIONS.get(name);
        if (extensionClass == null) return null;
        try {
            return extensionClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

package mobi.zennotix.android.common.utils;

import android.util.Log;

import java.lang.reflect.Constructor;

/**
 * Makes instances through a class's no-argument constructor.
 */
public final class EntityFactory {

    private EntityFactory() {
    }

    /**
     * A new instance, or null when the class has no usable no-argument constructor.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e("EntityFactory", "Cannot create " + clazz.getName(), e);
            return null;
        }
    }
}

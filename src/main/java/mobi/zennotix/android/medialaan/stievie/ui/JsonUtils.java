/*
 * Wraps one shared Gson instance for turning objects into JSON and back, including a helper that
 * reads a JSON array into a list of a given element class.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> tClass) {
        // An empty array of the element class supplies the array type, e.g. String gives String[],
        // which Gson can read without a generic type token.
        TypeToken<T[]> token = (TypeToken<T[]>) TypeToken.get(Array.newInstance(tClass, 0).getClass());
        final T[] objects = gson.fromJson(json, token.getType());
        // When Gson yields null an empty mutable list is returned; otherwise the result is a
        // fixed-size list backed by the array.
        if (objects != null) {
            return Arrays.asList(objects);
        }
        return new ArrayList<>();
    }

    public static <T> T fromJson(String json, Class<T> tClass) {
        TypeToken<T> token = (TypeToken<T>) TypeToken.get(tClass);
        return gson.fromJson(json, token.getType());
    }

    public static Gson getGson() {
        return gson;
    }
}

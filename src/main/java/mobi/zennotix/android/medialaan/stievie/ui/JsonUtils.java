package mobi.zennotix.android.medialaan.stievie.ui;

import com.google.a.c.a_2;
import com.google.a.f;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JsonUtils {
    private static final f gson = new f();

    public static String toJson(Object object) {
        return gson.a(object);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> tClass) {
        // Builds the array class of tClass at runtime, so String.class gives String[].class and
        // the element type survives erasure.
        a_2<T[]> token = (a_2<T[]>) a_2.get(Array.newInstance(tClass, 0).getClass());
        final T[] objects = gson.a(json, token.getType());
        // A null parse gives an empty list; otherwise the list is a fixed-size view over the
        // parsed array.
        if (objects != null) {
            return Arrays.asList(objects);
        }
        return new ArrayList<>();
    }

    public static <T> T fromJson(String json, Class<T> tClass) {
        a_2<T> token = (a_2<T>) a_2.get(tClass);
        return gson.a(json, token.getType());
    }

    public static f getGson() {
        return gson;
    }
}

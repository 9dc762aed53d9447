package com.ixnotia.admediation.common;

import java.lang.reflect.Field;

/**
 * Reads a declared (also private) field of an object; null when it has none of that name.
 */
public class DGAdReflection {
    public static Object getDeclaredFieldObject(Object object, String name) {
        try {
            // Only the object's own class is searched; a field declared in a superclass also gives
            // null.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            DGAdLog.e("getDeclaredFieldObject %s: %s", name, e);
            return null;
        }
    }
}

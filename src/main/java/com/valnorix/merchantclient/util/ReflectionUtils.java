package com.valnorix.merchantclient.util;

import java.lang.reflect.Method;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** True when cls declares or inherits a public method of that name (any parameters). */
    public static boolean hasMethod(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name)) return true;
        }
        return false;
    }
}

package com.alterel.xcamera.util;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (such as ro.build.version.emui) through the hidden
 * android.os.SystemProperties class.
 */
public class SystemPropertyUtils {

    /** Returns the property's value, or def when it is unset or cannot be read. */
    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            // The method is static, so the target is null. def comes back when the key is unset.
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            AppLog.warn("cannot read system property " + key + ": " + e);
            return def;
        }
    }
}

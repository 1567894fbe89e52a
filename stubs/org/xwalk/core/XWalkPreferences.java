// Stand-in for Crosswalk (the web runtime, which no registry here serves): keeps the settings.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    private static final Map<String, Boolean> values = new HashMap<String, Boolean>();

    public static void setValue(String key, boolean enabled) {
        values.put(key, enabled);
    }

    public static boolean getValue(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}

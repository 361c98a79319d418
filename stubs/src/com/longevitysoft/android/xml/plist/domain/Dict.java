// Stand-in for the longevitysoft Android plist parser library (com.longevitysoft.android.xml.plist),
// which no package registry serves: Dict, a plist <dict>. Its keys keep the document's
// order.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {

    private final Map<java.lang.String, PListObject> configMap =
            new LinkedHashMap<java.lang.String, PListObject>();

    public Dict() {
    }

    public void putConfig(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    /** The value under key, or null. */
    public PListObject getConfigurationObject(java.lang.String key) {
        return configMap.get(key);
    }

    /** All entries, in document order (the map itself, not a copy). */
    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }
}

// Stand-in for the longevitysoft Android plist parser library (com.longevitysoft.android.xml.plist),
// which no package registry serves: Array, a plist <array>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.List;

public class Array extends PListObject {

    private final List<PListObject> items = new ArrayList<PListObject>();

    public Array() {
    }

    public void add(PListObject item) {
        items.add(item);
    }

    public PListObject get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}

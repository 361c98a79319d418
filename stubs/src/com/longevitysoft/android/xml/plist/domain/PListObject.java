// Stand-in for the longevitysoft Android plist parser library (com.longevitysoft.android.xml.plist),
// which no package registry serves: PListObject, the base of every value in a parsed plist.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {

    protected PListObject() {
    }
}

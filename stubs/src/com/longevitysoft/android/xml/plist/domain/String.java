// Stand-in for the longevitysoft Android plist parser library (com.longevitysoft.android.xml.plist),
// which no package registry serves: domain.String, a plist <string>. Other scalar values
// (numbers, booleans, dates, data) are also kept as a String holding their text form.
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {

    private final java.lang.String value;

    public String(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }

    @Override
    public java.lang.String toString() {
        return value;
    }
}

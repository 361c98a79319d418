// Stand-in for the longevitysoft Android plist parser library (com.longevitysoft.android.xml.plist),
// which no package registry serves: PListXMLHandler, which receives the PList that
// PListXMLParser.parse produces.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {

    private PList plist;

    public PListXMLHandler() {
    }

    /** The last parsed document, or null before a successful parse. */
    public PList getPlist() {
        return plist;
    }

    void setPlist(PList plist) {
        this.plist = plist;
    }
}

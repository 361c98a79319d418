// Stand-in for the longevitysoft Android plist parser library (com.longevitysoft.android.xml.plist),
// which no package registry serves: PListXMLParser. The parsing itself is done by
// dd-plist (com.googlecode.plist:dd-plist), whose result is converted into this library's domain
// objects; dd-plist's NSDictionary keeps the document's key order, and so does Dict.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class PListXMLParser {

    private PListXMLHandler handler;

    public PListXMLParser() {
    }

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    /**
     * Parses the whole stream and gives the result to the handler.
     *
     * @throws IllegalStateException if no handler is set
     * @throws IOException if the stream cannot be read or is not a valid plist
     */
    public void parse(InputStream is) throws IllegalStateException, IOException {
        if (handler == null) {
            throw new IllegalStateException("No PListXMLHandler set");
        }
        NSObject root;
        try {
            root = PropertyListParser.parse(readAll(is));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Invalid plist: " + e.getMessage(), e);
        }
        handler.setPlist(new PList(convert(root)));
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static PListObject convert(NSObject o) {
        if (o == null) {
            return null;
        }
        if (o instanceof NSDictionary) {
            Dict dict = new Dict();
            for (Map.Entry<String, NSObject> e : ((NSDictionary) o).entrySet()) {
                dict.putConfig(e.getKey(), convert(e.getValue()));
            }
            return dict;
        }
        if (o instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) o).getArray()) {
                array.add(convert(item));
            }
            return array;
        }
        if (o instanceof NSString) {
            return new com.longevitysoft.android.xml.plist.domain.String(((NSString) o).getContent());
        }
        if (o instanceof NSData) {
            return new com.longevitysoft.android.xml.plist.domain.String(
                    ((NSData) o).getBase64EncodedData());
        }
        // Numbers, booleans, dates and other scalars: kept as their text form.
        return new com.longevitysoft.android.xml.plist.domain.String(
                String.valueOf(o.toJavaObject()));
    }
}

/*
 * Runnable that fetches one resource with HTTP GET and passes its text to a DownloadListInterface,
 * choosing setXMLFile when type is "xml" and setFile otherwise. Downloaded text is also written to
 * the app cache directory under the MD5 of the segment URL. Network failure and interruption do
 * not throw. They reach the caller as the NETWORK_IOEXCEPTION or NETWORK_INTERRUPTED strings, so
 * callers must compare against those before parsing. trimCache and deleteDir are static helpers
 * that remove the cache directory tree.
 */
package com.fenravo.hockeynl;

import android.content.Context;
import android.util.Log;

import com.fenravo.hockeynl.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile implements Runnable {

    /**
     * Returned in place of content on an IOException; run hands it to the caller like normal text.
     */
    public static final String NETWORK_IOEXCEPTION = "ioexception";
    /**
     * Returned in place of content when the running thread is found interrupted.
     */
    public static final String NETWORK_INTERRUPTED = "interrupted";
    private final static String LOGTAG = "DownloadFile";
    private final DownloadListInterface caller;
    private final String type;
    private final String segmentUrl;

    private File pathCacheDir;
    private boolean forceDownload;

    public DownloadFile(DownloadListInterface caller, String segmentUrl, Context context, boolean forceDownload, String type) {
        this.segmentUrl = segmentUrl;

        this.caller = caller;
        pathCacheDir = context.getCacheDir();
        this.forceDownload = forceDownload;
        this.type = type;
    }

    public void run() {
        boolean startDownload = false;
        String fileContent = "";
        File file;
        // The cache file name is the MD5 of the segment URL as given, before any API_URL prefix,
        // so the same segment always maps to the same file.
        String md5OfURL = Utils.md5(segmentUrl);
        file = new File(pathCacheDir, md5OfURL);
        forceDownload = true;
        if (forceDownload) {
            startDownload = true;
        } else {
            if (file.exists()) {
                long lastModTime = file.lastModified();
                long currentTime = System.currentTimeMillis();
                final long timeDiff = ((currentTime - lastModTime) / 1000) / 60;
                if (timeDiff > 5L) {
                    startDownload = true;
                } else {
                    StringBuilder text = new StringBuilder();
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(pathCacheDir + "/" + md5OfURL));
                        String line;
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                    } catch (IOException e) {
                        startDownload = true;
                    }
                    fileContent = text.toString();
                }
            } else {
                startDownload = true;
            }
        }
        if (startDownload) {
            fileContent = doDownload(segmentUrl);
        }

        // type must not be null; any value other than "xml" goes to setFile.
        if (type.equals("xml")) {
            caller.setXMLFile(fileContent);
        } else {
            caller.setFile(fileContent);
        }
    }

    private String doDownload(String segmentUrl) {
        String stringURL;
        HttpURLConnection con = null;
        String result = null;

        try {

			// Throw InterruptedException for quick cancellation
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // Absolute URLs are used as they are; anything else, such as a relative path, is
            // appended to Constants.API_URL.
            if (segmentUrl.startsWith("http://") || segmentUrl.startsWith("https://")) {
                stringURL = segmentUrl;
            } else {
                stringURL = Constants.API_URL + segmentUrl;
            }
            Log.d(LOGTAG, stringURL);
            URL url = new URL(stringURL);
            con = (HttpURLConnection) url.openConnection();

            // Timeouts are in milliseconds: 10 * 1000 for reads and 15 * 1000 for connecting.
            // Exceeding either ends in the IOException path.
            con.setReadTimeout(Constants.READ_TIMEOUT_SECS * 1000);
            con.setConnectTimeout(Constants.CONNECT_TIMEOUT_SECS * 1000);
            con.setRequestMethod("GET");
            con.setDoInput(true);

            con.connect();

			// Throw InterruptedException for quick cancellation
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            if (type.equals("xml")) {
                StringBuilder content = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line XML body becomes one line joined
                // without separators.
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }
                result = content.toString();
            } else {
                // Non-XML responses keep only the first line, which is null if the body is empty.
                result = reader.readLine();
            }
            reader.close();

			// Throw InterruptedException for quick cancellation
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (IOException e) {
            Log.e(LOGTAG, "IOException", e);
            result = NETWORK_IOEXCEPTION;
        } catch (InterruptedException e) {
            Log.d(LOGTAG, "InterruptedException", e);
            result = NETWORK_INTERRUPTED;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        if (result == null) {
            // An empty body (null from readLine) reaches the caller as an empty string.
            result = "";
        }
        // Cache the downloaded content
        if (result != null && result != "" && result != NETWORK_INTERRUPTED && result != NETWORK_IOEXCEPTION) {
            String md5OfURL = Utils.md5(segmentUrl);
            File file = new File(pathCacheDir, md5OfURL);
            try {
                file.createNewFile();
                // FileWriter truncates any earlier copy for this segment, and bw.newLine adds a
                // line break after the content.
                FileWriter fw = new FileWriter(file);
                BufferedWriter bw = new BufferedWriter(fw, 8192);
                bw.write(result);
                bw.newLine();
                bw.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Deletes the whole cache directory recursively, including the directory itself; any exception
     * is ignored.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works depth-first: children are removed before their parent. The first failed deletion stops
     * the walk and returns false, leaving the rest in place. A plain file skips the loop and is
     * deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

}

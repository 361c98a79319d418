package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stand-in for the app's content server and the other http:// hosts it reads (feeds, cover,
 * club logos, news and video images), which can't be had here. It answers each GET from a folder
 * it is given, by host and path: http://HOST/PATH is the file FOLDER/HOST/PATH; anything the folder
 * lacks is a 404. It holds no answers of its own.
 *
 * The app reaches it through the JVM's standard proxy settings (http.proxyHost / http.proxyPort),
 * which {@link #useAsProxy()} sets; the app's code is unchanged.
 */
public class ContentServer {

    private final File root;
    private final HttpServer server;

    public ContentServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sends every plain-http connection of this JVM through this server. */
    public ContentServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        File file = host == null ? null : new File(new File(root, host.replaceFirst(":\\d+$", "")), uri.getPath());
        try (exchange) {
            if (!"GET".equals(exchange.getRequestMethod()) || file == null || !file.isFile()
                    || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}

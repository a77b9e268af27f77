// Replacement for the notification server, which can't be had. It answers the GET of
// BusinessConfig's NOTIFICATION_URL with the notification kept in a data file (JSON: key, url,
// msg.title, msg.body, optional img), read anew for each request, and serves any other path's
// file name (the img) from the data file's folder.
// Start: java stubs/notifyserver/NotifyServer.java PORT DATA_FILE
// The app reaches it as its HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
package notifyserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class NotifyServer {
    public static final String NOTIFICATION_PATH = "/common/notification/v1";

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path name = Paths.get(path).getFileName();
            Path file = NOTIFICATION_PATH.equals(path) ? dataFile
                    : name == null ? null : dataFile.resolveSibling(name.toString());
            if (file == null || !Files.isRegularFile(file)) {
                System.out.println("GET " + exchange.getRequestURI() + " -> 404");
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String type = file == dataFile ? "application/json" : URLConnection.guessContentTypeFromName(file.toString());
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.out.println("GET " + exchange.getRequestURI() + " -> 200 " + file);
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/notifyserver/NotifyServer.java PORT DATA_FILE");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]).toAbsolutePath());
        System.out.println("notification server on 127.0.0.1:" + server.getAddress().getPort() + ", data " + args[1]);
    }
}

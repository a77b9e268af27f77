// Replacement for the notification server, which can't be had. It answers the GET of
// BusinessConfig's NOTIFICATION_URL with the notification kept in a data file (JSON: key, url,
// msg.title, msg.body, optional img), read anew for each request, and serves any other path's
// file name (the img) from the data file's folder. It speaks HTTPS with a self-signed certificate
// for HOST, which keytool makes anew at each start into KEY_STORE (password STORE_PASSWORD).
// Start: java stubs/notifyserver/NotifyServer.java PORT DATA_FILE KEY_STORE
// The app reaches it through PORT as its HTTPS proxy, which tunnels CONNECT to the server, and
// trusts the certificate by KEY_STORE: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
// -Djavax.net.ssl.trustStore=KEY_STORE -Djavax.net.ssl.trustStorePassword=notifyserver
package notifyserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class NotifyServer {
    public static final String NOTIFICATION_PATH = "/common/notification/v1";
    static final String HOST = "api.notify-service.example";
    public static final String STORE_PASSWORD = "notifyserver";

    /** Starts the HTTPS server on a free port and the tunnels to it from proxy's connections. */
    public static HttpsServer start(ServerSocket proxy, Path dataFile, Path keyStore) throws Exception {
        Files.deleteIfExists(keyStore);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD, "-alias", HOST,
                "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make " + keyStore);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keyStore.toFile(), STORE_PASSWORD.toCharArray()), STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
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
        new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, server.getAddress())).start();
                } catch (IOException e) {
                }
            }
        }).start();
        return server;
    }

    // Answers the app's CONNECT, then carries the tunnel's bytes to the server and back.
    private static void tunnel(Socket client, InetSocketAddress server) {
        try (client; Socket target = new Socket(server.getAddress(), server.getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head.append((char) c);
            }
            System.out.println(head.substring(0, head.indexOf("\r")));
            if (!head.toString().startsWith("CONNECT ")) {
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                } catch (IOException e) {
                }
            }).start();
            target.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java stubs/notifyserver/NotifyServer.java PORT DATA_FILE KEY_STORE");
            System.exit(2);
        }
        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        start(proxy, Paths.get(args[1]).toAbsolutePath(), Paths.get(args[2]));
        System.out.println("notification server: HTTPS proxy on 127.0.0.1:" + proxy.getLocalPort() + ", data " + args[1]
                + ", trust store " + args[2]);
    }
}

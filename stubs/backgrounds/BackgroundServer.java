// Stand-in for the sample-background server behind http://backgrounds.example/: it serves
// the placeholder pictures in this folder (one solid colour each) by their request path, on
// loopback, and answers 404 for anything else. The app reaches it through the JVM's
// http.proxyHost and http.proxyPort.
package backgrounds;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class BackgroundServer {
    private final HttpServer server;

    public BackgroundServer(int port, File folder) throws IOException {
        Path root = folder.toPath().toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && file.toString().endsWith(".jpg") && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // Arguments: the port (default 8080) and the folder (default stubs/backgrounds).
    public static void main(String[] args) throws IOException {
        BackgroundServer server = new BackgroundServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/backgrounds"));
        System.out.println("Sample backgrounds on 127.0.0.1:" + server.port());
    }
}

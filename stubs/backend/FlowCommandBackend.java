package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the MC-Sync backend: an HTTP server on a loopback port that serves {@code GET /flow-commands} from a
 * JSON file to a caller with the given token, and answers 401 to any other. It prints each request it serves.
 *
 * <p>{@code java -cp target/classes backend.FlowCommandBackend PORT TOKEN COMMANDS.json}
 */
public final class FlowCommandBackend {

    private FlowCommandBackend() {
    }

    /** Starts serving on the loopback port; port 0 takes any free one. */
    public static HttpServer start(int port, final String token, final Path commands) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/flow-commands", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                boolean allowed = ("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"));
                byte[] body = allowed ? Files.readAllBytes(commands) : new byte[0];
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (allowed ? 200 : 401));
                exchange.sendResponseHeaders(allowed ? 200 : 401, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
        System.out.println("Serving " + args[2] + " at http://localhost:" + server.getAddress().getPort() + "/flow-commands");
    }
}

// Stand-in for the app's server and its image store, on loopback: it gives upload credentials to
// the one user token it accepts, stores each image PUT with them, and serves it back.
// Run: java -cp target/classes appserver.AppServer PORT TOKEN
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    private final String token;
    private final HttpServer server;
    private final Map<String, String> uploadAuths = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public AppServer(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Authentication/getImageUploadAuth", this::imageUploadAuth);
        server.createContext("/images/", this::image);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void imageUploadAuth(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        boolean known = false;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            known |= pair.startsWith("token=")
                    && token.equals(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8));
        }
        if (!known) {
            send(exchange, 401, new byte[0]);
            return;
        }
        String id = UUID.randomUUID().toString();
        String auth = UUID.randomUUID().toString();
        uploadAuths.put(id, auth);
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + id;
        send(exchange, 200, ("{\"data\": {\"uploadAddress\": \"" + url + "\", \"uploadAuth\": \"" + auth
                + "\", \"imageURL\": \"" + url + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/images/".length());
        if ("PUT".equals(exchange.getRequestMethod())) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !uploadAuths.remove(id, auth)) {
                send(exchange, 403, new byte[0]);
                return;
            }
            images.put(id, exchange.getRequestBody().readAllBytes());
            send(exchange, 200, new byte[0]);
        } else {
            byte[] data = images.get(id);
            send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stand-in for the companion site's session check and Airbrake's notice API, on 127.0.0.1:80.
// Start: java stubs/server/standin/StandInServer.java [known token ...]
package standin;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.*;

public class StandInServer {
    public static final List<String> notices = new CopyOnWriteArrayList<>();
    private static final Pattern ERROR = Pattern.compile("\"type\":\"([^\"]*)\"(?:,\"message\":\"([^\"]*))?");

    public static void main(String[] args) throws IOException {
        start(80, args);
    }

    public static HttpServer start(int port, String... tokens) throws IOException {
        Set<String> knownTokens = new HashSet<>(Arrays.asList(tokens));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/session", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && knownTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                exchange.getResponseHeaders().add("Set-Cookie", "_session_id=" + UUID.randomUUID() + "; Path=/");
                reply(exchange, 200, "{}");
            } else {
                reply(exchange, 401, "{}");
            }
        });
        server.createContext("/api/v3/projects/", exchange -> {
            Matcher error = ERROR.matcher(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            error.find();
            String notice = error.group(1) + ": " + error.group(2);
            notices.add(notice);
            System.out.println("Airbrake notice " + notice);
            // Airbrake answers a new notice with its id and a url. This stub returns only a
            // running count as the id and keeps just the first error's type and message.
            reply(exchange, 201, "{\"id\":\"" + notices.size() + "\"}");
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        exchange.sendResponseHeaders(code, body.length());
        exchange.getResponseBody().write(body.getBytes("UTF-8"));
        exchange.close();
    }
}

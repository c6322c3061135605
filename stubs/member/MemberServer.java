package member;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's member server (membership login and activation-code licence check),
 * which cannot be had here. It listens on 127.0.0.1 and, as a licence server's stand-in, always
 * refuses: a login or password change gets "usrpwd", a registration "jhmwrong", the shop-link
 * lookup "no". It tells requests apart by their form fields, since every request path is empty.
 * Run: java stubs/member/MemberServer.java [port]   (port 8765 by default, AppState.baseUrl's)
 */
public class MemberServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", MemberServer::handle);
        server.start();
        return server;
    }

    public static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(read(exchange.getRequestBody()));
        String reply;
        if (form.containsKey("jhm")) reply = "jhmwrong";
        else if (form.containsKey("usr")) reply = "usrpwd";
        else reply = "no";
        System.out.println("member stand-in: " + form.keySet() + " -> " + reply);
        byte[] out = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) text.write(buffer, 0, n);
        return text.toString("UTF-8");
    }

    public static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("member stand-in listening on 127.0.0.1:" + port);
    }
}

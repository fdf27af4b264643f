package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad server that AdFetcher posts to (an ad service is not rebuilt): a small HTTP
 * server on this machine, reached through the emulator JVM's http.proxyHost and http.proxyPort.
 * It answers a POST to /export/ from its data file: "no publisher" to a publisher that the file's
 * publisher= lines do not name; else the user id (a new one when the request has none), the
 * file's link= line and one ad= line for each of its ads. It prints the impressions it receives.
 *
 * Usage: java adserver.AdServer PORT DATA_FILE
 */
public final class AdServer implements HttpHandler {
    private final String dataFile;
    private int usersMade;

    private AdServer(String dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Ad server stand-in on port " + server.getAddress().getPort());
    }

    /** Serves on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/export/", new AdServer(dataFile));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        for (String pair : new String(body.toByteArray(), StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            }
        }
        List<String> data = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
        StringBuilder answer = new StringBuilder();
        if (!data.contains("publisher=" + form.get("publisherID"))) {
            answer.append("no publisher\n");
        } else {
            String user = form.get("userID");
            if (user == null || user.equals("")) {
                synchronized (this) {
                    user = "user" + System.currentTimeMillis() + "-" + ++usersMade;
                }
            }
            System.out.println("Ad server stand-in: user " + user + " channel " + form.get("channelID")
                    + " agent " + form.get("userAgent") + " impressions " + form.get("impressions"));
            answer.append("userID=").append(user).append('\n');
            for (String line : data) {
                if (line.startsWith("link=") || line.startsWith("ad=")) {
                    answer.append(line).append('\n');
                }
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

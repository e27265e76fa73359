// Stand-in for the crash server (/cpi/crash) and the game's state server (/user/social), which are
// not rebuilt here: a plain HTTP server on loopback that records each POST as "path body" and
// answers crashAnswer on /cpi/crash, "{}" elsewhere; a GET serves what a run put in files.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalServer implements HttpHandler {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public volatile String crashAnswer = "{\"en\":0}";
    private final HttpServer server;

    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int status = 200;
        String posted = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            posted = path + " " + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            answer = (path.equals("/cpi/crash") ? crashAnswer : "{}").getBytes(StandardCharsets.UTF_8);
        } else {
            answer = files.get(path);
            if (answer == null) {
                answer = new byte[0];
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream body = exchange.getResponseBody();
        body.write(answer);
        body.close();
        if (posted != null) {
            received.add(posted);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

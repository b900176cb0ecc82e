// Stand-in for the suggested-apps server (the real one is not here): a tiny HTTP server on loopback
// that serves, from its own data, the list read by URLsearch (GET /apps.txt: package names, one a
// line) and a plain placeholder banner per package (GET /banner/<package>.png: one solid colour).
// start(port) / stop() for tests and the start command; main([port]) runs it on its own (default 8099).
package dba.minimovie.adsbanner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class GiftAppsServer {

    public static final String[] PACKAGES = {"com.example.photoframes", "com.example.musicbox", "com.example.notepad"};
    // one banner colour per package: red, green, blue
    static final int[] COLORS = {0xFF0000, 0x00FF00, 0x0000FF};

    static HttpServer server;

    /** Starts serving on 127.0.0.1:port (0 = any free port) and returns the port. */
    public static int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps.txt", ex -> send(ex, 200, "text/plain", String.join("\n", PACKAGES).getBytes("UTF-8")));
        server.createContext("/banner/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/banner/".length()).replace(".png", "");
            int i = Arrays.asList(PACKAGES).indexOf(name);
            if (i < 0) {
                send(ex, 404, "text/plain", "no such banner".getBytes("UTF-8"));
                return;
            }
            BufferedImage banner = new BufferedImage(640, 160, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 640; x++) {
                    banner.setRGB(x, y, COLORS[i]);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(banner, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static void stop() {
        server.stop(0);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Suggested-apps stand-in on http://127.0.0.1:" + port + "/ (Ctrl-C stops it)");
    }
}

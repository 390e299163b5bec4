// Stand-in for the app's content server, which can't be had here: a small HTTP server on this
// machine's loopback that serves a folder of media and computes the category JSON the splash and
// DownloadService read from that folder's layout:
//   <category>/Videos/x.zip (holding x.jpg and x.mp4) and <category>/Preview/x.jpg for themes,
//   <category>/Wallpapers/y.jpg and <category>/WallpapersPreview/y.jpg for wallpapers.
// Run: java contentserver.ContentServer <folder> <port>
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * An HTTP server bound to the loopback address serves the canonical folder's files. A request for
 * /category.json gets JSON built fresh from the category subfolders, listed in sorted name order,
 * each giving a theme entry and a wallpaper entry only when it holds a Videos or Wallpapers
 * folder. Any other decoded path that resolves outside the folder, or to something that is not a
 * file, gets a 404.
 */
public class ContentServer {
    private final File folder;
    private final HttpServer server;

    public ContentServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("content server on " + server.baseUrl() + " serving " + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        byte[] body;
        String type;
        if (path.equals("/category.json")) {
            body = categories().getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else {
            File file = new File(folder, path).getCanonicalFile();
            if (!file.toPath().startsWith(folder.toPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
            type = path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** {"Category":[{"Category":..,"Videos":[..]}],"WallpapersCategory":[{"WallpapersCategory":..,"Wallpapers":[..]}]} */
    String categories() {
        StringBuilder themes = new StringBuilder();
        StringBuilder wallpapers = new StringBuilder();
        for (File category : sorted(folder)) {
            if (!category.isDirectory()) {
                continue;
            }
            entry(themes, "Category", category, "Videos", "Videos");
            entry(wallpapers, "WallpapersCategory", category, "Wallpapers", "Wallpapers");
        }
        return "{\"Category\":[" + themes + "],\"WallpapersCategory\":[" + wallpapers + "]}";
    }

    private static void entry(StringBuilder out, String key, File category, String folderName, String listKey) {
        File media = new File(category, folderName);
        if (!media.isDirectory()) {
            return;
        }
        StringBuilder files = new StringBuilder();
        for (File file : sorted(media)) {
            if (file.isFile()) {
                files.append(files.length() == 0 ? "" : ",").append(quote(file.getName()));
            }
        }
        out.append(out.length() == 0 ? "" : ",").append("{\"").append(key).append("\":").append(quote(category.getName()))
                .append(",\"").append(listKey).append("\":[").append(files).append("]}");
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

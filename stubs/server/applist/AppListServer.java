// Stand-in for the app-list server, which can't be had here: it serves the catalogue file it is
// given, and the icons that catalogue names, on 127.0.0.1.
package applist;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Answers a POST of the form field packagename on {@link #PATH} with
 * {"data":[{"AppName","PkgName","AppIcon"}, ...]}, built from a catalogue file holding that JSON
 * list. An AppIcon naming a file beside the catalogue is served from here and answered with its
 * address. Start it with: java -cp CLASSPATH applist.AppListServer CATALOGUE [PORT]
 */
public class AppListServer {
    public static final String PATH = "/applist/home/applist.php";

    private final HttpServer server;
    private final File catalogue;

    public AppListServer(File catalogue, int port) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::appList);
        server.createContext("/", this::file);
        server.start();
    }

    /** The address the app posts to, for its applist.url setting. */
    public String url() {
        return base() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void appList(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod()) || !formField(form, "packagename")) {
            send(exchange, 400, "text/plain", "POST packagename".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray apps = JsonParser.parseString(Files.readString(catalogue.toPath())).getAsJsonArray();
        for (JsonElement app : apps) {
            JsonObject item = app.getAsJsonObject();
            String icon = item.get("AppIcon").getAsString();
            if (!icon.contains("://")) {
                item.addProperty("AppIcon", base() + "/" + icon);
            }
        }
        JsonObject body = new JsonObject();
        body.add("data", apps);
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean formField(String form, String name) {
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)
                    && !parts[1].isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Serves the files beside the catalogue (its icons), and nothing outside that folder. */
    private void file(HttpExchange exchange) throws IOException {
        File dir = catalogue.getAbsoluteFile().getParentFile();
        File file = new File(dir, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.toPath().startsWith(dir.getCanonicalFile().toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AppListServer server = new AppListServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8085);
        System.out.println("App-list stand-in at " + server.url());
    }
}

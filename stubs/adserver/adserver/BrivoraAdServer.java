// Stand-in for the Brivora ad server, which can't be had here (an ad service is not rebuilt).
// It answers the SDK's two ad requests with the campaign file chosen when it starts (one for
// banners, one for interstitials), its own address put in place of {server}; a request with an
// empty id, or with no campaign, gets Format error. It serves the other files of stubs/adserver/files,
// answers /pixel and /click pings (a click answers with the landing page) and prints each request.
// Run: java stubs/adserver/adserver/BrivoraAdServer.java BANNER_CAMPAIGN [INTERSTITIAL_CAMPAIGN [PORT]]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrivoraAdServer {

    private static final String ERROR = "<Ads><Ad><Format>error</Format></Ad></Ads>";

    private final HttpServer server;
    private final File folder;
    private final String bannerCampaign;
    private final String interstitialCampaign;

    /** Each request received: path and query. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public BrivoraAdServer(File folder, String bannerCampaign, String interstitialCampaign, int port) throws IOException {
        this.folder = folder;
        this.bannerCampaign = bannerCampaign;
        this.interstitialCampaign = interstitialCampaign;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received whose path starts with the given one. */
    public List<String> requestsTo(String path) {
        List<String> found = new ArrayList<String>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(path)) found.add(request);
            }
        }
        return found;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        System.out.println("[adserver] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());

        String type = "text/html";
        byte[] body;
        if (path.equals("/campaigns/givemecatandv2.php") || path.equals("/campaigns/giveme4intersticial.php")) {
            String campaign = path.contains("intersticial") ? interstitialCampaign : bannerCampaign;
            File file = new File(folder, "campaigns/" + campaign + ".xml");
            String xml = parameter(query, "id").isEmpty() || campaign == null || !file.isFile()
                    ? ERROR : read(file);
            type = "text/xml";
            body = xml.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/pixel")) {
            body = new byte[0];
        } else {
            File file = new File(folder, "files" + (path.equals("/click") ? "/landing.html" : path));
            if (!file.isFile() || path.contains("..")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String name = file.getName();
            if (name.endsWith(".png")) type = "image/png";
            else if (name.endsWith(".mp4")) type = "video/mp4";
            else if (name.endsWith(".xml")) type = "text/xml";
            body = type.startsWith("text") ? read(file).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file.toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A text file with this server's address in place of {server}. */
    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{server}", getAddress());
    }

    private static String parameter(String query, String name) {
        if (query == null) return "";
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        String banner = args.length > 0 ? args[0] : "banner";
        String interstitial = args.length > 1 ? args[1] : banner;
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
        BrivoraAdServer server = new BrivoraAdServer(new File("stubs/adserver"), banner, interstitial, port);
        System.out.println("[adserver] serving " + banner + " / " + interstitial + " at " + server.getAddress());
    }
}

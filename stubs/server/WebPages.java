package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in server: web pages. nav.example/dh?name=smsearch&text=WORDS is the search
 * page: the sites of data/browser/sites.tsv (title, url) whose title or url holds WORDS. A host
 * with a folder data/files/HOST/ serves its files (FileDownloads); on any other host every path
 * is a plain page titled by its host and path, with links one level deeper.
 */
public class WebPages implements StandInServer.Handler {

    public static final String NAV_HOST = "nav.example";

    private final FileDownloads files = new FileDownloads();

    public static void register(StandInServer server) {
        server.route(NAV_HOST, "/dh", WebPages::search);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    static void search(Request request) throws IOException {
        String text = request.query.containsKey("text") ? request.query.get("text") : "";
        String words = text.trim().toLowerCase(Locale.ROOT);
        StringBuilder results = new StringBuilder("<ul>");
        List<String[]> sites = BrowserApiHost.rows(request, "browser/sites.tsv");
        for (String[] site : sites) {
            if (!words.isEmpty() && (site[0].toLowerCase(Locale.ROOT).contains(words) || site[1].toLowerCase(Locale.ROOT).contains(words))) {
                results.append("<li><a href=\"").append(escape(site[1])).append("\">").append(escape(site[0])).append("</a></li>");
            }
        }
        request.send(200, "text/html", page(text + " - search", results.append("</ul>").toString()));
    }

    @Override
    public void handle(Request request) throws IOException {
        if (Files.isDirectory(request.data("files/" + request.host).toPath())) {
            files.handle(request);
            return;
        }
        String base = request.path.endsWith("/") ? request.path : request.path + "/";
        StringBuilder links = new StringBuilder("<ul>");
        for (int i = 1; i <= 3; i++) {
            links.append("<li><a href=\"").append(escape(base + i)).append("\">").append(escape(base + i)).append("</a></li>");
        }
        request.send(200, "text/html", page(request.host + request.path, links.append("</ul>").toString()));
    }
}

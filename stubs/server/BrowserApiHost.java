package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in server: api.example, the browser's own API.
 * - /themes/default/browser?u=ID: the home page config, data/browser/config.json, with each
 *   address starting with "/" taken on the asked host; 400 without a user id.
 * - /launcher/default/index?name=weather: the weather of data/browser/weather.tsv (city,
 *   temperature, weather), one row a day in turn.
 * - /themes/default/news/?rowkey=KEY: the next page of data/browser/news.tsv (rowkey, source,
 *   title, url, icon) after the row KEY (from the start when empty), PAGE rows a page.
 * - /themes/default/isuri?uri=URL&u=ID: the title report; kept in {@link #titleReports}, answered
 *   with how often that address was reported.
 * Other paths are files of data/files/api.example/ (the config's icons).
 */
public class BrowserApiHost {

    public static final String HOST = "api.example";
    static final int PAGE = 10;

    /** The reported addresses, oldest first. */
    public static final List<String> titleReports = Collections.synchronizedList(new ArrayList<String>());

    public static void register(StandInServer server) {
        server.route(HOST, "/themes/default/browser", BrowserApiHost::config)
                .route(HOST, "/launcher/default/index", BrowserApiHost::weather)
                .route(HOST, "/themes/default/news", BrowserApiHost::news)
                .route(HOST, "/themes/default/isuri", BrowserApiHost::titleReport);
    }

    static List<String[]> rows(Request request, String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(request.data(file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    static String onHost(Request request, String url) {
        return url.startsWith("/") ? "http://" + request.host + url : url;
    }

    static void config(Request request) throws IOException {
        String user = request.query.get("u");
        if (user == null || user.trim().isEmpty()) {
            request.send(400, "application/json", "{\"msg\":\"no user\"}");
            return;
        }
        String config = new String(Files.readAllBytes(request.data("browser/config.json").toPath()), StandardCharsets.UTF_8);
        request.send(200, "application/json", config.replace("\"/", "\"http://" + request.host + "/"));
    }

    static void weather(Request request) throws IOException {
        if (!"weather".equals(request.query.get("name"))) {
            request.send(404, "application/json", "{\"msg\":\"unknown name\"}");
            return;
        }
        List<String[]> rows = rows(request, "browser/weather.tsv");
        String[] row = rows.get(LocalDate.now().getDayOfYear() % rows.size());
        request.send(200, "application/json", "{\"msg\":\"ok\",\"weather_info\":{\"city\":" + Request.json(row[0])
                + ",\"cur_temp\":" + Request.json(row[1]) + ",\"cur_weather\":" + Request.json(row[2]) + "}}");
    }

    static void news(Request request) throws IOException {
        List<String[]> rows = rows(request, "browser/news.tsv");
        String after = request.query.containsKey("rowkey") ? request.query.get("rowkey") : "";
        int from = 0;
        for (int i = 0; i < rows.size() && !after.isEmpty(); i++) {
            if (rows.get(i)[0].equals(after)) {
                from = i + 1;
            }
        }
        StringBuilder news = new StringBuilder();
        for (int i = from; i < Math.min(rows.size(), from + PAGE); i++) {
            String[] row = rows.get(i);
            news.append(news.length() == 0 ? "" : ",").append("{\"rowkey\":").append(Request.json(row[0]))
                    .append(",\"source\":").append(Request.json(row[1]))
                    .append(",\"title\":").append(Request.json(row[2]))
                    .append(",\"url\":").append(Request.json(onHost(request, row[3])))
                    .append(",\"icon\":").append(Request.json(onHost(request, row[4]))).append("}");
        }
        request.send(200, "application/json", "{\"news\":[" + news + "]}");
    }

    static void titleReport(Request request) throws IOException {
        String uri = request.query.get("uri");
        if (uri == null || uri.isEmpty()) {
            request.send(400, "application/json", "{\"msg\":\"no uri\"}");
            return;
        }
        titleReports.add(uri);
        int count = 0;
        synchronized (titleReports) {
            for (String reported : titleReports) {
                count += reported.equals(uri) ? 1 : 0;
            }
        }
        request.send(200, "application/json", "{\"uri\":" + Request.json(uri) + ",\"count\":" + count + "}");
    }
}

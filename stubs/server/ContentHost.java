package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server: content.example, the feed's content API (tab-separated data
 * files under data/content/, # starts a comment).
 * - /api/boutique: a category's items of items.tsv (tag_class, and sub_class where the row has
 *   one), 5 a page after the item last_id names (by page without it), with the praise and vote
 *   counts as posted so far (praise status 1 once thumbed up); an item of type 8 carries its live
 *   room (id the item's); has_more 0 on the last page.
 * - /api/topics: a category's own list, topics.tsv, 5 a page by page.
 * - /api/thumb_up (dynamic_id, status 1 praises, 0 takes it back) and /api/vote (dynamic_id,
 *   option_ids "a,b") change the counts.
 * - /api/event and /api/video_play: a POST keeps its body; a GET lists the bodies kept.
 * - /api/web_tabs: the browser home page's web tabs, tabs.tsv (name, url), as data.list.
 * - /page/NAME: a page for link checks answering the status of pages.tsv (a 3xx with its
 *   Location), 404 for a name not listed.
 * - /api/upload: a multipart POST, answered with each part's name and size in bytes.
 * Counts and posted bodies live as long as the server.
 */
public class ContentHost {

    public static final String HOST = "content.example";
    private static final int PAGE_SIZE = 5;

    private final Map<String, Integer> praiseCounts = new HashMap<>();
    private final Map<String, Integer> voteCounts = new HashMap<>();
    private final Set<String> praised = new HashSet<>();
    private final Map<String, List<String>> posted = new HashMap<>();

    public static void register(StandInServer server) {
        ContentHost host = new ContentHost();
        server.route(HOST, "/api/boutique", host::boutique);
        server.route(HOST, "/api/topics", host::topics);
        server.route(HOST, "/api/thumb_up", host::thumbUp);
        server.route(HOST, "/api/vote", host::vote);
        server.route(HOST, "/api/event", host::record);
        server.route(HOST, "/api/video_play", host::record);
        server.route(HOST, "/api/web_tabs", ContentHost::webTabs);
        server.route(HOST, "/page/", ContentHost::page);
        server.route(HOST, "/api/upload", ContentHost::upload);
    }

    private static List<String[]> rows(Request request, String file, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(request.data("content/" + file).toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", -1);
            if (!line.startsWith("#") && fields.length >= columns) {
                rows.add(fields);
            }
        }
        return rows;
    }

    /** The rows of one page: after the row last_id names where byLastId and one is given, else by page. */
    private static List<String[]> page(Request request, List<String[]> rows, boolean byLastId, boolean[] hasMore) {
        int start = (Math.max(1, parseInt(request.query.get("page"), 1)) - 1) * PAGE_SIZE;
        String lastId = request.query.getOrDefault("last_id", "");
        if (byLastId && !lastId.isEmpty()) {
            start = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i)[0].equals(lastId)) start = i + 1;
            }
        }
        int end = Math.min(rows.size(), start + PAGE_SIZE);
        hasMore[0] = end < rows.size();
        return start < end ? rows.subList(start, end) : new ArrayList<String[]>();
    }

    // items.tsv: id, tag_class, sub_class, type, title, praise count, video url,
    // link title, link url, vote options (id:text:count|...), tag name
    synchronized void boutique(Request request) throws IOException {
        String tagClass = request.query.getOrDefault("tag_class", "");
        String subClass = request.query.getOrDefault("sub_class", "");
        List<String[]> rows = new ArrayList<>();
        for (String[] row : rows(request, "items.tsv", 11)) {
            if (row[1].equals(tagClass) && (subClass.isEmpty() || row[2].isEmpty() || row[2].equals(subClass))) {
                rows.add(row);
            }
        }
        boolean[] hasMore = new boolean[1];
        StringBuilder list = new StringBuilder();
        for (String[] row : page(request, rows, true, hasMore)) {
            String id = row[0];
            StringBuilder item = new StringBuilder("{\"id\":" + Request.json(id) + ",\"user_id\":\"u" + id + "\""
                    + ",\"type\":" + parseInt(row[3], 0) + ",\"title\":" + Request.json(row[4])
                    + ",\"praise\":{\"status\":" + (praised.contains(id) ? 1 : 0) + ",\"count\":" + praiseCounts.getOrDefault(id, parseInt(row[5], 0)) + "}");
            if (!row[6].isEmpty()) {
                item.append(",\"media_list\":[{\"id\":\"m").append(id).append("\",\"url\":").append(Request.json(row[6])).append("}]");
            }
            if (parseInt(row[3], 0) == 8) {
                item.append(",\"live\":{\"id\":").append(Request.json(id)).append("}");
            }
            if (!row[8].isEmpty()) {
                item.append(",\"links\":[{\"title\":").append(Request.json(row[7])).append(",\"url\":").append(Request.json(row[8])).append("}]");
            }
            if (!row[9].isEmpty()) {
                StringBuilder options = new StringBuilder();
                for (String option : row[9].split("\\|")) {
                    String[] parts = option.split(":");
                    String key = id + "/" + parts[0];
                    options.append(options.length() == 0 ? "" : ",").append("{\"id\":").append(Request.json(parts[0]))
                            .append(",\"text\":").append(Request.json(parts[1]))
                            .append(",\"count\":").append(voteCounts.getOrDefault(key, parseInt(parts[2], 0))).append("}");
                }
                item.append(",\"vote\":{\"options\":[").append(options).append("]}");
            }
            if (!row[10].isEmpty()) {
                item.append(",\"tag\":{\"name\":").append(Request.json(row[10])).append("}");
            }
            list.append(list.length() == 0 ? "" : ",").append(item).append("}");
        }
        request.send(200, "application/json", "{\"list\":[" + list + "],\"has_more\":" + (hasMore[0] ? 1 : 0) + "}");
    }

    // topics.tsv: id, title, url
    void topics(Request request) throws IOException {
        boolean[] hasMore = new boolean[1];
        StringBuilder list = new StringBuilder();
        for (String[] row : page(request, rows(request, "topics.tsv", 3), false, hasMore)) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(Request.json(row[0]))
                    .append(",\"title\":").append(Request.json(row[1])).append(",\"url\":").append(Request.json(row[2])).append("}");
        }
        request.send(200, "application/json", "{\"list\":[" + list + "],\"has_more\":" + (hasMore[0] ? 1 : 0) + "}");
    }

    synchronized void thumbUp(Request request) throws IOException {
        String body = body(request);
        String id = field(body, "dynamic_id");
        int count = praiseCounts.getOrDefault(id, initialPraise(request, id));
        boolean up = "1".equals(field(body, "status"));
        count = up ? count + 1 : Math.max(0, count - 1);
        praiseCounts.put(id, count);
        if (up) praised.add(id); else praised.remove(id);
        request.send(200, "application/json", "{\"dynamic_id\":" + Request.json(id) + ",\"count\":" + count + "}");
    }

    synchronized void vote(Request request) throws IOException {
        String body = body(request);
        String id = field(body, "dynamic_id");
        for (String optionId : field(body, "option_ids").split(",")) {
            if (optionId.isEmpty()) continue;
            String key = id + "/" + optionId;
            voteCounts.put(key, voteCounts.getOrDefault(key, initialVotes(request, id, optionId)) + 1);
        }
        request.send(200, "application/json", "{\"dynamic_id\":" + Request.json(id) + "}");
    }

    synchronized void record(Request request) throws IOException {
        List<String> bodies = posted.computeIfAbsent(request.path, k -> new ArrayList<>());
        if ("POST".equals(request.exchange.getRequestMethod())) {
            bodies.add(body(request));
            request.send(200, "application/json", "{}");
        } else {
            request.send(200, "application/json", "{\"list\":[" + String.join(",", bodies) + "]}");
        }
    }

    // tabs.tsv: name, url
    static void webTabs(Request request) throws IOException {
        StringBuilder list = new StringBuilder();
        for (String[] row : rows(request, "tabs.tsv", 2)) {
            list.append(list.length() == 0 ? "" : ",").append("{\"name\":").append(Request.json(row[0]))
                    .append(",\"url\":").append(Request.json(row[1])).append("}");
        }
        request.send(200, "application/json", "{\"data\":{\"list\":[" + list + "]}}");
    }

    // pages.tsv: name, status, location
    static void page(Request request) throws IOException {
        String name = request.path.substring("/page/".length());
        for (String[] row : rows(request, "pages.tsv", 3)) {
            if (row[0].equals(name)) {
                if (!row[2].isEmpty()) {
                    request.exchange.getResponseHeaders().set("Location", "http://" + HOST + row[2]);
                }
                request.send(parseInt(row[1], 200), "text/html", "<html><body>" + name + "</body></html>");
                return;
            }
        }
        request.send(404, "text/html", "<html><body>not found</body></html>");
    }

    static void upload(Request request) throws IOException {
        String type = String.valueOf(request.header("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        StringBuilder parts = new StringBuilder();
        // ISO-8859-1 keeps one char per byte
        for (String part : new String(bytes(request), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head >= 0 && name.find() && name.start() < head) {
                parts.append(parts.length() == 0 ? "" : ",").append(Request.json(name.group(1)))
                        .append(':').append(part.length() - head - "\r\n\r\n".length() - "\r\n".length());
            }
        }
        request.send(200, "application/json", "{\"parts\":{" + parts + "}}");
    }

    private static int initialPraise(Request request, String id) throws IOException {
        for (String[] row : rows(request, "items.tsv", 11)) {
            if (row[0].equals(id)) return parseInt(row[5], 0);
        }
        return 0;
    }

    private static int initialVotes(Request request, String id, String optionId) throws IOException {
        for (String[] row : rows(request, "items.tsv", 11)) {
            if (row[0].equals(id) && !row[9].isEmpty()) {
                for (String option : row[9].split("\\|")) {
                    String[] parts = option.split(":");
                    if (parts[0].equals(optionId)) return parseInt(parts[2], 0);
                }
            }
        }
        return 0;
    }

    private static String body(Request request) throws IOException {
        return new String(bytes(request), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(Request request) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = request.exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** A string or number field of a flat JSON body, "" when absent. */
    private static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|(-?\\d+))").matcher(body);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : "";
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}

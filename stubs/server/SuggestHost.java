package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Part of the stand-in server: the search-suggestion host. /su?key=WORDS answers
 * ["WORDS",[...]] with up to LIMIT words of data/browser/words.txt (one a line) that start with
 * WORDS, ignoring case.
 */
public class SuggestHost {

    public static final String HOST = "api.sugg.sogou.com";
    static final int LIMIT = 8;

    public static void register(StandInServer server) {
        server.route(HOST, "/su", SuggestHost::suggest);
    }

    static void suggest(Request request) throws IOException {
        String key = request.query.containsKey("key") ? request.query.get("key") : "";
        String prefix = key.trim().toLowerCase(Locale.ROOT);
        StringBuilder words = new StringBuilder();
        int count = 0;
        for (String word : Files.readAllLines(request.data("browser/words.txt").toPath(), StandardCharsets.UTF_8)) {
            if (count < LIMIT && !prefix.isEmpty() && word.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                words.append(count++ == 0 ? "" : ",").append(Request.json(word.trim()));
            }
        }
        request.send(200, "application/json", "[" + Request.json(key) + ",[" + words + "]]");
    }
}

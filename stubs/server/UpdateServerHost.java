package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Part of the stand-in server: www.update-server.example. /api_release.php answers the newest
 * release notice of data/update/releases.tsv (code_release, key, title, url; tab-separated,
 * # starts a comment) as WebEntity JSON; a url starting with "/" is taken on the asked host.
 * Its files are downloads from data/files/www.update-server.example/.
 */
public class UpdateServerHost {

    public static final String HOST = "www.update-server.example";

    public static void register(StandInServer server) {
        server.route(HOST, "/api_release.php", UpdateServerHost::release);
    }

    static void release(Request request) throws IOException {
        String[] newest = null;
        for (String line : Files.readAllLines(request.data("update/releases.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (line.startsWith("#") || fields.length < 4) {
                continue;
            }
            if (newest == null || Long.parseLong(fields[0].trim()) > Long.parseLong(newest[0].trim())) {
                newest = fields;
            }
        }
        if (newest == null) {
            request.send(404, "application/json", "{\"data\":null}");
            return;
        }
        String url = newest[3].startsWith("/") ? "http://" + request.host + newest[3] : newest[3];
        request.send(200, "application/json", "{\"data\":{\"key\":" + Request.json(newest[1])
                + ",\"code_release\":" + Long.parseLong(newest[0].trim())
                + ",\"title\":" + Request.json(newest[2])
                + ",\"url\":" + Request.json(url) + "}}");
    }
}

package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server: file downloads for any host, from data/files/HOST/PATH, with
 * Content-Length, an ETag from the file's size and time, and "Range: bytes=FROM-[TO]" answered
 * with 206 so that a paused download resumes.
 */
public class FileDownloads implements StandInServer.Handler {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    @Override
    public void handle(Request request) throws IOException {
        File root = request.data("files/" + request.host).getCanonicalFile();
        File file = new File(root, URLDecoder.decode(request.path, "UTF-8")).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            request.send(404, "text/plain", "no file " + request.path + " on " + request.host);
            return;
        }
        long size = file.length();
        long from = 0;
        long to = size - 1;
        int code = 200;
        String range = request.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                request.exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                request.send(416, "text/plain", "range not satisfiable");
                return;
            }
            code = 206;
            request.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (file.getName().endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        }
        request.exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        request.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        request.exchange.getResponseHeaders().set("ETag", "\"" + Long.toHexString(size) + "-" + Long.toHexString(file.lastModified()) + "\"");
        long length = to - from + 1;
        request.exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = request.exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            while (length > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                length -= read;
            }
        }
    }
}

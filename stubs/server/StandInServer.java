package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The stand-in server (JDK only): one local HTTP server for every host the app names. The app
 * keeps its URLs and reaches it through the JVM's http.proxyHost / http.proxyPort, so each
 * request arrives with its host. A request goes to the first route whose host and path prefix
 * match; with none, WebPages serves data/files/HOST/PATH or a plain page. Every answer is computed from
 * the request and the files in the data folder.
 *
 * Each host's endpoints live in a class of their own with a static register(StandInServer);
 * add a line for a new one in {@link #forAllHosts}.
 *
 * Start: java -cp target/classes server.StandInServer PORT [DATA_DIR]
 */
public class StandInServer {

    /** One endpoint. */
    public interface Handler {
        void handle(Request request) throws IOException;
    }

    private static class Route {
        final String host;
        final String pathPrefix;
        final Handler handler;

        Route(String host, String pathPrefix, Handler handler) {
            this.host = host;
            this.pathPrefix = pathPrefix;
            this.handler = handler;
        }
    }

    private final File dataDir;
    private final List<Route> routes = new ArrayList<>();
    private final Handler fallback;
    private HttpServer server;

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        this.fallback = new WebPages();
    }

    /** The server with every host's endpoints. */
    public static StandInServer forAllHosts(File dataDir) {
        StandInServer server = new StandInServer(dataDir);
        UpdateServerHost.register(server);
        BrowserApiHost.register(server);
        SuggestHost.register(server);
        WebPages.register(server);
        ContentHost.register(server);
        return server;
    }

    /** Sends requests for host whose path starts with pathPrefix to handler. */
    public StandInServer route(String host, String pathPrefix, Handler handler) {
        routes.add(new Route(host, pathPrefix, handler));
        return this;
    }

    /** Listens on localhost:port (0 for any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange, dataDir);
        try {
            Handler handler = fallback;
            for (Route route : routes) {
                if (route.host.equalsIgnoreCase(request.host) && request.path.startsWith(route.pathPrefix)) {
                    handler = route.handler;
                    break;
                }
            }
            handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            request.send(500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        forAllHosts(dataDir).start(port);
        System.out.println("stand-in server on 127.0.0.1:" + port + ", data " + dataDir.getAbsolutePath());
    }
}

package wsu;

import java.io.IOException;
import java.net.URI;

/** The WSU stand-in, started once on the port of the wsu.url setting that the app reads. */
public final class WsuStandIn {
    private static WsuServer server;

    public static synchronized WsuServer start() throws IOException {
        if (server == null) {
            server = new WsuServer(URI.create(System.getProperty("wsu.url")).getPort());
        }
        return server;
    }

    /** Takes it down, so that requests find no server until start() again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}

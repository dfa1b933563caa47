// Stand-in for the school server: starts the dispatcher on a loopback port (setting school.server.port, 0 = any free port).
package org.welvoria.school.server;

import java.io.IOException;
import java.net.InetAddress;
import okhttp3.mockwebserver.MockWebServer;

public final class SchoolServer implements AutoCloseable {
    public final State state = new State();
    private final MockWebServer server = new MockWebServer();

    public SchoolServer start(int port) throws IOException {
        server.setDispatcher(new Router(state));
        server.start(InetAddress.getLoopbackAddress(), port);
        state.settings.addProperty("barColor", "#1565C0"); // the school's bar colour, which the screens parse
        // the world clock the app's settings name is this server's
        state.settings.addProperty("extraData", "{\"worldClockApi\":\"" + url() + "api/WorldClock\"}");
        return this;
    }

    /** Base URL ending with "/", e.g. http://127.0.0.1:8090/ */
    public String url() {
        return server.url("/").toString();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("school.server.port", 8090);
        SchoolServer s = new SchoolServer().start(port);
        System.out.println("school server stand-in on " + s.url() + " (app: -Dschool.baseUrl=" + s.url() + " -Dschool.fileUrl=" + s.url() + "File/)");
        Thread.currentThread().join();
    }
}

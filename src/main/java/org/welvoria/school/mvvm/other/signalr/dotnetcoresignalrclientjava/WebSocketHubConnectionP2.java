/*
 * Connects to a hub over OkHttp. connect opens the socket, onOpen sends the handshake, and the
 * first record the hub sends back is taken as its reply. A good reply sets connected, starts the
 * pings and tells the listeners. After that, each record is sorted by type: invocations go to
 * listeners, and a close record shuts the socket. Every way of ending, whether disconnect, a
 * server close or a failure, clears the state through ended() under the object lock. Callbacks are
 * then ignored when their socket is no longer the current one. Callers should wait for onConnected
 * before invoke, which throws until the handshake is done.
 */
package org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * SignalR hub connection over a WebSocket with the JSON hub protocol: every message is a JSON
 * record ended by the record separator 0x1E; the client opens with the handshake, the hub answers
 * {} (or {"error":...}), then invocations (type 1), pings (type 6) and close (type 7) follow.
 */
public class WebSocketHubConnectionP2 implements HubConnection {
    /**
     * Ends every record, including the last one in a frame.
     */
    private static final String RS = "\u001e";
    /**
     * Message type codes of the hub protocol. After the handshake, the hub's pings and other types
     * are read and ignored.
     */
    private static final int INVOCATION = 1, PING = 6, CLOSE = 7;
    /**
     * The first ping goes 15 s after the handshake, and then one every 15 s.
     */
    private static final long PING_SECONDS = 15;
    /**
     * One OkHttp client shared by every connection.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * One daemon thread sends the pings of all connections, so it never keeps the process alive.
     */
    private static final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "hub-ping");
        thread.setDaemon(true);
        return thread;
    });

    private final Gson gson = new Gson();
    private final String url;
    private final String authHeader;
    /**
     * Copy-on-write, so socket-thread callbacks can loop over the listeners while others add or
     * remove them. addListener skips duplicates.
     */
    private final List<HubConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null from connect until ended(). It is also the identity that filters out callbacks from
     * an older socket.
     */
    private volatile WebSocket webSocket;
    /**
     * True only between a good handshake reply and ended().
     */
    private volatile boolean connected;
    /**
     * Read and written under the object lock.
     */
    private ScheduledFuture<?> pings;
    /**
     * Error text from a handshake reply or a close record. onClosed turns it into onError, and
     * each connect clears it.
     */
    private String closeError;

    public WebSocketHubConnectionP2(String url, String authHeader) {
        this.url = url;
        this.authHeader = authHeader;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public synchronized void connect() {
        // A second connect while a socket exists, even one still in its handshake, does nothing.
        if (webSocket != null) return;
        Request.Builder request = new Request.Builder().url(url);
        // Sent only when non-empty. The Bearer prefix is added here, so the value must come
        // without it.
        if (authHeader != null && !authHeader.isEmpty())
            request.header("Authorization", "Bearer " + authHeader);
        closeError = null;
        webSocket = client.newWebSocket(request.build(), new Listener());
    }

    @Override
    public void disconnect() {
        // State is cleared under the lock and the socket is closed outside it. Because webSocket
        // is already null, closed() drops this socket's later onClosed. Listeners then get
        // onDisconnected once, here, rather than onError.
        WebSocket socket;
        synchronized (this) {
            socket = webSocket;
            if (socket == null) return;
            ended();
        }
        socket.close(1000, null);
        for (HubConnectionListener listener : listeners) listener.onDisconnected();
    }

    @Override
    public void invoke(String method, Object... args) {
        // Read once, so a concurrent ended() cannot null it between the check and the send.
        WebSocket socket = webSocket;
        if (!connected || socket == null) throw new IllegalStateException("hub not connected");
        JsonArray arguments = new JsonArray();
        // Each argument goes through Gson's tree form, and a null array sends an empty list. For
        // example, invoke("Send", 5, "hi") sends {"type":1,"target":"Send","arguments":[5,"hi"]}
        // followed by the separator.
        if (args != null) for (Object arg : args) arguments.add(gson.toJsonTree(arg));
        JsonObject message = new JsonObject();
        message.addProperty("type", INVOCATION);
        message.addProperty("target", method);
        message.add("arguments", arguments);
        // OkHttp returns false when the socket is closing or its outgoing queue is full.
        if (!socket.send(message + RS)) throw new IllegalStateException("hub send refused");
    }

    @Override
    public void addListener(HubConnectionListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeListener(HubConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs under the lock. It makes isConnected false, makes the identity checks drop later
     * callbacks, and cancels the pings without interrupting one already being sent.
     */
    private void ended() {
        webSocket = null;
        connected = false;
        if (pings != null) pings.cancel(false);
        pings = null;
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            // The handshake must be the first record: JSON protocol, version 1.
            socket.send("{\"protocol\":\"json\",\"version\":1}" + RS);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            // Frames from a socket that disconnect or a newer connect has replaced are ignored.
            if (socket != webSocket) return;
            // One frame may carry several records, for example the handshake reply followed by an
            // invocation. They are handled in order, and empty pieces are skipped.
            for (String record : text.split(RS)) {
                if (record.trim().isEmpty()) continue;
                JsonObject json = JsonParser.parseString(record).getAsJsonObject();
                // Until the handshake succeeds, each record is treated as its reply.
                if (!connected) {
                    handshake(socket, json);
                    continue;
                }
                // A missing type reads as 0 and falls through unhandled.
                int type = json.has("type") ? json.get("type").getAsInt() : 0;
                if (type == INVOCATION) {
                    JsonArray array = json.has("arguments") ? json.getAsJsonArray("arguments") : new JsonArray();
                    JsonElement[] arguments = new JsonElement[array.size()];
                    for (int i = 0; i < arguments.length; i++) arguments[i] = array.get(i);
                    // An invocation needs a target. Listeners get the arguments as raw JSON
                    // elements to convert themselves.
                    HubMessage message = new HubMessage(json.get("target").getAsString(), arguments);
                    for (HubConnectionListener listener : listeners) listener.onMessage(message);
                } else if (type == CLOSE) {
                    // A close that carries an error reaches listeners as onError, and a plain
                    // close as onDisconnected.
                    if (json.has("error") && !json.get("error").isJsonNull())
                        closeError = json.get("error").getAsString();
                    socket.close(1000, null);
                }
            }
        }

        private void handshake(WebSocket socket, JsonObject answer) {
            // An error reply closes the socket with connected still false, so listeners get
            // onError through onClosed and never onConnected.
            if (answer.has("error")) {
                closeError = answer.get("error").getAsString();
                socket.close(1000, null);
                return;
            }
            // Under the lock, so ended() sees the ping task it has to cancel.
            synchronized (WebSocketHubConnectionP2.this) {
                connected = true;
                // The pings go straight to this socket, not through invoke.
                pings = pinger.scheduleAtFixedRate(() -> socket.send("{\"type\":" + PING + "}" + RS),
                        PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
            }
            // Notified outside the lock, so listeners may call invoke or disconnect from here.
            for (HubConnectionListener listener : listeners) listener.onConnected();
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the hub's close so that onClosed follows and clears the state.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            // The closeError set by the handshake or a close record decides between onError and
            // onDisconnected.
            closed(socket, closeError == null ? null : new Exception(closeError));
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            // Failures, such as a refused connection or a dropped network, always reach listeners
            // as onError. A throwable that is not an Exception is wrapped.
            closed(socket, t instanceof Exception ? (Exception) t : new Exception(t));
        }

        private void closed(WebSocket socket, Exception error) {
            synchronized (WebSocketHubConnectionP2.this) {
                // Drops sockets that are no longer current, so a socket whose end disconnect
                // already reported causes no second report.
                if (socket != webSocket) return;
                ended();
            }
            for (HubConnectionListener listener : listeners) {
                if (error != null) listener.onError(error);
                else listener.onDisconnected();
            }
        }
    }
}

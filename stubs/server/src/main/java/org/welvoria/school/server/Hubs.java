// Stand-in for the school server: the SignalR hubs (AppuserHub, ServerToAppHub) over WebSocket, JSON hub protocol, for the hub methods the app invokes.
package org.welvoria.school.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves hub connections. dispatch opens a WebSocket only for a token that resolves to a user.
 * Connection answers the JSON handshake and adds the socket to the HubChats state it shares with
 * the API handlers, so presence goes out on a user's first socket and after the last one closes.
 * It then routes each invocation to chat, call, tile or forum handling and answers through
 * HubChats.send.
 */
final class Hubs {
    private static final String RS = HubChats.RS;
    final State state;
    final HubChats chats;

    Hubs(State state) {
        this.state = state;
        this.chats = HubChats.of(state);
    }

    /** A WebSocket upgrade whose token (the user's mobile sealed with the app key, as the API's) names a user opens a hub connection. */
    MockResponse dispatch(RecordedRequest request) {
        if (!"websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) return new MockResponse().setResponseCode(404);
        HttpUrl url = request.getRequestUrl();
        String token = url == null ? null : url.queryParameter("token");
        try {
            return new MockResponse().withWebSocketUpgrade(new Connection(state.user(Api.decrypt(token)).get("id").getAsInt()));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(401);
        }
    }

    private final class Connection extends WebSocketListener {
        private final int userId;
        private boolean open;

        Connection(int userId) {
            this.userId = userId;
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            for (String record : text.split(RS)) {
                if (record.trim().isEmpty()) continue;
                JsonObject json = JsonParser.parseString(record).getAsJsonObject();
                if (!open) {
                    if (!json.has("protocol") || !"json".equals(json.get("protocol").getAsString())) {
                        socket.send("{\"error\":\"Only the json protocol is served.\"}" + RS);
                        socket.close(1000, null);
                        return;
                    }
                    // Once the handshake is answered, the server sends nothing unprompted to keep
                    // the connection alive. SignalR does: its server pings each connection (type
                    // 6) every 15 seconds by default.
                    open = true;
                    socket.send("{}" + RS);
                    Set<WebSocket> own = chats.sockets.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet());
                    own.add(socket);
                    if (own.size() == 1) chats.presence(userId, true);
                    continue;
                }
                int type = json.has("type") ? json.get("type").getAsInt() : 0;
                // Any invocationId in the message is ignored, so no completion message (type 3)
                // ever follows. SignalR sends a completion for every invocation that carries an
                // id, after the hub method returns or throws.
                if (type == 1) invoke(json.get("target").getAsString(), json.getAsJsonArray("arguments"));
                else if (type == 7) socket.close(1000, null);
            }
        }

        private void invoke(String target, JsonArray args) {
            switch (target) {
                case "SendChatMessage":
                    chats.chatMessages(userId, args.get(0).getAsJsonArray());
                    break;
                case "EndCall": {
                    JsonObject call = args.get(0).isJsonNull() ? null : state.calls.get(args.get(0).getAsString());
                    if (call != null) new Calls(state).respond(call, userId, "ended");
                    break;
                }
                case "GetTileInfo":
                case "ToggleLikeTile": {
                    int tileId = args.get(0).getAsInt();
                    if (target.equals("GetTileInfo"))
                        chats.tileViewers.computeIfAbsent(tileId, id -> ConcurrentHashMap.newKeySet()).add(userId);
                    else {
                        List<Integer> likes = chats.tileLikes(tileId);
                        if (!likes.remove((Integer) userId)) likes.add(userId);
                    }
                    JsonArray infos = new JsonArray();
                    infos.add(chats.tileInfo(tileId, userId));
                    chats.send(userId, "SubscribeTileInfo", infos);
                    break;
                }
                case "SetExFileLike": {
                    String link = args.get(0).getAsString();
                    Set<Integer> likes = chats.fileLikes.computeIfAbsent(link, id -> ConcurrentHashMap.newKeySet());
                    if (!likes.remove(userId)) likes.add(userId);
                    JsonObject info = new JsonObject();
                    info.addProperty("link", link);
                    info.addProperty("isLiked", likes.contains(userId));
                    info.addProperty("likeCount", likes.size());
                    info.addProperty("commentCount", 0);
                    info.addProperty("viewedCount", 0);
                    JsonArray infos = new JsonArray();
                    infos.add(info);
                    chats.send(userId, "SubscribeExFileInfo", infos);
                    break;
                }
                case "GetMessage": {
                    // the app acknowledges a hub call by invoking its name with a code ("7", "6"): no answer to that
                    if (!args.get(0).isJsonPrimitive() || !args.get(0).getAsJsonPrimitive().isNumber()) break;
                    JsonObject answer = new JsonObject();
                    answer.add("data", list(state.forums, args.get(0).getAsInt()));
                    chats.send(userId, "GetMessage", answer);
                    break;
                }
                case "DiscussAddMessage": {
                    if (!args.get(0).isJsonObject()) break;
                    JsonObject sent = args.get(0).getAsJsonObject();
                    JsonObject message = new JsonObject();
                    message.addProperty("id", state.ids.incrementAndGet());
                    message.add("comment", sent.get("comment"));
                    message.addProperty("date", java.time.LocalDateTime.now().toString());
                    message.add("pic", state.userById(userId).get("pic"));
                    stored(state.forums, sent.get("forumId").getAsInt()).add(message);
                    chats.send(userId, "DiscussAddMessage", message);
                    for (int member : chats.sockets.keySet())
                        if (member != userId)
                            try {
                                chats.send(member, "DiscussAddMessage", message);
                            } catch (RuntimeException gone) {
                                // a member whose connection has gone misses it
                            }
                    break;
                }
                case "GetAllComments":
                    chats.send(userId, "GetAllComments", args.get(0).isJsonNull() ? new JsonArray() : list(state.comments, args.get(0).getAsInt()));
                    break;
                case "GetWalletHistory":
                    chats.send(userId, "GetWalletHistory", list(state.wallet, userId));
                    break;
                default:
                    // SetPosition, CallRequest (the call API makes the room) and the app's acknowledgements (Sync "0", TilesData "1"...) need no answer.
                    break;
            }
        }

        private List<JsonObject> stored(java.util.Map<Integer, List<JsonObject>> lists, int id) {
            return lists.computeIfAbsent(id, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        }

        private JsonArray list(java.util.Map<Integer, List<JsonObject>> lists, int id) {
            JsonArray array = new JsonArray();
            stored(lists, id).forEach(array::add);
            return array;
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            gone(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, okhttp3.Response response) {
            gone(socket);
        }

        private void gone(WebSocket socket) {
            Set<WebSocket> own = chats.sockets.get(userId);
            if (own != null && own.remove(socket) && own.isEmpty()) chats.presence(userId, false);
        }
    }
}

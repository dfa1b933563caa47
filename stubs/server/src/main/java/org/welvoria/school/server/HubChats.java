// Stand-in for the school server: the hubs' own in-memory state (open hub connections, views, file likes) over State (chat messages live in State.messages), reached by the API handlers through HubChats.of(state).
package org.welvoria.school.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;

public final class HubChats {
    private static final Map<State, HubChats> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    static final String RS = "\u001e";

    public static HubChats of(State state) {
        return ALL.computeIfAbsent(state, HubChats::new);
    }

    private final Gson gson = new Gson();
    private final State state;
    final Map<Integer, Set<WebSocket>> sockets = new ConcurrentHashMap<>();
    final Map<Integer, Set<Integer>> tileViewers = new ConcurrentHashMap<>();
    final Map<String, Set<Integer>> fileLikes = new ConcurrentHashMap<>();

    private HubChats(State state) {
        this.state = state;
    }

    /** Invokes the client method target on every hub connection of the user; false when none is open. */
    public boolean send(int userId, String target, Object... args) {
        JsonArray arguments = new JsonArray();
        for (Object arg : args) arguments.add(gson.toJsonTree(arg));
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.addProperty("target", target);
        message.add("arguments", arguments);
        boolean sent = false;
        for (WebSocket socket : sockets.getOrDefault(userId, Collections.emptySet()))
            sent |= socket.send(message + RS);
        return sent;
    }

    /** The members of a chat that stands (State.chats), else none. */
    private List<Integer> membersOf(int chatId) {
        JsonObject chat = state.chats.get(chatId);
        List<Integer> ids = new ArrayList<>();
        if (chat != null && !chat.get("deleted").getAsBoolean())
            for (JsonElement id : chat.getAsJsonArray("members")) ids.add(id.getAsInt());
        return ids;
    }

    /** Stores each message (SendChatMessage form) of a chat the sender is in, answers the sender with the deliveries and hands the messages to the other members. */
    void chatMessages(int senderId, JsonArray sent) {
        JsonArray deliveries = new JsonArray();
        Map<Integer, JsonArray> byChat = new LinkedHashMap<>();
        for (JsonElement element : sent) {
            JsonObject message = element.getAsJsonObject().deepCopy();
            int chatId = message.get("chatId").getAsInt();
            if (!membersOf(chatId).contains(senderId)) continue;
            int id = state.ids.incrementAndGet();
            if (message.has("type")) message.add("messageType", message.remove("type"));
            if (message.has("reply")) message.add("replyId", message.remove("reply"));
            // A reply carries the quoted message's text and its sender's last name, as the app shows them.
            if (message.has("replyId"))
                for (JsonObject quoted : state.messages.getOrDefault(chatId, Collections.emptyList()))
                    if (quoted.get("id").getAsInt() == message.get("replyId").getAsInt()) {
                        message.add("replayText", quoted.get("content"));
                        message.add("replyName", state.userById(quoted.get("senderId").getAsInt()).get("lname"));
                    }
            message.addProperty("id", id);
            message.addProperty("senderId", senderId);
            message.addProperty("sendDate", java.time.LocalDateTime.now().withNano(0).toString());
            message.addProperty("sendStatus", "posted");
            state.messages.computeIfAbsent(chatId, c -> new CopyOnWriteArrayList<>()).add(message);
            byChat.computeIfAbsent(chatId, c -> new JsonArray()).add(message);
            JsonObject delivery = new JsonObject();
            delivery.add("messageType", message.get("messageType"));
            delivery.add("localKey", message.get("localKey"));
            delivery.addProperty("messageId", id);
            deliveries.add(delivery);
        }
        if (deliveries.size() > 0) send(senderId, "DeliveryChatMessage", deliveries);
        byChat.forEach((chatId, list) -> handOut(senderId, chatId, list));
    }

    /** Hands stored messages of a chat to its members other than the sender. */
    void handOut(int senderId, int chatId, JsonArray list) {
        for (int member : membersOf(chatId)) if (member != senderId) send(member, "ChatAddMessage", list);
    }

    /** True while the user has a hub connection open. */
    boolean online(int userId) {
        return !sockets.getOrDefault(userId, Collections.emptySet()).isEmpty();
    }

    /** A chat's member in MChatMember form, as api/Chat/Members lists it. */
    JsonObject member(int userId, int chatId) {
        JsonObject u = state.userById(userId);
        JsonObject m = new JsonObject();
        m.add("id", u.get("id"));
        m.add("firstName", u.get("fname"));
        m.add("lastName", u.get("lname"));
        m.add("pic", u.get("pic"));
        m.addProperty("isOnline", online(userId));
        m.addProperty("mChatId", chatId);
        m.add("mMobile", u.get("mobile"));
        return m;
    }

    /**
     * Tells each member sharing a chat with the user, once, that the user came online or went offline: the member whole,
     * under the private chat the two share if any (the app keeps one row per member and opens a private chat by its mChatId).
     */
    void presence(int userId, boolean online) {
        Map<Integer, Integer> chatOf = new LinkedHashMap<>();
        for (int chatId : state.chats.keySet()) {
            List<Integer> in = membersOf(chatId);
            if (!in.contains(userId)) continue;
            for (int other : in) if (other != userId && (in.size() == 2 || !chatOf.containsKey(other))) chatOf.put(other, chatId);
        }
        chatOf.forEach((other, chatId) -> {
            JsonObject member = member(userId, chatId);
            member.addProperty("isOnline", online);
            send(other, online ? "SetOnlineMember" : "SetOfflineMember", member);
        });
    }

    /** Likes (State.likes) and views of one tile, for the user asking (SignalTileInfoData form). */
    JsonObject tileInfo(int tileId, int userId) {
        List<Integer> likes = tileLikes(tileId);
        JsonObject info = new JsonObject();
        info.addProperty("tileId", tileId);
        info.addProperty("isLiked", likes.contains(userId));
        info.addProperty("likeCount", likes.size());
        info.addProperty("commentCount", 0); // tile comments are not kept by the server
        info.addProperty("viewedCount", tileViewers.computeIfAbsent(tileId, id -> ConcurrentHashMap.newKeySet()).size());
        return info;
    }

    List<Integer> tileLikes(int tileId) {
        return state.likes.computeIfAbsent(tileId, k -> new CopyOnWriteArrayList<>());
    }
}

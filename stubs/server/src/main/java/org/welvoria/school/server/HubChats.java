// Stand-in for the school server: the hubs' in-memory state (connected users, chat members and messages, calls, likes), shared with the API handlers through HubChats.of(state).
package org.welvoria.school.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.WebSocket;

public final class HubChats {
    private static final Map<State, HubChats> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    static final String RS = "\u001e";

    public static HubChats of(State state) {
        return ALL.computeIfAbsent(state, s -> new HubChats());
    }

    private final Gson gson = new Gson();
    /** Who opens a hub connection: a query parameter value of the hub URL (the user token the login gave) to the app user id. */
    public final Map<String, Integer> users = new ConcurrentHashMap<>();
    /** Chat id to the app user ids in it (the chat endpoints add them; a sender joins its chat). */
    public final Map<Integer, Set<Integer>> members = new ConcurrentHashMap<>();
    /** Chat id to its messages in MChatMessage form (id, chatId, messageType, content, localKey, senderId, sendDate...). */
    public final Map<Integer, List<JsonObject>> messages = new ConcurrentHashMap<>();
    final AtomicInteger lastMessageId = new AtomicInteger();
    final Map<Integer, Set<WebSocket>> sockets = new ConcurrentHashMap<>();
    final Map<Integer, Integer> calls = new ConcurrentHashMap<>();
    final Map<Integer, Set<Integer>> tileLikes = new ConcurrentHashMap<>();
    final Map<Integer, Set<Integer>> tileViewers = new ConcurrentHashMap<>();
    final Map<String, Set<Integer>> fileLikes = new ConcurrentHashMap<>();

    public Set<Integer> membersOf(int chatId) {
        return members.computeIfAbsent(chatId, id -> ConcurrentHashMap.newKeySet());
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

    /** Stores each message (SendChatMessage form) in its chat, answers the sender with the deliveries and hands the messages to the other members. */
    void chatMessages(int senderId, JsonArray sent) {
        JsonArray deliveries = new JsonArray();
        Map<Integer, JsonArray> byChat = new ConcurrentHashMap<>();
        for (int i = 0; i < sent.size(); i++) {
            JsonObject message = sent.get(i).getAsJsonObject().deepCopy();
            int chatId = message.get("chatId").getAsInt();
            int id = lastMessageId.incrementAndGet();
            if (message.has("type")) message.add("messageType", message.remove("type"));
            if (message.has("reply")) message.add("replyId", message.remove("reply"));
            message.addProperty("id", id);
            message.addProperty("senderId", senderId);
            message.addProperty("sendDate", java.time.LocalDateTime.now().withNano(0).toString());
            message.addProperty("sendStatus", "posted");
            membersOf(chatId).add(senderId);
            messages.computeIfAbsent(chatId, c -> Collections.synchronizedList(new ArrayList<>())).add(message);
            byChat.computeIfAbsent(chatId, c -> new JsonArray()).add(message);
            JsonObject delivery = new JsonObject();
            delivery.add("messageType", message.get("messageType"));
            delivery.add("localKey", message.get("localKey"));
            delivery.addProperty("messageId", id);
            deliveries.add(delivery);
        }
        send(senderId, "DeliveryChatMessage", deliveries);
        byChat.forEach((chatId, list) -> {
            for (int member : membersOf(chatId)) if (member != senderId) send(member, "ChatAddMessage", list);
        });
    }

    /** Tells the members sharing a chat with the user that the user came online or went offline. */
    void presence(int userId, boolean online) {
        members.forEach((chatId, in) -> {
            if (!in.contains(userId)) return;
            JsonObject member = new JsonObject();
            member.addProperty("id", userId);
            member.addProperty("isOnline", online);
            member.addProperty("mChatId", chatId);
            for (int other : in) if (other != userId) send(other, online ? "SetOnlineMember" : "SetOfflineMember", member);
        });
    }

    /** Likes and views of one tile, for the user asking (SignalTileInfoData form). */
    JsonObject tileInfo(int tileId, int userId) {
        Set<Integer> likes = tileLikes.computeIfAbsent(tileId, id -> ConcurrentHashMap.newKeySet());
        JsonObject info = new JsonObject();
        info.addProperty("tileId", tileId);
        info.addProperty("isLiked", likes.contains(userId));
        info.addProperty("likeCount", likes.size());
        info.addProperty("commentCount", 0); // tile comments are not kept by the hubs
        info.addProperty("viewedCount", tileViewers.computeIfAbsent(tileId, id -> ConcurrentHashMap.newKeySet()).size());
        return info;
    }
}

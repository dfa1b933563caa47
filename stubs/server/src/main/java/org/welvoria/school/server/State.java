// Stand-in for the school server: the in-memory state shared by the API handlers and the hubs.
package org.welvoria.school.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class State {
    public final AtomicInteger ids = new AtomicInteger(100);

    /** SMS stand-in: the last code sent to each phone number (read by a test's own call). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Users by mobile: id, mobile, fname, lname, pic, score, credit, deviceId, firebaseToken, registered, accessId (the chosen access group). */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();

    /** Access groups offered at login; tiles (menus) each with serverId, parentId, title, event, eventData, price. */
    public final JsonArray accessGroups = new JsonArray();
    public final Map<Integer, JsonObject> tiles = new ConcurrentHashMap<>();
    public final JsonObject settings = new JsonObject();
    public final JsonArray templates = new JsonArray();
    public final JsonArray templateRows = new JsonArray();
    public final JsonArray templateChildes = new JsonArray();
    /** Experts offered for reservation, each {name}. */
    public final JsonArray expertises = new JsonArray();
    /** Intro pages ConfirmCode answers, each {title, description, image}. */
    public final JsonArray intro = new JsonArray();
    /** Update offered by the global sync (versionCode 0 = none). */
    public final JsonObject update = new JsonObject();

    /** Forms: formId -> definition {formName, data:[fields]}; records: recordId -> {formId, owner, fields}. */
    public final Map<Integer, JsonObject> forms = new ConcurrentHashMap<>();
    public final Map<Integer, JsonObject> records = new ConcurrentHashMap<>();
    /** Cities by province id, each {id, text}. */
    public final Map<Integer, JsonArray> cities = new ConcurrentHashMap<>();
    /** Uploaded files by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Chats: id -> {id, title, chatType, groupChatId, members:[userIds], deleted}. */
    public final Map<Integer, JsonObject> chats = new ConcurrentHashMap<>();
    /** Messages by chat id, oldest first: {id, chatId, senderId, messageType, content, sendStatus, sendDate, localKey, replyId}. */
    public final Map<Integer, List<JsonObject>> messages = new ConcurrentHashMap<>();
    /** Read marks: "userId:chatId" -> the last message id the user loaded (api/Chat/Messages); later ones from others are unread. */
    public final Map<String, Integer> readUpTo = new ConcurrentHashMap<>();
    /** Likes: tileId -> user ids; purchases: user id -> tile ids; bookmarks: user id -> page ids. */
    public final Map<Integer, List<Integer>> likes = new ConcurrentHashMap<>();
    public final Map<Integer, List<Integer>> purchases = new ConcurrentHashMap<>();
    public final Map<Integer, List<String>> bookmarks = new ConcurrentHashMap<>();
    /** Wallet: user id -> {amount, date} per purchase; forums and tile comments: id -> {id, comment, date, pic}. */
    public final Map<Integer, List<JsonObject>> wallet = new ConcurrentHashMap<>();
    public final Map<Integer, List<JsonObject>> forums = new ConcurrentHashMap<>();
    public final Map<Integer, List<JsonObject>> comments = new ConcurrentHashMap<>();
    /** Rates, feedback, exam answers, notification receipts: one JSON record each. */
    public final List<JsonObject> rates = new CopyOnWriteArrayList<>();
    public final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    public final List<JsonObject> answers = new CopyOnWriteArrayList<>();
    public final List<JsonObject> notifications = new CopyOnWriteArrayList<>();
    /** Paths answered with an error status and no body (path -> status), as a failing server answers; none unless a test puts them there. */
    public final Map<String, Integer> refused = new ConcurrentHashMap<>();
    /** Exams: id -> {id, title, questions:[...]}. Calls: roomName -> {roomName, caller, receiver, status, started}. */
    public final Map<String, JsonObject> exams = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> calls = new ConcurrentHashMap<>();
    /** Push messages sent to each user's device, {sentTime, data}: no push service here, a check hands them to NotifService. */
    public final Map<Integer, List<JsonObject>> pushes = new ConcurrentHashMap<>();

    public JsonObject user(String mobile) {
        return users.computeIfAbsent(mobile, m -> {
            JsonObject u = new JsonObject();
            u.addProperty("id", ids.incrementAndGet());
            u.addProperty("mobile", m);
            u.addProperty("fname", "");
            u.addProperty("lname", "");
            u.addProperty("pic", "");
            u.addProperty("score", 0);
            u.addProperty("credit", 0L);
            u.addProperty("deviceId", ids.incrementAndGet());
            u.addProperty("registered", false);
            return u;
        });
    }

    /** Stores a message from sender in its chat and gives it its server id. */
    public JsonObject addMessage(JsonObject sender, JsonObject message) {
        message.addProperty("id", ids.incrementAndGet());
        message.add("senderId", sender.get("id"));
        message.addProperty("sendStatus", "posted");
        message.addProperty("sendDate", java.time.LocalDateTime.now().toString());
        messages.computeIfAbsent(message.get("chatId").getAsInt(), k -> new CopyOnWriteArrayList<>()).add(message);
        return message;
    }

    public JsonObject userById(int id) {
        return users.values().stream().filter(u -> u.get("id").getAsInt() == id).findFirst().orElse(null);
    }
}

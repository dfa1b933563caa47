// Stand-in for the school server: the REST endpoints the app's Retrofit interfaces declare, over State.
package org.welvoria.school.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

final class Api {
    final State state;

    Api(State state) {
        this.state = state;
    }

    MockResponse dispatch(RecordedRequest request) {
        Req r = new Req(request);
        try {
            if (state.refused.containsKey(r.path)) return new MockResponse().setResponseCode(state.refused.get(r.path));
            String p = r.path.toLowerCase();
            if (p.startsWith("/_test/")) return test(r);
            if (p.startsWith("/api/download/getbasedata/")) return archive(r.segment(3));
            if (p.startsWith("/file/")) return file(r.segment(1));
            if (p.startsWith("/api/flow/mapprocess/")) return json(records(Integer.parseInt(r.segment(3)), r.url.queryParameterNames().stream()
                    .collect(java.util.stream.Collectors.toMap(n -> n, r::query))));
            switch (r.method + " " + r.path.replaceAll("/\\d+", "/#")) {
                // login and user
                case "POST /api/Login/SendCode": return sendCode(r);
                case "POST /api/Login/ConfirmCode": return confirmCode(r);
                case "POST /api/Login/Sync": return sync(r);
                case "GET /api/Login/GlobalSync": return globalSync(r);
                case "GET /api/User/GlobalData": return globalData(r);
                case "POST /api/User/DeviceId": return ok(state.user(r.field("mobile")).get("deviceId"));
                case "POST /api/User/SetFireBaseId": caller(r).addProperty("firebaseToken", r.field("token")); return ok(null);
                case "POST /api/Profile/Edit": return editProfile(r);
                case "GET /api/WorldClock": return worldClock();
                // content
                case "GET /api/Data/Get": return getData(r);
                case "GET /Bank/Req/#": // the payment page: no payment is taken here, the content stays unpaid
                    return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                            .setBody("<html><body><p>Payment is not available. The content stays unpaid.</p></body></html>");
                case "POST /api/Content/Buy": return buy(r);
                case "POST /api/Tile/Like": return like(r);
                case "POST /api/Bookmark/Set": return bookmark(caller(r), r.field("pageId"), Boolean.parseBoolean(r.field("state")));
                case "POST /api/Rate/Set": keep(state.rates, r, "serverId", "comment", "rate"); return json(envelope("1", "Thanks for your rating", null));
                case "POST /api/Feedback/Send": return feedback(r);
                case "POST /api/Call/Rate": state.rates.add(r.json().getAsJsonObject()); return ok(null);
                case "POST /api/Exam/Get": return exam(r.field("examId"));
                case "POST /api/Exam/SendAnswers": return keep(state.answers, r, "answers", "appuserExamId", "queryParams");
                case "POST /api/Notification/Received":
                case "POST /api/Notification/Installed": state.notifications.add(r.json().getAsJsonObject()); return ok(null);
                case "GET /api/Template/#": return template(r);
                case "GET /api/Text/#": return json(new JsonPrimitive(state.settings.has("text" + r.segment(2)) ? state.settings.get("text" + r.segment(2)).getAsString() : ""));
                // forms and files
                case "POST /api/Form/Save/#":
                case "POST /api/Form/SaveData/#": return saveRecord(r, Integer.parseInt(r.segment(3)), null);
                case "POST /api/Form/Update/#": return saveRecord(r, null, Integer.parseInt(r.segment(3)));
                case "POST /api/Form/Elements": return formData(Integer.parseInt(r.field("formId").trim()), 0);
                case "GET /api/Form/ElementsWithData/#/#": { // record 0 of the profile form is the caller's own record of it
                    int record = Integer.parseInt(r.segment(4));
                    return formData(Integer.parseInt(r.segment(3)), record == 0 && r.header("token") != null ? profileRecord(caller(r)) : record);
                }
                case "GET /api/Form/Info/#": return json(new JsonPrimitive(records(Integer.parseInt(r.segment(3)), Map.of()).toString()));
                case "POST /api/Form/SearchSelect": return searchSelect(r.field("fieldId"), r.field("query"));
                case "GET /api/Form/Cities/#": return json(state.cities.getOrDefault(Integer.parseInt(r.segment(3)), new JsonArray()));
                case "POST /api/Form/UploadFieldFile":
                case "POST /api/Form/UploadAttachFile":
                case "POST /api/File/Upload": return upload(r);
                // calls
                case "POST /api/Call/Request": return callRequest(r);
                case "POST /api/Call/Response": return callStatus(r, !Boolean.parseBoolean(r.field("isReject")) ? "accepted"
                        : Boolean.parseBoolean(r.field("isEndCall")) ? "ended" : "rejected");
                case "POST /api/Call/Delivery": return callStatus(r, "delivered");
                // chats and members
                case "POST /api/Chat/GetChats": return chats(caller(r));
                case "POST /api/Member/Search": return searchMembers(caller(r), r.field("text"));
                case "POST /api/Chat/Create": {
                    JsonArray members = new JsonArray(); // each element a part, or one JSON array
                    for (String v : r.all.getOrDefault("membersId", List.of())) {
                        JsonElement e = r.json(v);
                        if (e.isJsonArray()) members.addAll(e.getAsJsonArray()); else members.add(e);
                    }
                    return createChat(caller(r), r.field("title"), members);
                }
                case "POST /api/Chat/CreateByMobile": return createChat(caller(r), "", ids(state.user(r.field("mobile"))));
                case "POST /api/Chat/CreateList": return createChatList(caller(r), r.json().getAsJsonArray());
                case "GET /api/Chat/GetAll": return chats(caller(r));
                case "POST /api/Chat/CreateGroup": return joinGroup(caller(r), r.json().getAsJsonObject());
                case "POST /api/Chat/Messages": return messages(caller(r), r.json().getAsJsonObject());
                case "GET /api/Chat/Members/#": return members(caller(r), Integer.parseInt(r.segment(3)));
                case "POST /api/Chat/CreatePrivate": return createPrivate(caller(r), r.field("user").trim());
                case "POST /api/Chat/UploadFile": return upload(r);
                case "POST /api/Chat/SendFile": return sendFile(caller(r), r.json().getAsJsonObject());
                case "POST /api/Chat/Delete": return deleteChats(caller(r), r.json().getAsJsonArray());
                default: return new MockResponse().setResponseCode(404);
            }
        } catch (Unauthorized e) {
            return new MockResponse().setResponseCode(401).setBody(envelope("-1", "unauthorized", null).toString());
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody(envelope("-1", String.valueOf(e.getMessage()), null).toString());
        }
    }

    // ---- the caller: the token header is the mobile sealed with the app key (Utils.encrypt)

    static final class Unauthorized extends RuntimeException {
    }

    private JsonObject caller(Req r) {
        String token = r.header("token");
        if (token == null) throw new Unauthorized();
        try {
            return state.user(decrypt(token));
        } catch (Exception e) {
            throw new Unauthorized();
        }
    }

    static String decrypt(String sealed) throws Exception {
        String key = System.getProperty("school.appKey", "");
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(sealed)), StandardCharsets.UTF_8);
    }

    // ---- answers

    static JsonObject envelope(String result, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        o.addProperty("msg", message);
        if (data != null) o.add("data", data);
        return o;
    }

    static MockResponse json(JsonElement e) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(e.toString());
    }

    static MockResponse ok(JsonElement data) {
        return json(envelope("1", "", data));
    }

    static MockResponse fail(String result, String message) {
        return json(envelope(result, message, null));
    }

    // ---- test hooks: what a test's own call may read or set (the SMS sent, a user's credit)

    private MockResponse test(Req r) {
        switch (r.segment(1)) {
            case "sms": return json(new JsonPrimitive(state.smsCodes.getOrDefault(r.query("mobile"), "")));
            case "credit": return credit(state.user(r.query("mobile")), Long.parseLong(r.query("credit")));
            case "user": return json(state.user(r.query("mobile")));
            default: return new MockResponse().setResponseCode(404);
        }
    }

    /** Sets the user's credit; the grant (or take) is a wallet transaction, so the wallet sums to the credit. */
    private MockResponse credit(JsonObject user, long credit) {
        JsonObject granted = new JsonObject();
        granted.addProperty("amount", credit - user.get("credit").getAsLong());
        granted.addProperty("date", java.time.LocalDate.now().toString());
        state.wallet.computeIfAbsent(user.get("id").getAsInt(), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(granted);
        user.addProperty("credit", credit);
        return ok(null);
    }

    // ---- login

    private MockResponse sendCode(Req r) {
        JsonObject user = caller(r);
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        state.smsCodes.put(user.get("mobile").getAsString(), code);
        boolean registered = user.get("registered").getAsBoolean();
        JsonObject o = envelope(registered ? "2" : "1", "", null);
        // the app offers the group choice only to a new number (result 1); a registered one has its group
        o.add("accessGroups", registered ? new JsonArray() : state.accessGroups);
        return json(o);
    }

    private MockResponse confirmCode(Req r) {
        JsonObject user = caller(r);
        String mobile = user.get("mobile").getAsString();
        String code = r.field("verifyCode");
        if (code == null || !code.trim().equals(state.smsCodes.get(mobile))) return fail("0", "wrong code");
        state.smsCodes.remove(mobile);
        if (!user.get("registered").getAsBoolean()) {
            if (r.field("firstName") != null) user.addProperty("fname", r.field("firstName"));
            if (r.field("lastName") != null) user.addProperty("lname", r.field("lastName"));
            user.addProperty("registered", true);
        }
        JsonObject o = envelope("1", "", null);
        o.add("pic", user.get("pic"));
        o.add("firstName", user.get("fname"));
        o.add("lastName", user.get("lname"));
        o.add("appuserId", user.get("id"));
        o.add("deviceId", user.get("deviceId"));
        o.add("intro", state.intro);
        JsonObject desc = new JsonObject();
        if (r.field("birthDate") != null) desc.addProperty("birthDate", r.field("birthDate"));
        o.addProperty("desc", desc.toString());
        o.addProperty("refId", "");
        o.addProperty("profileAdditionalId", profileRecord(user));
        o.add("profileSettings", new JsonObject());
        return json(o);
    }

    /** The user's record of the additional-profile form (settings' profileAdditional), 0 when there is none. */
    private int profileRecord(JsonObject user) {
        if (!state.settings.has("profileAdditional")) return 0;
        int formId = com.google.gson.JsonParser.parseString(state.settings.get("profileAdditional").getAsString())
                .getAsJsonObject().get("ProfileFormId").getAsInt();
        return state.records.values().stream().filter(rec -> rec.get("formId").getAsInt() == formId && user.get("id").equals(rec.get("owner")))
                .mapToInt(rec -> rec.get("id").getAsInt()).max().orElse(0);
    }

    private JsonArray menus() {
        JsonArray a = new JsonArray();
        state.tiles.values().forEach(a::add);
        return a;
    }

    private MockResponse sync(Req r) {
        JsonObject user = caller(r);
        JsonObject data = new JsonObject();
        data.addProperty("fileName", "u" + user.get("id").getAsInt() + "_Data.zip");
        data.addProperty("folder", "u" + user.get("id").getAsInt());
        // the chosen group comes as AccessGroups (accessId, title, isSelected) and is kept on the user; a caller who
        // sends none (accessId 0, as a registered number) is answered the stored one
        JsonElement group = r.json();
        JsonElement chosen = group.isJsonObject() ? group.getAsJsonObject().get("accessId") : null;
        if (chosen != null && chosen.getAsInt() > 0) user.add("accessId", chosen);
        if (user.has("accessId")) data.add("accessId", user.get("accessId"));
        data.add("menus", menus());
        data.add("access", state.accessGroups);
        return ok(data);
    }

    /**
     * The data archive the login sync downloads: <prefix>_BaseData.txt with the tiles as SQL commands on the app's tiles table.
     * The prefix names the caller (u<id>, as sync gives it); a tile the caller has bought has price 0.
     */
    private MockResponse archive(String name) {
        String prefix = name.split("_")[0];
        List<Integer> bought = state.purchases.getOrDefault(Integer.parseInt(prefix.substring(1)), List.of());
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                if (name.endsWith("_img.zip")) {
                    for (Map.Entry<String, byte[]> f : state.files.entrySet()) {
                        zip.putNextEntry(new ZipEntry(f.getKey()));
                        zip.write(f.getValue());
                    }
                } else {
                    zip.putNextEntry(new ZipEntry(prefix + "_BaseData.txt"));
                    // the app's tiles table (FullTiles) as a whole: one command a line
                    StringBuilder sql = new StringBuilder("DELETE FROM tiles;\n");
                    for (JsonObject t : state.tiles.values()) {
                        List<String> values = new ArrayList<>();
                        boolean owned = bought.contains(t.get("serverId").getAsInt());
                        for (String c : TILE_NUMBERS) values.add(String.valueOf(t.has(c) && !(owned && c.equals("price")) ? t.get(c).getAsLong() : 0));
                        for (String c : TILE_FLAGS) values.add(t.has(c) && t.get(c).getAsBoolean() ? "1" : "0");
                        for (String c : TILE_TEXTS) values.add(quote(t, c));
                        sql.append("INSERT OR REPLACE INTO tiles (`").append(String.join("`, `", TILE_NUMBERS)).append("`, `")
                                .append(String.join("`, `", TILE_FLAGS)).append("`, `").append(String.join("`, `", TILE_TEXTS))
                                .append("`) VALUES (").append(String.join(", ", values)).append(");\n");
                    }
                    zip.write(sql.toString().getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
            return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(bytes.toByteArray()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** FullTiles' columns, by kind: numbers, flags (0/1) and texts. */
    private static final String[] TILE_NUMBERS = {"serverId", "parentId", "order", "price", "preReqId", "likeCount", "comments",
            "cmCount", "viewCount", "tileImageWidth", "tileImageHeight", "percentWidth"};
    private static final String[] TILE_FLAGS = {"priceActive", "liked", "needCrop"};
    private static final String[] TILE_TEXTS = {"title", "description", "event", "eventData", "coverUrl", "coverJson", "bgCoverUrl",
            "backgroundImage", "beforeVideo", "share", "tags", "barColor", "barFontColor"};

    private static String quote(JsonObject o, String key) {
        return o.has(key) ? "'" + o.get(key).getAsString().replace("'", "''") + "'" : "''";
    }

    private MockResponse globalSync(Req r) {
        JsonObject user = caller(r);
        JsonObject data = new JsonObject();
        data.add("update", state.update);
        data.add("remaining", user.get("credit"));
        data.add("pic", user.get("pic"));
        data.add("fname", user.get("fname"));
        data.add("lname", user.get("lname"));
        data.addProperty("score", user.get("score").getAsString());
        data.add("appuserId", user.get("id"));
        data.add("deviceId", user.get("deviceId"));
        data.add("setting", state.settings);
        data.addProperty("updateTips", "");
        data.add("menus", menus());
        data.add("template", state.templates);
        data.add("rows", state.templateRows);
        data.add("childes", state.templateChildes);
        return ok(data);
    }

    private MockResponse globalData(Req r) {
        caller(r);
        JsonArray members = new JsonArray();
        state.users.values().stream().filter(u -> u.get("registered").getAsBoolean()).forEach(u -> {
            JsonObject m = member(u);
            m.add("mMobile", u.get("mobile"));
            members.add(m);
        });
        JsonObject data = new JsonObject();
        data.add("members", members);
        return ok(data);
    }

    private MockResponse editProfile(Req r) {
        JsonObject user = caller(r);
        user.addProperty("fname", r.field("fname"));
        user.addProperty("lname", r.field("lname"));
        if (!r.files.isEmpty()) {
            Object[] f = r.files.values().iterator().next();
            String name = "pic_" + user.get("id").getAsInt() + "_" + f[0];
            state.files.put(name, (byte[]) f[1]);
            user.addProperty("pic", name);
        }
        JsonObject data = new JsonObject();
        data.add("pic", user.get("pic"));
        data.add("fname", user.get("fname"));
        data.add("lname", user.get("lname"));
        return ok(data);
    }

    private MockResponse worldClock() {
        LocalDateTime now = LocalDateTime.now();
        JsonObject o = new JsonObject();
        o.addProperty("year", now.getYear());
        o.addProperty("month", now.getMonthValue());
        o.addProperty("day", now.getDayOfMonth());
        o.addProperty("hours", now.getHour());
        o.addProperty("minutes", now.getMinute());
        o.addProperty("seconds", now.getSecond());
        o.addProperty("millis", now.getNano() / 1_000_000);
        return json(o);
    }

    // ---- content

    /** getData: the method is "name&key=value..." sealed with the app key (Utils.getMethode). */
    private MockResponse getData(Req r) {
        JsonObject user = caller(r);
        String method;
        try {
            method = decrypt(r.query("method"));
        } catch (Exception e) {
            return fail("-1", "unknown method");
        }
        String[] parts = method.split("&");
        Map<String, String> params = new java.util.HashMap<>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) params.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        switch (parts[0]) {
            case "get_html": {
                JsonObject tile = state.tiles.get(Integer.parseInt(params.get("TileId")));
                return tile == null ? fail("-1", "no such tile") : ok(tile.has("html") ? tile.get("html") : new JsonPrimitive(""));
            }
            case "set_bookmark": return bookmark(user, params.get("bookmarkId"), Boolean.parseBoolean(params.get("bookState")));
            case "reservation_expertises": return json(envelope("0", "", state.expertises)); // ReservationFragment takes 0 (STATUS_SUBMIT) as success
            default: {
                // a tile's live page: "<eventData><serverId>" names the tile whose children it lists
                JsonArray children = new JsonArray();
                for (JsonObject t : state.tiles.values()) {
                    String own = t.has("eventData") ? t.get("eventData").getAsString() + t.get("serverId").getAsInt() : null;
                    if (method.equals(own)) {
                        state.tiles.values().stream().filter(c -> c.has("parentId") && c.get("parentId").getAsInt() == t.get("serverId").getAsInt()).forEach(children::add);
                        return ok(children);
                    }
                }
                JsonObject requests = new JsonObject();
                JsonArray mine = new JsonArray();
                state.records.values().stream().filter(rec -> rec.has("owner") && rec.get("owner").getAsInt() == user.get("id").getAsInt()
                        && method.equals(rec.get("method") == null ? null : rec.get("method").getAsString())).forEach(mine::add);
                requests.add("requests", mine);
                return ok(requests);
            }
        }
    }

    /** Buys a tile with the user's credit; credit starts at zero and only a test's own call sets it. */
    private MockResponse buy(Req r) {
        JsonObject user = caller(r);
        JsonObject tile = state.tiles.get(Integer.parseInt(r.field("tileId").trim()));
        if (tile == null) return fail("-1", "no such content");
        if (state.purchases.getOrDefault(user.get("id").getAsInt(), List.of()).contains(tile.get("serverId").getAsInt())) return fail("-1", "already purchased");
        long price = tile.has("price") ? tile.get("price").getAsLong() : 0;
        long credit = user.get("credit").getAsLong();
        if (credit < price) return fail("-1", "not enough credit");
        user.addProperty("credit", credit - price);
        int uid = user.get("id").getAsInt();
        state.purchases.computeIfAbsent(uid, k -> new ArrayList<>()).add(tile.get("serverId").getAsInt());
        JsonObject spent = new JsonObject();
        spent.addProperty("amount", -price);
        spent.addProperty("date", java.time.LocalDate.now().toString());
        state.wallet.computeIfAbsent(uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(spent);
        JsonObject data = new JsonObject();
        data.addProperty("Remaining", credit - price);
        JsonArray transactions = new JsonArray();
        for (int id : state.purchases.get(uid)) {
            JsonObject t = new JsonObject();
            t.addProperty("tileId", id);
            t.addProperty("price", state.tiles.get(id).has("price") ? state.tiles.get(id).get("price").getAsLong() : 0);
            transactions.add(t);
        }
        data.add("Transactions", transactions);
        return json(envelope("0", "purchased", data));
    }

    private MockResponse like(Req r) {
        JsonObject user = caller(r);
        int tileId = Integer.parseInt(r.field("id").trim());
        List<Integer> users = state.likes.computeIfAbsent(tileId, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        Integer uid = user.get("id").getAsInt();
        // "liked" is the state before the user's toggle
        if (Boolean.parseBoolean(r.field("liked").trim())) users.remove(uid);
        else if (!users.contains(uid)) users.add(uid);
        return ok(new JsonPrimitive(users.size()));
    }

    private MockResponse bookmark(JsonObject user, String pageId, boolean add) {
        List<String> marks = state.bookmarks.computeIfAbsent(user.get("id").getAsInt(), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        marks.remove(pageId);
        if (add) marks.add(pageId);
        JsonArray a = new JsonArray();
        marks.forEach(a::add);
        return ok(a);
    }

    private MockResponse keep(List<JsonObject> into, Req r, String... names) {
        JsonObject user = caller(r);
        JsonObject rec = new JsonObject();
        rec.addProperty("id", state.ids.incrementAndGet());
        rec.add("user", user.get("id"));
        for (String n : names) if (r.field(n) != null) rec.addProperty(n, r.field(n));
        for (Map.Entry<String, Object[]> f : r.files.entrySet()) {
            String name = rec.get("id").getAsInt() + "_" + f.getValue()[0];
            state.files.put(name, (byte[]) f.getValue()[1]);
            rec.addProperty(f.getKey(), name);
        }
        into.add(rec);
        return ok(rec.get("id"));
    }

    /** A feedback is kept under a new id, which the answer's result carries: the app sends the feedback's files with it. */
    private MockResponse feedback(Req r) {
        keep(state.feedback, r, "comment", "tileId", "queryParams");
        JsonElement id = state.feedback.get(state.feedback.size() - 1).get("id");
        return json(envelope(id.getAsString(), "Feedback received", id));
    }

    private MockResponse exam(String examId) {
        JsonObject exam = state.exams.get(examId == null ? "" : examId.trim());
        return exam == null ? fail("-1", "no such exam") : ok(exam);
    }

    /** Template data: the records of form # as a page of 10 (page from 1). */
    private MockResponse template(Req r) {
        JsonArray all = records(Integer.parseInt(r.segment(2)), Map.of());
        int page = r.query("page") == null ? 1 : Math.max(1, Integer.parseInt(r.query("page")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) out.add(all.get(i));
        return json(out);
    }

    // ---- forms

    /** Records of a form whose fields match every given value, each {Id, ...fields}. */
    private JsonArray records(int formId, Map<String, String> match) {
        JsonArray out = new JsonArray();
        state.records.values().stream().filter(rec -> rec.get("formId").getAsInt() == formId).forEach(rec -> {
            JsonObject f = rec.getAsJsonObject("fields");
            for (Map.Entry<String, String> m : match.entrySet())
                if (!f.has(m.getKey()) || !f.get(m.getKey()).getAsString().equals(m.getValue())) return;
            JsonObject row = f.deepCopy();
            row.add("Id", rec.get("id"));
            out.add(row);
        });
        return out;
    }

    private MockResponse saveRecord(Req r, Integer formId, Integer recordId) {
        String token = r.header("token");
        JsonObject rec;
        if (recordId != null) {
            rec = state.records.get(recordId);
            if (rec == null) return fail("-1", "no such record");
        } else {
            int group = r.query("groupId") == null ? 0 : Integer.parseInt(r.query("groupId"));
            rec = group > 0 && state.records.containsKey(group) ? state.records.get(group) : new JsonObject();
            if (!rec.has("id")) {
                rec.addProperty("id", state.ids.incrementAndGet());
                rec.addProperty("formId", formId);
                rec.add("fields", new JsonObject());
                if (token != null) rec.add("owner", caller(r).get("id"));
            }
        }
        JsonObject fields = rec.getAsJsonObject("fields");
        r.fields.forEach(fields::addProperty);
        state.records.put(rec.get("id").getAsInt(), rec); // stored once its fields are in, so no reader sees it empty
        // SaveData is read as a FormDataResponse: the form with the record's values
        return json(envelope(rec.get("id").getAsString(), "saved", r.path.contains("/SaveData/")
                ? formWithValues(rec.get("formId").getAsInt(), rec.get("id").getAsInt()) : null));
    }

    private MockResponse formData(int formId, int recordId) {
        JsonObject data = formWithValues(formId, recordId);
        return data == null ? fail("-1", "no such form") : ok(data);
    }

    /** A form's elements (FormMakerData), with the values of record recordId when it is one of the form's; null for no such form. */
    private JsonObject formWithValues(int formId, int recordId) {
        JsonObject form = state.forms.get(formId);
        if (form == null) return null;
        JsonObject data = form.deepCopy();
        JsonObject rec = state.records.get(recordId);
        if (rec != null && rec.get("formId").getAsInt() == formId) {
            JsonObject values = rec.getAsJsonObject("fields");
            for (JsonElement el : data.getAsJsonArray("data")) {
                JsonObject field = el.getAsJsonObject();
                String name = field.get("name").getAsString();
                if (values.has(name)) field.add("value", values.get(name));
            }
            data.addProperty("groupId", recordId);
        }
        return data;
    }

    /** Items of a form field (by field name; a province row by the "<name>_city" the app gives it) whose text contains the query. */
    private MockResponse searchSelect(String fieldId, String query) {
        JsonArray out = new JsonArray();
        for (JsonObject form : state.forms.values())
            for (JsonElement el : form.getAsJsonArray("data")) {
                JsonObject field = el.getAsJsonObject();
                String name = field.get("name").getAsString();
                boolean province = field.has("inputtype") && field.get("inputtype").getAsString().equals("selectProvince");
                if (!(name.equals(fieldId) || province && (name + "_city").equals(fieldId)) || !field.has("items")) continue;
                JsonArray items = com.google.gson.JsonParser.parseString(field.get("items").getAsString()).getAsJsonArray();
                for (JsonElement item : items)
                    if (query == null || item.getAsJsonObject().get("text").getAsString().contains(query)) out.add(item);
            }
        return ok(out);
    }

    private MockResponse upload(Req r) {
        if (r.files.isEmpty()) return fail("-1", "no file");
        Object[] f = r.files.values().iterator().next();
        // a chat file keeps the name the app gives it (its message names the file by it); other uploads get a new one
        String name = r.path.endsWith("/Chat/UploadFile") ? (String) f[0] : state.ids.incrementAndGet() + "_" + f[0];
        state.files.put(name, (byte[]) f[1]);
        String prev = r.field("prevFileName");
        if (prev != null && !prev.isEmpty()) state.files.remove(prev);
        for (JsonObject feedback : state.feedback)
            if (feedback.get("id").getAsString().equals(r.field("identifier"))) {
                if (!feedback.has("files")) feedback.add("files", new JsonArray());
                feedback.getAsJsonArray("files").add(name);
            }
        JsonObject data = new JsonObject();
        data.addProperty("serverFileName", name);
        return r.path.endsWith("UploadAttachFile") ? ok(new JsonPrimitive(name)) : json(envelope("1", "File received", data));
    }

    private MockResponse file(String name) {
        byte[] bytes = state.files.get(name);
        return bytes == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(bytes));
    }

    // ---- calls

    /** Busy (no room) when the receiver is in a live call, else a pending call the receiver's push names. */
    private MockResponse callRequest(Req r) {
        JsonObject caller = caller(r);
        JsonObject receiver = state.userById(Integer.parseInt(r.field("receiverId")));
        if (receiver == null) return fail("-1", "no such user");
        Calls calls = new Calls(state);
        boolean busy = calls.inLiveCall(receiver.get("id").getAsInt());
        JsonObject data = new JsonObject();
        data.addProperty("roomName", busy ? "" : calls.request(caller, receiver).get("roomName").getAsString());
        data.add("profilePic", receiver.get("pic"));
        data.addProperty("fullName", receiver.get("fname").getAsString() + " " + receiver.get("lname").getAsString());
        data.addProperty("deviceNumbers", 1); // a user has one device (State.users' deviceId)
        data.addProperty("status", busy ? Calls.BUSY : Calls.PENDING);
        return ok(data);
    }

    private MockResponse callStatus(Req r, String status) {
        JsonObject call = state.calls.get(r.field("roomName"));
        if (call == null) return fail("-1", "no such call");
        return new Calls(state).respond(call, caller(r).get("id").getAsInt(), status) ? ok(null) : fail("-1", "not in this call");
    }

    // ---- chats and members

    /** The app's ForumType codes for a chat. */
    private static final int PRIVATE = 1, GROUP = 2;

    private static JsonObject member(JsonObject u) {
        JsonObject m = new JsonObject();
        m.add("id", u.get("id"));
        m.add("firstName", u.get("fname"));
        m.add("lastName", u.get("lname"));
        m.add("pic", u.get("pic"));
        m.add("mobile", u.get("mobile"));
        m.addProperty("isOnline", false);
        m.addProperty("lastInteractTime", "");
        return m;
    }

    private static JsonArray ids(JsonObject... users) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) a.add(u.get("id"));
        return a;
    }

    private MockResponse chats(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject chat : state.chats.values()) {
            if (chat.get("deleted").getAsBoolean() || !chat.getAsJsonArray("members").contains(user.get("id"))) continue;
            JsonObject e = new JsonObject();
            int chatId = chat.get("id").getAsInt();
            e.add("id", chat.get("id"));
            e.add("title", chat.get("title"));
            // a private chat is named after the other member
            for (JsonElement id : chat.getAsJsonArray("members"))
                if (chat.get("chatType").getAsInt() == PRIVATE && !id.equals(user.get("id"))) {
                    JsonObject other = state.userById(id.getAsInt());
                    e.addProperty("title", (other.get("fname").getAsString() + " " + other.get("lname").getAsString()).trim());
                }
            e.add("chatType", chat.get("chatType"));
            e.add("groupChatId", chat.get("groupChatId"));
            List<JsonObject> messages = state.messages.getOrDefault(chatId, List.of());
            JsonObject last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
            e.addProperty("lastMessage", last == null ? "" : last.get("content").getAsString());
            e.addProperty("lastMessageDate", last == null ? "" : last.get("sendDate").getAsString());
            e.addProperty("lastMessageType", last == null ? 0 : last.get("messageType").getAsInt());
            int read = state.readUpTo.getOrDefault(user.get("id") + ":" + chatId, 0);
            e.addProperty("unReadCount", messages.stream().filter(m -> m.get("id").getAsInt() > read && !m.get("senderId").equals(user.get("id"))).count());
            out.add(e);
        }
        return ok(out);
    }

    private MockResponse searchMembers(JsonObject user, String text) {
        JsonArray out = new JsonArray();
        String t = text == null ? "" : text.trim();
        state.users.values().stream().filter(u -> u != user && u.get("registered").getAsBoolean()
                && (u.get("mobile").getAsString().contains(t) || (u.get("fname").getAsString() + " " + u.get("lname").getAsString()).contains(t)))
                .forEach(u -> out.add(member(u)));
        return ok(out);
    }

    private JsonObject chatWith(JsonObject user, String title, JsonArray members) {
        JsonArray all = members.deepCopy();
        if (!all.contains(user.get("id"))) all.add(user.get("id"));
        for (JsonObject chat : state.chats.values())
            if (all.size() == 2 && !chat.get("deleted").getAsBoolean() && chat.getAsJsonArray("members").size() == 2
                    && chat.getAsJsonArray("members").contains(all.get(0)) && chat.getAsJsonArray("members").contains(all.get(1))) return chat;
        JsonObject chat = new JsonObject();
        chat.addProperty("id", state.ids.incrementAndGet());
        chat.addProperty("title", title);
        chat.addProperty("chatType", all.size() > 2 ? GROUP : PRIVATE);
        // the app tells a group by its groupChatId (list tabs, opening from the list)
        chat.addProperty("groupChatId", all.size() > 2 ? "group" + chat.get("id").getAsString() : "");
        chat.add("members", all);
        chat.addProperty("deleted", false);
        state.chats.put(chat.get("id").getAsInt(), chat);
        return chat;
    }

    private MockResponse createChat(JsonObject user, String title, JsonElement members) {
        for (JsonElement id : members.getAsJsonArray()) if (state.userById(id.getAsInt()) == null) return fail("-1", "no such user");
        return ok(chatWith(user, title == null ? "" : title, members.getAsJsonArray()).get("id"));
    }

    private MockResponse createChatList(JsonObject user, JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement el : list) {
            JsonObject item = el.getAsJsonObject().deepCopy();
            JsonObject other = item.has("mobile") && !item.get("mobile").getAsString().isEmpty()
                    ? state.user(item.get("mobile").getAsString()) : state.userById(item.get(item.has("appUserId") ? "appUserId" : "appuserId").getAsInt());
            item.add("appuserId", other == null ? null : other.get("id"));
            if (other == null) continue;
            item.add("chatId", chatWith(user, "", ids(other)).get("id"));
            out.add(item);
        }
        return ok(out);
    }

    private JsonObject memberOf(JsonObject user, int chatId) {
        JsonObject chat = state.chats.get(chatId);
        if (chat == null || !chat.getAsJsonArray("members").contains(user.get("id"))) throw new IllegalArgumentException("not a member of chat " + chatId);
        return chat;
    }

    /** Messages of a chat after (direction 1) or before (0) fromMessageId. */
    private MockResponse messages(JsonObject user, JsonObject query) {
        int chatId = query.get("id").getAsInt();
        memberOf(user, chatId);
        int from = query.has("fromMessageId") ? query.get("fromMessageId").getAsInt() : 0;
        boolean after = !query.has("direction") || query.get("direction").getAsInt() == 1;
        JsonArray out = new JsonArray();
        for (JsonObject m : state.messages.getOrDefault(chatId, List.of()))
            if (after ? m.get("id").getAsInt() > from : from == 0 || m.get("id").getAsInt() < from) out.add(m);
        for (JsonElement m : out) state.readUpTo.merge(user.get("id") + ":" + chatId, m.getAsJsonObject().get("id").getAsInt(), Math::max);
        return ok(out);
    }

    private MockResponse members(JsonObject user, int chatId) {
        JsonArray out = new JsonArray();
        for (JsonElement id : memberOf(user, chatId).getAsJsonArray("members")) out.add(HubChats.of(state).member(id.getAsInt(), chatId));
        return ok(out);
    }

    /** The private chat with a user named by app user id or by mobile; data {key: chat id, value: the user's name}. */
    private MockResponse createPrivate(JsonObject user, String other) {
        JsonObject to = state.users.get(other);
        if (to == null && other.matches("\\d{1,9}")) to = state.userById(Integer.parseInt(other));
        if (to == null) to = state.user(other);
        JsonObject chat = chatWith(user, "", ids(to));
        JsonObject kv = new JsonObject();
        kv.addProperty("key", chat.get("id").getAsString());
        kv.addProperty("value", to.get("fname").getAsString() + " " + to.get("lname").getAsString());
        return ok(kv);
    }

    /** A file message (already uploaded): stored in its chat; data is the delivery {messageType, localKey, messageId}. */
    private MockResponse sendFile(JsonObject user, JsonObject request) {
        memberOf(user, request.get("chatId").getAsInt());
        JsonObject m = new JsonObject();
        m.add("chatId", request.get("chatId"));
        m.addProperty("messageType", request.has("type") ? request.get("type").getAsInt() : 0);
        m.add("content", request.get("content"));
        if (request.has("waveForm")) m.add("waveForm", request.get("waveForm"));
        if (request.has("extraId")) m.add("extraId", request.get("extraId"));
        state.addMessage(user, m);
        JsonArray handed = new JsonArray();
        handed.add(m);
        HubChats.of(state).handOut(user.get("id").getAsInt(), m.get("chatId").getAsInt(), handed);
        JsonObject delivery = new JsonObject();
        delivery.add("messageType", m.get("messageType"));
        delivery.add("localKey", request.has("extraId") ? request.get("extraId") : new JsonPrimitive(""));
        delivery.add("messageId", m.get("id"));
        return ok(delivery);
    }

    /** A group chat by its groupChatId: created on first use, the caller joins it. */
    private MockResponse joinGroup(JsonObject user, JsonObject eventData) {
        String key = eventData.has("groupChatId") ? eventData.get("groupChatId").getAsString() : "";
        JsonObject chat = state.chats.values().stream().filter(c -> !key.isEmpty() && key.equals(c.get("groupChatId").getAsString())).findFirst().orElse(null);
        if (chat == null) {
            chat = chatWith(user, eventData.has("title") ? eventData.get("title").getAsString() : "", new JsonArray());
            chat.addProperty("chatType", GROUP);
            chat.addProperty("groupChatId", key);
        }
        if (!chat.getAsJsonArray("members").contains(user.get("id"))) chat.getAsJsonArray("members").add(user.get("id"));
        return ok(chat.get("id"));
    }

    private MockResponse deleteChats(JsonObject user, JsonArray ids) {
        JsonArray deleted = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject chat = state.chats.get(id.getAsInt());
            if (chat != null && chat.getAsJsonArray("members").contains(user.get("id"))) {
                chat.addProperty("deleted", true);
                deleted.add(id);
            }
        }
        return ok(deleted);
    }
}

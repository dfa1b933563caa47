// Stand-in for the school server: calls over State.calls, each party told as the app reads it (the hub's CallStatus, the push's data in State.pushes).
package org.welvoria.school.server;

import com.google.gson.JsonObject;
import java.util.concurrent.CopyOnWriteArrayList;

final class Calls {
    /** The app's CallStatus codes. */
    static final int PENDING = 0, ANSWER = 1, REJECT = 2, BUSY = 5, END_CALL = 6, RINGING = 7, MISS_CALL = 8;
    /** The app's call screen and call notification give up ringing after 30 s. */
    static final long RING_MILLIS = 30_000;

    private final State state;
    private final HubChats hub;

    Calls(State state) {
        this.state = state;
        this.hub = HubChats.of(state);
    }

    /** Answered, or ringing for under RING_MILLIS. */
    static boolean live(JsonObject call) {
        String status = call.get("status").getAsString();
        return status.equals("accepted") || (status.equals("requested") || status.equals("delivered"))
                && System.currentTimeMillis() - call.get("started").getAsLong() < RING_MILLIS;
    }

    boolean inLiveCall(int userId) {
        return state.calls.values().stream().anyMatch(c -> live(c)
                && (c.get("caller").getAsInt() == userId || c.get("receiver").getAsInt() == userId));
    }

    /** A new pending call from caller to receiver; the receiver's push (tag "call") names the room and the caller. */
    JsonObject request(JsonObject caller, JsonObject receiver) {
        JsonObject call = new JsonObject();
        call.addProperty("roomName", "room" + state.ids.incrementAndGet());
        call.add("caller", caller.get("id"));
        call.add("receiver", receiver.get("id"));
        call.addProperty("status", "requested");
        call.addProperty("started", System.currentTimeMillis());
        state.calls.put(call.get("roomName").getAsString(), call);
        JsonObject data = new JsonObject();
        data.addProperty("tag", "call");
        data.add("roomName", call.get("roomName"));
        data.addProperty("fullName", caller.get("fname").getAsString() + " " + caller.get("lname").getAsString());
        data.add("profilePic", caller.get("pic"));
        data.addProperty("senderId", caller.get("id").getAsString());
        data.addProperty("receiverId", receiver.get("id").getAsString());
        push(receiver.get("id").getAsInt(), data);
        return call;
    }

    /** The status the user sets on the call (delivered, accepted, rejected, ended) and what the other party is told; false when the user is not in it. */
    boolean respond(JsonObject call, int userId, String status) {
        int caller = call.get("caller").getAsInt(), receiver = call.get("receiver").getAsInt();
        if (userId != caller && userId != receiver) return false;
        if (!live(call) || status.equals("delivered") && !call.get("status").getAsString().equals("requested"))
            return true; // over already, or answered before the delivery came: nobody to tell
        int other = userId == caller ? receiver : caller;
        boolean answered = call.get("status").getAsString().equals("accepted");
        call.addProperty("status", status);
        switch (status) {
            case "delivered": tell(other, call, RINGING); break;
            case "accepted": tell(other, call, ANSWER); break;
            case "rejected": tell(other, call, REJECT); break;
            default: tell(other, call, answered || userId == receiver ? END_CALL : MISS_CALL); // the caller hung up before an answer
        }
        return true;
    }

    /** The hub's CallStatus (the app ends the call on any code but ANSWER, so ringing goes by push only) and the push (tag "ResponseStatus"). */
    private void tell(int userId, JsonObject call, int code) {
        if (code != RINGING) {
            JsonObject status = new JsonObject();
            status.addProperty("callrout_Status", code);
            status.add("roomName", call.get("roomName"));
            hub.send(userId, "CallStatus", status);
        }
        JsonObject data = new JsonObject();
        data.addProperty("tag", "ResponseStatus");
        data.addProperty("conrout_Status", String.valueOf(code));
        data.add("roomName", call.get("roomName"));
        push(userId, data);
    }

    /** A push message's data (string values) for the user's device, with its sending time. */
    private void push(int userId, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("sentTime", System.currentTimeMillis());
        message.add("data", data);
        state.pushes.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(message);
    }
}

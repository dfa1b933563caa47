package org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava;

import com.google.gson.JsonElement;

import java.util.Arrays;

/** An invocation the hub sent: the client method name (target) and its arguments. */
public class HubMessage {
    private final String target;
    private final JsonElement[] arguments;

    public HubMessage(String target, JsonElement[] arguments) {
        this.target = target;
        this.arguments = arguments;
    }

    public String getTarget() {
        return target;
    }

    public JsonElement[] getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return target + Arrays.toString(arguments);
    }
}

// Stand-in for the school server: the in-memory state shared by the API handlers and the hubs.
package org.welvoria.school.server;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public final class State {
    /** SMS stand-in: the last code sent to each phone number. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
}

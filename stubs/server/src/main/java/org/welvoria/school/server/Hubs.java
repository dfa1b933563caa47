// Stand-in for the school server: the SignalR hubs (AppuserHub, ServerToAppHub); answered by the signalr helper's code.
package org.welvoria.school.server;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class Hubs {
    final State state;

    Hubs(State state) {
        this.state = state;
    }

    MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().setResponseCode(404);
    }
}

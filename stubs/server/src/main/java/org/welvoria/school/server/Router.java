// Stand-in for the school server: the dispatch point (hub paths to Hubs, everything else to the API handlers).
package org.welvoria.school.server;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class Router extends Dispatcher {
    private final Hubs hubs;
    private final Api api;

    Router(State state) {
        this.hubs = new Hubs(state);
        this.api = new Api(state);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath() == null ? "/" : request.getPath();
        if (path.startsWith("/AppuserHub") || path.startsWith("/ServerToAppHub")) return hubs.dispatch(request);
        return api.dispatch(request);
    }
}

// Stand-in for the school server: the REST endpoints the app's Retrofit interfaces declare.
package org.welvoria.school.server;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class Api {
    final State state;

    Api(State state) {
        this.state = state;
    }

    MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().setResponseCode(404);
    }
}

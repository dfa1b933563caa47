/*
 * Callbacks a hub connection makes when it connects, disconnects, receives a message or fails.
 */
package org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava;

public interface HubConnectionListener {
    void onConnected();

    void onDisconnected();

    void onMessage(HubMessage message);

    void onError(Exception exception);
}

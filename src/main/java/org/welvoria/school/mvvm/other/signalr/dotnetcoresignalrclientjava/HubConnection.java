package org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava;

/** A connection to one SignalR hub: invokes hub methods and hands the hub's messages to listeners. */
public interface HubConnection {
    boolean isConnected();

    void connect();

    void disconnect();

    /** Invokes the hub method without waiting for a result; throws when the hub is not connected. */
    void invoke(String method, Object... args);

    void addListener(HubConnectionListener listener);

    void removeListener(HubConnectionListener listener);
}

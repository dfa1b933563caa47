/*
 * A callback that receives one HubMessage per event.
 */
package org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava;

public interface HubEventListener {
    void onEventMessage(HubMessage message);
}

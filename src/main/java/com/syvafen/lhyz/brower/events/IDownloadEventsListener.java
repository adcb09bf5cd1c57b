/*
 * Callback for download events, given as a method name with one payload.
 */
package com.syvafen.lhyz.brower.events;

public interface IDownloadEventsListener {

    public void onDownloadEvent(String methodName, Object obj);

}

/*
 * Callback for web events, given as a method name with one payload.
 */
package com.syvafen.lhyz.brower.events;

public interface IWebEventListener {

    public void onWebEvent(String methodName, Object obj);
}

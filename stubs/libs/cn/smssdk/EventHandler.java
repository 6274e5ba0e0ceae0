/*
 * Stand-in for EventHandler of the Mob SMS SDK (cn.smssdk), which no registry here serves.
 * Written from how this app calls it: anonymous subclasses overriding afterEvent(event, result, data),
 * registered with SMSSDK.registerEventHandler. Called on a background thread.
 */
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}

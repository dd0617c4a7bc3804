/*
 * A process-wide event dispatcher. post scans each subscriber's public methods by reflection,
 * inherited ones included, and calls every one-argument onEvent whose parameter type accepts the
 * event. A subscriber with onEvent(Object) and onEvent(NetEvent) therefore gets both called for
 * one NetEvent.
 */
package com.melrelix.livesdk.commons.eventbus;

import com.melrelix.livesdk.commons.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands each posted event to every registered subscriber's public onEvent method whose parameter
 * takes it, on the posting thread.
 */
public class EventCenter {

    private static EventCenter instance;

    private final List<Object> subscribers = new ArrayList<Object>();

    public static synchronized EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    public synchronized void register(Object subscriber) {
        // Duplicates are ignored, so a subscriber is called once per matching method, not once per
        // registration.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            // The list is copied under the lock, so handlers may register or unregister during the
            // loop without disturbing it.
            targets = new ArrayList<Object>(subscribers);
        }
        for (Object subscriber : targets) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals("onEvent") && types.length == 1
                        && types[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        // A failing handler is logged and the remaining handlers still run.
                        Logger.error("onEvent " + event.getClass().getName(), e);
                    }
                }
            }
        }
    }
}

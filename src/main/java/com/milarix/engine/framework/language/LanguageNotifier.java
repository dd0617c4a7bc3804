/*
 * Wraps the shared UINotificationCenter so that registering, removing and posting all use the
 * single LANGUAGE_CHANGED key, which lets observers and posters agree on one name.
 */
package com.milarix.engine.framework.language;

import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

/**
 * Posts and observes language change notifications.
 */
public class LanguageNotifier {

    public static final String LANGUAGE_CHANGED = "language_changed";

    public static void addObserver(Object target, UINotificationListener listener, Object context) {
        UINotificationCenter.getInstance().addObserver(target, listener, LANGUAGE_CHANGED, context);
    }

    public static void removeObserver(Object target) {
        UINotificationCenter.getInstance().removeObserver(target, LANGUAGE_CHANGED);
    }

    public static void postLanguageChanged() {
        // The key string is also passed as the notification's payload, so listeners receive no
        // language value.
        UINotificationCenter.getInstance().postNotification(LANGUAGE_CHANGED, LANGUAGE_CHANGED);
    }

}

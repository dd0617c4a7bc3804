/*
 * Wraps the shared UINotificationCenter for the "icon_text_color_change" notification. Observers
 * are added and removed under that key, and postTextColorChange posts it with the key string
 * itself as the payload, so no color value travels with the event. Removal affects only this key
 * for the given observer.
 */
package com.milarix.launcherframework.resources.textcolor;

import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

/**
 * 桌面文字颜色相关的事件
 */
public class TextColorNotifier {

    /**
     * 添加图标文字颜色改变的监听者
     *
     * @param observer
     * @param listener UINotificationListener
     * @param userData
     */
    public static void addTextColorObserver(Object observer, UINotificationListener listener, Object userData) {
        UINotificationCenter.getInstance().addObserver(observer, listener, "icon_text_color_change", userData);
    }

    /**
     * 移除图标文字颜色改变的监听者
     *
     * @param observer
     */
    public static void removeTextColorObserver(Object observer) {
        UINotificationCenter.getInstance().removeObserver(observer, "icon_text_color_change");
    }

    /**
     * 发送图标文字颜色改变的事件
     *
     */
    public static void postTextColorChange() {
        UINotificationCenter.getInstance().postNotification("icon_text_color_change", "icon_text_color_change");
    }

}

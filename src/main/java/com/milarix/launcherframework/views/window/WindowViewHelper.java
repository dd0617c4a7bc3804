/*
 * Sends show and hide requests for a window layer as "request_window_view" notifications through
 * the shared UINotificationCenter. Code that registers through addWindowObserver receives them. A
 * show request carries the content view, the width, the height and a true window_state. A hide
 * request carries only a false window_state, so a listener must check window_state before it reads
 * the other keys.
 */
package com.milarix.launcherframework.views.window;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

import java.util.HashMap;

/**
 * Window视图助手
 * 用法：设置需要显示在WindowView层的视图，显示或隐藏WindowView
 */
public class WindowViewHelper {
    public static void showWindow(UINode view){
        // Sizes the window to the full libGDX backbuffer, in pixels.
        showWindowView(view, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
    
    /**
     * 以指定宽高显示WindowView，contentView作为其内容
     */
    public static void showWindowView(UINode contentView, float windowW, float windowH) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("content_view", contentView);
        params.put("window_width", windowW);
        params.put("window_height", windowH);
        params.put("window_state", true);
        
        UINotificationCenter.getInstance().postNotification("request_window_view", params);
    }
    
    public static void hideWindow(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Content and size keys are left out, so a listener cannot rely on them being present
        // after a hide.
        params.put("window_state", false);
        UINotificationCenter.getInstance().postNotification("request_window_view", params);
    }
    
    public static void addWindowObserver(Object observer, UINotificationListener listener, Object reciverSource){
        UINotificationCenter.getInstance().addObserver(observer, listener, "request_window_view", reciverSource);
    }
}

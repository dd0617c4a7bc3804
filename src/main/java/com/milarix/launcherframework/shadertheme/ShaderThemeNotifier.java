/*
 * Wraps the shared notification center under the fixed name shader_theme_changed: observers
 * register by target, a post sends that name with the name itself as the object, and removal uses
 * the same target.
 */
package com.milarix.launcherframework.shadertheme;

import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

public class ShaderThemeNotifier {
	// 添加ShaderTheme监听
	public static void addShaderThemeObserver(Object target, UINotificationListener callback, Object object) {
		UINotificationCenter.getInstance().addObserver(target, callback, "shader_theme_changed", object);
	}

	// 通知ShaderTheme改变
	public static void postShaderThemeChanged() {
		UINotificationCenter.getInstance().postNotification("shader_theme_changed", "shader_theme_changed");
	}
	
	// 移除ShaderTheme监听
	public static void removeShaderThemeObserver(Object target) {
		UINotificationCenter.getInstance().removeObserver(target, "shader_theme_changed");
	}
}

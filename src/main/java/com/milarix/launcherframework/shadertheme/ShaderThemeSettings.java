/*
 * Stores the chosen shader mode as an int in private SharedPreferences under shader_theme_type,
 * with -1 as the unset value, and announces changes through ShaderThemeNotifier.
 */
package com.milarix.launcherframework.shadertheme;

import android.content.Context;
import android.content.SharedPreferences;

import com.milarix.uiengine.Gdx;
import com.milarix.launcherframework.views.icon.IconManager;

import java.util.ArrayList;

public class ShaderThemeSettings {
	// 设置ShaderTheme类型(must be called in Gdx thread)
	public static boolean setShaderThemeType(Context context, int shaderIconType) {
		return applyShaderThemeType(context, shaderIconType, true);
	}

	// 设置ShaderTheme类型(must be called off Gdx thread)
	public static boolean setShaderThemeTypeOffGlThread(Context context, int shaderIconType) {
		return applyShaderThemeType(context, shaderIconType, false);
	}
	
	// 设置ShaderTheme类型
	public static boolean applyShaderThemeType(Context context, int shaderIconType, boolean onGLThread) {
		boolean isChanged = false;
		SharedPreferences sharedPre = context.getSharedPreferences("com_milarix_launcher_default_config", android.content.Context.MODE_PRIVATE);
		int originShaderType = sharedPre.getInt("shader_theme_type", -1);
		if (originShaderType != shaderIconType) {
			// 设置特效（-2 表示随机选择）
			if (shaderIconType == -2) {
				ArrayList<Integer> ignoreShaderType = new ArrayList<Integer>();
				ignoreShaderType.add(originShaderType);
				ignoreShaderType.add(IconManager.getInstance().getIconType());
				shaderIconType = IconShaderApplier.pickRandomShaderType(ignoreShaderType);
			}
			
			SharedPreferences.Editor edit = sharedPre.edit();
			edit.putInt("shader_theme_type", shaderIconType);
			edit.commit();
			
			if (shaderIconType != -1) {
				if(onGLThread) {
					ShaderThemeNotifier.postShaderThemeChanged();
				} else {
					// for safety, wait notification post in opengl thread
					if(Gdx.cntx != null) {
						Gdx.cntx.runOnGLThreadSafely(new Runnable() {
							@Override
							public void run() {
								ShaderThemeNotifier.postShaderThemeChanged();
							}
						});
					}
				}
			}
			
			isChanged = true;
		}
		
		return isChanged;
	}
	
	// 获取ShaderTheme类型
	public static int getShaderThemeType(Context context) {
		// Returns -1 when nothing has been stored.
		SharedPreferences sharedPre = context.getSharedPreferences("com_milarix_launcher_default_config", android.content.Context.MODE_PRIVATE);
		return sharedPre.getInt("shader_theme_type", -1);
	}
}

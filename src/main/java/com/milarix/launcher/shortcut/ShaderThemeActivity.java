/*
 * When started with the "com.lqlauncher.ShaderTheme" action, stores the shader type carried in the
 * intent and brings this app's home screen to the front. Started any other way, it works as a
 * shortcut-creation screen: it returns a result describing a shortcut that relaunches this
 * activity with that action and shader type -2. Both paths finish in onCreate without showing any
 * UI.
 */
package com.milarix.launcher.shortcut;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.os.Bundle;
import android.util.Log;

import com.milarix.launcher.LiveLauncher;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.shadertheme.ShaderThemeSettings;

public class ShaderThemeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("fyh", "ShaderThemeActivity::onCreate");
		Intent intent = this.getIntent();
		if(intent.getAction() != null && intent.getAction().equals("com.lqlauncher.ShaderTheme")) {

			// Without the extra, the stored shader type is left unchanged and only the home screen
			// is relaunched.
			if (intent.hasExtra("shader_type")) {
				ShaderThemeSettings.setShaderThemeTypeOffGlThread(getApplicationContext(), 
						intent.getIntExtra("shader_type", -1));
			}

			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_MAIN);
			intent2.addCategory(Intent.CATEGORY_HOME);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			try {
				// Limiting the home intent to this package picks the app's own launcher; if
				// nothing matches, the catch targets LiveLauncher directly.
				intent2.setPackage(getPackageName());
				this.startActivity(intent2);
			} catch (ActivityNotFoundException e) {
				intent2.setComponent(new ComponentName(this, LiveLauncher.class));
				this.startActivity(intent2);
			}
			
			this.finish();
		} else {
			createShaderThemeShortcut();
			this.finish();
		}
	}
	/**
	 * The name, icon and launch intent are returned to the caller with RESULT_OK, and it creates
	 * the shortcut from them.
	 */
	private void createShaderThemeShortcut() {
		Intent slout = new Intent();
        Intent newsIntent = new Intent(this,ShaderThemeActivity.class);
        newsIntent.setAction("com.lqlauncher.ShaderTheme");
        newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newsIntent.putExtra("shader_type", -2);

		String name = this.getResources().getString(R.string.lq_theme_title);
		
		slout.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		ShortcutIconResource siconResource = ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_localtheme);
		slout.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,siconResource);
		slout.putExtra(Intent.EXTRA_SHORTCUT_INTENT,newsIntent);
		
		setResult(RESULT_OK,slout);
	}
}

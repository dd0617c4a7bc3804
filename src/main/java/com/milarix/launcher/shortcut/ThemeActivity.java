/*
 * With the "com.lqlauncher.LocalTheme" action, opens StoreMainActivity with fragment index 1 and
 * column 2. Started any other way, it returns a shortcut result that goes straight to
 * StoreMainActivity with the same extras, so that action is not involved. The shortcut icon id is
 * looked up by name through getResourceId.
 */
package com.milarix.launcher.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.os.Bundle;

import com.milarix.launcher3.changhong.R;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.ui.StoreMainActivity;

import java.lang.reflect.Field;

public class ThemeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if("com.lqlauncher.LocalTheme".equals(intent.getAction())) {
			Intent intent2 = new Intent(this, StoreMainActivity.class);
			intent2.putExtra("fragment_index_to_show", 1);
			intent2.putExtra("fragment_column_to_show", 2);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			this.finish();
		} else {
			createThemeShortcut();
			this.finish();
		}
	}
	private void createThemeShortcut() {
		Intent slout = new Intent();
        Intent newsIntent = new Intent(this,StoreMainActivity.class);
        newsIntent.putExtra("fragment_index_to_show", 1);
        newsIntent.putExtra("fragment_column_to_show", 2);
        newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		String name = this.getResources().getString(R.string.lq_theme_title);
		
		slout.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// If the lookup fails, getResourceId returns 0, or a fallback drawable for this particular
		// name.
		ShortcutIconResource siconResource = ShortcutIconResource.fromContext(this, 
				getResourceId(this, "drawable", "ic_launcher_localtheme"));
		slout.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,siconResource);
		slout.putExtra(Intent.EXTRA_SHORTCUT_INTENT,newsIntent);
		
		setResult(RESULT_OK,slout);
	}
	/**
	 * Loads the generated class "<package>.R$<type>" and reads the named static field. For
	 * example, package com.x with type "drawable" and name "foo" reads com.x.R$drawable.foo. Any
	 * failure returns 0, except a missing "ic_launcher_localtheme" field, which returns
	 * nq_theme_icon instead.
	 */
	public static int getResourceId(Context context,String typeName,String resouceName)
    {
        int id = 0;
        String packagename = context.getPackageName();
        String tarClassName = packagename + ".R$" + typeName;
        try {
            Class<?> desireClass = Class.forName(tarClassName);
            Field field = desireClass.getField(resouceName);
            // The null target works because R fields are static.
            id = field.getInt(null);
        } catch (ClassNotFoundException e) {
            Logger.error(e);
        } catch (NoSuchFieldException e) {
            Logger.error("field '" + resouceName + "' not found from class:" + tarClassName, e);
            if (resouceName.equals("ic_launcher_localtheme")) {
				id = com.melrelix.live.R.drawable.nq_theme_icon;
			}
        } catch (Exception e) {
            Logger.error(e);
        }
        return id;
    }
}

/*
 * Stands in for a plugin whose class could not be loaded. PluginLoader.collectPlugins creates it
 * through the Context constructor and then sets its id and spans from the manifest meta-data. It
 * keeps the user data it is given and looks up a preview drawable by id. It runs nothing and
 * reports no title and zero scales. The loader replaces it with a real plugin that has the same
 * id.
 */
package com.milarix.engine.framework.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PlaceholderPlugin implements Plugin {

	private int	id;
	private int spanX;
	private int spanY;
	
	private Object userData;
	private Context context;

	public PlaceholderPlugin() {
	}

	// used when PluginLoader creates the placeholder through reflection
	public PlaceholderPlugin(Context context) {
		this.context = context;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public Bitmap getPreview() {
		Bitmap preview = null;
		
		// The resource name is built from the id, so id 7 looks for drawable widget_7_preview in
		// the host package. A missing resource gives 0, and the preview stays null.
		int id = context.getResources().getIdentifier("widget_" + this.id + "_preview",
				"drawable", context.getPackageName());
		if (id > 0) {
			preview = BitmapFactory.decodeResource(context.getResources(), id);
		}
		
		return preview;
	}

	@Override
	public Object getUserData() {
		return userData;
	}

	@Override
	public void setUserData(Object userData) {
		this.userData = userData;
	}

	@Override
	public Object invoke(Object... args) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}
	
	@Override
	public float getScaleX() {
		return 0;
	}

	@Override
	public float getScaleY() {
		return 0;
	}

	@Override
	public int getSpanX() {
		return spanX;
	}

	@Override
	public int getSpanY() {
		return spanY;
	}

	@Override
	public boolean isSameAs(Plugin other) {
		// Matches any plugin with the same id, whatever its class.
		return other.getId() == getId();
	}

	@Override
	public boolean isResizable() {
		return false;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setSpanX(int spanX) {
		this.spanX = spanX;
	}

	public void setSpanY(int spanY) {
		this.spanY = spanY;
	}

}

package com.milarix.engine.framework.plugin;

import android.graphics.Bitmap;

/**
 * Plugin such as a widget, loaded by {@link PluginLoader} and hosted by the
 * framework.
 */
public interface Plugin {

	/**
	 * 
	 * @return id of the plugin
	 */
	public int getId();

	/**
	 * 
	 * @return title of the widget
	 */
	public String getTitle();

	/**
	 * 
	 * @return preview image
	 */
	public Bitmap getPreview();

	/**
	 * 
	 * @return internal data
	 */
	public Object getUserData();

	public void setUserData(Object userData);

	/**
	 * invoke method with specified arguments
	 * 
	 * @param args to be invoked
	 */
	public Object invoke(Object ... args);
	
	public void onCreate();

	public void onDestroy();
	
	/**
	 * @return scale on x
	 */
	public float getScaleX();


	/**
	 * @return scale on y
	 */
	public float getScaleY();
	
	/**
	 * @return x span, -1 for default 
	 */
	public int getSpanX();

	
	/**
	 * @return y span, -1 for default 
	 */
	public int getSpanY();
	

	/**
	 * @param other another plugin
	 * 
	 * @return true : same as the other , false : not the same as the other
	 */
	public boolean isSameAs(Plugin other);

	/**
	 * @return 
	 *  true : is resizable, false : not resizable
	 */
	public boolean isResizable();
}

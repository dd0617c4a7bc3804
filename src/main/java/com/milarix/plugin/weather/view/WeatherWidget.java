/*
 * Plugin entry point for the weather widget. The constructor opens a context on the host package
 * and builds the ResourceProvider. invoke, given the host, runs loadConfig and only then creates
 * the WeatherWidgetView, because the views read the static WeatherConfig values that loadConfig
 * fills. onCreate tears the view down again by removing its host cell from the cell layout and
 * clearing the view and host references.
 */
package com.milarix.plugin.weather.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.plugin.EmptyPlugin;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.PluginHost;
import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.launcher3.changhong.R;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.uiengine.events.UIClickListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;

public class WeatherWidget extends EmptyPlugin implements UIClickListener {
	private PluginHost pluginCallback;
	private Context context;
	private Context packageContext;
	private int packageStatus;
	private WeatherWidgetView widgetView;
	/**
	 * -1 marks the model size as not yet read from the config.
	 */
	private float modelWidth = -1;
	private float modelHeight = -1;
	private Object userData;
	private ResourceProvider resourceLoader;

	public WeatherWidget(Context context) {
		try {
			this.context = context;
			packageContext = context.createPackageContext("com.milarix.launcher3.changhong", Context.MODE_PRIVATE);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// On failure resourceLoader stays null; loadConfig's catch then turns the resulting
			// exception into false, so invoke returns null.
			return;
		}
		packageStatus = getDefaultId();
		resourceLoader = new ResourceProvider(context, packageContext, packageStatus);
	}

	@Override
	public Object invoke(Object... args) {
		WeatherWidgetView rootView = null;
		// Expects exactly one argument, the PluginHost; any other call logs and returns null
		// without creating a view.
		if (args.length != 1) {
			Log.v("IPlugin", "In CleanWidget, onCreatePlugin parameters lendth is only one");
		} else {
			if (!(args[0] instanceof PluginHost)) {
                Log.v("IPlugin", "In CleanWidget, the first parameter should be IPluginCallback at onCreatePlugin");
			} else {
				pluginCallback = (PluginHost) args[0];
				if (loadConfig()) {
					rootView = new WeatherWidgetView(this, context, packageContext, resourceLoader, pluginCallback);
					widgetView = rootView;
				}
			}

		}
		return rootView;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onCreate() {

		if (widgetView != null && !widgetView.isDisposed()) {
			UINode appWidgetHostView = widgetView.getParentNode();
			if (appWidgetHostView != null && !appWidgetHostView.isDisposed()) {
				// The host cell's grandparent is taken as the UICellLayout. A failed cast or a
				// missing parent is caught and printed, and the references below are cleared
				// either way.
				if (appWidgetHostView instanceof UICellView) {
					try {
						UICellView cv = (UICellView) appWidgetHostView;
						UICellLayout cl = (UICellLayout) appWidgetHostView
								.getParentNode().getParentNode();
						if (cl != null)
							cl.removeView(cv);
						appWidgetHostView.dispose();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
		widgetView = null;
		pluginCallback = null;
	}

	@Override
	public boolean isResizable() {
		// Resizable only while a view exists and reports itself expanded.
		return widgetView != null ? widgetView.isExpanded() : false;
	}

	@Override
	public int getId() {
		return 10006;
	}

	@Override
	public String getTitle() {
		// getDefaultId returns 1, so the localised title is used exactly when packageContext was
		// created; otherwise the fixed English title is returned.
		return packageContext != null && packageStatus == 1 ? packageContext
				.getString(R.string.weather_name) : "Weather";
	}

	@Override
	public Bitmap getPreview() {
		return packageContext != null && packageStatus == 1 ? BitmapFactory
				.decodeResource(packageContext.getResources(),
						R.drawable.weather_preview) : null;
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
	public int getDefaultId() {
		return 1;
	}

	@Override
	public float getScaleX() {
		return modelHeight == -1 ? pluginCallback != null ? pluginCallback
				.getWidgetCount() * getSpanY() : 280 : modelHeight;
	}

	@Override
	public float getScaleY() {
		return modelWidth == -1 ? pluginCallback != null ? pluginCallback
				.getHostId() * getSpanX() : 650 : modelWidth;
	}

	@Override
	public int getSpanX() {
		return 4;
	}

	@Override
	public int getSpanY() {
		return 2;
	}

	@Override
	public boolean isSameAs(Plugin plugin) {
		// Plugins match by id alone, and every instance of this class reports 10006.
		return plugin.getId() == getId();
	}

	@Override
	public void onClick(UIView view, UIInputEvent event) {
	}

	/**
	 * read widget conf
	 */
	private boolean loadConfig() {
		try {
			// parse weather_config.xml
			XmlReader reader = new XmlReader();
			FileHandle xmlHandle = resourceLoader
					.getFile("weather_config.xml");
			XmlReader.Element root = reader.parse(xmlHandle);

			// load layout configuration
			modelHeight = WeatherConfig.modelHeight = root.getFloat("model_height",
					320f);
			// The model size falls back to 320 when the attribute is absent, and nine_padding
			// falls back to 10.
			modelWidth = WeatherConfig.modelWidth = root.getFloat("model_width", 320f);

			// These attributes have no default, so a missing one makes XmlReader throw, loadConfig
			// returns false and no view is created.
			WeatherConfig.backFontSize = root.getFloat("back_font_size");
			WeatherConfig.currentFontSize = root.getFloat("current_font_size");
			WeatherConfig.numberFontSize = root.getFloat("number_font_size");
			WeatherConfig.clockNumberSize = root.getFloat("clock_number_size");
			WeatherConfig.currentViewGap = root.getFloat("current_view_gap");
			WeatherConfig.fullViewContentGap = root.getFloat("full_view_content_gap");
			WeatherConfig.locationFontSize = root.getFloat("location_font_size");
			WeatherConfig.tabHeight = root.getFloat("tab_height");
			WeatherConfig.ninePadding = root.getInt("nine_padding", 10);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}

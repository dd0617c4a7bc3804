/*
 * Base view for a plugin widget. The constructor stores the plugin, both contexts, the resource
 * provider and the host, and turns on touch. It then calls the subclass hooks initData,
 * computeSize and initViews in that order.
 */
package com.milarix.engine.framework.plugin;

import android.content.Context;

import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.uiengine.nodes.UIView;

public abstract class PluginWidgetView extends UIView {
	protected Plugin plugin;
	protected Context context;
	protected Context widgetContext;
	protected ResourceProvider resourceManager;
	protected PluginHost callback;
	
	protected abstract void initViews();

	protected abstract void initData();
	
	protected abstract float[] computeSize();

	public PluginWidgetView(Plugin plugin, Context context, Context widgetContext,
                            ResourceProvider resourceProvider, PluginHost pluginCallback) {
		super();
		this.plugin = plugin;
		this.context = context;
		this.widgetContext = widgetContext;
		this.resourceManager = resourceProvider;
		this.callback = pluginCallback;
		
		enableTouch();
		
		// This runs inside the superclass constructor, before any subclass field initializers, so
		// the hooks must not rely on those fields.
		initData();

		// computeSize must return at least two values: the width, then the height.
		float[] wh = computeSize();
		setSize(wh[0], wh[1]);
		initViews();
	}

}

/*
 * Marks a drawer view that also listens for page control events.
 */
package com.milarix.launcherframework.views.drawer;

import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.pagectrol.UIPageControlListener;

public abstract class DrawerPageView extends UIView implements UIPageControlListener{

}

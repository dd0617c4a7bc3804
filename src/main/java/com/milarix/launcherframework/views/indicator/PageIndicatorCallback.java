/*
 * Empty interface for the callback that BasePageIndicator stores.
 */
package com.milarix.launcherframework.views.indicator;

public interface PageIndicatorCallback {
}

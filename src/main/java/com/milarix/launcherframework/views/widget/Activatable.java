/*
 * Lets an object report whether it is currently active.
 */
package com.milarix.launcherframework.views.widget;

public interface Activatable {

	public boolean isActive();

}

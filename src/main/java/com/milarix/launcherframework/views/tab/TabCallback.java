/*
 * Empty interface for the callback object that TabContainer stores.
 */
package com.milarix.launcherframework.views.tab;

public interface TabCallback {
}

/*
 * UI view reporting its content view's visibility, treating a missing content view as hidden.
 */
package com.milarix.launcher.views.relatedapp;

import com.milarix.uiengine.nodes.UIView;

public class RelatedAppView extends UIView {
	
	private UIView contentView;

 	public boolean isContentVisible() {
 		if(contentView != null) {
 			return contentView.isVisible();
 		}
 		return false;
	}
}

package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of the wallpaper detail screen that does not scroll: drags and flings are taken and
 * dropped, so the shown preview stays in place.
 */
@SuppressWarnings("deprecation")
public class NoScrollGallery extends Gallery {

	public NoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}
}

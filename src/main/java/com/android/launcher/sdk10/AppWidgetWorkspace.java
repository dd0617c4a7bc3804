package com.android.launcher.sdk10;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

import com.milarix.uiengine.widgets.pagectrol.UIPageControl;
import com.milarix.uiengine.widgets.pagectrol.UIPageControlListener;

/**
 * The launcher's Android side of the workspace: the host views of the app widgets on the pages,
 * each laid out to the size of its cells (the engine draws them from there, and hands them their
 * touches). It sits behind the engine's view and hears the workspace's events.
 */
public class AppWidgetWorkspace extends CellLayout implements UIPageControlListener {

	public AppWidgetWorkspace(Context context) {
		super(context);
	}

	/** The widget was put on a page or moved: its host view takes the widget's cells. */
	public void onWidgetAdded(final LauncherAppWidgetInfo info, int page) {
		final AppWidgetHostView hostView = info.getHostView();
		if (hostView == null) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				hostView.setLayoutParams(new CellLayoutParams(info.cellX, info.cellY, info.spanX, info.spanY));
				if (hostView.getParent() == null) {
					addView(hostView);
				}
				// laid out at once, so that the widget's resize frame finds its size
				measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
				layout(getLeft(), getTop(), getRight(), getBottom());
			}
		});
	}

	/** The widget left the workspace. */
	public void onWidgetRemoved(final AppWidgetHostView hostView) {
		post(new Runnable() {
			@Override
			public void run() {
				removeView(hostView);
			}
		});
	}

	/** A page shown, the page count, a page of a count: one layer holds the widgets of all pages. */
	public void onScreenChanged(int page) {
	}

	public void onTotalPageChanged(int pageCount) {
	}

	public void onScreenCountChanged(int pageCount, int screen) {
	}

	@Override
	public void onPageBeginMoving(UIPageControl pageControl) {
	}

	@Override
	public void onPageEndMoving(UIPageControl pageControl) {
	}

	@Override
	public void onPageOffset(UIPageControl pageControl) {
	}

	@Override
	public void onPageChanged(UIPageControl pageControl, int page) {
	}

	@Override
	public void onPageSwitch(UIPageControl pageControl, int page) {
	}
}

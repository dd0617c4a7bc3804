/*
 * Hosts an app widget whose views are never drawn to the screen directly. Each draw renders them
 * into a cached offscreen bitmap, converts that bitmap to a Pixmap, and hands it to an
 * AppWidgetNode on the GL thread. dispatchDraw limits the size to the widget's cell span and calls
 * drawWidget while holding widgetLock. WidgetRefreshTask then passes the pixmap to the node, or
 * disposes it if the node is gone. Touch interception posts a LongPressChecker so a long press
 * fires even when child views consume touches. setWidgetView must be called before any drawing
 * happens, and the static remoteUpdating flag pauses drawing for every instance.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.widget.BitmapCache;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;
import com.milarix.uiengine.graphics.UIBitmapUtils;

public class LauncherWidgetHostView extends AppWidgetHostView {

	/**
	 * Used only to inflate the error layout.
	 */
	protected LayoutInflater inflater = null;
	protected AppWidgetNode widgetView;
	/**
	 * Guards the handoff of pixmaps between the UI-thread draw and the GL-thread refresh task.
	 */
	protected final Object widgetLock = new Object();
	/**
	 * Static, so it is shared by every host view; when it is false, nothing is rendered.
	 */
	protected static boolean remoteUpdating = true;
	/**
	 * Set once performLongClick has consumed a long press; the next intercepted event is then
	 * stolen from the children.
	 */
	protected boolean longPressTriggered;
	protected LongPressChecker longPressChecker;
	/**
	 * Inset of the dark CTS background rectangle; the constructor replaces the default with a
	 * dimension resource.
	 */
	private int padding = 15;
	private Context context;
	public LauncherWidgetHostView(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The float dimension is truncated toward zero by the cast.
		padding = (int)context.getResources().getDimension(R.dimen.lf_widget_cts_padding);
	}

	public AppWidgetNode getHSAppWidgetView() {
		return widgetView;
	}
	
	public static void setRemoteUpdating(boolean updating) {
		remoteUpdating = updating;
	}
	
	@Override
	protected View getErrorView() {
		// Inflated without attaching, so the superclass decides where the error view goes.
		return inflater.inflate(R.layout.appwidget_error, this, false);
	}

	/**
	 * Also removes any pending checker, so a released touch cannot fire a long press later.
	 */
	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		longPressTriggered = false;
		if (longPressChecker != null) {
			removeCallbacks(longPressChecker);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Watch for longpress events at this level to make sure
		// users can always pick up this widget
		if (longPressTriggered) {
			cancelLongPress();
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			postLongPressCheck();
			break;

		// Movement deliberately leaves the pending long-press check in place.
		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			cancelLongPress();
			break;
			 default:
		}
		// Events stay with the children; this view only watches them.
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setAppWidget(int appWidgetId,
			AppWidgetProviderInfo info) {
		super.setAppWidget(appWidgetId,info);
		// The default padding is fetched and then zeroed, which amounts to setPadding(0, 0, 0, 0).
		// This only happens on API 15 and later with non-null info.
		if(info != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
		    // Clear the default padding the system adds around widgets
			Rect defaultPadding = getDefaultPaddingForWidget(context, info.provider, null);
			defaultPadding.left = 0;
			defaultPadding.right = 0;
			defaultPadding.top = 0;
			defaultPadding.bottom = 0;
	        setPadding(defaultPadding.left, defaultPadding.top,
	        		   defaultPadding.right, defaultPadding.bottom);
	        setContentDescription(info.label);
		}
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// The given canvas is never drawn on here; all output goes through drawWidget.
		if (!remoteUpdating) {
			return;
		}
		// A zero-size view is skipped because no bitmap can be made for it.
		if((getWidth() > 0) && (getHeight() > 0)) {
			int w = getWidth();
			int h = getHeight();
			int width = w;
			int height = h;
			if (widgetView != null) {
				// The node's item info must be a LauncherAppWidgetInfo, otherwise the cast throws.
				LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo) widgetView.getItemInfo();
				
				// Limit the drawn size to the cells the widget occupies
				int value = ScreenOrientation.getScreenOrientation();
				int spanW = 0;
				int spanH = 0;
				if (value == Configuration.ORIENTATION_PORTRAIT) {
					spanW = CellLayoutConfig.getInstance().getPortraitSpanWidth(appWidgetInfo.spanX);
					spanH = CellLayoutConfig.getInstance().getPortraitSpanHeight(appWidgetInfo.spanY);
				} else {
					spanW = CellLayoutConfig.getInstance().getLandscapeSpanWidth(appWidgetInfo.spanX);
					spanH = CellLayoutConfig.getInstance().getLandscapeSpanHeight(appWidgetInfo.spanY);
				}
				
				// The view is clipped to the span size, for example a 500x300 view with a 480x320
				// span draws 480x300.
				if(h > spanH) {
					height = spanH;
				}
				if (w > spanW) {
					width = spanW;
				}
				synchronized(widgetLock) {
					boolean force = false;
					// force is true only when dispatchDraw is called with a null canvas, not by
					// the framework's normal pass.
					if (canvas != null) {
						force = false;
					} else {
						force = true;
					}
					
					try {
						drawWidget(force, width ,height);
					} catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        System.gc();
					} catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
					}
				}
			}
		}
	}
	
	public void setWidgetView(AppWidgetNode widgetView) {
		this.widgetView = widgetView;
	}
	
	/**
	 * Synchronizes on the view itself, not on widgetLock.
	 */
	public synchronized void releaseWidgetView() {
		this.widgetView = null;
	}
	
	/**
	 * Runs on the GL thread and owns its pixmap until it either gives it to the node or disposes
	 * it.
	 */
	class WidgetRefreshTask implements Runnable {
		private Pixmap pixmap;
		private boolean forceRefresh = false;
		WidgetRefreshTask(boolean forceRefresh, Pixmap pixmap) {
			this.forceRefresh = forceRefresh;
			this.pixmap = pixmap;
		}

		@Override
		public void run() {
            try {
    			// If the node is missing or disposed, the pixmap is freed here so it is not
    			// leaked.
    			if(widgetView != null && widgetView.isDisposed()== false) {
    				synchronized (widgetLock) {
    					if (pixmap != null) {
    						widgetView.setPixmap(pixmap, forceRefresh);
    					}
    					// The reference is dropped once setPixmap has taken the pixmap.
    					pixmap = null;
    				}
    			} else if (pixmap != null) {
    				pixmap.dispose();
    				pixmap = null;
    			}
            } catch(Exception e) {
                e.printStackTrace();
            }
		}
	}

	// Renders the widget into an offscreen bitmap and passes it to the GL node
	private void drawWidget(boolean force, int w, int h) {
		// The background rectangle below uses the bitmap's own size, which comes from BitmapCache
		// rather than from w and h.
		if(widgetView != null) {
			Bitmap bitmap = BitmapCache.getInstance().getBitmap(w, h);
			int widthBitmap = bitmap.getWidth();
			int heightBitmap = bitmap.getHeight();
	            
			try {
	    		Canvas backCanvas = new Canvas(bitmap);
	            boolean draw = false;
	            if (widgetView != null) {
	                ItemInfo info = widgetView.getItemInfo();
	                if (info instanceof LauncherAppWidgetInfo) {
	                    LauncherAppWidgetInfo appInfo = (LauncherAppWidgetInfo) info;
	                    // Only the provider package "com.android.cts.verifier" gets the dark
	                    // backing. A null providerName throws, and the outer catch swallows it.
	                    if (appInfo.providerName.getPackageName().equals("com.android.cts.verifier")) {
	                        draw = true;
	                    }
	                }
	            }
	            // The whole bitmap is cleared to transparent first, so pixels from any earlier
	            // contents do not show through.
	            backCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	            // CTS verifier widgets get a dark background
	            if (draw) {
	                Paint paint = new Paint();
	                paint.setColor(Color.rgb(31, 31, 31));
	                // The rectangle is inset on all sides, for example padding 15 on a 200x100
	                // bitmap fills (15,15) to (185,85).
	                backCanvas.drawRect(padding, padding, widthBitmap-padding, heightBitmap-padding, paint);
	            }
	            // The filter clears the dither flag and sets bitmap filtering on everything the
	            // children draw.
	            backCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	    		// Draws the child views into the offscreen canvas instead of onto the screen.
	    		super.dispatchDraw(backCanvas);

	    		if (widgetView != null) {
	    			Pixmap pixmap = UIBitmapUtils.bitmap2Pixmap(bitmap);
	    			// Without a GL context the pixmap has no consumer, so it is disposed at once.
	    			if (Gdx.cntx != null) {
	    				Gdx.cntx.runOnGLThreadSafely(new WidgetRefreshTask(force, pixmap));
	    			} else if (pixmap != null) {
	    				pixmap.dispose();
	    			}
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses a single checker and records the window attach count. A detach and reattach during
	 * the timeout therefore invalidates the pending check.
	 */
	private void postLongPressCheck() {
		longPressTriggered = false;
		if (longPressChecker == null) {
			longPressChecker = new LongPressChecker();
		}

		longPressChecker.recordWindowAttachCount();
		postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
	}

	class LongPressChecker implements Runnable {
		private int windowAttachCount;

		@Override
		public void run() {
			// Fires only while the view is still parented, its window has focus, the attach count
			// is unchanged, and no long press has already fired. The flag is set only when the
			// click was handled.
			if ((getParent() != null) && hasWindowFocus()
					&& (windowAttachCount == getWindowAttachCount())
					&& !longPressTriggered) {
				if (performLongClick()) {
					longPressTriggered = true;
				}
			}
		}

		public void recordWindowAttachCount() {
			windowAttachCount = getWindowAttachCount();
		}
	}

	@Override
	public int getDescendantFocusability() {
		// Child views of the widget can never take focus.
		return FOCUS_BLOCK_DESCENDANTS;
	}
}

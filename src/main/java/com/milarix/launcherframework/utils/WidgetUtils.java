/*
 * Converts AppWidgetProviderInfo sizes into cell spans and builds bitmaps for widget and drawer
 * entries. The span methods add the platform's default widget padding to a minimum width and
 * height and let CellLayoutConfig turn the padded size into cells; getResizeSpan falls back to the
 * plain minimum size when the resize fields are missing. The icon methods pick a drawable from
 * IconCache, falling back to its default icon, and pass it to createScaledBitmap, which shrinks it
 * to fit the given box while keeping its aspect ratio.
 */
package com.milarix.launcherframework.utils;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.android.launcher.sdk10.IconCache;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;

import java.lang.ref.WeakReference;

public class WidgetUtils {

	public static int[] calcSpan(Context context, ComponentName provider, int minWidth, int minHeight) {
		Rect padding = new Rect(0, 0, 0, 0);
		// Default widget padding exists only from API 15 (ICE_CREAM_SANDWICH_MR1); older platforms
		// keep zero padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			padding = AppWidgetHostView.getDefaultPaddingForWidget(context, provider, null);
		}
		// For example, 8 px padding on each side and a minWidth of 180 give a width of 196 to
		// calculateSpan.
		int width = padding.left + minWidth + padding.right;
		int height = padding.top + minHeight + padding.bottom;
		
		CellLayoutConfig clc = CellLayoutConfig.getInstance();
		return clc.calculateSpan(context, width, height, null);
	}
	
	/**
	 * 根据最小宽高计算Widget占用的格子数
	 */
	public static int[] getWidgetSpan(Context context, AppWidgetProviderInfo info) {
		return calcSpan(context, info.provider, info.minWidth, info.minHeight);
	}
	
	/**
	 * 根据最小宽高计算Widget占用的格子数
	 */
	public static int[] getWidgetSpanFallback(Context context, AppWidgetProviderInfo info) {
		// Computes exactly what getWidgetSpan computes.
		return calcSpan(context, info.provider, info.minWidth, info.minHeight);
	}
	
	/**
	 * 根据最小可调整宽高计算格子数，字段不存在时改用最小宽高
	 */
	public static int[] getResizeSpan(Context context, AppWidgetProviderInfo info, int[] spanXY) {
		int []span;

		try {
			span = calcSpanWithSpanXY(context, info.provider, info.minResizeWidth, info.minResizeHeight , spanXY);
		} catch (NoSuchFieldError e) {
			e.printStackTrace();
			span = calcSpanWithSpanXY(context, info.provider, info.minWidth, info.minHeight, spanXY);

		}
		return  span;

	}
	 
	  static public  int[] calcSpanWithSpanXY(Context context,ComponentName provider, int minWidth, int minHeight,int[] spanXY) {
		    Rect padding = new Rect(0, 0, 0, 0);
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		    	padding = AppWidgetHostView.getDefaultPaddingForWidget(context, provider, null);
		    }

		    int width = padding.left + minWidth + padding.right;
		    int height = padding.top + minHeight + padding.bottom;

			CellLayoutConfig clc = CellLayoutConfig.getInstance();
			// spanXY is reassigned to the new array from calculateSpan, so the array passed in is
			// not filled; only the return value carries the span.
			spanXY = clc.calculateSpan(context, width, height, null);
	        return spanXY;
	  }
	
	public static Bitmap createDrawerIcon(ResolveInfo info, IconCache iconCache, int drawerWidgetWidth, int drawerWidgetHeight) {
        Drawable icon = iconCache.getIconDrawable(info);
        // Without a cached icon the cache's default icon is used, so the scaled bitmap still has
        // something to draw.
        if (icon == null) {
            icon = iconCache.getDefaultIcon();
        }
        int width = drawerWidgetWidth;
        int height = drawerWidgetHeight;
        return createScaledBitmap(icon, width, height);
    }
	
	 /**
     * 优先使用预览图，否则使用Widget图标，生成缩放后的位图
     */
	public static Bitmap createWidgetIcon(AppWidgetProviderInfo info, IconCache iconCache, int spanX, int spanY, int drawerWidgetWidth, int drawerWidgetHeight) {
        Drawable dr = null;
        
        String packageName = info.provider.getPackageName();
        int iconId = info.icon;
        int previewId = LauncherUtils.getPreviewImageId(info);
        // A preview image replaces the widget icon only when getPreviewImageId gives a positive id
        // other than -999.
        if (previewId != -999 && previewId > 0) {
            iconId = previewId;
        }
        if (iconId > 0) {
            WeakReference<Drawable> ref = iconCache.loadIconRefFromPackage(packageName, iconId);
            // The drawable is held weakly and may already be cleared; a null ref or cleared
            // referent falls through to the default icon.
            if (ref != null) {
                dr = ref.get();
            }
        }
        if (dr == null) {
            dr = iconCache.getDefaultIcon();
        }
        int width = drawerWidgetWidth;
        int height = drawerWidgetHeight;
        return createScaledBitmap(dr, width, height);
    }
	
	public static Bitmap loadWidgetPreview(Context context, AppWidgetProviderInfo info, int cellHSpan, int cellVSpan) {
    	
    	String packageName = info.provider.getPackageName();
        int previewId = LauncherUtils.getPreviewImageId(info);
        if (previewId != -999 && previewId > 0) {
        	try {
				PackageManager pm = context.getPackageManager();
				Resources resources = pm.getResourcesForApplication(packageName);
				// The preview is decoded at its full resource size; a missing package, a failed
				// decode or no usable preview id all end in null.
				Bitmap preview = BitmapFactory.decodeResource(resources, previewId);
				if (preview != null) {
					return preview;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        }
        
        return null;
    }

	public static Bitmap createScaledBitmap(Drawable drawable, int w, int h) {
        Bitmap result = null;
        // A null drawable returns null.
        if (drawable != null) {
            // bounds keeps the intrinsic size so it can be restored after drawing.
            Rect bounds = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            int width = bounds.width();
            int height = bounds.height();
            // Only drawables larger than the box are shrunk; a smaller one keeps its intrinsic
            // size and is not enlarged.
            if (width > w || height > h) {
                int dw = width - w;
                int dh = height - h;

                float aspect =  (float) width / (float) height;

                // The side with the larger ratio to its limit is set to that limit, and the other
                // follows the aspect ratio. For example, 200x100 into 96x96 gives 200/96 against
                // 100/96, so the width is 96 and the height is 96 / 2 = 48.
                if ((float) width / (float) w > (float) height / (float) h) {
                    width = w;
                    height = (int) (((float) w) / aspect);
                } else {
                    height = h;
                    width = (int) (h * aspect);
                }
            }
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            // Restoring the intrinsic bounds leaves the drawable's bounds as they were before this
            // call.
            drawable.setBounds(bounds);
        }
        return result;
    }

}

/*
 * Composes icon bitmaps onto a board that can be clipped by a mask image, and builds masked
 * selection images. setup must run before getInstance, which throws otherwise. setup creates the
 * single instance or, for a different mask name, resets the selected bitmap and recycles the
 * cached mask. The mask and selected bitmaps are loaded lazily by name through ResourceManager and
 * cached on the instance. A failed mask load switches masking off until recycleMask runs, and
 * release recycles the mask and clears the instance.
 */
package com.milarix.launcher.views.configcenter.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.milarix.engine.framework.resources.ResourceManager;

/**
 * 图标遮罩管理器<br>
 * 管理图标背板遮罩与选中图标<br>
 * 
 * */
public class IconMaskManager{
	private static IconMaskManager instance;
	private String maskName;
	private String selectedName;
	private Bitmap maskBitmap = null;
	/**
	 * This is cleared after a failed load of maskName. While it is false, createMaskedBitmap and
	 * createSelectedIcon return null without retrying the load.
	 */
	private boolean maskValid = true;
	/**
	 * This scratch rectangle saves each drawable's bounds before drawing and restores them
	 * afterwards; all drawing methods of the instance share it.
	 */
	private final Rect maskBounds = new Rect();
	private Bitmap selectedBitmap = null;
	private boolean selectedValid = true;

	private IconMaskManager() {
		init();
	}

	/**
	 * 图标管理器初始化
	 * */
	public static void setup(String maskName,String selectedName) {
		
		if (instance != null) {
			// A call repeating the current non-null mask name changes nothing, not even
			// selectedName. Any other name, null included, replaces both names and drops the
			// cached bitmaps so they load again.
			if (maskName != null && maskName.equals(instance.maskName)) {
				// no need to reset related resources
			} else {
				instance.maskName = maskName;
				instance.selectedName = selectedName;
				instance.selectedBitmap = null;
				instance.selectedValid = true;
				instance.recycleMask();
			}
		} else {
		    instance = new IconMaskManager();
		    instance.maskName = maskName;
		    instance.selectedName = selectedName;
		}
	}

	public static void release() {
		if (instance != null) {
			instance.releaseInstance();
		}
		// From here on getInstance throws until setup is called again.
		instance = null;
	}

	public static synchronized IconMaskManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("Icon manager must be setup at frist");
		}
		return instance;
	}
	
	public void recycleMask() {
		synchronized (this) {
			// An already-recycled bitmap is not recycled twice. Either way the reference is
			// cleared and masking is re-enabled for the next load attempt.
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
			}
	
			maskBitmap = null;
			maskValid = true;
		}
	}
	
	private void init(){
	}
	
	public void releaseInstance() {
		recycleMask();
	}

	/**
	 * 将icon对象进行重新包装
	 * 
	 * @param bg
	 *            :icon背板图
	 * @param bgWidth
	 *            :icon背板图宽度
	 * @param bgHeight
	 *            :icon背板图高度
	 * @param bitmapIcon
	 *            :源icon对象
	 * @param oWidth
	 *            origin icon width
	 * @param oHeight
	 *            origin icon height
	 * @param fixedHeight             
	 *            :图标与文字的总高度，用于垂直居中
	 * @return Returns a new icon bitmap.
	 */
	public Bitmap composeIcon(Bitmap bg, int bgWidth, int bgHeight, Bitmap bitmapIcon, int oWidth,
			int oHeight, int fixedHeight) {
		// The result always has the board size, whichever branch draws the background.
		Bitmap newIcon = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newIcon);

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// draw a board
		Bitmap maskedBG = createMaskedBitmap(bg, bgWidth, bgHeight);
		// Background precedence is the masked board when a mask is available, then the raw bg
		// stretched to the board, else a semi-transparent white fill.
		if (maskedBG != null) {
			Rect dst = new Rect(0, 0, bgWidth, bgHeight);
			BitmapDrawable bgDrawable = new BitmapDrawable(maskedBG);
			maskBounds.set(bgDrawable.getBounds());
			bgDrawable.setBounds(dst);
			bgDrawable.draw(canvas);
			bgDrawable.setBounds(maskBounds);
		} else if (bg != null) {
			BitmapDrawable bgDrawable = new BitmapDrawable(bg);
			maskBounds.set(bgDrawable.getBounds());
			bgDrawable.setBounds(0, 0, bgWidth, bgHeight);
			bgDrawable.draw(canvas);
			bgDrawable.setBounds(maskBounds);
		} else {
			ColorDrawable bgDrawable = new ColorDrawable(0x66FFFFFF);
			bgDrawable.setBounds(0, 0, bgWidth, bgHeight);
			bgDrawable.draw(canvas);
		}
		if (bitmapIcon != null) {
			// draw the icon
			BitmapDrawable iconDrawable = new BitmapDrawable(bitmapIcon);
	        // The icon is centred horizontally, and vertically as a block of fixedHeight, which
	        // leaves room below for the label. For example, a 230 by 320 board, a 96 by 96 icon
	        // and fixedHeight 170 give left 67, top 75 and destination (67, 75, 163, 171).
	        int left = (bgWidth - oWidth) / 2;
	        int top = (bgHeight - fixedHeight) / 2;
			Rect iconDst = new Rect(left, top, left+oWidth, top+oHeight);
			maskBounds.set(iconDrawable.getBounds());
			iconDrawable.setBounds(iconDst);
			iconDrawable.draw(canvas);
			iconDrawable.setBounds(maskBounds);
		}
		return newIcon;
	}
	
	/**
	 * 颜色mask处理
	 * */
	private Bitmap createMaskedBitmap( Bitmap bg , int bgWidth , int bgHeight )
	{
		ResourceManager rm = ResourceManager.getInstance();
		Bitmap result = null;
		// This returns null when masking is off or no mask name is set, which sends composeIcon to
		// its unmasked branches.
		if ( maskValid && ( maskName != null ))
		{
			if (maskBitmap == null)
			{
				maskBitmap = rm.loadBitmap(maskName, null);
				if (maskBitmap == null) {
					maskValid = false;
					return null;				
				}
			}
			Bitmap maskBoard = maskBitmap;
			int maskWidth = maskBoard.getWidth();
			int maskHeight = maskBoard.getHeight();
			
			// The result takes the mask's own size, not the board's; composeIcon later stretches
			// it to the board.
			result = Bitmap.createBitmap (maskWidth , maskHeight , Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas (result);
			canvas.setDrawFilter ( new PaintFlagsDrawFilter (0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG ));
			
			if ( bg != null )
			{
				BitmapDrawable bgDrawable = new BitmapDrawable (bg);
				maskBounds.set (bgDrawable.getBounds ());
				bgDrawable.setBounds ( 0 , 0 , maskWidth , maskHeight );
				bgDrawable.draw ( canvas );
				bgDrawable.setBounds ( maskBounds );
			}
			else
			{
				ColorDrawable bgDrawable = new ColorDrawable (0x66FFFFFF);
				bgDrawable.setBounds (0 , 0 , maskWidth , maskHeight);
				bgDrawable.draw ( canvas );
			}
		
			Paint paint = new Paint ();
			paint.setAntiAlias ( true );
			// DST_IN keeps the background pixels only where the mask has alpha, scaled by that
			// alpha, so the mask's shape cuts out the board.
			paint.setXfermode ( new PorterDuffXfermode ( PorterDuff.Mode.DST_IN ) );
			canvas.drawBitmap ( maskBoard , 0 , 0 , paint );
		}
		
		return result;
	}

    /**
     * 获取选中图标
     */
    public Bitmap createSelectedIcon(int width, int height)
    {
		Bitmap result = null;

		ResourceManager rm = ResourceManager.getInstance();
		if ( maskValid && ( maskName != null ))
		{
			if (maskBitmap == null)
			{
				maskBitmap = rm.loadBitmap(maskName, null);
				if (maskBitmap == null) {
					maskValid = false;
					return null;				
				}
			}
			// No selected image is produced without a selected name, even when the mask has
			// loaded.
			if(selectedName == null) {
                return null;
            }
			// After the first successful load the selected bitmap stays cached. A failed load sets
			// selectedValid to false and returns null.
			if (selectedBitmap == null) {
				selectedBitmap = rm.loadBitmap(selectedName, null);
				if (selectedBitmap == null) {
					selectedValid = false;
					return null;				
				}
			}
			Bitmap maskBoard = maskBitmap;
			int maskWidth = maskBoard.getWidth();
			int maskHeight = maskBoard.getHeight();
			
			// This uses the same masking as createMaskedBitmap, with the selected image stretched
			// to the mask size as the picture being cut.
			result = Bitmap.createBitmap ( maskWidth , maskHeight , Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas (result);
			canvas.setDrawFilter ( new PaintFlagsDrawFilter (0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG ));
			
			BitmapDrawable bgDrawable = new BitmapDrawable (selectedBitmap);
			maskBounds.set ( bgDrawable.getBounds ());
			bgDrawable.setBounds ( 0 , 0 , maskWidth , maskHeight );
			bgDrawable.draw ( canvas );
			bgDrawable.setBounds ( maskBounds );
				
			
			Paint paint = new Paint ();
			paint.setAntiAlias ( true );
			paint.setXfermode ( new PorterDuffXfermode ( PorterDuff.Mode.DST_IN ) );
			canvas.drawBitmap ( maskBoard , 0 , 0 , paint );
		}
		
		return result;
    }

}

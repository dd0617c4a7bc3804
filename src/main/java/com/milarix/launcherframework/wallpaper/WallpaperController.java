package com.milarix.launcherframework.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.milarix.engine.framework.util.ReflectUtils;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.textcolor.TextColorNotifier;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.icon.IconConfigPrefs;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.graphics.UIBitmapUtils;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Wallpaper Manager that ties in with the standard Android wallpaper infrastructure.
 *
 */
public class WallpaperController {

	/**
	 * Listeners are kept in the order they were added, with no duplicate check. A listener added
	 * twice is notified twice on every setOffsets call.
	 */
	private ArrayList<WallpaperListener> listeners = new ArrayList<WallpaperListener>(0);

	/**
	 * Screen sizes in portrait and landscape orientation; -1 until known.
	 */
	private int portraitWidth;
	private int portraitHeight;
	private int landscapeWidth;
	private int landscapeHeight;

	/**
	 * Brightness and average color of the current wallpaper; the brightness is -1 until computed.
	 */
	private float dominantBrightness;
	private int dominantColor;

	/**
	 * Set once a bitmap or stream has been applied as wallpaper.
	 */
	private boolean bitmapSet;

	/**
	 * These are the values last sent to listeners. offsetX and offsetY are pixels derived from the
	 * portrait size; stepX and stepY are the raw steps from setOffsetSteps.
	 */
	private float offsetX;
	private float offsetY;
	private float stepX;
	private float stepY;

	private Context context;

	private final WallpaperManager wallpaperManager;

	// Singleton instance
	private static WallpaperController instance = null;

	/**
	 * Set up a wallpaper controller instance.
	 * @param context Applications context.
	 */
	public WallpaperController(Context context){
		this.context = context;
		this.dominantBrightness = -1;
		this.dominantColor = 0;
		this.portraitWidth = -1;
		this.portraitHeight = -1;
		this.landscapeWidth = -1;
		this.landscapeHeight = -1;
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
		this.stepX = 0.0f;
		this.stepY = 0.0f;
		this.bitmapSet = false;
		this.wallpaperManager = WallpaperManager.getInstance(context);
		updateScreenSize();
	}

	/**
	 * Set up the wallpaper controller singleton instance. Each call cleans up the previous
	 * instance and replaces it with a new one (see {@link #release()}).
	 * @param context Applications context.
	 */
	public static void setup(Context context) {
		// Any earlier instance is cleaned up before it is replaced. Listeners added to it are not
		// carried over to the new instance.
		if(instance !=null) instance.cleanup();
		instance = new WallpaperController(context);
	}

	/**
	 * Clean up and drop the singleton instance.
	 */
	public static void release(){
		if(instance !=null) instance.cleanup();
		instance = null;
	}

	/**
	 * Wallpaper controller singleton getter.
	 * @return The current instance.
	 */
	public static synchronized WallpaperController getInstance(){
		if (instance == null) {
			throw new RuntimeException("LFWallpaperManager must be setup at first");
		}

		return instance;
	}

	private void cleanup(){
	}

	/**
	 * Adds a listener and immediately reports the current offsets to it.
	 */
	public void addListener(WallpaperListener listener) {
		if (listener != null) {
			listeners.add(listener);
			listener.onOffsetChanged(offsetX, offsetY, stepX, stepY);
		}
	}

	public void registerObserver(Object targe,UINotificationListener observer,Object userObject){
		UINotificationCenter.getInstance().addObserver(targe, observer, WALLPAPER_CHANGE, userObject);
	}

	public void unregisterObserver(Object target){
		UINotificationCenter.getInstance().removeObserver(target, WALLPAPER_CHANGE);
	}

	/**
	 * Return a wallpaperinfo description of the current wallpaper, if it is a live wallpaper.
	 *
	 * @return Returns a WallpaperInfo object with details to the current wallpaper.
	 * Returns null if no WallpaperInfo exists, e.g. if we have a static wallpaper
	 * instead.
	 */
	public WallpaperInfo getWallpaperInfo() {
		return wallpaperManager.getWallpaperInfo();
	}

	/**
	 * Get the wallpaper drawable from the current wallpaper.
	 */
	public Drawable getDrawable() {
		return wallpaperManager.getDrawable();
	}

	/**
	 * Check if we have a live wallpaper
	 * @return Returns true if a live wallpaper is set. Otherwise, returns false
	 */
	public boolean isLiveWallpaper() {
		return wallpaperManager.getWallpaperInfo() != null;
	}


	/**
	 * Sets the wallpaper offsets, clamping xOffset to [0, 1], and informs the listeners
	 * through onOffsetChanged().
	 * @param xOffset
	 * @param yOffset
	 */
	public void setOffsets(IBinder windowToken, float xOffset, float yOffset) {
		// Only xOffset is clamped; yOffset is passed through and scaled as given.
		if (xOffset > 1.0f) {
			xOffset = 1.0f;
		} else if (xOffset < 0.0f) {
			xOffset = 0.0f;
		}

		wallpaperManager.setWallpaperOffsets(windowToken, xOffset, yOffset);
		// offsetX stays 0 until setOffsetSteps has set a positive x step. Example: a wide
		// wallpaper on a 1080-pixel screen gives portraitWidth 2160, so xOffset 0.5 yields offsetX
		// -540.
		if (stepX > 0)
			this.offsetX = -xOffset * portraitWidth / 2;
		else
			this.offsetX = 0;

		// The portrait height is used here in either orientation.
		this.offsetY = yOffset * portraitHeight;

		for (WallpaperListener l: listeners) {
			l.onOffsetChanged(offsetX, offsetY, stepX, stepY);
		}
	}

	/**
	 * Sets the wallpaper offset steps used when paging through the screens.
	 */
	public void setOffsetSteps(float x, float y) {
		wallpaperManager.setWallpaperOffsetSteps(x,y);
		this.stepX = x;
		this.stepY = y;
	}

	/**
	 * Invokes the hidden forgetLoadedWallpaper method of the wallpaper manager.
	 */
	public void forgetLoadedWallpaper() {
		// The method is called by name through reflection, so renaming it or its absence only
		// shows up at run time.
		ReflectUtils.invokeMethod(wallpaperManager, "forgetLoadedWallpaper");
	}

	public void sendTap(IBinder windowToken,int x, int y) {
		try {
			// Failures of the wallpaper command are printed and swallowed.
			if (wallpaperManager != null) {
				wallpaperManager.sendWallpaperCommand(windowToken,
						WallpaperManager.COMMAND_TAP, x, y, 0, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearOffsets(IBinder windowToken) {
		wallpaperManager.clearWallpaperOffsets(windowToken);
	}

	/**
	 * Update the stored screen size for the current orientation.
	 */
	public void updateScreenSize() {
		// Only orientation value 1 counts as portrait; every other value takes the landscape
		// branch.
		int mOrientation = ScreenOrientation.getScreenOrientation();
		boolean isPortrait = mOrientation == Configuration.ORIENTATION_PORTRAIT;

		final DisplayMetrics m = new DisplayMetrics();
		((WindowManager)(context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(m);
		if (isPortrait) {
			// Sizes are rewritten only when the display metrics differ from the stored ones.
			if (m.widthPixels != this.portraitWidth || m.heightPixels != this.portraitHeight) {
				//Check if the wallpaper scrolls, which makes it twice the screen width
				final boolean isWideWallpaper = context.getResources().getBoolean(R.bool.support_wallpaper_scroll);
				// Example: a 1080x1920 display with scrolling enabled stores portraitWidth 2160.
				if(isWideWallpaper){
					this.portraitWidth = m.widthPixels*2;
				}else{
					this.portraitWidth = m.widthPixels;
				}

				this.portraitHeight = m.heightPixels;
				// The other orientation is seeded by swapping axes, but only while it is still -1,
				// so a measured landscape size is kept. With the example above, landscape becomes
				// 1920x2160.
				if(this.landscapeWidth == -1)
					this.landscapeWidth = portraitHeight;

				if (this.landscapeHeight == -1)
					this.landscapeHeight = portraitWidth;
			}
			int sizeX = this.portraitWidth;
			int sizeY = this.portraitHeight;
		} else {
			// Unlike the portrait branch, the landscape width is never doubled.
			if (m.widthPixels != this.landscapeWidth || m.heightPixels != this.landscapeHeight) {
				this.landscapeWidth = m.widthPixels;
				this.landscapeHeight = m.heightPixels;
				if (this.portraitWidth == -1)
					this.portraitWidth = landscapeHeight;
				if (this.portraitHeight == -1)
					this.portraitHeight = landscapeWidth;
			}
			int sizeX = this.landscapeWidth;
			int sizeY = this.landscapeHeight;
		}
	}

	/**
	 * Update the screen size.
	 */
	public void refresh() {
		updateScreenSize();
	}
	/**
	 * Resets the wallpaper offsets and offset steps to 0,0.
	 */
	public void resetOffsets(IBinder token) {
		// A null token does nothing. The stored offsets and steps are left unchanged and listeners
		// are not told; errors are printed and swallowed.
		if (token!=null) {
			try {
				wallpaperManager.clearWallpaperOffsets(token);
				wallpaperManager.setWallpaperOffsetSteps(0,0);
				wallpaperManager.setWallpaperOffsets(token, 0,0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Set the current wallpaper bitmap.
	 * @param wallpaperBitmap
	 */
	public void setBitmap(Bitmap wallpaperBitmap) throws IOException {
		// A null bitmap is ignored. bitmapSet becomes true only when setBitmap returns without
		// throwing IOException.
		if (wallpaperManager !=null &&
				wallpaperBitmap!=null) {
			wallpaperManager.setBitmap(wallpaperBitmap);
			bitmapSet = true;
		}
	}

	/**
	 * Set the current wallpaper from a stream.
	 * @param wallpaperInputStream
	 */
	public void setStream(InputStream wallpaperInputStream) throws IOException {

		// A null stream is ignored, and bitmapSet changes only after setStream returns normally.
		if (wallpaperManager !=null &&
				wallpaperInputStream!=null) {
			wallpaperManager.setStream(wallpaperInputStream);
			bitmapSet = true;
		}
	}

	/**
	 * Fetch an approximation of the brightness of the wallpaper. On the first call the value is
	 * 0 and the computation is started in the background.
	 *
	 * @return The approximated brightness of the wallpaper.
	 */
	public float getDominantBrightness() {
		// The value is set to 0 before the thread starts, so later calls return 0 instead of
		// starting another computation. If auto color is unsupported, no thread runs and the value
		// stays 0.
		if (dominantBrightness == -1) {
			dominantBrightness = 0.0f;
			computeDominantColor();
		}
		return dominantBrightness;
	}

	private static final String WALLPAPER_CHANGE = "wallpaper_change";
	public void notifyChanged(IBinder windowToken){
		notifyWallpaperChanged(windowToken, false);
	}

	/**
	 * windowToken is not used. Observers added through registerObserver get isDefaultWallpaper as
	 * the posted object; notifyChanged always posts false.
	 */
	public void notifyWallpaperChanged(IBinder windowToken, boolean isDefaultWallpaper){
		UINotificationCenter.getInstance().postNotification(WALLPAPER_CHANGE, isDefaultWallpaper);
	}

	public void computeDominantColor(){
		// Each call starts a new thread.
		if (IconConfigPrefs.supportsAutoColor(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = null;
					// A live wallpaper has WallpaperInfo and gives no bitmap, so the brightness
					// falls to 0. getInstance() throws if release() ran before this point.
					WallpaperInfo wallpaperInfo = WallpaperController.getInstance().getWallpaperInfo();
					// Only a static wallpaper provides a bitmap
					if (wallpaperInfo == null) {
						BitmapDrawable bmpdDrawable = (BitmapDrawable)WallpaperController.getInstance().getDrawable();
						bmp = bmpdDrawable.getBitmap();
					}

					if (bmp != null) {
						dominantBrightness = computeBrightness(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());

						if (dominantBrightness < 0.0f) {
							dominantBrightness = 0.0f;
						}
					} else {
						dominantBrightness = 0.0f;
					}
					// Text colors are refreshed even when no bitmap was found.
					refreshTextColors(false);
				}
			}).start();
		}
	}

	/**
	 * This also stores dominantColor as a side effect. With r, g and b all 1.0 the result is
	 * 1.0 * 255 = 255, because the weights sum to 1.0.
	 */
	private float computeBrightness(Bitmap bitmap, int left, int top, int width, int height) {
		Color result =UIBitmapUtils.getBitmapAverageColorInRect(bitmap, left, top, width, height);
		result.a = 1f;
		dominantColor = IconManager.toRgba(result);
		// Compute perceived brightness
		return 0.299f*result.r*255 + 0.587f*result.g*255 + 0.114f*result.b*255;
	}
	private void refreshTextColors(final boolean isColorWallpaper) {
		if (Gdx.cntx != null) {
			// The refresh is handed to the GL thread rather than run on the worker thread that
			// calls this method.
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {
				@Override
				public void run() {
					IconManager.getInstance().markColorDirty();
					TextColorNotifier.postTextColorChange();
				}
			});
		}
	}
}

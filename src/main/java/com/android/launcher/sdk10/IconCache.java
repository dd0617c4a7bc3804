/*
 * Caches launcher icon textures and tells waiting views when each texture is ready. App icons are
 * keyed by ComponentName; shortcut icons are keyed by a "package/resource" string or by an intent
 * string. A lookup that finds no usable texture resolves a bitmap (a theme icon or the app's own
 * icon), then makes or reuses a named texture in ResourceManager on the GL thread and notifies the
 * entry's listeners. Textures loaded with a hold are retained and later released by a call without
 * a hold, or by releaseAll. Theme and launcher notifications arrive in onReceive, which either
 * drops one listener or empties both maps.
 */
package com.android.launcher.sdk10;

import static com.milarix.uiengine.Gdx.cntx;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.ResourceManager.IconResult;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.launcher.TextureLoadListener;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.launcher.LauncherNotifier;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.icon.IconManager.IconCallback;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.utils.UINotificationListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IconCache implements UINotificationListener {

	/**
	 * One cached icon. retained records that this cache called retain on the texture and still
	 * owes one release. overlay tells listeners whether the bitmap came from a theme (true) or
	 * from the app's own resources (false).
	 */
	private static class CacheEntry {
		public Texture texture;
		public String title;
		public boolean retained = false;
		public boolean overlay = false;

		private ArrayList<TextureLoadListener> listeners = new ArrayList<TextureLoadListener>();

		/**
		 * Null and duplicate listeners are ignored, so a view that asks twice is told only once
		 * per load.
		 */
		public void addListener(TextureLoadListener listener) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		/**
		 * Returns whether anyone was told. The list is kept after notifying, so a later reload
		 * into the same entry tells the same listeners again, each with the overlay flag and
		 * texture current at that moment.
		 */
		public boolean notifyListeners() {
			if (listeners.size() > 0) {
				for (TextureLoadListener listener : listeners) {
					listener.onTextureReady(this.overlay, this.texture);
				}
				return true;
			}
			return false;
		}

		/**
		 * Removal uses equals on the listener; null is ignored.
		 */
		public void removeListener(TextureLoadListener listener) {
			if (listener != null) {
				listeners.remove(listener);
			}
		}

		public void clearListeners() {
			listeners.clear();
		}
	}

	private final LauncherApplication context;
	private final PackageManager packageManager;
	private final HashMap<ComponentName, CacheEntry> componentEntries;
	/**
	 * Keys here are "package/resource" from getShortcutIcon or the raw intent string from
	 * getShortcutIconFromBitmap.
	 */
	private final HashMap<String, CacheEntry> shortcutEntries;
	/**
	 * A value of zero or less makes loadIconRef skip the density-specific lookup and use the
	 * resource's default density.
	 */
	private int iconSize = -1;

	public IconCache(LauncherApplication context) {
		this.componentEntries = new HashMap<ComponentName, IconCache.CacheEntry>(50);
		this.shortcutEntries = new HashMap<String, IconCache.CacheEntry>(1);

		this.context = context;
		this.packageManager = context.getPackageManager();
		this.iconSize = IconManager.getInstance().getLargeIconDensity();

		// Both registrations deliver to onReceive.
		ThemeChangeNotifier.addThemeObserver(this, this, null);
		LauncherNotifier.addObserver(this, this, null);
	}

	@Override
	public void onReceive(Object userObject) {
		// A ListenerRemoval only detaches that listener from its component's entry. Any other
		// message, such as a theme change, empties both maps, so the next lookups rebuild their
		// entries against the new state.
		if (userObject instanceof LauncherNotifier.ListenerRemoval) {
			LauncherNotifier.ListenerRemoval o = (LauncherNotifier.ListenerRemoval) userObject;
			if (o.componentName != null && componentEntries != null) {
				CacheEntry entry = componentEntries.get(o.componentName);
				if (entry != null) {
					entry.removeListener(o.listener);
				}
			}
		} else {
			clear();
		}
	}

	/**
	 * Tries the drawable for iconSize first and falls back to getDrawable when that yields null. A
	 * missing resource returns null instead of throwing. The result is a weak reference, so
	 * callers must call get() at once and handle a cleared reference.
	 */
	public WeakReference<Drawable> loadIconRef(Resources resources, int iconId) {
		WeakReference<Drawable> result = null;
		Drawable icon = null;

		try {
			if (iconSize > 0) {// if the icon size is valid, we try to load the
				// special icon from that size;
				icon = LauncherUtils.getDrawableForDensity(resources, iconId, iconSize);
			}
			if (icon == null) {// if we load the icon failed, we should try load
				// the default icon;
				icon = resources.getDrawable(iconId);
				result = new WeakReference<Drawable>(icon);
			} else {
				result = new WeakReference<Drawable>(icon);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public WeakReference<Drawable> loadIconRefFromPackage(String packageName, int iconId) {
		Resources resources = null;

		try {
			resources = packageManager.getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {

		}

		// Returns null when the package is unknown or the id is 0, since 0 is never a valid
		// resource id.
		return resources != null && iconId != 0 ? loadIconRef(resources, iconId) : null;
	}

	public Drawable getIconDrawable(ResolveInfo info) {
		WeakReference<Drawable> result = loadActivityIconRef(info.activityInfo);

		if (result != null) {
			Drawable icon = result.get();
			if (icon != null) {
				return icon;
			}
		}
		return null;
	}

	/**
	 * Picks the first positive id among getIconResource(), icon and logo. For example, with icon 0
	 * and a positive logo, the logo is loaded. When all three are 0, or the app's resources can't
	 * be found, the result is null.
	 */
	public WeakReference<Drawable> loadActivityIconRef(ActivityInfo info) {
		Resources resources = null;
		int icon_id = 0;
		try {
			resources = packageManager.getResourcesForApplication(info.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (resources != null) {
			int shortcut_id = info.getIconResource();
			int application_id = info.icon;
			int logo_id = info.logo;

			if (shortcut_id > 0) {
				icon_id = shortcut_id;
			} else if (application_id > 0) {
				icon_id = application_id;
			} else if (logo_id > 0) {
				icon_id = logo_id;
			}

			if (icon_id > 0) {
				return loadIconRef(resources, icon_id);
			}
		}
		return null;
	}

	/**
	 * Loads the launcher's own R.drawable.logo through the same density-first path.
	 */
	public Drawable getDefaultIcon() {
		WeakReference<Drawable> result = loadIconRef(context.getResources(), R.drawable.logo);
		if (result != null) {
			Drawable icon = result.get();
			if (icon != null) {
				return icon;
			}
		}
		return null;
	}

	/**
	 * Locks the map and then the entry. Clearing listeners keeps the views of the removed entry
	 * from hearing a load still in flight. The texture itself is not released here.
	 */
	public void removeComponent(ComponentName componentName) {
		synchronized (componentEntries) {
			CacheEntry entry = componentEntries.remove(componentName);

			if (entry != null) {
				synchronized (entry) {
					entry.clearListeners();
					entry.texture = null;
					entry.title = null;
				}
			}
		}
	}

	/**
	 * The component's app was updated: its entry goes, and on the GL thread so does the texture
	 * of its own icon (a theme's icon stays), so that the next load makes a texture of the new
	 * icon instead of reusing the old one; the views load it when told of the change.
	 */
	public void onComponentUpdated(final ComponentName componentName) {
		removeComponent(componentName);
		// Without a GL context only the cache entry is dropped; no texture is released.
		if (cntx != null) {
			cntx.runOnGLThreadSafely(new Runnable() {
				@Override
				public void run() {
					ResourceManager resourceM = ResourceManager.getInstance();
					IconResult icon = resourceM.resolveIcon(componentName);
					// named as getComponentEntry names it
					if (isSpecialComponent(context, componentName + "")) {
						resourceM.releaseTexture(componentName + ".png");
					} else if (!icon.exist) {
						resourceM.releaseTexture(icon.name + ".png");
					}
				}
			});
		}
	}

	/**
	 * Drops entries without releasing retained textures or clearing listeners. Loads still pending
	 * keep their own entry reference and fill that detached entry when they finish.
	 */
	public void clear() {
		synchronized (componentEntries) {
			componentEntries.clear();
			shortcutEntries.clear();
		}
	}

	/**
	 * Only the theme observer is unregistered here; the launcher registration stays. The values
	 * are copied first so that both maps can be emptied before the entries are walked.
	 */
	public void releaseAll() {
		synchronized (componentEntries) {
			ThemeChangeNotifier.removeThemeObserver(this);

			List<CacheEntry> removeValues = new ArrayList<IconCache.CacheEntry>(
					componentEntries.values());
			removeValues.addAll(shortcutEntries.values());
			componentEntries.clear();
			shortcutEntries.clear();

			for (CacheEntry entry : removeValues) {
				if (entry != null) {
					synchronized (entry) {
						// Only textures this cache retained are released, which keeps retain and
						// release balanced. The texture is copied into held because entry.texture
						// is nulled below, before the GL runnable runs.
						if (entry.retained && entry.texture instanceof UITexture && cntx != null) {
							final UITexture held = (UITexture) entry.texture;
							cntx.runOnGLThreadSafely(new Runnable() {
								@Override
								public void run() {
									held.release();
								}
							});
							entry.retained = false;
						}
						entry.texture = null;
						entry.title = null;
					}
				}
			}
			removeValues.clear();

			System.gc();
		}
	}

	/**
	 * Fills the title, then makes sure the component's entry exists with a hold, so its loaded
	 * texture is retained. No listener is registered.
	 */
	public void loadShortcutIcon(final ShortcutItemInfo shortcutInfo, final ResolveInfo info) {
		shortcutInfo.title = getLabel(info);
		getComponentEntry(shortcutInfo.getComponent(), info, null, true);
	}

	public void loadAppIcon(final AppShortcutInfo application, final ResolveInfo info) {
		application.title = getLabel(info);
		getComponentEntry(application.getComponentName(), info, null, true);
	}

	/**
	 * Returns the cached icon texture for the intent's component, or the
	 * default icon texture, and registers the observer for later updates.
	 */
	public Texture getIcon(Intent intent, final TextureLoadListener iconObserver) {
		synchronized (componentEntries) {
			// A null intent, a missing component or an unresolvable activity returns the default
			// texture without creating any entry.
			if (intent == null) {
				return IconManager.getInstance().getDefaultIconTexture();
			}

			final ComponentName component = intent.getComponent();

			if (component == null) {
				return IconManager.getInstance().getDefaultIconTexture();
			}

			final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

			if (resolveInfo == null || component == null) {
				return IconManager.getInstance().getDefaultIconTexture();
			} else {

				// getComponentEntry does not register the observer; the next line does. Because
				// needHold is false, a texture this cache had retained earlier is released on the
				// GL thread.
				CacheEntry entry = getComponentEntry(component, resolveInfo, iconObserver, false);
				// The listener is added even when a texture already exists, so it also hears any
				// later reload of this entry.
				entry.addListener(iconObserver);
				synchronized (entry) {

					// While the asynchronous load runs, texture is null, so the caller shows the
					// default and waits for onTextureReady.
					if (entry.texture != null)
						return entry.texture;
					else
						return IconManager.getInstance().getDefaultIconTexture();
				}
			}
		}
	}

	/**
	 * The entry is rebuilt when it is missing, has no texture, or its texture handle is not
	 * positive. The new entry replaces the old one in the map, and listeners of the old entry are
	 * not carried over.
	 */
	public Texture getShortcutIcon(final String packageName, final String resourceName,
			final Intent intent, final TextureLoadListener loadIconListener, final boolean needHold) {
		String entryName = packageName + "/" + resourceName;
		CacheEntry entry = shortcutEntries.get(entryName);
		if (entry == null
				|| entry.texture == null
				|| (entry.texture != null && entry.texture.getTextureObjectHandle() <= 0)) {
			entry = new CacheEntry();
			final CacheEntry entryRef = entry;
			shortcutEntries.put(entryName, entry);

			entryRef.addListener(loadIconListener);
			// decodeIcon tries theme and package resources first. When it yields a bitmap, the
			// texture is named "package,resource" (with a comma), while the map key uses a slash.
			final Bitmap icon = decodeIcon(entryRef, packageName, resourceName);
			if (icon != null) {
				if (cntx != null) {
					cntx.runOnGLThreadSafely(new Runnable() {

						@Override
						public void run() {
							ResourceManager resourceM = ResourceManager.getInstance();
							// Reusing a texture that already has this name avoids creating a
							// second texture for the same icon.
							if (!resourceM.hasTexture(packageName + ","  + resourceName)) {
								entryRef.texture = resourceM.createTexture(packageName + ","  +resourceName, icon);
							} else {
								entryRef.texture = resourceM.getTexture(packageName + ","  + resourceName);
							}
							if (entryRef.texture == null) {
								entryRef.texture = IconManager.getInstance().getDefaultIconTexture();
							} else {
								// The retain is paired with a later release by a call without a
								// hold, or by releaseAll; retained records that pairing.
								if (needHold && entryRef.texture instanceof UITexture){
									((UITexture) entryRef.texture).retain();
									entryRef.retained = true;
								}
							}

							entryRef.notifyListeners();
						}
					});
				}
			} else {
				// No bitmap came from the resources, so the icon comes from the activity the
				// intent resolves to, as for app icons. The lock held here is the component map's
				// lock.
				synchronized (componentEntries) {
					if (intent == null) {
						entryRef.texture = IconManager.getInstance().getDefaultIconTexture();
						entryRef.notifyListeners();
						return entryRef.texture;
					}

					final ComponentName component = intent.getComponent();

					if (component == null) {
						entryRef.texture = IconManager.getInstance().getDefaultIconTexture();
						entryRef.notifyListeners();
						return entryRef.texture;
					}

					final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

					if (resolveInfo == null || component == null) {
						entryRef.texture = IconManager.getInstance().getDefaultIconTexture();
						entryRef.notifyListeners();
						return entryRef.texture;
					} else {
						String title = resolveInfo.loadLabel(packageManager).toString();
						if (title != null) {
							entryRef.title = title;
						}

						final ResourceManager resourceM = ResourceManager.getInstance();
						final IconManager iconManager = IconManager.getInstance();

						final IconResult iconResult = resourceM.resolveIcon(component);

						// With no theme icon, IconManager builds the bitmap from the activity's
						// own icon and overlay is false. Otherwise the theme bitmap goes through
						// loadBitmapIcon and overlay is true.
						if (!iconResult.exist) {
							// No create result needs to generate the normal
							// bitmap result
							entryRef.overlay = false;
							iconManager.loadAppIcon(true, packageManager, resolveInfo.activityInfo,
									new IconCallback() {

										@Override
										public void onIconReady(final Bitmap bitmap) {
											// A null bitmap or a missing GL context settles the
											// entry on the default texture at once, and listeners
											// are notified on the callback's thread.
											if (bitmap == null || cntx == null) {
												entryRef.texture = IconManager.getInstance()
														.getDefaultIconTexture();
												entryRef.notifyListeners();
												return;
											}
											cntx.runOnGLThreadSafely(new Runnable() {

												@Override
												public void run() {
													ResourceManager resourceM = ResourceManager.getInstance();
													// The texture is named by iconResult.name, so it is
													// shared with any component entry that resolves to
													// the same name.
													if (!resourceM.hasTexture(iconResult.name)) {
														entryRef.texture = resourceM.createTexture(
																iconResult.name, bitmap);
													} else {
														entryRef.texture = resourceM.getTexture(iconResult.name);
													}

													if (entryRef.texture == null) {
														entryRef.texture = IconManager.getInstance()
																.getDefaultIconTexture();
													} else {
														if (needHold
																&& entryRef.texture instanceof UITexture) {
															((UITexture) entryRef.texture).retain();
															entryRef.retained = true;
														}
													}

													entryRef.notifyListeners();
												}
											});
										}
									});
						} else {
							// We have a create result, we only need to
							// overwrite some system specific icon
							entryRef.overlay = true;
							iconManager.loadBitmapIcon(iconResult.bitmap, new IconCallback() {
								@Override
								public void onIconReady(final Bitmap bitmap) {
									if (bitmap == null || cntx == null) {
										entryRef.texture = IconManager.getInstance()
												.getDefaultIconTexture();
										entryRef.notifyListeners();
										return;
									}

									cntx.runOnGLThreadSafely(new Runnable() {

										@Override
										public void run() {
											ResourceManager resourceM = ResourceManager.getInstance();
											if (!resourceM.hasTexture(iconResult.name)) {
												entryRef.texture = resourceM.createTexture(
														iconResult.name, bitmap);
											} else {
												entryRef.texture = resourceM.getTexture(iconResult.name);
											}

											if (entryRef.texture == null) {
												entryRef.texture = IconManager.getInstance()
														.getDefaultIconTexture();
											} else {
												if (needHold
														&& entryRef.texture instanceof UITexture) {
													((UITexture) entryRef.texture).retain();
													entryRef.retained = true;
												}
											}

											entryRef.notifyListeners();
										}
									});

								}
							});
						}
					}
				}
			}
		} else {
			// A call without a hold releases a texture this cache had retained, unless it is the
			// default icon. For example: a first call with a hold retains it; a second call
			// without one releases it and clears retained; a third call without a hold does
			// nothing.
			if (entry.texture != null && entry.texture.getTextureObjectHandle() > 0) {
				final CacheEntry entryRef = entry;
				if (cntx != null) {
					cntx.runOnGLThreadSafely(new Runnable() {

						@Override
						public void run() {
							boolean isDefaultIcon = IconManager.getInstance().isDefaultIcon(entryRef.texture);
							if (!needHold && !isDefaultIcon && entryRef.retained
									&& entryRef.texture instanceof UITexture) {
								((UITexture) entryRef.texture).release();
								entryRef.retained = false;
							}
						}
					});
				}
			}
		}
		// During an asynchronous load texture is still null, so the default texture is returned in
		// its place.
		return entry.texture != null ? entry.texture : IconManager.getInstance().getDefaultIconTexture();
	}

	/**
	 * Search order: the current theme by resourceName, then the system theme if a different theme
	 * is active, then the package's drawable named resourceName. Theme bitmaps are decorated
	 * (overlay true); package bitmaps are composed (overlay false). Returns null if every step
	 * fails, and sets entry.overlay either way.
	 */
	private Bitmap decodeIcon(final CacheEntry entry, String packageName, String resourceName) {
		ResourceManager resourceM = ResourceManager.getInstance();
		IconManager iconManager = IconManager.getInstance();

		Bitmap icon = resourceM.loadIcon(resourceName).bitmap;

		boolean overlay = true;

		// Compares the theme objects by identity.
		if (icon == null && resourceM.getCurrentTheme() != resourceM.getSystemTheme()) {
			ThemeInfo theme = resourceM.getSystemTheme();
			icon = resourceM.loadIconFromTheme(theme, resourceName).bitmap;
		}

		if (icon == null) {
			Resources resources = null;
			int id = 0;

			try {
				resources = packageManager.getResourcesForApplication(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("iconcache", "packageName:" + packageName + " is not exist");
			}

			if (resources != null) {
				id = resources.getIdentifier(resourceName, "drawable", packageName);
				icon = BitmapFactory.decodeResource(resources, id);
			}

			overlay = false;
		}

		if (icon != null) {
			if (overlay) {
				icon = iconManager.decorateIcon(icon);
			} else {
				icon = iconManager.composeBitmapIcon(icon);
			}
		}

		entry.overlay = overlay;
		return icon;
	}

	/**
	 * Unlike getShortcutIcon, this builds the texture directly on the calling thread and returns
	 * it finished. A new entry has no listeners when notifyListeners runs, because the listener is
	 * only added at the end, so the caller relies on the return value.
	 */
	public Texture getShortcutIconFromBitmap(final String intentString, final Bitmap icon,
			final TextureLoadListener loadIconListener, final boolean needHold) {
		CacheEntry entry = shortcutEntries.get(intentString);
		if (entry == null
				|| entry.texture == null
				|| (entry.texture != null && entry.texture.getTextureObjectHandle() <= 0)) {
			entry = new CacheEntry();
			final CacheEntry entryRef = entry;

			IconManager iconManager = IconManager.getInstance();
			Bitmap fIcon = iconManager.composeBitmapIcon(icon);
			ResourceManager resourceM = ResourceManager.getInstance();
			if (!resourceM.hasTexture(intentString)) {
				entryRef.texture = resourceM.createTextureRecycling(intentString, fIcon, false);
			} else {
				entryRef.texture = resourceM.getTexture(intentString);
			}

			if (entryRef.texture == null) {
				entryRef.texture = IconManager.getInstance().getDefaultIconTexture();
			} else {
				if (needHold && entryRef.texture instanceof UITexture) {
					((UITexture) entryRef.texture).retain();
					entryRef.retained = true;
				}
			}

			entryRef.notifyListeners();

			// The entry is stored only after its texture is set, so a lookup never finds it half
			// built.
			shortcutEntries.put(intentString, entry);

		} else {
			if (entry.texture != null && entry.texture.getTextureObjectHandle() > 0) {
				final CacheEntry entryRef = entry;
				boolean isDefaultIcon = IconManager.getInstance().isDefaultIcon(entryRef.texture);
				if (!needHold && !isDefaultIcon && entryRef.retained
						&& entryRef.texture instanceof UITexture) {
					((UITexture) entryRef.texture).release();
					entryRef.retained = false;
				}
			}
		}
		entry.addListener(loadIconListener);
		return entry.texture != null ? entry.texture : IconManager.getInstance().getDefaultIconTexture();
	}

	/**
	 * Returns the cache entry of the component, creating it and starting the
	 * icon load when it has no valid texture yet.
	 */
	private CacheEntry getComponentEntry(final ComponentName componentName,
			final ResolveInfo resolveInfo, final TextureLoadListener iconObserver,
			final boolean needHold) {
		// A stale entry is reused rather than replaced, so listeners registered on it earlier
		// still hear the reload. This differs from the shortcut methods.
		CacheEntry entry = componentEntries.get(componentName);
		if (entry == null
				|| entry.texture == null
				|| (entry.texture != null && entry.texture.getTextureObjectHandle() <= 0)) {
			if (entry == null) {
				entry = new CacheEntry();
				componentEntries.put(componentName, entry);
			}

			// The title is refreshed on every reload; the activity name stands in when the label
			// is null.
			entry.title = resolveInfo.loadLabel(packageManager).toString();
			if (entry.title == null) {
				entry.title = resolveInfo.activityInfo.name;
			}

			final CacheEntry entryRef = entry;
			final ResourceManager resourceM = ResourceManager.getInstance();
			final IconManager iconManager = IconManager.getInstance();

			// The theme lookup picks the path: a theme icon loads through loadStoredIconAsync with
			// overlay true; otherwise the activity's icon loads through loadAppIconAsync with
			// overlay false.
			final IconResult iconResult = resourceM.resolveIcon(componentName);
			if (!iconResult.exist) {
				// No create result needs to generate the normal bitmap result
				entry.overlay = false;
				iconManager.loadAppIconAsync(true, entry, packageManager,
						resolveInfo.activityInfo, new IconCallback() {
							@Override
							public void onIconReady(final Bitmap bitmap) {
								if (bitmap == null || cntx == null) {
									entryRef.texture = IconManager.getInstance()
											.getDefaultIconTexture();
									entryRef.notifyListeners();
									return;
								}

								cntx.runOnGLThreadSafely(new Runnable() {
									@Override
									public void run() {
										ResourceManager resourceM = ResourceManager.getInstance();
										String compName = componentName + "";
										// A special component's texture is named by its component
										// string instead of the resolved icon name.
										// onComponentUpdated relies on this name when it releases
										// the texture. Changing iconResult.name here also alters
										// that shared result object.
										if (isSpecialComponent(context, compName)) {
											iconResult.name = compName;
										}
										if (!resourceM.hasTexture(iconResult.name)) {
											entryRef.texture = resourceM.createTexture(
													iconResult.name, bitmap);
										} else {
											entryRef.texture = resourceM.getTexture(iconResult.name);
										}

										if (entryRef.texture == null) {
											entryRef.texture = IconManager.getInstance()
													.getDefaultIconTexture();
										} else {
											if (needHold
													&& entryRef.texture instanceof UITexture) {
												((UITexture) entryRef.texture).retain();
												entryRef.retained = true;
											}
										}
										entryRef.notifyListeners();
									}
								});
							}
						});
			} else {
				entry.overlay = true;
				iconManager.loadStoredIconAsync(iconResult, entry, new IconCallback() {
					@Override
					public void onIconReady(final Bitmap bitmap) {
						if (bitmap == null || cntx == null) {
							entryRef.texture = IconManager.getInstance().getDefaultIconTexture();
							entryRef.notifyListeners();
							return;
						}

						cntx.runOnGLThreadSafely(new Runnable() {
							@Override
							public void run() {
								ResourceManager resourceM = ResourceManager.getInstance();
								String compName = componentName + "";
								if (isSpecialComponent(context, compName)) {
									iconResult.name = compName;
								}
								if (!resourceM.hasTexture(iconResult.name)) {
									entryRef.texture = resourceM.createTexture(iconResult.name,
											bitmap);
								} else {
									entryRef.texture = resourceM.getTexture(iconResult.name);
								}

								if (entryRef.texture == null) {
									entryRef.texture = IconManager.getInstance()
											.getDefaultIconTexture();
								} else {
									if (needHold && entryRef.texture instanceof UITexture) {
										((UITexture) entryRef.texture).retain();
										entryRef.retained = true;
									}
								}
								entryRef.notifyListeners();
							}
						});
					}
				});
			}
		} else {
			// Same release for a call without a hold as in the shortcut methods; it runs on the GL
			// thread because it touches the texture.
			if (entry.texture != null && entry.texture.getTextureObjectHandle() > 0) {
				final CacheEntry entryRef = entry;
				if (cntx!= null) {
					cntx.runOnGLThreadSafely(new Runnable() {

						@Override
						public void run() {
							boolean isDefaultIcon = IconManager.getInstance().isDefaultIcon(
									entryRef.texture);
							if (!needHold && !isDefaultIcon && entryRef.retained
									&& entryRef.texture instanceof UITexture) {
								((UITexture) entryRef.texture).release();
								entryRef.retained = false;
							}
						}
					});
				}
			}
		}

		return entry;
	}

	/**
	 * Falls back to the activity's class name when the label string is null.
	 */
	public String getLabel(ResolveInfo resolveInfo) {
		String title = resolveInfo.loadLabel(packageManager).toString();
		if (title == null) {
			title = resolveInfo.activityInfo.name;
		}
		return title;
	}

	/**
	 * Reads the string array on every call and matches by substring. A component string counts as
	 * special when it contains any entry of the array.
	 */
	private boolean isSpecialComponent(LauncherApplication context, String compName) {
		String[] listComp = context.getResources().getStringArray(
				R.array.lf_special_application_component);
		for (String comp : listComp) {
			if (compName.contains(comp)) {
				return true;
			}
		}
		return false;
	}
}

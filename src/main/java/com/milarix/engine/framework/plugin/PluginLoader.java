/*
 * Finds activities that answer the plugin intent action and reads each one's widget_id meta-data.
 * It then creates each one's class as a Plugin through a constructor that takes a Context. Classes
 * in the host's own package load through the host class loader. Classes in other packages load
 * from their APK through a dex class loader, but only when the package name has the plugin prefix
 * and its signature matches the host's. loadPlugins loads new plugins from one package, while
 * loadAll merges the host's plugins with those of other packages, keyed by widget id.
 */
package com.milarix.engine.framework.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PluginLoader {

	public static List<Plugin> loadPlugins(Context context,
                                           String pluginPackage,
                                           Collection<Plugin> existingPlugins) {
		List<Plugin> plugins = new ArrayList<Plugin>();

		Intent intent = new Intent();
		intent.setAction("com.milarix.plugin");
		// Restricting the intent to pluginPackage means only that package's activities are
		// returned.
		intent.setPackage(pluginPackage);

		PackageManager manager = context.getPackageManager();
		// Flags 0 requests no meta-data, so the metaData fields read below may be null. The later
		// getActivityInfo call with GET_META_DATA supplies them.
		List<ResolveInfo> widgetInfos = manager.queryIntentActivities(intent, 0);
		for (ResolveInfo widgetInfo : widgetInfos) {
			String className = widgetInfo.activityInfo.name;
			String packageName = widgetInfo.activityInfo.packageName;
			// The APK path, used as the dex path when the class comes from another package.
			String dexPath = widgetInfo.activityInfo.applicationInfo.sourceDir;
			try {
				// -1 means no id was found, and an entry still at -1 after every lookup is
				// skipped.
				int widgetId = -1;
				// Activity meta-data wins. Application meta-data is read only when the activity
				// has none, even if the activity's meta-data lacks widget_id.
				if (widgetInfo.activityInfo.metaData != null) {
					widgetId = widgetInfo.activityInfo.metaData.getInt("widget_id", -1);
				} else if (widgetInfo.activityInfo.applicationInfo.metaData != null) {
					widgetId = widgetInfo.activityInfo.applicationInfo.metaData.getInt("widget_id", -1);
					
				}

				if (widgetId == -1) {
					// fall back to the meta-data of the activity itself
					ComponentName componentName = new ComponentName(packageName, className);
					ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);

					if (activityInfo.metaData != null) {
						widgetId = activityInfo.metaData.getInt("widget_id", -1);
					}
				}

				if (widgetId != -1) {
					boolean exist = false;
					
					// A real plugin with this id already held by the caller stops this id from
					// loading again.
					for ( Plugin plugin : existingPlugins) {
						// placeholders do not count as existing plugins
						if (plugin instanceof  PlaceholderPlugin) {
							continue;
						}
						
						if (plugin.getId() == widgetId) {
							exist = true;
							break;
						}
					}

					if (!exist) {
						ClassLoader parentCl = context.getClassLoader();
						String libraryPath = null;

						Class<?> plugClass = null;
						// Plugins in the same package load from the host class loader with no
						// signature check.
						if (context.getPackageName().equals(pluginPackage)) {
							plugClass = parentCl.loadClass(className);

						} else {
							// Other packages need the plugin package-name prefix and a signature
							// identical to the host's. Any other package is skipped.
							if (packageName.startsWith("com.milarix.plugin")
									&& manager.checkSignatures(context.getPackageName(), packageName)
											== PackageManager.SIGNATURE_MATCH) {
								// Each id gets its own directory under the app data dir, for
								// example dataDir/widget/12 for id 12, which is emptied and
								// recreated before loading.
								String optimizedDirectory = context.getApplicationInfo().dataDir + File.separator
										+ "widget" + File.separator + widgetId;
								prepareOptimizedDir(optimizedDirectory);
								// Both branches load from the APK with the host loader as parent,
								// so shared types such as Plugin resolve to the host's classes and
								// the cast below succeeds.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
									BaseDexClassLoader cl = new BaseDexClassLoader(dexPath,
											new File(optimizedDirectory), libraryPath, parentCl);
									plugClass = cl.loadClass(className);
								} else {
									DexClassLoader cl = new DexClassLoader(dexPath, optimizedDirectory,
											libraryPath, parentCl);
									plugClass = cl.loadClass(className);
								}
							} else {
								continue;
							}
						}
						// Plugin classes must declare a constructor that takes a Context. A
						// missing one throws, and the catch below skips the entry.
						Plugin plugin = (Plugin) plugClass.getDeclaredConstructor(new Class[]{Context.class})
															  .newInstance(context);
						if (plugin != null) {
							// The ResolveInfo is kept as user data, so callers can recover the
							// plugin's package and class.
							plugin.setUserData(widgetInfo);
							plugins.add(plugin);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (IllegalAccessError e) {
				e.printStackTrace();
			}
		}

		return plugins;
	}

	/**
	 * Returns one plugin per widget id: the host's own entries come first, and other packages add
	 * new ids or replace placeholders.
	 */
	public static List<Plugin> loadAll(Context context) {
		List<Plugin> plugins = new ArrayList<Plugin>();
		// Parallel to plugins, so widgetIds.get(i) is the id of plugins.get(i). collectPlugins
		// relies on this to find and replace entries.
		List<Integer> widgetIds = new ArrayList<Integer>();
		
		PackageManager manager = context.getPackageManager();
		Intent intent = new Intent();
		intent.setAction("com.milarix.plugin");
		
		// The first pass covers the host's own package, with placeholders for classes the host
		// loader cannot find.
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> widgetInfos = manager.queryIntentActivities(intent, 0);
		collectPlugins(context, widgetInfos, plugins, widgetIds, true);
		
		// The second pass queries every package. The host's entries are skipped, and other
		// packages can only fill new ids or replace first-pass placeholders.
		intent.setPackage(null);
		widgetInfos = manager.queryIntentActivities(intent, 0);
		collectPlugins(context, widgetInfos, plugins, widgetIds, false);

		return plugins;
	}
	
	/**
	 * Shared by both passes. createOnNotFount chooses host mode, which uses the host loader and a
	 * placeholder on ClassNotFoundException, or foreign mode, which uses signature-checked dex
	 * loading.
	 */
	private static void collectPlugins(Context context, List<ResolveInfo> widgetInfos, 
			List<Plugin> plugins, List<Integer> widgetIds, boolean createOnNotFount) {
		
		for (ResolveInfo widgetInfo : widgetInfos) {
			String className = widgetInfo.activityInfo.name;
			String packageName = widgetInfo.activityInfo.packageName;
			String dexPath = widgetInfo.activityInfo.applicationInfo.sourceDir;
			try {
				int widgetId = -1;
				// Spans are read only in the fallback meta-data lookup. Otherwise they stay -1,
				// which Plugin describes as the default.
				int spanX = -1;
				int spanY = -1;
				if (widgetInfo.activityInfo.metaData != null) {
					widgetId = widgetInfo.activityInfo.metaData.getInt("widget_id", -1);
				} else if (widgetInfo.activityInfo.applicationInfo.metaData != null) {
					widgetId = widgetInfo.activityInfo.applicationInfo.metaData.getInt("widget_id", -1);
				}

				if (widgetId == -1) {
					// fall back to the meta-data of the activity itself
					ComponentName componentName = new ComponentName(packageName, className);
					ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(
							componentName, PackageManager.GET_META_DATA);

					if (activityInfo.metaData != null) {
						widgetId = activityInfo.metaData.getInt("widget_id", -1);
						spanX = activityInfo.metaData.getInt("widget_span_x", -1);
						spanY = activityInfo.metaData.getInt("widget_span_y", -1);
					}
				}

				// an already collected placeholder may be replaced by a real plugin
				if (widgetId != -1 && (!widgetIds.contains(widgetId) || 
						plugins.get(widgetIds.indexOf(widgetId)) instanceof PlaceholderPlugin)) {
					ClassLoader parentCl = context.getClassLoader();
					String libraryPath = null;

					Class<?> plugClass = null;
					if (createOnNotFount) {
						try {
							plugClass = parentCl.loadClass(className);
							
						} catch (ClassNotFoundException e) {
							// create as a place holder 
							plugClass = PlaceholderPlugin.class;
						}
						
					} else {
						// The unfiltered query also returns the host's package, which the first
						// pass already handled.
						if (packageName.equals(context.getPackageName())) {
							continue;
						}
						else if (packageName.startsWith("com.milarix.plugin")
								&& context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
										== PackageManager.SIGNATURE_MATCH) {
							String optimizedDirectory = context.getApplicationInfo().dataDir + File.separator
									+ "widget" + File.separator + widgetId;
							prepareOptimizedDir(optimizedDirectory);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								BaseDexClassLoader cl = new BaseDexClassLoader(dexPath,
										new File(optimizedDirectory), libraryPath, parentCl);
								plugClass = cl.loadClass(className);
							} else {
								DexClassLoader cl = new DexClassLoader(dexPath, optimizedDirectory,
										libraryPath, parentCl);
								plugClass = cl.loadClass(className);
							}
							
						} else {
							continue;
						}
					}
					
					if (plugClass == null) {
						continue;
					}
					
					// PlaceholderPlugin has the required Context constructor, so the fallback
					// class is created the same way.
					Plugin plugin = (Plugin) plugClass.getDeclaredConstructor(new Class[]{Context.class})
														  .newInstance(context);
					if (plugin != null) {
						// Only placeholders take their id and spans from the loader, while real
						// plugins report their own.
						if (plugin instanceof  PlaceholderPlugin) {
							((PlaceholderPlugin)plugin).setId(widgetId);
							((PlaceholderPlugin)plugin).setSpanX(spanX);
							((PlaceholderPlugin)plugin).setSpanY(spanY);
						}
						
						plugin.setUserData(widgetInfo);
						
						// Replacing in place keeps the index shared with widgetIds valid. For
						// example, a placeholder for id 5 at index 2 is overwritten by the real
						// plugin, and widgetIds stays unchanged.
						int idx = widgetIds.indexOf(widgetId);
						if (idx > -1 && plugins.get(idx) instanceof PlaceholderPlugin) {
							// place holder, just replace
							plugins.set(idx, plugin);
							
						} else {
							plugins.add(plugin);
							widgetIds.add(Integer.valueOf(widgetId));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (IllegalAccessError e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Deletes the per-widget directory and its contents, then recreates it, so dex output from an
	 * earlier load is removed first.
	 */
	private static void prepareOptimizedDir(final String optimizedFileName) {
		final File file = new File(optimizedFileName);
		deleteRecursively(file);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Deletes depth-first, because File.delete removes a directory only when it is empty. A plain
	 * file passed at the top level is left untouched.
	 */
	private static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
			final File[] childFile = fileOrDirectory.listFiles();
			final int length = childFile.length;
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					final File child = childFile[i];
					if (child.isDirectory()) {
						deleteRecursively(child);
					}else if (child.isFile()) {
						child.delete();
					}
				}
			}
			fileOrDirectory.delete();
		}
	}
}

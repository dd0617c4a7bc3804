package com.milarix.engine.framework.resources.theme;

import com.milarix.uiengine.Gdx;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

import java.util.ArrayList;

/**
 * Provides a notifier for theme changes to notify the subscribers to do some
 * theme change related works.
 * 
 */
public class ThemeChangeNotifier {

	/** theme observer count. **/
	private static int themeObserverCount = 0;
	/** icon observer count. **/
	private static int iconObserverCount = 0;
	/** theme change is idle. **/
	private static boolean themeChangeIdle = true;

	/**
	 * Targets are keyed by hashCode, so a second target with the same hashCode as a registered one
	 * is ignored.
	 */
	private static ArrayList<Integer> iconThemeKeys = new ArrayList<Integer>();
	private static ArrayList<Object> iconTargets = new ArrayList<Object>();
	private static ArrayList<Integer> themeKeys = new ArrayList<Integer>();
	private static ArrayList<Object> themeTargets = new ArrayList<Object>();
	private static ArrayList<String> themeNames = new ArrayList<String>();
	private static Object lock = new Object();

	/**
	 * Adds theme observer.
	 * 
	 * @param target
	 *            the target
	 * @param observer
	 *            the observer
	 * @param userObject
	 *            the user object
	 */
	public static void addThemeObserver(Object target, UINotificationListener observer, Object userObject) {
		synchronized (lock) {
			Integer key = Integer.valueOf(target.hashCode());
			if (!themeKeys.contains(key)) {
				themeKeys.add(key);
				themeTargets.add(target);
				// Two observers share each name. Example: observers 0 and 1 use "theme_change0",
				// observers 2 and 3 use "theme_change1".
				String name = "theme_change" + themeObserverCount / 2;
				themeNames.add(name);
				UINotificationCenter.getInstance().addObserver(target, observer, name, userObject);
				themeObserverCount++;
			}
		}
	}

	/**
	 * Adds icon theme observer.
	 * 
	 * @param target
	 *            the target
	 * @param observer
	 *            the observer
	 * @param userObject
	 *            the user object
	 */
	public static void addIconThemeObserver(Object target, UINotificationListener observer, Object userObject) {
		synchronized (lock) {
			Integer key = Integer.valueOf(target.hashCode());
			if (!iconThemeKeys.contains(key)) {
				iconThemeKeys.add(key);
				iconTargets.add(target);
				UINotificationCenter.getInstance().addObserver(target, observer, "icon_theme_change" + key, userObject);
				iconObserverCount++;
			}
		}
	}

	/**
	 * Removes theme observer.
	 * 
	 * @param target
	 *            the target
	 */
	public static void removeThemeObserver(Object target) {
		synchronized (lock) {
			// The int hashCode is autoboxed for indexOf(Object), so this searches by value, not by
			// position.
			int index = themeKeys.indexOf(target.hashCode());
			if (index > -1) {
				// The name recorded when adding is used, so it matches the registered one.
				UINotificationCenter.getInstance().removeObserver(target, themeNames.get(index));
				// An int argument selects remove(int), so this removes by position.
				themeKeys.remove(index);
				themeNames.remove(index);
				themeTargets.remove(target);
				themeObserverCount--;
			}
		}
	}

	/**
	 * Removes icon theme observer.
	 * 
	 * @param target
	 *            the target
	 */
	public static void removeIconThemeObserver(Object target) {
		synchronized (lock) {
			Integer key = Integer.valueOf(target.hashCode());
			if (iconThemeKeys.contains(key)) {
				UINotificationCenter.getInstance().removeObserver(target, "icon_theme_change" + key);
				// An Integer argument selects remove(Object), so this removes the matching
				// hashCode value, not a position.
				iconThemeKeys.remove(key);
				iconTargets.remove(target);
				iconObserverCount--;
			}
		}
	}

	/**
	 * Notify theme changed.
	 */
	public static void notifyThemeChanged() {
		// Stays false until the chain of posts finishes, or until it is found that no Gdx
		// application exists.
		themeChangeIdle = false;
		// Example: 4 observers gives count 2, and 5 gives 3. With 0 observers, (-1)/2 truncates to
		// 0, giving count 1.
		int count = (themeObserverCount - 1) / 2 + 1;
			postThemeNotification(0, count);
	}

	/**
	 * Checks if the theme change is idle.
	 * 
	 * @return true if no theme change is being posted
	 */
	public static boolean isThemeChangeIdle() {
		return themeChangeIdle;
	}

	//===========================================================================
	// PRIVATE
	//===========================================================================
	private static void postThemeNotification(final int index, final int count) {
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {
				@Override
				public void run() {
					UINotificationCenter.getInstance().postNotification("theme_change" + index, true);
					int value = index + 1;
					// Indexes 0 through count inclusive are posted, each from its own queued
					// runnable.
					if (value <= count) {
						postThemeNotification(value, count);
					} else {
						// Icon notifications follow the theme ones in registration order, reading
						// a copy of the key list.
						ArrayList<Integer> keys;
						synchronized (lock) {
							keys = new ArrayList<Integer>(iconThemeKeys);
						}
						if (keys.size() > 0) {
							postIconThemeNotification(0, keys);
						} else {
							themeChangeIdle = true;
						}
					}
				}
			});
		} else {
			themeChangeIdle = true;
		}
	}

	private static void postIconThemeNotification(final int index, final ArrayList<Integer> iconThemeTarget) {
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {
				@Override
				public void run() {
					UINotificationCenter.getInstance().postNotification("icon_theme_change" + iconThemeTarget.get(index), true);
					if (index + 1 <= iconThemeTarget.size() - 1) {
						postIconThemeNotification(index + 1, iconThemeTarget);
					} else {
						themeChangeIdle = true;
					}
				}
			});
		} else {
			themeChangeIdle = true;
		}
	}

	/**
	 * Removes all icon observers.
	 */
	public static void removeAllIconObservers() {
		// removeIconThemeObserver takes the same lock again. Java monitors are reentrant, so this
		// does not block.
		synchronized (lock) {
			while (iconTargets.size() > 0) {
				removeIconThemeObserver(iconTargets.get(0));
			}
		}
		themeChangeIdle = true;
	}
}

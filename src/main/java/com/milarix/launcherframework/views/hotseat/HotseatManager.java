/*
 * Maps four hotseat slot types to launch intents for apps installed on the device. On
 * construction, loadConfig reads one ordered list of candidate components per type from
 * string-array resources, along with the hotseat item list. Each build method then walks its list
 * in order and asks the PackageManager for a matching enabled, exported launcher activity,
 * returning the first usable intent or null. A single shared instance is created by init, dropped
 * by release and returned by getInstance, which throws until init has run.
 */
package com.milarix.launcherframework.views.hotseat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcherframework.R;

import java.util.ArrayList;
import java.util.List;

public class HotseatManager {

	/**
	 * Set by init and cleared by release; getInstance reads it and throws while it is null.
	 */
	private static HotseatManager instance = null;
	// app component config per hotseat type.
	private ArrayList<String> dialerComponents = new ArrayList<String>();
	private ArrayList<String> smsComponents = new ArrayList<String>();
	private ArrayList<String> contactsComponents = new ArrayList<String>();
	private ArrayList<String> browserComponents = new ArrayList<String>();
	
	/**
	 * The raw lf_hotseats string array as loaded, handed out by getHotseatItems.
	 */
	private String[] hotseatItems;
	
	private HotseatManager(Context context) {
		// All component lists are filled here, so every build method sees the configuration as it
		// stood when this instance was created.
		loadConfig(context);
	}

	/**
	 * initialize the manager.
	 * <BR>This method must be first called in Application.
	 * */
	public static void init(Context context) {
		// A second init call replaces the old instance and re-reads the resources; clear has an
		// empty body, so the old instance is simply dropped.
		if (null != instance) {
			instance.clear();
		}
		
		instance = new HotseatManager(context);
	}
	
	/**
	 * release the manager.
	 * */
	public static void release() {
		if (null != instance) {
			instance.clear();
		}
		
		// After this, getInstance throws until init is called again.
		instance = null;
	}
	
	/**
	 * Get the hotseat manager instance.<BR>
	 * <B>NOTE: Using this method must call <code>init</code> firstly<B>
	 * @throws RuntimeException if the manager is not initialized
	 * */
	public synchronized static HotseatManager getInstance() {
		if (null == instance) {
			throw new RuntimeException("hotseat manager must be setup in Application");
		}
		
		return instance;
	}
	
	/**
	 * Transform item type to {@link Intent}
	 */
	public Intent resolveIntent(PackageManager pm, int type) {
		Intent intent =  null;
		// Type 0 is dialer, 1 contacts, 2 sms and 3 browser; any other value, such as 4 or -1,
		// yields null, as does a type whose build method finds nothing.
		switch(type) {
		case 0:
			intent = buildDialerIntent(pm);
			break;
		case 1:
			intent = buildContactsIntent(pm);
			break;
		case 2:
			intent = buildSmsIntent(pm);
			break;
		case 3:
			intent = buildBrowserIntent(pm);
			break;
		default:
			break;
		}
		
		return intent;
	}
	
	/**
	 * Confirm if the <code>intent</code> is resolvable.
	 */
	public Intent canResolve(PackageManager pm, Intent intent) {
		// Returns the very Intent passed in when at least one activity matches, and null when none
		// does.
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		if (infos.size() <=0 ) {
			return null;
		}
		
		return intent;
	}
	
	/**
	 * Build the calllog intent.
	 * 
	 * @param pm package manager.
	 * */
	public Intent buildDialerIntent(PackageManager pm) {
		// One MAIN/LAUNCHER intent is reused across loop iterations; each iteration resets its
		// component and package before querying.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		boolean hasResult = false;
		// Entries are tried in resource order, so the first one that yields an enabled, exported
		// activity wins; later entries are never queried.
		for (String comp : dialerComponents) {
			ComponentName component = parseComponent(comp);
			// Can set explicit or implicit component.
			intent.setComponent(null);
			// An earlier entry's multi-match branch may have left a component set; without the
			// reset above, this package query would be narrowed to that old component.
			intent.setPackage(component.getPackageName());
			List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

			// With exactly one launcher activity in the package, its actual class name is used,
			// which need not match the configured class. Example: configured class .A, but the
			// package exposes only .B, gives an intent for .B.
			if (infos.size() == 1) {
				if (infos.get(0).activityInfo.enabled && infos.get(0).activityInfo.exported) {
					hasResult = true;
					intent.setPackage(null);
					intent.setComponent(new ComponentName(component.getPackageName(), infos.get(0).activityInfo.name));
					break;
				}
			} else if (infos.size() > 1) {
				// With several launcher activities, the configured component picks one, and the
				// query is repeated to confirm that it matches while still restricted to the
				// package.
				intent.setComponent(component);
				infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
				
				// If the configured class does not match, or is disabled or not exported, the loop
				// moves on; the component left set here is cleared at the start of the next entry.
				if (infos.size() > 0) {
					if (infos.get(0).activityInfo.enabled && infos.get(0).activityInfo.exported) {
						hasResult = true;
						// The explicit component alone now targets the activity, so the package
						// restriction is removed.
						intent.setPackage(null);
						break;
					}
				}
			}
		}

		// Null when the list is empty or no entry produced a usable activity.
		return hasResult ? intent : null;
	}
	
	/**
	 * Build the contacts intent.
	 * 
	 * @param pm package manager.
	 * */
	public Intent buildContactsIntent(PackageManager pm) {
		// Same lookup as buildDialerIntent, driven by contactsComponents.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		boolean hasResult = false;
		for (String comp : contactsComponents) {
			ComponentName component = parseComponent(comp);
			// Can set explicit or implicit component.
			intent.setComponent(null);
			intent.setPackage(component.getPackageName());
			List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
			
			if (infos.size() == 1) {
				if (infos.get(0).activityInfo.enabled && infos.get(0).activityInfo.exported) {
					hasResult = true;
					intent.setPackage(null);
					intent.setComponent(new ComponentName(component.getPackageName(), infos.get(0).activityInfo.name));
					break;
				}
			} else if (infos.size() > 1) {
				// more than one match, so use the explicit component.
				intent.setComponent(component);
				infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

				if (infos.size() > 0) {
					if (infos.get(0).activityInfo.enabled && infos.get(0).activityInfo.exported) {
						hasResult = true;
						intent.setPackage(null);
						break;
					}
				}
			}
		}
		
		return hasResult ? intent : null;
	}
	
	/**
	 * Build the sms intent.
	 * 
	 * @param pm package manager.
	 * */
	public Intent buildSmsIntent(PackageManager pm) {
		// Same lookup as buildDialerIntent, driven by smsComponents.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		boolean hasResult = false;
		for (String comp : smsComponents) {
			ComponentName component = parseComponent(comp);
			// Can set explicit or implicit component.
			intent.setComponent(null);
			intent.setPackage(component.getPackageName());
			List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

			if (infos.size() == 1) {
				if (infos.get(0).activityInfo.enabled && infos.get(0).activityInfo.exported) {
					hasResult = true;
					intent.setPackage(null);
					intent.setComponent(new ComponentName(component.getPackageName(), infos.get(0).activityInfo.name));
					break;
				}
			} else if (infos.size() > 1) {
				intent.setComponent(component);
				infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

				if (infos.size() > 0) {
					if (infos.get(0).activityInfo.enabled && infos.get(0).activityInfo.exported) {
						hasResult = true;
						intent.setPackage(null);
						break;
					}
				}
			}
		}
		
		return hasResult ? intent : null;
	}
	
	/**
	 * Build the browser intent.
	 * 
	 * @param pm package manager.
	 * */
	public Intent buildBrowserIntent(PackageManager pm) {
		// Same lookup as buildDialerIntent, driven by browserComponents.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		boolean hasResult = false;
		for (String comp : browserComponents) {
			ComponentName component = parseComponent(comp);
			// Can set explicit or implicit component.
			intent.setComponent(null);
			intent.setPackage(component.getPackageName());
			List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

			if (infos.size() == 1) {
				if (infos.get(0).activityInfo.enabled && infos.get(0).activityInfo.exported) {
					hasResult = true;
					intent.setPackage(null);
					intent.setComponent(new ComponentName(component.getPackageName(), infos.get(0).activityInfo.name));
					break;
				}
			} else if (infos.size() > 1) {
				intent.setComponent(component);
				infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

				if (infos.size() > 0) {
					if (infos.get(0).activityInfo.enabled && infos.get(0).activityInfo.exported) {
						hasResult = true;
						intent.setPackage(null);
						break;
					}
				}
			}
		}
		
		return hasResult ? intent : null;
	}

	public String[] getHotseatItems() {
		// Returns the array held by this instance itself, so changes made by one caller are seen
		// by later callers.
		return hotseatItems;
	}

	private void loadConfig(Context context) {
		ResourceManager resourceManager = ResourceManager.getInstance();

		// Entries are copied in array order, and that order becomes the priority order used by the
		// build methods.
		String[] calllogArray = resourceManager.getStringArray(context, R.array.lf_hotseat_dialer_icon_config);
		for (int i = 0; i < calllogArray.length; i++) {
			String component = calllogArray[i];
			dialerComponents.add(component);
		}
		
		String[] contactsArray = resourceManager.getStringArray(context, R.array.lf_hotseat_contacts_icon_config);
		for (int i = 0; i < contactsArray.length; i++) {
			String component = contactsArray[i];
			contactsComponents.add(component);
		}
		
		String[] smsArray = resourceManager.getStringArray(context, R.array.lf_hotseat_sms_icon_config);
		for (int i = 0; i < smsArray.length; i++) {
			String component = smsArray[i];
			smsComponents.add(component);
		}
		
		String[] browserArray = resourceManager.getStringArray(context, R.array.lf_hotseat_browser_icon_config);
		for (int i = 0; i < browserArray.length; i++) {
			String component = browserArray[i];
			browserComponents.add(component);
		}
		
		hotseatItems = resourceManager.getStringArray(context, R.array.lf_hotseats);
	}
	
	/**
	 * Called by init and release on the outgoing instance; its body is empty.
	 */
	private void clear() {
		// do nothing
	}
	
	/**
	 * Parse the component.
	 * */
	private ComponentName parseComponent(String component) {
		ComponentName name = null;
		int idx = component.indexOf('/');
		// A '/' with at least two characters after it is required; otherwise null is returned.
		// Example: for a 30-character string with '/' at index 20, pkg is characters 14 to 19 and
		// cls is characters 21 to 28.
		if (idx >= 0 && idx + 2 < component.length()) {
			// skips a 14-character prefix and the closing character
			String pkg = component.substring(14, idx);
			String cls = component.substring(idx + 1, component.length() - 1);
			// A class starting with '.' is relative to the package: pkg com.a with cls .Main
			// becomes com.a.Main.
			if (cls.length() > 0 && cls.charAt(0) == '.') {
				cls = pkg + cls;
			}
			
			name = new ComponentName(pkg, cls);
		}
		
		return name;
	}
}

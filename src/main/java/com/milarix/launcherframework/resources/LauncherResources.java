/*
 * Gives launcher code static access to resources. The name-based methods resolve a resource id
 * through ResourceLookup, and the id-based methods read the value from the Context's resources.
 * When a name lookup throws, it logs a warning under tag "LFR" and returns 0, so callers get 0 for
 * an unknown name. Among the id-based reads, only getStringById catches exceptions and returns an
 * empty string; the others let Android's exceptions reach the caller. The static R holder fields
 * are created eagerly, except boolResources, which is left null.
 */
package com.milarix.launcherframework.resources;

import android.content.Context;
import android.util.Log;

import com.milarix.engine.framework.util.ResourceLookup;
import com.milarix.launcherframework.R;

public class LauncherResources {

	/** 颜色资源集合 */
	public static R.color colorResources = new R.color();
	/** drawable资源集合 */
	public static R.drawable drawableResources = new R.drawable();
	/** string 资源集合 */
	public static R.string stringResources = new R.string();
	/** style 资源集合 */
	public static R.style styleResources = new R.style();
	/** layout 资源集合 */
	public static R.layout layoutResources = new R.layout();
	/** id 资源集合 */
	public static R.id idResources = new R.id();
	/** array 资源集合 */
	public static R.array arrayResources = new R.array();
	/** integer 资源集合 */
	public static R.integer integerResources = new R.integer();
	/**
	 * bool 资源集合
	 */
	public static R.bool boolResources;

	public static int getDrawableValue(Context context,String Name){
		int value = 0;
		try {
			value = ResourceLookup.getInstance(context).getDrawableId(Name);
		} catch (Exception e) {
			Log.w("LFR", "getDrawableValue->key:" + Name + " not exsit");
		}
	
		return value;
	}
	public static int getStringValue(Context context,String Name){
		int value = 0;
		try {
			value = ResourceLookup.getInstance(context).getStringId(Name);
		} catch (Exception e) {
			Log.w("LFR", "getStringValue->key:" + Name + " not exsit");
		}
		
		return value;
	}
	
	/**
	 * 取integer
	 * @param context
	 * @param Name
	 * @return
	 */
	public static int getIntegerValue(Context context,String Name){
		int value = 0;
		try {
			value = ResourceLookup.getInstance(context).getIntegerId(Name);
		} catch (Exception e) {
			Log.w("LFR", "getIntegerValue->key:" + Name + " not exsit");
		}
		
		return value;
	}
	
	/**
	 * 取bool类型
	 * @param context
	 * @param Name
	 * @return
	 */
	public static int getBooleanValue(Context context,String Name){
		int value = 0;
		try {
			// This yields the bool resource id, not its value; to read the boolean itself, pass
			// the id to getBooleanById.
			value = ResourceLookup.getInstance(context).getBoolId(Name);
		} catch (Exception e) {
			Log.w("LFR", "getBooleanValue->key:" + Name + " not exsit");
		}
			
		return value;
	}
	public static String getStringById(Context context,int id){
		String value = "";
		try {
			// Context.getString throws for an unknown id, and the catch turns that into the empty
			// string set above.
			value = context.getString(id);
		} catch (Exception e) {
			// 取不到时返回空串
		}
		return value;
	}
	public static int getIntegerById(Context context,int id){
		return context.getResources().getInteger(id);
	}
	
	public static boolean getBooleanById(Context context,int id){
		return context.getResources().getBoolean(id);
	}
	
	public static String[] getStringArrayById(Context context,int id){
		return context.getResources().getStringArray(id);
	}
}

/*
 * Turns a string-array resource into a list of SettingsModel entries and keeps each list in a
 * static map keyed by array id. Only the first call for an id loads; later calls return the same
 * list object whatever context they pass. Each array entry serves as the icon name and as the key
 * for looking up the name's string resource id.
 */
package com.milarix.launcher.views.configcenter.settings.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.milarix.launcherframework.resources.LauncherResources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设置项信息加载类, 按资源id缓存
 * 
 */
public class SettingsModelLoader
{

	/**
	 * Nothing shown removes entries, so a cached list lives as long as the class and is shared by
	 * every caller.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, ArrayList<SettingsModel>> modelCache = new HashMap<Integer, ArrayList<SettingsModel>>(0);

	public static ArrayList<SettingsModel> getModels(int id, Context context)
	{

		ArrayList<SettingsModel> settingModels = modelCache.get(id);
		// A cache miss loads and stores the list. An id that yields an empty list is cached too.
		if (settingModels == null)
		{
			settingModels = loadModels(id, context);
			modelCache.put(id, settingModels);
		}

		return settingModels;
	}

	private static ArrayList<SettingsModel> loadModels(int id, Context context)
	{
		ArrayList<SettingsModel> models = new ArrayList<SettingsModel>();

		String[] array = LauncherResources.getStringArrayById(context, id);
		// An entry that throws IllegalArgumentException or SecurityException is skipped, so the
		// list can be shorter than the array.
		for (int i = 0; i < array.length; i++)
		{
			SettingsModel model = new SettingsModel();
			try
			{
				String clsName = array[i];
				model.setIcon(clsName);

				int nameId = LauncherResources.getStringValue(context, clsName);

				String name = LauncherResources.getStringById(context, nameId);

				model.setName(name);
				model.setNameId(nameId);

				models.add(model);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
		}

		return models;
	}

	public static class SettingsModel implements Serializable
	{
		private String icon;
		private String name = "";
		private int nameId = 0;

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getIcon()
		{
			return icon;
		}

		public void setIcon(String icon)
		{
			this.icon = icon;
		}

		public int getNameId()
		{
			return nameId;
		}

		public void setNameId(int nameId)
		{
			this.nameId = nameId;
		}
	}
}

/*
 * Keeps one shared map from string keys to compiled shader programs, pre-filled with three
 * built-ins and extended by UIShaderUtil per UIShader class. The cache owns each stored program;
 * destroyInstance disposes them and lets the next getInstance rebuild the set.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public final class UIShaderCache implements Disposable
{
	public static final String POSITION_COLOR = "ShaderPositionColor";
	public static final String POSITION_TEXTURE = "ShaderPositionTexture";
	public static final String POSITION_TEXTURE_COLOR = "ShaderPositionTextureColor";



	private final HashMap<String, ShaderProgram> shaderPrograms;
	private static UIShaderCache instance = null;

	/** 摧毁类单例 */
	public static void destroyInstance ()
	{
		if (instance != null)
		{
			instance.dispose();
			instance = null;
		}
	}

	/**
	 * Not synchronized; the first call compiles the built-in programs, which needs a current GL
	 * context.
	 */
	public static UIShaderCache getInstance ()
	{
		if (instance == null)
		{
			instance = new UIShaderCache();
		}
		return instance;
	}

	private UIShaderCache ()
	{
		shaderPrograms = new HashMap<String, ShaderProgram>();
		shaderPrograms.put(POSITION_COLOR, UIShaderPositionColor.createShader());
		shaderPrograms.put(POSITION_TEXTURE, UIShaderPositionTexture.createShader());
		shaderPrograms.put(POSITION_TEXTURE_COLOR, UIShaderPositionTextureColor.createShader());
	}

	/**
	 * Stores only when the key has no value and returns true; on false the existing entry wins and
	 * the caller still owns the program passed in.
	 */
	public boolean addShaderProgram (ShaderProgram shaderProgram, String key)
	{
		boolean ret = false;
		if (shaderPrograms.get(key) == null)
		{
			shaderPrograms.put(key, shaderProgram);
			ret = true;
		}
		return ret;
	}

	public ShaderProgram getShaderPorgram (String key)
	{
		return shaderPrograms.get(key);
	}

	@Override
	public void dispose ()
	{
		// Disposes every stored program, including ones added through addShaderProgram, before
		// clearing the map.
		Iterator<Entry<String, ShaderProgram>> entries = shaderPrograms.entrySet().iterator();
		while (entries.hasNext())
		{
			Entry<String, ShaderProgram> entry = entries.next();
			ShaderProgram shaderProgram = entry.getValue();
			shaderProgram.dispose();
		}
		shaderPrograms.clear();
	}
}

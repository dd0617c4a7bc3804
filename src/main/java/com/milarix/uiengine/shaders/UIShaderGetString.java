/*
 * Resolves a shader name to source text under the internal lqengineres/shaders folder, reading
 * plain files directly and .lqsh files through UIEncryption.decryptBytes. getShaderString splits
 * the name with getExtension and nameWithoutExtension and returns null when no matching file
 * exists.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.milarix.uiengine.utils.UIEncryption;

public class UIShaderGetString
{
	private static String readDecryptedString (FileHandle fileHandle)
	{
		// Returns null when decryption yields no bytes; the text is decoded with the platform
		// default charset.
		byte[] byteData = UIEncryption.decryptBytes(fileHandle.readBytes());
		if (byteData != null)
		{
			return new String(byteData);
		}
		return null;
	}

	public static String getExtension (String path)
	{
		int dotPos = path.lastIndexOf('.');
		return dotPos == -1 ? null : path.substring(dotPos + 1);
	}

	public static String getShaderString (String shaderName)
	{
		String extension = getExtension(shaderName);
		String name = nameWithoutExtension(shaderName);
		// A bare name like Sketch_frag tries Sketch_frag.glsl, then Sketch_frag.lqsh; an explicit
		// extension other than exactly lqsh is read as plain text.
		if (extension == null)
		{
			FileHandle shaderFile = Gdx.files.internal("lqengineres/shaders/" + name + ".glsl");
			if (shaderFile.exists())
			{
				return shaderFile.readString();
			}
			else
			{
				shaderFile = Gdx.files.internal("lqengineres/shaders/" + name + ".lqsh");
				if (shaderFile.exists())
				{
					return readDecryptedString(shaderFile);
				}
			}

		}
		else
		{
			if (extension.compareTo("lqsh") == 0)
			{
				FileHandle lqshFile = Gdx.files.internal("lqengineres/shaders/" + shaderName);
				if (lqshFile.exists())
				{
					return readDecryptedString(lqshFile);
				}
			}
			else
			{
				FileHandle glslFile = Gdx.files.internal("lqengineres/shaders/" + shaderName);
				if (glslFile.exists())
				{
					return glslFile.readString();
				}
			}
		}
		return null;
	}

	public static String nameWithoutExtension (String path)
	{
		String name = path;
		int dotPos = name.lastIndexOf('.');
		if (dotPos != -1)
		{
			name = name.substring(0, dotPos);
		}
		return name;
	}
}

/*
 * Reads a Wavefront-style material library into the public list `a` and looks materials up by id.
 * The file reader keeps the current material's colors, opacity, shininess and diffuse texture in
 * locals. It turns them into a ModelMaterial each time a newmtl line starts the next material, and
 * once more at end of file. The lookup method returns the first material whose id matches, or
 * appends a new one so that later lookups find it.
 */
package com.badlogic.gdx.graphics.g3d.loader;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelTexture;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class d {
	public Array<ModelMaterial> a = new Array<ModelMaterial>();

	/**
	 * Linear scan by exact id. When nothing matches, the created material has a white diffuse
	 * color and no other fields set.
	 */
	public ModelMaterial a (String materialName) {
		// 检查有没有指定id为materialName的材质存在
		for (ModelMaterial mat : a) {
			if (mat.id.equals(materialName))
				return mat;
		}

		ModelMaterial mat = new ModelMaterial();
		mat.id = materialName;
		mat.diffuse = new Color(Color.WHITE);
		a.add(mat);
		return mat;
	}

	public void a (FileHandle file) {
		// These locals start as the shared Color.WHITE constant. They are copied into each
		// material, and Kd or Ks lines replace them with new Color objects, so the constant itself
		// is never modified.
		Color specular = Color.WHITE;
		Color diffuse = Color.WHITE;
		float shininess = 0.0f;
		float opacity = 1.0f;
		String diffuseTextureFileName = null;
		String line = null;
		String materialName = "default";
		if (file == null || !file.exists()) return;
		BufferedReader reader = new BufferedReader(new InputStreamReader(file.read()), 4096);
		try {
			while ((line = reader.readLine()) != null) {
				// Only a single leading tab is stripped. A line that starts with spaces splits
				// into an empty first token and is skipped as blank.
				if (line.length() > 0 && line.charAt(0) == '\t') line = line.substring(1).trim();
				String tokens[] = line.split("\\s+");

				if (tokens[0].length() == 0 || tokens[0].charAt(0) == '#') {
					// blank line or comment line, skip
				} else if (tokens[0].toLowerCase().equals("newmtl")) {
					// new material found, add the previous one first
					ModelMaterial mat = new ModelMaterial();

					mat.id = materialName;
					mat.diffuse = new Color(diffuse);
					mat.specular = new Color(specular);
					mat.opacity = opacity;
					mat.shininess = shininess;

					if (diffuseTextureFileName != null) {
						ModelTexture t = new ModelTexture();
						t.usage = 2;// diffuse texture
						t.fileName = new String(diffuseTextureFileName);
						if (mat.textures == null) mat.textures = new Array<ModelTexture>(1);
						mat.textures.add(t);
					}

					a.add(mat);

					// Dots in the name become underscores, so "wood.1" becomes "wood_1".
					if (tokens.length > 1)
						materialName = tokens[1].replace('.', '_');
					else
						materialName = "default";
					specular = Color.WHITE;
					diffuse = Color.WHITE;
					shininess = 0.0f;
					diffuseTextureFileName = null;
					opacity = 1.0f;
				} else if (tokens[0].toLowerCase().equals("kd") || tokens[0].toLowerCase().equals("ks")) {
					float r = Float.parseFloat(tokens[1]);
					float g = Float.parseFloat(tokens[2]);
					float b = Float.parseFloat(tokens[3]);
					float a = 1.0f;
					// An optional fourth value sets alpha, which otherwise defaults to 1.
					if (tokens.length > 4) a = Float.parseFloat(tokens[4]);

					if (tokens[0].toLowerCase().equals("kd")) {
						diffuse = new Color();
						diffuse.set(r, g, b, a);
					} else {
						specular = new Color();
						specular.set(r, g, b, a);
					}
				} else if (tokens[0].toLowerCase().equals("tr") || tokens[0].toLowerCase().equals("d")) {
					opacity = Float.parseFloat(tokens[1]);
					// Tr is inverted into opacity, so Tr 0.25 gives opacity 0.75.
					if (tokens[0].toLowerCase().equals("tr")) opacity = 1.0f - opacity;
				} else if (tokens[0].toLowerCase().equals("ns")) {
					shininess = Float.parseFloat(tokens[1]);
				} else if (tokens[0].toLowerCase().equals("map_kd")) {
					// The texture path is resolved relative to the directory of the material file.
					diffuseTextureFileName = file.parent().child(tokens[1]).path();
				}
			}

			reader.close();
		} catch (IOException e) {
			// On a read error the material still being accumulated is never added, though finally
			// still closes the reader.
			return;
		} finally {
			try {
				reader.close();
			} catch (IOException ignored) {
			}
		}

		ModelMaterial mat = new ModelMaterial();

		mat.id = materialName;
		mat.diffuse = new Color(diffuse);
		mat.specular = new Color(specular);
		mat.opacity = opacity;
		mat.shininess = shininess;

		if (diffuseTextureFileName != null) {
			ModelTexture t = new ModelTexture();
			t.usage = 2;// diffuse texture
			t.fileName = new String(diffuseTextureFileName);
			if (mat.textures == null) mat.textures = new Array<ModelTexture>(1);
			mat.textures.add(t);
		}

		a.add(mat);
	}

}

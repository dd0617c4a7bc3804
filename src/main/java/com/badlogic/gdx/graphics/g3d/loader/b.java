package com.badlogic.gdx.graphics.g3d.loader;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.model.data.ModelAnimation;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodeKeyframe;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelTexture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.DataInputStream;

public class b extends com.badlogic.gdx.assets.loaders.ModelLoader<com.badlogic.gdx.assets.loaders.ModelLoader.ModelParameters> {
	com.milarix.uiengine.utils.UIBinaryReader c;
	private final Quaternion d = new Quaternion();

	public b() {
		super(null);
	}
	private static <T> ModelNodeKeyframe<T> keyframe(float keytime, T value) {
		ModelNodeKeyframe<T> keyframe = new ModelNodeKeyframe<T>();
		keyframe.keytime = keytime;
		keyframe.value = value;
		return keyframe;
	}

	private void a(ModelData model) {
		int type = c.readInt();
		if (1 == type) {
			int na = c.readInt();
			model.animations.ensureCapacity(na);

			for (int i = 0; i < na; i++) {
				int nodesType = c.readInt();
				if (1 == nodesType) {
					ModelAnimation animation = new ModelAnimation();
					model.animations.add(animation);

					int nn = c.readInt();
					animation.nodeAnimations.ensureCapacity(nn);
					animation.id = c.readString();
					for (int j = 0; j < nn; j++) {
						ModelNodeAnimation nodeAnim = new ModelNodeAnimation();
						animation.nodeAnimations.add(nodeAnim);
						nodeAnim.nodeId = c.readString();
						int nk = c.readInt();
						// libGDX 1.11.0 keeps translation, rotation and scaling keyframes apart.
						for (int k = 0; k < nk; k++) {
							float keytime = c.readFloat();
							int r = c.readInt();
							if (1 == r) {
								if (nodeAnim.translation == null) nodeAnim.translation = new Array<ModelNodeKeyframe<Vector3>>();
								nodeAnim.translation.add(keyframe(keytime, new Vector3(c.readFloat(), c.readFloat(), c.readFloat())));
							}
							r = c.readInt();
							if (1 == r) {
								if (nodeAnim.rotation == null) nodeAnim.rotation = new Array<ModelNodeKeyframe<Quaternion>>();
								nodeAnim.rotation.add(keyframe(keytime, new Quaternion(c.readFloat(), c.readFloat(), c.readFloat(), c.readFloat())));
							}
							r = c.readInt();
							if (1 == r) {
								if (nodeAnim.scaling == null) nodeAnim.scaling = new Array<ModelNodeKeyframe<Vector3>>();
								nodeAnim.scaling.add(keyframe(keytime, new Vector3(c.readFloat(), c.readFloat(), c.readFloat())));
							}
						}
					}
				} else if (nodesType != 0)
					throw new GdxRuntimeException("animations nodesType error");
			}
		} else if (type != 0) {
			throw new GdxRuntimeException("animations type error");
		}

	}

	private ModelNode b() {
		ModelNode node = new ModelNode();
		node.id = c.readString();
		int v;
		if (1 == (v = c.readInt())) {
			node.translation = new Vector3(c.readFloat(), c.readFloat(), c.readFloat());
		}
		if (1 == (v = c.readInt())) {
			node.rotation = new Quaternion(c.readFloat(), c.readFloat(), c.readFloat(), c.readFloat());
		}
		if (1 == (v = c.readInt())) {
			node.scale = new Vector3(c.readFloat(), c.readFloat(), c.readFloat());
		}
		if (1 == (v = c.readInt())) {
			node.meshId = c.readString();
		}
		if (1 == (v = c.readInt())) {
			int np = c.readInt();
			node.parts = new ModelNodePart[np];
			for (int i = 0; i < np; i++) {
				ModelNodePart part = new ModelNodePart();
				part.materialId = c.readString();
				part.meshPartId = c.readString();
				v = c.readInt();
				if (1 == v) {
					int nb = c.readInt();
					part.bones = new ArrayMap<String, Matrix4>(true, nb, String.class, Matrix4.class);
					for (int j = 0; j < nb; j++) {
						String boneId = c.readString();
						Matrix4 mat4 = new Matrix4();
						v = c.readInt();
						if (1 == v) {
							mat4.translate(c.readFloat(), c.readFloat(), c.readFloat());
						}
						v = c.readInt();
						if (1 == v) {
							mat4.rotate(d.set(c.readFloat(), c.readFloat(), c.readFloat(), c.readFloat()));
						}
						v = c.readInt();
						if (1 == v) {
							mat4.scale(c.readFloat(), c.readFloat(), c.readFloat());
						}
						part.bones.put(boneId, mat4);
					}
				}
				node.parts[i] = part;
			}
		}
		v = c.readInt();
		if (1 == v) {
			int nc = c.readInt();
			node.children = new ModelNode[nc];
			for (int j = 0; j < nc; j++) {
				node.children[j] = b();
			}
		}

		return node;
	}

	private Array<ModelNode> b(ModelData model) {
		int n = c.readInt();
		model.nodes.ensureCapacity(n);
		for (int i = 0; i < n; i++) {
			model.nodes.add(b());
		}
		return model.nodes;
	}

	private Color c() {
		if (1 == c.readInt()) {
			float r, g, b;
			r = c.readFloat();
			g = c.readFloat();
			b = c.readFloat();
			return new Color(r, g, b, 1);
		}
		throw new GdxRuntimeException("Expected Color values <> than three.");
	}

	private void c(ModelData model) {
		int numMeshes = c.readInt();
		model.meshes.ensureCapacity(numMeshes);

		for (int i = 0; i < numMeshes; i++) {
			ModelMesh mesh = new ModelMesh();
			mesh.id = c.readString();
			mesh.attributes = d();
			mesh.vertices = c.readFloatArray();
			Array<ModelMeshPart> parts = new Array<ModelMeshPart>();
			int partCount = c.readInt();
			for (int j = 0; j < partCount; j++) {
				ModelMeshPart meshPart = new ModelMeshPart();
				meshPart.id = c.readString();
				meshPart.primitiveType = c.readInt();
				meshPart.indices = c.readShortArray();
				parts.add(meshPart);
			}
			mesh.parts = parts.toArray(ModelMeshPart.class);
			model.meshes.add(mesh);
		}
	}

	private void d(ModelData model) {
		int type = c.readInt();
		if (type == 0)
			return;
		else if (1 != type)
			throw new GdxRuntimeException("Material with illegal Type.");
		int n = c.readInt();
		model.materials.ensureCapacity(n);
		for (int i = 0; i < n; i++) {
			ModelMaterial modelMaterial = new ModelMaterial();
			modelMaterial.id = c.readString();
			int r = c.readInt();
			if (1 == r) {
				modelMaterial.diffuse = c();
			} else if (r != 0)
				throw new GdxRuntimeException("Materials hasAttr with illegal attr.");
			r = c.readInt();
			if (1 == r) {
				modelMaterial.ambient = c();
			} else if (r != 0)
				throw new GdxRuntimeException("Materials hasAttr with illegal attr.");
			r = c.readInt();
			if (1 == r) {
				modelMaterial.emissive = c();
			} else if (r != 0)
				throw new GdxRuntimeException("Materials hasAttr with illegal attr.");
			r = c.readInt();
			if (1 == r) {
				modelMaterial.specular = c();
			} else if (r != 0)
				throw new GdxRuntimeException("Materials hasAttr with illegal attr.");
			r = c.readInt();
			if (1 == r) {
				modelMaterial.reflection = c();
			} else if (r != 0)
				throw new GdxRuntimeException("Materials hasAttr with illegal attr.");
			modelMaterial.shininess = c.readFloat();
			modelMaterial.opacity = c.readFloat();
			r = c.readInt();
			if (1 == r) {
				int tn = c.readInt();
				for (int j = 0; j < tn; j++) {
					ModelTexture mt = new ModelTexture();
					mt.id = c.readString();
					mt.fileName = c.readString();
					mt.uvTranslation = new Vector2(c.readFloat(), c.readFloat());
					mt.uvScaling = new Vector2(c.readFloat(), c.readFloat());
					mt.usage = c.readInt();
					if (modelMaterial.textures == null) {
						modelMaterial.textures = new Array<ModelTexture>();
					}
					modelMaterial.textures.add(mt);
				}
			} else if (r != 0)
				throw new GdxRuntimeException("Materials with illegal texType.");

			model.materials.add(modelMaterial);
		}
	}

	private VertexAttribute[] d() {
		final Array<VertexAttribute> attributes = new Array<VertexAttribute>();
		int n = c.readInt();
		for (int i = 0, bi = 0, tci = 0; i < n; i++) {
			int usage = c.readInt();
			if (usage == 0) {
				attributes.add(VertexAttribute.Position());
			} else if (1 == usage) {
				attributes.add(VertexAttribute.Normal());
			} else if (2 == usage) {
				attributes.add(VertexAttribute.ColorUnpacked());
			} else if (3 == usage) {
				attributes.add(VertexAttribute.ColorPacked());
			} else if (4 == usage) {
				attributes.add(VertexAttribute.Tangent());
			} else if (5 == usage) {
				attributes.add(VertexAttribute.Binormal());
			} else if (6 == usage) {
				attributes.add(VertexAttribute.TexCoords(bi++));
			} else if (7 == usage) {
				attributes.add(VertexAttribute.BoneWeight(tci++));
			} else {
				throw new GdxRuntimeException("Unknown vertex attribute '', should be one of position, normal, uv, tangent or binormal");
			}
		}

		return attributes.toArray(VertexAttribute.class);
	}

	public ModelData a() {
		ModelData model = new ModelData();
		model.version[0] = c.readShort();
		model.version[1] = c.readShort();

		if (model.version[0] != 0 || model.version[1] != 1)
			throw new GdxRuntimeException("Model version not supported");

		if (1 == c.readInt())
			model.id = c.readString();

		c(model);
		d(model);
		b(model);
		a(model);
		return model;
	}

	@Override
	public ModelData loadModelData(FileHandle fileHandle, com.badlogic.gdx.assets.loaders.ModelLoader.ModelParameters parameters) {
		c = new com.milarix.uiengine.utils.UIBinaryReader(new DataInputStream(fileHandle.read()));
		try {
			return a();
		} finally {
			c.close();
		}
	}
}

package com.badlogic.gdx.graphics.g3d.loader;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.io.DataInputStream;

/**
 * 用于把数据文件读成ModelData对象
 * 
 */
public class c extends com.badlogic.gdx.assets.loaders.ModelLoader<c.a> {
	com.milarix.uiengine.utils.UIBinaryReader c;

	public c () {
		this(null);
	}

	public c (com.badlogic.gdx.assets.loaders.FileHandleResolver resolver) {
		super(resolver);
	}

	public com.badlogic.gdx.graphics.g3d.Model a (FileHandle fileHandle, boolean flipV) {
		return loadModel(fileHandle, new c.a(flipV));
	}

	@Override
	public ModelData loadModelData (FileHandle fileHandle, c.a parameter) {
		c = new com.milarix.uiengine.utils.UIBinaryReader(new DataInputStream(fileHandle.read()));
		ModelData data;
		try {
			data = (parameter == null ? b(fileHandle, false) : b(fileHandle, parameter.c));
		} finally {
			c.close();
		}
		return data;
	}

	public ModelData b (FileHandle file, boolean flipV) {
		MtlLoader mtlLoader = new MtlLoader();
		ModelData model = new ModelData();
		int size;
		while ((size = c.readInt()) > 0) {
			// size为数据块类型标记，非正数时结束
			switch (size) {
			case 1:// 表明下面有external mtl文件
				mtlLoader.load(file.parent().child(c.readString()));
				break;
			}
		}

		/**
		 * 下面读取mesh数据（每个mesh对应一个node与一个material）
		 */
		int meshCount = c.readInt();
		for (int i = 0; i < meshCount; i++) {
			int vCount = c.readInt();
			float[] vertices = new float[vCount];
			int size1 = c.readInt();
			int has_normal = c.readInt();
			int has_uv = c.readInt();
			for (int ii = 0, vi = 0; ii < size1; ii++) {
				vertices[vi++] = c.readFloat();
				vertices[vi++] = c.readFloat();
				vertices[vi++] = c.readFloat();
				if (has_normal == 1) {
					vertices[vi++] = c.readFloat();
					vertices[vi++] = c.readFloat();
					vertices[vi++] = c.readFloat();
					ii++;
				}
				if (has_uv == 1) {
					vertices[vi++] = c.readFloat();
					if (flipV)
						vertices[vi++] = 1 - c.readFloat();
					else
						vertices[vi++] = c.readFloat();
					ii++;
				}
			}
			Array<VertexAttribute> attributes = new Array<VertexAttribute>();
			attributes.add(new VertexAttribute(1, 3, "a_position"));
			if (1 == c.readInt()) {
				attributes.add(new VertexAttribute(8, 3, "a_normal"));
			}
			if (1 == c.readInt()) {
				attributes.add(new VertexAttribute(16, 2, "a_texCoord0"));
			}

			ModelNode node = new ModelNode();
			node.id = c.readString();
			node.meshId = c.readString();
			node.scale = new Vector3(1, 1, 1);
			node.translation = new Vector3();
			node.rotation = new Quaternion();
			ModelNodePart nodePart = new ModelNodePart();
			nodePart.meshPartId = c.readString();
			nodePart.materialId = c.readString();
			node.parts = new ModelNodePart[] { nodePart };

			ModelMeshPart meshPart = new ModelMeshPart();
			meshPart.id = c.readString();
			node.parts = new ModelNodePart[] { nodePart };
			meshPart.indices = new short[c.readInt()];
			for (int ii = 0; ii < meshPart.indices.length; ii++) {
				meshPart.indices[ii] = c.readShort();
			}
			meshPart.primitiveType = c.readInt();

			ModelMesh mesh = new ModelMesh();
			mesh.id = c.readString();
			mesh.attributes = attributes.toArray(VertexAttribute.class);
			mesh.vertices = vertices;
			mesh.parts = new ModelMeshPart[] { meshPart };

			model.nodes.add(node);
			model.meshes.add(mesh);

			// material
			String id = c.readString();
			ModelMaterial material = mtlLoader.getMaterial(id);
			model.materials.add(material);
		}
		return model;
	}

	public static class a extends com.badlogic.gdx.assets.loaders.ModelLoader.ModelParameters {
		/** whether to flip the texture's v coordinate, false by default **/
		public boolean c;

		public a () {
		}

		public a (boolean flipV) {
			this.c = flipV;
		}
	}
}

/*
 * Reads a binary model into ModelData through a UIBinaryReader. A header of tagged blocks ends at
 * the first non-positive int, and tag 1 names an MTL file that MtlLoader loads from the model's
 * directory. A counted list of mesh records follows. Each record becomes one mesh with one part,
 * one node and one material looked up from the MTL data, so the three lists stay parallel by
 * index. ObjbModelParameters carries flipV, which is false when no parameters are given.
 */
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
public class ObjbModelLoader extends com.badlogic.gdx.assets.loaders.ModelLoader<ObjbModelLoader.ObjbModelParameters> {
	/**
	 * Assigned by each loadModelData call; readModel reads from this field.
	 */
	com.milarix.uiengine.utils.UIBinaryReader reader;

	public ObjbModelLoader () {
		this(null);
	}

	public ObjbModelLoader (com.badlogic.gdx.assets.loaders.FileHandleResolver resolver) {
		super(resolver);
	}

	public com.badlogic.gdx.graphics.g3d.Model loadModel (FileHandle fileHandle, boolean flipV) {
		return loadModel(fileHandle, new ObjbModelParameters(flipV));
	}

	@Override
	public ModelData loadModelData (FileHandle fileHandle, ObjbModelParameters parameter) {
		reader = new com.milarix.uiengine.utils.UIBinaryReader(new DataInputStream(fileHandle.read()));
		ModelData data;
		try {
			data = (parameter == null ? readModel(fileHandle, false) : readModel(fileHandle, parameter.flipV));
		} finally {
			reader.close();
		}
		return data;
	}

	public ModelData readModel (FileHandle file, boolean flipV) {
		MtlLoader mtlLoader = new MtlLoader();
		ModelData model = new ModelData();
		int size;
		while ((size = reader.readInt()) > 0) {
			// size为数据块类型标记，非正数时结束
			switch (size) {
			case 1:// 表明下面有external mtl文件
				mtlLoader.load(file.parent().child(reader.readString()));
				break;
			}
		}

		/**
		 * 下面读取mesh数据（每个mesh对应一个node与一个material）
		 */
		int meshCount = reader.readInt();
		for (int i = 0; i < meshCount; i++) {
			int vCount = reader.readInt();
			// vCount is a count of floats, not of vertices.
			float[] vertices = new float[vCount];
			int size1 = reader.readInt();
			int has_normal = reader.readInt();
			int has_uv = reader.readInt();
			// ii advances once for the position and once more for each normal or UV block, so
			// size1 counts attribute groups. For example, size1 = 6 with normals and no UVs reads
			// three vertices.
			for (int ii = 0, vi = 0; ii < size1; ii++) {
				vertices[vi++] = reader.readFloat();
				vertices[vi++] = reader.readFloat();
				vertices[vi++] = reader.readFloat();
				if (has_normal == 1) {
					vertices[vi++] = reader.readFloat();
					vertices[vi++] = reader.readFloat();
					vertices[vi++] = reader.readFloat();
					ii++;
				}
				if (has_uv == 1) {
					vertices[vi++] = reader.readFloat();
					// With flipV, v becomes 1 - v, so 0.25 becomes 0.75.
					if (flipV)
						vertices[vi++] = 1 - reader.readFloat();
					else
						vertices[vi++] = reader.readFloat();
					ii++;
				}
			}
			Array<VertexAttribute> attributes = new Array<VertexAttribute>();
			// Usage bits 1, 8 and 16 are libGDX's Position, Normal and TextureCoordinates. The two
			// flags that choose this list come after the vertex data.
			attributes.add(new VertexAttribute(1, 3, "a_position"));
			if (1 == reader.readInt()) {
				attributes.add(new VertexAttribute(8, 3, "a_normal"));
			}
			if (1 == reader.readInt()) {
				attributes.add(new VertexAttribute(16, 2, "a_texCoord0"));
			}

			ModelNode node = new ModelNode();
			node.id = reader.readString();
			node.meshId = reader.readString();
			// Identity transform: unit scale, zero translation and identity rotation.
			node.scale = new Vector3(1, 1, 1);
			node.translation = new Vector3();
			node.rotation = new Quaternion();
			ModelNodePart nodePart = new ModelNodePart();
			nodePart.meshPartId = reader.readString();
			nodePart.materialId = reader.readString();
			node.parts = new ModelNodePart[] { nodePart };

			ModelMeshPart meshPart = new ModelMeshPart();
			meshPart.id = reader.readString();
			node.parts = new ModelNodePart[] { nodePart };
			// An index count, then that many shorts.
			meshPart.indices = new short[reader.readInt()];
			for (int ii = 0; ii < meshPart.indices.length; ii++) {
				meshPart.indices[ii] = reader.readShort();
			}
			meshPart.primitiveType = reader.readInt();

			ModelMesh mesh = new ModelMesh();
			mesh.id = reader.readString();
			mesh.attributes = attributes.toArray(VertexAttribute.class);
			mesh.vertices = vertices;
			mesh.parts = new ModelMeshPart[] { meshPart };

			model.nodes.add(node);
			model.meshes.add(mesh);

			// material
			String id = reader.readString();
			// The material is matched by id from the MTL data, one per mesh, in mesh order.
			ModelMaterial material = mtlLoader.getMaterial(id);
			model.materials.add(material);
		}
		return model;
	}

	public static class ObjbModelParameters extends com.badlogic.gdx.assets.loaders.ModelLoader.ModelParameters {
		/** whether to flip the texture's v coordinate, false by default **/
		public boolean flipV;

		public ObjbModelParameters () {
		}

		public ObjbModelParameters (boolean flipV) {
			this.flipV = flipV;
		}
	}
}

package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.loader.ObjbModelLoader;
import com.badlogic.gdx.graphics.g3d.utils.ShaderProvider;
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * A 3D sprite drawn with its own camera and a world transform that the caller sets, instead of the
 * node's modelview matrix.
 */
public class UISprite3DWorld extends UISprite3D {
    
	/**
	 * True only after an lqm file or loadOBJModel has cached the mesh vertices. setAttributeUVOff
	 * does nothing until then.
	 */
	boolean uvEnabled = false;
    int vertexCount;
    int vertexSize;
    float[] vertices;

	boolean clearDepth = false;	

    Model worldModel;
    Camera environment2;
	
	/**
	 * This is kept by reference. setTransform stores the caller's matrix, so later changes to it
	 * show at the next render.
	 */
	private Matrix4 transform = new Matrix4();

	/**
	 * Create world sprite by model file and texture.
	 * 
	 * @param environment
	 * @param width
	 * @param height
	 * @param depth
	 * @param modelFile The 3d model file
	 * @param texture
	 */
	public UISprite3DWorld (Camera environment, float width, float height, float depth, FileHandle modelFile,
			Texture texture, boolean flipV) {
		super(width, height, depth);
		
		// The base constructor loads nothing, so this call reaches this class's override, which
		// fills worldModel and also accepts lqm.
		load3DModel(modelFile, texture, flipV);		
		
		environment2 = environment;
	}
	
	/**
	 * Create world sprite by a preloaded model and a texture.
	 * 
	 * @param environment
	 * @param width
	 * @param height
	 * @param depth
	 * @param modelParam The model parameter
	 * @param texture
	 */
	public UISprite3DWorld (Camera environment, float width, float height, float depth,
			Model modelParam, Texture texture) {
		super(width, height, depth);
		
		load3DModel(modelParam, texture);		
		
		environment2 = environment;
	}
    
	/**
	 * Create world sprite by a preloaded model and a texture with special shader provider and parameter.
	 * 
	 * @param environment
	 * @param width
	 * @param height
	 * @param depth
	 * @param modelParam The model parameter
	 * @param texture
	 * @param useVertexColor
	 * @param shaderProvider
	 */
	public UISprite3DWorld(Camera environment, float width, float height,
			float depth, Model modelParam, Texture texture,
			boolean useVertexColor, ShaderProvider shaderProvider) {
		super(width, height, depth);
		
		// A batch of its own with the given shader provider replaces the stage's shared batch.
		mModelBatch = new ModelBatch(shaderProvider);

        // The vertex-color path caches the mesh vertices, so UV offsets can be applied later.
        if (useVertexColor) {
        	loadOBJModel(modelParam, texture);
        }
        else {
        	load3DModel(modelParam, texture);
        }
        
        environment2 = environment;
	}

	/**
	 * Get the matrix4 for render transform.
	 */
	public Matrix4 getRenderMat() {
	    Matrix4 mat = new Matrix4();		
	    mat.idt();		
	    mat.translate(getOriginX(), getOriginY(), mOriginZ).scale(
	            mModelScaleX, mModelScaleY, mModelScaleZ);			
		return mat;		
	}

	/**
	 * Get the transform matrix of world.
	 */
	public Matrix4 getTransform() {
		return transform;
	}
    
    public boolean isClearDepth() {
		return clearDepth;
	}
    
    @Override
    public void load3DModel(FileHandle modelFile, Texture texture, boolean flipV) {
    	if (this.worldModel != null && !mCustomModel) {
    		this.worldModel.dispose();
    		this.worldModel = null;
    		this.mModelInstance = null;
    	}
    	
    	uvEnabled = false;
    	String fileSuffix = modelFile.extension();

		// For lqm files the first mesh's vertices are copied into vertices. They act as the
		// unshifted base for setAttributeUVOff. lqm models are read by the engine's lqgb loader,
		// which takes only the file.
		if (fileSuffix.equalsIgnoreCase("lqm")) {
			this.worldModel = UIStage.getInstance().getLqgbModelLoader().loadModel(modelFile);
			
			vertexCount = worldModel.meshes.get(0).getNumVertices();
			vertexSize =  worldModel.meshes.get(0).getVertexSize() / 4;

			vertices = new float[vertexCount * vertexSize];
			
			worldModel.meshes.get(0).getVertices(vertices);
			uvEnabled = true;
		}
		else if (fileSuffix.equalsIgnoreCase("obj")) {
			this.worldModel = UIStage.getInstance().getObjLoader().loadModel(modelFile, flipV);
		}
		else if (fileSuffix.equalsIgnoreCase("objb")) {
			this.worldModel = new ObjbModelLoader().loadModel(modelFile, flipV);
		}
		else if (fileSuffix.equalsIgnoreCase("g3db")) {
			this.worldModel = UIStage.getInstance().getG3dbModelLoader().loadModel(modelFile);
		}
		else if (fileSuffix.equalsIgnoreCase("g3dj")) {
			this.worldModel = UIStage.getInstance().getG3djModelLoader().loadModel(modelFile);
		}
		else {
			throw new UIRuntimeException("Unsupported 3d model format");
		}
		
        this.mCustomModel = false;
    	this.mModelInstance = new ModelInstance(this.worldModel);		
    	
		this.sizeChanged();
		
		setTexture(texture);
    }
    
    @Override
    public void load3DModel(Model modelParam, Texture texture) {
    	if (this.worldModel != null && !mCustomModel) {
    		this.worldModel.dispose();
    	}
    	
        this.worldModel = modelParam;
        uvEnabled = false;
        this.mCustomModel = false;
    	this.mModelInstance = new ModelInstance(this.worldModel);
    	
		this.sizeChanged();
		
		setTexture(texture);
    }
    
    public void loadOBJModel(Model worldModel, Texture texture){
    	if (this.worldModel != null && !mCustomModel) {
    		this.worldModel.dispose();
    	}
    	
        this.worldModel = worldModel;
        
        vertexCount = worldModel.meshes.get(0).getNumVertices();
        vertexSize =  worldModel.meshes.get(0).getVertexSize() / 4;

        vertices = new float[vertexCount * vertexSize];

        worldModel.meshes.get(0).getVertices(vertices);
        uvEnabled = true;

        this.mCustomModel = false;
    	this.mModelInstance = new ModelInstance(this.worldModel);
    	
		this.sizeChanged();
		
		setTexture(texture);
    }
	
	@Override
	public void onRender(UISpriteBatch batch) {
		if (mModelInstance != null) {
			batch.end();
			
			// Earlier depth values are cleared so that earlier draws cannot hide this model.
			if (clearDepth) {
				// Clear the depth buffer
				Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
			}
			
			// The world transform replaces the instance transform on every frame, then the node's
			// uniform scale is applied.
			mModelInstance.transform.set(transform);
			mModelInstance.transform.scale(getScale(), getScale(), getScale());
			
			mModelBatch.begin(environment2);
			mModelBatch.render(mModelInstance);
			
			mModelBatch.end();
			
			batch.begin();
		}
	}

    /**
     * Each call starts from the cached vertices, so offsets do not add up. Two calls with u = 0.1
     * leave an offset of 0.1, not 0.2. Floats 6 and 7 of every vertex are shifted, so each vertex
     * must hold at least 8 floats.
     */
    public void setAttributeUVOff(float u, float v) {
    	if (uvEnabled) {
			float[] tmpFloats = new float[vertexCount * vertexSize];
			
			System.arraycopy(vertices, 0, tmpFloats, 0, vertexCount * vertexSize);
			
			for (int i = 0; i < vertexCount; ++i) {
				tmpFloats[vertexSize * i + 6] += u;
				tmpFloats[vertexSize * i + 7] += v;
			}
			
			worldModel.meshes.get(0).setVertices(tmpFloats);
		}
    }
	
	public void setClearDepth(boolean clearDepth) {
		this.clearDepth = clearDepth;
	}
	
	/**
	 * Set the transform matrix of world.
	 */
	public void setTransform(Matrix4 point) {
		this.transform = point;
	}
	
	@Override
	protected void sizeChanged() {
		// place the origin at the anchor point and keep the model unscaled
    	super.setOriginX(mAnchorPointX * getWidth());
    	super.setOriginY(mAnchorPointY* getHeight());
    	
    	mOriginZ = mAnchorPointZ * mDepth;
    	
    	mInverseDirty = true;
    	mTransformDirty = true;
    	mModelScaleX = 1;
		mModelScaleY = 1;
		mModelScaleZ = 1;
		
	}
	
}

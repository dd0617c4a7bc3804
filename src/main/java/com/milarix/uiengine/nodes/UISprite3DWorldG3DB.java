/*
 * Draws a g3db model in world space with its own camera, ignoring the node's size. sizeChanged
 * puts the origin at the anchor and keeps the scale at 1, and onRender uses the caller's transform
 * scaled evenly by the node scale. Before drawing, onRender records the cull and depth-test
 * states, applies the chosen face winding, depth test and depth mask, and afterwards restores or
 * resets them. The model lives in worldModel, not in the base class field.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.utils.UIRuntimeException;

public class UISprite3DWorldG3DB extends UISprite3D {

	/**
	 * setFrontFace accepts only GL_CCW or GL_CW.
	 */
	int frontFace = GL20.GL_CCW;
	boolean depthEnable = true;
	boolean depthMask = true;

	Model worldModel;
	/**
	 * setTransform copies into this matrix, so later changes to the caller's matrix do not affect
	 * it.
	 */
	Matrix4 transform = new Matrix4();
	/**
	 * Camera for ModelBatch.begin; the constructors assign it after loading.
	 */
	Camera environment3;
	
	/**
	 * 仅支持g3db类型
	 * @param environment
	 * @param width
	 * @param height
	 * @param depth
	 * @param modelFile
	 * @param texture
	 * @param flipV
	 */
	public UISprite3DWorldG3DB(Camera environment, float width, float height,
			float depth, FileHandle modelFile, Texture texture, boolean flipV) {
		super(width, height, depth);
		
		load3DModel(modelFile, texture, flipV);		

		environment3 = environment;
	}
	
	public UISprite3DWorldG3DB(Camera environment, float width, float height, float depth, Model modelParam, Texture texture) {
		super(width, height, depth);
		
		load3DModel(modelParam, texture);
		
		environment3 = environment;
	}
	
	public int getFrontFace() {
		return frontFace;
	}
	
	/**
	 * Returns a new matrix on each call; with unit scale it is just the origin translation, e.g.
	 * anchor 0.5 and width 200 give x = 100.
	 */
	public Matrix4 getRenderMat() {
		Matrix4 mat = new Matrix4();		
		mat.idt();		
		mat.translate(getOriginX(), getOriginY(), mOriginZ).scale(mModelScaleX, mModelScaleY, mModelScaleZ);			

		return mat;		
	}
	
	public Matrix4 getTransform() {
		return transform;
	}
	
	public boolean isDepthEnable() {
		return depthEnable;
	}
	
	public boolean isDepthMask() {
		return depthMask;
	}
	
	@Override
	public void load3DModel(FileHandle modelFile, Texture texture, boolean flipV) {
    	// Disposes a previously loaded model that is not caller-owned before loading the new one.
    	if (this.worldModel != null && !mCustomModel) {
    		this.worldModel.dispose();
    		this.worldModel = null;
    		this.mModelInstance = null;
    	}
    	
    	String fileSuffix = modelFile.extension();

		// Only g3db is accepted, so flipV has no effect.
		if (fileSuffix.equalsIgnoreCase("g3db")) {
			this.worldModel = UIStage.getInstance().getG3dbModelLoader().loadModel(modelFile);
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
        // mCustomModel is false here, so a later load disposes this model.
        this.mCustomModel = false;
    	this.mModelInstance = new ModelInstance(this.worldModel);
    	
		this.sizeChanged();
		
		setTexture(texture);
    }

	@Override
	public void onRender(UISpriteBatch batch) {
		if (mModelInstance != null) {
			batch.end();
			
			// Culling is turned on for the draw and turned back off afterwards only if it was off
			// before.
			boolean cullingEnabled = Gdx.gl20.glIsEnabled(GL20.GL_CULL_FACE);
			if (!cullingEnabled) {
				Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
			}			
			Gdx.gl20.glFrontFace(frontFace);
			
			// The depth test is changed only when it differs from depthEnable; needsDepthReset
			// then restores the earlier state. Both enable paths use GL_LEQUAL.
			boolean depthEnabled1 = Gdx.gl20.glIsEnabled(GL20.GL_DEPTH_TEST);
			boolean needsDepthReset = false;
			if (isDepthEnable() != depthEnabled1) {
				needsDepthReset = true;
				if (isDepthEnable()) {
					Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
					Gdx.gl20.glDepthFunc(GL20.GL_LEQUAL);
				}
				else {
					Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
				}
			}			
			boolean needsDepthMaskReset = false;
			// The mask is only ever turned off, and afterwards set to true rather than to a value
			// read back.
			if (!isDepthMask()) {
				needsDepthMaskReset = true;
				Gdx.gl20.glDepthMask(false);
			}
			
			// The node's position and origin are not applied; only the world transform and the
			// node's even scale are.
			mModelInstance.transform.set(transform);
			mModelInstance.transform.scale(getScale(), getScale(), getScale());
			
			mModelBatch.begin(environment3);
			mModelBatch.render(mModelInstance);
			
			mModelBatch.end();
			
			if (!cullingEnabled) {
				Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
			}
			if (needsDepthReset) {
				if (depthEnabled1) {
					Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
					Gdx.gl20.glDepthFunc(GL20.GL_LEQUAL);
				}
				else {
					Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
				}
			}
			if (needsDepthMaskReset) {
				Gdx.gl20.glDepthMask(true);
			}
			
			// Front face is reset to GL_CCW, not to the earlier value.
			Gdx.gl20.glFrontFace(GL20.GL_CCW);
			
			batch.begin();
		}
	}
	
	public void setDepthEnable(boolean depthEnable) {
		this.depthEnable = depthEnable;
	}
	
	public void setDepthMask(boolean depthMask) {
		this.depthMask = depthMask;
	}
	
	public void setFrontFace(int frontFace) {
		// Any other value is ignored without error.
		if (GL20.GL_CCW == frontFace || GL20.GL_CW == frontFace) {
			this.frontFace = frontFace;
		}
	}
	
	public void setTransform(Matrix4 point) {
		this.transform.set(point);;
	}
	
	@Override
	protected void sizeChanged() {
		// place the origin at the anchor point and keep the model unscaled
    	super.setOriginX(mAnchorPointX * getWidth());
    	super.setOriginY(mAnchorPointY * getHeight());
    	
    	mOriginZ = mAnchorPointZ * mDepth;
    	
    	mInverseDirty = true;
    	mTransformDirty = true;
    	mModelScaleX = 1;
		mModelScaleY = 1;
		mModelScaleZ = 1;		
	}	
}

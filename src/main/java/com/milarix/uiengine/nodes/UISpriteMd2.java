/*
 * Plays an MD2 keyframe model as a UI node by building one Model and ModelInstance per frame and
 * drawing one of them each render. load3DModel reads all frames through an Md2Loader, onRender
 * draws the current frame and advances to the next, wrapping to the first. Color, texture and
 * blending are written into the first material of every frame's instance, so any frame shown looks
 * the same. Rendering pauses the sprite batch, positions the frame from the modelview matrix,
 * origin and a manually set scale, then resumes the batch.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.loader.md2.Md2Loader;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.base.UIReference;
import com.milarix.uiengine.base.UITextureProtocol;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.utils.UIRuntimeException;

public class UISpriteMd2 extends UINode implements UIBlendProtocol, UITextureProtocol {

	// util
	private Texture					mTexture;
	/**
	 * Only ever set to false by the shown loaders, so every frame model is disposed on destroy.
	 */
	private boolean 				mCustomModel;
	/**
	 * Parallel arrays indexed by frame number, both of length mFrameCount.
	 */
	private Model[] 				mModels;
	private ModelInstance[] 		mModelInstances;
	private Environment				mEnvironment;


	// blending function
	private int						mBlendSrcFunction		= GL20.GL_ONE;
	private int						mBlendDstFunction		= GL20.GL_ONE_MINUS_SRC_ALPHA;

	// opacity
	private boolean					mOpacityModifyRGB		= true;

	/**
	 * Each node has its own loader; getFrames supplies the frame data after load.
	 */
	private Md2Loader				mLoader				= new Md2Loader();

	private int						mFrameCount			= 0;
	
	/** 当前展示的帧ID*/
	private int						mCurrentFrame	= 0;
	
	/**
	 * Scales start at 1, so the model is drawn in its own units until setmModelScale is called.
	 */
	private float					mModelScaleX = 1.0f;
	private float					mModelScaleY = 1.0f;
	private float					mModelScaleZ = 1.0f;
	
	/**
	 * Shared batch from the stage, not owned by this node.
	 */
	private ModelBatch				mModelBatch;

	// ~ Constructors
	// -------------------------------------------------------------------------------------------
	
	public UISpriteMd2(float width, float height, float depth) {
		setSize(width, height, depth);
		setAnchorPoint(0.5f, 0.5f, 0.5f);

		mModelBatch = UIStage.getInstance().getModelBatch();
	}

	public UISpriteMd2(float width, float height, float depth, FileHandle modelFilePath, Texture texture) {
		this(width, height, depth);
		load3DModel(modelFilePath, texture);
	}

	public UISpriteMd2(float width, float height, float depth, FileHandle objModelFilePath, Texture texture, boolean flipV) {
		this(width, height, depth);
		load3DModel(objModelFilePath, texture, flipV);
	}

	// ~ Inner Methods
	// -------------------------------------------------------------------------------------------
	/** 释放所有帧的模型
	 * 
	 * */
	private void onDestroy() {
		// Loops over the previous frame count, so on the first load with zero frames nothing is
		// touched.
		for(int item = 0; item < mFrameCount; item++) {
			if(mModels != null && mModels[item] != null) {
				if(!mCustomModel) {
					mModels[item].dispose();
				}
				mModels[item] = null;
			}
			mModelInstances[item] = null;	
		}
	}
	
	private void applyColor(float r, float g, float b, float a) {
		if(mModelInstances != null) {
			if(mTexture == null) {
				// Every frame's instance gets the same attributes, since any of them may be the
				// one rendered.
				for(int i = 0;i<mFrameCount;i++){
					mModelInstances[i].materials.get(0).set(ColorAttribute.createDiffuse(r, g, b, a),
							new BlendingAttribute(mBlendSrcFunction, mBlendDstFunction));
				}
			} else {
				for(int i = 0;i<mFrameCount;i++){
					mModelInstances[i].materials
					.get(0)
					.set(TextureAttribute.createDiffuse(mTexture),
							ColorAttribute.createDiffuse(r, g, b, a),
							new BlendingAttribute(mBlendSrcFunction, mBlendDstFunction));
				}
			}
		}
	}

	private void applyColor(Color color) {
		if(mModelInstances != null) {
			if(mTexture == null) {
				for(int i = 0;i<mFrameCount;i++){
					mModelInstances[i].materials.get(0).set(ColorAttribute.createDiffuse(color),
							new BlendingAttribute(mBlendSrcFunction, mBlendDstFunction));
				}
			} else {
				for(int i = 0;i<mFrameCount;i++){
					mModelInstances[i].materials
					.get(0)
					.set(TextureAttribute.createDiffuse(mTexture),
							ColorAttribute.createDiffuse(color),
							new BlendingAttribute(mBlendSrcFunction, mBlendDstFunction));
				}
			}
		}
	}

	// ~ Methods
	// -------------------------------------------------------------------------------------------
	
	/** 释放 
	 * */
	@Override
	public void dispose() {
		super.dispose();
		// Frame models are freed after the base node is disposed, then the shared batch and
		// environment references are dropped.
		onDestroy();

		mModelBatch = null;
		mEnvironment = null;
		if(mTexture != null) {
			if(mTexture instanceof UITexture) {
				((UITexture) mTexture).release();
			}
			mTexture = null;
		}
	}

	// UIBlendProtocol
	@Override
	public int getBlendDstFunction() {
		return mBlendDstFunction;
	}

	// UIBlendProtocol
	@Override
	public int getBlendSrcFunction() {
		return mBlendSrcFunction;
	}

	public final Environment getEnvironment() {
		return mEnvironment;
	}

	// UITextureProtocol
	@Override
	public Texture getTexture() {
		return mTexture;
	}

	@Override
	public boolean isOpacityModifyRGB() {
		return mOpacityModifyRGB;
	}

	public void load3DModel(FileHandle objModelFilePath, Texture texture) {
		this.load3DModel(objModelFilePath, texture, false);
	}

	public void load3DModel(FileHandle objModelFilePath, Texture texture, boolean flipV) {
		// Old frames are freed before the new file is read.
		onDestroy();
		String extension = objModelFilePath.extension();
		// Only the .md2 extension, in any case, is accepted; any other throws.
		if(extension.equalsIgnoreCase("md2")) {
			//加载文件
			mLoader.load(objModelFilePath);
			
			//获得Md2中有多少帧
			ModelData[] modelDatas = mLoader.getFrames();
			
			/** 帧数 */
			mFrameCount = modelDatas.length;
			
			//产生model数组和modelInstance数组
			mModels = new Model[mFrameCount];
			mModelInstances = new ModelInstance[mFrameCount];
			
			//逐个分配空间
			for(int i= 0;i<mFrameCount;i++){
				// Each frame's ModelData becomes its own Model, so memory grows with the frame
				// count.
				mModels[i] = new Model(modelDatas[i],null);
				mModelInstances[i] = new ModelInstance(mModels[i]);
			}
		} else {
			throw new UIRuntimeException("Unsupported 3d model format");
		}
		
		//一开始，显示第0帧
		mCurrentFrame = 0;
		mCustomModel = false;
		
		// sizeChanged does not change the model scale here; setTexture then applies color and
		// blending to all new instances.
		this.sizeChanged();
		this.setTexture(texture);
	}

	@Override
	public void onRender(UISpriteBatch batch) {
		// Nothing is drawn until a model has been loaded.
		if(mModelInstances != null  && mModelInstances[mCurrentFrame] != null) {
			// Ending the sprite batch flushes queued sprites before the 3D draw; it is restarted
			// after the frame advances.
			batch.end();

			UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW, mModelInstances[mCurrentFrame].transform);
			
			// The origin offset is applied before scaling, so it stays in node units.
			mModelInstances[mCurrentFrame].transform.translate(this.getOriginX(), this.getOriginY(), mOriginZ).scale(mModelScaleX,
					mModelScaleY, mModelScaleZ);

			mModelBatch.begin(UIStage.getInstance().getCamera());
			if(mEnvironment == null) {
				mModelBatch.render(mModelInstances[mCurrentFrame]);
			} else {
				mModelBatch.render(mModelInstances[mCurrentFrame], mEnvironment);
			}

			mModelBatch.end();
			
			//每刷新一次,切换帧数
			mCurrentFrame++;
			/** 刷新到最后一帧 */
			if(mCurrentFrame >= mFrameCount){
				// The frame index advances once per render call and wraps, so with 3 frames the
				// order is 0, 1, 2, 0; playback speed follows the render rate.
				mCurrentFrame = 0;
			}
			batch.begin();
		}
	}

	// UIBlendProtocol
	@Override
	public void setBlendDstFunction(int blendDstFunc) {
		if(blendDstFunc != mBlendDstFunction) {
			mBlendDstFunction = blendDstFunc;
			this.updateColor();
		}
	}

	// UIBlendProtocol
	@Override
	public void setBlendFunction(int blendSrcFunc, int blendDstFunc) {
		if(blendSrcFunc != mBlendSrcFunction || blendDstFunc != mBlendDstFunction) {
			mBlendSrcFunction = blendSrcFunc;
			mBlendDstFunction = blendDstFunc;
			this.updateColor();
		}
	}

	// UIBlendProtocol
	@Override
	public void setBlendSrcFunction(int blendSrcFunc) {
		if(blendSrcFunc != mBlendSrcFunction) {
			mBlendSrcFunction = blendSrcFunc;
			this.updateColor();
		}
	}

	public final void setEnvironment(Environment environment) {
		mEnvironment = environment;
	}

	@Override
	public void setOpacityModifyRGB(boolean opacityModifyRGB) {
		if(mOpacityModifyRGB != opacityModifyRGB) {
			mOpacityModifyRGB = opacityModifyRGB;
			this.updateColor();
		}
	}

	// UITextureProtocol
	@Override
	public void setTexture(Texture texture) {
		// Retaining the new texture before releasing the old keeps a reused texture alive.
		if(texture != null) {
			if(texture instanceof UIReference) {
				((UIReference) texture).retain();
			}
		}

		if(mTexture != null) {
			if(mTexture instanceof UIReference) {
				((UIReference) mTexture).release();
			}
		}

		// Clearing the texture removes the diffuse texture from each frame, since applyColor never
		// removes it.
		if(texture == null && mTexture != null && mModelInstances != null) {
			for(int i = 0;i<mFrameCount;i++){
				mModelInstances[i].materials.get(0).remove(TextureAttribute.Diffuse);
			}
		}
		mTexture = texture;
		this.updateColor();
	}

	/** 设置模型缩放比例
	 * */
	public void setmModelScale(float mModelScaleX, float mModelScaleY, float mModelScaleZ) {
		// This is the only place the model scale changes; resizing the node leaves it alone.
		this.mModelScaleX = mModelScaleX;
		this.mModelScaleY = mModelScaleY;
		this.mModelScaleZ = mModelScaleZ;
	}
	
	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		
		if(mModelInstances!=null){
			ModelInstance  model = mModelInstances[0];
		}
	}

	// UINode
	@Override
	protected void updateColor() {
		// When enabled, RGB is multiplied by alpha to suit the premultiplied default blend; for
		// example, 50% opacity halves each channel.
		if(mOpacityModifyRGB) {
			float a = mDisplayedColor.a;
			this.applyColor(mDisplayedColor.r * a, mDisplayedColor.g * a, mDisplayedColor.b * a, a);
		} else {
			this.applyColor(mDisplayedColor);
		}
	}
}

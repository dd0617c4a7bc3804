/*
 * Draws a 3D model as a node of the 2D UI tree. Loading a model builds a ModelInstance, then
 * sizeChanged scales the model's bounding box to fit the node's width, height and depth, and
 * setTexture pushes texture, color and blending into the first material through updateColor. To
 * render, the node pauses the sprite batch, draws with the stage's ModelBatch and camera, then
 * resumes the sprite batch. mCustomModel tracks who owns the model: a model passed in by the
 * caller is never disposed here, while a model loaded from a file is disposed on reload or
 * dispose.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.math.collision.BoundingBox;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.base.UIReference;
import com.milarix.uiengine.base.UITextureProtocol;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * A node that renders a mesh model, AKA a 3D model.
 * 
 */
public class UISprite3D extends UINode implements UIBlendProtocol, UITextureProtocol {

	/**
	 * Shared by all instances; when true, sizeChanged writes a log line each time it recomputes
	 * the bounds.
	 */
	private static boolean debugging;

	/** The the source function for glBlendFunc(int,int) */
	private int blendSrcFunction = GL20.GL_ONE;

	/** The the destination function for glBlendFunc(int,int) */
	private int blendDstFunction = GL20.GL_ONE_MINUS_SRC_ALPHA;

	/**
	 * When true, updateColor multiplies RGB by alpha before building the material color.
	 */
	private boolean opacityModifyRGB = true;

	/**
	 * Retained in setTexture when it is a UIReference, and released when replaced.
	 */
	private Texture texture;

	private Model model;

	private Environment environment;

	/**
	 * True only after load3DModel(Model, Texture), which marks a caller-supplied model that this
	 * node must not dispose.
	 */
	protected boolean mCustomModel;

	protected ModelInstance mModelInstance;

	/**
	 * Per-axis factors from sizeChanged, applied in onRender after the translation to the origin.
	 */
	protected float mModelScaleX;
	protected float mModelScaleY;
	protected float mModelScaleZ;

	/**
	 * Taken from the stage in the constructor, so the UIStage instance must already exist;
	 * subclasses may replace it.
	 */
	protected ModelBatch mModelBatch;

	/**
	 * Reused box that calculateBoundingBox fills on each size change.
	 */
	private BoundingBox modelBounds;

	/**
	 * Creates a node with no model and the anchor at the center on all three axes; onRender draws
	 * nothing until a model is loaded.
	 */
	public UISprite3D(float width, float height, float depth) {
		setSize(width, height, depth);

		setAnchorPoint(0.5f, 0.5f, 0.5f);

		mModelBatch = UIStage.getInstance().getModelBatch();

		modelBounds = new BoundingBox();
	}

	/**
	 * Constructs a UISprite3D with model by file and texture.
	 * 
	 * @param width
	 * @param height
	 * @param depth
	 * @param modelFile The 3d model file
	 * @param texture
	 */
	public UISprite3D(float width, float height, float depth, FileHandle modelFile, Texture texture) {
		// Chaining first creates modelBounds, which sizeChanged needs during the load.
		this(width, height, depth);

		load3DModel(modelFile, texture);
	}

	public UISprite3D(float width, float height, float depth, FileHandle modelFile, Texture texture, boolean flipV) {
		this(width, height, depth);

		load3DModel(modelFile, texture, flipV);
	}

	/**
	 * Constructs a UISprite3D with a preloaded model and a texture.
	 * 
	 * @param width
	 * @param height
	 * @param depth
	 * @param modelParam The model parameter
	 * @param texture
	 */
	public UISprite3D(float width, float height, float depth, Model modelParam, Texture texture) {
		this(width, height, depth);

		load3DModel(modelParam, texture);
	}

	/**
	 * Sets the diffuse color and blending on the first material only, plus the diffuse texture
	 * when one is set; it does nothing without a model instance.
	 */
	private void applyColor(float red, float green, float blue, float alpha) {
		if (mModelInstance != null) {
			if (texture == null) {
				mModelInstance.materials.get(0).set(ColorAttribute.createDiffuse(red, green, blue, alpha),
							   new BlendingAttribute(blendSrcFunction, blendDstFunction));
			}
			else {
				mModelInstance.materials.get(0).set(TextureAttribute.createDiffuse(texture), ColorAttribute.createDiffuse(red, green, blue, alpha),
							   new BlendingAttribute(blendSrcFunction, blendDstFunction));;
			}
			
		}
	}
	
	/**
	 * Same as the float overload but takes the color unchanged; updateColor uses it when
	 * opacityModifyRGB is false.
	 */
	private void applyColor(Color color) {
		if (mModelInstance != null) {
			if (texture == null) {
				mModelInstance.materials.get(0).set(ColorAttribute.createDiffuse(color),
							   new BlendingAttribute(blendSrcFunction, blendDstFunction));
			}
			else {
				mModelInstance.materials.get(0).set(TextureAttribute.createDiffuse(texture), ColorAttribute.createDiffuse(color),
							   new BlendingAttribute(blendSrcFunction, blendDstFunction));;
			}
			
		}
	}

	/**
	 * Set static member debugging
	 * 
	 * @param debugging
	 */
	public static void setDebugging(boolean debugging) {
		UISprite3D.debugging = debugging;
	}

	@Override
	public void dispose() {
		super.dispose();

		// Only a file-loaded model is disposed; a caller-supplied one is just dropped.
		if (model != null) {
			if (!mCustomModel)
				model.dispose();
			model = null;
		}

		mModelInstance = null;
		mModelBatch = null;
		environment = null;
		
		if (texture != null) {
			// Only a UITexture is released here.
			if (texture instanceof UITexture) {
				((UITexture) texture).release();
			}
			texture = null;
		}
		
		modelBounds = null;
	}

	@Override
	public int getBlendDstFunction() {
		return blendDstFunction;
	}

	@Override
	public int getBlendSrcFunction() {
		return blendSrcFunction;
	}
	
	public final Environment getEnvironment() {
		return environment;
	}

	/**
	 * Get the model of this sprite
	 */
	public final Model getModel() {
		return model;
	}
	
	/**
	 * Get the model instance of this sprite
	 */
	public final ModelInstance getModelInstance() {
		return mModelInstance;
	}

	@Override
	public Texture getTexture() {
		return texture;
	}

	@Override
	public boolean isOpacityModifyRGB() {
		return opacityModifyRGB;
	}

	/**
	 * Load a 3d model from a file.
	 * 
	 * @param modelFile The file could be suffixed with g3db, g3dj, obj, objb.
	 * @param texture
	 */
	public void load3DModel(FileHandle modelFile, Texture texture) {
		load3DModel(modelFile, texture, false);
	}

	/**
	 * Load a 3d model from a file.
	 * 
	 * @param modelFile The file could be suffixed with g3db, g3dj, obj, objb.
	 * @param texture
	 * @param flipV Flip texutre in vertical direction or not.
	 */
	public void load3DModel(FileHandle modelFile, Texture texture, boolean flipV) {
		// Disposes a previously file-loaded model before loading; a caller-supplied model is left
		// untouched.
		if (this.model != null && !mCustomModel) {
			this.model.dispose();
			this.model = null;
			this.mModelInstance = null;
		}

		// The extension is matched case-insensitively, so "ship.OBJ" uses the obj loader. flipV
		// reaches only the obj and objb loaders.
		String fileSuffix = modelFile.extension();

		if (fileSuffix.equalsIgnoreCase("obj")) {
			this.model = UIStage.getInstance().getObjLoader().loadModel(modelFile, flipV);
		}
		else if (fileSuffix.equalsIgnoreCase("objb")) {
			this.model = new com.badlogic.gdx.graphics.g3d.loader.ObjbModelLoader().loadModel(modelFile, flipV);
		}
		else if (fileSuffix.equalsIgnoreCase("g3db")) {
			this.model = UIStage.getInstance().getG3dbModelLoader().loadModel(modelFile);
		}
		else if (fileSuffix.equalsIgnoreCase("g3dj")) {
			this.model = UIStage.getInstance().getG3djModelLoader().loadModel(modelFile);
		}
		else {
			// Other extensions throw; if the old model was file-loaded it is already gone, so the
			// node then renders nothing.
			throw new UIRuntimeException("Unsupported 3d model format");
		}

		// The instance must exist before sizeChanged so the scale comes from the new bounds, and
		// setTexture runs last so the new instance's material receives texture and color.
		this.mCustomModel = false;
		this.mModelInstance = new ModelInstance(model);
		this.sizeChanged();
		
		setTexture(texture);
	}

	/**
	 * Load a preloaded model and a texture.
	 * 
	 * @param modelParam The model parameter
	 * @param texture
	 */
	public void load3DModel(Model modelParam, Texture texture) {
		// Replaces any model without nulling it first; a previous file-loaded model is disposed.
		if (this.model != null && !mCustomModel) {
			this.model.dispose();
		}

		this.model = modelParam;
		this.mCustomModel = true;
		this.mModelInstance = new ModelInstance(modelParam);
		this.sizeChanged();
		
		setTexture(texture);
	}

	@Override
	public void onRender(UISpriteBatch batch) {
		// A node without a model draws nothing and leaves the sprite batch running.
		if (mModelInstance != null) {
			// The sprite batch is ended so the ModelBatch can draw, and it is begun again
			// afterwards.
			batch.end();

			// Starts from the current modelview matrix so the model follows the node's accumulated
			// 2D transform, then moves it to the origin and scales it to the node size.
			UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW, mModelInstance.transform);

			mModelInstance.transform.translate(getOriginX(), getOriginY(), mOriginZ).scale(mModelScaleX, mModelScaleY, mModelScaleZ);

			mModelBatch.begin(UIStage.getInstance().getCamera());

			// Without an environment the model is drawn with no lights.
			if (environment == null) {
				mModelBatch.render(mModelInstance);
			} else {
				mModelBatch.render(mModelInstance, environment);
			}

			mModelBatch.end();

			batch.begin();
		}
	}

	@Override
	public void setBlendDstFunction(int dstFunction) {
		// Each blend setter rebuilds the material only when a value actually changes.
		if(dstFunction != blendDstFunction) {
			blendDstFunction = dstFunction;
			updateColor();
		}
	}

	@Override
	public void setBlendFunction(int srcFunction, int dstFunction) {
		if(srcFunction != blendSrcFunction || dstFunction != blendDstFunction) {
			blendSrcFunction = srcFunction;
			blendDstFunction = dstFunction;
			updateColor();
		}
	}

	@Override
	public void setBlendSrcFunction(int srcFunction) {
		if(srcFunction != blendSrcFunction) {
			blendSrcFunction = srcFunction;
			updateColor();
		}
	}
	
	/**
	 * Takes effect at the next render; the material is not touched.
	 */
	public final void setEnvironment(Environment environment) {
		this.environment = environment;
	}
	
	@Override
	public void setOpacityModifyRGB(boolean isModify) {
		if (opacityModifyRGB != isModify) {
			opacityModifyRGB = isModify;
			updateColor();
		}
	}
	
	@Override
	public void setTexture(Texture texture) {
		// The new texture is retained before the old one is released, so passing the current
		// texture again never drops its count to zero in between.
		if (texture != null && texture instanceof UIReference) {
			((UIReference) texture).retain();
		}
		if (this.texture != null && this.texture instanceof UIReference) {
			((UIReference) this.texture).release();
		}
		
		// applyColor never removes a texture attribute, so clearing the texture removes the
		// diffuse texture here, but only when it is the one this node set.
		if (texture == null && this.texture != null && mModelInstance != null) {
			TextureAttribute attr = (TextureAttribute) mModelInstance.materials.get(0).get(TextureAttribute.Diffuse);
			if (attr != null && attr.textureDescription.texture == this.texture) {
				mModelInstance.materials.get(0).remove(TextureAttribute.Diffuse);
			}
		}
		
		this.texture = texture;
		updateColor();
	}
	
	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		if (mModelInstance != null) {
			// Example: width 100 and bounds x from -1 to 1 give a scale of 100 / 2 = 50. A flat
			// axis with zero extent gets a scale of 1 instead of a division by zero.
			mModelInstance.calculateBoundingBox(modelBounds);

			if (debugging) {
				Gdx.app.log("Sprite3D", getName() != null ? getName() : "Model bounds: " + modelBounds);
			}

			if (0.0f != modelBounds.max.x - modelBounds.min.x) {
				mModelScaleX = getWidth() / (modelBounds.max.x - modelBounds.min.x);
			} else {
				mModelScaleX = 1;
			}
			if (0.0f != modelBounds.max.y - modelBounds.min.y) {
				mModelScaleY = getHeight() / (modelBounds.max.y - modelBounds.min.y);
			} else {
				mModelScaleY = 1;
			}
			if (0.0f != modelBounds.max.z - modelBounds.min.z) {
				mModelScaleZ = mDepth / (modelBounds.max.z - modelBounds.min.z);
			} else {
				mModelScaleZ = 1;
			}
		}
	}

	@Override
	protected void updateColor() {
		// Example: color (1, 0.5, 0, 0.5) becomes (0.5, 0.25, 0, 0.5). This premultiplied form
		// matches the default ONE, ONE_MINUS_SRC_ALPHA blending.
		if (opacityModifyRGB) {
			float a = mDisplayedColor.a;
			applyColor(mDisplayedColor.r * a, mDisplayedColor.g * a, mDisplayedColor.b * a, a);

		} else {
			applyColor(mDisplayedColor);
		}
	}
}

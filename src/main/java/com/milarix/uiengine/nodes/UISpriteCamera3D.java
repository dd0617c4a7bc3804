/*
 * Displays a 3D model as a UI node, drawn in the middle of the 2D sprite pass. A model can be
 * loaded from a file (OBJ, OBJB, G3DB or G3DJ) and is then owned and disposed here, or it can be
 * supplied by the caller and is only referenced. Texture, displayed color and blend functions all
 * end up as attributes on the instance's first material, set by updateColor through applyColor.
 * Each render pauses the sprite batch, takes the current modelview matrix, offsets and scales it
 * by the node's origin and model scale, and draws through the stage's shared ModelBatch.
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
import com.badlogic.gdx.math.collision.BoundingBox;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.base.UIReference;
import com.milarix.uiengine.base.UITextureProtocol;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.utils.UIRuntimeException;

public class UISpriteCamera3D extends UINode implements UIBlendProtocol, UITextureProtocol {

	// texture
	private Texture					mTexture;

	// blending function
	private int						mBlendSrcFunction		= GL20.GL_ONE;
	private int						mBlendDstFunction		= GL20.GL_ONE_MINUS_SRC_ALPHA;

	// opacity
	private boolean					mOpacityModifyRGB		= true;

	/**
	 * When mCustomModel is true this model belongs to the caller and is never disposed here.
	 */
	private Model					mModel;
	private Environment				mEnvironment;

	protected ModelBatch			mModelBatch;
	protected ModelInstance			mModelInstance;
	/**
	 * Per-axis factors applied to the instance transform on every render; they come either from
	 * the node size or from the bounding-box fit.
	 */
	protected float					mModelScaleX;
	protected float					mModelScaleY;
	protected float					mModelScaleZ;

	protected boolean				mCustomModel;

	// ~ Constructors
	// -------------------------------------------------------------------------------------------
	private UISpriteCamera3D(float width, float height, float depth) {
		// Centering the anchor on all three axes lets onRender's origin translation place the
		// model around the node's middle.
		this.setSize(width, height, depth);
		this.setAnchorPoint(0.5f, 0.5f, 0.5f);

		// The batch is shared from the stage and is not owned, so dispose only drops the
		// reference.
		mModelBatch = UIStage.getInstance().getModelBatch();
	}

	public UISpriteCamera3D(float width, float height, float depth, FileHandle modelFilePath, Texture texture) {
		this(width, height, depth);
		this.load3DModel(modelFilePath, texture);
	}

	public UISpriteCamera3D(float width, float height, float depth, FileHandle objModelFilePath, Texture texture, boolean flipV) {
		this(width, height, depth);
		this.load3DModel(objModelFilePath, texture, flipV);
	}

	public UISpriteCamera3D(float width, float height, float depth, Model objModel, Texture texture) {
		this(width, height, depth);
		this.load3DModel(objModel, texture);
	}

	// ~ Inner Methods
	// -------------------------------------------------------------------------------------------
	private void applyColor(float r, float g, float b, float a) {
		// Before a model is loaded there is no instance, so color changes are only stored in the
		// node until a load calls setTexture, which calls updateColor.
		if(mModelInstance != null) {
			if(mTexture == null) {
				// Material.set replaces attributes of the same type, so repeated calls overwrite
				// the diffuse color and blending rather than adding more.
				mModelInstance.materials.get(0).set(ColorAttribute.createDiffuse(r, g, b, a),
						new BlendingAttribute(mBlendSrcFunction, mBlendDstFunction));
			} else {
				// The texture is set again together with the color so the first material always
				// matches mTexture.
				mModelInstance.materials
						.get(0)
						.set(TextureAttribute.createDiffuse(mTexture),
								ColorAttribute.createDiffuse(r, g, b, a),
								new BlendingAttribute(mBlendSrcFunction, mBlendDstFunction));
			}
		}
	}

	private void applyColor(Color color) {
		if(mModelInstance != null) {
			if(mTexture == null) {
				mModelInstance.materials.get(0).set(ColorAttribute.createDiffuse(color),
						new BlendingAttribute(mBlendSrcFunction, mBlendDstFunction));
			} else {
				mModelInstance.materials
						.get(0)
						.set(TextureAttribute.createDiffuse(mTexture),
								ColorAttribute.createDiffuse(color),
								new BlendingAttribute(mBlendSrcFunction, mBlendDstFunction));
			}
		}
	}

	// ~ Methods
	// -------------------------------------------------------------------------------------------

	@Override
	public void dispose() {
		super.dispose();

		// A caller-supplied model is only forgotten, because its owner disposes it.
		if(mModel != null) {
			if(!mCustomModel) {
				mModel.dispose();
			}
			mModel = null;
		}

		mModelInstance = null;
		mModelBatch = null;
		mEnvironment = null;

		// The texture reference was retained in setTexture and is released here.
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

	@Override
	public int getBlendSrcFunction() {
		return mBlendSrcFunction;
	}

	public final Environment getEnvironment() {
		return mEnvironment;
	}

	public final Model getModel() {
		return mModel;
	}

	public final ModelInstance getModelInstance() {
		return mModelInstance;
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

	public void load3DModel(FileHandle modelFilePath, Texture texture, boolean flipV) {
		// A file-loaded model is disposed before it is replaced; a caller-supplied one is just
		// overwritten.
		if(mModel != null) {
			if(!mCustomModel) {
				mModel.dispose();
				mModel = null;
				mModelInstance = null;
			}
		}

		// The format is chosen by file extension, ignoring case, so "Ship.OBJ" is read by the OBJ
		// loader.
		String extension = modelFilePath.extension();
		if(extension.equalsIgnoreCase("obj")) {
			mModel = UIStage.getInstance().getObjLoader().loadModel(modelFilePath, flipV);
		} else if(extension.equalsIgnoreCase("objb")) {
			mModel = new com.badlogic.gdx.graphics.g3d.loader.ObjbModelLoader().loadModel(modelFilePath, flipV);
		} else if(extension.equalsIgnoreCase("g3db")) {
			mModel = UIStage.getInstance().getG3dbModelLoader().loadModel(modelFilePath);
		} else if(extension.equalsIgnoreCase("g3dj")) {
			mModel = UIStage.getInstance().getG3djModelLoader().loadModel(modelFilePath);
		} else {
			// Any other extension fails here, before the old fields are replaced, so mModel may
			// already be null from the disposal above.
			throw new UIRuntimeException("Unsupported 3d model format");
		}
		// Models read from files belong to this node and will be disposed on dispose or on the
		// next load.
		mCustomModel = false;

		mModelInstance = new ModelInstance(mModel);
		// The scales are reset to the node's raw width, height and depth, and the model is drawn
		// in those units.
		this.sizeChanged();

		// Applying the texture also applies the current color and blending to the new instance.
		this.setTexture(texture);
	}

	/**
	 * Loads a model supplied by the caller; this node does not dispose it.
	 * The model scale is derived from its bounding box so that the model fits the node's size.
	 */
	public void load3DModel(Model model, Texture texture) {
		// The previous model is disposed only if this node loaded it from a file.
		if(mModel != null) {
			if(!mCustomModel) {
				mModel.dispose();
			}
		}
		mModel = model;
		mCustomModel = true;

		mModelInstance = new ModelInstance(model);
		// sizeChanged first sets the scales to the raw size; the bounding-box fit below then
		// overrides them, but a later size change resets them to the raw size.
		this.sizeChanged();

		this.setTexture(texture);

		// Each scale maps the model's extent onto the node's size; for a width of 200 and a model
		// spanning x from -1 to 1, the x scale is 200 / 2 = 100.
		BoundingBox bounds = new BoundingBox();
		if(mModelInstance != null) {
			mModelInstance.calculateBoundingBox(bounds);
			// A flat axis with zero extent keeps scale 1 instead of dividing by zero.
			if(0.0f != (bounds.max.x - bounds.min.x)) {
				mModelScaleX = this.getWidth() / (bounds.max.x - bounds.min.x);
			} else {
				mModelScaleX = 1.0f;
			}

			if(0.0f != (bounds.max.y - bounds.min.y)) {
				mModelScaleY = this.getHeight() / (bounds.max.y - bounds.min.y);
			} else {
				mModelScaleY = 1.0f;
			}

			if(0.0f != (bounds.max.z - bounds.min.z)) {
				mModelScaleZ = mDepth / (bounds.max.z - bounds.min.z);
			} else {
				mModelScaleZ = 1.0f;
			}
		}
	}

	@Override
	public void onRender(UISpriteBatch batch) {
		if(mModelInstance != null) {
			// The sprite batch is ended so its queued sprites are flushed before the ModelBatch
			// draws, and is restarted afterwards.
			batch.end();

			// The instance transform is overwritten each frame with the modelview matrix reported
			// by UIGLMatrix, so the model follows the node's place in the scene graph.
			UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW, mModelInstance.transform);
			// Translating to the origin before scaling means the offset is in node units, not
			// scaled model units.
			mModelInstance.transform.translate(this.getOriginX(), this.getOriginY(), mOriginZ).scale(mModelScaleX,
					mModelScaleY, mModelScaleZ);

			mModelBatch.begin(UIStage.getInstance().getCamera());
			// Without an environment the model renders with no lighting setup.
			if(mEnvironment == null) {
				mModelBatch.render(mModelInstance);
			} else {
				mModelBatch.render(mModelInstance, mEnvironment);
			}

			mModelBatch.end();

			batch.begin();
		}
	}

	// UIBlendProtocol
	@Override
	public void setBlendDstFunction(int blendDstFunc) {
		// Blend setters only rebuild the material when a value really changes.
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
		// The new texture is retained before the old one is released, so setting the same texture
		// again cannot drop its count to zero in between.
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

		// applyColor only adds a texture attribute, so clearing the texture has to remove the old
		// diffuse texture from the material explicitly.
		if(texture == null && mTexture != null && mModelInstance != null) {
			mModelInstance.materials.get(0).remove(TextureAttribute.Diffuse);
		}
		mTexture = texture;
		this.updateColor();
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		// Here the model is scaled by the node's size directly.
		mModelScaleX = this.getWidth();
		mModelScaleY = this.getHeight();
		mModelScaleZ = mDepth;
	}

	// UINode
	@Override
	protected void updateColor() {
		// With opacityModifyRGB the color is premultiplied, matching the default GL_ONE /
		// GL_ONE_MINUS_SRC_ALPHA blend; (1, 0.5, 0, 0.5) becomes (0.5, 0.25, 0, 0.5).
		if(mOpacityModifyRGB) {
			float a = mDisplayedColor.a;
			this.applyColor(mDisplayedColor.r * a, mDisplayedColor.g * a, mDisplayedColor.b * a, a);
		} else {
			this.applyColor(mDisplayedColor);
		}
	}
}

package com.milarix.uiengine.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.base.UIObject;
import com.milarix.uiengine.base.UIReference;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISpriteBachelor;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.UIShaderCache;

import java.nio.FloatBuffer;

/**
 * The base class of grid.
 *
 */
public abstract class UIGridBase extends UIObject implements Disposable, UIReference {
	
	/**
	 * Whether grid is active.
	 */
	protected boolean mActive;
	
	/**
	 * Division of x-axis.
	 */
	protected int mGridNumX;
	
	/**
	 * Division of y-axis.
	 */
	protected int mGridNumY;
	
	/**
	 * The length of each division in x-axis.
	 */
	protected float mGridStepWidth;
	
	/**
	 * The length of each division in y-axis.
	 */
	protected float mGridStepHeight;
	
	/**
	 * The frame holding the result.
	 */
	protected FrameBuffer mFrameBuffer;
	
	/**
	 * Saved clear color, restored after rendering into the frame buffer.
	 */
	protected FloatBuffer mOldClearColor = BufferUtils.newFloatBuffer(16);
	
	/**
	 * Whether output is flipped vertically.
	 */
	protected boolean mIsTextureFlipped;
	
	/**
	 * Number of reuse. Must be cleared after used.
	 */
	protected int mReuseGrid;

	/**
	 * Original projection matrix. Must be restored after used.
	 */
	protected final Matrix4 mOldProjection = new Matrix4();
	
	/**
	 * The projection matrix used by this grid.
	 */
	protected final Matrix4 mNewProjection = new Matrix4();
	
	/**
	 * Shader program used to render the grid.
	 */
	protected ShaderProgram mShaderProgram;
	
	/**
	 * The width of original target node, which this grid is working on.
	 */
	protected float mTargetWidth;
	
	/**
	 * The height of original target node, which this grid is working on.
	 */
	protected float mTargetHeight;
	
	/**
	 * Original "Ignore anchor point for position" of the target node.
	 */
	protected boolean mTargetIgnoreAnchorPointForPosition;
	
	/**
	 * Original anchor X of the target node.
	 */
	protected float mTargetAnchorPointX;
	
	/**
	 * Original anchor Y of the target node.
	 */
	protected float mTargetAnchorPointY;
	
	/**
	 * Original scale X of the target node.
	 */
	protected float mTargetScaleX;
	
	/**
	 * Original scale Y of the target node.
	 */
	protected float mTargetScaleY;
	
	/**
	 * Original position X of the target node.
	 */
	protected float mTargetPositionX;
	
	/**
	 * Original position Y of the target node.
	 */
	protected float mTargetPositionY;
	
	/**
	 * Whether this grid has been configured with a custom frame buffer.
	 */
	protected boolean mCustomFrameBuffer;
	
	/**
	 * Default constructor.
	 */
	protected UIGridBase() {
	}
	
	/**
	 * Constructor.
	 * 
	 * @param target The target node.
	 * @param gridWidth The width of the grid.
	 * @param gridHeight The height of the grid.
	 * @param gridNumX Division of x-axis.
	 * @param gridNumY Division of y-axis.
	 * @param isTextureFlipped Whether output is flipped vertically.
	 */
	protected UIGridBase(UINode target, float gridWidth, float gridHeight, int gridNumX, int gridNumY, boolean isTextureFlipped) {
		initWithNode(target, gridWidth, gridHeight, gridNumX, gridNumY, isTextureFlipped);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param target The target node.
	 * @param gridNumX Division of x-axis.
	 * @param gridNumY Division of y-axis.
	 */
	protected UIGridBase(UINode target, int gridNumX, int gridNumY) {
		this(target, gridNumX, gridNumY, false);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param target The target node.
	 * @param gridNumX Division of x-axis.
	 * @param gridNumY Division of y-axis.
	 * @param isTextureFlipped Whether output is flipped vertically.
	 */
	protected UIGridBase(UINode target, int gridNumX, int gridNumY, boolean isTextureFlipped) {
		initWithNode(target, gridNumX, gridNumY, isTextureFlipped);
	}
	
	/*
	 * 同纹理复用，下一个Grid可以从一个Grid的framebuffer中获取。
	 */
	protected UIGridBase(UINode node, int gridWidth, int gridHeight, boolean isTextureFlipped, FrameBuffer fromBuffer) {
		// Set before initWithNode so the shared buffer is kept, marked custom and never disposed
		// here. gridWidth and gridHeight are passed on as the division counts.
		mFrameBuffer = fromBuffer;
		initWithNode(node, gridWidth, gridHeight, isTextureFlipped);
	}
	
	/**
	 * After the target node is rendered, restore the projection, and render the grid.
	 * 
	 * @param target The target node.
	 * @see #restoreProjection(UINode)
	 * @see #render()
	 */
	public void afterRender(UINode target) {
		// Undoes beforeRender in reverse order. First the buffer ends, then the clear color comes
		// back, then the matrix pushed there is popped. The node's own state is restored last.
		if (mFrameBuffer != null) {
			mFrameBuffer.end();
			Gdx.gl20.glClearColor(mOldClearColor.get(0), mOldClearColor.get(1), mOldClearColor.get(2), mOldClearColor.get(3));
			
			// framebuffer绘制完毕后，恢复OpenGL矩阵状态！
			UIGLMatrix.glPopMatrix();
			restoreProjection(target);
			
			mFrameBuffer.getColorBufferTexture().bind();
		}
		else {
			// Sprite targets have no frame buffer, so their own texture is bound for render().
			if (target instanceof UISpriteBachelor) {
				((UISpriteBachelor) target).getTexture().bind();
			}
		}
		
		render();
	}

	/**
	 * Before rendering target node, set the projection. Set the frame to inside the node's bounding box, then center it.
	 * 
	 * @param target The target node.
	 * @see #updateProjection(UINode)
	 */
	public void beforeRender(UINode target) {
		if (mFrameBuffer != null) {
			// framebuffer开始接管绘制之前，由于framebuffer实际上是独立于当前配置的OpenGL的，需要先重置矩阵状态！重置为单位矩阵！
			UIGLMatrix.glPushMatrix();
			UIGLMatrix.glLoadIdentity();
			
			// Update projection stuff
			updateProjection(target);
			
			// 开启framebuffer！
			mFrameBuffer.begin();
			
			// Save the current clear color.
			mOldClearColor.position(0);
			mOldClearColor.limit(16);
			Gdx.gl20.glGetFloatv(GL20.GL_COLOR_CLEAR_VALUE, mOldClearColor);
			// Transparent black, so pixels the node leaves untouched contribute nothing under
			// premultiplied blending.
			Gdx.gl20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	
			// Clear the color buffer, and depth buffer.
			Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		}
	}
	
	/**
	 * Calculate the vertex points of the grid. Must be run once after {@link #initWithNode(UINode, float, float, int, int, boolean)}.
	 * 
	 * @see #initWithNode(UINode, float, float, int, int, boolean)
	 */
	protected abstract void calculateVertexPoints();
	
	@Override
	public void dispose() {
		// framebuffer will be disoposed if it's created here, otherwise, it must be disoposed by user manually.
		if (mFrameBuffer != null){
			// Buffers supplied by the caller, and the null sprite case, are marked custom and left
			// for their owner.
			if(!mCustomFrameBuffer) {
				mFrameBuffer.dispose();
			}
			mFrameBuffer = null;
		}
		
		mOldClearColor = null;
		mShaderProgram = null;
		
		super.dispose();
	}

	/**
	 * Get the division as a Vector2.
	 * 
	 * @param out The output.
	 * @see #getGridNumX()
	 * @see #getGridNumY()
	 */
	public void getGridNum(Vector2 out) {
		out.set(mGridNumX, mGridNumY);
	}

	/**
	 * Get the division of x-axis.
	 * 
	 * @see #getGridNum(Vector2)
	 * @see #getGridNumY()
	 */
	public int getGridNumX() {
		return mGridNumX;
	}

	/**
	 * Get the division of y-axis.
	 * 
	 * @see #getGridNum(Vector2)
	 * @see #getGridNumX()
	 */
	public int getGridNumY() {
		return mGridNumY;
	}
	
	/**
	 * Get the length of each division as a Vector2.
	 * 
	 * @param out The output.
	 * @see #getGridStepWidth()
	 * @see #getGridStepHeight()
	 */
	public void getGridStep(Vector2 out) {
		out.set(mGridStepWidth, mGridStepHeight);
	}
	
	/**
	 * Get the length of each division in y-axis.
	 * 
	 * @see #getGridStep(Vector2)
	 * @see #getGridStepWidth()
	 */
	public float getGridStepHeight() {
		return mGridStepHeight;
	}
	
	/**
	 * Get the length of each division in x-axis.
	 * 
	 * @see #getGridStep(Vector2)
	 * @see #getGridStepHeight()
	 */
	public float getGridStepWidth() {
		return mGridStepWidth;
	}
	
	/**
	 * Get the number of reuse.
	 * 
	 * @see #setReuseGrid(int)
	 */
	public int getReuseGrid() {
		return mReuseGrid;
	}
	
	/**
	 * Initialize the grid by node.
	 * 
	 * @param target The target node.
	 * @param gridWidth The width of the grid.
	 * @param gridHeight The height of the grid.
	 * @param gridNumX The division of x-axis.
	 * @param gridNumY The division of y-axis.
	 * @param isTextureFlipped Whether output is flipped vertically.
	 * @return {@code true} if success; otherwise, {@code false}.
	 */
	protected boolean initWithNode(UINode target, float gridWidth, float gridHeight, int gridNumX, int gridNumY, boolean isTextureFlipped) {
		mActive = false;
		
		mReuseGrid = 0;

		this.mGridNumX = gridNumX;
		this.mGridNumY = gridNumY;
		
		mTargetWidth = target.getWidth();
		mTargetHeight = target.getHeight();
		this.mIsTextureFlipped = isTextureFlipped;
		
		// The steps come from the target size, not gridWidth or gridHeight, which only size the
		// frame buffer. A zero division count gives an infinite step.
		mGridStepWidth = mTargetWidth / gridNumX;
		mGridStepHeight = mTargetHeight / gridNumY;
		
		// Only initialize the buffer if it hasn't been configured by user.
		if (target instanceof UISpriteBachelor) {
			// Sprite nodes are rendered from their own texture, without a frame buffer.
			mFrameBuffer = null;
			// Marked custom so dispose() never touches a buffer. The flip is forced on, which
			// setTextureFlipped can later undo.
			mCustomFrameBuffer = true;
			this.mIsTextureFlipped = true;
		} else if (mFrameBuffer == null) {
			mCustomFrameBuffer = false;
			// Sizes are rounded up, so a 99.2-wide grid gets a 100-pixel buffer.
			mFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) Math.ceil(gridWidth), (int) Math.ceil(gridHeight), false);
		} else {
			mCustomFrameBuffer = true;
		}
		
		mShaderProgram = UIShaderCache.getInstance().getShaderPorgram("ShaderPositionTexture");
		
		// When reached from a superclass constructor, this runs before the subclass's field
		// initializers, so any initializer on the fields it fills would overwrite them.
		calculateVertexPoints();
		
		autorelease();
		
		return true;
	}
	
	/**
	 * Initialize the grid by node.
	 * 
	 * @param target The target node.
	 * @param gridNumX The division of x-axis.
	 * @param gridNumY The division of y-axis.
	 * @param isTextureFlipped Whether output is flipped vertically.
	 * @return {@code true} if success; otherwise, {@code false}.
	 * @see #initWithNode(UINode, float, float, int, int, boolean)
	 */
	protected boolean initWithNode(UINode target, int gridNumX, int gridNumY, boolean isTextureFlipped) {
		Vector2 targetSize = new Vector2();
		target.getSize(targetSize);
		return initWithNode(target, targetSize.x, targetSize.y, gridNumX, gridNumY, isTextureFlipped);
	}
	
	/**
	 * Whether the grid is active.
	 * 
	 * @see #setActive(boolean)
	 */
	public boolean isActive(){
		return mActive;
	}
	
	/**
	 * Return {@code true} if the texture will be flipped vertical; otherwise, return {@code false}.
	 * 
	 * @see #setTextureFlipped(boolean)
	 */
	public boolean isTextureFlipped() {
		return mIsTextureFlipped;
	}
	
	/**
	 * Must implement this method and define the render behaviour.
	 */
	public abstract void render();
	
	/**
	 * Restore the node's properties after {@link #updateProjection(UINode)}.
	 * 
	 * @param target The target node.
	 * @see #updateProjection(UINode)
	 */
	public void restoreProjection(UINode target) {
		// restore to user set
		target.ignoreAnchorPointForPosition(mTargetIgnoreAnchorPointForPosition);
		target.setAnchorPoint(mTargetAnchorPointX, mTargetAnchorPointY);
		target.setPosition(mTargetPositionX, mTargetPositionY);
		target.setScale(mTargetScaleX, mTargetScaleY);
		target.transform();
		
		// restore to original
		UIStage.getInstance().getUISpriteBatch().setProjectionMatrix(mOldProjection);

		// Reapplies the node's visual 3D transform onto the matrix popped back in afterRender.
		if (target.isTransformVisual3DDirty()) {
			float originX = target.getOriginX();
			float originY = target.getOriginY();
			float originZ = target.getOriginZ();

			boolean hasOrigin = originX != 0.0f || originY != 0.0f || originZ != 0.0f;

			// 应用视觉变形的变换。
			Matrix4 visual3D = target.getTransformVisual3D();

			// Translate to the origin, apply, translate back, so the matrix acts about the node's
			// origin. The translations are skipped when the origin is zero.
			if (hasOrigin) {
				UIGLMatrix.glTranslate(originX, originY, originZ);
			}

			UIGLMatrix.glMultMatrix(visual3D);

			if (hasOrigin) {
				UIGLMatrix.glTranslate(-originX, -originY, -originZ);
			}
		}
	}
	
	/**
	 * Must implement this method and define the reuse behaviour.
	 */
	public abstract void reuse();
	
	/**
	 * Set whether the grid is active.
	 * 
	 * @param isActive {@code true} if the grid is active; otherwise, {@code false}.
	 * @see #isActive()
	 */
	public void setActive(boolean isActive) {
		this.mActive = isActive;
	}

	/**
	 * Set the division.
	 * 
	 * @param gridNumX X.
	 * @param gridNumY Y.
	 * @see #getGridNum(Vector2)
	 * @see #setGridNumX(int)
	 * @see #setGridNumY(int)
	 */
	public void setGridNum(int gridNumX, int gridNumY) {
		// Only the counts change. The vertex arrays and mesh keep their old size until
		// calculateVertexPoints runs again.
		this.mGridNumX = gridNumX;
		this.mGridNumY = gridNumY;
	}
	
	/**
	 * Set the division of x-axis.
	 * 
	 * @param gridNumX
	 * @see #setGridNum(int, int)
	 * @see #setGridNumY(int)
	 */
	public void setGridNumX(int gridNumX) {
		this.mGridNumX = gridNumX;
	}
	
	/**
	 * Set the division of y-axis.
	 * 
	 * @param gridNumY
	 * @see #setGridNum(int, int)
	 * @see #setGridNumX(int)
	 */
	public void setGridNumY(int gridNumY) {
		this.mGridNumY = gridNumY;
	}
	
	/**
	 * Set the length of each division.
	 * 
	 * @param gridStepWidth The length of each division in x-axis.
	 * @param gridStepHeight The length of each division in y-axis.
	 */
	public void setGridStep(float gridStepWidth, float gridStepHeight) {
		this.mGridStepWidth = gridStepWidth;
		this.mGridStepHeight = gridStepHeight;
	}
	
	/**
	 * Set the length of each division in y-axis.
	 * 
	 * @param gridStepHeight
	 */
	public void setGridStepHeight(float gridStepHeight) {
		this.mGridStepHeight = gridStepHeight;
	}
	
	/**
	 * Set the length of each division in x-axis.
	 * 
	 * @param gridStepWidth
	 */
	public void setGridStepWidth(float gridStepWidth) {
		this.mGridStepWidth = gridStepWidth;
	}
	
	/**
	 * Set the reuse count.
	 * 
	 * @param reuseGrid
	 */
	public void setReuseGrid(int reuseGrid) {
		this.mReuseGrid = reuseGrid;
	}
	
	/**
	 * Set whether the output is flipped vertical, recalculating the vertex points if it changes.
	 * 
	 * @param isTextureFlipped {@code true} or {@code false}.
	 * @see #isTextureFlipped()
	 */
	public void setTextureFlipped(boolean isTextureFlipped) {
		if (this.mIsTextureFlipped != isTextureFlipped) {
			this.mIsTextureFlipped = isTextureFlipped;
			
			// Rebuilds the vertices, so any deformation in mTransformedVertices and
			// mOriginalVertices is lost.
			calculateVertexPoints();
		}
	}

	/**
	 * Update projection. Set the frame to inside the node's bounding box, then center it.
	 * 
	 * @param target The target node.
	 * @see #restoreProjection(UINode)
	 */
	protected void updateProjection(UINode target) {
		UISpriteBatch uiBatch = UIStage.getInstance().getUISpriteBatch();
		mOldProjection.set(uiBatch.getProjectionMatrix());

		// The buffer sees exactly the node's box, from (0, 0) to (width, height).
		mNewProjection.setToOrtho2D(0.0f, 0.0f, mTargetWidth, mTargetHeight);
		uiBatch.setProjectionMatrix(mNewProjection);
		
		// To make the drawing quad is the same as the node's volume.
		// Save the node's current state.
		mTargetIgnoreAnchorPointForPosition = target.isIgnoreAnchorPointForPosition();
		mTargetAnchorPointX = target.getAnchorPointX();
		mTargetAnchorPointY = target.getAnchorPointY();

		mTargetPositionX = target.getX();
		mTargetPositionY = target.getY();

		mTargetScaleX = target.getScaleX();
		mTargetScaleY = target.getScaleY();

		// Update ignoreAnchorPointForPosition
		target.ignoreAnchorPointForPosition(false);
		// Centre anchor at the box centre with scale 1 makes the node cover the box exactly. For
		// 200 x 100 the position is (100, 50).
		target.setAnchorPoint(0.5f, 0.5f);
		target.setPosition(mTargetWidth / 2.0f, mTargetHeight / 2.0f);
		target.setScale(1.0f);
	}
}

/*
 * A scene-graph node built on the libGDX Actor. It keeps its own parent and child list, an origin
 * tied to an anchor, z values, skew, cascading color, a cached 2D affine transform and an optional
 * 3D matrix. Setters that move, scale, rotate, skew or resize mark the cached node-to-parent
 * matrix and its inverse dirty, and nodeToParentTransform rebuilds them on demand. World
 * conversions chain that matrix through every ancestor. visit draws recursively, sorting children
 * by z and then by arrival order, and onEnter/onExit drive pausing of this node's timers and
 * actions in the shared scheduler and action manager.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.actions.UIActionManager;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.base.UICopying;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.grid.UIGridBase;
import com.milarix.uiengine.math.UIAffineTransform;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.scheduler.UIScheduler;
import com.milarix.uiengine.scheduler.UITimerTask;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.utils.UIUserData;

import java.util.ArrayList;

/**
 * Base class for all UI classes.
 */
public class UINode extends Actor implements Disposable, UICopying, Cloneable {

	/**
	 * Invalid tag.
	 */
	public static final int INVALID_TAG = -1;

	/** 调度管理器 */
	protected UIScheduler mScheduler;

	/** 动作管理器 */
	protected UIActionManager mActionManager;

	/* 子节点的加入顺序计数 */
	private static int orderOfArrivalCounter = 1;
	/* 用于GridBase3D */
	protected UIGridBase mGrid;

	/** 着色器程序 */
	protected ShaderProgram mShaderProgram;
	
	/**
	 * Widget的Z轴坐标
	 */
	protected float mVertexZ;
	
	/**
	 * Widget的Z向原点
	 */
	protected float mOriginZ;
	
	/**
	 * Widget的Z向锚点
	 */
	protected float mAnchorPointZ;
	
	/**
	 * Widget的三维范围
	 */
	protected float mDepth;

	/** The skew angle of the widget in degrees. */
	protected float mSkewX;
	/**
	 * Skew angles in degrees, together with mSkewX. nodeToParentTransform uses the tangent of
	 * each, so an angle of 45 shears by a factor of 1 along that axis.
	 */
	protected float mSkewY;

	/**
	 * When true, visit clips drawing to mClippingRect, or to the node's own bounds while that
	 * rectangle has a negative width or height.
	 */
	protected boolean mClippingToBounds;
	
	/** 锚点 */
	protected float mAnchorPointX;
	/**
	 * The anchor is a fraction of the size, and the 2D origin is kept equal to anchor times size.
	 * For example, anchor 0.5 on a width of 200 gives origin x 100. The anchor, origin and size
	 * setters each restore this link from their side.
	 */
	protected float mAnchorPointY;
	/**
	 * When true, nodeToParentTransform adds the origin back to the position, so the node's local
	 * (0,0) lands on (x, y) instead of its origin.
	 */
	protected boolean mIgnoreAnchorPointForPosition;
	/**
	 * Opacity cascade flag, true by default. updateDisplayedColor reads it, and so does each
	 * child's updateCascadeColor.
	 */
	protected boolean mCascadeOpacityEnabled;
	/**
	 * Clip area in local coordinates. A negative width or height means the node's own
	 * 0,0,width,height bounds are used. setClippingToBounds resets it to all -1.
	 */
	protected final Rectangle mClippingRect;
	/**
	 * When true and the grid is active, visit lets the grid render in place of drawing this node
	 * and its children.
	 */
	private boolean onlyGridRender;
	
	/** 节点颜色 */
	protected final Color mRealColor;
	/**
	 * mRealColor is the color set on this node. mDisplayedColor is that color multiplied by the
	 * parent's cascaded color, clamped to 0..1.
	 */
	protected final Color mDisplayedColor;
	/**
	 * Scratch color reused by the cascade methods. Its contents only hold meaning during a single
	 * call.
	 */
	protected final Color mTempColor;
	
	/** 节点层级 */
	protected ArrayList<UINode> mChildren;
	/**
	 * Parent in this tree. addChild sets it; detach, remove-all and dispose clear it.
	 */
	protected UINode mParent;
	
	/**
	 * User tag, INVALID_TAG by default. getChildByTag and removeChildByTag match on it.
	 */
	protected int mUserTag;
	/**
	 * Draw order among siblings. Children with a value below 0 are drawn before this node's
	 * onRender, and the rest after it.
	 */
	protected int mZOrder;
	/**
	 * Tie-breaker for equal mZOrder, taken from the static counter, so later additions or reorders
	 * sort after earlier ones.
	 */
	protected int mOrderOfArrival;
	/**
	 * True between onEnter and onExit. While it is false, new actions and timers are added in the
	 * paused state.
	 */
	protected boolean mRunning;
	/** Whether of not the Node has finished transition (when using Scene Transitions) */
	protected boolean mTransitionFinished;
	/**
	 * Color cascade flag, true by default. It decides whether children inherit this node's
	 * displayed RGB.
	 */
	protected boolean mCascadeColorEnabled;
	/**
	 * Set when a child is appended or reordered. sortAllChildren only sorts while it is true, and
	 * clears it afterwards.
	 */
	protected boolean mReorderChildDirty;
	
	/** 节点变换 */
	protected boolean mTransformDirty;
	/**
	 * mTransformDirty guards mTransform and mInverseDirty guards mInverse. Every 2D transform
	 * setter raises both, and each flag is cleared only by the method that rebuilds its matrix.
	 */
	protected boolean mInverseDirty;
	/**
	 * Cached node-to-parent matrix, rebuilt by nodeToParentTransform. Callers receive this same
	 * instance and see it change on the next rebuild.
	 */
	protected final UIAffineTransform mTransform;
	/**
	 * Cached inverse of mTransform, rebuilt only by parentToNodeTransform.
	 */
	protected final UIAffineTransform mInverse;
	/**
	 * Extra transform concatenated last in nodeToParentTransform. It stays null until
	 * setAdditionalTransform first creates it.
	 */
	protected UIAffineTransform mAdditionalTransform;
	/**
	 * Raised by setAdditionalTransform and cleared when nodeToParentTransform folds the extra
	 * transform in.
	 */
	protected boolean mAdditionalTransformDirty;
	
	/**
	 * Result holders for nodeToWorldTransform and worldToNodeTransform. Each call overwrites them,
	 * so a returned value is only good until the next call.
	 */
	protected final UIAffineTransform mNode2WorldTransform;
	protected final UIAffineTransform mWorld2NodeTransform;
	protected UIUserData mUserData;
	protected Object mFrameProperty;
	/**
	 * Int-keyed property map, created on first use. setAttachProperty drops it again when it
	 * becomes empty.
	 */
	protected IntMap<Object> mAttachProps;
	/**
	 * Set once dispose has run, so later dispose calls do nothing.
	 */
	protected boolean mDisposed;
	
	/** 节点变换，二维/三维扩展 */
	protected static final float[] sAffineTransformMatrix = new float[16];
	/**
	 * Extra 3D matrix that transform() applies around the origin after the 2D matrix.
	 */
	protected final Matrix4 mVisual3DTransformMatrix;
	/**
	 * Works as an "enabled" flag. The 3D setters raise it, disableTransformVisual3D clears it, and
	 * transform() reads it without clearing it.
	 */
	protected boolean mVisual3DTransformDirty;

	/**
	 * Constructor.
	 */
	public UINode() {
		mCascadeOpacityEnabled = true;
		mAnchorPointX = 0.0f;
		mAnchorPointY = 0.0f;
		mIgnoreAnchorPointForPosition = false;
		mClippingToBounds = false;
		// Both colors start white, so a fresh node multiplies its children's colors by 1 and
		// changes nothing.
		mRealColor = new Color().set(Color.WHITE);
		mDisplayedColor = new Color().set(Color.WHITE);
		mTempColor = new Color();
		mClippingRect = new Rectangle();
		mUserTag = INVALID_TAG;
		mZOrder = 0;
		mCascadeColorEnabled = true;
		mReorderChildDirty = false;
		// Both caches start dirty, so the first request builds them from the actor's initial
		// values.
		mTransformDirty = true;
		mInverseDirty = true;
		mTransform = UIAffineTransform.affineTransformMakeIdentity();
		mInverse = UIAffineTransform.affineTransformMakeIdentity();
		mNode2WorldTransform = UIAffineTransform.affineTransformMakeIdentity();
		mWorld2NodeTransform = UIAffineTransform.affineTransformMakeIdentity();
		mVisual3DTransformMatrix = new Matrix4();
		mAdditionalTransformDirty = false;
		mVisual3DTransformDirty = false;
		// The child list is created lazily by addChild. Null means no child has been added yet, or
		// the node was disposed.
		mChildren = null;
		mGrid = null;
		mShaderProgram = null;
		// Every node takes its scheduler and action manager from the object returned by
		// UIStage.getInstance().
		UIStage stage = UIStage.getInstance();
		mScheduler = stage.getScheduler();
		mActionManager = stage.getActionManager();
	}

	/**
	 * 创建子节点列表
	 */
	private void createChildList () {
		// Lazily allocated list with a small initial capacity of 4.
		mChildren = new ArrayList<UINode>(4);
	}

	public void addChild (UINode child) {
		// Uses the child's current zOrder and name, so values set on the child before adding are
		// kept.
		this.addChild(child, child.getZOrder(), child.getName());
	}

	public void addChild (UINode child, int zOrder) {
		this.addChild(child, zOrder, child.getName());
	}

	public void addChild (UINode child, int zOrder, String name) {
		if (child == null) {
			throw(new UIRuntimeException("Argument must be non-nil"));
		}
		
		// A node can have only one parent, so it must be removed from the old parent before being
		// added here.
		if (child.getParentNode() != null) {
			throw(new UIRuntimeException("Child already added. It can't be added again"));
		}
		
		if (mChildren == null) {
			createChildList();
		}
		
		// Appends the child and marks the list for sorting. The real z placement happens at the
		// next visit, through sortAllChildren.
		insertChild(child, zOrder);
		
		child.setName(name);
		child.setParentNode(this);
		// Each add takes a new, larger arrival number from the static counter. sortAllChildren
		// uses it to keep equal-z children in the order they were added.
		child.setOrderOfArrival(orderOfArrivalCounter++);
		
		// A child added to a running parent is entered at once, and also resumed if the parent has
		// finished its transition. This brings it to the state its parent reached before the child
		// joined.
		if (mRunning) {
			child.onEnter();
			// 因为后添加的Node的暂停和恢复不能控制，所以后添加的Node需要判断状态。例如，父Component设置了resume，子Component应该是resume
			if (mTransitionFinished) {
				child.onResume();
			}
		}
		if (mCascadeColorEnabled || mCascadeOpacityEnabled) {
			// Recomputes this node's displayed color from its parent and pushes it down to every
			// child, including the new one, so the child shows the cascaded color right away.
			updateCascadeColor();
		}
		
		childrenChanged();
	}
	
	/**
	 * 在渲染子节点和自身前调用
	 */
	public void beforeRender() {
		
	}
	
	/**
	 * 在渲染子节点和自身后调用
	 */
	public void afterRender() {
		
	}
	
	protected void childrenChanged () {

	}

	public void cleanup () {
		// Stops actions and timers for this node and, recursively, for all descendants. It neither
		// detaches anything nor changes the running state.
		stopAllActions();
		unscheduleAllTasks();
		if (mChildren != null && mChildren.size() > 0) {
			for (UINode child : mChildren) {
				child.cleanup();
			}
		}
	}

	@Override
	public boolean clipBegin() {
		// Clips to the node's own local bounds.
		return clipBegin(0, 0, getWidth(), getHeight());
	}

	@Override
	public boolean clipBegin(float x, float y, float width, float height) {
		// The rectangle comes from the libGDX pool. On success the ScissorStack keeps it and
		// clipEnd frees it after popping; on failure it is freed here.
		Rectangle clipRect = Pools.obtain(Rectangle.class);
		clipRect.x = x;
		clipRect.y = y;
		clipRect.width = width;
		clipRect.height = height;
		// The local rectangle is mapped through the whole ancestor chain before it is pushed.
		nodeToWorldTransform().rectApplyAffineTransform(clipRect);
		// pushScissors returns false when the intersected area is empty. visit then skips clipEnd,
		// so push and pop stay paired.
		if (ScissorStack.pushScissors(clipRect)) {
			return true;
		} else {
			Pools.free(clipRect);
			return false;
		}
	}

	@Override
	public void clipEnd() {
		// Must only follow a clipBegin that returned true, because it pops and frees whatever
		// rectangle is on top.
		Rectangle clipRect = ScissorStack.popScissors();
		Pools.free(clipRect);
	}
	
	/**
	 * 实现克隆
	 */
	@Override
	public UINode clone() {
		// With a null zone this class's copyWithZone builds a new UINode. Subclasses that override
		// copyWithZone decide the copy's type.
		return (UINode) copyWithZone(null);
	}
	
	public void convertParentToNodeSpace (Vector2 parentPoint) {
		// Uses the cached inverse from parentToNodeTransform. The world versions below rebuild and
		// invert the full ancestor chain on every call.
		parentToNodeTransform().applyAffineTransform(parentPoint);
	}

	public void convertParentToNodeSpace (float[] parentPoint) {
		parentToNodeTransform().applyAffineTransform(parentPoint);
	}

	public float[] convertParentToNodeSpace (float x, float y) {
		return parentToNodeTransform().applyAffineTransform(x, y);
	}

	public void convertToNodeSpace (Vector2 worldPoint) {
		// Applies the inverse of the full node-to-world chain, modifying the vector in place.
		worldToNodeTransform().applyAffineTransform(worldPoint);
	}

	public void convertToNodeSpace (float[] worldPoint) {
		worldToNodeTransform().applyAffineTransform(worldPoint);
	}

	public float[] convertToNodeSpace (float x, float y) {
		return worldToNodeTransform().applyAffineTransform(x, y);
	}
	
	/**
	 * World y is flipped against the height from Gdx.graphics.getHeight(); with a height of 800, world y
	 * 200 becomes 600.
	 */
	public void convertToWindowSpace(Vector2 nodePoint) {
		convertToWorldSpace(nodePoint);
		nodePoint.y = Gdx.graphics.getHeight() - nodePoint.y;
	}

	public void convertToWindowSpace(float[] nodePoint) {
		convertToWorldSpace(nodePoint);
		nodePoint[1] = Gdx.graphics.getHeight() - nodePoint[1];
	}

	public float[] convertToWindowSpace(float x, float y) {
		float[] nodePoint = convertToWorldSpace(x, y);
		nodePoint[1] = Gdx.graphics.getHeight() - nodePoint[1];
		return nodePoint;
	}

	public void convertToWorldSpace (Vector2 nodePoint) {
		// Maps a local point through this node's and every ancestor's node-to-parent matrix, in
		// place.
		nodeToWorldTransform().applyAffineTransform(nodePoint);
	}

	public void convertToWorldSpace (float[] nodePoint) {
		nodeToWorldTransform().applyAffineTransform(nodePoint);
	}

	public float[] convertToWorldSpace (float x, float y) {
		return nodeToWorldTransform().applyAffineTransform(x, y);
	}

	@Override
	public Object copyWithZone(UIZone zone) {
		// 使用ZONE优化copy
		UINode copy = null;
		// A zone that carries an object lets a subclass copy into its own instance while reusing
		// this method for the base fields.
		if (zone != null && zone.mCopyObject != null) {
			copy = (UINode) zone.mCopyObject;
		} else {
			copy = new UINode();
		}
		
		// getters/setters
		copy.setVisible(isVisible());
		copy.mIgnoreAnchorPointForPosition = mIgnoreAnchorPointForPosition;
		copy.mClippingToBounds = mClippingToBounds;
		copy.mCascadeColorEnabled = mCascadeColorEnabled;
		copy.mCascadeOpacityEnabled = mCascadeOpacityEnabled;
		
		copy.mReorderChildDirty = mReorderChildDirty;
		// The dirty flags are copied, but setPosition, setOrigin, setSize, setScale and
		// setRotation below mark the copy's transform dirty again anyway.
		copy.mTransformDirty = mTransformDirty;
		copy.mInverseDirty = mInverseDirty;
		copy.mAdditionalTransformDirty = mAdditionalTransformDirty;
		copy.mVisual3DTransformDirty = mVisual3DTransformDirty;
		
		copy.mZOrder = mZOrder;
		copy.mOrderOfArrival = mOrderOfArrival;
		
		copy.setTag(getTag());
		copy.setName(getName());
		// setOrigin runs while the copy may still have a different size, so the anchors it derives
		// are overwritten by the direct anchor assignments that follow. setSize then recomputes
		// the origin from those anchors and the copied size.
		copy.setPosition(getX(), getY(), mVertexZ);
		copy.setOrigin(getOriginX(), getOriginY(), mOriginZ);
		copy.mAnchorPointX = mAnchorPointX;
		copy.mAnchorPointY = mAnchorPointY;
		copy.mAnchorPointZ = mAnchorPointZ;
		copy.setSize(getWidth(), getHeight(), mDepth);
		copy.mSkewX = mSkewX;
		copy.mSkewY = mSkewY;
		copy.setScale(getScaleX(), getScaleY());
		copy.setRotation(getRotation());
		
		// The cached matrices are copied along with their flags, so a copy with clean flags can
		// use them without rebuilding.
		copy.mTransform.setValue(mTransform);
		copy.mInverse.setValue(mInverse);
		if (mAdditionalTransform != null) {
			if (copy.mAdditionalTransform == null) {
				copy.mAdditionalTransform = UIAffineTransform.affineTransformMakeIdentity();
			}
			copy.mAdditionalTransform.setValue(mAdditionalTransform);
		}
		copy.mVisual3DTransformMatrix.set(mVisual3DTransformMatrix);
		
		copy.mRealColor.set(mRealColor);
		copy.mDisplayedColor.set(mDisplayedColor);
		copy.mClippingRect.set(mClippingRect);
		// The shader, scheduler, action manager, user data, user object and frame property are
		// shared by reference with the copy.
		copy.mShaderProgram = mShaderProgram;
		copy.mScheduler = mScheduler;
		copy.mActionManager = mActionManager;
		copy.mUserData = mUserData;
		copy.setUserObject(getUserObject());
		copy.mFrameProperty = mFrameProperty;
		if (mAttachProps != null) {
			// The property map is new, but the values in it are shared with this node.
			copy.mAttachProps = new IntMap<Object>(mAttachProps.size);
			copy.mAttachProps.putAll(mAttachProps);
		}
		
		// copy children
		if (mChildren != null && mChildren.size() > 0) {
			for (UINode child : mChildren) {
				copy.addChild((UINode) child.copyWithZone(null));
			}
		}
		
		return copy;
	}

	/**
	 * Order matters here. The child is paused and exited while it still has its parent, then
	 * cleaned up, unparented and removed from the list. Callers must make sure mChildren holds the
	 * child.
	 */
	protected void detachChild (UINode child, boolean doCleanup) {
		// 执行离开停止方法
		if (mRunning) {
			child.onPause();
			child.onExit();
		}
		
		if (doCleanup) {
			child.cleanup();
		}
		// 回收设置
		child.setParentNode(null);

		mChildren.remove(child);
		
		childrenChanged();
	}

	protected void disableCascadeColor () {
		if (mChildren != null) {
			// Pushes white RGB together with this node's displayed alpha, so children keep
			// inheriting opacity but no longer the tint.
			mTempColor.set(1, 1, 1, mDisplayedColor.a);
			for (UINode child : mChildren) {
				child.updateDisplayedColor(mTempColor);
			}
		}
	}

	protected void disableCascadeOpacity () {
		if (mChildren != null) {
			// Pushes this node's displayed RGB with an alpha of 1, so children keep the tint but
			// no longer the fade.
			mTempColor.set(mDisplayedColor.r, mDisplayedColor.g, mDisplayedColor.b, 1);
			for (UINode child : mChildren) {
				child.updateDisplayedColor(mTempColor);
			}
		}
	}

	/**
	 * 取消三维转换矩阵
	 */
	public void disableTransformVisual3D() {
		// Resets the 3D matrix and lowers the flag, so transform() skips the 3D step until a 3D
		// setter runs again.
		mVisual3DTransformMatrix.idt();
		
		mVisual3DTransformDirty = false;
	}
	
	@Override
	public void dispose () {
		// The guard makes repeated dispose calls do nothing after the first one.
		if (!mDisposed) {
			// 清除Notifications
			UINotificationCenter.getInstance().removeAllObservers(this);
			
			// Action清理
			stopAllActions();
			// Once this reference and mScheduler are null, any later action or timer call on this
			// node finds no manager. dispose ends the node's use.
			mActionManager = null;
			// Scheduler清理
			unscheduleAllTasks();
			mScheduler = null;
			// Grid清理
			if (mGrid != null) {
				// Releases the reference that setGrid retained.
				mGrid.release();
				mGrid = null;
			}
			// Shader清理
			mShaderProgram = null;
			// UserData清理
			mUserData = null;
			// UserObject清理
			setUserObject(null);
			// FrameProperty清理
			mFrameProperty = null;
			// AttachProperty清理
			if (mAttachProps != null) {
				mAttachProps.clear();
				mAttachProps = null;
			}
			// 子Component清理
			if (mChildren != null && mChildren.size() > 0) {
				// A copy is walked: a child's dispose may take a sibling out (an open folder takes its
				// background out of the drag layer).
				for (UINode child : mChildren.toArray(new UINode[mChildren.size()])) {
					// The parent link is cleared before the child is disposed, so a
					// removeFromParent reached during that dispose finds no parent and leaves this
					// list alone.
					child.mParent = null;
					child.dispose();
				}
				mChildren.clear();
				mChildren = null;
			}
			// 变换属性清理
			mAdditionalTransform = null;
			// Resets the 3D matrix to identity. The flag is left as it is, since nothing draws a
			// disposed node through this path.
			mVisual3DTransformMatrix.idt();
			
			mDisposed = true;
		}
	}

	public UIAction getActionByName (String name) {
		return mActionManager.getActionByName(this, name);
	}

	public UIAction getActionByTag (int tag) {
		return mActionManager.getActionByTag(this, tag);
	}
	
	public UIActionManager getActionManager () {
		return mActionManager;
	}
	
	public Vector3 getAnchorPoint () {
		// Allocates a new vector on each call. The overloads that fill a caller's vector avoid the
		// allocation.
		Vector3 anchorPoint = new Vector3();
		anchorPoint.set(mAnchorPointX, mAnchorPointY, mAnchorPointZ);
		return anchorPoint;
	}

	public void getAnchorPoint (Vector2 point) {
		point.set(mAnchorPointX, mAnchorPointY);
	}
	
	public void getAnchorPoint(Vector3 point) {
		point.set(mAnchorPointX, mAnchorPointY, mAnchorPointZ);
	}

	public float getAnchorPointX () {
		return mAnchorPointX;
	}

	public float getAnchorPointY () {
		return mAnchorPointY;
	}

	public float getAnchorPointZ () {
		return mAnchorPointZ;
	}

	public Object getAttachProperty (int key) {
		// Returns null when no property map exists, without creating one.
		return mAttachProps == null ? null : mAttachProps.get(key);
	}

	public Object getAttachProperty (int key, Object def) {
		return mAttachProps == null ? def : mAttachProps.get(key, def);
	}

	public Rectangle getBoundingBox () {
		Rectangle boundingBox = new Rectangle();
		this.getBoundingBox(boundingBox);
		
		return boundingBox;
	}

	public void getBoundingBox (Rectangle box) {
		// Local, untransformed bounds starting at 0,0. The variants below map them through the
		// parent or world matrix.
		box.set(0, 0, getWidth(), getHeight());
	}

	public Rectangle getBoundingBoxRelativeToParent () {
		Rectangle boundingBox = getBoundingBox();
		// Maps the local bounds through the node-to-parent matrix, giving the box in the parent's
		// space.
		nodeToParentTransform().rectApplyAffineTransform(boundingBox);
		
		return boundingBox;
	}

	public void getBoundingBoxRelativeToParent (Rectangle rect) {
		getBoundingBox(rect);
		nodeToParentTransform().rectApplyAffineTransform(rect);
	}

	public Rectangle getBoundingBoxRelativeToWorld () {
		Rectangle boundingBox = getBoundingBox();
		nodeToWorldTransform().rectApplyAffineTransform(boundingBox);
		
		return boundingBox;
	}

	public void getBoundingBoxRelativeToWorld (Rectangle rect) {
		getBoundingBox(rect);
		nodeToWorldTransform().rectApplyAffineTransform(rect);
	}

	public UINode getChildAt (int index) {
		// Returns null when no list exists. An index outside the list throws, as ArrayList.get
		// does.
		return mChildren != null ? mChildren.get(index) : null;
	}

	public UINode getChildByName (String name) {
		if (mChildren != null) {
			for (UINode child : mChildren) {
				// Returns the first match in the current list order, which is z order after a
				// sort. A null name matches nothing.
				if (child.getName() != null && child.getName().equals(name)) {
					return child;
				}
			}
		}
		
		return null;
	}

	public UINode getChildByTag (int tag) {
		if (mChildren != null) {
			for (UINode child : mChildren) {
				if (child.mUserTag == tag) {
					return child;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the live list, or null. Changing it directly bypasses the parent links,
	 * running-state handling and dirty flags.
	 */
	public ArrayList<UINode> getChildren () {
		return mChildren;
	}

	public int getChildrenCount () {
		return mChildren != null ? mChildren.size() : 0;
	}

	/**
	 * Returns the live rectangle, so edits take effect at the next visit.
	 */
	public Rectangle getClippingRect () {
		return mClippingRect;
	}

	@Override
	public Color getColor () {
		// Returns the real color instance. Changing it directly skips the cascade update that
		// setColor performs.
		return mRealColor;
	}

	public float getDepth() {
		return mDepth;
	}

	public Color getDisplayedColor () {
		return mDisplayedColor;
	}

	public float getDisplayedOpacity () {
		// Alpha after multiplying by the parent's cascaded alpha, unlike getOpacity, which reads
		// the node's own value.
		return mDisplayedColor.a;
	}

	public UINode getFirstChild () {
		return mChildren != null && mChildren.size() > 0 ?
				mChildren.get(0) : null;
	}

	public Object getFrameProperty () {
		return mFrameProperty;
	}

	public UIGridBase getGrid () {
		return mGrid;
	}

	@Override
	public float getHeight() {
		return super.getHeight();
	}

	@Override
	public String getName() {
		return super.getName();
	}

	public int getNumberOfRunningActions () {
		return mActionManager.getNumberOfRunningActionsInTarget(this);
	}

	public float getOpacity () {
		return mRealColor.a;
	}
	
	protected int getOrderOfArrival () {
		return mOrderOfArrival;
	}

	public Vector3 getOrigin() {
		Vector3 origin = new Vector3();
		origin.set(getOriginX(), getOriginY(), mOriginZ);
		return origin;
	}

	public void getOrigin(Vector2 origin) {
		origin.set(getOriginX(), getOriginY());
	}

	public void getOrigin(Vector3 origin) {
		origin.set(getOriginX(), getOriginY(), mOriginZ);
	}

	@Override
	public float getOriginX() {
		return super.getOriginX();
	}

	@Override
	public float getOriginY() {
		return super.getOriginY();
	}

	public float getOriginZ() {
		return mOriginZ;
	}

	public UINode getParentNode () {
		return mParent;
	}

	public Vector3 getPosition () {
		Vector3 position = new Vector3();
		position.set(getX(), getY(), mVertexZ);
		
		return position;
	}
	
	public void getPosition(Vector2 position) {
		position.set(getX(), getY());
	}
	
	public void getPosition(Vector3 position) {
		position.set(getX(), getY(), getZ());
	}

	@Override
	public float getRight() {
		return super.getRight();
	}

	@Override
	public float getRotation() {
		return super.getRotation();
	}

	public float getScale () {
		// Throws unless both scale axes are exactly equal.
		if (getScaleX() != getScaleY()) {
			throw (new UIRuntimeException("getScale: ScaleX != ScaleY. Don't know which one to return"));
		}
		return super.getScaleX();
	}

	@Override
	public float getScaleX() {
		return super.getScaleX();
	}

	@Override
	public float getScaleY() {
		return super.getScaleY();
	}

	public UIScheduler getScheduler () {
		return mScheduler;
	}

	public ShaderProgram getShaderProgram () {
		return mShaderProgram;
	}
	
	public Vector3 getSize() {
		Vector3 size = new Vector3();
		size.set(getWidth(), getHeight(), mDepth);
		
		return size;
	}
	
	public void getSize(Vector2 size) {
		size.set(getWidth(), getHeight());
	}
	
	public void getSize(Vector3 size) {
		size.set(getWidth(), getHeight(), mDepth);
	}

	public float getSkewX () {
		return mSkewX;
	}
	
	public float getSkewY () {
		return mSkewY;
	}

	public int getTag () {
		return mUserTag;
	}

	@Override
	public float getTop() {
		return super.getTop();
	}

	public Matrix4 getTransformVisual3D() {
		return mVisual3DTransformMatrix;
	}

	public UIUserData getUserData () {
		return mUserData;
	}

	@Override
	public Object getUserObject() {
		return super.getUserObject();
	}

	@Override
	public float getWidth() {
		return super.getWidth();
	}

	@Override
	public float getX() {
		return super.getX();
	}

	@Override
	public float getY() {
		return super.getY();
	}

	public float getZ() {
		return mVertexZ;
	}

	public int getZOrder () {
		return mZOrder;
	}
	
	@Override
	public boolean hasParent () {
		return mParent != null;
	}

	public void ignoreAnchorPointForPosition(boolean newValue) {
		// Only a real change dirties the transform.
		if (newValue != mIgnoreAnchorPointForPosition) {
			mIgnoreAnchorPointForPosition = newValue;
			mInverseDirty = true;
			mTransformDirty = true;
		}
	}

	public int indexOfChild (UINode child) {
		return mChildren == null ? -1 : mChildren.indexOf(child);
	}
	
	/**
	 * 在ZOrder处插入新的Child
	 */
	protected void insertChild (UINode child, int z) {
		// Appends at the end, whatever z is. visit sorts the list before drawing.
		mReorderChildDirty = true;
		mChildren.add(child);
		child.setZOrderInternal(z);
	}
	
	@Override
	public boolean isAscendantOf (Actor other) {
		// Walks up from other through its parents. Because the walk starts at other itself, a node
		// counts as its own ascendant. An argument that is not a UINode fails the cast.
		UINode tempNode = (UINode) other;
		if (tempNode == null) {
			throw(new UIRuntimeException("Node cannot be null."));
		}
		for (; tempNode != null; tempNode = tempNode.getParentNode()) {
			if (tempNode == this) {
				return true;
			}
		}
		return false;
	}

	public boolean isCascadeColorEnabled () {
		return mCascadeColorEnabled;
	}

	public boolean isCascadeOpacityEnabled () {
		return mCascadeOpacityEnabled;
	}

	public boolean isChildVisitable (UINode child) {
		return true;
	}

	public boolean isClippingToBounds () {
		return mClippingToBounds;
	}

	@Override
	public boolean isDescendantOf (Actor other) {
		// Walks up from this node. Because the walk starts at this node, a node counts as its own
		// descendant.
		UINode tempNode = this;
		UINode targetNode = (UINode) other;
		if (targetNode == null) {
			throw(new UIRuntimeException("Node cannot be null."));
		}
		for (; tempNode != null; tempNode = tempNode.getParentNode()) {
			if (tempNode == targetNode) {
				return true;
			}
		}
		return false;
	}

	public boolean isDisposed () {
		return mDisposed;
	}
	
	public boolean isIgnoreAnchorPointForPosition() {
		return mIgnoreAnchorPointForPosition;
	}
	
	public boolean isOnlyGridRender() {
		return onlyGridRender;
	}
	
	public boolean isOpacityModifyRGB() {
		// Always false here, and the setter does nothing.
		return false;
	}
	
	public boolean isPointInside(float x, float y) {
		boolean isPointInside = false;
		// x and y are world coordinates. For example, a node at (100,50) with no rotation, scale
		// or origin and a size of 20 by 10 contains world (110,55), which maps to local (10,5).
		Vector2 point = Pools.obtain(Vector2.class).set(x, y);
		convertToNodeSpace(point);
		
		Rectangle boundingBox = Pools.obtain(Rectangle.class);
		boundingBox.set(0, 0, getWidth(), getHeight());
		isPointInside = boundingBox.contains(point.x, point.y);
		
		// Both pooled objects are returned before the method returns, on every path.
		Pools.free(point);
		Pools.free(boundingBox);
		return isPointInside;
	}
	
	public boolean isRunning() {
		return mRunning;
	}

	public boolean isScheduled (UITimerTask task) {
		return mScheduler.isScheduled(this, task);
	}

	public boolean isTransformVisual3DDirty() {
		return mVisual3DTransformDirty;
	}

	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	public boolean isVisibleFromRoot () {
		// A node without a parent, including a root, always reports false.
		if (!isVisible() || mParent == null) {
			return false;
		}
		for (UINode current = mParent; current != null; current = current.mParent) {
			if (!current.isVisible()) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public void moveBy (float dx, float dy) {
		super.moveBy(dx, dy);
		// Same dirty marking as every other 2D transform change.
		mInverseDirty = true;
		mTransformDirty = true;
	}

	public void moveBy (float dx, float dy, float dz) {
		super.moveBy(dx, dy);
		mVertexZ += dz;
		
		mInverseDirty = true;
		mTransformDirty = true;
	}

	public void moveBy(Vector2 delta) {
		this.moveBy(delta.x, delta.y);
	}

	public void moveBy(Vector3 delta) {
		this.moveBy(delta.x, delta.y, delta.z);
	}

	/**
	 * 自身节点坐标 --> 父节点坐标
	 * 
	 * @see #nodeToWorldTransform #parentToNodeTransform
	 */
	public UIAffineTransform nodeToParentTransform() {
		if (mTransformDirty) {
			float x = getX();
			float y = getY();
			
			float originX = getOriginX();
			float originY = getOriginY();
			if (mIgnoreAnchorPointForPosition) {
				x += originX;
				y += originY;
			}
			
			// Rotation values
			float cx = 1, sx = 0, cy = 1, sy = 0;
			float rotation = getRotation();
			if (rotation != 0) {
				// degrees to radians, clockwise
				float radians = rotation * -0.017453292f;
				float rotationCos = (float) Math.cos(radians);
				float rotationSin = (float) Math.sin(radians);
				cx = rotationCos;
				sx = rotationSin;
				cy = rotationCos;
				sy = rotationSin;
			}
			
			boolean needsSkewMatrix = (mSkewX != 0 || mSkewY != 0);
			
			// 如果不需要斜切矩阵，则使用一个公式更高效地执行所有操作。
			if (!needsSkewMatrix) {
				// Here a = cos·scaleX, b = sin·scaleX, c = -sin·scaleY and d = cos·scaleY. Points
				// map as x' = a·x + c·y + tx and y' = b·x + d·y + ty, the same form the origin
				// step below uses.
				float a = cy * getScaleX(), b = sy * getScaleX(), c = -sx * getScaleY(), d = cx * getScaleY();
				
				//  Firstly, process origin point
				if (originX != 0 || originY != 0) {
					// For example, with scale 2, no rotation, origin (10,5) and position (100,50),
					// tx = 100 - 20 = 80 and ty = 50 - 10 = 40. Local (10,5) therefore lands on
					// (100,50), making the origin the pivot placed on the position.
					x += a * -originX + c * -originY;
					y += b * -originX + d * -originY;
				}

				mTransform.setValue(a, b, c, d, x, y);
			} else {
				// Build Transform Matrix
				float a = cy * getScaleX(), b = sy * getScaleX(), c = -sx * getScaleY(), d = cx * getScaleY();

				mTransform.setValue(a, b, c, d, x, y);
				
				// The skew is held in a static scratch transform from UIAffineTransform. Its value
				// is copied back into mTransform at once, so nothing keeps it across calls.
				UIAffineTransform skew = UIAffineTransform.sAffineTransformTemp;
				// The tangent of the angle in degrees gives the shear factor, so skewX 45 gives 1
				// in the c slot.
				skew.setValue(1, (float) Math.tan(mSkewY * 0.017453292f), (float) Math.tan(mSkewX * 0.017453292f), 1, 0, 0);
				skew.affineTransformConcat(mTransform);
				mTransform.setValue(skew);
				
				// adjust anchor point
				if (originX != 0 || originY != 0) {
					mTransform.affineTransformTranslate(-originX, -originY);
				}
			}
			
			if (mAdditionalTransform != null) {
				// The additional transform is concatenated after the origin handling, so it acts
				// on the already built node matrix.
				mTransform.affineTransformConcat(mAdditionalTransform);
				mAdditionalTransformDirty = false;
			}
			
			mTransformDirty = false;
		}
		
		return mTransform;
	}

	/**
	 * 自身节点坐标 --> 世界坐标
	 */
	public UIAffineTransform nodeToWorldTransform() {
		// Each ancestor's own matrix is cached, but the product is rebuilt on every call.
		UIAffineTransform t = nodeToParentTransform();
		
		mNode2WorldTransform.setValue(t);
		for (UINode p = mParent; p != null; p = p.getParentNode()) {
			mNode2WorldTransform.affineTransformConcat(p.nodeToParentTransform());
		}
		return mNode2WorldTransform;
	}
	
	/**
	 * 通知,窗口大小改变
	 */
	public void noticeResize(int width, int height) {
		// 通知自己
		resize(width, height);
		
		// 通知子节点
		if (mChildren != null && mChildren.size() > 0) {
			int count = mChildren.size();
			for (int i = 0 ; i < count;i++) {
				UINode child = mChildren.get(i);
				// Calls resize on this node first, then on each descendant depth-first.
				child.noticeResize(width, height);
			}
		}
	}

	/**
	 * 节点进入运行状态：先通知子节点，再恢复自身的调度和动作。
	 */
	public void onEnter () {
		mTransitionFinished = false;

		// Children are entered before this node resumes and marks itself running, so during a
		// first entry a child sees its parent's isRunning still false.
		if (mChildren != null && mChildren.size() > 0) {
			for (UINode child : mChildren) {
				child.onEnter();
			}
		}
		
		resumeSchedulerAndActions();
		
		mRunning = true;
	}

	public void onExit () {
		// This node is paused and marked not running before its children exit, the reverse of
		// onEnter.
		pauseSchedulerAndActions();
		
		mRunning = false;

		if (mChildren != null && mChildren.size() > 0) {
			for (UINode child : mChildren) {
				child.onExit();
			}
		}
	}
	
	public void onPause() {
		// Only forwards the call to the children; the base node keeps no paused state of its own.
		if (mChildren != null && mChildren.size() > 0) {
			for (UINode child : mChildren) {
				child.onPause();
			}
		}
	}
	
	public void onRender(UISpriteBatch batch) {
		// override me
	}
	
	public void onResume() {
		// Marks the transition as finished, which addChild checks to resume children added later.
		mTransitionFinished = true;
		
		if (mChildren != null && mChildren.size() > 0) {
			for (UINode child : mChildren) {
				child.onResume();
			}
		}
	}
	
	/**
	 * 父节点坐标 --> 自身节点坐标
	 */
	public UIAffineTransform parentToNodeTransform () {
		// The inverse is rebuilt only after a 2D change, and it reads nodeToParentTransform so
		// that cache is refreshed first.
		if (mInverseDirty) {
			mInverse.setValue(nodeToParentTransform());
			mInverse.affineTransformInvert();
			mInverseDirty = false;
		}
		return mInverse;
	}

	public void pauseSchedulerAndActions () {
		mScheduler.pauseTarget(this);
		mActionManager.pauseTarget(this);
	}

	public void removeAllChildren () {
		this.removeAllChildrenWithCleanup(true);
	}

	public void removeAllChildrenWithCleanup (boolean cleanup) {
		// Unlike detachChild, the list is cleared once after the loop, so the loop can walk it
		// directly. childrenChanged fires once, and not at all when there were no children.
		if (mChildren != null && mChildren.size() > 0) {
			for (UINode child : mChildren) {
				if (mRunning) {
					child.onPause();
					child.onExit();
				}
				
				if (cleanup) {
					child.cleanup();
				}
				
				// 回收设置
				child.setParentNode(null);
			}
			
			mChildren.clear();
			childrenChanged();
		}
	}

	public void removeChild (UINode child) {
		this.removeChild(child, true);
	}

	public void removeChild (UINode child, boolean cleanup) {
		if (mChildren != null) {
			// A node that is not a child is ignored without error.
			if (mChildren.contains(child)) {
				detachChild(child, cleanup);
			}
		}
	}

	public void removeChildByName (String name) {
		this.removeChildByName(name, true);
	}

	public void removeChildByName (String name, boolean cleanup) {
		// A null name throws. A name with no matching child only logs a debug message.
		if (name == null) {
			throw(new UIRuntimeException("Invalid name."));
		}
		UINode child = getChildByName(name);
		if (child != null) {
			removeChild(child, cleanup);
		} else {
			Gdx.app.debug("Node", "RemoveChildByName: (name = " + name + ") child not found!");
		}
	}

	public void removeChildByTag (int tag) {
		this.removeChildByTag(tag, true);
	}

	public void removeChildByTag (int tag, boolean cleanup) {
		// INVALID_TAG throws, because unset children carry that tag.
		if (tag == INVALID_TAG) {
			throw (new UIRuntimeException("Invalid tag."));
		}

		UINode child = getChildByTag(tag);

		if (child != null) {
			removeChild(child, cleanup);
		} else {
			Gdx.app.debug("Node", "RemoveChildByTag: (tag = " + tag + ") child not found!");
		}
	}

	public void removeFromParent () {
		this.removeFromParentAndCleanup(true);
	}

	public void removeFromParentAndCleanup (boolean cleanup) {
		// Does nothing for a node without a parent.
		if (mParent != null) {
			mParent.removeChild(this, cleanup);
		}
	}

	protected void reorderChild (UINode child, int z) {
		// Marks the list for sorting, and the new arrival number places the child after its
		// equal-z siblings once it is sorted.
		mReorderChildDirty = true;
		
		child.setOrderOfArrival(orderOfArrivalCounter++);
		child.setZOrderInternal(z);
	}
	
	public void resize(int width, int height) {
		// override me
	}

	public void resumeSchedulerAndActions () {
		mScheduler.resumeTarget(this);
		mActionManager.resumeTarget(this);
	}
	
	@Override
	public void rotateBy (float rotate) {
		super.rotateBy(rotate);
		
		mInverseDirty = true;
		mTransformDirty = true;
	}

	public void rotateVisual3D(float axisX, float axisY, float axisZ, float radians) {
		// Accumulates on the existing 3D matrix, unlike the setTo variants, which replace it.
		mVisual3DTransformMatrix.rotate(axisX, axisY, axisZ, radians);
		
		mVisual3DTransformDirty = true;
	}
	
	public void rotateVisual3D(Quaternion quaternion) {
		mVisual3DTransformMatrix.rotate(quaternion);
		
		mVisual3DTransformDirty = true;
	}
	
	public void rotateVisual3D(Vector3 axis, float radians) {
		mVisual3DTransformMatrix.rotate(axis, radians);
		
		mVisual3DTransformDirty = true;
	}
	
	public void rotateXVisual3D(float radians) {
		mVisual3DTransformMatrix.rotate(1f, 0f, 0f, radians);
		
		mVisual3DTransformDirty = true;
	}
	
	public void rotateYVisual3D(float radians) {
		mVisual3DTransformMatrix.rotate(0f, 1f, 0f, radians);
		
		mVisual3DTransformDirty = true;
	}
	
	public void rotateZVisual3D(float radians) {
		mVisual3DTransformMatrix.rotate(0f, 0f, 1f, radians);
		
		mVisual3DTransformDirty = true;
	}

	public UIAction runAction (UIAction action) {
		if (action == null) {
			throw(new UIRuntimeException("Argument must be non-nil."));
		}
		// A node that is not running gets its action added paused, and onEnter resumes it.
		mActionManager.addAction(action, this, !mRunning);
		return action;
	}
	
	@Override
	public void scaleBy(float scale) {
		super.scaleBy(scale);
		
		mInverseDirty = true;
		mTransformDirty = true;
	}
	
	@Override
	public void scaleBy(float x, float y) {
		super.scaleBy(x, y);
		
		mInverseDirty = true;
		mTransformDirty = true;
	}
	
	public void scaleVisual3D(float scaleX, float scaleY, float scaleZ) {
		mVisual3DTransformMatrix.scale(scaleX, scaleY, scaleZ);
		
		mVisual3DTransformDirty = true;
	}
	
	public void scaleVisual3D(Vector3 scaleVector) {
		this.scaleVisual3D(scaleVector.x, scaleVector.y, scaleVector.z);
	}
	
	public void schedule (UITimerTask task) {
		this.schedule(task, 0.0f, UIScheduler.REPEAT_FOREVEER, 0.0f);
	}

	public void schedule (UITimerTask task, float interval) {
		this.schedule(task, interval, UIScheduler.REPEAT_FOREVEER, 0.0f);
	}

	public void schedule (UITimerTask task, float interval, int repeat, float delay) {
		// The last argument pauses the timer while the node is not running, mirroring runAction.
		mScheduler.scheduleTimer(task, this, interval, repeat, delay, !mRunning);
	}

	public void scheduleOnce (UITimerTask task, float delay) {
		// Passes a repeat of 0 with the given delay and an interval of 0.
		this.schedule(task, 0.0f, 0, delay);
	}

	public void setActionManager (UIActionManager manager) {
		// Actions are stopped in the old manager before switching, so none stay behind there
		// targeting this node.
		if (mActionManager != manager) {
			stopAllActions();
			mActionManager = manager;
		}
	}

	public void setAdditionalTransform (UIAffineTransform additionalTransform) {
		// The holder is created once and then reused; the argument's value is copied in.
		if (mAdditionalTransform == null) {
			mAdditionalTransform = UIAffineTransform.affineTransformMakeIdentity();
		}
		
		mAdditionalTransform.setValue(additionalTransform);
		mAdditionalTransformDirty = true;
		mInverseDirty = true;
		mTransformDirty = true;
	}

	public void setAnchorPoint (float x, float y) {
		if (x != mAnchorPointX || y != mAnchorPointY) {
			mAnchorPointX = x;
			mAnchorPointY = y;
			// Goes through the superclass setter, so this class's setOrigin does not recompute the
			// anchor from the origin. For example, width 200, height 100 and anchor (0.5,0.25)
			// give origin (100,25).
			super.setOrigin(getWidth() * mAnchorPointX, getHeight() * mAnchorPointY);
			mInverseDirty = true;
			mTransformDirty = true;
		}
	}
	
	public void setAnchorPoint(float x, float y, float z) {
		this.setAnchorPoint(x, y);
		this.setAnchorPointZ(z);
	}
	
	public void setAnchorPoint(Vector2 anchorPoint) {
		this.setAnchorPoint(anchorPoint.x, anchorPoint.y);
	}
	
	public void setAnchorPoint(Vector3 anchorPoint) {
		this.setAnchorPoint(anchorPoint.x, anchorPoint.y, anchorPoint.z);
	}

	public void setAnchorPointX (float x) {
		if (x != mAnchorPointX) {
			mAnchorPointX = x;
			super.setOriginX(getWidth() * mAnchorPointX);
			mInverseDirty = true;
			mTransformDirty = true;
		}
	}

	public void setAnchorPointY (float y) {
		if (y != mAnchorPointY) {
			mAnchorPointY = y;
			super.setOriginY(getHeight() * mAnchorPointY);
			mInverseDirty = true;
			mTransformDirty = true;
		}
	}

	public void setAnchorPointZ(float z) {
		if (z != mAnchorPointZ) {
			mAnchorPointZ = z;
			// Origin z follows as depth times anchor z, through setOriginZ.
			this.setOriginZ(mDepth * mAnchorPointZ);
		}
	}

	/**
	 * 属性关联，可扩展；value为null时移除该属性
	 */
	public void setAttachProperty (int key, Object value) {
		// A null value removes the key, and an empty map is dropped entirely.
		if (value == null) {
			if (mAttachProps != null) {
				mAttachProps.remove(key);
				if (mAttachProps.size == 0) {
					mAttachProps.clear();
					mAttachProps = null;
				}
			}
		} else {
			if (mAttachProps == null) {
				mAttachProps = new IntMap<Object>(4);
			}
			mAttachProps.put(key, value);
		}
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
		
		mInverseDirty = true;
		mTransformDirty = true;
	}

	/**
	 * false: 子Node只继承透明， 默认为true: 子Node继承父Node的颜色和透明度
	 */
	public void setCascadeColorEnabled (boolean enable) {
		if (enable != mCascadeColorEnabled) {
			mCascadeColorEnabled = enable;
			if (mCascadeColorEnabled) {
				// Turning cascading back on recomputes the colors from the parent down through
				// this subtree.
				updateCascadeColor();
			} else {
				disableCascadeColor();
			}
		}
	}

	/**
	 * false: 子Node只继承颜色， 默认为true: 子Node继承父Node的颜色和透明度
	 */
	public void setCascadeOpacityEnabled (boolean enable) {
		if (enable != mCascadeOpacityEnabled) {
			mCascadeOpacityEnabled = enable;
			if (mCascadeOpacityEnabled) {
				updateCascadeColor();
			} else {
				disableCascadeOpacity();
			}
		}
	}

	/**
	 * 设置UINode的裁剪区域；宽或高小于0时裁剪到0，0，width，height
	 */
	public void setClippingRect(float x, float y, float width, float height) {
		// Takes effect at the next visit when clipping is on. A negative width or height falls
		// back to the node's bounds.
		mClippingRect.set(x, y, width, height);
	}

	public void setClippingToBounds (boolean doClipping) {
		mClippingToBounds = doClipping;
		// Negative values select the node's own bounds until setClippingRect is called.
		mClippingRect.set(-1, -1, -1, -1);
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		// Both colors take the new value first. updateCascadeColor then replaces the displayed
		// color with real times the parent's cascaded color and pushes it down to the children.
		mRealColor.set(r, g, b, a);
		mDisplayedColor.set(r, g, b, a);
		updateCascadeColor();
	}

	@Override
	public void setColor(Color color) {
		this.setColor(color.r, color.g, color.b, color.a);
	}
	
	public void setDepth(float z) {
		if (z != mDepth) {
			mDepth = z;
			// sizeChanged recomputes the origin on all axes and dirties the transform.
			this.sizeChanged();
		}
	}

	/**
	 * 设置动画帧属性
	 */
	public void setFrameProperty (Object property) {
		mFrameProperty = property;
	}

	public void setGrid (UIGridBase grid) {
		// The new grid is retained before the old one is released, so passing the current grid
		// again does not drop its count to zero in between.
		if (grid != null) {
			grid.retain();
		}
		if (mGrid != null) {
			mGrid.release();
		}
		mGrid = grid;
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	public void setOnlyGridRender(boolean onlyGridRender) {
		this.onlyGridRender = onlyGridRender;
	}

	public void setOpacity (float opacity) {
		// Keeps the real RGB and goes through setColor, so the cascade runs.
		setColor(mRealColor.r, mRealColor.g, mRealColor.b, opacity);
	}

	public void setOpacityModifyRGB (boolean isOpacityModifyRGB) {
		// override me
	}

	protected void setOrderOfArrival (int orderOfArrival) {
		mOrderOfArrival = orderOfArrival;
	}

	@Override
	public void setOrigin(float originX, float originY) {
		// The anchor is rederived as origin divided by size; for example, width 200 with origin x
		// 50 gives anchor 0.25. A zero width makes the quotient infinite.
		if (originX != getOriginX() || originY != getOriginY()) {
			super.setOrigin(originX, originY);
			
			// 锚点同时调整
			mAnchorPointX = (float)((double)originX / (double)getWidth());
			mAnchorPointY = (float)((double)originY / (double)getHeight());
			
			mInverseDirty = true;
			mTransformDirty = true;
		}
	}

	public void setOrigin(float originX, float originY, float originZ) {
		this.setOrigin(originX, originY);
		this.setOriginZ(originZ);
	}
	
	public void setOrigin(Vector2 origin) {
		this.setOrigin(origin.x, origin.y);
	}
	
	public void setOrigin(Vector3 origin) {
		this.setOrigin(origin.x, origin.y, origin.z);
	}

	@Override
	public void setOriginX(float originX) {
		if (originX != getOriginX()) {
			super.setOriginX(originX);
			
			mAnchorPointX = (float)((double)originX / (double)getWidth());
			mInverseDirty = true;
			mTransformDirty = true;
		}
	}

	@Override
	public void setOriginY(float originY) {
		if (originY != getOriginY()) {
			super.setOriginY(originY);
			
			mAnchorPointY = (float)((double)originY / (double)getHeight());
			mInverseDirty = true;
			mTransformDirty = true;
		}
	}

	public void setOriginZ(float originZ) {
		if (originZ != mOriginZ) {
			mOriginZ = originZ;
			
			// With zero depth the anchor z is set to 0 rather than divided.
			if (mDepth != 0) {
				mAnchorPointZ = (float) ((double)originZ / (double)mDepth);
			} else {
				mAnchorPointZ = 0;
			}
		}
	}

	protected void setParentNode(UINode parent) {
		// Only sets the link; list membership is handled by addChild and the remove methods.
		mParent = parent;
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		mInverseDirty = true;
		mTransformDirty = true;
	}

	public void setPosition(float x, float y, float z) {
		super.setPosition(x, y);
		// z itself is not part of the 2D matrix; transform() reads it directly.
		mVertexZ = z;
		
		mInverseDirty = true;
		mTransformDirty = true;
	}

	public void setPosition(Vector2 position) {
		this.setPosition(position.x, position.y);
	}

	public void setPosition(Vector3 position) {
		this.setPosition(position.x, position.y, position.z);
	}

	@Override
	public void setRotation(float rotate) {
		super.setRotation(rotate);
		
		mInverseDirty = true;
		mTransformDirty = true;
	}

	@Override
	public void setScale (float scale) {
		super.setScale(scale);
		
		mInverseDirty = true;
		mTransformDirty = true;
	}
	
	@Override
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		
		mInverseDirty = true;
		mTransformDirty = true;
	}

	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		
		mInverseDirty = true;
		mTransformDirty = true;
	}

	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		
		mInverseDirty = true;
		mTransformDirty = true;
	}

	public void setScheduler (UIScheduler scheduler) {
		if (mScheduler != scheduler) {
			unscheduleAllTasks();
			mScheduler = scheduler;
		}
	}
	
	public void setShaderProgram (ShaderProgram program) {
		mShaderProgram = program;
	}

	@Override
	public void setSize(float width, float height) {
		// Actor.setSize calls sizeChanged when the size differs, and that keeps the origin on its
		// anchor.
		super.setSize(width, height);
	}

	public void setSize(float width, float height, float z) {
		// Depth is set first, so the sizeChanged triggered by the 2D resize already sees the new
		// depth.
		this.setDepth(z);
		super.setSize(width, height);
	}
	
	public void setSize(Vector2 size) {
		this.setSize(size.x, size.y);
	}
	
	public void setSize(Vector3 size) {
		this.setSize(size.x, size.y, size.z);
	}

	public void setSkew (float skew) {
		// Both axes take the same angle, replacing the previous values.
		mSkewX = skew;
		mSkewY = skew;
		mInverseDirty = true;
		mTransformDirty = true;
	}
	
	public void setSkew (float skewX, float skewY) {
		mSkewX = skewX;
		mSkewY = skewY;
		
		mInverseDirty = true;
		mTransformDirty = true;
	}
	
	public void setSkewX (float skewX) {
		mSkewX = skewX;
		mInverseDirty = true;
		mTransformDirty = true;
	}
	
	public void setSkewY (float skewY) {
		mSkewY = skewY;
		
		mInverseDirty = true;
		mTransformDirty = true;
	}

	public void setTag (int tag) {
		mUserTag = tag;
	}
	
	public void setToRotationVisual3D(float axisX, float axisY, float axisZ, float radians) {
		// Replaces the whole 3D matrix, dropping any earlier translation or scale.
		mVisual3DTransformMatrix.setToRotation(axisX, axisY, axisZ, radians);
		
		mVisual3DTransformDirty = true;
	}
	
	public void setToRotationVisual3D(Vector3 axis, float radians) {
		mVisual3DTransformMatrix.setToRotation(axis, radians);
		
		mVisual3DTransformDirty = true;
	}
	
	public void setToRotationXVisual3D(float radians) {
		setToRotationVisual3D(1f, 0f, 0f, radians);
	}
	
	public void setToRotationYVisual3D(float radians) {
		setToRotationVisual3D(0f, 1f, 0f, radians);
	}
	
	public void setToRotationZVisual3D(float radians) {
		setToRotationVisual3D(0f, 0f, 1f, radians);
	}
	
	public void setToScalingVisual3D(float scaleX, float scaleY, float scaleZ) {
		mVisual3DTransformMatrix.setToScaling(scaleX, scaleY, scaleZ);
		
		mVisual3DTransformDirty = true;
	}
	
	public void setToScalingVisual3D(Vector3 scaleVector) {
		mVisual3DTransformMatrix.setToScaling(scaleVector);
		
		mVisual3DTransformDirty = true;
	}
	
	public void setToTranslationAndScalingVisual3D(float translateX, float translateY, float translateZ, 
			float scaleX, float scaleY, float scaleZ) {
		mVisual3DTransformMatrix.setToTranslationAndScaling(translateX, translateY, translateZ, scaleX, scaleY, scaleZ);
		
		mVisual3DTransformDirty = true;
	}
	
	public void setToTranslationAndScalingVisual3D(Vector3 translateVector, Vector3 scaleVector) {
		mVisual3DTransformMatrix.setToTranslationAndScaling(translateVector, scaleVector);
		
		mVisual3DTransformDirty = true;
	}
	
	public void setToTranslationVisual3D(float translateX, float translateY, float translateZ) {
		mVisual3DTransformMatrix.setToTranslation(translateX, translateY, translateZ);
		
		mVisual3DTransformDirty = true;
	}
	
	public void setToTranslationVisual3D(Vector3 translateVector) {
		mVisual3DTransformMatrix.setToTranslation(translateVector);
		
		mVisual3DTransformDirty = true;
	}
	
	public void setTransformVisual3D(Matrix4 transform) {
		// Copies the given matrix into the node's own, so later changes to the argument do not
		// affect it.
		mVisual3DTransformMatrix.set(transform);
		
		mVisual3DTransformDirty = true;
	}
	
	public void setTransformVisual3D(Matrix3 transform) {
		mVisual3DTransformMatrix.set(transform);
		
		mVisual3DTransformDirty = true;
	}

	public void setUserData(UIUserData data) {
		mUserData = data;
	}

	@Override
	public void setUserObject(Object userObject) {
		super.setUserObject(userObject);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
	}

	@Override
	public void setX(float x) {
		super.setX(x);
		mInverseDirty = true;
		mTransformDirty = true;
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		mInverseDirty = true;
		mTransformDirty = true;
	}

	public void setZ(float z) {
		// No dirty flags are needed: z is not in the 2D matrix, and transform() reads mVertexZ on
		// each call.
		mVertexZ = z;
	}

	public void setZOrder (int z) {
		// 设置当前节点的z
		setZOrderInternal(z);
		// 设置父节点的子节点的顺序
		if (mParent != null) {
			// The parent also gives the child a new arrival number, so among equal z it now draws
			// after its siblings.
			mParent.reorderChild(this, z);
		}
	}
	
	protected void setZOrderInternal (int Z) {
		mZOrder = Z;
	}

	@Override
	public void sizeBy (float size) {
		super.sizeBy(size);
	}

	@Override
	public void sizeBy (float x, float y) {
		super.sizeBy(x, y);
	}

	public void sizeBy (float x, float y, float z) {
		// Depth grows without its own origin update; origin z follows only when the superclass
		// resize calls sizeChanged.
		mDepth += z;
		super.sizeBy(x, y);
	}
	
	@Override
	protected void sizeChanged () {
		// Called by Actor after size changes. It keeps origin equal to anchor times size on all
		// three axes, going through super so the anchors are not recomputed.
		super.setOriginX(mAnchorPointX * getWidth());
		super.setOriginY(mAnchorPointY * getHeight());
		
		mOriginZ = mAnchorPointZ * mDepth;
		
		mInverseDirty = true;
		mTransformDirty = true;
	}

	public void skew (float angle) {
		// Adds to the current angles rather than replacing them.
		setSkew(mSkewX + angle, mSkewY + angle);
	}
	
	public void skew (float dSkewX, float dSkewY) {
		setSkew(mSkewX + dSkewX, mSkewY + dSkewY);
	}

	protected void sortAllChildren () {
		if (mReorderChildDirty) {
			int i, j, length = mChildren.size();
			UINode tempChild;
			// sort by z, then by order of arrival; insertion sort, because it is stable for items with equal keys.
			for (i = 1; i < length; i++) {
				// For example, z [1,0,0] with arrival [5,7,6] becomes (0,7),(1,5),(0,6) after the
				// first pass and (0,6),(0,7),(1,5) after the second.
				tempChild = mChildren.get(i);

				j = i - 1;
				UINode child = mChildren.get(j);
				while (j >= 0 && (tempChild.mZOrder < child.mZOrder ||
								(tempChild.mZOrder == child.mZOrder &&
								tempChild.mOrderOfArrival < child.mOrderOfArrival))) {
					mChildren.set(j + 1, child);
					j--;
					if (j >= 0) {
						child = mChildren.get(j);
					}
				}
				
				mChildren.set(j + 1, tempChild);
			}

			mReorderChildDirty = false;
		}
	}

	@Override
	public Vector2 stageToLocalCoordinates (Vector2 stageCoords) {
		// Converts the argument in place and returns the same object.
		convertToNodeSpace(stageCoords);
		return stageCoords;
	}

	public void stopAction (UIAction action) {
		// Removes the action from the manager whatever its target.
		mActionManager.removeAction(action);
	}

	public void stopActionByName (String name) {
		mActionManager.removeActionByName(this, name);
	}

	public void stopActionByTag (int tag) {
		mActionManager.removeActionByTag(this, tag);
	}

	public void stopAllActions () {
		mActionManager.removeAllActionsFromTarget(this);
	}

	@Override
	public String toString () {
		if (getName() == null) {
			// Nodes without a name fall back to the default Actor text.
			return super.toString();
		} else {
			return getName();
		}
	}

	/**
	 * Transform
	 */
	public void transform () {
		// Multiplies this node's local matrix onto the current GL matrix. visit pushes before and
		// pops after, so direct callers need the same pairing.
		UIAffineTransform t = nodeToParentTransform();
		// sAffineTransformMatrix is a static array shared by all nodes; it is filled and consumed
		// within this one call.
		t.affineTransformToGL(sAffineTransformMatrix);
		// additional z (z translation of the GL matrix)
		sAffineTransformMatrix[14] = mVertexZ - mOriginZ;
		UIGLMatrix.glMultMatrix(sAffineTransformMatrix);
		
		// apply Visual3DTransformMatrix
		if (mVisual3DTransformDirty && (mGrid == null || !mGrid.isActive())) {
			float x = getOriginX();
			float y = getOriginY();
			float z = mOriginZ;
			boolean needsOriginTransform = (x != 0 || y != 0 || z != 0);
			// Translating to the origin and back makes the 3D matrix pivot there. With origin
			// (50,25,0), a Y rotation turns around the vertical line at x 50.
			if (needsOriginTransform) {
				UIGLMatrix.glTranslate(x, y, z);
			}
			UIGLMatrix.glMultMatrix(mVisual3DTransformMatrix);
			if (needsOriginTransform) {
				UIGLMatrix.glTranslate(-x, -y, -z);
			}
		}
	}

	public void transformAncestors () {
		if (mParent != null) {
			// The recursion runs before this parent's transform, so matrices are multiplied from
			// the root down to the direct parent.
			mParent.transformAncestors();
			mParent.transform();
		}
	}
	
	public void translateVisual3D(float deltaX, float deltaY, float deltaZ) {
		mVisual3DTransformMatrix.translate(deltaX, deltaY, deltaZ);
		
		mVisual3DTransformDirty = true;
	}
	
	public void translateVisual3D(Vector3 deltaVector) {
		mVisual3DTransformMatrix.translate(deltaVector);
		
		mVisual3DTransformDirty = true;
	}

	public void unschedule (UITimerTask task) {
		// A null task is ignored.
		if (task != null) {
			mScheduler.unscheduleTimer(task, this);
		}
	}

	public void unscheduleAllTasks () {
		mScheduler.unscheduleAllForTarget(this);
	}

	/**
	 * Updates the displayed color from the parent's cascaded color.
	 */
	protected void updateCascadeColor () {
		// Starts from white, so a root, or a parent with both cascades off, leaves the displayed
		// color equal to the real color.
		final Color parentColor = mTempColor.set(Color.WHITE);

		if (mParent != null) {
			Color parentDisplayedColor = mParent.getDisplayedColor();
			if (mParent.isCascadeColorEnabled()) {
				parentColor.r = parentDisplayedColor.r;
				parentColor.g = parentDisplayedColor.g;
				parentColor.b = parentDisplayedColor.b;
			}
			if (mParent.isCascadeOpacityEnabled()) {
				parentColor.a = parentDisplayedColor.a;
			}
		}

		// mTempColor is passed in as parentColor, which works because updateDisplayedColor reads
		// all four parts before it reuses that field. For example, a parent displaying
		// (0.5,1,1,0.8) with both cascades on and a real color of (1,1,1,0.5) gives (0.5,1,1,0.4).
		updateDisplayedColor(parentColor);
	}

	protected void updateColor () {
		// do nothing.
	}
	
	protected void updateDisplayedColor (Color parentColor) {
		mDisplayedColor.r = mRealColor.r * parentColor.r;
		mDisplayedColor.g = mRealColor.g * parentColor.g;
		mDisplayedColor.b = mRealColor.b * parentColor.b;
		mDisplayedColor.a = mRealColor.a * parentColor.a;
		// Clamps each component to the 0..1 range.
		mDisplayedColor.clamp();

		// Hook for subclasses to react to the new displayed color; it runs before the children are
		// updated.
		updateColor();
		
		if (mChildren != null) {
			// With neither cascade on, children are not touched here and keep their previous
			// displayed colors.
			if (mCascadeColorEnabled && mCascadeOpacityEnabled) {
				for (UINode child : mChildren) {
					child.updateDisplayedColor(mDisplayedColor);
				}
			} else {
				if (mCascadeColorEnabled) {
					mTempColor.set(mDisplayedColor.r, mDisplayedColor.g, mDisplayedColor.b, 1f);
					for (UINode child : mChildren) {
						child.updateDisplayedColor(mTempColor);
					}
				} else if (mCascadeOpacityEnabled) {
					mTempColor.set(1f, 1f, 1f, mDisplayedColor.a);
					for (UINode child : mChildren) {
						child.updateDisplayedColor(mTempColor);
					}
				}
			}
		}
	}

	protected void updateTransform() {
		// Recursively iterate over children
		if (mChildren != null) {
			for (UINode child : mChildren) {
				// The base version only recurses into the children.
				child.updateTransform();
			}
		}
	}

	/**
	 * <p>
	 * 递归绘制节点：zOrder &lt; 0 的子节点先于自身绘制，其余子节点在自身之后绘制。<br/>
	 * 每个节点的变换都在 glPushMatrix 与 glPopMatrix 之间完成。<br/>
	 * </p>
	 */
	public void visit(UISpriteBatch base) {
		// An invisible node skips its whole subtree, including the matrix push.
		if (isVisible()) {
			UIGLMatrix.glPushMatrix();

			if ((mGrid != null) && (mGrid.isActive()) && isOnlyGridRender()) {
				// The batch is flushed and ended because the grid draws directly, then restarted
				// for the siblings.
				base.flush();
				base.end();
				
				mGrid.restoreProjection(this);
				mGrid.render();
				
				base.begin();
			} else {
				// Grid Backup应该在Transform和ClippingToBounds之前调用
				if ((mGrid != null) && (mGrid.isActive())) {
					// Flushing first keeps draws batched before this node out of the grid's
					// capture.
					base.flush();
					mGrid.beforeRender(this);
				}
				
				transform();

				boolean clipped = false;
				if (mClippingToBounds) {
					// Flushing before the scissor is pushed keeps earlier batched draws from being
					// clipped.
					base.flush();
					clipped = ((mClippingRect.width < 0) || (mClippingRect.height < 0)) ? clipBegin() : clipBegin(mClippingRect.x, mClippingRect.y, mClippingRect.width, mClippingRect.height);
				}
				
				beforeRender();

				if (mChildren != null && mChildren.size() > 0) {
					// Sorting first guarantees the negative-z children form a prefix of the list.
					sortAllChildren();
					
					int i = 0;
					int j = mChildren.size();
					// draw children zOrder < 0
					for( ; i < j; i++) {
						UINode child = mChildren.get(i);
						if ( child.mZOrder < 0 ) {
							if (isChildVisitable(child)) {
								child.visit(base);
							}
						} else {
							// Since the list is sorted by z, the first non-negative child ends the
							// prefix, and the second loop continues from that index.
							break;
						}
					}

					// draw self
					onRender(base);

					// draw children zOrder >= 0
					for( ; i < j; i++) {
						UINode child = mChildren.get(i);
						if (isChildVisitable(child)) {
							child.visit(base);
						}
					}
				} else {
					onRender(base);
				}
				
				mOrderOfArrival = 0;
				afterRender();

				if (mClippingToBounds && clipped) {
					// Flushing before the pop commits the clipped draws while the scissor is still
					// active.
					base.flush();
					clipEnd();
				}

				if ((mGrid != null) && (mGrid.isActive())) {
					// The batch is ended around the grid's afterRender, then restarted for the
					// next nodes.
					base.end();
					mGrid.afterRender(this);
					base.begin();
				}
			}
			
			// Matches the push at the start of this visible branch.
			UIGLMatrix.glPopMatrix();
		}
	}

	/**
	 * nodeToWorldTransform反向矩阵
	 */
	public UIAffineTransform worldToNodeTransform () {
		UIAffineTransform nodeToWorld = nodeToWorldTransform();
		// Inverts a freshly built node-to-world matrix on every call; nothing is cached here.
		mWorld2NodeTransform.setValue(nodeToWorld);
		mWorld2NodeTransform.affineTransformInvert();
		return mWorld2NodeTransform;
	}

}

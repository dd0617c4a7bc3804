/*
 * A node that answers touch, click, gesture and key events. fire dispatches an event in three
 * phases: capture listeners from the topmost ancestor down to this node, this node's own
 * listeners, then bubbling back up, ending as soon as a listener stops it. hit finds the
 * touch-enabled view under a point by testing its own bounds and then its child views, last child
 * first, in each child's local coordinates. Each listener slot holds one adapter and unregisters
 * the previous one, and keypad registration follows both the enabled flag and whether the node is
 * running.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.utils.Array;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.events.UIClickAdapter;
import com.milarix.uiengine.events.UIClickListener;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIGestureListener;
import com.milarix.uiengine.events.UIKeypadListener;
import com.milarix.uiengine.events.UITouchAdapter;
import com.milarix.uiengine.events.UITouchListener;
import com.milarix.uiengine.log.UILogTrace;

import java.util.ArrayList;

/**
 * 
 * 可接收触摸、点击、手势和按键事件的节点
 * 
 **/
public class UIView extends UINode implements UIKeypadListener{
	
	//屏幕事件处理模式
	public enum WidgetTouchMode{
		NOUSE,
		ALL,
		SLIDE_UP_DOWN 	//竖直滑动
	}
	
	/**
	 * ALL lets this view itself be the hit target; CHILDREN_ONLY lets hit return only its child
	 * views.
	 */
	public enum TouchMode {
		ALL,
		CHILDREN_ONLY
	}

	/**
	 * Scratch vector shared by all views for child coordinate conversion; the converted values are
	 * read out before recursing, so nested hits may overwrite it freely.
	 */
	private static final Vector2 sTempVector = new Vector2();

	private final String mTag = "UIView";
	
	protected boolean mKeypadEnabled;

	protected boolean mTouchEnabled;
	
	/**
	 * Only read and written through getHandleTP and setHandleTP.
	 */
	private WidgetTouchMode mHandleTouchMode = WidgetTouchMode.NOUSE;
	
	protected TouchMode mTouchMode = TouchMode.ALL;

	protected UITouchAdapter mTouchCaptureListener;
	protected UITouchAdapter mTouchListener;
	protected UIClickAdapter mClickCaptureListener;
	protected UIClickAdapter mClickListener;
	protected UIGestureAdapter mGestureCaptureListener;
	protected UIGestureAdapter mGestureListener;

	public UIView(){
		
		// Position ignores the anchor point, and the default size is the whole screen as reported
		// by Gdx.graphics.
		mIgnoreAnchorPointForPosition = true;
		this.setAnchorPoint(0.5f, 0.5f);
		
		
		this.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}
	
	/**
	 * 取消其它节点的触摸焦点
	 */
	public void cancelOtherTouchFocus() {
		UIStage.getInstance().cancelTouchFocusExcept(this);
	}

	public void cancelOtherTouchFocus(EventListener targetListener) {
		UIStage.getInstance().cancelTouchFocusExcept(targetListener, this);
	}

	@Override
	public Object copyWithZone(UIZone zone) {
		UIView copyObject = null;
		// A fresh UIView is made when no copy object is supplied; otherwise the caller's instance
		// is filled.
		if (zone == null || zone.mCopyObject == null) {
			copyObject = new UIView();
			zone = new UIZone(copyObject);
		} else {
			copyObject = (UIView) zone.mCopyObject;
		}

		super.copyWithZone(zone);

		copyObject.mTouchEnabled = this.mTouchEnabled;
		copyObject.mTouchMode = this.mTouchMode;

		// The copy registers the same listener instances, so they are shared between original and
		// copy; keypad state and the handle mode are not carried over.
		if (mTouchCaptureListener != null)
			copyObject.setOnTouchCaptureListener(mTouchCaptureListener);

		if (mClickCaptureListener != null)
			copyObject.setOnClickCaptureListener(mClickCaptureListener);

		if (mGestureCaptureListener != null)
			copyObject.setOnGestureCaptureListener(mGestureCaptureListener);

		if (mTouchListener != null)
			copyObject.setOnTouchListener(mTouchListener);

		if (mClickListener != null)
			copyObject.setOnClickListener(mClickListener);

		if (mGestureListener != null)
			copyObject.setOnGestureListener(mGestureListener);
		
		return copyObject;
	}

	/**
	 * 关闭键盘事件
	 */
	public void disableKeypad() {
		// The dispatcher is changed only while running; otherwise onEnter or onExit act on the
		// flag later, and the guard prevents a double add or remove.
		if (mKeypadEnabled) {
			this.mKeypadEnabled = false;
			if (mRunning) {
				UIStage.getInstance().getKeypadDispatcher().removeListener(this);}
			}
	}

	public void disableTouch() {
		this.mTouchEnabled = false;
	}

	/**
	 * 启用键盘事件
	 */
	public void enableKeypad() {
		if (!mKeypadEnabled) {
			this.mKeypadEnabled = true;
			if (mRunning) {
				UIStage.getInstance().getKeypadDispatcher().addListener(this);}
			}
	}

	public void enableTouch() {
		this.mTouchEnabled = true;
	}

	//事件分发：先从顶层父节点向下传递Capture事件，再由自己处理，最后向上冒泡
	@Override
	public boolean fire(Event event) {
		UILogTrace.Log(mTag, "fire");
		//事件还没有舞台时使用当前舞台
		if (event.getStage() == null) {
			// An event fired before it has a stage takes this node's stage.
			event.setStage(getStage());
		}
		//事件的mTarget指向自己
		event.setTarget(this);

		//所有父节点入栈
		final Array<UINode> parents = new Array<UINode>();

		UINode parentNode = getParentNode();
		while (parentNode != null) {
			parents.add(parentNode);
			parentNode = parentNode.getParentNode();
		}

		try {
			// 遍历父节点，分发Capture事件，从顶层节点向当前节点传播。
			for (int i = parents.size - 1; i >= 0; i--) {
				final UINode parent = parents.get(i);
				// Only view and scene ancestors take part; other nodes in the chain are skipped.
				if (parent instanceof UIView || parent instanceof UIScene) {
					parent.notify(event, true);
					if (event.isStopped()) {
						// Every exit reports whether a listener cancelled the event.
						return event.isCancelled();
					}
				}
			}

			//分发事件自己进行Capture处理
			notify(event, true);
			if (event.isStopped()) {
				return event.isCancelled();
			}

			//分发事件自己处理
			notify(event, false);
			// A non-bubbling event ends after this node's own listeners.
			if (!event.getBubbles()) {
				return event.isCancelled();
			}
			if (event.isStopped()) {
				return event.isCancelled();
			}


			// 分发事件冒泡传播
			final int ancestorCount = parents.size;
			for (int i = 0; i < ancestorCount; i++) {
				final UINode parent = parents.get(i);
				if (parent instanceof UIView || parent instanceof UIScene) {
					parent.notify(event, false);
					if (event.isStopped()) {
						return event.isCancelled();
					}
				}
			}
		} finally {
			// 清空父节点栈
			parents.clear();
		}
		return event.isCancelled();
	}

	public UIClickAdapter getOnClickCaptureListener() {
		return mClickCaptureListener;
	}
	
	public UIClickAdapter getOnClickListener() {
		return mClickListener;
	}
	
	public UIGestureAdapter getOnGestureCaptureListener() {
		return mGestureCaptureListener;
	}
	
	public UIGestureAdapter getOnGestureListener() {
		return mGestureListener;
	}

	public UITouchAdapter getOnTouchCaptureListener() {
		return mTouchCaptureListener;
	}

	public UITouchAdapter getOnTouchListener() {
		return mTouchListener;
	}

	//触摸命中检测：没有子节点时检测自己，否则检测子节点
	@Override
	public UIView hit(float x, float y, boolean touchDown) {
		// A touch-disabled view hides itself and all its children from hit testing.
		if (!mTouchEnabled) {
			return null;
		}
		UIView hitTest;
		// A leaf is a hit only in ALL mode and only inside its own bounds.
		if (this.getChildrenCount() == 0) {
			if (mTouchMode == TouchMode.ALL) {
				hitTest = hitSelf(x, y, touchDown);
				return hitTest;
			}
			return null;
		}
		return hitChildren(x, y, touchDown);
	}
	
	protected UIView hitChildren(float x, float y, boolean touchDown) {
		UIView hitTest = null;
		// Children are searched only when the point lies inside this view, so a child reaching
		// outside its parent's bounds cannot be hit there.
		hitTest = hitSelf(x, y, touchDown);
		
		int childCount = getChildrenCount();
		
		if(childCount > 0) {
			if (hitTest != null) {
				// In CHILDREN_ONLY mode the self-hit only gates the search, and the result stays
				// null unless a child matches.
				if (mTouchMode != TouchMode.ALL) {
					hitTest = null;
				}

				ArrayList<UINode> childrenList = getChildren();
				// Later children in the list are tested first, and the first match wins.
				for (int index = childCount - 1; index >= 0; index--) {
					UINode child = childrenList.get(index);
					if (child instanceof UIView) {
						UIView widget = (UIView) child;
						// Only running, visible, touch-enabled child views are tested.
						if (widget.isRunning() && widget.isVisible()
								&& widget.isTouchEnabled()) {
							Vector2 v = sTempVector
									.set(x, y);
							// Moves the point into the child's local space, which its own bounds
							// test expects.
							child.convertParentToNodeSpace(v);
							UIView inside = widget.hit(v.x,
									v.y, touchDown);
							if (inside != null) {
								hitTest = inside;
								break;
							}
						}
					}
				}
	        }
		} 

		return hitTest;
	}

	
	public boolean isKeypadEnabled() {
		return mKeypadEnabled;
	}

	public boolean isTouchEnabled() {
		return mTouchEnabled;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Registers after super.onEnter, while onExit removes before super.onExit.
		if (mKeypadEnabled) {
			UIStage.getInstance().getKeypadDispatcher().addListener(this);
		}
	}

	@Override
	public void onExit() {
		if (mKeypadEnabled) {
			UIStage.getInstance().getKeypadDispatcher().removeListener(this);
		}
		super.onExit();
	}
	
	protected UIView hitSelf(final float x, final float y, final boolean touchedDown) {
        // Half-open bounds in local space: with width 100, x 0 hits and x 100 misses; touchedDown
        // is not used here.
        return x >= 0 && x < getWidth() && y >= 0 && y < getHeight()
                ? this
                : null;
    }
	
	/**
	 * Empty key callbacks for subclasses to override.
	 */
	@Override
	public void onKeyBackDown() {
	}
	
	@Override
	public void onKeyBackUp() {
	}
	
	@Override
	public void onKeyMenuDown() {
	}
	
	@Override
	public void onKeyMenuUp() {
	}
	
	public WidgetTouchMode getHandleTP(){
		return this.mHandleTouchMode;
	}
	
	/**
	 * 不建议使用
	 */
	@Deprecated
	public boolean isHitSelf(float x, float y){
		return x >= 0 && x < getWidth() && y >= 0 && y < getHeight();
	}
	
	public void setHandleTP(WidgetTouchMode widgetTouchMode){
		this.mHandleTouchMode = widgetTouchMode;
	}
	
	/**
	 * 绑定捕获的点击事件
	 */
	public void setOnClickCaptureListener(final UIClickAdapter listener) {
		// Each setter removes the previous listener from its list before storing the new one;
		// passing null just clears the slot.
		if (mClickCaptureListener != null)
			removeCaptureListener(mClickCaptureListener);
		mClickCaptureListener = listener;
		if (mClickCaptureListener != null)
			addCaptureListener(mClickCaptureListener);
	}

	public void setOnClickCaptureListener(final UIClickListener listener) {
		// Wraps a plain listener in an adapter; null is ignored here, so clearing needs the
		// adapter overload.
		if (listener != null)
			setOnClickCaptureListener(new UIClickAdapter(listener));
	}

	/**
	 * 绑定需要处理的点击事件
	 */
	public void setOnClickListener(final UIClickAdapter listener) {
		if (mClickListener != null)
			removeListener(mClickListener);
		this.mClickListener = listener;
		if (mClickListener != null)
			this.addListener(mClickListener);
	}

	public void setOnClickListener(final UIClickListener listener) {
		if (listener != null)
			setOnClickListener(new UIClickAdapter(listener));
	}
	
	public void setOnGestureCaptureListener(final UIGestureAdapter listener) {
		if (mGestureCaptureListener != null)
			removeCaptureListener(mGestureCaptureListener);
		mGestureCaptureListener = listener;
		if (mGestureCaptureListener != null)
			addCaptureListener(mGestureCaptureListener);
	}

	public void setOnGestureCaptureListener(final UIGestureListener listener) {
		if (listener != null)
			setOnGestureCaptureListener(new UIGestureAdapter(listener));
	}
	
	public void setOnGestureListener(final UIGestureAdapter listener) {
		if (mGestureListener != null)
			removeListener(mGestureListener);
		this.mGestureListener = listener;
		if (mGestureListener != null)
			this.addListener(mGestureListener);
	}

	public void setOnGestureListener(final UIGestureListener listener) {
		if (listener != null)
			setOnGestureListener(new UIGestureAdapter(listener));
	}

	public void setOnTouchCaptureListener(final UITouchAdapter listener) {
		// Capture listeners go in the capture list, which fire notifies on the way down.
		if (mTouchCaptureListener != null)
			removeCaptureListener(mTouchCaptureListener);
		this.mTouchCaptureListener = listener;
		if (mTouchCaptureListener != null)
			addCaptureListener(mTouchCaptureListener);
	}

	public void setOnTouchCaptureListener(final UITouchListener listener) {
		if (listener != null)
			setOnTouchCaptureListener(new UITouchAdapter(listener));
	}
	
	public void setOnTouchListener(final UITouchAdapter listener) {
		if (mTouchListener != null)
			removeListener(mTouchListener);
		this.mTouchListener = listener;
		if (mTouchListener != null)
			this.addListener(mTouchListener);
	}

	public void setOnTouchListener(final UITouchListener listener) {
		if (listener != null)
			setOnTouchListener(new UITouchAdapter(listener));
	}

	public void setTouchMode(TouchMode mode) {
		this.mTouchMode = mode;
	}
}

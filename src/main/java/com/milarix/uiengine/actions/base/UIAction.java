package com.milarix.uiengine.actions.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.base.UIObject;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.util.ArrayList;

/**
 * The base class of all actions.<br>
 * Actions are pooled; use {@link #obtain(Class)} to get an instance.
 *
 */
public class UIAction extends UIObject implements Pool.Poolable, Cloneable {
	/**
	 * The action invalid tag.
	 */
	public static final int INVALID_TAG = -1;

	/**
	 * The action base listener.
	 */
	public static interface UIActionListener {
		/**
		 * Call back the method of action start.
		 * @param action the action that started
		 */
		void onActionStart(UIAction action);
		
		/**
		 * Call back the method of action stop.
		 * @param action the action that stopped
		 */
		void onActionStop(UIAction action);
		
		/**
		 * Call back the method of action update.<br>
		 * This is the method of interval action to updating.
		 * @param action the action being updated
		 * @param percentage the current percentage of transition from 0 to 1.
		 */
		void onActionUpdate(UIAction action, float percentage);
	}
	
	/**
	 * The action base adapter.
	 */
	public static class UIActionAdapter implements UIActionListener {

		@Override
		public void onActionStart(UIAction action) {}

		@Override
		public void onActionStop(UIAction action) {}

		@Override
		public void onActionUpdate(UIAction action, float percentage) {}
		
	}

	/**
	 * The action list of action listener.
	 */
	protected final ArrayList<UIActionListener> mListeners;
	/**
	 * The flag of stack action transaction.
	 */
	protected static boolean sStackable = true;
	
	/**
	 * The duration of the action.
	 */
	protected float mDuration;
	
	/**
	 * The name of the action.
	 */
	protected String mName;
	/**
	 * The original target reference.
	 */
	protected UINode mOriginalTarget;
	/**
	 * The target reference.
	 */
	protected UINode mTarget;
	
	/**
	 * The tag of the action.
	 */
	protected int mTag;
	
	/**
	 * Set only through setPool(), which obtain() calls. It is cleared again by free() and reset().
	 */
	private Pool pool;
	
	/**
	 * This is the constructor for UIAction.
	 */
	public UIAction() {
		mTag = INVALID_TAG;
		// The list must exist before reset() runs below, because reset() clears it.
		mListeners = new ArrayList<UIAction.UIActionListener>(4);
		// reset() sets the reference count to 1 and clears the pool, so a newly built action
		// starts in the same state as one reused from a pool.
		reset();
	}
	
	/**
	 * This method is used to set whether the action is stackable.
	 * @param stackable
	 */
	public void setStackable(boolean stackable) {
		// This writes a static field, so it changes the flag for every action, not only this one.
		sStackable = stackable;
	}
	
	/**
	 * This method is used to add the action listener for this action
	 * @param listener (UIActionListener)
	 */
	public void addListener(UIActionListener listener) {
		// Null listeners are dropped, so the invoke loops need no null check. Duplicates are kept,
		// and a listener added twice is called twice.
		if (listener != null) {
			mListeners.add(listener);
		}
	}
	
	/**
	 * This method is used to clone a action which has the same property of the origin action.
	 * @return action(UIAction)
	 */
	@Override
	public UIAction clone() {
		throw new UIRuntimeException("Override me!");
	}

	/* (non-Javadoc)
	 * @see com.milarix.uiengine.base.UIObject#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		// free() returns the action to its pool only if it came from obtain(). Clearing the pool
		// reference makes a second dispose a no-op.
		free();
	}

	protected void free() {
		if (pool != null) {
			pool.free(this);
			pool = null;
		}
	}
	
	/**
	 * This method is used to return the duration of the action.
	 * @return duration(float)
	 */
	public final float getDuration() {
		return mDuration;
	}
	
	/**
	 * This method is used to return the name of the action.
	 * @return name(String)
	 */
	public final String getName() {
		return mName;
	}
	
	/**
	 * This method is used to get the original action target node.
	 * @return action target node(UINode)
	 */
	public final UINode getOriginalTarget() {
		return mOriginalTarget;
	}

	/**
	 * This method is used to get the tag of the action.
	 * @return tag(int)
	 */
	public final int getTag() {
		return mTag;
	}
	
	/**
	 * This method is used to get the action target node.
	 * @return action target node(UINode)
	 */
	public final UINode getTarget() {
		return mTarget;
	}
	
	/**
	 * This is the callback of the invoked action start effect
	 */
	protected void invokeOnStart() {
		// This iterates the ArrayList directly, so adding or removing listeners from inside a
		// callback throws ConcurrentModificationException. The same holds for the stop and update
		// loops.
		for (UIActionListener listener : mListeners) {
			listener.onActionStart(this);
		}
	}
	
	/**
	 * This is the callback of the invoked action stop effect
	 */
	protected void invokeOnStop() {
		for (UIActionListener listener : mListeners) {
			listener.onActionStop(this);
		}
	}
	
	/**
	 * This is the callback of the invoked onActionUpdate 
	 * process with the completion percentage of the action is interpolated to Completed
	 * @see com.milarix.uiengine.actions.base.UIAction.UIActionListener#onActionUpdate(UIAction action, float percentage)
	 * @param percentage(float)
	 */
	protected void invokeOnUpdate(float percentage) {
		for (UIActionListener listener : mListeners) {
			listener.onActionUpdate(this, percentage);
		}
	}

	/**
	 * This method is used to check whether the action effect is completed.
	 * @return true(boolean) if the action effect is completed, otherwise false(boolean)
	 */
	public boolean isDone() {
		// The base action is instant, so it reports done immediately.
		return true;
	}

	// take an action of the given class from its pool
	public static <T extends UIAction> T obtain(Class<T> clazz) {
		// Pools.get keeps one pool per class. Recording that pool lets free() hand the action back
		// to the pool it came from.
		Pool pool = Pools.get(clazz);
		@SuppressWarnings("unchecked")
		T action = (T)pool.obtain();
		((UIAction)action).setPool(pool);
		// Whether the action is reused or new, reset() has already set its reference count to 1.
		action.autorelease();
		
		return action;
	}

	/**
	 * This method is used to remove all the listener which owned by the action.
	 */
	public void removeAllListeners() {
		mListeners.clear();
	}
	
	/**
	 * This method is used to the remove the action listener.
	 * @param listener (UIActionListener)
	 */
	public void removeListener(UIActionListener listener) {
		mListeners.remove(listener);
	}
	
	/* (non-Javadoc)
	 * @see com.badlogic.gdx.utils.Pool.Poolable#reset()
	 */
	@Override
	public void reset() {
		// A reused instance must look like a new one. Stale listeners or targets would otherwise
		// leak into its next use.
		mReferenceCount = 1;
		
		// action properties
		mTarget = null;
		mOriginalTarget = null;
		mTag = INVALID_TAG;
		mName = null;
		mDuration = 0;
		mListeners.clear();
		
		// reset status
		pool = null;
	}
	
	/**
	 * This method is used to return the action reverse.
	 * @return a new action(UIAction) that has the reverse effect of this.
	 */
	public UIAction reverse() {
		throw new UIRuntimeException("Implement reverse byself");
	}


	public final void setDuration(float duration) {
		mDuration = duration;
	}

	public final void setName(String name) {
		mName = name;
	}

	public final void setOriginalTarget(UINode originalTarget) {
		this.mOriginalTarget = originalTarget;
	}
	
	public void setPool(Pool pool) {
		this.pool = pool;
	}
	
	/**
	 * This method is used to set the specify\attached tag to the action.
	 * @param tag(int)
	 */
	public final void setTag(int tag) {
		mTag = tag;
	}

	public final void setTarget(UINode target) {
		mTarget = target;
	}

	/**
	 * This method is to start a action effect.
	 * @param target (UINode)
	 */
	public void start(UINode target) {
		mTarget = target;
		// The original target survives stop(), which clears only mTarget.
		mOriginalTarget = target;
		
		// On start
		invokeOnStart();
	}
	
	public void step(float dt) {
		// Subclasses must override this; the base step only logs.
		Gdx.app.error("Action", "[Action step] Override me.");
	}
	
	/**
	 * This method is used to stop the action effect.
	 */
	public void stop() {
		// getOriginalTarget() still works inside onActionStop callbacks.
		mTarget = null;
		
		// On stop
		invokeOnStop();
	}
	
	@Override
	public String toString() {
		return "<UIAction | Name = " + mName + ", Tag = " + mTag + ">";
	}
	
	/**
	 * This method is used to update the specify direction.
	 * @param percentage
	 */
	public void update(float percentage) {
		invokeOnUpdate(percentage);
	}
}

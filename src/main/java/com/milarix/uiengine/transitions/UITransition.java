package com.milarix.uiengine.transitions;

import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * The base class of the scene transitions. A transition is run as a scene in place of the
 * running one (the out scene); it draws the out scene and the scene that comes in, and its
 * subclass animates them and calls {@link #finish()} at the end, which puts the in scene in its
 * place.<br>
 * The stage does not exit the out scene when a transition comes in, and does not enter the in
 * scene when the transition goes: the transition enters the in scene in onEnter and exits the
 * out scene in onExit.
 */
public abstract class UITransition extends UIScene {
	/**
	 * The scene that comes in
	 */
	protected UIScene mInScene;

	/**
	 * The scene that goes out
	 */
	protected UIScene mOutScene;

	/**
	 * The duration of the transition in seconds
	 */
	protected float mDuration;

	/**
	 * Whether the in scene is drawn over the out scene
	 */
	protected boolean mIsInSceneOnTop;

	/**
	 * Whether the out scene is cleaned up and disposed with the transition; true when the
	 * transition replaced it rather than being pushed over it.
	 */
	protected boolean mIsSendCleanupToScene;

	/**
	 * Creates a transition that the subclass initializes with initWithDuration.
	 */
	public UITransition() {
	}

	/**
	 * Creates a transition from the running scene to the given one.
	 * @param duration duration seconds
	 * @param scene the scene that comes in
	 */
	public UITransition(float duration, UIScene scene) {
		initWithDuration(duration, scene);
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (mIsSendCleanupToScene) {
			mOutScene.cleanup();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Like the stage does with a replaced scene, the out scene goes with the transition.
		if (mIsSendCleanupToScene && mOutScene != null) {
			mOutScene.dispose();
		}
		mInScene = null;
		mOutScene = null;
	}

	/**
	 * Ends the transition: the in scene takes the transition's place on the stage at the next
	 * frame.
	 */
	public void finish() {
		mInScene.setVisible(true);
		UIStage stage = UIStage.getInstance();
		mIsSendCleanupToScene = stage.isSendCleanupToScene();
		stage.replaceScene(mInScene);
	}

	/**
	 * Initializes the transition from the running scene to the given one.
	 * @param duration duration seconds
	 * @param scene the scene that comes in
	 * @return <code>true</code> if initialized
	 */
	protected boolean initWithDuration(float duration, UIScene scene) {
		if (scene == null) {
			throw new UIRuntimeException("Argument scene must be non-nil");
		}
		mDuration = duration;
		mInScene = scene;
		mOutScene = UIStage.getInstance().getRunningScene();
		if (mOutScene == null) {
			// Nothing runs yet, so the transition comes from an empty scene.
			mOutScene = new UIScene();
			mOutScene.onEnter();
		}
		if (mInScene == mOutScene) {
			throw new UIRuntimeException("Incoming scene must be different from the outgoing scene");
		}
		setSceneOrder();
		return true;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		mInScene.onEnter();
	}

	@Override
	public void onExit() {
		super.onExit();
		mOutScene.onPause();
		mOutScene.onExit();
		mInScene.onResume();
	}

	@Override
	public void onRender(UISpriteBatch batch) {
		// The scene visited last is drawn on top.
		if (mIsInSceneOnTop) {
			mOutScene.visit(batch);
			mInScene.visit(batch);
		} else {
			mInScene.visit(batch);
			mOutScene.visit(batch);
		}
	}

	/**
	 * Sets which scene is drawn on top; the in scene by default.
	 */
	protected void setSceneOrder() {
		mIsInSceneOnTop = true;
	}
}

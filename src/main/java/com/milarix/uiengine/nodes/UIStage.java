/*
 * Runs a single shared scene2d stage that owns a stack of UIScene objects and draws the current
 * one each frame. pushScene, popScene, replaceScene and the pop-to-level methods only edit
 * sceneStack and set nextScene; the swap and the scene lifecycle calls happen at the start of the
 * next drawScene, which draw calls between spriteBatch.begin and end. Touch, drag and release
 * events record per-pointer screen positions that act later uses to send enter and exit events,
 * and they route through the touch focus list. Key presses are posted to the keypad dispatcher for
 * the next frame, and typed characters go to the IME dispatcher. dispose tears down the scenes,
 * the batches and several engine-wide singletons.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.UBJsonReader;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import static com.badlogic.gdx.scenes.scene2d.TouchFocusAccess.*;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.milarix.uiengine.actions.UIActionManager;
import com.milarix.uiengine.events.UIForceTouchFocusAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.events.UIKeypadDispatcher;
import com.milarix.uiengine.extensions.microplugin.impl.UIMicroPlugin;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.graphics.UITextureCache;
import com.milarix.uiengine.log.UILogTrace;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.scheduler.UIScheduler;
import com.milarix.uiengine.shaders.UIShaderCache;
import com.milarix.uiengine.transitions.UITransition;
import com.milarix.uiengine.utils.UIAutoreleasePool;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIFileUtils;
import com.milarix.uiengine.utils.UIIMEDispatcher;
import com.milarix.uiengine.utils.UILocalization;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UIPoolManager;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.widgets.common.UIToastMaster;

/**
 * 
 * ui引擎核心的显示舞台
 */
public final class UIStage extends Stage {
	
	/**
	 * Notification names that resume and pause post through UINotificationCenter.
	 */
	public static final String MSG_COME_TO_FOREGROUND = "msg_come_to_foreground";
	public static final String MSG_COME_TO_BACKGROUND = "msg_come_to_background";
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean kickOutSpecialNode = false;
	/**
	 * Visited after the running scene in drawScene, so it is drawn on top of it; it is not
	 * hit-tested, and dispose disposes it.
	 */
	private UINode notificationNode;
	
	/**
	 * The top entry is the scene that is running or about to run; runningScene only catches up
	 * with it at the next drawScene.
	 */
	private Array<UIScene> sceneStack;
	private UIScene runningScene;
	/**
	 * Non-null means a scene switch is pending; drawScene calls updateRunningScene before drawing
	 * and then clears it.
	 */
	private UIScene nextScene;
	/**
	 * Decides whether the outgoing scene gets cleanup() at the switch; pushScene sets it false so
	 * a covered scene stays intact, while pop and replace set it true.
	 */
	private boolean sendCleanupToScene;
	
	private UIActionManager actionManager;
	private UIScheduler scheduler;
	private UIKeypadDispatcher keypadDispatcher;
	
	/**
	 * spriteBatch draws the scenes; batch starts as the Stage's own batch and is replaced by a
	 * separate one for the stats text when stats are shown.
	 */
	private UISpriteBatch spriteBatch;
	private SpriteBatch batch;
	
	/**
	 * end() sets ended; draw then stops drawing and calls Gdx.app.exit, with exitRequested keeping
	 * that to one call.
	 */
	private boolean ended;
	private boolean exitRequested;
	private boolean paused;
	
	/**
	 * interceptTouch makes hit return null so touches fall through to the root; interceptKeypad
	 * drops key down and up events.
	 */
	private boolean interceptTouch;
	private boolean interceptKeypad;

	private ModelBatch modelBatch;
	private ObjLoader objLoader;
	private G3dModelLoader g3djModelLoader;
	private G3dModelLoader g3dbModelLoader;
	private SkeletonRendererDebug skeletonRendererDebug;
	/**
	 * Set by requestRendering and cleared at the end of every drawScene, so each request covers
	 * one extra frame.
	 */
	private boolean renderRequested;
	
	/**
	 * Frame delta read at the start of drawScene; actions and scheduler advance by it, and
	 * getDeltaTime exposes it.
	 */
	private float deltaTime;
	
	private boolean displayStats;
	private BitmapFont debugFont;
	
	/**
	 * Read when the instance is built and again in resize; it has no setter here.
	 */
	private static ViewportMode viewportMode = ViewportMode.SCREEN;	//默认采用SCREEN模式
	
	/**
	 * Builds the stage on first use; the constructor registers it as input processor, so the check
	 * below only fires when Gdx.input has changed since.
	 */
	public static UIStage getInstance () {
		if (instance == null) {
			instance = new UIStage(viewportMode);
		}

		// When Gdx.input no longer matches the stored reference, the stage registers itself again as
		// input processor and gets a fresh keypad dispatcher. setKeypadDispatcher detaches the
		// previous one first.
		if (instance.input != Gdx.input) {
			instance.input = Gdx.input;
			instance.input.setInputProcessor(instance);
			instance.setKeypadDispatcher(new UIKeypadDispatcher());
		}

		return instance;
	}

	private static UIStage instance;

	/**
	 * The Input object this stage last registered with, compared against Gdx.input in getInstance.
	 */
	private Input input;

	// libGDX 1.11.0's Stage keeps its pointer state private; UIStage's own input handling keeps
	// these.
	private final Actor[] pointerOverActors = new Actor[20];
	/**
	 * All four arrays are indexed directly by the pointer id, so pointer ids must stay in 0 to 19.
	 */
	private final boolean[] pointerTouched = new boolean[20];
	private final int[] pointerScreenX = new int[20];
	private final int[] pointerScreenY = new int[20];
	/**
	 * Last mouse position, set by mouseMoved and touchDragged and used by act for mouse enter and
	 * exit events.
	 */
	private int mouseScreenX, mouseScreenY;
	private Actor mouseOverActor;
	/**
	 * Scratch vector reused by every coordinate conversion here; its value only holds until the
	 * next conversion.
	 */
	private final Vector2 stageCoords = new Vector2();

	private enum ViewportMode {
		/**
		 * 按比例适配屏幕
		 */
		FIT,

		// 完整的Screen
		SCREEN,
	};

	/**
	 * FIT fixes the world size to the backbuffer size at creation and scales it to the screen;
	 * SCREEN makes the world size follow the screen in pixels. Both use a PerspectiveCamera that
	 * setupCamera then places. With only two enum constants, the default branch matches FIT.
	 */
	private static Viewport createViewport(ViewportMode mode) {
		Viewport viewport = null;

		switch (mode) {
		case FIT:
			viewport = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new PerspectiveCamera());
			break;
		case SCREEN:
			viewport = new ScreenViewport(new PerspectiveCamera());
			break;
		default:
			viewport = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new PerspectiveCamera());
			break;
		}

		return viewport;
	}

	/**
	 * The viewport must exist before setupCamera reads its world size, and displayStats must be
	 * loaded before the final check that builds the debug font and batch.
	 */
	private UIStage(ViewportMode mode) {
		super(createViewport(mode), new SpriteBatch(100));
	
		//setup camera
        setupCamera((PerspectiveCamera) this.getCamera());
		
        //init input and listener
		input = Gdx.input;
		input.setInputProcessor(this);
		
		//init display stats setting
		loadDisplayStatsSetting();
		
		// init Matrix Stack
		UIGLMatrix.initialize();
		
		// init sceneStack
		sceneStack = new Array<UIScene>(true, 4);
		
		spriteBatch = new UISpriteBatch(100, null);
		// The Stage was built with a SpriteBatch, so this cast holds.
		batch = (SpriteBatch)super.getBatch();
		scheduler = new UIScheduler();	
		actionManager = new UIActionManager();	
		
		keypadDispatcher = new UIKeypadDispatcher();
		// Goes through the setter so the dispatcher ends up attached to this stage.
		setKeypadDispatcher(keypadDispatcher);
		
		UIConfiguration.getInstance().gatherGPUInfo();
		Gdx.app.log("UIStage", UIConfiguration.getInstance().toString());
		
		// Depth testing starts off; setDepthTest(true) turns it on with LEQUAL.
		setDepthTest(false);
		
		// With stats on, batch no longer is the Stage's batch, which is why dispose frees both
		// objects.
		if (displayStats) {
			debugFont = new BitmapFont();
			batch = new SpriteBatch(100);
		}
	}
	
	/**
	 * Puts the camera where the plane z = 0 fills the view vertically. For a world height of 1080,
	 * distance = 540 / tan(0.5847) ≈ 540 / 0.6619 ≈ 815.8, so the camera sits at (width / 2, 540,
	 * 815.8) looking down -z and the far plane is about 3263.
	 */
	private void setupCamera(PerspectiveCamera camera) {
		float width = this.getViewport().getWorldWidth();
		float height = this.getViewport().getWorldHeight();
		// distance at which the viewport height exactly fills the vertical fov;
		// 0.5846852660179138 rad is half of the 67 degree fov
		float distance = (float)(height * 0.5 / Math.tan(0.5846852660179138)); 
		// Must match the angle used for distance above; changing one without the other breaks the
		// fit of the z = 0 plane.
		camera.fieldOfView = 67f;		//setup Y-Axis fov
		// The z = 0 plane lies at distance from the camera, between near and far, so flat content
		// is never clipped.
		camera.near = 10f;		//setup NearPlane
		camera.far = 4 * distance;	//setup FarPlane
		camera.direction.set(0, 0, -1f);		//setup Camera Direction
		
		camera.position.set(width * 0.5f, height * 0.5f, distance);
		camera.up.set(0, 1f, 0);
	}
	
	/**
	 * Read once per instance from the "ui.engine" preferences, so a changed setting only applies
	 * to a new stage.
	 */
	private void loadDisplayStatsSetting() {
		displayStats = Gdx.app.getPreferences("ui.engine").getBoolean("engine.display_stats", false);
	}
	
	/**
	 * Actions and scheduler advance first so their changes show in this frame; then buffers are
	 * cleared, a pending scene is swapped in, and the scene and notification node are visited
	 * inside one matrix push and pop.
	 */
	private void drawScene () {
		UILogTrace.Log("UIStage", "drawScene");
		deltaTime = Gdx.graphics.getDeltaTime();
		actionManager.update(deltaTime);
		scheduler.update(deltaTime);
		
		// glClear only writes depth while depth writes are enabled, so the mask is turned on first
		// in case a node turned it off.
		Gdx.gl20.glDepthMask(true);
		Gdx.gl20.glClear(GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_COLOR_BUFFER_BIT);

		/* switch to the next scene */
		if (nextScene != null) {
			// Swapping before the visit lets the new scene appear in this same frame.
			updateRunningScene();
		}
		
		// the matrix here is for engine space
		UIGLMatrix.glPushMatrix();
		{	
	
			if (runningScene != null) {
				runningScene.visit(spriteBatch);
			}
			
			/* draw the notification node */
			if (notificationNode != null) {
				notificationNode.visit(spriteBatch);
			}
			
		}
		UIGLMatrix.glPopMatrix();
		
		// In non-continuous rendering this schedules one more frame; the flag is reset right
		// after, so a request must be renewed every frame.
		if (!Gdx.graphics.isContinuousRendering() && renderRequested) {
			Gdx.graphics.requestRendering();
		}
		renderRequested = false;
	}

	/**
	 * An incoming UITransition leaves the outgoing scene untouched here, and an outgoing
	 * UITransition skips onEnter and onResume for the incoming scene. Example: push A then B gives
	 * [A, B] with cleanup off, so A is paused and exited but kept; popping B gives [A] with
	 * cleanup on, so B is cleaned up and, being out of the stack, disposed.
	 */
	private void updateRunningScene() {
		boolean runningIsTransition = runningScene instanceof UITransition;
		boolean newIsTransition = nextScene instanceof UITransition;
		
		// If it is not a transition, call onExit/cleanup
		if (!newIsTransition) {
			if (runningScene != null) {
				runningScene.onPause();
				runningScene.onExit();
				
				if (sendCleanupToScene) {
					runningScene.cleanup();
				}

				// a running scene that is not in the stack any more is disposed
				if (!sceneStack.contains(runningScene, true)) {
					runningScene.dispose();
				}
			}
		}

		runningScene = nextScene;
		nextScene = null;

		if (!runningIsTransition && runningScene != null) {
			runningScene.onEnter();
			runningScene.onResume();
		}
	}

	/**
	 * After this, the next getInstance builds a new stage, viewport and camera and registers it
	 * for input again.
	 */
	public static void destroyInstance() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}
	
	/**
	 * super.act is not called, so the root's actors are not acted here; scenes advance through the
	 * action manager and scheduler in drawScene. This pass only keeps pointer enter and exit state
	 * current.
	 */
	@Override
	public void act(float delta) {
		UILogTrace.Log("UIStage", "act");
		for (int i = 0, n = pointerOverActors.length; i < n; i++) {
			Actor overLast = pointerOverActors[i];
			// Check if pointer is gone.
			if (!pointerTouched[i]) {
				// A released pointer that was over an actor gets one final exit event at its last
				// position, and its slot is cleared.
				if (overLast != null) {
					pointerOverActors[i] = null;
					screenToStageCoordinates(stageCoords.set(pointerScreenX[i], pointerScreenY[i]));
					UIInputEvent event = Pools.obtain(UIInputEvent.class);
					event.setType(InputEvent.Type.exit);
					event.setStage(this);
					event.setStageX(stageCoords.x);
					event.setStageY(stageCoords.y);
					event.setRelatedActor(overLast);
					event.setPointer(i);
					UILogTrace.Log("UIStage", "act overLast.fire InputEvent.Type.exit");
					overLast.fire(event);
					Pools.free(event);
				}
				continue;
			}
			pointerOverActors[i] = fireEnterAndExit(overLast, pointerScreenX[i], pointerScreenY[i], i);
		}
		// Update over last for the mouse pointer.
		ApplicationType type = Gdx.app.getType();
		// Mouse hover is only tracked on desktop-like types; pointer -1 marks the mouse.
		if (type == ApplicationType.Desktop || type == ApplicationType.Applet || type == ApplicationType.WebGL) {
			mouseOverActor = fireEnterAndExit(mouseOverActor, mouseScreenX, mouseScreenY, -1);
		}
	}

	/**
	 * Sends a synthetic touchUp at Integer.MIN_VALUE stage coordinates to every focus whose
	 * listener actor is the given one. Focuses whose listener is a UIForceTouchFocusAdapter are
	 * kept, and begin and end let the list change while the listeners run.
	 */
	@Override
	public void cancelTouchFocus (Actor actor) {
		UIInputEvent event = Pools.obtain(UIInputEvent.class);
		event.setStage(this);
		event.setType(InputEvent.Type.touchUp);
		event.setStageX(Integer.MIN_VALUE);
		event.setStageY(Integer.MIN_VALUE);

		// Cancel the touch focuses of the given actor.
		SnapshotArray<TouchFocus> touchFocuses = touchFocuses(this);
		TouchFocus[] items = touchFocuses.begin();
		for (int i = 0, n = touchFocuses.size; i < n; i++) {
			TouchFocus focus = items[i];
			if (listenerActor(focus) != actor) continue;
			
			// skip those who is force focused to this actor, this is used for listener focusing
			if(listener(focus) instanceof UIForceTouchFocusAdapter) {
				continue;
			}
			
			// removeValue returns false when the focus is already gone, for example removed by a
			// listener called earlier in this loop, so it is not cancelled twice.
			if (!touchFocuses.removeValue(focus, true)) continue;
			
			event.setTarget(target(focus));
			
			event.setListenerActor(listenerActor(focus));
			event.setPointer(pointer(focus));
			event.setButton(button(focus));
			listener(focus).handle(event);
		}
		touchFocuses.end();
		Pools.free(event);
	}

	/**
	 * Same cancellation as cancelTouchFocus, but for every focus whose listener actor is not the
	 * given one.
	 */
	public void cancelTouchFocusExcept(Actor actor) {
		UIInputEvent event = Pools.obtain(UIInputEvent.class);
		event.setStage(this);
		event.setType(InputEvent.Type.touchUp);
		event.setStageX(Integer.MIN_VALUE);
		event.setStageY(Integer.MIN_VALUE);

		// Cancel all current touch focuses except those of the given actor.
		SnapshotArray<TouchFocus> touchFocuses = touchFocuses(this);
		TouchFocus[] items = touchFocuses.begin();
		for (int i = 0, n = touchFocuses.size; i < n; i++) {
			TouchFocus focus = items[i];
			if (listenerActor(focus) == actor)
				continue;

			// skip those who is force focused to this actor, this is used for listener
			// focusing
			if (listener(focus) instanceof UIForceTouchFocusAdapter) {
				continue;
			}

			if (!touchFocuses.removeValue(focus, true))
				continue;

			event.setTarget(target(focus));

			event.setListenerActor(listenerActor(focus));
			event.setPointer(pointer(focus));
			event.setButton(button(focus));
			listener(focus).handle(event);
		}
		touchFocuses.end();
		Pools.free(event);
	}

	/**
	 * Keeps only focuses matching both the listener and the actor, plus force-focus adapters;
	 * every other focus gets the synthetic touchUp.
	 */
	@Override
	public void cancelTouchFocusExcept (EventListener exceptListener, Actor exceptActor) {
		UIInputEvent event = Pools.obtain(UIInputEvent.class);
		event.setStage(this);
		event.setType(InputEvent.Type.touchUp);
		event.setStageX(Integer.MIN_VALUE);
		event.setStageY(Integer.MIN_VALUE);

		// Cancel all current touch focuses except for the specified listener and actor.
		SnapshotArray<TouchFocus> touchFocuses = touchFocuses(this);
		TouchFocus[] items = touchFocuses.begin();
		for (int i = 0, n = touchFocuses.size; i < n; i++) {
			TouchFocus focus = items[i];
			if (listener(focus) == exceptListener && listenerActor(focus) == exceptActor) continue;
			// skip those who is force focused to this actor, this is used for listener focusing
			if(listener(focus) instanceof UIForceTouchFocusAdapter) continue;
			if (!touchFocuses.removeValue(focus, true)) continue;
			event.setTarget(target(focus));
			event.setListenerActor(listenerActor(focus));
			event.setPointer(pointer(focus));
			event.setButton(button(focus));
			listener(focus).handle(event);
		}
		touchFocuses.end();
		Pools.free(event);
	}
	
	/**
	 * Tears down in order: scenes, engine services, batches, then the engine-wide singletons, and
	 * finally the Stage itself. It does not clear instance; destroyInstance does.
	 */
	@Override
	public void dispose () {
		// destroy all resources
		if (runningScene != null) {
			runningScene.onExit();	
			runningScene.cleanup();
			runningScene.dispose();
			runningScene = null;
		}
		nextScene = null;
		
		if (sceneStack != null) {
			sceneStack.clear();
			sceneStack = null;
		}
		
		if (notificationNode != null) {
			notificationNode.dispose();
			notificationNode = null;
		}
		
		if (actionManager != null) {
			actionManager.dispose();
			actionManager = null;			
		}
		
		if (scheduler != null) {
			scheduler.dispose();
			scheduler = null;
		}
		
		if (keypadDispatcher != null) {
			keypadDispatcher.dispose();
			keypadDispatcher = null;
		}
		
		if (spriteBatch != null) {
			spriteBatch.dispose();
			spriteBatch = null;
		}
		
		// When stats are shown batch and getBatch() are two objects and both are disposed;
		// otherwise they are one object disposed once.
		if (batch != null) {
			if (batch != getBatch()) {
				getBatch().dispose();
			}
			batch.dispose();
			batch = null;
		}
		
		if (modelBatch != null) {
			modelBatch.dispose();
			modelBatch = null;
		}
		
		if (debugFont != null) {
			debugFont.dispose();
			debugFont = null;
		}
		
		objLoader = null;
		g3djModelLoader = null;
		g3dbModelLoader = null;
		
		skeletonRendererDebug = null;
		
		// These engine-wide singletons are destroyed together with the stage.
		UIGLMatrix.deInitialize();
		UITextureCache.destroyInstance();
		UIShaderCache.destroyInstance();
		UIFileUtils.destroyInstance();
		UINotificationCenter.destroyInstance();
		UIIMEDispatcher.destroyInstance();
		UIConfiguration.destroyInstance();
		UIToastMaster.destroyInstance();
		UILocalization.destroyInstance();
		UIMicroPlugin.destroyInstance();
		UIPoolManager.destroyInstance();
		
		super.dispose();
	}

	/**
	 * Nothing is drawn once ended or while paused. Otherwise the camera is updated and its
	 * combined matrix set on spriteBatch, and drawScene runs between begin and end so every visit
	 * draws into the open batch.
	 */
	@Override
	public void draw () {
		UILogTrace.Log("UIStage", "draw");
		// After end(), exitRequested makes sure Gdx.app.exit is called on one frame only. While
		// paused, nothing is drawn and the autorelease pool is not cleared.
		if (ended) {
			if (this.instance != null && !this.exitRequested) {
				this.ended = true;
				this.exitRequested = true;

				Gdx.app.exit();
			}
		} else if (!paused) {
			Camera camera = this.getCamera();
			camera.update();
			UILogTrace.Log("UIStage", "camera.update() combined:" + camera.combined.toString() + " view:" + camera.view.toString());
			spriteBatch.setProjectionMatrix(camera.combined);
			spriteBatch.begin();
	
			drawScene();
		
			spriteBatch.end();
			
			/* 清空自动释放池 */
			UIAutoreleasePool pool = UIPoolManager.getInstance().getCurrentPool();
			// Cleared after each drawn frame, so autoreleased objects live through one frame.
			pool.clear();
			
			// The stats text uses the separate batch after spriteBatch.end, at (20, 30) in that
			// batch's own projection.
			if (displayStats) {
				batch.begin();
				debugFont.draw(batch, "fps: " + Gdx.graphics.getFramesPerSecond()
				        + "\n java heap: " + Gdx.app.getJavaHeap()
				        + "\n native heap: " + Gdx.app.getNativeHeap()
				        + "\n render call: " + spriteBatch.mRenderCalls, 20.0f, 30.0f);
				batch.end();

				pool = UIPoolManager.getInstance().getCurrentPool();
				if (pool.size() > 0) {
					pool.dump();
				}
			}
		}
	}
	
	/**
	 * Only sets the flag; the exit happens on the next draw.
	 */
	public void end() {
		ended = true;
	}

	/**
	 * Hit-tests the point and, when the actor under it changed, fires exit on the old actor with
	 * the new one as related actor, then enter on the new one with the old one as related actor.
	 * Moving from A to nothing sends only A an exit. Returns the actor now under the pointer.
	 */
	protected Actor fireEnterAndExit (Actor overLast, float screenX, float screenY, int pointer) {
		UILogTrace.Log("UIStage", "fireEnterAndExit");
		// Update over last.
		screenToStageCoordinates(stageCoords.set(screenX, screenY));
		Actor over = hit(stageCoords.x, stageCoords.y, true);

		if (over != overLast) {
			// Exit overLast.
			UIInputEvent event = Pools.obtain(UIInputEvent.class);
			event.setStage(this);
			event.setStageX(stageCoords.x);
			event.setStageY(stageCoords.y);
			event.setPointer(pointer);
			if (overLast != null) {
				event.setType(InputEvent.Type.exit);
				event.setRelatedActor(over);
				UILogTrace.Log("UIStage", "fireEnterAndExit overLast.fire InputEvent.Type.exit");
				overLast.fire(event);
			}
			// Enter over.
			if (over != null) {
				event.setType(InputEvent.Type.enter);
				event.setRelatedActor(overLast);
				UILogTrace.Log("UIStage", "fireEnterAndExit over.fire InputEvent.Type.enter");
				over.fire(event);
			}
			Pools.free(event);
			return over;
		}
		return overLast;
	}
	
	public UIActionManager getActionManager() {
		return actionManager;
	}

	public float getDeltaTime() {
		return deltaTime;
	}
	
	/**
	 * Loader for binary UBJSON models, built once and reused; getG3djModelLoader does the same for
	 * JSON models.
	 */
	public G3dModelLoader getG3dbModelLoader() {
		if (g3dbModelLoader == null) {
			g3dbModelLoader = new G3dModelLoader(new UBJsonReader());
		}
		return g3dbModelLoader;
	}
	
	public G3dModelLoader getG3djModelLoader() {
		if (g3djModelLoader == null) {
			g3djModelLoader = new G3dModelLoader(new JsonReader());
		}
		return g3djModelLoader;
	}

	public UIKeypadDispatcher getKeypadDispatcher () {
		return keypadDispatcher;
	}

	/**
	 * Returns a new loader on every call; nothing is cached or disposed here.
	 */
	public com.badlogic.gdx.graphics.g3d.loader.LqgbModelLoader getLqgbModelLoader() {
		return new com.badlogic.gdx.graphics.g3d.loader.LqgbModelLoader();
	}
	
	/**
	 * Built on first use and disposed in dispose; the other lazy loaders are only dropped there.
	 */
	public ModelBatch getModelBatch() {
		if (modelBatch == null) {
			modelBatch = new ModelBatch();
		}
		return modelBatch;
	}
	
	public UINode getNotificationNode() {
		return notificationNode;
	}

	public ObjLoader getObjLoader() {
		if (objLoader == null) {
			objLoader = new ObjLoader();
		}
		return objLoader;
	}

	public UIScene getRunningScene() {
		return runningScene;
	}

	public UIScheduler getScheduler () {
		return scheduler;
	}

	public SkeletonRendererDebug getSkeletonRendererDebug() {
		if (skeletonRendererDebug == null) {
			skeletonRendererDebug = new SkeletonRendererDebug();
		}
		return skeletonRendererDebug;
	}
	
	public UISpriteBatch getUISpriteBatch () {
		return spriteBatch;
	}

	/**
	 * Only the running scene is hit-tested. While touch is intercepted or no scene runs this
	 * returns null, and touchDown then fires on the root.
	 */
	@Override
	public UINode hit (float stageX, float stageY, boolean touchable) {
		if (!interceptTouch && runningScene != null) {
			return runningScene.hit(stageX, stageY, touchable);
		}
	    return null;
	}
	
	public boolean isInterceptKeypad () {
		return interceptKeypad;
	}

	public boolean isInterceptTouch () {
		return interceptTouch;
	}

	public boolean isKickOutSpecialNode() {
		return kickOutSpecialNode;
	}
	
	public boolean isPaused() {
		return paused;
	}

	public boolean isSendCleanupToScene() {
		return sendCleanupToScene;
	}

	/**
	 * The dispatch runs later on the render thread via postRunnable, so the dispatcher is checked
	 * for null at that time. interceptKeypad is checked when the key arrives, and the event counts
	 * as handled either way.
	 */
	@Override
	public boolean keyDown (final int keycode) {
		if (!interceptKeypad) {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run () {
					if (keypadDispatcher != null) {
						keypadDispatcher.dispatchKeypadMessage(keycode, InputEvent.Type.keyDown);
					}
				}

			});
		}
		return true;
	}

	/**
	 * Ignored on Android and iOS. Elsewhere, and only while an IME listener is set, printable
	 * characters and newlines are inserted and backspace deletes one character; other control
	 * characters are dropped.
	 */
	@Override
	public boolean keyTyped (char character) {
		ApplicationType type = Gdx.app.getType();
		if ((type == ApplicationType.Android) || (type == ApplicationType.iOS))
			return true;
		UIIMEDispatcher dispatcher = UIIMEDispatcher.getInstance();
		if (dispatcher.getListener() != null) {
			// treat carriage return as a newline
			if (character == '\r') {
				// Example: Enter on desktop types '\r', which is inserted as "\n".
				character = '\n';
			}
			if ((!Character.isISOControl(character)) || (character == '\n')) {
				dispatcher.dispatchInsertText("" + character);
			} else if (character == '\b') {
				dispatcher.dispatchDeleteBackward();
			}
		}
		return true;
	}

	@Override
	public boolean keyUp (final int keycode) {
		if (!interceptKeypad) {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run () {
					if (keypadDispatcher != null) {
						keypadDispatcher.dispatchKeypadMessage(keycode, InputEvent.Type.keyUp);
					}
				}

			});
		}
		return true;
	}
	
	/**
	 * Repeated calls do nothing. The background notification goes out before the scene's onPause;
	 * resume runs the reverse order.
	 */
	public void pause() {
		if(!paused) {
			Gdx.app.debug("UIStage", "UIStage: pause");
			
			UINotificationCenter.getInstance().postNotification(MSG_COME_TO_BACKGROUND);
			
			if(null!=runningScene) {
				runningScene.onPause();
			}
			
			paused = true;
		}
	}

	/**
	 * Tears down every stack entry from the top, pausing and exiting those still running, then
	 * clears the switch state without calling end, so the stage keeps drawing with no scene. An
	 * empty stack does nothing.
	 */
	public void popAllScene() {
		int count = sceneStack.size;
		if(count > 0) {
			while(count > 0) {
				UIScene scene = sceneStack.get(count - 1);
				if (scene.isRunning()) {			
					scene.onPause();
					scene.onExit();
				}
				scene.cleanup();
				scene.dispose();
				sceneStack.removeIndex(count-1);
				count--;
			}
			nextScene = null;
			sendCleanupToScene = false;
			runningScene = null;
		}
	}
	
	/**
	 * Requires a non-empty stack. If scenes remain, the new top becomes nextScene and the popped
	 * scene is cleaned up and disposed at the switch; if none remain, the stage is ended and exits
	 * on the next draw.
	 */
	public UIScene popScene() {
		if (runningScene == null) {
			throw new UIRuntimeException("Running scene should not null.");
		}
		UIScene scene = sceneStack.removeIndex(sceneStack.size - 1);
		if (sceneStack.size != 0) {
			sendCleanupToScene = true;
			nextScene = sceneStack.get(sceneStack.size - 1);
		} else {
			end();
			Gdx.app.debug("UIStage", "popScene: Stage will be purged.");
		}
		return scene;
	}
	
	public void popToRootScene() {
		popToSceneStackLevel(1);
	}
	
	/**
	 * Level 0 ends the stage, and a level at or above the stack size does nothing. Example: [A, B,
	 * C, D] running D with level 2 removes D without teardown, tears down C, and sets B as
	 * nextScene.
	 */
	public void popToSceneStackLevel(int level) {
		// can not pop the root scene, if want, use end()
		if (runningScene == null) {
			throw new UIRuntimeException("A running Scene is needed");
		}

		if (level == 0) {
			end();
		} else {
			int count = sceneStack.size;

			if (level >= count) {
				return;
			}

			while (count > level) {
				UIScene scene = sceneStack.get(count - 1);
				// The running scene is only removed here; updateRunningScene disposes it at the
				// switch because it is no longer in the stack.
				if (scene == runningScene) {
					sceneStack.removeIndex(count - 1);
					count--;
					continue;
				}
				if (scene.isRunning()) {
					scene.onPause();
					scene.onExit();
				}
				scene.cleanup();
				scene.dispose();
				sceneStack.removeIndex(count - 1);
				count--;
			}
			nextScene = sceneStack.get(sceneStack.size - 1);
			// The other scenes above the level were cleaned up and disposed in the loop above; the
			// running one is torn down at the switch.
			sendCleanupToScene = true;
		}
	}
	
	public void purgeCachedData() {
		UIFileUtils.getInstance().purgeCachedEntries();
	}
	
	/**
	 * Has no running-scene check, so it both starts the stage through runWithScene and covers the
	 * current scene.
	 */
	public void pushScene(UIScene scene) {
		if (scene == null) {
			throw new UIRuntimeException("The scene should not be null.");
		}
		
		sendCleanupToScene = false;
		sceneStack.add(scene);
		nextScene = scene;
	}
	
	/**
	 * 替换场景
	 * @param scene
	 */
	public void replaceScene(UIScene scene) {
		// Overwrites the top entry, which has to exist, so the outgoing scene leaves the stack and
		// is cleaned up and disposed at the switch.
		if (scene == null) {
			throw new UIRuntimeException("The scene should not be null");
		}

		if (runningScene == null) {
			throw new UIRuntimeException("Use runWithScene: instead to start the stage.");
		}

		sendCleanupToScene = true;
		sceneStack.set(sceneStack.size - 1, scene);
		nextScene = scene;
	}
	
	public void requestRendering() {
		renderRequested = true;
	}
	
	/**
	 * The first update sizes the viewport. In SCREEN mode the camera is then placed again from the
	 * new world size and the second update applies it. Example: 800x600 gives distance ≈ 300 /
	 * 0.6619 ≈ 453.2 and a camera at (400, 300, 453.2). In FIT mode the world size is fixed, so
	 * the camera stays put.
	 */
	public void resize(int width, int height) {
		this.getViewport().update(width, height);
		
		switch(viewportMode) {
		case SCREEN:
			this.setupCamera((PerspectiveCamera) this.getCamera());
			this.getViewport().update(width, height);
			break;
		}
		
		if(runningScene != null) {
			runningScene.noticeResize(width, height);
		}
	}
	
	public void resume() {
		if(paused) {
			Gdx.app.debug("UIStage", "UIStage: resume");
			
			if(runningScene != null) {
				runningScene.onResume();
			}
			
			UINotificationCenter.getInstance().postNotification(MSG_COME_TO_FOREGROUND);
			paused = false;
		}
	}
	
	/**
	 * The check reads runningScene, which is only set at the next draw.
	 */
	public void runWithScene(UIScene scene) {
		if (scene == null) {
			throw new UIRuntimeException("The scene should not be null");
		}

		if (runningScene != null) {
			throw new UIRuntimeException("This command can only be used to start the Stage. There is already a scene present.");
		}

		pushScene(scene);
	}

	// only flips the y axis from screen space to stage space
	@Override
	public Vector2 screenToStageCoordinates (Vector2 screenCoords) {
		// No viewport unprojection happens, so stage units equal screen pixels with y pointing up.
		// Example: screen height 600 maps screen y 100 to stage y 500.
		screenCoords.y = Gdx.graphics.getHeight() - screenCoords.y;
		return screenCoords;
	}
	
	public void setActionManager(UIActionManager actionManager) {
		this.actionManager = actionManager;
	}

	/**
	 * Enabling sets the clear depth to 1 and LEQUAL so fragments at equal depth still pass.
	 */
	public void setDepthTest(boolean enabled) {
		GL20 gl = Gdx.gl20;
		if (enabled) {
			gl.glClearDepthf(1f);
			gl.glEnable(GL20.GL_DEPTH_TEST);
			gl.glDepthFunc(GL20.GL_LEQUAL);
		} else {
			gl.glDisable(GL20.GL_DEPTH_TEST);
		}
	}
	
	/**
	 * Sets both flags at once; the two setters below change one each.
	 */
	public void setInterceptInput (boolean isIntercept) {
		interceptTouch = isIntercept;
		interceptKeypad = isIntercept;
	}

	public void setInterceptKeypad (boolean isIntercept) {
		interceptKeypad = isIntercept;
	}
	
	public void setInterceptTouch (boolean isIntercept) {
		interceptTouch = isIntercept;
	}

	/**
	 * Detaches the old dispatcher before attaching the new one. null is allowed and leaves key
	 * events with nowhere to go, which the posted runnables check for.
	 */
	public void setKeypadDispatcher (UIKeypadDispatcher keypadDispatcher) {
		if (this.keypadDispatcher != null) {
			this.keypadDispatcher.setStage(null);
		}

		this.keypadDispatcher = keypadDispatcher;

		if (this.keypadDispatcher != null) {
			this.keypadDispatcher.setStage(this);
		}
	}

	public void setKickOutSpecialNode(boolean kickOutSpecialNode) {
		this.kickOutSpecialNode = kickOutSpecialNode;
	}
	
	public void setNotificationNode(UINode notification) {
		this.notificationNode = notification;
	}
	
	public void setScheduler(UIScheduler scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * Keeps the position for act's mouse hover pass before the Stage's own handling.
	 */
	@Override
	public boolean mouseMoved (int screenX, int screenY) {
		mouseScreenX = screenX;
		mouseScreenY = screenY;
		return super.mouseMoved(screenX, screenY);
	}

	/**
	 * Pointer state is recorded before firing so the next act sees the pointer as touched. The
	 * result is whether any listener handled the event.
	 */
	@Override
	public boolean touchDown (int stageX, int stageY, int pointer, int button) {
		UILogTrace.Log("UIStage", "touchDown");
		// stageX and stageY are screen coordinates here. They are stored in pointerScreenX and
		// pointerScreenY and converted below. The y value is flipped against Gdx.graphics.getHeight()
		// before the bounds check. Touches outside the viewport return false and leave the pointer
		// state untouched.
		if (stageX < this.getViewport().getScreenX() ||
			stageX >= this.getViewport().getScreenX() + this.getViewport().getScreenWidth() ||
			Gdx.graphics.getHeight() - stageY < this.getViewport().getScreenY() ||
			Gdx.graphics.getHeight() - stageY >= this.getViewport().getScreenY() + this.getViewport().getScreenHeight()) {
			return false;
		}
		UILogTrace.Log("UIStage", "touchDown run");
		pointerTouched[pointer] = true;
		pointerScreenX[pointer] = stageX;
		pointerScreenY[pointer] = stageY;

		screenToStageCoordinates(stageCoords.set(stageX, stageY));

		UIInputEvent event = Pools.obtain(UIInputEvent.class);
		event.setType(InputEvent.Type.touchDown);
		event.setStage(this);
		event.setStageX(stageCoords.x);
		event.setStageY(stageCoords.y);
		event.setPointer(pointer);
		event.setButton(button);

		Actor target = hit(stageCoords.x, stageCoords.y, true);
		if (target == null) {
			UILogTrace.Log("UIStage", "touchDown target == null ==> target = root");
			target = getRoot();
		} else {
			UILogTrace.Log("UIStage", "touchDown target != null");
		}
		target.fire(event);
		boolean handled = event.isHandled();
		Pools.free(event);
		return handled;
	}
	
	/**
	 * Positions, including the mouse position, are updated even with no focuses, so hover tracking
	 * follows drags. The event is marked handled when any matching listener returns true.
	 */
	@Override
	public boolean touchDragged (int stageX, int stageY, int pointer) {
		UILogTrace.Log("UIStage", "touchDragged (touchFocuses.size == 0) = " + (touchFocuses(this).size == 0));
		pointerScreenX[pointer] = stageX;
		pointerScreenY[pointer] = stageY;
		
		mouseScreenX = stageX;
		mouseScreenY = stageY;

		if (touchFocuses(this).size == 0) {
			return false;
		}

		screenToStageCoordinates(stageCoords.set(stageX, stageY));

		UIInputEvent event = Pools.obtain(UIInputEvent.class);
		event.setType(InputEvent.Type.touchDragged);
		event.setStage(this);
		event.setStageX(stageCoords.x);
		event.setStageY(stageCoords.y);
		event.setPointer(pointer);

		SnapshotArray<TouchFocus> touchFocuses = touchFocuses(this);
		// only the focuses of this pointer get the drag, so several pointers can drag at once
		TouchFocus[] items = touchFocuses.begin();
		for (int i = 0, n = touchFocuses.size; i < n; i++) {
			TouchFocus focus = items[i];
			if (pointer(focus) != pointer) {
				continue;
			}
			event.setTarget(target(focus));
			event.setListenerActor(listenerActor(focus));
			if (listener(focus).handle(event)) {
				event.handle();
			}
		}
		touchFocuses.end();

		boolean handled = event.isHandled();
		Pools.free(event);
		return handled;
	}
	
	/**
	 * The pointer is marked released first so the next act sends its final exit. Only focuses with
	 * the same pointer and button get the touchUp; each is removed and then returned to its pool.
	 */
	@Override
	public boolean touchUp (int stageX, int stageY, int pointer, int button) {
		UILogTrace.Log("UIStage", "touchUp (touchFocuses.size == 0) = " + (touchFocuses(this).size == 0));
		
		pointerTouched[pointer] = false;
		pointerScreenX[pointer] = stageX;
		pointerScreenY[pointer] = stageY;

		if (touchFocuses(this).size == 0) {
			return false;
		}

		screenToStageCoordinates(stageCoords.set(stageX, stageY));

		UIInputEvent event = Pools.obtain(UIInputEvent.class);
		event.setType(InputEvent.Type.touchUp);
		event.setStage(this);
		event.setStageX(stageCoords.x);
		event.setStageY(stageCoords.y);
		event.setPointer(pointer);
		event.setButton(button);

		SnapshotArray<TouchFocus> touchFocuses = touchFocuses(this);
		// only the focuses of this pointer and button are released
		TouchFocus[] items = touchFocuses.begin();
		for (int i = 0, n = touchFocuses.size; i < n; i++) {
			TouchFocus focus = items[i];
			if (pointer(focus) != pointer || button(focus) != button) {
				continue;
			}
			if (!touchFocuses.removeValue(focus, true)) {
				continue;
			}
			event.setTarget(target(focus));
			event.setListenerActor(listenerActor(focus));
			if (listener(focus).handle(event)) {
				event.handle();
			}
			Pools.free(focus);
		}
		touchFocuses.end();

		boolean handled = event.isHandled();
		Pools.free(event);
		return handled;
	}
}

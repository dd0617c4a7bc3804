package com.milarix.uiengine.widgets.common;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIDelayTimeAction;
import com.milarix.uiengine.actions.interval.UIFadeInAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

/**
 * Node centred on its position. Background sits at z 0 and content at z 1. Size and position are
 * recomputed only when shown after a setter marked the layout dirty.
 */
public class UIToast extends UINode implements UIAction.UIActionListener {
	private UINode background;
	private UINode content;
	private boolean defaultBackground;

	private float horizontalMargin;
	private float verticalMargin;
	private float toastX;
	private float toastY;
	private boolean useDefaultPosition = true;

	private boolean immediate;
	private boolean layoutDirty;
	private float duration;

	protected UIToast(UINode background, UINode content, float duration) {
		this.duration = duration;
		
		setBackground(background);
		setContent(content);
		ignoreAnchorPointForPosition(false);
		setAnchorPoint(0.5f, 0.5f);
	}

	/**
	 * Make a toast with the default {@link UINineSprite} as background, and the
	 * given content, taking the duration.
	 * 
	 * @param content
	 *            Content node of the toast.
	 * @param duration
	 *            Toast display duration.
	 * @return The styled toast.
	 */
	public static UIToast make(UINode content, float duration) {
		// On desktop the density is raised to at least 1, so sizes never fall below their base
		// pixel values.
		float density = Gdx.graphics.getDensity();
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			density = Math.max(density, 1.0f);
		}

		TextureRegion region = UIToastMaster.getInstance().getDefaultBgRegion();
		UINineSprite background = new UINineSprite(region);

		UIToast toast = new UIToast(background, content, duration);
		// Set after the constructor, because setBackground clears this flag.
		toast.defaultBackground = true;
		// The margin is the total padding, split evenly since the content is centred. At density 2
		// this gives 80 by 60, i.e. 40 and 30 on each side.
		toast.setMargin(40.0f * density, 30.0f * density);

		return toast;
	}

	/**
	 * Make a toast with the given background and content, both of which is an {@link UINode}.
	 * 
	 * @param background
	 *            UI background of the toast.
	 * @param content
	 *            Content node of the toast.
	 * @param duration
	 *            Toast display duration.
	 * @return The styled toast.
	 */
	public static UIToast make(UINode background, UINode content,
			float duration) {
		return new UIToast(background, content, duration);
	}

	/**
	 * Make a toast with the given background, and a {@link UITextLabelTTF} as content, taking the
	 * duration.
	 * 
	 * @param background
	 *            UI background of the toast.
	 * @param content
	 *            Text for the toast.
	 * @param duration
	 *            Toast display duration.
	 * @return The styled toast.
	 */
	public static UIToast make(UINode background, String content,
			float duration) {
		float density = Gdx.graphics.getDensity();
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			density = Math.max(density, 1.0f);
		}

		// Text size is 12 scaled by density, e.g. 24 at density 2.
		UINode contentNode = new UITextLabelTTF(content, density * 12.0f);
		UIToast toast = new UIToast(background, contentNode, duration);

		return toast;
	}

	/**
	 * Make a toast with the default {@link UINineSprite} as background, and a
	 * {@link UITextLabelTTF} as content, taking the duration.
	 * 
	 * @param content
	 *            Text for the toast.
	 * @param duration
	 *            Toast display duration.
	 * @return The styled toast.
	 */
	public static UIToast make(String content, float duration) {
		float density = Gdx.graphics.getDensity();
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			density = Math.max(density, 1.0f);
		}

		TextureRegion region = UIToastMaster.getInstance().getDefaultBgRegion();

		UINineSprite background = new UINineSprite(region);
		UINode contentNode = new UITextLabelTTF(content, density * 12.0f);
		UIToast toast = new UIToast(background, contentNode, duration);

		toast.defaultBackground = true;
		toast.setMargin(40.0f * density, 30.0f * density);

		return toast;
	}

	/**
	 * Skips a node that already has a parent.
	 */
	protected void addBackground() {
		if (background != null && !background.hasParent()) {
			addChild(background, 0);
		}
	}

	protected void addContent() {
		if (content != null && !content.hasParent()) {
			addChild(content, 1);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		background = null;
		content = null;
	}

	public UINode getBackground() {
		return background;
	}

	public UINode getContent() {
		return content;
	}

	public float getHorizontalMargin() {
		return horizontalMargin;
	}

	public float getVerticalMargin() {
		return verticalMargin;
	}

	protected void layout() {
		if (layoutDirty) {
			Rectangle contentRect;
			if (content == null) {
				contentRect = new Rectangle();
			} else {
				contentRect = content.getBoundingBoxRelativeToParent();
			}

			float toastWidth;
			float toastHeight;
			
			if (background != null) {
				if (defaultBackground) {
					UIToastMaster master = UIToastMaster.getInstance();
					float backgroundWidth = master.getDefaultBgWidth();
					float backgroundHeight = master.getDefaultBgHeight();

					// The default background never shrinks below its atlas region. For example,
					// with a 100x50 region, 30x10 content and 80x60 margins, the toast is 110x70.
					toastWidth = Math.max(backgroundWidth, contentRect.width
							+ horizontalMargin);
					toastHeight = Math.max(backgroundHeight, contentRect.height
							+ verticalMargin);
				} else {
					toastWidth = contentRect.width + horizontalMargin;
					toastHeight = contentRect.height + verticalMargin;
				}

				background.setSize(toastWidth, toastHeight);
				// Centred in the toast's local box.
				background.setPosition(0.5f * toastWidth, 0.5f * toastHeight);
			} else {
				toastWidth = contentRect.width + horizontalMargin;
				toastHeight = contentRect.height + verticalMargin;
			}

			setSize(toastWidth, toastHeight);
			
			if (content != null) {
				content.ignoreAnchorPointForPosition(false);
				content.setAnchorPoint(0.5f, 0.5f);
				content.setPosition(0.5f * toastWidth, 0.5f * toastHeight);
			}

			// The default spot is horizontally centred on the screen, 64 pixels times density
			// above the bottom.
			if (useDefaultPosition) {
				float density = Gdx.graphics.getDensity();
				if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
					density = Math.max(density, 1.0f);    
				}
				
				float toasetX = Gdx.graphics.getWidth() / 2.0f;
				float toastY = 64.0f * density;
				
				setPosition(toasetX, toastY);
			} else {
				setPosition(toastX, toastY);
			}

			layoutDirty = false;
		}
	}

	@Override
	public void onActionStart(UIAction action) {
	}

	@Override
	public void onActionStop(UIAction action) {
		// Removal and disposal are deferred to the next frame via postRunnable, not done while the
		// action is still finishing.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				UIScene runningScene = UIStage.getInstance().getRunningScene();
				// With no running scene nothing is removed, disposed or dequeued.
				if(runningScene != null) {
					runningScene.removeChild(UIToast.this);
					UIToast.this.dispose();

					// Immediate toasts were never queued. Only queued ones pop themselves and
					// start the next toast.
					if (!immediate) {
						/* Remove this toast */
						UIToastMaster master = UIToastMaster.getInstance();
						master.deQueue();

						UIToast toast = master.peekQueue();
						if (toast != null) {
							toast.putToScene();
						}
					}
				}
			}
		});
	}

	@Override
	public void onActionUpdate(UIAction action, float dt) {
	}

	protected UIAction onGetTransitionInAction() {
		// Starts fully transparent so the fade-in begins from invisible.
		setOpacity(0.0f);
		
		return UIFadeInAction.obtain(0.7f);
	}

	protected UIAction onGetTransitionOutAction() {		
		return UIFadeOutAction.obtain(0.7f);
	}

	protected void putToScene() {
		
		UIScene runningScene = UIStage.getInstance().getRunningScene();
		// Without a running scene, showing is retried on the next frame.
		if (runningScene == null) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					putToScene();
				}
			});
			return;
		}
		
		layout();
		// The highest z-order keeps the toast above the scene's other children.
		runningScene.addChild(this, Integer.MAX_VALUE);

		UIAction show = onGetTransitionInAction();
		UIAction dismiss = onGetTransitionOutAction();

		// Fades in for 0.7 s, holds for duration (3 s when duration <= 0), then fades out for 0.7
		// s. A duration of 2 gives 3.4 s in total.
		UISequenceAction toastAction =	UISequenceAction.obtain(
				show,
				UIDelayTimeAction.obtain(duration > 0 ? duration : 3.0f),
				dismiss);

		toastAction.addListener(this);
		runAction(toastAction);
	}

	protected void removeBackground() {
		if (background != null && background.hasParent()) {
			removeChild(background);
		}
	}

	protected void removeContent() {
		if (content != null && content.hasParent()) {
			removeChild(content);
		}
	}

	public void setBackground(UINode msgBackground) {
		removeBackground();
		background = msgBackground;
		addBackground();

		layoutDirty = true;
		// Any explicit background, including the one from the constructor, drops the default-size
		// minimum.
		defaultBackground = false;
	}

	public void setContent(UINode msgContent) {
		removeContent();
		content = msgContent;
		addContent();

		layoutDirty = true;
	}

	public void setMargin(float hMargin, float vMargin) {
		horizontalMargin = hMargin;
		verticalMargin = vMargin;

		layoutDirty = true;
	}

	public void setToastPosition(float x, float y) {
		toastX = x;
		toastY = y;
		useDefaultPosition = false;

		layoutDirty = true;
	}

	public void show() {
		show(false);
	}

	/**
	 * Only the toast that makes the queue size 1 starts itself. Later ones are started by the
	 * previous toast's onActionStop.
	 */
	public void show(boolean immediately) {
		immediate = immediately;
		if (immediate) {
			/* Display the toast with immediate effect. */
			putToScene();
		} else {
			/*
			 * Display the toast sequentially.
			 * 
			 * The first toast in the queue will be displayed automatically.
			 */
			UIToastMaster master = UIToastMaster.getInstance();
			master.enQueue(this);

			if (master.getSizeQueue() == 1) {
				putToScene();
			}
		}
	}
}

package com.milarix.uiengine.widgets.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import java.util.LinkedList;

/**
 * Singleton class to manage {@link UIToast} objects.
 */
public final class UIToastMaster implements Disposable {
	/**
	 * Created on the first getInstance, and created again after destroyInstance.
	 */
	private static UIToastMaster instance = null;

	/**
	 * The head is the toast currently shown. The rest wait in display order.
	 */
	private final LinkedList<UIToast> queue = new LinkedList<UIToast>();
	private TextureAtlas atlas;

	private UIToastMaster() {
		// Loaded here, so the first getInstance needs the Gdx file system ready.
		atlas = new TextureAtlas(Gdx.files.internal("lqengineres/pic/toast_frame_holo.9.pack"));
	}

	public static void destroyInstance() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}

	public static UIToastMaster getInstance() {
		if (instance == null) {
			instance = new UIToastMaster();
		}

		return instance;
	}

	/**
	 * Pop the first toast in the queue.
	 * 
	 * @return The just popped toast, or null if the queue is empty.
	 */
	public UIToast deQueue() {
		return (queue.size() > 0) ? queue.remove() : null;
	}

	@Override
	public void dispose() {
		// Queued toasts are detached and disposed before the queue is cleared.
		if (queue.size() > 0) {
			for (UIToast toast : queue) {
				toast.removeFromParent();
				toast.dispose();
			}

			queue.clear();
		}
		if (atlas != null) {
			atlas.dispose();
			atlas = null;
		}
	}

	/**
	 * Push a toast into the queue.
	 * 
	 * @param toast
	 *            The toast to be displayed.
	 */
	public void enQueue(UIToast toast) {
		queue.add(toast);
	}

	/**
	 * Return the default toast background region height.
	 * 
	 * @return Default background region height
	 */
	public float getDefaultBgHeight() {
		// Region size in pixels. It is used as the default background's minimum toast size.
		return atlas.findRegion("toast_frame_holo").getRegionHeight();
	}

	/**
	 * Return the default toast background region.
	 * 
	 * @return Default background region.
	 */
	public TextureRegion getDefaultBgRegion() {
		TextureRegion region = atlas.findRegion("toast_frame_holo");
		// Sets linear filtering on the shared atlas texture on every call, so the region scales
		// smoothly when stretched.
		region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		return region;
	}

	/**
	 * Return the default toast background region width.
	 * 
	 * @return Default background region width.
	 */
	public float getDefaultBgWidth() {
		return atlas.findRegion("toast_frame_holo").getRegionWidth();
	}

	/**
	 * Return the size of the queue, i.e., the number of toasts to be displayed.
	 * 
	 * @return The size of the queue.
	 */
	public int getSizeQueue() {
		return queue.size();
	}

	/**
	 * Peek the first toast in the queue, do not remove it.
	 * 
	 * @return The first toast in the queue, or null if the queue is empty.
	 */
	public UIToast peekQueue() {
		// For queued toasts, this is the one currently on screen.
		return (queue.size() > 0) ? queue.get(0) : null;
	}
}

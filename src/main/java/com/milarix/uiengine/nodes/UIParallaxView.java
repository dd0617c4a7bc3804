/*
 * Moves children at different rates relative to this view's world position to give a parallax
 * effect. The five-argument addChild records each child with a ratio and offset. The removal
 * overrides keep that list in step with the children, and visit recomputes each child's local
 * position from the view's world position before drawing. The plain three-argument addChild
 * throws, so every child enters with a ratio.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.util.ArrayList;

/**
 * A UINode that simulates a parallax scroller.
 * UIParallaxView keeps a reference to the sub nodes.
 */
public class UIParallaxView extends UIView {
	/**
	 * A child together with its parallax ratio and offset.
	 */
	public static class ParallaxObject {
		public final Vector2 mRatio = new Vector2();
		public final Vector2 mOffset = new Vector2();
		public UINode mChild;
	};

	protected ArrayList<ParallaxObject> mParallaxArray;
	protected Vector2 mLastPosition;

	public UIParallaxView() {
		super();

		// Starting value far from any expected position, so the first visit sees a different
		// position and places the children.
		mLastPosition = new Vector2().set(-2.1474836E9F, -2.1474836E9F);
		mParallaxArray = new ArrayList<ParallaxObject>();
	}

	/**
	 * Adds a child to this UINode with a parallax ratio and offset.
	 *
	 */
	public void addChild(UINode mChild, int zOrder, String tag,
			Vector2 ratio, Vector2 offset) {
		if (mChild == null) {
			throw new UIRuntimeException("Argument must be non-nil");
		}

		ParallaxObject obj = new ParallaxObject();

		obj.mRatio.set(ratio);
		obj.mOffset.set(offset);
		obj.mChild = mChild;

		mParallaxArray.add(obj);

		// Initial placement uses the view's own position rather than its world position; visit
		// overwrites it once the positions differ.
		mChild.setPosition(getX() * ratio.x + offset.x, 
				getY() * ratio.y + offset.y);

		super.addChild(mChild, zOrder, tag);
	}

	@Override
	public void addChild(UINode child, int zOrder, String tag) {
		throw new UIRuntimeException("UIParallaxView: use "
				+ " addChild(UINode child, int zOrder,Vector2 ratio, Vector2 offset) instead");
	}

	@Override
	public void dispose() {
		super.dispose();

		mLastPosition = null;

		if (mParallaxArray != null) {
			mParallaxArray.clear();
			mParallaxArray = null;
		}
	}

	@Override
	public void removeAllChildrenWithCleanup(boolean cleanup) {
		mParallaxArray.clear();

		super.removeAllChildrenWithCleanup(cleanup);
	}

	@Override
	public void removeChild(UINode mChild, boolean cleanup) {
		ParallaxObject toRemove = null;

		// Matches by identity and removes only the first entry for that child.
		for (ParallaxObject obj : mParallaxArray) {
			if (obj.mChild == mChild) {
				toRemove = obj;

				break;
			}
		}

		if (toRemove != null) {
			mParallaxArray.remove(toRemove);
		}

		super.removeChild(mChild, cleanup);
	}

	@Override
	public void visit(UISpriteBatch spriteBatch) {
		final Vector2 pos = new Vector2().set(0, 0);

		convertToWorldSpace(pos);

		if (pos.x != mLastPosition.x || pos.y != mLastPosition.y) {
			for (ParallaxObject obj : mParallaxArray) {
				// Ignoring scale and rotation, local position -pos + pos*ratio + offset puts the
				// child at world pos*ratio + offset; e.g. ratio 0.5, world x 100 and offset 0 give
				// local -50 and world 50, so the child moves at half the view's speed.
				float x = -pos.x + pos.x * obj.mRatio.x + obj.mOffset.x;
				float y = -pos.y + pos.y * obj.mRatio.y + obj.mOffset.y;
				
				obj.mChild.setPosition(x, y);
			}
		}

		super.visit(spriteBatch);
	}
}

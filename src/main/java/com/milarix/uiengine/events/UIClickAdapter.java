/*
 * Turns touch input on a UIView into click callbacks. touchDown claims one pointer and records
 * where it went down, touchDragged keeps mPressed true only while that pointer is over the actor
 * or inside the tap square, and touchUp fires onClick if it is still over and then resets the
 * press state. cancel suppresses the pending click until that pointer is released or cancelled.
 * Taps closer together than mTapCountInterval nanoseconds add to mTapCount, and a longer gap
 * starts the count again.
 */
package com.milarix.uiengine.events;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.TimeUtils;
import com.milarix.uiengine.log.UILogTrace;
import com.milarix.uiengine.nodes.UIView;

public class UIClickAdapter extends UIInputListener implements UIClickListener {
	protected boolean mCancelled;
	protected UIClickListener mClickListener;
	protected long mLastTapTime;
	protected boolean mOver;
	protected boolean mPressed;
	protected int mPressedPointer;
	private final String mTag = "UIClickAdapter";
	protected int mTapCount;
	protected long mTapCountInterval;
	protected float mTapSquareSize;
	protected float mTouchDownX;
	protected float mTouchDownY;

	public UIClickAdapter() {
		// Tap square of 14 units, -1 coordinates marking that no touch-down point is recorded, and
		// 400000000 ns, which is 0.4 s, between counted taps.
		mTapSquareSize = 14f;
		mTouchDownX = -1.0F;
		mTouchDownY = -1.0F;
		mPressedPointer = -1;
		mTapCountInterval = 400000000L;
		mClickListener = this;
	}

	public UIClickAdapter(UIClickListener listener) {
		mTapSquareSize = 14f;
		mTouchDownX = -1.0F;
		mTouchDownY = -1.0F;
		mPressedPointer = -1;
		mTapCountInterval = 400000000L;
		// A null listener falls back to this adapter's own onClick, which only logs.
		mClickListener = (listener != null) ? listener : this;
	}

	/**
	 * Has an effect only while a pointer is pressed; mCancelled then blocks the click and hover
	 * changes until touchUp or touchCancelled clears it for that pointer.
	 */
	public void cancel() {
		if (mPressedPointer != -1) {
			mCancelled = true;
			mOver = false;
			mPressed = false;
		}
	}

	@Override
	public void enter(UIView view, UIInputEvent event) {
		// Only events with pointer -1 change the hover flag, and not while a press is cancelled.
		if ((event.getPointer() == -1) && (!mCancelled)) {
			mOver = true;
		}
	}

	@Override
	public void exit(UIView view, UIInputEvent event) {
		if ((event.getPointer() == -1) && (!mCancelled)) {
			mOver = false;
		}
	}

	public UIClickListener getClickListener() {
		return mClickListener;
	}

	public float getTapCount() {
		return mTapCount;
	}

	public float getTapSquareSize() {
		return mTapSquareSize;
	}

	public float getTouchDownX() {
		return mTouchDownX;
	}

	public float getTouchDownY() {
		return mTouchDownY;
	}

	public boolean inTapSquare(float x, float y) {
		// The point counts as recorded unless both coordinates are -1; e.g. after a touch-down at
		// (10,10), (23,10) is inside the 14-unit square and (24,10) is not.
		return ((mTouchDownX != -1.0F) || (mTouchDownY != -1.0F))
				&& (Math.abs(x - mTouchDownX) < mTapSquareSize)
				&& (Math.abs(y - mTouchDownY) < mTapSquareSize);
	}

	public void invalidateTapSquare() {
		mTouchDownX = -1.0F;
		mTouchDownY = -1.0F;
	}

	public boolean isOver() {
		// A press in progress counts as over even if the pointer is not hovering.
		return (mOver) || (mPressed);
	}

	public boolean isOver(Actor actor, float x, float y) {
		// The actor's hit test, or any descendant it returns, decides first; away from the actor
		// the point still counts while it stays in the tap square.
		final Actor hit = actor.hit(x, y, true);
		if ((hit == null) || (!hit.isDescendantOf(actor))) {
			return inTapSquare(x, y);
		}

		return true;
	}

	public boolean isPressed() {
		return mPressed;
	}

	@Override
	public void onClick(UIView view, UIInputEvent event) {
		UILogTrace.Log(mTag, "onClick");
	}

	public void setTapCountInterval(float tapCountInterval) {
		// Seconds to nanoseconds, e.g. 0.4 becomes 400000000.
		mTapCountInterval = (long) (1.0E9F * tapCountInterval);
	}

	public void setTapSquareSize(float tapSquareSize) {
		mTapSquareSize = tapSquareSize;
	}

	@Override
	public void touchCancelled(UIView view, UIInputEvent event) {
		// Only logged; the check below repeats the comparison.
		final boolean cancelTouchFocus = event.getPointer() == mPressedPointer;

		UILogTrace.Log(mTag, "touchCancelled (event.getPointer() == mPressedPointer) = "
				+ cancelTouchFocus);
		if (event.getPointer() == mPressedPointer) {
			mPressed = false;
			mPressedPointer = -1;
			mCancelled = false;
		}
	}

	@Override
	public boolean touchDown(UIView view, UIInputEvent event) {
		UILogTrace.Log(mTag, "touchDown mPressed = " + mPressed);

		// While one pointer is held, touch-downs from others are refused; returning true claims
		// the touch for this adapter.
		if (mPressed) {
			return false;
		} else {
			mPressed = true;
			mPressedPointer = event.getPointer();
			mTouchDownX = event.getLocalX();
			mTouchDownY = event.getLocalY();

			return true;
		}
	}

	@Override
	public void touchDragged(UIView view, UIInputEvent event) {
		// Only feeds the log line.
		final boolean inTapSquare = event.getPointer() != mPressedPointer || mCancelled;

		UILogTrace.Log(mTag, "touchDragged (event.getPointer() != mPressedPointer || mCancelled) = "
				+ inTapSquare);
		if (event.getPointer() != mPressedPointer) {
			return;
		}

		if (!mCancelled) {
			final float localX = event.getLocalX();
			final float localY = event.getLocalY();

			// Dragging off the actor clears mPressed, and invalidating the tap square means that
			// from then on only a hit on the actor counts as over.
			mPressed = isOver(event.getListenerActor(), localX, localY);

			if (!mPressed) {
				invalidateTapSquare();
			}
		}
	}

	@Override
	public void touchUp(UIView view, UIInputEvent event) {
		boolean onClick = event.getPointer() == mPressedPointer;

		UILogTrace.Log(mTag, "touchUp (event.getPointer() == mPressedPointer) = " + onClick);
		if (event.getPointer() == mPressedPointer) {

			if (!mCancelled) {
				final float localX = event.getLocalX();
				final float localY = event.getLocalY();
				onClick = isOver(event.getListenerActor(), localX, localY);

				if (onClick) {
					final long time = TimeUtils.nanoTime();
					// A gap longer than the interval restarts the count, e.g. taps 0.3 s apart
					// reach 2 while a 0.5 s gap goes back to 1.
					if (time - mLastTapTime > mTapCountInterval) {
						mTapCount = 0;
					}
					++mTapCount;
					mLastTapTime = time;
					mClickListener.onClick(view, event);
				}
			}

			// The press state is reset whether or not a click fired, so the next touchDown is
			// accepted.
			mPressed = false;
			mPressedPointer = -1;
			mCancelled = false;
		}
	}

}

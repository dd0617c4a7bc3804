/*
 * Runs one drag-and-drop session at a time over this view. It needs a pointer-0 touch-down first,
 * which sets mPressed and the motion-down point, and only then does startDrag succeed: it builds a
 * UIDragObject, adds the drag view and forces a first move. Later pointer-0 moves go through
 * handleMoveEvent, which moves the drag view, tracks the drop target under the touch and arms edge
 * scrolling through a one-shot ScrollTask. Touch up ends in a fling-to-delete drop or a normal
 * drop and then endDrag, while a cancelled touch goes through cancelDrag. The listener, timer
 * tasks and public methods all share mDragging, mDragObject, mLastDropTarget, mLastTouch and the
 * scroll-state fields.
 */
package com.milarix.uiengine.widgets.draglayer;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.scheduler.UITimerTask;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.util.ArrayList;

/**
 * Top-level view for handling touch events during a drag action. Drag events
 * are a sequence of action, move, and up or cancel touch events. During a drag
 * event, the user receives feedback from the system of a drop-target
 * interaction. At the end of a drag action, the user relinquishes the dragged
 * item.
 */
public class UIDragLayer extends UIView {
	/**
	 * One-shot callback: it fires on the pointer-0 touch up or cancel that ends a drag, and is
	 * then cleared, so it must be set again for each drag.
	 */
	public static interface TouchCompleteListener {
		void onTouchComplete();
	}

	/**
	 * Installed as this view's gesture capture listener. Every handler reacts only to pointer 0.
	 */
	public class UIDragGestureListener extends UIGestureAdapter {
		// last fling velocity, used on touch up
		protected float mFlingVelocityX;
		protected float mFlingVelocityY;

		@Override
		public void onTouchDown(final UIInputEvent event, final float x, final float y, int button, int pointer) {
			// A touch-down during a running drag is ignored, so the motion-down point and scroll
			// state still belong to the touch that started the drag.
			if (!mDragging) {
				if (event.getPointer() == 0) {
					mPressed = true;

					mFlingVelocityX = 0;
					mFlingVelocityY = 0;
					// The down point is both where startDrag's first move event starts and the
					// origin of the isDot distance test.
					mMotionDownX = x;
					mMotionDownY = y;
					mLastDropTarget = null;

					// Here y grows upward: the bottom zone is small y and the top zone is y near
					// the height. Starting in the waiting state means a drag that begins at an
					// edge must leave the zone and come back before onEnterScrollArea is asked to
					// scroll.
					if (mMotionDownX < mScrollZoneLeft
							|| mMotionDownX > getWidth() - mScrollZoneRight
							|| mMotionDownY < mScrollZoneBottom
							|| mMotionDownY > getHeight() - mScrollZoneTop) {
						mScrollState = SCROLL_WAITING_IN_ZONE;
					} else {
						mScrollState = SCROLL_OUTSIDE_ZONE;
					}

					isDot = true;
					Gdx.app.log("DragLayer", "onTouchDown set isDot = " + isDot);
				}
			}
		}

		@Override
		public void onTouchDragged(final UIInputEvent event, final float x, final float y, final int button, final int pointer) {
			if (!mDragging) {
				return;
			}
			if (event.getPointer() == 0) {
				
				if(isDot) {
					// Squared distances are compared, so no square root is needed. A move of (25,
					// 20) gives 625 + 400 = 1025 > 900 and clears isDot, and only the next
					// touch-down sets it again.
					if ((x-mMotionDownX) * (x-mMotionDownX) + (y-mMotionDownY) * (y-mMotionDownY) > 30*30) {
						isDot = false;
					}
				}
				handleMoveEvent(x, y);
			}
		}

		@Override
		public void onTouchUp(final UIInputEvent event, final float x, final float y, final int button, final int pointer) {
			if (event.getPointer() == 0) {
				// mPressed is cleared even when no drag runs, so a startDrag call after release
				// returns false.
				mPressed = false;

				if (mDragging) {
					if (mTouchCompleteListener != null) {
						mTouchCompleteListener.onTouchComplete();
						mTouchCompleteListener = null;
					}
					mLastTouchUpTime = TimeUtils.millis();

					// A final move makes the drop target and the drag view match the release point
					// before dropping.
					handleMoveEvent(x, y);

					// Cancelling the pending ScrollTask here stops it from scrolling while the
					// drop is handled.
					if (mScrollRunnable != null) {
						unschedule(mScrollRunnable);
						mScrollRunnable = null;
					}

					// With no fling since touch-down both velocities are 0, which never beats the
					// threshold, so this falls through to a normal drop.
					Vector2 flingVelocity = isFlingingToDelete(
							mDragObject.mDragSource, mFlingVelocityX, mFlingVelocityY);
					if (flingVelocity != null) {
						dropOnFlingToDeleteTarget(x, y, flingVelocity);
					} else {
						drop(x, y);
					}
					// endDrag runs only after the drop callbacks, so it decides the drag-view
					// cleanup on the state they leave.
					endDrag();
					
					isDot = false;
				}
				
			}
		}

		@Override
		public void onTouchCancelled(final UIInputEvent event, final int button, final int pointer) {
			if (event.getPointer() == 0) {
				mPressed = false;

				if (mDragging) {
					if (mTouchCompleteListener != null) {
						mTouchCompleteListener.onTouchComplete();
						mTouchCompleteListener = null;
					}
					if (mScrollRunnable != null) {
						unschedule(mScrollRunnable);
						mScrollRunnable = null;
					}

					// No drop happens on cancel. cancelDrag tells the source and calls endDrag.
					cancelDrag();
				}
			}
		}

		@Override
		public void onFling(final UIInputEvent event, final float velocityX, final float velocityY, final int button) {
			// A fling is recorded only during a drag. onTouchUp reads it as the final gesture
			// velocity.
			if (mDragging) {
				if (event.getPointer() == 0) {
					mFlingVelocityX = velocityX;
					mFlingVelocityY = velocityY;
				}
			}
		}
	};

	/**
	 * One-shot task scheduled by checkScrollState. It performs one scroll step in
	 * mScrollDirection, resets the scroll state, and while a drag is still running re-checks the
	 * last touch so that holding at an edge keeps scrolling.
	 */
	class ScrollTask implements UITimerTask {
		@Override
		public void run(final Object target, final float time) {
			if (mDragScroller != null) {
				if (mScrollDirection == SCROLL_LEFT) {
					mDragScroller.onScrollLeft();
				} else if (mScrollDirection == SCROLL_RIGHT) {
					mDragScroller.onScrollRight();
				} else if (mScrollDirection == SCROLL_UP) {
					mDragScroller.onScrollUp();
				} else if (mScrollDirection == SCROLL_DOWN) {
					mDragScroller.onScrollDown();
				} else {
					throw new UIRuntimeException("Unknown direction");
				}
				// Going back to the outside state lets the re-check below count the held position
				// as a fresh entry. Zeroing the distance makes that next wait use mRescrollDelay
				// whenever mScrollSlop is positive.
				mScrollState = SCROLL_OUTSIDE_ZONE;
				mDistanceSinceScroll = 0;
				mDragScroller.onExitScrollArea();

				if (mDragging) {
					// re-check the scroll zone, in case the user is still
					// hovering at a scroll zone
					float x = 0.0f;
					float y = 0.0f;
					UIDragScroller d = UIDragLayer.this.mDragScroller;
					// With both axes supported, a bias of 1 on the axis just scrolled makes
					// checkScrollState try that axis first: (1, 0) means horizontal first, and (0,
					// 1) fails horizontal > verticle, so vertical goes first.
					if (d.supportsHorizontal() && d.supportsVertical()) {
						if (UIDragLayer.this.mScrollDirection == UIDragLayer.SCROLL_LEFT
								|| UIDragLayer.this.mScrollDirection == UIDragLayer.SCROLL_RIGHT){
							x += 1;
						} else {
							y += 1;
						}
					}
					UIDragLayer.this.checkScrollState(UIDragLayer.this.mLastTouch[0], UIDragLayer.this.mLastTouch[1],
							x, y);
				}
			}
		}
	}

	/**
	 * Direction codes are passed to onEnterScrollArea and kept in mScrollDirection.
	 */
	public static final int SCROLL_LEFT = 0;

	public static final int SCROLL_RIGHT = 1;

	public static final int SCROLL_UP = 2;

	public static final int SCROLL_DOWN = 3;

	public static final int SCROLL_NONE = -1;

	/**
	 * DRAG_ACTION_MOVE hides the dragged node in startDrag. Any other value leaves it visible.
	 */
	public static int DRAG_ACTION_MOVE = 0;
	public static int DRAG_ACTION_COPY = 1;

	/**
	 * Adding the drag view with the largest z-order puts it above the layer's other children.
	 */
	protected static final int DRAG_VIEW_Z_ORDER = Integer.MAX_VALUE;

	/**
	 * Delays are in milliseconds and are divided by 1000 when scheduled.
	 */
	protected static final int RESCROLL_DELAY = 900;
	protected static final int SCROLL_DELAY = 500;
	protected static final int SCROLL_OUTSIDE_ZONE = 0;
	protected static final int SCROLL_WAITING_IN_ZONE = 1;

	protected static final int SCROLL_ZONE = 30; // dip

	protected static final int VIBRATE_DURATION = 15;

	protected static final float MAX_FLING_DEGREES = 35f;

	protected static final int MIN_FLING_VELOCITY = 400;	// dip

	/**
	 * True from the end of startDrag until endDrag.
	 */
	protected boolean mDragging;

	// Variables relating to dragging
	protected UIDragObject mDragObject;
	protected ArrayList<UIDropTarget> mDropTargets = new ArrayList<UIDropTarget>();
	protected ArrayList<UIDragListener> mListeners = new ArrayList<UIDragListener>();

	/**
	 * The target that last received onDragEnter, after delegate substitution. It is kept so that
	 * every enter gets a matching onDragExit.
	 */
	protected UIDropTarget mLastDropTarget;
	/**
	 * True when the drag view was cloned by startDrag, so the layer disposes it at cleanup.
	 */
	protected boolean mOwnsDragView;
	protected float mMotionDownX;
	protected float mMotionDownY;

	protected UIDragScroller mDragScroller;
	protected UIDropTarget mFlingToDeleteDropTarget;
	protected int mScrollState = SCROLL_OUTSIDE_ZONE;

	/**
	 * The pending one-shot scroll task, or null when none is scheduled.
	 */
	protected ScrollTask mScrollRunnable;

	protected int mScrollDirection;

	protected boolean mPressed;
	/**
	 * Set by a fling-to-delete drop and read by onDeferredEndDrag to tell the source.
	 */
	protected boolean mDropOnFlingToDeleteTarget;
	protected TouchCompleteListener mTouchCompleteListener;

	/**
	 * Set by scrollHorizontal or scrollVertical whenever the touch is inside any zone during the
	 * current check. While it is set, a failed scroll does not clear the waiting state.
	 */
	protected boolean mEntryScrollZone;
	/**
	 * Length of drag movement since the last ScrollTask. It is an int, so each added amount is
	 * truncated, and a move shorter than 1 unit adds nothing.
	 */
	protected int mDistanceSinceScroll;

	/**
	 * Movement below this length since the last scroll selects the longer rescroll delay.
	 */
	protected int mScrollSlop;

	/**
	 * Zone widths in pixels after the constructor scales them. Left and right are measured from
	 * the x edges, bottom from y = 0 and top from the height.
	 */
	protected int mScrollZoneLeft = SCROLL_ZONE;
	protected int mScrollZoneRight = SCROLL_ZONE;
	protected int mScrollZoneTop = SCROLL_ZONE;
	protected int mScrollZoneBottom = SCROLL_ZONE;

	protected int mScrollDelay = SCROLL_DELAY;
	protected int mRescrollDelay = RESCROLL_DELAY;

	protected int mVibrateDuration = VIBRATE_DURATION;

	/**
	 * The fling direction that counts as fling-to-delete. The default (0, 1) points up the y axis.
	 */
	protected final Vector2 mFlingTargetUpVector = new Vector2().set(0, 1);
	/**
	 * Reused result of isFlingingToDelete, overwritten by each call.
	 */
	protected final Vector2 mCurrentFlingVelocity = new Vector2();
	protected float mMaxFlingDegrees = MAX_FLING_DEGREES;
	protected int mFlingToDeleteThresholdVelocity = MIN_FLING_VELOCITY;

	/**
	 * The last position passed to handleMoveEvent. Move offsets are taken from it, and ScrollTask
	 * re-checks scrolling with it.
	 */
	protected final float[] mLastTouch = new float[2];
	/**
	 * -1 means no touch-up has been recorded.
	 */
	protected long mLastTouchUpTime = -1;

	/**
	 * Scratch objects for findDropTarget, reused so that hit tests allocate nothing on each move.
	 */
	protected final Vector2 mSearchNodePos = new Vector2();
	protected final Vector2 mSearchWorldPos = new Vector2();

	protected final Rectangle mSearchRectangle = new Rectangle();

	/**
	 * True from a pointer-0 touch-down until a drag moves more than 30 units from the down point,
	 * or until a drag ends by touch up.
	 */
	protected boolean isDot = false;

	protected final float mDensity = Gdx.graphics.getDensity();

	protected final UIDragGestureListener mDragGestureListener;

	public UIDragLayer() {
		super();

		// setting for handling dragging and scrolling
		mScrollZoneLeft *= mDensity;
		mScrollZoneRight *= mDensity;
		mScrollZoneTop *= mDensity;
		mScrollZoneBottom *= mDensity;
		mFlingToDeleteThresholdVelocity *= mDensity;
		mScrollSlop = Gdx.viewConfiguration.getScaledWindowTouchSlop();

		enableTouch();

		// This factory runs during construction, so an override in a subclass runs before that
		// subclass's own field initializers.
		mDragGestureListener = onCreateDragGestureListener();
		setOnGestureCaptureListener(mDragGestureListener);
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice.
	 */
	public void addDragListener(final UIDragListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Add a DropTarget to the list of potential places to receive a drop.
	 */
	public void addDropTarget(final UIDropTarget target) {
		// Later-added targets are hit-tested first in findDropTarget, so they win where targets
		// overlap.
		mDropTargets.add(target);
	}

	/**
	 * Cancel a drag.
	 */
	public void cancelDrag() {
		// When a drag runs, the current target gets onDragExit, and the source gets
		// onDropCompleted with a null target and not accepted. Forcing deferred cleanup off makes
		// endDrag remove the drag view at once. When no drag runs, endDrag does nothing.
		if (mDragging) {
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragObject);
			}

			mDragObject.mDeferDragViewCleanup = false;
			mDragObject.mCancelled = true;

			mDragObject.mDragComplete = true;
			mDragObject.mDragSource.onDropCompleted(null, mDragObject, false, false);
		}
		endDrag();
	}

	/**
	 * When both axes are supported, horizontal is tried first only if horizontal > verticle,
	 * compared as given: offsets (5, 2) try horizontal first and (2, 5) vertical first. If the
	 * first axis does not scroll, the other is tried.
	 */
	protected void checkScrollState(final float x, final float y, float horizontal, float verticle) {
		if (mDragScroller != null) {
			boolean supportsHorizontal = mDragScroller.supportsHorizontal();
			boolean supportsVertical = mDragScroller.supportsVertical();
	
			if (supportsHorizontal || supportsVertical) {
				// Reset on each check and set again only if the touch is in a zone now.
				mEntryScrollZone = false;
				
				boolean scrolling = false;
				
				if (supportsHorizontal && !supportsVertical) {
					scrolling = scrollHorizontal(x, y);
				} else if (!supportsHorizontal && supportsVertical) {
					scrolling = scrollVertical(x, y);
				} else if (horizontal > verticle) {
					// horizontal scrolling first
					scrolling = scrollHorizontal(x, y);
					if (!scrolling) {
						scrolling = scrollVertical(x, y);
					}					
				} else {
					// vertical scrolling first
					scrolling = scrollVertical(x, y);
					if (!scrolling) {
						scrolling = scrollHorizontal(x, y);
					}
				}

				if (scrolling) {
					// Make sure that rescrolling in the same direction is
					// delayed more than the initial same-direction scroll;
					// this delay makes it easier for users to scroll to the
					// desired
					// panel.
					int delay = mDistanceSinceScroll < mScrollSlop ? mRescrollDelay : mScrollDelay;
	
					// A pending task is replaced, so its delay starts again from now.
					if (mScrollRunnable != null) {
						unschedule(mScrollRunnable);
					}

					mScrollRunnable = new ScrollTask();
					scheduleOnce(mScrollRunnable, delay / 1000f);
				} else if (!mEntryScrollZone) {
					clearScrollRunnable();
				}
			}
		}
	}

	protected void checkTouchMove(UIDropTarget dropTarget) {
		if (dropTarget != null) {
			// A delegate takes the target's place, so enter, over and exit all go to the delegate.
			UIDropTarget delegate = dropTarget.getDropTargetDelegate(mDragObject);
			if (delegate != null) {
				dropTarget = delegate;
			}

			// Enter and exit fire only when the effective target changes, while onDragOver fires
			// on every move over a target.
			if (mLastDropTarget != dropTarget) {
				if (mLastDropTarget != null) {
					mLastDropTarget.onDragExit(mDragObject);
				}

				dropTarget.onDragEnter(mDragObject);
			}

			dropTarget.onDragOver(mDragObject);
		} else {
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragObject);
			}
		}

		mLastDropTarget = dropTarget;
	}

	protected void clearScrollRunnable() {
		if (mScrollRunnable != null) {
			unschedule(mScrollRunnable);
			mScrollRunnable = null;
		}

		// Only a waiting state is reset. Then the direction goes back to SCROLL_RIGHT and the
		// scroller is told the touch left the scroll area.
		if (mScrollState == SCROLL_WAITING_IN_ZONE) {
			mScrollState = SCROLL_OUTSIDE_ZONE;
			mScrollDirection = SCROLL_RIGHT;
			if (mDragScroller != null) {
				mDragScroller.onExitScrollArea();
			}
		}
	}

	@Override
	public Object copyWithZone(final UIZone zone) {
		// Copying is not supported, and this always throws.
		throw new UIRuntimeException("");
	}

	@Override
	public void dispose() {
		// A running drag is cancelled first, so the source and listeners are told before the lists
		// are cleared.
		if (!mDisposed) {
			if (mDragging) {
				cancelDrag();
			}

			mDropTargets.clear();
			mListeners.clear();
		}

		super.dispose();
	}

	protected void drop(final float x, final float y) {
		// Uses the raw target under the point, without delegate substitution.
		final UIDropTarget dropTarget = findDropTarget(x, y);
		boolean accepted = true;
		if (dropTarget != null) {
			mDragObject.mDragComplete = true;

			// onDragExit comes before acceptDrop so the target leaves its hover state whether or
			// not it accepts the drop.
			dropTarget.onDragExit(mDragObject);
			if (dropTarget.acceptDrop(mDragObject)) {
				dropTarget.onDrop(mDragObject);
			} else {
				accepted = false;
			}
		} else {
			accepted = false;
		}

		// The source is always told: with a null target, or with the target and whether it
		// accepted.
		mDragObject.mDragSource.onDropCompleted(dropTarget, mDragObject, false, accepted);

		mDropOnFlingToDeleteTarget = false;
	}

	/**
	 * Needs mFlingToDeleteDropTarget to be non-null, which holds whenever isFlingingToDelete
	 * returned a vector. The delete target gets a full enter and exit followed by onFlingToDelete
	 * if it accepts.
	 */
	protected void dropOnFlingToDeleteTarget(final float x, final float y, final Vector2 flingVelocity) {
		boolean accepted = false;
		if (mLastDropTarget != null && mFlingToDeleteDropTarget != mLastDropTarget) {
			mLastDropTarget.onDragExit(mDragObject);
		}
		mFlingToDeleteDropTarget.onDragEnter(mDragObject);

		mDragObject.mDragComplete = true;
		mFlingToDeleteDropTarget.onDragExit(mDragObject);
		if (mFlingToDeleteDropTarget.acceptDrop(mDragObject)) {
			mFlingToDeleteDropTarget.onFlingToDelete(mDragObject, flingVelocity);
			accepted = true;
		}

		mDragObject.mDragSource.onDropCompleted(mFlingToDeleteDropTarget, mDragObject, true, accepted);
		mDropOnFlingToDeleteTarget = true;
	}

	protected void endDrag() {
		if (mDragging) {
			mDragging = false;

			clearScrollRunnable();

			boolean isDeferred = false;
			if (mDragObject.mDragView != null) {
				isDeferred = mDragObject.mDeferDragViewCleanup;
				if (mDragObject.mDeferDragViewCleanup) {
					// Stays scheduled until the drag view has no running actions, then cleans up
					// once through onDeferredEndDrag.
					schedule(new UITimerTask() {
						@Override
						public void run(final Object target, final float time) {
							if (mDragObject.mDragView.getNumberOfRunningActions() == 0) {
								unschedule(this);
								onDeferredEndDrag();
							}
						}
					});
				} else {
					removeChild(mDragObject.mDragView);

					if (mOwnsDragView) {
						mDragObject.mDragView.dispose();
					}

					mDragObject.mDragView = null;
				}
			}

			// With deferred cleanup, listeners and the keypad reset wait for onDeferredEndDrag.
			if (!isDeferred) {
				for (UIDragListener listener : mListeners) {
					listener.onDragEnd();
				}

				//set the keypad to default
				UIStage.getInstance().setInterceptKeypad(false);
			}
		}
	}

	/**
	 * Converts the layer-local point to world space and then into each target's node space. It
	 * tests targets from last added to first and returns the first one that is enabled and visible
	 * and whose bounds from (0, 0) to (width, height) contain the point. Each target must be a
	 * UINode because of the cast.
	 */
	protected UIDropTarget findDropTarget(final float x, final float y) {
		final ArrayList<UIDropTarget> targets = mDropTargets;
		int count = targets.size();
		if (count > 0) {
			UIDropTarget target = null;

			final Rectangle search = mSearchRectangle;
			final Vector2 nodePos = mSearchNodePos;

			final Vector2 worldPos = mSearchWorldPos.set(x, y);
			convertToWorldSpace(worldPos);

			for (int i = count - 1; i >= 0; i--) {
				target = targets.get(i);
				if (target.isDropEnabled()) {
					final UINode node = (UINode) target;
					if (node.isVisible()) {
						node.convertToNodeSpace(nodePos.set(worldPos));
						search.set(0, 0, node.getWidth(), node.getHeight());

						if (search.contains(nodePos.x, nodePos.y)) {
							return target;
						}
					}
				}
			}
		}

		return null;
	}

	public float getFlingToDeleteMinVelocity() {
		return mFlingToDeleteThresholdVelocity;
	}

	public long getLastGestureUpTime() {
		// During a drag the gesture counts as still in progress, so the current time is returned.
		// Otherwise it is the last touch-up time, or -1.
		if (mDragging) {
			return TimeUtils.millis();
		} else {
			return mLastTouchUpTime;
		}
	}

	public float getMaxFlingDegrees() {
		return mMaxFlingDegrees;
	}

	public float getVibrateDuration() {
		return mVibrateDuration;
	}

	/**
	 * Needs a drag object with a non-null drag view. The drag view moves by the change from
	 * mLastTouch, so the first call from startDrag, seeded with the down point, moves it by zero.
	 */
	protected void handleMoveEvent(final float x, final float y) {
		// Update the drag view
		float offsetX = x - mLastTouch[0];
		float offsetY = y - mLastTouch[1];
		mDragObject.mDragView.moveBy(offsetX, offsetY);

		// The compound assignment truncates the sum to int: 5 + 0.7 becomes 5.
		mDistanceSinceScroll += Math.sqrt(Math.pow(offsetX, 2) + Math.pow(offsetY, 2));

		mLastTouch[0] = x;
		mLastTouch[1] = y;

		// Drop targets are updated before the scroll check. The signed offsets then choose which
		// scroll axis is tried first.
		checkTouchMove(findDropTarget(x, y));
		checkScrollState(x, y, offsetX, offsetY);
	}
	
	public boolean isDot() {
		return isDot;
	}

	/**
	 * Returns true if a drag is happening.
	 */
	public boolean isDragging() {
		return mDragging;
	}

	/**
	 * Returns a vector when either velocity component's magnitude exceeds the threshold and the
	 * angle to mFlingTargetUpVector is at most mMaxFlingDegrees. With the default up vector, a
	 * threshold of 400 and 35 degrees, (0, 800) gives 0 degrees and qualifies, while (800, 800)
	 * gives 45 degrees and returns null.
	 */
	protected Vector2 isFlingingToDelete(final UIDragSource source, final float velocityX, final float velocityY) {
		Vector2 retval = null;

		if (mFlingToDeleteDropTarget != null && source.supportsFlingToDelete()) {
			if (Math.abs(velocityY) > Math.abs(mFlingToDeleteThresholdVelocity)
					|| Math.abs(velocityX) > Math.abs(mFlingToDeleteThresholdVelocity)) {
				mCurrentFlingVelocity.set(velocityX, velocityY);
				float theta = (float) Math.acos(mCurrentFlingVelocity.dot(mFlingTargetUpVector)
						/ (mCurrentFlingVelocity.len() * mFlingTargetUpVector.len()));
				if (theta <= Math.toRadians(mMaxFlingDegrees)) {
					retval = mCurrentFlingVelocity;
				}
			}
		}

		return retval;
	}

	protected UIDragGestureListener onCreateDragGestureListener() {
		return new UIDragGestureListener();
	}

	/**
	 * Finishes the cleanup that endDrag deferred. startDrag also calls it to flush a leftover drag
	 * view, and it needs mDragView to be non-null.
	 */
	protected void onDeferredEndDrag() {
		if (mDropOnFlingToDeleteTarget) {
			mDragObject.mDragSource.onFlingToDeleteCompleted();
		}
		removeChild(mDragObject.mDragView);
		if (mOwnsDragView) {
			mDragObject.mDragView.dispose();
		}
		mDragObject.mDragView = null;

		for (final UIDragListener listener : mListeners) {
			listener.onDragEnd();
		}

		//set the keypad to default
		UIStage.getInstance().setInterceptKeypad(false);;
	}

	@Override
	public void onPause() {
		mPressed = false;
		// Cancels any drag, which does nothing when none runs, and forgets the last touch-up time.
		cancelDrag();
		resetLastGestureUpTime();
		
		super.onPause();
	}

	public void prepareForDrag() {
		// The same call startDrag makes, so that only this layer's listener keeps the current
		// gesture.
		cancelOtherTouchFocus(mDragGestureListener);

	}

	public void removaAllDragListeners() {
		mListeners.clear();
	}

	public void removeAllDropTargets() {
		mDropTargets.clear();
	}

	public void removeDragListener(final UIDragListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Remove a previously installed DropTarget.
	 */
	public void removeDropTarget(final UIDropTarget droptarget) {
		mDropTargets.remove(droptarget);
	}

	public void resetLastGestureUpTime() {
		mLastTouchUpTime = -1;
	}

	/**
	 * Each zone entry asks the scroller only once, on the change from outside to waiting. If the
	 * scroller refuses, the state stays waiting, so there is no retry until the touch leaves the
	 * zone.
	 */
	protected boolean scrollHorizontal(final float x, final float y) {
		boolean scroll = false;
		if (x < mScrollZoneLeft) {
			mEntryScrollZone = true;
			if (mScrollState == SCROLL_OUTSIDE_ZONE) {
				mScrollState = SCROLL_WAITING_IN_ZONE;
				if (mDragScroller.onEnterScrollArea(x, y, SCROLL_LEFT)) {
					mScrollDirection = SCROLL_LEFT;
					scroll = true;
				}
			}
		} else if (x > getWidth() - mScrollZoneRight) {
			mEntryScrollZone = true;
			if (mScrollState == SCROLL_OUTSIDE_ZONE) {
				mScrollState = SCROLL_WAITING_IN_ZONE;
				if (mDragScroller.onEnterScrollArea(x, y, SCROLL_RIGHT)) {
					mScrollDirection = SCROLL_RIGHT;
					scroll = true;
				}
			}
		}

		return scroll;
	}

	protected boolean scrollVertical(final float x, final float y) {
		boolean scroll = false;
		// Small y maps to SCROLL_DOWN and y near the height to SCROLL_UP.
		if (y < mScrollZoneBottom) {
			mEntryScrollZone = true;
			if (mScrollState == SCROLL_OUTSIDE_ZONE) {
				mScrollState = SCROLL_WAITING_IN_ZONE;
				if (mDragScroller.onEnterScrollArea(x, y, SCROLL_DOWN)) {
					mScrollDirection = SCROLL_DOWN;
					scroll = true;
				}
			}
		} else if (y > getHeight() - mScrollZoneTop) {
			mEntryScrollZone = true;
			if (mScrollState == SCROLL_OUTSIDE_ZONE) {
				mScrollState = SCROLL_WAITING_IN_ZONE;
				if (mDragScroller.onEnterScrollArea(x, y, SCROLL_UP)) {
					mScrollDirection = SCROLL_UP;
					scroll = true;
				}
			}
		}

		return scroll;
	}

	public void setDragScoller(final UIDragScroller scroller) {
		// With null, checkScrollState does nothing and no scrolling happens.
		mDragScroller = scroller;
	}

	public void setFlingTargetUpVector(float x, float y) {
		// A zero vector has length 0, which makes the angle NaN, so no fling qualifies.
		mFlingTargetUpVector.set(x, y);
	}

	public void setFlingToDeleteDropTarget(final UIDropTarget target) {
		mFlingToDeleteDropTarget = target;
	}

	public void setFlingToDeleteMinVelocity(final float velocity) {
		// Rounded up and not scaled by density: 400.2 becomes 401.
		mFlingToDeleteThresholdVelocity = (int) Math.ceil(velocity);
	}

	public void setMaxFlingDegrees(final float degrees) {
		mMaxFlingDegrees = degrees;
	}

	public void setScrollDelay(final int scrollDelay, final int rescrollDelay) {
		// don't allow invalid scroll values
		if ((scrollDelay > 0 && rescrollDelay > 0) && scrollDelay <= rescrollDelay) {
			mScrollDelay = scrollDelay;
			mRescrollDelay = rescrollDelay;
		}
	}

	public void setScrollZone(final float scrollZone) {
		// If scroll zone is invalid, return with no state changes.
		setScrollZone(scrollZone, scrollZone, scrollZone, scrollZone);
	}

	/**
	 * Values are pixels, not density-scaled, and truncated to int. They are checked against the
	 * current size: with a width of 480, left 240 plus right 240 equals 480 and is rejected.
	 */
	public void setScrollZone(final float scrollZoneLeft, final float scrollZoneTop, final float scrollZoneRight, final float scrollZoneBottom) {
		// If scroll zone is invalid, return with no state changes.
		if (scrollZoneLeft < 0 || scrollZoneTop < 0 || scrollZoneRight < 0 || scrollZoneBottom < 0 || scrollZoneLeft
				+ scrollZoneRight >= getWidth() || scrollZoneTop + scrollZoneBottom >= getHeight()) {
			return;
		}

		mScrollZoneLeft = (int) scrollZoneLeft;
		mScrollZoneTop = (int) scrollZoneTop;
		mScrollZoneRight = (int) scrollZoneRight;
		mScrollZoneBottom = (int) scrollZoneBottom;
	}

	public void setTouchCompleteListener(final TouchCompleteListener listener) {
		mTouchCompleteListener = listener;
	}

	public void setVibrateDuration(final int duration) {
		// Passed to Gdx.input.vibrate at each drag start.
		mVibrateDuration = duration;
	}

	/**
	 * Starts a drag.
	 * 
	 * @param dragNode
	 *            The node that is being dragged
	 * @param dragView
	 *            The view shown while dragging, or null to drag a clone of
	 *            dragNode
	 * @param dragSource
	 *            An object representing where the drag originated
	 * @param dragInfo
	 *            The data associated with the object that is being dragged
	 * @param dragAction
	 *            The drag action: either {@link #DRAG_ACTION_MOVE}
	 *            or {@link #DRAG_ACTION_COPY}
	 */
	public boolean startDrag(final UINode dragNode, 
							 final UINode dragView,
							 final UIDragSource dragSource, 
							 final Object dragInfo, 
							 final int dragAction) {
		if (dragNode == null) {
			throw new UIRuntimeException("DragNode should not be nil");
		}

		if (dragSource == null) {
			throw new UIRuntimeException("DragSource should not be nil");
		}

		//we only support finger pressed to start drag
		if (!mPressed) {
			// No pointer-0 press is held now, so no drag starts and nothing changes.
			return false;
		}

		if (mDragging || (mDragObject != null && mDragObject.mDragView != null)) {
			// A new drag may overlap the previous one only when the old drag has ended and its
			// drag view waits for the deferred cleanup. Any other overlap throws.
			if (mDragging && (mDragObject == null || !mDragObject.mDeferDragViewCleanup || mDragObject.mDragView == null)) {
				throw new UIRuntimeException("Last drag-drop event is alreay running");
			}

			if (mDragging && (!mDragObject.mDeferDragViewCleanup || mDragObject.mDragView == null
					|| mDragObject.mDragView.getNumberOfRunningActions() <= 0)) {
				throw new UIRuntimeException("Last drag-drop event is alreay running");
			}

			// Flushes a leftover deferred cleanup before the new drag: all tasks on this layer,
			// including the polling task from endDrag, are stopped, and the old view is removed
			// with listeners told right away.
			unscheduleAllTasks();
			onDeferredEndDrag();
		}

		// Keypad interception stays on until endDrag or onDeferredEndDrag turns it off.
		Gdx.input.setOnscreenKeyboardVisible(false);
		UIStage.getInstance().setInterceptKeypad(true);

		// Listeners run before mDragging is set and before the new drag object exists, so
		// isDragging() returns false inside onDragStart.
		for (final UIDragListener listener : mListeners) {
			listener.onDragStart(dragSource, dragNode, dragInfo, dragAction);
		}

		mDragging = true;
		mDragObject = new UIDragObject();
		mDragObject.mDragComplete = false;
		mDragObject.mDragNode = dragNode;
		mDragObject.mDragSource = dragSource;
		mDragObject.mDragInfo = dragInfo;

		Gdx.input.vibrate(mVibrateDuration);

		//create drag view for dragging
		if (dragView == null) {
			mDragObject.mDragView = dragNode.clone();
			mOwnsDragView = true;
		} else {
			mDragObject.mDragView = dragView;
			mOwnsDragView = false;
		}

		//calculate the anchor position
		Vector2 offset = Pools.obtain(Vector2.class);
		// Finds the node's centre in parent space. With anchor (0, 0), x = 100 and width 40, the
		// centre x is 100 + 0.5 * 40 = 120, and with anchor 0.5 it is x itself. dragNode must have
		// a parent node.
		if (dragNode.isIgnoreAnchorPointForPosition()) {
			offset.set(dragNode.getX() + dragNode.getWidth() * 0.5f, dragNode.getY()
					+ dragNode.getHeight() * 0.5f);
		} else {
			final float anchorX = dragNode.getAnchorPointX();
			final float anchorY = dragNode.getAnchorPointY();
			offset.set(dragNode.getX() + (0.5f - anchorX) * dragNode.getWidth(), dragNode.getY()
					+ (0.5f - anchorY) * dragNode.getHeight());
		}
		dragNode.getParentNode().convertToWorldSpace(offset);
		convertToNodeSpace(offset);

		//set position for center of drag view
		mDragObject.mDragView.ignoreAnchorPointForPosition(false);
		mDragObject.mDragView.setAnchorPoint(0.5f, 0.5f);
		mDragObject.mDragView.setPosition(offset.x, offset.y);
		Pools.free(offset);

		addChild(mDragObject.mDragView, DRAG_VIEW_Z_ORDER);

		cancelOtherTouchFocus(mDragGestureListener);

		// force an initial move event so that drop targets and scrolling
		// are updated for the touch-down position
		mLastTouch[0] = mMotionDownX;
		mLastTouch[1] = mMotionDownY;
		handleMoveEvent(mLastTouch[0], mLastTouch[1]);

		// A move hides the original node while its drag view stands in for it.
		if (dragAction == DRAG_ACTION_MOVE) {
			dragNode.setVisible(false);
		}

		return true;
	}
}

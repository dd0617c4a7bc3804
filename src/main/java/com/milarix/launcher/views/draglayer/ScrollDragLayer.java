/*
 * Turns a mostly vertical touch gesture into a directed scroll with a progress fraction, and a
 * release into a fling, a scroll end or a tap, all reported to a DragScrollListener. This happens
 * only while no item drag is prepared or running; otherwise events go to the base drag layer. The
 * inner gesture listener reads and writes the shared touch fields (pressed, scrolling,
 * scrollOffset, prevX/prevY) and clears them through _ResetTouchState. An interceptor must be set
 * before the first touch, and a Boolean notification can pause the gesture. End-of-drag cleanup
 * can wait for drag-view animations, and edge auto-scroll uses a right margin read from workspace
 * preferences.
 */
package com.milarix.launcher.views.draglayer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.milarix.uiengine.Gdx;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.interpolator.UIInterpolator;
import com.milarix.uiengine.interpolator.UIQuintOutInterpolator;
import com.milarix.uiengine.nodes.UIRenderTexture;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.scheduler.UITimerTask;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragListener;

public class ScrollDragLayer extends UIDragLayer implements UINotificationListener {

	protected com.badlogic.gdx.input.UIVelocityTracker velocityTracker;
	protected UIInterpolator interpolator;
	private final int unset = -2;
	protected float prevX;
	protected float prevY;
	protected float downX;
	protected float downY;
	protected boolean pressed;
	protected boolean scrolling;
	protected boolean scrollStarted;
	protected float velocity;
	/**
	 * Horizontal movement summed since touch down; it only decides whether the gesture is a
	 * sideways swipe to give up on.
	 */
	protected float accumDx;
	/**
	 * Vertical movement since touch down, measured in the scroll direction and clamped between 0
	 * and one full scrollRange.
	 */
	protected float scrollOffset;
	protected final float touchSlop;
	protected final float flingThreshold;

	private float scrollRange;
	/**
	 * Set once when scrolling starts: 1 for a positive scrollOffset, -1 otherwise, and kept for
	 * the whole gesture.
	 */
	private int dragDirection;
	private DragScrollListener listener;

	public static interface DragScrollListener {
		public void onScrollStart(int dragDirection);
		public void onScrollProgress(int dragDirection, float progress);
		public void onScrollEnd(int dragDirection);
		public void onFlingStart(int dragDirection);
		public void onTap(float x, float y);
	}

	private class DragGestureListener extends UIGestureAdapter {
		@Override
		public void onTouchDown(UIInputEvent event, float x, float y, int pointer, int button) {
			super.onTouchDown(event, x, y, pointer, button);

			// While the interceptor is active, the gesture is dropped instead of started.
			if (interceptor.isIntercepting()) {
				_ResetTouchState();
			} else
			{
				// A second pointer going down during a gesture is ignored, so the first down point
				// stays the anchor.
				if (!pressed) {

					pressed = true;
					isTapCandidate = true;
					final float stageX = event.getStageX();
					final float stageY = event.getStageY();
					velocityTracker.start(stageX, stageY, Gdx.input.getCurrentEventTime());
					prevX = downX = stageX;
					prevY = downY = stageY;
					scrollOffset = 0.0f;
					accumDx = 0.0f;
					scrolling = false;
				}
			}
		}

		@Override
		public void onTouchDragged (UIInputEvent event, float x, float y, int pointer, int button){
				if (!mDragging && !dragPrepared) {

					if (interceptor.isIntercepting() || paused) {
						_ResetTouchState();
					} else if (pressed) {
						final float stageX = event.getStageX();
						final float stageY = event.getStageY();

						velocityTracker
								.update(stageX, stageY, Gdx.input.getCurrentEventTime());
						float dx = stageX - prevX;
						float dy = stageY - prevY;

						accumDx += dx;
						scrollOffset += dy;

						if (!scrolling) {
							// Both axes are compared against tan(60°) ≈ 1.73. With accumDx 20 and
							// scrollOffset 30, the ratio 30/20 = 1.5 means a sideways swipe, so
							// the state resets and later moves in this gesture are dropped. With
							// accumDx 20 and scrollOffset 40, 20/40 = 0.5 starts scrolling,
							// provided 40 reaches touchSlop.
							final float absXMove = Math.abs(accumDx);
							final float absYMove = Math.abs(scrollOffset);

							// 1.0471975430846214 rad is about 60 degrees
							if (absXMove >= touchSlop
									&& absYMove / absXMove <= Math.tan(1.0471975430846214)) {

								prevX = stageX;
								prevY = stageY;

								_ResetTouchState();
							} else {

								if (absYMove >= touchSlop && absXMove / absYMove <= Math.tan(1.0471975430846214)) {
									scrolling = true;
								}

								if (scrolling) {
									scrollStarted = true;

									if (scrollOffset > 0.0f)
										dragDirection = 1;
									else
										dragDirection = -1;

									notifyScrollStart();

									prevX = stageX;
									prevY = stageY;

								} else {
									prevX = stageX;
									prevY = stageY;
								}
							}
						} else {

							// Once scrolling, other touch targets lose focus so they don't react
							// to the same finger.
							if (scrolling)
								cancelOtherTouchFocus(this);

							// Moving back past the start point pins the offset at 0, so progress
							// never goes negative.
							if (dragDirection == 1 && scrollOffset < 0.0f)
								scrollOffset = 0.0f;
							else if (dragDirection == -1 && scrollOffset > 0.0f)
								scrollOffset = 0.0f;

							float dist = scrollRange;

							// Progress is the offset along the direction over scrollRange. With a
							// range of 400, offset -100 and direction -1, p = 0.25.
							final float p = (scrollOffset * dragDirection) / dist;

							// At or past the full range, the offset is pinned and no further
							// progress is sent.
							if (p >= 1.0f) {
								scrollOffset = dragDirection * dist;
							} else {

								// The first progress report waits until the finger is more than
								// touchSlop from the down point, compared as squared lengths.
								// After that, only steps larger than 1 in y are reported.
								if (isTapCandidate) {

									final int deltaX = (int) (stageX - downX);
									final int deltaY = (int) (stageY - downY);
									final int distance = (deltaX * deltaX)
											+ (deltaY * deltaY);
									if (distance > (touchSlop * touchSlop)) {

										notifyScrollProgress(p);
										isTapCandidate = false;
									}
								} else {

									if(Math.abs(dy) > 1f)
										notifyScrollProgress(p);
								}
							}

							prevX = stageX;
							// A step under half a unit is taken back out of the offset and prevY
							// is kept, so small moves add up against the older anchor instead of
							// being lost.
							if (dy < 0.5f && dy >= -0.5f)
								scrollOffset -= dy;
							else
								prevY = stageY;
						}
					} else {
						_ResetTouchState();
					}
				} else {
					// 原来的处理过程
					super.onTouchDragged(event, x, y, pointer, button);
					// When the base class owns the gesture, the scroll state is cleared so the
					// release fires no scroll callbacks.
					_ResetTouchState();
				}
		}

		@Override
		public void onTouchUp(UIInputEvent event, float x, float y, int pointer, int button) {
			if (!mDragging && !dragPrepared) {
				if (interceptor.isIntercepting() || paused) {
					_ResetTouchState();
					prevX = prevY = 0.0f;
					paused = false;
					dragPrepared = false;
				} else if (!pressed) {
					_ResetTouchState();
					prevX = prevY = 0.0f;
					paused = false;
					dragPrepared = false;
				} else if (pressed) {

					if (scrolling) {

						if(scrollStarted) {
							scrollStarted = false;
							final float stageX = event.getStageX();
							final float stageY = event.getStageY();
							velocityTracker
									.update(stageX, stageY, Gdx.input.getCurrentEventTime());
							velocity = velocityTracker.getVelocityY();

							// The release speed must exceed the threshold in the scroll direction.
							// With flingThreshold 200 and direction -1, a velocity of -350 gives
							// 350 > 200, which is a fling.
							final boolean isFling = velocity * (float) dragDirection > flingThreshold;

							if(isFling)
								startFling();
							else
								endScroll();
						}
					} else
						handleTap(event.getStageX(), event.getStageY());

					paused = false;
					dragPrepared = false;
					prevX = prevY = 0.0f;

					_ResetTouchState();

				}
			} else {
				// 原来的处理过程
				super.onTouchUp(event, x, y, pointer, button);
				_ResetTouchState();
				prevX = prevY = 0.0f;
				paused = false;
				dragPrepared = false;
			}
		}

		@Override
		public void onTouchCancelled (UIInputEvent event, int pointer, int button){
			if (!mDragging && !dragPrepared) {
				if (interceptor.isIntercepting() || paused) {
					_ResetTouchState();
					prevX = prevY = 0.0f;
					paused = false;
					dragPrepared = false;
				} else if (!pressed) {
					_ResetTouchState();
					prevX = prevY = 0.0f;
					paused = false;
					dragPrepared = false;
				} else if (pressed) {

					// On cancel, onScrollEnd is sent only for a started, unpaused scroll.
					cancelTouch();

					paused = false;
					dragPrepared = false;
					prevX = prevY = 0.0f;

					_ResetTouchState();

				}
			} else {
				// 原来的处理过程
				super.onTouchCancelled(event, pointer, button);
				_ResetTouchState();
				prevX = prevY = 0.0f;
				paused = false;
				dragPrepared = false;
			}
		}
	}


	/**
	 * touchSlop comes from the view configuration and flingThreshold from Gdx density. scrollRange
	 * uses the inherited mDensity.
	 */
	public ScrollDragLayer() {

		// Initialize the threshold and velocity parameters using the density of
		// the display
		final float density = Gdx.graphics.getDensity();

		touchSlop = Gdx.viewConfiguration.getScaledTouchSlop();

		flingThreshold = 100.0f * density;

		scrollRange = 200.0f * mDensity;

		velocityTracker = new com.badlogic.gdx.input.UIVelocityTracker();
		interpolator = new UIQuintOutInterpolator();

		setOnGestureListener(new DragGestureListener());

		// At density 1 with a width of exactly 600 or 1024 pixels, both edge scroll zones are set
		// to 45.
		if (Gdx.cntx != null) {
			Context context = (Context) Gdx.cntx.getApplicationContext();
			DisplayMetrics dm = context.getApplicationContext()
					.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
			float rate = dm.density;
			if (1.0f == rate) {
				if (screenWidth == 600 || screenWidth == 1024) {
					mScrollZoneRight = 45;
					mScrollZoneLeft = 45;
				}
			}
		}
	}

	/**
	 * Set by onReceive. While true, drag events reset the gesture, and release or cancel only
	 * clear state.
	 */
	private boolean paused = false;
	private boolean isTapCandidate = false;
	private boolean dragPrepared = false;
	/**
	 * -2 means the right margin hasn't been read yet. resize restores it so the margin is re-read
	 * for the new orientation.
	 */
	private float edgeOffset = -2.0f;
	private DragInterceptor interceptor;

	/**
	 * Must be set before touches arrive, because every touch handler calls isIntercepting on it.
	 */
	public void setInterceptor(DragInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	public float getLastTouchX() {
		return mLastTouch == null ? 0.0f : mLastTouch[0];
	}

	public float getLastTouchY() {
		return mLastTouch == null ? 0.0f : mLastTouch[1];
	}

	/**
	 * 当拖动还原时，放开手需要有回弹动画，回拨动画完毕后，才进行相关的onDraEnd()处理
	 */
	@Override
	protected void endDrag() {
		// With deferred cleanup, a timer task polls each tick until the drag view has no running
		// actions and then calls onDeferredEndDrag. Otherwise the view is removed at once. Either
		// way, onDragEnd and releasing the keypad happen exactly once.
		if (mDragging) {
			mDragging = false;

			boolean isDeferred = false;
			clearScrollRunnable();
			if (mDragObject.mDragView != null) {
				isDeferred = mDragObject.mDeferDragViewCleanup;
				if (isDeferred) {
					this.schedule(new UITimerTask() {
						@Override
						public void run(Object target, float dt) {

							if(mDragObject.mDragView.getNumberOfRunningActions() == 0) {
								unschedule(this);
								onDeferredEndDrag();
							}
						}
					});


				} else {
					removeChild(mDragObject.mDragView);
					if (mOwnsDragView) {
						// The view is disposed when this layer owns it or when it is a render
						// texture.
						mDragObject.mDragView.dispose();
					} else if(mDragObject.mDragView instanceof UIRenderTexture) {
						mDragObject.mDragView.dispose();
					}
					mDragObject.mDragView = null;
				}
			}
			if (!isDeferred) {
				for (UIDragListener l : mListeners) {
					l.onDragEnd();
				}
				UIStage.getInstance().setInterceptKeypad(false);
			}
		}
	}


	@Override
	protected void onDeferredEndDrag() {
		// Fling-to-delete completion is reported to the source before the view is removed.
		if (mDropOnFlingToDeleteTarget) {
			mDragObject.mDragSource.onFlingToDeleteCompleted();
		}
		removeChild(mDragObject.mDragView);
		if (mOwnsDragView) {
			mDragObject.mDragView.dispose();
		} else if(mDragObject.mDragView instanceof UIRenderTexture) {
			mDragObject.mDragView.dispose();
		}
		mDragObject.mDragView = null;
		for (UIDragListener l : mListeners) {
			l.onDragEnd();
		}
		UIStage.getInstance().setInterceptKeypad(false);
	}

    public void setScrollRange(float range) {
        scrollRange = range;
    }

    public void resetScrollRange() {
    	scrollRange = 200.0f * mDensity;
    }

    public void setListener(DragScrollListener listener) {
        this.listener = listener;
    }

    @Override
	public void prepareForDrag(){
        super.prepareForDrag();
        this.dragPrepared = true;
        if (scrolling)
            endScroll();
	}


	// Starts auto-scrolling when the dragged item nears the left or right edge
	// of the screen
	@Override
	protected boolean scrollHorizontal(final float x, final float y) {
		if (edgeOffset == -2.0f && Gdx.cntx != null) {
			Context context = (Context) Gdx.cntx.getApplicationContext();
			if (context != null) {
				int orientation = ScreenOrientation.getScreenOrientation();
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					edgeOffset = WorkspacePreferences.getCellLayoutMarginRight(context);
				} else {
					edgeOffset = WorkspacePreferences.getLandscapeCellLayoutMarginRight(context);
				}
			}
		}
		float virtualW = getWidth() - edgeOffset;
		// x1 lies a sixth of the view's width left of its left edge, and x2 a third of the width
		// to the right. The left zone fires on either the finger or x1.
		float x1 = mDragObject.mDragView.getX() - mDragObject.mDragView.getWidth() / 6;
		float x2 = mDragObject.mDragView.getX() + mDragObject.mDragView.getWidth() / 3;
		//左侧
		if (x < mScrollZoneLeft || x1 < mScrollZoneLeft) {
			mEntryScrollZone = true;
			// Only the first entry into a zone, while mScrollState is SCROLL_OUTSIDE_ZONE, asks the
			// scroller. true is returned only if it accepts.
			if (mScrollState == SCROLL_OUTSIDE_ZONE) {
				mScrollState = SCROLL_WAITING_IN_ZONE;
				if(mDragScroller.onEnterScrollArea(x, y, SCROLL_LEFT)) {
					mScrollDirection = SCROLL_LEFT;
					return true;
				}
			}
		}
		//右侧
		else if ((x > virtualW - mScrollZoneRight && x < virtualW) || (x2 > virtualW - mScrollZoneRight && x2 < virtualW - mDragObject.mDragView.getWidth() / 2)) {
			mEntryScrollZone = true;
			if (mScrollState == SCROLL_OUTSIDE_ZONE) {
				mScrollState = SCROLL_WAITING_IN_ZONE;
				if(mDragScroller.onEnterScrollArea(x, y, SCROLL_RIGHT)) {
					mScrollDirection = SCROLL_RIGHT;
					return true;
				}
			}
		}
		return false;

	}
	protected void notifyScrollStart() {
		if (listener != null) {
			listener.onScrollStart(dragDirection);
		}
	}

	protected void notifyScrollProgress(final float p) {
		if (listener != null) {
			listener.onScrollProgress(dragDirection, p);
		}
	}
	
	/**
	 * Each end path clears pressed, scrolling and the offset before calling the listener, so the
	 * listener sees an idle layer.
	 */
	protected void startFling() {
		pressed = false;
    	scrolling = false;
    	scrollOffset = 0.0f;
		if (listener != null) {
			listener.onFlingStart(dragDirection);
		}
	}
	
	private void handleTap(float x, float y) {
		pressed = false;
    	scrolling = false;
    	scrollOffset = 0.0f;
    	
		if (listener != null) {
			listener.onTap(x, y);
		}
	}
	
	protected void endScroll() {
		pressed = false;
		scrolling = false;
		scrollOffset = 0.0f;
		if (listener != null) {
			listener.onScrollEnd(dragDirection);
		}
	}

    /**
     * Also usable from outside to abort a gesture. It always leaves pressed and scrolling false.
     */
    public void cancelTouch() {
        if (scrollStarted) {
            scrollStarted = false;

            if (scrolling && !paused) {
                endScroll();
            }
        }

        scrolling = false;
        pressed = false;
    }

	@Override
	public void dispose() {
		super.dispose();
		velocityTracker = null;
		interpolator = null;
		listener = null;
	}

	@Override
	public void resize(int arg0, int arg1) {
		super.resize(arg0, arg1);
        edgeOffset = -2;
    }

	@Override
    public void clearScrollRunnable() {
		super.clearScrollRunnable();
	}

    /**
     * Leaves prevX/prevY, paused, dragPrepared and isTapCandidate untouched, so callers clear
     * those themselves where needed.
     */
    private void _ResetTouchState() {
        pressed = false;
        scrollStarted = false;
        scrolling = false;
        scrollOffset = 0.0f;
        accumDx = 0;
}

	@Override
	public void onReceive(Object userObject) {
		if (userObject instanceof Boolean) {
			paused = (boolean) userObject;
		}
	}
}

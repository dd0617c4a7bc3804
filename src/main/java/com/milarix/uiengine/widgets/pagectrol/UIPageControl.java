package com.milarix.uiengine.widgets.pagectrol;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.input.UIVelocityTracker;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.milarix.uiengine.actions.ease.UIEaseElasticOutAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.events.UITouchListener;
import com.milarix.uiengine.interpolator.UIInterpolator;
import com.milarix.uiengine.interpolator.UIQuintOutInterpolator;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.scheduler.UITimerTask;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.utils.UIUserData;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.common.UICellProtocol;
import com.milarix.uiengine.widgets.scrollable.UIOverScroller;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Pages side by side (or one above the other) that the user drags, flings and snaps from one to
 * the next. The pages live in a container ({@link UIPageContainer}); while they move, the
 * transition (a {@link UIBarrel} chosen by id from {@link UIPageTransitionFactory}) places and
 * transforms each page from its distance to the middle, in pages. When the pages stop, every
 * transform is undone and the pages are laid out again.
 * <p>
 * Offsets: page i is in the middle when the offset is -i * (page size + spacing). With loopback
 * the pages wrap around; without it the drag is damped past the first and last page.
 * <p>
 * The snap follows the interpolator over a time that grows with the distance;
 * {@link UIPageControl_CriticalDampingInterpolator} snaps with a critically damped spring instead.
 */
public class UIPageControl extends UIView implements UITouchListener {
	public static final int BARREL_EXTRA_NODE_TAG = 0x70000000 - 1;
	public static final int INVALID_PAGE = -1;
	/** A drag further than this part of a page switches the page. */
	protected static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;
	/** Snap time for one page, in seconds. */
	protected static final float PAGE_SNAP_ANIMATION_DURATION = 0.550f;
	protected static final float RETURN_TO_ORIGINAL_PAGE_THRESHOLD = 0.33f;
	/** How far, in pages, the drag may go past the first or last page. */
	protected static final float OVERFLOW_RATIO = 0.5f;
	protected static final int FLING_THRESHOLD_VELOCITY = 100;
	protected static final int MIN_FLING_VELOCITY = 50;
	protected static final int MIN_SNAP_VELOCITY = 1500;

	protected final ArrayList<UINode> mPages = new ArrayList<UINode>(5);
	protected final ArrayList<UIPageControlListener> mListeners = new ArrayList<UIPageControlListener>();

	protected final float mTouchSlop;
	protected final float mFlingThresholdVelocity;
	protected final float mMinFlingVelocity;
	protected final float mMinSnapVelocity;

	protected float mTouchScale;
	protected UIView mContainer;
	protected float mPageWidth;
	protected float mPageHeight;
	protected float mPageSpacing;
	protected float mOverY;
	protected float mOverX;
	protected float mCenterY;
	protected float mCenterX;
	protected float mOffsetY;
	protected float mOffsetX;
	protected int mCurrentPage;
	protected int mNextPage;
	protected int mPageCount;
	protected float mRockEaseRate;
	protected boolean mFramePropsDirty;
	protected int mTransitionType;
	protected int mRealTransitionType;
	protected int[] mTransitionMapTbl;
	protected boolean mVertical;
	protected UIOverScroller mScroller;
	protected UIInterpolator mInterpolator;
	protected boolean mScrolling;
	protected boolean mFlinging;
	protected boolean mLoopback;
	protected boolean mPressed;
	protected boolean mRockable;
	protected UIVelocityTracker mVelocityTracker;
	protected UIBarrel mBarrel;
	protected UITimerTask mUpdateFlingTask;
	protected UIPageIndicator mIndicator;
	protected float mLastX;
	protected float mLastY;
	protected float mXMove;
	protected float mYMove;
	protected int mScrollPage;
	protected boolean mLargeMove;
	/** 1 when the pages move right or up (towards lower pages), -1 otherwise. */
	protected int mTransitionDirection;
	/** The best page changed during a snap; onPageSwitch is sent when the snap ends. */
	protected boolean isPageChanged;

	private float touchDownOffsetX;
	private float touchDownOffsetY;
	private float touchDownLocalX;
	private float touchDownLocalY;

	public UIPageControl() {
		this(0, new UIQuintOutInterpolator());
	}

	public UIPageControl(float pageSpacing) {
		this(pageSpacing, new UIQuintOutInterpolator());
	}

	public UIPageControl(float pageSpacing, UIInterpolator interpolator) {
		super();
		final float density = Gdx.graphics.getDensity();
		mTouchSlop = Gdx.viewConfiguration.getScaledTouchSlop();
		mFlingThresholdVelocity = FLING_THRESHOLD_VELOCITY * density;
		mMinFlingVelocity = MIN_FLING_VELOCITY * density;
		mMinSnapVelocity = MIN_SNAP_VELOCITY * density;
		mTouchScale = 1;

		mContainer = onCreatePageContainer();
		mContainer.enableTouch();
		mContainer.setPosition(0, 0);
		addChild(mContainer);

		mPageWidth = -1;
		mPageHeight = -1;
		mPageSpacing = pageSpacing;
		mOverY = -1;
		mOverX = -1;
		mCenterY = -1;
		mCenterX = -1;
		mCurrentPage = INVALID_PAGE;
		mNextPage = INVALID_PAGE;
		mRockEaseRate = 0.4f;
		mFramePropsDirty = true;
		mTransitionType = 0;
		mRealTransitionType = Integer.MAX_VALUE;
		mInterpolator = interpolator;
		mScroller = new UIOverScroller(interpolator);
		mVelocityTracker = new UIVelocityTracker();
		mBarrel = UIPageTransitionFactory.createPageTransition(mTransitionType);

		enableTouch();
		setOnTouchListener(this);
	}

	// ---------------------------------------------------------------- pages

	public void addPage(UINode page) {
		addPageAt(page, mPageCount);
	}

	public void addPageAt(UINode page, int atIndex) {
		if (page == null || atIndex < 0 || atIndex > mPageCount) {
			return;
		}
		// Every page has the size of the first one.
		if (mPageWidth != -1 && mPageWidth != page.getWidth()) {
			throw new UIRuntimeException("Page width must be " + mPageWidth);
		}
		if (mPageHeight != -1 && mPageHeight != page.getHeight()) {
			throw new UIRuntimeException("Page height must be " + mPageHeight);
		}
		mPageWidth = page.getWidth();
		mPageHeight = page.getHeight();

		mPages.add(atIndex, page);
		++mPageCount;
		mContainer.addChild(page);
		updatePagePositions();
		if (mIndicator != null) {
			mIndicator.onPageAdded(atIndex);
		}
		mFramePropsDirty = true;
	}

	public UINode removePage(UINode page) {
		int index = mPages.indexOf(page);
		return index >= 0 ? removePageAt(index) : null;
	}

	public UINode removePageAt(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= mPageCount) {
			return null;
		}
		UINode result = mPages.remove(pageIndex);
		--mPageCount;
		mContainer.removeChild(result, true);
		updatePagePositions();
		if (mIndicator != null) {
			mIndicator.onPageRemoved(result, pageIndex);
			if (mPageCount == 0) {
				mIndicator.onPageAllRemoved();
			}
		}
		result.setFrameProperty(null);
		mFramePropsDirty = true;
		return result;
	}

	public ArrayList<UINode> removeAllPages() {
		ArrayList<UINode> pageArray = new ArrayList<UINode>(mPages);
		for (int i = 0; i < pageArray.size(); i++) {
			UINode page = pageArray.get(i);
			mPages.remove(page);
			--mPageCount;
			mContainer.removeChild(page, true);
			if (mIndicator != null) {
				mIndicator.onPageRemoved(page, 0);
			}
			page.setFrameProperty(null);
		}
		mFramePropsDirty = true;
		if (mIndicator != null) {
			mIndicator.onPageAllRemoved();
		}
		return pageArray;
	}

	public int indexOfPage(UINode page) {
		return mPages.indexOf(page);
	}

	public UINode getPageAt(int index) {
		return index >= 0 && index < mPages.size() ? mPages.get(index) : null;
	}

	public int getPageCount() {
		return mPageCount;
	}

	public void beginResetPage() {
		mPageWidth = -1;
		mPageHeight = -1;
	}

	public void endResetPage() {
		updatePagePositions();
		setInitialPage(mCurrentPage);
	}

	/** Lays the pages out one page size plus spacing apart, the first in the middle. */
	protected void updatePagePositions() {
		final float pageWidth = mPageWidth;
		final float pageHeight = mPageHeight;
		final float stride = (mVertical ? pageHeight : pageWidth) + mPageSpacing;
		final float centerX = mCenterX == -1 ? getWidth() * 0.5f : mCenterX;
		final float centerY = mCenterY == -1 ? getHeight() * 0.5f : mCenterY;
		for (int i = 0; i < mPageCount; i++) {
			UINode page = mPages.get(i);
			float cx = mVertical ? centerX : centerX + i * stride;
			float cy = mVertical ? centerY + i * stride : centerY;
			if (!page.isIgnoreAnchorPointForPosition()) {
				page.setPosition(cx + (page.getAnchorPointX() - 0.5f) * pageWidth,
						cy + (page.getAnchorPointY() - 0.5f) * pageHeight);
			} else {
				page.setPosition(cx - pageWidth * 0.5f, cy - pageHeight * 0.5f);
			}
		}
	}

	// ---------------------------------------------------------------- getters and setters

	public float getPageWidth() {
		return mPageWidth;
	}

	public float getPageHeight() {
		return mPageHeight;
	}

	public float getPageSpacing() {
		return mPageSpacing;
	}

	public void setPageSpacing(float pageSpacing) {
		mPageSpacing = pageSpacing;
		updatePagePositions();
	}

	public float getOverX() {
		return mOverX;
	}

	public float getOverY() {
		return mOverY;
	}

	/** How far the drag may go past the first or last page (-1: half a page, damped). */
	public void setOverX(float distance) {
		mOverX = Math.abs(distance);
	}

	public void setOverY(float distance) {
		mOverY = Math.abs(distance);
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public void setCenterX(float x) {
		mCenterX = x;
	}

	public void setCenterY(float y) {
		mCenterY = y;
	}

	public float getOffsetX() {
		return mOffsetX;
	}

	public float getOffsetY() {
		return mOffsetY;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public int getNextPage() {
		return mNextPage != INVALID_PAGE ? mNextPage : mCurrentPage;
	}

	public UIPageIndicator getPageIndicator() {
		return mIndicator;
	}

	public void setPageIndicator(UIPageIndicator indicator) {
		if (mIndicator != indicator) {
			mIndicator = indicator;
			if (mIndicator != null) {
				mIndicator.initWithPages(mPages.size(), mCurrentPage);
			}
		}
	}

	public float getTouchScale() {
		return mTouchScale;
	}

	/** Scale of the drag; with a scale other than 1 a release always snaps back. */
	public void setTouchScale(float scale) {
		mTouchScale = Math.abs(scale);
	}

	public float getRockEaseRate() {
		return mRockEaseRate;
	}

	public void setRockEaseRate(float rate) {
		mRockEaseRate = Math.max(Math.min(rate, 1), 0);
	}

	public boolean isRockable() {
		return mRockable;
	}

	/** The cells of pages that are cell grids rock with the motion. */
	public void setRockable(boolean rockable) {
		mRockable = rockable;
	}

	public UIBarrel getTransition() {
		return mBarrel;
	}

	public int getTransitionEffect() {
		return mTransitionType;
	}

	/**
	 * Sets the transition by its id in {@link UIPageTransitionFactory}; it is built at the next
	 * touch or turn. Integer.MAX_VALUE - 1 picks a random one each time.
	 */
	public void setTransitionEffect(int effect) {
		mTransitionType = effect;
	}

	/** The ids a random transition is drawn from. */
	public void setTransitionTypeMapTbl(int[] map) {
		mTransitionMapTbl = map;
	}

	public boolean isScrolling() {
		return mScrolling;
	}

	public boolean isFlinging() {
		return mFlinging;
	}

	public boolean isMoving() {
		return mScrolling || mFlinging;
	}

	public boolean isPressed() {
		return mPressed;
	}

	public boolean isVertical() {
		return mVertical;
	}

	public void setVertical(boolean vertical) {
		mVertical = vertical;
		updatePagePositions();
		setInitialPage(mCurrentPage);
	}

	public boolean isLoopback() {
		return mLoopback;
	}

	/** With loopback the last page is followed by the first one. */
	public void setLoopback(boolean loop) {
		mLoopback = loop;
	}

	public void setInterpolator(UIInterpolator interpolator) {
		if (mInterpolator != interpolator) {
			mInterpolator = interpolator;
			mScroller = new UIOverScroller(mInterpolator);
		}
	}

	// ---------------------------------------------------------------- listeners

	public void addListener(UIPageControlListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(UIPageControlListener listener) {
		Iterator<UIPageControlListener> iter = mListeners.iterator();
		while (iter.hasNext()) {
			if (iter.next() == listener) {
				iter.remove();
			}
		}
	}

	public void removeAllListeners() {
		mListeners.clear();
	}

	protected void notifyOnPageBeginMoving() {
		for (UIPageControlListener listener : new ArrayList<UIPageControlListener>(mListeners)) {
			listener.onPageBeginMoving(this);
		}
	}

	protected void notifyOnPageEndMoving() {
		for (UIPageControlListener listener : new ArrayList<UIPageControlListener>(mListeners)) {
			listener.onPageEndMoving(this);
		}
	}

	protected void notifyOnPageOffset() {
		for (UIPageControlListener listener : new ArrayList<UIPageControlListener>(mListeners)) {
			listener.onPageOffset(this);
		}
	}

	protected void notifyOnPageChanged() {
		final int index = clampPageIndex(mCurrentPage);
		for (UIPageControlListener listener : new ArrayList<UIPageControlListener>(mListeners)) {
			listener.onPageChanged(this, index);
		}
		if (mIndicator != null) {
			mIndicator.onPageChanged(index);
		}
	}

	protected void notifyOnPageSwitch() {
		final int index = clampPageIndex(mCurrentPage);
		for (UIPageControlListener listener : new ArrayList<UIPageControlListener>(mListeners)) {
			listener.onPageSwitch(this, index);
		}
		if (mIndicator != null) {
			mIndicator.onPageChanged(index);
		}
	}

	// ---------------------------------------------------------------- paging

	/** The page index inside the pages: wrapped with loopback, clamped without. */
	public int clampPageIndex(int page) {
		if (mLoopback) {
			int index = page % mPageCount;
			return index < 0 ? index + mPageCount : index;
		}
		return MathUtils.clamp(page, 0, mPageCount - 1);
	}

	/** The page nearest to the middle at the current offset. */
	protected int getBestPage() {
		final boolean vertical = isVertical();
		final float stride = (vertical ? getPageHeight() : getPageWidth()) + getPageSpacing();
		final float offset = vertical ? getOffsetY() : getOffsetX();
		int page = stride > 0 ? Math.round(-offset / stride) : 0;
		return isLoopback() ? page : MathUtils.clamp(page, 0, Math.max(0, getPageCount() - 1));
	}

	/** Shows the page at once, without telling the listeners. */
	public void setInitialPage(int page) {
		if (page < 0 || page >= mPageCount) {
			return;
		}
		mCurrentPage = page;
		applyOffsetForPage(page);
		mScroller.forceFinished(true);
	}

	/** Moves to the page at once, telling the listeners. */
	public void setCurrentPage(int page) {
		if (mPageCount == 0 || (!mLoopback && (page < 0 || page >= mPageCount))) {
			return;
		}
		page = clampPageIndex(page);
		final boolean moving = mScrolling || mFlinging;
		final int inPage = clampPageIndex(mCurrentPage);
		if (page == inPage && moving) {
			return;
		}
		if (!moving) {
			notifyOnPageBeginMoving();
		}
		applyOffsetForPage(page);
		updatePagePositions();
		resetTransitionEffect();
		notifyOnPageOffset();
		mScroller.forceFinished(true);
		if (mUpdateFlingTask != null) {
			unschedule(mUpdateFlingTask);
			mUpdateFlingTask = null;
		}
		mFlinging = false;
		notifyOnPageEndMoving();
		mCurrentPage = page;
		if (page != inPage) {
			notifyOnPageSwitch();
		}
	}

	private void applyOffsetForPage(int page) {
		if (mVertical) {
			mOffsetX = 0;
			mOffsetY = -page * (mPageHeight + mPageSpacing);
		} else {
			mOffsetX = -page * (mPageWidth + mPageSpacing);
			mOffsetY = 0;
		}
		mContainer.setPosition(mOffsetX, mOffsetY);
	}

	/** Snaps to the page nearest to the middle. */
	public void snapToDestination() {
		snapToPage(getBestPage());
	}

	public void snapToPage(int page) {
		snapToPage(page, 1.0f);
	}

	/** Snaps to the page, the snap time scaled by durationScale. */
	public void snapToPage(int page, float durationScale) {
		if (!mLoopback) {
			page = Math.max(0, Math.min(page, mPageCount - 1));
		}
		final float stride = (mVertical ? mPageHeight : mPageWidth) + mPageSpacing;
		final float distance = -page * stride - (mVertical ? mOffsetY : mOffsetX);
		// The time grows with the distance, softened near the ends of one page.
		final float ratio = stride > 0 ? Math.min(1f, Math.abs(distance) / stride) : 0;
		final float seconds = PAGE_SNAP_ANIMATION_DURATION * durationScale
				* (0.5f + ratio * 0.5f + distanceInfluenceForSnapDuration(ratio));
		snapToPage(page, distance, Math.max(1, (int) (seconds * 1000)));
	}

	private void snapToPage(int page, float distance, int durationMillis) {
		mNextPage = page;
		mTransitionDirection = distance >= 0 ? 1 : -1;
		if (!(mScrolling || mFlinging)) {
			notifyOnPageBeginMoving();
			// A turn from code, not begun by a touch, builds the chosen transition here.
			if (mPageCount > 0) {
				initTransitionEffect(mTransitionType);
			}
		}
		if (!mFlinging) {
			mScrolling = false;
			mFlinging = true;
			if (mUpdateFlingTask == null) {
				mUpdateFlingTask = new UITimerTask() {
					@Override
					public void run(Object target, float deltaTime) {
						updateFling();
					}
				};
				schedule(mUpdateFlingTask);
			}
			if (mRockable) {
				startRockAnimation(distance > 0 ? 800 : -800);
			}
		} else if (mRockable) {
			startRockAnimation(mVertical ? mVelocityTracker.getVelocityY() : mVelocityTracker.getVelocityX());
		}
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (mVertical) {
			mScroller.startScroll(0, Math.round(mOffsetY), 0, Math.round(distance), durationMillis);
		} else {
			mScroller.startScroll(Math.round(mOffsetX), 0, Math.round(distance), 0, durationMillis);
		}
	}

	/**
	 * Moderates the effect of the distance on the snap time: maps 0..1 onto about -0.23..0.23
	 * along a sine.
	 */
	protected float distanceInfluenceForSnapDuration(float f) {
		f -= 0.5f;
		f *= 0.3f * Math.PI / 2.0f;
		return (float) Math.sin(f);
	}

	/** How far a drag of the given distance past the first or last page shows. */
	protected float overScroll(float distance) {
		return dampedOverScroll(distance);
	}

	/** Damps a drag past the ends: the farther, the slower, never past OVERFLOW_RATIO pages. */
	protected float dampedOverScroll(float amount) {
		final float size = mVertical ? mPageHeight : mPageWidth;
		if (amount == 0 || size <= 0) {
			return 0;
		}
		float f = Math.abs(amount) / size;
		f -= 1.0f;
		f = f * f * f + 1.0f;
		f = Math.min(f, 1.0f);
		float result = Math.signum(amount) * OVERFLOW_RATIO * f * size;
		float limit = mVertical ? mOverY : mOverX;
		return limit >= 0 ? MathUtils.clamp(result, -limit, limit) : result;
	}

	/** Follows the snap; when it ends, commits the page, undoes the transition and lays out. */
	protected void updateFling() {
		if (mScroller.computeScrollOffset()) {
			mOffsetX = mScroller.getCurrX();
			mOffsetY = mScroller.getCurrY();
			updateTransitionEffect();
			notifyOnPageOffset();
			int targetPage = getBestPage();
			if (targetPage != mCurrentPage) {
				mCurrentPage = targetPage;
				notifyOnPageChanged();
				isPageChanged = true;
			}
		} else if (mFlinging) {
			if (isPageChanged) {
				mCurrentPage = getBestPage();
				notifyOnPageSwitch();
				isPageChanged = false;
			}
			unschedule(mUpdateFlingTask);
			mUpdateFlingTask = null;
			if (mLoopback) {
				mCurrentPage %= mPageCount;
				if (mCurrentPage < 0) {
					mCurrentPage += mPageCount;
				}
			}
			setInitialPage(mCurrentPage);
			updatePagePositions();
			resetTransitionEffect();
			mFlinging = false;
			mNextPage = INVALID_PAGE;
			notifyOnPageEndMoving();
		}
	}

	/** Moves the pages with the finger once the drag passed the touch slop along the axis. */
	protected void handleScroll(float scrollX, float scrollY) {
		mVelocityTracker.update(scrollX, scrollY, TimeUtils.nanoTime());
		float deltaX = scrollX - mLastX;
		float deltaY = scrollY - mLastY;
		if (mVertical) {
			deltaY *= mTouchScale;
		} else {
			deltaX *= mTouchScale;
		}
		mXMove += deltaX;
		mYMove += deltaY;
		mLastX = scrollX;
		mLastY = scrollY;

		if (!mLargeMove) {
			float along = Math.abs(mVertical ? mYMove : mXMove);
			float across = Math.abs(mVertical ? mXMove : mYMove);
			// Within 60 degrees of the axis.
			if (along < mTouchSlop || across / along > Math.tan(Math.PI / 3)) {
				return;
			}
			mLargeMove = true;
			mScrolling = true;
			notifyOnPageBeginMoving();
			cancelOtherTouchFocus(mTouchListener);
		}

		if (mLoopback) {
			if (mVertical) {
				mOffsetY += deltaY;
			} else {
				mOffsetX += deltaX;
			}
		} else {
			// From the touch-down point, so merged samples cannot drift; damped past the ends.
			final float stride = (mVertical ? mPageHeight : mPageWidth) + mPageSpacing;
			final float last = -(mPageCount - 1) * stride;
			float offset = mVertical ? (scrollY - touchDownLocalY) * mTouchScale + touchDownOffsetY
					: (scrollX - touchDownLocalX) * mTouchScale + touchDownOffsetX;
			if (offset > 0) {
				offset = overScroll(offset);
			} else if (offset < last) {
				offset = last + overScroll(offset - last);
			}
			if (mVertical) {
				mOffsetY = offset;
			} else {
				mOffsetX = offset;
			}
		}
		mTransitionDirection = mVertical ? (mYMove >= 0 ? 1 : -1) : (mXMove >= 0 ? 1 : -1);
		updateTransitionEffect();
		notifyOnPageOffset();
		int targetPage = getBestPage();
		if (targetPage != mCurrentPage) {
			mCurrentPage = targetPage;
			notifyOnPageSwitch();
		}
		if (mRockable) {
			applyRockRotation(mVertical ? mVelocityTracker.getVelocityY() : mVelocityTracker.getVelocityX());
		}
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onTouchDown(UIView view, UIInputEvent event) {
		if (mPressed || mPageCount == 0) {
			return false;
		}
		mPressed = true;
		final float localX = event.getLocalX();
		final float localY = event.getLocalY();
		touchDownOffsetX = mOffsetX;
		touchDownOffsetY = mOffsetY;
		touchDownLocalX = localX;
		touchDownLocalY = localY;
		mVelocityTracker.start(localX, localY, TimeUtils.nanoTime());
		if (mFlinging) {
			// Catches the pages where they are; the next drag moves them at once.
			mScroller.forceFinished(true);
			if (mUpdateFlingTask != null) {
				unschedule(mUpdateFlingTask);
				mUpdateFlingTask = null;
			}
			mFlinging = false;
			mScrolling = true;
			mLargeMove = true;
			mNextPage = INVALID_PAGE;
		} else {
			mLargeMove = false;
			initTransitionEffect(mTransitionType);
		}
		mLastX = localX;
		mLastY = localY;
		mXMove = 0;
		mYMove = 0;
		mScrollPage = mCurrentPage;
		return true;
	}

	@Override
	public void onTouchDragged(UIView view, UIInputEvent event) {
		if (mPressed) {
			handleScroll(event.getLocalX(), event.getLocalY());
		}
	}

	@Override
	public void onTouchUp(UIView view, UIInputEvent event) {
		if (!mPressed) {
			return;
		}
		mPressed = false;
		if (!mScrolling) {
			return;
		}
		final float slideMove = mVertical ? mYMove : mXMove;
		final float velocity = mVertical ? mVelocityTracker.getVelocityY() : mVelocityTracker.getVelocityX();
		final float length = mVertical ? mPageHeight : mPageWidth;
		final boolean fling = Math.abs(velocity) > mFlingThresholdVelocity;
		final boolean far = Math.abs(slideMove) > SIGNIFICANT_MOVE_THRESHOLD * length;
		// A fast fling against a long drag goes back to the page it started from.
		boolean back = Math.abs(slideMove) > length * RETURN_TO_ORIGINAL_PAGE_THRESHOLD
				&& Math.signum(velocity) != Math.signum(slideMove) && fling;
		if (mPageCount < 2) {
			back = true;
		}
		if (mTouchScale != 1) {
			mScrollPage = mCurrentPage;
			back = true;
		}
		// Dragging right (or up) goes to the lower page.
		int page;
		if ((far && slideMove > 0 && !fling) || (fling && velocity > 0)) {
			page = (mScrollPage > 0 || mLoopback) ? (back ? mScrollPage : mScrollPage - 1) : getBestPage();
		} else if ((far && slideMove < 0 && !fling) || (fling && velocity < 0)) {
			page = (mScrollPage < mPageCount - 1 || mLoopback) ? (back ? mScrollPage : mScrollPage + 1) : getBestPage();
		} else {
			page = getBestPage();
		}
		// The faster the fling, the shorter the snap.
		float scale = 1.0f;
		if (fling && Math.abs(velocity) > mMinSnapVelocity) {
			scale = Math.max(0.4f, mMinSnapVelocity / Math.abs(velocity));
		}
		snapToPage(page, scale);
	}

	@Override
	public void onTouchCancelled(UIView view, UIInputEvent event) {
		if (mPressed) {
			mPressed = false;
			mScrolling = false;
			setCurrentPage(getBestPage());
		}
	}

	// ---------------------------------------------------------------- transitions

	protected UIView onCreatePageContainer() {
		return new UIPageContainer();
	}

	/** The grid the cells of the pages are laid out in, for transitions that move cells. */
	protected UICellProtocol onQueryCellProtocol() {
		return null;
	}

	protected UIBarrel createPageTransition(int type) {
		return UIPageTransitionFactory.createPageTransition(type);
	}

	/** Pages further than one page from the middle are hidden unless this returns true. */
	protected boolean onInterceptTransitionOverflow(UINode child) {
		return false;
	}

	/** Builds the transition when the pages or the asked effect changed. */
	protected void initTransitionEffect(int effect) {
		if (!mFramePropsDirty && (effect == mRealTransitionType || effect == Integer.MAX_VALUE)) {
			return;
		}
		if (mBarrel != null) {
			mBarrel.onDeinitTransition();
		}
		UICellProtocol cell = onQueryCellProtocol();
		if (effect != Integer.MAX_VALUE - 1) {
			mBarrel = createPageTransition(effect);
		} else {
			mBarrel = UIPageTransitionFactory.createRandomPageTransition(cell != null, mTransitionMapTbl, Integer.MAX_VALUE);
		}
		UINode child = mPages.get(0);
		float startOffset = mVertical ? child.getY() : child.getX();
		if (!child.isIgnoreAnchorPointForPosition()) {
			startOffset -= mVertical ? child.getOriginY() : child.getOriginX();
		}
		mBarrel.onInitTransition(mVertical, mPageWidth, mPageHeight, mPageSpacing, mPageCount, startOffset, cell);
		for (int i = 0; i < mPageCount; ++i) {
			child = mPages.get(i);
			UIBarrelProperty prop = mBarrel.createProperty();
			prop.mTargetIndex = i;
			prop.mTarget = child;
			snapshot(prop, child);
			child.setFrameProperty(prop);
		}
		mRealTransitionType = effect != Integer.MAX_VALUE - 1 ? effect : Integer.MAX_VALUE;
		mFramePropsDirty = false;
	}

	private static void snapshot(UIBarrelProperty prop, UINode child) {
		prop.hasChildData = false;
		prop.mSnapshotAnchorPoint = child.getAnchorPoint();
		prop.mSnapshotOpacity = child.getOpacity();
		prop.mSnapshotVisible = child.isVisible();
		prop.mSnapshotZ = child.getZ();
		prop.mSnapshotZOrder = child.getZOrder();
	}

	protected void updateTransitionEffect() {
		for (int i = 0; i < mPageCount; i++) {
			updateTransitionPropertyEffect(i);
		}
	}

	/** Hands one page, with its distance to the middle in pages, to the transition. */
	protected void updateTransitionPropertyEffect(int index) {
		final int pageCount = mPageCount;
		final float pageSize = (mVertical ? mPageHeight : mPageWidth) + mPageSpacing;
		final float startPos = mVertical ? mContainer.getY() : mContainer.getX();
		final float finalPos = mVertical ? mScroller.getFinalY() : mScroller.getFinalX();
		final float currentPos = mVertical ? mOffsetY : mOffsetX;
		final UINode child = mPages.get(index);
		final UIBarrel barrel = mBarrel;

		float relativeTime = (index * pageSize + currentPos) / pageSize;
		if (mLoopback && pageCount > 1) {
			while (relativeTime > pageCount - 1) {
				relativeTime -= pageCount;
			}
			while (relativeTime < 1 - pageCount) {
				relativeTime += pageCount;
			}
		}
		if (!barrel.isShowAllPage() && (relativeTime <= -1 || relativeTime >= 1) && !onInterceptTransitionOverflow(child)) {
			child.setVisible(false);
			return;
		}
		child.setVisible(true);
		child.setZOrder((int) (pageCount + Math.floor(relativeTime)));

		float ratio = mVertical ? (mOffsetX - mContainer.getX()) / getWidth() : (mOffsetY - mContainer.getY()) / getHeight();
		ratio = MathUtils.clamp(ratio, -1.0f, 1.0f);
		float deltaOffset = finalPos == startPos ? 0 : Math.abs((currentPos - startPos) / (finalPos - startPos));
		float finalOffset = finalPos % (pageCount * pageSize);
		if (finalOffset > 0) {
			finalOffset -= pageSize * pageCount;
		} else if (finalOffset < -pageSize * (pageCount - 1)) {
			finalOffset += pageSize * pageCount;
		}

		UIBarrelProperty prop = (UIBarrelProperty) child.getFrameProperty();
		if (prop == null) {
			prop = barrel.createProperty();
			prop.mTargetIndex = index;
			prop.mTarget = child;
			child.setFrameProperty(prop);
		}
		if (prop.mSnapshotAnchorPoint == null) {
			snapshot(prop, child);
		}
		prop.mLoopback = mLoopback;
		prop.mDirection = mTransitionDirection;
		prop.mTime = relativeTime;
		prop.mRatio = deltaOffset;
		prop.mRatio2 = ratio;
		prop.mStartOffset = startPos;
		prop.mFinalOffset = finalOffset;
		barrel.onTransition(prop);
	}

	/** Undoes what the transition did to the pages (and to the cells of cell layout pages). */
	protected void resetTransitionEffect() {
		for (int i = 0; i < mPageCount; ++i) {
			UINode child = mPages.get(i);
			child.disableTransformVisual3D();
			child.setGrid(null);
			child.removeChildByTag(BARREL_EXTRA_NODE_TAG);
			UIBarrelProperty prop = (UIBarrelProperty) child.getFrameProperty();
			restore(child, prop);
			child.setVisible(true);
			if (prop != null && prop.hasChildData && child instanceof UICellLayout) {
				ArrayList<UINode> cells = ((UICellLayout) child).getContainer().getChildren();
				if (cells != null) {
					for (UINode cell : cells) {
						cell.disableTransformVisual3D();
						UIBarrelProperty cellProp = (UIBarrelProperty) cell.getFrameProperty();
						restore(cell, cellProp);
						cell.setVisible(cellProp == null || cellProp.mSnapshotVisible);
						cell.setFrameProperty(null);
					}
				}
			}
		}
		mContainer.removeChildByTag(BARREL_EXTRA_NODE_TAG);
	}

	private static void restore(UINode node, UIBarrelProperty prop) {
		if (prop != null && prop.mSnapshotAnchorPoint != null) {
			node.setOpacity(prop.mSnapshotOpacity);
			node.setZOrder(prop.mSnapshotZOrder);
			node.setAnchorPoint(prop.mSnapshotAnchorPoint);
			node.setZ(prop.mSnapshotZ);
		} else {
			node.setOpacity(1.0f);
			node.setZOrder(0);
			node.setAnchorPoint(0.5f, 0.5f);
			node.setZ(0);
		}
	}

	// ---------------------------------------------------------------- rocking cells

	/** Maps a velocity in [-800, 800] onto an angle in [-60, 60]. */
	private static float rockAngle(float velocity) {
		return 60 * MathUtils.clamp(velocity, -800, 800) / 800;
	}

	private void applyRockRotation(float velocity) {
		final float angle = rockAngle(velocity);
		for (UINode n2 : rockCells()) {
			n2.stopActionByName("rock");
			n2.setToTranslationVisual3D(0, n2.getHeight() * 0.5f, 0);
			n2.rotateZVisual3D(-angle);
			n2.translateVisual3D(0, -n2.getHeight() * 0.5f, 0);
			UIUserData ud = n2.getUserData();
			if (ud == null) {
				ud = new UIUserData();
				n2.setUserData(ud);
			}
			ud.value = angle;
		}
	}

	private void startRockAnimation(float velocity) {
		final float angle = rockAngle(velocity);
		for (UINode n2 : rockCells()) {
			n2.stopActionByName("rock");
			UIEaseElasticOutAction rock = UIEaseElasticOutAction.obtain(UISequenceAction.obtain(
					UIPageRockAction.obtain(0.6f, angle), UIPageRockAction.obtain(0.6f, 0)), mRockEaseRate);
			rock.setName("rock");
			n2.runAction(rock);
		}
	}

	private ArrayList<UINode> rockCells() {
		ArrayList<UINode> cells = new ArrayList<UINode>();
		for (UINode n : mPages) {
			if (n instanceof UICellProtocol) {
				UICellProtocol cp = (UICellProtocol) n;
				for (int row = 0; row < cp.getCountY(); ++row) {
					for (int col = 0; col < cp.getCountX(); ++col) {
						UINode cell = cp.getChildAt(col, row);
						if (cell != null && !cells.contains(cell)) {
							cells.add(cell);
						}
					}
				}
			}
		}
		return cells;
	}

	@Override
	public void dispose() {
		super.dispose();
		mContainer = null;
		mIndicator = null;
		mTransitionMapTbl = null;
		if (mBarrel != null) {
			mBarrel.onDeinitTransition();
			mBarrel = null;
		}
		mScroller = null;
		mInterpolator = null;
		mUpdateFlingTask = null;
		mVelocityTracker = null;
		mPages.clear();
		mListeners.clear();
	}
}

/*
 * Implements a paged container that lays equal-sized pages along one axis, lets the user drag
 * between them and animates the snap to a page with a scroller, while a transition "barrel"
 * restyles each page from its position. Touch drags are queued by onTouchDragged, averaged once
 * per frame in beforeRender and applied by handleScroll, which moves the offsets, drives the
 * transition effects and notifies listeners. On release, onTouchUp picks a target page and
 * snapToPageWithVelocity starts the scroller. A timer task then calls updateFling each tick until
 * the scroller finishes, when the page is settled with setInitialPage and page styling is restored
 * with resetTransitionEffect. afterRender measures frameVelocity, which the programmatic snap
 * calls use as their starting speed.
 */
package com.milarix.uiengine.widgets.pagectrol;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.actions.ease.UIEaseElasticOutAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.events.UITouchListener;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.interpolator.UIInterpolator;
import com.milarix.uiengine.interpolator.UIQuintOutInterpolator;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.scheduler.UITimerTask;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.utils.UIUserData;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.common.UICellProtocol;
import com.milarix.uiengine.widgets.scrollable.TPDragDataContainer;
import com.milarix.uiengine.widgets.scrollable.UIScroller_CriticalDampingInterpolator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Registers itself as its own touch listener in the constructor, so the touch callbacks below
 * receive the raw events for the whole control.
 */
public class UIPageControl_CriticalDampingInterpolator extends UIPageControl implements
		UITouchListener {

	/**
	 * 整个include方式的过度效果的条目Tag
	 */
	public static final int BARREL_EXTRA_NODE_TAG = 0x70000000 - 1;
	
	/**
	 * 页面未定义状态
	 */
	public static final int INVALID_PAGE = -1;
	
	/**
	 * 有效移动阈值（占页面的比例）
	 */
	protected static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;
	
	/**
	 * 翻页动画时间
	 */
	protected static final float PAGE_SNAP_ANIMATION_DURATION = 0.550f;
	
	/**
	 * 回到原页面的阈值（占页面的比例）
	 */
	protected static final float RETURN_TO_ORIGINAL_PAGE_THRESHOLD = 0.33f;
	
	/**
	 * 过分滚动中占页面的比例
	 */
	protected static final float OVERFLOW_RATIO = 0.5f;
	
	/**
	 * 最小触发范围区分
	 */
	protected static final float DRAG_SLOP_ANGLE = 60.0f;
	
	/**
	 * 最小的滑动速度
	 */
	protected static final int FLING_THRESHOLD_VELOCITY = 100;
	
	/**
	 * 最小有效滑动速度
	 */
	protected static final int MIN_FLING_VELOCITY = 50;
	
	/**
	 * 最小有效切换页面滑动速度
	 */
	protected static final int MIN_SNAP_VELOCITY = 1500;

	/**
	 * 每帧的速度
	 */
	public float frameVelocity = 0.0f;
	
	/**
	 * 上一帧的偏移
	 */
	public float prevOffset = 0.0f;
	/**
	 * Set by updateFling when the nearest page changes during an animated snap. At the end of that
	 * snap it produces one onPageSwitch notification. setCurrentPage clears it.
	 */
	private boolean pageSwitchPending = false;
	
	/**
	 * Drains every drag point queued since the last frame, under the same lock onTouchDragged
	 * uses, and applies their average as a single handleScroll step. For example, points (10,0)
	 * and (20,0) give one step at (15,0). With no queued points nothing scrolls this frame.
	 */
	@Override
	public void beforeRender()
	{
		super.beforeRender();
		
		int count = 0;
		Vector2 pos = new Vector2(0, 0);
		
		synchronized(dragData)
		{
			while(dragData.size() > 0)
			{
				pos.add(dragData.pop());
				count++;
			}
		}
		
		if(count > 0)
		{
			pos.scl(1.0f / count);
			
			handleScroll(pos.x, pos.y);
		}
	}
	
	/**
	 * frameVelocity is the change of the scroll-axis offset over the last frame, in pixels per
	 * frame. For example, an offset going from -300 to -320 gives -20. snapToPage and
	 * snapToDestination pass it as the initial snap velocity.
	 */
	@Override
	public void afterRender()
	{
		super.afterRender();
		
		float offset = mVertical? this.mOffsetY : this.mOffsetX;
		
		frameVelocity = offset - prevOffset;
		prevOffset = offset;
	}
	
	/**
	 * Holds the local touch points pushed by onTouchDragged until beforeRender consumes them.
	 * Every access is synchronized on this object.
	 */
	private TPDragDataContainer dragData = new TPDragDataContainer();

	/**
	 * List order is the page index used everywhere in this class. The add and remove methods keep
	 * mPageCount equal to its size.
	 */
	protected final ArrayList<UINode> mPages = new ArrayList<UINode>(5);
	
	protected final ArrayList<UIPageControlListener> mListeners = new ArrayList<UIPageControlListener>();
	
	/**
	 * Pixel and velocity thresholds fixed in the constructor. The velocities are scaled by screen
	 * density.
	 */
	protected final float mTouchSlop;
	protected final float mFlingThresholdVelocity;
	protected final float mMinFlingVelocity;
	protected final float mMinSnapVelocity;
	
	/**
	 * 页面滑动触发缩放系数
	 */
	protected float mTouchScale;
	
	/**
	 * 页面视觉容器
	 */
	protected UIView mContainer;
	
	/**
	 * 页面宽度
	 */
	protected float mPageWidth;
	
	/**
	 * 页面高度
	 */
	protected float mPageHeight;
	
	/**
	 * 页面间距
	 */
	protected float mPageSpacing;
	
	/**
	 * 页面垂直滑动极限
	 */
	protected float mOverY;
	
	/**
	 * 页面水平滑动极限
	 */
	protected float mOverX;
	
	/**
	 * 页面中心y轴坐标
	 */
	protected float mCenterY;
	
	/**
	 * 页面中心x轴坐标
	 */
	protected float mCenterX;
	/**
	 * 页面y轴偏移
	 */
	protected float mOffsetY;
	
	/**
	 * 页面x轴偏移
	 */
	protected float mOffsetX;
	
	/**
	 * 当前页面下标
	 */
	protected int mCurrentPage;
	
	/**
	 * 下一页面下标
	 */
	protected int mNextPage;
	
	/**
	 * 页面数量
	 */
	protected int mPageCount;
	
	/**
	 * 页面回弹率
	 */
	protected float mRockEaseRate;
	
	/**
	 * 用来控制页面自动查找转场规则
	 */
	protected boolean mFramePropsDirty;
	
	/**
	 * 新的转场类型
	 */
	protected int mTransitionType;
	
	/**
	 * 当前转场类型
	 */
	protected int mRealTransitionType;
	
	/**
	 * 转场规则表
	 */
	protected int[] mTransitionMapTbl;
	
	/**
	 * 是否垂直滚动
	 */
	protected boolean mVertical;
	
	/**
	 * 用来承载翻页计算的滚动条
	 */
	protected UIScroller_CriticalDampingInterpolator mScroller;
	
	/**
	 * 带有弹性的插值器管理
	 */
	protected UIInterpolator mInterpolator;
	
	/**
	 * 滚动状况
	 */
	protected boolean mScrolling;
	
	/**
	 * 移动倾向
	 */
	protected boolean mFlinging;
	
	/**
	 * 打开翻页循环切换
	 */
	protected boolean mLoopback;
	
	/**
	 * 是否处于按下状态
	 */
	protected boolean mPressed;
	
	/**
	 * 开启旋转移动物体
	 */
	protected boolean mRockable;

	/**
	 * Restarted at each touch down with the press point, then fed the averaged drag points in
	 * handleScroll. onTouchUp and the rock effect read its velocity.
	 */
	protected com.badlogic.gdx.input.UIVelocityTracker mVelocityTracker;
	
	/**
	 * 转场效果载体
	 */
	protected UIBarrel mBarrel;
	
	/**
	 * 更新显示
	 */
	protected UITimerTask mUpdateFlingTask;
	
	/**
	 * 指示控件
	 */
	protected UIPageIndicator mIndicator;
	
	/**
	 * 上次触摸所在的X轴位置
	 */
	protected float mLastX;
	
	/**
	 * 上次触摸所在的Y轴位置
	 */
	protected float mLastY;
	
	/**
	 * 按下的滚动偏移X轴标记
	 */
	protected float mXMove;
	
	/**
	 * 按下的滚动偏移y轴标记
	 */
	protected float mYMove;
	
	/**
	 * 按下时所在的页面
	 */
	protected int mScrollPage;
	
	/**
	 * 是否已超过触摸阈值开始拖动
	 */
	protected boolean mLargeMove;
	
	/**
	 * 表示滑动的方向
	 * 1表示向上或向右
	 * -1表示向下或向左 
	 */
	protected int mTransitionDirection;
	
	/**
	 * 新建一个翻页控件
	 */
	public UIPageControl_CriticalDampingInterpolator()
	{
		// Uses no page spacing and a quint-out interpolator.
		this(0, new UIQuintOutInterpolator());
	}
	
	/**
	 * 新建一个翻页控件，指定页面间距
	 * @param pageSpacing 页面间距
	 */
	public UIPageControl_CriticalDampingInterpolator(float pageSpacing)
	{
		// Uses the given spacing with a quint-out interpolator.
		this(pageSpacing, new UIQuintOutInterpolator());
	}
	
	/**
	 * 新建一个翻页控件，指定页面间距和插值器
	 * @param pageSpacing  页面间距
	 * @param interpolator 插值器
	 */
	public UIPageControl_CriticalDampingInterpolator(float pageSpacing, UIInterpolator interpolator) 
	{
		super();
		
		// Density scales the velocity thresholds. At density 2 the fling threshold becomes 200,
		// the minimum fling velocity 100 and the minimum snap velocity 3000.
		final float density = Gdx.graphics.getDensity();
		
        mTouchSlop = Gdx.viewConfiguration.getScaledTouchSlop();
        mFlingThresholdVelocity = FLING_THRESHOLD_VELOCITY * density;
        mMinFlingVelocity = MIN_FLING_VELOCITY * density;
        mMinSnapVelocity = MIN_SNAP_VELOCITY * density;
        
		mTouchScale = 1;
		
		// init the container
		mContainer = onCreatePageContainer();
		mContainer.enableTouch();
		mContainer.setPosition(0, 0);

		addChild(mContainer);
		
		// -1 marks the page size as unknown. addPage and addPageAt adopt the size of the first
		// page added, and beginResetPage returns the size to -1.
		mPageWidth = -1;
		mPageHeight = -1;
		mPageSpacing = pageSpacing;
		mOverY = -1;
		mOverX = -1;	
		mCenterY = -1;
		mCenterX = -1;		
		mOffsetY = 0.0f;
		mOffsetX = 0.0f;

		mCurrentPage = INVALID_PAGE;
		mNextPage = INVALID_PAGE;
		mPageCount = 0;
		
		mRockEaseRate = 0.4f;
		mFramePropsDirty = true;
		mTransitionType = 0;
		// Integer.MAX_VALUE as the active type, together with mFramePropsDirty set to true, makes
		// the first initTransitionEffect call build properties for the pages.
		mRealTransitionType = Integer.MAX_VALUE;
		mScroller = new UIScroller_CriticalDampingInterpolator(interpolator);
		mInterpolator = interpolator;
		mVelocityTracker = new com.badlogic.gdx.input.UIVelocityTracker();
		mBarrel = UIPageTransitionFactory.createPageTransition(mTransitionType);
		
		// enable touch event
		enableTouch();
		setOnTouchListener(this);
	}
	/**
	 * 得到总的页面数量
	 */
	@Override
	public int getPageCount()
	{
		return mPageCount;
	}
	
	/**
	 * 得到页面宽度
	 */
	@Override
	public float getPageWidth()
	{
		return mPageWidth;
	}
	
	/**
	 * 得到页面高度
	 */
	@Override
	public float getPageHeight()
	{
		return mPageHeight;
	}

	/**
	 * 得到页面间距
	 */
	@Override
	public float getPageSpacing()
	{
		return mPageSpacing;
	}
	
	/**
	 * 得到页面垂直方向的滑动极限长度
	 */
	@Override
	public float getOverY()
	{
		return mOverY;
	}

	/**
	 * 得到页面水平方向的滑动极限长度
	 */
	@Override
	public float getOverX()
	{
		return mOverX;
	}
	
	/**
	 * 页面中心在Y轴偏移量
	 */
	@Override
	public float getCenterY()
	{
		return mCenterY;
	}
	
	/**
	 * 页面中心在X轴偏移量
	 */
	@Override
	public float getCenterX()
	{
		return mCenterX;
	}

	/**
	 * 得到页面在垂直滚动的偏移量
	 */
	@Override
	public float getOffsetY()
	{
		return mOffsetY;
	}

	/**
	 * 得到页面的水平滚动的偏移量
	 */
	@Override
	public float getOffsetX()
	{
		return mOffsetX;
	}
	
	/**
	 * 得到已经选中的当前页面下标
	 */
	@Override
	public int getCurrentPage()
	{
		return mCurrentPage;
	}
	
	/**
	 * 得到下一页面
	 */
	@Override
	public int getNextPage()
	{
		// Falls back to the current page when no snap target is pending.
		return mNextPage != INVALID_PAGE ? mNextPage : mCurrentPage;
	}
	
	/**
	 * 获取页面指示器插件
	 */
	@Override
	public UIPageIndicator getPageIndicator()
	{
		return mIndicator;
	}
	
	/**
	 * 获取移动缩放系数
	 */
	@Override
	public float getTouchScale()
	{
		return mTouchScale;
	}
	
	/**
	 * 获取回弹效果系数
	 * @return rockEaseRate
	 */
	@Override
	public float getRockEaseRate()
	{
		return mRockEaseRate;
	}

	/**
	 * 获取屏障转场效果
	 */
	@Override
	public UIBarrel getTransition()
	{
		return mBarrel;
	}
	
	/**
	 * 获取转场效果
	 */
	@Override
	public int getTransitionEffect()
	{
		return mTransitionType;
	}
	
	/**
	 * 判断是否支持开启旋转物体的效果
	 * @return mRockable
	 */
	@Override
	public boolean isRockable()
	{
		return mRockable;
	}
	
	/**
	 * Tilts every cell of each grid page while dragging, by an angle proportional to the clamped
	 * velocity. The velocity is limited to ±800 and scaled by 60/800, so 400 gives 30 degrees and
	 * 2000 gives 60. Each cell is rotated about a pivot offset by half its height, and the angle
	 * is stored in the cell's user data. Pages that are not UICellProtocol, and empty cells, are
	 * skipped.
	 */
	private void applyRockRotation(float velocity)
	{
		float radius = 800;
		float factor = 60;
		
		// A positive velocity is clamped into 0..800 and a negative one into -800..0, so the angle
		// never exceeds ±60 degrees.
		if(velocity > 0)
		{
			velocity = Math.max(Math.min(velocity, radius), 0);
		}
		else
		{
			velocity = Math.max(Math.min(velocity, 0), -radius);
		}
		
		// 将速度换算成旋转角度
		velocity = factor * velocity / radius;
		
		for(UINode n : mPages)
		{
			if(n instanceof UICellProtocol)
			{
				UICellProtocol cp = (UICellProtocol)n;
				
				int x = cp.getCountX();
				int y = cp.getCountY();
				
				for(int row = 0; row < y; ++row)
				{
					for(int col = 0; col < x; ++col)
					{
						UINode n2 = cp.getChildAt(col, row);
						if(n2 != null)
						{
							// 预停止先前可能的混杂动画
							n2.stopActionByName("rock");
							
							n2.setToTranslationVisual3D(0, n2.getHeight() * 0.5f, 0);
							n2.rotateZVisual3D(-velocity);
							n2.translateVisual3D(0, -n2.getHeight() * 0.5f, 0);
							
							// 记录当前的旋转角度
							UIUserData ud = n2.getUserData();
							if(ud == null)
							{
								ud = new UIUserData();
								n2.setUserData(ud);
							}
							ud.value = velocity;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same velocity-to-angle mapping as applyRockRotation. Each cell then runs a two-step
	 * animation, swinging to the angle over 0.6 s and back to 0 over 0.6 s, wrapped in an
	 * elastic-out ease using mRockEaseRate.
	 */
	private void startRockAnimation(float velocity)
	{
		float radius = 800;
		float factor = 60;
		
		if(velocity > 0)
		{
			velocity = Math.max(Math.min(velocity, radius), 0);
		}
		else
		{
			velocity = Math.max(Math.min(velocity, 0), -radius);
		}
		
		// 将速度换算成旋转角度
		velocity = factor * velocity / radius;

		for(UINode n : mPages)
		{
			if(n instanceof UICellProtocol)
			{
				UICellProtocol cp = (UICellProtocol)n;
				
				int x = cp.getCountX();
				int y = cp.getCountY();
				
				for(int row = 0; row < y; ++row)
				{
					for(int col = 0; col < x; ++col)
					{
						UINode n2 = cp.getChildAt(col, row);
						if(n2 != null)
						{
							// 预停止先前可能的混杂动画
							n2.stopActionByName("rock");
							
							UISequenceAction rockAction = UISequenceAction.obtain(
									UIPageRockAction.obtain(0.6f, velocity), 
									UIPageRockAction.obtain(0.6f, 0));
							UIEaseElasticOutAction seqout = UIEaseElasticOutAction.obtain(
									rockAction, mRockEaseRate);
							// The "rock" name lets the next rock call find and stop this action.
							seqout.setName("rock");
							n2.runAction(seqout);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 根据速度滚到指定列表页
	 * @param pageIndex
	 * @param velocity
	 * @param durationScale
	 */
	public void snapToPageWithVelocity(int pageIndex, float velocity, float durationScale)
	{
		// Without loop mode the index is clamped to the valid range. In loop mode it may lie
		// outside the range, and updateFling wraps it once the animation ends. The distance is the
		// target offset minus the current one. For example, page 2 with width 300 and spacing 20
		// targets -640; from an offset of -400 that is a distance of -240.
		if(!mLoopback)
		{
			pageIndex = Math.max(0, Math.min(pageIndex, mPageCount - 1));
		}
		
		if(mVertical)
		{
			float distance = -pageIndex * (mPageHeight + mPageSpacing) - mOffsetY;
			
			snapToPage(pageIndex, distance, velocity, durationScale);
		}
		else
		{
			float distance = -pageIndex * (mPageWidth + mPageSpacing) - mOffsetX;
			
			snapToPage(pageIndex, distance, velocity, durationScale);
		}
	}
	
	/**
	 * 滚到指定列表页
	 * @param pageIndex
	 * @param distance
	 * @param velocity
	 * @param durationScale
	 */
	protected void snapToPage(int pageIndex, float distance, float velocity, float durationScale)
	{
		// Direction is 1 for a non-negative distance (moving toward lower pages) and -1 otherwise.
		// updateTransitionPropertyEffect passes it to the barrel.
		mNextPage = pageIndex;
		mTransitionDirection = distance >= 0 ? 1 : -1;
		
		// The begin-moving notification is sent only from idle. A drag has already sent it in
		// handleScroll.
		boolean inMoving = mScrolling || mFlinging;
		if(!inMoving)
		{
			notifyOnPageBeginMoving();
		}
		
		// mFlinging is false here for a snap started by code. onTouchUp sets mFlinging before
		// calling, so its snaps take the else branch.
		if(!mFlinging)
		{
			mScrolling = false;
			mFlinging = true;
			
			// An existing timer task, such as the one scheduled on touch down, is reused so that
			// updateFling never runs twice per tick.
			if(mUpdateFlingTask == null)
			{
				mUpdateFlingTask = new UITimerTask()
				{
					@Override
					public void run(Object target, float deltaTime)
					{
						updateFling();
					}
				};
				schedule(mUpdateFlingTask);
			}
			
			if(mRockable)
			{
				// A code-driven snap rocks at the full ±800, which is ±60 degrees, in the
				// direction of travel. A touch-driven snap in the else branch uses the tracked
				// release velocity.
				float pixel = distance > 0 ? 800 : -800;
				startRockAnimation(pixel);
			}
		}
		else
		{
			if(mRockable)
			{
				float velocity2 = mVertical ? mVelocityTracker.getVelocityY() : mVelocityTracker.getVelocityX();
				startRockAnimation(velocity2);
			}
		}
		
		// Aborting first makes the new animation start from the current offset rather than
		// continue toward the old target.
		if(!mScroller.isFinished())
		{
			mScroller.abortAnimation();
		}
		
		// Only the scroll axis receives the distance and velocity. The other axis gets zero for
		// both.
		if(mVertical)
		{
			mScroller.startScroll(0, mOffsetY, 0, distance, 0, velocity, durationScale);
		}
		else
		{
			mScroller.startScroll(mOffsetX, 0, distance, 0, velocity, 0, durationScale);
		}
	}

	/**
	 * Re-lays the pages along the new axis and reapplies the current page offset. setInitialPage
	 * ignores the call when the current page is INVALID_PAGE.
	 */
	@Override
	public void setVertical(boolean vertical)
	{
		mVertical = vertical;
		
		updatePagePositions();
		setInitialPage(mCurrentPage);
	}
	
	/**
	 * Clears the fixed page size so that the next page added sets it again. Call endResetPage
	 * afterwards to re-lay the pages.
	 */
	@Override
	public void beginResetPage()
	{
		mPageWidth = -1;
		mPageHeight = -1;
	}
	
	@Override
	public void endResetPage()
	{
		updatePagePositions();
		setInitialPage(mCurrentPage);
	}
	
	/**
	 * 将页面下标限制在有效范围内，循环模式下取模
	 */
	@Override
	public int clampPageIndex(int page)
	{
		// In loop mode the index wraps and is then fixed if negative: with 5 pages, -1 becomes 4
		// and 7 becomes 2. Otherwise it is clamped, so 7 becomes 4. setCurrentPage returns before
		// reaching here when there are no pages.
		int index;
		if(mLoopback)
		{
			index = page % mPageCount;
			if(index < 0)
			{
				index += mPageCount;
			}
		}
		else
		{
			index = MathUtils.clamp(page, 0, mPageCount - 1);
		}
		return index;
	}
	
	@Override
	public boolean isScrolling()
	{
		return mScrolling;
	}

	@Override
	public boolean isFlinging()
	{
		return mFlinging;
	}
	
	@Override
	public boolean isMoving()
	{
		return mScrolling || mFlinging;
	}
	
	@Override
	public boolean isPressed()
	{
		return mPressed;
	}

	@Override
	public boolean isVertical()
	{
		return mVertical;
	}
	
	@Override
	public boolean isLoopback()
	{
		return mLoopback;
	}

	@Override
	public void setCurrentPage(int page)
	{
		// Jumps to a page without animation, stopping any drag or snap animation.
		if(mPageCount == 0)
		{
			return;
		}
		
		if(!mLoopback && (page < 0 || page >= mPageCount))
		{
			return;
		}
		
		page = clampPageIndex(page);

		boolean hasMoving = mScrolling || mFlinging;
		
		int inPage = clampPageIndex(mCurrentPage);
		
		// Proceeds when the page differs or when nothing is moving. Requesting the same page while
		// idle still re-lays the pages and sends begin-moving and end-moving. Requesting the page
		// already current while a scroll or snap is in progress is ignored.
		boolean change = page != inPage || !hasMoving;
		
		if(!change)
		{
			return;
		}
		
		if(!hasMoving)
		{
			notifyOnPageBeginMoving();
		}
		
		// The offset is minus the page index times the page stride. Page 3 with width 300 and
		// spacing 20 gives -960.
		if(mVertical)
		{
			mOffsetX = 0;
			mOffsetY = -page * (mPageHeight + mPageSpacing);
		}
		else
		{
			mOffsetX = -page * (mPageWidth + mPageSpacing);
			mOffsetY = 0;
		}
		
		mContainer.setPosition(mOffsetX, mOffsetY);
		
		updatePagePositions();
		resetTransitionEffect();
		
		notifyOnPageOffset();
		
		// force stop the interpolator
		mScroller.setFinalX(mOffsetX);
		mScroller.setFinalY(mOffsetY);
		mScroller.forceFinished(true);
		
		if(mUpdateFlingTask != null)
		{
			unschedule(mUpdateFlingTask);
			mUpdateFlingTask = null;
		}
		mFlinging = false;
		mScrolling = false;
		mNextPage = INVALID_PAGE;
		pageSwitchPending = false;
		
		notifyOnPageEndMoving();
		
		// mCurrentPage is assigned before notifying because notifyOnPageSwitch reads it. No switch
		// event is sent when the page is unchanged.
		if(page != inPage)
		{
			mCurrentPage = page;
			notifyOnPageSwitch();
		}
		else
		{
			mCurrentPage = inPage;
		}
	}
	
	/**
	 * 设置默认显示的页面
	 * @param page
	 */
	@Override
	public void setInitialPage(int page)
	{
		// Moves the offsets, the container and the scroller to the page silently, with no
		// listeners and no transition reset. The index is range-checked without wrapping, so
		// loop-mode callers must wrap it first, as updateFling does.
		if(page < 0 || page >= mPageCount)
		{
			return;
		}
		
		mCurrentPage = page;
		if(mVertical)
		{
			mOffsetX = 0;
			mOffsetY = -page * (mPageHeight + mPageSpacing);
		}
		else
		{
			mOffsetX = -page * (mPageWidth + mPageSpacing);
			mOffsetY = 0;
		}

		mContainer.setPosition(mOffsetX, mOffsetY);
		
		mScroller.setFinalX(mOffsetX);
		mScroller.setFinalY(mOffsetY);
		mScroller.forceFinished(true);
	}

	/**
	 * 设置插值器功能
	 * @param interpolator
	 */
	@Override
	public void setInterpolator(UIInterpolator interpolator)
	{
		// Replaces the scroller so that it uses the new interpolator. Any running snap animation
		// is dropped, and the new scroller is parked at the current offsets.
		if(mInterpolator != interpolator)
		{
			mInterpolator = interpolator;
			mScroller = new UIScroller_CriticalDampingInterpolator(mInterpolator);
			
			mScroller.setFinalX(mOffsetX);
			mScroller.setFinalY(mOffsetY);
			mScroller.forceFinished(true);
		}
	}

	/**
	 * Fully scrolls smoothly to the page we should be at.
	 */
	@Override
	public void snapToDestination()
	{
		snapToPageWithVelocity(getBestPage(), frameVelocity, 1);
	}

	@Override
	public void setLoopback(boolean loop)
	{
		mLoopback = loop;
	}

	@Override
	public void snapToPage(int page)
	{
		snapToPageWithVelocity(page, frameVelocity, 1);
	}

	/**
	 * Fully scrolls smoothly to the specified page, with duration scaled by
	 * durationScale.
	 * 
	 * @param page
	 *            page to scroll to
	 * @param durationScale
	 *            animation duration multiplier
	 */
    @Override
	public void snapToPage(int page, float durationScale)
    {
        snapToPageWithVelocity(!mLoopback ? Math.max(0, Math.min(page, mPageCount - 1)) : page, frameVelocity, durationScale);
    }
    
	@Override
	public void setPageIndicator(UIPageIndicator indicator)
	{
		// The indicator is initialized with the page count and current page only when a different
		// indicator is set. A null indicator just detaches the current one.
		if(mIndicator != indicator)
		{
			mIndicator = indicator;
			if(mIndicator != null)
			{
				mIndicator.initWithPages(mPages.size(), mCurrentPage);
			}
		}
	}
	
	@Override
	public void setTouchScale(float scale)
	{
		// handleScroll multiplies the scroll-axis delta by this value. Any value other than 1
		// makes onTouchUp always return to the page where the touch began.
		mTouchScale = Math.abs(scale);
	}
	
	@Override
	public void setRockEaseRate(float rate)
	{
		// Clamped into 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
		mRockEaseRate = Math.max(Math.min(rate, 1), 0);
	}
	
	@Override
	public void setRockable(boolean opensRock)
	{
		mRockable = opensRock;
	}
	
	@Override
	public void setTransitionEffect(int effect)
	{
		// Takes effect at the next touch down that is not interrupting a snap, through
		// initTransitionEffect. The value Integer.MAX_VALUE - 1 selects a random effect.
		mTransitionType = effect;
	}
	
	@Override
	public void setTransitionTypeMapTbl(int []map)
	{
		// Passed to the factory only when a random effect is chosen.
		mTransitionMapTbl = map;
	}
	
	@Override
	public void setPageSpacing(float pageSpacing)
	{
		mPageSpacing = pageSpacing;
		updatePagePositions();
	}

	@Override
	public void setOverY(float distance)
	{
		mOverY = Math.abs(distance);
	}

	@Override
	public void setOverX(float distance)
	{
		mOverX = Math.abs(distance);
	}
	
	@Override
	public void setCenterY(float y)
	{
		mCenterY = y;
	}

	@Override
	public void setCenterX(float x)
	{
		mCenterX = x;
	}
	
	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
	}
	
	/**
	 * 重置特效
	 */
	@Override
	protected void resetTransitionEffect()
	{
		// Undoes a transition. Each page gets back the state recorded in its UIBarrelProperty, or
		// defaults when none was recorded: opacity 1, z 0, z-order 0 and a centered anchor. Pages
		// are always made visible. Extra nodes tagged BARREL_EXTRA_NODE_TAG are removed from the
		// pages and from the container. The page's own property is kept for the next transition.
		UINode child;
		UICellLayout clayout;
		
		for (int i = 0; i < mPageCount; ++i) 
		{
			child = mPages.get(i);
			child.disableTransformVisual3D();
			child.setGrid(null);
			
			child.removeChildByTag(BARREL_EXTRA_NODE_TAG);
			
			UIBarrelProperty prop = (UIBarrelProperty) child.getFrameProperty();
			boolean includeCellView = false;
			
			if (prop != null) 
			{
				child.setOpacity(prop.mSnapshotOpacity);
				child.setVisible(true);
				child.setZOrder(prop.mSnapshotZOrder);
				child.setAnchorPoint(prop.mSnapshotAnchorPoint);
				child.setZ(prop.mSnapshotZ);
				
				includeCellView = prop.hasChildData;
			} 
			else 
			{
				child.setOpacity(1.0f);
				child.setVisible(true);
				child.setZOrder(0);
				child.setAnchorPoint(0.5f, 0.5f);
				child.setZ(0);
			}

			// Child cells are restored only when the page is a UICellLayout and its property has
			// hasChildData set.
			if (includeCellView && child instanceof UICellLayout) 
			{
				clayout = (UICellLayout) child;
				ArrayList<UINode> childArray = clayout.getContainer().getChildren();
				
				if (childArray == null) 
				{
					continue;
				}
				for (UINode childframe : childArray) 
				{
					childframe.disableTransformVisual3D();
					prop = (UIBarrelProperty) childframe.getFrameProperty();
					if (prop != null) 
					{
						childframe.setOpacity(prop.mSnapshotOpacity);
						childframe.setVisible(prop.mSnapshotVisible);
						childframe.setZOrder(prop.mSnapshotZOrder);
						childframe.setAnchorPoint(prop.mSnapshotAnchorPoint);
						childframe.setZ(prop.mSnapshotZ);
					} 
					else 
					{
						childframe.setOpacity(1.0f);
						childframe.setVisible(true);
						childframe.setZOrder(0);
						childframe.setAnchorPoint(0.5f, 0.5f);
						childframe.setZ(0);
					}
					// Dropping the child's property lets the next transition record a fresh
					// snapshot.
					childframe.setFrameProperty(null);
				}
				
			}
		}

		mContainer.removeChildByTag(BARREL_EXTRA_NODE_TAG);
	}

    @Override
    protected void updateTransitionEffect()
	{
		int size = mPageCount;
		
		for (int i = 0; i < size; i++) 
		{
			updateTransitionPropertyEffect(i);
		}
	}
    
    @Override
    protected void updateTransitionPropertyEffect(int index)
	{
		// relativeTime is the page's distance from the viewport in pages: (index × stride +
		// offset) / stride. With stride 320, page 2 at offset -480 gives 0.5; 0 means centered,
		// and ±1 means a full page away.
		float relativeTime = 0, offset;
		UINode child;
		UIBarrel barrel;
		float ratio = 0, finalOffset;
		int pageCount = mPageCount;
		float pageWidth = mPageWidth;
		float pageHeight = mPageHeight;
		float pageSpacing = mPageSpacing;
		float pageSize = 0, deltaOffset, currentOffset, startPos = 0, finalPos = 0, currentPos = 0;
		
		if (mVertical) {
			pageSize = pageHeight + pageSpacing;
			// The container only moves in setCurrentPage and setInitialPage, so startPos is the
			// offset of the last settled page.
			startPos = mContainer.getY();
			finalPos = mScroller.getFinalY();
			currentPos = mOffsetY;
		} else {
			pageSize = pageWidth + pageSpacing;
			startPos = mContainer.getX();
			finalPos = mScroller.getFinalX();
			currentPos = mOffsetX;
		}
		currentOffset = index * pageSize;
		offset = currentOffset + currentPos;

		child = mPages.get(index);
		barrel = mBarrel;
		relativeTime = offset / pageSize;
		
		// In loop mode the value is shifted by whole page counts into [1 - pageCount, pageCount -
		// 1]. With 5 pages, 4.5 becomes -0.5, so the last page appears just before the first.
		if(mLoopback && pageCount > 1)
		{
			//由于存在后向的图片影响前向的拖动，所以我们对relativeTime做了特殊处理
			if(relativeTime > pageCount - 1)
			{
				while(relativeTime > pageCount - 1)
				{
					relativeTime -= pageCount;
				}
			}
			if(relativeTime < 1 - pageCount)
			{
				while(relativeTime < 1 - pageCount)
				{
					relativeTime += pageCount;
				}
			}
		}
		
		// A page is drawn when the barrel shows all pages, when it is less than one page from the
		// viewport, or when the overflow hook asks for it. Otherwise it is hidden.
		if(barrel.isShowAllPage() || !(relativeTime <= -1 || relativeTime >= 1) || onInterceptTransitionOverflow(child))
		{
			child.setVisible(true);
			// Adding pageCount keeps the z-order positive. With 5 pages, 0.5 gives 5 and -0.5
			// gives 4.
			int zorder = (int) (pageCount + Math.floor(relativeTime));
			child.setZOrder(zorder);
			
			// ratio is the cross-axis offset from the container, as a fraction of the widget size,
			// clamped to ±1.
			if (mVertical) {
				ratio = (mOffsetX - mContainer.getX()) / getWidth();
			} else {
				ratio = (mOffsetY - mContainer.getY()) / getHeight();
			}
			ratio = MathUtils.clamp(ratio, -1.0f, 1.0f);
			
			// deltaOffset is how much of the current snap is done. For example, from -320 toward
			// -640 at -480 it is 0.5. It is forced to 0 when start equals final, to avoid dividing
			// by zero.
			if (finalPos == startPos) {
				deltaOffset = 0;
			} else {
				deltaOffset = Math.abs((currentPos - startPos) / (finalPos - startPos));
			}
			
			// Wraps the scroller's target into [-(pageCount - 1) × stride, 0]. With 5 pages of
			// stride 320, a target of 320 becomes -1280, and -1920 becomes -320.
			finalOffset = finalPos % (pageCount * pageSize);
			if (finalOffset > 0) {
				finalOffset -= pageSize * pageCount;
			} else if (finalOffset < -pageSize * (pageCount - 1)) {
				finalOffset += pageSize * pageCount;
			}
			
			UIBarrelProperty prop = (UIBarrelProperty) child.getFrameProperty();
			// Creates the property lazily when initTransitionEffect did not supply one. The
			// snapshot below is taken only once per property, so resets restore the state from
			// before the transition began.
			if (prop == null) {
				prop = mBarrel.createProperty();
				prop.mTargetIndex = indexOfPage(child);
				prop.mTarget = child;

				
				child.setFrameProperty(prop);
			}
			if (prop.mSnapshotAnchorPoint == null) {
				prop.hasChildData = false;
				prop.mSnapshotAnchorPoint = child.getAnchorPoint();
				prop.mSnapshotOpacity = child.getOpacity();
				prop.mSnapshotVisible = child.isVisible();
				prop.mSnapshotZ = child.getZ();
				prop.mSnapshotZOrder = child.getZOrder();
			}

			prop.mDirection = mTransitionDirection;
			
			prop.mTime = relativeTime;
			prop.mRatio = deltaOffset;
			prop.mRatio2 = ratio;
			prop.mStartOffset = startPos;
			prop.mFinalOffset = finalOffset;
			barrel.onTransition(prop);
		}
		else
		{
			child.setVisible(false);
		}
	}
	
	/**
	 * 选择合理的转场属性
	 */
	@Override
	protected void initTransitionEffect(int newTrainsationEff)
	{
		// Rebuilds only when pages changed or a different effect is requested. After a random
		// effect the active type is stored as Integer.MAX_VALUE. A later request for
		// Integer.MAX_VALUE - 1 therefore never matches it and draws a new random effect each
		// time.
		if(!mFramePropsDirty && (newTrainsationEff == mRealTransitionType || 
				newTrainsationEff == Integer.MAX_VALUE))
		{
			return;
		}
		
		int curActivedTrainsationType = newTrainsationEff;
		
		if(mBarrel != null)
		{
			// The old barrel is deinitialized before it is replaced.
			mBarrel.onDeinitTransition();
		}
		//获得容器CELL协议指示器
		UICellProtocol cell = onQueryCellProtocol();
		//如果不是随机特效则直接创建对应特效
		if(curActivedTrainsationType != Integer.MAX_VALUE - 1)
		{
			mBarrel = UIPageTransitionFactory.createPageTransition(curActivedTrainsationType);
		}
		else
		{
			mBarrel = UIPageTransitionFactory.createRandomPageTransition(cell != null, mTransitionMapTbl, Integer.MAX_VALUE);
		}

		// Requires at least one page. onTouchDown only calls this method when mPageCount > 0.
		UINode child = mPages.get(0);
		float startOffset = 0;
		if(mVertical)
		{
			startOffset = child.getY();
		}
		else
		{
			startOffset = child.getX();
		}
		// When the page is positioned by its anchor, subtracting the origin turns the first page's
		// position into its edge. That edge is the start offset the barrel works from.
		if(!child.isIgnoreAnchorPointForPosition())
		{
			float orgin = mVertical ? child.getOriginY() : child.getOriginX();
			startOffset -= orgin;
		}
		
		mBarrel.onInitTransition(mVertical, mPageWidth, mPageHeight, mPageSpacing, mPageCount, startOffset, cell);
		
		// Each page gets a fresh property holding a snapshot of its current state. This replaces
		// any properties from an earlier effect.
		for(int i = 0; i < mPageCount; ++i)
		{
			child = mPages.get(i);
			UIBarrelProperty prop = mBarrel.createProperty();
			prop.mTargetIndex = i;
			prop.mTarget = child;
			prop.hasChildData = false;
			
			prop.mSnapshotAnchorPoint = child.getAnchorPoint();
			prop.mSnapshotOpacity = child.getOpacity();
			prop.mSnapshotVisible = child.isVisible();
			prop.mSnapshotZ = child.getZ();
			prop.mSnapshotZOrder = child.getZOrder();
			
			child.setFrameProperty(prop);
		}
		
		//更新特效
		if(curActivedTrainsationType != Integer.MAX_VALUE - 1)
		{
			mRealTransitionType = newTrainsationEff;
		}
		else
		{
			mRealTransitionType = Integer.MAX_VALUE;
		}
		mFramePropsDirty = false;
	}
	
	/**
	 * 判断是否推翻了特效的翻页
	 * @return
	 */
	@Override
	protected boolean onInterceptTransitionOverflow(UINode child)
	{
		// Returning false leaves visibility to the barrel and relativeTime alone. Subclasses can
		// force a page to be drawn.
		return false;
	}

	/**
	 * 判断触摸事件
	 * @param view
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchDown(UIView view, UIInputEvent event)
	{
		// Only the first press is taken. While a press is active, or when there are no pages, the
		// method returns false and leaves the event unconsumed.
		boolean consume = true;
		
		//判断是否已经有按下事件，重置pressed
		if(!mPressed && mPageCount > 0)
		{
			dragData.Clear();
			// The touch-down offset and point let handleScroll, outside loop mode, compute the
			// offset directly from the finger position.
			touchDownOffsetX = this.mOffsetX;
			touchDownOffsetY = this.mOffsetY;
			touchDownLocalX = event.getLocalX();
			touchDownLocalY = event.getLocalY();
			mPressed = true;
			//更新速度跟踪器
			float localX = event.getLocalX();
			float localY = event.getLocalY();
			mVelocityTracker.start(localX, localY, Gdx.input.getCurrentEventTime());
			//更新data状态
			if(mFlinging)
			{
				mScroller.setFinalX(mContainer.getX());
				mScroller.setFinalY(mContainer.getY());
				//讲将当前的正在计算移到结束坐标
				mScroller.forceFinished(true);
				//取消更新计时器
				if(mUpdateFlingTask != null)
				{
					unschedule(mUpdateFlingTask);
					mUpdateFlingTask = null;
				}
				
				mFlinging = false;
				mScrolling = true;
				mLargeMove = true;
				
				mNextPage = INVALID_PAGE;
				
			}
			else
			{
				//大尺寸移动状态复位
				mLargeMove = false;
				//初始化转场效果
				initTransitionEffect(mTransitionType);
			}
			//更新触摸坐标
			mLastX = localX;
			mLastY = localY;
			//更新x.y轴移动偏移量
			mYMove = 0;
			mXMove = 0;
			//记录按下时的页面
			mScrollPage = mCurrentPage;
			//开启一直更新Data计时器
			mUpdateFlingTask = new UITimerTask()
			{
				@Override
				public void run(Object target, float deltaTime)
				{
					updateFling();
				}
			};
			// A new timer is scheduled for every press. updateFling does nothing while the
			// scroller is finished and no snap is in progress.
			schedule(mUpdateFlingTask);			
		}
		else
		{
			consume = false;
		}
		
		return consume;
	}

	/**
	 * Touch-down snapshot used by the non-loop branch of handleScroll.
	 */
	private float touchDownOffsetX;
	private float touchDownOffsetY;
	private float touchDownLocalX;
	private float touchDownLocalY;
	
	//抬起
	@Override
	public void onTouchUp(UIView view, UIInputEvent event)
	{
		// Drag points queued but not yet consumed by beforeRender are discarded. If the drag never
		// passed the slop test, the timer is just cancelled.
		dragData.Clear();
		
		if(mPressed)
		{
			// mXMove and mYMove hold the total scaled movement since touch down. A fast release
			// (signSlideView) or a move over 40% of a page (success) changes page. A move over 33%
			// released fast in the opposite direction (whenUpBack) returns to the start page.
			if(mScrolling)
			{
				mScrolling = false;
				mFlinging = true;
				
				//用来区分slideview实际滚动的轴向长度
				float slideMove = 0, velocity = 0, length = 0;
				if(mVertical)
				{
					slideMove = mYMove;
					velocity = mVelocityTracker.getVelocityY();
					length = mPageHeight;
				}
				else
				{
					slideMove = mXMove;
					velocity = mVelocityTracker.getVelocityX();
					length = mPageWidth;
				}
				//判断触摸地最快滑动速度是否大于最重要的移动阈值
				boolean signSlideView = Math.abs(velocity) > mFlingThresholdVelocity;
				//判断移动距离是否大于阀值
				boolean success = Math.abs(slideMove) > SIGNIFICANT_MOVE_THRESHOLD * length;
				//判断是否回到原来的页面
				boolean whenUpBack = Math.abs(slideMove) > length * RETURN_TO_ORIGINAL_PAGE_THRESHOLD &&
						        Math.signum(velocity) != Math.signum(slideMove) &&
						        signSlideView;
	            if (mPageCount < 2) {
	                whenUpBack = true;   // no slide gesture for a single page
	            }
	            
	            // A touch scale other than 1 always returns to the page where the touch began.
	            if (mTouchScale != 1) {
	                mScrollPage = mCurrentPage;
	                whenUpBack = true;
	            }
	            
	            // The release velocity is divided by 14 and clamped to ±200. For example, 3500
	            // gives 250, which becomes 200.
	            float finalVelocity = velocity / 14;
	            //限制抛滑速度的范围
	            if(finalVelocity > 200)
	            {
	            	finalVelocity = 200;
	            }
	            if(finalVelocity < -200)
	            {
	            	finalVelocity = -200;
	            }
	            //平滑切换
	            boolean slideDirect = slideMove < 0;
	            boolean velocityDirect = velocity < 0;
	            // Positive movement or velocity (right or up) goes to the previous page; negative
	            // goes to the next. With width 300, a slow move of -150 exceeds 120 and goes to
	            // the next page. At the first or last page without loop mode, getBestPage decides
	            // instead.
	            if ((success && !slideDirect && !signSlideView) ||
	                    (signSlideView && !velocityDirect)) 
	            {
	                if (mScrollPage > 0 || mLoopback)
	                {
	                    int scrollPage = whenUpBack ? mScrollPage : mScrollPage - 1;
	                    
	                    snapToPageWithVelocity(scrollPage, finalVelocity, 1);
	                }
	                else
	                {
	                    snapToPageWithVelocity(getBestPage(), finalVelocity, 1);
	                }
	            } 
	            else if ((success && slideDirect && !signSlideView) ||
	                    (signSlideView && velocityDirect))
	            {
	                if (mScrollPage < mPageCount - 1 || mLoopback)
	                {
	                    int scrollPage = whenUpBack ? mScrollPage : mScrollPage + 1;
	                    
	                    snapToPageWithVelocity(scrollPage, finalVelocity, 1);
	                }
	                else
	                {
	                    snapToPageWithVelocity(getBestPage(), finalVelocity, 1);
	                }
	            }
	            else
	            {
	                snapToPageWithVelocity(getBestPage(), finalVelocity, 1);
	            }
			}
			else
			{
				if(mUpdateFlingTask != null)
				{
					unschedule(mUpdateFlingTask);
					mUpdateFlingTask = null;
				}
			}
			
			mPressed = false;
		}
	}

	@Override
	public void onTouchDragged(UIView view, UIInputEvent event)
	{
		// Only records the point under the lock. The page moves at the next beforeRender, using
		// the average of the queued points.
		if(mPressed)
		{
			synchronized (dragData)
			{
				float x = 0, y = 0;
				
				x = event.getLocalX();
				
				y = event.getLocalY();
				
				dragData.push(x, y);
			}
		}
	}

	@Override
	public void onTouchCancelled(UIView view, UIInputEvent event)
	{
		// Ends a cancelled touch by jumping, without animation, to the nearest page through
		// setCurrentPage.
		if(mPressed)
		{
			mScrolling = false;
			
			int lastePage = getBestPage();
			setCurrentPage(lastePage);
			dragData.Clear();
			mPressed = false;
		}
	}
    /**
     * We want the duration of the page snap animation to be influenced by the distance that
     * the screen has to travel, however, we don't want this duration to be effected in a
     * purely linear fashion. Instead, we use this method to moderate the effect that the distance
     * of travel has on the overall snap duration.
     */
    @Override
	protected float distanceInfluenceForSnapDuration(float f) {
        // Maps f through sin((f - 0.5) × 0.15π). f = 0.5 gives 0, f = 1 gives about 0.233 and f =
        // 0 about -0.233.
        f -= 0.5f; // center the values about 0.
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }
    
    /**
     * 减缓速度滑动
     * @param distance
     * @return
     */
    @Override
	protected float overScroll(float distance)
    {
    	return dampedOverScroll(distance);
    }
	
	@Override
	public void addPage(UINode page)
	{
		// The first page fixes the width and height. A page of another size throws
		// UIRuntimeException before anything is changed. Setting mFramePropsDirty makes the next
		// touch down rebuild the transition properties.
		if(page != null)
		{
			if(mPageWidth != -1)
			{
				if(mPageWidth != page.getWidth())
				{
					throw new UIRuntimeException("Page width must be " + mPageWidth);
				}
			}
			else
			{
				mPageWidth = page.getWidth();
			}
			
			if(mPageHeight != -1)
			{
				if(mPageHeight != page.getHeight())
				{
					throw new UIRuntimeException("Page height must be " + mPageHeight);
				}
			}
			else
			{
				mPageHeight = page.getHeight();
			}
			
			mPages.add(page);
			++mPageCount;
			
			mContainer.addChild(page);
			updatePagePositions();
			
			if(mIndicator != null)
			{
				mIndicator.onPageAdded(mPageCount - 1);
			}
			
			mFramePropsDirty = true;
		}
	}
	
	@Override
	public void addPageAt(UINode page, int atIndex)
	{
		// atIndex may equal mPageCount, which appends. A null page or an out-of-range index is
		// ignored. Screen position follows the order in mPages, because updatePagePositions lays
		// the pages out from that list. mCurrentPage is not shifted.
		if(page != null && atIndex >= 0 && atIndex <= mPageCount)
		{
			if(mPageWidth != -1)
			{
				if(mPageWidth != page.getWidth())
				{
					throw new UIRuntimeException("Page width must be " + mPageWidth);
				}
			}
			else
			{
				mPageWidth = page.getWidth();
			}
			
			if(mPageHeight != -1)
			{
				if(mPageHeight != page.getHeight())
				{
					throw new UIRuntimeException("Page height must be " + mPageHeight);
				}
			}
			else
			{
				mPageHeight = page.getHeight();
			}
			
			mPages.add(atIndex, page);
			++mPageCount;
			
			mContainer.addChild(page);
			updatePagePositions();
			
			if(mIndicator != null)
			{
				mIndicator.onPageAdded(atIndex);
			}
			
			mFramePropsDirty = true;
		}
	}
	
	@Override
	public UINode removePage(UINode page)
	{
		UINode result = null;
		
		// Looks the page up with indexOf and returns null when it is absent. Its frame property is
		// cleared so that no transition state stays attached to it.
		if(page != null)
		{
			int index = mPages.indexOf(page);
			if(index >= 0)
			{
				mPages.remove(index);
				--mPageCount;
				
				mContainer.removeChild(page, true);
				updatePagePositions();
				
				if(mIndicator != null)
				{
					mIndicator.onPageRemoved(page, index);
					if(mPageCount == 0)
					{
						mIndicator.onPageAllRemoved();
					}
				}
				
				page.setFrameProperty(null);
				mFramePropsDirty = true;
				
				result = page;
			}
		}
		
		return result;
	}

	@Override
	public UINode removePageAt(int pageIndex)
	{
		UINode result = null;
		
		if(pageIndex >= 0 && pageIndex < mPageCount)
		{
			result = mPages.get(pageIndex);
			
			mPages.remove(pageIndex);
			--mPageCount;
			
			mContainer.removeChild(result, true);
			updatePagePositions();
			
			if(mIndicator != null)
			{
				mIndicator.onPageRemoved(result, pageIndex);
				if(mPageCount == 0)
				{
					mIndicator.onPageAllRemoved();
				}
			}
			
			result.setFrameProperty(null);
			mFramePropsDirty = true;
		}
		
		return result;
	}

	@Override
	public ArrayList<UINode> removeAllPages()
	{
		// Works on a copy so that removing from mPages does not disturb the loop. The indicator is
		// told index 0 each time because each removal shifts the remaining pages to the front. The
		// removed pages are returned in their original order.
		ArrayList<UINode> pageArray = new ArrayList<UINode>(mPageCount);
		
		pageArray.addAll(mPages);
		
		int size = pageArray.size();
		UINode page;
		
		for(int i = 0; i < size; i++)
		{
			page = pageArray.get(i);
			mPages.remove(page);
			--mPageCount;
				
			mContainer.removeChild(page, true);
			if(mIndicator != null)
			{
				mIndicator.onPageRemoved(page, 0);
			}
			
			page.setFrameProperty(null);
		}
		
		mFramePropsDirty = true;

		if(mIndicator != null)
		{
			mIndicator.onPageAllRemoved();
		}
		
		return pageArray;
	}
	
	@Override
	public void addListener(UIPageControlListener listener)
	{
		// Duplicates, as judged by contains, are not added twice.
		if(!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	@Override
	public void removeListener(UIPageControlListener listener)
	{
		// Matches by identity and removes every matching entry.
		Iterator<UIPageControlListener> iter = mListeners.iterator();
		
		while(iter.hasNext())
		{
			UIPageControlListener l = iter.next();
			if(l == listener)
			{
				iter.remove();
			}
		}
	}

	@Override
	public void removeAllListeners()
	{
		mListeners.clear();
	}
	
	/**
	 * 根据页面尺寸和间距更新各页面的位置
	 */
	@Override
	protected void updatePagePositions()
	{
		// Places page centers one stride apart along the scroll axis, starting at the middle of
		// the widget. With widget width 300, page width 300 and spacing 20, the centers are 150,
		// 470 and 790. On the cross axis the center is mCenterX or mCenterY, or half the widget
		// size when that value is -1.
		float pageWidth = mPageWidth;
		float pageHeight = mPageHeight;
		float startPos = (mVertical? pageHeight : pageWidth) * 0.5f;
		float currentPos = mVertical ? getHeight() * 0.5f : getWidth() * 0.5f;
		int pageCount = mPageCount;
		
		for(int i = 0; i < pageCount; i++)
		{
			UINode page = mPages.get(i);
			
			if(i > 0)
			{
				currentPos += startPos + mPageSpacing;
			}
			
			float anchorX = page.getAnchorPointX();
			float anchorY = page.getAnchorPointY();
			boolean respected = !page.isIgnoreAnchorPointForPosition();
			
			float centerX;
			if(mVertical)
			{
				if(mCenterX == -1)
				{
					centerX = getWidth() * 0.5f;
				}
				else
				{
					centerX = mCenterX;
				}
				
				// When the anchor is respected, the position names the anchor point, offset from
				// the center by (anchor - 0.5) × size. Otherwise it names the lower-left corner,
				// which is the center minus half the size.
				if(respected)
				{
					page.setPosition((anchorX - 0.5f) * pageWidth + centerX,
							currentPos + (anchorY - 0.5f) * pageHeight);
				}
				else
				{
					page.setPosition(centerX - pageWidth * 0.5f, currentPos - pageHeight * 0.5f);
				}
			}
			else
			{
				float centery = mCenterY == -1 ? getHeight() * 0.5f : mCenterY;
				if(respected)
				{
					page.setPosition(currentPos + (anchorX - 0.5f) * pageWidth, 
							centery + (anchorY - 0.5f) * pageHeight);
				}
				else
				{
					page.setPosition(currentPos - pageWidth * 0.5f, 
							centery - pageHeight * 0.5f);
				}
			}
			
			//加上半个页面尺寸，移到页面的末端
			currentPos += startPos;
		}
	}
	
	@Override
	public void visit(UISpriteBatch batcher)
	{
		super.visit(batcher);
	}
	
	/**
	 * 更新抛滑动画，结束时根据具体情况重置页面
	 */
	@Override
	protected void updateFling()
	{
		// While the scroller runs, its position becomes the offsets and drives the effects. A
		// change of nearest page sends onPageChanged here, unlike the onPageSwitch sent while
		// dragging. The single onPageSwitch is deferred through pageSwitchPending to the end of
		// the animation.
		if(mScroller.computeScrollOffset())
		{
			mOffsetX = mScroller.getCurrX();
			mOffsetY = mScroller.getCurrY();
			//更新转场效果
			updateTransitionEffect();
			//触发拖动的页面拖动事件
			notifyOnPageOffset();
			//判断是否需要重置页面位置
			int targetPage = getBestPage();
			if(targetPage != mCurrentPage)
			{
				mCurrentPage = targetPage;
				//改变当前指示选择的位置
				notifyOnPageChanged();
				pageSwitchPending = true;
			}
		}
		else if(mFlinging)
		{
			if(pageSwitchPending)
			{
				mCurrentPage = getBestPage();
				notifyOnPageSwitch();
				pageSwitchPending = false;
			}
			
			unschedule(mUpdateFlingTask);
			mUpdateFlingTask = null;
			
			// Wraps a loop-mode page before settling. With 5 pages, -1 becomes 4 and 6 becomes 1.
			// setInitialPage then pulls the offsets and container back into range, which keeps
			// them bounded across loops.
			if(mLoopback)
			{
				mCurrentPage %= mPageCount;
				if(mCurrentPage < 0)
				{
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

	
	@Override
	protected void handleScroll(float scrollX, float scrollY)
	{
		// The scroll-axis delta is scaled by mTouchScale and added to the running totals mXMove
		// and mYMove that onTouchUp reads.
		mVelocityTracker.update(scrollX, scrollY, Gdx.input.getCurrentEventTime());
		float deltaX = scrollX - mLastX;
		float deltaY = scrollY - mLastY;
		
		if(mVertical)
		{
			deltaY *= mTouchScale;
		}
		else
		{
			deltaX *= mTouchScale;
		}
		
		mXMove += deltaX;
		mYMove += deltaY;
		
		//判断是否该重新绘制拖动的Page View
		if(!mLargeMove)
		{
			float xMoveAbs = Math.abs(mXMove);
			float yMoveAbs = Math.abs(mYMove);
			
			if(mVertical)
			{
				// A drag starts once movement along the scroll axis reaches the touch slop and the
				// cross-axis movement is at most tan(60°), about 1.73, times it. For example,
				// horizontally x 20 and y 30 give 1.5, so the drag starts with a slop of 16.
				if(yMoveAbs >= mTouchSlop && xMoveAbs / yMoveAbs <= Math.tan((float) (Math.PI / 3)) )
				{
					mLargeMove = true;
				}
			}
			else
			{
				if(xMoveAbs >= mTouchSlop && yMoveAbs / xMoveAbs <= Math.tan((float) (Math.PI / 3)))
				{
					mLargeMove = true;
				}
			}
			
			// Below the slop only the last point is updated. The first drag step then sends
			// begin-moving and calls cancelOtherTouchFocus.
			if(!mLargeMove)
			{
				mLastX = scrollX;
				mLastY = scrollY;
				
				return;
			}
			else
			{
				//重新设置滚动状态
				mScrolling = true;
				//通知开始滚动
				notifyOnPageBeginMoving();
				//取消其他图元处理
				cancelOtherTouchFocus(mTouchListener);
			}
		}
		//计算容器的宽高
		float width = getWidth();
		float height = getHeight();
		//计算Page View容器的偏移
		if(mLoopback)
		{
			//累加两个偏移量
			mOffsetX += deltaX;
			mOffsetY += deltaY;
			
			//限制非滚动方向的偏移
			if(mVertical)
			{
				mOffsetX = MathUtils.clamp(mOffsetX, -width, width);
			}
			else
			{
				mOffsetY = MathUtils.clamp(mOffsetY, -height, height);
			}			
		}
		else
		{
			if(mVertical)
			{
				// Outside loop mode the scroll-axis offset follows the finger from the touch-down
				// snapshot. For example, down at x 200 with offset -320, then x 140, gives -380.
				// The cross-axis offset is only clamped.
				mOffsetY = (scrollY - touchDownLocalY) * mTouchScale + touchDownOffsetY;
				mOffsetX = MathUtils.clamp(mOffsetX, -width, width);
			}
			else
			{
				mOffsetX = (scrollX - touchDownLocalX) * mTouchScale + touchDownOffsetX;
				mOffsetY = MathUtils.clamp(mOffsetY, -height, height);
			}
		}
		//记录最后的移动点
		mLastX = scrollX;
		mLastY = scrollY;
		//判断移动的方向,根据记录坐标
		mTransitionDirection = mVertical? (mYMove >= 0 ? 1 : -1) :
						(mXMove >= 0 ? 1 : -1);
		//设置每个page视觉元素的是否渲染
		//简单的说就是做视觉过度的
		updateTransitionEffect();
		//设置当前拖动的页面触发拖动的页面的事件
		//用于处理页面跟随拖动的逻辑
		notifyOnPageOffset();
		//计算最合适的页面
		int targetPage = getBestPage();
		//检测当前移动到了那一个空间
		if(targetPage != mCurrentPage)
		{
			//记录当前移动到的视觉位置
			mCurrentPage = targetPage;
			//改变当前指示选择的位置
			notifyOnPageSwitch();
			
		}
		//旋转页面中的元素
		if(mRockable)
		{
			// The rock tilt follows the tracker's current velocity on the scroll axis.
			float velocity = mVertical ? mVelocityTracker.getVelocityY() : mVelocityTracker.getVelocityX();
			applyRockRotation(velocity);
		}
	}

	@Override
	protected void notifyOnPageBeginMoving()
	{
		for(UIPageControlListener listener : mListeners)
		{
			listener.onPageBeginMoving(this);
		}
	}

	@Override
	protected void notifyOnPageEndMoving()
	{
		for(UIPageControlListener listener : mListeners)
		{
			listener.onPageEndMoving(this);
		}
	}

	@Override
	protected void notifyOnPageChanged()
	{
		// Reports the clamped index, so in loop mode an out-of-range page is reported wrapped to
		// listeners and the indicator.
		final int index = clampPageIndex(mCurrentPage);

		for(UIPageControlListener listener : mListeners)
		{
			listener.onPageChanged(this, index);
		}

		if(mIndicator != null)
		{
			mIndicator.onPageChanged(index);
		}
	}

	@Override
	protected void notifyOnPageSwitch()
	{
		// Same wrapping as notifyOnPageChanged. The indicator receives onPageChanged for both
		// kinds of event.
		final int index = clampPageIndex(mCurrentPage);

		for(UIPageControlListener listener : mListeners)
		{
			listener.onPageSwitch(this, index);
		}

		if(mIndicator != null)
		{
			mIndicator.onPageChanged(index);
		}
	}

	@Override
	protected void notifyOnPageOffset()
	{
		for(UIPageControlListener listener : mListeners)
		{
			listener.onPageOffset(this);
		}
	}
	
	@Override
	public void dispose()
	{
		// super.dispose runs first, then this control releases its references. The barrel is
		// deinitialized before being dropped.
		super.dispose();

		mContainer = null;
		mIndicator = null;
		mTransitionMapTbl = null;
		
		if(mBarrel != null)
		{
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

	@Override
	protected UIView onCreatePageContainer()
	{
		return new UIPageContainer();
	}

	@Override
	protected UICellProtocol onQueryCellProtocol()
	{
		// Returning null tells the random effect factory there is no cell grid, and
		// initTransitionEffect passes null to the barrel.
		return null;
	}

	@Override
	public boolean clipBegin(float contentLeft, float contentTop,
			float contentRight, float contentBottom) 
	{
		// The rectangle comes from the libGDX pool and receives the four arguments as given. If
		// pushScissors refuses the area, the rectangle goes back to the pool and false is
		// returned.
		final Rectangle barrier = Pools.obtain(Rectangle.class);
		barrier.x = contentLeft;
		barrier.y = contentTop;
		barrier.width = contentRight;
		barrier.height = contentBottom;
		
		if(ScissorStack.pushScissors(barrier))
		{
			return true;
		}
		
		Pools.free(barrier);
		
		return false;
	}
}

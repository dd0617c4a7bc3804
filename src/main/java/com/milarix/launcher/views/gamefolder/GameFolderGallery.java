/*
 * Shows recommended games as a horizontal pager with one page per game, a shared detail panel
 * (title, rating stars, size and description) and one download button per game, of which only the
 * current page's button is visible. setItems rebuilds the pages and buttons in list order, so page
 * index i and button index i refer to the same game. When a fling settles, updateFling calls
 * notifyOnPageSwitch, which rebinds the detail panel, swaps the visible button and registers the
 * newly shown app with LiveSdkHelper; selectItem sets skipReport so that step does not register
 * twice. animateOpen and animateClose hide the real pages and animate a clone of the current page
 * on the callback's drag layer, then clean up on the GL thread when the action stops.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.Context;
import android.content.res.Configuration;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.InterpolatorFactory;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.font.HtmlFont;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.PageContainer;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseInterpolationAction;
import com.milarix.uiengine.actions.interval.UIFadeInAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIRotateYToAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.events.UIClickAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppStatus;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A UIPageControl subclass that replaces its fling handling, page placement, page container and
 * page transition.
 */
public class GameFolderGallery extends UIPageControl {
	//标题和button等的y坐标偏移位置
	private static final float MARGIN = 5 * Gdx.graphics.getDensity();
	
	//app 数据列表
	private ArrayList<ItemInfo> items;
	
	//所有数目相关的数据
	private int cellWidth = 0;
	/**
	 * The constructor sets both counts to 1, so each page holds a single cell that fills the
	 * scaled grid.
	 */
	private int cellHeight = 0;
	private int cellCountX = 0;
	private int cellCountY = 0;
	
	//上次选择页面的index
	private int lastPage;
	//选中指定项时跳过翻页上报
	private boolean skipReport;
	
	//view 的y的相关配置项
	private int galleryY = 0;
	/**
	 * Used when the orientation is anything other than portrait; it is read in initViews with a
	 * default of 0.
	 */
	private int galleryLandscapeY = 0;
	private float detailY = 0;
	/**
	 * detailY and detailLandscapeY give the bottom edge of the detail panel, because the panel is
	 * centred on its anchor and positioned at this value plus half its height.
	 */
	private float detailLandscapeY = 0;
	
	//尺寸相关配置
	private float detailButtonWidth;
	private float detailButtonHeight;
	private int backBoardWidth;
	private int backBoardHeight;
	private int iconWidth;
	private int iconHeight;
	private int nineBorder;
	/**
	 * Passed to CosineTransitionBarrel as the depth of the page transition; it defaults to 200.
	 */
	private int zDistance;
	
	//所有游戏详细信息的界面以及按钮
	private UIView detailView;
	
	//顶部标题
	private UITextLabelTTF titleLabel;
	//右上角大小
	private UITextLabelTTF sizeLabel;
	//评级
	private RatingStars ratingStars;
	//描述
	private UITextLabelTTF descLabel;
	
	/**
	 * Entries are added in the same loop as the pages, so setVisibleButton can match a button to a
	 * page by its index.
	 */
	private ArrayList<GameFolderDownloadButton> buttons = new ArrayList<GameFolderDownloadButton>();
	/**
	 * Stays null unless the callback is a FolderCallbackAdapter; both animations then do nothing.
	 */
	private FolderCallbackAdapter folderCallback;
	private CellLayoutConfig.CellLayoutAttributes layoutAttributes;
	private XmlReader.Element config;

	/**
	 * Order matters here: the size is set before initViews because initViews centres the detail
	 * panel using getWidth(). detailView is still null at that point, so setSizeAndRelayout only
	 * sets the size.
	 */
	public GameFolderGallery(XmlReader.Element config, float width, float height, float gridWidth, float gridHeight, FolderCallback callback) {
		if (callback != null && callback instanceof FolderCallbackAdapter) {
			folderCallback = (FolderCallbackAdapter)callback;
		}
		
        this.enableTouch();
		this.setVertical(false);
		this.setInitialPage(0);
		cellCountX = 1;
		cellCountY = 1;
		// The page area is 90% of the grid; for example a 600x800 grid gives 540x720, and with one
		// cell the cell is also 540x720.
		float scaleWidth = gridWidth * 0.9f;
		float scaleHeight = gridHeight * 0.9f;
		cellWidth = (int)(scaleWidth / cellCountX);
		cellHeight = (int)(scaleHeight / cellCountY);
		// With one cell that exactly fills the area, the leftover space is 0, so the gaps and
		// paddings all come out as 0.
		layoutAttributes = computeLayoutAttributes(0.5f, scaleWidth, scaleHeight, cellCountX, cellCountY, cellWidth, cellHeight);
		
		this.config = config;
		setSizeAndRelayout((int)width, (int)height);
		initViews((int) width, (int) height);
		
		// A tap on the gallery itself clears touch focus held by other views.
		setOnClickListener(new UIClickAdapter() {
			@Override
			public void onClick(UIView view, UIInputEvent event) {
				cancelOtherTouchFocus(this);
			}
		});
	}
	
	/**
	 * Every item must be a RecommendItemInfo, because rebuildPages casts each one.
	 */
	public void setItems(ArrayList<ItemInfo> itemList) {
		this.items = itemList;
		
		rebuildPages();
	}
	
	private void rebuildPages() {
		//清除所有的页面数据，若有懒加载的逻辑，可以监听dispose事件
		ArrayList<UINode> removes = removeAllPages();
		
		// For a null or empty list the old pages are removed and disposed, while the buttons and
		// detail texts are left as they were.
		if (items != null && items.size() > 0) {
			// Old buttons are detached and their listeners unregistered, so the button list
			// restarts at index 0 and stays aligned with the new pages.
			if (buttons != null) {
				for (GameFolderDownloadButton button : buttons) {
					button.removeFromParent();
					button.unregisterListeners();
				}
				buttons.clear();
			}

			for (ItemInfo item : items) {
				RecommendItemInfo model = (RecommendItemInfo)item;
				GameFolderCellLayout cellLayout = createItemView(model);
				this.addPage(cellLayout);

				createDownloadButton(model);
			}
			// The overridden setCurrentPage forces the fling state and settles the positions
			// immediately.
			setInitialPage(0);
			setCurrentPage(0);
			
			// The detail panel is bound here directly, because notifyOnPageSwitch is only reached
			// from updateFling when isPageChanged was set during a fling.
			GameFolderCellLayout current = (GameFolderCellLayout)this.getPageAt(mCurrentPage);
			if (current != null) {
				RecommendItemInfo itemInfo = current.getGameModel();
				bindDetail(itemInfo);
			
				setVisibleButton(mCurrentPage);
			}
		}
		
		//释放 removed 信息
		if (removes != null) {
			// Running actions are stopped before each removed page is disposed.
			for (UINode node : removes) {
				node.stopAllActions();
				node.dispose();
			}
		}
	}
	
	private GameFolderCellLayout createItemView(RecommendItemInfo model) {
		return buildCellLayout(model);
	}
	
	/**
	 * Reads the game model of the current page; at least one page must exist.
	 */
	public String getCurrentPackageName() {
		GameFolderCellLayout itemView = (GameFolderCellLayout)(this.getPageAt(mCurrentPage));
		RecommendItemInfo model = itemView.getGameModel();
		
		return model.getPackageName();
	}
	
	public static class GalleryPageContainer extends PageContainer {
		@Override
		public boolean isChildVisitable(UINode child) {
			return true;
		}
	}

	@Override
	protected UIBarrel createPageTransition(int transitionType)
	{
		// The requested transition type is ignored; the cosine barrel uses the configured z
		// distance.
		return new CosineTransitionBarrel(zDistance);
	}
	
	@Override
	protected void notifyOnPageSwitch()
	{
		super.notifyOnPageSwitch();
		GameFolderCellLayout itemView = (GameFolderCellLayout)(getPageAt(mCurrentPage));
		if (itemView != null) {
			RecommendItemInfo itemInfo = itemView.getGameModel();
			bindDetail(itemInfo);
			
			setVisibleButton(mCurrentPage);
			
			// Reporting is suppressed while selectItem drives the switch, and also when the
			// settled page equals the last one; lastPage is still updated below in both cases.
			if (!skipReport && lastPage != mCurrentPage) {
				if (Gdx.cntx != null) {
					Context context = (Context) Gdx.cntx.getApplicationContext();
					LiveSdkHelper.registerApp(context, itemInfo.getAppInfo());
				}
			}

			lastPage = mCurrentPage;
		}
	}

	@Override
	protected void updateFling()
	{
		// While the scroller runs, the offsets follow it and mCurrentPage tracks the page nearest
		// the centre. isPageChanged records that the page moved so that the settle step can notify
		// the switch.
		if(mScroller.computeScrollOffset())
		{
			mOffsetX = mScroller.getCurrX();
			mOffsetY = mScroller.getCurrY();
			
			updateTransitionEffect();
			notifyOnPageOffset();
			
			int bestpage = getBestPage();
			if(bestpage != mCurrentPage)
			{
				mCurrentPage = bestpage;
				notifyOnPageChanged();
				isPageChanged = true;
			}
		}
		else if(isFlinging())
		{
			if(isPageChanged)
			{
				mCurrentPage = getBestPage();
				notifyOnPageSwitch();
				isPageChanged = false;
			}
			
			unschedule(mUpdateFlingTask);
			mUpdateFlingTask = null;
			
			// Wraps negative or overflowing indices; with 5 pages, -1 % 5 is -1 and adding 5 gives
			// 4, while 6 becomes 1.
			if(mLoopback)
			{
				mCurrentPage %= mPageCount;
				if(mCurrentPage < 0)
					mCurrentPage += mPageCount;
			}
			
			setInitialPage(mCurrentPage);
			
			updatePagePositions();
			resetTransitionEffect();

			mFlinging = false;
			mNextPage = INVALID_PAGE;

			notifyOnPageEndMoving();
			// The transition is reinitialised after the reset, so the next drag starts from the
			// resting state.
			initTransitionEffect(mTransitionType);
			updateTransitionEffect();
		}
	
	}
	
	@Override
	public void setCurrentPage(int page)
	{
		// Forcing mFlinging to true makes updateFling take its settling branch for this
		// programmatic jump.
		super.setCurrentPage(page);
		
		mFlinging = true;
		updateFling();
	}
	
	@Override
	protected void updatePagePositions() {
		float position;
		if(mVertical)
		{
			position = getHeight() / 2;
		}
		else
		{
			position = getWidth() / 2;
		}
		
		int count = mPages.size();
		for(int i = 0; i < count; i++)
		{
			UINode page = mPages.get(i);

			float dx = page.getWidth();
			float dy = page.getHeight();
			if(i > 0)
			{
				if(mVertical)
				{
					position += dy / 2;
				}
				else
				{
					position += dx / 2;
				}
				
				position += mPageSpacing;
			}
			
			final float anchorx = page.getAnchorPointX();
			final float anchory = page.getAnchorPointY();
			boolean isAbsolutePosition = !page.isIgnoreAnchorPointForPosition();
			
			float px, py;
			
			if(mVertical)
			{
				px = mCenterX == -1 ? getWidth() / 2 : mCenterX;
				py = position;
			}
			else
			{
				px = position;
				int orientation = ScreenOrientation.getScreenOrientation();
				// Portrait uses galleryY, any other value uses galleryLandscapeY. An explicit
				// mCenterY overrides both.
				if(orientation == Configuration.ORIENTATION_PORTRAIT) {
					// The orientation offset is added to half the control height.
					py = mCenterY == -1 ? getHeight() / 2 + galleryY : mCenterY;
				}else {
					py = mCenterY == -1 ? getHeight() / 2 + galleryLandscapeY : mCenterY;
				}
			}
			
			
			// Shifts the position so that the page centre lands on (px, py). With an anchor of 0.5
			// there is no shift; with an anchor of 0 and a width of 540, x becomes px-270.
			if(isAbsolutePosition)
			{
				page.setPosition(px + (anchorx - 0.5F) * dx, py + (anchory - 0.5F) * dy);
			}
			else
			{
				// When the anchor is ignored, the position is the bottom-left corner, so half the
				// size is subtracted.
				page.setPosition(px - dx / 2, py - dy / 2);
			}
			
			if(mVertical)
			{
				position += dy / 2;
			}
			else
			{
				position += dx / 2;
			}
		}
	}

	@Override
	protected UIView onCreatePageContainer() {
		return (new GalleryPageContainer());
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Re-applies the orientation-dependent y of the detail panel after a resize, keeping it
	 * horizontally centred.
	 */
	public void setSizeAndRelayout(int width, int height) {
		setSize(width, height);
		if (detailView != null) {
			int o = ScreenOrientation.getScreenOrientation();
			detailView.setX(width / 2);
			if (o == Configuration.ORIENTATION_PORTRAIT) {
				detailView.setY(this.detailY + detailView.getHeight() / 2);
			}else {
				detailView.setY(this.detailLandscapeY + detailView.getHeight() / 2);
			}
		}
	}
	
	/**
	 * Grows a clone of the current page out of the given world position and start size into the
	 * real page's location over 0.45 s. The clone scales from 0.01 to 1, turns from -180 to 0
	 * degrees about Y and fades in. The real pages stay hidden until the clone is removed.
	 */
	public void animateOpen(final float[] position, final com.badlogic.gdx.math.Vector3 size) {
		UINode clone = hideAllPages();
		if (clone != null && folderCallback != null) {	
			// Converted to world coordinates because the clone lives in the drag layer rather than
			// in this gallery.
			float[] orgCloneLocation = new float[] { clone.getX(), clone.getY() };
			clone.getParentNode().convertToWorldSpace(orgCloneLocation);
			final UINode animationNode = clone.clone();
			final UIDragLayer dragLayer = folderCallback.getDragLayer();
			animationNode.setPosition(position[0], position[1]);
			// Added with z order 1500, above drag-layer children with lower order.
			dragLayer.addChild(animationNode, 1500);
			animationNode.setVisible(true);
			animationNode.setScale(0.01f);
			animationNode.setSize(size);
			
			float duration = 0.45f;
			animationNode.setOpacity(0.0f);
			UIScaleToAction scaleToAction = UIScaleToAction.obtain(duration, 1f);
			UIRotateYToAction rotateYToAction = UIRotateYToAction.obtain(duration, -180f, 0f);
			UIMoveToAction moveToAction = UIMoveToAction.obtain(duration, orgCloneLocation[0], orgCloneLocation[1]);
			UIFadeInAction fadeInAction = UIFadeInAction.obtain(duration);
			
			UIParallelAction paralleAction = UIParallelAction.obtain(scaleToAction, rotateYToAction, moveToAction, fadeInAction);
			UIEaseInterpolationAction easeAction = UIEaseInterpolationAction.obtain(paralleAction, InterpolatorFactory.createInterpolator(2));
			easeAction.addListener(new UIAction.UIActionAdapter() {
				@Override
				public void onActionStop(UIAction action) {
					// Cleanup is posted to the GL thread and skipped once the gallery has been
					// disposed.
					if(Gdx.cntx != null)
					{
						Gdx.cntx.runOnGLThreadSafely(new Runnable() {
							@Override
							public void run() {
								if (!GameFolderGallery.this.isDisposed()) {
									animationNode.disableTransformVisual3D();
									animationNode.removeFromParent();
									showAllPages();
									animationNode.dispose();
									
								}
							}
						});
					}
				}
			});
			
			animationNode.stopAllActions();
			animationNode.runAction(easeAction);
		}
	}
	
	/**
	 * The reverse of animateOpen, over 0.25 s: the clone shrinks, turns and fades toward the icon
	 * while the icon is hidden. When it finishes, only the icon is shown again; the gallery pages
	 * stay hidden.
	 */
	public void animateClose(float[] position, final RecommendIconView itemView) {
		final UINode clone = hideAllPages();
		if (clone != null && folderCallback != null) {
			itemView.setVisible(false);
			float[] orgCloneLocation = new float[] { clone.getX(), clone.getY() };
			clone.getParentNode().convertToWorldSpace(orgCloneLocation);
			final UINode animationNode = clone.clone();
			animationNode.setPosition(orgCloneLocation[0], orgCloneLocation[1]);
			animationNode.setVisible(true);
			final UIDragLayer dragLayer = folderCallback.getDragLayer();
			animationNode.setSize(itemView.getSize());
			dragLayer.addChild(animationNode, 1500);
			
			float duration = 0.25f;
			UIScaleToAction scaleToAction = UIScaleToAction.obtain(duration, 0.001f);
			UIRotateYToAction rotateYToAction = UIRotateYToAction.obtain(duration, 0f, -180f);
			// Targets the icon's bottom-left corner; for example a position of (300,500) and a
			// 100x120 icon give (250,440).
			UIMoveToAction moveToAction = UIMoveToAction.obtain(duration, position[0] - itemView.getWidth() / 2, position[1] - itemView.getHeight() / 2);
			UIFadeOutAction fadeOutAction = UIFadeOutAction.obtain(duration);
			
			UIParallelAction paralleAction = UIParallelAction.obtain(scaleToAction, rotateYToAction, moveToAction, fadeOutAction);
			UIEaseInterpolationAction easeAction = UIEaseInterpolationAction.obtain(paralleAction, InterpolatorFactory.createInterpolator(1));
			easeAction.addListener(new UIAction.UIActionAdapter() {
				@Override
				public void onActionStop(UIAction action) {
					if(Gdx.cntx != null)
					{
						Gdx.cntx.runOnGLThreadSafely(new Runnable() {
							@Override
							public void run() {
								if (!GameFolderGallery.this.isDisposed()) {
									itemView.setVisible(true);
									
									animationNode.disableTransformVisual3D();
									animationNode.removeFromParent();
									animationNode.dispose();
								}
							}
						});
					}
				}
			});
			
			animationNode.stopAllActions();
			animationNode.runAction(easeAction);
		}
	}
	
	/**
	 * Returns the current page as the animation source and hides all pages and the detail panel.
	 * With no pages it returns null and hides nothing.
	 */
	private UINode hideAllPages() {
		UINode need4Animation = getPageAt(mCurrentPage);
		if (need4Animation == null) {
			return null;
		}else {
			need4Animation.setVisible(false);
			detailView.setVisible(false);
			for (UINode node : mPages) {
				node.setVisible(false);
			}
		}
		return need4Animation;
	}
	
	private void showAllPages() {
		UINode need4Animation = getPageAt(mCurrentPage);
		if (need4Animation != null) {
			need4Animation.setVisible(true);
			for (UINode node : mPages) {
				node.setVisible(true);
			}
			detailView.setVisible(true);
		}
	}
	
	/**
	 * Builds the detail panel from the config element. Keys read without a default must be
	 * present; the others fall back to the values given. The positions set here are replaced by
	 * layoutDetailLabels on the first bind.
	 */
	private void initViews(int width, int height) {
		HtmlFont htmlFont = new HtmlFont();
		detailView = new UIView();
		detailView.enableTouch();
		float buttonHeight = config.getFloat("game_button_height");
		float buttonWidth = config.getFloat("game_button_width");
		detailButtonHeight = buttonHeight;
		detailButtonWidth = buttonWidth;
		//初始化描述
		float desFontSize = config.getFloat("game_detail_des_size");
		// The description box is as wide as the button and 1.5 button heights tall, and it sits
		// one margin above the button row at y 0.
		descLabel = new UITextLabelTTF("", "Helvetica", desFontSize, buttonWidth, buttonHeight * 1.5f, UIFont.HAlignment.LEFT, UIFont.VAlignment.TOP, htmlFont);
		descLabel.setColor(Color.WHITE);
		descLabel.ignoreAnchorPointForPosition(true);
		descLabel.setPosition(0, MARGIN + buttonHeight);
		detailView.addChild(descLabel);
		
		//初始化title
		float titleSize = config.getFloat("game_detail_title_size");
		titleLabel = new UITextLabelTTF("", "Helvetica", titleSize, 0f, 0f, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, htmlFont);
		titleLabel.ignoreAnchorPointForPosition(true);
		titleLabel.setPosition(0, descLabel.getY() + descLabel.getHeight() + MARGIN);
		detailView.addChild(titleLabel);
		
		//初始化rating
		ratingStars = new RatingStars();
		// Shows four stars until bindDetail sets the game's rating.
		ratingStars.setRating(4);//四颗星
		ratingStars.ignoreAnchorPointForPosition(false);
		ratingStars.setAnchorPoint(0.5f, 0.5f);
		ratingStars.setPosition(titleLabel.getWidth() + MARGIN + ratingStars.getWidth() / 2, titleLabel.getY() + titleLabel.getHeight() / 2);
		detailView.addChild(ratingStars);
		
		//初始化右边的size
		float sizeSize = config.getFloat("game_detail_size_size");
		sizeLabel = new UITextLabelTTF("", "Helvetica", sizeSize, 0f, 0f, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, htmlFont);
		sizeLabel.ignoreAnchorPointForPosition(false);
		sizeLabel.setAnchorPoint(0.5f, 0.5f);
		sizeLabel.setPosition(buttonWidth - MARGIN - sizeLabel.getWidth() / 2, titleLabel.getY() + titleLabel.getHeight() / 2);
		detailView.addChild(sizeLabel);
		
		int o = ScreenOrientation.getScreenOrientation();
		detailY = config.getFloat("game_detail_des_y");
		detailLandscapeY = config.getFloat("game_detail_des_landscape_y", 0.0f);
		// The height stacks margin, button, description, margin and title height.
		detailView.setSize(buttonWidth, MARGIN + buttonHeight + descLabel.getHeight() + MARGIN + titleLabel.getHeight());
		addChild(detailView);
		detailView.setAnchorPoint(0.5f, 0.5f);
		detailView.ignoreAnchorPointForPosition(false);
		// Same placement rule as setSizeAndRelayout, with the panel's bottom edge at the
		// configured y.
		if (o == Configuration.ORIENTATION_PORTRAIT) {
			detailView.setPosition(getWidth() / 2, detailView.getHeight() / 2 + this.detailY);
		}else {
			detailView.setPosition(getWidth() / 2, detailView.getHeight() / 2 + this.detailLandscapeY);
		}
		
		//初始化游戏间距位置
		galleryY = config.getInt("game_gallery_y");
		galleryLandscapeY = config.getInt("game_gallery_landscape_y", 0);

		
		//初始化一些位置和尺寸
		backBoardWidth = config.getInt("game_gallery_backboard_width", 514);
		backBoardHeight = config.getInt("game_gallery_backboard_height", 753);
		iconWidth = config.getInt("game_gallery_icon_width", 414);
		iconHeight = config.getInt("game_gallery_icon_height", 696);
		nineBorder = config.getInt("game_button_bg_nine", 15);
		
		zDistance = config.getInt("button_distance_z", 200);
	}
	
	/**
	 * Converts bytes to megabytes with at most one decimal and an "M" suffix. Zero or negative
	 * sizes give an empty string, and anything under 0.1 MB is raised to 0.1. For example,
	 * 1,572,864 bytes gives "1.5M", 3,145,728 gives "3M" because the pattern drops a trailing .0,
	 * and 50,000 gives "0.1M".
	 */
	public String formatSize(long size) {
		if (size <= 0) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("###.#");
		float s = size / (1024f * 1024f);
		if (s < 0.1f) {
			s = 0.1f;
		}
		return df.format(new Float(s).doubleValue()) + "M";
	}
	
	/**
	 * Runs after the texts are set, because it uses the labels' current heights. The rating row
	 * sits one margin above the description, the size label is right-aligned in that row, and the
	 * title goes above the row with a further margin.
	 */
	private void layoutDetailLabels() {
		//设置title位置
		titleLabel.setPosition(0f, descLabel.getY() + descLabel.getHeight() + ratingStars.getHeight() + MARGIN * 2);
		//设置rating
		ratingStars.ignoreAnchorPointForPosition(false);
		ratingStars.setAnchorPoint(0f, 0f);
		ratingStars.setPosition(0f, descLabel.getY() + MARGIN + descLabel.getHeight());
		//设置size
		sizeLabel.setPosition(detailButtonWidth - MARGIN - sizeLabel.getWidth(), descLabel.getY() + MARGIN + descLabel.getHeight());
	}
	
	/**
	 * Sizes each page from the backboard and icon config and the precomputed layout attributes;
	 * the gap values fill both the gap and the second gap arguments.
	 */
	private GameFolderCellLayout buildCellLayout(RecommendItemInfo model) {
		GameFolderCellLayout cellLayout = new GameFolderCellLayout(backBoardWidth, 
				backBoardHeight,
				iconWidth, 
				iconHeight, 
				layoutAttributes.width,
				layoutAttributes.height,
				layoutAttributes.paddingLeft,
				layoutAttributes.paddingTop,
				layoutAttributes.paddingRight,
				layoutAttributes.paddingBottom,
				layoutAttributes.cellCountX,
				layoutAttributes.cellCountY,
				cellWidth,
				cellHeight,
				layoutAttributes.widthGap,
				layoutAttributes.heightGap,
				layoutAttributes.widthGap,
				layoutAttributes.heightGap);

		cellLayout.setGameModel(model);
		cellLayout.loadFrame("game_detail_bg");
		return cellLayout;
	}
	
	/**
	 * When the model has no app data nothing is updated, so the previous game's details remain
	 * shown.
	 */
	private void bindDetail(RecommendItemInfo model) {
		AppData appInfo = model.getAppInfo();
		if (appInfo != null) {
			titleLabel.setString(appInfo.getName());
			float rating = appInfo.getRate();
			// The rating is truncated, so 4.7 shows four stars.
			int ratingInt = (int) rating;
			ratingStars.setRating(ratingInt);
			descLabel.setString(appInfo.getDescription());
			sizeLabel.setString(formatSize(model.getSize()));
			layoutDetailLabels();
		}
	}
	
	/**
	 * Jumps to the clicked item's page without the automatic report and then registers the app
	 * once itself, even if that page was already current. Setting lastPage afterwards keeps a
	 * later swipe back to a different page reportable.
	 */
	public void selectItem(ItemInfo clickedModelInfo) {
		int clickedIndex = this.items.indexOf(clickedModelInfo);
		
		skipReport = true;
		setCurrentPage(clickedIndex);
		
		if (clickedModelInfo instanceof RecommendItemInfo) {
			RecommendItemInfo model = (RecommendItemInfo)clickedModelInfo;
			if (Gdx.cntx != null) {
				Context context = (Context) Gdx.cntx.getApplicationContext();
	    		if (context != null) {
	    			LiveSdkHelper.registerApp(context, model.getAppInfo());
	    		}
			}
		}

		skipReport = false;
		lastPage = clickedIndex;
	}
	
	/**
	 * Handles a press on a game's button according to the app's state. An installed app is
	 * launched with its label set to the open text. A downloaded package is handed to the
	 * installer with the install label. In any other state, with the label shown, the app is
	 * unregistered on the UI thread.
	 */
	class DownloadClickListener extends UIClickAdapter {
		private RecommendItemInfo itemInfo;
		private GameFolderDownloadButton button;

		public DownloadClickListener(RecommendItemInfo model, GameFolderDownloadButton button) {
			this.itemInfo = model;
			this.button = button;
		}
		
		@Override
		public void onClick(UIView view, UIInputEvent event) {
			Context context = null;
			if (Gdx.cntx != null) {
				context = (Context) Gdx.cntx.getApplicationContext();
			}
			String packageName = itemInfo.getAppInfo().getPackageName();
			
			if (AppLaunchUtils.isPackageInstalled(context, packageName)) {
				String buttonStr = context.getString(R.string.game_folder_open);
				button.setLabelText(buttonStr);
				AppLaunchUtils.launchApp(context, packageName);
			}else {
				AppStatus status = LiveSdkHelper.queryAppStatus(context, itemInfo.getAppInfo());
				// package downloaded, ready to install
				if (status != null && status.getStatus() == AppStatus.DOWNLOADED) {
					String buttonStr = "Install";
					if (context != null) {
						buttonStr = context.getString(R.string.game_folder_install);
					}
					button.setLabelText(buttonStr);
					button.showLabel();
					AppLaunchUtils.installApk(context, itemInfo.getAppInfo().getApkPath());
				}else {
					boolean labelShown = button.isLabelShown();
					if (labelShown && Gdx.cntx != null) {
						Gdx.cntx.runOnUIThreadSafely(new Runnable() {
							@Override
							public void run() {
								if (Gdx.cntx != null) {
									Context threadContext = (Context) Gdx.cntx.getApplicationContext();
					    			LiveSdkHelper.unregisterApp(threadContext, itemInfo.getAppInfo());
								}
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Builds one button per game from three nine-patch sprites that share the configured border.
	 * The label starts as the download text and is overridden by the installed and downloaded
	 * checks in that order, so the install text wins when both apply. English defaults are used
	 * when no Android context is available.
	 */
	private void createDownloadButton(RecommendItemInfo model) {
		Context context = null;
		if (Gdx.cntx != null) {
			context = (Context) Gdx.cntx.getApplicationContext();
		}
		float buttonFontSize = config.getFloat("game_detail_download_size");
		float buttonHeight = config.getFloat("game_button_height");
		float buttonWidth = config.getFloat("game_button_width");
		ResourceManager instance = ResourceManager.getInstance();
		
		//创建普通情况
		Texture buttonNormalTexture = instance.getOrLoadTexture("game_detail_button");
		UINineSprite spriteNormal = new UINineSprite(buttonNormalTexture, nineBorder, nineBorder, nineBorder, nineBorder);
		spriteNormal.setSize(buttonWidth, buttonHeight);
		//创建背景
		Texture buttonBgTexture = instance.getOrLoadTexture("game_detail_button_bg");
		UINineSprite spriteBg = new UINineSprite(buttonBgTexture, nineBorder, nineBorder, nineBorder, nineBorder);
		spriteBg.setSize(buttonWidth, buttonHeight);
		//创建按压情况
		Texture buttonPressedTexture = instance.getOrLoadTexture("game_detail_button_pressed");
		UINineSprite spritePressed = new UINineSprite(buttonPressedTexture, nineBorder, nineBorder, nineBorder, nineBorder);
		spritePressed.setSize(buttonWidth, buttonHeight);
		
		String downloadText = "Download";
		String openText = "Open";
		if (context != null) {
			downloadText = context.getString(R.string.game_folder_download);
			openText = context.getString(R.string.game_folder_open);
		}
		GameFolderDownloadButton button = new GameFolderDownloadButton(downloadText, buttonFontSize, spriteNormal, spritePressed, folderCallback);
		button.setApp(model.getAppInfo());
		button.addBackground(spriteBg);
		button.ignoreAnchorPointForPosition(true);
		// The button sits at the panel origin, below the description, which starts one margin
		// above button height.
		button.setPosition(0, 0);
		button.setOnClickListener(new DownloadClickListener(model, button));
		if (AppLaunchUtils.isPackageInstalled(context, model.getAppInfo().getPackageName())) {
			button.setLabelText(openText);
		}
		AppStatus status = LiveSdkHelper.queryAppStatus(context, model.getAppInfo());
		if (status != null && status.getStatus() == AppStatus.DOWNLOADED) {
			String installText = "Install";
			if (context != null) {
				installText = context.getString(R.string.game_folder_install);
			}
			button.setLabelText(installText);
		}
		// Hidden at creation; setVisibleButton reveals only the button of the current page.
		button.setVisible(false);
		buttons.add(button);
		detailView.addChild(button);
	}
	
	/**
	 * Shows the button whose index equals the page index and hides the rest; an index outside the
	 * list hides them all.
	 */
	private void setVisibleButton(int currentPageIndex) {
		for (int i = 0;i < buttons.size(); i++) {
			GameFolderDownloadButton button = buttons.get(i);
			if (i == currentPageIndex) {
				button.setVisible(true);
			}else {
				button.setVisible(false);
			}
		}
	}
	
	/**
	 * Clamps the cell size so the cells fit the layout, then splits the leftover space into
	 * (count-1) gaps plus two edge paddings of percent of a gap each. For example, a width of 1000
	 * with 3 cells of 300 and a percent of 0.5 gives a gap of 100/3≈33 and a padding of 16.
	 */
	private CellLayoutConfig.CellLayoutAttributes computeLayoutAttributes(float percent, float layoutWidth, float layoutHeight, int cellCountX, int cellCountY, float cellWidth, float cellHeight) {
		CellLayoutConfig.CellLayoutAttributes layoutAttr = new CellLayoutConfig.CellLayoutAttributes();
		
		layoutAttr.width = (int) layoutWidth;
		layoutAttr.height = (int) layoutHeight;
		layoutAttr.cellCountX = cellCountX;
		layoutAttr.cellCountY = cellCountY;
		
		float realCellWidth = layoutAttr.cellCountX * cellWidth > layoutWidth ? layoutWidth / layoutAttr.cellCountX : cellWidth;
		float realCellHeight = layoutAttr.cellCountY * cellHeight > layoutHeight ? layoutHeight / layoutAttr.cellCountY : cellHeight;
		
		// The divisor is percent*2+count-1; with one cell and a percent of 0.5 it is 1, so the
		// whole leftover becomes a single gap.
		float widthGap = (layoutWidth - layoutAttr.cellCountX * realCellWidth) /
                (percent * 2.0f + layoutAttr.cellCountX - 1);
		float heightGap = (layoutHeight - layoutAttr.cellCountY * realCellHeight) /
                (percent * 2.0f + layoutAttr.cellCountY - 1);
		
		layoutAttr.paddingLeft = layoutAttr.paddingRight = (int) (widthGap * percent);
		layoutAttr.paddingTop = layoutAttr.paddingBottom = (int) (heightGap * percent);

		layoutAttr.widthGap = (int) widthGap;
		layoutAttr.heightGap = (int) heightGap;
		
		return layoutAttr;
	}

}

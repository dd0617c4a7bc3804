/*
 * Provides the abstract base for the dock strip of launcher icons. It sizes itself from the
 * screen, loads a themed background texture, hit-tests and launches the items held in its
 * ItemContainer, and registers with a drag layer once setDragLayer is called. The constructor runs
 * initViews before setDimensions, so subclass views exist when layoutVertical or layoutHorizontal
 * runs. Taps reach the adapter from createGestureAdapter, which the container hands to each
 * ItemNode it adds, and launches go through launchItem, where clickPending blocks repeat launches
 * until the click effect finishes. Theme notifications arrive in onReceive, which reloads the
 * background and then calls onBackgroundChanged.
 */
package com.milarix.launcherframework.views.hotseat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.launcher.TextureLoadListener;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.log.StatisticsLogger;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.nodes.clickeffect.ScaleFadeClickEffect;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.milarix.launcherframework.views.folder.FolderBackground;
import com.milarix.launcherframework.views.hotseat.utils.HotseatViewUtils;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragListener;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;

import java.util.ArrayList;

/**
 * Base hotseat implementation.
 */
public abstract class BaseHotseat extends UIView implements TextureLoadListener,
    UINotificationListener, UIDragListener, UIDragSource, UIDropTarget {
	/**
	 * Hotseat的容器
	 */
    protected ItemContainer container;

    /**
     * Shown by showFolder; releaseFolder hides it and drops the reference, after which showFolder
     * does nothing until a new one is set.
     */
    protected FolderBackground folderHelper;

    /**
     * Portrait only: onTextureReady takes this off the background height and uses it as the
     * background's y position.
     */
    protected float bottomInset;
    protected UINode background;
    /**
     * Landscape only: onTextureReady takes this off the background width.
     */
    protected float rightInset;
    protected ItemNode itemView;
    protected UIDragLayer dragLayer = null;
    /**
     * Item nodes looked up by index in getItemAt; the container's detachChild also removes a node
     * from this list.
     */
    protected ArrayList<ItemNode> items;
    protected int dropIndex = -1;
    /**
     * A value of 1 makes onTextureReady build a nine-patch background; any other value builds a
     * plain sprite.
     */
    protected int backgroundType;
    /**
     * Theme texture name used by loadBackground; null or empty makes it return without loading
     * anything.
     */
    protected String backgroundName;
    protected HotseatCallback callback;
    /**
     * Selects the alignment formula in getItemX and getItemY; only 1, 2 and 3 are handled, and any
     * other value places items at 0. The constructor sets 1.
     */
    protected int layoutMode;
    protected float cellHeight;
    protected float cellWidth;
    /**
     * Becomes -90 once the landscape plain-sprite background has been turned.
     */
    protected float rotation;
    /**
     * Used as the initial capacity of items, so it must be set before that list is created.
     */
    protected int defaultCount;

    /**
     * Used by getItemY in every layout mode.
     */
    protected float offsetTop;
    /**
     * Used by getItemX in modes 1 and 2.
     */
    protected float offsetRight;

    /**
     * Horizontal padding kept out of the cell split in getCellForPoint in portrait.
     */
    protected float paddingLeft;
    protected float paddingRight;

    /**
     * Vertical padding kept out of the cell split in getCellForPoint in landscape.
     */
    protected float paddingTop;
    protected float paddingBottom;

    protected int maxItems;

    /**
     * click flag, in case of a rapid clickEffect occurs.
     */
    protected boolean clickPending;

    /**
     * While this is false, the blue debug colorView is not created and the size overrides skip it.
     */
    private boolean colorViewEnabled = false;

	private UIColorView colorView;

	private UIGestureAdapter gestureAdapter;

    public BaseHotseat(HotseatCallback callback) {
        super();
        defaultCount = 5;
        maxItems = 2;
        clickPending = false;
        dropIndex = -1;
        // defaultCount is assigned just above because it sizes this list.
        items = new ArrayList<ItemNode>(defaultCount);

        enableTouch();
        this.callback = callback;

        initViews();
        gestureAdapter = createGestureAdapter();
        layoutMode = 1;
        // cellwidth/cellheight
        cellHeight = 150;
        cellWidth = 150;
        rotation = 0.0f;

        // 480x800 is the fallback when Gdx.graphics is null; otherwise its reported size
        // is used.
        int width = 480, height = 800;
        if (null != com.badlogic.gdx.Gdx.graphics) {
            width = com.badlogic.gdx.Gdx.graphics.getWidth();
            height = com.badlogic.gdx.Gdx.graphics.getHeight();
        }
        // setDimensions dispatches to the subclass layout methods, so it runs only after initViews
        // has built the views.
        setDimensions(width, height);
        if(colorViewEnabled) {
        	// debug for this view
        	colorView = new UIColorView(com.badlogic.gdx.graphics.Color.BLUE);
            colorView.setSize(this.getSize());
            addChild(colorView, -2);
        }
        // dispose removes this same observer before the view is released.
        ThemeChangeNotifier.addIconThemeObserver(this, this, null);
    }

    /**
     * 设置拖拽层
     *
     * @param dlayer
     */
    public void setDragLayer(UIDragLayer dlayer) {
        // Passing null throws at addDropTarget; dispose undoes both registrations.
        dragLayer = dlayer;
        dragLayer.addDropTarget(this);
        dragLayer.addDragListener(this);
    }

    /**
     * Loads the background texture, synchronously when all is set, otherwise on a worker thread.
     *
     * @param listener
     * @param all
     */
    public void loadBackground(final TextureLoadListener listener, boolean all) {
        final ResourceManager res = ResourceManager.getInstance();
        // With a custom theme active no texture is made, and any background already detached by
        // reloadBackground stays detached.
        if (res.hasCustomTheme()) {
            return;
        }

        final String textureUrl = backgroundName;
        if (textureUrl == null || textureUrl.equals("")) {
            return;
        }

        // With all set, the bitmap loads and the listener is called on the calling thread.
        // Otherwise it decodes on a new thread and hands texture creation to runOnGLThreadSafely.
        // If Gdx.cntx is null, the bitmap is dropped.
        if (all) {
            Bitmap bitmap = res.loadBitmapFromTheme(res.getCurrentTheme(), textureUrl, null);
            if (null != bitmap) {
                listener.onTextureReady(true, res.createTexture(textureUrl, bitmap));
            }
        } else {
            // The worker thread only decodes the bitmap; the texture is created in the runnable
            // handed to the GL thread.
            new Thread() {
                public void run() {
                    final Bitmap bitmap = res.loadBitmapFromTheme(res.getCurrentTheme(), textureUrl, null);
                    if (null != bitmap) {
                        if (null != com.milarix.uiengine.Gdx.cntx) {
                            com.milarix.uiengine.Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                                public void run() {
                                    listener.onTextureReady(true, res.createTexture(textureUrl, bitmap));
                                }
                            });
                        }
                    }
                }
            }.start();
        }
    }

    /**
     *获取hotseat中的元素数量
     */
    public int getChildCount() {
        // Counts the container's children rather than the items list, so initContainer must have
        // run first or this throws.
        return this.container.getChildrenCount();
    }
    
    public UINode getItemAt(int index) {
    	// An index outside items throws IndexOutOfBoundsException.
    	return items.get(index);
    }

    @Override
    public void setSize(float width, float height) {
        // Keeps the debug view the same size as the hotseat whenever it exists.
        super.setSize(width, height);
        if(colorViewEnabled && colorView != null) {
	        colorView.setSize(width, height);
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        if(colorViewEnabled && colorView != null) {
        	colorView.setWidth(width);
        }
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        if(colorViewEnabled && colorView != null) {
        	colorView.setHeight(height);
        }
    }

    /**
     * 主题变化时重新加载背景
     *
     * @param data
     */
    @Override
    public void onReceive(Object data) {
        // Passing false loads on a worker thread, so onBackgroundChanged runs before the new
        // texture has been shown.
        reloadBackground(false);
        onBackgroundChanged();
    }

    /**
     * 纹理准备好
     *
     * @param all
     * @param texture
     */
    @Override
    public void onTextureReady(boolean all, Texture texture) {
        if (isDisposed()) {
            // avoid disposed view
            return;
        }

		// Orientation is read on each call, so a texture arriving after a rotation is laid out for
		// the new orientation.
		int orien = ScreenOrientation.getScreenOrientation();
        if (null != texture) {
            UINode old = background;
            // The old background is detached and disposed only after the replacement has been
            // added at z -1; a null texture leaves the current one in place.
            background = null;

            if (backgroundType == 1) {
                // Nine-patch with insets of 20 on every side, so the stretched edges keep their
                // shape.
                background = new UINineSprite(texture, 20, 20, 20, 20);
                // Portrait: full width, height minus bottomInset, placed at y = bottomInset.
                // For example, height 200 with inset 40 gives 160 high at y 40.
                if(orien == Configuration.ORIENTATION_PORTRAIT){
                    background.setSize(getWidth(), getHeight() - bottomInset);
                    background.ignoreAnchorPointForPosition(true);
	                background.setPosition(0, bottomInset);
                } else {
                    // Landscape nine-patch sits at the origin; for example, width 200 with
                    // rightInset 30 gives a 170-wide background at full height.
                    float w= getWidth() - rightInset;
                    float h = getHeight();
                    background.setSize(w, h);
                    background.ignoreAnchorPointForPosition(true);
	                background.setPosition(0, 0);
                }
                addChild(background, -1);
            } else {
                if(orien == Configuration.ORIENTATION_PORTRAIT){
                    background = new UISprite(texture);
                    background.setSize(getWidth(), getHeight() - bottomInset);
                    background.ignoreAnchorPointForPosition(true);
 	                background.setPosition(0, bottomInset);
                } else {
                    float w= getWidth() - rightInset;
                    float h = getHeight();
                    background = new UISprite(texture);
                    background.setOrigin(0.0f, 0.0f);
                    // Width and height are passed swapped because the -90 turn below swaps them
                    // back; rotation records the turn.
                    background.setSize(h, w);
                    rotation = -90.f;
                    background.rotateBy(-90);
                    background.ignoreAnchorPointForPosition(true);
  	                background.setPosition(w, 0);
                }
                addChild(background, -1);
            }

            if (null != old) {
                old.removeFromParent();
                old.dispose();
            }
        }
    }

    @Override
    public void dispose() {
    	// onTextureReady checks isDisposed because a worker-thread load can still finish after
    	// this has run.
    	ThemeChangeNotifier.removeIconThemeObserver(this);
    	if (null != dragLayer) {
    	    dragLayer.removeDropTarget(this);
    	    dragLayer.removeDragListener(this);
    	}
    	super.dispose();
    }

    /**
     * view大小变化，重排
     *
     * @param width
     * @param height
     */
    @Override
    public void resize(int width, int height) {
        LauncherUtils.noOp("hotseat->resize-begin");
        // A resize only reruns setDimensions with the new size.
        setDimensions(width, height);
        LauncherUtils.noOp("hotseat->resize-end");
    }

    /**
     * 重设 hotseat 的长宽/orientation
     *
     * @param width
     * @param height
     */
    protected void setDimensions(int width, int height) {
    	int orien = ScreenOrientation.getScreenOrientation();
        // Vertical layout when portrait or width < height. Horizontal layout only for
        // landscape with width >= height. Any other case leaves the layout unchanged.
        if (orien == Configuration.ORIENTATION_PORTRAIT || width < height) {
            layoutVertical(width, height);
        } else if(orien == Configuration.ORIENTATION_LANDSCAPE){
            layoutHorizontal(width, height);
        }
    }

    protected abstract void initViews();

    protected abstract void layoutVertical(final int width, final int height);

    /**
     * 横向模式下摆放视图
     *
     * @param width
     * @param height
     */
    protected abstract void layoutHorizontal(final int width, final int height);

    /**
     * 显示文件夹
     */
    protected void showFolder() {
        if(null != folderHelper) {
            folderHelper.show();
        }
    }

    /**
     * 释放文件夹
     */
    protected void releaseFolder(){
        if(null != folderHelper){
            folderHelper.hide();
            folderHelper = null;
        }
    }

    public abstract void setEditable(boolean editable);

    public abstract boolean addItemAt(ItemInfo itemInfo, float[] outPos);

    /**
     * The item's view takes the dock place its info's screen holds, coming from pos: the last item
     * of a folder takes the folder's place.
     */
    public void addItemView(ItemInfo itemInfo, float[] pos) {
        // The boolean result of addItemAt is dropped.
        addItemAt(itemInfo, pos);
    }

    /**
     * 获取Y坐标
     */
    public float getItemY(UINode view) {
        // For example, with cellHeight 150, view height 100 and offsetTop 10, mode 1 gives 10,
        // mode 2 gives (150-100)/2-10 = 15, and mode 3 gives 150-100-10 = 40.
        switch (layoutMode) {
            case 1:
                return offsetTop;
            case 2:
                return ((cellHeight - view.getHeight()) / 2) - offsetTop;
            case 3:
                return cellHeight - view.getHeight() - offsetTop;
        }
        return 0;
    }

    public float getItemX(UINode view) {
        // With cellWidth 150, view width 100 and offsetRight 10, mode 1 right-aligns at 40, mode 2
        // centres within the width less offsetRight at (150-10-100)/2 = 20, and mode 3 uses the
        // left edge 0.
        switch (layoutMode) {
            case 1:
                return cellWidth - view.getWidth() - offsetRight;
            case 2:
                return (cellWidth - offsetRight - view.getWidth()) / 2;
            case 3:
                return 0;
        }

        return 0;
    }

    /** Makes the folder background over the node, at x, y with the size given. */
    protected abstract void createFolderView(UINode node, float x, float y, float width, float height);

    /**
     * 获取指定位置所在的格子序号
     *
     * @param pos
     */
    public int getCellForPoint(float[] pos) {
        // Portrait splits the padded width into equal slots, one per child, and indexes by x;
        // landscape does the same with y. For example, width 500 with padding 50 on each side and
        // 4 children gives slots of 100, so x 260 maps to (260-50)/100 = 2.
        int cellIndex = 0;
    	int count = container.getChildrenCount();
    	int orien = ScreenOrientation.getScreenOrientation();
        if (orien == Configuration.ORIENTATION_PORTRAIT) {
            final float horizontalWidthInPixels = getWidth() - paddingLeft - paddingRight;
            final float itemWidth = horizontalWidthInPixels / count;

            cellIndex = (int) ((pos[0] - paddingLeft) / itemWidth);
        } else if(orien == Configuration.ORIENTATION_LANDSCAPE){
            final float verticalHeightInPixels = getHeight() - paddingBottom - paddingTop;
            final float itemHeight = verticalHeightInPixels / count;

            cellIndex = (int) ((pos[1] - paddingTop) / itemHeight);
        }

        // Points in the padding clamp to the first or last slot. With no children the slot size is
        // infinite, the index works out to 0, and the upper clamp is skipped, so 0 is returned.
        if (cellIndex < 0) cellIndex = 0;
        if (count > 0 && cellIndex >= count) cellIndex = count - 1;
        return cellIndex;
    }

    protected void onBackgroundChanged() {
        // Implement in sub-class
    }

    /**
     * Reload background images
     *
     * @param all
     */
    protected void reloadBackground(boolean all) {
        // The current background is detached without being disposed or cleared, so onTextureReady
        // later disposes it as the old node.
        if (null != background) {
            background.removeFromParent();
        }
        loadBackground(this, all);
    }

    /**
     * @param x
     * @param y
     */
    protected UINode findChildAt(float x, float y) {
        UINode view = null;
        int count = container.getChildrenCount();
        // Children are scanned in container order and the first whose bounds contain the point
        // wins; null means none did. x and y must be in the container's coordinates, as the child
        // positions are.
        for (int i = 0; i < count; i++) {
            UINode node = container.getChildAt(i);
            RectF rect = new RectF(node.getX(), node.getY(), node.getX() + node.getWidth(), node.getY() + node.getHeight());
            if (rect.contains(x, y)) {
                view = node;
                break;
            }
        }

        return view;
    }

    /**
     * @param view
     */
    public void onFolderClick(BaseFolderView view) {
        // Without a callback a folder tap does nothing.
        if (null != callback) {
            callback.openFolder(view);
        }
    }

    /**
     * @param folder
     */
    public void closeOpenFolder(BaseFolderView folder, Object... objects) {
        if (null != callback) {
            // The extra objects are not forwarded to the callback.
            callback.closeOpenFolder(folder);
        }
    }

    protected void initContainer() {
        // The container is created once; later calls only resize it to the hotseat, and
        // attachContainer adds it only while it has no parent, so repeating either call adds
        // nothing twice.
        if (container == null) {
            container = new ItemContainer();
            container.setSize(getWidth(), getHeight());
            container.ignoreAnchorPointForPosition(true);
            container.enableTouch();
        } else {
            container.setSize(getWidth(), getHeight());
        }
    }

    protected void attachContainer() {
        if (null != container && null == container.getParentNode()) {
            addChild(container);
        }
    }

    /**
     * @param view
     * @param intent
     * @param cookie
     */
    protected void launchItem(UIView view, Intent intent, Object cookie) {
        // Views that are not ItemNodes, or a missing engine or activity context, end the launch
        // silently.
        if (!(view instanceof ItemNode)) {
            return;
        }

        if (null == com.milarix.uiengine.Gdx.cntx ) {
            return;
        }

        final Context activityContext = (Context) com.milarix.uiengine.Gdx.cntx.getActivityContext();
        if (null == activityContext ) {
            return;
        }

        // The click effect calls this back when it finishes; it starts the activity and clears
        // clickPending.
        final Runnable execute = new Runnable() {
            @Override
            public void run() {
                startActivityFor(activityContext, view, intent, cookie);
                clickPending = false;
            }
        };

        // While clickPending is true further taps are ignored, until execute has run.
        if (!clickPending) {
        	// Effect 5 plays a scale-fade on a plain node of the icon's size, placed in the drag
        	// layer at the icon's world position, so setDragLayer must have run. Other effects
        	// play on the icon itself.
        	if(LauncherConfig.getHotseatIconClickEffect(activityContext) == 5) {
        		ScaleFadeClickEffect scaleFadeEffect = new ScaleFadeClickEffect();
            	UINode innerView = new UINode();
            	innerView.setSize(view.getSize());
            	float[] pos = {view.getX(), view.getY()};
            	UINode node = view.getParentNode();
            	node.convertToWorldSpace(pos);
            	innerView.setPosition(pos[0], pos[1]);
            	dragLayer.addChild(innerView);
            	scaleFadeEffect.playEffect(innerView, view, execute);
            } else {
            	((ItemNode) view).playClickEffect(LauncherConfig.getHotseatIconClickEffect(activityContext), execute);
            }
            clickPending = true;
        }
    }

    /**
     * @param context
     * @param view
     * @param intent
     * @param cookie
     */
    protected void startActivityFor(Context context, UIView view, Intent intent, Object cookie) {
        // Subclasses can override this; the base hands the launch to StatisticsLogger with the
        // constant 3.
        StatisticsLogger.launchWithStatistics(context, intent, cookie, 3);
    }

    protected UIGestureAdapter createGestureAdapter() {
        return new UIGestureAdapter() {
            @Override
            public void onTap(UIInputEvent event, float x, float y, int tapCount, int button) {
                // A locked hotseat drops the tap and cancels other touch focus.
                if (BaseHotseat.this.isLocked()) {
                    BaseHotseat.this.cancelOtherTouchFocus(null);
                    return;
                }

                final UIView view = super.getView();
                final Context context = (Context) com.milarix.uiengine.Gdx.cntx.getActivityContext();
                if(view instanceof LauncherIconView) {
                	ItemInfo itemInfo = (((LauncherIconView)view).getItemInfo());
                	if(itemInfo instanceof AppShortcutInfo) {
                		AppShortcutInfo info = (AppShortcutInfo) itemInfo;
                		final Intent intent = info.intent;
                		launchItem(view, intent, info);
                		// A tap clears the newInstalled flag and the new-installed mark, keyed by the
                		// flattened component name.
                		info.newInstalled = false;
                		if (context != null && info.getComponentName() != null) {
                            LauncherConfig.removeNewInstalled(context, info.getComponentName().flattenToString());
                        }
                	} else if(itemInfo instanceof ShortcutItemInfo){
                		ShortcutItemInfo info = (ShortcutItemInfo) itemInfo;
                        final Intent intent = info.intent;
                        // add source bounds for hotseat item
                        float[] pos = { view.getX(), view.getY()};
                        // The source bounds are the icon's window-space rectangle: the origin
                        // comes from convertToWindowSpace and the size from the view.
                        pos = view.convertToWindowSpace(pos[0], pos[1]);
                        intent.setSourceBounds(new Rect((int)pos[0], (int)pos[1],
                                (int)pos[0] + (int)view.getWidth(), (int)pos[1] + (int)view.getHeight()));
                        if (info.getComponent() != null) {
                            // Items whose package isTargetPackage matches are not launched, yet
                            // their new-installed state is still cleared below.
                            if (!HotseatViewUtils.isTargetPackage(info.getComponent().getPackageName()
                                    .trim())) {
                                launchItem(view, intent, info);
                            }
                        } else {
                            launchItem(view, intent, info);
                        }
                        info.newInstalled = false;
                        if (context != null && info.getComponent() != null) {
                            LauncherConfig.removeNewInstalled(context, info.getComponent().flattenToString());
                        }
                        ShortcutItemInfo temp = (ShortcutItemInfo) itemInfo;
    					// For a target-package item the callback's onClear runs after the tap.
    					if(HotseatViewUtils.isTargetPackageItem(temp)  && callback != null) {
                            callback.onClear();
                        }
                	}
                } else if(view instanceof BaseFolderView) {
                	// The cast assumes folder views carry a UserFolderInfo. An opened folder
                	// is closed; a closed one is opened.
                	UserFolderInfo info = (UserFolderInfo) ((BaseFolderView)view).getItemInfo();
                    if (info.isOpened()) {
                        closeOpenFolder((BaseFolderView) view);
                    } else {
                        onFolderClick((BaseFolderView) view);
                    }
                }
            }
        };
    }

    protected boolean isDragging() {
        return false;
    }

    /**
     * Subclasses override this to lock the hotseat; only the tap handler checks it.
     */
    protected boolean isLocked() {
        return false;
    }

    /**
     *
     * @param info
     * @return
     */
    protected abstract LauncherIconView createAppIcon(ShortcutItemInfo info);

    /**
     *
     * @param folderInfo
     * @return
     */
    protected abstract BaseFolderView createFolderIcon(UserFolderInfo folderInfo);

    /**
     * Container for the hotseat items; wires touch handling and keeps the item list in sync.
     */
    public class ItemContainer extends UIView {
        @Override
        public void addChild(UINode node, int zOrder, String name) {
            // Detaching the node from any previous parent first lets it move here; ItemNodes then
            // get touch and the shared gestureAdapter.
            if (null != node.getParentNode()) {
                node.removeFromParent();
            }
            super.addChild(node, zOrder, name);
            if(node instanceof ItemNode){
                ((ItemNode)node).enableTouch();
                ((ItemNode)node).setOnGestureListener(gestureAdapter);
            }
        }

        @Override
        protected void detachChild(UINode node, boolean cleanup) {
            // This undoes the touch setup and also removes the node from items; the database entry
            // is left untouched.
            super.detachChild(node, cleanup);
            if (node instanceof ItemNode) {
            	ItemNode hsItemView = (ItemNode) node;
            	hsItemView.disableTouch();
            	hsItemView.setOnClickListener(null);
             }
            items.remove(node);
        }

        @Override
        public void removeAllChildren() {
            // Before clearing, the item info of each ItemNode child is deleted from the launcher
            // database through the application context, so removing all children also removes them
            // from storage.
            if (mChildren != null && mChildren.size() > 0) {
	            // update database.
	            for (UINode child : mChildren) {
	                if (child instanceof ItemNode) {
	                    ItemNode view = (ItemNode) child;
	                    if(com.milarix.uiengine.Gdx.cntx != null) {
	                    	Context context =  (Context) com.milarix.uiengine.Gdx.cntx.getApplicationContext();
	                        if (context != null)
	                            LauncherModel.deleteItemFromDatabase(context, view.getItemInfo());
	                    }
	                }
	            }
            }

            super.removeAllChildren();
        }
    }
}

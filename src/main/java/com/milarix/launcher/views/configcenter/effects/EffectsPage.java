/*
 * Shows effects as a scrollable grid of icon cells and applies the one that is tapped. Layout in
 * either orientation computes the grid rows, starts a background load once, and queues a placement
 * pass on the GL thread. EffectLoadTask reads effect models and composes icon bitmaps in the
 * background. It posts view creation to the GL thread, where each EffectsInfo is appended, and
 * then queues row counting, placement and onEffectsChanged. A tap selects a single cell, plays its
 * click effect and then stores and reports the effect id.
 */
package com.milarix.launcher.views.configcenter.effects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.LiveForegroundEmptyService;
import com.milarix.launcher.configcenter.ConfigCenterContainer;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;
import com.milarix.launcher.views.configcenter.ConfigCenterPrefs;
import com.milarix.launcher.views.configcenter.icon.IconMaskManager;
import com.milarix.launcherframework.utils.EffectLoader;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.springEffect.CellViewSpringPhys;
import com.milarix.uiengine.widgets.celllayout.UICellView;

import java.util.ArrayList;

public class EffectsPage extends ConfigCenterContainer {

	/**
	 * Receives list-ready and selection events, separate from the inherited ConfigCenterCallback
	 * held in callback.
	 */
	private EffectsCallback callback3;
	
    /**
     * Entries in load order, appended only inside GL-thread runnables.
     */
    private ArrayList<EffectsInfo> effects;
    /**
     * Set once and never cleared, so effects load at most once per page, even across repeated
     * layouts.
     */
    private boolean effectsLoading = false;
    /**
     * Held in raw form (-1, not its stored form) so it compares directly with
     * EffectsInfo.effectId.
     */
    private int selectedEffectId;
    private int effectsArrayId;

    private int rowCount2;           // effect_row_number（竖屏）
    private int landscapeRowCount; // landscape_effect_row_number（横屏）

    private int iconContentHeight;

    public EffectsPage(ConfigCenterCallback callback, EffectsCallback effectsCallback) {
        super(callback);
        callback3 = effectsCallback;
        // The saved workspace position overrides the callback's selection whenever an application
        // context exists.
        effectsArrayId = this.callback.getEffectsArrayId();
        selectedEffectId = this.callback.getSelectedEffect();
        if (null != Gdx.cntx) {
            Context context = (Context) Gdx.cntx.getApplicationContext();
            if (null != context) {
                selectedEffectId = WorkspacePreferences.getEffectsPosition(context, selectedEffectId);
            }
        }
        // 2147483646 is the stored form of effect id -1
        if (selectedEffectId == 2147483646) {
            selectedEffectId = -1;
        }

        effects = new ArrayList<EffectsInfo>();
    }

    @Override
    protected void loadStyle(XmlReader.Element configInfo, boolean portrait) {
        super.loadStyle(configInfo, portrait);

        // Effects Style
        cellWidth = configInfo.getIntAttribute("effect_item_width", 230);
        cellHeight = configInfo.getIntAttribute("effect_item_height", 320);
        marginTop = configInfo.getIntAttribute("effect_margin_top", -1);
        landscapeMarginTop = configInfo.getIntAttribute("landscape_effect_margin_top", -1);
        marginBottom = configInfo.getIntAttribute("effect_margin_bottom", -1);
        landscapeMarginBottom = configInfo.getIntAttribute("landscape_effect_margin_bottom", -1);
        // The row counts have no default, so the libGDX reader throws when these attributes are
        // missing.
        rowCount2 = configInfo.getIntAttribute("effect_row_number");
        landscapeRowCount = configInfo.getIntAttribute("landscape_effect_row_number");
        iconWidth = configInfo.getIntAttribute("icon_width", 96);
        iconHeight = configInfo.getIntAttribute("icon_height", 96);
        textSize = configInfo.getFloatAttribute("icon_text_size", 51.0F);
        textColor = configInfo.getAttribute("icon_text_color", null);
        iconTextMargin = configInfo.getIntAttribute("icon_text_margin", 0);
        selectedWidth = configInfo.getIntAttribute("item_selected_width", 68);
        selectedHeight = configInfo.getIntAttribute("item_selected_height", 68);

        Paint pt = new Paint();
        pt.setTextSize(textSize);
        Paint.FontMetricsInt fm = pt.getFontMetricsInt();

        // Text line height is the font's ascent-to-descent span plus an offset from the ui.engine
        // preferences, default 5. Example: ascent -47 and descent 12 give 59 + 5 = 64, and with
        // the 96 icon and zero margin iconContentHeight is 160.
        int configOffset = Gdx.app.getPreferences("ui.engine")
                .getInteger("font.offset", 5);
        int k = (int)(Math.ceil(fm.descent - fm.ascent) + configOffset);
        int textViewHeight = k * 1;
        textAreaWidth = cellWidth;
        iconContentHeight = iconHeight + textViewHeight + iconTextMargin;

        // Icon and text are centered as one block; in the default 230 by 320 cell, positionX =
        // (230 - 96) / 2 = 67 and positionY = (320 - 160) / 2 = 80.
        int positionX = (cellWidth - iconWidth) / 2;
        int positionY = (cellHeight - iconContentHeight) / 2;
        if (null == iconRect) {
            iconRect = new IntRect(positionX, positionY, iconWidth, iconHeight);
        } else {
            iconRect.setBounds(positionX, positionY, iconWidth, iconHeight);
        }

        // The text area spans the full cell width, so x is 0, and it starts below the icon, at 80
        // + 96 + 0 = 176 in the example.
        positionX = (cellWidth - textAreaWidth) / 2;
        positionY = positionY + iconHeight + iconTextMargin;
        if (null == textRect) {
            textRect = new IntRect(positionX, positionY, textAreaWidth, textViewHeight);
        } else {
            textRect.setBounds(positionX, positionY, textAreaWidth, textViewHeight);
        }
    }


    @Override
    public void layoutPortrait(int containerWidth, int containerHeight,
                                int width2, int height2, XmlReader.Element configInfo) {
        super.layoutPortrait(containerWidth, containerHeight, width2, height2, configInfo);
        // Only the row count comes from style here; the resulting cellCountY becomes countY and
        // columns, the rows per column that placement divides by.
        layoutAttributes = createLayoutAttributes(-1, rowCount2, portraitWidth, portraitContentHeight, cellWidth, cellHeight, marginTop, marginBottom, marginH, gapH);
        countY = layoutAttributes.cellCountY;
        columns = countY;
        // The first layout starts loading; the pass posted below places whatever effects have
        // arrived, and finishLoading queues another pass later.
        startLoadingEffects();

        if (null != Gdx.cntx) {
            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                @Override
                public void run() {
                    // The page may be disposed before the GL thread runs this, in which case the
                    // pass is skipped.
                    if (!isDisposed()) {
                        updateRowCount();
                        placeEffectViews();
                    }
                }
            });
        }
    }

    @Override
    public void layoutLandscape(int width, int height,
                                int containerWidth, int containerHeight, XmlReader.Element configInfo) {
        super.layoutLandscape(width, height, containerWidth, containerHeight, configInfo);
        layoutAttributes = createLayoutAttributes(-1, landscapeRowCount, landscapeWidth, landscapeContentHeight, cellWidth, cellHeight, landscapeMarginTop, landscapeMarginBottom, marginH, gapH);
        countY = layoutAttributes.cellCountY;
        columns = countY;
        startLoadingEffects();

        if (null != Gdx.cntx) {
            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (!isDisposed()) {
                        updateRowCount();
                        placeEffectViews();
                    }
                }
            });
        }
    }

    @Override
    public void buildContent() {
        // Spring physics are built only while the page is visible from the root; otherwise any
        // existing spring is destroyed.
        if (isVisibleFromRoot()) {
            ArrayList<UICellView> cells = new ArrayList<UICellView>();
            for (EffectsInfo info : effects) {
                if (null != info.itemView) {
                    cells.add(info.itemView);
                }
            }

            springPhysics = new CellViewSpringPhys(cells, false, true, getWidth(), layoutAttributes.height,
                    cellWidth, cellHeight, countY, countX, getVisibleNumber(), getColumns(), layoutAttributes.paddingLeft, layoutAttributes.paddingTop
            		, layoutAttributes.widthGap, layoutAttributes.heightGap);

            if (springScroll != null) {
                springScroll.setSpringPhys(springPhysics);
            }
        } else {
            destroySpring();
        }
    }

    /**
     * Places effects column by column: with 2 rows, items 0, 1 and 2 get cells (0,1), (0,0) and
     * (1,1). A view is first removed from any earlier parent so a repeated pass does not add it
     * twice. The spring is rebuilt afterwards because its cells and counts changed.
     */
    public void placeEffectViews() {

        int size = effects.size();
        for (int i = 0; i < size; i++) {
            int x = i / layoutAttributes.cellCountY;
            int y = layoutAttributes.cellCountY - 1 - i % layoutAttributes.cellCountY;

            EffectsInfo item = effects.get(i);
            if (item != null && item.itemView != null) {
                if (item.itemView.getParentNode() != null) {
                    item.itemView.removeFromParent();
                }
                item.itemView.mCellX = x;
                item.itemView.mCellY = y;

                cellLayout.addViewToCellLayout(item.itemView, -1, item.title, true);
                item.itemView.setOnGestureListener(itemTapListener);

                springScroll.refreshLayout();
            }
        }
        destroySpring();
        buildContent();
    }

    private void startLoadingEffects() {

        if (!effectsLoading) {
            effectsLoading = true;
            new EffectLoadTask(new EffectItemFactory()).execute();
        }
    }

    /**
     * Columns are a ceiling division of the effect count by the rows: 7 effects in 3 rows give 6 /
     * 3 + 1 = 3. With no effects, Java's truncating -1 / 3 is 0, so the result is 1.
     */
    private void updateRowCount() {
        int count = effects.size();
        countX = (count - 1) / layoutAttributes.cellCountY + 1;

        updateLayoutSize();
    }

    protected final UIGestureAdapter itemTapListener = new UIGestureAdapter() {

        @Override
        public void onTap(UIInputEvent event, float x, float y, int count, int button) {

            super.onTap(event, x, y, count, button);


            if(Gdx.cntx != null) {
                Context context = (Context) Gdx.cntx.getApplicationContext();

                // The listener actor is the tapped view; onItemClick hears every tap, before the
                // type check.
                UIView v = (UIView) event.getListenerActor();
                callback.onItemClick(v, null);
                if (v instanceof SettingsIconView) {
                    final SettingsIconView imageView = (SettingsIconView) v;
                    if (null != imageView) {
                        // Clearing every cell first leaves exactly one selected. applyEffect is
                        // handed to playClickEffect as its completion runnable, with the effect
                        // type read from preferences.
                        clearSelections();
                        imageView.setSelected(true);

                        Runnable back = new Runnable() {
                            @Override
                            public void run() {
                                applyEffect(imageView);
                            }
                        };
                        imageView.playClickEffect(ConfigCenterPrefs.getClickEffectType(context),back);
                    }
                }
            }

        }
    };
    
    /**
     * The id reaches the preview preference and onEffectChanged in stored form, while
     * onEffectSelected gets the info with its raw id.
     */
    private void applyEffect(SettingsIconView imageView) {
        ItemInfo itemInfo = imageView.getItemInfo();
        if (itemInfo instanceof EffectsInfo) {
            EffectsInfo info = (EffectsInfo) itemInfo;
            int effectId = info.effectId;
            // effect id -1 is stored as 2147483646
            if (effectId == -1) {
                effectId = 2147483646;
            }

            if(Gdx.cntx != null) {
                Context ctx = (Context) Gdx.cntx.getApplicationContext();
                WorkspacePreferences.setPreviewEffectsPosition(ctx, effectId);
            }

            if (null != callback) {
                callback.onEffectChanged(effectId);
            }
            
            if (null != callback3) {
            	callback3.onEffectSelected(info);
            }
        }
    }

    private void clearSelections() {
        for (EffectsInfo info : effects) {
            if (null != info.itemView) {
                info.itemView.deselect();
            }
        }
    }


    /**
     * onPreExecute and onPostExecute run on the main thread and wrap the load with starting and
     * stopping LiveForegroundEmptyService.
     */
    private class EffectLoadTask extends AsyncTask<Void, Void, Void> {

        private EffectItemFactory itemBuilder;

        EffectLoadTask(EffectItemFactory builder) {
            itemBuilder = builder;
        }

        @Override
        protected void onPreExecute() {
            Context context = null;
            if (null != Gdx.cntx) {
                context = (Context) Gdx.cntx.getApplicationContext();
            }

            if (context != null) {
                context.startService(new Intent(context, LiveForegroundEmptyService.class));
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Context context = null;
            if (null != Gdx.cntx) {
                context = (Context) Gdx.cntx.getApplicationContext();
            }

            if (context != null) {
                // Runs off the main thread: each model fills an EffectsInfo, and buildEffectItem
                // composes its bitmap here before posting view creation to the GL thread.
                ArrayList<EffectLoader.EffectModel> list = EffectLoader.getEffects(context, effectsArrayId);

                ArrayList<Integer> ids = new ArrayList<Integer>();

                for (int i = 0; i < list.size(); i++) {
                    EffectsInfo info = new EffectsInfo();
                    info.iconPath = list.get(i).getName();
                    info.title = list.get(i).getTitle();
                    info.category = list.get(i).getTitleResId();
                    int id = list.get(i).getId();
                    // Id -1 stays on the info but is left out of the ids passed to
                    // onEffectIdsLoaded. That call happens on this background thread, and only if
                    // some other id exists.
                    if (id != -1) {
                    	ids.add(id);
                    }
                    info.effectId = id;
                    itemBuilder.buildEffectItem(info, i);
                }
                
                if (ids.size() > 0 && callback != null) {
                	int[] effectIds = new int[ids.size()];
                	for (int i = 0; i < ids.size(); i++) {
                		effectIds[i] = ids.get(i);
                	}
                	callback.onEffectIdsLoaded(effectIds);
                }

                // Runs after every item was handed to the factory, so its GL runnable is posted
                // after all item runnables. Without a context, neither the items nor this step
                // run.
                itemBuilder.finishLoading();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void arg0) {

            Context context = null;
            if (null != Gdx.cntx) {
                context = (Context) Gdx.cntx.getApplicationContext();
            }

            if (context != null) {
                context.stopService(new Intent(context, LiveForegroundEmptyService.class));
            }
        }
    }

    private class EffectItemFactory {

        public EffectItemFactory() {

        }

        public void buildEffectItem(final EffectsInfo info, final int index) {

            Bitmap effectIcon = null;
            Bitmap effectBitmap = resourcesAdapter.loadBitmap(info.iconPath);

            Bitmap finalBitmap = IconMaskManager.getInstance().composeIcon(effectIcon, cellWidth, cellHeight,
                    effectBitmap, iconWidth, iconHeight, iconContentHeight);
            if (effectBitmap != null) {
                // The source bitmap is recycled right after composing; only finalBitmap is used
                // later, for the texture.
                effectBitmap.recycle();
            }
            if (null != Gdx.cntx) {
                Gdx.cntx.runOnGLThreadSafely(new Runnable() {

                    @Override
                    public void run() {
                        // A disposed page drops the item: no view is built and nothing is added to
                        // effects.
                        if (isDisposed()) {
                            return;
                        }
                        Texture texture = ResourceManager.getInstance().toTexture(info.iconPath, finalBitmap);

                        SettingsIconView targetView = new SettingsIconView(texture, info.title, cellWidth,
                                cellHeight, textAreaWidth, iconContentHeight, iconRect, textRect, null, textSize, textColor,
                                selectedWidth, selectedHeight);
                        targetView.setItemInfo(info);
                        targetView.enableTouch();
                        targetView.setTag(index);
                        info.itemView = targetView;
                        // Comparing raw ids lets the -1 effect be preselected, because the
                        // constructor turned its stored form back into -1. callback3 hears of each
                        // preselected effect as it is created.
                        if (info.effectId == selectedEffectId) {
                            if (null != callback3) {
                            	callback3.onEffectSelected(info);
                            }
                            info.itemView.setSelected(true);
                        }
                        // Appended only after its view exists, so entries enter the list with
                        // itemView set.
                        effects.add(info);
                    }
                });
            }
        }

        /**
         * Posts a GL runnable that itself posts the final pass, so row counting, placement and
         * onEffectsChanged run in a second GL callback. The outer level checks the context again,
         * and the inner level checks that the page is not disposed.
         */
        public void finishLoading() {

            if (null != Gdx.cntx) {
                Gdx.cntx.runOnGLThreadSafely(new Runnable() {

                    @Override
                    public void run() {
                        if (null != Gdx.cntx) {
                            Gdx.cntx.runOnGLThreadSafely(new Runnable() {

                                @Override
                                public void run() {
                                    if (!isDisposed()) {
                                        updateRowCount();
                                        placeEffectViews();
                                        if (callback3 != null) {
                                        	callback3.onEffectsChanged();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

}

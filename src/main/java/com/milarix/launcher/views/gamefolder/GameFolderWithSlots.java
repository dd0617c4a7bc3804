/*
 * A game folder whose recommendation area is a slot-machine view. Clicking a recommended icon adds
 * that app to the folder and opens the gallery from the icon's screen position. When the slot's
 * joystick animation stops, a background thread registers the ad callback with the live SDK. The
 * callback wraps each returned AppData in a RecommendItemInfo and passes it, with a shared
 * RecommendBatch, to loadRecommendImage. Once the batch has received its full count, binding runs
 * on the GL thread, and the reels roll if the folder is open.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.Context;
import android.util.Log;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderListener;

import java.util.ArrayList;
import java.util.List;

public class GameFolderWithSlots extends GameFolder {

    public GameFolderWithSlots(BaseFolderView folderIcon) {
        super(folderIcon);
    }

    @Override
    protected void createRecommendView(XmlReader.Element themeConfig) {
        // The SlotFolder is anchored near its bottom-centre and placed at half the folder width,
        // at the themed recommend_view_y height.
        recommendView = new SlotFolder(themeConfig, getUserFolderInfo());
        recommendView.setAnchorPoint(0.5f, 0.1f);
        recommendViewY = themeConfig.getFloat("recommend_view_y");
        recommendView.setPosition(getWidth() / 2, recommendViewY);
        addChild(recommendView);

        recommendView.setItemClickListener(new RecommendView.ItemClickListener() {

            @Override
            public void onItemClick(RecommendIconView itemView) {
                RecommendItemInfo mInfo = (RecommendItemInfo) itemView.getItemInfo();

                if (Gdx.cntx != null) {
                    Context context = (Context) Gdx.cntx.getApplicationContext();
                    // The app is added only when there is an engine context; the gallery below
                    // opens either way.
                    LiveSdkHelper.addAppToFolder(context, getUserFolderInfo().id, mInfo.getAppInfo());
                }

                float[] pos = new float[] { itemView.getX(), itemView.getY() };
                // The icon's coordinates are relative to its parent, so they are converted in
                // place to world space before the gallery uses them.
                itemView.getParentNode().convertToWorldSpace(pos);
                showGallery(pos, itemView.getSize(), itemView.getItemInfo());
            }
        });

        ((SlotFolder) recommendView).setStopListener(new SlotFolder.JoystickStopListener() {
            @Override
            public void onJoystickStop(JoystickView view) {
                // Registration runs off the calling thread; results come back through
                // advertisementCallback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (Gdx.cntx != null) {
                            Context context = (Context) Gdx.cntx.getApplicationContext();
                            LiveSdkHelper.registerGameFolderListener(context, (GameFolderListener) advertisementCallback);
                        }
                    }
                }).start();
            }
        });
        recommendView.setVisible(false);
    }

    public void bindJoystickRecommendIcons(ArrayList<ItemInfo> infos) {
        Log.d("GameFolderWithSlots", "bindJoystickRecommendIcon()");
        // Touch is turned off and the old items are hidden while the new generation is swapped in.
        // SlotFolder turns touch back on when its reels stop.
        recommendView.disableTouch();
        recommendView.hideItems();

        ArrayList<RecommendIconView> recommendItems = new ArrayList<RecommendIconView>();
        for (ItemInfo info : infos) {
            // Only RecommendItemInfo entries get an icon view; other ItemInfo types are skipped.
            if (info instanceof RecommendItemInfo) {
                RecommendIconView itemView = (RecommendIconView) createIconView(info);
                recommendItems.add(itemView);
            }
        }
        // Sets the back sprite's X rotation to 90 before the new items are handed to the slot
        // view, which keeps the previous ones for its reels.
        recommendView.getBackSprite().setToRotationXVisual3D(90);
        recommendView.setRecommendItems(recommendItems);
    }

    private DefaultListener advertisementCallback = new DefaultListener() {
        @Override
        public void onError() {
            Log.d("GameFolderWithSlots", "onErr()");
        }

        @Override
        public void onGameAdsLoaded(List<AppData> list) {
            Log.d("GameFolderWithSlots", "getAdvertisementListSucc()");

            // A null or empty list leaves the current recommendations untouched.
            if (list == null || list.size() == 0) {
                Log.d("GameFolderWithSlots", "getAdvertisementListSucc--数据不符合要求");
                return;
            }

            // The batch is sized to the list, so binding waits until one RecommendItemInfo per
            // AppData has been added.
            advertisement = new RecommendBatch(list.size());
            // 保存从Livesdk中获取的信息
            for (AppData data : list) {
                RecommendItemInfo appInfo = new RecommendItemInfo(data);
                loadRecommendImage(appInfo, data, advertisement);
            }
        }

    };

    public class RecommendBatch extends GameFolder.RecommendBatch {
        public RecommendBatch(int count) {
            super(count);
        }

        /**
         * Synchronized so that concurrent callers update infos and received consistently. With a
         * batch of 3, the first two calls only store their item. The third reaches count and
         * schedules the bind.
         */
        @Override
        synchronized void addRecommendInfo(RecommendItemInfo recommendInfo) {
            infos.add(recommendInfo);
            received++;
            if (received < count) {
                return;
            }

            if (Gdx.cntx != null) {
                Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        // The batch can complete after the folder has been disposed; in that case
                        // its results are dropped.
                        if (GameFolderWithSlots.this.isDisposed())
                            return;

                        bindJoystickRecommendIcons(infos);
                        bindGalleryItems(infos);

                        UserFolderInfo info = getUserFolderInfo();

                        // Reels roll only if the folder is open right now. A closed folder just
                        // gets the new items bound, without animation.
                        if (info != null && info.isOpened()) {
                            ((SlotFolder) recommendView).startReelRoll();
                        }
                    }
                });
            }
        }
    }

}

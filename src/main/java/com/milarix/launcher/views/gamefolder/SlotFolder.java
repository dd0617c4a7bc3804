/*
 * A slot-machine recommendation view. Each time the recommended apps change, one reel per slot
 * scrolls from the old app's snapshot, through the others in random order, to the new app. A
 * clipping view masks the reels. A joystick placed relative to the back board triggers a data
 * reload, and a MediaPlayer plays the roll sound. On the first open the view waits, pulls the
 * joystick and then notifies the stop listener. In GameFolderWithSlots that listener registers the
 * ad callback, whose results reach setRecommendItems and startReelRoll. Two item generations,
 * previous and current, are kept because each reel needs both. Touch is disabled while the reels
 * or the first-open sequence run.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher3.changhong.R;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseInOutAction;
import com.milarix.uiengine.actions.interval.UIFadeInAction;
import com.milarix.uiengine.actions.interval.UIMoveByAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.events.UIClickListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIRenderTexture;
import com.milarix.uiengine.nodes.UIView;

import java.util.ArrayList;
import java.util.Random;

public class SlotFolder extends RecommendView {
    /**
     * Theme keys, read once in the constructor. The getFloat calls have no defaults, so each key
     * must be present in the config.
     */
    private static String bottomBoardHeightKey = "game_bottom_board_height";
    private static String joystickXOffsetKey = "joystick_x_offset";
    private static String joystickYOffsetKey = "joystick_y_offset";
    private static String reelMaskYOffsetKey = "reelmask_y_offset";

    private float joystickXOffset;
    private float joystickYOffset;
    private float reelMaskYOffset;
    private float bottomBoardHeight;

    private UIView clipView;

    /**
     * Seeded from the clock. It orders the middle of each reel and picks each reel's easing rate.
     */
    private Random random = new Random(System.currentTimeMillis());
    /**
     * The generation shown before the current one. Each reel starts on the item at its own index
     * in this list.
     */
    private ArrayList<RecommendIconView> previousItems;
    private MediaPlayer rollSound;
    /**
     * Set once the first open's delay ends, so only the first open plays the joystick sequence.
     */
    private boolean hasMovedIn;

    private JoystickView joystickView;
    private JoystickStopListener stopListener;

    public SlotFolder(XmlReader.Element themeConfig, UserFolderInfo info) {
        super(themeConfig, info);

        float boardHeight = themeConfig.getFloat(bottomBoardHeightKey);
        joystickXOffset = themeConfig.getFloat(joystickXOffsetKey);
        joystickYOffset = themeConfig.getFloat(joystickYOffsetKey);
        reelMaskYOffset = themeConfig.getFloat(reelMaskYOffsetKey);
        bottomBoardHeight = boardHeight;

        // Order matters here. The clip view takes the current size, and the joystick reads the
        // back sprite's position.
        initClipView();
        initJoystick();
        initRollSound();
    }

    public void setStopListener(JoystickStopListener l) {
        stopListener = l;
    }

    @Override
    public void setSizeAndRelayout(int width, int height) {
        super.setSizeAndRelayout(width, height);
        // The clip view and its clipping rectangle are sized at construction, so each relayout
        // must update them too.
        if(clipView != null) {
            clipView.setSize(getWidth(), getHeight());
            clipView.setClippingToBounds(true);
            clipView.setClippingRect(0, reelMaskYOffset, getWidth(), getHeight());
        }

        UINode backBoard = getBackSprite();
        if(backBoard != null && joystickView != null) {
            // Centred on the back board, minus joystickXOffset in x and joystickYOffset in y.
            joystickView.setPosition(backBoard.getX() + backBoard.getWidth() / 2.0f - joystickXOffset, backBoard.getY() - joystickYOffset);
        }
    }

    @Override
    public void setRecommendItems(ArrayList<RecommendIconView> items) {
        // Three generations rotate. After calls with A, B and C, recommendItems is C,
        // previousItems is B and A is out of date. Views in A that are in neither B nor C are
        // disposed.
        ArrayList<RecommendIconView> outOfdateRecommendItemViews = previousItems;

        previousItems = recommendItems;
        recommendItems = items;

        layoutItems();
        // Old views are detached but left visible, since createReels renders them into snapshots.
        if (previousItems != null) {
            for (RecommendIconView recommendItemView : previousItems) {
                recommendItemView.setVisible(true);
                recommendItemView.stopAllActions();
                recommendItemView.removeFromParent();
            }
        }

        if (outOfdateRecommendItemViews != null) {
            // Removing views that are still in use keeps a view shared across generations from
            // being disposed.
            outOfdateRecommendItemViews.removeAll(recommendItems);
            outOfdateRecommendItemViews.removeAll(previousItems);

            for (RecommendIconView recommendItemView : outOfdateRecommendItemViews) {
                if (!recommendItemView.isDisposed()) {
                    recommendItemView.stopAllActions();
                    recommendItemView.removeFromParent();
                    recommendItemView.dispose();
                }
            }
            outOfdateRecommendItemViews.clear();
        }
    }

    @Override
    public void playOpenAnimation(final Runnable animationCompleteCallback) {
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                // The delay and joystick pull run only on the first open. Later opens just restore
                // touch.
                if (hasMovedIn) {
                    enableTouch();
                    if (joystickView != null)
                        joystickView.enableTouch();
                }
                // reel roll in
                else {
                    disableTouch();
                    if (joystickView != null)
                        joystickView.disableTouch();

                    // A move by (0, 0) over 1.5 s leaves the clip view in place, so the action
                    // works as a delay before the joystick pull.
                    UIMoveByAction moveByAction = UIMoveByAction.obtain(1.5f, 0, 0);
                    moveByAction.addListener(new UIAction.UIActionAdapter() {
                        @Override
                        public void onActionStop(UIAction action) {
                            if (Gdx.cntx != null) {
                                // The follow-up is posted to the GL thread and skipped if the view
                                // has been disposed by then.
                                Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SlotFolder.this.isDisposed()) {
                                            return;
                                        }

                                        joystickView.animateJoystick(new UIAction.UIActionAdapter() {
                                            @Override
                                            public void onActionStop(UIAction action) {
                                                // After the pull, touch returns to the joystick
                                                // first. Then the stop listener is called, then the
                                                // caller's callback, and finally this view's touch
                                                // is restored.
                                                joystickView.enableTouch();

                                                if (stopListener != null)
                                                    stopListener.onJoystickStop(joystickView);

                                                if (animationCompleteCallback != null)
                                                    animationCompleteCallback.run();

                                                enableTouch();
                                            }
                                        });
                                    }
                                });
                            }
                            // Set even when Gdx.cntx is null, so no later open retries the
                            // sequence.
                            hasMovedIn = true;
                        }
                    });
                    clipView.stopAllActions();
                    clipView.runAction(moveByAction);
                }
            }
        };

        super.playOpenAnimation(callback);
    }

    @Override
    public void fadeInItems() {
        super.fadeInItems();

        // The joystick stays hidden from construction until the items fade in.
        joystickView.setVisible(true);

        UIFadeInAction fadeAction = UIFadeInAction.obtain(0.3f);
        fadeAction.addListener(new UIAction.UIActionAdapter() {
            @Override
            public void onActionStop(UIAction action) {
                // Forces full opacity once the 0.3 s fade ends.
                joystickView.setOpacity(1.0f);
            }
        });
        joystickView.stopAllActions();
        joystickView.runAction(fadeAction);
    }

    @Override
    public void dispose() {
        // Both item generations are stopped, detached and disposed, skipping any already disposed.
        // The roll sound player is then released before the base view is disposed.
        if (recommendItems != null) {
            for (RecommendIconView recommendItemView : recommendItems) {
                if (!recommendItemView.isDisposed()) {
                    recommendItemView.stopAllActions();
                    recommendItemView.removeFromParent();
                    recommendItemView.dispose();
                }
            }
            recommendItems.clear();
        }
        recommendItems = null;

        if (previousItems != null) {
            for (RecommendIconView recommendItemView : previousItems) {
                if (!recommendItemView.isDisposed()) {
                    recommendItemView.stopAllActions();
                    recommendItemView.removeFromParent();
                    recommendItemView.dispose();
                }
            }
            previousItems.clear();
        }
        previousItems = null;

        if (rollSound != null) {
            rollSound.release();
            rollSound = null;
        }

        super.dispose();
    }

    public void initClipView() {
        clipView = new UIView();
        // The third position value is -bottomBoardHeight / 3. Reels created later are added as
        // children of this view.
        clipView.setPosition(0, 0, -bottomBoardHeight / 3);
        clipView.setSize(getWidth(), getHeight());
        clipView.setClippingToBounds(true);
        // Reels are drawn only inside a rectangle of the view's size that starts at y =
        // reelMaskYOffset.
        clipView.setClippingRect(0, reelMaskYOffset, getWidth(), getHeight());
        addChild(clipView);
    }

    private void initJoystick() {
        joystickView = new JoystickView();
        UINode backBoard = getBackSprite();
        // Same placement as in setSizeAndRelayout, with a z order one below the back board's.
        joystickView.setPosition(backBoard.getX() + backBoard.getWidth() / 2.0f - joystickXOffset, backBoard.getY() - joystickYOffset);
        joystickView.setZOrder(backBoard.getZOrder() - 1);
        addChild(joystickView);

        joystickView.setOnClickListener(new UIClickListener() {
            @Override
            public void onClick(UIView v, UIInputEvent event) {
                // Clicks are ignored entirely while Gdx.cntx is null.
                if (Gdx.cntx != null) {
                    Context context = (Context) Gdx.cntx.getApplicationContext();
                    if (context != null) {
                        // Each pull asks the live SDK to reload. The stop listener, called after
                        // the animation, then lets GameFolderWithSlots register its ad callback.
                        LiveSdkHelper.reloadData(context);
                    }

                    // Touch stays off during the animation, so repeated clicks cannot restart it.
                    joystickView.disableTouch();

                    joystickView.animateJoystick(new UIAction.UIActionAdapter() {
                        @Override
                        public void onActionStop(UIAction action) {
                            if(stopListener != null)
                                stopListener.onJoystickStop(joystickView);
                            
                            joystickView.enableTouch();
                        }
                    });
                }
            }
        });

        // Made visible by fadeInItems.
        joystickView.setVisible(false);
    }

    private void initRollSound() {
		if (Gdx.cntx != null) {
			Context context = (Context) Gdx.cntx.getApplicationContext();
            if (context != null) {
                // Any failure while loading or preparing the sound leaves rollSound null. Every
                // use checks for null, so the reels then roll silently.
                AssetFileDescriptor fd = context.getResources().openRawResourceFd(R.raw.reelroll);
                try {
                    rollSound = new MediaPlayer();
                    rollSound.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    fd.close();
                    // Prepared synchronously, so start() can be called as soon as a roll begins.
                    rollSound.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    rollSound = null;
                }
            }
		}
    }

    public void startReelRoll() {
        // Each reel needs an old item to start on and a new one to stop on. Without both
        // generations, nothing rolls.
        if (previousItems == null || recommendItems == null) {
            return;
        }

        ArrayList<SnapshotStackView> reels = createReels();
        runReels(reels);
    }

    protected ArrayList<SnapshotStackView> createReels() {
        Log.i("cymtest", "CreateSlots");
        ArrayList<SnapshotStackView> reels = new ArrayList<SnapshotStackView>();
        // One reel per current item. Each strip holds totalDataSize snapshots: the previous item
        // at this index first, then the rest in random order, then the current item at this index.
        int reelCount = recommendItems.size();
        ArrayList<RecommendIconView> allDatas = new ArrayList<RecommendIconView>();
        allDatas.addAll(previousItems);
        allDatas.addAll(recommendItems);

        int totalDataSize = allDatas.size();
        ArrayList<UINode> reelDatas = new ArrayList<UINode>();
        ArrayList<RecommendIconView> reelAllDatas = new ArrayList<RecommendIconView>();

        // Removes any reels left over from an earlier roll.
        clipView.removeAllChildren();

        // create reels and add items
        for (int index = 0; index < reelCount; index++) {
            reelDatas.clear();
            // reelAllDatas needs no clearing. Each pass removes two items plus totalDataSize - 2
            // random ones, which empties it.
            reelAllDatas.addAll(allDatas);

            RecommendIconView lastData = reelAllDatas.remove(index);
            // Example with previous P0..P2 and current C0..C2. For index 1, removing P1 leaves P0,
            // P2, C0, C1, C2, and position is 5 - 3 + 1 = 3, which is C1. When previous has at
            // least reelCount items, this picks the current item at the same index.
            int position = reelAllDatas.size() - recommendItems.size() + index;
            if (position >= reelAllDatas.size()) {
                position = reelAllDatas.size() - 1;
            }

            RecommendIconView currentData = reelAllDatas.remove(position);
            reelDatas.add(snapshotItem(lastData));

            for (int j = 0; j < totalDataSize - 2; j++) {
                reelDatas.add(snapshotItem(reelAllDatas.remove(random.nextInt(reelAllDatas.size()))));
            }

            reelDatas.add(snapshotItem(currentData));

            RecommendIconView itemView = recommendItems.get(index);

            // Each reel is as wide as the icon it covers.
            SnapshotStackView reel = new SnapshotStackView(reelDatas, itemView.getWidth(), 50f);

            reel.ignoreAnchorPointForPosition(false);
            reel.setAnchorPoint(0f, 0f);
            // With a zero anchor, the reel's corner sits half an icon left of and below the icon's
            // position.
            reel.setPosition(itemView.getX() - itemView.getWidth() / 2.0f, itemView.getY() - itemView.getHeight() / 2.0f);

            reels.add(reel);
            clipView.addChild(reel);
        }
        return reels;
    }

    private void runReels(ArrayList<SnapshotStackView> reels) {
        // The joystick stays disabled until the reel with the highest index stops.
        joystickView.disableTouch();
        int reelCount = reels.size();

        for (int i = 0; i < reelCount; i++) {
            SnapshotStackView reel = reels.get(i);

            final int seq = i;
            // Each reel slides by getLastSnapshotY() in y over 2 s. The easing rate is random from
            // 3 to 8 (nextInt(6) + 3), so the reels share a duration but not their motion.
            UIMoveToAction action = UIMoveToAction.obtainMoveTo(2f, reel.getX(), reel.getY() - reel.getLastSnapshotY());
            UIEaseInOutAction easeAction = UIEaseInOutAction.obtain(action, random.nextInt(6) + 3);
            easeAction.addListener(new UIAction.UIActionAdapter() {

                @Override
                public void onActionStart(UIAction action) {
                	// The first reel to start begins the sound; the others find it already
                	// playing.
                	if (rollSound != null && !rollSound.isPlaying()) {
                		rollSound.start();
                	}

                }

                @Override
                public void onActionStop(UIAction action) {
                	Log.i("fyh", "onActionStop");
                    // All reels run for 2 s, so the reel with the highest index handles the end.
                    // Touch comes back, and the sound is paused and rewound to 0 for the next
                    // roll.
                    if (seq == reelCount - 1) {
                        enableTouch();
                        joystickView.enableTouch();
                        
                        if (rollSound != null && rollSound.isPlaying()) {
                        	rollSound.pause();
                        	rollSound.seekTo(0);
                        }

                        if (Gdx.cntx != null) {
                            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    // On the GL thread, the real icons are shown again and the
                                    // reel views are detached and disposed.
                                    if (SlotFolder.this.isDisposed()) return;

                                    for(RecommendIconView iconView : recommendItems) {
                                    iconView.setVisible(true);
                                }

                                    for (SnapshotStackView stackView : reels) {
                                        stackView.setVisible(false);
                                        stackView.removeFromParent();
                                        stackView.dispose();
                                    }
                                }
                            });
                        }
                    }
                }
            });

            reel.stopAllActions();
            reel.runAction(easeAction);
        }
    }

    // renders the item view into a texture, with its icon hidden
    private UINode snapshotItem(RecommendIconView itemView) {
        // The visibility and depth are saved so they can be restored after the render.
        boolean visible = itemView.isVisible();
        float depth = itemView.getZ();

        // The view is forced visible so that a hidden view still renders, and its depth is zeroed
        // for the render.
        itemView.setVisible(true);
        itemView.setZ(0);
        itemView.setIconVisible(false);

        UIRenderTexture renderTexture = new UIRenderTexture(itemView);

        itemView.setVisible(visible);
        itemView.setIconVisible(true);
        itemView.setZ(depth);
        return renderTexture;
    }

    /**
     * Called after each joystick animation, both after a click and after the first open's
     * sequence.
     */
    public interface JoystickStopListener {
        void onJoystickStop(JoystickView view);
    }

    ;
}

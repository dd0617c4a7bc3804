/*
 * Shows an Android app widget in the scene graph as a textured sprite and forwards scene touches
 * to the widget's host view. Pixels arrive through setPixmap, which either uploads into the
 * current texture or builds a new one sized to the pixmap. A redraw of the host view is queued on
 * the Android UI thread on the first visit without a texture and on each resume. Touch callbacks
 * rebuild MotionEvents in local coordinates with Y flipped, and dispatchToHost posts them to the
 * UI thread. The touch fields are shared across callbacks and cleared by resetTouchState, and an
 * active widgetCallback stops all forwarding.
 */
package com.milarix.launcherframework.nodes;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherWidgetHostView;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Vector2;
import com.milarix.launcherframework.notification.VerticalTouchNotifier;
import com.milarix.launcherframework.views.widget.Activatable;
import com.milarix.uiengine.events.UIGestureListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.graphics.UIPixmapTextureData;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;

public class AppWidgetNode extends ItemNode implements UIGestureListener {
    /**
     * Cleared after the first redraw request from visit, so visit queues at most one; onResume
     * still queues one every time.
     */
    private boolean needsWidgetLoad = true;
    public boolean pressed = false;
    /**
     * Uptime of the ACTION_DOWN, reused as the down time of every later event so the host view
     * sees one gesture.
     */
    protected long downTime;
    protected float touchDownX;
    protected float touchDownY;
    protected boolean scrolling;
    /**
     * Total stage movement since the press, summed from per-event deltas because touchDownX/Y move
     * forward after each drag.
     */
    protected float dragX;
    protected float dragY;
    /**
     * Platform scaled slop in pixels: the drag needed before movement counts as horizontal or
     * vertical.
     */
    protected final float touchSlop;

    private boolean showColorOverlay = false;
    private UIColorView colorView;
    private UISprite sprite;
    private Activatable widgetCallback;

    public AppWidgetNode(LauncherAppWidgetInfo itemInfo, Activatable appWidgetCallback) {
        super(itemInfo);
        widgetCallback = appWidgetCallback;
        itemType = 1;
        // Largest possible z order, so no sibling can be given a higher one.
        setZOrder(Integer.MAX_VALUE);

        setAnchorPoint(0.5f, 0.5f);
        enableTouch();

        setOnGestureCaptureListener(this);

        // Needs Gdx.cntx to be set before construction.
        Context c = (Context) Gdx.cntx.getApplicationContext();
        ViewConfiguration config = ViewConfiguration.get(c);
        touchSlop = config.getScaledTouchSlop();

        // Long press at 80% of the platform timeout, e.g. 500 ms gives 0.4 s, so the scene's long
        // press fires before one the host view would detect at the full timeout.
        float longPressSeconds = ViewConfiguration.getLongPressTimeout() / 1000.0f * 0.8f;
        mGestureCaptureListener.getGestureDetector().setLongPressSeconds(longPressSeconds);

        // showColorOverlay is false here, so colorView stays null and the size overrides only call
        // super.
        if (showColorOverlay) {
            colorView = new UIColorView();
            addChild(colorView, -2);
        }
        sprite = new UISprite();
        // The sprite is placed from its corner while this node is anchored at its centre.
        sprite.ignoreAnchorPointForPosition(true);
        addChild(sprite);
    }

    /**
     * A null pixmap does nothing; otherwise the pixmap is disposed here or handed to the new
     * texture's data.
     */
    public void setPixmap(Pixmap pixmap, boolean forceRefresh) {
        if (pixmap != null) {
            Texture texture = sprite.getTexture();
            // Reuses the texture only when the sprite's size equals the pixmap's: a 200×100 pixmap
            // on a 200×100 sprite is drawn into the old texture, a 220×100 one builds a new
            // texture.
            if (texture != null && pixmap.getWidth() == sprite.getWidth() && pixmap.getHeight() == sprite.getHeight()) {
                texture.draw(pixmap, 0, 0);
                pixmap.dispose();
            } else {
                // When the EGL context is released on pause, the managed data type is used so the
                // texture can be rebuilt; otherwise the libGDX data is unmanaged and disposes the
                // pixmap after upload.
                boolean isManaged = UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing();
                PixmapTextureData textureData;
                if (isManaged) {
                    textureData = new UIPixmapTextureData(pixmap);
                } else {
                    textureData = new PixmapTextureData(pixmap, null, false, true);
                }
                texture = new UITexture(textureData) {
                    @Override
                    public void dispose() {
                        // libGDX zeroes glHandle on dispose, so a second call is skipped; for
                        // managed data the held pixmap is taken out and disposed first.
                        if (glHandle != 0) {
                            if (getTextureData().isManaged()) {
                                ((UIPixmapTextureData) getTextureData()).consumePixmap().dispose();
                            }
                            super.dispose();
                        }
                    }
                };
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                // Sprite size tracks the pixmap so the size check in the next call matches.
                sprite.setSize(pixmap.getWidth(), pixmap.getHeight());
                sprite.setTexture(texture);
            }

        }
    }

    /**
     * The three size overrides keep the overlay the same size as the node when it exists.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        if (showColorOverlay && colorView != null) {
            colorView.setSize(width, height);
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        if (showColorOverlay && colorView != null) {
            colorView.setWidth(width);
        }
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        if (showColorOverlay && colorView != null) {
            colorView.setHeight(height);
        }
    }

    @Override
    public void dispose() {
        // Must run before super.dispose, which clears itemInfo.
        if(itemInfo != null) {
            AppWidgetHostView view = ((LauncherAppWidgetInfo) itemInfo).getHostView();
            // The host view must be a LauncherWidgetHostView or the cast throws; a null view
            // passes and is skipped.
            LauncherWidgetHostView launcherWidgetHostView = (LauncherWidgetHostView) view;
            if (launcherWidgetHostView != null) {
                launcherWidgetHostView.releaseWidgetView();
            }
        }

        if (sprite != null) {
            sprite.dispose();
            // visit dereferences sprite, so it must not run after dispose.
            sprite = null;
        }

        super.dispose();
    }

    @Override
    public void onResume() {
        // Redraw the widget view on the UI thread.
        super.onResume();
        if (Gdx.cntx != null) {
            Gdx.cntx.runOnUIThreadSafely(refreshRunnable);
        }
    }

    @Override
    public void visit(UISpriteBatch spriteBatch) {
        // Lazy first load: the sprite has no texture until setPixmap is called.
        if (sprite.getTexture() == null) {
            if (needsWidgetLoad) {
                if (Gdx.cntx != null) {
                    Gdx.cntx.runOnUIThreadSafely(refreshRunnable);
                }
                needsWidgetLoad = false;
            }
        }

        super.visit(spriteBatch);
    }

    @Override
    public void onTouchDown(UIInputEvent event, float x, float y, int pointer, int button) {
        // Only the first pointer starts a gesture, and a second down while pressed is ignored.
        if (pressed || pointer > 0) {
            return;
        }

        if (widgetCallback != null && widgetCallback.isActive()) {
            return;
        }

        pressed = true;

        // Left on for the gesture; onTouchUp and onTouchCancelled turn it off.
        VerticalTouchNotifier.enableVerticalTouchIntercept();

        final float stageX = event.getStageX();
        final float stageY = event.getStageY();
        touchDownX = stageX;
        touchDownY = stageY;
        dragX = dragY = 0;
        downTime = SystemClock.uptimeMillis();
        // Android Y grows downwards and scene Y upwards, so Y is flipped: height 300 and local Y
        // 50 give 250.
        final MotionEvent motionEvent =
                MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                        event.getLocalX(), getHeight() - event.getLocalY(), 0);
        dispatchToHost(motionEvent);
    }

    @Override
    public void onTouchDragged(UIInputEvent event, float x, float y, int pointer, int button) {
        if (!pressed || pointer > 0) {
            return;
        }

        if (widgetCallback != null && widgetCallback.isActive()) {
            return;
        }

        final float stageX = event.getStageX();
        final float stageY = event.getStageY();
        // Delta since the previous event, since touchDownX/Y are moved to the last position after
        // each drag.
        final float deltaX = stageX - touchDownX;
        final float deltaY = stageY - touchDownY;
        dragX += deltaX;
        dragY += deltaY;
        if (!scrolling) {
            float absXMove = Math.abs(dragX);
            float absYMove = Math.abs(dragY);
            // tan(60°) ≈ 1.732. Slop 16, drag (20, 30): 30/20 = 1.5 ≤ 1.732, so the move is
            // horizontal and the widget's gesture is cancelled; pressed becomes false, so later
            // drags return early.
            if (absXMove >= touchSlop && (absYMove / absXMove) <= Math.tan(Math.PI / 3.0)) {
                touchDownX = stageX;
                touchDownY = stageY;
                final MotionEvent cancelEvent =
                        MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                                event.getLocalX(), getHeight() - event.getLocalY(), 0);
                dispatchToHost(cancelEvent);
                resetTouchState();
                return;
            } else {
                // Drag (20, 40): 40/20 = 2 fails the horizontal test, 20/40 = 0.5 < 1.732 with 40
                // > 16, so the move is a vertical scroll that stays with the widget.
                if (absYMove > touchSlop && (absXMove / absYMove) < Math.tan(Math.PI / 3.0)) {
                    scrolling = true;
                }
            }
        }
        if (scrolling) {
            // Repeated on each drag while scrolling, so other listeners keep losing touch focus.
            cancelOtherTouchFocus(getOnGestureCaptureListener());
        }
        final MotionEvent motionEvent =
                MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        event.getLocalX(), getHeight() - event.getLocalY(), 0);
        dispatchToHost(motionEvent);

        // Moves the reference point so the next delta counts only new movement.
        touchDownX = stageX;
        touchDownY = stageY;
    }

    @Override
    public void onTouchUp(UIInputEvent event, float x, float y, int pointer, int button) {
        // Runs before the early returns, so intercept is cleared on every release.
        VerticalTouchNotifier.disableVerticalTouchIntercept();

        if (widgetCallback != null && widgetCallback.isActive()) {
            resetTouchState();
            return;
        }

        // A release with no press, or from a second pointer, only clears state.
        if (!pressed || pointer > 0) {
            resetTouchState();
            return;
        }

        final MotionEvent motionEvent =
                MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                        event.getLocalX(), getHeight() - event.getLocalY(), 0);
        dispatchToHost(motionEvent);

        resetTouchState();
    }

    @Override
    public void onTouchCancelled(UIInputEvent event, int pointer, int button) {
        // Sent whether or not a press started, using the last stored downTime.
        VerticalTouchNotifier.disableVerticalTouchIntercept();
        final MotionEvent motionEvent =
                MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                        event.getLocalX(), getHeight() - event.getLocalY(), 0);
        dispatchToHost(motionEvent);

        resetTouchState();
    }

    @Override
    public void onTap(UIInputEvent event, float x, float y, int count, int button) {

    }

    @Override
    public boolean onLongPress(UIInputEvent event, float x, float y) {
        // Cancels the widget's gesture and clears pressed so the following drags and release are
        // not forwarded; then blocks the calling thread for 100 ms, ignoring interruption.
        if (pressed) {
            pressed = false;
            final MotionEvent motionEvent =
                    MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                            event.getLocalX(), getHeight() - event.getLocalY(), 0);
            dispatchToHost(motionEvent);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        resetTouchState();
        return true;
    }

    @Override
    public void onFling(UIInputEvent event, float velocityX, float velocityY, int button) {
    }

    @Override
    public void onPan(UIInputEvent event, float x, float y, float deltaX, float deltaY) {
    }

    @Override
    public void onZoom(UIInputEvent event, float initialDistance, float distance) {
    }

    @Override
    public void onPinch(UIInputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
    }

    /**
     * Takes ownership of the event: it is recycled on the UI thread once the host view has handled
     * it.
     */
    protected void dispatchToHost(final MotionEvent event) {
        if (widgetCallback != null && widgetCallback.isActive()) {
            return;
        }

        // The host view is read now and captured, not looked up again when the runnable runs.
        final View hostView = ((LauncherAppWidgetInfo) getItemInfo()).getHostView();
        if (hostView != null && Gdx.cntx != null) {
            Gdx.cntx.runOnUIThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (hostView != null && event != null) {
                        hostView.dispatchTouchEvent(event);
                        event.recycle();
                    }
                }
            });
        }
    }

    /**
     * Reads itemInfo when it runs on the UI thread, so a node disposed before then does nothing.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (itemInfo != null) {
                AppWidgetHostView view = ((LauncherAppWidgetInfo) itemInfo).getHostView();
                if (view != null) {
                    ((LauncherWidgetHostView) view).dispatchDraw(null); // Refresh the widget view.
                }
            }
        }
    };

    /**
     * touchDownX/Y and downTime are left as they are; the next onTouchDown sets them again.
     */
    public void resetTouchState() {
        pressed = false;
        scrolling = false;
        dragX = dragY = 0;
    }

    /**
     * Pixel size comes from the item's spans through CellLayoutConfig.
     */
    public void resizeForOrientation(boolean isPortrait, int xDpi, int yDpi) {
        ItemInfo itemInfo = getItemInfo();

        int w;
        int h;
        if (isPortrait) {
            w = CellLayoutConfig.getInstance().getPortraitSpanWidth(itemInfo.spanX);
            h = CellLayoutConfig.getInstance().getPortraitSpanHeight(itemInfo.spanY);
        } else {
            w = CellLayoutConfig.getInstance().getLandscapeSpanWidth(itemInfo.spanX);
            h = CellLayoutConfig.getInstance().getLandscapeSpanHeight(itemInfo.spanY);
        }

        setSize(w, h);
    }
}

/*
 * Turns the touch events that UIInputListener routes here into gestures. Each touchDown,
 * touchDragged, touchUp or touchCancelled override first stores the event and view in mEvent and
 * mView, then feeds stage coordinates to a libGDX GestureDetector and reports the raw touch, with
 * local coordinates, to mIGestureListener. The detector's callbacks, set up in the main
 * constructor, convert positions to the stored view's local space and forward tap, pan, pinch,
 * long press, fling and zoom to that same listener. Unless another listener is given, that
 * listener is the adapter itself, whose handlers only log. Taps also go to an optional
 * UITapListener, which gets an extra onOneTwoTap when two taps land within doubleTapInterval
 * seconds.
 */
package com.milarix.uiengine.events;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.log.UILogTrace;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;

/**
 * 手势事件适配器
 *
 */
public class UIGestureAdapter extends UIInputListener implements UIGestureListener
{

    /**
     * Defaults passed straight to the GestureDetector constructor; the three durations are in
     * seconds.
     */
    protected static final float DEFAULT_HALF_TAP_SQUARE_SIZE = 20.0f;
    protected static final float DEFAULT_LONG_PRESS_DURATION = 0.5f;
    protected static final float DEFAULT_MAX_FLING_DELAY = 0.15f;
    protected static final float DEFAULT_TAP_COUNT_INTERVAL = 0.4f;
    private final String logTag = "UIGestureAdapter";

    /**
     * Millisecond timestamps of the two latest taps, kept by recordTap; zero means no tap since
     * the last reset.
     */
    private long lastTapTime = 0;
    private long previousTapTime = 0;
    private UITapListener tapListener;
    /**
     * Seconds; isDoubleTap compares against it times 1000, so the default 0.3 allows gaps of at
     * most 299 ms.
     */
    private float doubleTapInterval = 0.3f;

    /**
     * Receives every callback; it is never null after construction because a null argument falls
     * back to this adapter.
     */
    protected UIGestureListener mIGestureListener;
    protected final GestureDetector mDetector;

    /**
     * Event and view of the most recent touch call; the detector callbacks read them, so they are
     * assigned before the detector is fed.
     */
    protected UIInputEvent mEvent;
    protected UIView mView;

    /**
     * Target of the last touchDown, kept after touchUp until the next touchDown replaces it.
     */
    protected UINode mTouchDownTarget;

    public UIGestureAdapter()
    {
        this(DEFAULT_HALF_TAP_SQUARE_SIZE, DEFAULT_TAP_COUNT_INTERVAL, DEFAULT_LONG_PRESS_DURATION, DEFAULT_MAX_FLING_DELAY,
                null);
    }

    public UIGestureAdapter(float halfTapSquareSize, float tapCountInterval, float longPressDuration, float maxFlingDelay)
    {
        this(halfTapSquareSize, tapCountInterval, longPressDuration, maxFlingDelay, null);
    }

    public UIGestureAdapter(float halfTapSquareSize, float tapCountInterval, float longPressDuration, float maxFlingDelay,
            UIGestureListener iGestureListener)
    {
        // Passing null makes the adapter its own listener, so its logging handlers receive every
        // gesture.
        mIGestureListener = iGestureListener == null ? this : iGestureListener;
        // The anonymous detector listener below is called from mDetector and relies on the mView
        // and mEvent stored by the latest touch call.
        mDetector = new GestureDetector(halfTapSquareSize, tapCountInterval, longPressDuration, maxFlingDelay, new GestureDetector.GestureAdapter()
        {
            // 中间变量
            private final Vector2 pinchPoint1 = new Vector2();
            // One vector per pinch point, because all four converted points must stay valid
            // together while onPinch runs, which the single shared sTmpCoords could not provide.
            private final Vector2 pinchPoint2 = new Vector2();
            private final Vector2 pinchPoint3 = new Vector2();
            private final Vector2 pinchPoint4 = new Vector2();

            @Override
            public boolean fling(float velocityX, float velocityY, int button)
            {
                UILogTrace.Log(logTag, "fling");
                // Velocities need no coordinate conversion, so fling does not use mView.
                mIGestureListener.onFling(mEvent, velocityX, velocityY, button);
                return true;
            }

            @Override
            public boolean longPress(float x, float y)
            {
            	UILogTrace.Log(logTag, "longPress");
                // The shared static sTmpCoords is overwritten in place; the listener receives its
                // x and y as plain floats.
                mView.stageToLocalCoordinates(sTmpCoords.set(x, y));
                // The listener's answer is returned to the detector.
                return mIGestureListener.onLongPress(mEvent, sTmpCoords.x, sTmpCoords.y);
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY)
            {
            	UILogTrace.Log(logTag, "pan");
                mView.stageToLocalCoordinates(sTmpCoords.set(x, y));
                mIGestureListener.onPan(mEvent, sTmpCoords.x, sTmpCoords.y, deltaX, deltaY);
                return true;
            }

            @Override
            public boolean pinch(Vector2 pointer1, Vector2 pointer2, Vector2 stageStartPointer1, Vector2 stageStartPointer2)
            {
            	UILogTrace.Log(logTag, "pinch");
                // Conversion is done on the copies, so the detector's own vectors are left
                // untouched.
                mView.stageToLocalCoordinates(pinchPoint1.set(pointer1));
                mView.stageToLocalCoordinates(pinchPoint2.set(pointer2));
                mView.stageToLocalCoordinates(pinchPoint3.set(stageStartPointer1));
                mView.stageToLocalCoordinates(pinchPoint4.set(stageStartPointer2));

                // Arguments go in the order current pointer 1, current pointer 2, start pointer 1,
                // start pointer 2.
                mIGestureListener.onPinch(mEvent, pinchPoint1, pinchPoint2, pinchPoint3, pinchPoint4);
                
                return true;
            }

            @Override
            public boolean tap(float x, float y, int count, int button)
            {
            	UILogTrace.Log(logTag, "tap");
                mView.stageToLocalCoordinates(sTmpCoords.set(x, y));
                
                // The main listener hears each tap first, then the optional tap listener.
                mIGestureListener.onTap(mEvent, sTmpCoords.x, sTmpCoords.y, count, button);

				if (getTapListener() != null) {
					getTapListener().onTap(mEvent, sTmpCoords.x, sTmpCoords.y, count, button);
				}

				// Runs for every tap, even with no tap listener set, so the timing state stays
				// current.
				recordTap();
				
				// Example with the default 0.3 s: taps at 1000 and 1250 ms give a 250 ms gap, so
				// onOneTwoTap fires and the times are reset; a third tap at 1400 ms is then
				// measured against 0 and is not a double tap, while a fourth at 1500 ms is.
				if(isDoubleTap()){
		        	if (getTapListener() != null) {
						// The count argument comes from the detector's own tap counting, which
						// uses tapCountInterval and is separate from this timing.
						getTapListener().onOneTwoTap(mEvent, sTmpCoords.x, sTmpCoords.y, count, button);
					}
		        	// Clearing both times means the tap that completed a double tap cannot start
		        	// the next one.
		        	resetTaps();
		        }
                
                return true;
            }

            /**
             * 监听双指缩放
             */
            @Override
            public boolean zoom(float initialDistance, float distance)
            {
            	UILogTrace.Log(logTag, "zoom");
                // Both distances are passed exactly as the detector gives them, without conversion
                // to view space.
                mIGestureListener.onZoom(mEvent, initialDistance, distance);
                return true;
            }

        });
    }

    public UIGestureAdapter(UIGestureListener iGestureListener)
    {
        this(DEFAULT_HALF_TAP_SQUARE_SIZE, DEFAULT_TAP_COUNT_INTERVAL, DEFAULT_LONG_PRESS_DURATION, DEFAULT_MAX_FLING_DELAY,
                iGestureListener);
    }

    
    private void recordTap() {
		// Shifts the older time down so the pair always holds the last two taps.
		previousTapTime = lastTapTime;
		lastTapTime = System.currentTimeMillis();
	}
	
	private void resetTaps() {
		lastTapTime = 0;
		previousTapTime = 0;
	}

	private boolean isDoubleTap() {
		long intervalTap = lastTapTime - previousTapTime;
		// A first tap after a reset is measured against 0 and so fails the upper bound; the lower
		// bound rejects a zero or negative gap.
		return intervalTap > 0 && intervalTap < doubleTapInterval * 1000;
	}
    
	public GestureDetector getGestureDetector()
    {
        return mDetector;
    }

    public UIGestureListener getGestureListener()
    {
        return mIGestureListener;
    }

    public UITapListener getTapListener(){
		return tapListener;
	}

    /**
     * @return 当事件开始时的目标对象
     */
    public UINode getTouchDownTarget()
    {
        return mTouchDownTarget;
    }

    public UIView getView()
    {
        return mView;
    }

    /**
     * Default handlers used when no other listener is given; each only logs, and onLongPress
     * reports the long press as unhandled.
     */
    @Override
    public void onFling(UIInputEvent event, float velocityX, float velocityY, int button)
    {
    	UILogTrace.Log(logTag, "onFling");
    }

    @Override
    public boolean onLongPress(UIInputEvent event, float localX, float localY)
    {
    	UILogTrace.Log(logTag, "onLongPress");
        return false;
    }

    @Override
    public void onPan(UIInputEvent event, float localX, float localY, float deltaX, float deltaY)
    {
    	UILogTrace.Log(logTag, "onPan");
    }

    @Override
    public void onPinch(UIInputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2)
    {
    	UILogTrace.Log(logTag, "onPinch");
    }

    @Override
    public void onTap(UIInputEvent event, float localX, float localY, int count, int button)
    {
    	UILogTrace.Log(logTag, "onTap");
    }

    @Override
    public void onTouchCancelled(UIInputEvent event, int pointer, int button)
    {
    	UILogTrace.Log(logTag, "onTouchCancelled");
    }

    @Override
    public void onTouchDown(UIInputEvent event, float localX, float localY, int pointer, int button)
    {
    	UILogTrace.Log(logTag, "onTouchDown");
    }

    @Override
    public void onTouchDragged(UIInputEvent event, float localX, float localY, int pointer, int button)
    {
    	UILogTrace.Log(logTag, "onTouchDragged");
    }

    @Override
    public void onTouchUp(UIInputEvent event, float localX, float localY, int pointer, int button)
    {
    	UILogTrace.Log(logTag, "onTouchUp");
    }

    @Override
    public void onZoom(UIInputEvent event, float initialDistance, float distance)
    {
    	UILogTrace.Log(logTag, "onZoom");
    }

    public void setTapListener(UITapListener tapListener) {
    	// Leaves the current doubleTapInterval unchanged.
    	this.tapListener = tapListener;
    }
    
    /**
     * 设置 UITapListener
     * @param doubleTapInterval 双击间隔，单位秒
     */
    public void setTapListener(UITapListener tapListener, float doubleTapInterval) {
    	this.tapListener = tapListener;
    	this.doubleTapInterval = doubleTapInterval;
    }

    @Override
    public void touchCancelled(UIView targetNode, UIInputEvent event)
    {
    	UILogTrace.Log(logTag, "touchCancelled");
    	
    	// Dropping the tap times means a tap after a cancel cannot pair with one before it.
    	resetTaps();
    	
        mEvent = event;
        mView = targetNode;
        // Stops the detector's tracking of the cancelled touch before the listener is told.
        mDetector.cancel();
        mIGestureListener.onTouchCancelled(mEvent, mEvent.getPointer(), mEvent.getButton());
    }

    @Override
    public boolean touchDown(UIView targetNode, UIInputEvent event)
    {
    	UILogTrace.Log(logTag, "touchDown");
        mEvent = event;
        mView = targetNode;
        // The event's target is cast to UIView, so a touch down must start on a UIView.
        mTouchDownTarget = (UIView) event.getTarget();
        // Detector first, then listener; gestures use stage coordinates while the listener gets
        // the local ones UIInputListener.handle stored on the event.
        mDetector.touchDown(mEvent.getStageX(), mEvent.getStageY(), mEvent.getPointer(), mEvent.getButton());
        // The true returned below lets UIInputListener.handle add touch focus, so later drag and
        // up events of this touch keep reaching the adapter.
        mIGestureListener.onTouchDown(mEvent, mEvent.getLocalX(), mEvent.getLocalY(), mEvent.getPointer(), mEvent.getButton());

        // 默认返回 true
        return true;
    }

    @Override
    public void touchDragged(UIView targetNode, UIInputEvent event)
    {
    	UILogTrace.Log(logTag, "touchDragged");
        mEvent = event;
        mView = targetNode;
        // The detector's touchDragged takes no button argument.
        mDetector.touchDragged(mEvent.getStageX(), mEvent.getStageY(), mEvent.getPointer());
        mIGestureListener.onTouchDragged(mEvent, mEvent.getLocalX(), mEvent.getLocalY(), mEvent.getPointer(), mEvent.getButton());
    }

    @Override
    public void touchUp(UIView targetNode, UIInputEvent event)
    {
    	UILogTrace.Log(logTag, "touchUp");
        mEvent = event;
        mView = targetNode;
        // The detector decides taps and flings during this call, so those callbacks run before
        // onTouchUp.
        mDetector.touchUp(mEvent.getStageX(), mEvent.getStageY(), mEvent.getPointer(), mEvent.getButton());
        mIGestureListener.onTouchUp(mEvent, mEvent.getLocalX(), mEvent.getLocalY(), mEvent.getPointer(), mEvent.getButton());
    }

}

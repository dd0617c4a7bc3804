/*
 * Draws a two-state toggle: a track drawable with a sliding thumb, placed at the right edge of the
 * view, with any text laid out to its left. The constructor loads the thumb and both track
 * drawables from the style. onMeasure sizes the switch from the off-track and thumb drawables,
 * onLayout places it and snaps the thumb to the checked state, and onDraw paints the track and a
 * clipped thumb at thumbPosition. Touch handling moves thumbPosition while dragging, and on
 * release it picks the new state from the fling velocity or from which half of the track the thumb
 * is in.
 */
package com.milarix.launcherframework.desktopsetting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.milarix.launcherframework.R;

public class LFSwitchButton extends CompoundButton {

	/**
	 * Touch states move IDLE to DOWN when a press lands on the thumb, then to DRAGGING once the
	 * finger passes the touch slop; up or cancel returns to IDLE.
	 */
	private static final int TOUCH_MODE_IDLE = 0;
	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_DRAGGING = 2;

	/**
	 * Obtained once per view and fed every touch event, so a fling velocity is available when a
	 * drag ends.
	 */
	private VelocityTracker velocityTracker = VelocityTracker.obtain();
	private int minFlingVelocity;

	private Drawable thumbDrawable;
	private Drawable onTrackDrawable;
	private Drawable offTrackDrawable;

	private int thumbWidth;
	private int switchWidth;
	private int switchHeight;
	/**
	 * Shared scratch rect; each getPadding call overwrites it, so its contents are only meaningful
	 * right after the drawable it was last filled from.
	 */
	private final Rect thumbPadding = new Rect();

	/**
	 * Switch bounds in view coordinates, set in onLayout and read by hitThumb and onDraw.
	 */
	private int switchLeft;
	private int switchTop;
	private int switchRight;
	private int switchBottom;

	/**
	 * Thumb offset in pixels from the inner left of the track, kept between 0 and
	 * getThumbScrollRange().
	 */
	private float thumbPosition;

	private int touchMode;
	private int touchSlop;
	private float lastTouchX;
	private float lastTouchY;

	private int textPadding;

	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};

	public LFSwitchButton(Context context) {
		this(context, null);
	}

	public LFSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.switchStyle);

		// Attributes are read by index within the styleable: thumb, off-track and on-track
		// drawables, then the text padding.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, R.attr.switchStyle, 0);
		thumbDrawable = a.getDrawable(0);
		offTrackDrawable = a.getDrawable(1);
		onTrackDrawable = a.getDrawable(2);
		textPadding = a.getDimensionPixelSize(8, 0);
		a.recycle();
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		refreshDrawableState();
		// Aligns thumbPosition with the initial state; widths are still zero here, so onLayout
		// recomputes it after measurement.
		setChecked(isChecked());
		setClickable(true);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		offTrackDrawable.getPadding(thumbPadding);
		// The second call overwrites the first, so the on-track padding is what remains in the
		// rect.
		onTrackDrawable.getPadding(thumbPadding);
		int switchWidth = offTrackDrawable.getMinimumWidth();
		int switchHeight = offTrackDrawable.getMinimumHeight();
		thumbWidth = thumbDrawable.getMinimumWidth();
		switch (widthMode) {
			case MeasureSpec.AT_MOST :
				// the clamped value is not applied to the switch width
				final int maxWidth = Math.min(widthSize, switchWidth);
				break;
		}
		switch (heightMode) {
			case MeasureSpec.AT_MOST :
				// the clamped value is not applied to the switch height
				final int maxHeight = Math.min(heightSize, switchHeight);
				break;
		}
		// Stored for onLayout, onDraw, getThumbScrollRange and getCompoundPaddingRight.
		this.switchWidth = switchWidth;
		this.switchHeight = switchHeight;

		// The base measure already reserves switchWidth on the right through
		// getCompoundPaddingRight; the height is then raised so the track is never cut off.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int measuredHeight = getMeasuredHeight();
		if (measuredHeight < switchHeight) {
			setMeasuredDimension(getMeasuredWidth(), switchHeight);
		}
	}

	/**
	 * The hit area is the thumb rectangle widened by touchSlop on every side and spanning the full
	 * track height; with switchLeft 200, thumbPosition 10, thumbWidth 30, zero padding and slop 8,
	 * x hits between 202 and 240.
	 */
	private boolean hitThumb(float touchX, float touchY) {
		thumbDrawable.getPadding(thumbPadding);
		final int thumbTop = switchTop - touchSlop;
		final int thumbLeft = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
		final int thumbRight = thumbLeft + thumbWidth + thumbPadding.left
			+ thumbPadding.right + touchSlop;
		final int thumbBottom = switchBottom + touchSlop;
		return touchX > thumbLeft && touchX < thumbRight && touchY
			> thumbTop && touchY < thumbBottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event is recorded, including those of presses that never become drags.
		velocityTracker.addMovement(ev);

		final int action = ev.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_DOWN : {
					final float x = ev.getX();
					final float y = ev.getY();
					// Only an enabled press on the thumb arms a drag; the event still reaches the
					// base class so a plain tap can toggle as a click.
					if (isEnabled() && hitThumb(x, y)) {
						touchMode = TOUCH_MODE_DOWN;
						lastTouchX = x;
						lastTouchY = y;
					}
					break;
				}
			case MotionEvent.ACTION_MOVE : {
					switch (touchMode) {
						case TOUCH_MODE_DOWN : {
								final float x = ev.getX();
								final float y = ev.getY();
								final float dx = x - lastTouchX;
								final float dy = y - lastTouchY;

								// Movement past the slop on either axis starts a drag, and the
								// parent is asked not to steal the rest of the gesture.
								if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
									touchMode = TOUCH_MODE_DRAGGING;
									getParent().requestDisallowInterceptTouchEvent(true);
									lastTouchX = x;
									lastTouchY = y;
									return true;
								}
								break;
							}
						case TOUCH_MODE_DRAGGING : {
								final float x = ev.getX();
								final float dx = x - lastTouchX;
								// Clamped to the track; with range 52, thumbPosition 50 and dx 10
								// the result is 52.
								final float newPos = Math.max(0, Math.min(thumbPosition + dx,
									getThumbScrollRange()));
								if (newPos != thumbPosition) {
									thumbPosition = newPos;
									lastTouchX = x;
									invalidate();
								}
								// While dragging, events are consumed here and never reach the
								// base class.
								return true;
							}
					}
					break;
				}
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL : {
					// A drag is settled by finishDrag; otherwise the base class handles the
					// release, which toggles on a click.
					if (touchMode == TOUCH_MODE_DRAGGING) {
						finishDrag(ev);
						return true;
					}
					touchMode = TOUCH_MODE_IDLE;
					velocityTracker.clear();
					break;
				}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Sends the base class a cancel copy so it drops its pressed state and does not treat the
	 * release as a click, which would toggle the state again.
	 */
	private void dispatchCancelEvent(MotionEvent ev) {
		// Convert to a touch cancelation and send it
		// down the line.
		final MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void finishDrag(MotionEvent ev) {
		touchMode = TOUCH_MODE_IDLE;
		// A change is committed only on ACTION_UP while enabled; a cancel, or a disabled view,
		// snaps the thumb back.
		final boolean commitChange = ev.getAction()
			== MotionEvent.ACTION_UP && isEnabled();
		dispatchCancelEvent(ev);

		if (commitChange) {
			// Velocity in pixels per second; a fast enough fling decides by direction, rightwards
			// meaning checked.
			velocityTracker.computeCurrentVelocity(1000);
			final float xVel = velocityTracker.getXVelocity();
			boolean newState;
			if (Math.abs(xVel) > minFlingVelocity) {
				newState = xVel > 0;
			} else {
				// A slow release decides by which half of the track the thumb sits in.
				newState = getTargetCheckedState();
			}
			commitState(newState);
		} else {
			commitState(isChecked());
		}
	}

	private void commitState(boolean newCheckedState) {
		setChecked(newCheckedState);
	}

	private boolean getTargetCheckedState() {
		// Checked when the thumb is at or past half the range; with range 52 that means
		// thumbPosition of 26 or more.
		return thumbPosition >= getThumbScrollRange() / 2;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Snaps the thumb to either end, dropping any drag position.
		thumbPosition = checked ? getThumbScrollRange() : 0;
		invalidate();
	}

	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
		super.onLayout(isChanged, left, top, right, bottom);

		thumbPosition = isChecked() ? getThumbScrollRange() : 0;

		// The switch is flush against the right padding, as wide as measured.
		final int switchRight = getWidth() - getPaddingRight();
		final int switchLeft = switchRight - switchWidth;

		int switchTop = 0;
		int switchBottom = 0;
		switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
			default :
			case Gravity.TOP :
				switchTop = getPaddingTop();
				switchBottom = switchTop + switchHeight;
				break;

			case Gravity.CENTER_VERTICAL :
				// Centers the track in the padded height; top padding 0, height 48, bottom padding
				// 0 and switchHeight 20 give switchTop 14.
				switchTop = (getPaddingTop() + getHeight()
					- getPaddingBottom()) / 2 - switchHeight / 2;
				switchBottom = switchTop + switchHeight;
				break;

			case Gravity.BOTTOM :
				switchBottom = getHeight() - getPaddingBottom();
				switchTop = switchBottom - switchHeight;
				break;
		}

		this.switchLeft = switchLeft;
		this.switchTop = switchTop;
		this.switchBottom = switchBottom;
		this.switchRight = switchRight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int switchLeft = this.switchLeft;
		final int switchTop = this.switchTop;
		final int switchRight = this.switchRight;
		final int switchBottom = this.switchBottom;

		// The track follows the thumb's half rather than isChecked, so it changes while dragging.
		if (!getTargetCheckedState()) {
			offTrackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
			offTrackDrawable.draw(canvas);
		} else {
			onTrackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
			onTrackDrawable.draw(canvas);
		}

		canvas.save();

		offTrackDrawable.getPadding(thumbPadding);
		onTrackDrawable.getPadding(thumbPadding);

		final int switchInnerLeft = switchLeft + thumbPadding.left;
		final int switchInnerTop = switchTop + thumbPadding.top;
		final int switchInnerRight = switchRight - thumbPadding.right;
		final int switchInnerBottom = switchBottom - thumbPadding.bottom;
		// Clips to the track's inner area so the thumb cannot draw over the track border.
		canvas.clipRect(
			switchInnerLeft,
			switchInnerTop,
			switchInnerRight,
			switchInnerBottom
		);

		thumbDrawable.getPadding(thumbPadding);

		final int thumbPos = (int) (thumbPosition + 0.5f);
		// The thumb bounds are widened by the thumb's own padding so its visible part starts at
		// the inner left plus the rounded position.
		final int thumbLeft = switchInnerLeft - thumbPadding.left + thumbPos;
		final int thumbRight = switchInnerLeft + thumbPos
			+ thumbWidth + thumbPadding.right;

		// The thumb spans the full track height, not the padded inner height.
		thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
		thumbDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getCompoundPaddingRight() {
		// Reserves room for the switch on the right so the text does not overlap it; textPadding
		// is added only when there is text.
		int extraPadding = super.getCompoundPaddingRight() + switchWidth;
		if (!TextUtils.isEmpty(getText())) {
			extraPadding += textPadding;
		}
		return extraPadding;
	}

	private int getThumbScrollRange() {
		// Returns 0 when the off-track drawable is absent.
		if (offTrackDrawable == null) {
			return 0;
		}
		offTrackDrawable.getPadding(thumbPadding);
		// Travel range; switchWidth 100, thumbWidth 40 and padding 4 on each side give 52.
		return switchWidth - thumbWidth
			- thumbPadding.left - thumbPadding.right;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested for the checked state merged below.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Pushes the view's current states, including checked, to each drawable so state-dependent
		// images switch.
		int[] myDrawableState = getDrawableState();

		if (thumbDrawable != null) {
			thumbDrawable.setState(myDrawableState);
		}
		if (offTrackDrawable != null) {
			offTrackDrawable.setState(myDrawableState);
		}
		if (onTrackDrawable != null) {
			onTrackDrawable.setState(myDrawableState);
		}

		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Lets the thumb and both tracks invalidate this view, for example when their state changes.
		return super.verifyDrawable(who) || who == thumbDrawable || who == offTrackDrawable
			|| who == onTrackDrawable;
	}

}

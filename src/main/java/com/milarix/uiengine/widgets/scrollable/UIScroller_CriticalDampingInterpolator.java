package com.milarix.uiengine.widgets.scrollable;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.milarix.uiengine.interpolator.UIInterpolator;
import com.milarix.uiengine.springEffect.CriticalDampingPercent;

/**
 * Utility class for storing scroll state.
 */
public class UIScroller_CriticalDampingInterpolator {
    /**
     * One damping state per axis; each yields an offset that computeScrollOffset adds to finalX or
     * finalY.
     */
    CriticalDampingPercent xPercent = new CriticalDampingPercent();// 弹性滚动效果类
    CriticalDampingPercent yPercent = new CriticalDampingPercent();// 弹性滚动效果类
    /**
     * splinePosition 的衰减因子
     */
    private static float decayFactor = 8.0f;

    private static final float[] splineXTable; // 样条表
    private static final float[] splineYTable; // 样条表
    /**
     * Assigned in the static block so that splinePosition(1) evaluates to 1.
     */
    private static float normalizeScale = 1.0f; // 归一化系数，使 splinePosition(1) 为 1

    /////////////////////////////////////////////
    private int mode;
    // is the scroller finished his scrolling process
    private boolean finished;
    // current X offset
    private float currX;
    // current Y offset
    private float currY;
    // start scroll X offset
    private float startX;
    // start scroll Y offset
    private float startY;
    // final scroll X offset
    private float finalX;
    // final scroll Y offset
    private float finalY;
    // current Velocity
    private float startVelocity;
    // velocity returned in fling mode
    private float splineVelocity;
    // scaled friction
    private float friction;
    // start scroll time
    private long startTime;

    private final float dpiScale;

    static { // 动态初始化一个速度比例的映射表
        float x_min = 0.0f;
        float y_min = 0.0f;
        // 101 entries: index i holds the value for alpha = i / 100, so index 100 covers alpha =
        // 1.0.
        splineXTable = new float[101];
        splineYTable = new float[101];

        // Only indices 0..99 are computed here; index 100 is fixed to 1 after the loop.
        for (int i = 0; i < 100; i++) {
            float alpha = (float)i / 100;
            float x_max = 1.0f;
            float x, tx, coef;
            // Bisection for the parameter whose curve value is within 0.00001 of alpha. x_min is
            // not reset between iterations, so each search starts from the previous root.
            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * 0.175f + x * 0.35000002f) + x * x * x;
                if (Math.abs(tx - alpha) < 0.00001) break;
                if (tx > alpha) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            }
            // Stores the other cubic at the parameter found above, mapping alpha through the
            // curve.
            splineXTable[i] = coef * ((1.0f - x) * 0.5f + x) + x * x * x;

            float y_max = 1.0f;
            float y;
            // Same bisection as above with the two cubics swapped; y_min also carries over between
            // iterations.
            while (true) {
                y = y_min + (y_max - y_min) / 2.0f;
                coef = 3.0f * y * (1.0f - y);
                tx = coef * ((1.0f - y) * 0.5f + y) + y * y * y;
                if (Math.abs(tx - alpha) < 0.00001) break;
                if (tx > alpha) {
                    y_max = y;
                } else {
                    y_min = y;
                }
            }
            splineYTable[i] = coef * ((1.0f - y) * 0.175f + y * 0.35000002f) + y * y * y;
        }
        // Pins both tables to end exactly at 1, since the loop stops at index 99.
        splineYTable[100] = 1.0f;
        splineXTable[100] = 1.0f;

        // Reset to 1 before the call because splinePosition multiplies by normalizeScale. Example:
        // splinePosition(1) ≈ 0.99942 before scaling, so normalizeScale ≈ 1.00058.
        normalizeScale = 1.0f;
        normalizeScale = 1.0f / splinePosition(1.0f);
    }

    /**
     * Create a Scroller without an interpolator.
     */
    public UIScroller_CriticalDampingInterpolator() {
        this(null);
    }

    /**
     * Create a Scroller; the interpolator is not used.
     */
    public UIScroller_CriticalDampingInterpolator(UIInterpolator interpolator) {
        this(interpolator, false);
    }

    /**
     * Create a Scroller; the interpolator and the flag are not used.
     */
    public UIScroller_CriticalDampingInterpolator(UIInterpolator interpolator, boolean flywheel) {
        // getDensity is relative to 160 dpi, so this is dots per inch. It must be set before
        // scaleFriction runs below.
        dpiScale = Gdx.graphics.getDensity() * 160.0F;
        finished = true;

        friction = Gdx.viewConfiguration.getScrollFriction();

        // Version in pixel per second
        friction = scaleFriction(friction);
    }

    static float splinePosition(float volatile_x) {
        float x = volatile_x * decayFactor;
        // Both branches give 0.36787945 at x = 1, so the curve is continuous where they meet.
        if (x < 1.0f) {
            return (x - (1.0f - (float)Math.exp(-x))) * normalizeScale;
        } else {
            float baseline = 1.0f - (float)Math.exp(1.0f - x);
            float previousTail = 0.36787945f;
            return (baseline * (1.0f - previousTail) + previousTail) * normalizeScale; // 0.36787945是-1.0f的指数函数e-1.0f
        }
    }

    private float scaleFriction(float friction) {
        return 386.0878f * dpiScale * friction;
    }

    /**
     * call this to stop the scrolling; the current position jumps to the final position
     */
    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }

    /**
     * Call this when you want to know the new scroll position. If it returns true, the animation is not yet finished.
     */
    public boolean computeScrollOffset() {
        // A finished scroller always snaps to the final position and reports no further movement.
        if (finished) {
            currX = finalX;
            currY = finalY;
            finished = true;
            return false;
        }

        // Offsets are measured from the final position; an offset of -distX puts currX back at the
        // origin.
        currX = finalX + xPercent.getStepVal();
        currY = finalY + yPercent.getStepVal();

        //处理结束
        if (!xPercent.IsGoing() && !yPercent.IsGoing()) {
            finished = true;
        }

        return true;
    }

    /**
     * Marks the scroll as not finished; the argument is not used.
     */
    public void extendDuration(int extend) {
        // Clearing finished lets computeScrollOffset resume polling the current damping state.
        finished = false;
    }

    /**
     * Sets the finished state. Call {@link #computeScrollOffset()} to see the position where the scroll stops.
     * 
     * @param animationComplete pass <code>true</code> to indicate that the animation should have completed
     *            
     */
    public final void forceFinished(boolean animationComplete) {
        finished = animationComplete;
    }

    /**
     * @return The original velocity less the deceleration. Result may be negative.
     */
    public float getCurrVelocity() {
        if (mode == FLING_MODE) {
            return splineVelocity;
        }
        // Example: friction 1000 after 500 ms subtracts 1000 * 500 / 2000 = 250.
        return startVelocity - friction * timePassed() / 2000.0f;
    }

    /**
     * @return The new X offset as an absolute distance from the origin.
     */
    public final float getCurrX() {
        return currX;
    }

    /**
     * @return The new Y offset as an absolute distance from the origin.
     */
    public final float getCurrY() {
        return currY;
    }

    /**
     * @return The final X offset as an absolute distance from the origin.
     */
    public final float getFinalX() {
        return finalX;
    }

    /**
     * @return The final Y offset as an absolute distance from the origin.
     */
    public final float getFinalY() {
        return finalY;
    }

    /**
     * @return The start X offset as an absolute distance from the origin.
     */
    public final float getStartX() {
        return startX;
    }

    /**
     * @return The start Y offset as an absolute distance from the origin.
     */
    public final float getStartY() {
        return startY;
    }

    /**
     * Returns whether the scroller has finished scrolling.
     * 
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Returns true if a scroll is running in the same direction as the given velocity
     *
     * @param xvel X velocity
     *
     * @param yvel Y velocity
     *
     * @return true if the running scroll goes in the given direction
     */
    public boolean isScrollingInDirection(float xvel, float yvel) {
        // Math.signum(0) is 0, so a zero velocity matches only an axis with zero distance.
        return !finished && Math.signum(xvel) == Math.signum(finalX - startX)
                && Math.signum(yvel) == Math.signum(finalY - startY);
    }

    /**
     * Set the final X coordinate.
     *
     * @param finalX The new final X coordinate
     */
    public void setFinalX(float finalX) {
        this.finalX = finalX;
        finished = false;
    }

    /**
     * Set the final Y coordinate.
     *
     * @param finalY The new final Y coordinate
     */
    public void setFinalY(float finalY) {
        this.finalY = finalY;
        finished = false;
    }

    /**
     * Sets the friction
     * 
     * @param friction the friction coefficient
     */
    public final void setFriction(float friction) {
        this.friction = scaleFriction(friction);
    }

    /**
     * Start scrolling by the given distance with no initial velocity.
     */
    public void startScroll(float originX, float originY, float distX, float distY) {
        startScroll(originX, originY, distX, distY, 0.0f, 0.0f, 1.0f);
    }

    public int timePassed() {
        // Truncated to int; elapsed times beyond the int range wrap around.
        return (int)(TimeUtils.millis() - startTime);
    }

    private static final int FLING_MODE = 1;

    private static final int SCROLL_MODE = 0;
    public void startScroll(float originX, float originY, float distX, float distY, float velX, float velY, float factor) {
        mode = SCROLL_MODE;
        finished = false;
        startTime = TimeUtils.millis();
        startX = originX;
        startY = originY;
        finalX = originX + distX;
        finalY = originY + distY;

        // Zero distance takes the other branch, which avoids dividing by zero and uses a duration
        // of 0.
        if (0 != distX) { // 计算参数及初始化
            // Short distances and high speeds lengthen the scroll. Example: distX 100, velX 0
            // gives 0.001 + 0.09 = 0.091; velX 600 adds 1.
            float x_offset = 0.1f / Math.abs(distX) + 0.09f
                + Math.abs(velX) / 600f;
            // Scaled by screen width relative to 1080, so at 1080 pixels wide the factor is 1.
            float duration = x_offset * Gdx.graphics.getWidth()
                / 1080.0f;
            xPercent.set(-distX, velX, 1f, duration * factor);
            // The returned value is discarded.
            xPercent.getStepVal();
        } else {
            xPercent.set(-distX, 0.0f, 1f, 0.0f);
            xPercent.getStepVal();
        }

        if (0 != distY) { // 计算参数及初始化
            float y_offset = 0.1f / Math.abs(distY) + 0.09f
                + Math.abs(velY) / 600f;
            float duration = y_offset * Gdx.graphics.getHeight()
                / 1080.0f;

            yPercent.set(-distY, velY, 1f, duration * factor);
            yPercent.getStepVal();
        } else {
            yPercent.set(-distY, 0.0f, 1f, 0.0f);
            yPercent.getStepVal();
        }
    }
}

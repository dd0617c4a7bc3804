/*
 * Models a horizontal strip of items that scrolls by one shared offset, usingPoint, with drag,
 * fling and a rubber-band return at the edges. Touch callbacks queue samples and pick a mode under
 * stateLock. PhysUpdate runs once per frame, applies that mode to usingPoint and recomputes each
 * item's x, which getPosition copies out under positionLock. A release starts a geometric speed
 * decay, and crossing upperBound or lowerBound hands over to critical damping that pulls the
 * offset back to that bound.
 */
package com.milarix.uiengine.springEffect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.widgets.scrollable.TPDragDataContainer;

public class MoveShowActor {
    private float x;
    /**
     * Holds the offset at the moment of touch down; drag offsets are measured from it.
     */
    private float touchStartPoint;
    private float startPoint = 0;
    private float dragOffset = 0;
    /**
     * usingPoint is the current offset, prePoint its value before the latest setUsingPoint, and
     * lastPoint the value saved at the end of the previous PhysUpdate. Their difference gives the
     * per-frame velocity.
     */
    private float usingPoint = 0;
    private float prePoint = 0;
    private float lastPoint = 0;
    private float overshoot = 0;
    private float settlePoint;
    private float viewLength;

    private CriticalDampingPercent dampingPercent;
    private float dampingRatio;
    private boolean settling;
    private SpeedPerctageDescend speedDescend;
    private boolean touching;
    private Object stateLock;
    private Object positionLock;
    /**
     * Sets how many items next to the edge stretch less than the rest during an overscroll; the
     * constructor argument replaces this default.
     */
    private int clampCount = 3;
    private MoveShowActive listener = null;
    private TPDragDataContainer dragData;
    /**
     * Set when all items fit in the view. Both bounds then coincide, and an overscroll toward the
     * end squeezes the items together.
     */
    private boolean compressed;
    private float upperBound;
    private float lowerBound;
    private PosInfo[] positions;
    private PosInfo[] basePositions;
    private float[] displacements;
    private float itemWidth;
    private int itemCount;
    private float spacing;
    private float edgeOffset = 0;

    public MoveShowActor(float ia_width, int itemc, float w, float s, float b,
                         MoveShowActive listener, int clampcount) {
        this.stateLock = new Object();
        this.positionLock = new Object();
        this.edgeOffset = 0;
        this.viewLength = Gdx.graphics.getWidth();
        this.dampingPercent = new CriticalDampingPercent();
        this.dampingRatio = 0.1f;
        this.settling = false;
        this.speedDescend = new SpeedPerctageDescend();
        this.touching = false;
        this.clampCount = 3;
        this.listener = null;
        this.dragData = new TPDragDataContainer();
        this.compressed = false;
        this.clampCount = clampcount;
        // A null listener is replaced by a no-op, so onStart and onEnd can be called without a
        // check.
        if (listener == null)
            this.listener = new MoveShowActive() {

                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {

                }
            };
        else
            this.listener = listener;
        this.viewLength = ia_width;
        this.itemCount = itemc;
        this.positions = new PosInfo[this.itemCount];
        this.basePositions = new PosInfo[this.itemCount];
        this.displacements = new float[this.itemCount];
        for (int i = 0; i < this.itemCount; i++) {
            this.positions[i] = new PosInfo();
            this.basePositions[i] = new PosInfo();
        }
        this.itemWidth = w;
        this.spacing = s;
        this.edgeOffset = b;
        // For example, 4 items of width 100 with spacing 10 and edge 20 give a length of 450. In
        // an 800-wide view the strip is compressed, the view shrinks to 450 and the damping ratio
        // triples to 0.3.
        float length = this.itemWidth * itemc + (itemc - 1) * s + this.edgeOffset;
        if (length < this.viewLength) {
            this.compressed = true;
            this.viewLength = length;
            this.dampingRatio *= 3.0f;
        }
        this.layoutItems();
    }

    public MoveShowActor(int itemc, float w, float s, float b,
                         MoveShowActive listener, int clampcount) {
        this(Gdx.graphics.getWidth(), itemc, w, s, b,
                listener, clampcount);
    }

    /**
     * Returns -x·alpha/(1+alpha), which approaches -x as alpha grows but never reaches it.
     */
    private float computeDecay(float alpha, float x) {
        return -(x * alpha / (1 + alpha));
    }

    /**
     * Item centres start at startPoint + edgeOffset + w/2 and step by w + spacing, and overshoot
     * is how far the last centre lies past its rightmost visible place. With w 100, spacing 10,
     * edge 20 and a 300 view, the last of 4 centres is at 400, so the overshoot is 170 and offsets
     * from -170 to 0 are in range.
     */
    private void layoutItems() {
        // With no items the bounds keep their zero defaults.
        if (this.itemCount <= 0) {
            return;
        }
        this.setUsingPoint(this.startPoint);
        int i;
        for (i = 0; i < this.itemCount; i++) {
            this.positions[i].x = this.basePositions[i].x = this.startPoint
                    + this.edgeOffset + (this.itemWidth / 2)
                    + i * (this.itemWidth + this.spacing);
        }
        if (this.compressed) {
            this.overshoot = 0;
        } else {
            this.overshoot = this.positions[i - 1].x
                    - (this.viewLength - this.edgeOffset - (this.itemWidth / 2));
        }
        this.upperBound = this.startPoint;
        this.lowerBound = this.startPoint - this.overshoot;
    }

    private void startSpeedDescend(float a_speed) {
        // Each step keeps 95% of the speed, and the decay stops once the speed drops below 0.5.
        this.speedDescend.Set(a_speed, 0.5f, 0.95f);
    }

    private void startCriticalDamping(float a_distance, float a_speed) {
        this.dampingPercent.set(a_distance, a_speed, 0.5f, this.dampingRatio);
        // The process is advanced once here, so PhysUpdate's first call gets the following step.
        this.dampingPercent.getStepVal();
    }

    public void PhysUpdate() {
        float deltaPoint = 0;

        boolean executed = true;

        synchronized (this.stateLock) {
            if (this.touching) {
                Vector2 run = new Vector2(0, 0);
                int count_point = 0;
                synchronized (this.dragData) {
                    while (this.dragData.size() > 0) {
                        run.add(this.dragData.pop());
                        count_point++;
                    }
                }
                if (count_point > 0) {
                    // average the queued drag samples
                    run.scl(1 / (float) count_point);
                    // The offset is the touch-down offset plus the finger's travel. For example,
                    // touching at 300 with offset -40, then samples 320 and 330 averaging 325,
                    // gives -15.
                    this.dragOffset = run.x - this.x + this.touchStartPoint;
                    setUsingPoint(this.dragOffset);
                }
            } else if (this.dampingPercent.isGoing()) {
                // Velocity is read before setUsingPoint, so it reflects the previous frame's
                // movement; the speed decay carries that on once the offset is back inside the
                // bounds.
                float speed = this.getFrameVeloc();
                deltaPoint = this.dampingPercent.getStepVal();
                setUsingPoint(this.settlePoint + deltaPoint);
                if (this.getUsingPoint() < this.upperBound
                        && this.getUsingPoint() > this.lowerBound) {
                    startSpeedDescend(speed);
                    this.dampingPercent.reset();
                    this.settling = false;
                }
            } else if (this.speedDescend.isGoing()) {
                deltaPoint = this.speedDescend.getStepVal();
                // While settling is still set, the step is zeroed, holding the offset at
                // lastPoint.
                deltaPoint = this.settling ? 0 : deltaPoint;
                setUsingPoint(this.getLastPoint() + deltaPoint);

                if (this.getUsingPoint() > this.upperBound) {
                    this.speedDescend.reset();
                    // Leaving the range switches to critical damping over the distance past the
                    // bound, anchored at that bound through settlePoint.
                    startCriticalDamping(this.getUsingPoint() - this.upperBound,
                            deltaPoint);
                    this.settlePoint = this.upperBound;

                    this.settling = true;

                } else if (this.getUsingPoint() < this.lowerBound) {
                    this.speedDescend.reset();
                    startCriticalDamping(this.getUsingPoint() - this.lowerBound,
                            deltaPoint);
                    this.settlePoint = this.lowerBound;

                    this.settling = true;

                } else {
                    this.dampingPercent.reset();
                    this.settling = false;
                }
            } else {
                // Idle frames call onEnd on every call and skip both rendering and repositioning.
                this.listener.onEnd();
                this.settling = false;
                executed = false;
            }
        }
        // The offset is saved on every call, idle or not, so the next getFrameVeloc measures from
        // this frame.
        this.updateLastPoint();

        if (executed) {
            Gdx.graphics.requestRendering();
            if (this.getUsingPoint() > this.upperBound) {
                for (int i = 0; i < this.itemCount; i++) {
                    // Items nearer the leading edge take a smaller share of the overscroll. With
                    // clampCount 3 and 40 past the bound, items 0 to 3 move 2.5, 4.4, 10 and 40.
                    int idx = i > this.clampCount ? this.clampCount : i;
                    int total = this.clampCount + 1 - idx;
                    this.displacements[i] = (this.getUsingPoint() - this.upperBound) / (total * total) + this.upperBound;
                }
            } else if (this.getUsingPoint() < this.lowerBound) {
                for (int i = 0; i < this.itemCount; i++) {
                    // Below the range, the same falloff is counted backwards from the last item.
                    int idx = this.itemCount - 1 - i;
                    idx = idx > this.clampCount ? this.clampCount : idx;
                    int total = this.clampCount + 1 - idx;
                    this.displacements[i] = (this.getUsingPoint() - this.lowerBound) / (total * total) + this.lowerBound;
                }
            } else {
                for (int i = 0; i < this.itemCount; i++) {
                    this.displacements[i] = this.getUsingPoint();
                }
            }

            // A compressed strip pulled past its single bound replaces those displacements. At
            // usingPoint -50, alpha is 0.5 and item i shifts by -(edgeOffset + i·spacing)/3,
            // closing the gaps.
            if (this.compressed && this.getUsingPoint() <= this.lowerBound) {
                for (int i = 0; i < this.itemCount; i++) {
                    this.displacements[i] = computeDecay(-this.getUsingPoint() * 0.01f, this.edgeOffset + i * this.spacing);
                }
            }
            synchronized (this.positionLock) {
                for (int i = 0; i < this.itemCount; i++) {
                    this.positions[i].x = this.displacements[i]
                            + this.basePositions[i].x;
                }
            }
        }
    }

    public void destroy() {

    }

    public float getFrameVeloc() {
        return this.getLastPoint() - this.getPrePoint();
    }


    public float getLastPoint() {
        return this.lastPoint;
    }

    /**
     * pos must hold at least itemCount non-null entries.
     */
    public void getPosition(PosInfo[] pos) {
        synchronized (this.positionLock) {
            for (int i = 0; i < this.itemCount; i++) {
                pos[i].x = this.positions[i].x;
            }
        }
    }

    public float getPrePoint() {
        return this.prePoint;
    }

    public float getUsingPoint() {
        return this.usingPoint;
    }

    public void onFling(UIInputEvent event, float velocityY, int button) {
        synchronized (this.stateLock) {
            // The fling velocity divided by 28 becomes the first per-frame speed of the decay.
            this.startSpeedDescend(velocityY / 28.0f);
            this.touching = false;
        }
    }

    public void setUsingPoint(float point) {
        this.prePoint = this.getUsingPoint();
        this.usingPoint = point;
    }

    public boolean touchDown(float y, int pointer, int button) {
        boolean ret = true;
        synchronized (this.stateLock) {
            // A second touch while one is already active is refused and returns false.
            if (this.touching == true)
                ret = false;
            else {
                this.listener.onStart();
                synchronized (this.dragData) {
                    // Clearing stale samples and both animations makes the drag start from the
                    // current offset.
                    this.dragData.Clear();
                }
                this.dampingPercent.reset();
                this.speedDescend.reset();
                this.x = y;
                this.touchStartPoint = this.getUsingPoint();
                this.touching = true;
            }
        }

        return ret;
    }

    public boolean touchDragged(float y, int pointer) {
        synchronized (this.stateLock) {
            synchronized (this.dragData) {
                // Samples wait in the queue until the next PhysUpdate averages them.
                this.dragData.push(y, 0);
            }
        }
        return true;
    }

    public boolean touchUp(float y, int pointer, int button) {
        synchronized (this.stateLock) {
            if (this.touching) {
                // The last frame's movement becomes the release speed.
                this.startSpeedDescend(this.getFrameVeloc());
                this.touching = false;
            }
        }

        return true;
    }

    public void updateLastPoint() {
        this.lastPoint = this.getUsingPoint();
    }

}

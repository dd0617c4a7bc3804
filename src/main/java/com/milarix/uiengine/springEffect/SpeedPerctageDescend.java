/*
 * Produces a geometrically shrinking speed: each getStepVal multiplies it by rate and zeroes it
 * once it falls below threshold. pending keeps isGoing true until the first step even at speed 0,
 * and reset makes the process idle.
 */
package com.milarix.uiengine.springEffect;

public class SpeedPerctageDescend implements PercentageProcess {
    private float rate;
    private float speed;
    private float threshold;
    private boolean pending;
    private boolean idle = true;

    public SpeedPerctageDescend() {
    }

    public void Set(float spd, float thresh, float fr) {
        this.rate = fr;
        this.speed = spd;
        this.threshold = thresh;
        this.pending = true;
        this.idle = false;
    }

    public void Set(float minY, float vel, float thresh, float d, float maxY, float minYN) {
        // Refuses unless minY lies between maxY and minYN with at least thresh on each side; a
        // refusal leaves the process idle.
        if (maxY >= minY || minYN <= minY || minY - maxY < thresh || minYN - minY < thresh) {
            this.speed = 0;
            this.reset();
        } else {
            this.pending = true;
            this.idle = false;
            // s is the total travel vel·d/(1-d) over all steps. If that travel would pass a bound,
            // rate becomes d/(d + k - kd) with k = s/range, which makes the total travel exactly
            // the distance to that bound. For example, vel -10, d 0.9, minY 0 and maxY -45 give s
            // -90, k 2 and a rate of about 0.818.
            float s = vel * d / (1 - d);
            this.rate = d;
            this.speed = vel;
            this.threshold = thresh;
            if (minY + s < maxY) {
                float k = s / (maxY - minY);
                float result = d + k - k * d;
                if (result != 0) {
                    this.rate = d / result;
                }
            } else if (minY + s > minYN) {
                float k = s / (minYN - minY);
                float result = d + k - k * d;
                if (result != 0) {
                    this.rate = d / result;
                }
            }
        }
    }

    @Override
    public float getStepVal() {
        this.speed = this.speed * this.rate;
        if (Math.abs(this.speed) < this.threshold) {
            this.speed = 0;
        }
        this.pending = false;
        return this.speed;
    }

    @Override
    public boolean isGoing() {
        boolean ret = false;
        if (!this.idle) {
            if (this.pending == true) {
                ret = true;
            } else {
                if (0 != this.speed) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public void reset() {
        this.speed = 0;
        this.pending = true;
        this.idle = true;
    }

}

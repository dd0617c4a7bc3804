/*
 * Steps a damped oscillation toward zero. set supplies the start offset, velocity, frequency,
 * damping and time step, and each getStepVal returns the value at the current time before
 * advancing it. The motion ends once both the value and its change since the last kept value fall
 * below threshold.
 */
package com.milarix.uiengine.springEffect;

import com.badlogic.gdx.Gdx;

public class UnderDampingPercent implements PercentageProcess {
    private float naturalFreq = 0.3f;
    private float dampedFreq = 0.3f;
    private float dampingRate = 0.15f;
    private float startValue = 0;
    private float velocity = 0;
    private float lastValue = 0;
    private float elapsed = 0;
    private float timeStep = 0;
    private boolean going = false;
    private float threshold = 0.002f;


    public UnderDampingPercent() {
        this.elapsed = 0;
        this.startValue = 0;
        this.velocity = 0;
        this.going = false;
    }

    /**
     * Uses the closed form e^(-dampingRate·t)·(start·cos ωt + (velo + dampingRate·start)·sin
     * ωt/ω), which equals start at t = 0 and has slope velo there.
     */
    private float dampedValue(float dampFreq, float start, float velo, float time) {
        return (float) (Math.exp(-1 * this.dampingRate * time) *
                (start * Math.cos(dampFreq * time) +
                        Math.sin(dampFreq * time)
                                * (velo + this.dampingRate * start)
                                / dampFreq));
    }

    @Override
    public float getStepVal() {
        float y = this.dampedValue(this.dampedFreq, this.startValue, this.velocity, this.elapsed);
        Gdx.app.log("UnderDampingPercent", "getStepVal = " + y);
        this.elapsed += this.timeStep;
        if (Math.abs(y) < this.threshold
                && Math.abs(y - this.lastValue) < this.threshold
                ) {
            this.going = false;
            // The final value is reported as 0 so the motion ends exactly at rest.
            y = 0;
        } else {
            this.lastValue = y;
        }
        return y;
    }

    @Override
    public boolean isGoing() {
        return this.going;
    }

    @Override
    public void reset() {
        this.startValue = 0;
        this.velocity = 0;
        this.elapsed = 0;
        this.going = false;
    }

    public void set(float dis, float vel, float threshold, float freq, float damingRatio, float timeStep) {
        // Damping at or above the frequency would make the square root invalid or zero, so such
        // input only resets. For example, freq 0.3 and damping 0.15 give ω ≈ 0.26.
        if (damingRatio >= freq) {

            this.reset();
        } else {
            this.startValue = dis;
            // lastValue starts at the offset, so a start already below threshold stops on the
            // first step.
            this.lastValue = this.startValue;
            this.velocity = vel;
            this.elapsed = 0;
            this.threshold = threshold;
            this.naturalFreq = freq;
            this.dampingRate = damingRatio;
            this.timeStep = timeStep;
            this.dampedFreq = (float) Math.sqrt(this.naturalFreq * this.naturalFreq - this.dampingRate * this.dampingRate);
            this.going = true;
        }
    }

}

/*
 * Eases a value to a target over a fixed number of steps along a quadratic Bézier that carries on
 * at the previous step's speed. Call set, then call getStepVal once per frame until IsGoing is
 * false; stateLock guards the curve points and the step counter that both calls touch.
 */
package com.milarix.uiengine.springEffect;

import com.badlogic.gdx.math.Vector2;

public class BezierFactoringSpeedValue {
	float		current;
	float		target;
    float		delta = 0;
    boolean		going;
    Object   	stateLock = new Object();
    
    int			steps = 3;
    int 		stepIndex = 0;
    Vector2		startPoint = new Vector2();
    Vector2		controlPoint = new Vector2();
    Vector2		endPoint = new Vector2();
    
    public BezierFactoringSpeedValue()
    {
        // The no-argument form uses 5 steps, overriding the field default of 3.
        steps = 5;
        reset();
    }
    
    public BezierFactoringSpeedValue(int count) {
    	steps = count;
        reset();
    }
    
    public boolean IsGoing()	{ return going; }
    
    public float bezier3p(float t)
    {
        // Only x is used: (1-t)²·start + 2t(1-t)·control + t²·end, so t = 1 lands exactly on the
        // target.
        return (t*t - 2*t + 1)*startPoint.x + (-2*t*t + 2*t + 0)*controlPoint.x + (t*t)*endPoint.x;
    }
    
    public float getStepVal () 
    {
    	if (!going) return 0;
        float sentValue = current;
        
        synchronized (stateLock)
        {
        	stepIndex++;
            float percentage = (float)stepIndex/(float)steps;
            current = bezier3p(percentage);
        }
        
        delta = current - sentValue;
        
        if (current == target || stepIndex>=steps) {
        	going = false;
        }
        
    	return current;
    }
   
    public void reset ()	{ current = 0; delta = 0; target = 0; going = false; }

    public void set (float sval)
    {
        target = sval;
		going = true;
  	
		synchronized (stateLock) {
			startPoint.x = current;
			startPoint.y = 0.0f;
			// Putting the control point delta·steps/2 ahead makes the first step repeat the last
			// delta. For example, current 10, delta 2, steps 5 and target 20 give control 15 and a
			// first value of 12.
			controlPoint.x = (current + delta*steps/2);
			controlPoint.y = 0.5f;
			endPoint.x = target;
			endPoint.y = 1.0f;
	     	
	     	stepIndex = 0;
		}

    }

}

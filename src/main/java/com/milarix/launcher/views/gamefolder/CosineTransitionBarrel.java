/*
 * Drives a page transition from each page's offset t, easing by cos(t·π/2): 1 at t=0, 0 at t=±1,
 * and negative between ±1 and ±2. The eased value blends colour and alpha between their min and
 * max, sets the Z order, and pushes the page back in depth. Pages are slid by one page size per
 * unit of t, or by shiftX and shiftY when the layout is not paged.
 */
package com.milarix.launcher.views.gamefolder;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/** Page transition that darkens, fades and pushes pages back by the cosine of their offset. */
public final class CosineTransitionBarrel extends UIBarrel {
	
	private float depth;
	private float minAlpha = 0.2f;
	private float maxAlpha = 1.0f;
	private float minColor = 0.5f;
	private float maxColor = 1.0f;
	private boolean pagedLayout = true;
	private float shiftX, shiftY;

	/**
	 * @param v - depth
	 */
	public CosineTransitionBarrel(float v) {
		this.depth = v;
	}

	@Override
	public void onTransition(UIBarrelProperty property) {
		super.onTransition(property);
		
		float t = property.mTime;
		UINode target = property.mTarget;
		
		
		float color = 0f;
		float alpha = 0f;
		// Pages more than two offsets away go black and fully transparent at Z order 0, so
		// easeCosine is never used for them.
		if( t>2 || t<-2 ) {
			color = 0.0f;
			alpha = 0f;
			target.setZOrder(0);
		} else {
			float e = easeCosine(t);
			color = minColor + e * (maxColor - minColor);
			alpha = minAlpha + e * (maxAlpha - minAlpha);
			// e > 0.5 holds only for |t| < 2/3, because cos(π/3) = 0.5, so only the page nearest
			// the centre is raised to Z order 1.
			if (e> 0.5f ) {
				target.setZOrder(1);
			} else {
				target.setZOrder(0);
			}
		}
		target.setColor(color, color, color, alpha);
		
		
		// z is 0 at t=0 and -1 at t=±1, so the centred page keeps its plane and a page one offset
		// away is moved by -depth.
		float z = easeCosine(t) -1;
		
		float distancex,distancey;
		if (pagedLayout) {
			if (mVertical) {
				distancex = 0;
				distancey=mPageHeight*t;
			} else {
				distancex=mPageWidth*t;
				distancey = 0;
			}
		} else {
			distancex=shiftX*t;
			distancey=shiftY*t;
		}
		target.setToTranslationVisual3D(distancex, distancey, depth * z); 
	}

	@Override
	public boolean isShowAllPage() {
		return true;
	}
	/** 
	 * cos(time * PI / 2)
	 * 
	 * @param time -1~1
	 * 
	 * @return 0~1
	 * */ 
	private float easeCosine(float time) { 
        // With time 0.5, the angle is π/4 and the result is about 0.707.
        double timePI = Math.PI * time/ 2.0; 

        float timeCos = (float) Math.cos( timePI );
        return  timeCos; 
    } 
}

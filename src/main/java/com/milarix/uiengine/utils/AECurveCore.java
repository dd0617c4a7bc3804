package com.milarix.uiengine.utils;

import com.badlogic.gdx.math.Vector2;

/**
 * <p>through a curve describe velocity trajectory over time, to diffuse graph coordinates.
 */
public class AECurveCore {

	
	/**
	 * through a curve describe velocity trajectory over time, to diffuse graph coordinates.
         * 
         * Builds the four control points of a cubic curve from the start and end velocities.
         * If the parameters are invalid or start and end have the same location,
	 * result return null;
	 * 
	 * @param height           maximum velocity in diffuse graph. 
	 * @param orgin            the start point of curve, its y is the start velocity. 
	 * @param inCtrlPoint      position of the control point at the head of curve. 
	 * @param end              the end point of curve, its y is the end velocity.
	 * @param outCtrlPoint     distance of the control point from the end of curve.
	 * @param point            number of points, must be positive.
	 * @param width            the width of diffuse graph. 
	 * @return                 four control points, scaled to the diffuse graph. 
	 */
	public static Vector2[] getVelocityCore(float height, Vector2 orgin, float inCtrlPoint, 
			Vector2 end, float outCtrlPoint, int point, float width) {
		// Non-positive width, height or point gives null, and point is only checked here.
		if (width <= 0f || point <= 0 || height <= 0f) {
			return null;
		}
		
		Vector2[] coreArray = new Vector2[4];
		
		float coord = orgin.y;
		float ratio = (end.x - orgin.x) / width;
		
		// Equal d fields make ratio zero and scale undefined, so null is returned. A negative
		// ratio is accepted.
		if (0.f == ratio) {
			return null;
		}
		
		float endCoord = end.y;
		float scale = height / ratio;
		
		// Points are built in a unit square. The first component is then scaled by ratio and the
		// second by height. Example: ratio 0.5, height 100, orgin.e 50, inCtrlPoint 0.3 give scale
		// 200 and point 1 (0.3, 0.075), scaled to (0.15, 7.5).
		coreArray[0] = new Vector2(0f, 0f);
		coreArray[1] = new Vector2(inCtrlPoint, coord / scale * inCtrlPoint);
		coreArray[2] = new Vector2(1f - outCtrlPoint, 1f - endCoord / scale * outCtrlPoint);
		coreArray[3] = new Vector2(1f, 1f);
		
		for (int i = 0; i < coreArray.length; i++) {
			coreArray[i].x *= ratio;
			coreArray[i].y *= height;
		}
		
		return coreArray;
	}
	
}

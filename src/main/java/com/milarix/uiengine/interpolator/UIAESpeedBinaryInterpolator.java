/*
 * Reads a binary file holding an int count of units with six floats each, then an int count of
 * points with two floats each. Lookups bisect that point table on x and interpolate y linearly.
 * Each unit also gets a signed length between its two points, but only the unit count affects the
 * result: with no units, every lookup returns 0.
 */
package com.milarix.uiengine.interpolator;

import com.badlogic.gdx.files.FileHandle;
import com.milarix.uiengine.utils.UIBinaryReader;
import com.badlogic.gdx.math.Vector2;

import java.io.DataInputStream;
import java.util.ArrayList;

/**
 * Interpolator driven by speed data read from a binary file.
 */

public class UIAESpeedBinaryInterpolator implements UIInterpolator {

	
	protected class SpeedUnit{
		public float mLx;
		public float mLy;
		public float mLt;
		public float mRx;
		public float mRy;
		public float mRt;
		public float dis;
	}
	
	private class BinarySpeedData{
		public ArrayList<SpeedUnit> units   = new ArrayList<SpeedUnit>(); 
		public Vector2[] points 	= null;	
	}
	
	private class BinarySpeedLoader
	{	
		private UIBinaryReader reader;	
		
		private BinarySpeedData data;

		public BinarySpeedLoader(FileHandle file) {
			if (file != null) {
				reader = new UIBinaryReader(new DataInputStream(file.read()));
			}
			else {
				reader = null;
			}	
			
			data = new BinarySpeedData();
		}
		
		/**
		 * The sign is negative only when the right point is at or below the left one on both axes.
		 * So (0,0) to (-3,-4) counts as -5, while (0,0) to (-3,4) stays +5.
		 */
		private float directionSign(SpeedUnit unit) {
			float sign = 1.0f;
			if (unit.mRx <= unit.mLx && unit.mRy <= unit.mLy) {
				sign = -1.0f;
			}
			return sign;
		}
		
		//字节顺序读取类，并不是按照Adobe AE的text格式来读取。
		public void readAll() {
			// With no file, units stays empty and points stays null. The empty-units check in
			// getInterpolation returns before the null table is touched.
			if (reader == null) {
				return;
			}

			int unitSize = reader.readInt();
			for (int i = 0; i < unitSize;i++) {
				
				SpeedUnit unit = new SpeedUnit();
				unit.mLx = reader.readFloat();
				unit.mLy = reader.readFloat();
				unit.mLt = reader.readFloat();		
				
				unit.mRx = reader.readFloat();
				unit.mRy = reader.readFloat();
				unit.mRt = reader.readFloat();		
				// Euclidean length between the left and right points, for example (0,0) to (3,4)
				// gives 5.
				unit.dis = (float)Math.sqrt((unit.mRx - unit.mLx)* (unit.mRx - unit.mLx) + (unit.mRy - unit.mLy) * (unit.mRy - unit.mLy));
				unit.dis = unit.dis  * directionSign(unit);				
				
				data.units.add(unit);
			}
			
			int pointsSize = reader.readInt();
			
			data.points = new Vector2[pointsSize];
			for (int k = 0;k < pointsSize;k++) {		
				
				Vector2 point = new Vector2();
				point.x = reader.readFloat();
				point.y = reader.readFloat();
				
				data.points[k] = point;
			}	
			
			// getData calls readAll every time, and the reader is closed here after the first
			// pass.
			reader.close();
		}
		
		public BinarySpeedData getData() {
			readAll();
			return data;
		}
		
	}
	
	
	private BinarySpeedLoader loader;
	private BinarySpeedData data;
	
	public UIAESpeedBinaryInterpolator(FileHandle file) {
		loader = new BinarySpeedLoader(file);
		data = loader.getData();
	}
	

	//二分内插法（折半法）
	private float bisectInterpolation(Vector2[] source,float value,int start,int end){
		float mid = (end-start)/2.0f  + start;
		float result = -1.0f;
		
		if (end - start < 0) { //防止死循环 
			return result;			
		}
		
		
		int midIndex = (int) mid;
		result = source[midIndex].x - value;
		if (result > 0) {
			//当情况出现midIndex == start 跳出递归
			end = midIndex;
		}else if (result < 0) {
			start = midIndex;
		}else {
			//取值处于中值
			start = midIndex;
			end   = midIndex;
		}
		
		//跳出递归2种情况，
		//1.直接在表中找到值
		//2.找到表中的值无法直接得到，需要进行内插法得到
		if (start == end) {
			result = source[midIndex].y;
		}else if(end - start == 1) {
			result = (source[end].y-source[start].y)*(value-source[start].x)/(source[end].x-source[start].x)+
						source[start].y;
		}else{
			result = bisectInterpolation(source, value,start,end);
		}
		
		return result;
	}
	

	@Override
	public float getInterpolation(float ratio) {
		if (data.units.size() == 0) {
			return 0.0f;
		}		
		// The ratio is used directly as the search key, so the x values in points must ascend. If
		// units exist but the point count is zero, the search returns -1.
		float result = bisectInterpolation(data.points,ratio,0,data.points.length - 1);	
		
		return result;
	}
	
}

/*
 * Turns an animation ratio into a distance travelled over segments read from a binary file. Each
 * unit has a left and a right point, mLt and mRt bounds, and a signed length, and a separate point
 * table gives an eased fraction. The distance is the sum of the units whose mRt lies below the
 * ratio, plus the fraction times the length of the unit containing the ratio. With no units,
 * including when the file is null, every lookup returns 0.
 */
package com.milarix.uiengine.interpolator;

import com.badlogic.gdx.files.FileHandle;
import com.milarix.uiengine.utils.UIBinaryReader;
import com.badlogic.gdx.math.Vector2;

import java.io.DataInputStream;
import java.util.ArrayList;

/**
 * Interpolator that maps a ratio to the distance travelled along speed segments.
 */
public class UIAESpeedInterpolator implements UIInterpolator {

	
	protected class SpeedUnit{
		public float mLx;
		public float mLy;
		public float mLt;
		
		public float mRx;
		public float mRy;
		public float mRt;
	
		public float dis;
	}
	
	private class SpeedData{
		public ArrayList<SpeedUnit> units   = new ArrayList<SpeedUnit>(); 
		public Vector2[] points 	= null;	
	}
	
	private class SpeedLoader
	{	
		private UIBinaryReader reader;	
		
		private SpeedData data;

		public SpeedLoader(FileHandle file) {
			if (file != null) {
				reader = new UIBinaryReader(new DataInputStream(file.read()));
			}
			else {
				reader = null;
			}	
			
			data = new SpeedData();
		}
		
		/**
		 * The sign flips only when the right point lies at or below the left one on both axes. So
		 * (3,4) to (0,0) counts as -5, but (3,0) to (0,4) counts as +5.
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
			
			reader.close();
		}
		
		public SpeedData getData() {
			readAll();
			return data;
		}
		
	}
	
	
	private SpeedLoader loader;
	private SpeedData  data;
	
	public UIAESpeedInterpolator(FileHandle file) {
		loader = new SpeedLoader(file);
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
	
	private float computeTraveledDistance(float ratio){
		
		// The fraction is looked up with the overall ratio, not with a position inside the current
		// unit.
		float result = bisectInterpolation(data.points,ratio,0,data.points.length - 1);
		
		float dis = 0;
		float currentDis = 0;
		for (int i = 0; i < data.units.size(); i++) {
			SpeedUnit unit = data.units.get(i);
			// A unit whose mRt equals the ratio is not yet counted as finished, and it can still
			// become the current unit below.
			if (unit.mRt < ratio) {
				dis += unit.dis;
			}
			
			// If several units contain ratio, the last one wins, except that a unit starting exactly
			// where the previous one ends does not take over at that shared boundary. If none does,
			// only finished units count.
			if (ratio >= unit.mLt && ratio <= unit.mRt
					&& !(i > 0 && ratio == unit.mLt && data.units.get(i - 1).mRt == ratio)) {
				currentDis = unit.dis;
			}
		}
		
		// Example: unit A has mLt 0, mRt 0.5 and length 10, unit B has mLt 0.5, mRt 1 and length
		// 20, and the table fraction is 0.6. At ratio 0.75, A is finished and B is current, giving
		// 10 + 0.6 * 20 = 22. At ratio 0.5, A is current instead, giving 0 + fraction * 10.
		dis = dis + result * currentDis;
		return dis;
	}
	

	@Override
	public float getInterpolation(float ratio) {
		if (data.units.size() == 0) {
			return 0.0f;
		}		
		float result = computeTraveledDistance(ratio);
		
		return result;
	}
	
	
	
}

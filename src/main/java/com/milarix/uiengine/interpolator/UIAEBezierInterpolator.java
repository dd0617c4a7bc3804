/*
 * Maps an input to an output through a table of points read once from a binary file, which holds
 * an int count followed by that many float x, y pairs. Lookups bisect on x and interpolate
 * linearly between neighbours. A null file leaves the table null, so every lookup returns 0.
 */
package com.milarix.uiengine.interpolator;

import com.badlogic.gdx.files.FileHandle;
import com.milarix.uiengine.utils.UIBinaryReader;
import com.badlogic.gdx.math.Vector2;

import java.io.DataInputStream;

/**
 * Interpolator that looks up values in a binary table of points.
 */
public class UIAEBezierInterpolator implements UIInterpolator{
	
	BezierLoader 	 loader;
	Vector2[] points;
	
	public UIAEBezierInterpolator(FileHandle file) {
		loader = new BezierLoader(file);
		points = loader.loadPoints();
	}
	
	private class BezierLoader
	{	
		private UIBinaryReader reader;	
		
		public BezierLoader(FileHandle file) {
			if (file != null) {
				reader = new UIBinaryReader(new DataInputStream(file.read()));
			}
			else {
				reader = null;
			}			
		}
		
		public Vector2[] loadPoints() {
			if (reader == null) {
				return null;
			}
			int size = reader.readInt();
			Vector2[] data = new Vector2[size];			
			for (int i = 0; i < size; i++) {
				data[i] = new Vector2(reader.readFloat(),reader.readFloat());
			}			
			reader.close();
			return data;
		}
		
	}
	
	//二分内插法（折半法）
	private float bisectInterpolation(Vector2[] source,float value,int start,int end){
		// Bisects on x, which must ascend. Example: with x 0, 0.5, 1 and y 0, 0.8, 1, a value of
		// 0.25 sees x 0.5 at index 1, so end becomes 1 and y = 0.8 * 0.25 / 0.5 = 0.4.
		float mid = (end-start)/2.0f  + start;
		float result = -1.0f;
		
		// An empty table arrives with end -1 and yields -1, while a one-point table yields that
		// point's y.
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
	public float getInterpolation(float value) {
		if (points == null) {
			return 0.0f;
		}		
		float result = bisectInterpolation(points,value,0,points.length - 1);	
		
		return result;
	}

}

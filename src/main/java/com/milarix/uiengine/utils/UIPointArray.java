/*
 * Keeps an ordered list of 2D points that owns its Vector2 objects: add, insert, clone and reverse
 * always store fresh copies, never the caller's vector. Each constructor ends in autorelease().
 * clone and reverse install their copies through setControlPoints. Getters return copies, except
 * getControlPoints, which exposes the live list. replace and reverseInline change the stored
 * vectors in place. After dispose the list is null and only count() stays usable.
 */
package com.milarix.uiengine.utils;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.base.UIObject;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * 存放2D点的数组
 */
public final class UIPointArray extends UIObject
{
	/**
	 * Null only after dispose(); every method except count() expects it to exist.
	 */
	private ArrayList<Vector2> controlPoints;
	
	public UIPointArray()
	{
		initWithCapacity(0);
	}
	
	public UIPointArray(int capacity)
	{
		initWithCapacity(capacity);
	}
		
	/**
	 * A capacity of 0 or below falls back to the default ArrayList, so new UIPointArray(-3)
	 * behaves like new UIPointArray(). Always returns true.
	 */
	private boolean initWithCapacity(int capacity)
	{
		if (capacity > 0)
		{
			controlPoints = new ArrayList<Vector2>(capacity);
		}
		else
		{
			controlPoints = new ArrayList<Vector2>();
		}
		
		autorelease();
		
		return true;
	}
	
	/**
	 * 添加一个控制点到数组中
	 * <p>
	 * 此方法会生成一个Vector2对象
	 * </p>
	 */
	public void addControlPoint(float x, float y)
	{
		controlPoints.add((new Vector2()).set(x, y));
	}
	
	/**
	 * 添加一个控制点到数组中
	 * <p>
	 * 此方法会生成一个Vector2对象
	 * </p>
	 */
	public void addControlPoint(Vector2 point)
	{
		controlPoints.add((new Vector2()).set(point));
	}
	
	/**
	 * 拷贝对象
	 * <p>
	 * 此方法会生成一个UIPointArray对象并记入自动释放池
	 * </p>
	 * @return 拷贝对象
	 */
	@Override
	public UIPointArray clone()
	{
		ArrayList<Vector2> copy = new ArrayList<Vector2>(controlPoints.size());
		
		for (Vector2 controlPoint : controlPoints)
		{
			copy.add((new Vector2()).set(controlPoint));
		}
		
		// The capacity 2 does not matter here, since setControlPoints replaces the list with copy
		// straight away.
		UIPointArray array = new UIPointArray(2);
		array.setControlPoints(copy);
		
		return array;
	}
	
	public int count()
	{
		return (controlPoints != null ? controlPoints.size() : 0);
	}
	
	@Override
	public void dispose()
	{
		if (controlPoints != null)
		{
			controlPoints.clear();
			controlPoints = null;
		}
		
		super.dispose();
	}
	
	/**
	 * 得到索引位置上的控制点（索引会被限制在有效范围内）
	 */
	public Vector2 getControlPointAtIndex(int index)
	{
		// Clamps into [0, size-1]: with 3 points, index -5 reads point 0 and index 9 reads point
		// 2. On an empty array the clamp gives -1 and get throws.
		index = Math.min(controlPoints.size() - 1, Math.max(index, 0));
		return (new Vector2()).set(controlPoints.get(index));
	}
	/**
	 * 得到索引位置上的控制点（索引会被限制在有效范围内）
	 * @param coord 用来存储结果的变量
	 */
	public void getControlPointAtIndex(int index,Vector2 coord)
	{
		index = Math.min(controlPoints.size() - 1, Math.max(index, 0));
		coord.set(controlPoints.get(index));
	}

	/**
	 * 得到所有控制点
	 * <p>
	 * <b>注意</b>：此调用将直接返回控制点数组的真实引用
	 * </p>
	 */
	public ArrayList<Vector2> getControlPoints()
	{
		return controlPoints;
	}
	
	/**
	 * 插入一个控制点到数组中
	 * <p>
	 * 此方法会生成一个Vector2对象
	 * </p>
	 */
	public void insertControlPoint(float x, float y, int index)
	{
		controlPoints.add(index, (new Vector2()).set(x, y));
	}
	
	/** 
	 * 插入一个控制点到数组中
	 * <p>
	 * 此方法会生成一个Vector2对象
	 * </p>
	 */
	public void insertControlPoint(Vector2 point, int index)
	{
		controlPoints.add(index, (new Vector2()).set(point));
	}
	
	/**
	 * 从数组中删除指定位置的控制点
	 * <p>
	 * <b>注意</b>：范围不合法的索引将导致<code>IndexOutOfBoundsException</code>等运行时异常抛出
	 * </p>
	 */
	public void removeControlPointAtIndex(int index)
	{
		controlPoints.remove(index);
	}
	
	/**
	 * 将指定位置的控制点替换成指定的控制点
	 * <p>
	 * <b>注意</b>：范围不合法的索引将导致<code>IndexOutOfBoundsException</code>等运行时异常抛出
	 * </p>
	 */
	public void replaceControlPoint(float x, float y, int index)
	{
		// Overwrites the stored vector in place, so references taken from getControlPoints see the
		// new value.
		controlPoints.get(index).set(x, y);
	}
	
	/**
	 * 将指定位置的控制点替换成指定的控制点
	 * <p>
	 * <b>注意</b>：范围不合法的索引将导致<code>IndexOutOfBoundsException</code>等运行时异常抛出
	 * </p>
	 */
	public void replaceControlPoint(Vector2 point, int index)
	{
		controlPoints.get(index).set(point);
	}
	
	/**
	 * 颠倒并拷贝数组内容到新数组中
	 * <p>
	 * 此方法会生成一个UIPointArray对象并记入自动释放池
	 * </p>
	 * @return 拷贝的新对象{@link UIPointArray}，array->vertices[0] will be vertices[n - 1].
	 */
	public UIPointArray reverse()
	{
		ArrayList<Vector2> copy = new ArrayList<Vector2>(controlPoints.size());
		
		ListIterator<Vector2> iterator = controlPoints.listIterator(controlPoints.size());
		while (iterator.hasPrevious())
		{
			Vector2 vert = iterator.previous();
			copy.add((new Vector2()).set(vert));
		}
		
		UIPointArray array = new UIPointArray(2);
		array.setControlPoints(copy);
		
		return array;
	}
	
	/**
	 * 颠倒数组内的内容
	 */
	public void reverseInline()
	{
		int length = controlPoints.size();
		
		// length >>> 1 stops at the middle: with 5 points it swaps 0 with 4 and 1 with 3, and
		// leaves 2. Values are swapped, not references, so each slot keeps its Vector2 object.
		for (int i = 0; i < length >>> 1; i++)
		{
			Vector2 src = controlPoints.get(i);			// vertices[i]
			Vector2 dst = controlPoints.get(length - i - 1);	// vertices[n - i - 1]
				
			float x = src.x;
			float y = src.y;
			src.x = dst.x;
			src.y = dst.y;
			dst.x = x;
			dst.y = y;
		}
	}
	
	/**
	 * @param controlPoints 需要赋值给当前对象的控制点数组
	 */
	public void setControlPoints(ArrayList<Vector2> controlPoints)
	{
		// The old list is emptied before it is dropped. The given list is stored by reference, so
		// the caller and this array share it afterwards.
		this.controlPoints.clear();
		this.controlPoints = controlPoints;
	}
}

/*
 * Lazily built singleton that tracks a stack of autorelease pools for one thread. push appends a
 * pool and makes it current. pop drops the newest pool while at least one stays. dispose releases
 * every pushed pool, oldest first. The pool that getInstance creates is current but is not in the
 * pushed list.
 */
package com.milarix.uiengine.utils;

import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.base.UIReference;

import java.util.LinkedList;

/**
 * 自动释放池管理类的单例（仅支持单线程）
 */
public final class UIPoolManager implements Disposable
{
	private static UIPoolManager instance;
	
	private UIAutoreleasePool currentPool;
	private final LinkedList<UIAutoreleasePool> pools = new LinkedList<UIAutoreleasePool>();
	
	/**
	 * 销毁实例，并回收资源
	 */
	public static void destroyInstance()
	{
		if (instance != null)
		{
			instance.dispose();
			instance = null;
		}
	}
	
	public static UIPoolManager getInstance()
	{
		/* no thread-safe, no memory sync */
		if (instance == null)
		{
			instance = new UIPoolManager();
			instance.currentPool = new UIAutoreleasePool("uiengine autorelease pool");
		}
		
		return instance;
	}
	
	@Override
	public void dispose()
	{
		currentPool = null;
		while (!pools.isEmpty())
		{
			pools.poll().release();
		}
	}
	
	public UIAutoreleasePool getCurrentPool()
	{
		return currentPool;
	}
	
	public boolean isObjectInPools(UIReference object)
	{
		boolean bRet = false;
		for (UIAutoreleasePool pool : pools)
		{
			if (pool.contains(object))
			{
				bRet = true;
				break;
			}
		}
		
		return bRet;
	}
	
	public void pop()
	{
		// pop needs two pushed pools: after push A and push B, pop leaves A current, and a further
		// pop changes nothing.
		if (currentPool != null
				&& pools.size() > 1)
		{
			// Removes the most recently pushed pool; the one pushed before it becomes current.
			pools.removeLast();
			currentPool = pools.getLast();
		}
	}
	
	public void push(UIAutoreleasePool pool)
	{
		pools.offer(pool);
		currentPool = pool;
	}
}

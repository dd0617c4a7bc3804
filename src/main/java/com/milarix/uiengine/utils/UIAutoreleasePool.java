package com.milarix.uiengine.utils;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.base.UIObject;
import com.milarix.uiengine.base.UIReference;

import java.util.ArrayList;

/**
 * 自动释放池,持有一组UIReference对象,在clear或dispose时统一release。
 * 创建时压入UIPoolManager,dispose时从UIPoolManager弹出。
 */
public final class UIAutoreleasePool extends UIObject {

	private final String name;
	private final ArrayList<UIReference> objects;
	
    /**
     * 缺省构造器
     */
	public UIAutoreleasePool() {
		objects = new ArrayList<UIReference>( 128 );
		name = "";
		
		UIPoolManager.getInstance().push( this );
	}

    /**
     * 构造器
     */
	public UIAutoreleasePool(String name) {
		objects = new ArrayList<UIReference>( 128 );
		this.name = name;
		
		UIPoolManager.getInstance().push( this );
    }
	
    /**
     * <p> add an object to the pool.
     */
	public void addObject(UIReference object)	{
		// Duplicates are not filtered, so an object added twice is released twice by clear.
		objects.add( object );
	}
	
    /**
     * <p> release every object in the pool and empty it.
     */
	public void clear() {
		// Each entry is released once and then the list is emptied, so a later clear or dispose
		// does not release the same objects again.
		if( objects.size() > 0 ) {
			for( UIReference obj : objects ) {
				obj.release();
			}
			
			objects.clear();
		}
	}
	
    /**
     * <p> is there pointed object in the pool, return true if containing, otherwise false.
     */
	public boolean contains(UIReference object) {
		return objects.contains( object );
	}
	
    /**
     * <p> clear the pool and pop it from the pool manager.
     */
	@Override
	public void dispose() {
		clear();
		
		// pop() names no pool, so pools must be disposed in reverse order of creation for the
		// right one to leave the manager.
		UIPoolManager.getInstance().pop();
		
		super.dispose();
	}
	
    /**
     * <p> dump pool messages.
     */	
	public void dump() {
		Gdx.app.log("UIAutoreleasePool", "autorelease pool: " + name +  ", number of managed object " + objects.size());

		for( UIReference obj : objects ) {
			Gdx.app.log("UIAutoreleasePool", obj.toString() + "  " + obj.getReferenceCount());
		}
	}
	
    /**
     * <p>return number of objects in pool.
     */
	public int size() {
		return objects.size();
	}

    /**
     * <p> return the name of the pool. 
     */
	@Override
	public String toString() {
		return name;
	}
}

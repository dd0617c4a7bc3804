/*
 * A touchable menu entry that holds an id, the offset it animates out to, and one child node
 * centred on its anchor; its size is taken from that node when it is built.
 */
package com.milarix.uiengine.widgets.pathmenu;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;

public class UIPathMenuItem extends UIView
{
	private int id;
	private float finalX;
	private float finalY;
	
	/**
	 * Leaves the item empty; copyWithZone uses it and then copies the state in.
	 */
	protected UIPathMenuItem()
	{
		super();
	}
	
	public UIPathMenuItem(int pId, TextureRegion pImageRegion)
	{
		this(pId, new UISprite(pImageRegion));
	}
	
	public UIPathMenuItem(int pId, TextureRegion pImageRegion, float pImageWidth, float pImageHeight)
	{
		this(pId, createSizedSprite(pImageRegion, pImageWidth, pImageHeight));
		// The sprite is resized before it is added, so the item takes the given size.
	}
	
	private static UISprite createSizedSprite(TextureRegion pImageRegion, float pImageWidth, float pImageHeight)
	{
		UISprite sprite = new UISprite(pImageRegion);
		sprite.setSize(pImageWidth, pImageHeight);
		return sprite;
	}
	
	public UIPathMenuItem(int pId, UINode pNode)
	{
		id = pId;
		setSize(pNode.getWidth(), pNode.getHeight());
		ignoreAnchorPointForPosition(false);
		setAnchorPoint(0.5f, 0.5f);
		enableTouch();
		
		if (pNode.isIgnoreAnchorPointForPosition())
		{
			pNode.setPosition(0, 0);
		}
		else
		{
			pNode.setPosition(pNode.getOriginX(), pNode.getOriginY());
		}
		
		addChild(pNode);
	}
	
	@Override
	public Object copyWithZone(UIZone pZone)
	{
		UIPathMenuItem copy = null;
		
		// A zone that already carries a copy object lets a subclass pass in its own instance.
		// Otherwise a new item and zone are made so that the base class copies into that instance.
		if(pZone != null && pZone.mCopyObject!= null)
		{
			copy = (UIPathMenuItem) pZone.mCopyObject;
		}
		else
		{
			copy = new UIPathMenuItem();
			pZone = new UIZone(copy);
		}
		
		super.copyWithZone(pZone);
		
		// The id and final offset are set after the base copy, so a copy animates to the same
		// target and reports the same id.
		copy.id = id;
		copy.finalX = finalX;
		copy.finalY = finalY;
		
		return copy;
	}

	public float getFinalX()
	{
		return finalX;
	}

	public float getFinalY()
	{
		return finalY;
	}
	
	/**
	 * 获取子项id
	 * @return
	 */
	public int getId()
	{
		return id;
	}

	public void setFinalX(float pFinalX)
	{
		this.finalX = pFinalX;
	}

	public void setFinalY(float pFinalY)
	{
		this.finalY = pFinalY;
	}
	
	/**
	 * 设置子项Id
	 * @param pId
	 */
	public void setId(int pId)
	{
		this.id = pId;
	}
	
}

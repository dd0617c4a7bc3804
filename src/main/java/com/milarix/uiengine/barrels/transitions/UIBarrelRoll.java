/*
 * Places one page of the barrel for the current transition time. The page slides along the
 * barrel's axis by its stride (page extent plus spacing) times the time rate, and spins about the
 * z axis around its own middle by 90 degrees per stride. The base class handles the property
 * first; then this page's visual 3D transform is built in three steps: move to the pivot, rotate,
 * move back.
 */
package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Roll: the pages roll like wheels, turning about their middle as they slide.
 */
public final class UIBarrelRoll extends UIBarrel
{
	/**
	 * Called with the page and its time rate: 0 means in place, 1 or -1 means one whole stride
	 * away.
	 */
	@Override
	public void onTransition(UIBarrelProperty property)
	{
		super.onTransition(property);

		final boolean vertical = this.mVertical;
		final float timeRate = property.mTime;
		// A vertical barrel steps by page height and a horizontal one by page width.
		final float pageExtent = vertical ? this.mPageHeight : this.mPageWidth;
		// Example: width 480 and spacing 20 give a stride of 500, so time rate 0.5 shifts the page
		// 250 and turns it 45 degrees.
		final float stride = pageExtent + this.mPageSpacing;
		final UINode target = property.mTarget;
		// Transforms turn about the middle of the page.
		final float pivotX = target.getWidth() * 0.5f - target.getOriginX();
		// The pivot is measured from the node's origin. For example, height 300 with origin 0
		// gives pivotY 150.
		final float pivotY = target.getHeight() * 0.5f - target.getOriginY();

		if (vertical)
		{
			target.setToTranslationVisual3D(pivotX, pivotY + stride * timeRate, 0.0f);
			target.rotateZVisual3D(90.0f * timeRate);
		}
		else
		{
			target.setToTranslationVisual3D(pivotX + stride * timeRate, pivotY, 0.0f);
			target.rotateZVisual3D(-90.0f * timeRate);
		}
		// Moving back by the pivot makes the rotation turn about the page's middle. Without this
		// step the page would turn about its origin.
		target.translateVisual3D(-pivotX, -pivotY, 0.0f);
	}
}

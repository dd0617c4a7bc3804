/*
 * Swings a page about its centre while it slides one page extent per unit of time. The node's
 * centre is moved to the origin point, the node is rotated about the axis across the paging
 * direction, and it is then moved back plus the slide offset.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.math.MathUtils;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * 摆动翻页特效
 */
public final class UIBarrelTilt extends UIBarrel
{
	@Override
	public void onTransition(UIBarrelProperty property)
	{
		super.onTransition(property);

		final boolean vertical = this.mVertical;
		final int direction = property.mDirection;
		final float timeRate = property.mTime;
		final float pageExtent = vertical ? this.mPageHeight : this.mPageWidth;
		final UINode target = property.mTarget;

		// 计算当前角度
		float angle = 0.0f;
		if (timeRate < 0.5f)
		{
			angle = 0.0f + (-30.0f) * MathUtils.sinDeg(180.0f * timeRate);
		}
		else
		{
			angle = (-30.0f) * MathUtils.sinDeg(180.0f * timeRate);
		}

		// The tilt peaks at 30 degrees at |t| 0.5 and is 0 at t 0 and ±1. Its sign comes only from
		// mDirection, e.g. direction 1 and t 0.25 give about -21.2.
		angle = -direction * (Math.abs(angle));

		// 页面摇摆算法：移动到设定锚点->旋转(y/x)->移动回原锚点
		// 移动至原点(0,0,0)位置
		float translateX = target.getWidth() * 0.5f - target.getOriginX();
		float translateY = target.getHeight() * 0.5f - target.getOriginY();

		// 平移系数
		target.setToTranslationVisual3D(translateX, translateY, 0.0f);

		// 摇摆 and 翻页
		if (vertical)
		{
			target.rotateXVisual3D(angle);

			translateX = -translateX;
			translateY = pageExtent * timeRate - translateY;

			// 平移系数
			target.translateVisual3D(translateX, translateY, 0.0f);
		}
		else
		{
			target.rotateYVisual3D(angle);

			translateX = pageExtent * timeRate - translateX;
			translateY = -translateY;

			// 平移系数
			target.translateVisual3D(translateX, translateY, 0.0f);
		}
	}
}

/*
 * Wraps a content node in a touchable centre view and fans a list of item views out along an arc
 * around it. Clicking the centre view switches between openItems and closeItems. The animating
 * flag is claimed before either starts and released by animationStopListener, which is attached to
 * the longest-running animation and also resizes the menu to cover the spread items. An item click
 * either reports the id at once or plays a click animation on a clone. The clone's listener closes
 * the menu and reports the id when the animation starts, and reports it again when it stops.
 */
package com.milarix.uiengine.widgets.pathmenu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.events.UIClickListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** 
 * 路径菜单控件
 */
public class UIPathMenu extends UIView implements UIClickListener
{
	protected UIAction.UIActionAdapter mItemClickAnimationListener = new UIAction.UIActionAdapter()
	{
		@Override
		public void onActionStart(UIAction pAction)
		{
			close();
			if (itemClickedListener != null)
			{
				int clickedId = ((UIPathMenuItem)pAction.getOriginalTarget()).getId();
				itemClickedListener.onEventOccured(clickedId);
			}
		}

		@Override
		public void onActionStop(UIAction pAction)
		{
			if (itemClickedListener != null)
			{
				int clickedId = ((UIPathMenuItem)pAction.getOriginalTarget()).getId();
				itemClickedListener.onEventDeferred(clickedId);
			}
		}
	};

	private UIPathItemClickedListener itemClickedListener;

	private List<UIPathMenuItem> items = new ArrayList<UIPathMenuItem>();

	//静止、展开、收起动画的标记
	private AtomicBoolean animating = new AtomicBoolean(false);

	private UIPathDegreeProvider degreeProvider = new UIPathDefaultDegreeProvider();

	//按钮是否在点击后关闭
	private boolean closeItemsOnClick = true;

	private float totalSpacingDegree = 90f;

	private UIView contentView;

	//展开、收起动画的时长
	private float expandDuration = 0.4f;

	//展开的区域总长度
	private float satelliteDistance = 200f;

	private boolean expanded;

	//子项圆点的尺寸
	private float itemExtent;

	private UIAction.UIActionAdapter animationStopListener = new UIAction.UIActionAdapter()
	{

		@Override
		public void onActionStop(UIAction pAction)
		{
			animating.set(false);
			updateMenuSize();
		}
	};

	//缓存变量
	private Vector2 scratchPoint = new Vector2();

	private Rectangle scratchRect = new Rectangle();

	public UIPathMenu(UINode pContent)
	{
		attachNode(pContent);
	}

	private void updateMenuSize()
	{
		// expanded flips when an animation starts, but this method runs when it stops, so the menu
		// grows after opening finishes and shrinks after closing finishes. With a 100x100 content
		// view, distance 200 and 40-wide items, itemExtent is 40 + 40 = 80 and the size is
		// 380x380.
		if (items.size() > 0 && expanded)
		{
			updateItemSize();
			setSize(contentView.getWidth() + satelliteDistance + itemExtent, contentView.getHeight() + satelliteDistance + itemExtent);
		}
		else
		{
			setSize(contentView.getWidth(), contentView.getHeight());
		}
	}

	private void attachNode(UINode pNode)
	{
		contentView = new UIView();
		contentView.setSize(pNode.getWidth(), pNode.getHeight());
		contentView.ignoreAnchorPointForPosition(false);
		contentView.setAnchorPoint(0.5f, 0.5f);
		// Anchoring at the centre and positioning at half the size puts the content view's
		// lower-left corner at the menu's origin.
		contentView.setPosition(contentView.getWidth() * 0.5f, contentView.getHeight()*0.5f);
		contentView.enableTouch();
		contentView.setOnClickListener(this);
		this.addChild(contentView,1);
		
		//按锚点设置节点位置
		if (pNode.isIgnoreAnchorPointForPosition())
		{
			pNode.setPosition(0, 0);
		}
		else
		{
			pNode.setPosition(pNode.getOriginX(), pNode.getOriginY());
		}
		
		contentView.addChild(pNode);
		
		
		enableTouch();
		setSize(contentView.getWidth(), contentView.getHeight());

	}

	private float[] computeItemDegrees(int pCount)
	{
		return degreeProvider.getDegrees(pCount, totalSpacingDegree);
	}

	private void updateItemSize()
	{
		// The larger side of the first item stands for all items, plus a margin of 20% of
		// satelliteDistance; with no items the base is 0.
		float halfItem = items.size() > 0 ? Math.max(items.get(0).getWidth(), items.get(0).getHeight()) : 0;
		float margin = satelliteDistance * 0.2f;
		itemExtent = halfItem + margin;
	}

	private void relayoutItems()
	{
		if (items.size() > 0)
		{
			// Works on a copy because addItems appends to this.items. After clearing, the whole
			// copy counts as new, so every item is added again and gets targets from the current
			// degree provider, spread and distance.
			List<UIPathMenuItem> items = new ArrayList<UIPathMenuItem>(this.items);
			this.items.clear();

			for (UIPathMenuItem item : items)
			{
				removeChild(item);
			}

			addItems(items);

		}
	}

	/**
	 * 加子项
	 * 
	 * @param pMenuItems
	 */
	public void addItems(List<UIPathMenuItem> pMenuItems)
	{
		items.addAll(pMenuItems);
		// Angles are recomputed for the full list, not just the new items, so adding items spreads
		// the earlier ones out again too.
		float[] itemDegrees = computeItemDegrees(items.size());
		int index = 0;

		for (UIPathMenuItem item : items)
		{
			float x = UIPathAnimationCreator.getTranslateX(itemDegrees[index], satelliteDistance);
			float y = UIPathAnimationCreator.getTranslateY(itemDegrees[index], satelliteDistance);

			// This is the pre-computed finalX and finalY.
			item.setVisible(false);
			item.setFinalX(x);
			item.setFinalY(y);
			item.setOnClickListener(this);
			// Every item, old or new, is hidden and placed at the centre view's position; only
			// items passed in this call are added as children, so attached items are not added
			// twice.
			item.setPosition(contentView.getX(), contentView.getY());
			if (pMenuItems.contains(item))
			{
				addChild(item);
			}

			index++;
		}
	}

	public void close()
	{
		// compareAndSet claims the flag only when no animation is running, so close does nothing
		// mid-animation or when the menu is already closed.
		if (expanded && animating.compareAndSet(false, true))
		{
			closeItems();
		}
	}

	protected void closeItems()
	{
		if (expanded)
		{
			// 按钮恢复
			UIActionInterval mainButtonInverseAnimation = (UIActionInterval)UIPathAnimationCreator.createMainButtonInverseAnimation();
			contentView.runAction(mainButtonInverseAnimation);

			for (UIPathMenuItem item : items)
			{
				if (item.getNumberOfRunningActions() > 0)
				{
					item.stopAllActions();
				}

				UIActionInterval animation = (UIActionInterval)UIPathAnimationCreator.createItemInAnimation(item.getId(), expandDuration, contentView.getX(),
					contentView.getY());
				// Create item in animation on demand.
				item.runAction(animation);

				// The listener goes on the longest animation so that the flag is cleared only
				// after every item has arrived; on a tie, the earlier animation keeps it.
				if (mainButtonInverseAnimation.getDuration() < animation.getDuration())
				{
					mainButtonInverseAnimation = animation;
				}
			}
			mainButtonInverseAnimation.addListener(animationStopListener);
			// The state flips as the animation starts, so expanded already reads false while items
			// are still moving in.
			expanded = !expanded;
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		contentView = null;
		itemClickedListener = null;
		if (items != null)
		{
			items.clear();
			items = null;
		}
		animating = null;
		degreeProvider = null;
		mItemClickAnimationListener = null;
		animationStopListener = null;
		scratchPoint = null;
		scratchRect = null;
	}

	public void expand()
	{
		if (!expanded && animating.compareAndSet(false, true))
		{
			openItems();
		}
	}

	@Override
	public UIView hit(float x, float y, boolean touchable)
	{
		// While expanded, children are tested top-most first against their bounding boxes in this
		// node's space, and the first enabled, running and visible view wins. A point on no child
		// returns null instead of falling back to the menu's own hit test.
		if (expanded)
		{
			Rectangle tmpRect = scratchRect;
			Vector2 pos = scratchPoint.set(x, y);
			ArrayList<UINode> children = getChildren();
			for (int i = this.getChildrenCount() - 1; i >= 0; i--)
			{
				UINode child = children.get(i);
				if (child instanceof UIView && child.isRunning() && child.isVisible() && ((UIView)child).isTouchEnabled())
				{
					child.getBoundingBoxRelativeToParent(tmpRect);
					if (tmpRect.contains(pos.x, pos.y))
					{
						return (UIView)child;
					}
				}
			}

			return null;
		}
		return super.hit(x, y, touchable);
	}

	@Override
	public void onClick(UIView caller, UIInputEvent event)
	{
		if (caller == contentView)
		{
			if (animating.compareAndSet(false, true))
			{
				if (!expanded)
				{
					openItems();
				}
				else
				{
					closeItems();
				}
			}
		}
		else
		{
			// The clicked item stays in place while a touch-disabled clone plays the click
			// animation. The listener closes the menu when the animation starts and reports
			// onEventDeferred when it ends.
			if (closeItemsOnClick)
			{
				UIActionInterval itemClickAnimation = (UIActionInterval)UIPathAnimationCreator.createItemClickAnimation();
				itemClickAnimation.addListener(mItemClickAnimationListener);

				UIView cloneItem = (UIView)caller.clone();
				cloneItem.disableTouch();
				addChild(cloneItem);
				cloneItem.runAction(itemClickAnimation);
			}
			else if (itemClickedListener != null)
			{
				int clickedId = ((UIPathMenuItem)caller).getId();
				itemClickedListener.onEventOccured(clickedId);
			}
		}
	}

	protected void openItems()
	{
		if (!expanded)
		{
			UIActionInterval mainButtonAnimation = (UIActionInterval)UIPathAnimationCreator.createMainButtonAnimation();
			contentView.runAction(mainButtonAnimation);

			for (UIPathMenuItem item : items)
			{
				if (item.getNumberOfRunningActions() > 0)
				{
					item.stopAllActions();
				}

				UIActionInterval animation = (UIActionInterval)UIPathAnimationCreator.createItemOutAnimation(item.getId(), expandDuration, item.getFinalX(),
					item.getFinalY());
				// Create item out animation on demand.
				item.runAction(animation);

				if (mainButtonAnimation.getDuration() < animation.getDuration())
				{
					mainButtonAnimation = animation;
				}
			}
			mainButtonAnimation.addListener(animationStopListener);
			expanded = !expanded;
		}
	}

	public void setCloseItemsOnClick(boolean pCloseItemsOnClick)
	{
		closeItemsOnClick = pCloseItemsOnClick;
	}

	public void setExpandDuration(float pDuration)
	{
		expandDuration = pDuration;
	}

	public void setGapDegreeProvider(UIPathDegreeProvider pGapDegreeProvider)
	{
		degreeProvider = pGapDegreeProvider;
		// Changing the angle provider, distance or spread lays out existing items again;
		// setExpandDuration only affects animations created afterwards.
		relayoutItems();
	}

	/**
	 * 设置子项点击的回调
	 * 
	 * @param pItemClickedListener
	 */
	public void setOnItemClickedListener(UIPathItemClickedListener pItemClickedListener)
	{
		itemClickedListener = pItemClickedListener;
	}

	public void setSatelliteDistance(float pSatelliteDistance)
	{
		satelliteDistance = pSatelliteDistance;
		relayoutItems();
	}

	public void setTotalSpacingDegree(float pGapDegree)
	{
		totalSpacingDegree = pGapDegree;
		relayoutItems();
	}

}

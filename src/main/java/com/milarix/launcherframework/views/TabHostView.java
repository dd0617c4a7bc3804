/*
 * Tab bar that splits its width into equal slots, one per tab item, over a background and a
 * full-bar indicator layer that carries a one-slot slide indicator. setTabs, or the first
 * updateTabs, sizes the indicator and reparents every item; later updateTabs calls only resize and
 * reposition them in place. A click on an item reaches TabClickListener, which may consult the
 * optional TabSelectionListener and then marks the item selected here and in the tab container.
 * Subclasses supply layoutItem, refreshTabs and destroy.
 */
package com.milarix.launcherframework.views;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.views.tab.TabContainer;
import com.milarix.launcherframework.views.tab.TabContainer.TabLocation;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.events.UIClickAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;

import java.util.ArrayList;

public abstract class TabHostView extends UIView  {

	
	/**
	 * Tab container that is told to select the same item whenever a click switches tabs here.
	 */
	protected TabContainer tabFrame;
	/**
	 * Item i is centred in the i-th slot; setTabs stores the given list itself, not a copy.
	 */
	protected ArrayList<TabItem> tabItems = new ArrayList<TabItem>();

	/**
	 * Compared by identity on click, so clicking the item already recorded here does nothing.
	 */
	private TabItem selectedTab;
	
	/**
	 * One tab cell; showSelected and showNormal switch between its backgrounds by visibility, and
	 * every optional part is null-checked before use.
	 */
	public static class TabItem extends UIView {
		
		protected TabContainer.TabLocation location;
		
		public float lastTouchX = -1;
		/**
		 * originX and originY take the item's position after each layout pass.
		 */
		public float originX = -1;
		public float lastTouchY = -1;
		public float originY = -1;
		public float targetX = -1;
		public float targetY = -1;
		
		/**
		 * Added under selectedBackground rather than the item, and only when selectedBackground
		 * exists.
		 */
		protected UINode badge;
		protected UINode slider;
		protected UINode focusBackground ;
		protected UINode selectedBackground;
		protected UINode normalBackground;
		protected UINode pressedBackground;
		protected UIView title;
		
		/**
		 * focusBackground, badge and slider are not set here and stay null unless assigned later.
		 */
		public TabItem(TabContainer.TabLocation location,UINode selectedBackground,UINode normalBackground,UINode pressedBackground,UIView title) {
			enableTouch();
			this.location = location;
			this.selectedBackground = selectedBackground;
			this.pressedBackground = pressedBackground;
			this.normalBackground = normalBackground;
			this.title = title;
		}
		
		/**
		 * Reparents all parts at the current size, then returns to the normal look; the item's
		 * size should be set first.
		 */
		public void refreshItem() {
			attachChildren();
			showNormal();
		}
		
		/**
		 * Resizes and recentres the parts without reparenting; pressed visibility is left
		 * unchanged and the title is only moved.
		 */
		public void layoutItemChildren() {
			if(focusBackground != null){
				focusBackground.ignoreAnchorPointForPosition(false);
				focusBackground.setAnchorPoint(0.5f, 0.5f);
				focusBackground.setSize(getWidth(), getHeight());
				focusBackground.setPosition(getWidth() / 2, getHeight() / 2);
				focusBackground.setVisible(true);
			}
			if (normalBackground != null) {
				normalBackground.ignoreAnchorPointForPosition(false);
				normalBackground.setAnchorPoint(0.5f, 0.5f);
				normalBackground.setSize(getWidth(), getHeight());
				normalBackground.setPosition(getWidth() / 2, getHeight() / 2);
				normalBackground.setVisible(true);
			}
			if (selectedBackground != null) {
				selectedBackground.ignoreAnchorPointForPosition(false);
				selectedBackground.setAnchorPoint(0.5f, 0.5f);
				selectedBackground.setSize(getWidth(), getHeight());
				selectedBackground.setPosition(getWidth() / 2, getHeight() / 2);
				if(badge != null){
					/// attached to background node
					if(location == null || location.equals(TabContainer.TabLocation.Bottom)){
						badge.setPosition(getWidth() / 2, getHeight());
					}else if(location.equals(TabContainer.TabLocation.Top)){
						badge.setPosition(getWidth() / 2, - badge.getHeight() /2);
					}
				}
			}
			if (pressedBackground != null) {
				pressedBackground.ignoreAnchorPointForPosition(false);
				pressedBackground.setAnchorPoint(0.5f, 0.5f);
				pressedBackground.setSize(getWidth(), getHeight());
				pressedBackground.setPosition(getWidth() / 2, getHeight() / 2);
			}
			if(title != null){

				title.setPosition(getWidth() / 2, getHeight() / 2);
			}
		}
		
		/**
		 * Each part is removed from any parent before being added, so repeated calls do not leave
		 * it under an old parent; the order is focus, normal, selected, pressed, title.
		 */
		protected void attachChildren() {
			if(focusBackground != null){
				focusBackground.removeFromParent();
				focusBackground.ignoreAnchorPointForPosition(false);
				focusBackground.setAnchorPoint(0.5f, 0.5f);
				focusBackground.setSize(getWidth(), getHeight());
				focusBackground.setPosition(getWidth() / 2, getHeight() / 2);
				focusBackground.setVisible(true);
				addChild(focusBackground);
			}
			if (normalBackground != null) {
				normalBackground.removeFromParent();
				normalBackground.ignoreAnchorPointForPosition(false);
				normalBackground.setAnchorPoint(0.5f, 0.5f);
				normalBackground.setSize(getWidth(), getHeight());
				normalBackground.setPosition(getWidth() / 2, getHeight() / 2);
				normalBackground.setVisible(true);
				addChild(normalBackground);
			}
			if (selectedBackground != null) {
				selectedBackground.removeFromParent();
				selectedBackground.ignoreAnchorPointForPosition(false);
				selectedBackground.setAnchorPoint(0.5f, 0.5f);
				selectedBackground.setSize(getWidth(), getHeight());
				selectedBackground.setPosition(getWidth() / 2, getHeight() / 2);
				if(badge != null){
					/// attached to background node
					if(location == null || location.equals(TabContainer.TabLocation.Bottom)){
						badge.setPosition(getWidth() / 2, getHeight());
					}else if(location.equals(TabContainer.TabLocation.Top)){
						badge.setPosition(getWidth() / 2, - badge.getHeight() /2);
					}
					selectedBackground.addChild(badge);
				}
				addChild(selectedBackground);
			}
			if (pressedBackground != null) {
				pressedBackground.removeFromParent();
				pressedBackground.ignoreAnchorPointForPosition(false);
				pressedBackground.setAnchorPoint(0.5f, 0.5f);
				pressedBackground.setSize(getWidth(), getHeight());
				pressedBackground.setPosition(getWidth() / 2, getHeight() / 2);
				addChild(pressedBackground);
			}
			if(title != null){
				title.removeFromParent();
				title.ignoreAnchorPointForPosition(false);
				title.setAnchorPoint(0.5f, 0.5f);
				title.setPosition(getWidth() / 2, getHeight() / 2);
				addChild(title);
			}
		}
		
		/**
		 * Shows only selectedBackground and moves the slider to this item's position over 0.3,
		 * stopping its running actions first so an earlier move does not compete.
		 */
		public void showSelected() {
			
			if (normalBackground != null) {
				normalBackground.setVisible(false);
			}
			if (selectedBackground != null) {
				selectedBackground.setVisible(true);
			}
			if (pressedBackground != null) {
				pressedBackground.setVisible(false);
			}
			if (slider != null) {
				slider.stopAllActions();
				UIMoveToAction moveToAction = UIMoveToAction.obtain(0.3f, getX(), getY());
				slider.runAction(moveToAction);
			}
			

		}
		
		/**
		 * Unlike showSelected, this leaves the slider where it is.
		 */
		public void showNormal() {
			
			if (normalBackground != null) {
				normalBackground.setVisible(true);
			}
			if (selectedBackground != null) {
				selectedBackground.setVisible(false);
			}
			if (pressedBackground != null) {
				pressedBackground.setVisible(false);
			}
			
		}
		
		public UIView getTitleView() {
			return title;
		}
		public UINode getSelectedBackground() {
			return selectedBackground;
		}
	}
	
	/**
	 * One-slot-wide child of indicatorNode that carries indicatorCursor.
	 */
	protected UINode slideIndicator;
	protected UINode indicatorCursor;

	/**
	 * Full-bar layer added with index 1, between the background at 0 and the items at 2.
	 */
	protected UINode indicatorNode;
	protected UINode backgroundNode;

	protected TabLocation tabLocation;
	protected TabSelectionListener selectionListener;
	
	
	public TabHostView(TabContainer absTab, TabLocation location) {
		enableTouch();
		tabFrame = absTab;

		tabLocation = location;
	}

	/**
	 * Each size setter passes the new size on to the background and the indicator layer when they
	 * exist.
	 */
	@Override
	public void setWidth(float w) {
		super.setWidth(w);
		if (backgroundNode != null) {
			backgroundNode.setWidth(w);
		}

		if (indicatorNode != null) {
			indicatorNode.setWidth(w);
		}
	}

	@Override
	public void setHeight(float h) {
		super.setHeight(h);
		if (backgroundNode != null) {
			backgroundNode.setHeight(h);
		}
		if (indicatorNode != null) {
			indicatorNode.setHeight(h);
		}
	}

	@Override
	public void setSize(float w, float h) {
		super.setSize(w, h);
		if (backgroundNode != null) {
			backgroundNode.setSize(w, h);
		}

		if (indicatorNode != null) {
			indicatorNode.setSize(w, h);
		}
	}

	/**
	 * Returns an empty node; the element is not read.
	 */
	protected UINode createTabIndicator(XmlReader.Element element) {
		UINode tabIndictorContainer = new UINode();

		return tabIndictorContainer;
	}

	// before layout items
	protected void layoutIndicatorItems() {
		// Copies the bar's size, position and anchor mode so the layer overlays the bar, and adds
		// it only when it has no parent yet.
		if (indicatorNode != null) {
			indicatorNode.setSize(getSize());
			indicatorNode.setPosition(getPosition());
			indicatorNode.ignoreAnchorPointForPosition(isIgnoreAnchorPointForPosition());
			if(indicatorNode.getParentNode() == null ){
				addChild(indicatorNode,1);
			}
		}
	}

	protected void bindElement(XmlReader.Element element) {

	}
	
	//// use to reset all the layout information
	protected void layoutBackground(){
		// With the anchor ignored, position (0, 0) puts the background's corner at the bar's
		// origin; it is re-added at index 0 on every call.
		if(backgroundNode != null){
			if(backgroundNode.getParentNode() != null){
				backgroundNode.removeFromParent();
			}
			backgroundNode.setSize(getWidth(), getHeight());
			backgroundNode.ignoreAnchorPointForPosition(true);
			backgroundNode.setPosition(0, 0);
			addChild(backgroundNode,0);
		}
	}
	
	
	/**
	 * indicatorNode must be set, since the indicator layout reads its size without a null check.
	 */
	public void setTabs(ArrayList<TabItem> tabWidgetlist) {
		
		tabItems = tabWidgetlist;
		
		layoutIndicatorItems(tabItems);
		
		layoutTabItems();
	}
	
	public void updateTabs(ArrayList<TabItem> tabWidgetlist) {
		// The argument is used only when no tabs exist yet; otherwise the current items and the
		// indicator are resized in place.
		if(tabItems.size() == 0){
			
			tabItems = tabWidgetlist;
			layoutIndicatorItems(tabItems);
			layoutTabItems();
		} else {
			
			repositionIndicator();
			relayoutTabItems();
		}
	}

	/**
	 * Slot width is the indicator width over the tab count: 300 wide with 3 tabs gives a 100 wide
	 * slide indicator centred at (50, h / 2) over the first slot. Its children are cleared and the
	 * cursor re-added, at y = h minus half the cursor's height for Bottom or no location, or at y
	 * = 0 for Top.
	 */
	private void layoutIndicatorItems(ArrayList<TabItem> tabItemList) {
		
		float slideIndictorHeight = indicatorNode.getHeight();

		float slideIndictorWidth = indicatorNode.getWidth() / tabItemList.size();
		
		if (slideIndicator != null) {
			slideIndicator.removeFromParent();
			slideIndicator.removeAllChildren();

			slideIndicator.setSize(slideIndictorWidth, slideIndictorHeight);
			slideIndicator.setPosition(slideIndictorWidth/ 2, slideIndictorHeight/2);
			
			if (indicatorCursor != null) {
				if(tabLocation == null || tabLocation.equals(TabContainer.TabLocation.Bottom)){
					indicatorCursor.setPosition(slideIndictorWidth / 2,slideIndictorHeight - indicatorCursor.getHeight() / 2);
				}else{
					if(tabLocation.equals(TabContainer.TabLocation.Top)){
						indicatorCursor.setPosition(slideIndictorWidth/2 , 0);
					}
				}
				slideIndicator.addChild(indicatorCursor);
			}
			indicatorNode.addChild(slideIndicator);
		}
	}
	/**
	 * Same sizing as the private layoutIndicatorItems but without reparenting; the indicator goes
	 * back to the first slot whichever tab is selected.
	 */
	private void repositionIndicator() {

		float slideIndictorHeight = indicatorNode.getHeight();
		
		float slideIndictorWidth = indicatorNode.getWidth() / tabItems.size();
		
		if (slideIndicator != null) {

			slideIndicator.setSize(slideIndictorWidth, slideIndictorHeight);
			slideIndicator.setPosition(slideIndictorWidth/ 2, slideIndictorHeight/2);
			
			if (indicatorCursor != null) {
				if(tabLocation == null || tabLocation.equals(TabContainer.TabLocation.Bottom)){
					indicatorCursor.setPosition(slideIndictorWidth / 2,slideIndictorHeight - indicatorCursor.getHeight() / 2);
				}else{
					if(tabLocation.equals(TabContainer.TabLocation.Top)){
						indicatorCursor.setPosition(slideIndictorWidth/2 , 0);
					}
				}
			}
		}
	}

	/**
	 * Example: a bar 300 wide with 3 items gives items 100 wide centred at x = 50, 150 and 250, y
	 * = h / 2. Size is set before refreshItem so the parts take the new size, and every call sets
	 * a new click listener.
	 */
	public void layoutTabItems() {

		int itemCount = tabItems.size();

		float itemWidth = getWidth() / itemCount;
		float itemHeight = getHeight();

		for (int i = 0; i < itemCount; i++) {
			TabItem tabItem = tabItems.get(i);

			if (tabItem != null) {
				tabItem.removeFromParent();
				tabItem.ignoreAnchorPointForPosition(false);
				tabItem.setAnchorPoint(0.5f, 0.5f);
				tabItem.setSize(itemWidth, itemHeight);
				tabItem.refreshItem();
				tabItem.setPosition(itemWidth / 2 + i * itemWidth, itemHeight / 2);
				tabItem.originX = tabItem.getX();
				tabItem.originY = tabItem.getY();
				tabItem.setOnClickCaptureListener(new TabClickListener());
				addChild(tabItem,2);
			}
		}
	}
	
	/**
	 * Adds no items, so they must already be children from layoutTabItems.
	 */
	public void relayoutTabItems() {

		int itemCount = tabItems.size();

		float itemWidth = getWidth() / itemCount;
		float itemHeight = getHeight();

		for (int i = 0; i < itemCount; i++) {
			TabItem tabItem = tabItems.get(i);

			if (tabItem != null) {
				tabItem.setSize(itemWidth, itemHeight);
				tabItem.layoutItemChildren();
				tabItem.setPosition(itemWidth / 2 + i * itemWidth, itemHeight / 2);
				tabItem.originX = tabItem.getX();
				tabItem.originY = tabItem.getY();
				tabItem.setOnClickCaptureListener(new TabClickListener());
			}
		}
	}

	/**
	 * The clicked item is recorded as selected before the listener is asked, and onTabChanged runs
	 * for any click on a different item, whether or not shouldSwitchTo allowed the switch.
	 */
	public class TabClickListener extends UIClickAdapter {
		@Override
		public void onClick(UIView view, UIInputEvent event) {
			super.onClick(view, event);

			if (view instanceof TabItem) {
				TabItem tabItem = (TabItem) view;
				

				if(selectedTab != tabItem){
					selectedTab = tabItem;
					if (selectionListener == null) {
						selectTab(tabItem);
						tabFrame.selectTab(tabItem);
					} else if (selectionListener != null && selectionListener.shouldSwitchTo(tabItem)) {
						selectTab(tabItem);
						tabFrame.selectTab(tabItem);
					}

					
					/// for tab changed event
					if(selectionListener != null){
						selectionListener.onTabChanged(tabItem);
					}
				}
			}
		}
	}

	/**
	 * Matches by identity, so only the given item shows selected; an item not in the list leaves
	 * all showing normal but is still recorded as selected.
	 */
	public void selectTab(TabItem currentTabItem) {
		for (int i = 0; i < tabItems.size(); i++) {
			TabItem tabItem = tabItems.get(i);

			if (currentTabItem == tabItem) {
				tabItem.showSelected();
			} else {
				tabItem.showNormal();
			}
		}
		selectedTab = currentTabItem;
	}
	
	public abstract void layoutItem(int mainSpecWidth,int mainSpecHeight,int tabDesiredWidth,int tabDesiredHeight,XmlReader.Element curConfig) ;

	public abstract void destroy();

	/** Lays the tabs and the indicator out again, e.g. after the bar was resized. */
	public abstract void refreshTabs();
}

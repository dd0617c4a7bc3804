/*
 * Abstract view that stacks a tab bar and a content area, with an optional extra view kept at the
 * container's own size. The constructor drives the subclass hooks in a fixed order: create the
 * content and bar, lay out children for the screen size, create the extra view, attach the extra
 * view, content and bar, position them, then initialise content. initContainer or updateContainer
 * later maps each TabItem to a content node. Selecting a tab sizes the container to that node's
 * height plus the bar height and places the two parts for a top or bottom bar.
 */
package com.milarix.launcherframework.views.tab;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.views.TabContentView;
import com.milarix.launcherframework.views.TabHostView;
import com.milarix.launcherframework.views.TabHostView.TabItem;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Support a simple Tabcontainer with supported customize.
 */
public  abstract class TabContainer extends UIView{


    private static String TAG = TabContentView.class.getSimpleName();

    /**
     * Decides whether the bar sits above or below the content; null is laid out like Bottom.
     */
    public static enum TabLocation {
        Top,
        Bottom;
    }

    /**
     * Consulted only for a Top bar, to choose the container's own y position.
     */
    public static enum CenterLocation {
        Top,
        Bottom;
    }
    protected TabLocation location;
    protected CenterLocation centerLocation;
    protected TabHostView tabBar;
    protected TabContentView contentContainer;
    protected UINode extraView;
    protected TabCallback callback;

    /**
     * Content node per tab, looked up by TabItem equality; filled only by initContainer or the
     * first updateContainer call.
     */
    protected HashMap<TabItem, UINode> tabContents = new HashMap<TabItem, UINode>();

    /**
     * Changes only when selectTab finds content for the given item.
     */
    protected TabHostView.TabItem selectedItem;

    /**
     * The abstract create, layout and init methods run from this constructor, so subclass field
     * initializers have not run yet when they are called. Any exception is printed and rethrown
     * as a RuntimeException.
     */
    public TabContainer(TabLocation location,TabCallback callback) {
        this.location = location;
        this.callback = callback;
        try {
            contentContainer = createContentContainer();
            tabBar = createTabBar();

            // layout.
            int w = 480;
            int h = 800;
            // Without a graphics context the layout uses a 480x800 fallback size.
            if (Gdx.graphics != null) {
                w = Gdx.graphics.getWidth();
                h = Gdx.graphics.getHeight();
            }

            layoutChildren(w, h);

            extraView = createExtraView();

            // Attaches the extra view, then the content, then the bar; each add skips a node that
            // already has a parent, so a hook that attached it earlier causes no second add.
            addExtraView();
            addContentContainer();
            addTabBar();

            // Positions depend on the container height at this point and on the bar height.
            layoutTabs(contentContainer, tabBar);
            initContent();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public TabContainer(TabLocation location,CenterLocation centerLocation,TabCallback callback) {
        this(location,callback);
        // Assigned only after the two-argument constructor and all of its hooks have finished, so
        // those hooks see centerLocation as null.
        this.centerLocation = centerLocation;
    }

    public float getTabBarHeight(){
        // Requires createTabBar to have returned a bar.
        return tabBar.getHeight();
    }

    public TabLocation getLocation() {
        return location;
    }

    public TabHostView.TabItem getSelectedItem(){
        return selectedItem;
    }

    @Override
    public void setHeight(float h){
        super.setHeight(h);

        // The extra view tracks the container's height, width or both in each of these three
        // setters.
        if (extraView != null) {
            extraView.setHeight(h);
        }
    }
    
    @Override
    public void setWidth(float w){
        super.setWidth(w);

        if (extraView != null) {
            extraView.setWidth(w);
        }
    }
    
    @Override
    public void setSize(float w, float h){
        super.setSize(w, h);

        if (extraView != null) {
            extraView.setSize(w, h);
        }
    }
    
    /**
     * Append Tab Bar.
     */
    protected void addTabBar() {
        if(tabBar != null && tabBar.getParentNode() == null){
            addChild(tabBar);
        }
    }
    /**
     * Usually means the ContentView,which support the concrete tab's content.
     */
    protected void addContentContainer() {
        if(contentContainer != null && contentContainer.getParentNode() == null){
            addChild(contentContainer);
        }
    }

    /**
     * Append the special tab handle view.
     */
    protected void addExtraView(){
        if(extraView != null && extraView.getParentNode() == null) {
            // Unlike the content and bar, the extra view is attached with -1 as the second
            // addChild argument.
            addChild(extraView, -1);
        }
    }

    /**
     * Support not a flat status.
     * @param contentContainer
     * @param tabBar
     */
    protected void layoutTabs(final UINode contentContainer,final UINode tabBar){
        // Only an explicit Top uses top-left anchors: with container height 800 and bar height 80,
        // the bar's top edge sits at 800 and the content's top edge at 720. Bottom and null put
        // the bar at the origin and the content directly above it at the bar's height.
        if (location != null && !location.equals(TabLocation.Bottom)) {
            if (location.equals(TabLocation.Top)) {
                contentContainer.ignoreAnchorPointForPosition(false);
                contentContainer.setAnchorPoint(0.0f, 1.0f);
                contentContainer.setPosition(0, getHeight() - tabBar.getHeight());

                tabBar.ignoreAnchorPointForPosition(false);
                tabBar.setAnchorPoint(0.0f, 1.0f);
                tabBar.setPosition(0, getHeight());
            }
        }else{
            tabBar.ignoreAnchorPointForPosition(true);
            tabBar.setPosition(0, 0);

            contentContainer.ignoreAnchorPointForPosition(true);
            contentContainer.setPosition(0, tabBar.getHeight());
        }
    }

    
    public void initContainer(ArrayList<TabItem> items,
            ArrayList<UINode> childs){
        // Items and childs are paired by index and must have equal sizes, or a RuntimeException is
        // thrown.
        if (items.size() != childs.size()) {
            throw new RuntimeException("the TabItem size must equals to UIView size");
        }
        
        // Replaces any earlier mapping; if two items are equal, the later child wins.
        tabContents.clear();
        for (int i = 0; i < items.size(); i++) {
            tabContents.put(items.get(i), childs.get(i));
        }
        tabBar.setTabs(items);

        // items must be non-empty, since get(0) is read; the first tab is selected both here and
        // in the bar.
        selectTab(items.get(0));
        tabBar.selectTab(items.get(0));
    }

    /**
     * used for init the container.
     * 
     * @param items tab items.
     * @param childs the contents.
     * @throws RuntimeException if the sizes of items and childs differ
     */
    public void updateContainer(ArrayList<TabItem> items, ArrayList<UINode> childs) {
        if (items.size() != childs.size()) {
            throw new RuntimeException("the TabItem size must equals to UIView size");
        }
        
        // The mapping is built only on the first call, when nothing is mapped yet.
        boolean init = false;
        if(tabContents.size() == 0){
            init = true;
        }else{
            init = false;
        }
        
        if(init){
        	// On later calls the existing mapping is kept and childs is used only for the size
        	// check.
        	tabContents.clear();
	        for (int i = 0; i < items.size(); i++) {
	            tabContents.put(items.get(i), childs.get(i));
	        }
        }

        if(init){
	        tabBar.setTabs(items);
	        selectTab(items.get(0));
	        tabBar.selectTab(items.get(0));
        }else{
        	// Later calls refresh the bar's tabs and re-lay out the current selection without
        	// swapping its content.
        	tabBar.updateTabs(items);
    		refreshSelectedTab();
        }
    }

    /**
     * Set to a selected status for modify it.
     * 
     * @param item
     */
    public void selectTab(TabItem item) {
        // An empty mapping is only logged; the lookup below then finds nothing and the method
        // changes nothing.
        if (tabContents.isEmpty()) {
            Log.e(TAG,"you should initialize the container by call " +
                    "initContainer(ArrayList<TabItem> items,ArrayList<UINode> childs) method");
        }
        // An item with no mapped content also leaves everything, including selectedItem,
        // unchanged.
        UINode child = tabContents.get(item);

        if (child != null) {
            selectedItem = item;

            // The container keeps its width and takes the content height plus the bar: a 480x600
            // child with an 80-high bar gives a 680-high container.
            contentContainer.setSize(child.getWidth(), child.getHeight());
            setSize(getWidth(),
                    child.getHeight() + getTabBarHeight());

            if (location != null && location.equals(TabLocation.Top)) {
                // A Top bar puts the container at the origin when centerLocation is Bottom, and at
                // the screen height otherwise, including when centerLocation is null.
                if(centerLocation != null  && ! centerLocation.equals(CenterLocation.Top)){
                    setPosition(0, 0);
                }else{
                    setPosition(0,Gdx.graphics.getHeight());
                }

                // With the example sizes, the content's top edge goes to 600 and the bar's to 680,
                // using the top-left anchors set by layoutTabs.
                contentContainer.setPosition(0,
                        getHeight() - getTabBarHeight());
                tabBar.setPosition(0, getHeight());
            } else {
                // Bottom or null location: the bar sits at y 0 and the content starts just above
                // it, at 80 in the example.
                contentContainer.setPosition(0, getTabBarHeight());
                tabBar.setPosition(0, 0);
            }

            // Only selectTab swaps the displayed content; refreshSelectedTab keeps the current
            // content.
            contentContainer.setTabContent(child);
        }
    }
    
    public void refreshSelectedTab(){
        if (tabContents.isEmpty()) {
            Log.e(TAG,"you should initialize the container by call " +
                    "initContainer(ArrayList<TabItem> items,ArrayList<UINode> childs) method");
        }
        // Uses the stored selection; a null or unmapped selectedItem makes the method do nothing
        // beyond the log.
        UINode child = tabContents.get(selectedItem);

        if (child != null) {

            // Same sizing and placement as selectTab, without calling setTabContent.
            contentContainer.setSize(child.getWidth(), child.getHeight());
            setSize(getWidth(),
                    child.getHeight() + getTabBarHeight());

            if (location != null && location.equals(TabLocation.Top)) {
                if(centerLocation != null  && ! centerLocation.equals(CenterLocation.Top)){
                    setPosition(0, 0);
                }else{
                    setPosition(0,Gdx.graphics.getHeight());
                }

                contentContainer.setPosition(0,
                        getHeight() - getTabBarHeight());
                tabBar.setPosition(0, getHeight());
            } else {
                contentContainer.setPosition(0, getTabBarHeight());
                tabBar.setPosition(0, 0);
            }
            //Just update, don't change the content.
        }
    }

    /**
     * Layout the contents of the custom.
     * 
     * @param parentWidth
     * @param parentHeight
     */
    protected abstract void layoutChildren(int parentWidth, int parentHeight);

    /**
     * the extra handle view.
     */
    protected abstract UINode createExtraView();

    /**
     * Init the content for the.
     */
    protected abstract void initContent();

    /**
     * Support a custom TabBar when the simple tab can't support.
     */
    protected abstract TabHostView createTabBar();

    /**
     * If you want a ContentView for.
     */
    protected abstract TabContentView createContentContainer();

    /**
     * Use for the simple TabLabelView,support a simple text and the checked image representd it's status.
     */
    public static class TabLabelView extends UIView {
        /**
         * Gap between the check image and the text: 5 scaled by screen density.
         */
        private float padding = 5 * Gdx.graphics.getDensity();
        private UITextLabelTTF label;

        public TabLabelView(UISprite checkImage, UITextLabelTTF label) {
            this.label = label;

            // With only a label, the view takes the label's size and centres it; with no label,
            // nothing is added and the size stays unchanged.
            if(checkImage == null || label == null){
                if(checkImage == null && label != null){
                    float height = label.getHeight();
                    float width = label.getWidth();

                    this.setSize(width, height);

                    label.setPosition(label.getWidth() / 2f, height / 2f);

                    addChild(label);
                }
                return;
            }

            // Example: a 20x20 image, a 60x16 label and padding 10 give a 90x20 view, with the
            // image centred at (10, 10) and the label at (60, 10).
            float height = Math.max(checkImage.getHeight(), label.getHeight());
            float width = checkImage.getWidth() + padding + label.getWidth();

            this.setSize(width, height);

            checkImage.setPosition(checkImage.getWidth() / 2f, height / 2f);
            label.setPosition(checkImage.getWidth() + padding + label.getWidth() / 2f, height / 2f);

            addChild(checkImage);
            addChild(label);
        }
        /**
         * Returns the label.
         */
        public UITextLabelTTF getLabel(){
            // Null when the view was built without a label.
            return this.label;
        }
    }
}

/*
 * Base view for a scrollable grid of config center cells. Each layout call records both
 * orientation widths and, on the first call only, reads content heights, margins, gaps and visible
 * counts from the style; the view is then sized for the orientation. updateLayoutSize takes the
 * cell sizes, counts and layoutAttributes already set, computes the grid size, reuses or creates
 * the cell layout and puts it in a spring scroll view centred vertically. beforeRender advances
 * the spring physics each frame while it exists; release destroys it and rebuilds content through
 * buildContent.
 */
package com.milarix.launcher.configcenter;

import android.content.res.Configuration;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.spring.SpringScrollView;
import com.milarix.launcher.views.configcenter.ConfigCenterAdapter;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig.CellLayoutAttributes;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.springEffect.SpringPhys;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

public abstract class ConfigCenterContainer extends UIView {

	/**
	 * Static, so one value is shared by every container.
	 */
	protected static boolean scrollEnabled = true;

	protected float landscapeMarginBottom;

	protected XmlReader.Element styleElement;

	protected SpringScrollView springScroll;

	protected UICellLayout cellLayout;
	
	protected CellLayoutAttributes layoutAttributes;

	protected float marginH;
	
	protected float gapH;

	protected float textSize;

	protected int cellWidth = 0, cellHeight = 0;

	/**
	 * Both are -1 until set; updateLayoutSize needs real counts, since countX - 1 gaps go into the
	 * width.
	 */
	protected int countX = -1, countY = -1;

	protected int iconTextMargin;

	protected int selectedWidth;

	protected int selectedHeight;
	
	protected int columns = -1;

	protected int iconWidth;
	
	protected int iconHeight;
	
	protected int textAreaWidth;
	
	protected int pageCount;

	/**
	 * Defaults used until loadStyle reads visible_number and landscape_visible_number.
	 */
	protected int visibleNumber = 3;

	protected int landscapeVisibleNumber = 3;
	

	protected int portraitWidth, portraitContentHeight;

	protected int landscapeWidth, landscapeContentHeight;
	
	protected float marginBottom, marginTop, landscapeMarginTop;

	protected String textColor;

	protected ConfigCenterAdapter resourcesAdapter;

	protected ConfigCenterCallback callback;

	protected SpringPhys springPhysics;
	protected IntRect iconRect, textRect;

	protected int getVisibleNumber() {
		// Any orientation other than portrait uses the landscape count.
		if (ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			return this.visibleNumber;
		}
		return this.landscapeVisibleNumber;
	}

	public ConfigCenterContainer(ConfigCenterCallback callback) {
		enableTouch();
		this.callback = callback;
	}

	public void setResourcesAdapter(ConfigCenterAdapter resourcesAdapter) {
		this.resourcesAdapter = resourcesAdapter;
	}

	@Override
	public void beforeRender() {
		super.beforeRender();
		if (springPhysics != null) {
			// Update comes before apply, so the positions applied come from the latest step; the
			// block is skipped once destroySpring has cleared the field.
			this.springPhysics.update();
			this.springPhysics.applyPositions();
		}
	}

	public void layoutPortrait(int portraitWidth, int portraitHeight, int landscapeWidth,
			int landscapeHeight, XmlReader.Element styleElement) {
		this.portraitWidth = portraitWidth;
		this.landscapeWidth = landscapeWidth;
		// The style is loaded only on the first layout call, so style elements passed later have
		// no effect.
		if (this.styleElement == null) {
			this.styleElement = styleElement;
			loadStyle(styleElement, true);
		}
		
		setSize(this.portraitWidth, portraitContentHeight);
	}

	public void layoutLandscape(int portraitWidth, int portraitHeight, int landscapeWidth,
			int landscapeHeight, XmlReader.Element styleElement) {
		this.portraitWidth = portraitWidth;
		this.landscapeWidth = landscapeWidth;
		if (this.styleElement == null) {
			this.styleElement = styleElement;
			loadStyle(styleElement, false);
		}
		
		setSize(this.landscapeWidth, landscapeContentHeight);
	}

	protected void loadStyle(XmlReader.Element styleElement, boolean isPortrait) {
		// The two heights fall back to 456 and 200 when absent; the other five values have no
		// default, and libgdx's getFloat and getInt throw when the name is missing.
		portraitContentHeight = styleElement.getIntAttribute("tab_content_height", 456);
		
		landscapeContentHeight = styleElement.getIntAttribute("landscape_tab_content_height", 200);
		
		marginH = styleElement.getFloat("margin_h");
		
		gapH = styleElement.getFloat("gap_h");
		
		visibleNumber = styleElement.getInt("visible_number");
		
		landscapeVisibleNumber = styleElement.getInt("landscape_visible_number");
	}
	
	protected abstract void buildContent();

	protected int getColumns() {
		return columns;
	}

	protected void updateLayoutSize() {
		// Example: cellWidth 100, countX 3, widthGap 10 and side paddings of 20 give 300 + 20 + 40
		// = 360; the height uses the same form with heightGap and the vertical paddings.
		layoutAttributes.width = this.cellWidth * this.countX + (this.countX -1) * layoutAttributes.widthGap + layoutAttributes.paddingLeft + layoutAttributes.paddingRight;
		int contentHeight = this.cellHeight * this.countY + (this.countY - 1) * layoutAttributes.heightGap + layoutAttributes.paddingTop + layoutAttributes.paddingBottom;
		layoutAttributes.height = contentHeight;
		// The scroll view takes the container's current width, which can differ from the grid
		// width computed above.
		int scrollViewWidth = (int) getWidth();
				
		setScrollContent(getCellLayout(this.countX, this.countY), scrollViewWidth, contentHeight);
	}

	protected void setScrollContent(UIView scrollContent, float viewWidth, float viewHeight) {
		// The scroll view is made once; on reuse it is detached and the old content it finds by
		// name is emptied, detached and disposed before the new content goes in.
		if (springScroll == null) {
			springScroll = new SpringScrollView();
			springScroll.setSpringEnabled(true);
			springScroll.setScrollTime(0.1f);
		} else {
			springScroll.removeFromParent();
			UINode node = springScroll.findChild("config_center_scrollview");
			if (node != null) {
				
				node.removeAllChildren();
				node.removeFromParent();
				node.dispose();
			}
		}
		springScroll.setSize(viewWidth, viewHeight);
		// Centred vertically: a container 456 high with viewHeight 400 puts it at y = 28.
		springScroll.setPosition(0, (getHeight() - viewHeight) / 2);
		// The next call finds and disposes this content by the name set here.
		scrollContent.setName("config_center_scrollview");
		springScroll.addItem(scrollContent);
		addChild(springScroll);
	}

	protected UICellLayout getCellLayout(int countX, int countY) {
		// A layout that exists and is not disposed is emptied, detached and resized in place; both
		// paths pass 0 for the short paddings.
		if (cellLayout != null && !cellLayout.isDisposed()) {
			cellLayout.disableTouch();
			cellLayout.removeFromParent();
			cellLayout.removeAllViews();
			cellLayout.updateCellLayout(layoutAttributes.width,layoutAttributes.height, 0, layoutAttributes.paddingTop, 0, layoutAttributes.paddingBottom,
					countX, countY, cellWidth, cellHeight, layoutAttributes.widthGap, layoutAttributes.heightGap, layoutAttributes.widthGap,	layoutAttributes.heightGap);
		} else {
			cellLayout = createCellLayout(layoutAttributes.width, layoutAttributes.height, 0, layoutAttributes.paddingTop, 0, layoutAttributes.paddingBottom, countX, countY, 
					cellWidth, cellHeight, layoutAttributes.widthGap, layoutAttributes.heightGap, layoutAttributes.widthGap, layoutAttributes.heightGap);
		}
		// Touch is switched off while the layout is rebuilt and switched on again before it is
		// returned.
		cellLayout.enableTouch();
		return cellLayout;
	}
	
	protected UICellLayout createCellLayout(int width, int height, int shortPadding, int longPadding, int shortPaddingWithoutIndicator, int longPaddingWithoutIndicator, 
			int xCount, int yCount, int cellWidth, int cellHeight, int widthGap, int heightGap, int widthGapWithoutIndicator, int heightGapWithoutIndicator) {
		return new UICellLayout(width, height, shortPadding, longPadding, shortPaddingWithoutIndicator, longPaddingWithoutIndicator, xCount, yCount, cellWidth, cellHeight, 
				widthGap, heightGap, widthGapWithoutIndicator, heightGapWithoutIndicator);
	}
	
	public void release() {
		// Spring physics is destroyed first, then the subclass rebuilds its content.
		destroySpring();
		buildContent();
	}

	public void releaseSpring() {
		destroySpring();
	}

	protected void destroySpring() {
		// The field is cleared before destroy, so beforeRender skips it from then on and a second
		// call does nothing.
		final SpringPhys temp = springPhysics;
		springPhysics = null;
		if (temp != null)
			temp.destroy();
	}
	
	/**
	 * All results are truncated to int.
	 */
	protected CellLayoutAttributes createLayoutAttributes (int cellCountX, int cellCountY, float width, float height,
			float cellWidth, float cellHeight, float paddingTop, float paddingBottom, float paddingH, float gapH) {
		CellLayoutAttributes layoutAttributes = new CellLayoutAttributes();
		layoutAttributes.width = (int) width;
		layoutAttributes.height = (int) height;
		layoutAttributes.cellCountX = cellCountX;
		layoutAttributes.cellCountY = cellCountY;
		float paddingV = 0;
		
		// With several rows the vertical gap spreads the height left over: height 400, three rows
		// of 100 and paddings 20 and 20 give (400 - 300 - 40) / 2 = 30.
		if (layoutAttributes.cellCountY > 1) {
			paddingV = (height - layoutAttributes.cellCountY * cellHeight - paddingTop - paddingBottom) / (layoutAttributes.cellCountY - 1);
		} else {
			// With one row (or none), -1 marks a padding to derive: both -1 centres the cell, one
			// -1 takes what remains after the other, and with neither at -1 paddingTop is still
			// recomputed from paddingBottom; heightGap stays 0.
			if (paddingTop == -1 && paddingBottom == -1) {
				paddingBottom = paddingTop = (height - cellHeight) / 2;
			} else if (paddingBottom == -1) {
				paddingBottom = height - cellHeight - paddingTop;
			} else {
				paddingTop = height - cellHeight - paddingBottom;
			}
		}
		
		layoutAttributes.paddingLeft = layoutAttributes.paddingRight = (int) paddingH;
		
		layoutAttributes.paddingTop = (int) paddingTop;
		
		layoutAttributes.paddingBottom = (int) paddingBottom;
		
		// The horizontal gap is taken as given, unlike the vertical one.
		layoutAttributes.widthGap = (int) gapH;
		
		layoutAttributes.heightGap = (int) paddingV;
		
		return layoutAttributes;
	}
	
}

/*
 * Holds the pages of a page control, fades pages by their distance from the current page, and
 * skips pages that cannot be seen when the control visits its children. The owning control gets
 * the listener through getPageListener. The listener reads the page count, current page and
 * loopback from the parent node, cast to UIPageControl, so the container must sit directly under
 * one. As the offset changes, onPageOffset blends opacities, and when movement ends the page
 * opacities are set again.
 */
package com.milarix.launcherframework.views;

import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.pagectrol.UIPageContainer;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;
import com.milarix.uiengine.widgets.pagectrol.UIPageControlListener;

public class PageContainer extends UIPageContainer{

	
	
	/**
	 * Dims the neighbours of the current page to half opacity while pages have spacing; getPageListener
	 * hands this listener to the owning page control.
	 */
	private UIPageControlListener pageListener = new UIPageControlListener() {

		// With page spacing, the transition is told to show every page while moving;
		// onPageEndMoving turns this off again.
		@Override
		public void onPageBeginMoving(UIPageControl pc) {
			if(pc.getPageSpacing() > 0){
				pc.getTransition().setShowAllPage(true);
			}
		}

		@Override
		public void onPageEndMoving(UIPageControl pageControl) {
			// Counts and the current page are read from the parent node; only the spacing test
			// uses the argument.
			UIPageControl pc = (UIPageControl) getParentNode();
			if(pageControl.getPageSpacing() > 0){
				int totalPage = pc.getPageCount();
				if(totalPage != 0){
					int nextPage = pc.getCurrentPage();
				
					int leftPage ;
					// With loopback the neighbours wrap: 5 pages on page 0 give left (0 - 1 + 5) %
					// 5 = 4 and right 1.
					if(pc.isLoopback()){
						leftPage = (nextPage - 1 + totalPage) % totalPage;
					}else{
						// Without loopback, left can be -1 and right can equal totalPage; the loop
						// below never reaches those indices, so an end page gets only one dimmed
						// neighbour.
						leftPage = (nextPage - 1);
					}
					int rightPage;
					if(pc.isLoopback()){
						rightPage = (nextPage + 1) % totalPage;
					}else{
						rightPage = (nextPage + 1);
					}
					for(int i = 0; i < pc.getPageCount();i++){
						UINode child = pc.getPageAt(i);
						// The named fade action is stopped first so it does not go on changing
						// opacity after the value set here.
						child.stopActionByName("celllayout_fadein_child");
						if(i == leftPage|| i == rightPage){
							child.setOpacity(0.5f);
						}else{
							child.setOpacity(1.0f);
						}
					}
					pc.getTransition().setShowAllPage(false);
				}
			}else{
				// Without spacing no page is dimmed; every page is made fully opaque.
				for(int i = 0; i < pc.getPageCount();i++){
					UINode child = pc.getPageAt(i);
					child.stopActionByName("celllayout_fadein_child");
					child.setOpacity(1.0f);
				}
			}
			
		}

		@Override
		public void onPageOffset(UIPageControl pageControl) {
			UIPageControl pc = (UIPageControl) getParentNode();
			if(pageControl.getPageSpacing() > 0){
				int totalPage = pc.getPageCount();
				if(totalPage != 0){
					int nextPage = pc.getCurrentPage();
					int leftPage ;
					if(pc.isLoopback()){
						leftPage = (nextPage - 1 + totalPage) % totalPage;
					}else{
						leftPage = (nextPage - 1);
					}
					int rightPage;
					if(pc.isLoopback()){
						rightPage = (nextPage + 1) % totalPage;
					}else{
						rightPage = (nextPage + 1);
					}
					
					if (nextPage == -1) {
						nextPage = totalPage - 1;
					}
				
					if (nextPage == totalPage) {
						nextPage = 0 ;
					}
					UINode child = pc.getPageAt(0);
					// Example: width 100, offsetX -130, current page 0 and spacing 10 give x = 130
					// and pecent = 30 / 100 = 0.3.
					float x = -pageControl.getOffsetX() - pc.getCurrentPage() * pageControl.getPageSpacing();
					float pecent = (Math.abs(x) % child.getWidth()) / child.getWidth();
					UINode left = pc.getPageAt(leftPage);
					UINode current = pc.getPageAt(nextPage);
					UINode right = pc.getPageAt(rightPage);
					if(current != null){
						if(pecent > 0.5){
							if(nextPage == totalPage){
								current.setOpacity( 1.0f - 0.5f * pecent);
								if(left != null) left.setOpacity(0.5f * pecent + 0.5f);
						    	if(right != null) right.setOpacity(0.5f * pecent + 0.5f);
							}else{
								// Past the half the formulas swap, so pecent 0.7 gives current
								// 0.85 and neighbours 0.65, the same as at 0.3; the blend is
								// symmetric around half a page.
								current.setOpacity(0.5f * pecent + 0.5f);
								if(left != null) left.setOpacity(1.0f - 0.5f * pecent);
						    	if(right != null) right.setOpacity(1.0f - 0.5f * pecent);
							}
						}else{
							// At pecent 0.3 the current page gets 1 - 0.15 = 0.85 and the
							// neighbours 0.15 + 0.5 = 0.65.
							current.setOpacity(1.0f - 0.5f * pecent);
					    	if(left != null) left.setOpacity(0.5f * pecent + 0.5f);
					    	if(right != null) right.setOpacity(0.5f * pecent + 0.5f);
						}
					}
				}
			}
		}

		@Override
		public void onPageChanged(UIPageControl uiPageControl, int newPage) {
			
		}

		@Override
		public void onPageSwitch(UIPageControl pageControl, int toPageIndex) {
			
		}
	};
	

	public UIPageControlListener getPageListener(){
		return pageListener;
	}
	
	/**
	 * At unit scale the page's position is tested; under any other scale the page index is tested.
	 * Anything not rejected falls back to the default test.
	 */
	@Override
	public boolean isChildVisitable(UINode child) {
		UIPageControl pc = (UIPageControl) getParentNode();
		int totalPage = pc.getPageCount();
		// first time the pagecontrol not have child should visitable all
		if(totalPage == 0){
			return super.isChildVisitable(child);
		}
		int currentPage = pc.getCurrentPage();
		
		int leftPage;
		if(pc.isLoopback()){
			leftPage = (currentPage - 1 + totalPage) % totalPage;
		}else{
			// Without loopback the neighbours are clamped to the ends, so on page 0 left is page 0
			// itself.
			if(currentPage < 1){
				leftPage = 0;
			}else{
				leftPage = (currentPage - 1);
			}
		}
		int rightPage;
		if(pc.isLoopback()){
			rightPage = (currentPage + 1) % totalPage;
		}else{
			if(currentPage >= totalPage-1){
				rightPage = totalPage -1 ;
			}else{
				rightPage = (currentPage + 1);
			}
		}
		
		// Position is tested only when the control's scale is exactly 1 on both axes.
		if(pc.getScaleX() == 1.0 && pc.getScaleY() == 1.0){
			/// visible detect
			try {
				float[] result = new float[2];
				// With the anchor ignored the position is a corner, so half the size is added to
				// reach the centre.
				if(child.isIgnoreAnchorPointForPosition()){
					result[0] = child.getX() + child.getWidth()/2;
					result[1] = child.getY() + child.getHeight()/2;
				}else{
					result[0] = child.getX();
					result[1] = child.getY();
				}
				// The point goes to world space through the child's parent and back into the
				// control's space, so it can be compared with the control's size.
				child.getParentNode().convertToWorldSpace(result);
				pc.convertToNodeSpace(result);
				// Rejects a point more than one child width left or right of the control, or
				// outside 0 to the control's height.
				if (result[0] < -child.getWidth() || result[0] > pc.getWidth() + child.getWidth() || result[1] < 0 || result[1] > pc.getHeight()) {
					return false;
				}
			} catch (Exception e) {
				// On any exception the trace is printed and the check falls through to the default
				// test.
				e.printStackTrace();
			}
		}else{
			// effect detect 
			int pageIndex = pc.indexOfPage(child);
			if(pageIndex == currentPage ||pageIndex == leftPage || pageIndex == rightPage ){
				// On the first page only it and its right page pass, so under loopback with 5
				// pages page 4 is rejected; on the last page the wrapped right page is rejected
				// the same way.
				if(currentPage == 0){
					if(pageIndex == currentPage ||pageIndex == rightPage){
						return true;
					}else{
						return false;
					}
				}else if(currentPage == totalPage -1 ){
					if(pageIndex == currentPage ||pageIndex == leftPage){
						return true;
					}else{
						return false;
					}
				}else{
					return true;
				}
			}
		}
		return super.isChildVisitable(child);
	}
}

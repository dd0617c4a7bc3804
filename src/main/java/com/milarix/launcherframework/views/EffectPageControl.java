package com.milarix.launcherframework.views;

import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;
import com.milarix.uiengine.widgets.pagectrol.UIPageControlAdapter;

/**
 * page control that use effect custom node 
 */
public class EffectPageControl extends UIPageControl {
	
	/*** page container node */
	private PageContainer pageContainer;
	
	/*** save the transition state for preventing input and reset , to do the next transition
	 * (1: input locked, 2: snapping back to the saved page, 3: idle) */
	private int transitionState = 3;

	public EffectPageControl() {
		// pageContainer must already be set by onCreatePageContainer here. pageAdapter is non-null
		// because field initialisers run before this body.
		addListener(pageContainer.getPageListener());
		addListener(pageAdapter);
	}

	@Override
	public void beforeRender() {
		super.beforeRender();

		// Releases input that is still intercepted once the control is idle.
		if(transitionState == 3 && (UIStage.getInstance().isInterceptTouch() || UIStage.getInstance().isInterceptKeypad())){
			UIStage.getInstance().setInterceptInput(false);
		}
	}

	private UIPageControlAdapter pageAdapter = new UIPageControlAdapter() {
		private int savedPage = -1;
		@Override
		public void onPageBeginMoving(UIPageControl arg0) {
			// Records the page the effect started from so it can snap back to it.
			if(transitionState == 1){
				savedPage = mCurrentPage;
			}
		}
		
		@Override
		public void onPageEndMoving(UIPageControl arg0) {
			
			if(transitionState == 1){

				// The effect is a round trip: move to a neighbour, then snap back. Input unlocks
				// only after the return.
				snapToPage(savedPage, 0.7f);
				transitionState = 2;
			} else if (transitionState == 2){
				savedPage = -1;
				UIStage.getInstance().setInterceptTouch(false);
				UIStage.getInstance().setInterceptKeypad(false);
				transitionState = 3;
			}
		}
	};

	@Override
	protected UIView onCreatePageContainer() {
		pageContainer = new PageContainer();
		return pageContainer;
	}

	public void playTransitionEffect(int effect) {
		if(transitionState == 3) {
			// Ignored unless idle, with at least one page and no touch or scroll in progress.
			if(getPageCount() < 1 || mPressed || isMoving() || !mScroller.isFinished()){
				return;
			}
			
			setTransitionEffect(effect);
			initTransitionEffect(getTransitionEffect());
			lockInput();
			// A single page has no neighbour to move to, so the effect is shown in place.
			if (1 == mPageCount){
				ShowEffect(0.35f / 2.0f);
			} else if (mCurrentPage == 0) {
				snapToPage(mCurrentPage + 1, 0.7f);
			} else {
				snapToPage(mCurrentPage - 1, 0.7f);
			}
		}
	}

	/**
	 * Plays the effect on the one page in place: the page snaps to itself, which runs the same
	 * begin and end of moving, and so the same round trip and unlock, as a move to a neighbour.
	 */
	private void ShowEffect(float durationScale) {
		snapToPage(mCurrentPage, durationScale);
	}

	private void lockInput(){
		transitionState = 1;
		UIStage.getInstance().setInterceptTouch(true);
		UIStage.getInstance().setInterceptKeypad(true);
	}
}

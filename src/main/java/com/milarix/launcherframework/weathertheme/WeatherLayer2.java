/*
 * Hosts at most one WeatherLayer, chosen by a numeric id, and relays drag, pause and resume events
 * to it. setWeather disposes the previous layer, builds the new one on the page control's current
 * page and starts it. Each visit shows the weather only while the page control is at scale 1 on
 * both axes and atHome is set, and hides it otherwise.
 */
package com.milarix.launcherframework.weathertheme;

import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragListener;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;
import com.milarix.uiengine.widgets.pagectrol.UIPageControlAdapter;

public class WeatherLayer2 extends UINode implements UIDragListener{

	/**
	 * -1 means no weather; setWeather compares against this value, so a repeated id does nothing.
	 */
	protected int weatherId = -1;
	protected UIDragLayer dragLayer;
	
	protected BaseLauncherScene scene;
	protected UIPageControl pageControl;

	protected UIPageControlAdapter pageControlAdapter;

	private WeatherLayer currentWeather;
	
	private boolean atHome;

	/**
	 * Ids map to layers: -1 none, 0 sunny, 1 cloudy, 2 rainy, 3 snow; the old layer is disposed
	 * before the new one is built and started.
	 */
	public void setWeather(int id) {
		if(this.weatherId != id){
			if(currentWeather != null){
				currentWeather.dispose();
			}
			this.weatherId = id;
			switch(this.weatherId){
			case -1:
				currentWeather = null;
				break;
	        case 0:
				currentWeather  = new SunnyWeatherLayer(scene, (UICellLayout)pageControl.getPageAt(pageControl.getCurrentPage()));
	            break;
	        case 1:
	        	currentWeather  = new CloudyWeatherLayer(scene, (UICellLayout)pageControl.getPageAt(pageControl.getCurrentPage()));
	            break;
	        case 2:
	        	currentWeather  = new RainyWeather(scene, (UICellLayout)pageControl.getPageAt(pageControl.getCurrentPage()));
	            break;
	        case 3:
	        	currentWeather  = new SnowWeather(scene, (UICellLayout)pageControl.getPageAt(pageControl.getCurrentPage()));
	            break;
			}
			if(currentWeather != null){
				currentWeather.start();
			}
		}
		
	}
	
	@Override
	public void visit(UISpriteBatch parentBatch) {
		super.visit(parentBatch);
		// Visibility is re-evaluated on every visit, after the children are visited; showWeather
		// and hideWeather change it only when it differs.
		if(pageControl.getScaleX() == 1 && pageControl.getScaleY() == 1 && atHome){
			showWeather();
		}else{
			hideWeather();
		}
	}

	public void onDragStart(UIDragSource source, UINode info, Object dragInfo,
			int dragAction) {
		if(currentWeather != null){
			currentWeather.onDragStart();
		}
	}
	
	public void onDragEnd() {
		if(currentWeather != null){
			currentWeather.restart();
		}
	}
	
	public void onEnter() {
		super.onEnter();
	}
	
	public void onPause() {
		super.onPause();
		if(currentWeather != null){
			// Pausing stops the current layer's particle system and drops the reference; onResume
			// restarts the layer through resumeWeather.
			if(currentWeather.particles != null){
				currentWeather.particles.stopSystem();
			}
			currentWeather.particles = null;
		}
	}
	
	public void onResume() {
		super.onResume();
		resumeWeather();
	}

	@Override
	public void dispose() {
		// Unregisters the drag and page listeners before the node itself is disposed.
		dragLayer.removeDragListener(this);
		pageControl.removeListener(pageControlAdapter);
		super.dispose();
	}
	
	public void resumeWeather() {
		if(currentWeather != null){
			// Away from home the layer is hidden instead of restarted.
			if(!atHome){
				currentWeather.setVisible(false);
			}else if(currentWeather != null){
				currentWeather.start();
			}
		}
	}

	public void hideWeather() {
		if(currentWeather != null){
			if(currentWeather.isVisible()){
				currentWeather.setVisible(false);
			}
		}
	}
	
	public void showWeather(){
		if(currentWeather != null){
			if(!currentWeather.isVisible()){
				currentWeather.setVisible(true);
			}
		}
	}
}

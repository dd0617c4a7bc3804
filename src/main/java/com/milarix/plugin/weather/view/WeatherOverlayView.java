/*
 * Full-screen overlay that holds the city picker and the city search list above the weather widget
 * and switches between them with fade, move and clip animations. A tap outside the widget and
 * picker, the back key and host notifications all lead to the same choice: hide the search list if
 * it is showing, otherwise collapse the widget. Animation end callbacks move to the GL thread
 * through Gdx.cntx and check isDisposed before touching children. setDynamicBackground adds or
 * removes a dimming layer behind the other children.
 */
package com.milarix.plugin.weather.view;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.PluginHost;
import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIClipInAction;
import com.milarix.uiengine.actions.interval.UIClipOutAction;
import com.milarix.uiengine.actions.interval.UIFadeInAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.events.UIClickAdapter;
import com.milarix.uiengine.events.UIClickListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UINotificationListener;

public class WeatherOverlayView extends UIView implements UINotificationListener {

	/**
	 * Shared duration in seconds for every fade and move in the list transitions; the picker's own
	 * clip transitions use 0.3 s.
	 */
	private static float fadeDuration = 0.2f;

	/**
	 * Search list; its visibility decides between hideList and collapse.
	 */
	private CitySearchView locationListView;

	private WeatherWidgetView weatherView;
	private CityPickerView weatherInfoView;

	/**
	 * Dimming layer, created lazily by setDynamicBackground and null while not shown.
	 */
	private UIColorView backgroundView;

	public WeatherOverlayView(final WeatherWidgetView weatherView,
                              Plugin plugin, final PluginHost pluginCallback,
                              TextureAtlas textureAtlas, final ResourceProvider resourceManager){
		enableTouch();
		enableKeypad();
		if (pluginCallback != null) {
			// Registers this overlay so that onReceive runs on host notifications.
			pluginCallback.addObserver(this, this, null);
		}
		this.weatherView = weatherView;

		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		ignoreAnchorPointForPosition(true);
		setPosition(0, 0);


		//加载CityPickerView
		weatherInfoView = new CityPickerView(plugin, textureAtlas, resourceManager);
		weatherInfoView.setWeatherListener(weatherView);
		weatherInfoView.setAnchorPoint(0.5f, 0.5f);
		weatherInfoView.ignoreAnchorPointForPosition(false);
		// The picker is centred horizontally, then shifted down by half the widget height and up
		// by three quarters of WeatherConfig.verticalOffset.
		weatherInfoView.setPosition(getWidth()/2, getHeight()/2 - weatherView.getHeight()/2 + WeatherConfig.verticalOffset * 3.0f / 4.0f);
		addChild(weatherInfoView);
		weatherInfoView.setVisible(false);
		//加载城市选择View
		locationListView = new CitySearchView(plugin, textureAtlas, resourceManager);
		locationListView.setWeatherListener(weatherView);
		locationListView.ignoreAnchorPointForPosition(false);
		locationListView.setAnchorPoint(0, 1);
		// With anchor (0,1), y is the list's top edge, placed topMargin above the picker's top.
		// hideList moves the list back to this same y.
		locationListView.setPosition(0, weatherInfoView.getY() + weatherInfoView.getHeight() / 2 + CitySearchView.topMargin);
		locationListView.setVisible(false);
		addChild(locationListView);

		// Clicking the search bar opens the search list.
		weatherInfoView.getSearchBar().setOnClickListener(new UIClickAdapter() {
			@Override
			public void onClick(UIView src, UIInputEvent event) {
				showLocationList();
			}
		});
		setOnClickListener(new UIClickListener() {

			@Override
			public void onClick(UIView src, UIInputEvent event) {

				final float x = event.getStageX();
				final float y = event.getStageY();
				// The hit box spans the picker's width, centred horizontally, and the widget plus
				// picker heights, centred vertically. On a 1080x1920 screen with an 800x600 picker
				// and a 400-high widget, x 140..940 and y 460..1460 count as inside.
				float left = (getWidth() - weatherInfoView.getWidth()) /2;
				float right = left + weatherInfoView.getWidth();
				final float top = (getHeight()-weatherView.getHeight()-weatherInfoView.getHeight()) / 2;
				final float bottom = top + weatherView.getHeight() +weatherInfoView.getHeight();
				// Taps while the search list is showing never collapse; the back key or a
				// notification closes the list instead.
				if(!(x>=left && x<= right && y >= top && y<= bottom)&&(!locationListView.isVisible())){
					weatherView.collapse();
				}
			}
		});
		if (pluginCallback != null) {
			pluginCallback.removeObserver(this, new UINotificationListener() {

				@Override
				public void onReceive(Object userObject) {
					// The listener maps host editing mode to the dark background: editing turns it
					// on, anything else removes it.
					if (pluginCallback != null && pluginCallback.isEditing()) {
						setDynamicBackground(true);
					} else {
						setDynamicBackground(false);
					}
				}
			}, null);
		}
	}

	void showLocationList() {
		locationListView.setVisible(true);
		// Widget touch stays off until the picker's fade-out ends, so taps cannot reach it
		// mid-transition.
		weatherView.disableTouch();

		UIFadeOutAction weatherViewFadeOutAction = UIFadeOutAction.obtain(fadeDuration);
		weatherViewFadeOutAction.addListener(new UIAction.UIActionAdapter(){

			@Override
			public void onActionStop(UIAction action) {
				weatherView.setVisible(false);
			}
		});

		UIFadeOutAction locationSelectedViewFadeOutAction = UIFadeOutAction.obtain(fadeDuration);
		locationSelectedViewFadeOutAction.addListener(new UIAction.UIActionAdapter(){

			@Override
			public void onActionStop(UIAction action) {
				weatherView.enableTouch();
				weatherInfoView.setVisible(false);
			}
		});

		weatherView.runAction(weatherViewFadeOutAction);
		weatherInfoView.runAction(locationSelectedViewFadeOutAction);

		// Made visible right away so the fade-out can render; its stop listener hides it at the
		// end.
		weatherView.setVisible(true);
		UIFadeInAction listViewFadeInAction = UIFadeInAction.obtain(fadeDuration);

		// Fade in first, then move. With anchor (0,1), y equal to the screen height puts the
		// list's top at the top of the screen.
		UIMoveToAction listViewMoveToAction = UIMoveToAction.obtain(fadeDuration, 0, Gdx.graphics.getHeight());

		UISequenceAction listViewParallelAction = UISequenceAction.obtain(listViewFadeInAction, listViewMoveToAction);
		locationListView.runAction(listViewParallelAction);
	}

	public void hideList(){

		UIFadeOutAction listViewFadeInAction = UIFadeOutAction.obtain(fadeDuration);

		UIMoveToAction listViewMoveToAction = UIMoveToAction.obtain(fadeDuration, 0,
				weatherInfoView.getY() + weatherInfoView.getHeight()/2 + CitySearchView.topMargin);

		// The reverse of showLocationList: slide back to the starting y first, then fade out.
		UISequenceAction listViewParallelAction = UISequenceAction.obtain(listViewMoveToAction, listViewFadeInAction);
		listViewParallelAction.addListener(new UIAction.UIActionAdapter(){

			@Override
			public void onActionStop(UIAction action) {

				// Only once the sequence ends and the overlay is still alive is the list hidden.
				// The widget and picker then fade back in on the GL thread, and stopAllActions
				// cancels any fade-out still attached to them before the fade-in starts.
				if (Gdx.cntx != null) {
					if (!isDisposed()) {
						locationListView.setVisible(false);
						Gdx.cntx.runOnGLThreadSafely(new Runnable() {

							@Override
							public void run() {
								if (!isDisposed()) {
									UIFadeInAction weatherViewFadeOutAction = UIFadeInAction.obtain(fadeDuration);
									weatherView.setVisible(true);
									weatherView.stopAllActions();
									weatherView.runAction(weatherViewFadeOutAction);

									UIFadeInAction locationSelectedViewFadeOutAction = UIFadeInAction.obtain(fadeDuration);
									weatherInfoView.setVisible(true);
									weatherInfoView.stopAllActions();
									weatherInfoView.runAction(locationSelectedViewFadeOutAction);
								}
							}
						});
					}
				}
			}
		});
		// Stopping first keeps a show sequence still in progress from running alongside this one.
		locationListView.stopAllActions();
		locationListView.runAction(listViewParallelAction);
	}

	/**
	 * Runs on the GL thread, clipping and fading the picker in together over 0.3 s. Nothing
	 * happens when Gdx.cntx is null.
	 */
	public void showWeatherInfo(){
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {

				@Override
				public void run() {
					if (!isDisposed()) {
						weatherInfoView.setVisible(true);
						UIClipInAction clipAction = UIClipInAction.obtain(0.3f, 2);
						UIFadeInAction fadeInAction = UIFadeInAction.obtain(0.3f);
						UIParallelAction parallelAction = UIParallelAction.obtain(clipAction,fadeInAction);
						// A hide still in progress is stopped so that only this clip-in and
						// fade-in drive the picker.
						weatherInfoView.stopAllActions();
						weatherInfoView.runAction(parallelAction);
					}
				}
			});
		}
	}

	public void hideWeatherInfo(final WeatherWidgetView weatherWidgetView){
		// Picker input stays off for the 0.3 s clip-out and is re-enabled only in the end
		// callback.
		weatherInfoView.disableTouch();

		UIClipOutAction clipOutAction = UIClipOutAction.obtain(0.3f, 3);
		UIFadeOutAction fadeOutAction = UIFadeOutAction.obtain(0.3f);
		UIParallelAction parallelAction = UIParallelAction.obtain(clipOutAction,fadeOutAction);
		parallelAction.addListener(new UIAction.UIActionAdapter(){

			@Override
			public void onActionStop(UIAction action) {
				if (Gdx.cntx != null) {
					Gdx.cntx.runOnGLThreadSafely(new Runnable() {
						@Override
						public void run() {
							if (!isDisposed()) {
								weatherInfoView.enableTouch();
								weatherInfoView.setVisible(false);
								weatherWidgetView.returnToOriginalPosition();
								onHideFinished();
							}
						}
					});
				}
			}

			@Override
			public void onActionUpdate(UIAction action, float t) {
				super.onActionUpdate(action, t);
				// Keeps the picker visible on every frame until the final step at t = 1.0, where
				// it is hidden.
				if (t == 1.0f) {
					weatherInfoView.setVisible(false);
				}else {
					weatherInfoView.setVisible(true);
				}
			}
		});
		weatherInfoView.stopAllActions();
		weatherInfoView.runAction(parallelAction);
	}

	public CityPickerView getWeatherInfo(){
		return weatherInfoView;
	}

	private void onHideFinished() {
	}

	@Override
	public void onKeyBackUp() {
		super.onKeyBackUp();
		// Same choice as onReceive: close the list if it is showing, otherwise collapse.
		if (locationListView.isVisible()) {
			hideList();
		} else {
			weatherView.collapse();
		}
	}


	/**
	 * true creates a black layer once, at z -1 behind the other children, with 0.93 opacity over
	 * the full screen; later calls reuse it. false removes and disposes the layer only if it is
	 * attached, then clears the field so the next true builds a new one.
	 */
	public void setDynamicBackground(boolean dynamicWallpaper) {
		if (dynamicWallpaper) {
			if (backgroundView == null) {
				backgroundView = new UIColorView(com.badlogic.gdx.graphics.Color.BLACK);
				addChild(backgroundView, -1);
			}
			backgroundView.setOpacity(0.93f);
			backgroundView.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			backgroundView.ignoreAnchorPointForPosition(true);
		} else {
			if (backgroundView != null && backgroundView.getParentNode() != null) {
				backgroundView.removeFromParent();
				backgroundView.dispose();
				backgroundView = null;
			}
		}
	}

	@Override
	public void onReceive(Object userObject) {
		// Ignored while hidden, detached or disposed.
		if (isVisible() && getParentNode() != null && !isDisposed()) {
			if (locationListView.isVisible()) {
				hideList();
			} else {
				weatherView.collapse();
			}
		}
	}

	/**
	 * Reloads the picker's city list (the locate entry and the hot cities).
	 */
	public void refreshCities(){
		if(weatherInfoView != null){
			weatherInfoView.refreshCities();
		}
	}
}

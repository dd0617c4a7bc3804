/*
 * Runs the city search panel. Each change to the text in SearchInputView triggers a LauncherSdk
 * search, and the results arrive through CityListCallback and are loaded into a ForecastListView.
 * Tapping a result hands the city to the WeatherWidgetView listener. The view acts as its own
 * text-field listener, list click listener and search callback. Showing the panel opens the
 * keyboard on the field, and hiding it closes the keyboard and clears the text. setWeatherListener
 * must be called before a result is tapped, since onItemClick reads the listener's parent view.
 */
package com.milarix.plugin.weather.view;

import android.content.Context;
import android.util.Log;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.plugin.weather.utils.ToastUtils;
import com.milarix.plugin.weather.widget.ScrollListView;
import com.milarix.uiengine.events.UIClickAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.textlabels.UITextFieldTTF;
import com.melrelix.livesdk.LauncherSdk;
import com.melrelix.livesdk.modules.weather.CityListCallback;
import com.melrelix.livesdk.modules.weather.model.City;

import java.util.List;

/**
 * Search panel with the input at the top, a divider, and the result list below. Results come back
 * from LauncherSdk through CityListCallback.
 */
public class CitySearchView extends UIView implements ScrollListView.OnItemClickListener, UITextFieldTTF.UITextFieldListener, CityListCallback{
	public static final float topMargin = 30 * Gdx.graphics.getDensity();
	private static final float dividerMargin = 10 * Gdx.graphics.getDensity();
	private static final float sidePadding = 10 * Gdx.graphics.getDensity();
	
	private WeatherWidgetView weatherListener;
	private ResourceProvider resourceManager;
	private SearchInputView searchInput;
	private UISprite divider;
	private ForecastListView cityList;
	
	public CitySearchView(Plugin plugin, TextureAtlas textureAtlas, ResourceProvider resourceManager){
		this.resourceManager = resourceManager;
		
		//修改布局设置，使其阻止接收其他的事件
		enableTouch();
		
		//给seachInput找ATLAS的图元，放进searchInput中
		searchInput= new SearchInputView(plugin, textureAtlas,this);
		
		searchInput.ignoreAnchorPointForPosition(false);
		searchInput.setAnchorPoint(0.5f, 0.5f);
		// Layout uses the view's width and height as they stand during construction. The input is
		// centred horizontally, with its top topMargin below the view's top.
		searchInput.setPosition(getWidth() / 2.0f, getHeight() - searchInput.getHeight() / 2 - topMargin);

        TextureRegion devideLineTextureRegion = new TextureRegion(textureAtlas.findRegion("line"));
        divider = new UISprite(devideLineTextureRegion);
        divider.setOpacity(0.3f);
        divider.setAnchorPoint(0.5f, 0.5f);
        divider.setSize(getWidth() - sidePadding * 2.0f, 2.0f);
        addChild(divider);
		
        //初始化城市列表，传入ForecastListView宽度和高度
		cityList = new ForecastListView(textureAtlas, getWidth(), getHeight() - searchInput.getHeight()-topMargin - dividerMargin);
		cityList.ignoreAnchorPointForPosition(false);
		cityList.setAnchorPoint(0.5f, 0.5f);
		// The list gets the height left after the input, topMargin and dividerMargin. It is
		// centred dividerMargin below half its height, so its top lies at listHeight -
		// dividerMargin. The divider placed next sits a third of dividerMargin above that: at
		// density 1 it lies at listHeight - 6.67, against a list top of listHeight - 10.
		cityList.setPosition(getWidth() / 2.0f, cityList.getHeight()/2.0f - dividerMargin);
		cityList.setOnItemClickListener(this);
		
		//设定Divide的位置
		divider.setPosition(getWidth() / 2.0f,cityList.getHeight() - dividerMargin * 2.0f / 3.0f);
		
		addChild(searchInput);
		addChild(cityList);	
		
		// Tapping the input attaches the keyboard to the field, and tapping the list below
		// detaches it.
		searchInput.setOnClickListener(new UIClickAdapter() {			
			@Override
			public void onClick(UIView view, UIInputEvent e) {
				searchInput.getTextField().attachToIME();
			}
		});
		
		cityList.setOnClickListener(new UIClickAdapter() {			
			@Override
			public void onClick(UIView view, UIInputEvent e) {
				super.onClick(view, e);
				searchInput.getTextField().detachFromIME();
			}
		});
	}

	public void setWeatherListener(WeatherWidgetView view){
		weatherListener = view;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible) {
			searchInput.getTextField().attachToIME();
		} else {
			searchInput.getTextField().detachFromIME();
			searchInput.getTextField().setString("");
		}
	}
	
	
	@Override
	public boolean onInterceptDraw(UITextFieldTTF textfield) {
		return false;
	}

	@Override
	public boolean onTextFieldAttachToIME(UITextFieldTTF textfield) {
		return false;
	}

	@Override
	public boolean onTextFieldDetachFromIME(UITextFieldTTF textfield) {
		return false;
	}

	@Override
	public boolean onTextFieldInsertText(UITextFieldTTF textfield, String text) {
		// Returns true once the field is already wider than the input minus 2.5 search-icon
		// widths; for example, 300 - 2.5 * 20 gives a limit of 250. The other text-field hooks all
		// return false.
		return textfield.getWidth() > searchInput.getWidth() - searchInput.getSearchIcon().getWidth() * 2.5f;
	}

	@Override
	public boolean onTextFieldDeleteBackward(UITextFieldTTF textfield, String delText) {
		return false;
	}

	@Override
	public void onTextFieldTextChanged(UITextFieldTTF textfield) {
		// Each change starts a new search, with this view as the callback. Nothing happens without
		// a context in Gdx.cntx.
		String language = resourceManager.getString("language");
		String text = textfield.getString();
		
		if (Gdx.cntx != null) {
			LauncherSdk.getInstance((Context)Gdx.cntx.getApplicationContext()).searchCities(text, language, this);
		}
	}

	@Override
	public void onError() {
		Log.i("CitySearchView", "SearchListView Error");
	}

	@Override
	public void onCitiesLoaded(final List<City> cityList) {
		if (Gdx.cntx != null) {
			// The list update is posted to the GL thread through runOnGLThreadSafely rather than
			// done in the callback. Inside, the bare name cityList is the result parameter, while
			// CitySearchView.this.cityList is the list view. The update is skipped for null
			// results or once the list view is disposed.
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {
	            @Override
	            public void run() {
	                if (cityList != null && !CitySearchView.this.cityList.isDisposed()) {
	                	CitySearchView.this.cityList.setItems(cityList);
	                }    
	                
	            }
	        });
		}
	}

	@Override
	public void onItemClick(Object item) {
		String msg = resourceManager.getString("weather_change_city");
		if (Gdx.cntx != null) {
			ToastUtils.show((Context)Gdx.cntx.getApplicationContext(), msg);
		}
		
		City city = (City)item;
		
		if(weatherListener != null){
			weatherListener.loadForecastForCity(city);				
			weatherListener.saveCityId(city.getId());
			
		}
		// After the listener loads and stores the chosen city, the parent overlay hides the list.
		WeatherOverlayView weatherFullView = weatherListener.getParentView();
		weatherFullView.hideList();
	}
	
}

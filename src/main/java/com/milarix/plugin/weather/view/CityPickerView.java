/*
 * Builds the city picker panel: a nine-patch background, a search bar, and below it a grid of city
 * buttons filled from loadCities. Tapping a grid item shows a toast, stores the city id on the
 * WeatherWidgetView listener, and asks LauncherSdk for that city's weather with the listener as
 * callback. The handler then collapses the listener, so setWeatherListener must be called before
 * any click. refreshCities reloads the locate entry and hot cities into the same grid.
 */
package com.milarix.plugin.weather.view;

import android.content.Context;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.plugin.weather.utils.ToastUtils;
import com.milarix.plugin.weather.widget.ScrollGridView;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UIView;
import com.melrelix.livesdk.LauncherSdk;
import com.melrelix.livesdk.modules.weather.model.City;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView extends UIView{
	public static final float itemSpacingX = 10 * Gdx.graphics.getDensity();
	public static final float itemSpacingY = 10 * Gdx.graphics.getDensity();
	public static final float panelGap = 16 * Gdx.graphics.getDensity();
	public static final float panelMargin = 16 * Gdx.graphics.getDensity();
	
	//点击回调用来传递城市的id
	private WeatherWidgetView weatherListener ;
	
	//存储城市取出返回的城市数据
	private List<City> cityList = new ArrayList<City>();
	
	private ResourceProvider resourceManager;
	CityGridAdapter cityGrid;
	private SearchBarView searchBar;
	
	public CityPickerView(Plugin plugin,TextureAtlas textureAtlas, ResourceProvider resourceManager) {
		this.resourceManager = resourceManager;
		
		// loadCities refills the cityList field in place and returns it, so the field keeps the
		// same list object.
		cityList = loadCities();
		
		enableTouch();
		
		setWidth(plugin.getScaleY());
		
		//获取cityGirdView的背景图片
		TextureRegion backgroundRegion = textureAtlas.findRegion("down_background");	
		int padding = WeatherConfig.nineSpritePadding;
		UINineSprite backNineSprite = new UINineSprite(backgroundRegion,padding,padding,padding,padding);
		
		backNineSprite.ignoreAnchorPointForPosition(true);
		
		
		// The grid spans the full panel width and is 2.2 times plugin.getScaleX() tall; for
		// example, 400 becomes 880.
		float gridViewWidth = plugin.getScaleY();
		float gridViewHeight = plugin.getScaleX()* 2.2f;
		cityGrid = new CityGridAdapter(WeatherConfig.cityFontSize,gridViewWidth,gridViewHeight, textureAtlas);
		
		cityGrid.setTopMargin(itemSpacingX);
		cityGrid.setBottomMargin(itemSpacingY);
		cityGrid.setOnItemClickListener(new ScrollGridView.OnItemClickListener() {

			@Override
			public void onItemClick(Object object) {
				String language = CityPickerView.this.resourceManager.getString("language");
				
				//如果节点是city,那么将city的数据传给外围
				if(object instanceof City){
					City city = (City) object;
					// The locate entry built in loadCities has an empty id, so it gets the
					// locating message rather than the change-city one.
					String msg;
					//id为空的是定位项
					if(city != null && !city.getId().equals("")){
						msg = CityPickerView.this.resourceManager.getString("weather_change_city");
					}
					else{
						msg = CityPickerView.this.resourceManager.getString("weather_locating");
					}
					if(Gdx.cntx != null){
						ToastUtils.show((Context)Gdx.cntx.getApplicationContext(), msg);
					}
					
					if(CityPickerView.this.weatherListener != null){
						CityPickerView.this.weatherListener.saveCityId(city.getId());
					}
					if(Gdx.cntx != null){
						// The id is passed through unchanged, so choosing the locate entry sends
						// an empty id to requestWeather.
						LauncherSdk.getInstance((Context)Gdx.cntx.getApplicationContext()).requestWeather(city.getId(), language, 5, 120, CityPickerView.this.weatherListener);
					}
				}
					
				CityPickerView.this.weatherListener.collapse();
				
			}
			
		});
		cityGrid.setItems(cityList);
		cityGrid.ignoreAnchorPointForPosition(false);
		cityGrid.setAnchorPoint(0.5f, 0.5f);
		
		// With the anchor at the centre, this puts the grid's bottom edge panelGap/2 below the
		// panel's origin.
		cityGrid.setPosition(getWidth() / 2.0f, cityGrid.getHeight() / 2.0f - panelGap / 2.0f);
	
		
		//获取SearchBarView,先在Contructor中获取到SearchBarView的高度	
		searchBar = new SearchBarView(plugin,textureAtlas);
		searchBar.ignoreAnchorPointForPosition(false);
		searchBar.setAnchorPoint(0.5f, 0.5f);
		
		// Centring the bar at half its height above the grid's height stacks it directly on top of
		// the grid.
		searchBar.setPosition(getWidth() / 2.0f, searchBar.getHeight() / 2.0f + cityGrid.getHeight());
				
		addChild(backNineSprite);
		addChild(searchBar);
		addChild(cityGrid);
		
		// The panel height only becomes known once both children have their sizes. The background
		// size set next depends on it.
		setHeight(cityGrid.getHeight() + searchBar.getHeight());

		backNineSprite.setSize(getWidth(),getHeight());
	
	}
	
	/**
	 * Returns the search bar.
	 */
	public SearchBarView getSearchBar(){
		return searchBar;
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
	}
		
	public void setWeatherListener(WeatherWidgetView view){
		weatherListener = view;
	}
	
	public void refreshCities() {
		// This is the same list object again: loadCities clears and refills it before it is handed
		// to the grid.
		cityList = loadCities();
		cityGrid.setItems(cityList);
	}
	
	/**
	 * The locate entry always comes first, followed by hot cities when LauncherSdk returns any. On an
	 * exception the list is returned as it stands. If the failure comes before clear(), that is
	 * still the previous contents.
	 */
	private List<City> loadCities(){
		try{
			String language = resourceManager.getString("language");
			//获取该应用当前的位置，添加到城市列表缓存
			City city = new City();
			String cityName = resourceManager.getString("weather_locate");
			city.setName(cityName);
			city.setId("");
			cityList.clear();
			cityList.add(city);
			
			//将城市列表缓存的城市添加到城市列表中
			if(Gdx.cntx != null){
				List<City> hotCities = LauncherSdk.getInstance((Context)Gdx.cntx.getApplicationContext()).requestHotCities(language);
				if(hotCities != null)
					cityList.addAll(hotCities);
			}
		}
		catch(Exception ex){
			return cityList;
		}
		
		return cityList;
	}
	

}

/*
 * Shows a five-day forecast: a ForecastListView2 of DailyForecastItem rows built with placeholder
 * data, with a WeekTabBar of day labels stacked on top. updateWeather later takes a WeatherInfo
 * and rewrites the labels as today, tomorrow or a weekday name. It also updates each item in place
 * with its temperatures and an icon. Icons resolve in two steps: a weather code maps to an icon
 * name through weatherCodeToIcon, and that name maps to an atlas region through iconRegions.
 * Unknown names fall back to the sunny icon.
 */
package com.milarix.plugin.weather.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.uiengine.nodes.UIView;
import com.melrelix.livesdk.modules.weather.model.DailyForecast;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WeatherForecastView extends UIView {

	/**
	 * Extra vertical gap between the list and the tab bar, also added to the view height; at 0 the
	 * bar sits directly on the list.
	 */
	private static float headerOffset = 0.0f;
	/**
	 * Overwritten by WeatherConfig.tabHeight, the tab bar height, in the constructor.
	 */
	private float tabBarHeight = 23 * Gdx.graphics.getDensity();
	/**
	 * Maps each icon name to its atlas region, which is the atlas entry of the same name with the
	 * mini_ prefix.
	 */
	private HashMap<String, TextureRegion> iconRegions = new HashMap<String, TextureRegion>();
	/**
	 * Maps each weather code to an icon name. Codes absent from the map, such as 9 or 27, resolve
	 * to the sunny icon through getIconRegion.
	 */
	private HashMap<Integer, String> weatherCodeToIcon = new HashMap<Integer, String>();
	private TextureAtlas textureAtlas;
	private ResourceProvider resourceManager;
	private ArrayList<DailyForecastItem> dayItems;
	private ArrayList<String> weekDayNames;
	private WeekTabBar weekView;
	
	public WeatherForecastView(Plugin plugin, TextureAtlas textureAtlas, ResourceProvider resourceManager) {
		enableTouch();
		tabBarHeight = WeatherConfig.tabHeight;
		this.textureAtlas = textureAtlas;
		this.resourceManager = resourceManager;
		
		// Icon regions must be loaded before createDayItems, which looks them up through
		// getIconRegion.
		loadIconRegions();
		mapWeatherCodes();
		
		// List of DailyForecastItems with default data
		dayItems = createDayItems();
	
		// updateWeather later mutates these same item objects, and dayItems is never reassigned.
		ForecastListView2 weatherList=new ForecastListView2(dayItems, plugin, tabBarHeight, textureAtlas);
		weatherList.ignoreAnchorPointForPosition(true);
		addChild(weatherList);
		
		weekDayNames=createWeekDayNames();
		
		//传入宽度，由于是平分，所以像素要和上面对应
		weekView= new WeekTabBar(weekDayNames, plugin, tabBarHeight,textureAtlas);
		weekView.ignoreAnchorPointForPosition(true);
		// Placed at the list's height plus headerOffset, the tab bar sits above the list.
		weekView.setPosition(0, weatherList.getHeight() + headerOffset);
		
		addChild(weekView);
		
		// Width comes from plugin.getScaleY(), and height from plugin.getScaleX() plus
		// headerOffset.
		setSize(plugin.getScaleY(), plugin.getScaleX() + headerOffset);	
	}
	
	/**
	 * Five placeholder labels, one per forecast day, used until updateWeather supplies real ones.
	 */
	private ArrayList<String> createWeekDayNames(){
		ArrayList<String> weekList = new ArrayList<String>();
		
		weekList.add("-");
		weekList.add("-");
		weekList.add("-");
		weekList.add("-");
		weekList.add("-");
		
		return weekList;
	}
	
	/**
	 * Five placeholder rows with empty text and the sunny icon, matching the five days that
	 * updateWeather fills.
	 */
	private ArrayList<DailyForecastItem> createDayItems(){
		//存储DailyForecastItem的数组
		ArrayList<DailyForecastItem> weekList=new ArrayList<DailyForecastItem>();
				
		TextureRegion weatherIcon1 = getIconRegion("sunny");		
		DailyForecastItem item1 = new DailyForecastItem("", "", weatherIcon1);
		weekList.add(item1);
		
		TextureRegion weatherIcon2 = getIconRegion("sunny");		
		DailyForecastItem item2 = new DailyForecastItem("", "", weatherIcon2);
		weekList.add(item2);
			
		TextureRegion weatherIcon3 = getIconRegion("sunny");
		DailyForecastItem item3 = new DailyForecastItem("", "", weatherIcon3);
		weekList.add(item3);
				
		TextureRegion weatherIcon4 = getIconRegion("sunny");
		DailyForecastItem item4 = new DailyForecastItem("", "", weatherIcon4);
		weekList.add(item4);
						
		TextureRegion weatherIcon5 = getIconRegion("sunny");		
		DailyForecastItem item5 = new DailyForecastItem("", "", weatherIcon5);
		weekList.add(item5);
		
		return weekList;
	}

	private void loadIconRegions() {
		TextureRegion textureRegion;
		
		textureRegion = textureAtlas.findRegion("mini_cloudy");
		iconRegions.put("cloudy", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_sunny");
		iconRegions.put("sunny", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_dust");
		iconRegions.put("dust", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_fog");
		iconRegions.put("fog", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_heavyrain");
		iconRegions.put("heavyrain", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_heavysnow");
		iconRegions.put("heavysnow", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_night-less-cloudy");
		iconRegions.put("night-less-cloudy", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_night");
		iconRegions.put("night", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_partly-cloudy");
		iconRegions.put("partly-cloudy", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_rain-snow");
		iconRegions.put("rain-snow", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_rain");
		iconRegions.put("rain", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_sleet-rain");
		iconRegions.put("sleet-rain", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_sleet");
		iconRegions.put("sleet", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_snow");
		iconRegions.put("snow", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_thunderstorm");
		iconRegions.put("thunderstorm", textureRegion);
		
		textureRegion = textureAtlas.findRegion("mini_wind");
		iconRegions.put("wind", textureRegion);
	}
	
	//将代码和图片进行一一对应
	private void mapWeatherCodes() {
		weatherCodeToIcon.clear();
		weatherCodeToIcon.put(1, "sunny");
		weatherCodeToIcon.put(2, "sunny");
		weatherCodeToIcon.put(3, "sunny");
		weatherCodeToIcon.put(4, "sunny");
		weatherCodeToIcon.put(5, "sunny");
		weatherCodeToIcon.put(6, "partly-cloudy");
		weatherCodeToIcon.put(7, "cloudy");
		weatherCodeToIcon.put(8, "cloudy");
		weatherCodeToIcon.put(11, "fog");
		weatherCodeToIcon.put(12, "rain");
		weatherCodeToIcon.put(13, "partly-cloudy");
		weatherCodeToIcon.put(14, "partly-cloudy");
		weatherCodeToIcon.put(15, "rain");
		weatherCodeToIcon.put(16, "partly-cloudy");
		weatherCodeToIcon.put(17, "partly-cloudy");
		weatherCodeToIcon.put(18, "rain");
		weatherCodeToIcon.put(19, "rain");
		weatherCodeToIcon.put(20, "partly-cloudy");
		weatherCodeToIcon.put(21, "partly-cloudy");
		weatherCodeToIcon.put(22, "snow");
		weatherCodeToIcon.put(23, "partly-cloudy");
		weatherCodeToIcon.put(24, "sleet");
		weatherCodeToIcon.put(25, "sleet");
		weatherCodeToIcon.put(26, "rain");
		weatherCodeToIcon.put(29, "rain-snow");
		weatherCodeToIcon.put(30, "sunny");
		weatherCodeToIcon.put(31, "snow");
		weatherCodeToIcon.put(32, "wind");
		weatherCodeToIcon.put(33, "sunny");
		weatherCodeToIcon.put(34, "sunny");
		weatherCodeToIcon.put(35, "cloudy");
		weatherCodeToIcon.put(36, "cloudy");
		weatherCodeToIcon.put(37, "cloudy");
		weatherCodeToIcon.put(38, "cloudy");
		weatherCodeToIcon.put(39, "cloudy");
		weatherCodeToIcon.put(40, "cloudy");
		weatherCodeToIcon.put(41, "cloudy");
		weatherCodeToIcon.put(42, "cloudy");
		weatherCodeToIcon.put(43, "cloudy");
		weatherCodeToIcon.put(44, "cloudy");
	}

	/**
	 * A null name takes the fallback too, because containsKey(null) is false here.
	 * weatherCodeToIcon returns null for an unmapped code.
	 */
	private TextureRegion getIconRegion(String name) {
		if (iconRegions.containsKey(name)) {
			return iconRegions.get(name);
		}
		else {
			return iconRegions.get("sunny");
		}
	}

	public void updateWeather(WeatherInfo weather) {
		List<DailyForecast> forecastsList = weather.getForecasts();
    	
    	weekDayNames.clear();
    	
    	// The labels are cleared before this check. With null or fewer than 5 forecasts, the
    	// method returns leaving weekDayNames empty, while the tab bar and items keep what they
    	// had.
    	if (forecastsList == null || forecastsList.size() < 5) {
    		return;
    	}   	
			
    	// Only the first five forecasts are used, and any extra ones are ignored.
    	for (int day = 0; day < 5; day++) {
        		
        	DailyForecast eachForecast = forecastsList.get(day);
        	
        	Calendar date = eachForecast.getCalendar();
        	
        	Date currentDate; 
        	// A forecast without a calendar is dated as now, which makes it match today's weekday.
        	if(date == null){
        		currentDate = new Date();
        	}
        	else{
        		 currentDate = date.getTime();
        	}
    		String language = resourceManager.getString("language");
    		
    		SimpleDateFormat DateFormat;
    		
    		// Chinese gets the full weekday pattern and other languages the short one. Both format
    		// in the device's default locale.
    		if(language.equals("zh")){
    			DateFormat = new SimpleDateFormat("EEEE");
    		}
    		else{    			
    			DateFormat = new SimpleDateFormat("EEE");
    		}
        	String weekDay = DateFormat.format(currentDate);
        		
    		//得到当前的日期
    		Date lodedate = new Date();
    		//获取当前日期的星期名称
    		String todayWeekDay = DateFormat.format(lodedate);
        		
    		//计算当前日期与获取到的日期之间的差,86400000为24小时的毫秒值，即跨越了几天
    		double dayGap = (currentDate.getTime() - lodedate.getTime()) / 86400000.00;
        		
    		// A label matching today's weekday becomes the today string. Otherwise, tomorrow needs
    		// a gap above 0 and at most one day. With now at 09:00, tomorrow 08:00 gives 23/24 =
    		// 0.96 and reads as tomorrow. Tomorrow 10:00 gives 25/24 = 1.04 and shows the weekday
    		// name.
    		if(weekDay.equals(todayWeekDay)){
    			String specailWeek = resourceManager.getString("weather_today");
    			weekDayNames.add(specailWeek);
    		}
    		else if(dayGap > 0 && dayGap <= 1){
    			String specailWeek = resourceManager.getString("weather_tmr");
    			weekDayNames.add(specailWeek);
    		}
    		else{
    			weekDayNames.add(weekDay);
    		}

    		// The day-weather code picks the icon name. For example, 32 gives wind and the
    		// mini_wind region, while 9 gives null and the sunny fallback.
    		int weatherIcon = eachForecast.getDayWeather().getIcon();
    		TextureRegion iconRegion = getIconRegion(weatherCodeToIcon.get(weatherIcon));

    		// The item takes the high temperature first, then the low.
    		dayItems.get(day).updateForecast(eachForecast, eachForecast.getMaxTemperature(), eachForecast.getMinTemperature(), iconRegion);
    	}
    	
    	// Only reached with five forecasts, so the tab bar always receives five labels here.
    	weekView.setWeekDays(weekDayNames);
	}
}

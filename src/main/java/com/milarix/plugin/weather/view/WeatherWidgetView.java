/*
 * Runs a two-faced weather widget: one face shows current conditions, the other a forecast, and a
 * vertical drag, a fling or an icon tap flips between them, while a tap on the date row lifts the
 * widget into an overlay. Weather arrives through SDK callbacks, is stored in shared preferences
 * by saveWeather and is rebound to both faces on the GL thread; loadWeather rebuilds it from those
 * preferences at start-up and when a setting changes. The side and state fields are shared by the
 * click handlers, the gesture listener and the tween callbacks. updateTweenAction routes each
 * tween tick by its key, and every flip ends in finishFlip. expand must run before
 * returnToOriginalPosition, because it records the parent and position that the return move uses.
 */
package com.milarix.plugin.weather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewConfiguration;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.input.UIVelocityTracker;
import com.milarix.engine.framework.language.LanguageNotifier;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.PluginHost;
import com.milarix.engine.framework.plugin.PluginWidgetView;
import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.plugin.weather.utils.ToastUtils;
import com.milarix.plugin.weather.utils.WeatherNotifier;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionTween;
import com.milarix.uiengine.actions.base.UIActionTweenListener;
import com.milarix.uiengine.actions.ease.UIEaseBackOutAction;
import com.milarix.uiengine.actions.ease.UIEaseElasticOutAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.events.UIClickAdapter;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UINotificationListener;
import com.melrelix.livesdk.LauncherSdk;
import com.melrelix.livesdk.modules.weather.WeatherCallback;
import com.melrelix.livesdk.modules.weather.WeatherListener;
import com.melrelix.livesdk.modules.weather.model.City;
import com.melrelix.livesdk.modules.weather.model.CurrentWeather;
import com.melrelix.livesdk.modules.weather.model.DailyForecast;
import com.melrelix.livesdk.modules.weather.model.DayWeather;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherWidgetView extends PluginWidgetView implements UIActionTweenListener, UINotificationListener, WeatherCallback, WeatherListener {

    /**
     * Set by the constructor, so it refers to the most recently constructed widget.
     */
    public static WeatherWidgetView instance;

    private float density;
    /**
     * Depth, in screen units, by which both faces are pushed along z while they rotate; finishFlip
     * eases it back to zero.
     */
    private float rotateDistance;
    /**
     * Stage coordinates of the previous touch event, used to get per-event deltas while dragging.
     */
    private float lastX, lastY;
    /**
     * Drag totals since touch-down. totalDy drives the rotation amount, and both decide whether a
     * drag counts as a rotation.
     */
    private float totalDx, totalDy;
    /**
     * Overlay that hosts the widget while it is expanded; created in initData from the same atlas
     * and callback.
     */
    private WeatherOverlayView parentView;

    protected float touchSlop;

    /**
     * The state values are only ever compared with each other; isExpanded treats any value other
     * than STATE_COLLAPSED as expanded.
     */
    private static final int STATE_COLLAPSED = 3;
    private static final int STATE_LIFT_UP = 4;
    /**
     * SIDE_ONE means currentView is the settled face and SIDE_TWO means detailView is; finishFlip
     * sets opacities to match.
     */
    private static final int SIDE_ONE = 1;
    private static final int SIDE_TWO = 2;
    private int side = SIDE_ONE;
    /**
     * Parent and position from before expand, kept in that parent's coordinate space so
     * returnToOriginalPosition can put the widget back.
     */
    private UINode originalParent = null;
    private float savedX = 0;
    private float savedY = 0;
    private float savedAnchorX = 0;
    private float savedAnchorY = 0;

    /**
     * STATE_LIFT_UP blocks flips, taps on the icon and clock, and new drags, and it enables the
     * error toast.
     */
    private int state = STATE_COLLAPSED;
    /**
     * Gesture flags. touching is set by an accepted touch-down, rotating once the drag qualifies,
     * and rotateDone once the drag reaches a full turn; all three are cleared when the touch ends
     * and when an animation starts.
     */
    private boolean touching;
    private boolean rotating;
    private boolean rotateDone;
    /**
     * 1 for a downward drag or icon tap and -1 for an upward drag; it selects the sign of the
     * angles in applyRotation.
     */
    private int rotateDirection;

    /**
     * Owned by this view and disposed in dispose, although the child views and the overlay are
     * built from it too.
     */
    private TextureAtlas atlas;
    public CurrentWeatherView currentView;
    private WeatherForecastView detailView;

    private final String widgetPrefName = "weatherWidgetPreference";
    private final String cityIdKey = "city_id_key";
    private final String weatherPrefName = "weather";

    /**
     * Last weather bound to the views. It is replaced on the GL thread and used to rebind after a
     * language change.
     */
    private WeatherInfo weatherInfo;

    @SuppressLint("NewApi")
    public WeatherWidgetView(Plugin plugin, Context context, Context livescreenContext, ResourceProvider resourceProvider,
            PluginHost pluginHost) {
        super(plugin, context, livescreenContext, resourceProvider, pluginHost);
        instance = this;
        if (pluginHost != null) {
            // Watches the "nature_effect_id" setting; notificationListener then pushes the cached
            // icon to the callback.
            pluginHost.addSettingObserver(this, notificationListener, "nature_effect_id", null);
        }
        density = 1.0f;
        rotateDistance = 24;
        if (Gdx.graphics != null) {
            density = Gdx.graphics.getDensity();
            // The flip depth scales with screen width, so a 1080-wide screen gives 54 instead of
            // the default 24.
            this.rotateDistance = Gdx.graphics.getWidth() / 20;
        }

        this.touchSlop = 16.0f;
        if (context != null) {

            ViewConfiguration configuration = ViewConfiguration.get(context);
            // The platform touch slop replaces the 16-unit fallback and sets the distance a drag
            // must cover before it can rotate the widget.
            this.touchSlop = configuration.getScaledTouchSlop();
        }

        // currentView must already be non-null here; it is assigned only in initData.
        currentView.getClockView().getTimeView().setOnClickListener(clickListener);
        currentView.getClockView().getDateView().setOnClickListener(clickListener);

        // The clock is the alarm view: this listener replaces the toggle set on it above, so the
        // date row toggles the overlay and the clock opens the alarm screen.
        currentView.getClockView().getTimeView().setOnClickListener(new UIClickAdapter() {
            @Override
            public void onClick(UIView view, UIInputEvent event) {
                // The alarm screen opens only when no callback is active. The state and side are
                // checked again inside the runnable, at the moment it runs on the UI thread.
                if ((callback == null || !callback.isActive()) && Gdx.cntx != null) {
                    Gdx.cntx.runOnUIThreadSafely(new Runnable() {
                        public void run() {
                            if ((state != STATE_LIFT_UP) && (side != SIDE_TWO)) {
                                if (Gdx.cntx != null) {
                                    Context activityContext =
                                            (Context) Gdx.cntx.getActivityContext();
                                    if (activityContext != null) {
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.AlarmClock.ACTION_SET_ALARM);
                                        activityContext.startActivity(intent);
                                    }
                                }
                            }
                        }
                    });

                }
            }
        });
        currentView.getIconView().setOnClickListener(new UIClickAdapter() {
            @Override
            public void onClick(UIView view, UIInputEvent event) {
                // A tap on the icon starts a full flip only on the front face of a collapsed
                // widget, and only when the callback is not active.
                if ((callback == null || !callback.isActive())
                        && state != STATE_LIFT_UP && side != SIDE_TWO) {
                    rotateDirection = 1;
                    // Starting from 0 runs the whole 2.5 second elastic tween to 1, which then
                    // swaps the side just as a strong fling would.
                    animateFling(0);
                    try {
                        if (WeatherWidgetView.this.context != null) {
                            LauncherSdk.getInstance(WeatherWidgetView.this.context).reportAction(
                                    0, "2703", null, 0, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // An empty saved id still goes into the listener list and makes the first request with an
        // empty city id.
        String cityId = "";
        cityId = getSavedCityId();
        ArrayList<String> cids = new ArrayList<String>();
        cids.add(cityId);
        try {
            if (this.context != null) {
                LauncherSdk.getInstance(this.context).registerWeatherListener(cids, this);
                String lang_region_code = resourceProvider.getString("language");
                if (cityId.equals("")) {
                    LauncherSdk.getInstance(this.context).requestWeather(
                            "",
                            lang_region_code, 5, 0, this);
                } else {
                    LauncherSdk.getInstance(this.context).requestWeather(
                            cityId,
                            lang_region_code, 5, 0, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cached preference data is bound straight away so the faces are not blank until the
        // SDK answers; loadWeather never returns null.
        weatherInfo = loadWeather();
        if (weatherInfo != null) {
            currentView.bindWeather(weatherInfo);
            detailView.updateWeather(weatherInfo);
        }

        // Language changes arrive in onReceive(Object), which rebinds the faces and requests fresh
        // weather.
        LanguageNotifier.addObserver(this, this, null);
    }
    
    public WeatherOverlayView getParentView() {
        return parentView;
    }

    @Override
    protected float[] computeSize() {
        // The width comes from getScaleY and the height from getScaleX, matching setSize in
        // initData and the centre given to currentView.
        return new float[] {plugin.getScaleY(), plugin.getScaleX()};
    }

    @Override
    protected void initViews() {
        
    }

    @Override
    protected void initData() {
        // The atlas must exist before any child view is built, because all of them take it in
        // their constructors.
        ensureAtlas();

        currentView = new CurrentWeatherView(atlas, plugin, resourceManager);
        currentView.ignoreAnchorPointForPosition(false);
        currentView.setAnchorPoint(.5f, .5f);
        // With a centre anchor, half the size on each axis puts the current face in the middle of
        // the widget.
        currentView.setPosition(plugin.getScaleY() / 2.0f, plugin.getScaleX() / 2.0f);

        detailView = new WeatherForecastView(plugin, atlas, resourceManager);
        detailView.ignoreAnchorPointForPosition(true);
        detailView.setPosition(0, 0);
        detailView.setVisible(false);


        // detailView is added first so currentView is drawn above it; detailView starts hidden,
        // and applyRotation makes it visible during a flip.
        addChild(detailView);
        addChild(currentView);

        final RotateGestureListener rotateListener = new RotateGestureListener();
        setOnGestureListener(rotateListener);

        setSize(plugin.getScaleY(), plugin.getScaleX());

        // The overlay is created once per widget and reused on every expand and collapse.
        parentView = new WeatherOverlayView(this, plugin, callback, atlas, resourceManager);
    }

    /**
     * The id goes into the widget's own preference file. It takes precedence over the id saved
     * with the weather in onReceive, and it picks the listener id in onWeatherLoaded.
     */
    public void saveCityId(String cityId) {
        SharedPreferences pref = context
                .getSharedPreferences(widgetPrefName, Context.MODE_PRIVATE);
        pref.edit().putString(cityIdKey, cityId).commit();

    }

    @Override
    public void onError() {
        // A failed weather request while expanded shows the "weather_failed" message.
        if (state == STATE_LIFT_UP) {
            String msg = resourceManager.getString("weather_failed");
            ToastUtils.showToast(context, msg);
        }
    }

    @Override
    public void updateTweenAction(float value, String tween, Object source) {
        // Tween keys decide the handler. The settle tweens from finishFlip carry their own keys,
        // and the flip tweens use an empty key, so they fall through to applyRotation.
        if (tween.equals("current_weatherview_tween_key")) {
            applyCurrentViewTween(value);
        } else if (tween.equals("weather_detailview_tween_key")) {
            applyDetailViewTween(value);
        } else {
            applyRotation(value);
        }
    }


    @Override
    public void onWeatherLoaded(final WeatherInfo weather) {
        if (Gdx.cntx != null) {
            // The icon is posted and stored on the calling thread, and only the view binding is
            // moved to the GL thread.
            WeatherNotifier.postWeatherUpdate(weather.getCurrentWeather().getIcon());
            saveWeather(weather);
            Gdx.cntx.runOnGLThreadSafely(new Runnable() {

                public void run() {
                    // weatherInfo is written inside the GL runnable, so onReceive and the views
                    // read the same value on that thread.
                    weatherInfo = weather;
                    currentView.bindWeather(weather);
                    detailView.updateWeather(weather);
                }
            });
            String cityId = getSavedCityId();
            ArrayList<String> cids = new ArrayList<String>(1);
            cids.add(cityId);
            // After each load the listener is registered again for the currently saved city id,
            // which saveCityId may have changed since construction.
            LauncherSdk.getInstance(context).unregisterWeatherListener(this);
            LauncherSdk.getInstance(context).registerWeatherListener(cids, this);
        }
    }

    @Override
    public void onWeatherUpdated(final WeatherInfo weather) {
        if (Gdx.cntx != null) {
            saveWeather(weather);
            Gdx.cntx.runOnGLThreadSafely(new Runnable() {

                public void run() {
                    weatherInfo = weather;
                    currentView.bindWeather(weather);
                    detailView.updateWeather(weather);
                }
            });
        }
    }

    /**
     * Shared by the date row and the time row, although the time row's listener is replaced in the
     * constructor. The toggle is decided by where the widget sits: while it is a child of the
     * overlay it collapses, otherwise it expands.
     */
    UIClickAdapter clickListener = new UIClickAdapter() {
        @Override
        public void onClick(UIView view, UIInputEvent event) {
            if ((callback == null || !callback.isActive())
                    && side != SIDE_TWO) {
                if (WeatherWidgetView.this.getParentNode() instanceof WeatherOverlayView) {
                    collapse();
                } else {
                    expand();
                }
            }
        }
    };

    private UINotificationListener notificationListener = new UINotificationListener() {
        @Override
        public void onReceive(Object userObject) {
            // Skipped after dispose or before a context exists, and skipped when the callback is
            // not visible.
            if (null != Gdx.cntx && !isDisposed()) {
                Context context = WeatherWidgetView.this.context;
                if (null != context && callback != null && callback.isVisible()) {
                    WeatherInfo weatherInfo =
                            loadWeather();
                    // The icon comes from stored preferences, not from weatherInfo, so it reflects
                    // the last saveWeather; with nothing stored it is -1.
                    callback.setWeatherIcon(weatherInfo.getCurrentWeather().getIcon(), null);
                }
            }
        }
    };

    /**
     * On a language change, this rebinds the cached weather and reloads the picker's cities. It then
     * re-requests the forecast for the saved city, falling back to the city id stored with the
     * last weather. With neither id, no request is made.
     */
    @Override
    public void onReceive(Object userObject) {
        if (weatherInfo != null) {
            currentView.bindWeather(weatherInfo);
            detailView.updateWeather(weatherInfo);
            parentView.refreshCities();
        }
        String cityId = getSavedCityId();
        if ("".equals(cityId)) {
            cityId = getFallbackCityId();
        }
        if (!"".equals(cityId)) {
            loadForecast(cityId);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The SDK listener and the language observer are removed before the atlas textures are
        // freed.
        LauncherSdk.getInstance(context).unregisterWeatherListener(this);
        LanguageNotifier.removeObserver(this);
        if (atlas != null) {
            atlas.dispose();
        }
    }

    /**
     * Returns "" both when there is no context and when no id was ever saved, so callers test for
     * the empty string only.
     */
    private String getSavedCityId() {
        if (context == null) {
            return "";
        }
        SharedPreferences pref = context
                .getSharedPreferences(widgetPrefName, Context.MODE_PRIVATE);
        return pref.getString(cityIdKey, "");
    }

    /**
     * Reads the city id that saveWeather stored with the last weather, in a different file from
     * saveCityId.
     */
    private String getFallbackCityId() {
        if (context == null) {
            return "";
        }
        SharedPreferences pref = context
                .getSharedPreferences(weatherPrefName, Context.MODE_PRIVATE);
        return pref.getString("weather_cityid_key", "");
    }

    /**
     * Every value goes under a fixed key, and forecasts go under keys with their list index
     * appended, for example "forecast_max_temp_key0" for the first day, which is the layout
     * loadWeather reads back.
     */
    private void saveWeather(WeatherInfo weatherInfo) {
        if (context != null) {
            SharedPreferences pref = context
                    .getSharedPreferences(weatherPrefName, Context.MODE_PRIVATE);
            CurrentWeather currentWeatherInfo = weatherInfo.getCurrentWeather();

            pref.edit()
                    .putInt("current_weather_icon_key", currentWeatherInfo.getIcon())
                    .putString("current_weather_text_key",
                            currentWeatherInfo.getText())
                    .putString("current_weather_temperature_key",
                            currentWeatherInfo.getTemperature())
                    .putString("current_weather_temperature_unit_key",
                            currentWeatherInfo.getTemperatureUnit())
                    .putString("weather_cityid_key", weatherInfo.getCity().getId())
                    .putString("weather_cityname_key", weatherInfo.getCity().getName())
                    .commit();
            List<DailyForecast> daysWeather = weatherInfo.getForecasts();
            int size = 0;
            if (daysWeather != null) {
                size = daysWeather.size();
            }

            // One commit per forecast day; a null list stores no forecast keys and leaves any
            // earlier ones in place.
            for (int i = 0; i < size; i++) {
                DailyForecast dWeather = daysWeather.get(i);
                int icon = dWeather.getDayWeather().getIcon();
                pref.edit()
                        .putString("forecast_max_temp_key" + i, dWeather.getMaxTemperature())
                        .putString("forecast_min_temp_key" + i, dWeather.getMinTemperature())
                        .putInt("forecast_weather_icon_key" + i,
                                icon)
                        .putString(
                                "forecast_temperature_unit_key" + i,
                                dWeather.getTemperatureUnit())
                        .putLong("forecast_date_key" + i, dWeather.getCalendar().getTimeInMillis())
                        .commit();
            }
        }
    }

    /**
     * Builds the weather from the values last stored in the preferences.
     */
    private WeatherInfo loadWeather() {
        WeatherInfo weatherInfo = new WeatherInfo();
        CurrentWeather currentWeatherInfo =
                new CurrentWeather();
        weatherInfo.setCurrentWeather(currentWeatherInfo);

        SharedPreferences pref = context
                .getSharedPreferences(weatherPrefName, Context.MODE_PRIVATE);

        // Missing values fall back to placeholders: icon -1, text "?", temperature "-", unit ℃ and
        // an empty city id. An empty store still yields a complete object.
        int iconId = pref.getInt("current_weather_icon_key", -1);
        currentWeatherInfo.setIcon(iconId);

        String currentWeatherText = pref.getString("current_weather_text_key",
                "?");
        currentWeatherInfo.setText(currentWeatherText);
        String currentTemp = pref.getString("current_weather_temperature_key", "-");
        currentWeatherInfo.setTemperature(currentTemp);
        String tempUnit = pref.getString("current_weather_temperature_unit_key",
                "℃");
        currentWeatherInfo.setTemperatureUnit(tempUnit);
        City cityInfo = new City();
        String cid = pref.getString("weather_cityid_key", "");
        cityInfo.setId(cid);
        String cname = pref.getString("weather_cityname_key", "?");
        cityInfo.setName(cname);
        weatherInfo.setCity(cityInfo);
        List<DailyForecast> daysWeather =
                new ArrayList<DailyForecast>();
        // Exactly five forecast indexes, 0 to 4, are read whatever number was saved.
        for (int i = 0; i < 5; i++) {
            DailyForecast dWeather = new DailyForecast();
            String max = pref.getString("forecast_max_temp_key" + i, "-");
            dWeather.setMaxTemperature(max);
            String min = pref.getString("forecast_min_temp_key" + i, "-");
            dWeather.setMinTemperature(min);
            int iconIdForecast = pref.getInt("forecast_weather_icon_key" + i, -1);
            DayWeather icon = new DayWeather();
            icon.setIcon(iconIdForecast);
            dWeather.setDayWeather(icon);
            String tempUnit1 = pref
                    .getString("forecast_temperature_unit_key" + i, "℃");
            dWeather.setTemperatureUnit(tempUnit1);
            long dayTime = pref.getLong("forecast_date_key" + i,
                    System.currentTimeMillis());
            // The epoch milliseconds become a "yyyy-MM-dd" string, for example 2 March yields
            // "2024-03-02" in that year, which is what setDate expects.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(dayTime);
            String strDate = formatter.format(date);
            dWeather.setDate(strDate);
            daysWeather.add(dWeather);
        }

        weatherInfo.setForecasts(daysWeather);
        return weatherInfo;
    }

    /**
     * Both loaders make the same request from the current language string; this one takes the id
     * from a City, for example one picked in the overlay.
     */
    public void loadForecastForCity(City cityInfo) {

        String lang_region_code = resourceManager.getString("language");
        LauncherSdk.getInstance(context).requestWeather(
                cityInfo.getId(),
                lang_region_code, 7, 24, this);
    }

    public void loadForecast(String cityId) {

        String lang_region_code = resourceManager.getString("language");
        LauncherSdk.getInstance(context).requestWeather(
                cityId,
                lang_region_code, 7, 24, this);
    }


    /**
     * Only sets the state and hands the widget to the overlay; the overlay decides how the widget
     * is taken back.
     */
    public void collapse() {
        state = STATE_COLLAPSED;
        parentView.hideWeatherInfo(WeatherWidgetView.this);
    }

    public void expand() {
        state = STATE_LIFT_UP;

        // Position and anchor are saved in the original parent's space before the widget is moved
        // into the overlay.
        savedX = getX();
        savedY = getY();
        savedAnchorX = getAnchorPointX();
        savedAnchorY = getAnchorPointY();
        // The position is converted to world space first so the widget stays in the same place on
        // screen after it is re-parented.
        float[] worldP = getParentNode().convertToWorldSpace(savedX, savedY);
        originalParent = getParentNode();
        removeFromParent();
        setPosition(worldP[0], worldP[1]);
        setAnchorPoint(0.5f, 0.5f);
        parentView.addChild(this);
        if (callback != null) {
            callback.setContentView(parentView);
        }
        // The overlay background is dynamic only when the callback reports editing.
        if (callback != null && callback.isEditing()) {
            parentView.setDynamicBackground(true);
        } else {
            parentView.setDynamicBackground(false);
        }
        // The horizontal position stays as it is; only the vertical position moves to the centre
        // of the screen.
        animateExpand(worldP[0]);
    }


    /**
     * Cleared while the return move runs, so repeated calls cannot re-parent the widget twice; the
     * move's stop listener sets it again.
     */
    private boolean canRestore = true;

    public void returnToOriginalPosition() {
        if (canRestore) {
            canRestore = false;
            if (callback != null) {
                // The callback is reloaded before the widget leaves the overlay.
                callback.reload();
            }
            removeFromParent();
            setAnchorPoint(savedAnchorX, savedAnchorY);
            float currentx = getX(), currenty = getY();
            // The current world position is mapped into the original parent's space so the widget
            // starts where it is and then slides back. Needs originalParent from an earlier
            // expand.
            float[] parentP = originalParent.convertToNodeSpace(currentx, currenty);
            setPosition(parentP[0], parentP[1]);
            originalParent.addChild(this);
            UIMoveToAction moveAction = UIMoveToAction.obtain(0.3f, savedX, savedY); //savedX and Y are in the original parent's space
            class NotifyParentAndRestoreInteraction extends UIAction.UIActionAdapter {
                NotifyParentAndRestoreInteraction() {
                }

                @Override
                public void onActionStop(UIAction action) {
                    canRestore = true;
                    // Snapping to the saved point at the end keeps the final position exact even
                    // if the move was stopped early.
                    setPosition(savedX, savedY);
                }
            }
            moveAction.addListener(new NotifyParentAndRestoreInteraction());
            stopAllActions();
            runAction(moveAction);
        }
    }

    private void animateExpand(final float endx) {
        // The target is the vertical centre of the screen, raised by half the info panel's height
        // plus a fixed offset. On a 1920-high screen with a 400-high panel and no offset, endy is
        // 960 + 200 = 1160.
        final float endy = (Gdx.graphics.getHeight() / 2)
                + parentView.getWeatherInfo().getHeight() / 2.0f + WeatherConfig.expandedOffsetY;

        UIMoveToAction moveAction = UIMoveToAction.obtain(0.3f, endx, endy);
        UIEaseBackOutAction action = UIEaseBackOutAction.obtain(moveAction);

        class NotifyExpandedAction extends UIAction.UIActionAdapter {
            @Override
            public void onActionStop(UIAction action) {
                // The info panel is shown only after the widget has arrived, and setPosition makes
                // the end point exact.
                setPosition(endx, endy);
                parentView.showWeatherInfo();
            }
        }
        moveAction.addListener(new NotifyExpandedAction());

        stopAllActions();
        runAction(action);
    }

    public boolean isExpanded() {
        return state != STATE_COLLAPSED;
    }

    /**
     * Both faces are forced visible and opaque before each rotation frame, because finishFlip
     * leaves the hidden face at opacity 0.
     */
    private void showBothViews() {
        detailView.setVisible(true);
        currentView.setVisible(true);
        detailView.setOpacity(1);
        currentView.setOpacity(1);
    }

    protected void applyRotation(float interpolatedTime) {
        showBothViews();
        float rotateDistance = this.rotateDistance;
        // At value 0.5, in direction 1 from side one, the current face is at -90 degrees and the
        // detail face at -270, both at half opacity. At value 1 the detail face reaches -360,
        // which faces the viewer again. Direction -1 mirrors the angles.
        if (rotateDirection == 1) {
            if (side == SIDE_ONE) {
                currentView.disableTransformVisual3D();
                currentView.rotateXVisual3D(-180 * interpolatedTime);
                currentView.translateVisual3D(0, 0, rotateDistance);
                currentView.setOpacity(1 - interpolatedTime);

                detailView.disableTransformVisual3D();
                detailView.rotateXVisual3D(-180 * (interpolatedTime + 1));
                detailView.translateVisual3D(0, 0, rotateDistance);
                detailView.setOpacity(interpolatedTime);

            } else if (side == SIDE_TWO) {
                currentView.disableTransformVisual3D();
                currentView.rotateXVisual3D(-180 * (interpolatedTime + 1));
                currentView.translateVisual3D(0, 0, rotateDistance);
                currentView.setOpacity(interpolatedTime);

                detailView.disableTransformVisual3D();
                detailView.rotateXVisual3D(-180 * interpolatedTime);
                detailView.translateVisual3D(0, 0, rotateDistance);
                detailView.setOpacity(1- interpolatedTime);
            }
        } else if (rotateDirection == -1) {
            if (side == SIDE_ONE) {
                currentView.disableTransformVisual3D();
                currentView.rotateXVisual3D(180 * interpolatedTime);
                currentView.translateVisual3D(0, 0, rotateDistance);
                currentView.setOpacity(1 - interpolatedTime);

                detailView.disableTransformVisual3D();
                detailView.rotateXVisual3D(180 * (1 + interpolatedTime));
                detailView.translateVisual3D(0, 0, rotateDistance);
                detailView.setOpacity(interpolatedTime);
                
            } else if (side == SIDE_TWO) {
                currentView.disableTransformVisual3D();
                currentView.rotateXVisual3D(180 * (interpolatedTime + 1));
                currentView.translateVisual3D(0, 0, rotateDistance);
                currentView.setOpacity(interpolatedTime);

                detailView.disableTransformVisual3D();
                detailView.rotateXVisual3D(180 * (interpolatedTime));
                detailView.translateVisual3D(0, 0, rotateDistance);
                detailView.setOpacity(1 - interpolatedTime);
            }
        }
    }

    /**
     * A flip that is let go at half a turn or more completes and swaps the side; below that it
     * springs back to 0 and keeps the side. Both use a 0.8 second elastic ease.
     */
    private void animateFlip(float currentValue) {
        rotating = false;
        touching = false;
        rotateDone = false;
        if (currentValue >= 0.5) {
            UIActionTween tweenAction = UIActionTween.obtain(0.8f, "", null, currentValue, 1f, this);
            UIEaseElasticOutAction action = UIEaseElasticOutAction.obtain(tweenAction);
            class EndRotationAnimation extends UIAction.UIActionAdapter {
                @Override
                public void onActionStop(UIAction action) {
                    if (side == SIDE_ONE) {
                        side = SIDE_TWO;
                        onSideChanged(side);
                    } else if (side == SIDE_TWO) {
                        side = SIDE_ONE;
                        onSideChanged(side);
                    }
                    finishFlip();
                }
            }
            tweenAction.addListener(new EndRotationAnimation());
            stopAllActions();
            runAction(action);
        } else {
            // Tweening back to 0 with the same empty key plays applyRotation in reverse.
            UIActionTween tweenAction = UIActionTween.obtain(0.8f, "", null, currentValue, 0f, this);
            UIEaseElasticOutAction action = UIEaseElasticOutAction.obtain(tweenAction);
            class CancelRotationAnimation extends UIAction.UIActionAdapter {
                @Override
                public void onActionStop(UIAction action) {
                    finishFlip();
                }
            }
            tweenAction.addListener(new CancelRotationAnimation());
            stopAllActions();
            runAction(action);
        }
    }

    /**
     * Unlike animateFlip, a fling always completes the turn whatever the current value, and it
     * uses a longer 2.5 second elastic tween.
     */
    private void animateFling(float currentValue) {
        rotating = false;
        touching = false;
        rotateDone = false;
        final UIActionTween tweenAction = UIActionTween.obtain(2.5f, "", null, currentValue, 1f, this);
        UIEaseElasticOutAction action = UIEaseElasticOutAction.obtain(tweenAction);
        class EndRotationAnimation extends UIAction.UIActionAdapter {
            @Override
            public void onActionStop(UIAction action) {
                if (side == SIDE_ONE) {
                    side = SIDE_TWO;
                    onSideChanged(side);
                } else if (side == SIDE_TWO) {
                    side = SIDE_ONE;
                    onSideChanged(side);
                }
                finishFlip();
            }
        }
        tweenAction.addListener(new EndRotationAnimation());
        stopAllActions();
        runAction(action);
    }

    private void onSideChanged(int newSide) {
    }   

    /**
     * Settles the face that is now in front. A 0.1 second keyed tween pulls it from rotateDistance
     * back to zero depth, and then both faces lose their 3D transform and the hidden face drops to
     * opacity 0.
     */
    private void finishFlip() {
        if (side == SIDE_ONE) {
            UIActionTween tween = UIActionTween.obtain(.1f, "current_weatherview_tween_key", null, 0f, 1f, this);
            tween.addListener(new UIAction.UIActionAdapter() {
                @Override
                public void onActionStop(UIAction action) {
                    currentView.disableTransformVisual3D();
                    detailView.disableTransformVisual3D();
                    currentView.setOpacity(1);
                    detailView.setOpacity(0);
                }
            });
            currentView.stopAllActions();
            currentView.runAction(tween);
        } else {
            UIActionTween tween = UIActionTween.obtain(.1f, "weather_detailview_tween_key", null, 0f, 1f, this);
            tween.addListener(new UIAction.UIActionAdapter() {
                @Override
                public void onActionStop(UIAction action) {
                    currentView.disableTransformVisual3D();
                    detailView.disableTransformVisual3D();
                    detailView.setOpacity(1);
                    currentView.setOpacity(0);
                }
            });
            detailView.stopAllActions();
            detailView.runAction(tween);
        }
    }
    
    
    private void applyCurrentViewTween(float percent) {
        // With percent from 0 to 1 the depth falls linearly to 0; with rotateDistance 24 and
        // percent 0.5 it is 12.
        float dd = rotateDistance - rotateDistance * percent;
        currentView.disableTransformVisual3D();
        currentView.translateVisual3D(0, 0, dd);
    }

    private void applyDetailViewTween(float percent) {
        float dd = rotateDistance - rotateDistance * percent;
        detailView.disableTransformVisual3D();
        detailView.translateVisual3D(0, 0, dd);
    }

    class RotateGestureListener extends UIGestureAdapter {

        private float lastValue;
        private UIVelocityTracker velocityTracker = new UIVelocityTracker();
        private float flingVelocity;
        /**
         * Minimum vertical fling velocity in the tracker's units, scaled by density, so it is 200
         * at density 2; it is recalculated on each touch-up.
         */
        private float flingThreshold = 100 * density;

        @Override
        public void onTouchDown(UIInputEvent event, float x, float y, int pointer, int button) {
            // Running animations stop on every touch-down, even one that is then ignored because
            // the widget is expanded.
            stopAllActions();
            if (!touching && state != STATE_LIFT_UP) {
                touching = true;
                float stageX = event.getStageX();
                float stageY = event.getStageY();
                velocityTracker.start(stageX, stageY, Gdx.input.getCurrentEventTime());
                lastX = stageX;
                lastY = stageY;
                totalDy = 0;
                totalDx = 0;
            }
        }

        @Override
        public void onTouchDragged(UIInputEvent event, float x, float y, int pointer, int button) {
            if (touching) {
                float stageX = event.getStageX();
                float stageY = event.getStageY();
                velocityTracker.update(stageX, stageY, Gdx.input.getCurrentEventTime());
                float dy = stageY - lastY;
                float dx = stageX - lastX;
                totalDx += dx;
                totalDy += dy;
                if (!rotating) {
                    // a rotation starts once the drag is mostly vertical (within 30 degrees)
                    if (Math.abs(totalDy) > touchSlop
                            && Math.abs(totalDx) / Math.abs(totalDy) < Math
                                    .tan(Math.PI / 6)) {
                        rotating = true;
                    }
                    if (!rotating) {
                        // Until the drag qualifies, only the last point moves forward; the totals
                        // keep accumulating.
                        lastX = stageX;
                        lastY = stageY;
                        return;
                    }
                    // The direction is fixed by the sign of the total when the rotation starts and
                    // does not change during the gesture.
                    if (totalDy > 0) {
                        rotateDirection = 1;
                    } else {
                        rotateDirection = -1;
                    }
                    cancelOtherTouchFocus(this);
                }
                // Dragging back past the starting point clamps the total to 0 instead of rotating
                // the other way, and further movement counts again from 0.
                if (rotateDirection == 1 && totalDy < 0) {
                    totalDy = 0;
                } else if (rotateDirection == -1 && totalDy > 0) {
                    totalDy = 0;
                }
                // A full turn takes 1.75 widget heights of drag; for a widget 200 high, 175 units
                // down gives a value of 0.5.
                float rotateThreshold = getHeight() * 1.75f;
                float currentValue = totalDy * rotateDirection / rotateThreshold;
                if (currentValue >= 1) {
                    // At 1 or more the rotation is pinned at a full turn and lastValue keeps the
                    // last value below 1, which animateFlip later starts from.
                    rotateDone = true;
                    applyRotation(1);
                } else {
                    lastValue = currentValue;
                    applyRotation(currentValue);
                }
                lastX = stageX;
                lastY = stageY;
            }
        }

        @Override
        public void onTouchUp(UIInputEvent event, float x, float y, int pointer, int button) {
            if (touching) {
                boolean flingOk = false;
                // A touch that never became a rotation leaves the widget alone, so child click
                // listeners can handle taps.
                if (rotating) {
                    if (!rotateDone) {
                        float stageX = event.getStageX();
                        float stageY = event.getStageY();
                        velocityTracker.update(stageX, stageY, Gdx.input.getCurrentEventTime());
                        float value = 0;
                        flingVelocity = velocityTracker.getVelocityY();
                        // Multiplying by the direction makes a fling in the direction of the
                        // rotation count as positive and one against it count as negative, and
                        // only positive values can reach the threshold.
                        value = flingVelocity * rotateDirection;
                        flingThreshold = 100 * density;
                        if (value > flingThreshold) {
                            flingOk = true;
                        }
                        if (flingOk) {
                            animateFling(lastValue);
                        } else {
                            animateFlip(lastValue);
                        }
                    } else {
                        animateFlip(lastValue);
                    }
                }
                rotating = false;
                touching = false;
                rotateDone = false;
            }
        }

        @Override
        public void onTouchCancelled(UIInputEvent event, int pointer, int button) {
            if (touching) {
                // A cancelled touch keeps the current side and only settles its face; side is
                // unchanged.
                finishFlip();
                touching = false;
                rotating = false;
                rotateDone = false;
            }
        }
    }

    public void ensureAtlas() {
        if (atlas == null) {
            // The atlas is loaded once. Without a weather.atlas file an empty atlas is used, so
            // the views still receive a non-null one.
            FileHandle externalFile = resourceManager.getFile("weather.atlas");
            if (externalFile != null) {
                atlas = new TextureAtlas(externalFile);
            } else {
                atlas = new TextureAtlas();
            }
        }
    }

    public static WeatherWidgetView getInstance() {
        return instance;
    }
}

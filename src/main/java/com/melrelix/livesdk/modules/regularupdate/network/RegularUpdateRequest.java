package com.melrelix.livesdk.modules.regularupdate.network;

import com.melrelix.livesdk.commons.eventbus.EventCenter;
import com.melrelix.livesdk.commons.info.EnvConfig;
import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.net.NetEvent;
import com.melrelix.livesdk.commons.net.RequestLock;
import com.melrelix.livesdk.commons.system.SystemFacade;
import com.melrelix.livesdk.modules.weather.WeatherPreference;

import org.json.JSONObject;

/**
 * The regular update: POST regular {} answers {serverregion, weatherOff, versionCode, folders,
 * stubs}. The region and the weather switch are stored for the weather module, the newest
 * version for the update flag, the time of the answer for the next period; the answer then goes
 * to the caller as a ResultEvent. The request's lock is released when it ends.
 */
public class RegularUpdateRequest implements Runnable {

    public static final String LAST_TIME = "regular_update_time";

    private final Object caller;

    public RegularUpdateRequest(Object caller) {
        this.caller = caller;
    }

    @Override
    public void run() {
        JSONObject answer = null;
        try {
            answer = AbstractService.post("regular", new JSONObject());
            WeatherPreference weather = WeatherPreference.getInstance();
            weather.setIntValue("serverregion", answer.optInt("serverregion"));
            weather.setIntValue("weather_off", answer.optBoolean("weatherOff") ? 1 : 0);
            EnvConfig.settings().edit()
                    .putInt("latest_version", answer.optInt("versionCode"))
                    .putLong(LAST_TIME, SystemFacade.getInstance().getCurrentTimeMillis())
                    .commit();
        } catch (Exception e) {
            answer = null;
        } finally {
            RequestLock.forKey(RegularUpdateRequest.class.getName()).unlock();
        }
        EventCenter.getInstance().post(new ResultEvent(caller, answer));
    }

    public static class ResultEvent extends NetEvent {
        private final JSONObject answer;

        public ResultEvent(Object tag, JSONObject answer) {
            super(tag, answer != null);
            this.answer = answer;
        }

        public JSONObject getAnswer() {
            return answer;
        }
    }
}

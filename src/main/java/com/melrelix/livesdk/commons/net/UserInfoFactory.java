/*
 * Assembles the TUserInfo record that AbstractService.post attaches to every request. It holds
 * screen and OS facts, the client's language, package, build, time and server, and a per-install
 * uid kept in the SDK settings. The record is rebuilt on each call, so the timestamp is the moment
 * of the request.
 */
package com.melrelix.livesdk.commons.net;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.nq.interfaces.userinfo.TClientInfo;
import com.nq.interfaces.userinfo.TMobileInfo;
import com.nq.interfaces.userinfo.TServiceInfo;
import com.nq.interfaces.userinfo.TUserInfo;
import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.ClientInfo;
import com.melrelix.livesdk.commons.info.EnvConfig;
import com.melrelix.livesdk.utils.ItemView;

import java.util.TimeZone;
import java.util.UUID;

/**
 * Builds the device, client and account record that every request carries.
 */
public class UserInfoFactory {

    static final String EDITION = "livesdk-1";

    public static TUserInfo getUserInfo() {
        Context context = AppContext.getContext();
        TUserInfo userInfo = new TUserInfo();

        TMobileInfo mobile = new TMobileInfo();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mobile.deviceName = Build.MODEL;
        mobile.deviceWidth = metrics.widthPixels;
        mobile.deviceHeight = metrics.heightPixels;
        mobile.osName = "Android";
        mobile.osVersion = Build.VERSION.RELEASE;
        userInfo.mobileInfo = mobile;

        TClientInfo client = new TClientInfo();
        client.language = ClientInfo.getLanguage(context);
        client.editionId = EDITION;
        client.packageName = context.getPackageName();
        client.buildNumber = String.valueOf(ItemView.getVersionCode(context));
        client.timestamp = System.currentTimeMillis();
        // The raw offset in whole hours, without daylight saving; integer division truncates, so
        // +5:30 (19800000 ms) gives 5.
        client.timezone = TimeZone.getDefault().getRawOffset() / 3600000;
        // The server address, or "" when none is set.
        client.domain = EnvConfig.getServerUrl();
        userInfo.clientInfo = client;

        TServiceInfo service = new TServiceInfo();
        String uid = EnvConfig.settings().getString("uid", null);
        // The first call creates a random uid and commits it; later calls read the stored one
        // back.
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            EnvConfig.settings().edit().putString("uid", uid).commit();
        }
        service.uid = uid;
        userInfo.serviceInfo = service;
        return userInfo;
    }
}

package com.melrelix.livesdk.modules.stat;

/**
 * What one statistic tells. An event (table StatEventTable): its type, code, resource, action and
 * scene. A launch or resource use (table StatLogTable): its package, resource, source and type.
 * The day it happened in ("yyyy-MM-dd") is part of it; equal details are counted together.
 */
public class StatDetail {

    public boolean event;
    public int type;
    public String code = "";
    public String resId = "";
    public String packageName = "";
    public int actionType;
    public String scene = "";
    public int source;
    public String day = "";

    public static StatDetail event(int type, String code, String resId, int actionType, String scene) {
        StatDetail detail = new StatDetail();
        detail.event = true;
        detail.type = type;
        detail.code = code == null ? "" : code;
        detail.resId = resId == null ? "" : resId;
        detail.actionType = actionType;
        detail.scene = scene == null ? "" : scene;
        return detail;
    }

    public static StatDetail log(String packageName, String resId, int source, int type) {
        StatDetail detail = new StatDetail();
        detail.packageName = packageName == null ? "" : packageName;
        detail.resId = resId == null ? "" : resId;
        detail.source = source;
        detail.type = type;
        return detail;
    }

    String key() {
        return event + "|" + type + "|" + code + "|" + resId + "|" + packageName + "|" + actionType
                + "|" + scene + "|" + source + "|" + day;
    }
}

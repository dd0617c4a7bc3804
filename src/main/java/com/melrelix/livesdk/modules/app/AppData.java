/*
 * A plain data record of one offered app. AppManager.toApps fills it from the server's JSON, and
 * the local APK path is added later. Identity comes from getKey, so equals and hashCode agree and
 * records work as HashMap keys in AppManager.
 */
package com.melrelix.livesdk.modules.app;

/**
 * An app the SDK offers (an app stub or a recommended game). Two records are the same app when
 * their package names match, or, without package names, their ids.
 */
public class AppData {

    /**
     * The server id, which setAppId writes.
     */
    private String strId;
    private String name;
    private String description;
    /**
     * The preferred key for equality; AppManager also names the APK file after it.
     */
    private String packageName;
    private String iconUrl;
    private String imageUrl;
    private String downloadUrl;
    private String appUrl;
    /**
     * Set when the APK exists under LiveStore/apk, either by toApps or once a download finishes.
     */
    private String apkPath;
    private String version;
    private String categoryOne;
    private String categoryTwo;
    private String resId;
    /**
     * 0 when the server omits it.
     */
    private long size;
    /**
     * 0 when the server omits it.
     */
    private float rate;
    private int sourceType;
    private int type;
    /**
     * The clock time from SystemFacade when toApps built the record.
     */
    private long localTime;

    public String getStrId() {
        return strId;
    }

    public void setAppId(String strId) {
        this.strId = strId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * The key of the large image: its URL.
     */
    public String getImageKey() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Where the APK is fetched from.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * The app's page.
     */
    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    /**
     * The downloaded APK, null before the download.
     */
    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCategoryOne() {
        return categoryOne;
    }

    public void setCategoryOne(String categoryOne) {
        this.categoryOne = categoryOne;
    }

    public String getCategoryTwo() {
        return categoryTwo;
    }

    public void setCategoryTwo(String categoryTwo) {
        this.categoryTwo = categoryTwo;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * When the record was received.
     */
    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    /**
     * Returns the package name when set, else the id. Records from toApps always have a package
     * name, since getString never returns null there.
     */
    String getKey() {
        return packageName != null ? packageName : strId;
    }

    @Override
    public boolean equals(Object o) {
        // A non-null key is needed on this side, so a record with neither package name nor id
        // equals no record, itself included.
        return o instanceof AppData && getKey() != null && getKey().equals(((AppData) o).getKey());
    }

    @Override
    public int hashCode() {
        // Uses the hash of the same key, so equal records hash alike. Changing packageName or the
        // id while a record is a map key leaves it filed under the old hash.
        return getKey() == null ? 0 : getKey().hashCode();
    }
}

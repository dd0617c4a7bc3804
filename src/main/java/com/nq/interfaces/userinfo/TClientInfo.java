/*
 * Holds client-side attributes as eleven public fields, each readable and writable either directly
 * or through a matching getter and setter pair that does no checking or conversion. Each field
 * carries a distinct @Index value from 1 to 11, in declaration order. No method depends on
 * another, so no call order is required, and nothing guards concurrent writes.
 */
package com.nq.interfaces.userinfo;

import com.nq.thriftcommon.annotaion.Index;

/**
 * @description 客户端信息
 */
public class TClientInfo {

	@Index(1)
    public String language;
	@Index(2)
    public String editionId;
	@Index(3)
    public String corporationId;
	@Index(4)
    public long    timestamp;
	@Index(5)
    public int     timezone;
	@Index(6)
    public int     isGp;
	@Index(7)
    public String  packageName;
	@Index(8)
    public String  buildNumber;    //构建号
	@Index(9)
	public String domain;          //域名
	@Index(10)
	public String otherInfo;       //其他信息，字符串格式
	/**
	 * Index 11 is the highest assigned here, so the numbers 1 to 11 are each used exactly once.
	 */
	@Index(11)
	public int    themeIsSupport;

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getCorporationId() {
        return corporationId;
    }

    public String getDomain() {
        return domain;
    }

    public String getEditionId() {
        return editionId;
    }

    public int getIsGp() {
        return isGp;
    }

    public String getLanguage() {
        return language;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getThemeIsSupport() {
        return themeIsSupport;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setCorporationId(String corporationId) {
        this.corporationId = corporationId;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public void setIsGp(int isGp) {
        this.isGp = isGp;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setThemeIsSupport(int themeIsSupport) {
        this.themeIsSupport = themeIsSupport;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }
}

/*
 * Holds a device's name, screen width and height, and OS name and version, each numbered by @Index
 * as a request struct field.
 */
package com.nq.interfaces.userinfo;

import com.nq.thriftcommon.annotaion.Index;

/**
 * @description 设备信息
 */
public class TMobileInfo {

	@Index(1)
	public String deviceName;
	@Index(2)
	public int deviceWidth;
	@Index(3)
	public int deviceHeight;
	@Index(4)
	public String osName;
	@Index(5)
	public String osVersion;

	public String getOsName() {
		return osName;
	}

	public String getOsVersion() {
		return osVersion;
	}
}

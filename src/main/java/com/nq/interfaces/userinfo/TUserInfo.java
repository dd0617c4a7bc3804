/*
 * Groups a request's device, client and service information, each numbered by @Index; only the
 * device and client parts have getters.
 */
package com.nq.interfaces.userinfo;

import com.nq.thriftcommon.annotaion.Index;

/**
 * @description 请求的用户信息：设备、客户端和账户
 */
public class TUserInfo {

	@Index(1)
	public TMobileInfo mobileInfo;
	@Index(2)
	public TClientInfo clientInfo;
	@Index(3)
	public TServiceInfo serviceInfo;

	public TMobileInfo getMobileInfo() {
		return mobileInfo;
	}

	public TClientInfo getClientInfo() {
		return clientInfo;
	}
}

/*
 * Holds account authentication values, five strings and one int, as public fields with plain
 * getters and setters that store whatever they receive, including null. Each field has a distinct
 * @Index value from 1 to 6, in declaration order.
 */
package com.nq.interfaces.userinfo;

import com.nq.thriftcommon.annotaion.Index;

/**
 * @description 账户认证信息
 *
 */
public class TServiceInfo {

	@Index(1)
	public String uid;
	@Index(2)
	public String businessId;
	@Index(3)
	public String loginType;
	@Index(4)
	public String accountId;
	@Index(5)
	public String token;
	@Index(6)
	public int loginFlag;

	public String getAccountId() {
		return accountId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public int getLoginFlag() {
		return loginFlag;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public void setLoginFlag(int loginFlag) {
		this.loginFlag = loginFlag;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}

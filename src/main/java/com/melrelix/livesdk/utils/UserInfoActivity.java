/*
 * Displays the same device, build, account and environment report as the broadcast overlay, this
 * time as an activity screen. The text is built once in onCreate and leaves out the signing lines.
 */
package com.melrelix.livesdk.utils;

import android.os.Bundle;
import android.widget.TextView;

import com.nq.interfaces.userinfo.TUserInfo;
import com.melrelix.live.R;
import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.ClientInfo;
import com.melrelix.livesdk.commons.info.DebugConfig;
import com.melrelix.livesdk.commons.info.DeviceInfo;
import com.melrelix.livesdk.commons.info.EnvConfig;
import com.melrelix.livesdk.commons.net.UserInfoFactory;
import com.melrelix.livesdk.commons.ui.BaseActvity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserInfoActivity extends BaseActvity {
	private TextView infoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nq_user_info_activity);
		// The text view must be looked up after setContentView, otherwise findViewById finds
		// nothing.
		infoView = (TextView) findViewById(R.id.tv);

		 TUserInfo tUserInfo = UserInfoFactory.getUserInfo();
		 StringBuilder text = new StringBuilder();
		text.append("设备名称: ").append(tUserInfo.getMobileInfo().deviceName + "\n");
		 // The activity itself serves as the context, so no cast is needed here.
		 text.append("渠道号: ").append(ClientInfo.getChannelId(this) + "\n");
		 try {
			 // Falls back to the undecoded install path if UTF-8 decoding throws.
			 text.append("安装路径: ").append(URLDecoder.decode(ItemView.getInstallPath(this), "UTF-8") + "\n");
		 } catch (UnsupportedEncodingException e) {
			 text.append("安装路径: ").append(ItemView.getInstallPath(this) + "\n");
			 e.printStackTrace();
		 }
		 text.append("是否默认桌面: ").append(ItemView.isDefaultLauncher(AppContext.getContext(),getPackageName()) + "\n");
		 text.append("安装应用权限: ").append(ItemView.getInstallPermission(this) + "\n");
		 text.append("================================\n");
		 text.append("包名: ").append(getPackageName() + "\n");
		 text.append("版本ID: ").append(tUserInfo.getClientInfo().editionId + "\n");
		 text.append("版本名: ").append(ItemView.getVersionName(this) + "\n");
		 text.append("VersionCode: ").append(ItemView.getVersionCode(this) + "\n");
		 text.append("Debug日志: ").append(DebugConfig.isDebugLog() + "\n");
		 // An unknown environment code leaves this line with an empty label.
		 text.append("环境: ").append(getEnvironmentName(EnvConfig.getEnvironment()) + "\n");
		 text.append("UID: ").append(tUserInfo.serviceInfo.uid + "\n");
		 text.append("IMEI: ").append(DeviceInfo.getImei(this) + "\n");
		 text.append("IMSI: ").append(DeviceInfo.getImsi(this) + "\n");
		 text.append("分辨率: ").append(tUserInfo.getMobileInfo().deviceWidth + "*" + tUserInfo.getMobileInfo().deviceHeight + "\n");
		 text.append("系统版本: ").append(tUserInfo.getMobileInfo().getOsName() + "(" + tUserInfo.getMobileInfo().getOsVersion() + ")\n");
		 infoView.setText(text.toString());
	}
	/**
	 * Same mapping as the receiver: 0 "Release", 1 "Verify", 2 "正式", 3 "测试", and "" for anything
	 * else, e.g. -1.
	 */
	public static String getEnvironmentName(int env) {
		String name = "";
		switch (env) {
		case 0:
			name = "Release";
			break;
		case 1:
			name = "Verify";
			break;
		case 2:
			name = "正式";
			break;
		case 3:
			name = "测试";
			break;
		}
		return name;
	}


}

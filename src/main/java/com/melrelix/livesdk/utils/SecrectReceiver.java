/*
 * Shows a full-screen diagnostic overlay when a broadcast arrives whose data URI has one
 * particular host. The receiver inflates the report layout and attaches handlers that close the
 * overlay. It then fills the text view with device, build, account and signing details and adds
 * the view through WindowManager. The overlay closes on the back key or on a touch outside the
 * text area.
 */
package com.melrelix.livesdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nq.interfaces.userinfo.TUserInfo;
import com.melrelix.live.R;
import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.ClientInfo;
import com.melrelix.livesdk.commons.info.DebugConfig;
import com.melrelix.livesdk.commons.info.DeviceInfo;
import com.melrelix.livesdk.commons.info.EnvConfig;
import com.melrelix.livesdk.commons.net.UserInfoFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SecrectReceiver extends BroadcastReceiver {

    /**
     * The dismiss handlers use these fields after onReceive returns, so they must be set before
     * bindDismissHandlers runs.
     */
    private TextView infoView;
    private View overlayView;

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without data, or with any other host, is ignored.
        if(intent.getData() != null){
            String host = intent.getData().getHost();
            if("201308".equals(host)){
                final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                // Android 8 and later refuse system-alert windows from apps; overlays take their place.
                layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                // Lets the overlay take touch and key input while keeping input-method windows
                // from pairing with it.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.CENTER;
                // The inflated view has no parent, because the window manager becomes its
                // container when addView runs.
                overlayView = LayoutInflater.from(context).inflate(R.layout.nq_user_info_activity, null);
                infoView = (TextView) overlayView.findViewById(R.id.tv);
                // Handlers and text are prepared before addView, so the overlay is complete when
                // it first appears.
                bindDismissHandlers(windowManager);
                showDeviceInfo(context);
                windowManager.addView(overlayView, layoutParams);
            }
        }
    }

    private void bindDismissHandlers(final WindowManager windowManager) {
        overlayView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                switch (keyCode) {
                    // Back closes the overlay and consumes the key; every other key is left
                    // unhandled.
                    case KeyEvent.KEYCODE_BACK:
                        windowManager.removeView(overlayView);
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touch coordinates are tested against the text view's global visible rectangle;
                // for example, with a rectangle of (0,100)-(720,900), a touch at (360,50) closes
                // the overlay.
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final Rect rect = new Rect();
                infoView.getGlobalVisibleRect(rect);
                if (!rect.contains(x, y))
                    // 点击不在有效范围内，则关闭
                    windowManager.removeView(overlayView);
                // 这里return false，确保MotionEvent.ACTION_DOWN和MotionEvent.ACTION_UP事件发送给了Window下的所有控件
                return false;
            }
        });
    }

    /**
     * Builds the report one labelled line at a time in a fixed order, with a separator line
     * between the install details and the build details.
     */
    private void showDeviceInfo(final Context context) {
        Log.i("UserInfo", "initdata");
        TUserInfo tUserInfo = UserInfoFactory.getUserInfo();
        StringBuilder text = new StringBuilder();
        text.append("设备名称: ").append(tUserInfo.getMobileInfo().deviceName + "\n");
        // The cast requires the receiver's context to be a ContextWrapper; any other type throws
        // ClassCastException.
        text.append("渠道号: ").append(ClientInfo.getChannelId((ContextWrapper) context) + "\n");
        try {
            text.append("安装路径: ").append(URLDecoder.decode(ItemView.getInstallPath(context), "UTF-8") + "\n");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 decoding fails, the raw install path is shown instead, so the line is never
            // dropped.
            text.append("安装路径: ").append(ItemView.getInstallPath(context) + "\n");
            e.printStackTrace();
        }
        text.append("是否默认桌面: ").append(ItemView.isDefaultLauncher(AppContext.getContext(), context.getPackageName()) + "\n");
        text.append("安装应用权限: ").append(ItemView.getInstallPermission(context) + "\n");
        text.append("================================\n");
        text.append("包名: ").append(context.getPackageName() + "\n");
        text.append("版本ID: ").append(tUserInfo.getClientInfo().editionId + "\n");
        text.append("版本名: ").append(ItemView.getVersionName(context) + "\n");
        text.append("VersionCode: ").append(ItemView.getVersionCode(context) + "\n");
        text.append("Debug日志: ").append(DebugConfig.isDebugLog() + "\n");
        text.append("环境: ").append(getEnvironmentName(EnvConfig.getEnvironment()) + "\n");
        text.append("UID: ").append(tUserInfo.serviceInfo.uid + "\n");
        text.append("IMEI: ").append(DeviceInfo.getImei(context) + "\n");
        text.append("IMSI: ").append(DeviceInfo.getImsi(context) + "\n");
        text.append("分辨率: ").append(tUserInfo.getMobileInfo().deviceWidth + "*" + tUserInfo.getMobileInfo().deviceHeight + "\n");
        text.append("系统版本: ").append(tUserInfo.getMobileInfo().getOsName() + "(" + tUserInfo.getMobileInfo().getOsVersion() + ")\n");
        Signature defaultSign = ItemView.getSignature(context, context.getPackageName());
        // The signing lines are added only when a signature is found, and SubjectDN ends the text
        // with no trailing newline.
        if(defaultSign != null){
            String singInfo = ItemView.getSubjectDN(defaultSign.toByteArray());
            text.append("签名hashcode:").append(defaultSign.hashCode() + "\n");
            text.append("SubjectDN:").append(singInfo);
        }
        infoView.setText(text.toString());
    }

    /**
     * Maps environment codes 0 to 3 to labels; for example, 2 returns "正式", and any other code,
     * such as 7, returns "".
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

/*
 * Gathers launcher helpers: reflection calls into Resources and app widget hosts, intent logging
 * with redacted contact URIs, a GL extension flag, string trimming, and lookups of hidden apps and
 * launchable activities. intentToString builds its text through appendIntentFields, which passes
 * the data URI to redactUri. initGlQcomFlag reads Gdx.graphics, so it needs the libGDX graphics to
 * exist; it stores the result in the static glQcomSupported and also saves it through
 * LauncherConfig.
 */
package com.milarix.launcherframework.utils;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.milarix.engine.framework.util.ReflectUtils;
import com.milarix.launcherframework.config.LauncherConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Launcher 工具类
 */
public class LauncherUtils {
    public static int bindFlagA = -1;
    public static int bindFlagB = -1;
    
    // qualcomm GPU信息
    public static boolean glQcomSupported = false;
    public static boolean qcomFlagChecked = false;
    
    /**
     * 获取资源对应密度的Drawable
     *
     * @param resources 资源
     * @param id 资源ID
     * @param density 对应的密度
     */
    public static Drawable getDrawableForDensity(Resources resources, int id, int density) {
        // Below Honeycomb, or when the reflected call returns anything but a Drawable, the result
        // is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Object object = ReflectUtils.invokeMethodWithArgs(resources, "getDrawableForDensity", 
                    new Class<?>[] {int.class, int.class}, new Object[] {id, density});
            if (object instanceof Drawable) {
                return (Drawable) object;
            }
        }
        return null;
    }

    /**
     * bind AppwidgetID
     * 
     * @param appWidgetHost
     * @param appWidgetId
     * @param componentName
     * @return 是否绑定成功
     */
    public static boolean bindWidgetId(Object appWidgetHost, int appWidgetId,
            ComponentName componentName) {
        try {
            // getMethod finds only public methods, inherited ones included. Any exception from the
            // lookup or the call gives false, so a missing method, a denied permission and an
            // error inside the bind all look the same to the caller.
            Method method = appWidgetHost.getClass().getMethod("bindAppWidgetId",
                    new Class[] {int.class, ComponentName.class});
            method.invoke(appWidgetHost, new Object[] {appWidgetId, componentName});
            return true;
        } catch (SecurityException e) {
        } catch (RuntimeException e) {
        } catch (Exception e) {
        }
        return false;
    }

    public static int getPreviewImageId(AppWidgetProviderInfo appWidgetInfo) {
        // -999 is passed as the default and then mapped to 0, so the caller sees 0 both for that
        // default and for a real 0.
        int result = ReflectUtils.getIntField(appWidgetInfo, AppWidgetProviderInfo.class,
                "previewImage", -999);
        if (result == -999) {
            result = 0;
        }
        return result;
    }

    public static boolean isSystemApp(Context context) {
        // Every SDK above ICE_CREAM_SANDWICH_MR1 returns true without any check; only older
        // versions test FLAG_SYSTEM on this app's own ApplicationInfo.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return true;
        }
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }
    
    /**
     * 将Intent转换为用于日志的字符串，敏感的data URI会被隐藏
     * 
     * @param intent
     *            The Intent object from which values are to be read
     */
    public static String intentToString(Intent intent) {
        final StringBuilder b = new StringBuilder(128);

        b.append("Intent { ");
        // With these flags the data URI is redacted and the component is included; the extras flag
        // is not read by appendIntentFields.
        appendIntentFields(intent, b, true, true, true);
        b.append(" }");
        return b.toString();
    }

    private static void appendIntentFields(Intent intent,
            StringBuilder b, boolean secure, boolean comp, boolean extras) {
        // first tracks whether anything has been written yet, so fields are separated by one space
        // with none in front; for example, an action and a package give
        // "act=android.intent.action.VIEW pkg=p".
        boolean first = true;

		if (intent.getAction() != null) { 
			b.append("act=").append(intent.getAction()); 
			first = false;
		} if (intent.getCategories() != null) { 
			if (!first) { 
				b.append(' '); 
			}   
			first = false; 
			b.append("cat=["); 
			// didone suppresses the comma before the first category, so two categories give
			// "cat=[a,b]".
			Iterator<String> i = intent.getCategories().iterator(); 
			boolean didone = false; 
			while (i.hasNext()) { 
				if (didone) { 
					b.append(","); 
				}  
				didone = true; 
				b.append(i.next()); 
			}    
			b.append("]") ;
		}    
		if (intent.getData() != null) { 
			if (!first) { 
				b.append(' '); 
			}   
			first = false; 
			b.append("dat="); 
			// When secure is true, the URI goes through redactUri; otherwise the full URI text is
			// written.
			if (secure) {
				b.append(redactUri(intent.getData()));
			}else {
				b.append(intent.getData());
			}
		} if (intent.getType() != null) { 
			if (!first) { 
				b.append(' '); 
			}   
			first = false; 
			b.append("typ=").append(intent.getType()); 
		} if (intent.getPackage() != null) { 
			if (!first) { 
				b.append(' '); 
			}   
			first = false; 
			b.append("pkg=").append(intent.getPackage()); 
		} if (comp && intent.getComponent() != null) { 
			if (!first) { 
				b.append(' '); 
			}   
			 first = false; 
			 b.append("cmp=").append(intent.getComponent().flattenToShortString()); 
		}      
    }
    
    private static String redactUri(Uri uri) {
        final String scheme, ssp;

        scheme = uri.getScheme();
        ssp = uri.getSchemeSpecificPart();
        if (scheme != null && (scheme.equalsIgnoreCase("tel")
                || scheme.equalsIgnoreCase("sip")
                || scheme.equalsIgnoreCase("sms")
                || scheme.equalsIgnoreCase("smsto")
                || scheme.equalsIgnoreCase("mailto"))) {
            final StringBuilder builder = new StringBuilder(64);
            builder.append(scheme);
            builder.append(':');
            if (ssp != null) {
                for (int i = 0; i < ssp.length(); i++) {
                    final char c = ssp.charAt(i);
                    if (c == '-' || c == '@' || c == '.') {
                        builder.append(c);
                    } else {
                        builder.append('x');
                    }
                }
            }
            return builder.toString();
        } else {
            // Other schemes are rebuilt from the scheme and the scheme-specific part, which leaves
            // out any fragment.
            final StringBuilder builder = new StringBuilder(64);
            if (scheme != null) {
                builder.append(scheme);
                builder.append(':');
            }
            if (ssp != null) {
                builder.append(ssp);
            }
            return builder.toString();
        }
    }
    
    /**
     * 初始化GL_QCOM Flag
     */
    public static void initGlQcomFlag(Context context) {
        // Gdx.graphics must be non-null here; the result is kept in the static field and also
        // saved through LauncherConfig.setQcom.
        glQcomSupported = Gdx.graphics.supportsExtension("GL_QCOM");
        LauncherConfig.setQcom(context, glQcomSupported);
    }

    /**
     * 去除字符串前后的全角的空格，tab等return等
     * 
     * @param str 需要处理的字符串
     * @return 去掉空格后的字符串
     */
    public static String trimString(String str) {
        if (str != null) {
            return str.replaceAll("^[\\s\u3000]*|[\\s\u3000]*$", "");
        }
        return str;
    }

    /**
     * 空方法，不做任何事
     */
    public static void noOp(String element) {
    }

    /**
     * 判断应用是否在隐藏应用列表中
     *
     * @param packageName
     * @param className
     * @return
     */
    public static boolean isHiddenApp(Context context, String packageName, String className) {
        // An empty package or class name never matches.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return false;
        }
        String str = LauncherConfig.getHideApps(context);
        if (!TextUtils.isEmpty(str)) {
            // The setting is a comma list of package/class pairs, compared ignoring case; for
            // example, "com.a/com.a.Main,bad" matches package com.a with class com.a.Main and
            // skips "bad", because an entry must split into exactly two non-empty parts.
            String[] apps = str.split(",");
            for (String s : apps) {
                try {
                    String[] names = s.split("/");
                    if (names.length == 2 && !TextUtils.isEmpty(names[0]) && !TextUtils.isEmpty(names[1])) {
                        if (packageName.equalsIgnoreCase(names[0]) && className.toLowerCase(Locale.ENGLISH).equalsIgnoreCase(names[1].toLowerCase(Locale.ENGLISH))) {
                            return true;
                        }
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    // Any exception stops the scan, and the method then returns false.
                    break;
                } 
            }
        }
        return false;
    }
    
    /**
     * 查询指定包中可从桌面启动的Activity
     *
     * @param context
     * @param packageName
     * @return
     */
    public static List<ResolveInfo> queryLauncherActivities(Context context,String packageName) {
        final PackageManager packageManager = context.getPackageManager();

        // Matches MAIN/LAUNCHER activities in the given package; a null packageName leaves the
        // query unrestricted, and a null result becomes an empty list.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        return apps == null ? new ArrayList<ResolveInfo>(): apps;
    }
}

/*
 * Static helpers around the Android package manager and the UI thread: checking whether a package
 * is installed, starting an app's launcher activity, building a launch intent without starting it,
 * opening an APK for installation, and showing a custom toast. The methods share no state. Each
 * works from a Context passed by the caller, except showToast, which reads the engine context in
 * Gdx.cntx. Intents that start activities get FLAG_ACTIVITY_NEW_TASK because the context may be an
 * application context rather than an Activity.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milarix.uiengine.Gdx;
import com.milarix.launcher3.changhong.R;

import java.io.File;
import java.util.List;

public class AppLaunchUtils {

    // 判断包名为packageName的app是否被安装在手机上
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null context or a null or empty package name counts as not installed, and the package
        // manager is never asked.
        if (context == null || isEmpty(packageName)) {
            return false;
        }

        try {
            // Flags 0 asks for basic package data only. An unknown package throws
            // NameNotFoundException, which falls through to the final return false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    // 启动包名为packageName的app
    public static void launchApp(Context context, String packageName) {
        if (context == null || isEmpty(packageName)) {
            return;
        }

        // Get the LAUNCHER intent filter
        final PackageManager pm = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        String className = "";
        // Locate matching apps
        final List<ResolveInfo> matches = pm.queryIntentActivities(mainIntent, 0);

        // Takes the first launcher activity whose package matches. If none matches, className
        // stays empty and the method returns without starting anything.
        for (ResolveInfo j : matches) {
            ActivityInfo info = j.activityInfo;
            if (info.packageName.equals(packageName)) {
                className = info.name;
                break;
            }
        }

        if ("".equals(className)) {
            return;
        }

        // Launch activity
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The system launch intent is preferred. The explicit component built from the matched
        // class name is used only when the system returns none.
        if (intent == null) {
            intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            // Starting an activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installApk(Context context, String path) {
        if (context == null || isEmpty(path)) {
            return;
        }

        // Asks the system to open the file through a file URI with the APK MIME type. The path is
        // not checked for existence first.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Treats null and the empty string as empty. Any other value, including whitespace, is not
     * empty.
     */
    private static boolean isEmpty(Object s) {
        return (s == null || s.equals(""));
    }

    /**
     * Returns at once when Gdx.cntx is null, so no toast is queued.
     */
    public static void showToast(final String message) {
        if (Gdx.cntx != null) {
            // The toast is built on the UI thread. Gdx.cntx is checked again inside because the
            // runnable runs later.
            Gdx.cntx.runOnUIThreadSafely(new Runnable() {
                @Override
                public void run() {
                    Context context = null;

                    if (Gdx.cntx != null) {
                        context = (Context)Gdx.cntx.getApplicationContext();
                    }

                    if (context != null) {
                        //调用layout||inflater获取界面
                        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The layout is inflated with no parent, so the toast hosts the view
                        // itself.
                        View view = inflater.inflate(R.layout.game_folder_speed_toast_layout, null);

                        TextView txt = (TextView)view.findViewById(R.id.txt_dashbox_toast);
                        txt.setText(message);

                        //创建Toast并设置显示相关属性
                        Toast toast = new Toast(context);
                        toast.setView(view);
                        // Bottom-centred and lifted by a seventh of the engine's screen height. A
                        // height of 1400 gives an offset of 200.
                        toast.setGravity(Gravity.BOTTOM, 0, Gdx.graphics.getHeight() / 7);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * Unlike launchApp, this only builds the intent. It adds no task flags and starts nothing. It
     * returns null for a null context or when no usable activity is found.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        Intent mainIntent = pm.getLaunchIntentForPackage(packageName);

        boolean result = (mainIntent == null);
        if (result) {
            // Fallback when the package has no launcher entry: any activity in the package that
            // answers ACTION_MAIN with CATEGORY_DEFAULT.
            Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
            queryIntent.addCategory(Intent.CATEGORY_DEFAULT);
            queryIntent.setPackage(packageName);
            List<ResolveInfo> apps = pm.queryIntentActivities(queryIntent, 0);
            if (apps != null) {
                int count = apps.size();
                for (int i = 0; i < count; i++) {
                    ResolveInfo info = apps.get(i);
                    // The first activity that is both enabled and exported wins. Disabled or
                    // non-exported activities are passed over.
                    if (info.activityInfo.enabled && info.activityInfo.exported) {
                        mainIntent = new Intent();
                        mainIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                        return mainIntent;
                    }
                }
            }
        }
        return mainIntent;
    }
}

/*
 * Static helpers that read facts about an app through Context and PackageManager. Each catches its
 * own lookup failure and returns a fallback instead of throwing: the raw path, "", 0, null or
 * false.
 */
package com.melrelix.livesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Facts about the installed app, for the user-info screens.
 */
public class ItemView {

    /**
     * The APK path, URL-encoded.
     */
    public static String getInstallPath(Context context) {
        try {
            // Encoding turns "/" into %2F, so the path fits in a query string. The catch falls
            // back to the raw path, though Java guarantees UTF-8 support.
            return URLEncoder.encode(context.getApplicationInfo().sourceDir, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return context.getApplicationInfo().sourceDir;
        }
    }

    public static boolean isDefaultLauncher(Context context, String packageName) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // True only when the activity the system picks for the HOME intent belongs to packageName;
        // a null result or a null activityInfo gives false.
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && packageName.equals(info.activityInfo.packageName);
    }

    /**
     * Whether the app may install other apps.
     */
    public static boolean getInstallPermission(Context context) {
        // Before Android O, installing from unknown sources was a global setting, not a per-app
        // permission, so true is returned there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);
        return info == null ? 0 : info.versionCode;
    }

    public static Signature getSignature(Context context, String packageName) {
        // GET_SIGNATURES lists the signing certificates. Only the first is returned, and null when
        // the package is not installed or has none.
        PackageInfo info = getPackageInfo(context, packageName, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        return info.signatures[0];
    }

    /**
     * The subject of an X.509 certificate, "" when the bytes are not one.
     */
    public static String getSubjectDN(byte[] certificate) {
        try {
            // Any parse failure, including empty or truncated bytes, is caught and gives "".
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate));
            return cert.getSubjectDN().toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * NameNotFoundException, thrown when the package is not installed, becomes null, which each
     * caller maps to its own fallback.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

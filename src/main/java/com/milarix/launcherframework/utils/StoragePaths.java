/*
 * Resolves the launcher's storage locations: data partition sizes through StatFs, and folders
 * under lqLauncher on external storage when it is mounted or under the app's internal files folder
 * otherwise. Each folder getter builds its path on that root, creates the folder if absent, and
 * returns the absolute path, or null when no root is found. It also checks whether a package is
 * installed and supplies the apk folder name that ApkInstaller uses for both its assets and its
 * storage copy.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * sdcard Path loader
 *
 */
public class StoragePaths {

	/**
	 * Has a separator on both sides, so appending a subfolder name gives a relative path such as
	 * /lqLauncher/xml.
	 */
	private final static String baseDirName = File.separator + "lqLauncher" + File.separator;

    /**
     * Index 0 holds total bytes and index 1 available bytes of the data partition; for example
     * 4096-byte blocks with 1,000,000 available give 4,096,000,000 bytes.
     */
    public static long[] getRomInfo(){
		long [] romInfo = new long[2];
		//Total rom memory
		romInfo[0] = getRomTotalSize();
		File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    //Available rom memory
	    long availableBlocks = stat.getAvailableBlocks();
	    romInfo[1] =blockSize * availableBlocks;
		return romInfo;

	}

	public static long getRomTotalSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * External storage is used only in the MEDIA_MOUNTED state; read-only or absent media fall
	 * back to the internal files folder.
	 */
	public static String getStorageRoot(Context context) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		File storageRootFile = null;
		if (sdCardExist) {
			storageRootFile = Environment.getExternalStorageDirectory();
		} else {
			storageRootFile = context.getFilesDir();
		}
		return storageRootFile != null ? storageRootFile.toString() : null;
    }

    public static String getBackupDir(Context context) {
        String storageRoot = getStorageRoot(context);

        if (storageRoot != null) {
            //获取backup目录
            File targetFile = new File(storageRoot, baseDirName + "backup" + File.separator + context.getPackageName());
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            return targetFile.getAbsolutePath();
        }

        return null;
    }

    public static String getXmlDir(Context context) {
        String storageRoot = getStorageRoot(context);

        if (storageRoot != null) {
            //获取xml文件夹
            File targerFile = new File(storageRoot, baseDirName + "xml" + File.separator + context.getPackageName());
            if (!targerFile.exists()) {
                targerFile.mkdirs();
            }
            return targerFile.getAbsolutePath();
        }

        return null;
    }

    public static String getCrashLogDir(Context context){
        String storageRoot = getStorageRoot(context);
        
        if (storageRoot != null) {
            //获取CrashLog文件夹
            File targerFile = new File(storageRoot, baseDirName + "CrashLog" + File.separator);
            if (!targerFile.exists()) {
                targerFile.mkdirs();
            }
            return targerFile.getAbsolutePath();
        }
        
        return null;
    }

    public static String getConfigDir(Context context) {
        String storageRoot = getStorageRoot(context);
        if (storageRoot != null) {
        	File dir = new File(storageRoot, baseDirName + "config");
        	if (!dir.exists()) {
        		// mkdirs also creates the lqLauncher folder when it does not exist yet.
        		dir.mkdirs();
			}
			return dir.getAbsolutePath();
		}
        return null;
    }

    /**
     * Get system config folder
     *
     * @param context
     * @return
     */
    public static String getSystemConfigDir(Context context) {
        // Fixed path on the system partition; context is not used and the folder is never created
        // here.
        return "/system/media/config";
    }

    /**
     * Get theme folder
     *
     * @param context
     * @return
     */
    public static String getThemeDir(Context context) {
    	String storageRoot = getStorageRoot(context);
    	if (storageRoot != null) {
    		File storageFile = new File(storageRoot, baseDirName + "theme/");
    		if (!storageFile.exists()) {
                storageFile.mkdirs();
            }
            return storageFile.getAbsolutePath();
		}
        return null;
    }

    /**
     * Get apk folder
     *
     * @param context
     * @return
     */
    public static String getApkDir(Context context) {
        String storageRoot = getStorageRoot(context);
        if (storageRoot != null) {
            // Example: with external storage mounted this yields <external root>/lqLauncher/apk.
            File dir = new File(storageRoot, baseDirName + getApkFolderName());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        }
        return null;
    }

    /**
     * A package the package manager cannot find, signalled by NameNotFoundException, yields false.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
            	return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

        return false;
    }

    /**
     * 获取预装Apk文件夹名
     * 
     * @return
     */
    public static String getApkFolderName() {
        // Used both as the storage subfolder here and as the assets folder ApkInstaller reads
        // from, so the two names always match.
        return "apk";
    }
    
    /**
     *  比较sdcard有无
     * @return
     */
    public static boolean isExternalStorageMounted(){
   	 boolean sdCardExist = Environment.getExternalStorageState().equals(
			 android.os.Environment.MEDIA_MOUNTED);
        
 	return sdCardExist;
    	 
    }
}

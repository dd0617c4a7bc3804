/*
 * Copies files and directory trees with java.io streams and installs the bundled default database.
 * copyDirectory walks the source recursively and hands each file to copyFile, which opens it and
 * passes the stream to copyStream, the one place where bytes move and the streams are closed.
 * Failures are printed and reported as false, except in copyDefaultDatabase, which throws.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;

import com.milarix.launcherframework.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Description:
 * 文件工具类，如：文件拷贝等
 * </p>
 */

public class FileUtils {

	// 拷贝目录，isOnlyCopyData为true时仅拷贝launcher.db文件
	public static boolean copyDirectory(String srcPath, String destPath, boolean isOnlyCopyData){
		boolean result = true;
		File destFile = new File(destPath);
		// Anything at destPath that is not a directory is deleted first; mkdir creates only the
		// last path level, so its parent must already exist.
		if (!destFile.isDirectory()) {
			destFile.delete();
			destFile.mkdir();
		} else {
			if (!destFile.exists()) {
				destFile.mkdir();
			}
		}
		
		File srcFile = new File(srcPath);
		File[] fileList = srcFile.listFiles();
		// listFiles returns null when srcPath is missing or not a directory; the destination
		// directory has already been created by then.
		if (fileList == null) {
			return false;
		}
		
		for (File currentFile : fileList) 
		{
			if (currentFile.isFile()) {
				if (isOnlyCopyData) {
					if ("launcher.db".equals(currentFile.getName())) {
						// In data-only mode other files are skipped, but subdirectories are still
						// recursed into, so the tree is recreated holding only launcher.db copies.
						result &= copyFile(currentFile, new File(destFile.getAbsolutePath() + File.separator + currentFile.getName()));
					}
				} else {
					result &= copyFile(currentFile, new File(destFile.getAbsolutePath() + File.separator + currentFile.getName()));
				}
				
			} else if (currentFile.isDirectory()) {
				// Results are combined with &=, so one failed copy makes the whole result false
				// while the remaining entries are still copied.
				result &= copyDirectory(srcPath + "/" + currentFile.getName(), destPath + "/" + currentFile.getName(), isOnlyCopyData);
			}
		}
		
		return result;
	}
	
	public static boolean copyFile(File srcFile, File destFile){
		boolean result = false;
		//FileInputStream not support mark & reset
		if(srcFile != null && srcFile.exists()){
			FileInputStream fi = null;
			try {
				fi = new FileInputStream(srcFile);
				result = copyStream(fi, destFile);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fi != null) {
					try {
						fi.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * 这是针对本地文件IO流而设计的方法
	 * 注意传递的流一定要是本地文件流
	 */
	public static boolean copyStream(InputStream fromFileStream,File toFile) {
		boolean result = false;
		BufferedInputStream fromFile = new BufferedInputStream(fromFileStream);
		FileOutputStream fo = null;
		BufferedOutputStream to = null;
		try {
			fo = new FileOutputStream(toFile);
			to = new BufferedOutputStream(fo);

			// Bytes move through a 5 KB buffer until read returns -1 at end of stream.
			byte[] buf = new byte[5 * 1024];
			int num;
			while ((num = fromFile.read(buf)) != -1) {
				to.write(buf, 0, num);
			}
			// result turns true only after the whole stream was written; on an exception the
			// destination may hold a partial copy.
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(to != null){
				try {
					to.flush();
					to.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fromFile != null){
				try {
					fromFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fo != null){
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fromFileStream != null){
				try {
					fromFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static void copyDefaultDatabase(Context context) throws Exception{
		//拷贝默认"launcher.db"资源到database目录下
		File dbFile = context.getDatabasePath("launcher.db");
		File dbDir = dbFile.getParentFile();
		if (dbDir != null && !dbDir.exists()) {
			dbDir.mkdirs();
		}
		// The raw launcher resource overwrites any existing launcher.db, and a false result
		// becomes an IOException for the caller.
		if (!copyStream(context.getResources().openRawResource(R.raw.launcher), dbFile)) {
			throw new IOException("Failed to copy default database");
		}
	}
}

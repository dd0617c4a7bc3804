/*
 * Answers whether theme files exist in the app's assets, and reads them as bitmaps or streams.
 * Each asset path is the theme's basePath, then an optional resolution folder, then the file name.
 * The public check and load methods make up to two lookups through the path-level helpers. The
 * existence checks and loadIcon try the plain path before the resolution folder, while loadBitmap
 * and openStream try the resolution folder first. The resolution is fetched from the
 * ResourceManager singleton on each call, and all asset access goes through the Context given at
 * construction.
 */
package com.milarix.engine.framework.resources.processor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeInfo;

/**
 * asset资源处理类</br>
 * 从assets中读取主题资源
 */
public class AssetResourceProcessor {
	
	private Context context;
	
	public AssetResourceProcessor(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * True only when listing basePath as an asset folder yields at least one entry. A missing
	 * folder (FileNotFoundException) gives false silently; any other failure is printed and also
	 * gives false.
	 */
	public boolean hasThemeFolder(ThemeInfo info){
		String folderName = info.basePath;
		AssetManager am = context.getAssets();
		try {
			String[] fileNames = am.list(folderName);
			if (fileNames.length > 0) {
				return true;
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 *是否存在资源文件 
	 *
	 * @param resName
	 * 		"xxx.png"
	 * @return true if the resource exists
	 */
	public boolean hasResource(ThemeInfo info, String resName) {
		// Plain path first, then the resolution folder. With basePath "theme/" and resolution
		// "hdpi/", "a.png" is checked at "theme/a.png" and then at "theme/hdpi/a.png".
		String resolution = ResourceManager.getInstance().getResolution();
		boolean result = existsInAssets(info, resName, "");
		if (result == false) {
			result = existsInAssets(info,resName,resolution);
		}

		return result;
	}
	
	/**
	 * Same two-step order as hasResource, but under the theme's icon/ folder.
	 */
	public boolean hasIconResource(ThemeInfo info, String resName) {
		String resolution = ResourceManager.getInstance().getResolution();
		boolean result = existsIconInAssets(info, resName, "");		
		if (result == false) {
			result = existsIconInAssets(info,resName,resolution);
		}

		return result;
	}
	
	/**
	 * 确保文件是存在的
	 * @param ensureFileName 确认的文件名
	 * @return true if the file exists and is not empty
	 */
	public boolean existsInAssets(ThemeInfo info, String ensureFileName, String resolution) {
		// Plain concatenation with no separator added, so basePath and a non-empty resolution must
		// carry their own trailing "/" for the path to resolve.
		String filePath = info.basePath + resolution + ensureFileName;

		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open(filePath);
			// A file that opens but reports no available bytes counts as missing, so an empty
			// asset gives false.
			if (is != null && is.available() > 0) {
				return true;
			}
		} catch (FileNotFoundException e) {
		} 
		catch (IOException e) {
			
		} catch (Exception e) {
			
		}
		finally {
			// Runs on every outcome, including the early true return, so the stream is never left
			// open.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}
	
	/** 确保图标文件是存在的
	 * 
	 */
	public boolean existsIconInAssets(ThemeInfo info, String ensureFileName, String resolution) {
		// Inserts "icon/" between basePath and the resolution folder, e.g.
		// "theme/icon/hdpi/a.png".
		String filePath =  info.basePath + "icon" + "/" + resolution + ensureFileName;

		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open(filePath);
			if (is != null && is.available() > 0) {
				return true;
			}
		} catch (FileNotFoundException e) {
		} 
		catch (IOException e) {
			
		}
		catch (Exception e) {
			
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}
	
	
	/**
	 * 读取图标
	 * @param filename
	 * 		"xxx.png"
	 * @return Bitamp
	 */
	public Bitmap loadIcon(ThemeInfo info, String filename) {
		String resolution = ResourceManager.getInstance().getResolution();
		
		// Unlike loadBitmap, the plain icon folder wins over the resolution folder. The second try
		// runs whenever the first decode yields null.
		Bitmap bitmap = loadIconBitmap(info, filename, "");
		
		if (bitmap == null) {
			bitmap = loadIconBitmap(info, filename, resolution);
		}
		return bitmap;
	}
	
	/**
	 * 读取图片
	 * @param filename
	 * 		"xxx.png"
	 * @return Bitamp
	 */
	public Bitmap loadBitmap(ThemeInfo info, String filename) {
		String resolution = ResourceManager.getInstance().getResolution();
		
		// The resolution folder is tried first. The plain path is retried only when resolution is
		// non-empty, because with "" both lookups would hit the same path.
		Bitmap bmp = loadBitmapFromPath(info, filename, resolution);
		
		if (bmp == null) {
			if(!resolution.equals(""))
				bmp = loadBitmapFromPath(info, filename, "");
		}
		
		return bmp;
	}
	
	/**
	 * 读取流
	 * @param filename
	 * 		"xxx.png"
	 * @return InputStream
	 */
	public InputStream openStream(ThemeInfo info, String filename) {
		String resolution = ResourceManager.getInstance().getResolution();
		
		// Same lookup order as loadBitmap. The returned stream is still open, and the caller must
		// close it.
		InputStream is = openStreamFromPath(info, filename, resolution);
		
		if (is == null) {
			if(!resolution.equals(""))
				is = openStreamFromPath(info, filename, "");
		}
		
		return is;
	}
	
	/**
	 * Asset获取皮肤图标
	 * @param filename
	 * @param resolution
	 * @return the decoded icon, or null
	 */
	public Bitmap loadIconBitmap(ThemeInfo info, String filename, String resolution) {
		Bitmap bmp = null;
		
		String filePath = info.basePath + "icon" + "/" + resolution + filename;
			
		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open(filePath);
			if (is != null && is.available() > 0) {
				// decodeStream can itself return null for data it cannot decode, which callers
				// treat the same as a missing file.
				bmp = BitmapFactory.decodeStream(is);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			
		} catch (Exception e) {
			
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bmp;
	}

	/**
	 * asset获取图片
	 * @param filename 文件路径
	 * @param resolution 分辨率目录
	 * @return the decoded bitmap, or null
	 */
	private Bitmap loadBitmapFromPath(ThemeInfo info, String filename, String resolution) {
		Bitmap bmp = null;
		String filePath =  info.basePath + resolution + filename;
		
		AssetManager am = context.getAssets();
		InputStream is = null;
		
		try {
			is = am.open(filePath);
			if (is != null &&is.available() > 0) {
				bmp = BitmapFactory.decodeStream(is);
			}
		} catch (FileNotFoundException e) {
		} 
		catch (IOException e) {
			
		}
		catch (Exception e) {
			
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bmp;
	}

	/**
	 * asset获取流
	 * @param filename 文件路径
	 * @param resolution 分辨率目录
	 * @return the open stream, or null
	 */
	private InputStream openStreamFromPath(ThemeInfo info, String filename, String resolution) {
		InputStream is = null;
		
		String filePath = info.basePath + resolution + filename;
		
		AssetManager am = context.getAssets();
		
		try {
			is = am.open(filePath);
			// On success the stream is handed to the caller unclosed, which is why this method has
			// no finally block. An empty stream is closed here before null is returned.
			if (is != null &&is.available() > 0) {
				return is;
			} else {
				if (is != null) {
					is.close();
				}
				return null;
			}
		} catch (FileNotFoundException e) {
		} 
		catch (IOException e) {
			
		}
		catch (Exception e) {
			
		}
		
		return null;
	}
	
	/**
	 * Joins basePath and filename only, with no resolution or icon folder.
	 */
	public String buildFilePath(ThemeInfo info, String filename) {
		String filePath = info.basePath + filename;

		return filePath;
	}
}

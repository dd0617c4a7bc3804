package com.milarix.engine.framework.resources.processor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.util.ResourceLookup;

/**
 * skin 资源处理类</br>
 * 从主题包的资源中读取图标映射和图片
 */
public class ThemeResourceProcessor {
	/**
	 * detect whether the theme is available
	 * @param mResources Package Resources 
	 * @return true means is available
	 */
	public boolean isAvailable(Resources mResources){
		return mResources != null;
	}
	
	/**
	 * Builds the icon map with the default array names.
	 * @param context
	 * @param iconcontext theme context
	 * @param mapTab : icon map to fill
	 */
	public void loadIconMap(Context context, Context iconcontext, Map<String, String> mapTab) {
		loadIconMap(context, iconcontext, mapTab, null, null);
	}
	
	/**
	 * Reads /system/media/config/lf_theme_icon_config.xml and lf_theme_icon_names.xml to build the icon map.
	 * When they do not exist or do not match, reads the string arrays named mapClassName and mapIconNames
	 * from the theme (R.array.icon_packageandclass_names and R.array.icon_imgnames when the names are
	 * missing or of different length).
	 * @param context
	 * @param iconcontext theme context
	 * @param mapTab : icon map to fill
	 * @param mapClassName : name of the component names array
	 * @param mapIconNames : name of the drawable names array
	 */
	public void loadIconMap(Context context, Context iconcontext, Map<String, String> mapTab, String mapClassName, String mapIconNames) {
		// Cleared first, so a failed load leaves an empty map, not stale entries from an earlier
		// theme.
		mapTab.clear();
		
		if (mapClassName == null|| mapIconNames == null || mapClassName.length() != mapIconNames.length()) {
			mapClassName = "icon_packageandclass_names";
			mapIconNames = "icon_imgnames";
		}
		
		String[] componentNames = null;
		String[] drawableNames = null;
		// Both system files must exist; if only one does, neither is read and the theme arrays are
		// used.
		File comPFile =  new File("/system/media/config/lf_theme_icon_config.xml");
		File darPFile =  new File("/system/media/config/lf_theme_icon_names.xml");
		
		if(comPFile.exists() && darPFile.exists()){
			componentNames = readConfigItems(comPFile);
			drawableNames = readConfigItems(darPFile);
		}
		
		// System config files win over the theme. The theme arrays are read only when a file is
		// missing or unreadable, or when the two item counts differ.
		if(componentNames == null || drawableNames == null || componentNames.length != drawableNames.length){
			int compId = ResourceLookup.getInstance(iconcontext).getArrayId(mapClassName);
			// An unresolved array name leaves the array null, which ends the load below with an
			// empty map.
			if (compId > 0) componentNames = iconcontext.getResources().getStringArray(compId);
			
			int drawId = ResourceLookup.getInstance(iconcontext).getArrayId(mapIconNames);
			if (drawId > 0) drawableNames = iconcontext.getResources().getStringArray(drawId);
		}
		
		// The two arrays are paired by index, so unequal lengths add nothing rather than misalign
		// entries.
		if (componentNames == null || drawableNames == null || componentNames.length != drawableNames.length) {
			return;
		}
				
		for (int count = 0; count < componentNames.length; count++) {
			// Keys are lowercased, so lookups must use lowercase component names. A duplicate key
			// keeps the drawable from the later entry.
			mapTab.put(componentNames[count].toLowerCase(), drawableNames[count]);
		}
	}
	
	 /**
	  * Reads the text of every "item" element of the given XML file.
	  * @return the item texts, or null when the file cannot be parsed
	  */
	 private String[] readConfigItems(File configFile) {
		 	String[] configs = null;
	        DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder dBuilder;
	        FileInputStream fs = null;
			try {
				dBuilder = dFactory.newDocumentBuilder();
		        fs = new FileInputStream(configFile);
		        Document doc = dBuilder.parse(fs);
		        Element root = doc.getDocumentElement();
		        // Matches "item" elements at any depth, in document order, not only direct
		        // children of the root.
		        NodeList items = root.getElementsByTagName("item");
		        configs = new String[items.getLength()];
		        for (int i = 0; i < items.getLength(); i++) {
		            Node item = items.item(i);
		            // Text is taken untrimmed, including text of nested elements, so entries must
		            // match exactly.
		            configs[i] = item.getTextContent();
		        }
			} catch (Exception e1) {
				e1.printStackTrace();
				// Any parse or I/O error gives null, which the caller treats as "use the theme
				// arrays".
				configs = null;
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
	        return configs;
	 }
	
	/**
	 *  检测图片是否存在 
	 *
	 * @param name
	 * 		"xxx.png"
	 * @return true if the resource exists
	 */
	public boolean hasDrawable(Resources mResources, String packageName, String name) {
		if (mResources != null) {
			// getIdentifier takes names without an extension, e.g. "clock.png" becomes "clock".
			String drawableName = stripImageExtension(name);
			
			int resource_id = mResources.getIdentifier(drawableName, "drawable", packageName);
			
			if (resource_id != 0) {
				return true;
			}
		} else {
			return false;
		}
		
		return false;
	}

	/**
	 *  读取图片
	 * @param name
	 * 		"xxx.png"
	 * @return Bitamp
	 */
	public Bitmap loadDrawable(Resources mResources, String packageName, String name) {
		Bitmap bmp = null;
		
		if (mResources != null) {
		
			String drawableName = stripImageExtension(name);
			int resource_id = mResources.getIdentifier(drawableName, "drawable", packageName);
			
			if (resource_id != 0) {
				try {
					bmp = BitmapFactory.decodeResource(mResources, resource_id);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bmp;
	}
	
	/**
	 * 打开主题内的文件流。
	 *
	 * @param name Skin-inner File path
	 * @return always null here
	 */
	public InputStream openFile(ThemeInfo mCurrentTheme, String name) {
		return null;
	}
	
	/**
	 * Skin文件路径
	 * @param name
	 * @return "packageName:basePath + name"
	 */
	public String getTextStylePath(ThemeInfo mCurrentTheme, String name) {
    	// mCurrentTheme must be non-null. Example: packageName "pkg", basePath "theme/", name
    	// "a.xml" gives "pkg:theme/a.xml".
    	String tmpName = mCurrentTheme.basePath + name;
    	return mCurrentTheme.packageName + ":" + tmpName;
	}
	
	/**
	 * Only the last suffix is removed, and it is case-sensitive: "a.PNG" is returned unchanged.
	 * ".jpeg" is five characters, hence the different cut.
	 */
	protected String stripImageExtension(String filename) {
		if (filename.endsWith(".png")) {
			return filename.substring(0, filename.length()-4);
		}
		if (filename.endsWith(".jpg")) {
			return filename.substring(0, filename.length()-4);
		}
		if (filename.endsWith(".jpeg")) {
			return filename.substring(0, filename.length()-5);
		}
		
		return filename;
	}
}

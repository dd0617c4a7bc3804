package com.milarix.uiengine.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**************************************************************
 * Use a singleton to get or set localization strings. Support
 * some different formats of localization string files.
 *************************************************************/
public final class UILocalization implements Disposable {
	
	public static final int SCRIPT_TYPE_ANDROID = 0;	// android xml file format;
	
	public static final int SCRIPT_TYPE_IOS = 1;		// ios plist(XML) file format.
	
	/**
	 * scriptPath
	 * script prefix
	 * script type
	 * current locale
	 */
	private String scriptPath;
	
	private String scriptPrefix;
	
	private int scriptType;
	
	private String currentLocale;
	
	/**
	 * the loaded strings. it stores info based on locale, like this:
	 *  {
	 *  	"en-rUS": {}
	 *  	"zh-rCN": {}
	 *  }
	 *  
	 *  otherwise, it'll have "en-rUS"
	 *  
	 */
	private UIDictionary strings;
	
	/**
	 * instance
	 * unique instance of this class.
	 */
	private static UILocalization instance = null;
	
	/**
	 * constructor
	 */
	private UILocalization() {
		scriptPath = "";
		scriptPrefix = "";
		scriptType = SCRIPT_TYPE_ANDROID;
		updateCurrentLocale();
		
		strings = new UIDictionary();
	}
	
	/**
	 * destroyInstance
	 */
	public static void destroyInstance() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}
	
	/**
	 * getInstance
	 * 
	 * @return the only instance
	 */
	public static UILocalization getInstance() {
		if (instance == null) {
			instance = new UILocalization();
		}
		
		return instance;
	}
	
	/**
	 * addAndroidStrings
	 * @param locale
	 * @param file
	 * @param override
	 * @throws IOException
	 */
	public void addAndroidStrings(String locale, FileHandle file, boolean override) throws IOException {
		// With override false, an existing locale is emptied before the file is read, so a parse
		// failure leaves it empty. With true, new names replace matching keys and the rest stay.
		UIDictionary productDict = (UIDictionary) strings.objectForKey(locale);
		if (productDict == null) {
			productDict = new UIDictionary();
			strings.setObject(locale, productDict);
		} else if (!override) {
			productDict.removeAllObjects();
		}
		
		//parse an xml document
		XmlReader parser = new XmlReader();
		XmlReader.Element xmlRoot = parser.parse(file.reader("UTF-8"));
		
		int size = xmlRoot.getChildCount();
		for (int i = 0; i < size; i++) {
			XmlReader.Element xml_k = xmlRoot.getChild(i);
			
			if (xml_k.getName().equals("string")) {
				String key = xml_k.getAttribute("name");
				// Elements without a usable name are skipped because setObject rejects null or
				// empty keys.
				if (key != null && key.length() > 0) {
					productDict.setObject(key, xml_k.getText());
				}
			}
		}
	}
	
	/**
	 * addStrings
	 * @param locale
	 * @param file
	 * @param override
	 * @throws IOException
	 */
	public void addStrings(String locale, FileHandle file, boolean override) throws IOException {
		//parse a plist(xml format) document
		UIDictionary productDict = UIDictionary.createWithFile(file);
		UIDictionary existed = (UIDictionary) strings.objectForKey(locale);
		
		if (existed == null) {
			strings.setObject(locale, productDict);
		} else {
			if (!override) {
				// The old dictionary object is emptied, not just replaced, so anyone still holding
				// it sees no entries.
				existed.removeAllObjects();
				strings.setObject(locale, productDict);
				
			} else {
				String key;
				ArrayList<String> keys = (ArrayList<String>) (ArrayList) productDict.allKeys();
				for (String key_k : keys) {
					key = key_k;
					
					// Merges key by key; a value that is not a String throws ClassCastException.
					existed.setObject(key, (String)productDict.objectForKey(key));
				}
			}
		}
	}
	
	/**
	 * dispose
	 */
	@Override
	public void dispose() {
		if (strings != null) {
			strings.removeAllObjects();
			// getString and reload fail after this until destroyInstance and getInstance create a
			// new instance.
			strings = null;
		}
		
		scriptPath = null;
		scriptPrefix = null;
	}
	
	/**
	 * getCurrentLocale
	 * @return
	 */
	public String getCurrentLocale() {
		return currentLocale;
	}

	/**
	 * getScriptPath
	 * @return
	 */
	public String getScriptPath() {
		return scriptPath;
	}
	
	/**
	 * getScriptPrefix
	 * @return
	 */
	public String getScriptPrefix() {
		return scriptPrefix;
	}
	
	/**
	 * getScriptType
	 * @return
	 */
	public int getScriptType() {
		return scriptType;
	}
	
	/**
	 * getString
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		UIDictionary productDict = (UIDictionary) strings.objectForKey(currentLocale);
		
		// Falls back to en-rUS only when the current locale has no table at all, not for each
		// missing key.
		if (productDict == null) {
			//en-US in default
			productDict = (UIDictionary) strings.objectForKey("en-rUS");
		}
		
		String ret = null;
		
		if (productDict != null) {
			ret = (String) productDict.objectForKey(key);
		}
		
		if (ret == null) {
			// Missing text shows as the key between '!' marks, e.g. "title" becomes "!title!".
			ret = new StringBuilder().append('!').append(key).append('!').toString();
		}
		
		return ret;
	}
	
	/**
	 * reload
	 * @throws IOException
	 */
	public void reload(boolean unloadPrevious) throws IOException {
		String filePath;
		
		//at least with en-rUS
		if (strings.objectForKey("en-rUS") == null) {
			// en-rUS is loaded first because getString falls back to it. The file name is
			// scriptPath + scriptPrefix + locale + ".xml" in both formats, e.g. "strings/" +
			// "app_" + "en-rUS" gives "strings/app_en-rUS.xml". Locales already loaded are not
			// reread, and a missing file is skipped silently.
			filePath = new StringBuilder().append(scriptPath)
							.append(scriptPrefix)
							.append("en-rUS")
							.append('.')
							.append('x').append('m').append('l')
							.toString();
			
			if (scriptType == SCRIPT_TYPE_ANDROID) {
				FileHandle curFile = Gdx.files.internal(filePath);

				if (curFile.exists()) {
					addAndroidStrings("en-rUS", curFile, false);
				}
			} else {//SCRIPT_TYPE_IOS
				FileHandle curFile = Gdx.files.internal(filePath);
				if (curFile.exists()) {
					addStrings("en-rUS", curFile, false);
				}
			}
		}
		
		//check more strings
		if (strings.objectForKey(currentLocale) == null) {
			filePath = new StringBuilder().append(scriptPath)
							.append(scriptPrefix)
							.append(currentLocale)
							.append('.')
							.append('x').append('m').append('l')
							.toString();
			
			if (scriptType == SCRIPT_TYPE_ANDROID) {
				if (Gdx.files.internal(filePath).exists()) {
					addAndroidStrings(currentLocale, Gdx.files.internal(filePath), false);
				}
			} else {//SCRIPT_TYPE_IOS
				FileHandle curFile = Gdx.files.internal(filePath);
				if (curFile.exists()) {
					addStrings(currentLocale, curFile, false);
				}
			}
		}
		
		//unload other strings files
		if (unloadPrevious && strings.count() > 2) {
			// allKeys returns a new list, so removing from strings inside the loop does not
			// disturb the iteration. Only en-rUS and the current locale remain.
			final ArrayList<String> allKeys = (ArrayList<String>) (ArrayList) strings.allKeys();
			for (String key : allKeys) {
				if (!key.equals("en-rUS") && !key.equals(currentLocale)) {
					strings.removeObjectForKey(key);
				}
			}
		}
	}

	/**
	 * setScriptPath
	 * @param path
	 */
	public void setScriptPath(String path) {
		scriptPath = path;
	}
	
	/**
	 * setScriptPrefix
	 * @param prefix
	 */
	public void setScriptPrefix(String prefix) {
		scriptPrefix = prefix;
	}
	
	/**
	 * setScriptType
	 * @param type
	 */
	public void setScriptType(int type) {
		scriptType = type;
	}
	
	/**
	 * updateCurrentLocale
	 * @return
	 */
	public String updateCurrentLocale() {
		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		
		// Builds the language, then "-r" and the country, e.g. "en-rUS". When the default Locale
		// has no country, just the language is used, e.g. "fr".
		if (country == null || country.length() <= 0) {
			currentLocale = lang;
		} else {
			currentLocale = new StringBuilder().append(lang).append('-').append('r').append(country).toString();
		}
		
		return currentLocale;
	}
	
}

package com.milarix.uiengine.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**************************************************************
 * A mutable dictionary that stores values associated with unique keys.
 * 
 * Keys of a UIDictionary must be all string or all integer,
 * mixed keys are not allowed. Values can be any of these types:
 * boolean, int, float, String, ArrayList&lt;Object&gt;, UIDictionary.
 * 
 * ----------------------------------
 * Class Summary:
 * ----------------------------------
 * @property int count: Readonly. The count of entries in this dictionary.
 * @property ArrayList&lt;Object&gt; allKeys: Readonly. Return all the keys in this dictionary,
 * or null if it is empty.
 * @property Object randomObject: Readonly. Returns a value selected at random from the receiver,
 * or null if it is empty.
 * 
 * @method ArrayList&lt;Object&gt; allKeysForObject(Object object): Returns an arrayList containing the
 * keys associated with a given value compared by identity, or null if the dictionary is empty.
 * @method ArrayList&lt;Object&gt; allKeysForObject(Object object, boolean compareByIdentity):
 * Returns an array containing the keys associated with a given value, an empty array if no keys
 * are associated with value, or null if the dictionary is empty. In this variant, you can specify
 * whether values are compared by identity or with equals.
 * @method UIDictionary clone(): Creates a new dictionary with the receiver's contents.
 * @method Object objectForKey(int key): Returns the value associated with a given key,
 * or null if that key does not exist.
 * @method Object objectForKey(String key): Returns the value associated with a given key,
 * or null if that key does not exist.
 * @method void removeAllObjects(): Empties the UIDictionary of its entries.
 * @method void removeObjectForKey(int key): Removes a given key and its associated value from the UIDictionary.
 * @method void removeObjectForKey(String key): Removes a given key and its associated value from the UIDictionary.
 * @method void removeObjectsForKeys(ArrayList&lt;String&gt; keyList): Removes the entries specified by keyList.
 * @method void removeObjectsForKeys(int[] keyList): Removes the entries specified by keyList.
 * @method void setObject(int key, Object object): Adds a given key and value into the internal dictionary.
 * @method void setObject(String key, Object object): Adds a given key and value into the internal dictionary.
 * @method String toString(): Returns the string representation of the internal map.
 * @method void writeToFile(FileHandle fileHandle): Writes the contents of the dictionary object into a
 * file in plist format.
 *************************************************************/
public final class UIDictionary {
	
	// enumeration type for key type of dictionary
	enum KeyType {
		UNKNOWN,
		STR,
		INT
	}
	
	/**
	 * The key kind is UNKNOWN until the first setObject, which fixes it as STR or INT. After that,
	 * a key of the other kind throws UIRuntimeException. removeAllObjects leaves the kind set, so
	 * an emptied dictionary still accepts only its original kind.
	 */
	private KeyType keyType;
	
	private final ArrayMap<Object, Object> entries;
	
	public UIDictionary() {
		keyType = KeyType.UNKNOWN;
		// Ordered map with room for 16 entries before growing. Removing an entry keeps the others
		// in insertion order.
		entries = new ArrayMap<Object, Object>(true, 16);
	}
	
	/**
	 * parseNode
	 * Parse a XML node, return an java object.
	 * @param node
	 * @return
	 */
	private static Object parseNode(XmlReader.Element node) {
		// Maps one plist element to a value: dict to UIDictionary, array to ArrayList, real to
		// Float, integer to Integer, string to String, and boolean, true or false to Boolean. Dict
		// and array recurse, so nesting depth is limited by the call stack.
		final String type = node.getName();
		Object obj = null;

		//dictionary
		if (type.equals("dict")) {
			UIDictionary dict = new UIDictionary();
			obj = dict;

			int size = node.getChildCount();
			// Children are read as key, value pairs at indices 2i and 2i+1. size / 2 rounds down,
			// so with 5 children the loop runs for i = 0 and 1 and index 4 is never read.
			for (int i = 0; i < size / 2; i++) {
				XmlReader.Element keynode = node.getChild(i * 2);
				XmlReader.Element valuenode = node.getChild(i * 2 + 1);
				// setObject throws UIRuntimeException for an empty key or a value that parses to
				// null, which aborts the whole load.
				dict.setObject(keynode.getText(), parseNode(valuenode));
			}
		}
		
		//array
		else if (type.equals("array")) {
			ArrayList<Object> array = new ArrayList<Object>();
			obj = array;

			int size = node.getChildCount();
			for (int i = 0; i < size; i++) {
				XmlReader.Element valuenode = node.getChild(i);
				// Unlike a dictionary, the list keeps null items.
				array.add(parseNode(valuenode));
			}
		}
		
		//real
		else if (type.equals("real")) {
			// Float.parseFloat here and Integer.parseInt below throw NumberFormatException on
			// malformed text. An integer outside the int range also throws.
			final float value = Float.parseFloat(node.getText());
			obj = Float.valueOf(value);
		}
		
		//integer
		else if (type.equals("integer")) {
			final int value = Integer.parseInt(node.getText());
			obj = Integer.valueOf(value);
		}
		
		//string
		else if (type.equals("string")) {
			obj = node.getText();
		}
		
		//boolean
		else if (type.equals("boolean")) {
			// Boolean.parseBoolean yields true only for "true" in any letter case. Any other text,
			// or null, gives false.
			final boolean value = Boolean.parseBoolean(node.getText());
			obj = Boolean.valueOf(value);
		}
		
		//true
		else if (type.equals("true")) {
			// In this form the empty true or false element carries the value in its tag.
			obj = true;
		}
		
		//false
		else if (type.equals("false")) {
			obj = false;
		}
		
		else
		{
			// Unrecognised types are logged and kept as raw text instead of failing, so the rest
			// of the document still loads.
			Gdx.app.log("Dictionary", "Unknown type: " + type);
			obj = node.getText();
		}

		return obj;
	}
	
	/**
	 * writeNode
	 * Write a Java object with XmlWriter, the key mean if the node is the value of an dictionary or
	 * an array(key == null)
	 * @param xml
	 * @param key
	 * @param obj
	 */
	private static void writeNode(XmlWriter xml, Object key, Object obj) {
		// Mirror of parseNode. A non-null key emits a key element first, so dictionary entries
		// come out as key, value pairs. Array items pass null and get no key. Integer keys are
		// written as decimal text, e.g. 7 becomes "7".
		try {
			if (key != null) {
				XmlWriter keyNode = xml.element("key");
				
				if (key instanceof String) {
					keyNode.text((Object)(String)key);
				} else if (key instanceof Integer) {
					keyNode.text((Object)((Integer)key).toString());
				} else {
					// Only String or Integer keys can be written, and setObject never stores any
					// other kind.
					throw new UIRuntimeException("This dictionary does not use right key");
				}
				
				xml.pop();
			}

			if (obj instanceof UIDictionary) {
				XmlWriter dict = xml.element("dict");
				
				final UIDictionary dictionary = (UIDictionary) obj;
				final Iterable<ObjectMap.Entry<Object, Object>> entryList = dictionary.entries.entries(); 
				for (ObjectMap.Entry<Object, Object> entry : entryList) {
					writeNode(dict, entry.key, entry.value);
				}
				
				xml.pop();
			} else if (obj instanceof ArrayList<?>) {
				XmlWriter array = xml.element("array");
				
				final ArrayList<?> arrayList = (ArrayList<?>) obj;
				for (Object item : arrayList) {
					writeNode(array, null, item);
				}
				
				xml.pop();
			} else if (obj instanceof String) {
				xml.element("string").text((Object)(String)obj);
				xml.pop();
			} else if (obj instanceof Float) {
				xml.element("real").text((Object)((Float)obj).toString());
				xml.pop();
			} else if (obj instanceof Integer) {
				xml.element("integer").text((Object)((Integer)obj).toString());
				xml.pop();
			} else if (obj instanceof Boolean) {
				if (obj.equals(Boolean.TRUE)) {
					xml.element("true");
				} else {
					xml.element("false");
				}
				
				xml.pop();
			} else {
				// Value types parseNode cannot produce, such as Long or Double, are rejected here
				// rather than written.
				throw new UIRuntimeException("This dictionary does not use right value");
			}
		} catch (IOException e) {
			// The checked IOException is rethrown unchecked so the recursive calls need no throws
			// clause.
			throw new UIRuntimeException("This dictionary does not use right value");
		}
	}
	
	/**
	 * createWithBytes
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return
	 */
	public static UIDictionary createWithBytes(char[] bytes, int offset, int length) {
		UIDictionary dict = null;
		//parse an xml document
		XmlReader parser = new XmlReader();
		XmlReader.Element xmlRoot = parser.parse(bytes, offset, length);
		// A plist root holds the dictionary one level down; any other root is parsed directly. If
		// the top value is not a UIDictionary, the cast throws ClassCastException.
		if (xmlRoot.getName().equals("plist")) {
			dict = (UIDictionary) parseNode(xmlRoot.getChild(0));
		} else {
			dict = (UIDictionary) parseNode(xmlRoot);
		}
		
		return dict;
	}
	
	/**
	 * createWithFile
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static UIDictionary createWithFile(FileHandle file) throws IOException {
		UIDictionary dict = null;
		//parse an xml document
		XmlReader parser = new XmlReader();
		XmlReader.Element xmlRoot = parser.parse(file.reader("UTF-8"));
		// Same root handling as createWithBytes; the file is read as UTF-8.
		if (xmlRoot.getName().equals("plist")) {
			dict = (UIDictionary) parseNode(xmlRoot.getChild(0));
		} else {
			dict = (UIDictionary) parseNode(xmlRoot);
		}
		
		return dict;
	}
	
	/**
	 * createWithInputStream
	 * @param stream
	 * @return
	 * @throws IOException
	 */
	public static UIDictionary createWithInputStream(InputStream stream) throws IOException {
		UIDictionary dict = null;
		//parse an xml document
		XmlReader parser = new XmlReader();
		// Same root handling as createWithBytes; the stream is decoded as UTF-8.
		XmlReader.Element xmlRoot = parser.parse(new InputStreamReader(stream, "UTF-8"));
		if (xmlRoot.getName().equals("plist")) {
			dict = (UIDictionary) parseNode(xmlRoot.getChild(0));
		} else {
			dict = (UIDictionary) parseNode(xmlRoot);
		}
		
		return dict;
	}
	
	/**
	 * createWithReader
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	public static UIDictionary createWithReader(Reader reader) throws IOException {
		UIDictionary dict = null;
		//parse an xml document
		XmlReader parser = new XmlReader();
		// Same root handling as createWithBytes; decoding is left to the Reader.
		XmlReader.Element xmlRoot = parser.parse(reader);
		if (xmlRoot.getName().equals("plist")) {
			dict = (UIDictionary) parseNode(xmlRoot.getChild(0));
		} else {
			dict = (UIDictionary) parseNode(xmlRoot);
		}
		
		return dict;
	}
	
	/**
	 * allKeys
	 * @return
	 */
	public ArrayList<Object> allKeys() {
		final int size = count();
		ArrayList<Object> array = null;
		
		// An empty dictionary yields null rather than an empty list, so callers must check for
		// null.
		if (size > 0) {
			array = new ArrayList<Object>(size);
			
			final Iterable<Object> keys = entries.keys();
			for (Object key : keys) {
				array.add(key);
			}
		}
		
		return array;
	}
	
	/**
	 * allKeysForObject
	 * @param anObject
	 * @return
	 */
	public ArrayList<Object> allKeysForObject(Object anObject) {
		// Identity comparison: an equal but distinct String or boxed value does not match.
		return allKeysForObject(anObject, true);
	}
	
	/**
	 * allKeysForObject
	 * @param anObject
	 * @param compareIdentity
	 * @return
	 */
	public ArrayList<Object> allKeysForObject(Object anObject, boolean compareIdentity) {
		ArrayList<Object> array = null;
		
		// Empty dictionary gives null; no match gives an empty list.
		if (count() > 0) {
			array = new ArrayList<Object>();
			
			//find out
			final Iterator<ObjectMap.Entry<Object, Object>> iter = entries.entries().iterator();
			if (compareIdentity) {
				while (iter.hasNext()) {
					final ObjectMap.Entry<Object, Object> entry = iter.next();
					final Object key = entry.key;
					
					if (entry.value == anObject) {
						array.add(key);
					}
				}
			} else {
				while (iter.hasNext()) {
					final ObjectMap.Entry<Object, Object> entry = iter.next();
					final Object key = entry.key;
					
					// anObject must be non-null here whenever the dictionary has entries, or this
					// throws NullPointerException.
					if (anObject.equals(entry.value)) {
						array.add(key);
					}
				}
			}
		}
		
		return array;
	}
	
	/**
	 * clone
	 */
	@Override
	public UIDictionary clone() {
		UIDictionary dict = new UIDictionary();
		// The key kind is carried over, so the clone rejects the same keys as this dictionary even
		// while empty.
		dict.keyType = keyType;
		dict.entries.putAll(entries);
		
		return dict;
	}
	
	/**
	 * count
	 * @return
	 */
	public int count() {
		return entries.size;
	}
	
	/**
	 * objectForKey
	 * @param key
	 * @return
	 */
	public Object objectForKey(int key) {
		// Negative keys are rejected even on an empty dictionary.
		if (key < 0) {
			throw new UIRuntimeException("Invalid Argument!");
		}
		
		Object obj = null;
		
		// Nothing has been added yet, so every key is absent; this is not treated as a key-kind
		// mismatch.
		if (keyType == KeyType.UNKNOWN) {
			//obj = null
		} else if (keyType == KeyType.INT) {
			obj = entries.get(Integer.valueOf(key));
		} else {
			throw new UIRuntimeException("This dictionary does not use integer as key.");
		}
		
		return obj;
	}
	
	/**
	 * objectForKey
	 * @param key
	 * @return
	 */
	public Object objectForKey(String key) {
		// Null and empty strings are rejected, matching what setObject refuses to store.
		if (key == null || key.length() <= 0) {
			throw new UIRuntimeException("Invalid Argument!");
		}
		
		Object obj = null;
		
		if (keyType == KeyType.UNKNOWN) {
			//obj = null
		} else if (keyType == KeyType.STR) {
			obj = entries.get(key);
		} else {
			throw new UIRuntimeException("This dictionary does not use string as key.");
		}
		
		return obj;
	}
	
	/**
	 * randomObject
	 * @return
	 */
	public Object randomObject() {
		Object obj = null;
		
		if (keyType == KeyType.UNKNOWN) {
			//obj = null
		} else {
			final int count = count();
			
			if (count == 0) {
				//obj = null
			} else {
				//choice a entry
				final int index = MathUtils.random(0, count - 1);
				final ArrayList<Object> array = allKeys();
				final Object key = array.get(index);
				
				if (keyType == KeyType.STR) {
					obj = objectForKey((String)key);
				} else if (keyType == KeyType.INT) {
					// The Integer cast unboxes into objectForKey(int), since there is no Integer
					// overload.
					obj = objectForKey((Integer)key);
				}
			}
		}
		
		return obj;
	}
	
	/**
	 * removeAllObjects
	 */
	public void removeAllObjects() {
		entries.clear();
	}
	
	/**
	 * removeObjectForKey
	 * @param key
	 */
	public void removeObjectForKey(int key) {
		if (key < 0) {
			throw new UIRuntimeException("Invalid Argument!");
		}
		
		if (keyType == KeyType.UNKNOWN) {
			//nothing to remove
		} else if (keyType == KeyType.INT) {
			entries.removeKey(Integer.valueOf(key));
		} else {
			throw new UIRuntimeException("This dictionary does not use integer as key.");
		}
	}
	
	/**
	 * removeObjectForKey
	 * @param key
	 */
	public void removeObjectForKey(String key) {
		if (key == null || key.length() <= 0) {
			throw new UIRuntimeException("Invalid Argument!");
		}
		
		if (keyType == KeyType.UNKNOWN) {
			//nothing to remove
		} else if (keyType == KeyType.STR) {
			entries.removeKey(key);
		} else {
			throw new UIRuntimeException("This dictionary does not use string as key.");
		}
	}
	
	/**
	 * removeObjectsForKeys
	 * @param keyList
	 */
	public void removeObjectsForKeys(ArrayList<String> keyList) {
		if (keyList == null) {
			throw new UIRuntimeException("Invalid Argument!");
		}
		
		// Keys are checked one at a time, so an invalid key throws after the earlier keys have
		// already been removed.
		for (String key : keyList) {
			removeObjectForKey(key);
		}
	}
	
	/**
	 * removeObjectsForKeys
	 * @param keyList
	 */
	public void removeObjectsForKeys(int[] keyList) {
		if (keyList == null) {
			throw new UIRuntimeException("Invalid Argument!");
		}
		
		for (int key : keyList) {
			removeObjectForKey(key);
		}
	}
	
	/**
	 * setObject
	 * @param key
	 * @param object
	 */
	public void setObject(int key, Object object) {
		// Null values are refused so that a null from objectForKey always means the key is absent.
		if (key < 0 || object == null) {
			throw new UIRuntimeException("Invalid Argument!");
		}
		
		// The first insert decides the key kind for the life of the dictionary.
		if (keyType == KeyType.UNKNOWN) {
			keyType = KeyType.INT;
		}
		
		if (keyType == KeyType.INT) {
			entries.put(Integer.valueOf(key), object);
		} else {
			throw new UIRuntimeException("This dictionary does not use integer as key.");
		}
	}
	
	/**
	 * setObject
	 * @param key
	 * @param object
	 */
	public void setObject(String key, Object object) {
		if (key == null || key.length() <= 0 || object == null) {
			throw new UIRuntimeException("Invalid Argument!");
		}
		
		if (keyType == KeyType.UNKNOWN) {
			keyType = KeyType.STR;
		}
		
		if (keyType == KeyType.STR) {
			entries.put(key, object);
		} else {
			throw new UIRuntimeException("This dictionary does not use string as key.");
		}
	}
	
	/**
	 * toString
	 */
	@Override
	public String toString() {
		return entries.toString();		
	}
	
	/**
	 * writeToFile
	 * @param file
	 * @throws IOException
	 */
	public void writeToFile(FileHandle file) throws IOException {
		//build an xml document
		StringWriter sw = new StringWriter();
		XmlWriter xml = new XmlWriter(sw);
		
		// Declaration and DOCTYPE go out as raw text before the root element.
		xml.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
		
		xml.element("plist");
		xml.attribute("version", "1.0");
		
		// key is null, so the dictionary is written as the single dict child of plist with no key
		// element.
		writeNode(xml, null, this);
		
		//close and release
		xml.close();
		// The writer is closed first so the open elements are finished and the string holds
		// complete XML. false overwrites the file instead of appending.
		file.writeString(sw.toString(), false, "UTF-8");
		sw.close();
	}
	
}

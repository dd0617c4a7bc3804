/*
 * Describes a user folder: an ordered list of items plus listeners told of additions, removals,
 * title changes, bulk changes and destruction. Each add or remove calls onAdd or onRemove, and
 * onItemsChanged follows only when uniNotifyListener is true. copy and clone go through the copy
 * constructor, which copies the position fields and shortcut contents but no listeners. reset
 * sends every listener onRemove for each item and then onDestroy, and afterwards empties both
 * lists.
 */
package com.android.launcher.sdk10;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserFolderInfo extends FolderInfo {

	public static interface FolderListener {
		public abstract void onAdd(ItemInfo item);

		public abstract void onRemove(ItemInfo item);

		public abstract void onTitleChanged(CharSequence title);
		
		public abstract void onItemsChanged(boolean animate);
		
		public abstract void onDestroy();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
	    // Builds a new folder through copy() rather than Object.clone, so the contents are newly
	    // built shortcuts.
	    return copy();
	}

	protected ArrayList<ItemInfo> contents = new ArrayList<ItemInfo>();
	protected ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

	public UserFolderInfo() {
		itemType = 2;
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title is stored before the listeners are called, so they read the new value.
		this.title = title;		
		for(int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onTitleChanged(title);
		}
	}

	/**
	 * 添加一个监听器
	 * 
	 * @param listener
	 */
	public void addListener(FolderListener listener) {
		// Duplicates are allowed, and a listener added twice receives each event twice.
		listeners.add(listener);
	}

	/**
	 * 移除一个监听器
	 * 
	 * @param listener
	 */
	public void removeListener(FolderListener listener) {
		// Removes only the first occurrence of the listener.
		if(listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * AppShortcutInfo is tested first and copied only when not visible. Other ShortcutItemInfo
	 * items are copied, and any other item type is dropped.
	 */
	public UserFolderInfo(UserFolderInfo info)
	{
		cellX = info.cellX;
		cellY = info.cellY;
		spanX = info.spanX;
		spanY = info.spanY;
		screen = info.screen;
		itemType = info.itemType;
		container = info.container;
		rank = info.rank;
		title = info.title;
        for (ItemInfo itemInfo : info.contents) {
            if (itemInfo instanceof AppShortcutInfo) {
                if (!((AppShortcutInfo)itemInfo).visible) {
                    ShortcutItemInfo shortcutInfo = new ShortcutItemInfo((AppShortcutInfo)itemInfo);
                    contents.add(shortcutInfo);
                }
            } else if (itemInfo instanceof ShortcutItemInfo) {
                ShortcutItemInfo shortcutInfo = new ShortcutItemInfo((ShortcutItemInfo)itemInfo);
                contents.add(shortcutInfo);
            }
        }
	}

	/**
	 * Returns the live list, so changes made through it reach no listener.
	 */
	public ArrayList<ItemInfo> getContents() {
		return contents;
	}

	public void addItem(ItemInfo item, boolean uniNotifyListener, boolean animate) {
		contents.add(item);
		for(int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onAdd(item);
		}  
		if (uniNotifyListener) {
			notifyListeners(animate);
		}
	}
	
	public void addItemSorted(ItemInfo item, Comparator<ItemInfo> comparator, boolean uniNotifyListener, boolean animate) {
	    if (comparator == null) {
	        addItem(item, uniNotifyListener, animate);
	        return;
	    }
	    // Needs contents already sorted by the same comparator. For example, inserting B into [A,
	    // C] finds -2 and goes to index 1. An item equal to C, found at 1, goes to index 2, after
	    // its equal.
	    int index = Collections.binarySearch(contents, item, comparator);
	    if (index < 0) {
            contents.add(-(index+1), item);
        } else if (index >= contents.size()) {
            contents.add(item);
        } else {
            contents.add(index+1, item);
        }
        for(int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onAdd(item);
        }    
        if (uniNotifyListener) {
            notifyListeners(animate);
        }
	}
	
	

	public void removeItem(ItemInfo item, boolean uniNotifyListener,final boolean animate) {
		// Removes the first equal item, and onRemove still fires even if the item was not present.
		contents.remove(item);	
		for(int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onRemove(item);
		}
		if (uniNotifyListener) {
			notifyListeners(animate);
		}
	}

	@Override
	public void toContentValues(ContentValues values) {
		super.toContentValues(values);
		// title must be non-null here.
		values.put("title", title.toString());
	}
	
	@Override
	public FolderInfo copy() {
		return new UserFolderInfo(this);
	}

    @Override
    public void reset() {
        // Every listener receives onRemove for each item and then onDestroy, before both lists are
        // cleared.
        for (int i = 0; i < listeners.size(); i++) {
            for (ItemInfo itemInfo : contents) {
                listeners.get(i).onRemove(itemInfo);
            }
            listeners.get(i).onDestroy();
        }
        contents.clear();
        listeners.clear();
    }
    
    /**
     * Empties the contents, telling no listener (the items went to another folder).
     */
    public void clearContents() {
        contents.clear();
    }

    /**
     * Listeners are not told of the new order; call notifyListeners afterwards if they need it.
     */
    public void sortContents(Comparator<ItemInfo> comparator) {
        Collections.sort(contents, comparator);
    }
    
    public void notifyListeners(boolean animate) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemsChanged(animate);
        }
    }
}

package com.milarix.uiengine.utils;

import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * Observers are matched by identity and event names by equals. The constructor is public, so
 * separate centers can exist alongside the shared instance.
 */
public final class UINotificationCenter implements Disposable {
	
	/**
	 * array list of observers
	 */
	private final ArrayList<ObserverEntry> observers;
	
	/**
	 * UINotificationCenter instance
	 */
	private static UINotificationCenter instance;
	
	/**
	 * constructor
	 */
	public UINotificationCenter() {
		observers = new ArrayList<ObserverEntry>();
	}
	
	/**
	 * hasObserver
	 * return true if observer is observing given event
	 * @param observer
	 * @param eventName
	 * @return
	 */
	private boolean hasObserver(Object observer, String eventName) {
		for (ObserverEntry oe : observers) {
			if (oe != null && oe.getObserver() == observer && oe.getEventName().equals(eventName)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * destroyInstance
	 * destroy the instance, so _instance can be REcreated if needed 
	 */
	public static void destroyInstance() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}
	
	/**
	 * getInstance
	 * @return the instance of notification center
	 */
	public static UINotificationCenter getInstance() {
		if(instance == null) {
			instance = new UINotificationCenter();
		}
		return instance;
	}

	/**
	 * addObserver
	 * Adds an entry for the observer and event name, unless the observer already observes that event.
	 * @param observer
	 * @param listener
	 * @param eventName
	 * @param object
	 */
	public void addObserver(Object observer, UINotificationListener listener, String eventName, Object object) {
		// A second add for the same observer and event is ignored, so the first listener stays
		// registered.
		if (!hasObserver(observer, eventName)) {
			ObserverEntry oe = new ObserverEntry(observer, listener, eventName, object);
			observers.add(oe);
		}
	}
	
	/**
	 * dispose
	 */
	@Override
	public void dispose() {
		observers.clear();
	}
	
	/**
	 * postNotification
	 * @param eventName
	 */
	public void postNotification(String eventName) {
		postNotification(eventName, null);
	}
	
	/**
	 * postNotification
	 * @param eventName
	 * @param object
	 */
	public void postNotification(String eventName, Object object) {
		// Listeners run over a snapshot, so they may add or remove observers while a post is
		// running. Observers removed during the post are still notified this round, and new ones
		// wait for the next post.
		ArrayList<ObserverEntry> toNotify = (ArrayList<ObserverEntry>)observers.clone();
		
		//notify
		for (ObserverEntry oe : toNotify) {
			if (oe != null && oe.getEventName().equals(eventName)) {
				oe.post(object);
			}
		}
		
		//clear temporary array
		toNotify.clear();
	}
	
	/**
	 * removeAllObservers
	 * @param observer
	 * @return the count of entries removed
	 */
	public int removeAllObservers(Object observer) {
		int ret = 0;
		
		int s = observers.size();
		if (s > 0) {
			// Walking backwards keeps the indices of unvisited entries valid after each remove.
			for (int i = s - 1; i >= 0; i--) {
				ObserverEntry oe = observers.get(i);
				
				if (oe != null && oe.getObserver() == observer) {
					observers.remove(i);
					ret++;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * removeObserver
	 * @param observer
	 * @param eventName
	 */
	public void removeObserver(Object observer, String eventName) {
		for (ObserverEntry oe : observers) {
			if (oe != null && oe.getObserver() == observer && oe.getEventName().equals(eventName)) {
				observers.remove(oe);
				// Leaving right after the remove stops the for-each iterator from continuing over
				// the changed list, which would throw ConcurrentModificationException. Only the
				// first matching entry is removed.
				break;
			}
		}
	}
}//end of class UINotificationCenter

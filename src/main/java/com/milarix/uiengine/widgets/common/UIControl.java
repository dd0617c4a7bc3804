/*
 * Keeps a list of handlers for each event on a touchable view, plus enabled, selected and
 * highlighted flags. Events are single-bit masks. addHandlerForEvents, removeHandlerForEvents and
 * sendEvents split a combined mask into its bits and handle each bit on its own. Each bit's list
 * is reached through dispatchListforEvent. initialize runs from the constructor and creates the
 * table before any handler can be added. dispose drops the table.
 */
package com.milarix.uiengine.widgets.common;

import com.badlogic.gdx.utils.IntMap;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.events.UITouchListener;
import com.milarix.uiengine.nodes.UIView;

import java.util.ArrayList;

/**
 * UI控件。
 */
public class UIControl extends UIView implements UITouchListener{
	
	/**
	 * State bit flags. setEnabled stores only STATE_NORMAL or STATE_DISABLED in mState, replacing
	 * whatever was there.
	 */
	public final static int STATE_NORMAL = 1;
	public final static int STATE_HIGHLIGHTED = 1 << 1;
	public final static int STATE_DISABLED = 1 << 2;
	public final static int STATE_SELECTED = 1 << 3;
	
	public final static int EVENT_TOUCH_DOWN = 1;
	public final static int EVENT_DRAG_INSIDE  = 1 << 1;
	public final static int EVENT_DRAG_OUTSIDE = 1 << 2;
	public final static int EVENT_DRAG_ENTER   = 1 << 3;
	public final static int EVENT_DRAG_EXIT    = 1 << 4;
	public final static int EVENT_TOUCH_UP_INSIDE  = 1 << 5;
	public final static int EVENT_TOUCH_UP_OUTSIDE = 1 << 6;
	public final static int EVENT_TOUCH_CANCEL     = 1 << 7;
	public final static int EVENT_VALUE_CHANGED    = 1 << 8;
	/**
	 * Number of event bits, indices 0 to 8. Every mask loop stops here, so a bit at 1 << 9 or
	 * above is ignored.
	 */
	public final static int EVENT_TOTAL_NUMBER = 9;
	

	/**
	 * Keys are single event bits, never combined masks. Each list keeps its handlers in the order
	 * they were added.
	 */
	protected IntMap<ArrayList<ControlHandlerEntry>> mDispatchTable;
	protected boolean mEnabled;
	protected boolean mSelected;
	protected boolean mHighlighted;
	protected int mState;
	
	public UIControl() {
		mState = STATE_NORMAL;
		
		initialize();
	}
	
	protected void addHandlerForEvent(int event, UIControlHandler handler) {
		ControlHandlerEntry handlerEntry = new ControlHandlerEntry(event, handler);
		ArrayList<ControlHandlerEntry> list = dispatchListforEvent(event);
		list.add(handlerEntry);
	}
	
	/**
	 * Example: EVENT_TOUCH_DOWN | EVENT_TOUCH_UP_INSIDE is 1 | 32 = 33. Indices 0 and 5 match, so
	 * the handler is stored under keys 1 and 32. Adding the same handler twice stores it twice.
	 */
	public void addHandlerForEvents(int controlEvents, UIControlHandler handler) {
		for (int index = 0; index < EVENT_TOTAL_NUMBER; ++index)
		{
			if ((controlEvents & (1 << index)) != 0) {
				addHandlerForEvent((1 << index), handler);
			}
		}
	}
	
	/**
	 * Creates and stores an empty list for an event that has none. Removing or sending an
	 * unregistered event therefore also adds a key to the table.
	 */
	protected ArrayList<ControlHandlerEntry> dispatchListforEvent(int event) {
		ArrayList<ControlHandlerEntry> list = mDispatchTable.get(event);
		if(list == null){
			list = new ArrayList<ControlHandlerEntry>(4);
			mDispatchTable.put(event, list);
		}
		return list;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if(mDispatchTable != null) {
			mDispatchTable.clear();
			mDispatchTable = null;
		}
	}
	
	public int getState() {
		return mState;
	}
	
	protected void initialize()
	{
		mDispatchTable = new IntMap<ArrayList<ControlHandlerEntry>>(4);
		setEnabled(true);
		setSelected(false);
		setHighlighted(false);
		enableTouch();
		setOnTouchListener(this);	//全部UIControl由本身去判断处理Touch事件
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	public boolean isHighlighted() {
		return mHighlighted;
	}
	
	public boolean isSelected() {
		return mSelected;
	}
	
	public void needsLayout() {
	}
	
	@Override
	public void onTouchCancelled(UIView view, UIInputEvent event) {
	}

	@Override
	public boolean onTouchDown(UIView view, UIInputEvent event) {
		return false;
	}

	@Override
	public void onTouchDragged(UIView view, UIInputEvent event) {
	}

	@Override
	public void onTouchUp(UIView view, UIInputEvent event) {
	}
	
	/**
	 * Matches handlers by reference, and a null handler empties the event's whole list. Matches
	 * are gathered first and removed afterwards, because removing from an ArrayList while
	 * iterating it with for-each throws ConcurrentModificationException.
	 */
	protected void removeHandlerForEvent(final int event, final UIControlHandler handler) {
		ArrayList<ControlHandlerEntry> list = dispatchListforEvent(event);
		if (handler != null)
		{
			ArrayList<ControlHandlerEntry> toDelates = new ArrayList<ControlHandlerEntry>(list.size());
			for(ControlHandlerEntry target: list){
				if(handler == target.handler){
					toDelates.add(target);
				}
			}
			
			if(toDelates.size() > 0){
				list.removeAll(toDelates);
			}
			
			toDelates.clear();
		}
		else
		{
			list.clear();
		}
	}
	
	public void removeHandlerForEvents(int controlEvents, final UIControlHandler handler) {
		for (int index = 0; index < EVENT_TOTAL_NUMBER; ++index) {
			if ((controlEvents & (1 << index)) != 0) {
				removeHandlerForEvent(1 << index, handler);
			}
		}
	}
	
	/**
	 * Bits are handled from lowest to highest. Each list's handlers run in insertion order and
	 * receive this control.
	 */
	public void sendEvents(int controlEvents) {
		for (int index = 0; index < EVENT_TOTAL_NUMBER; ++index) {
			if ((controlEvents & (1 << index)) != 0) {
				ArrayList<ControlHandlerEntry> list =
						dispatchListforEvent(1 << index);
				for(ControlHandlerEntry entry : list) {
					entry.dispatch(this);
				}
			}
		}
	}
	
	/**
	 * Apart from the constructor, only this method writes mState. Highlighted and selected changes
	 * never alter it.
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		
		if (mEnabled) {
			mState = STATE_NORMAL;
		} else {
			mState = STATE_DISABLED;
		}
		
		needsLayout();
	}
	
	public void setHighlighted(boolean highlighted) {
		mHighlighted = highlighted;
		
		needsLayout();
	}
	
	public void setSelected(boolean selected) {
		mSelected = selected;
		
		needsLayout();
	}
}

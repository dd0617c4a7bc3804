package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over the items of a settings picker; subclasses make the row views.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
	protected Activity context;
	protected ArrayList<T> items = new ArrayList<T>();

	public ItemListAdapter(Activity context) {
		this.context = context;
	}

	public void setItems(ArrayList<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

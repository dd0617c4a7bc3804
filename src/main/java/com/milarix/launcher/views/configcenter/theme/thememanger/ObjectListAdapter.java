package com.milarix.launcher.views.configcenter.theme.thememanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * List adapter of the theme manager, the theme twin of BaseWallpaperAdapter: getView calls
 * getItemView, bindItemView and recycleItemView in that order, and the view getItemView returns
 * is the one shown.
 */
public abstract class ObjectListAdapter<T> extends ArrayAdapter<T> {

	protected LayoutInflater inflater;

	public ObjectListAdapter(Context context) {
		// Rows come from getItemView, so no layout resource is given.
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getItemView(position, convertView, parent);
		bindItemView(position, view, parent);
		recycleItemView(position, view, parent);
		return view;
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	public abstract void bindItemView(int position, View convertView, ViewGroup parent);

	public abstract void recycleItemView(int position, View convertView, ViewGroup parent);
}

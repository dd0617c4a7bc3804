package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.android.imageCache.ImageCache;
import com.milarix.engine.framework.sharedstore.PrefsStore;

/**
 * getView always calls createView, bindView and bindExtras in that order. The protected view
 * fields are left for subclasses.
 */
public abstract class BaseWallpaperAdapter<T> extends ArrayAdapter<T> {
	/**
	 * The inflater.
	 */
	public LayoutInflater inflater = null;

	/**
	 * The context in which this adapter is running.
	 */
	public Context context = null;

	/**
	 * The image cache.
	 */
	public ImageCache imageCache = null;

	/**
	 * The shared store module.
	 */
	public PrefsStore sharedStore = null;
	
	public ViewGroup currentParent = null;
	
	protected TextView titleView = null;
	
	protected ImageView iconView = null;
	
	protected ProgressBar progressBar = null;
	
	protected TextView subtitleView = null;

	/**
	 * Constructor is handling initialization.
	 * 
	 * @param context
	 *            the application context
	 */
	public BaseWallpaperAdapter(Context context) {
		// Resource id 0 is passed because rows come from createView, since getView is overridden
		// rather than using the ArrayAdapter layout.
		super(context, 0);
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageCache = ImageCache.getInstance(context);
		sharedStore = new PrefsStore(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// currentParent holds the parent of the latest getView call only, shared by all rows.
		currentParent = parent;
		// convertView goes to createView, which decides whether to reuse it. The view it returns
		// is the one bound and returned.
		view = createView(position, convertView, parent);
		bindView(position, view, parent);
		bindExtras(position, view, parent);
		return view;
	}

	/**
	 * Creates the view of a list item.
	 * 
	 * @param position
	 *            the item position in the list
	 * @param convertView
	 *            the old, recyclable view instance
	 * @param parent
	 *            the list view holder
	 * @return the view of list item
	 */
	public abstract View createView(int position, View convertView,
			ViewGroup parent);

	/**
	 * Binds the object model of the list with the list item view. It needs to
	 * be implemented by the sub class.
	 * 
	 * @param position
	 *            the position being rendered
	 * @param view
	 *            the view instance
	 * @param parent
	 *            the view parent
	 */
	public abstract void bindView(int position, View view, ViewGroup parent);
	
	/**
	 * Called after bindView for the same list item view. It needs to be
	 * implemented by the sub class.
	 * 
	 * @param position
	 *            the position being rendered
	 * @param view
	 *            the view instance
	 * @param parent
	 *            the view parent
	 */
	public abstract void bindExtras(int position, View view, ViewGroup parent);
}

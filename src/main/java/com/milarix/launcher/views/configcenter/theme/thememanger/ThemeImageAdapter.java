/*
 * Shows theme detail images in recycled cells, taking each bitmap from the shared PageCache
 * instead of loading anything itself.
 */
package com.milarix.launcher.views.configcenter.theme.thememanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger.PageCache;
import com.milarix.launcher3.changhong.R;

/**
 * Items are PageCache keys, not file paths to decode.
 */
public class ThemeImageAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
	static class ImageHolder{
		public ImageView imageView;
	}
	
	public ThemeImageAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default view creation.
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = getItem(position);
		ImageHolder holder;
		// The holder kept in the view's tag lets recycled cells skip findViewById.
		if(convertView == null){
			holder = new ImageHolder();
			convertView = inflater.inflate(R.layout.local_theme_image_fragment, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.theme_detail_image);
			convertView.setTag(holder);
		}else{
			holder = (ImageHolder) convertView.getTag();
		}
		Bitmap bitmap = PageCache.getInstance().getBitmap(path);
		// The cached bitmap is shown when present; otherwise the image is cleared.
		if(bitmap != null){
			holder.imageView.setImageBitmap(bitmap);
		}else{
			holder.imageView.setImageDrawable(null);
		}
		return convertView;
	}

}

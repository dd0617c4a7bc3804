/*
 * Shows wallpaper preview images for a list of String paths, where each path is only a key into
 * the PageCache singleton and the adapter never decodes a file itself. A PreviewViewHolder stored
 * as the view's tag lets recycled views skip findViewById. The constructor starts with no items
 * and resource 0, so paths are added through the inherited ArrayAdapter methods.
 */
package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.milarix.launcher3.changhong.R;

/**
 * @ClassName: WallpaperImageAdapter
 * @Description: 壁纸预览图
 */
public class WallpaperImageAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;

    public WallpaperImageAdapter(Context context) {
        // Resource id 0 is harmless because getView is overridden and never uses ArrayAdapter's
        // default layout.
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PreviewViewHolder holder = null;
        String path = getItem(position);
        if (null == convertView) {
            holder = new PreviewViewHolder();
            convertView = inflater.inflate(R.layout.local_wallpaper_image_fragment, null);
            holder.image = (ImageView) convertView.findViewById(R.id.wallpaper_detail_image);
            convertView.setTag(holder);
        } else {
            holder = (PreviewViewHolder) convertView.getTag();
        }
        // On a cache miss the image is cleared, so a recycled view does not keep the previous
        // item's image.
        Bitmap bitmap = PageCache.getInstance().getBitmap(path);
        if (null != bitmap) {
            holder.image.setImageBitmap(bitmap);
        } else {
            holder.image.setImageDrawable(null);
        }
        return convertView;
    }
    class PreviewViewHolder {
        public ImageView image;
    }
}

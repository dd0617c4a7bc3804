/*
 * Binds theme entries to grid cells and handles the per-cell preview, apply and delete taps.
 * getItemView recycles cells through ViewHolder tags and reads each preview from PageCache by
 * theme path. It shows a tick and disables Apply for the current theme, and shows Delete only for
 * zips under LiveStore/theme/. Applying marks the chosen item current, records its id with the
 * SDK, switches the theme through ResourceManager and finishes the host activity. Deleting asks
 * the SDK to remove the download and drops the item only if that succeeds.
 */
package com.milarix.launcher.views.configcenter.theme.thememanger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.resource.theme.LQThemeWallpaperReceiver;
import com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger.PageCache;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.dialog.CommonDialog;

import java.io.File;

public class ThemeAdapter extends ObjectListAdapter<ThemeInfo> {
	
	/**
	 * Keeps the cell's child views in the cell tag so that a recycled convertView skips
	 * findViewById.
	 */
	class ViewHolder {
		public ImageView previewView;
		public ImageView deleteView;
		public ImageView tickView;
		public Button applyButton;
		public TextView titleView;
	}
	
	public static String themeTag = "theme";
	
	private PageCache bitmapCache;
	private Context context;
	/**
	 * context must be an Activity, because ApplyClickListener casts it in order to finish the
	 * screen.
	 */
	public ThemeAdapter(Context context) {
		super(context);
		this.context = context;
		bitmapCache = PageCache.getInstance();
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ThemeInfo themeInfo = getItem(position);
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.local_theme_manager_item, null);
			viewHolder.previewView = (ImageView) convertView.findViewById(R.id.theme_privew);
			viewHolder.tickView = (ImageView)convertView.findViewById(R.id.theme_current_tick);
			viewHolder.applyButton = (Button) convertView.findViewById(R.id.theme_apply);
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.theme_title);
			viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.theme_delete);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Bitmap b = bitmapCache.getBitmap(themeInfo.path);
	
	
		// Listeners are rebuilt on every bind so that a recycled cell acts on the theme it now
		// shows, not the one it held before.
		viewHolder.previewView.setOnClickListener(new PreviewClickListener(themeInfo));
		viewHolder.applyButton.setOnClickListener(new ApplyClickListener(themeInfo));
		viewHolder.deleteView.setOnClickListener(new DeleteClickListener(themeInfo));
		// Falls back to the stock preview drawable when no bitmap is cached for this path.
		if(b != null){
			viewHolder.previewView.setImageBitmap(b);
		}else{
			viewHolder.previewView.setImageResource(R.drawable.local_theme_preview);
		}
		if(themeInfo.isCurrent){
			viewHolder.tickView.setVisibility(View.VISIBLE);
			viewHolder.applyButton.setEnabled(false);
		}else{
			viewHolder.tickView.setVisibility(View.INVISIBLE);
			viewHolder.applyButton.setEnabled(true);
		}
		if(themeInfo.title != null && !themeInfo.title.equals("")){
			viewHolder.titleView.setText(themeInfo.title);
		}else if (themeInfo.path != null && themeInfo.path.length() != 0){
			String[] strings = themeInfo.path.split("/");
			String name = strings[strings.length - 1];
			name = name.substring(0, name.length() - 4);
			viewHolder.titleView.setText(name);
		}else {
			viewHolder.titleView.setText("");
		}	
		//显示下载的主题的删除按钮,themeInfo.themePath路径的主题为下载的主题
		if(themeInfo.path != null && !"".equals(themeInfo.path) )
		{
			if (themeInfo.path.contains("LiveStore/theme/") && themeInfo.path.endsWith(".zip")){
				viewHolder.deleteView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.deleteView.setVisibility(View.GONE);
			}
		}else{
			viewHolder.deleteView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void bindItemView(int position, View convertView, ViewGroup parent) {
		
	}

	@Override
	public void recycleItemView(int position, View convertView, ViewGroup parent) {
		
	}
	
	class PreviewClickListener implements View.OnClickListener{
		
		private ThemeInfo theme;

		public PreviewClickListener(ThemeInfo theme) {
			super();
			this.theme = theme;
		}

		@Override
		public void onClick(View v) {
			if(context instanceof Activity && theme.previewImages != null && theme.previewImages.size() == 0){
			}
		}
		
	}
	
	class ApplyClickListener implements View.OnClickListener {
		
		private ThemeInfo theme;

		public ApplyClickListener(ThemeInfo theme) {
			super();
			this.theme = theme;
		}

		@Override
		public void onClick(View v) {
			File file = new File(theme.path);
			// The built-in default's marker path has no file behind it, so it is let through
			// separately. Any other theme whose file is missing gets the destroyed-theme toast
			// instead.
			if(file.exists() || theme.path == "milarix1234567890"){
				int count = getCount();
				// Clears the flag on every item first, so that only the chosen theme shows the
				// tick after notifyDataSetChanged.
				for(int i = 0; i < count; i++){
					getItem(i).isCurrent = false;
				}
				theme.isCurrent = true;
				theme.isApplying = true;
				notifyDataSetChanged();
				
				String id = theme.path;
				// Example: ".../LiveStore/theme/blue.zip" gives "blue". 16 is the length of
				// "LiveStore/theme/", and the trailing 4 drops ".zip". Other paths, including the
				// default marker, are stored unchanged, and LocalThemeFragment's contains check
				// later matches against them.
				if(id.contains("LiveStore/theme/") && id.endsWith(".zip")){
					final int index = id.lastIndexOf("LiveStore/theme/");
					id = id.substring(index + 16, id.length() - 4);
				}
				Log.e("ThemeAdapter", "onClick()   " + theme.id);
				LiveSdkHelper.setCurrentThemeId(context, id);
				ResourceManager resourceManager = ResourceManager.getInstance();
				resourceManager.switchTheme(theme);
				((Activity) context).finish();
				// The wallpaper id chosen depends on whether the built-in default or another theme
				// was applied.
				if(ResourceManager.getInstance().isWallpaperChangePending()){
					if(id.equals("milarix1234567890")){
						LiveSdkHelper.setCurrentWallpaperId(context, "wallpaper_default");
					}else{
						LiveSdkHelper.setCurrentWallpaperId(context, "wallpaper_in_theme");
					}
					Toast.makeText(context, R.string.config_center_theme_setting, Toast.LENGTH_SHORT).show();
					LQThemeWallpaperReceiver.notifyThemeWallpaperChanged(context);
				}
			}else{
				Toast.makeText(context, R.string.config_center_theme_destroy_string,Toast.LENGTH_SHORT).show();
			}
			

		}
	}
	class DeleteClickListener implements View.OnClickListener{
		private ThemeInfo theme;
		
		public DeleteClickListener(ThemeInfo theme) {
			super();
			this.theme = theme;
		}
		@Override
		public void onClick(View v) {
			showDeleteDialog(theme);	
		}
		
	}
	private void showDeleteDialog(final ThemeInfo theme) {
    	final CommonDialog restoreDefaultsDialog = new CommonDialog(context, R.style.commonDialogBackground);
    	restoreDefaultsDialog.setTitleAndContent(R.string.lq_theme_delete_dialog_title, R.string.lq_theme_delete_dialog_content);
		restoreDefaultsDialog.setPositiveButton(R.string.lq_commonui_dialog_string_ok_action,
				new CommonDialog.PositiveClickListener() {
					@Override
					public void onClick(View v) {
						//调用sdk删除下载数据
						String id =getThemeId(theme);
						// The item is removed only when the SDK reports success. The dialog is
						// dismissed either way.
						if(LiveSdkHelper.deleteTheme(context,id)){
							remove(theme);
							notifyDataSetChanged();
						}
						restoreDefaultsDialog.dismiss();
					}
				});
	}
	//获取下载主题的唯一标志
	private String getThemeId(ThemeInfo theme) {
		// Takes the text between the last '/' and the last '.'. Example:
		// ".../LiveStore/theme/blue.zip" gives "blue", the same id ApplyClickListener stores for
		// that file.
		String path=theme.path;
		int i=path.lastIndexOf("/");
		int j=path.lastIndexOf(".");
		return path.substring(i+1, j);
	}
}

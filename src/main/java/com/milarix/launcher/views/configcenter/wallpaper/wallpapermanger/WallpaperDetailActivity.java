/*
 * Shows one local wallpaper's detail screen: its name, a gallery of preview images and an apply
 * button. onCreate reads a LiveWallpaperInfo from the launching intent. It then starts a
 * background task that decodes the preview file, stores it in the shared PageCache and passes the
 * path to the gallery adapter on the UI thread. The apply button hands the wallpaper to
 * LiveSdkHelper, and onDestroy empties the adapter and cancels the task.
 */
package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher3.changhong.R;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;

public class WallpaperDetailActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout backButton;
	private TextView titleView;
	private NoScrollGallery gallery;
	private Button applyButton;
	private PageCache previewCache; // cache for preview bitmap.
	private LiveWallpaperInfo wallpaperInfo;
	private WallpaperImageAdapter adapter = null;
	private LoadPreviewTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_wallpaper_detail);
		// PageCache is obtained through getInstance; the task stores the preview bitmap in it
		// keyed by the file path.
		previewCache = PageCache.getInstance();
		backButton = (LinearLayout) findViewById(R.id.wallpaper_back_button);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.wallpaper_detail_title_text);
		gallery = (NoScrollGallery) findViewById(R.id.wallpaper_detail_pager);
		applyButton = (Button) findViewById(R.id.wallpaper_detail_apply_wallpaper);
		applyButton.setOnClickListener(this);
		adapter = new WallpaperImageAdapter(this);
		gallery.setAdapter(adapter);

		// The intent must carry a LiveWallpaperInfo under WALLPAPER_KEY; without it, getName
		// throws NullPointerException.
		wallpaperInfo = (LiveWallpaperInfo) getIntent().getSerializableExtra(
				LocalWallpaperAdapter.WALLPAPER_KEY);
		if (wallpaperInfo.getName() != null) {
			titleView.setText(wallpaperInfo.getName());
		} else {
			// A null name falls back to the default-wallpaper string resource.
			titleView.setText(R.string.lq_wallpaper_detail_default_wallpaper);
		}
		loadPreviews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallpaper_back_button:
			finish();
			break;
		case R.id.wallpaper_detail_apply_wallpaper:
			LiveSdkHelper.useWallpaper(this, wallpaperInfo);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter != null) {
			adapter.clear();
		}
		if(loadTask != null) {
			// Once cancelled, the task no longer publishes progress, so no path is added to the
			// cleared adapter after the activity is gone.
			loadTask.cancel(true);
		    loadTask = null;
		}
	}
	
	private void loadPreviews() {
		// The task is created once per activity; loadPreviews is called only from onCreate.
		if(loadTask == null) {
			loadTask = new LoadPreviewTask();
		}
		loadTask.execute();
	}

	class LoadPreviewTask extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String url = wallpaperInfo.getPreviewPath();
			// With no preview path or an undecodable file nothing is published and the gallery
			// stays empty.
			if (url != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(url);
				if (bitmap != null && !bitmap.isRecycled()) {
					previewCache.putBitmap(url, BitmapFactory.decodeFile(url), true);
					publishProgress(url);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Adds the path string to the adapter; the bitmap itself stays in previewCache under
			// that same key.
			if (values[0] != null) {
				adapter.add(values[0]);
			}
		}

	}

}

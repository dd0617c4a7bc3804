/*
 * Hosts the local wallpaper manager screen: a ViewPager of fragments with a tab indicator, a title
 * and a button that opens more wallpapers through LiveSdkHelper. The single LocalWallpaperFragment
 * is both a pager page and a listener registered with LiveSdkHelper at the end of onCreate and
 * removed in onDestroy.
 */
package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher3.changhong.R;

public class WallpaperManagerActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView titleView;
	private LinearLayout moreButton;
	private LocalWallpaperFragment wallpaperListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_wallpaper_manager);
		titleView = (TextView) findViewById(R.id.moudle_wallpapername);

		WallpaperPagerAdapter adapter = new WallpaperPagerAdapter(
				getSupportFragmentManager());
		// Kept in a field so the same instance can be unregistered in onDestroy.
		wallpaperListener = new LocalWallpaperFragment(this);
		adapter.addFragment(wallpaperListener);

		moreButton = (LinearLayout) findViewById(R.id.morewallpaper);
		moreButton.setOnClickListener(this);

		ViewPager pager = (ViewPager) findViewById(R.id.pager_wallpaper);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator_wallpaper);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Every fragment added to the adapter must implement both Refreshable and
				// TitleProvider, or these casts throw ClassCastException on selection; a null
				// title leaves the current heading.
				Refreshable listener = (Refreshable) adapter.getFragments()
						.get(position);
				listener.refresh();
				TitleProvider titleProvider = (TitleProvider) listener;
				if(titleProvider.getTitle() != null){
					titleView.setText(titleProvider.getTitle());
				}
			}
		});
		indicator.setViewPager(pager);
		Intent intent = getIntent();
		String action = intent.getAction();
		// The "com.lqlauncher.LocalWallpaper" action selects page 0 on both indicator and pager;
		// other actions keep the pager's default page.
		if (action != null && action.equals("com.lqlauncher.LocalWallpaper")) {
			indicator.setCurrentItem(0);
			pager.setCurrentItem(0);
		}
		LiveSdkHelper.registerListener(this, wallpaperListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LiveSdkHelper.unregisterListener(this, wallpaperListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.morewallpaper:
			LiveSdkHelper.showFragment(this, 2, 2);
			reloadWallpapers();
			break;
		default:
			break;
		}

	}

	private void reloadWallpapers() {
	}
}

/*
 * Builds a one-page pager holding a LocalThemeFragment, with a TabPageIndicator driving it and a
 * header title that the pages fill in. When a page is selected, its fragment is told to reload and
 * its title replaces the header's.
 */
package com.milarix.launcher.views.configcenter.theme.thememanger;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger.TabPageIndicator;
import com.milarix.launcher3.changhong.R;

/**
 * Local theme manager, the theme twin of WallpaperManagerActivity: one page of local themes under
 * a title, and a button to the SDK's theme store.
 */
public class ThemeManagerActivity extends FragmentActivity implements View.OnClickListener {

	private TextView titleView;
	private LinearLayout moreButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_theme_manager);
		titleView = (TextView) findViewById(R.id.moudle_name);

		final ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager());
		// Fragments are listed in page order, and onPageSelected indexes this list by page
		// position. Any fragment added must implement ThemeUpdateListener and TitleProvider, or
		// the casts throw.
		adapter.addFragment(new LocalThemeFragment(this));

		moreButton = (LinearLayout) findViewById(R.id.more);
		moreButton.setOnClickListener(this);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setOnPageChangeListener(new ThemePageListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each page is a fragment that reloads its themes and names its page.
				ThemeUpdateListener listener = (ThemeUpdateListener) adapter.getFragments().get(position);
				listener.onThemeUpdate();
				String title = ((TitleProvider) listener).getTitle();
				// A null title keeps the previous page's header text.
				if (title != null) {
					titleView.setText(title);
				}
			}
		});
		indicator.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.more) {
			LiveSdkHelper.showFragment(this, 1, 2);
		}
	}
}

/*
 * Backs a fragment pager with an ordered list filled by addFragment. Pages are returned by index,
 * and each tab title comes from the page fragment itself.
 */
package com.milarix.launcher.views.configcenter.theme.thememanger;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.ArrayList;

public class ThemePagerAdapter extends FragmentPagerAdapter implements PageTitleProvider{

	private ArrayList<Fragment> fragments;
	
	public ThemePagerAdapter(FragmentManager fm) {
		super(fm);
		fragments = new ArrayList<Fragment>();
	}
	
	public void addFragment(Fragment fragment){
		fragments.add(fragment);
	}
	
	public ArrayList<Fragment> getFragments(){
		return fragments;
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}


	@Override
	public int getCount() {
		return fragments.size();
	}


	@Override
	public String getPageTitle(int position) {
		// Every added fragment must implement TitleProvider, or this cast throws
		// ClassCastException.
		TitleProvider title = (TitleProvider) fragments.get(position);
		return title.getTitle();
	}
	
	@Override
	public void finishUpdate(View container) {
		super.finishUpdate(container);
	}

}

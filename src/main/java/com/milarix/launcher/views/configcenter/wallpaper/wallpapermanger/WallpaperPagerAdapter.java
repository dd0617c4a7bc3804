/*
 * Backs a ViewPager with an ordered fragment list, where the order of addFragment calls is the
 * page index and getCount is the list size. Titles come from casting each fragment to
 * TitleProvider, so a fragment that does not implement it makes getTitleAt throw
 * ClassCastException. getFragments returns the live list itself, so changing it changes the pages.
 */
package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.ArrayList;

/**
 * 
 * @ClassName: WallpaperPagerAdapter
 * @Description: this PagerAdapter supports fragments
 */
public class WallpaperPagerAdapter extends FragmentPagerAdapter implements PageTitleProvider {
    private ArrayList<Fragment> fragments;
    
    
    public WallpaperPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<Fragment>();
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
    
    public ArrayList<Fragment> getFragments()
    {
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
    public String getTitleAt(int position) {
        // The cast needs every fragment added to implement TitleProvider.
        TitleProvider titleProvider = (TitleProvider) fragments.get(position);
        return titleProvider.getTitle();
    }

    @Override
    public void finishUpdate(View container) {
        super.finishUpdate(container);
    }

}

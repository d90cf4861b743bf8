/*
 * Supplies the pager's five tabs. getItem creates a PageFragment for page position+1 and passes it
 * the static appSections. instantiateItem records each fragment the pager attaches, keyed by
 * position, so returnRegisteredFragment can fetch it. Titles come from a fixed array indexed by
 * position.
 */
package com.talnebex.jewishappstore;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match tabTitles' length, since getPageTitle indexes that array with positions 0 to 4.
     */
    final int PAGE_COUNT = 5;
    private String tabTitles[] = new String[]{"HOME", "ENTERTAINMENT", "KOSHER", "EDUCATION", "TOOLS"};
    private Context context;
     /**
      * Keyed by position. A re-instantiated page overwrites its entry, and no entry is removed
      * here.
      */
     SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    PageFragment fragment;
    /**
     * Static, so one value is shared by every adapter; it stays null unless assigned, and setApps
     * then receives null.
     */
    static List<AppSection> appSections;
    public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public Fragment returnRegisteredFragment(int position){
        return registeredFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 becomes page 1, the HOME tab; position 4 becomes page 5, TOOLS.
        fragment = PageFragment.newInstance(position + 1, context);
        fragment.setApps(appSections);
        Log.d("position", "getItem: " + position);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}

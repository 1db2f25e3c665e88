/*
 * Maps a page index to a fragment class and a title resource, both taken from the arrays passed
 * in. getCount uses only pages, so titles must be at least as long. Fragments are created by class
 * name through Fragment.instantiate, so each page class needs a public no-argument constructor.
 */
package dranoro.com.arenysdemunt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of EventList and ClubList: one tab per fragment class, titled by the string at the same
 * index.
 */
class TabsPagerAdapter extends FragmentPagerAdapter {
    private final FragmentActivity activity;
    private final Class<?>[] pages;
    private final int[] titles;

    TabsPagerAdapter(FragmentActivity activity, Class<?>[] pages, int[] titles) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.pages = pages;
        this.titles = titles;
    }

    // Only called for a page the fragment manager does not already hold.
    @Override
    public Fragment getItem(int position) {
        // The name of the class is passed, so the fragment gets no arguments and must load what it
        // shows by itself.
        return Fragment.instantiate(activity, pages[position].getName());
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Resolved through the activity each time, so titles follow the current locale.
        return activity.getString(titles[position]);
    }
}

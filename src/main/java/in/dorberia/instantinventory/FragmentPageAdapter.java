/*
 * Supplies the two help pages to a tabbed pager.
 */
package in.dorberia.instantinventory;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Help pages in tab order: 0 videos, 1 read me first.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    public FragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Builds a new fragment on each call; the pager calls getItem only for a page it has
            // not created yet.
            return new VideoFragment();
        }
        // Every position other than 0 gets the read-me page, and getCount keeps positions at 0 and
        // 1.
        return new ReadMeFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}

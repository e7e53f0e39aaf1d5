/*
 * Supplies one PageDetailFragment per page of the tab whose id is passed in. The tab is looked up
 * once through the App singleton when the adapter is built. The size of its page list at that
 * moment fixes getCount, and getItem only hands the position and tab id on.
 */
package cz.nordevio.adamviewer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.fragment.PageDetailFragment;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

public class ViewPagerArticlesAdapter extends FragmentPagerAdapter {
    public static final String TAG = ViewPagerArticlesAdapter.class.getSimpleName();

    int tabId;

    List<Page> pageList;

    public ViewPagerArticlesAdapter(FragmentManager fm, int id) {
        super(fm);
        Tab tab = App.getInstance().getMobileApps().getTab(id);
        pageList = tab.getPageList();
        tabId = id;
    }

    @Override
    public Fragment getItem(int position) {
        return PageDetailFragment.newInstanceById(position, tabId, true);
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are built from the position alone, e.g. position 2 gives "size2".
        return "size" + position;
    }
}

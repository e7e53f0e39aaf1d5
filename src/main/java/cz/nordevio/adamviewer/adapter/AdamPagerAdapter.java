/*
 * Builds one page fragment per tab position for a view pager, choosing the fragment class from the
 * tab type at that position. The constructor takes three parallel collections indexed by the same
 * position: page titles, tab types and tab models. The titles decide how many pages exist and what
 * each is labelled. getItem reads the type array and, for chat tabs only, the tab list as well.
 * All of these must line up with the titles or lookups fail.
 */
package cz.nordevio.adamviewer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.ArticleFragment;
import cz.nordevio.adamviewer.fragment.ChatFragment;
import cz.nordevio.adamviewer.fragment.ChatMenuFragment;
import cz.nordevio.adamviewer.fragment.ContactFragment;
import cz.nordevio.adamviewer.fragment.FormFragment;
import cz.nordevio.adamviewer.fragment.HtmlFragment;
import cz.nordevio.adamviewer.fragment.LinkFragment;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;
import cz.nordevio.adamviewer.fragment.OrderFragment;
import cz.nordevio.adamviewer.fragment.PageFragment;
import cz.nordevio.adamviewer.fragment.PhotoFragment;
import cz.nordevio.adamviewer.fragment.RadioFragment;
import cz.nordevio.adamviewer.fragment.ReservationFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.fragment.WebViewFragment;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

public class AdamPagerAdapter extends FragmentPagerAdapter {

    public final static String TAG = AdamPagerAdapter.class.getSimpleName();

    /**
     * Its length is the page count, so mTabTypes needs at least this many entries, and so does
     * tabList wherever a chat tab sits.
     */
    private String[] mTitle;
    private Tab.Type.Name[] mTabTypes;
    List<Tab> tabList;

    public AdamPagerAdapter(FragmentManager fm, String[] title, Tab.Type.Name[] tabTypes, List<Tab> tabList) {
        super(fm);
        this.mTitle = title;
        this.mTabTypes = tabTypes;
        this.tabList = tabList;
    }

    @Override
    public Fragment getItem(int i) {
        // Each branch passes the position i, so the fragment can find its own tab again.
        BaseFragment fragment;

        // A null entry in mTabTypes throws NullPointerException here, because switching on a null
        // enum is not allowed.
        switch (mTabTypes[i]) {
            case contact:
                fragment = ContactFragment.newInstance(i);
                break;
            case html:
                fragment = HtmlFragment.newInstance(i);
                break;
            case order:
                fragment = OrderFragment.newInstance(i);
                break;
            case photo:
                fragment = PhotoFragment.newInstance(i);
                break;
            case webview:
                fragment = WebViewFragment.newInstance(i);
                break;
            case page:
                fragment = PageFragment.newInstance(i);
                break;
            case link:
                fragment = LinkFragment.newInstance(i);
                break;
            case form:
                fragment = FormFragment.newInstance(i);
                break;
            case radio:
                fragment = RadioFragment.newInstance(i);
                break;
            case content:
                fragment = UniFragment.newInstance(i);
                break;
            case menu:
                fragment = NavigationGridMenuFragment.newInstance(i);
                break;
            case reservation:
                fragment = ReservationFragment.newInstance(i);
                break;
            case article:
                fragment = ArticleFragment.newInstance(i);
                break;
            case chat:
                // Chat tabs split on the tab's chat model: tree sections get a menu fragment, and
                // any other chat opens the chat view directly. In both cases the chat object is
                // handed over by a setter right after the fragment is created.
                if (tabList.get(i).getChat().isTreeSection()) {
                    fragment = ChatMenuFragment.newInstance(i);
                    ((ChatMenuFragment) fragment).setChat(tabList.get(i).getChat());
                } else {
                    // Unlike the other branches, the position goes in the last argument, after
                    // three fixed values.
                    fragment = ChatFragment.newInstance(0, -1, -1, i);
                    ((ChatFragment) fragment).setChat(tabList.get(i).getChat());
                }
                break;
            // Any type without its own case falls back to the order fragment rather than leaving
            // fragment unset.
            default:
                fragment = OrderFragment.newInstance(i);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so a type array shorter than the titles throws
        // ArrayIndexOutOfBoundsException in getItem.
        return mTitle.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitle[position];
    }

}

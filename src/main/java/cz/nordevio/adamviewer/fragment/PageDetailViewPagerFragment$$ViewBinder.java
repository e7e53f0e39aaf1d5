/*
 * ButterKnife binder that, when bind runs, looks up the pager and the circle indicator in the
 * inflated view and stores them on the fragment's fields; unbind clears both fields again so the
 * fragment holds no views after its view is destroyed.
 */
package cz.nordevio.adamviewer.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import cz.nordevio.adamviewer.R;

public class PageDetailViewPagerFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.PageDetailViewPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.titles, "field 'titleIndicator'");
    target.titleIndicator = finder.castView(view, R.id.titles, "field 'titleIndicator'");
  }

  @Override public void unbind(T target) {
    target.mPager = null;
    target.titleIndicator = null;
  }
}

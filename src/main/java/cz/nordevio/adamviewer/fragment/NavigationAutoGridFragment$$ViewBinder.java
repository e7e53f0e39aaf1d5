/*
 * Looks up four views by resource id in a source and assigns them to a
 * NavigationAutoGridFragment's fields, casting all but the help view. bind must run before those
 * fields are used; unbind nulls them again.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class NavigationAutoGridFragment$$ViewBinder<T extends NavigationAutoGridFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted string names the field for the lookup's error message when a required view is
    // absent.
    view = finder.findRequiredView(source, R.id.recycle, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycle, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.banner_container, "field 'mBannerContainer'");
    target.mBannerContainer = finder.castView(view, R.id.banner_container, "field 'mBannerContainer'");
    view = finder.findRequiredView(source, R.id.banner, "field 'mBanner'");
    target.mBanner = finder.castView(view, R.id.banner, "field 'mBanner'");
    view = finder.findRequiredView(source, R.id.help_view, "field 'mHelpView'");
    // Kept as a plain View, so no cast is needed.
    target.mHelpView = view;
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mBannerContainer = null;
    target.mBanner = null;
    target.mHelpView = null;
  }
}

/*
 * Finds four views by id in the grid menu fragment's layout and stores them in its fields; unbind
 * later sets the same fields back to null.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.view.HeaderFooterGridView;

public class NavigationGridMenuFragment$$ViewBinder<T extends NavigationGridMenuFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout lacks the id, and the quoted field name only labels
    // that error.
    view = finder.findRequiredView(source, R.id.grid, "field 'grid'");
    target.grid = finder.castView(view, R.id.grid, "field 'grid'");
    view = finder.findRequiredView(source, R.id.banner_container, "field 'bannerContainer'");
    target.bannerContainer = finder.castView(view, R.id.banner_container, "field 'bannerContainer'");
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
    view = finder.findRequiredView(source, R.id.help_view, "field 'mHelpView'");
    // No cast is needed here because the view is stored as a plain View.
    target.mHelpView = view;
  }

  @Override
  public void unbind(T target) {
    // Dropping these references keeps the fragment from holding onto the views of a torn-down
    // layout.
    target.grid = null;
    target.bannerContainer = null;
    target.banner = null;
    target.mHelpView = null;
  }
}

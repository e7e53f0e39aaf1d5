/*
 * Finds six views by id in the list menu fragment's layout (the search widgets, the list and the
 * banner views) and stores them in its fields; unbind nulls the same six fields.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class NavigationListMenuFragment$$ViewBinder<T extends NavigationListMenuFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails at bind time if the layout lacks the id, so every one of these ids must
    // exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    // castView converts the view to the declared field type and reports the quoted field name if
    // the view has a different class.
    target.search = finder.castView(view, R.id.search, "field 'search'");
    view = finder.findRequiredView(source, R.id.search_edit_text, "field 'searchEditText'");
    target.searchEditText = finder.castView(view, R.id.search_edit_text, "field 'searchEditText'");
    view = finder.findRequiredView(source, R.id.close, "field 'closeSearch'");
    target.closeSearch = finder.castView(view, R.id.close, "field 'closeSearch'");
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.banner_container, "field 'bannerContainer'");
    target.bannerContainer = finder.castView(view, R.id.banner_container, "field 'bannerContainer'");
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
  }

  @Override
  public void unbind(T target) {
    // Clearing all six fields lets the fragment outlive its views without keeping them referenced;
    // a later bind fills them again.
    target.search = null;
    target.searchEditText = null;
    target.closeSearch = null;
    target.list = null;
    target.bannerContainer = null;
    target.banner = null;
  }
}

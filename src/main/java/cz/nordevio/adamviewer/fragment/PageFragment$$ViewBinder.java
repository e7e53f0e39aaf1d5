/*
 * ButterKnife binder for PageFragment. bind finds the banner image, the swipe refresh container,
 * the empty-content text, the search field and the search layout in the given source view and
 * assigns them to the fragment's fields. unbind sets all five back to null. Each lookup is
 * required, so a layout missing one of these ids makes bind fail with a message naming the field.
 */
package cz.nordevio.adamviewer.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.view.EditText;

public class PageFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.PageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner, "field 'mBannerView'");
    target.mBannerView = finder.<ImageView>castView(view, R.id.banner, "field 'mBannerView'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.<SwipeRefreshLayout>castView(view, R.id.swipeContainer, "field 'swipeContainer'");
    view = finder.findRequiredView(source, R.id.no_content, "field 'mNoContent'");
    target.mNoContent = finder.<TextView>castView(view, R.id.no_content, "field 'mNoContent'");
    view = finder.findRequiredView(source, R.id.search_edit_text, "field 'searchEt'");
    target.searchEt = finder.<EditText>castView(view, R.id.search_edit_text, "field 'searchEt'");
    view = finder.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
    // searchLayout is stored as a plain View, so no cast is needed.
    target.searchLayout = view;
  }

  @Override public void unbind(T target) {
    target.mBannerView = null;
    target.swipeContainer = null;
    target.mNoContent = null;
    target.searchEt = null;
    target.searchLayout = null;
  }
}

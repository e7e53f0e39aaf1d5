/*
 * Connects the three view fields of an HtmlFragment to views in its inflated layout, and
 * disconnects them later. bind finds each id with findRequiredView, which fails with the given
 * field description if the view is absent. It then casts the view to the field's type.
 */
package cz.nordevio.adamviewer.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class HtmlFragment$$ViewBinder<T extends HtmlFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.content, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.bottomlayout, "field 'bottomlayout'");
    target.bottomlayout = finder.castView(view, R.id.bottomlayout, "field 'bottomlayout'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
  }

  /**
   * Sets the same fields back to null so the fragment keeps no views after its view is gone.
   */
  @Override public void unbind(T target) {
    target.mContentView = null;
    target.bottomlayout = null;
    target.swipeContainer = null;
  }
}

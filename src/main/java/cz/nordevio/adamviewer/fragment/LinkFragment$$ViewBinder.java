/*
 * Binds LinkFragment's webView field to the R.id.webView view in bind, failing if that view is
 * missing, and sets the field back to null in unbind.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class LinkFragment$$ViewBinder<T extends LinkFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}

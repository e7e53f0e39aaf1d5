/*
 * Binds six views of the FormFragment layout to the fragment's package-visible fields and clears
 * them again. bind finds each view by resource id, then castView converts it to the field's
 * declared type; the quoted field name is passed along for error messages. unbind sets the same
 * six fields to null.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class FormFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.FormFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView/castView pair handles one field, and the view variable is reused between
   * pairs. All six ids are required, so the layout passed as source must contain every one of
   * them.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.content, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    view = finder.findRequiredView(source, R.id.afterSendLayout, "field 'afterSendLayout'");
    target.afterSendLayout = finder.castView(view, R.id.afterSendLayout, "field 'afterSendLayout'");
    view = finder.findRequiredView(source, R.id.after_send_button, "field 'afterSendButton'");
    target.afterSendButton = finder.castView(view, R.id.after_send_button, "field 'afterSendButton'");
    view = finder.findRequiredView(source, R.id.title, "field 'formTitle'");
    target.formTitle = finder.castView(view, R.id.title, "field 'formTitle'");
    view = finder.findRequiredView(source, R.id.titleLayout, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.titleLayout, "field 'titleLayout'");
  }

  /**
   * Only references are cleared; the views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.mContentView = null;
    target.webView = null;
    target.afterSendLayout = null;
    target.afterSendButton = null;
    target.formTitle = null;
    target.titleLayout = null;
  }
}

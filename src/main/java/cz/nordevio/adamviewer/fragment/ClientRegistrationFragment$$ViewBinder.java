/*
 * Connects the fields of ClientRegistrationFragment to the views of its inflated layout, and later
 * lets them go. bind looks up each view by resource id and casts it to the field's type. A
 * required view that is missing fails with the quoted field name in the message. unbind sets the
 * same six fields back to null, so bind must run before the fields are read.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class ClientRegistrationFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.ClientRegistrationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.content, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.login_edit, "field 'registrationEdit'");
    target.registrationEdit = finder.castView(view, R.id.login_edit, "field 'registrationEdit'");
    view = finder.findRequiredView(source, R.id.login_password_edit, "field 'passwordEdit'");
    target.passwordEdit = finder.castView(view, R.id.login_password_edit, "field 'passwordEdit'");
    view = finder.findRequiredView(source, R.id.login_confirm, "field 'registrationButton'");
    target.registrationButton = finder.castView(view, R.id.login_confirm, "field 'registrationButton'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    // progressBar is declared as a plain View, so it is assigned without a cast.
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  /**
   * Called from onDestroyView so that the fragment keeps no references to views after its view
   * hierarchy is gone.
   */
  @Override public void unbind(T target) {
    target.mContentView = null;
    target.registrationEdit = null;
    target.passwordEdit = null;
    target.registrationButton = null;
    target.progressBar = null;
    target.title = null;
  }
}

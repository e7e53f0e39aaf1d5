/*
 * Connects the views of the client login layout to the matching fields of a ClientActivity. bind
 * looks up each view by resource id and casts it to the field's type, and unbind clears the same
 * five fields again.
 */
package cz.nordevio.adamviewer.activity;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class ClientActivity$$ViewBinder<T extends cz.nordevio.adamviewer.activity.ClientActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Through ButterKnife's Finder, a missing id makes the lookup fail, and the quoted field
    // description is used in that error message.
    view = finder.findRequiredView(source, R.id.login_edit, "field 'loginEdit'");
    target.loginEdit = finder.castView(view, R.id.login_edit, "field 'loginEdit'");
    view = finder.findRequiredView(source, R.id.login_password_edit, "field 'loginPasswordEdit'");
    target.loginPasswordEdit = finder.castView(view, R.id.login_password_edit, "field 'loginPasswordEdit'");
    view = finder.findRequiredView(source, R.id.login_confirm, "field 'loginButton'");
    target.loginButton = finder.castView(view, R.id.login_confirm, "field 'loginButton'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    // progressBar is declared as a plain View, so it is assigned without the castView step the
    // other fields use.
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.checkbox_autologin, "field 'checkboxAutologin'");
    target.checkboxAutologin = finder.castView(view, R.id.checkbox_autologin, "field 'checkboxAutologin'");
  }

  /**
   * Releases every reference that bind set, so the activity stops holding views from its layout.
   */
  @Override public void unbind(T target) {
    target.loginEdit = null;
    target.loginPasswordEdit = null;
    target.loginButton = null;
    target.progressBar = null;
    target.checkboxAutologin = null;
  }
}

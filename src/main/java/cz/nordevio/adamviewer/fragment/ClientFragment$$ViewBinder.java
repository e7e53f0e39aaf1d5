/*
 * Wires a ClientFragment's login-screen widgets to its fields and later clears them. bind looks up
 * each view by resource id in the source hierarchy, casts it to the field's type and stores it on
 * the target. unbind nulls the same eight fields, so bind must run before those fields are read.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

// Generated code from Butter Knife. Do not modify!
public class ClientFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.ClientFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView reports the quoted field description when an id is missing from source, so
   * every listed id must exist in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_edit, "field 'loginEdit'");
    target.loginEdit = finder.castView(view, R.id.login_edit, "field 'loginEdit'");
    view = finder.findRequiredView(source, R.id.login_password_edit, "field 'loginPasswordEdit'");
    target.loginPasswordEdit = finder.castView(view, R.id.login_password_edit, "field 'loginPasswordEdit'");
    view = finder.findRequiredView(source, R.id.login_confirm, "field 'loginButton'");
    target.loginButton = finder.castView(view, R.id.login_confirm, "field 'loginButton'");
    view = finder.findRequiredView(source, R.id.registrationButton, "field 'registrationButton'");
    target.registrationButton = finder.castView(view, R.id.registrationButton, "field 'registrationButton'");
    view = finder.findRequiredView(source, R.id.passwordResetButton, "field 'passResetButton'");
    target.passResetButton = finder.castView(view, R.id.passwordResetButton, "field 'passResetButton'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    // The progress view is stored without castView, so the progressBar field must accept a plain
    // View.
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.checkbox_autologin, "field 'checkboxAutologin'");
    target.checkboxAutologin = finder.castView(view, R.id.checkbox_autologin, "field 'checkboxAutologin'");
    view = finder.findRequiredView(source, R.id.loginTitle, "field 'loginTitle'");
    target.loginTitle = finder.castView(view, R.id.loginTitle, "field 'loginTitle'");
  }

  /**
   * Clears every field bind set, so the target keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.loginEdit = null;
    target.loginPasswordEdit = null;
    target.loginButton = null;
    target.registrationButton = null;
    target.passResetButton = null;
    target.progressBar = null;
    target.checkboxAutologin = null;
    target.loginTitle = null;
  }
}

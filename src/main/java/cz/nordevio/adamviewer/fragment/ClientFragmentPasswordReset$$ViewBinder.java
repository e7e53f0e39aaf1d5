/*
 * Binds six views from a layout to the matching fields of a ClientFragmentPasswordReset, and
 * clears those fields again. In bind, the Finder looks up each resource id in source, and castView
 * then assigns the view to the field's declared type. In unbind, the same fields are set back to
 * null so the fragment no longer holds the views. Calls are expected to run bind first and unbind
 * later.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class ClientFragmentPasswordReset$$ViewBinder<T extends ClientFragmentPasswordReset> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field in the error reported when the view is missing or
    // cannot be cast.
    view = finder.findRequiredView(source, R.id.login_edit, "field 'loginEdit'");
    target.loginEdit = finder.castView(view, R.id.login_edit, "field 'loginEdit'");
    view = finder.findRequiredView(source, R.id.login_password_edit_cont, "field 'loginPasswordEdit'");
    target.loginPasswordEdit = finder.castView(view, R.id.login_password_edit_cont, "field 'loginPasswordEdit'");
    view = finder.findRequiredView(source, R.id.login_confirm, "field 'loginButton'");
    target.loginButton = finder.castView(view, R.id.login_confirm, "field 'loginButton'");
    view = finder.findRequiredView(source, R.id.registrationButton, "field 'registrationButton'");
    target.registrationButton = finder.castView(view, R.id.registrationButton, "field 'registrationButton'");
    view = finder.findRequiredView(source, R.id.passwordResetButton, "field 'passResetButton'");
    target.passResetButton = finder.castView(view, R.id.passwordResetButton, "field 'passResetButton'");
    view = finder.findRequiredView(source, R.id.loginTitle, "field 'loginTitle'");
    target.loginTitle = finder.castView(view, R.id.loginTitle, "field 'loginTitle'");
  }

  /**
   * Sets exactly the fields that bind filled; a later bind must run before these fields are used
   * again.
   */
  @Override public void unbind(T target) {
    target.loginEdit = null;
    target.loginPasswordEdit = null;
    target.loginButton = null;
    target.registrationButton = null;
    target.passResetButton = null;
    target.loginTitle = null;
  }
}

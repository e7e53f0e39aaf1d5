/*
 * Binds an InfoDialogFragment's image, version text and anywhere_text view from its layout by id,
 * and unbind clears the same three fields.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

// Generated code from Butter Knife. Do not modify!
public class InfoDialogFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.dialog.InfoDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view with id imageView goes into the field splash. The description string names the
    // field, not the id, in any error.
    view = finder.findRequiredView(source, R.id.imageView, "field 'splash'");
    target.splash = finder.castView(view, R.id.imageView, "field 'splash'");
    view = finder.findRequiredView(source, R.id.version, "field 'version'");
    target.version = finder.castView(view, R.id.version, "field 'version'");
    view = finder.findRequiredView(source, R.id.anywhere_text, "field 'anywhere_text'");
    target.anywhere_text = finder.castView(view, R.id.anywhere_text, "field 'anywhere_text'");
  }

  /**
   * Nulls the three fields so the views can be released.
   */
  @Override public void unbind(T target) {
    target.splash = null;
    target.version = null;
    target.anywhere_text = null;
  }
}

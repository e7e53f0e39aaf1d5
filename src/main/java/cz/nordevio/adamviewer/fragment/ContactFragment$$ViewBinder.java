/*
 * Looks up six views of a ContactFragment by resource id and stores them in its fields, then
 * clears them in unbind. bind must run before the fragment reads these fields, and both methods
 * list the same fields, so a new field needs a line in each.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class ContactFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.ContactFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * finder resolves each id against source; every field is found first, then cast to its declared
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup, so a layout without this id fails here, naming the quoted field, instead
    // of leaving a null field.
    view = finder.findRequiredView(source, R.id.contact_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.contact_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.opening_hours_label, "field 'mOpeningHoursLabel'");
    target.mOpeningHoursLabel = finder.castView(view, R.id.opening_hours_label, "field 'mOpeningHoursLabel'");
    view = finder.findRequiredView(source, R.id.opening_hours_container, "field 'hoursContainer'");
    target.hoursContainer = finder.castView(view, R.id.opening_hours_container, "field 'hoursContainer'");
    view = finder.findRequiredView(source, R.id.contact_about_view, "field 'aboutView'");
    target.aboutView = finder.castView(view, R.id.contact_about_view, "field 'aboutView'");
    view = finder.findRequiredView(source, R.id.aboutapp_tv, "field 'aboutappTv'");
    target.aboutappTv = finder.castView(view, R.id.aboutapp_tv, "field 'aboutappTv'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
  }

  /**
   * Afterwards the fields are null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mContainer = null;
    target.mOpeningHoursLabel = null;
    target.hoursContainer = null;
    target.aboutView = null;
    target.aboutappTv = null;
    target.swipeContainer = null;
  }
}

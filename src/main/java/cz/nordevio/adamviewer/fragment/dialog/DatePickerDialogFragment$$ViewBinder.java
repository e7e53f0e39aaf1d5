/*
 * Connects the views of a DatePickerDialogFragment's layout to its fields. bind looks up each of
 * eleven ids in the source and stores the cast view in the matching field. unbind sets the same
 * eleven fields back to null. bind must run after the layout exists, and the fields should not be
 * read after unbind.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

// Generated code from Butter Knife. Do not modify!
public class DatePickerDialogFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.dialog.DatePickerDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field when an id is missing from source, so a
   * layout without any of these ids stops binding at that point. castView then casts to the
   * field's declared type and fails the same way on a mismatch.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_button, "field 'submitButton'");
    target.submitButton = finder.castView(view, R.id.dialog_button, "field 'submitButton'");
    view = finder.findRequiredView(source, R.id.buttonBack, "field 'buttonBack'");
    target.buttonBack = finder.castView(view, R.id.buttonBack, "field 'buttonBack'");
    view = finder.findRequiredView(source, R.id.buttonNext, "field 'buttonNext'");
    target.buttonNext = finder.castView(view, R.id.buttonNext, "field 'buttonNext'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // The seven day labels are bound one at a time in week order from Monday to Sunday, each from
    // its own id.
    view = finder.findRequiredView(source, R.id.day_mon_tv, "field 'day_mon_tv'");
    target.day_mon_tv = finder.castView(view, R.id.day_mon_tv, "field 'day_mon_tv'");
    view = finder.findRequiredView(source, R.id.day_tue_tv, "field 'day_tue_tv'");
    target.day_tue_tv = finder.castView(view, R.id.day_tue_tv, "field 'day_tue_tv'");
    view = finder.findRequiredView(source, R.id.day_wed_tv, "field 'day_wed_tv'");
    target.day_wed_tv = finder.castView(view, R.id.day_wed_tv, "field 'day_wed_tv'");
    view = finder.findRequiredView(source, R.id.day_thu_tv, "field 'day_thu_tv'");
    target.day_thu_tv = finder.castView(view, R.id.day_thu_tv, "field 'day_thu_tv'");
    view = finder.findRequiredView(source, R.id.day_fri_tv, "field 'day_fri_tv'");
    target.day_fri_tv = finder.castView(view, R.id.day_fri_tv, "field 'day_fri_tv'");
    view = finder.findRequiredView(source, R.id.day_sat_tv, "field 'day_sat_tv'");
    target.day_sat_tv = finder.castView(view, R.id.day_sat_tv, "field 'day_sat_tv'");
    view = finder.findRequiredView(source, R.id.day_sun_tv, "field 'day_sun_tv'");
    target.day_sun_tv = finder.castView(view, R.id.day_sun_tv, "field 'day_sun_tv'");
  }

  /**
   * Clears every field that bind set, so the fragment keeps no references to the old views.
   */
  @Override public void unbind(T target) {
    target.submitButton = null;
    target.buttonBack = null;
    target.buttonNext = null;
    target.title = null;
    target.day_mon_tv = null;
    target.day_tue_tv = null;
    target.day_wed_tv = null;
    target.day_thu_tv = null;
    target.day_fri_tv = null;
    target.day_sat_tv = null;
    target.day_sun_tv = null;
  }
}

/*
 * Connects a DateTimeDialogFragment's two titles, date picker, time picker and confirm button to
 * its fields by id, and unbind clears those five fields.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

// Generated code from Butter Knife. Do not modify!
public class DateTimeDialogFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.dialog.DateTimeDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so the layout must contain all five ids. The order of the lookups
   * decides which missing view is reported first.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_time_title, "field 'mTimeTitle'");
    target.mTimeTitle = finder.castView(view, R.id.dialog_time_title, "field 'mTimeTitle'");
    view = finder.findRequiredView(source, R.id.dialog_date_title, "field 'mDateTitle'");
    target.mDateTitle = finder.castView(view, R.id.dialog_date_title, "field 'mDateTitle'");
    view = finder.findRequiredView(source, R.id.dialog_date_picker, "field 'mDatePicker'");
    target.mDatePicker = finder.castView(view, R.id.dialog_date_picker, "field 'mDatePicker'");
    view = finder.findRequiredView(source, R.id.dialog_time_picker, "field 'mTimePicker'");
    target.mTimePicker = finder.castView(view, R.id.dialog_time_picker, "field 'mTimePicker'");
    // This button uses the same dialog_button id as the date picker dialog's submit button. An id
    // only has to be unique within the layout passed as source.
    view = finder.findRequiredView(source, R.id.dialog_button, "field 'mOkButton'");
    target.mOkButton = finder.castView(view, R.id.dialog_button, "field 'mOkButton'");
  }

  @Override public void unbind(T target) {
    target.mTimeTitle = null;
    target.mDateTitle = null;
    target.mDatePicker = null;
    target.mTimePicker = null;
    target.mOkButton = null;
  }
}

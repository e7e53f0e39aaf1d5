/*
 * Fills eight view fields of a PageDetailFragment from its layout, and clears them again. bind
 * looks up each id in the given source through the finder, then casts the found view to the
 * field's type. unbind nulls the same fields so the fragment stops holding views once they are
 * gone. Call bind before the fields are read.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class PageDetailFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.PageDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted string only labels the error raised when this id is missing from source, naming
    // the field it was meant for.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    // castView converts the view to the field's declared type, and throws rather than assigns if
    // the view's class does not match.
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.content, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.layout_add_to_calendar, "field 'layoutAddToCalendar'");
    target.layoutAddToCalendar = finder.castView(view, R.id.layout_add_to_calendar, "field 'layoutAddToCalendar'");
    view = finder.findRequiredView(source, R.id.icon_clock, "field 'iconClock'");
    target.iconClock = finder.castView(view, R.id.icon_clock, "field 'iconClock'");
    view = finder.findRequiredView(source, R.id.text_add_to_calendar, "field 'textAddToCalendar'");
    target.textAddToCalendar = finder.castView(view, R.id.text_add_to_calendar, "field 'textAddToCalendar'");
    view = finder.findRequiredView(source, R.id.date_tv, "field 'dateTv'");
    target.dateTv = finder.castView(view, R.id.date_tv, "field 'dateTv'");
    view = finder.findRequiredView(source, R.id.more_info_tv, "field 'more_info_tv'");
    target.more_info_tv = finder.castView(view, R.id.more_info_tv, "field 'more_info_tv'");
  }

  /**
   * Nulls exactly the eight fields bind assigned. The views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mImage = null;
    target.mContentView = null;
    target.layoutAddToCalendar = null;
    target.iconClock = null;
    target.textAddToCalendar = null;
    target.dateTv = null;
    target.more_info_tv = null;
  }
}

/*
 * Connects the reservation form's layout views to ReservationFragment's fields and later
 * disconnects them. bind looks up each view in source by its resource id, casts it to the type of
 * the matching field and stores it on the target. unbind sets the same fields back to null.
 * ButterKnife runs bind when the fragment is bound to a view and unbind when it is unbound, so the
 * fields hold views only between those two calls.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

/**
 * The type bound T lets the same binder serve ReservationFragment and its subclasses. The fields
 * are written directly, so they must stay non-private and this class must stay in the fragment's
 * package.
 */
public class ReservationFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.ReservationFragment> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup. Assignments happen one after another, so if a
    // later lookup fails, the fields before it are already set.
    View view;
    // findRequiredView throws instead of returning null when the id is absent from source. The
    // quoted text names the field in that error, so a missing view is reported under the Java
    // field name rather than the resource name.
    view = finder.findRequiredView(source, R.id.buttonMinus, "field 'buttonMinus'");
    // castView infers its target type from the field it is assigned to. If the layout puts a
    // different widget class under this id, binding fails here with the field named, rather than
    // failing later at a use site.
    target.buttonMinus = finder.castView(view, R.id.buttonMinus, "field 'buttonMinus'");
    view = finder.findRequiredView(source, R.id.buttonPlus, "field 'buttonPlus'");
    target.buttonPlus = finder.castView(view, R.id.buttonPlus, "field 'buttonPlus'");
    view = finder.findRequiredView(source, R.id.buttonSubmit, "field 'buttonSubmit'");
    target.buttonSubmit = finder.castView(view, R.id.buttonSubmit, "field 'buttonSubmit'");
    view = finder.findRequiredView(source, R.id.editName, "field 'editName'");
    target.editName = finder.castView(view, R.id.editName, "field 'editName'");
    view = finder.findRequiredView(source, R.id.editPhone, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.editPhone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.editEmail, "field 'editEmail'");
    target.editEmail = finder.castView(view, R.id.editEmail, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.editNote, "field 'editNote'");
    target.editNote = finder.castView(view, R.id.editNote, "field 'editNote'");
    // The id and the field are named differently here (textPeopleCount into textPersonCount).
    // Renaming either one means updating both the id and the description string, and the
    // description follows the field.
    view = finder.findRequiredView(source, R.id.textPeopleCount, "field 'textPersonCount'");
    target.textPersonCount = finder.castView(view, R.id.textPeopleCount, "field 'textPersonCount'");
    view = finder.findRequiredView(source, R.id.toggleSmoker, "field 'toggleSmoker'");
    target.toggleSmoker = finder.castView(view, R.id.toggleSmoker, "field 'toggleSmoker'");
    view = finder.findRequiredView(source, R.id.toggleNonSmoker, "field 'toggleNonSmoker'");
    target.toggleNonSmoker = finder.castView(view, R.id.toggleNonSmoker, "field 'toggleNonSmoker'");
    view = finder.findRequiredView(source, R.id.buttonDate, "field 'buttonDate'");
    target.buttonDate = finder.castView(view, R.id.buttonDate, "field 'buttonDate'");
    view = finder.findRequiredView(source, R.id.buttonTime, "field 'buttonTime'");
    target.buttonTime = finder.castView(view, R.id.buttonTime, "field 'buttonTime'");
    view = finder.findRequiredView(source, R.id.textReservationTimeAvailability, "field 'textReservationAvailability'");
    target.textReservationAvailability = finder.castView(view, R.id.textReservationTimeAvailability, "field 'textReservationAvailability'");
    view = finder.findRequiredView(source, R.id.res_smoker_view, "field 'smokerLayout'");
    target.smokerLayout = finder.castView(view, R.id.res_smoker_view, "field 'smokerLayout'");
    view = finder.findRequiredView(source, R.id.res_smoker_view_buttons, "field 'smokerLayoutButtons'");
    target.smokerLayoutButtons = finder.castView(view, R.id.res_smoker_view_buttons, "field 'smokerLayoutButtons'");
    // The id buttonPhoneReservation feeds the field buttonPhone, and icon_phone below feeds
    // imagePhone. Searching for the field name will not find the id.
    view = finder.findRequiredView(source, R.id.buttonPhoneReservation, "field 'buttonPhone'");
    target.buttonPhone = finder.castView(view, R.id.buttonPhoneReservation, "field 'buttonPhone'");
    view = finder.findRequiredView(source, R.id.icon_phone, "field 'imagePhone'");
    target.imagePhone = finder.castView(view, R.id.icon_phone, "field 'imagePhone'");
    view = finder.findRequiredView(source, R.id.buttonNonSmoker, "field 'buttonNonSmoker'");
    target.buttonNonSmoker = finder.castView(view, R.id.buttonNonSmoker, "field 'buttonNonSmoker'");
    view = finder.findRequiredView(source, R.id.buttonSmoker, "field 'buttonSmoker'");
    target.buttonSmoker = finder.castView(view, R.id.buttonSmoker, "field 'buttonSmoker'");
    view = finder.findRequiredView(source, R.id.reservation_by_phone_tv, "field 'reservationByPhoneTv'");
    target.reservationByPhoneTv = finder.castView(view, R.id.reservation_by_phone_tv, "field 'reservationByPhoneTv'");
    view = finder.findRequiredView(source, R.id.reservation_number_reservation_tv, "field 'reservationNumberReservationTv'");
    target.reservationNumberReservationTv = finder.castView(view, R.id.reservation_number_reservation_tv, "field 'reservationNumberReservationTv'");
    view = finder.findRequiredView(source, R.id.reservation_date_tv, "field 'reservationDateTv'");
    target.reservationDateTv = finder.castView(view, R.id.reservation_date_tv, "field 'reservationDateTv'");
    view = finder.findRequiredView(source, R.id.reservation_time_tv, "field 'reservationTimeTv'");
    target.reservationTimeTv = finder.castView(view, R.id.reservation_time_tv, "field 'reservationTimeTv'");
    view = finder.findRequiredView(source, R.id.reservation_name_tv, "field 'reservationNameTv'");
    target.reservationNameTv = finder.castView(view, R.id.reservation_name_tv, "field 'reservationNameTv'");
    view = finder.findRequiredView(source, R.id.reservation_phone_tv, "field 'reservationPhoneTv'");
    target.reservationPhoneTv = finder.castView(view, R.id.reservation_phone_tv, "field 'reservationPhoneTv'");
    view = finder.findRequiredView(source, R.id.reservation_email_tv, "field 'reservationEmailTv'");
    target.reservationEmailTv = finder.castView(view, R.id.reservation_email_tv, "field 'reservationEmailTv'");
    view = finder.findRequiredView(source, R.id.reservation_note_tv, "field 'reservationNoteTv'");
    target.reservationNoteTv = finder.castView(view, R.id.reservation_note_tv, "field 'reservationNoteTv'");
    view = finder.findRequiredView(source, R.id.must_be_fill_message_tv, "field 'mustBeFillMessageTv'");
    target.mustBeFillMessageTv = finder.castView(view, R.id.must_be_fill_message_tv, "field 'mustBeFillMessageTv'");
  }

  /**
   * Clears every field that bind sets, in the same order. Any field added to bind needs a matching
   * line here, or the fragment keeps a reference to the destroyed view tree.
   */
  @Override public void unbind(T target) {
    target.buttonMinus = null;
    target.buttonPlus = null;
    target.buttonSubmit = null;
    target.editName = null;
    target.editPhone = null;
    target.editEmail = null;
    target.editNote = null;
    target.textPersonCount = null;
    target.toggleSmoker = null;
    target.toggleNonSmoker = null;
    target.buttonDate = null;
    target.buttonTime = null;
    target.textReservationAvailability = null;
    target.smokerLayout = null;
    target.smokerLayoutButtons = null;
    target.buttonPhone = null;
    target.imagePhone = null;
    target.buttonNonSmoker = null;
    target.buttonSmoker = null;
    target.reservationByPhoneTv = null;
    target.reservationNumberReservationTv = null;
    target.reservationDateTv = null;
    target.reservationTimeTv = null;
    target.reservationNameTv = null;
    target.reservationPhoneTv = null;
    target.reservationEmailTv = null;
    target.reservationNoteTv = null;
    target.mustBeFillMessageTv = null;
  }
}

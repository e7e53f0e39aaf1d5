/*
 * Shows a restaurant reservation form for one tab and sends the filled-in reservation through
 * AdamClient. onCreateView binds the views, and onViewCreated wires every control to onClick. It
 * then either downloads MobileApps or hands the cached copy to onJsonDownload, which picks the tab
 * and styles the smoker choice. The shared calendar field holds the chosen date (set by
 * onFinishEditDialog) and time (set by the time picker after validateDateTime), and
 * updateDateViews renders it. Submit runs validateForm, builds a ReservationRequest and hides the
 * button until onResponse shows it again and offers a calendar entry.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.dialog.DatePickerDialogFragment;
import cz.nordevio.adamviewer.fragment.dialog.IconPickerDialogFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Reservation;
import cz.nordevio.adamviewer.model.ReservationRequest;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.CustomTimePickerDialog;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.TextViewCustomColor;
import cz.nordevio.adamviewer.view.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Custom fragment to make reservation
 */
public class ReservationFragment extends BaseFragment implements OnJsonDownloadListener, View.OnClickListener, DatePickerDialogFragment.EditNameDialogListener {

	public final static String TAG = ReservationFragment.class.getSimpleName();

    @Bind(R.id.buttonNonSmoker)
    Button buttonNonSmoker;

    @Bind(R.id.buttonSmoker)
    Button buttonSmoker;

    @Bind(R.id.buttonDate)
    DropdownButton buttonDate;

    @Bind(R.id.buttonTime)
    DropdownButton buttonTime;

    @Bind(R.id.editName)
    EditText editName;

    @Bind(R.id.editPhone)
    EditText editPhone;

    @Bind(R.id.editEmail)
    EditText editEmail;

    @Bind(R.id.editNote)
    EditText editNote;

    @Bind(R.id.textReservationTimeAvailability)
    TextView textReservationAvailability;

    @Bind(R.id.buttonSubmit)
    android.widget.Button buttonSubmit;

    @Bind(R.id.icon_phone)
    ImageView imagePhone;

    @Bind(R.id.buttonPhoneReservation)
    LinearLayout buttonPhone;

    @Bind(R.id.reservation_by_phone_tv)
    TextView reservationByPhoneTv;

    @Bind(R.id.res_smoker_view)
    LinearLayout smokerLayout;

    @Bind(R.id.res_smoker_view_buttons)
    LinearLayout smokerLayoutButtons;

    @Bind(R.id.textPeopleCount)
    TextViewCustomColor textPersonCount;

    @Bind(R.id.buttonPlus)
    Button buttonPlus;

    @Bind(R.id.buttonMinus)
    Button buttonMinus;

    @Bind(R.id.toggleSmoker)
    ToggleButton toggleSmoker;

    @Bind(R.id.toggleNonSmoker)
    ToggleButton toggleNonSmoker;

    @Bind(R.id.reservation_number_reservation_tv)
    TextView reservationNumberReservationTv;

    @Bind(R.id.reservation_date_tv)
    TextView reservationDateTv;

    @Bind(R.id.reservation_time_tv)
    TextView reservationTimeTv;

    @Bind(R.id.reservation_email_tv)
    TextView reservationEmailTv;

    @Bind(R.id.reservation_phone_tv)
    TextView reservationPhoneTv;

    @Bind(R.id.reservation_name_tv)
    TextView reservationNameTv;

    @Bind(R.id.reservation_note_tv)
    TextView reservationNoteTv;

    @Bind(R.id.must_be_fill_message_tv)
    TextView mustBeFillMessageTv;

	/**
	 * Set only in onJsonDownload; while it is null the date, time, submit and phone cases of
	 * onClick do nothing.
	 */
	Tab tab;
	boolean isSmoke = false;
	/**
	 * Starts at the moment the fragment is created; its date and time become the reservation date
	 * sent on submit and the event time offered in onResponse.
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * Kept within 1 to 8 by the minus and plus cases of onClick, and sent as the seat count.
	 */
	int personCount = 1;


	/**
	 * Chosen date from the date dialog, starting at now; the time case of onClick reads its
	 * weekday to find the opening hours.
	 */
	Date selectedDate = new Date();

	/**
	 * Creates the fragment with the tab position stored under the "position" argument.
	 */
	public static ReservationFragment newInstance(int position) {
		ReservationFragment f = new ReservationFragment();

		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);

		return f;
	}

	/**
	 * Creates the fragment with the tab id stored under the "tabId" argument instead of a
	 * position.
	 */
	public static ReservationFragment newInstanceById(int tabId) {
		ReservationFragment f = new ReservationFragment();

		Bundle b = new Bundle();
		b.putInt("tabId", tabId);
		f.setArguments(b);

		return f;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_reservation, container, false);
        // The @Bind fields are filled here and stay usable until onDestroyView unbinds them.
        ButterKnife.bind(this, v);

		return v;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound views must not be touched; onResponse checks buttonSubmit for
        // null because the reply can arrive after this.
        ButterKnife.unbind(this);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Null when the app data has not been downloaded yet; the color styling below is then
		// skipped.
		MobileApps mobileApps = App.getInstance().getMobileApps();

        if (mobileApps != null) {
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                buttonPhone.setBackgroundDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonSelector());
            } else {
                buttonPhone.setBackground(App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonSelector());
            }
        }


        textPersonCount.setText(Integer.toString(personCount));

        // setting listeners
        buttonPlus.setOnClickListener(this);
        buttonMinus.setOnClickListener(this);
        toggleSmoker.setOnClickListener(this);
        toggleNonSmoker.setOnClickListener(this);

		// smoker button listeners
        buttonNonSmoker.setOnClickListener(this);
        buttonSmoker.setOnClickListener(this);

        // reservation by phone icon
        if (mobileApps != null) {
            // Tints the phone icon with the schema's primary font color.
            imagePhone.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_phone, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(), false));
        }
        // onJsonDownload later replaces this listener with its own dialer listener.
        buttonPhone.setOnClickListener(this);

		buttonDate.setOnClickListener(this);
		buttonTime.setOnClickListener(this);
		buttonSubmit.setOnClickListener(this);

		// Both branches end in onJsonDownload, either after the asynchronous download or at once
		// with the cached data, so setup follows one path.
		if (mobileApps == null) {
			AdamClient.getInstance().getMobileAppsData(this);
		} else {
			onJsonDownload(mobileApps);
		}

        textReservationAvailability.setVisibility(View.GONE);

        // set language
        setLanguage();

        // update date views
        updateDateViews();

	}

    /**
     * Reads all labels from the vocabulary in preferences; each toggle gets the same text, on-text
     * and off-text so its label does not change with its checked state.
     */
    void setLanguage() {

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        reservationByPhoneTv.setText(vocabulary.get("reservation_by_phone"));
        buttonNonSmoker.setText(vocabulary.get("reservation_non_smoker"));
        buttonSmoker.setText(vocabulary.get("reservation_smoker"));
        toggleNonSmoker.setText(vocabulary.get("reservation_non_smoker"));
        toggleNonSmoker.setTextOn(vocabulary.get("reservation_non_smoker"));
        toggleNonSmoker.setTextOff(vocabulary.get("reservation_non_smoker"));
        toggleSmoker.setText(vocabulary.get("reservation_smoker"));
        toggleSmoker.setTextOn(vocabulary.get("reservation_smoker"));
        toggleSmoker.setTextOff(vocabulary.get("reservation_smoker"));
        reservationNumberReservationTv.setText(vocabulary.get("reservation_people_count"));
        reservationDateTv.setText(vocabulary.get("reservation_date"));
        reservationTimeTv.setText(vocabulary.get("reservation_time"));
        reservationNameTv.setText(vocabulary.get("reservation_name_asterisk"));
        reservationPhoneTv.setText(vocabulary.get("reservation_tel_asterisk"));
        reservationEmailTv.setText(vocabulary.get("reservation_email_asterisk"));
        reservationNoteTv.setText(vocabulary.get("reservation_note"));
        buttonSubmit.setText(vocabulary.get("reservation_send_reservation"));
        mustBeFillMessageTv.setText(vocabulary.get("form_must_be_fill_message"));
    }

    @Override
	public void onJsonDownload(MobileApps mobileApps) {
		// Until this runs, tab is null and the form cannot be used.
		tab = getTab(mobileApps);

		// set smoker buttons style
		if (tab.getReservation().hasSmoker() == false) {

            buttonSmoker.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt());
            buttonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema()
                    .getFontPrimaryInt());

            // initial toggle button set
            //==============================
            buttonNonSmoker.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_off));
            buttonNonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema()
                    .getFontSecondaryInt());

            toggleNonSmoker.setChecked(false);
            toggleSmoker.setChecked(false);

            smokerLayout.setVisibility(View.GONE);
            smokerLayoutButtons.setVisibility(View.GONE);

		} else {

			// initial button set
			//==============================
            buttonSmoker.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_off));
            buttonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema()
                    .getFontSecondaryInt());

            buttonNonSmoker.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt());
            buttonNonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema()
                    .getFontPrimaryInt());

            // initial toggle button set
            //==============================
            toggleNonSmoker.setChecked(true);
            toggleSmoker.setChecked(false);

		}

        // Below API 11 only the plain button row stays visible, otherwise only the toggle row, so
        // at most one smoker control shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            smokerLayout.setVisibility(View.GONE);
        } else {
            smokerLayoutButtons.setVisibility(View.GONE);
        }

		// Replaces the fragment-wide listener set in onViewCreated, so from here the phone button
		// dials the stored number as is, spaces kept, and the buttonPhoneReservation case of
		// onClick no longer handles it.
		buttonPhone.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        Intent callIntent = new Intent(Intent.ACTION_DIAL);
		        callIntent.setData(Uri.parse("tel:" + tab.getReservation().getPhone()));
		        startActivity(callIntent);
		    }
		});

		buttonSubmit.setOnClickListener(this);
	}

	/**
	 * Converts a Calendar DAY_OF_WEEK (Sunday 1 to Saturday 7) to the ISO weekday (Monday 1 to
	 * Sunday 7) used by the list: MONDAY 2 becomes 1 and SUNDAY 1 becomes 0 and then 7. It returns
	 * the first entry with that day, or null if none matches or the list is empty.
	 */
	static Reservation.AvailableDayTime getAvailableDay(List<Reservation.AvailableDayTime> availableDates, int day) {
		day = day - 1; // Calendar day of week starts with Sunday = 1

		if (day == 0) {
			day = 7; // we expect dayOfWeekISO
		}

		for (Reservation.AvailableDayTime date : availableDates) {
			if (date.getDay() == day) {
				return date;
			}
		}

		return null;
	}

	/**
	 * A failed download leaves tab null, so the form stays inert.
	 */
	@Override
	public void onErrorDownload(String msg) {


	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

        case R.id.buttonDate:

            if (tab == null) {
                break;
            }

            // Indexed 0 for Sunday to 6 for Saturday; ISO day 7 moves to 0 and days 1 to 6 keep
            // their index. For entries with days 5 and 7, indexes 5 (Friday) and 0 (Sunday) become
            // true. A day above 7 would throw an index error.
            boolean[] allowedDates = new boolean[7];

            for (final Reservation.AvailableDayTime adt : tab.getReservation().getAvailableDayTimeList()) {


                int day = adt.getDay();
                if (day == 7) {
                    day = 0; // because we start days on sunday (same as Calendar part)
                }

                Log.d("test", "volno:" + adt.getDay() + ">" + adt.getFrom() + " " + adt.getTo());

                allowedDates[day] = true;
            }

            // Gets the allowed weekdays and today as the start date; the choice comes back through
            // onFinishEditDialog on this fragment.
            DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(allowedDates, App.getInstance().getMobileApps(), new Date(), this);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), IconPickerDialogFragment.TAG);
            break;

        case R.id.buttonTime:

            if (tab == null) {
                break;
            }

            // Only the hour part of the matching entry's from and to times is used. If several
            // entries share the weekday, the last one wins; "11:30" to "22:00" gives min 11 and
            // max 22.
            int maxHours = 0;
            int minHours = 0;

            for (final Reservation.AvailableDayTime adt : tab.getReservation().getAvailableDayTimeList()) {
                int day = adt.getDay();
                if (day == 7) {
                    day = 0; // Date.getDay() starts with sunday = 0
                }
                if (day == selectedDate.getDay()) {
                    minHours = Integer.parseInt(adt.getFrom().split(":")[0]);
                    maxHours = Integer.parseInt(adt.getTo().split(":")[0]);
                }
            }

            // Max stays 0 when no entry matches the selected weekday, and a closing hour before
            // the opening hour ("18:00" to "02:00") also falls back to 24.
            if (maxHours == 0 || maxHours < minHours) {
                maxHours = 24;
            }

            TimePickerDialog tpd = new CustomTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                // Only the first onTimeSet call of this dialog instance is applied; later calls
                // are ignored.
                boolean fired = false;

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    if (fired == false) {
                        fired = true;

                        // Checks a copy of the chosen date with the new time first, so a time in
                        // the past leaves calendar unchanged.
                        Calendar newCalendar = Calendar.getInstance();
                        newCalendar.set(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),
                                hourOfDay,
                                minute);

                        if (validateDateTime(newCalendar)) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            updateDateViews();
                        }
                    }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, maxHours, minHours);

            tpd.show();
            break;

        case R.id.buttonSubmit:

            // validateForm stops at the first invalid field and shows its message.
            if (tab != null && validateForm()) {

                // Stays hidden while the request runs, which blocks repeated submissions;
                // onResponse makes it visible again.
                buttonSubmit.setVisibility(View.GONE);

                ReservationRequest request = new ReservationRequest();
                request.setId(tab.getReservation().getId());
                request.setKey(tab.getReservation().getKey());
                request.setName(editName.getText().toString());
                request.setDate(calendar.getTime());
                request.setEmail(editEmail.getText().toString());
                request.setNote(editNote.getText().toString());
                request.setPhone(editPhone.getText().toString());
                request.setSeats(personCount);
                // The toggle's state is kept in sync by the smoker buttons, so it reflects
                // whichever control the user saw.
                request.setSmoker(toggleSmoker.isChecked());

                AdamClient.getInstance().sendReservation(request, this);
            }

            break;

        case R.id.buttonPhoneReservation: // phone to restaurant for reservation
            // Spaces are removed before dialing, so "123 456 789" becomes "tel:123456789".
            if (tab != null && tab.getReservation().getPhone() != null) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + tab.getReservation().getPhone().replace(" ", "")));
                startActivity(intent);
            }
            break;
        case R.id.buttonMinus:
            if (personCount > 1) {
                personCount--;
                textPersonCount.setText(Integer.toString(personCount));
            }
            break;
        case R.id.buttonPlus:
            if (personCount < 8) {
                personCount++;
                textPersonCount.setText(Integer.toString(personCount));
            }
            break;
        // The toggles act as a radio pair: tapping the checked one keeps it checked and the other
        // stays off.
        case R.id.toggleNonSmoker:
            toggleNonSmoker.setChecked(true);
            if (toggleSmoker.isChecked()) {
                toggleSmoker.setChecked(false);
            }
            break;
        case R.id.toggleSmoker:
            toggleSmoker.setChecked(true);
            if (toggleNonSmoker.isChecked()) {
                toggleNonSmoker.setChecked(false);
            }
            break;
        // The selected button gets the primary background and font and the other the switcher_off
        // drawable and secondary font; the toggles are set too, since the request reads
        // toggleSmoker.
        case R.id.buttonNonSmoker:
                buttonSmoker.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_off));
                buttonSmoker.setTextColor(
                        App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt());

                buttonNonSmoker.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt());
                buttonNonSmoker.setTextColor(
                        App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt());

                // toggle buttons
                toggleNonSmoker.setChecked(true);
                toggleSmoker.setChecked(false);
            break;

            case R.id.buttonSmoker:

                buttonSmoker.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt());
                buttonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema()
                        .getFontPrimaryInt());

                buttonNonSmoker.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_off));
                buttonNonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema()
                        .getFontSecondaryInt());

                // toggle buttons
                toggleNonSmoker.setChecked(false);
                toggleSmoker.setChecked(true);
                break;

            default:
                break;

        }
	}

    /**
     * Rejects any moment earlier than now, showing the past-date message and returning false.
     */
    private boolean validateDateTime(Calendar cal) {

        Calendar currCal = Calendar.getInstance();
        if (cal.before(currCal)){
            showAlertCrouton(Vocabulary.getFromPreferences(getActivity()).get("reservation_error_past_date"));
            return false;
        }

        return true;
    }
	
	/**
	 * Checks in order that the name is non-empty, the phone matches Patterns.PHONE and the email
	 * matches Patterns.EMAIL_ADDRESS; the note is optional.
	 */
	private boolean validateForm() {

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

		if (editName.getText().toString().isEmpty()) {
			showAlertCrouton(vocabulary.get("reservation_error_name"));
			return false;
		}
		
		if (Patterns.PHONE.matcher(editPhone.getText().toString()).matches() == false) {
			showAlertCrouton(vocabulary.get("reservation_error_phone"));
			return false;
		}
		
		if (Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches() == false) {
			showAlertCrouton(vocabulary.get("reservation_error_email"));
			return false;
		}

		
		return true;
	}

	@Override
	public void onResponse(AdamResponse result) {
		super.onResponse(result);

        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        // The view may already be unbound when the reply arrives.
        if (buttonSubmit != null) {
            buttonSubmit.setVisibility(View.VISIBLE);
        }

		// The thank-you dialog shows only for a reply without error while the fragment is still
		// attached.
		if (result.hasError() == false && getActivity() != null) {
			new AlertDialog.Builder(getActivity())
			.setTitle(vocabulary.get("reservation_thank_you"))
			.setMessage(tab.getReservation().getSuccessfulMessage())
			.setPositiveButton(vocabulary.get("reservation_add_to_calendar"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Uses calendar as it is when the button is pressed, that is, the reserved
					// date and time.
					addToCalendar(getString(R.string.app_name), vocabulary.get("reservation_calendar_description"), calendar.getTime());
				}
			})
			.setNegativeButton(vocabulary.get("reservation_cancel_add_to_calendar"), null).show();
		}
		
		
		
	}

	/**
	 * Copies only year, month and day into calendar, so a time already picked stays; the date is
	 * also kept for the weekday lookup in the time case.
	 */
	@Override
	public void onFinishEditDialog(Date selectedDate) {

		Calendar picked = Calendar.getInstance();
		picked.setTime(selectedDate);
		calendar.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));

        this.selectedDate = selectedDate;

		updateDateViews();
	}

	void updateDateViews() {
		// Uses the default locale: abbreviated weekday, day and month without leading zeros, and a
		// four-digit year.
		SimpleDateFormat dateformat = new SimpleDateFormat("EEE, d.M.yyyy");
		buttonDate.setText(dateformat.format(calendar.getTime()));

		// 24-hour time with no leading zero on the hour, such as 9:05.
		SimpleDateFormat timeformat = new SimpleDateFormat("H:mm");
		buttonTime.setText(timeformat.format(calendar.getTime()));
	}
}

/*
 * Shows a DatePicker, a TimePicker or both, chosen by two int flags in the arguments, with titles
 * and button text taken from the stored vocabulary. The date picker keeps the date from today
 * onward. On API 11 and later this is done with setMinDate; on older devices the picker is reset
 * to today whenever a past day is chosen. The OK button starts from the current moment, overwrites
 * the date and/or the hour and minute from the visible pickers, and passes the Calendar to the
 * target fragment cast to OrderFragment.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseDialogFragment;
import cz.nordevio.adamviewer.fragment.OrderFragment;
import cz.nordevio.adamviewer.model.Vocabulary;

import java.util.Calendar;

/**
 * Class responsible for showing a Dialog with Date,Time or both pickers.
 * The target fragment is expected to be an OrderFragment.
 */
public class DateTimeDialogFragment extends BaseDialogFragment {

    public static final String TAG = DateTimeDialogFragment.class.getSimpleName();

    @Bind( R.id.dialog_time_picker ) TimePicker mTimePicker;
    @Bind( R.id.dialog_date_picker ) DatePicker mDatePicker;

    @Bind( R.id.dialog_time_title ) TextView mTimeTitle;
    @Bind( R.id.dialog_date_title ) TextView mDateTitle;

    @Bind( R.id.dialog_button ) Button mOkButton;


     /**
     * Returns an instance of DateTimeDialogFragment
     * @param date 1 to show date picker
     * @param time 1 to show time picker
     */
    public static DateTimeDialogFragment newInstance(int date,int time) {
        // A flag of 0 hides that picker. The OK handler reads a picker only when its flag is
        // exactly 1, so any other nonzero value shows the picker but its value is not used.
        DateTimeDialogFragment dialog = new DateTimeDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("time", time);
        bundle.putInt("date", date);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_datetime, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Vocabulary vocab = Vocabulary.getFromPreferences(getActivity());

        //Get args
        final int time = getArguments().getInt("time");
        final int date = getArguments().getInt("date");
        // The current moment. It serves as the minimum date and as the reference in the legacy
        // listener.
        final Calendar cal = Calendar.getInstance();
        //If date picker is reached, then the Date can't be in the past
        final int minYear;
        // These final locals are assigned only in the pre-Honeycomb branch, which is the only
        // place the listener captures them.
        final int minMonth;
        final int minDay;

        //Translate dialog
        mDateTitle.setText(vocab.get("other_dialog_choose_date"));
        mTimeTitle.setText(vocab.get("other_dialog_choose_time"));
        mOkButton.setText(vocab.get("other_dialog_ok"));

        //Check date / time
        if(date == 0){
            mDatePicker.setVisibility(View.GONE);
            mDateTitle.setVisibility(View.GONE);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Sets the minimum one second before now, so the current instant lies inside the
            // allowed range.
            mDatePicker.setMinDate(cal.getTimeInMillis() - 1000L);
        }else{
            minYear = cal.get(Calendar.YEAR);
            minMonth = cal.get(Calendar.MONTH);
            minDay = cal.get(Calendar.DAY_OF_MONTH);
            mDatePicker.init(minYear, minMonth, minDay, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                    Calendar newDate = Calendar.getInstance();
                    // newDate keeps the current time of day. If cal is 10 March 14:00, picking 9
                    // March gives a moment before cal, so the picker is reset to today. Picking 10
                    // March gives a slightly later moment, so that choice is kept.
                    newDate.set(year,month,day);
                    if(cal.after(newDate)){
                        // Passing this re-attaches the same listener, so later changes are still
                        // checked.
                        datePicker.init(minYear, minMonth, minDay, this);
                    }
                }
            });
        }

        if(time == 0){
            mTimePicker.setVisibility(View.GONE);
            mTimeTitle.setVisibility(View.GONE);
        }else{
            // The hour is shown and read in 24-hour form, 0 to 23.
            mTimePicker.setIs24HourView(true);
        }

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh now-Calendar, so any field not set from a picker keeps its current
                // value. For example, a time-only dialog set to 08:30 yields today at 08:30 with
                // the current seconds.
                Calendar cal = Calendar.getInstance();

                if (date == 1) {
                    int day = mDatePicker.getDayOfMonth();
                    int month = mDatePicker.getMonth();
                    int year = mDatePicker.getYear();
                    // The time of day is left untouched; the month is zero-based, as DatePicker
                    // returns it.
                    cal.set(year, month, day);
                }

                if (time == 1) {
                    int hour = mTimePicker.getCurrentHour();
                    int minute = mTimePicker.getCurrentMinute();
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                }
                // The caller must have set an OrderFragment as target. Any other fragment fails
                // this cast, and with no target set, getTargetFragment returns null.
                OrderFragment targetFragment = (OrderFragment) getTargetFragment();
                targetFragment.onDateTimeSet(cal);
                dismiss();
            }
        });

    }

}

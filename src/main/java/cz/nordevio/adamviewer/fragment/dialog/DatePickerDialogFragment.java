/*
 * Shows a month grid of days through a DatePickerAdapter, built from an allowed-dates array, a
 * MobileApps value and an initially selected date. The selected date and the array travel in the
 * arguments bundle, while the MobileApps value goes into a static field. onCreateView inflates and
 * binds the views, and onViewCreated then wires the adapter, the month navigation and the submit
 * button before applying translated labels. On submit, the adapter's selected date is handed to
 * the target fragment, which must implement EditNameDialogListener, and the dialog closes.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.DatePickerAdapter;
import cz.nordevio.adamviewer.base.BaseDialogFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;

import java.util.Date;

public class DatePickerDialogFragment extends BaseDialogFragment {

    public static final String TAG = DatePickerDialogFragment.class.getSimpleName();

    private static final String SELECTED_DATE_KEY = "selectedDate";
    private static final String ALLOWED_DATES_KEY = "allowedDates";

    /**
     * Static, so a single value is shared by every instance. It is set only by the four-argument
     * factory and is not part of the arguments bundle.
     */
    static MobileApps apps;

    @Bind(R.id.dialog_button) Button submitButton;
    @Bind(R.id.buttonBack) Button buttonBack;
    @Bind(R.id.buttonNext) Button buttonNext;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.day_mon_tv) TextView day_mon_tv;
    @Bind(R.id.day_tue_tv) TextView day_tue_tv;
    @Bind(R.id.day_wed_tv) TextView day_wed_tv;
    @Bind(R.id.day_thu_tv) TextView day_thu_tv;
    @Bind(R.id.day_fri_tv) TextView day_fri_tv;
    @Bind(R.id.day_sat_tv) TextView day_sat_tv;
    @Bind(R.id.day_sun_tv) TextView day_sun_tv;


    /**
     * Sets no arguments, yet onViewCreated reads both the allowed-dates and selected-date
     * arguments.
     */
    public static DatePickerDialogFragment newInstance() {
        DatePickerDialogFragment mDatePickerDialogFragment = new DatePickerDialogFragment();

        return mDatePickerDialogFragment;
    }

    /**
     * parentFragment becomes the target with request code 0 and receives the result on submit, so
     * it must implement EditNameDialogListener. Otherwise the cast in the submit handler throws
     * ClassCastException.
     */
    public static DatePickerDialogFragment newInstance(boolean[] allowedDates, MobileApps apps, Date selectedDate, Fragment parentFragment) {
        DatePickerDialogFragment mDatePickerDialogFragment = new DatePickerDialogFragment();
        mDatePickerDialogFragment.apps = apps;
        Bundle args = new Bundle();
        args.putSerializable(SELECTED_DATE_KEY, selectedDate);
        args.putBooleanArray(ALLOWED_DATES_KEY, allowedDates);
        mDatePickerDialogFragment.setArguments(args);
        mDatePickerDialogFragment.setTargetFragment(parentFragment, 0);
        return mDatePickerDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_datepicker, container, false);
        // Fills every @Bind field from the inflated view. These references stay valid until the
        // unbind in onDestroyView.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references so they do not outlive the destroyed view.
        ButterKnife.unbind(this);
    }

    /**
     * Called after onCreateView(); set the language
     */
    void setLanguage() {
        // Needs the bound fields, which is why it runs at the end of onViewCreated. Each label is
        // looked up by key in the stored vocabulary.
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        day_mon_tv.setText(vocabulary.get("other_dialog_mon"));
        day_tue_tv.setText(vocabulary.get("other_dialog_tue"));
        day_wed_tv.setText(vocabulary.get("other_dialog_wed"));
        day_thu_tv.setText(vocabulary.get("other_dialog_thu"));
        day_fri_tv.setText(vocabulary.get("other_dialog_fri"));
        day_sat_tv.setText(vocabulary.get("other_dialog_sat"));
        day_sun_tv.setText(vocabulary.get("other_dialog_sun"));

        submitButton.setText(vocabulary.get("other_dialog_choose"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridView calendar = (GridView) view.findViewById(R.id.days);
        final DatePickerAdapter adapter = new DatePickerAdapter(getActivity());

        //Fitting the proper days in the Calendar
        adapter.setData(getArguments().getBooleanArray(ALLOWED_DATES_KEY), apps, (Date) getArguments().getSerializable(SELECTED_DATE_KEY));
        calendar.setAdapter(adapter);
        // One step forward and one step back, both made before the title is read, so the title
        // reflects the adapter's state after both calls.
        adapter.nextMonth();
        adapter.prevMonth();

        title.setText(adapter.getTitle());

        // go to next month
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is refreshed after each month change so the header matches the grid.
                adapter.nextMonth();
                title.setText(adapter.getTitle());
            }
        });

        // go to previous month
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.prevMonth();
                title.setText(adapter.getTitle());
            }
        });

        // submit
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target set by the four-argument factory is cast here. A target that does not
                // implement the interface fails at this cast.
                EditNameDialogListener listener = (EditNameDialogListener) getTargetFragment();
                // Reads the adapter's selectedDate field directly, whatever the user last picked
                // in the grid.
                listener.onFinishEditDialog(adapter.selectedDate);
                // Close the dialog and return back
                dismiss();
            }
        });

        setLanguage();
    }

    /**
     * Simple Listener to get the date back to the parent fragment
     */
    public interface EditNameDialogListener {
        void onFinishEditDialog(Date date);


    }

}

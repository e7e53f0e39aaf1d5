/*
 * Drives an order form screen. Once the app's MobileApps configuration is available, either cached
 * in App or fetched through AdamClient, it takes the tab's Order and uses its flags to show or
 * hide these sections: amount, delivery date and time, customer data or customer ID, and item text
 * or item list. The date and time pickers edit one shared Calendar, and each proposed value is
 * checked against the current moment before it is kept and written to the two buttons. On submit,
 * validateForm copies the inputs into an OrderRequest and stops at the first invalid field with an
 * alert. The request then goes to AdamClient with this fragment as callback, and onResponse
 * restores the submit button and, on success, offers to add the delivery time to the device
 * calendar.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.OrderDeliveryAdapter;
import cz.nordevio.adamviewer.adapter.OrderItemAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.dialog.DateTimeDialogFragment;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Order;
import cz.nordevio.adamviewer.model.OrderRequest;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.ProgressBar;
import cz.nordevio.adamviewer.view.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A single onClick handles the phone, date, time and submit buttons; setup attaches this fragment
 * as their listener.
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = OrderFragment.class.getSimpleName();


    @Bind(R.id.compulsory_tv)
    TextView compulsoryTv;
    @Bind(R.id.delivery_method_tv)
    TextView delivery_method_tv;
    @Bind(R.id.order_form_tv)
    TextView order_form_tv;
    @Bind(R.id.order_order_title_tv)
    TextView orderOrderTitleTv;
    @Bind(R.id.order_by_phone_tv)
    TextView order_by_phone_tv;



    @Bind(R.id.order_delivery_tv)
    TextView order_delivery_tv;

    @Bind(R.id.order_amount_tv)
    TextView order_amount_tv;
    @Bind(R.id.order_item_text)
    TextView mItemTextView;

    @Bind(R.id.customer_number_tv)
    TextView customerNumberTv;
    @Bind(R.id.note_tv)
    TextView  noteTv;

    @Bind(R.id.buttonPhoneOrder)
    LinearLayout buttonPhone;
    @Bind(R.id.buttonDate)
    DropdownButton buttonDate;
    @Bind(R.id.buttonTime)
    DropdownButton buttonTime;
    @Bind(R.id.emailTv1)
    TextView emailTv1;
    @Bind(R.id.nameTv1)
    TextView nameTv1;
    @Bind(R.id.telTv1)
    TextView telTv1;
    @Bind(R.id.addressTv1)
    TextView order_address_tv;

    @Bind(R.id._order_usr_id_edit)
    EditText mUserIdEdit;
    @Bind(R.id.order_name_edit)
    EditText mNameEdit;
    @Bind(R.id.order_email_edit)
    EditText mEmailEdit;
    @Bind(R.id.order_tel_edit)
    EditText mTelEdit;
    @Bind(R.id.order_address_edit)
    EditText mAddressEdit;
    @Bind(R.id.order_amount_edit)
    EditText mAmountEdit;
    @Bind(R.id.order_item_edit)
    EditText mItemEdit;
    @Bind(R.id.order_note_edit)
    EditText mNoteEdit;

    @Bind(R.id.order_delivery_date_title)
    TextView mDeliveryDateTitle;

    @Bind(R.id.order_item_dropdown)
    Spinner mItemSpinner;
    @Bind(R.id.order_delivery_spinner)
    Spinner mDeliverySpinner;

    @Bind(R.id.order_user_data_view)
    View mUsersDataView;
    @Bind(R.id.order_amount_view)
    View mAmountView;
    @Bind(R.id.order_datetime_view)
    View mDateTimeView;
    @Bind(R.id.order_usr_id_view)
    View mUserIdView;


    @Bind(R.id.buttonSubmit)
    Button mButtonSubmit;

    @Bind(R.id.icon_phone)
    ImageView imagePhone;

    @Bind(R.id.progress)
    ProgressBar progress;

    /**
     * Delivery date and time chosen by the user, starting at the moment the fragment is created.
     * The pickers change it only after validateDateTime accepts the new value, and validateForm
     * and the success dialog read it.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Set in onJsonDownload. While order is null, the phone button does nothing and validateForm
     * returns null, so submit sends nothing.
     */
    Tab tab;
    Order order;

    /**
     * Stores the position under the "position" argument key; fragment arguments are kept when the
     * system recreates the fragment.
     */
    public static OrderFragment newInstance(int position){
        OrderFragment fragment = new OrderFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Alternative factory that stores a tab id under "tabId" instead of a position.
     */
    public static OrderFragment newInstanceById(int tabId){
        OrderFragment fragment = new OrderFragment();
        Bundle b = new Bundle();
        b.putInt("tabId", tabId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_order, container, false);


        // Binding must happen before setup runs in onViewCreated, since setup reads the bound view
        // fields.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields, which is why onResponse checks progress for null
        // when a reply arrives after the view is gone.
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        super.onJsonDownload(apps);
        // tab and order are kept in fields because onClick, validateForm and onResponse read them
        // later.
        tab = getTab(apps);

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());


        if(tab != null){
            order = tab.getOrder();

            if(order != null){

                // getCount works as a flag: 0 hides the amount section, and validateForm demands
                // an amount only when it is 1.
                if(order.getCount() == 0){
                    mAmountView.setVisibility(View.GONE);
                }

                // Example: date 0 and time 0 hides the whole section. Date 1 and time 0 hides only
                // the time button and uses the date-only title. Any nonzero time shows both with
                // the datetime title.
                if((order.getDate() == 0) && (order.getTime() == 0)) {
                    mDateTimeView.setVisibility(View.GONE);
                } else if(order.getTime() == 0){
                    // Hide time picker
                    buttonTime.setVisibility(View.GONE);
                    mDeliveryDateTitle.setText(vocabulary.get("order_delivery_date"));
                } else {
                    // Show both
                    mDeliveryDateTitle.setText(vocabulary.get("order_delivery_datetime"));
                }

                // Authorizace (zadani udaju nebo ID)
                if(order.getAuthorization() == Order.Authorization.form){
                    mUserIdView.setVisibility(View.GONE);
                } else if(order.getAuthorization() == Order.Authorization.id){
                    mUsersDataView.setVisibility(View.GONE);
                }

                if(order.getItemType() == Order.ItemType.select){
                    mItemEdit.setVisibility(View.GONE);
                } else if(order.getItemType() == Order.ItemType.text){
                    mItemSpinner.setVisibility(View.GONE);
                    mItemTextView.setText(order.getItemName());
                }

                // The helpers below set visibility again and can turn sections back to VISIBLE, so
                // their result replaces the hiding done above.
                selectOrderMethod(order);
                showAmount(order.getCount());
                showAuthorizationView(order.getAuthorization());
                showDeliveryMethod(order.getDeliveryMethodList());

                // Writes the starting calendar value onto the date and time buttons.
                updateDates();
            }
        }

    }

    @Override
    public void onErrorDownload(String messageRes) {
        super.onErrorDownload(messageRes);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.buttonPhoneOrder:

                if (order != null) {
                    // Spaces are removed before building the tel: URI; ACTION_DIAL opens the
                    // dialer with the number filled in and does not place the call.
                    Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getPhone().replace(" ", "")));
                    startActivity(phone);
                }

                break;

            case R.id.buttonDate:

                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    // The flag lets the body run at most once per dialog instance, so any further
                    // callback from the same dialog is ignored.
                    boolean fired = false;
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (!fired) {
                            fired = true;
                            // Save datetime
                            Calendar newCalendar = Calendar.getInstance();
                            // The picked date is combined with the hour and minute already in
                            // calendar. Example: calendar at 14:30 and the user picks yesterday,
                            // giving yesterday 14:30, which is in the past and is rejected.
                            // DatePickerDialog months are zero-based like Calendar.MONTH, so no
                            // offset is needed.
                            newCalendar.set(year, monthOfYear, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

                            // On a past moment, validateDateTime shows an alert and calendar keeps
                            // its previous value.
                            if(validateDateTime(newCalendar)) {
                                // Only the date fields are copied, so the hour and minute in
                                // calendar stay unchanged.
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                updateDates();
                            }
                        }
                    }


                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();

                break;

            case R.id.buttonTime:

                // Opens at calendar's current hour and minute in 24-hour mode, set by the final
                // true argument; the same once-only flag guards the callback.
                TimePickerDialog timePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    boolean fired = false;
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (!fired) {
                            fired = true;
                            // Save datetime
                            Calendar newCalendar = Calendar.getInstance();
                            // The picked hour and minute are combined with calendar's date, so
                            // choosing an earlier time today is rejected just like a past date.
                            newCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);

                            if(validateDateTime(newCalendar)) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);

                                updateDates();
                            }
                        }
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePicker.show();

                break;

            case R.id.buttonSubmit:

                // This local order is the OrderRequest and hides the Order field for the rest of
                // the case. A null result means validation failed and an alert was already shown.
                OrderRequest order = validateForm();

                if(order != null){
                    // The submit button stays hidden until onResponse brings it back, so no second
                    // request can be sent while one is pending.
                    progress.setVisibility(View.VISIBLE);
                    mButtonSubmit.setVisibility(View.GONE);
                    AdamClient.getInstance().sendOrder(order,this);
                }

                break;
        }
    }

    @Override
    public void onResponse(AdamResponse result) {
        super.onResponse(result);
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());


        // progress is null after onDestroyView unbinds the views; the button is restored whether
        // or not the reply has an error.
        if (progress != null) {
            progress.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }

        // getActivity() is null once the fragment is detached, so no dialog is built then; an
        // error reply only restores the button.
        if(!result.hasError() && getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(vocabulary.get("other_thank_you"))
                    .setMessage(tab.getOrder().getSuccessfulMessage())
                    .setPositiveButton(vocabulary.get("reservation_add_to_calendar"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The event uses the delivery time held in calendar when the button is
                            // pressed.
                            addToCalendar(getString(R.string.app_name), vocabulary.get("order_calendar_description"), calendar.getTime());
                        }
                    })
                    .setNegativeButton(vocabulary.get("reservation_cancel_add_to_calendar"), null)
                    .show();
        }
    }


    public void orderOnclick(View view){
    }

    /**
     * Opens DateTimeDialogFragment with the order's date and time flags, as an alternative to the
     * separate date and time pickers.
     */
    class DeliveryDateTimeListener implements View.OnClickListener {

        int mDate;
        int mTime;

        public DeliveryDateTimeListener(int date, int time){
            this.mDate = date;
            this.mTime = time;
        }

        @Override
        public void onClick(View v) {
            DateTimeDialogFragment dialog = DateTimeDialogFragment.newInstance(mDate, mTime);
            // Setting this fragment as target with request code 1 lets the dialog reach it;
            // onDateTimeSet accepts a combined Calendar.
            dialog.setTargetFragment(OrderFragment.this, 1);
            dialog.show(getFragmentManager(), DateTimeDialogFragment.TAG);
        }
    }


    /**
     * Styles the phone button, labels and wires the buttons, then fills the form from
     * configuration and finally sets the label texts.
     */
    private void setup(){
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());


        MobileApps mobileApps = App.getInstance().getMobileApps();

        if (mobileApps != null) {
            // setBackground exists only from API 16 (JELLY_BEAN), so older versions use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                buttonPhone.setBackgroundDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonSelector());
            } else {
                buttonPhone.setBackground((App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonSelector()));
            }

            imagePhone.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_phone,App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(),false));
        }
        progress.setVisibility(View.GONE);

        mButtonSubmit.setText(vocabulary.get("order_send"));
        mButtonSubmit.setOnClickListener(this);
        buttonPhone.setOnClickListener(this);
        buttonDate.setOnClickListener(this);
        buttonTime.setOnClickListener(this);

        // With configuration already cached in App, onJsonDownload runs immediately here.
        // Otherwise AdamClient fetches it and calls back on this fragment.
        if(mobileApps == null){
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(mobileApps);
        }

        setLanguage();
    }

    /**
     * Each label comes from the stored Vocabulary by key, so renaming a label means changing its
     * key here.
     */
    private void setLanguage(){
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        order_address_tv.setText(vocabulary.get("order_address"));
        order_form_tv.setText(vocabulary.get("order_order_form"));
        order_amount_tv.setText(vocabulary.get("order_amount"));
        mItemTextView.setText(vocabulary.get("order_chose_item"));

        order_by_phone_tv.setText(vocabulary.get("order_by_phone"));
        order_delivery_tv.setText(vocabulary.get("order_delivery"));
        delivery_method_tv.setText(vocabulary.get("order_delivery_method"));
        orderOrderTitleTv.setText(vocabulary.get("order_order_title"));
        customerNumberTv.setText(vocabulary.get("order_customer_number_asterisk"));
        noteTv.setText(vocabulary.get("order_note"));
        compulsoryTv.setText(vocabulary.get("order_compulsory"));
        nameTv1.setText(vocabulary.get("order_name"));
        telTv1.setText(vocabulary.get("order_phone"));
        order_address_tv.setText(vocabulary.get("order_address"));
        emailTv1.setText(vocabulary.get("order_email"));

    }

    private void selectOrderMethod(Order order){
        Order.ItemType itemType = order.getItemType();

        if(itemType == Order.ItemType.select){
            mItemSpinner.setVisibility(View.VISIBLE);
            mItemEdit.setVisibility(View.GONE);

            // A null list is replaced first, so the size check and the adapter below always get a
            // list.
            if(order.getItemList() == null){
                List<Order.Item> items = new ArrayList<>();
                order.setItemList(items);
            }

            // With an empty list the spinner would have no selected item, and validateForm casts
            // and reads that selection. The placeholder has id 0, so that id is what gets sent.
            if(order.getItemList().size() == 0){
                // Add an empty placeholder item
                Order.Item emptyItem = new Order.Item();
                emptyItem.setId(0);
                emptyItem.setName("");
                emptyItem.setOrderId(0);
                order.getItemList().add(emptyItem);
            }

            OrderItemAdapter adapter = new OrderItemAdapter(getBaseActivity(), order.getItemList(), App.getInstance().getMobileApps().getConfig().getColorSchema());
            mItemSpinner.setAdapter(adapter);

        } else if(itemType == Order.ItemType.text){
            mItemEdit.setVisibility(View.VISIBLE);
            mItemSpinner.setVisibility(View.GONE);
        }
    }

    private void showAmount(int amount){
        if(amount == 0){
            // Hide amount input
            mAmountView.setVisibility(View.GONE);
        } else {
            mAmountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both user views are hidden first, so any value other than form or id leaves both hidden. A
     * null authorization makes the enum switch throw NullPointerException.
     */
    private void showAuthorizationView(Order.Authorization authorization){
        // Hide all views
        mUsersDataView.setVisibility(View.GONE);
        mUserIdView.setVisibility(View.GONE);


        switch(authorization){
            case form:
                mUsersDataView.setVisibility(View.VISIBLE);
                break;

            case id:
                mUserIdView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * validateForm casts the selected spinner item to Order.DeliveryMethod, so the adapter must
     * hold those objects.
     */
    private void showDeliveryMethod(List<Order.DeliveryMethod> deliveryMethodList){
        OrderDeliveryAdapter adapter = new OrderDeliveryAdapter(getBaseActivity(), deliveryMethodList, App.getInstance().getMobileApps().getConfig().getColorSchema());
        mDeliverySpinner.setAdapter(adapter);
    }



    /**
     * The delivery date and time picked in the date and time dialog
     */
    public void onDateTimeSet(Calendar newCalendar){
        if(validateDateTime(newCalendar)) {
            // The passed Calendar object itself becomes the field, so later changes to that object
            // by the caller also change the chosen delivery time.
            calendar = newCalendar;
            updateDates();
        }
    }

    /**
     * Both buttons are written even when the time button is hidden.
     */
    private void updateDates(){
        buttonDate.setText(Utils.getDate(calendar.getTime()));
        buttonTime.setText(Utils.getTime(calendar.getTime()));
    }

    /**
     * Builds the request field by field. The first failed check shows one alert and returns null,
     * so fields after it are not checked.
     */
    private OrderRequest validateForm(){
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        if (order == null) {
            return null;
        }

        OrderRequest request = new OrderRequest();
        request.setId(order.getId());
        request.setKey(order.getKey());
        // The note is optional and is copied as is, including an empty string.
        request.setNote(mNoteEdit.getText().toString());

        // Pocet kusu
        if(order.getCount() == 1){
            if(mAmountEdit.getText().toString().equals("")){
                showAlertCrouton(vocabulary.get("order_error_count"));
                return null;
            }

            // Reached only when the field is not empty; the amount is parsed as a decimal integer.
            request.setCount(Integer.parseInt(mAmountEdit.getText().toString()));
        }

        // Zkontrola vyplneni formulare
        if(order.getAuthorization() == Order.Authorization.form) {

            if(mNameEdit.getText().toString().equals("")) {
                showAlertCrouton(vocabulary.get("order_error_name"));

                return null;
            } else {
                request.setName(mNameEdit.getText().toString());
            }

            // An empty email does not match EMAIL_ADDRESS, so the email is required.
            if(Patterns.EMAIL_ADDRESS.matcher(mEmailEdit.getText().toString()).matches()){
                request.setEmail(mEmailEdit.getText().toString());
                Log.d("test", "request email:" + request.getEmail());
            } else {
                showAlertCrouton(vocabulary.get("reservation_error_email"));
                return null;
            }

            // Like the email, the phone is required, because an empty string does not match PHONE.
            if(Patterns.PHONE.matcher(mTelEdit.getText().toString()).matches()) {
                request.setPhone(mTelEdit.getText().toString());
            } else {
                showAlertCrouton(vocabulary.get("reservation_error_phone"));
                return null;
            }

            if(mAddressEdit.getText().toString().equals("")) {
                showAlertCrouton(vocabulary.get("order_error_address"));

                return null;
            } else {
                request.setAddress(mAddressEdit.getText().toString());
            }
        } else { // Kontrola vyplneni ID zakaznika

            // This branch covers every authorization other than form, including id.
            if(mUserIdEdit.getText().toString().equals("")) {
                showAlertCrouton(vocabulary.get("order_error_user_id"));

                return null;
            } else {
                request.setClientId(mUserIdEdit.getText().toString());
            }
        }

        // Only a date flag of 1 sends the date. The value carries calendar's time of day too,
        // since both are held in one Calendar.
        if(order.getDate() == 1){
            request.setDate(calendar.getTime());
        }

        if(order.getItemType() == Order.ItemType.text){
            Log.d("test", "nazev polozky");
            if(mItemEdit.getText().toString().equals("")) {
                showAlertCrouton(vocabulary.get("order_error_item_name"));

                return null;
            } else {
                request.setItemName(mItemEdit.getText().toString());
            }
        } else {
            Log.d("test", "selector");
            // With a select item type, the spinner always holds at least the placeholder from
            // selectOrderMethod.
            request.setItemId(((Order.Item)mItemSpinner.getSelectedItem()).getId());
        }

        request.setDeliveryId(((Order.DeliveryMethod)mDeliverySpinner.getSelectedItem()).getId());





        return request;
    }

    /**
     * Compares against the moment of the call. Example: at 10:00, 09:59 today is rejected and
     * shows the past-date alert, while 10:00 or later passes.
     */
    private boolean validateDateTime(Calendar cal){
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        boolean valid = true;

        // Check if the chosen date is in the past
        if(cal.before(Calendar.getInstance())){
            showAlertCrouton(vocabulary.get("reservation_error_past_date"));
            valid = false;
        }

        return valid;
    }

}

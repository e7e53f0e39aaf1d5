/*
 * Shows a registration screen whose extra fields come from a form description sent by the server,
 * then submits email, password and those field values and returns to the previous screen. setup
 * fills localized hints, then either fetches the app configuration or passes the copy cached on
 * App straight to onJsonDownload. onJsonDownload styles the title and button, wires the submit
 * click and rebuilds the form fields. The click gathers values through getRequest and sends them
 * on a background Task; a reply without an error reloads the configuration and shows the server
 * message. mRegistrationClicked switches onJsonDownload from rebuilding to finishing, and
 * mRegistrationOK gates registrationDone. onActivityResult stores a photo picked from the gallery
 * or taken with the camera for the selected form item.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFormFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.FormObject;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRegistrationFragment extends BaseFormFragment implements OnJsonDownloadListener, OnRequestListener<JSONObject> {
    public static final String TAG = ClientRegistrationFragment.class.getSimpleName();

    /**
     * These views are set in onCreateView and set back to null in onDestroyView, so they are only
     * usable while the fragment's view exists.
     */
    @Bind(R.id.progress) View progressBar;
    @Bind(R.id.login_edit) EditText registrationEdit;
    @Bind(R.id.login_password_edit) EditText passwordEdit;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.login_confirm) Button registrationButton;
    @Bind(R.id.content) LinearLayout mContentView;

    /**
     * Set on a submit click that passes the checks; from then on onJsonDownload finishes the flow
     * instead of rebuilding the form.
     */
    private boolean mRegistrationClicked = false;
    /**
     * registrationDone does nothing while this is false; the success dialog's OK button and a
     * post-submit onJsonDownload each set it to true after calling registrationDone.
     */
    private boolean mRegistrationOK = false;

    /**
     * Item descriptions of the registration form as last rendered into mContentView.
     */
    private List<Form.Item> formItemList;

    /***
     * Creates initialized fragment instance.
     *
     * @return initialized fragment.
     */
    public static ClientRegistrationFragment newInstance() {
        // No argument Bundle is attached; all data is loaded in setup.
        ClientRegistrationFragment fragment = new ClientRegistrationFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_client_registration, container, false);
        // The fields must be bound before returning, because onViewCreated calls setup, which
        // writes to them right away.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this the bound fields are null, which is why Task.onPostExecute checks getView()
        // before touching the UI.
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after binding, since setup may call onJsonDownload synchronously when the
        // configuration is already cached.
        setup();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void refreshFragmentContent() {
        // Shows the window progress indicator and requests the configuration again; the result
        // comes back through onJsonDownload.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(this);
    }

    @Override
    public void onJsonDownload(final MobileApps apps) {
        // Localized strings are looked up by key from the vocabulary stored in preferences.
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        title.setText(apps.getClient().getRegistrationForm().getName());
        // The colors come from the configuration cached on App, not from the apps argument.
        title.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt());
        registrationButton.setText(vocabulary.get("form_submit"));
        registrationButton.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt());
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both checks only test for empty text. A failed check shows a localized alert
                // through the host activity, which is assumed to be a BaseFragmentActivity.
                if (registrationEdit.getText().toString().length() > 0) {
                    // Hides the soft keyboard as soon as an email is present, even if the password
                    // check then fails.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (passwordEdit.getText().toString().length() > 0) {
                        apps.getClient().getRegistrationForm();
                        // getRequest builds the "i<id>" entries from the rendered fields; parseInt
                        // throws NumberFormatException if the client id is not a decimal integer.
                        FormRequest request = getRequest();
                        request.setId(Integer.parseInt(apps.getClient().getId()));
                        request.setKey(apps.getClient().getKey());
                        HashMap<String, String> params = request.getParams();
                        // Form entries are keyed "i<id>" or "photoi<id>", so the "email" and
                        // "password" keys cannot overwrite them.
                        params.put("email", registrationEdit.getText().toString());
                        params.put("password", passwordEdit.getText().toString());
                        request.setParams(params);
                        // Set before the task starts, so the configuration reload that Task
                        // triggers on success takes the finishing branch below.
                        mRegistrationClicked = true;
                        // A new Task is made for each click, because an AsyncTask instance can be
                        // executed only once.
                        Task task = new Task(request);
                        task.execute();

                    } else {
                        ((BaseFragmentActivity) getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_login_short_password"));
                    }
                } else {
                    ((BaseFragmentActivity) getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_login_name"));
                }
            }
        });
        // The inherited result list, which getRequest walks, is replaced with an empty list on
        // every call, in both branches.
        result = new ArrayList();
        if (!mRegistrationClicked) {
            // Clearing first keeps repeated calls from setup and refreshFragmentContent from
            // stacking duplicate fields.
            mContentView.removeAllViews();

            formItemList = apps.getClient().getRegistrationForm().getItemList();
            for (Form.Item item : formItemList) {
                addFormItem(item, mContentView);
            }
        } else {
            // The reload reply and the OK tap on the success dialog each call registrationDone and
            // then set mRegistrationOK. Whichever of the two happens second finds the flag already
            // true and completes the registration.
            registrationDone();
            mRegistrationOK = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is only logged; the selected item and its preview are left
        // as they were.
        if (resultCode != Activity.RESULT_OK) {
            Log.d("test", ">>error");
        } else {
            Log.d("test", ">>resultCode " + resultCode + " requestCode " + requestCode);
            String picturePath = "";
            Bitmap bitmap;


            if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
                // picked from the gallery
                Uri selectedImage = data.getData();
                // The gallery returns a content Uri; its MediaStore DATA column is queried to get
                // a file path.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                // Helper.shrinkmethod decodes a preview bitmap from the path.
                bitmap = Helper.shrinkmethod(picturePath, 200, 100);
                cursor.close();

                // selectedItem and selectedImageView are inherited. The stored path is what
                // getRequest later sends as the "photoi<id>" entry when it contains .jpg or .png.
                selectedItem.setValue(picturePath);
                selectedImageView.setImageBitmap(bitmap);
            } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
                // taken with the camera into selectedUri
                Uri selectedImage = selectedUri;
                picturePath = selectedImage.getPath();
                ExifInterface ei = null;
                try {
                    // If the EXIF data cannot be read, the method returns, and the item value and
                    // preview stay unchanged.
                    ei = new ExifInterface(picturePath);
                    Log.d("test", "orientation accepted");
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // A missing orientation tag defaults to ORIENTATION_NORMAL, which means no
                // rotation.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                try {
                    // Writes the tags back as read; a failure here is only logged and processing
                    // goes on.
                    ei.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("test", "orientation" + orientation);
                bitmap = Helper.shrinkmethod(picturePath, 100, 100);
                // Only ROTATE_90 and ROTATE_180 rotate the bitmap; any other value, including
                // ROTATE_270, leaves it as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = Utils.convertBitmapToCorrectOrientation(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = Utils.convertBitmapToCorrectOrientation(bitmap, 180);
                        break;
                }

                selectedItem.setValue(picturePath);
                if (selectedImageView != null)
                    selectedImageView.setImageBitmap(bitmap);


                // overwrite the original file with a downscaled, correctly rotated copy
                FileOutputStream fos;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A second, larger decode with 2500 and 2500 gets the same rotation as the
                // preview, so the file written back matches what the user saw.
                Bitmap newBitmap = Helper.shrinkmethod(picturePath, 2500, 2500);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        newBitmap = Utils.convertBitmapToCorrectOrientation(newBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        newBitmap = Utils.convertBitmapToCorrectOrientation(newBitmap, 180);
                        break;
                }
                try {
                    // Overwrites the camera file in place as JPEG at quality 80; any failure is
                    // only logged, and the original file may be left as it was.
                    fos = new FileOutputStream(new File(picturePath));
                    if (fos != null) {
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The preview is made visible after either source, if an image view is selected.
            if (selectedImageView != null) {
                selectedImageView.setVisibility(View.VISIBLE);
            }
            Log.d("test", "picturePath " + picturePath);
        }
    }

    @Override
    public void onErrorDownload(String messageRes) {
    }

    private void setup() {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        registrationEdit.setHint(vocabulary.get("other_login_user_name"));
        passwordEdit.setHint(vocabulary.get("other_login_user_password"));
        if (App.getInstance().getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(App.getInstance().getMobileApps());
        }
    }

    /**
     * A "status" of "ok" stores a User built from user.id and user.access_token, then pops the
     * back stack and removes this fragment. A "status" of "error" shows the parsed error. Any
     * missing key throws JSONException, which is only logged.
     */
    @Override
    public void onRequestSuccess(JSONObject result) {
        try {
            String status = result.getString("status");
            if (status.equals("ok")) {

                JSONObject userObject = result.getJSONObject("user");
                String access_token = userObject.getString("access_token");
                String user_id = userObject.getString("id");
                User user = new User(true, user_id, access_token);
                AppPreferences.setObjectBase64Preferences(getActivity(), AppPreferences.Pref.USER_DATA, user);
                Date today = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(today);
                // The validity end is the current time plus 3 minutes; for example, a call at
                // 10:00 gives 10:03.
                cal.add(Calendar.MINUTE, 3);
                today = cal.getTime();
                user.setValidUntil(today);
                ((MainActivity) getActivity()).hideKeyboard();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
                ft.remove(this).commit();
            }
            if (status.equals("error")) {

                // If the AdamResponse constructor throws, the empty response gets the localized
                // no-internet error instead.
                AdamResponse response = new AdamResponse();
                try {
                    response = new AdamResponse(result);
                } catch (Exception e) {
                    response.setError(Vocabulary.getFromPreferences(getActivity()).get("other_error_no_internet"));
                }
                if (response.hasError())
                    new AlertDialog.Builder(getActivity()).setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_error")).setMessage(response.getError()).setNeutralButton("OK", null).show();


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestError(String error) {
    }

    /**
     * Turns each inherited FormObject into a parameter keyed "i" plus the item id, reading the
     * widget that matches the item's HTML type. Each type check runs on its own, and each cast
     * assumes the widget fits that type; otherwise it throws ClassCastException. The returned map
     * holds only form fields, and the caller adds the credentials.
     */
    private FormRequest getRequest() {
        FormRequest request = new FormRequest();
        HashMap<String, String> params = new HashMap<>();

        for (FormObject o : result) {

            // With nothing checked, the id is -1, findViewById returns null and indexOfChild gives
            // -1, so no entry is added. Otherwise the child index picks the selection at the same
            // position, so buttons must follow selectionList order.
            if (o.getObject() instanceof RadioGroup) {
                RadioGroup rg = (RadioGroup) o.getObject();
                int radioButtonID = rg.getCheckedRadioButtonId();
                View radioButton = rg.findViewById(radioButtonID);
                int idx = rg.indexOfChild(radioButton);
                if (idx != -1)
                    params.put("i" + o.getItem().getId(), o.getItem().getSelectionList().get(idx).getId() + "");
            }
            if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.text)) {
                cz.nordevio.adamviewer.view.EditText et = (cz.nordevio.adamviewer.view.EditText) o.getObject();
                params.put("i" + o.getItem().getId(), et.getText().toString());
            }
            if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.textarea)) {
                cz.nordevio.adamviewer.view.EditText et = (cz.nordevio.adamviewer.view.EditText) o.getObject();
                params.put("i" + o.getItem().getId(), et.getText().toString());
            }
            if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.time)) {
                DropdownButton et = (DropdownButton) o.getObject();
                params.put("i" + o.getItem().getId(), et.getText().toString());
            }
            if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.date)) {
                DropdownButton et = (DropdownButton) o.getObject();
                // Text in dd.MM.yyyy form is sent as yyyy-MM-dd; text that does not parse sends an
                // empty string.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                Date d = new Date();
                try {
                    d = sdf.parse(et.getText().toString());
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    params.put("i" + o.getItem().getId(), sdf2.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                    params.put("i" + o.getItem().getId(), "");
                }

            }
            if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.url)) {
                String text = ((cz.nordevio.adamviewer.view.EditText) o.getObject()).getText().toString();
                if (!((text.length() > 6) && text.substring(0, 7).equals("http://")) && !text.startsWith("https://") && text.length() > 0)
                    text = "http://" + text;
                params.put("i" + o.getItem().getId(), text);
            }
            if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.email)) {
                cz.nordevio.adamviewer.view.EditText et = (cz.nordevio.adamviewer.view.EditText) o.getObject();
                params.put("i" + o.getItem().getId(), et.getText().toString());
            }
            if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.number)) {
                cz.nordevio.adamviewer.view.EditText et = (cz.nordevio.adamviewer.view.EditText) o.getObject();
                params.put("i" + o.getItem().getId(), et.getText().toString());
            }
            if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.select)) {
                Spinner d = (Spinner) o.getObject();
                // The spinner position is used as an index into selectionList; a spinner with two
                // entries at position 1 sends the id of selectionList entry 1.
                params.put("i" + o.getItem().getId(), o.getItem().getSelectionList().get(d.getSelectedItemPosition()).getId() + "");

            }
            if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.photo)) {
                String value = o.getItem().getValue();
                // The check ignores case and looks anywhere in the value, so a path ending in
                // IMG.JPG is sent and a value without .jpg or .png is left out.
                if (value != null && (value.toLowerCase().contains(".jpg") || value.toLowerCase().contains(".png"))) {
                    params.put("photo" + "i" + o.getItem().getId(), value);
                }

            }

        }
        request.setParams(params);
        return request;
    }

    /**
     * Acts only while the fragment is attached and mRegistrationOK is true. It hides loading,
     * saves the typed password and email as the stored PASSWORD and LOGIN, hides the keyboard and
     * goes back. It reads the edit fields, so they must still be bound when this runs.
     */
    private void registrationDone() {
        if (getActivity() != null && mRegistrationOK) {
            ((MainActivity) getActivity()).showLoading(false);
            AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.PASSWORD, passwordEdit.getText().toString());
            AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.LOGIN, registrationEdit.getText().toString());
            ((MainActivity) getActivity()).hideKeyboard();
            ((MainActivity) getActivity()).onBackPressed();
        }
    }

    /**
     * Sends the registration request off the main thread and handles the reply on it.
     */
    private class Task extends AsyncTask<String, Void, String> {
        FormRequest request;

        Task(FormRequest request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Any ParseException or IOException is logged, and an empty string is returned,
                // which then fails JSON parsing in onPostExecute.
                return AdamClient.getInstance().sendRegistrationMultipartRequest(request);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Stops if the view is gone, because the bound fields are null and dialogs need a live
            // activity.
            if (getView() == null) {
                return;
            }
            Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
            JSONObject json = null;
            try {
                // On invalid JSON, including the empty string from a failed send, json stays null.
                // If AdamResponse then throws, the response carries the localized no-internet
                // error.
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdamResponse response = new AdamResponse();
            try {
                response = new AdamResponse(json);
            } catch (Exception e) {
                response.setError(vocabulary.get("other_error_no_internet"));
            }

            // An error that is null or empty counts as success.
            if (response.getError() != null && response.getError().length() > 0) {
                new AlertDialog.Builder(getActivity()).setTitle(vocabulary.get("other_error")).setMessage(response.getError()).setNeutralButton("OK", null).show();
            } else {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showLoading(true);
                    AdamClient.getInstance().getMobileAppsData(ClientRegistrationFragment.this);
                    new AlertDialog.Builder(getActivity()).setMessage(
                            response.getMessage()).setNeutralButton("OK",
                            new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // If the reload has not answered yet, this call does nothing
                                    // and the flag set next lets the later onJsonDownload finish
                                    // instead.
                                    registrationDone();
                                    mRegistrationOK = true;
                                }
                            }).show();
                }
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}

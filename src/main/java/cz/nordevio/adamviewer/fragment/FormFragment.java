/*
 * Shows one downloaded form, builds its input widgets, submits the answers in a background task
 * and then swaps the form for an HTML result page (the "voucher"). On view creation the cached
 * MobileApps data from App is used, or AdamClient is asked to download it with this fragment as
 * listener; onJsonDownload rebuilds the form from it. The submit listener turns the inherited
 * result list into "i"+item id parameters and runs Task, whose onPostExecute decides which page to
 * show. Voucher HTML and a per-form "used" flag are kept in AppPreferences keyed by form id, so
 * the chosen page survives reloads. onActivityResult stores a picked or captured photo path on the
 * inherited selected item.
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
import android.provider.MediaStore;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFormFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.FormObject;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.LinearLayoutCustomColor;
import cz.nordevio.adamviewer.view.ProgressBar;
import cz.nordevio.adamviewer.view.Spinner;
import cz.nordevio.adamviewer.view.TextViewPrimary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FormFragment extends BaseFormFragment implements OnJsonDownloadListener  {

    public static final String TAG = FormFragment.class.getSimpleName();

    /**
     * These fields are filled by the generated binder in onCreateView and set to null in
     * onDestroyView, so they are usable only while the view exists.
     */
    @Bind(R.id.content) LinearLayout mContentView;
    @Bind(R.id.webview) WebView webView;
    @Bind(R.id.afterSendLayout) ViewGroup afterSendLayout;
    @Bind(R.id.after_send_button) Button afterSendButton;
    @Bind(R.id.title) TextViewPrimary formTitle;
    @Bind(R.id.titleLayout) LinearLayoutCustomColor titleLayout;
    /**
     * Both are created in onJsonDownload; the submit listener hides the button and shows the bar,
     * and Task.onPostExecute reverses that.
     */
    ProgressBar progressbar;
    Button button;
    List<Form.Item> formItemList;
    /**
     * Set by getTab in onJsonDownload and read by the submit listener, openVoucher and Task, so
     * none of them may run before the first onJsonDownload.
     */
    Tab tab;

    /**
     * Stores the position under the argument key "position". newInstanceById differs only in using
     * the key "tabId".
     */
    public static FormFragment newInstance(int position) {
        FormFragment fragment = new FormFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static FormFragment newInstanceById(int tabId) {
        FormFragment fragment = new FormFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabId", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form, container, false);
        // Binding must happen here, before onViewCreated, because onJsonDownload writes to the
        // bound views immediately when cached data exists.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null. Task.onPostExecute checks getView() before using
        // any view.
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no cached data this fragment is passed as the OnJsonDownloadListener. Otherwise
        // onJsonDownload is called directly with the cached object.
        if (App.getInstance().getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(App.getInstance().getMobileApps());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void refreshFragmentContent() {
        // Turns on the activity's indeterminate progress indicator; onJsonDownload turns it off
        // once the form has been rebuilt.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(this);
    }

    /** ON JSON DOWNLOAD **/

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        // A fresh list on every build keeps widgets from an earlier build out of the next
        // submission.
        result = new ArrayList<FormObject>();
        this.tab = this.getTab(mobileApps);
        formItemList = tab.getForm().getItemList();

        // Clearing first stops a refresh from stacking a second copy of the form under the first.
        mContentView.removeAllViews();
        setFormId(tab.getForm().getId());

        for (Form.Item item :  formItemList) {
            addFormItem(item, mContentView);
        }

        formTitle.setText(tab.getForm().getName());
        //btn submit
        button = addButton(mContentView);
        button.setText(tab.getForm().getSubmitButton());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when the required-item check fails.
                if (!checkRequiredItems()) return;

                FormRequest request = new FormRequest();
                request.setId(tab.getForm().getId());
                request.setKey(tab.getForm().getKey());

                // Keys are "i" followed by the item id, e.g. item 7 becomes "i7". Each check below
                // runs on its own, with the radio case chosen by widget class and the others by
                // HTML type.
                HashMap<String, String> params = new HashMap<>();
                for (FormObject o : result) {
                    if(o.getObject() instanceof RadioGroup) {
                        RadioGroup rg = (RadioGroup) o.getObject();
                        int selectedRadioId = rg.getCheckedRadioButtonId(); // Get id of selected radio button
                        View selectedRadioButton = rg.findViewById(selectedRadioId);
                        // With no radio checked, getCheckedRadioButtonId gives -1, the lookup
                        // finds no view and indexOfChild returns -1, so no parameter is added.
                        // Otherwise the child index picks the option from the selection list, so
                        // the buttons must be in the same order as that list.
                        int idx = rg.indexOfChild(selectedRadioButton);
                        if(idx!=-1){
                            String valueselected=o.getItem().getSelectionList().get(idx).getId()+"";
                            params.put("i"+o.getItem().getId(),valueselected);
                        }
                    }

                    if(o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.text)){
                        EditText et = (EditText)o.getObject();
                        params.put("i"+o.getItem().getId(),et.getText().toString());
                    }

                    if(o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.textarea)){
                        EditText et = (EditText)o.getObject();
                        params.put("i"+o.getItem().getId(),et.getText().toString());
                    }

                    if(o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.time)){
                        DropdownButton et = (DropdownButton)o.getObject();
                        params.put("i"+o.getItem().getId(),et.getText().toString());
                    }
                    if(o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.date)){
                        DropdownButton et = (DropdownButton)o.getObject();
                        // Converts the displayed "dd.MM.yyyy" text into "yyyy-MM-dd", e.g.
                        // "05.03.2021" becomes "2021-03-05". Text that fails to parse, such as an
                        // empty field, is sent as an empty string.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        Date d = new Date();
                        try {
                            d = sdf.parse(et.getText().toString());
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                            params.put("i"+o.getItem().getId(),sdf2.format(d));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            params.put("i"+o.getItem().getId(),"");
                        }
                    }
                    if(o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.url)){
                        String text = ((EditText)o.getObject()).getText().toString();
                        if(!text.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*")){
                            if(text.length()>0){
                                text="http://"+text;
                            }
                        }
                        params.put("i"+o.getItem().getId(),text);
                    }
                    if(o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.email)){
                        EditText et = (EditText)o.getObject();
                        params.put("i"+o.getItem().getId(),et.getText().toString());
                    }
                    if(o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.number)){
                        EditText et = (EditText)o.getObject();
                        params.put("i"+o.getItem().getId(),et.getText().toString());
                    }
                    if(o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.select)){
                        Spinner d = (Spinner)o.getObject();

                        // The spinner position indexes the item's selection list, and the option's
                        // id, not its label, is sent.
                        String valueselected=o.getItem().getSelectionList().get(d.getSelectedItemPosition()).getId()+"";
                        params.put("i"+o.getItem().getId(),valueselected);
                    }
                    // value holds the file path set in onActivityResult. It is sent under
                    // "photoi"+id, e.g. "photoi7", only when it contains ".jpg" or ".png" in any
                    // letter case.
                    if(o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.photo)){
                        String value=o.getItem().getValue();
                        if(value!=null) {
                            if (value.toLowerCase().contains(".jpg") || value.toLowerCase().contains(".png")) {
                                params.put("photoi"+o.getItem().getId(),value);
                            }
                        }
                    }
                }
                request.setParams(params);
                // Hiding the button while sending stops a second tap from starting another Task;
                // onPostExecute shows it again.
                progressbar.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                Task task = new Task(request);
                task.execute();

            }
        });

        // Appended last, so the bar appears below the submit button that it temporarily replaces.
        progressbar = new ProgressBar(getActivity());
        progressbar.setVisibility(View.GONE);
        mContentView.addView(progressbar);
        getActivity().setProgressBarIndeterminateVisibility(false);

        // A single-response form already marked used shows its only-once text. Otherwise any saved
        // voucher HTML for this form is shown again, so reopening the tab returns to the result
        // page instead of the empty form.
        if (!tab.getForm().isMultiResponse() && AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER_USED,tab.getForm().getId()).equals("true")) {
            openVoucher(tab.getForm().getOnlyOnceText(), tab.getForm().getId());
        } else if (!AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER,tab.getForm().getId()).isEmpty()) {
            openVoucher(AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER,tab.getForm().getId()), tab.getForm().getId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick only logs, and the selected item keeps its previous value.
        if (resultCode != Activity.RESULT_OK) {
            Log.d("test", ">>error");
        } else {
            Log.d("test", ">>resultCode " + resultCode + " requestCode " + requestCode);
            String picturePath = "";
            Bitmap bitmap;
            // Gallery pick: the file path is read from the MediaStore DATA column of the returned
            // URI. A small preview is shown, and the path is stored on the selected item so the
            // submit listener can send it.
            if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
                // image picked from the gallery
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                bitmap = Helper.shrinkmethod(picturePath, 200, 100);
                cursor.close();
                selectedItem.setValue(picturePath);
                selectedImageView.setImageBitmap(bitmap);
            } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
                // photo taken by the camera
                Uri selectedImage = selectedUri;
                picturePath = selectedImage.getPath();
                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(picturePath);
                    Log.d("test", "orientation accepted");
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Missing orientation data defaults to normal, so no rotation is done.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                try {
                    ei.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("test", "orientation" + orientation);

                // preview
                bitmap = Helper.shrinkmethod(picturePath, 100, 100);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = convertBitmapToCorrectOrientation(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = convertBitmapToCorrectOrientation(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = convertBitmapToCorrectOrientation(bitmap, 270);
                        break;
                    default:
                        break;
                }
                selectedItem.setValue(picturePath);
                if (selectedImageView != null) {
                    selectedImageView.setImageBitmap(bitmap);
                }

                // rewrite the file with a downscaled, rotated image for upload
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A larger decode with 2500, 2500 is rotated the same way and written back over
                // the camera file as JPEG quality 80. Bitmap.compress writes no EXIF orientation,
                // so the uploaded file is already upright and is not rotated twice.
                Bitmap newBitmap = Helper.shrinkmethod(picturePath, 2500, 2500);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        newBitmap = convertBitmapToCorrectOrientation(newBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        newBitmap = convertBitmapToCorrectOrientation(newBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        newBitmap = convertBitmapToCorrectOrientation(newBitmap, 270);
                        break;
                    default:
                        break;
                }
                try {
                    FileOutputStream fos = new FileOutputStream(new File(picturePath));
                    if (fos != null) {
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reveals the preview for either source. It runs even when an earlier branch matched
            // neither request code.
            if (selectedImageView != null) {
                selectedImageView.setVisibility(View.VISIBLE);
            }
            Log.d("test", "picturePath " + picturePath);
        }
    }

    @Override
    public void onResponse(AdamResponse response) {
        super.onResponse(response);
        // The base class handles the response; this override adds nothing after its checks.
        if (response.hasError() || getActivity() == null) {
            return;
        }
    }

    @Override
    public void onErrorDownload(String messageRes) {
    }

    /**
     * Replaces the form with a web view that shows the given HTML in a div coloured with the
     * scheme's secondary font colour, on the secondary background. The "use" button asks for
     * confirmation before the voucher is consumed or the form is reopened.
     */
    void openVoucher(final String voucherHtml, final int formId) {
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        titleLayout.setVisibility(View.GONE);

        // This check reads the VOUCHER preference without a form id. The use button is shown only
        // when that value is an empty string.
        if (AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER).equals("")) {
            afterSendButton.setVisibility(View.VISIBLE);
        }

        // A used single-response form never offers the button, even if the check above showed it.
        if (!tab.getForm().isMultiResponse() && AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER_USED, tab.getForm().getId()).equals("true")) {
            afterSendButton.setVisibility(View.GONE);
        }

        webView.loadDataWithBaseURL(null, "<div style='color:"+App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString() +"'>" +voucherHtml + "</div>", "text/html", "utf-8", null);
        webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt());
        afterSendButton.setText(vocabulary.get("form_dialog_use"));
        afterSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Positive on a single-response form stores the "used" flag, swaps the page to
                    // the only-once text and hides the button. On a multi-response form it shows
                    // the form again and clears the stored voucher, so the next load starts on the
                    // form. Negative does nothing.
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            if (!tab.getForm().isMultiResponse()) {
                                AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.VOUCHER_USED, tab.getForm().getId(), "true");
                                webView.loadDataWithBaseURL(null, "<div style='color:"+App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString()+"'>" + tab.getForm().getOnlyOnceText() + "</div>", "text/html", "utf-8", null);
                                afterSendButton.setVisibility(View.GONE);
                            } else {
                                afterSendLayout.setVisibility(View.GONE);
                                mContentView.setVisibility(View.VISIBLE);
                                titleLayout.setVisibility(View.VISIBLE);
                                AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.VOUCHER, formId, "");
                            }
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(vocabulary.get("form_dialog_use_html_message")).setPositiveButton(vocabulary.get("form_dialog_use"), dialogClickListener)
                    .setNegativeButton(vocabulary.get("form_dialog_answer_no"), dialogClickListener).show();
            }
        });

        // The visibility swap happens last, after the page content and the button are set up.
        afterSendLayout.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
    }

    /*** AsyncTask ***/

    class Task extends AsyncTask<String, Void, String> {

        FormRequest request;

        Task(FormRequest request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Returns the server's reply text, or "" after a parse or I/O failure.
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                return AdamClient.getInstance().sendFormMultipartRequest(request);

            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // If the user left while the request was running, the view is gone and all UI updates
            // are skipped.
            if (getView() == null) {
                return;
            }
            progressbar.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            JSONObject json=null;
            // An empty or non-JSON reply fails here and leaves json null.
            try {
                json=new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AdamResponse response=new AdamResponse();

            // Any exception while building the response replaces it with the vocabulary's
            // "other_error_no_internet" message.
            try {
                response = new AdamResponse(json);
            } catch (Exception e) {
                response.setError(Vocabulary.getFromPreferences(getActivity()).get("other_error_no_internet"));
            }

            // Any non-empty error is shown in a dialog, and the filled form is left in place for
            // another try.
            if (response.getError() != null && response.getError().length() > 0) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_error"))
                        .setMessage(response.getError())
                        .setNeutralButton("OK", null).show();
            } else {
                // On success the form's stored input is cleared, then the page is chosen. A used
                // single-response form shows its only-once text. An HTML reply is saved as this
                // form's voucher and shown. Any other reply marks a single-response form used,
                // then shows the server message in a dialog.
                setFormId(tab.getForm().getId());
                clearForm(tab.getForm().getId());

                if (!tab.getForm().isMultiResponse() && AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER_USED, tab.getForm().getId()).equals("true")) {
                    openVoucher(tab.getForm().getOnlyOnceText(), tab.getForm().getId());
                } else if (response.getType() == AdamResponse.Type.html) {
                    AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.VOUCHER, tab.getForm().getId(), response.getHtml());
                    openVoucher(response.getHtml(), tab.getForm().getId());
                } else {

                    if (!tab.getForm().isMultiResponse()) {
                        AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.VOUCHER_USED, tab.getForm().getId(), "true");
                        openVoucher(tab.getForm().getOnlyOnceText(), tab.getForm().getId());
                    }

                    new AlertDialog.Builder(getActivity())
                    .setMessage(response.getMessage())
                    .setNeutralButton("OK", null).show();
                }
            }
        }
    }

}

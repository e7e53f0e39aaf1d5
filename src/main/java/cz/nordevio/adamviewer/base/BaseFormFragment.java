/*
 * Turns the items of a Form into Android views inside a LinearLayout supplied by the child
 * fragment, and pairs each view that holds a value with its item as a FormObject in result. The
 * expected order is setFormId, then addFormItem for each item (and addButton for the send button),
 * then checkRequiredItems before sending and clearForm after it. result is appended to here but
 * never created, so the child must give it a list first. getValue and setValue translate between a
 * view and a String value according to the view's class. FORM_DATA in the app preferences carries
 * the values kept by clearForm to the next getRememberedValue for the same formId.
 */
package cz.nordevio.adamviewer.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.nordevio.adamviewer.BuildConfig;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.FormData;
import cz.nordevio.adamviewer.model.FormObject;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.AdamRadioButton;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment showing a Form: builds a view for each form item and keeps them in result.
 * Values of the items marked "remember" are kept (FORM_DATA) for the next time the form is shown.
 */
public abstract class BaseFormFragment extends BaseFragment {

    // request codes of the photo item's pickers, handled by the children in onActivityResult
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_GALLERY = 3;

    // the item views of the form with their items
    protected List<FormObject> result;

    // photo item being picked: its item, preview and the file the camera writes to
    protected Form.Item selectedItem;
    protected ImageView selectedImageView;
    protected Uri selectedUri;

    /**
     * Key under which remembered values are looked up in FORM_DATA. Set it before addFormItem,
     * otherwise items are matched against form 0.
     */
    private int formId;

    public void setFormId(int formId) {
        this.formId = formId;
    }

    /**
     * Adds the view of the form item to the content view; items asking for a value are added to result
     */
    public void addFormItem(final Form.Item item, LinearLayout contentView) {
        // Items whose type has no HtmlType get no view at all.
        Form.Type.HtmlType type = item.getType().getHtmlType();
        if (type == null) {
            return;
        }
        Context context = getActivity();
        int fontColor = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt();
        // Required items show a trailing star, so "Name" becomes "Name *". Titles and descriptions
        // use the bare label.
        String label = item.isRequired() ? item.getLabel() + " *" : item.getLabel();

        View field;
        switch (type) {
            case title:
            case description:
                TextView textView = new TextView(context);
                textView.setText(item.getLabel());
                textView.setTextColor(fontColor);
                if (type == Form.Type.HtmlType.title) {
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
                // Titles and descriptions return before result.add, so they are never checked,
                // remembered or cleared.
                contentView.addView(textView, getFieldParams());
                return;
            case text:
            case textarea:
            case email:
            case url:
            case number:
                EditText editText = new EditText(context);
                editText.setInputType(getInputType(type));
                if (type == Form.Type.HtmlType.textarea) {
                    editText.setMinLines(3);
                    editText.setGravity(Gravity.TOP | Gravity.START);
                }
                field = editText;
                break;
            case date:
            case time:
                field = createPickerButton(context, type);
                break;
            case select:
                Spinner spinner = new Spinner(context);
                List<String> names = new ArrayList<>();
                // The spinner lists the selections in selectionList order; getValue and setValue
                // rely on that order to turn a position into a selection id and back.
                for (Form.Selection selection : item.getSelectionList()) {
                    names.add(selection.getName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                field = spinner;
                break;
            case radio:
                RadioGroup radioGroup = new RadioGroup(context);
                // Buttons are added in selectionList order and get generated ids. This lets
                // getValue map the checked child's index to a selection, and lets setValue check a
                // child by its id.
                for (Form.Selection selection : item.getSelectionList()) {
                    AdamRadioButton radioButton = new AdamRadioButton(context);
                    radioButton.setId(View.generateViewId());
                    radioButton.setText(selection.getName());
                    radioGroup.addView(radioButton);
                }
                field = radioGroup;
                break;
            case photo:
                // Photo items build their own button and preview and add themselves to result.
                addPhotoItem(item, label, contentView);
                return;
            default:
                // button, unknown: no value to ask for
                return;
        }

        FormObject formObject = new FormObject(field, item);
        // A remembered value is applied before the field is laid out, so the form opens with the
        // value kept by an earlier clearForm.
        String remembered = getRememberedValue(item);
        if (remembered != null) {
            setValue(formObject, remembered);
        }
        addField(item, label, field, fontColor, contentView);
        result.add(formObject);
    }

    /**
     * Adds a full-width button under the form's items
     */
    public Button addButton(LinearLayout contentView) {
        Button button = new Button(getActivity());
        LinearLayout.LayoutParams params = getFieldParams();
        // The extra 16 dp top margin sets the button apart. getFieldParams returns a fresh object,
        // so this change does not touch other fields.
        params.topMargin = getDpSize(16);
        contentView.addView(button, params);
        return button;
    }

    /**
     * Checks that each required item has a value; for the first one without it shows the mandatory fields message
     */
    public boolean checkRequiredItems() {
        // Runs in result order, which is the order the items were added. It stops at the first
        // required item whose value is blank after trimming, so only that label is shown; an empty
        // text and a radio group with nothing checked both count as blank.
        for (FormObject o : result) {
            if (o.getItem().isRequired() && getValue(o).trim().isEmpty()) {
                Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
                new AlertDialog.Builder(getActivity())
                        .setTitle(vocabulary.get("other_dialog_error"))
                        .setMessage(vocabulary.get(Vocabulary.OTHER_MANDATORY_FIELDS_KEY) + "\n" + o.getItem().getLabel())
                        .setNeutralButton("OK", null).show();
                return false;
            }
        }
        return true;
    }

    /**
     * After the form was sent: keeps the values of the items to remember and empties the other items
     */
    public void clearForm(int formId) {
        // Only the id and current value of each remembered item are copied into a new Form with
        // this formId. Every other item is emptied through setValue, which selects the first entry
        // of a spinner and hides a photo preview.
        Form kept = new Form();
        kept.setId(formId);
        List<Form.Item> keptItems = new ArrayList<>();
        for (FormObject o : result) {
            if (o.getItem().isRemember()) {
                Form.Item keptItem = new Form.Item();
                keptItem.setId(o.getItem().getId());
                keptItem.setValue(getValue(o));
                keptItems.add(keptItem);
            } else {
                setValue(o, "");
            }
        }
        kept.setItemList(keptItems);

        // The kept form is added to the stored FormData (or to a new one when none is stored) and
        // written back, so getRememberedValue finds it the next time the form is shown.
        FormData formData = getFormData();
        formData.addForm(kept);
        AppPreferences.setObjectPreferences(getActivity(), AppPreferences.Pref.FORM_DATA, formData);
    }

    protected Bitmap convertBitmapToCorrectOrientation(Bitmap photo, int rotation) {
        return Utils.convertBitmapToCorrectOrientation(photo, rotation);
    }

    /**
     * Value of an item view: the text, the id of the selection chosen, or the photo's path
     */
    private String getValue(FormObject o) {
        Object view = o.getObject();
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof Spinner) {
            int position = ((Spinner) view).getSelectedItemPosition();
            // The position indexes selectionList, and the value is that selection's id as text:
            // position 2 with id 17 gives "17". A negative position (nothing selected) gives an
            // empty string.
            return position < 0 ? "" : String.valueOf(o.getItem().getSelectionList().get(position).getId());
        }
        if (view instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup) view;
            // With no button checked the id is -1, findViewById finds nothing and indexOfChild
            // returns -1, which gives an empty string.
            int index = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
            return index < 0 ? "" : String.valueOf(o.getItem().getSelectionList().get(index).getId());
        }
        // Any other view here is a photo preview, whose value is kept on the item rather than in
        // the view.
        return o.getItem().getValue() == null ? "" : o.getItem().getValue();
    }

    /**
     * Reverse of getValue: getSelectionIndex turns a selection id back into an index. A spinner
     * falls back to its first entry when the id is unknown or empty (-1 becomes 0), while a radio
     * group clears its check.
     */
    private void setValue(FormObject o, String value) {
        Object view = o.getObject();
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        } else if (view instanceof Spinner) {
            ((Spinner) view).setSelection(Math.max(0, getSelectionIndex(o.getItem(), value)));
        } else if (view instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup) view;
            int index = getSelectionIndex(o.getItem(), value);
            if (index < 0) {
                radioGroup.clearCheck();
            } else {
                radioGroup.check(radioGroup.getChildAt(index).getId());
            }
        } else {
            // photo: its preview
            o.getItem().setValue(null);
            ((ImageView) view).setImageDrawable(null);
            ((ImageView) view).setVisibility(View.GONE);
        }
    }

    /**
     * Compares ids as text, so "17" matches a selection with id 17. Returns -1 when nothing
     * matches, which includes an empty string.
     */
    private int getSelectionIndex(Form.Item item, String selectionId) {
        List<Form.Selection> selections = item.getSelectionList();
        for (int i = 0; i < selections.size(); i++) {
            if (String.valueOf(selections.get(i).getId()).equals(selectionId)) {
                return i;
            }
        }
        return -1;
    }

    private FormData getFormData() {
        // When nothing is stored yet, a new FormData with an empty list is used, so addForm and
        // getForm have a list to work on.
        FormData formData = (FormData) AppPreferences.getObjectPreferences(getActivity(), AppPreferences.Pref.FORM_DATA, FormData.class);
        if (formData == null) {
            formData = new FormData();
            formData.setForms(new ArrayList<Form>());
        }
        return formData;
    }

    private String getRememberedValue(Form.Item item) {
        // Only items marked remember get a value. null means nothing was kept for this form or
        // item, and addFormItem then leaves the view as built.
        if (!item.isRemember()) {
            return null;
        }
        Form form = getFormData().getForm(formId);
        if (form == null) {
            return null;
        }
        Form.Item keptItem = form.getItemById(item.getId());
        return keptItem == null ? null : keptItem.getValue();
    }

    private int getInputType(Form.Type.HtmlType type) {
        switch (type) {
            case textarea:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            case email:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case url:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            // The decimal flag makes the keyboard offer a decimal separator as well as digits.
            case number:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Button showing the date (dd.MM.yyyy) or time (HH:mm) picked in its dialog
     */
    private DropdownButton createPickerButton(final Context context, final Form.Type.HtmlType type) {
        final DropdownButton button = new DropdownButton(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Calendar is made on each tap, so the dialog opens on the current date or
                // time, not on the value shown on the button.
                final Calendar calendar = Calendar.getInstance();
                if (type == Form.Type.HtmlType.date) {
                    new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePickerDialog gives a zero-based month, the same as Calendar, so
                            // it is set unchanged. The time of day stays the current one.
                            calendar.set(year, month, dayOfMonth);
                            button.setText(Utils.getDate(calendar.getTime()));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                } else {
                    // The last argument, true, shows a 24-hour clock.
                    new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            button.setText(Utils.getTime(calendar.getTime()));
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                }
            }
        });
        return button;
    }

    /**
     * Photo item: a button offering the camera or the gallery, and the picked photo's preview.
     * The children take the result (REQUEST_CAMERA into selectedUri, REQUEST_GALLERY) in onActivityResult.
     */
    private void addPhotoItem(final Form.Item item, String label, LinearLayout contentView) {
        final ImageView preview = new ImageView(getActivity());
        preview.setAdjustViewBounds(true);
        // The preview stays hidden until the child puts a picked photo into it.
        preview.setVisibility(View.GONE);

        Button button = new Button(getActivity());
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the permission check, so the next result the child receives refers
                // to this item and this preview.
                selectedItem = item;
                selectedImageView = preview;
                // Without the storage permission, the request is sent and the tap ends. The source
                // dialog opens only on a later tap, once the permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
                    return;
                }
                Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
                String[] sources = new String[]{vocabulary.get("form_dialog_from_camera"), vocabulary.get("form_dialog_from_galery")};
                new AlertDialog.Builder(getActivity())
                        .setTitle(item.getLabel())
                        .setItems(sources, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // The file is named by item id, so each photo item uses its
                                    // own file name in external storage.
                                    File file = new File(Environment.getExternalStorageDirectory(), "photo_i" + item.getId() + ".jpg");
                                    Uri outputUri;
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        outputUri = FileProvider.getUriForFile(getActivity(), BuildConfig.APPLICATION_ID + ".provider", file);
                                    } else {
                                        outputUri = Uri.fromFile(file);
                                    }
                                    // the children read the photo's path from selectedUri
                                    selectedUri = Uri.fromFile(file);
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                                    // Lets the camera app write through the content uri.
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                } else {
                                    // The gallery result arrives under REQUEST_GALLERY, with the
                                    // picked image's uri in the returned intent.
                                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                                }
                            }
                        }).show();
            }
        });

        contentView.addView(button, getFieldParams());
        // The preview keeps its own width and is centered instead of stretching across the form.
        LinearLayout.LayoutParams previewParams = getFieldParams();
        previewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        previewParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentView.addView(preview, previewParams);
        // The preview, not the button, is paired with the item, so getValue and setValue treat it
        // as the photo field.
        result.add(new FormObject(preview, item));
    }

    /**
     * Adds the item's view with its label: the label as the hint (display hint), beside (in_line) or above (under) the view
     */
    private void addField(Form.Item item, String label, View field, int fontColor, LinearLayout contentView) {
        // The hint display applies only to text views. Other fields with it fall through to a
        // label above them.
        if (item.getDisplay() == Form.Item.Display.hint && field instanceof TextView) {
            ((TextView) field).setHint(label);
            contentView.addView(field, getFieldParams());
            return;
        }
        TextView labelView = new TextView(getActivity());
        labelView.setText(label);
        labelView.setTextColor(fontColor);
        if (item.getDisplay() == Form.Item.Display.in_line) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Weights 1 and 2 with zero widths give the label a third of the row and the field two
            // thirds.
            row.addView(labelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(field, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            contentView.addView(row, getFieldParams());
        } else {
            contentView.addView(labelView, getFieldParams());
            contentView.addView(field, getFieldParams());
        }
    }

    /**
     * Returns a new object on each call, because addButton and addPhotoItem change the margins or
     * width of what they get. The top and bottom margins are 4 dp.
     */
    private LinearLayout.LayoutParams getFieldParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getDpSize(4);
        params.bottomMargin = getDpSize(4);
        return params;
    }
}

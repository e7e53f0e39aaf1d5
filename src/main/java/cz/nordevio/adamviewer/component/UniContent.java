/*
 * Builds the views of one content page inside a LinearLayout, one row per UniItem of the Uni, and
 * reacts to them: buttons run their Action, images open PhotoActivity, and YouTube items get child
 * YoutubeFragments of the hosting fragment. Form items keep what the user enters in their
 * UniItem.Form model through listeners, not in the views, so removeAllViews followed by
 * addUniItems rebuilds the page without losing input. A photo or sound picked in another activity
 * appears this way: onActivityResult sets pendingItem's value and changed, and
 * refreshViewsAccordingItsUniItems rebuilds the page afterwards. A FORM action gathers the values
 * with getFormResults, checks the required ones and posts them in SendFormTask; onFormResponse
 * then remembers chosen values under tabId, may clear the form and may move to another screen.
 */
package cz.nordevio.adamviewer.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.adapter.MultiselectAdapter;
import cz.nordevio.adamviewer.adapter.PhotoViewPagerAdapter;
import cz.nordevio.adamviewer.adapter.UniPhotoAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.YoutubeFragment;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Uni;
import cz.nordevio.adamviewer.model.UniForm;
import cz.nordevio.adamviewer.model.UniFormData;
import cz.nordevio.adamviewer.model.UniFormResponse;
import cz.nordevio.adamviewer.model.UniFormResultBatch;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.model.UniItem;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.network.Util;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.AdamCheckbox;
import cz.nordevio.adamviewer.view.AdamRadioButton;
import cz.nordevio.adamviewer.view.CustomRatingBar;
import cz.nordevio.adamviewer.view.TextViewCustomColor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a page from the UniItems of a "content" tab: headers, texts, images, buttons, html, youtube
 * and in-page form fields; runs the actions of its buttons and sends its form
 */
public class UniContent {

    public static final String TAG = UniContent.class.getSimpleName();

    /**
     * Request code of the photo and sound pickers; onActivityResult acts only on this code.
     */
    private static final int REQUEST_MEDIA = 4;
    /**
     * Bundle key of the form values saved by onSaveInstanceState.
     */
    private static final String FORM_VALUES_KEY = "uniFormValues";

    private MainActivity activity;
    private LinearLayout content;
    private Uni uni;
    private BaseFragment fragment;
    /**
     * Id of the tab whose page is shown. Remembered form values are stored and looked up under it.
     */
    private int tabId;
    private ColorSchema colorSchema;
    private Vocabulary vocabulary;

    /**
     * form item waiting for a photo or a sound from another activity
     */
    private UniItem pendingItem;
    /**
     * Set when a picked photo or sound changed a form value. refreshViewsAccordingItsUniItems
     * rebuilds the page only while it is true.
     */
    private boolean changed = false;

    public UniContent(MainActivity activity, LinearLayout content, Uni uni, BaseFragment fragment, int tabId, ColorSchema colorSchema) {
        this.activity = activity;
        this.content = content;
        this.uni = uni;
        this.fragment = fragment;
        this.tabId = tabId;
        this.colorSchema = colorSchema;
        this.vocabulary = Vocabulary.getFromPreferences(activity);
    }

    public void setContent(LinearLayout content) {
        this.content = content;
    }

    /**
     * The new tab id is taken first, so later remembering and lookups use it.
     */
    public void removeAllViews(int tabId) {
        this.tabId = tabId;
        // the players of the page, also those kept from an earlier view of it (back from another screen)
        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof YoutubeFragment) {
                transaction.remove(f);
            }
        }
        // Committed at once, before removeAllViews, so no player fragment stays attached to a
        // frame that is leaving the layout. Allowing state loss lets this also run after the state
        // was saved.
        transaction.commitNowAllowingStateLoss();
        content.removeAllViews();
    }

    /**
     * rebuilds the page when its items changed meanwhile (a photo or a sound was taken)
     */
    public void refreshViewsAccordingItsUniItems() {
        if (changed) {
            // Reset before rebuilding, so a second call without a new result does nothing.
            changed = false;
            removeAllViews(tabId);
            addUniItems(uni.getUniItems());
        }
    }

    public void addUniItems(List<UniItem> uniItems) {
        for (UniItem item : uniItems) {
            addUniItem(item);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only stores the picked uri as text in the pending item's model and marks the page
        // changed. No view is touched here, so the new value shows only after
        // refreshViewsAccordingItsUniItems.
        if (requestCode == REQUEST_MEDIA && resultCode == Activity.RESULT_OK && data != null && pendingItem != null) {
            pendingItem.getForm().setValue(data.getDataString());
            changed = true;
        }
    }

    public Bundle onSaveInstanceState(Bundle outState) {
        // The list is copied into an ArrayList, which is Serializable, so it can go into the
        // Bundle.
        outState.putSerializable(FORM_VALUES_KEY, new ArrayList<>(getFormResults().getForms()));
        return outState;
    }

    private void addUniItem(final UniItem item) {
        View view = null;
        switch (item.getType()) {
            case HEADER:
                view = createLabel(item, 20, Typeface.BOLD);
                break;
            case TEXT:
                view = createLabel(item, 15, Typeface.NORMAL);
                break;
            case BUTTON:
                view = createButton(item);
                break;
            case IMAGE:
                // Images go straight into the page without the row built below, so item margin and
                // alignment do not apply to them.
                content.addView(createImages(item));
                return;
            case HTML:
                WebView webView = new WebView(activity);
                webView.setBackgroundColor(Color.TRANSPARENT);
                // With no base url the html is loaded as given and decoded as UTF-8.
                webView.loadDataWithBaseURL(null, text(item), "text/html", "utf-8", null);
                view = webView;
                break;
            case YOUTUBE:
                view = createYoutube(item);
                break;
            case FORM:
                view = createFormField(item);
                break;
            default:
                break;
        }
        // Items without a view, such as hidden form values and unknown types, add nothing.
        if (view == null) {
            return;
        }
        LinearLayout row = new LinearLayout(activity);
        // Without align the row keeps its content on the left. The margin pads both sides fully
        // and top and bottom by half: 12 dp gives 12 dp at the sides and 6 dp above and below
        // (halved after the px conversion).
        row.setGravity(item.getAlign() == null ? Gravity.LEFT : item.getGravity());
        int margin = Utils.dpToPx(item.getMargin());
        row.setPadding(margin, margin / 2, margin, margin / 2);
        if (item.getType() == UniItem.Type.BUTTON) {
            // A weightSum equal to the items per row, with the button weighted 1, makes each
            // button 1/n of the row width; 3 per row gives each button a third.
            row.setWeightSum(item.getNumberItemsInRow());
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            row.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        content.addView(row);
    }

    /**
     * Null text becomes empty, so Html.fromHtml, the WebView and YoutubeFragment never get null.
     */
    private String text(UniItem item) {
        return item.getText() == null ? "" : item.getText();
    }

    private TextView createTextView(CharSequence text, int size) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(colorSchema.getFontSecondaryInt());
        return textView;
    }

    /**
     * header, text and the face of a button: the icon (font awesome) followed by the text
     */
    private LinearLayout createLabel(UniItem item, int size, int style) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(item.getAlign() == null ? Gravity.LEFT | Gravity.CENTER_VERTICAL : item.getGravity());
        // Icon 0 means no icon. The icon character is drawn with the Font Awesome face from the
        // assets and is followed by two spaces before the text.
        if (item.getIcon() != 0) {
            TextView icon = createTextView(AdamUtils.getIcon(item.getIcon()) + "  ", size);
            icon.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome.ttf"));
            layout.addView(icon);
        }
        // The item text is parsed as HTML, so simple markup in it is rendered.
        TextView textView = createTextView(Html.fromHtml(text(item)), size);
        textView.setTypeface(null, style);
        layout.addView(textView);
        return layout;
    }

    private View createButton(final UniItem item) {
        LinearLayout button = createLabel(item, 16, Typeface.NORMAL);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(colorSchema.getBgActionInt());
        // Corners are 8 dp for round edges and 100 dp for a circle, which rounds both ends of a
        // button up to 200 dp tall; other shapes stay square.
        background.setCornerRadius(item.getShape() == UniItem.Shape.ROUND_EDGES ? Utils.dpToPx(8)
                : item.getShape() == UniItem.Shape.CIRCLE ? Utils.dpToPx(100) : 0);
        button.setBackground(background);
        int padding = Utils.dpToPx(10);
        button.setPadding(padding, padding, padding, padding);
        // createLabel adds only TextViews, so each child can take the action font color.
        for (int i = 0; i < button.getChildCount(); i++) {
            ((TextView) button.getChildAt(i)).setTextColor(colorSchema.getFontActionInt());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAction(item.getAction());
            }
        });
        return button;
    }

    /**
     * images: a swipe gallery (swajp) or rows of images; a tap opens them full screen
     */
    private View createImages(final UniItem item) {
        int count = item.getNumberItemsInRow();
        if (item.isSwajp()) {
            ViewPager pager = new ViewPager(activity);
            pager.setAdapter(new PhotoViewPagerAdapter(item, activity, count));
            // The pager is as tall as the screen width divided by count: a 1080 px wide screen
            // with 3 per row gives 360 px. count has to be at least 1 here and in the loop below.
            pager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenDimensions().x / count));
            return pager;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        UniPhotoAdapter adapter = new UniPhotoAdapter(activity, 0, item.getImages(), item);
        LinearLayout row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new row starts every count images, each row with weightSum count, so a short last
            // row keeps images at the same width. 5 images at 2 per row make rows of 2, 2 and 1,
            // and the last image stays half wide.
            if (i % count == 0) {
                row = new LinearLayout(activity);
                row.setWeightSum(count);
                layout.addView(row);
            }
            // A final copy of i for the listener, which opens PhotoActivity on all of the item's
            // images starting at this one.
            final int position = i;
            View view = adapter.getView(i, null, row);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PhotoActivity.class);
                    intent.putExtra(PhotoActivity.IMAGES_KEY, new ArrayList<UniImage>(item.getImages()));
                    intent.putExtra(PhotoActivity.SELECTED_IMAGE_POSITION_KEY, position);
                    activity.startActivity(intent);
                }
            });
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return layout;
    }

    private View createYoutube(UniItem item) {
        FrameLayout frame = new FrameLayout(activity);
        // The frame needs a unique id for the transaction to place the player in it. Its minimum
        // height is 16:9 of the screen width: 1080 × 9 / 16 = 607 px.
        frame.setId(View.generateViewId());
        frame.setMinimumHeight(Utils.getScreenDimensions().x * 9 / 16);
        YoutubeFragment youtubeFragment = YoutubeFragment.newInstance(text(item));
        // The player is a child of the hosting fragment, so removeAllViews finds it in the child
        // fragment manager. commitAllowingStateLoss lets the page be built even after the state
        // was saved.
        fragment.getChildFragmentManager().beginTransaction().add(frame.getId(), youtubeFragment).commitAllowingStateLoss();
        return frame;
    }

    private void startView(String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    private void runAction(UniItem.Action action) {
        String link = action.getLink();
        switch (action.getType()) {
            case URL:
            case FACEBOOK:
            case TWITTER:
                startView(link.startsWith("http://") || link.startsWith("https://") ? link : "http://" + link);
                break;
            case CALL:
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link)));
                break;
            case EMAIL:
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + link)));
                break;
            case SMS:
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + link)));
                break;
            case GPS:
                startView("http://maps.google.com/maps?daddr=" + link);
                break;
            case SKYPE:
                startView("skype:" + link + "?call");
                break;
            case TAB:
                // The link holds the tab id; a link that is not a number makes parseInt throw
                // NumberFormatException.
                activity.showFragment(App.getInstance().getMobileApps().getTab(Integer.parseInt(link)));
                break;
            case CALENDARY:
                fragment.addToCalendar(action.getName(), action.getLocation(), action.getDateFrom());
                break;
            case FORM:
                submitForm(action);
                break;
            default:
                break;
        }
    }

    // ============================================================
    // In-page form
    // ============================================================

    private View createFormField(final UniItem item) {
        UniItem.Form form = item.getForm();
        // A remembered value is used only while the model is empty, so values entered during this
        // visit survive rebuilds of the page.
        if (form.isRemember() && form.getValue() == null) {
            form.setValue(getRememberedValue(item));
        }
        View field;
        switch (form.getType()) {
            case TEXT:
            case TEXT_AREA:
            case EMAIL:
            case LINK:
            case NUMBER:
                field = createEditText(form);
                break;
            case DATE:
            case TIME:
                field = createDateTime(form);
                break;
            case PHOTO:
            case SOUND:
                field = createMediaField(item);
                break;
            case SELECT:
                field = createSelect(form);
                break;
            case RADIO:
                field = createRadio(form);
                break;
            case CHECKBOX:
                field = createCheckboxes(form);
                break;
            case MULTISELECT:
                field = createMultiselect(form);
                break;
            case STARS_RATING_BAR:
                field = createStars(form);
                break;
            case PRODUCTS:
                field = createProducts(form);
                break;
            default:
                // a "form" item is a hidden value, sent with the others
                return null;
        }
        // Required fields get a trailing star. The hint display applies only to edit texts; other
        // fields with it fall back to a label above.
        String label = text(item) + (form.isRequired() ? " *" : "");
        if (form.getDisplay() == UniItem.Form.Display.HINT && field instanceof EditText) {
            ((EditText) field).setHint(label);
            return field;
        }
        // Inline puts the label left of the field, which takes the rest of the row through weight
        // 1. Otherwise the label sits above a full-width field.
        boolean inline = form.getDisplay() == UniItem.Form.Display.INLINE;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(inline ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        layout.addView(createTextView(label, 15));
        layout.addView(field, inline ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * beforeTextChanged and onTextChanged are empty, so the watchers below define only
     * afterTextChanged.
     */
    private abstract static class AfterTextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private EditText createEditText(final UniItem.Form form) {
        EditText editText = new EditText(activity);
        editText.setTextColor(colorSchema.getFontSecondaryInt());
        switch (form.getType()) {
            case TEXT_AREA:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setMinLines(3);
                break;
            case EMAIL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case LINK:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The stored value is shown first and every edit is written back to the model, so a
        // rebuilt page and getFormResults see the current text.
        editText.setText(form.getValue());
        editText.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                form.setValue(s.toString());
            }
        });
        return editText;
    }

    private View createDateTime(final UniItem.Form form) {
        final boolean date = form.getType() == UniItem.Form.Type.DATE;
        final TextView textView = createTextView(form.getValue() != null ? form.getValue()
                : vocabulary.get(date ? "other_dialog_choose_date" : "other_dialog_choose_time"), 15);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current date or time, not on the stored value.
                final Calendar calendar = Calendar.getInstance();
                if (date) {
                    new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            calendar.set(year, month, day);
                            // The picker's month is zero-based like Calendar's. Dates are stored
                            // as yyyy-MM-dd with Locale.US, so the digits stay ASCII whatever the
                            // device language.
                            form.setValue(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
                            textView.setText(form.getValue());
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                } else {
                    new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            // Hours and minutes are zero padded: 9 and 5 give "09:05".
                            form.setValue(String.format(Locale.US, "%02d:%02d", hour, minute));
                            textView.setText(form.getValue());
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                }
            }
        });
        return textView;
    }

    /**
     * photo from the gallery or a recorded sound; the value is the uri of the chosen file
     */
    private View createMediaField(final UniItem item) {
        final boolean photo = item.getForm().getType() == UniItem.Form.Type.PHOTO;
        String value = item.getForm().getValue();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The sound label depends on whether a recording is already stored.
        TextView button = createTextView(photo ? vocabulary.get("form_dialog_from_galery") : vocabulary.get(value == null
                ? Vocabulary.FORM_AUDIO_RECORDING_BEFORE_KEY : Vocabulary.FORM_AUDIO_RECORDING_AFTER_KEY), 15);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pendingItem names the item the returned uri belongs to. The request is started
                // through the fragment, so the result comes back to the fragment's
                // onActivityResult.
                pendingItem = item;
                Intent intent = photo ? new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        : new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                fragment.startActivityForResult(intent, REQUEST_MEDIA);
            }
        });
        layout.addView(button);
        // Only a photo with a stored uri gets a preview; a sound shows just its label.
        if (photo && value != null) {
            ImageView preview = new ImageView(activity);
            preview.setAdjustViewBounds(true);
            preview.setImageURI(Uri.parse(value));
            layout.addView(preview);
        }
        return layout;
    }

    private View createSelect(final UniItem.Form form) {
        final List<UniItem.Form.Selection> selections = form.getSelectionList();
        List<String> texts = new ArrayList<>();
        // The selection whose name matches the stored value is preselected, otherwise the first
        // one. That name is written to the model at once, so an untouched spinner still sends a
        // value; names a, b, c with value "b" preselect index 1.
        int selected = 0;
        for (int i = 0; i < selections.size(); i++) {
            texts.add(selections.get(i).getText());
            if (selections.get(i).getName().equals(form.getValue())) {
                selected = i;
            }
        }
        if (!selections.isEmpty()) {
            form.setValue(selections.get(selected).getName());
        }
        Spinner spinner = new Spinner(activity);
        // The list shows selection texts, while the model keeps selection names.
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, texts));
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                form.setValue(selections.get(position).getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    private View createRadio(final UniItem.Form form) {
        RadioGroup group = new RadioGroup(activity);
        for (final UniItem.Form.Selection selection : form.getSelectionList()) {
            AdamRadioButton radio = new AdamRadioButton(activity);
            radio.setText(selection.getText());
            group.addView(radio);
            // The checked state is set before the listener is attached, so building the page
            // writes nothing to the model. Only a newly checked button writes its name.
            radio.setChecked(selection.getName().equals(form.getValue()));
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        form.setValue(selection.getName());
                    }
                }
            });
        }
        return group;
    }

    /**
     * a checkbox for each selection, or a single one (value "1") when the item has no selections
     */
    private View createCheckboxes(final UniItem.Form form) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (form.getSelectionList().isEmpty()) {
            AdamCheckbox checkbox = new AdamCheckbox(activity);
            // A single checkbox stores "1" when checked and null when not, so an unchecked
            // required one counts as missing.
            checkbox.setChecked("1".equals(form.getValue()));
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    form.setValue(isChecked ? "1" : null);
                }
            });
            layout.addView(checkbox);
        }
        for (final UniItem.Form.Selection selection : form.getSelectionList()) {
            AdamCheckbox checkbox = new AdamCheckbox(activity);
            checkbox.setText(selection.getText());
            // With selections, each checkbox keeps its state in its Selection, and getFormResults
            // joins the selected names.
            checkbox.setChecked(selection.isSelected());
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selection.setSelected(isChecked);
                }
            });
            layout.addView(checkbox);
        }
        return layout;
    }

    private View createMultiselect(final UniItem.Form form) {
        final TextViewCustomColor button = new TextViewCustomColor(activity);
        button.setText(form.getSelectionText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView list = new ListView(activity);
                // MultiselectAdapter gets the button along with the selections; the dialog's OK
                // button only closes it.
                list.setAdapter(new MultiselectAdapter(button, activity, R.layout.item_multiselect, form.getSelectionList()));
                new AlertDialog.Builder(activity).setView(list).setPositiveButton(vocabulary.get("other_dialog_ok"), null).show();
            }
        });
        return button;
    }

    private View createStars(final UniItem.Form form) {
        CustomRatingBar ratingBar = new CustomRatingBar(activity);
        // An empty value takes the bar's starting score, so an untouched bar still sends a value.
        // Scores are rounded to whole numbers, so 3.6 is sent as "4".
        if (form.getValue() == null) {
            form.setValue(String.valueOf(Math.round(ratingBar.getScore())));
        } else {
            ratingBar.setScore(Float.parseFloat(form.getValue()));
        }
        ratingBar.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
            @Override
            public void scoreChanged(float score) {
                form.setValue(String.valueOf(Math.round(score)));
            }
        });
        return ratingBar;
    }

    /**
     * a row for each product: its text, price and the amount ordered
     */
    private View createProducts(UniItem.Form form) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (final UniItem.Form.Selection selection : form.getSelectionList()) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(createTextView(selection.getText() + "  " + selection.getPrice() + " " + selection.getPriceName(), 15),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            EditText amount = new EditText(activity);
            amount.setInputType(InputType.TYPE_CLASS_NUMBER);
            amount.setEms(3);
            // at most nine digits: the amount stays a whole number
            amount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            // Only an amount above 0 is shown; otherwise the field stays empty.
            if (selection.getOrderedAmount() > 0) {
                amount.setText(String.valueOf(selection.getOrderedAmount()));
            }
            amount.addTextChangedListener(new AfterTextChanged() {
                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field means 0. Nine digits at most stay below Integer.MAX_VALUE
                    // (2147483647), so parseInt always gets a number that fits an int.
                    selection.setOrderedAmount(s.length() == 0 ? 0 : Integer.parseInt(s.toString()));
                }
            });
            row.addView(amount);
            layout.addView(row);
        }
        return layout;
    }

    /**
     * the values of the page's form items: selections as their names joined by commas ("name:amount" for products)
     */
    private UniFormResultBatch getFormResults() {
        UniFormResultBatch batch = new UniFormResultBatch();
        for (UniItem item : uni.getUniItems()) {
            if (item.getType() != UniItem.Type.FORM) {
                continue;
            }
            UniItem.Form form = item.getForm();
            String value = form.getValue();
            // A hidden FORM item sends its text as its value.
            if (form.getType() == UniItem.Form.Type.FORM) {
                value = item.getText();
            } else if (form.getType() == UniItem.Form.Type.MULTISELECT || form.getType() == UniItem.Form.Type.PRODUCTS
                    || form.getType() == UniItem.Form.Type.CHECKBOX && !form.getSelectionList().isEmpty()) {
                // && binds tighter than ||, so only checkboxes that have selections are joined
                // here; a single checkbox keeps its "1" or null.
                boolean products = form.getType() == UniItem.Form.Type.PRODUCTS;
                StringBuilder sb = new StringBuilder();
                for (UniItem.Form.Selection selection : form.getSelectionList()) {
                    // Products count when ordered above 0, other selections when selected.
                    // Products a:2, b:0, c:1 give "a:2,c:1"; with nothing counted the value is
                    // null.
                    if (products ? selection.getOrderedAmount() > 0 : selection.isSelected()) {
                        sb.append(sb.length() == 0 ? "" : ",").append(selection.getName())
                                .append(products ? ":" + selection.getOrderedAmount() : "");
                    }
                }
                value = sb.length() == 0 ? null : sb.toString();
            }
            // Every form item gets an entry, also those whose value is null, so submitForm finds
            // one for each.
            batch.addForm(new UniFormResult(item.getId(), form.getName(), value), true);
        }
        return batch;
    }

    /**
     * checks the required items (when the action validates) and posts the values to the action's url
     */
    private void submitForm(final UniItem.Action action) {
        final UniFormResultBatch batch = getFormResults();
        // Validation reads the gathered values, so a blank text, an unchecked single checkbox or
        // no ordered product counts as missing. It stops at the first such item with one general
        // message.
        if (action.isValidate()) {
            for (UniItem item : uni.getUniItems()) {
                if (item.getType() == UniItem.Type.FORM && item.getForm().isRequired()) {
                    String value = batch.getForm(item.getId()).getValue();
                    if (value == null || value.trim().length() == 0) {
                        showMessage(vocabulary.get(Vocabulary.OTHER_MANDATORY_FIELDS_KEY));
                        return;
                    }
                }
            }
        }
        // The loading indicator is hidden again in onPostExecute.
        activity.showLoading(true);
        new SendFormTask(action, batch).execute();
    }

    /**
     * posts the form (url-encoded) in the background and applies the answer
     */
    private class SendFormTask extends AsyncTask<Void, Void, String> {

        private UniItem.Action action;
        private UniFormResultBatch batch;

        SendFormTask(UniItem.Action action, UniFormResultBatch batch) {
            this.action = action;
            this.batch = batch;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            // Values are sent only when the action asks for them, and null values are left out;
            // otherwise an empty body is posted.
            if (action.isSendValues()) {
                for (UniFormResult result : batch.getForms()) {
                    if (result.getValue() != null) {
                        params.put(result.getName(), getParamValue(result));
                    }
                }
            }
            try {
                // The connection waits at most 15 s to connect and 15 s per read, and the params
                // are sent url-encoded as UTF-8.
                HttpURLConnection connection = (HttpURLConnection) new URL(AdamUtils.fixUrl(action.getUrl())).openConnection();
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                os.write(Util.getPostDataString(params).getBytes("UTF-8"));
                os.close();
                // For a response code of 400 or more, getInputStream throws IOException, so server
                // errors end up in the catch as well.
                String response = new String(read(connection.getInputStream()), "UTF-8");
                connection.disconnect();
                return response;
            } catch (IOException e) {
                AdamLog.e(TAG, "form not sent: " + e);
                // null tells onPostExecute to show the no-internet message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the UI thread. The loading indicator goes off first, whatever the outcome.
            activity.showLoading(false);
            if (response == null) {
                showMessage(vocabulary.get(Vocabulary.OTHER_ERROR_NO_INTERNET_KEY));
                return;
            }
            try {
                // A body that is not a JSON object shows the general error message.
                onFormResponse(new UniFormResponse(new JSONObject(response)), batch);
            } catch (JSONException e) {
                showMessage(vocabulary.get(Vocabulary.OTHER_ERROR_KEY));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until the stream reports its end, then closes it.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * a photo or a sound is sent as its file content in base64, the other values as they are
     */
    private String getParamValue(UniFormResult result) {
        // Photo and sound items are matched to the result by id. The file behind the stored uri is
        // read through the content resolver and sent as Base64 without line breaks, or as an empty
        // string if it can't be read. This runs on SendFormTask's background thread.
        for (UniItem item : uni.getUniItems()) {
            if (item.getId() == result.getID() && item.getType() == UniItem.Type.FORM
                    && (item.getForm().getType() == UniItem.Form.Type.PHOTO || item.getForm().getType() == UniItem.Form.Type.SOUND)) {
                try {
                    return Base64.encodeToString(read(activity.getContentResolver().openInputStream(Uri.parse(result.getValue()))), Base64.NO_WRAP);
                } catch (IOException e) {
                    return "";
                }
            }
        }
        return result.getValue();
    }

    /**
     * keeps the sent values of the items marked "remember" (UNI_FORM_DATA) for the next time the page is shown
     */
    private void rememberValues(UniFormResultBatch sent) {
        // Only the sent values of items marked remember are kept; they are stored in UNI_FORM_DATA
        // under tabId.
        UniFormResultBatch kept = new UniFormResultBatch();
        for (UniItem item : uni.getUniItems()) {
            if (item.getType() == UniItem.Type.FORM && item.getForm().isRemember()) {
                kept.addForm(sent.getForm(item.getId()), true);
            }
        }
        UniForm form = new UniForm();
        form.setId(tabId);
        form.setValues(kept);
        UniFormData formData = getUniFormData();
        formData.addForm(form);
        AppPreferences.setObjectPreferences(activity, AppPreferences.Pref.UNI_FORM_DATA, formData);
    }

    private UniFormData getUniFormData() {
        // When nothing is stored yet, a new UniFormData with an empty list is used.
        UniFormData formData = (UniFormData) AppPreferences.getObjectPreferences(activity, AppPreferences.Pref.UNI_FORM_DATA, UniFormData.class);
        if (formData == null) {
            formData = new UniFormData();
            formData.setForms(new ArrayList<UniForm>());
        }
        return formData;
    }

    private String getRememberedValue(UniItem item) {
        // null when this tab has no stored values, or none for this item.
        UniForm form = getUniFormData().getForm(tabId);
        UniFormResult kept = form == null ? null : form.getValues().getForm(item.getId());
        return kept == null ? null : kept.getValue();
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton("OK", null).show();
    }

    /**
     * applies the server's answer to a sent form; the page is built again or left only while it is shown
     */
    private void onFormResponse(UniFormResponse response, UniFormResultBatch sent) {
        // A server message is shown for any status. An ERROR status stops before anything is
        // remembered or cleared.
        if (response.getMessage() != null) {
            showMessage(response.getMessage());
        }
        if (response.getStatus() == AdamClient.Status.ERROR) {
            return;
        }
        rememberValues(sent);
        // Dropping clears every form model, selections and ordered amounts included, before the
        // page is rebuilt.
        if (response.isDropValues()) {
            for (UniItem item : uni.getUniItems()) {
                if (item.getType() == UniItem.Type.FORM) {
                    item.getForm().setValue(null);
                    for (UniItem.Form.Selection selection : item.getForm().getSelectionList()) {
                        selection.setSelected(false);
                        selection.setOrderedAmount(0);
                    }
                }
            }
            if (fragment.isAdded()) {
                removeAllViews(tabId);
                addUniItems(uni.getUniItems());
            }
        }
        // Navigation needs a response type and a fragment that is still added.
        if (response.getType() == null || !fragment.isAdded()) {
            return;
        }
        switch (response.getType()) {
            case BACK:
                activity.onBackPressed();
                break;
            case TAB:
            case CONTENT:
                // TAB and CONTENT both open the tab with the response's id, dropping the history
                // when asked.
                activity.showFragmentByIdWithPop(response.getTabId(), response.isDropHistory());
                break;
            default:
                // SELF: the page stays
                break;
        }
    }
}

/*
 * Shows one chat thread and lets the user post to it. Each resume loads the app's mobile data
 * (from the App cache or through AdamClient), then the chat's sections, then the messages of the
 * section named in the fragment arguments, and fills the list. The list shows either a section's
 * top-level messages or the replies under one message. A compose area collects a nickname, title,
 * text and an optional camera or gallery photo, and an AsyncTask sends them as a multipart
 * request. picturePath and selectedUri carry the chosen photo from the picker dialog, through
 * onActivityResult and recreation, to sending.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.ChatListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.ChatMessageRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment {

    public final static String TAG = ChatFragment.class.getSimpleName();

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int RESULT_LOAD_IMAGE = 2;

    /**
     * Argument keys read back in setupTab. SECTION_ID_KEY is also reused as the form parameter
     * name when sending.
     */
    private static final String SECTION_POSITION_KEY = "sectionPosition";
    private static final String SECTION_ID_KEY = "section_id";
    private static final String MESSAGE_ID_KEY = "messageId";

    /**
     * Form parameter names placed in the multipart request built by sendMessageAction.
     */
    private static final String NICKNAME_KEY = "nickname";
    private static final String TITLE_KEY = "title";
    private static final String CONTENT_KEY = "content";
    private static final String MESSAGE_ID_PARAM_KEY = "message_id";
    private static final String PHOTO_KEY = "photo";

    private static final String OTHER_ERROR_KEY = "other_error";

    @Bind(R.id.image_picker_layout)
    LinearLayout imagePickerLayout;

    @Bind(R.id.buttonSetMessageLayoutVisible)
    Button buttonSetMessageLayoutVisible;

    @Bind(R.id.new_message_layout)
    LinearLayout newMessageLayout;

    @Bind(R.id.submit_button)
    Button buttonSubmit;

    @Bind(R.id.progress1)
    ProgressBar progress1;

    @Bind(R.id.button_image_picker)
    Button buttonImagePicker;

    @Bind(R.id.iv1)
    ImageView imageView1;

    @Bind(R.id.title_et)
    EditText titleEt;

    @Bind(R.id.nicmame_et)
    EditText nickmameEt;

    @Bind(R.id.content_et)
    EditText contentEt;

    @Bind(R.id.list)
    ListView mList;

    @Bind(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;

    /**
     * Filesystem path of the photo to attach; null or empty means the message is sent without a
     * photo. It is set before the camera starts, so it is saved in onSaveInstanceState to survive
     * activity recreation while the camera is open.
     */
    private String picturePath;
    /**
     * Output URI handed to the camera intent, kept and restored alongside picturePath.
     */
    private Uri selectedUri;
    /**
     * Chat whose sections and messages are shown; if setChat was not called, it is taken from the
     * base class's tab on the first download.
     */
    private Chat chat;

    /**
     * Stores the section index, section id and message id (-1 for the top-level list) plus a
     * position under "position".
     */
    public static ChatFragment newInstance(int sectionPosition, int sectionID, int messageID, int position) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SECTION_POSITION_KEY, sectionPosition);
        bundle.putInt(SECTION_ID_KEY, sectionID);
        bundle.putInt(MESSAGE_ID_KEY, messageID);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same arguments as newInstance, but stores the tab's id under "tabId" instead of a position.
     */
    public static ChatFragment newInstanceById(int sectionPosition, int sectionID, int messageID, Tab tab) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SECTION_POSITION_KEY, sectionPosition);
        bundle.putInt(SECTION_ID_KEY, sectionID);
        bundle.putInt(MESSAGE_ID_KEY, messageID);
        final int tabID = tab.getId();
        bundle.putInt("tabId", tabID);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts the load chain: with cached MobileApps it goes straight to onJsonDownload; otherwise
     * AdamClient fetches them with this fragment as the callback, which later reaches
     * onJsonDownload or onErrorDownload.
     */
    private void setup() {
        final MobileApps mobileApp = App.getInstance().getMobileApps();
        if (mobileApp == null) {
            final AdamClient adamClient = AdamClient.getInstance();
            adamClient.getMobileAppsData(this);
        } else {
            onJsonDownload(mobileApp);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the pending camera target so onActivityResult can still find the file after the
        // fragment is recreated.
        outState.putParcelable("selectedUri", selectedUri);
        outState.putString("picturePath", picturePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedUri = savedInstanceState.getParcelable("selectedUri");
            picturePath = savedInstanceState.getString("picturePath");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads everything on every resume, including when returning from the camera or gallery.
        setup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // Binds the @Bind fields to the inflated views; they are valid only until onDestroyView
        // unbinds them.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the view fields no longer point at live views, which is why async
        // callbacks check getView() first.
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        super.onJsonDownload(mobileApps);
        // Fills chat only once, so a chat given through setChat is not replaced by the tab's.
        if (chat == null) chat = tab.getChat();
        setLanguage();
        setupKeyListener();
        AdamClient.getInstance().getChatSections(chat, new OnJsonResponseListener<Chat.SectionBatch>() {
            @Override
            public void onResponse(Chat.SectionBatch result) {
                // The response can arrive after the view is gone; touching bound views then would
                // fail.
                if (getView() == null) return;
                List<Chat.Section> sections = result.getSections();
                // Messages are loaded only when at least one section came back. The refresh
                // spinner is stopped in either case.
                if (sections != null && sections.size() > 0) {
                    setupTab(sections);
                }
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // Checks for null because this can run after the views were unbound.
                if (swipeContainer != null) swipeContainer.setRefreshing(false);
            }
        });
    }

    @Override
    public void onErrorDownload(String res) {
        super.onErrorDownload(res);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored, leaving the previous selection as it was.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
                // Resolves the gallery URI to a file path through the MediaStore DATA column,
                // because the upload takes a path, not a URI.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);

                // Builds a small preview bitmap for imageView1 from the resolved path.
                bitmap = Helper.shrinkmethod(picturePath, 200, 100);
                cursor.close();
            } else if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                // picturePath here is the file set in the picker dialog before the camera started,
                // possibly restored in onCreate.
                bitmap = Helper.shrinkmethod(picturePath, 100, 100);
                ExifInterface ei = null;
                try {
                    // If EXIF cannot be read, the photo is dropped and no preview is shown.
                    ei = new ExifInterface(picturePath);
                    Log.d("test", "orientation accepted");
                } catch (IOException e) {
                    e.printStackTrace();
                    picturePath = null;
                    return;
                }
                // Rotate the preview and the stored photo according to the EXIF orientation
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the 90 and 180 degree cases rotate; any other orientation value leaves the
                // bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = convertBitmapToCorrectOrientation(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = convertBitmapToCorrectOrientation(bitmap, 180);
                        break;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decodes a larger copy, rotates it the same way, and overwrites the captured file
                // with it as JPEG at quality 75. The file later uploaded from picturePath then
                // already has the corrected orientation.
                Bitmap newBitmap = Helper.shrinkmethod(picturePath, 2500, 2500);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        newBitmap = convertBitmapToCorrectOrientation(newBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        newBitmap = convertBitmapToCorrectOrientation(newBitmap, 180);
                        break;
                }
                try {
                    final FileOutputStream fos = new FileOutputStream(new File(picturePath));
                    if (fos != null) {
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
            // Switches the picker button to its cancel label; the picker button's click handler
            // reads this label to know a photo is selected.
            buttonImagePicker.setText(vocabulary.get("chat_picture_cancel"));
            imageView1.setImageBitmap(bitmap);
            imageView1.setVisibility(View.VISIBLE);
            // Opens the compose area so the user sees the attached picture next to the form.
            newMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupTab(final List<Chat.Section> sections) {
        // Arguments from newInstance. sectionPosition must be a valid index into sections, or
        // sections.get throws when messages arrive.
        final int sectionPosition = getArguments().getInt(SECTION_POSITION_KEY);
        final int sectionID = getArguments().getInt(SECTION_ID_KEY);
        final int messageID = getArguments().getInt(MESSAGE_ID_KEY);

        // Messages are requested with the sectionID argument. The id used for sending is instead
        // taken from sections at sectionPosition.
        AdamClient.getInstance().getChatMessages(sectionID, chat, new OnJsonResponseListener<Chat.MessageBatch>() {
            @Override
            public void onResponse(Chat.MessageBatch result) {
                if (getView() == null) return;
                // The image picker is shown only when the chat allows photos.
                if (!chat.isPhoto())
                    imagePickerLayout.setVisibility(View.GONE);
                setupSwipeContainer();
                setupMessages(result.getMessages(), sectionPosition, sectionID, messageID);
                final Chat.Section section = sections.get(sectionPosition);
                setupSending(section.getId(), messageID);
                // Turns off the indicator that refreshFragmentContent turned on.
                getActivity().setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public void onVolleyError(VolleyError error) {
                Log.d("Test", "error");
            }
        });
    }

    /**
     * A messageID of -1 shows the whole section (flag true, no parent). Any other id searches for
     * that message and shows its replies with the message as parent (flag false). If no message
     * matches, the adapter gets no data and the list stays empty.
     */
    private void setupMessages(final List<Chat.Message> messages, int sectionPosition, int sectionID, int messageID) {
        final ChatListAdapter adapter = new ChatListAdapter(getBaseActivity(), colorSchema);
        if (messageID != -1) {
            for (Chat.Message message : messages) {
                if (message.getId() == messageID) {
                    final List<Chat.Message> comments = message.getMessages();
                    adapter.setData(comments, false, message, chat, tab, sectionPosition, sectionID);
                    break;
                }
            }
        } else {
            adapter.setData(messages, true, null, chat, tab, sectionPosition, sectionID);
        }
        mList.setAdapter(adapter);
    }

    private void setupSending(final int sectionID, final int messageID) {
        final int backgroundColor = colorSchema.getBgSecondaryInt();
        newMessageLayout.setBackgroundColor(backgroundColor);

        // Title and nickname fields appear only when the chat asks for them.
        titleEt.setVisibility(chat.isTitle() ? View.VISIBLE : View.GONE);
        nickmameEt.setVisibility(chat.isNickname() ? View.VISIBLE : View.GONE);

        // Pre-fills the nickname saved after the last successful send.
        if (AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.CHAT_NICK).length() > 0) {
            nickmameEt.setText(AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.CHAT_NICK));
        }
        setupShowMessageButton();
        setupSubmitButton(sectionID, messageID);
        setupImagePickerButton();
    }

    private void setupImagePickerButton() {
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        final int fontColor = colorSchema.getFontPrimaryInt();
        buttonImagePicker.setTextColor(fontColor);
        buttonImagePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Button button = (Button)view;
                // The button's current label is the selection state: the cancel label means a
                // photo is attached. Cancelling clears picturePath, so the next send carries no
                // photo.
                if (button.getText().equals(vocabulary.get("chat_picture_cancel"))) {
                    button.setText(vocabulary.get("chat_select_picture"));
                    imageView1.setVisibility(View.GONE);
                    picturePath = null;
                } else {
                    // Without storage permission, only the request (code 2001) is made and no
                    // dialog opens; the user must tap again after granting.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2001);
                    } else {

                        final String items[] = new String[]{
                                vocabulary.get("form_dialog_from_camera"),
                                vocabulary.get("form_dialog_from_galery")
                        };
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item,
                                items);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle(vocabulary.get("chat_select_picture"));
                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Item 0 is the camera entry and any other item is the gallery,
                                // matching the order of items.
                                if (item == 0) {
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes to a fixed photo.jpg in the external
                                    // storage root, so each capture replaces the previous one.
                                    File file = new File(Environment.getExternalStorageDirectory(),
                                            "photo.jpg");
                                    Uri mImageCaptureUri;
                                    // Above Android M, a FileProvider content URI is passed to the
                                    // camera; on M and below, a plain file URI.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        mImageCaptureUri = FileProvider.getUriForFile(getActivity(),
                                                "cz.nordevio.cerhovice.provider", file);
                                    } else {
                                        mImageCaptureUri = Uri.fromFile(file);
                                    }
                                    // Set before launching so onActivityResult knows which file to
                                    // read and rewrite.
                                    picturePath = file.getPath();
                                    selectedUri = mImageCaptureUri;
                                    try {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                mImageCaptureUri);
                                        intent.putExtra("return-data", true);
                                        startActivityForResult(intent, PICK_FROM_CAMERA);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.cancel();
                                } else {
                                    Intent i = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                                }
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        });
    }

    private void setupShowMessageButton() {
        final int fontColor = colorSchema.getFontPrimaryInt();
        buttonSetMessageLayoutVisible.setTextColor(fontColor);
        buttonSetMessageLayoutVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the compose area between visible and gone.
                if (newMessageLayout.getVisibility() == View.GONE)
                    newMessageLayout.setVisibility(View.VISIBLE);
                else newMessageLayout.setVisibility(View.GONE);
            }
        });
    }

    private void setupSubmitButton(final int sectionID, final int messageID) {
        final int fontColor = colorSchema.getFontPrimaryInt();
        buttonSubmit.setTextColor(fontColor);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the submit button during the upload so the same message cannot be sent
                // twice; onPostExecute restores it.
                progress1.setVisibility(View.VISIBLE);
                buttonSubmit.setVisibility(View.GONE);
                sendMessageAction(sectionID, messageID);
            }
        });
    }

    public void setupSwipeContainer() {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFragmentContent();
            }
        });
    }

    public void setupKeyListener() {
        // Back closes an open compose area instead of leaving the screen. Other keys, or Back with
        // the area hidden, are not consumed.
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if (newMessageLayout.getVisibility() == View.VISIBLE) {
                        newMessageLayout.setVisibility(View.GONE);
                        return true;
                    }
                }
                return false;
            }
        } );

        // The root view must hold focus, or it never receives the key events above.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
    }

    /**
     * Builds the request from the chat's id and key plus form fields. All values are strings, so
     * sectionID 7 becomes "7". message_id is added only when replying (messageID not -1), and
     * photo only when picturePath is non-empty.
     */
    private void sendMessageAction(int sectionID, int messageID) {
        final ChatMessageRequest request = new ChatMessageRequest();
        final int id = chat.getId();
        request.setId(id);
        final String key = chat.getKey();
        request.setKey(key);
        final HashMap<String, String> params = new HashMap<>();
        params.put(NICKNAME_KEY, nickmameEt.getText().toString());
        params.put(CONTENT_KEY, contentEt.getText().toString());
        params.put(TITLE_KEY, titleEt.getText().toString());
        if (messageID != -1)
            params.put(MESSAGE_ID_PARAM_KEY, messageID + "");
        params.put(SECTION_ID_KEY, sectionID + "");
        if (picturePath != null && picturePath.length() > 0) {
            params.put(PHOTO_KEY, picturePath);
        }

        request.setParams(params);
        final Task task = new Task(request);
        task.execute();
    }

    /**
     * Rotates about the origin, and createBitmap handles the shift back into view, so a 400x300
     * bitmap rotated by 90 comes out 300x400. Filtering is off.
     */
    public static Bitmap convertBitmapToCorrectOrientation(Bitmap photo, int rotation) {
        final int w = photo.getWidth();
        final int h = photo.getHeight();
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation);
        return Bitmap.createBitmap(photo, 0, 0, w, h, matrix, false);
    }

    @Override
    public void refreshFragmentContent() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        setup();
    }

    /**
     * Sets all hints and button labels from the stored Vocabulary; the picker button's label set
     * here is the "no photo" state its click handler checks.
     */
    private void setLanguage() {
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        contentEt.setHint(vocabulary.get("chat_message"));
        nickmameEt.setHint(vocabulary.get("chat_nickname"));
        titleEt.setHint(vocabulary.get("chat_title"));
        buttonSubmit.setText(vocabulary.get("chat_send_message"));
        buttonImagePicker.setText(vocabulary.get("chat_select_picture"));
        buttonSetMessageLayoutVisible.setText(vocabulary.get("chat_add_message"));
    }

    /**
     * Must be called before the first download to take effect, since onJsonDownload only fills
     * chat when it is null.
     */
    public void setChat(Chat chat) {
        this.chat = chat;
    }

    /**
     * Runs the multipart upload off the main thread and handles the server's JSON reply on it.
     */
    private class Task extends AsyncTask<String, Void, String> {

        ChatMessageRequest request;

        Task(ChatMessageRequest request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Returns the raw response body; on ParseException or IOException the result is an
                // empty string instead.
                return AdamClient.getInstance().sendChatMessageMultipartRequest(request);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips all UI work if the fragment's view is gone by the time the upload finishes.
            if (getView() == null) return;
            final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
            progress1.setVisibility(View.GONE);
            buttonSubmit.setVisibility(View.VISIBLE);
            try {
                // After a failed upload, the empty result makes the JSONObject constructor throw
                // JSONException, so only the button and progress bar are restored, with no message
                // shown.
                final JSONObject json = new JSONObject(result);
                final AdamResponse response = new AdamResponse(json);
                if (!response.hasError()) {
                    // On success the list reloads, the nickname is saved for the next pre-fill,
                    // and the form, photo and compose area are cleared.
                    refreshFragmentContent();
                    AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.CHAT_NICK, nickmameEt.getText().toString());
                    titleEt.setText("");
                    contentEt.setText("");
                    picturePath = null;
                    imageView1.setVisibility(View.GONE);
                    newMessageLayout.setVisibility(View.GONE);
                } else {
                    // Server-reported errors are shown in a dialog titled with the vocabulary's
                    // other_error text; the form keeps its contents so the user can retry.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(vocabulary.get(OTHER_ERROR_KEY))
                            .setMessage(response.getError())
                            .setNeutralButton("OK", null)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
}

/*
 * Lists the sections of one chat and lets the user open a section or create a new one. onResume
 * calls setup, which passes the cached MobileApps straight to onJsonDownload, or else asks
 * AdamClient to download them with this fragment as the listener. onJsonDownload requests the
 * chat's sections, and their reply fills the list and wires the item click, the new-section form
 * and the swipe refresh. Creating a section runs in order: the icon button fetches icons,
 * onResponse opens the picker, onFinishPickerDialog stores selectedIconId, and submit sends a
 * ChatMessageRequest through Task. On success Task clears the form and refreshFragmentContent
 * reruns setup.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.SectionListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.dialog.IconPickerDialogFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.ChatMessageRequest;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.ProgressBar;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the picker listener so that IconPickerDialogFragment can hand the chosen icon back
 * through onFinishPickerDialog.
 */
public class ChatMenuFragment extends BaseFragment implements IconPickerDialogFragment.IconPickerDialogListener{

    public static final String TAG = ChatMenuFragment.class.getSimpleName();

    /**
     * These four keys are looked up in Vocabulary by setLanguage to label the form and its
     * buttons.
     */
    public static final String CHAT_ADD_SECTION_KEY = "chat_add_section";
    public static final String CHAT_SECTION_CHOOSE_ICON_BUTTON_KEY = "chat_section_choose_icon_button";
    public static final String CHAT_SECTION_NAME_KEY = "chat_section_name";
    public static final String CHAT_SEND_MESSAGE_KEY = "chat_send_message";

    @Bind(R.id.list)
    ListView mList;

    @Bind(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;

    @Bind(R.id.buttonSetMessageLayoutVisible)
    Button buttonSetMessageLayoutVisible;

    @Bind(R.id.new_thread_layout)
    LinearLayout newThreadLayout;

    @Bind(R.id.submit_button)
    Button buttonSubmit;

    @Bind(R.id.progress1)
    ProgressBar progress1;

    @Bind(R.id.section_name_et)
    EditText sectionNameEt;

    @Bind(R.id.icon_choose_button)
    Button iconChooseButton;

    @Bind(R.id.icon_picker_iv)
    ImageView iconPickerIv;

    @Bind(R.id.icon_picker_layout)
    ViewGroup iconPickerLayout;

    /**
     * Stays null until the picker returns a choice, and submit refuses to send while it is null
     * and the chat requires icons. A successful send hides the preview but leaves this value set.
     */
    private String selectedIconId;

    private SectionListAdapter mAdapter;

    /**
     * Can be supplied through setChat before the view is shown, and otherwise onJsonDownload fills
     * it from tab, but only while it is still null.
     */
    private Chat chat;

    private View.OnKeyListener onKeyListener;

    /**
     * The two factories differ only in the argument they store: key "position" here and key
     * "tabId" in newInstanceById.
     */
    public static ChatMenuFragment newInstance(int position) {
        ChatMenuFragment chatsFragment = new ChatMenuFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        chatsFragment.setArguments(args);
        return chatsFragment;
    }

    public static ChatMenuFragment newInstanceById(int tabId) {
        ChatMenuFragment chatsFragment = new ChatMenuFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        chatsFragment.setArguments(args);
        return chatsFragment;
    }

    /**
     * Runs on every onResume and on refreshFragmentContent, so each return to this screen
     * downloads the section list again.
     */
    public void setup(){

        App app = App.getInstance();
        MobileApps mobileApp = app.getMobileApps();

        if(mobileApp == null){
            AdamClient client = AdamClient.getInstance();
            client.getMobileAppsData(this);
        }else {
            onJsonDownload(mobileApp);
        }

    }

    /**
     * Builds a fresh adapter on each call from the current colorSchema and chat field, replacing
     * whatever list was shown before.
     */
    public void setupAdapter(List<Chat.Section> sections){

        mAdapter = new SectionListAdapter(getBaseActivity(), colorSchema, chat);
        try{
            mAdapter.setData(sections);
        }catch(NullPointerException npe){
        }

        mList.setAdapter(mAdapter);

    }

    /**
     * The local chat shadows the field and is read from tab, so the icon rule and the send target
     * follow the tab's chat even when setChat supplied another.
     */
    public void setupSending(final Tab tab){

        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        final Chat chat = tab.getChat();

        int bgSecondaryInt = colorSchema.getBgSecondaryInt();
        newThreadLayout.setBackgroundColor(bgSecondaryInt);

        int fontPrimaryInt = colorSchema.getFontPrimaryInt();
        iconChooseButton.setTextColor(fontPrimaryInt);
        iconChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iconChooseButton.setVisibility(View.VISIBLE);

                FormRequest formRequest = new FormRequest();
                AdamClient adamClient = AdamClient.getInstance();
                // The icon list comes back asynchronously through onResponse, which then opens the
                // picker dialog.
                adamClient.getIcons(formRequest, ChatMenuFragment.this);
            }
        });

        buttonSetMessageLayoutVisible.setTextColor(fontPrimaryInt);
        buttonSetMessageLayoutVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same button both opens and closes the new-section form. setupKeyListener and
                // a successful send also hide it.
                if(newThreadLayout.getVisibility() == View.GONE) {
                    newThreadLayout.setVisibility(View.VISIBLE);
                }else{
                    newThreadLayout.setVisibility(View.GONE);
                }

            }
        });

        // Only hides the picker row. No branch here shows it again.
        if(chat.isIcons() == false) iconPickerLayout.setVisibility(View.GONE);

        buttonSubmit.setTextColor(fontPrimaryInt);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks sending only when this chat uses icons and none has been picked yet. A
                // chat without icons is never stopped by this check.
                if(selectedIconId == null && chat.isIcons() == true){

                    String alert = vocabulary.get("chat_section_choose_icon");
                    new AlertDialog.Builder(getActivity())
                            .setMessage(alert)
                            .setNeutralButton("OK", null)
                            .show();

                }else {

                    // Swaps the submit button for the progress bar so the same section cannot be
                    // sent twice. onPostExecute restores both views whatever the result.
                    progress1.setVisibility(View.VISIBLE);
                    buttonSubmit.setVisibility(View.GONE);

                    ChatMessageRequest cmr = new ChatMessageRequest();
                    cmr.setId(chat.getId());
                    cmr.setKey(chat.getKey());

                    HashMap<String, String> params = new HashMap();

                    String sectionName = sectionNameEt.getText().toString();
                    params.put("name", sectionName);

                    // For example, name "News" in a chat without icons sends {name: "News",
                    // icon_id: "1"}. With icons on, the picker's id is sent instead.
                    if(chat.isIcons() == true){
                        params.put("icon_id", selectedIconId);
                    }else{
                        params.put("icon_id", "1");
                    }

                    cmr.setParams(params);
                    // Task performs the upload in doInBackground because
                    // sendChatSectionMultipartRequest returns its reply synchronously and must
                    // stay off the main thread.
                    ChatMenuFragment.Task task = new ChatMenuFragment.Task(cmr);
                    task.execute();

                }

            }
        });

    }

    /**
     * Back first closes an open new-section form and consumes the key by returning true. With the
     * form closed it returns false, so the activity handles back as usual.
     */
    public void setupKeyListener(){

        onKeyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(newThreadLayout.getVisibility() == View.VISIBLE) {
                        newThreadLayout.setVisibility(View.GONE);
                        return true;
                    }

                }
                return false;

            }
        };

        // The root view receives key events only while it is focusable and holds focus, so both
        // calls must come before the listener is attached.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(onKeyListener);

    }

    /**
     * A pull-to-refresh asks AdamClient to refresh this tab by app id and tab id, reporting to
     * this fragment. The spinner stops in the sections reply or in onErrorDownload.
     */
    public void setupSwipeContainer(final Tab tab){

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                AdamClient adamClient = AdamClient.getInstance();
                App app = App.getInstance();
                adamClient.tabRefresh(ChatMenuFragment.this, app.getAppIDInteger(), tab.getId());

            }
        });

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_menu, container, false);
        // Binds the annotated view fields to the inflated layout. Until this runs, every bound
        // field is null.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound fields are null again, which is why the async callbacks check
        // getView() before touching views.
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Calls the base method first and then fills chat. The sections request is asynchronous, so
     * setLanguage labels the form before the list arrives.
     */
    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        super.onJsonDownload(mobileApps);
        if(chat == null) chat = tab.getChat();

        setupKeyListener();

        AdamClient adamClient = AdamClient.getInstance();

        OnJsonResponseListener onResponse = new OnJsonResponseListener<Chat.SectionBatch>() {

            @Override
            public void onResponse(Chat.SectionBatch result) {

                // The reply can arrive after the view has been destroyed. Returning here avoids
                // touching unbound views.
                if(getView() == null) return;

                final List<Chat.Section> sections = result.getSections();
                // A null or empty reply leaves the old adapter and click handler in place, but the
                // form, the swipe refresh and both progress indicators are still updated below.
                if(sections != null && sections.size() > 0) {

                    setupAdapter(sections);

                    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                            // Detaches this screen's back-key handler before it is replaced, so
                            // the next screen's back presses are not caught by the hidden form
                            // logic.
                            getView().setOnKeyListener(null);

                            Chat.Section section = sections.get(position);

                            // Passes both the list position and the section's id, together with
                            // the tab and the shared chat object.
                            ChatFragment chatFragment = ChatFragment.newInstanceById(position, section.getId(), -1, tab);
                            chatFragment.setChat(chat);

                            MainActivity activity = (MainActivity) getActivity();
                            activity.replaceFragment(chatFragment, ChatFragment.TAG, true);
                        }
                    });
                }

                setupSending(tab);
                setupSwipeContainer(tab);
                swipeContainer.setRefreshing(false);

                getActivity().setProgressBarIndeterminateVisibility(false);

            }

            @Override
            public void onVolleyError(VolleyError error) {

            }
        };
        adamClient.getChatSections(chat, onResponse);

        setLanguage();
    }

    @Override
    public void onErrorDownload(String errorMessageResId) {
        super.onErrorDownload(errorMessageResId);
        // swipeContainer is null once the view is unbound, so an error that arrives late must not
        // touch it.
        if(swipeContainer != null) swipeContainer.setRefreshing(false);
    }

    @Override
    public void onFinishPickerDialog(String id, String url) {

        selectedIconId = id;

        iconPickerIv.setVisibility(View.VISIBLE);
        Picasso.with(getActivity()).load(url).into(iconPickerIv, new Callback() {
            @Override
            public void onSuccess() {

                // colorize icon
                int color = App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt();
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color,
                        PorterDuff.Mode.SRC_ATOP);

                iconPickerIv.getDrawable().setColorFilter(colorFilter);

            }

            @Override
            public void onError() {

            }
        });

    }

    @Override
    public void onResponse(AdamResponse adamResponse) {
        super.onResponse(adamResponse);

        if(adamResponse.hasError()) return;

        if(getActivity() == null) return;

        List<String[]> iconsList = adamResponse.getIconsList();

        // Each entry is read as a String array with at least two elements, and indexes 0 and 1 are
        // logged.
        for(String[] s : iconsList){
            Log.d("test", s[0] + ">" + s[1]);
        }

        IconPickerDialogFragment iconPickerDialogFragment = IconPickerDialogFragment.newInstance(adamResponse.getIconsList(), this);
        // Sets this fragment as the picker's target with request code 999, alongside the listener
        // already passed to newInstance.
        iconPickerDialogFragment.setTargetFragment(this, 999);
        iconPickerDialogFragment.show(getFragmentManager(), IconPickerDialogFragment.TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        setup();
    }

    /**
     * Reads the current Vocabulary from preferences on every call, so the labels follow whatever
     * language is stored at that moment.
     */
    public void setLanguage(){

        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        String sectionName = vocabulary.get(CHAT_SECTION_NAME_KEY);
        sectionNameEt.setHint(sectionName);

        String chooseIcon = vocabulary.get(CHAT_SECTION_CHOOSE_ICON_BUTTON_KEY);
        iconChooseButton.setText(chooseIcon);

        String chatSendMessage = vocabulary.get(CHAT_SEND_MESSAGE_KEY);
        buttonSubmit.setText(chatSendMessage);

        String addSection = vocabulary.get(CHAT_ADD_SECTION_KEY);
        buttonSetMessageLayoutVisible.setText(addSection);

    }

    public void setChat(Chat chat){
        this.chat = chat;
    }

    @Override
    public void refreshFragmentContent() {

        getActivity().setProgressBarIndeterminateVisibility(true);

        setup();

    }

    /**
     * The String varargs of execute are not read. The request comes only through the constructor.
     */
    private class Task extends AsyncTask<String, Void, String> {

        ChatMessageRequest request;

        Task(ChatMessageRequest chatMessageRequest){
            request = chatMessageRequest;
        }

        @Override
        protected String doInBackground(String... params) {
            // If the request throws ParseException or IOException, this empty string is returned
            // and then fails JSON parsing in onPostExecute, leaving resultJson null.
            String result = "";

            try {

                AdamClient client = AdamClient.getInstance();
                result = client.sendChatSectionMultipartRequest(request);

            }catch(ParseException pe){
                pe.printStackTrace();
            }catch(IOException ioe){
                ioe.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {

            // Stops here if the view was destroyed while the upload ran, since the bound views
            // would be null.
            if(getView() == null) return;

            Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

            // Hides the form and restores the submit button before the result is judged, so an
            // error dialog appears over an already closed form.
            progress1.setVisibility(View.GONE);
            buttonSubmit.setVisibility(View.VISIBLE);
            newThreadLayout.setVisibility(View.GONE);

            JSONObject resultJson = null;
            try {
                resultJson = new JSONObject(result);
            }catch(JSONException je){
                je.printStackTrace();
            }

            // Keeps a blank response in case the constructor throws, so that the no-internet
            // message can still be set as its error.
            AdamResponse resp = new AdamResponse();
            try {
                resp = new AdamResponse(resultJson);
            }catch(Exception e){
                resp.setError(vocabulary.get("other_error_no_internet"));
            }

            String error = resp.getError();
            // Only a non-empty error message counts as failure. A null or empty error is treated
            // as a successful send.
            if(error != null && error.length() > 0){

                new AlertDialog.Builder(getActivity())
                        .setTitle(vocabulary.get("other_error"))
                        .setMessage(error)
                        .setNeutralButton("OK", null)
                        .show();

            }else{
                if(getActivity() != null) {

                    iconPickerIv.setVisibility(View.GONE);
                    sectionNameEt.setText("");

                    // Reloads the section list through setup so that the new section appears in
                    // the list.
                    refreshFragmentContent();
                }

            }

        }

    }

}

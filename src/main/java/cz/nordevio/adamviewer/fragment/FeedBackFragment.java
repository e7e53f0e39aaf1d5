/*
 * Builds a feedback screen with one star rating row per question from the app's feedback
 * definition, then posts the scores and an optional note to a server in the background.
 * onViewCreated adds a row per question through showQuestion, which starts each question at
 * DESELECTED_VALUE in mRatingMap. The score callback and the touch listener of every rating bar
 * both write into that shared map. The send button hands the map, the feedback key, the app id and
 * the note to SendFeedbackTask. Its onPostExecute checks the returned XML with isFeedbackOK, shows
 * an info or error dialog and then navigates back.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Feedback;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.network.Util;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.util.LOG;
import cz.nordevio.adamviewer.view.CustomRatingBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Feedback fragment, where rating and note is added and send.
 */
public class FeedBackFragment extends BaseFragment
{
    public static final String TAG = FeedBackFragment.class.getSimpleName();

    /**
     * Send feedback async task
     */
    private SendFeedbackTask mTask;

    /**
     * Layout inflater
     */
    private LayoutInflater mInflater;

    /**
     * Container from the layout, where views will be added
     */
    @Bind(R.id.tab_container) LinearLayout container;

    /**
     * Send buton
     */
    @Bind(R.id.send_button) Button sendButton;

    /**
     * Note edit from R.layout.fragment_feedback
     */
    @Bind(R.id.note) EditText noteEdit;

    /**
     * Rating title from R.layout.fragment_feedback
     */
    @Bind(R.id.send_rating_tv) TextView ratingTitle;

    /**
     * Note label from R.layout.fragment_feedback
     */
    @Bind(R.id.note_tv) TextView noteTv;

    /**
     * Map of ratings key->question ID, value-> score
     */
    private HashMap<Integer, Integer> mRatingMap;

    /**
     * Represents the star rating bar not rated
     */
    final static int DESELECTED_VALUE = -1;

    /**
     * Stores the position in the arguments bundle under the key "position"; arguments set this way
     * are kept by the framework when it recreates the fragment.
     */
    public static FeedBackFragment newInstance(int position)
    {
        FeedBackFragment newFragment = new FeedBackFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        newFragment.setArguments(args);
        return newFragment;
    }

    // -------------------------------------------------------------------------------------------------------
    // LIFECYCLE
    // -------------------------------------------------------------------------------------------------------

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets Fragment language from vocabulary.
     */
    void setLanguage()
    {
        // Uses views bound by ButterKnife, so it must run after onCreateView; onViewCreated calls
        // it last, once all question rows exist.
        Vocabulary voc = Vocabulary.getFromPreferences(getActivity());

        noteTv.setText(voc.get("feedback_note"));
        ratingTitle.setText(voc.get("feedback_sendRatings"));
        sendButton.setText(voc.get("feedback_send"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the framework attaches the returned view itself. The
        // inflater is kept because showQuestion, called from onViewCreated, inflates one row per
        // question.
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        mInflater = inflater;
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // After unbinding, the bound view fields no longer point at live views, which is why
        // onPostExecute checks getView() before touching sendButton.
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);


        // Initialize ratings map
        mRatingMap = new HashMap<Integer, Integer>();

        //create ratings dynamically from the MobileApps object
        final Feedback feedback = App.getInstance().getMobileApps().getFeedback();
        // Each question gets one row in list order, and each row adds one entry to mRatingMap, so
        // the map ends up with exactly one key per question id.
        List<Feedback.Question> questionList = feedback.getQuestionList();

        for (Feedback.Question q : questionList) {
            showQuestion(q);
        }

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // hide send button
                sendButton.setVisibility(View.GONE);

                // get app id
                String aid = getResources().getString(R.string.app_id);
                // A resource value of "0" makes the app id come from the App instance instead.
                if (aid.equals("0")) aid = ((App) getActivity().getApplication()).getAppID();

                // create and execute new async task
                mTask = new SendFeedbackTask(
                        aid,
                        feedback.getKey(),
                        mRatingMap,
                        noteEdit.getText().toString()
                );
                // The task receives the fragment's map object itself, not a copy, so rating
                // changes made before doInBackground iterates it are what gets sent.
                mTask.execute();
            }
        });

        setLanguage();
    }

    /**
     * Adds question text and rating to given container
     *
     * @param question question to show
     */
    private void showQuestion(final Feedback.Question question) {

        // Inflated with no parent and then added to container below, one row per call.
        final View view = mInflater.inflate(R.layout.item_feedback, null);
        final TextView labelTV = (TextView) view.findViewById(R.id.label);
        final CustomRatingBar ratingBar = (CustomRatingBar) view.findViewById(R.id.rating_bar);
        // With half stars off, scores are whole stars, so the int cast below loses nothing for
        // in-range values.
        ratingBar.setHalfStars(false);
        final int questionId = question.getId();
        ratingBar.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
            @Override
            public void scoreChanged(float newScore) {
                LOG.print(this, "rate: " + newScore);

                // Scores above five are clamped and then truncated, so 7.0 is stored as 5 and 3.0
                // as 3; this overwrites whatever the touch listener stored.
                if (newScore > 5)
                    newScore = 5;

                mRatingMap.put(questionId, (int) newScore);
            }
        });

        // add it
        container.addView(view);

        // set labels
        labelTV.setText(question.getName());

        //init rating
        mRatingMap.put(questionId, DESELECTED_VALUE);
        // set handler

        ratingBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Every branch clears the pressed state, so the bar never stays drawn as pressed
                // after a touch.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    v.setPressed(false);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // The listener runs before the bar handles this touch, so the score read here
                    // is the one from before the tap.
                    int rating = (int) ((CustomRatingBar) v).getScore();
                    LOG.print(this, "rate: " + rating);

                    // set rating
                    if (mRatingMap.get(questionId) == DESELECTED_VALUE) {
                        // Toggles the row. If it was unrated, the previous score is stored and the
                        // bar made opaque; otherwise the bar turns transparent and the question
                        // goes back to -1. The key is always present because showQuestion stored
                        // DESELECTED_VALUE before setting this listener.
                        mRatingMap.put(questionId, rating);
                        Helper.setNoTransparent((CustomRatingBar) v);
                    } else
                    {
                        Helper.setTransparent((CustomRatingBar) v);
                        mRatingMap.put(questionId, DESELECTED_VALUE);
                    }

                    v.setPressed(false);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    v.setPressed(false);
                }

                // Returning false lets the bar's own touch handling run as well, so the stars
                // still move and scoreChanged can still fire.
                return false;
            }
        });
    }


    // -------------------------------------------------------------------------------------------------------
    // FEEDBACK TASK
    // -------------------------------------------------------------------------------------------------------

    /**
     * Test if given xml is OK (send was OK on server site)
     * @param xml XML from server from application feedback task to server
     * @return true if feedback was successful
     */
    private boolean isFeedbackOK(String xml)
    {
        // The dot in the pattern matches the slash, so "<r><status>ok</status></r>" yields "ok"
        // and passes. A missing status tag or the value "error" fails, and any other value, even
        // an empty one, counts as success.
        boolean isOk = true;

        // Null is what doInBackground returns after a malformed URL or an IO error.
        if (xml == null) return false;

        // parse xml
        Pattern pattern = Pattern.compile("<status>(.*?)<.status");
        Matcher matcher = pattern.matcher(xml);
        String detail = null;
        if(matcher.find())
        {
            detail = matcher.group(1);
        }

        // validate detail whether is ok
        if (detail == null || detail.equals("error"))
        {
            isOk = false;
        }

        return isOk;
    }

    /**
     * Runs once per tap on the send button. It reads the fragment's views and activity only in
     * onPreExecute and onPostExecute, which run on the UI thread.
     */
    public class SendFeedbackTask extends AsyncTask<Object, Void, String>
    {
        // -------------------------------------------------------------------------------------------------------
        // PARAMETERS
        // -------------------------------------------------------------------------------------------------------
        final String aURL = AdamClient.getUrl() + "anywhere.config.send/default/";
        private String mAppId;
        private String mKey;
        private HashMap<Integer, Integer> mRatingMap;
        private String mNote;


        // -------------------------------------------------------------------------------------------------------
        // METHODS
        // -------------------------------------------------------------------------------------------------------

        public SendFeedbackTask(String appId, String key, HashMap<Integer, Integer> ratingMap, String note)
        {
            mAppId = appId;
            mKey = key;
            mRatingMap = ratingMap;
            mNote = note;
        }

        /**
         * The cast requires the host activity to be a BaseFragmentActivity, and so do the casts in
         * onPostExecute.
         */
        @Override protected void onPreExecute()
        {
            ((BaseFragmentActivity) getActivity()).setProgressBarIndeterminateVisibility(true);
        }


        @Override protected String doInBackground(Object... params)
        {
            String result = null;

            URL urlReq = null;
            HttpURLConnection urlConnection = null;

            try
            {
                // create url request and url conection
                urlReq = new URL(aURL + mAppId + "?key=" + mKey);
                urlConnection = (HttpURLConnection) urlReq.openConnection();
                // set timeout, method, output, ipnut
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // create rating
                final HashMap<String, String> param = new HashMap<String, String>();
                // create rating parameters
                // q1" + "=" + rating.get("q1)+ ...
                for (Map.Entry<Integer, Integer> rating : mRatingMap.entrySet())
                {
                    // Each question id N becomes a field named "qN"; a map of {4=3, 7=-1} sends
                    // q4=3 and q7=-1, so unrated questions are sent as -1.
                    param.put("q" + rating.getKey(), rating.getValue().toString());
                }

                // set text parameter
                if (!mNote.isEmpty())
                    param.put("text", mNote);

                // Set to empty before sending, so a non-200 reply returns "", which has no status
                // tag and therefore fails isFeedbackOK.
                result = "";
                // Open output and post data
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // make data readable for server
                writer.write(Util.getPostDataString(param));
                writer.flush();
                writer.close();
                os.close();

                // Reading the response code completes the request after the body has been written
                // and closed.
                int responseCode = urlConnection.getResponseCode();
                // if http OK (200)
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    // read response line by line and create string from it
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null)
                    {
                        // Lines are joined without separators; since the dot in the status pattern
                        // does not match line breaks, this lets the status value be found even
                        // when the reply breaks lines.
                        result += line;
                    }
                    br.close();
                }
                urlConnection.disconnect();


            }catch (MalformedURLException e)
            {
                e.printStackTrace();
                // A null result makes onPostExecute show the error dialog.
                result = null;
            }catch (IOException e)
            {
                e.printStackTrace();
                result = null;
            }


            return result;
        }

        /**
         * Whatever the outcome, the progress indicator is hidden, one dialog is shown and the
         * screen is closed with a back press.
         */
        @Override
        protected void onPostExecute(String xml)
        {
            // the user left the screen meanwhile
            if (getView() == null) return;

            // set voaculary
            Vocabulary voc = Vocabulary.getFromPreferences(getActivity());
            ((BaseFragmentActivity) getActivity()).setProgressBarIndeterminateVisibility(false);


            // show button
            sendButton.setVisibility(View.VISIBLE);

            // if send feedback ok, show notifications
            if (isFeedbackOK(xml))
            {
                // show dialog and tas send ok
                ((BaseFragmentActivity) getActivity()).showAlertDialog(
                        voc.get("other_dialog_info"),
                        voc.get("feedback_ok_message")
                        );
            }else
            {
                // show error dialog
                ((BaseFragmentActivity) getActivity()).showAlertDialog(
                        voc.get("other_dialog_error"),
                        voc.get("feedback_error_message")
                );
            }

            // whatever happend return back
            getActivity().onBackPressed();

        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // This fragment has no actionbar buttons
        menu.clear();
        // Clears every item already in the menu before the base class adds its own, so no actions
        // are shown while this screen is open.
        super.onCreateOptionsMenu(menu, inflater);
    }

}

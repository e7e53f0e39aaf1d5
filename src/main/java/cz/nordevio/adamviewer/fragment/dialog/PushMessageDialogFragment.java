/*
 * Push inbox dialog. Its arguments may carry one message with its date and link, shown at the top
 * when present. Below it, a PushListAdapter lists every message saved in PushPreferences. Each
 * row's delete action goes through DeleteListener, which removes the message from storage and from
 * the list. The close button dismisses the dialog, and the title and button texts come from the
 * stored Vocabulary.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.PushListAdapter;
import cz.nordevio.adamviewer.base.BaseDialogFragment;
import cz.nordevio.adamviewer.model.PushMessage;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.preferences.PushPreferences;

/**
 * Push inbox: the message just opened (if any) and every received message, each can be deleted
 */
public class PushMessageDialogFragment extends BaseDialogFragment {

    public static final String TAG = PushMessageDialogFragment.class.getSimpleName();

    private static final String MESSAGE_KEY = "message";
    private static final String DATE_KEY = "date";
    private static final String URL_KEY = "url";

    private PushListAdapter mAdapter;

    /**
     * @param message message to show, null shows only the inbox
     * @param date    date of the message
     * @param url     link of the message
     */
    public static PushMessageDialogFragment newInstance(String message, String date, String url) {
        PushMessageDialogFragment dialog = new PushMessageDialogFragment();

        Bundle args = new Bundle();
        // Null values are kept in the bundle and read back as null; a null message hides the top
        // block.
        args.putString(MESSAGE_KEY, message);
        args.putString(DATE_KEY, date);
        args.putString(URL_KEY, url);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_push_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(vocabulary.get(Vocabulary.PUSH_LIST_KEY));

        String message = getArguments().getString(MESSAGE_KEY);
        final String url = getArguments().getString(URL_KEY);
        View messageLayout = view.findViewById(R.id.message_layout);
        // Only the message text decides whether the top block is shown; the date and link are
        // shown with it.
        if (message != null) {
            ((TextView) view.findViewById(R.id.message_text)).setText(message);
            ((TextView) view.findViewById(R.id.message_date)).setText(getArguments().getString(DATE_KEY));

            TextView urlView = (TextView) view.findViewById(R.id.message_url);
            // A link is shown and tappable only when it is non-null and non-empty. Tapping opens
            // it with ACTION_VIEW in whatever app handles that URI.
            if (url != null && url.length() > 0) {
                urlView.setText(url);
                urlView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
            } else {
                urlView.setVisibility(View.GONE);
            }
            messageLayout.setVisibility(View.VISIBLE);
        } else {
            messageLayout.setVisibility(View.GONE);
        }

        // mDeleteListener is set by a field initialiser, so it already exists when the adapter
        // receives it here.
        mAdapter = new PushListAdapter(getActivity(), mDeleteListener);
        // The list is read from storage again each time the view is created.
        mAdapter.setData(PushPreferences.getAllMessages(getActivity()));
        ((ListView) view.findViewById(R.id.list)).setAdapter(mAdapter);

        Button close = (Button) view.findViewById(R.id.close_button);
        close.setText(vocabulary.get(Vocabulary.PUSH_CLOSE_KEY));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Delete button of a message in the list
     */
    private DeleteListener mDeleteListener = new DeleteListener() {
        // The position refers to the adapter's current data.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PushMessage pushMessage = mAdapter.getItem(position);
            // The stored copy is removed by passing the message's date, then the adapter's copy is
            // removed, and notifyDataSetChanged makes the list drop the row.
            PushPreferences.removeMessage(pushMessage.getDate(), getActivity());
            mAdapter.remove(pushMessage);
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Gets the position of the message whose delete button was tapped
     */
    public interface DeleteListener {
        /**
         * Takes the same parameters as AdapterView.OnItemClickListener.onItemClick.
         */
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

}

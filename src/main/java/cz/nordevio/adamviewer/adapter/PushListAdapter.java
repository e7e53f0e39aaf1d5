/*
 * Lists stored push messages, each row showing a date, the text and a delete icon. A tap on the
 * icon is forwarded to the DeleteListener given at construction, with the row's position and id.
 * remove drops a message from the backing list.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.fragment.dialog.PushMessageDialogFragment;
import cz.nordevio.adamviewer.model.PushMessage;

public class PushListAdapter extends BaseListAdapter<PushMessage> {

    public static final String TAG = PushListAdapter.class.getSimpleName();

    private PushMessageDialogFragment.DeleteListener mListener;

    /**
     * The listener is kept for the adapter's whole life and is called on every delete tap, so it
     * must not be null.
     */
    public PushListAdapter(Context c, PushMessageDialogFragment.DeleteListener l) {
        super(c);

        this.mListener = l;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder h;

        // inflate
        if (v == null) {
            // The holder is built only for a freshly inflated row; a recycled row already has it
            // as its tag.
            v = getInflater().inflate(R.layout.item_push_list, null);
            h = new ViewHolder();
            h.date = (TextView) v.findViewById(R.id.push_date);
            h.text = (TextView) v.findViewById(R.id.push_text);
            h.delete = (ImageView) v.findViewById(R.id.push_delete);
            v.setTag(h);
        }

        h = (ViewHolder) v.getTag();
        final PushMessage push = getItem(position);

        h.text.setText(push.getMessage());
        h.date.setText(push.getDate());

        // A new listener is set on each bind so it captures this call's position; a recycled row
        // therefore reports its current item rather than the one it showed before.
        h.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AdapterView argument is passed as null, so the listener has to rely on the
                // view, position and id.
                mListener.onItemClick(null, v, position, getItemId(position));
            }
        });
        return v;
    }

    /**
     * List.remove(Object) deletes only the first element equal to the given message from the list
     * getData returns; duplicates after it stay.
     */
    public void remove(PushMessage pushMessage) {
        getData().remove(pushMessage);
    }

    /**
     * View holder
     */
    private static class ViewHolder {
        TextView date;
        TextView text;
        ImageView delete;
    }
}

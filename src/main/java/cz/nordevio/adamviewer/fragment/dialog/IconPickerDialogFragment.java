/*
 * Shows a grid of icons, each given as a two-element array of id then url, and hands the tapped
 * one to a listener before closing. newInstance stores the list in the fragment arguments and the
 * listener in a field. onViewCreated reads the list back and, when the field is empty, takes the
 * target fragment as the listener. It then wires an adapter and a click handler over that same
 * list, so the arguments must be set before the view is created.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseDialogFragment;
import cz.nordevio.adamviewer.util.AdamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the server's icons; the picked one goes back to the listener
 */
public class IconPickerDialogFragment extends BaseDialogFragment {

    public static final String TAG = IconPickerDialogFragment.class.getSimpleName();

    private static final String ICONS_KEY = "icons";

    private List<String[]> mIcons;
    private IconPickerDialogListener mListener;

    /**
     * @param icons    icons as {id, url}
     * @param listener gets the picked icon
     */
    public static IconPickerDialogFragment newInstance(List<String[]> icons, IconPickerDialogListener listener) {
        IconPickerDialogFragment dialog = new IconPickerDialogFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList so the arguments hold a Serializable list; arguments outlive
        // recreation of the fragment, fields do not.
        args.putSerializable(ICONS_KEY, new ArrayList<>(icons));
        dialog.setArguments(args);
        // The listener lives only in this field, so a recreated instance starts with it null and
        // onViewCreated has to find another one.
        dialog.mListener = listener;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_icon_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read each time the view is created, so the grid and the click handler below work on the
        // list given to newInstance.
        mIcons = (List<String[]>) getArguments().getSerializable(ICONS_KEY);
        if (mListener == null) {
            // recreated with its screen: the caller is its target fragment
            mListener = (IconPickerDialogListener) getTargetFragment();
        }

        GridView grid = (GridView) view.findViewById(R.id.icons);
        grid.setAdapter(new IconAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] icon = mIcons.get(position);
                // Index 0 is passed as the id and index 1, after fixUrl, as the url; the dialog
                // closes only after the listener has run.
                mListener.onFinishPickerDialog(icon[0], AdamUtils.fixUrl(icon[1]));
                dismiss();
            }
        });
    }

    private class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mIcons.size();
        }

        @Override
        public Object getItem(int position) {
            return mIcons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused and just gets the new image loaded into it; the cell
            // layout is inflated only when there is none.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.item_icon_picker, parent, false);
            }
            Picasso.with(getActivity()).load(AdamUtils.fixUrl(mIcons.get(position)[1])).into(imageView);

            return imageView;
        }
    }

    /**
     * Gets the picked icon back to the caller
     */
    public interface IconPickerDialogListener {
        void onFinishPickerDialog(String id, String url);
    }

}

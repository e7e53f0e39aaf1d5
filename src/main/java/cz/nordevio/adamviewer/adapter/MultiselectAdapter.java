/*
 * Shows a list of selectable options as checkbox rows and writes each tick straight into its
 * UniItem.Form.Selection. After every change, the summary text built from the whole list is sent
 * to the listener. The listener is the button passed to the constructor. Clicking anywhere on a
 * row toggles the same checkbox.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.UniItem;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.view.AdamCheckbox;
import cz.nordevio.adamviewer.view.TextViewCustomColor;

import java.util.List;

public class MultiselectAdapter extends ArrayAdapter<UniItem.Form.Selection>
{

	OnItemsSelectedListener mListener;

	List<UniItem.Form.Selection> items;


	/**
	 * The button must implement OnItemsSelectedListener, since it is stored as mListener. The list
	 * is shared with ArrayAdapter, and the model objects in it are changed in place.
	 */
	public MultiselectAdapter(TextViewCustomColor button, Context context, int textViewResourceId, List<UniItem.Form.Selection> _items)
	{
		super(context, textViewResourceId, _items);

		if(this.vocabulary == null){
			this.vocabulary = Vocabulary.getFromPreferences(context);
		}

		this.mListener = button;
		this.items = _items;
	}

	Vocabulary vocabulary;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is ignored, so each checkbox and its
		// listeners belong to exactly one position.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.item_multiselect, null, false);
		final AdamCheckbox chb = (AdamCheckbox) v.findViewById(R.id.chb1);
		final UniItem.Form.Selection selection = items.get(position);

		chb.setChecked(selection.isSelected());

		chb.setText("  " + selection.getText());
		chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The model is updated first, so the summary from getSelectionText already
				// includes this change. Re-applying the same checked state does not fire this
				// listener again.
				selection.setSelected(isChecked);
				chb.setChecked(selection.isSelected());

				mListener.onItemsSelected(UniItem.Form.getSelectionText(items));
			}
		});

		// clicking the whole row toggles the checkbox as well
		v.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Setting the opposite state fires onCheckedChanged above, which then updates the
				// model and notifies the listener.
				chb.setChecked(selection.isSelected() == false);
			}
		});

		// The last row has no separator, for example the one at position 4 when there are 5 items.
		if(position == (items.size() - 1)) // last one
		{
			v.findViewById(R.id.separator).setVisibility(View.GONE);
		}

		return v;
	}

	public interface OnItemsSelectedListener
	{
		public void onItemsSelected(String s);
	}
}

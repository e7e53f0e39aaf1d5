/*
 * Spinner adapter for order delivery methods: the closed spinner uses item_spinner and the open
 * list item_spinner_dropdown, and both show the method's name in the navigation font color of the
 * given ColorSchema.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseSpinnerAdapter;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Order;

import java.util.List;

public class OrderDeliveryAdapter extends BaseSpinnerAdapter<Order.DeliveryMethod> {
    ColorSchema mSchema;

    public OrderDeliveryAdapter(Context context, List<Order.DeliveryMethod> deliveryMethodList,ColorSchema schema) {
        super(context, deliveryMethodList);
        mSchema =  schema;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so a reused convertView never carries another
        // method's text.
        View v = getLayoutInflater().inflate(R.layout.item_spinner_dropdown, null);
        TextView text = (TextView) v.findViewById(R.id.order_spinner_item);
        text.setTextColor(mSchema.getFontNavigationInt());
        text.setText(getItem(position).getName());
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = getLayoutInflater().inflate(R.layout.item_spinner, null);
        TextView text = (TextView) v.findViewById(R.id.order_spinner_item);
        text.setTextColor(mSchema.getFontNavigationInt());
        text.setText(getItem(position).getName());
        return v;
    }
}

/*
 * Fills a list with a header row followed by one row per voucher, so each list position is one
 * ahead of its voucher index. Row 0 shows rules text from the stored vocabulary, rendered as HTML.
 * Other rows show the voucher image, name, subtitle, expiration and a repeat or once-only label.
 * All text uses the color schema's secondary font color.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;

import java.util.List;

public class VoucherListAdapter extends BaseAdapter {

    public static final String TAG = VoucherListAdapter.class.getSimpleName();

    List<Voucher> cards;
    ColorSchema mColorSchema;

    public VoucherListAdapter(BaseFragmentActivity context, List<Voucher> cards, ColorSchema colorSchema) {
        this.cards = cards;
        mColorSchema = colorSchema;
    }

    @Override
    public int getCount() {
        // The extra row is the header, so an empty voucher list still yields a count of one.
        return cards.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and has no item; position 3 maps to cards.get(2).
        if (position>0) {
            return cards.get(position-1);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        // The vocabulary is read from preferences again on every getView call.
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        final int textColor = mColorSchema.getFontSecondaryInt();

        // A new row view is inflated on each call; the ViewHolder only groups the child lookups
        // for this binding.
        if (position>0) {
            // ViewHolder
            view = inflater.inflate(R.layout.item_voucher,null);
            ViewHolder h = new ViewHolder(view);
            // Setting data
            final Voucher card = cards.get(position - 1);

            if (card.getImage()!=null) {
                String imageUrl = card.getImage().getMedium().getUrl();
                // Absolute http or https URLs load as given; any other value is treated as a path
                // and prefixed with a fixed host.
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    Picasso.with(context).load(imageUrl).into(h.image);
                } else {
                    Picasso.with(context).load("http://media.example" + imageUrl).into(h.image);
                }
            }

            h.title.setText(card.getName());
            h.title.setTextColor(textColor);
            h.subtitle.setText(card.getSubtitle());
            h.subtitle.setTextColor(textColor);
            h.expiration.setText(card.getExpirationStr());
            h.expiration.setTextColor(textColor);
            // The label text is looked up by key, chosen by whether the voucher can be used
            // repeatedly.
            if (card.isRepeat()) {
                h.repeat.setText(vocabulary.get("client_voucher_repeat"));
                h.repeat.setTextColor(textColor);
            } else {
                h.repeat.setText(vocabulary.get("client_voucher_only_once"));
                h.repeat.setTextColor(textColor);
            }
        } else {
            view = inflater.inflate(R.layout.voucher_adapter_header_view_layout, null);
            TextView attentionTxt = (TextView) view.findViewById(R.id.voucher_main_rules_textview);
            // Parsed as HTML, so markup in the vocabulary entry is rendered rather than shown
            // literally.
            attentionTxt.setText(Html.fromHtml(vocabulary.get("client_voucher_main_rules")));
            attentionTxt.setTextColor(textColor);
        }
        return view;
    }

    /**
     * Holds the child views of one voucher row, found by id once in the constructor.
     */
    private static class ViewHolder {
        ImageView image;
        TextView expiration;
        TextView subtitle;
        TextView repeat;
        TextView title;

        public ViewHolder(View convertView){
            image = (ImageView) convertView.findViewById(R.id.image);
            expiration = (TextView) convertView.findViewById(R.id.expiration);
            subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            repeat = (TextView) convertView.findViewById(R.id.repeat);
            title = (TextView) convertView.findViewById(R.id.title);
        }
    }
}

/*
 * Backs a list of chat sections, turning each section into a row with a background colour, an
 * optional icon, its name and a bracketed message count. getView reuses a recycled row or inflates
 * a new one, and caches its child views in a ViewHolder tag. It then runs four setup steps against
 * that holder. Colours come from the ColorSchema given at construction. Whether icons appear
 * depends on the Chat passed in the constructor.
 */
package cz.nordevio.adamviewer.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

public class SectionListAdapter extends BaseListAdapter<Chat.Section> {
    public static final String TAG = SectionListAdapter.class.getSimpleName();

    /**
     * Read only for isIcons(), which decides if rows show an icon.
     */
    private Chat chat;
    private Tab.Config.Display mDisplayType;
    private ColorSchema mColorSchema;

    public SectionListAdapter(BaseFragmentActivity context, ColorSchema colorSchema, Chat chat) {
        super(context);
        this.chat = chat;
        mColorSchema = colorSchema;
    }

    /**
     * Records the display type, then hands the list to the base class's setData.
     */
    public void setData(List<Chat.Section> sectionList, Tab.Config.Display displayType) {
        mDisplayType = displayType;
        super.setData(sectionList);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // ViewHolder
        if (view == null) {
            // A null convertView means there is no row to recycle, so the child views are looked
            // up once here and cached in the tag.
            view = getInflater().inflate(R.layout.item_section_list,null);
            ViewHolder h = new ViewHolder();
            h.container = (ViewGroup)view.findViewById(R.id.container);
            h.image = (ImageView)view.findViewById(R.id.image_view1);
            h.title = (TextView)view.findViewById(R.id.tv1);
            h.count = (TextView)view.findViewById(R.id.tv2);
            view.setTag(h);
        }
        // Setting data
        final ViewHolder h = (ViewHolder)view.getTag();
        final Chat.Section section = getItem(position);

        setupBackground(h);
        setupIcon(section, h);
        setupTitle(section, h);
        setupCount(section, h);

        return view;
    }


    private void setupBackground(ViewHolder holder) {
        // Every row gets the schema's primary background, whatever its position.
        int backgroundColor = mColorSchema.getBgPrimaryInt();
        holder.container.setBackgroundColor(backgroundColor);
    }


    private void setupIcon(Chat.Section section, final ViewHolder h) {
        // With icons off the image is hidden. A section with no icon shows a placeholder drawable.
        // Otherwise Picasso loads the full-size icon URL asynchronously.
        if (chat.isIcons()){
            if (section.getIcon() == null){
                h.image.setImageResource(R.drawable.no_picture_available);
            } else {
                Picasso.with(getContext()).load(section.getIcon().getFull().getUrl()).into(h.image, new Callback() {
                    @Override
                    public void onSuccess() {
                        // SRC_ATOP paints the primary font colour only where the loaded image has
                        // pixels, so the icon keeps its shape but takes the text colour.
                        PorterDuffColorFilter colorFilter
                                = new PorterDuffColorFilter(mColorSchema.getFontPrimaryInt(), PorterDuff.Mode.SRC_ATOP);
                        h.image.getDrawable().setColorFilter(colorFilter);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } else {
            h.image.setVisibility(View.GONE);
        }
    }


    private void setupTitle(Chat.Section section, final ViewHolder h) {
        final int textColor = mColorSchema.getFontPrimaryInt();
        h.title.setTextColor(textColor);
        h.title.setText(section.getName());
    }


    private void setupCount(Chat.Section section, final ViewHolder h) {
        final int textColor = mColorSchema.getFontPrimaryInt();
        h.count.setTextColor(textColor);
        // Wraps the count in brackets, so a section with 5 messages shows "(5)".
        h.count.setText("(" + section.getNumberOfMessages() + ")");
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        ViewGroup container;
        ImageView image;
        TextView  title;
        TextView  count;
    }
}

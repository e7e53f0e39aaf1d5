/*
 * Shows a list of images, loading each one into a freshly inflated cell through Picasso. Cell
 * width and crop shape come from the UniItem's shape, margin and items-per-row settings. getView
 * measures the screen width and passes it to setupImageShape. That method derives a square target
 * size from the width and picks a Picasso transformation for the shape. getView then pads the cell
 * horizontally by half the configured margin.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.model.UniItem;
import cz.nordevio.adamviewer.util.CircleTransformation;
import cz.nordevio.adamviewer.util.RoundEdgeTransformation;
import cz.nordevio.adamviewer.util.Utils;

import java.util.List;

public class UniPhotoAdapter extends ArrayAdapter<UniImage> {

    public static final String TAG = UniPhotoAdapter.class.getSimpleName();

    List<UniImage> images;
    UniItem item;

    public UniPhotoAdapter(Context context, int resource, List<UniImage> objects, UniItem item) {
        super(context, resource, objects);
        images = objects;
        this.item = item;
    }

    /**
     * Computes the per-image width as (layout width minus both half-margins) / items in row, using
     * integer division. For example, 1080px with a 20px margin and 3 per row gives (1080 - 20) / 3
     * = 353. A row size of zero throws ArithmeticException.
     */
    private void setupImageShape(ImageView iv, int position, int _layoutWidth) {
        UniImage image = getItem(position);
        UniItem.Shape shape = item.getShape();
        int _margin = Utils.dpToPx(item.getMargin()) / 2;
        int rowSize = item.getNumberItemsInRow();
        int _imageWidth = (_layoutWidth - (_margin * 2)) / rowSize;
        String url = image.getUrl();
        // Circle, rounded-edge and square shapes are all resized to an imageWidth square and
        // centre-cropped first. Any other shape loads the image at its natural size without
        // resizing.
        if (shape == UniItem.Shape.CIRCLE) {
            Picasso.with(getContext()).load(url).resize(_imageWidth, _imageWidth).centerCrop()
                    .transform(new CircleTransformation()).into(iv);
        } else if (shape == UniItem.Shape.ROUND_EDGES) {
            Picasso.with(getContext()).load(url).resize(_imageWidth, _imageWidth).centerCrop()
                    .transform(new RoundEdgeTransformation()).into(iv);
        } else if (shape == UniItem.Shape.SQUARE) {
            Picasso.with(getContext()).load(url).resize(_imageWidth, _imageWidth).centerCrop().into(iv);
        } else {
            Picasso.with(getContext()).load(url).into(iv);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on every call and never reuses convertView.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_adapter_photo_detail, null);
        final int screenWidth = Utils.getScreenDimensions().x;
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.image_container);
        ImageView iv = (ImageView) v.findViewById(R.id.image);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        setupImageShape(iv, position, screenWidth);
        // Uses the same half-margin as setupImageShape, so each side of the cell gets the share
        // that the width calculation subtracted.
        int space = Utils.dpToPx(item.getMargin()) / 2;
        v.setPadding(space, 0, space, 0);
        return v;
    }
}

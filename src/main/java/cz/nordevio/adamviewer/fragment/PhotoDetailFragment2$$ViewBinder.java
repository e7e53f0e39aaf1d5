/*
 * ButterKnife binder for PhotoDetailFragment2 that assigns the photo view, the description text,
 * the description container and the progress view from the inflated layout. It fails with the
 * quoted field name if an id is absent or of the wrong type, and unbind nulls the same four
 * fields.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetailFragment2$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.PhotoDetailFragment2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'squaredImageView'");
    target.squaredImageView = finder.<PhotoView>castView(view, R.id.imageView, "field 'squaredImageView'");
    view = finder.findRequiredView(source, R.id.description, "field 'descriptionTv'");
    target.descriptionTv = finder.<TextView>castView(view, R.id.description, "field 'descriptionTv'");
    view = finder.findRequiredView(source, R.id.descriptionLayout, "field 'descriptionLayout'");
    // The container and the progress indicator are kept as plain views because the fragment only
    // toggles their visibility.
    target.descriptionLayout = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
  }

  @Override public void unbind(T target) {
    target.squaredImageView = null;
    target.descriptionTv = null;
    target.descriptionLayout = null;
    target.progress = null;
  }
}

/*
 * Binds the eight view fields of RadioFragment to views in an inflated layout, and clears them
 * again. bind looks up each view by resource id and casts it to the field's type. unbind sets
 * every field back to null, and RadioFragment checks radioSeekbar for null to tell whether its
 * views are still bound.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class RadioFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.RadioFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView makes a missing id fail here, and the quoted field name only appears in that
   * failure message. castView converts each view to the declared field type, so R.id.radioSeekbar
   * becomes a SeekBar.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.radio_image, "field 'radioImage'");
    target.radioImage = finder.castView(view, R.id.radio_image, "field 'radioImage'");
    view = finder.findRequiredView(source, R.id.radioSeekbar, "field 'radioSeekbar'");
    target.radioSeekbar = finder.castView(view, R.id.radioSeekbar, "field 'radioSeekbar'");
    view = finder.findRequiredView(source, R.id.artist, "field 'artistTv'");
    target.artistTv = finder.castView(view, R.id.artist, "field 'artistTv'");
    view = finder.findRequiredView(source, R.id.song_title, "field 'song_title'");
    target.song_title = finder.castView(view, R.id.song_title, "field 'song_title'");
    view = finder.findRequiredView(source, R.id.titleLayout, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.titleLayout, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.layout_control, "field 'radioControlLayout'");
    target.radioControlLayout = finder.castView(view, R.id.layout_control, "field 'radioControlLayout'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.banner, "field 'mBannerView'");
    target.mBannerView = finder.castView(view, R.id.banner, "field 'mBannerView'");
  }

  /**
   * Nulls the same eight fields that bind set, so after onDestroyView the fragment's null checks
   * see unbound views.
   */
  @Override public void unbind(T target) {
    target.radioImage = null;
    target.radioSeekbar = null;
    target.artistTv = null;
    target.song_title = null;
    target.titleLayout = null;
    target.radioControlLayout = null;
    target.progress = null;
    target.mBannerView = null;
  }
}

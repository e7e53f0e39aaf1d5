/*
 * Finds each view the chat fragment needs by resource id in a given source and stores it in the
 * matching fragment field, then clears those fields on unbind. Both bind and unbind cover the same
 * twelve fields, so a field added to one must also be added to the other. The Finder passed in
 * decides how the source object is searched.
 */
package cz.nordevio.adamviewer.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.ProgressBar;

/**
 * Because T is bounded by ChatFragment, this binder can write the fragment's fields directly, so
 * those fields cannot be private.
 */
public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is looked up as required, so a layout that lacks any of these ids makes binding
   * fail with an error naming the field from its description string. The one local variable is
   * reused for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_picker_layout, "field 'imagePickerLayout'");
    // castView converts the found view to the field's declared type, so a view of the wrong type
    // fails here with the same field description rather than later, when the field is used.
    target.imagePickerLayout = finder.castView(view, R.id.image_picker_layout, "field 'imagePickerLayout'");
    view = finder.findRequiredView(source, R.id.buttonSetMessageLayoutVisible, "field 'buttonSetMessageLayoutVisible'");
    target.buttonSetMessageLayoutVisible = finder.castView(view, R.id.buttonSetMessageLayoutVisible, "field 'buttonSetMessageLayoutVisible'");
    view = finder.findRequiredView(source, R.id.new_message_layout, "field 'newMessageLayout'");
    target.newMessageLayout = finder.castView(view, R.id.new_message_layout, "field 'newMessageLayout'");
    view = finder.findRequiredView(source, R.id.submit_button, "field 'buttonSubmit'");
    target.buttonSubmit = finder.castView(view, R.id.submit_button, "field 'buttonSubmit'");
    view = finder.findRequiredView(source, R.id.progress1, "field 'progress1'");
    target.progress1 = finder.castView(view, R.id.progress1, "field 'progress1'");
    view = finder.findRequiredView(source, R.id.button_image_picker, "field 'buttonImagePicker'");
    target.buttonImagePicker = finder.castView(view, R.id.button_image_picker, "field 'buttonImagePicker'");
    view = finder.findRequiredView(source, R.id.iv1, "field 'imageView1'");
    target.imageView1 = finder.castView(view, R.id.iv1, "field 'imageView1'");
    view = finder.findRequiredView(source, R.id.title_et, "field 'titleEt'");
    target.titleEt = finder.castView(view, R.id.title_et, "field 'titleEt'");
    view = finder.findRequiredView(source, R.id.nicmame_et, "field 'nickmameEt'");
    target.nickmameEt = finder.castView(view, R.id.nicmame_et, "field 'nickmameEt'");
    view = finder.findRequiredView(source, R.id.content_et, "field 'contentEt'");
    target.contentEt = finder.castView(view, R.id.content_et, "field 'contentEt'");
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
  }

  /**
   * Setting each field to null drops the fragment's references to its views, so after unbind any
   * code reading these fields gets null.
   */
  @Override public void unbind(T target) {
    target.imagePickerLayout = null;
    target.buttonSetMessageLayoutVisible = null;
    target.newMessageLayout = null;
    target.buttonSubmit = null;
    target.progress1 = null;
    target.buttonImagePicker = null;
    target.imageView1 = null;
    target.titleEt = null;
    target.nickmameEt = null;
    target.contentEt = null;
    target.mList = null;
    target.swipeContainer = null;
  }
}

/*
 * Wires a ChatMenuFragment's view fields to its layout through ButterKnife. bind looks up each
 * view by resource id in source and stores it on the target, cast to that field's type. unbind
 * clears the same ten fields. bind needs an inflated layout, and unbind should run once the views
 * go away so the fragment keeps no stale references.
 */
package cz.nordevio.adamviewer.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.ProgressBar;

public class ChatMenuFragment$$ViewBinder<T extends ChatMenuFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each field takes two calls. findRequiredView fails, naming the quoted field, when source
    // lacks the id. castView fails the same way when the found view does not match the field's
    // declared type. A layout missing R.id.swipeContainer, for example, stops binding with an
    // error that names swipeContainer.
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
    view = finder.findRequiredView(source, R.id.buttonSetMessageLayoutVisible, "field 'buttonSetMessageLayoutVisible'");
    target.buttonSetMessageLayoutVisible = finder.castView(view, R.id.buttonSetMessageLayoutVisible, "field 'buttonSetMessageLayoutVisible'");
    view = finder.findRequiredView(source, R.id.new_thread_layout, "field 'newThreadLayout'");
    target.newThreadLayout = finder.castView(view, R.id.new_thread_layout, "field 'newThreadLayout'");
    view = finder.findRequiredView(source, R.id.submit_button, "field 'buttonSubmit'");
    target.buttonSubmit = finder.castView(view, R.id.submit_button, "field 'buttonSubmit'");
    view = finder.findRequiredView(source, R.id.progress1, "field 'progress1'");
    target.progress1 = finder.castView(view, R.id.progress1, "field 'progress1'");
    view = finder.findRequiredView(source, R.id.section_name_et, "field 'sectionNameEt'");
    target.sectionNameEt = finder.castView(view, R.id.section_name_et, "field 'sectionNameEt'");
    view = finder.findRequiredView(source, R.id.icon_choose_button, "field 'iconChooseButton'");
    target.iconChooseButton = finder.castView(view, R.id.icon_choose_button, "field 'iconChooseButton'");
    view = finder.findRequiredView(source, R.id.icon_picker_iv, "field 'iconPickerIv'");
    target.iconPickerIv = finder.castView(view, R.id.icon_picker_iv, "field 'iconPickerIv'");
    view = finder.findRequiredView(source, R.id.icon_picker_layout, "field 'iconPickerLayout'");
    target.iconPickerLayout = finder.castView(view, R.id.icon_picker_layout, "field 'iconPickerLayout'");
  }

  /**
   * Sets every field assigned in bind back to null, so the fragment drops its references to the
   * old views. Reading these fields afterwards gives null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mList = null;
    target.swipeContainer = null;
    target.buttonSetMessageLayoutVisible = null;
    target.newThreadLayout = null;
    target.buttonSubmit = null;
    target.progress1 = null;
    target.sectionNameEt = null;
    target.iconChooseButton = null;
    target.iconPickerIv = null;
    target.iconPickerLayout = null;
  }
}

/*
 * Connects the feedback fragment to its layout. bind finds five views by resource id in source,
 * casts each one and stores it in a field of the target. unbind clears those same fields, so bind
 * must run before the fields are used.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class FeedBackFragment$$ViewBinder<T extends FeedBackFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is missing from source. The quoted field name only
        // labels that error.
        view = finder.findRequiredView(source, R.id.tab_container, "field 'container'");
        target.container = finder.castView(view, R.id.tab_container, "field 'container'");
        view = finder.findRequiredView(source, R.id.send_button, "field 'sendButton'");
        target.sendButton = finder.castView(view, R.id.send_button, "field 'sendButton'");
        view = finder.findRequiredView(source, R.id.note, "field 'noteEdit'");
        target.noteEdit = finder.castView(view, R.id.note, "field 'noteEdit'");
        view = finder.findRequiredView(source, R.id.send_rating_tv, "field 'ratingTitle'");
        target.ratingTitle = finder.castView(view, R.id.send_rating_tv, "field 'ratingTitle'");
        view = finder.findRequiredView(source, R.id.note_tv, "field 'noteTv'");
        target.noteTv = finder.castView(view, R.id.note_tv, "field 'noteTv'");
    }

    @Override public void unbind(T target) {
        // Setting each field to null drops the fragment's references to the old views.
        target.container = null;
        target.sendButton = null;
        target.noteEdit = null;
        target.ratingTitle = null;
        target.noteTv = null;
    }
}

/*
 * Binds the required content view from the inflated layout to UniFragment's content field, and
 * clears that field again on unbind.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class UniFragment$$ViewBinder<T extends UniFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.content, "field 'content'");
        target.content = finder.castView(view, R.id.content, "field 'content'");
    }

    @Override public void unbind(T target) {
        // UniFragment relies on this reset: onJsonDownload returns early while content is null, so
        // content is not built into a destroyed view.
        target.content = null;
    }
}

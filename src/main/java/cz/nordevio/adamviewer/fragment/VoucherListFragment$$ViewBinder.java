/*
 * Finds the list, the empty-message text and the swipe container by id, casts each to its field
 * type and assigns it to VoucherListFragment. Unbind resets all three to null.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

public class VoucherListFragment$$ViewBinder<T extends VoucherListFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = finder.castView(view, R.id.list, "field 'list'");
        view = finder.findRequiredView(source, R.id.vouchers, "field 'vouchers'");
        target.vouchers = finder.castView(view, R.id.vouchers, "field 'vouchers'");
        // findRequiredView fails when an id is absent from the layout, so the layout must contain
        // all three views.
        view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
        target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
    }

    @Override public void unbind(T target) {
        // The voucher download callback checks swipeContainer for null, so a response arriving
        // after unbind is ignored.
        target.list = null;
        target.vouchers = null;
        target.swipeContainer = null;
    }
}

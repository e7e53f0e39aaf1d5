/*
 * Base widget that lets subclasses make any child view open its item's url with an ACTION_VIEW
 * intent when tapped.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import eu.sollatix.sdk.content.LimeContentItem;

/**
 * A widget whose tap opens the link of its item.
 */
public abstract class BaseLinkView extends BaseView {

    public BaseLinkView(LimeContentItem data, Context context) {
        super(data, context);
    }

    protected void setOnClickListener(View target, final String url) {
        // A null or empty url returns before any listener is set, leaving whatever listener the
        // target already had.
        if (TextUtils.isEmpty(url))
            return;

        target.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}

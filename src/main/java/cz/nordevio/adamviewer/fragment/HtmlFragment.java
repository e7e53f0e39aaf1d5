/*
 * Shows a tab's content as a vertical list of views built from mobile app data, with
 * pull-to-refresh. Once the view exists, it reuses data cached in the App singleton or asks
 * AdamClient to fetch it, passing itself as the callback. onJsonDownload then rebuilds the content
 * container from tab's content list and stops the progress indicators. A swipe and
 * refreshFragmentContent both start a new fetch that ends in that same callback.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.network.AdamClient;

public class HtmlFragment extends BaseFragment {

    public static final String TAG = HtmlFragment.class.getSimpleName();

    @Bind(R.id.content)
    LinearLayout mContentView;

    @Bind(R.id.bottomlayout)
    LinearLayout bottomlayout;

    @Bind(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;

    /**
     * The two factories differ only in the argument key they set, so a fragment carries either a
     * "position" or a "tabId".
     */
    public static HtmlFragment newInstance(int position) {
        HtmlFragment fragment = new HtmlFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    public static HtmlFragment newInstanceById(int tabId) {
        HtmlFragment fragment = new HtmlFragment();

        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_html, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null means nothing has been downloaded yet; otherwise the cached data is shown at once
        // without a network call.
        if (App.getInstance().getMobileApps() == null) {

            AdamClient.getInstance().getMobileAppsData(this);
        } else {

            onJsonDownload(App.getInstance().getMobileApps());
        }

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // HtmlFragment.this is needed here because plain this would be the anonymous
                // listener.
                AdamClient.getInstance().getMobileAppsData(HtmlFragment.this);
            }
        });
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        // The base handler runs before the loop below reads tab.
        super.onJsonDownload(mobileApps);

        // Clearing first keeps each refresh from appending a second copy of the content views.
        mContentView.removeAllViews();

        for (Content content : tab.getContentList()) {
            addContent(content, mContentView);
        }

        // Stops both indicators, since either a swipe or refreshFragmentContent may have started
        // the fetch.
        swipeContainer.setRefreshing(false);
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onErrorDownload(String messageRes) {
        super.onErrorDownload(messageRes);
    }

    @Override
    public void refreshFragmentContent() {

        // Shows the activity progress indicator that onJsonDownload hides again when data arrives.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(this);
    }

}

/*
 * Renders the inherited tab's HTML string in a WebView. The fragment is created with a tab
 * position or a tab id, and draws once MobileApps is cached or has been fetched through
 * AdamClient.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.network.AdamClient;

/**
 * Shows the tab's HTML in a web view
 */
public class WebViewFragment extends BaseFragment {

    public static final String TAG = WebViewFragment.class.getSimpleName();

    private WebView mWebView;

    /**
     * Stores only "position"; newInstanceById stores only "tabId".
     */
    public static WebViewFragment newInstance(int position) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    public static WebViewFragment newInstanceById(int tabId) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (App.getInstance().getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(App.getInstance().getMobileApps());
        }
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        // The inherited tab field is read only after this call.
        super.onJsonDownload(mobileApps);

        // JavaScript is enabled so scripts in the tab's HTML run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps tapped links loading inside this WebView instead of handing
        // them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        // With a null base URL, relative links and resources in the HTML have no origin to resolve
        // against.
        mWebView.loadDataWithBaseURL(null, tab.getHtml(), "text/html", "utf-8", null);
    }

}

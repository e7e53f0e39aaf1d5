/*
 * Shows one tab's link inside a WebView, or hands it off to another screen or app. Once the mobile
 * apps data is available, either cached in App or delivered by AdamClient to onJsonDownload, the
 * tab's URL is rewritten per site (document viewer wrapping, mobile query parameters). It is then
 * sent to YoutubeActivity, an external maps app, or the WebView. The WebView client routes later
 * link taps the same way, sends tel:, mailto:, rodeoapp: and document links out as intents, and
 * drives the activity's loading indicator through controlLoading as pages start and finish.
 */
package cz.nordevio.adamviewer.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.YoutubeActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;

import java.lang.reflect.Field;

public class LinkFragment extends BaseFragment implements OnJsonDownloadListener {

    public static final String TAG = LinkFragment.class.getSimpleName();

    @Bind(R.id.webView)
    WebView webView;

    /**
     * Stores only the "position" argument and leaves "tabId" unset, so this factory and
     * newInstanceById produce fragments that differ only in which key their arguments carry.
     */
    public static LinkFragment newInstance(int position) {
        LinkFragment fragment = new LinkFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    public static LinkFragment newInstanceById(int tabId) {
        LinkFragment fragment = new LinkFragment();

        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link, container, false);
        // Binds webView from the inflated layout; onDestroyView unbinds it, so webView is only
        // usable between these two callbacks.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Data already cached in App is used straight away; otherwise AdamClient downloads it and
        // later calls onJsonDownload on this fragment as its listener.
        if (App.getInstance().getMobileApps() == null) {

            AdamClient.getInstance().getMobileAppsData(this);
        } else {

            this.onJsonDownload(App.getInstance().getMobileApps());
        }

        View actionbarView = view.findViewById(R.id.action_bar_space);
        actionbarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public void onJsonDownload(MobileApps mobileApps) {

        // With the drawer active, BaseFragment's own onJsonDownload handling runs first; the tab's
        // link is loaded in either case.
        if (((MainActivity) getActivity()).isDrawerActive()) {
            super.onJsonDownload(mobileApps);
        }

        // getTab picks this fragment's tab out of the downloaded data, and its link drives every
        // branch below.
        Tab tab = getTab(mobileApps);
        String url = tab.getLink();

        // Pokud je to pdf, je lepsi to nacitat pres google view
        if (url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".xls")
                || url.endsWith(".xlsx")) {
            url = "https://docs.google.com/gview?embedded=true&url=" + url;
        }

        // True only for the four portal prefixes below. The back-key listener reads it and, when
        // it is true, does not step back through WebView history, so Back leaves the screen
        // instead.
        final Boolean autoclose;

        if (url.startsWith("http://my.portal.example/app/club/loyalty-system/login")) {
            autoclose = true;
        } else if (url.startsWith("http://my.portal.example/app/club-en/loyalty-system/login")) {
            autoclose = true;
        } else if (url.startsWith("http://shop.portal.example/")) {
            autoclose = true;
        } else if (url.startsWith("http://my.portal.example/app/web-points-new/loyalty-system/")) {
            autoclose = true;
        } else {
            autoclose = false;

            // Site rewrites apply only when autoclose is false. A maps viewer link is handed to an
            // external app by startMaps, which also pops this fragment.
            if (url.contains("www.google.com/maps/d/viewer")) {
                // nacitani google map
                startMaps(url, true);
            } else if (url.contains("members.sportclub.example/")) {
                url = pragueHandballResolve(url);
            } else if (url.contains("www.anglers.example")) {
                // doplnit ?mobile
                if (url.substring(url.length() - 1).compareTo("/") == 0) {
                    url += "?mobile";
                } else {
                    url += "/?mobile";
                }
            }
        }

        // YouTube watch or /v/ links open YoutubeActivity instead of the WebView, and
        // popBackstackSafe removes this fragment so it is not left behind the player.
        if (url.contains("youtube.com/") && (url.contains("/watch?") || url.contains("/v/"))) {

            Intent intent = new Intent(getActivity(), YoutubeActivity.class);
            intent.putExtra(YoutubeActivity.YOUTUBE_LINKY_KEY, url);
            getActivity().startActivity(intent);

            ((MainActivity) getActivity()).popBackstackSafe();
        } else {

            webView.loadUrl(url);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down is handled. Returning false for everything else lets the
                    // activity process the key normally, including Back when there is no history
                    // or autoclose is set.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        WebView webView = (WebView) v;

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (webView.canGoBack() && !autoclose) {
                                    webView.goBack();
                                    return true;
                                }
                                break;
                        }
                    }
                    return false;
                }
            });

            webView.setWebViewClient(new WebViewClient() {

                // Returning true stops the WebView from loading url itself; only the final
                // fallthrough returns false and lets the WebView navigate normally.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    boolean result = true;

                    // detekce spusteni aplikace
                    if (url.startsWith("rodeoapp:")) {

                        // Custom rodeoapp: links open whichever app handles them; if none does,
                        // startActivity throws and a toast is shown instead.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                            startActivity(intent);
                        } catch (Exception ex) {

                            Toast.makeText(getActivity(), R.string.problem_occured, Toast.LENGTH_SHORT).show();
                        }
                    } else if (url.startsWith("tel:")) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));

                            startActivity(intent);
                        } catch (Exception ex) {

                            Toast.makeText(getActivity(), R.string.problem_occured, Toast.LENGTH_SHORT).show();
                        }
                    } else if (url.startsWith("mailto:")) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

                            // A chooser lets the user pick the email app for the mailto: address.
                            getActivity().startActivity(Intent.createChooser(intent, "Odeslat email..."));
                        } catch (Exception ex) {

                            Toast.makeText(getActivity(), R.string.problem_occured, Toast.LENGTH_SHORT).show();
                        }
                    } else if (url.contains("youtube.com/") && (url.contains("/watch?") || url.contains("/v/"))) {

                        if (url != null && !url.isEmpty()) {

                            Intent intent = new Intent(getActivity(), YoutubeActivity.class);
                            intent.putExtra(YoutubeActivity.YOUTUBE_LINKY_KEY, url);
                            getActivity().startActivity(intent);
                        }
                    } else if (url.contains("www.google.com/maps/d/viewer")) {

                        if (url != null && !url.isEmpty()) {

                            startMaps(url, true);
                        }
                    } else if (url.contains("members.sportclub.example/") && !url.contains("mobile_version=1")) {
                        view.loadUrl(pragueHandballResolve(url));
                    } else if (url.contains("www.anglers.example") && !url.contains("/?mobile")) {
                        // doplnit ?mobile
                        if (url.substring(url.length() - 1).compareTo("/") == 0) {
                            view.loadUrl(url + "?mobile");
                        } else {
                            view.loadUrl(url + "/?mobile");
                        }
                    } else {
                        // dokumenty se otevrou mimo webview
                        if (url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".docx")
                                || url.endsWith(".xls") || url.endsWith(".xlsx")) {

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception ex) {

                                Toast.makeText(getActivity(), R.string.problem_occured, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            result = false;
                        }
                    }

                    return result;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    try {
                        throw new Exception();
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        // pokud je certifikat neplatny, web se nenacte
                        handler.cancel();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // The loading indicator follows page start and finish through controlLoading.
                    controlLoading(true);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    controlLoading(false);
                }
            });

            // Clears the activity's title-bar progress indicator once the WebView is configured.
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    private String pragueHandballResolve(String url) {
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);

            if (uri.getQueryParameterNames().isEmpty()) {
                url += "?mobile_version=1";
            } else {
                url += "&mobile_version=1";
            }
        }

        return url;
    }

    /**
     * Zobrazi nebo skryje loading, krome aplikace 6192.
     */
    private void controlLoading(boolean b) {

        // The indicator is left untouched when App's app ID equals "6192"; every other app ID
        // passes the flag through to showLoading.
        if (!App.getInstance().getAppID().equals("6192")) {
            showLoading(b);
        }
    }

    /**
     * Uses reflection to replace WebView's private mZoomButtonsController field on the given view
     * with a new controller whose zoom controls are visible. If the field does not exist on the
     * running platform or access is refused, the exception is printed and the view is left as it
     * was. The view must be a WebView; otherwise set throws IllegalArgumentException, which is
     * also only printed.
     */
    public void setZoomControlGone(View view) {
        Field zoomButtonsControllerField;

        try {
            zoomButtonsControllerField = WebView.class.getDeclaredField("mZoomButtonsController");
            zoomButtonsControllerField.setAccessible(true);
            ZoomButtonsController zoomButtonsController = new ZoomButtonsController(view);
            zoomButtonsController.getZoomControls().setVisibility(View.VISIBLE);

            try {
                zoomButtonsControllerField.set(view, zoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void showLoading(boolean b) {
        // Page callbacks can arrive after the fragment is detached, when getActivity() returns
        // null; the indicator update is then dropped.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoading(b);
        }
    }

    /**
     * Hides the loading indicator, then starts an external app for the URL if any activity
     * resolves it, popping this fragment when popBackstack is true (both callers pass true). If no
     * app can handle the URL, onBackPressed leaves the screen instead.
     */
    private void startMaps(String url, boolean popBackstack) {
        showLoading(false);

        Uri gmmIntentUri = Uri.parse(url);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            LinkFragment.this.startActivity(mapIntent);
            if (popBackstack) {
                ((MainActivity) getActivity()).popBackstack();
            }
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Download failures are ignored, so the WebView is not loaded in that case.
     */
    @Override
    public void onErrorDownload(String message) {
    }
}

/*
 * Base class for the app's content fragments: it takes the downloaded app configuration, finds
 * this fragment's tab, and styles the hosting activity's action bar to match. Data arrives through
 * onJsonDownload, which stores mobileApp, tab and colorSchema and then calls setupActionBar; that
 * method reads mobileApp, so the assignment must come first. Banner images rotate on a main-thread
 * Handler, which setupBannerTimer starts and onDestroyView stops. The addContent and
 * addKladnoContent calls turn Content items into child views of a LinearLayout: WebViews for HTML,
 * tappable images, text, and tagged contact blocks whose visibility depends on a Page.KladnoType.
 * Smaller helpers cover calendar intents, croutons, error dialogs, screen height and dp
 * conversion.
 */
package cz.nordevio.adamviewer.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.fragment.ContactFragment;
import cz.nordevio.adamviewer.fragment.MapFragment;
import cz.nordevio.adamviewer.fragment.NavigationListMenuFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.fragment.VoucherListFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Banner;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Place;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.view.GraphicsHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Subclasses get server errors shown in a dialog and Volley failures shown as a toast. The
 * mobileApp, tab and colorSchema fields stay null until onJsonDownload or the setters fill them.
 */
public abstract class BaseFragment extends Fragment implements OnJsonResponseListener<AdamResponse>, OnJsonDownloadListener {

    /**
     * Argument keys read by getTab. A tab id takes priority, and position is used as an index into
     * the tab list only when no id was given.
     */
    public final static String TAB_ID_KEY = "tabId";
    public final static String POSITION_KEY = "position";
    public final static String DRAWABLE_KEY = "drawable";

    public static String TAG;

    /**
     * Shared state filled by onJsonDownload; subclasses read it after that callback.
     */
    protected MobileApps mobileApp;
    protected Tab tab;
    protected ColorSchema colorSchema;

    /**
     * Delay in milliseconds between banner switches, so 11000 means 11 seconds.
     */
    public final long BANNER_SWITCH_TIME = 11000;

    private ImageView mBanner;
    /**
     * The handler and runnable form a self-rescheduling loop; setupBannerTimer replaces both and
     * onDestroyView cancels the pending post.
     */
    private Handler bannerHandler;
    private Runnable bannerRunnable;
    // Picasso keeps its targets only weakly
    private Target bannerTarget;

    /**
     * Index of the banner on screen. The runnable increments it before showing, so with three
     * banners the order is 1, 2, 0, 1, and so on, and with one banner the index wraps straight
     * back to 0.
     */
    private int bannerPosition = 0;

    /**
     * When true, setupActionBar uses the solid style even if no other condition asks for it.
     */
    private boolean isArticle = false;

    /**
     * Override onResponse to be notified of AdamResponse model
     */
    @Override
    public void onResponse(AdamResponse result) {
        // An error result opens a dialog only while the fragment is attached, and a result without
        // an error does nothing here.
        if (result.hasError()) {
            showError(result.getError());
        }
    }

    @Override
    public void onVolleyError(VolleyError error) {
        // A detached fragment has no context for a toast, so the error is dropped. The message
        // text comes from the stored Vocabulary under "other_error_no_data".
        if (getActivity() != null) {
            Toast.makeText(getActivity(), Vocabulary.getFromPreferences(getActivity()).get("other_error_no_data"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Child fragments should override this method
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Child fragments should override this method to handle action bar clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns the default handling, so no item is consumed unless a subclass overrides this.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This will be called in case AdamResponse models were downloaded
     *
     * If this is overriden by BaseFragment children, the call with this
     * super.Method is mandatory!
     */
    @Override
    public void onJsonDownload(MobileApps apps) {
        // The order matters: setupActionBar reads mobileApp and recomputes the tab through
        // getArguments, so both fields must be set before it runs.
        mobileApp = apps;
        tab = getTab(apps);
        Config config = apps.getConfig();
        colorSchema = config.getColorSchema();
        setupActionBar();
    }

    /**
     * Download errors are ignored unless a subclass overrides this.
     */
    @Override
    public void onErrorDownload(String messageRes) {
    }

    /**
     * Acts only when hosted by MainActivity and an action bar exists; otherwise it does nothing. A
     * MapFragment hides the bar, and every other fragment gets either a solid bar or a transparent
     * bar over the content.
     */
    public void setupActionBar() {

        if (getActivity() instanceof MainActivity) {
            ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {

                // The map screen is drawn without any action bar.
                if (this instanceof MapFragment) {
                    actionBar.hide();
                }
                else {

                    Toolbar mToolbar = ((MainActivity)getActivity()).getmToolbar();
                    View mShadow = ((MainActivity)getActivity()).getmShadow();

                    View mActionBarCustomView = actionBar.getCustomView();
                    View menu = mActionBarCustomView.findViewById(R.id.menu);
                    // A local variable that shadows the field; it is read from mobileApp, so the
                    // field may be unset here.
                    ColorSchema colorSchema = mobileApp.getConfig().getColorSchema();

                    // Recomputed from the arguments through getTab rather than taken from the tab
                    // field.
                    boolean hasBanners = hasBanners(mobileApp);
                    // solid action bar style
                    if (this instanceof UniFragment || this instanceof NavigationListMenuFragment ||
                            this instanceof VoucherListFragment || hasBanners ||
                            ((MainActivity) getActivity()).isDrawerActive() || isArticle){

                        // Solid style: the toolbar gets the action background color and the menu
                        // button is tinted with the action font color, so it stays readable on
                        // that background.
                        int actionColor = colorSchema.getBgActionInt();
                        mToolbar.setBackgroundColor(actionColor);

                        int menuColor = colorSchema.getFontActionInt();
                        ((ImageButton)menu).setColorFilter(menuColor, PorterDuff.Mode.SRC_ATOP);
                        ((MainActivity) getActivity()).setupOverflowMenuBackground(colorSchema, menu, false);

                        // title text settings
                        ((MainActivity) getActivity()).setupLogoToolbarMenu(mActionBarCustomView);

                    }
                    // transparent action bar style
                    else {
                        // Transparent style: content shows through, so the menu icon takes the
                        // primary font color used on the page instead of the action font color.
                        mToolbar.setBackgroundColor(Color.TRANSPARENT);

                        int color = colorSchema.getFontPrimaryInt();
                        ((ImageButton)menu).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        ((MainActivity) getActivity()).setupOverflowMenuBackground(colorSchema, menu, true);

                        // hide logo
                        ImageView logo = (ImageView) mActionBarCustomView.findViewById(R.id.logo);
                        // INVISIBLE rather than GONE keeps the logo's space in the toolbar layout.
                        logo.setVisibility(View.INVISIBLE);

                        // hide shadow
                        mShadow.setVisibility(View.GONE);
                    }

                    // The bar is shown on every non-map path, since an earlier MapFragment on the
                    // same activity may have hidden it.
                    actionBar.show();
                }
            }
        }

    }

    /**
     * Requires a non-null tab, because tab.getMenu() is called directly. With banners it shifts
     * the container, prepares the rotation runnable and shows the container; without banners it
     * hides the banner view.
     */
    protected void setupBannerTimer(Tab tab, final ViewGroup container, final ImageView banner) {

        cz.nordevio.adamviewer.model.Menu menu = tab.getMenu();

        if (menu != null) {

            boolean hasBanners = menu.hasBanners();

            if (hasBanners) {

                // move the container up by the shadow height
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                // The shift is relative to the current top margin; for example, 56 px minus a 4 px
                // shadow gives 52. A second call subtracts again.
                float shadowHeight = getResources().getDimension(R.dimen.shadow_height);
                int topMargin = (int)(params.topMargin - shadowHeight);
                params.setMargins(0,topMargin,0,0);

                // Captured once, so later changes to the menu's list are not picked up until the
                // timer is set up again.
                final List<Banner> banners = tab.getMenu().getBanners();

                bannerRunnable = new Runnable() {
                    @Override
                    public void run() {

                        bannerPosition++;

                        // A size of 0 or less would also fail this test, but the loop only runs
                        // after menu.hasBanners() returned true.
                        if (banners.size() <= bannerPosition) {
                            bannerPosition = 0;
                        }

                        switchBanner(banners.get(bannerPosition), banner);

                        // Removing before posting keeps at most one pending run on this handler,
                        // even if run() is reached twice.
                        bannerHandler.removeCallbacks(bannerRunnable);
                        bannerHandler.postDelayed(bannerRunnable, BANNER_SWITCH_TIME);
                    }
                };

                // show container
                container.setVisibility(View.VISIBLE);

            } else {
                // Only the image is hidden; the container keeps the visibility it has in the
                // layout.
                banner.setVisibility(View.GONE);
            }

            // Cancels the runnable queued on the previous handler before it is replaced, so two
            // loops never switch the same view.
            if (bannerHandler != null) {
                bannerHandler.removeCallbacks(bannerRunnable);
            }
            // The no-argument Handler binds to the calling thread's Looper, so this must run on
            // the main thread, where the view updates also happen. The first switch follows after
            // 100 ms.
            bannerHandler = new Handler();
            bannerHandler.postDelayed(bannerRunnable, 100);

        }
    }

    /**
     * The banners switch only while the view is shown; a new view starts them again
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler is null if setupBannerTimer never reached a menu.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }
    }

    /**
     * Skipped when detached, because Picasso and the click intent both need the activity.
     */
    private void switchBanner(final Banner banner, final ImageView view) {

        if (getActivity() != null) {
            int width = App.getInstance().getResources().getDisplayMetrics().widthPixels;

            // Server-relative paths get the content host prefixed. The Banner object itself is
            // changed, so on the next cycle the URL no longer starts with "/" and the prefix is
            // not added twice.
            if (banner.getUrl().startsWith("/")) {
                banner.setUrl("http://content-host.example"+banner.getUrl());
            }

            bannerTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    // Only success updates the view. On failure the previous banner bitmap stays
                    // visible.
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            Picasso.with(getActivity())
                    .load(banner.getUrl())
                    .into(bannerTarget);

            // The listener is replaced on every switch, so a tap opens the link of the banner
            // being loaded, even before its bitmap has arrived.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty link makes the tap do nothing.
                    if (!banner.getLink().isEmpty()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                        startActivity(browserIntent);
                    }

                }
            });
        }

    }

    /**
     * False when the arguments resolve to no tab or the tab has no menu.
     */
    private boolean hasBanners(MobileApps app) {


        boolean hasBanners = false;

        Tab tab = getTab(app);

        if (tab != null) {
            cz.nordevio.adamviewer.model.Menu menu = tab.getMenu();
            if (menu != null) {
                hasBanners = menu.hasBanners();
            }
        }

        return hasBanners;
    }

    /**
     * Get Tab from bundle and list of tabs
     */
    protected Tab getTab(MobileApps apps) {

        // Returns null when there are no arguments, or when neither key resolves to a tab.
        Tab tab = null;

        Bundle arguments = getArguments();
        if (arguments != null) {
            int tabId = arguments.getInt(TAB_ID_KEY, -1);
            int position = arguments.getInt(POSITION_KEY, -1);

            // Example: arguments holding only position 2, with five tabs, return tabs.get(2). A
            // position at or beyond the list size would throw, so callers must pass a valid index.
            if (tabId == -1) {
                List<Tab> tabs = apps.getTabList();
                if (tabs != null && tabs.size() > 0 && position != -1) {
                    tab = apps.getTabList().get(position);
                }
            } else {
                tab = apps.getTab(tabId);
            }
        }

        return tab;
    }

    /**
     * Casts the host activity, so it fails if the host is not a BaseFragmentActivity and returns
     * null when detached.
     */
    public BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    /**
     * Get Application
     */
    public App getAdamApp() {
        // Requires an attached fragment, since getActivity() is dereferenced.
        return (App) getActivity().getApplication();
    }

    /**
     * Height of the default display in pixels. Newer API levels use Display.getSize, and older
     * ones use the deprecated getHeight.
     */
    public static int getHeight(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();
        }

        return height;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5.
     */
    protected int getDpSize(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    //Setters

    public void setMobileApp(MobileApps mobileApp) {
        // These setters fill the same fields as onJsonDownload but do not restyle the action bar.
        this.mobileApp = mobileApp;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }

    public void setColorSchema(ColorSchema colorSchema) {
        this.colorSchema = colorSchema;
    }

    /**
     * Hook for subclasses to reload their views; empty here.
     */
    public void refreshFragmentContent() { }

    /**
     * Dynamically hydrate Json with content
     *
     */
    public void addContent(Content content, LinearLayout contentView) {

        // Each supported type appends one view to contentView in call order; unknown types add
        // nothing.
        switch (content.getType()) {
            case html:
                addWebViewContent(content, contentView);
                break;
            case html_with_picture:
                addWebViewContentWithImage(content, contentView);
                break;
            case image:
                addImageContent(content, contentView);
                break;
            case text:
                addTextContent(content, contentView);
                break;
            case gallery:
                addGalleryContent(content, contentView);
                break;
            default:
                break;
        }

    }

    /**
     * Same dispatch as addContent, except that HTML goes through the tagged parser, which uses tpe
     * to decide which parts appear.
     */
    public void addKladnoContent(Content content, LinearLayout contentView, Page.KladnoType tpe) {

        Log.d("test","content.getType()-" + content.getType());
        switch (content.getType()) {
            case html:
                addMultiWebViewContent(content, tpe, contentView);
                break;
            case html_with_picture:
                addWebViewContentWithImage(content, contentView);
                break;
            case image:
                addImageContent(content, contentView);
                break;
            case text:
                addTextContent(content, contentView);
                break;
            case gallery:
                addGalleryContent(content, contentView);
                break;
            default:
                break;
        }

    }

    /**
     * Simple webview content
     */
    private void addWebViewContent(final Content content, final LinearLayout contentView) {

        // The color comes from the App singleton's configuration, not from the colorSchema field,
        // so this works before onJsonDownload.
        String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();

        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        // Table cells get their own color rule so that table text matches the wrapping div. A null
        // base URL means relative links in the HTML have no base to resolve against.
        webView.loadDataWithBaseURL(null, "<style>td, th {color: "+color+"}</style><div style='color:"+color+"'>" + content.getHtml() + "</div>", "text/html", "utf-8", null);
        // Every navigation is handed to an external app and returning true keeps the WebView on
        // its content. The cast requires a MainActivity host.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ((MainActivity)getActivity()).startActivity(browserIntent);
                return true;

            }
        });

        contentView.addView(webView);
    }

    /**
     * WebView Content with image as background
     */
    private void addWebViewContentWithImage(Content content, LinearLayout contentView) {

        // The background image is read from bg.jpg in the app's files directory, so that file must
        // exist for the background to appear.
        String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();

        String filesDir = getActivity().getFilesDir().getAbsolutePath() + "/bg.jpg";

        WebView webView = new WebView(getActivity());
        webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Schemes other than http and https, such as tel: or mailto:, go to an external
                // app; web links return false and load inside this WebView.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    return true;
                }

                return false;
            }
        });
        // Blocking focus keeps the WebView from taking focus inside its parent layout.
        webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        webView.setFocusableInTouchMode(false);
        webView.setFocusable(false);

        // background height is the screen height minus the action bar
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        int wh = getHeight(getActivity()) - actionbar.getHeight();

        float density = getResources().getDisplayMetrics().density;
        // Converts pixels to CSS pixels and keeps 98 percent; for example, 1800 px at density 3
        // gives 600, and 600 × 0.98 = 588.
        int imageHeight = (int)((wh/density)*0.98);

        webView.getSettings().setLoadWithOverviewMode(true);
        // A fixed layer at z-index 0 holds the repeated image, and the HTML sits above it at
        // z-index 1, so the background stays still while the text scrolls.
        String htmlData = "<style> div.background {\n" +
                "    background: url('file:///"+ filesDir +"') repeat;\n" +
                "    background-size: 100% "+imageHeight+"px;\n" +
                "    position: fixed;\n" +
                "    z-index: 0;\n" +
                "    left: 0;\n" +
                "    top: 0;\n" +
                "    width: 100%;\n" +
                "    height: "+imageHeight+"px;\n" +
                "} td, th {color: "+color+"}</style><div class=\"background\"></div> " +
                "<div style='top:0; left:0; position: relative; z-index: 1; color:"+color+"'>" + content.getHtml() + "</div>";
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        contentView.addView(webView);
    }

    /**
     * Image content
     */
    private void addImageContent(Content content, LinearLayout contentView) {

        // The layout is inflated with a null root, so the root's layout parameters from XML are
        // not applied before addView.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.item_image_content, null);

        ImageView imageView = (ImageView) v.findViewById(R.id.image);

        String imageFull = content.getImage().getFull().getUrl();
        // Picks the first size whose height is at most 2000 px. For example, full at 3000 and
        // medium at 1500 chooses medium. Small is used without a height check.
        if (content.getImage().getFull().getHeight() > 2000) {
            if (content.getImage().getMedium().getHeight() > 2000) {
                imageFull = content.getImage().getSmall().getUrl();
            } else {
                imageFull = content.getImage().getMedium().getUrl();
            }
        }


        // The same chosen URL is passed to PhotoActivity under "image_url", so the full-screen
        // view shows the size picked here.
        final String url = imageFull;

        Picasso.with(getActivity()).load(imageFull).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PhotoActivity.class);
                intent.putExtra("image_url", url);
                startActivity(intent);
            }
        });

        contentView.addView(v);
    }

    /**
     * Simple text content
     */
    private void addTextContent(Content content, LinearLayout contentView) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.item_text_content, null);

        TextView tv = (TextView) v.findViewById(R.id.tv1);
        // getValue is shown as plain text, with no HTML parsing.
        tv.setText(content.getValue());

        contentView.addView(v);
    }

    /**
     * Simple gallery content
     */
    private void addGalleryContent(Content content, LinearLayout contentView) {

        // Only the gallery layout is inflated; no content data is bound to it in this method.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.item_gallery_content, null);

        contentView.addView(v);
    }

    /**
     * Add event to calendar
     */
    public void addToCalendar(String title, String description, Date date) {

        // The editor is prefilled with a two-hour event: 1000 × 60 × 60 × 2 = 7,200,000 ms added
        // to the start time.
        long startTime = date.getTime();

        Intent calIntent = new Intent(Intent.ACTION_EDIT);
        // ACTION_EDIT with the event item type opens the calendar app's event editor, and the user
        // confirms there.
        calIntent.setType("vnd.android.cursor.item/event");
        calIntent.putExtra(CalendarContract.Events.TITLE, title);
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTime + 1000 * 60 * 60 * 2);
        startActivity(calIntent);

    }

    /**
     * special webview
     */
    private void addMultiWebViewContent(Content content, Page.KladnoType tpe, LinearLayout contentView) {

        // The main description under #d# is shown for every type.
        if (content.getHtml().contains("#d#")) {
            String text = content.getHtml();
            String mainDescription = Helper.getStringFrom("#d#", text);
            mainDescription = Helper.getStringTo("#", mainDescription);


            WebView webView = new WebView(getActivity());
            webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);

            String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();
            webView.loadDataWithBaseURL(null, "<style>td, th {color: " + color + "}</style><div style='color:" + color + "'>" + mainDescription + "</div>", "text/html", "utf-8", null);
            contentView.addView(webView);
        }
        // FREE, BASIC and TOP pass this gate, and any other type skips the free description.
        if (content.getHtml().contains("#fd#") && (tpe == Page.KladnoType.FREE || tpe == Page.KladnoType.BASIC || tpe == Page.KladnoType.TOP)) {

            String text = content.getHtml();

            String article = Helper.getStringFrom("#fd#", text);
            article = Helper.getStringTo("#", article);

            // free description is cut to 80 characters
            article = AdamUtils.kladnoLengthCutter(article,80);


            WebView webView = new WebView(getActivity());
            webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);

            String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();
            webView.loadDataWithBaseURL(null, "<style>td, th {color: " + color + "}</style><div style='color:" + color + "'>" + article + "</div>", "text/html", "utf-8", null);
            contentView.addView(webView);
        }
        // The basic description appears only for BASIC and TOP.
        if (content.getHtml().contains("#bd#") && (tpe == Page.KladnoType.BASIC || tpe == Page.KladnoType.TOP)) {

            String text = content.getHtml();

            String article = Helper.getStringFrom("#bd#", text);
            article = Helper.getStringTo("#", article);

            // basic description is cut to 400 characters
            article = AdamUtils.kladnoLengthCutter(article,400);

            WebView webView = new WebView(getActivity());
            webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);

            String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();
            webView.loadDataWithBaseURL(null, "<style>td, th {color: " + color + "}</style><div style='color:" + color + "'>" + article + "</div>", "text/html", "utf-8", null);
            contentView.addView(webView);
        }
        // The top description appears only for TOP.
        if (content.getHtml().contains("#td#") && tpe == Page.KladnoType.TOP) {

            String text = content.getHtml();


            String article = Helper.getStringFrom("#td#", text);
            article = Helper.getStringTo("#", article);

            // top description is cut to 600 characters
            article = AdamUtils.kladnoLengthCutter(article,600);

            WebView webView = new WebView(getActivity());
            webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);

            String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();
            webView.loadDataWithBaseURL(null, "<style>td, th {color: " + color + "}</style><div style='color:" + color + "'>" + article + "</div>", "text/html", "utf-8", null);
            contentView.addView(webView);
        }


            String htmlString = content.getHtml();
            // The contact name under #n# labels the place handed to the map.
            String contactTitle = Helper.getStringFrom("#n#", htmlString);
            contactTitle = Helper.getStringTo("#", contactTitle);

            String regex = "\\#\\w{1,3}\\#";
            Pattern p = Pattern.compile(regex);
            p.matcher(content.getHtml());

        // Up to four contact groups. Group 0 uses unnumbered markers such as #s# and #p#, while
        // groups 1 to 3 use #s1#, #p2# and so on.
        for(int ii=0;ii<4;ii++) {

            String number = "" + ii;
            if (number.equals("0")) {
                number = "";
            }

            // only the first group is shown for free and basic pages
            if (tpe == Page.KladnoType.FREE || tpe == Page.KladnoType.BASIC) {
                // Example: at ii = 0, number is already "" when ii becomes 999, so the body runs
                // once with unnumbered markers; then ii++ gives 1000 and the loop ends.
                ii = ii + 999;
            }

            // The address block needs both a street marker and a zip marker for this group.
            if (htmlString.contains("#s" + number + "#") && htmlString.contains("#z" + number + "#")) {

                // contact addresses
                String group = "#s" + number + "#";
                // html is the text after the street marker, so the zip and GPS lookups below
                // search only after #sN#.
                String html = Helper.getStringFrom(group, htmlString);
                String street = Helper.getStringTo("#", html);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.item_contact_address_multi, null);

                TextView contactStreet = (TextView) v.findViewById(R.id.contact_street);
                // The labels are fixed Czech strings, not taken from the Vocabulary.
                contactStreet.setText("Adresa: " + Html.fromHtml(street));
                contactTitle = contactTitle + " " + number;
                String zip = Helper.getStringFrom("#z" + number + "#", html);
                zip = Helper.getStringTo("#", zip);
                TextView contactZip = (TextView) v.findViewById(R.id.contact_city);
                contactZip.setText("Město: " + Html.fromHtml(zip));

                // remove navigation if there is no GPS data
                View contactNavigate = v.findViewById(R.id.contact_navigate);
                // A navigation button needs a GPS marker and is never offered on FREE or BASIC
                // pages.
                if (html.contains("#gps" + number + "#") && tpe != Page.KladnoType.FREE && tpe != Page.KladnoType.BASIC) {

                    String gps = Helper.getStringFrom("#gps" + number + "#", html);
                    gps = Helper.getStringTo("#", gps);
                    // The N and E letters are removed, and the text left of the comma becomes
                    // latitude and the text right of it longitude, each trimmed before parsing.
                    gps = gps.replace("N", "").replace("E", "");
                    String gpsn = Helper.getStringTo(",", gps);
                    gpsn = gpsn.trim();
                    String gpse = Helper.getStringFrom(",", gps);
                    gpse = gpse.trim();
                    // If parsing fails, a toast appears and the place still gets lat and lon of
                    // -1.
                    double lat = -1, lon = -1;
                    try {
                        lat = Double.parseDouble(gpsn);
                        lon = Double.parseDouble(gpse);
                    } catch (NumberFormatException e) {
                        Toast toast = Toast.makeText(getActivity(), "wrong gps coordinates", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    ContactFragment.ContactGroup cg = new ContactFragment.ContactGroup();
                    cg.getGroupContactList().add(new Pair(ContactFragment.ContactGroup.Name.tr_name, Html.fromHtml(contactTitle).toString()));
                    // Non-breaking spaces become plain spaces and the "nám." abbreviation is
                    // written out before the street is stored for the map.
                    cg.getGroupContactList().add(new Pair(ContactFragment.ContactGroup.Name.tr_street, Html.fromHtml(street.replace("&nbsp;", " ")).toString().replace("nám.", "náměstí")));
                    cg.getGroupContactList().add(new Pair(ContactFragment.ContactGroup.Name.tr_city, Html.fromHtml(zip).toString()));

                    final List<ContactFragment.ContactGroup> groups = new ArrayList<>();
                    groups.add(cg);
                    final List<Place> places = ContactFragment.getPlaces(groups);
                    // Relies on getPlaces returning at least one place for the single group.
                    places.get(0).setLat(lat);
                    places.get(0).setLon(lon);

                    // A tap closes the view pager dialog first, then shows a MapFragment for this
                    // one place at index 0.
                    contactNavigate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) getActivity()).closeViewPagerDialog();
                            ((MainActivity) getActivity()).replaceFragment(MapFragment.newInstance(places, 0), MapFragment.TAG, true);
                        }
                    });

                } else {

                    contactNavigate.setVisibility(View.GONE);
                }

                contentView.addView(v);
            }
            // The phone button has no type gate. html is the whole text, so the search for #pN#
            // starts from the beginning.
            if (htmlString.contains("#p" + number + "#")) {

                // phone number
                String html = htmlString;
                String phoneString = Helper.getStringFrom("#p" + number + "#", html);
                phoneString = Helper.getStringTo("#", phoneString);
                // Html.fromHtml strips tags and decodes entities, and trim removes surrounding
                // spaces before the number is used in the tel: URI.
                final String tel = Html.fromHtml(phoneString).toString().trim();

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.item_pagedetail_button, null);

                View buttonPhone = v.findViewById(R.id.buttonPhoneReservation);

                ImageView iv1 = (ImageView) v.findViewById(R.id.iv1);
                iv1.setImageDrawable(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_phone,
                        App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt()));

                TextView textView = (TextView) v.findViewById(R.id.tv1);
                textView.setText(tel);

                buttonPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // places the call.
                        dialIntent.setData(Uri.parse("tel:" + tel));
                        startActivity(dialIntent);
                    }
                });

                contentView.addView(v);
            }
            // E-mail is shown for every type except FREE.
            if (htmlString.contains("#e" + number + "#") && tpe != Page.KladnoType.FREE) {

                // e-mail
                String group = "#e" + number + "#";
                String html = htmlString;
                String emailString = Helper.getStringFrom(group, html);
                emailString = Helper.getStringFrom(group, emailString);
                emailString = Helper.getStringTo("#", emailString);
                final String email = Html.fromHtml(emailString).toString().trim();


                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.item_pagedetail_button, null);
                View buttonPhone = v.findViewById(R.id.buttonPhoneReservation);
                ImageView iv1 = (ImageView) v.findViewById(R.id.iv1);
                iv1.setImageDrawable(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_notification,
                        App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt()));

                TextView textView = (TextView) v.findViewById(R.id.tv1);
                textView.setText(email);

                buttonPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A mailto SENDTO intent offers only e-mail apps, inside a chooser with a
                        // fixed Czech title.
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", email, null));
                        startActivity(Intent.createChooser(emailIntent, "Odeslat email..."));
                    }
                });

                contentView.addView(v);
            }
            // The web button is shown for every type except FREE.
            if (htmlString.contains("#w" + number + "#") && tpe != Page.KladnoType.FREE) {

                // web
                String group = "#w" + number + "#";
                String html = htmlString;
                String webUrlString = Helper.getStringFrom(group, html);
                webUrlString = Helper.getStringTo("#", webUrlString);
                final String www = Html.fromHtml(webUrlString).toString().trim();


                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.item_pagedetail_button, null);
                View buttonPhone = v.findViewById(R.id.buttonPhoneReservation);
                ImageView iv1 = (ImageView) v.findViewById(R.id.iv1);
                iv1.setImageDrawable(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_www,
                        App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt()));

                TextView textView = (TextView) v.findViewById(R.id.tv1);
                textView.setText(www);

                buttonPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String tmpWww = www;
                        if (!(tmpWww.startsWith("http://") || tmpWww.startsWith("https://"))){
                            tmpWww = "http://" + tmpWww;
                        }

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpWww));
                        startActivity(browserIntent);
                    }
                });

                contentView.addView(v);
            }
            // The social page button appears only on TOP pages.
            if (htmlString.contains("#f" + number + "#") && tpe == Page.KladnoType.TOP) {

                // facebook
                String group = "#f" + number + "#";
                String html = htmlString;
                String webUrlString = Helper.getStringFrom(group, html);
                webUrlString = Helper.getStringTo("#", webUrlString);
                final String www = Html.fromHtml(webUrlString).toString().trim();


                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.item_pagedetail_button, null);
                View buttonPhone = v.findViewById(R.id.buttonPhoneReservation);
                ImageView iv1 = (ImageView) v.findViewById(R.id.iv1);
                iv1.setImageDrawable(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_facebook,
                        App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt()));

                TextView textView = (TextView) v.findViewById(R.id.tv1);

                // The label is built from the URL path: the text after "pages/" if present, then
                // after ".com/", cut at the next slash when one remains.
                String facebookTitle = www;
                if (facebookTitle.contains("pages/")) {
                    facebookTitle = Helper.getStringFrom("pages/", facebookTitle);
                }
                facebookTitle = Helper.getStringFrom(".com/", facebookTitle);
                if (facebookTitle.contains("/")) {
                    facebookTitle = Helper.getStringFrom(".com/", facebookTitle);
                    facebookTitle = Helper.getStringTo("/", facebookTitle);
                }
                // URL-decoding turns percent-escapes into readable characters; if the charset is
                // rejected, the undecoded title is kept.
                try {
                    /* Decode the final string: */
                    facebookTitle = URLDecoder.decode(facebookTitle, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                textView.setText(facebookTitle);


                buttonPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String tmpWww = www;
                        if (!(tmpWww.startsWith("http://") || tmpWww.startsWith("https://"))){
                            tmpWww = "http://" + tmpWww;
                        }

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpWww));
                        startActivity(browserIntent);
                    }
                });

                contentView.addView(v);
            }
        }

        p.matcher(content.getHtml());

        // Opening hours under #o# are shown only for types other than FREE and BASIC.
        if (htmlString.contains("#o#") && tpe != Page.KladnoType.FREE && tpe != Page.KladnoType.BASIC) {

            // opening hours
            String contactOpeningHours = content.getHtml();
            contactOpeningHours = Helper.getStringFrom("#o#", contactOpeningHours);
            contactOpeningHours = Helper.getStringTo("#", contactOpeningHours);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.item_contact_opening_hours_multi, null);

            TextView openingHeader = (TextView) v.findViewById(R.id.opening_hours_label);
            ColorSchema colorSchema = App.getInstance().getMobileApps().getConfig().getColorSchema();
            // The header uses the primary colors and its text comes from the Vocabulary key
            // "other_opening_hours".
            openingHeader.setTextColor(colorSchema.getFontPrimaryInt());
            openingHeader.setBackgroundColor(colorSchema.getBgPrimaryInt());
            Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
            openingHeader.setText(vocabulary.get("other_opening_hours"));

            // This WebView comes from the inflated layout, so adding v adds it too; no separate
            // addView is needed.
            WebView webView = (WebView) v.findViewById(R.id.webView);
            webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);

            String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();
            webView.loadDataWithBaseURL(null, "<style>td, th {color: "+color+"}</style><div style='color:"+color+"'>" + contactOpeningHours + "</div>", "text/html", "utf-8", null);
            contentView.addView(v);
        }
    }

    /**
     * Crouton overloads accept text or a string resource id. Each uses getActivity(), so call them
     * only while attached.
     */
    public void showInfoCrouton(String message) {
        Crouton.makeText(getActivity(), message, Style.INFO).show();
    }

    public void showAlertCrouton(String message) {
        Crouton.makeText(getActivity(), message, Style.ALERT).show();
    }

    public void showConfirmCrouton(String message) {
        Crouton.makeText(getActivity(), message, Style.CONFIRM).show();
    }

    public void showInfoCrouton(int messageRes) {
        Crouton.makeText(getActivity(), messageRes, Style.INFO).show();
    }

    public void showAlertCrouton(int messageRes) {
        Crouton.makeText(getActivity(), messageRes, Style.ALERT).show();
    }

    public void showConfirmCrouton(int messageRes) {
        Crouton.makeText(getActivity(), messageRes, Style.CONFIRM).show();
    }

    /**
     * Shown only while attached. The title comes from the Vocabulary key "other_error", and the OK
     * button has no listener, so it just dismisses.
     */
    private void showError(String message) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_error"))
                    .setMessage(message)
                    .setNeutralButton("OK", null)
                    .show();
        }
    }

    /**
     * The flag takes effect only at the next setupActionBar call, so set it before onJsonDownload
     * runs.
     */
    public void setArticle(boolean b){
        isArticle = b;
    }

    public boolean getArticle(){
        return isArticle;
    }
}

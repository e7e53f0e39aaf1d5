/*
 * Drives the app's main screen from the downloaded app definition (MobileApps). onCreate takes
 * that definition from the App singleton or asks AdamClient for it. onJsonDownload stores it,
 * adjusts the main menu's design and builds navigation as a tab pager, a drawer list or a single
 * root fragment in R.id.container. getTabFragment maps each tab to a screen by its type, and
 * showFragment pushes that screen onto the back stack. mMobileApps is set only in onJsonDownload,
 * and most public methods read it unchecked. The activity also relays radio broadcasts to a
 * visible RadioFragment and shows push messages passed in intent extras.
 */
package cz.nordevio.adamviewer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.ActionBarMenuAdapter;
import cz.nordevio.adamviewer.adapter.AdamPagerAdapter;
import cz.nordevio.adamviewer.adapter.TabListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.ArticleFragment;
import cz.nordevio.adamviewer.fragment.ChatFragment;
import cz.nordevio.adamviewer.fragment.ChatMenuFragment;
import cz.nordevio.adamviewer.fragment.ClientFragment;
import cz.nordevio.adamviewer.fragment.ContactFragment;
import cz.nordevio.adamviewer.fragment.FormFragment;
import cz.nordevio.adamviewer.fragment.HtmlFragment;
import cz.nordevio.adamviewer.fragment.LinkFragment;
import cz.nordevio.adamviewer.fragment.LoyaltyProgramFragment;
import cz.nordevio.adamviewer.fragment.NavigationAutoGridFragment;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;
import cz.nordevio.adamviewer.fragment.NavigationListMenuFragment;
import cz.nordevio.adamviewer.fragment.OrderFragment;
import cz.nordevio.adamviewer.fragment.PageFragment;
import cz.nordevio.adamviewer.fragment.PhotoFragment;
import cz.nordevio.adamviewer.fragment.RadioFragment;
import cz.nordevio.adamviewer.fragment.ReservationFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.fragment.WebViewFragment;
import cz.nordevio.adamviewer.fragment.dialog.InfoDialogFragment;
import cz.nordevio.adamviewer.fragment.dialog.PushMessageDialogFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Radio;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;

import java.util.List;

/**
 * Main screen: builds the navigation the app definition asks for and shows each tab's screen
 */
public class MainActivity extends BaseFragmentActivity implements OnJsonDownloadListener {

    /**
     * Intent extras of a push message; the message extra alone is enough to show the dialog, while
     * date and url may be missing and are passed on as null.
     */
    public static final String MESSAGE_KEY = "message";
    public static final String DATE_KEY = "date";
    public static final String URL_KEY = "url";
    /**
     * Action the radio receiver is registered for; its broadcasts carry either music=stop or song,
     * artist and img extras.
     */
    public static final String RADIO_BROADCAST = "com.truiton.broadcast.string";

    /**
     * Here it only holds the playing flag, which playRadio, stopRadio and a stop broadcast set and
     * isRadioPlaying reads.
     */
    public Radio mRadioTab = new Radio();

    private Toolbar mToolbar;
    private View mShadow;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ViewPager mPager;
    private View mLoading;
    private PopupWindow mPopup;
    private ActionBarMenuAdapter mActionBarMenuAdapter;
    /**
     * Screen last shown through this activity; the overflow button re-reads it from the container
     * before opening, because Back can change the screen without updating this field.
     */
    private BaseFragment mCurrentFragment;
    /**
     * Null until onJsonDownload; only isDrawerActive checks for that.
     */
    private MobileApps mMobileApps;

    /** The app data whose design is set up, and the main menu's display, menu design and columns seen then */
    private static MobileApps sDesigned;
    /**
     * Static, so a MainActivity created again in the same process with the same MobileApps
     * instance compares against them instead of redoing the whole design.
     */
    private static Menu.Display sDisplay;
    private static Config.MenuDesign sMenuDesign;
    private static int sColumns;

    /**
     * A stop broadcast always clears the playing flag and, if the radio screen is shown, hides its
     * progress and shows the play icon. Any other broadcast only reaches the radio screen,
     * reloading it and showing the song, and is dropped while another screen is shown.
     */
    private BroadcastReceiver mRadioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looked up on each broadcast, as the shown screen changes while the receiver lives.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if ("stop".equals(intent.getStringExtra("music"))) {
                mRadioTab.setRadioPlaying(false);
                if (fragment instanceof RadioFragment) {
                    ((RadioFragment) fragment).progress.setVisibility(View.GONE);
                    ((RadioFragment) fragment).playButton.setImageResource(R.drawable.ic_play);
                }
            } else if (fragment instanceof RadioFragment) {
                ((RadioFragment) fragment).loadRadio();
                ((RadioFragment) fragment).updateSongInformation(intent.getStringExtra("song"),
                        intent.getStringExtra("artist"), intent.getStringExtra("img"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mShadow = findViewById(R.id.shadow);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.drawer);
        mPager = (ViewPager) findViewById(R.id.pager);
        mLoading = findViewById(R.id.loading);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar shows a custom view instead of the title; it is inflated with the toolbar as
        // parent for its layout params but not attached, and the action bar adds it.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_view, mToolbar, false));

        // Registered for the activity's whole life; onDestroy unregisters it.
        registerReceiver(mRadioReceiver, new IntentFilter(RADIO_BROADCAST));

        // Data kept in the App singleton by an earlier start are applied at once; otherwise the
        // download reports back to onJsonDownload or onErrorDownload, with this activity as
        // listener.
        MobileApps apps = App.getInstance().getMobileApps();
        if (apps == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(apps);
        }
        // Runs right away, without waiting for the app data.
        showPushFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A push arriving while the activity exists only adds its dialog; navigation is kept.
        showPushFromIntent(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mRadioReceiver);
        super.onDestroy();
    }

    private void showPushFromIntent(Intent intent) {
        String message = intent.getStringExtra(MESSAGE_KEY);
        if (message != null) {
            showPushMessageDialog(message, intent.getStringExtra(DATE_KEY), intent.getStringExtra(URL_KEY));
        }
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        // A null result counts as a failed download, which ends the activity.
        if (apps == null) {
            onErrorDownload(null);
            return;
        }
        // Stored in App first so a later start finds it without downloading. Design comes before
        // navigation because the menu's display, shape and illustration choose the menu fragment.
        App.getInstance().setMobileApps(apps);
        mMobileApps = apps;
        setupDesign(apps);
        // Gets mCurrentFragment as it is now: null on first start, the last one set after a
        // reload.
        mActionBarMenuAdapter = new ActionBarMenuAdapter(this, mCurrentFragment, apps);
        setupNavigation(apps);
    }

    @Override
    public void onErrorDownload(String messageRes) {
        // No retry: without app data the activity closes.
        LOG.print(this, "no app data: " + messageRes);
        finish();
    }

    /**
     * Derives the navigation from new app data once; later starts keep it and apply what the settings screen changed
     */
    private void setupDesign(MobileApps apps) {
        // Without a main tab or its menu, again stays false and the full design runs on every
        // call.
        Tab mainTab = apps.getTab(apps.getMainTabID());
        Menu menu = mainTab == null ? null : mainTab.getMenu();
        Config config = apps.getConfig();
        // Same instance by reference: newly downloaded data, even with equal content, always get
        // the full design.
        boolean again = apps == sDesigned && menu != null;
        // Only a menu design changed since the last setup re-derives the menu from it.
        if (again && config.getMenuDesign() != sMenuDesign) {
            setupMenuDesign(menu, config.getMenuDesign());
        }
        if (again && config.getNumItemsInGrid() != sColumns) {
            menu.setColumns(config.getNumItemsInGrid());
        }
        // The full design runs on new data, or when the display differs from the one recorded last
        // time. Example: with LIST recorded and SQUARES now set, setupMenuDesign switches the
        // display to GRID, which differs, so it runs. With GRID recorded, going from SQUARES to
        // WINDOWS keeps GRID and changes only the shape, so it does not run.
        if (!again || menu.getDisplay() != sDisplay) {
            apps.setupDesign(apps);
        }
        // Recorded after the changes so the next start compares against what this one applied.
        sDesigned = apps;
        sDisplay = menu == null ? null : menu.getDisplay();
        sMenuDesign = config.getMenuDesign();
        sColumns = config.getNumItemsInGrid();
    }

    /**
     * LIST gives list display and every other design grid. SQUARES and SQUARED_IMAGES give square
     * shape, IMAGES and WINDOWS auto, and the rest circle. The three image designs use images, the
     * rest icons. Example: ROUNDED_IMAGES gives grid, circle, image.
     */
    private static void setupMenuDesign(Menu menu, Config.MenuDesign design) {
        menu.setDisplay(design == Config.MenuDesign.LIST ? Menu.Display.LIST : Menu.Display.GRID);
        switch (design) {
            case SQUARES:
            case SQUARED_IMAGES:
                menu.setShape(Menu.Shape.SQUARE);
                break;
            case IMAGES:
            case WINDOWS:
                menu.setShape(Menu.Shape.AUTO);
                break;
            default:
                menu.setShape(Menu.Shape.CIRCLE);
        }
        boolean images = design == Config.MenuDesign.IMAGES || design == Config.MenuDesign.ROUNDED_IMAGES
                || design == Config.MenuDesign.SQUARED_IMAGES;
        menu.setIllustration(images ? Menu.Illustration.IMAGE : Menu.Illustration.ICON);
    }

    private void setupNavigation(MobileApps apps) {
        Tab mainTab = apps.getTab(apps.getMainTabID());
        Config.Navigation navigation = apps.getConfig().getNavigation();

        // The drawer cannot be swiped open unless the config asks for drawer navigation.
        mDrawerLayout.setDrawerLockMode(isDrawerActive() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Tab navigation needs the main tab's menu for the page titles; it then uses only the
        // pager and returns, so nothing is put into the container.
        if (navigation == Config.Navigation.TABS && mainTab != null && mainTab.getMenu() != null) {
            List<Tab> tabs = apps.getTabList();
            // Type names in the same order as the tabs, one per page.
            Tab.Type.Name[] types = new Tab.Type.Name[tabs.size()];
            for (int i = 0; i < tabs.size(); i++) {
                types[i] = tabs.get(i).getType().getName();
            }
            mPager.setAdapter(new AdamPagerAdapter(getSupportFragmentManager(), AdamUtils.getTabTitle(mainTab.getMenu()), types, tabs));
            mPager.setVisibility(View.VISIBLE);
            return;
        }
        // Drawer rows list every tab; a tap closes the drawer, empties the back stack without
        // reloading and pushes the chosen tab's screen.
        if (isDrawerActive()) {
            final List<Tab> tabs = apps.getTabList();
            mDrawerList.setAdapter(new TabListAdapter(this, tabs));
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    clearStack(false);
                    showFragment(tabs.get(position));
                }
            });
        }
        // The root is added only to an empty container, so fragments restored after recreation are
        // kept. After clearStack(true) removes the root, the reloaded data bring a new one. It is
        // not put on the back stack, so Back from it leaves the activity.
        if (mainTab != null && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            mCurrentFragment = getTabFragment(mainTab);
            replaceFragment(mCurrentFragment, mCurrentFragment.getClass().getSimpleName(), false);
        }
    }

    /**
     * Screen of the tab, by the tab's type
     */
    private BaseFragment getTabFragment(Tab tab) {
        int id = tab.getId();
        switch (tab.getType().getName()) {
            case content:
                return UniFragment.newInstanceById(id);
            case article:
                return ArticleFragment.newInstanceById(id);
            case page:
                return PageFragment.newInstanceById(id);
            case html:
                return HtmlFragment.newInstanceById(id);
            case webview:
                return WebViewFragment.newInstanceById(id);
            case photo:
                return PhotoFragment.newInstanceById(id);
            case reservation:
                return ReservationFragment.newInstanceById(id);
            case chat:
                // Tree-section chats open the section menu; other chats open one chat screen with
                // position 0 and -1 as section id and message id, in the order ChatListAdapter
                // passes them for a thread.
                if (tab.getChat().isTreeSection()) {
                    ChatMenuFragment chatMenuFragment = ChatMenuFragment.newInstanceById(id);
                    chatMenuFragment.setChat(tab.getChat());
                    return chatMenuFragment;
                }
                ChatFragment chatFragment = ChatFragment.newInstanceById(0, -1, -1, tab);
                chatFragment.setChat(tab.getChat());
                return chatFragment;
            case contact:
                return ContactFragment.newInstanceById(id);
            case radio:
                return RadioFragment.newInstanceById(id);
            case form:
                return FormFragment.newInstanceById(id);
            case link:
                return LinkFragment.newInstanceById(id);
            // Vouchers use LoyaltyProgramFragment with no tab id.
            case vouchers:
                return LoyaltyProgramFragment.newInstance();
            case loyalty_program:
                // Without stored user data the tab shows ClientFragment; with it, the loyalty
                // program's menu is shown the way a menu tab is.
                User user = (User) AppPreferences.getObjectBase64Preferences(this, AppPreferences.Pref.USER_DATA, User.class);
                if (user == null) {
                    return ClientFragment.newInstance(id);
                }
                return getMenuFragment(tab.getLoyaltyProgram(), id);
            case menu:
                return getMenuFragment(tab.getMenu(), id);
            // Any other type, listed or not, gets OrderFragment; cards never reach here from
            // showFragment, which opens CardActivity for them.
            default:
                return OrderFragment.newInstanceById(id);
        }
    }

    /**
     * List or article display gives the list menu, auto shape with images gives the auto grid, and
     * everything else, null menu included, gives the plain grid. Example: the IMAGES design (grid,
     * auto, image) gives the auto grid, and WINDOWS (grid, auto, icon) the plain grid.
     */
    private BaseFragment getMenuFragment(Menu menu, int tabId) {
        if (menu != null && (menu.getDisplay() == Menu.Display.LIST || menu.getDisplay() == Menu.Display.ARTICLE)) {
            return NavigationListMenuFragment.newInstanceById(tabId);
        }
        if (menu != null && menu.getShape() == Menu.Shape.AUTO && menu.getIllustration() == Menu.Illustration.IMAGE) {
            return NavigationAutoGridFragment.newInstanceById(tabId);
        }
        return NavigationGridMenuFragment.newInstanceById(tabId);
    }

    /**
     * Cards open their own activity and leave the back stack and mCurrentFragment as they are;
     * other tabs are pushed with the fragment's class name as tag and back-stack name.
     */
    public void showFragment(Tab tab) {
        if (tab.getType().getName() == Tab.Type.Name.cards) {
            startActivity(new Intent(this, CardActivity.class));
            return;
        }
        BaseFragment fragment = getTabFragment(tab);
        mCurrentFragment = fragment;
        replaceFragment(fragment, fragment.getClass().getSimpleName(), true);
    }

    public void showFragmentByIdWithPop(int tabId, boolean pop) {
        // The pop happens even if the id below turns out unknown, in which case nothing is shown;
        // both transactions are queued, the pop first.
        if (pop) {
            popBackstackSafe();
        }
        Tab tab = mMobileApps.getTab(tabId);
        if (tab != null) {
            showFragment(tab);
        }
    }

    public void popBackstack() {
        getSupportFragmentManager().popBackStack();
    }

    public void popBackstackSafe() {
        // Does nothing with an empty back stack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    public void closeViewPagerDialog() {
        popBackstackSafe();
    }

    /**
     * Back to the root menu; after a logout the app data are loaded again
     */
    public void clearStack(boolean reload) {
        // A null name with INCLUSIVE pops every entry, leaving the root that was added without
        // back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (reload) {
            // Posted to the main thread so it runs after the queued pops. commitNow removes the
            // root at once, so the container is empty when the new data reach setupNavigation and
            // it adds a fresh root.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Fragment root = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (root != null) {
                        getSupportFragmentManager().beginTransaction().remove(root).commitNow();
                    }
                    AdamClient.getInstance().getMobileAppsData(MainActivity.this);
                }
            });
        }
    }

    public void logoutAction() {
        // Needs onJsonDownload to have created the adapter.
        mActionBarMenuAdapter.onLogoutAction();
    }

    public void showLoading(boolean show) {
        mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // Only a focused view gives a window token to hide the keyboard from; with no focus
        // nothing happens.
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSearch(BaseFragment fragment) {
        // Only the list menu has search; any other screen ignores the call.
        if (fragment instanceof NavigationListMenuFragment) {
            ((NavigationListMenuFragment) fragment).showSearch();
        }
    }

    public void showPushMessageDialog(String message, String date, String url) {
        PushMessageDialogFragment.newInstance(message, date, url).show(getSupportFragmentManager(), PushMessageDialogFragment.TAG);
    }

    public void showAboutDialog() {
        InfoDialogFragment.newInstance().show(getSupportFragmentManager(), InfoDialogFragment.class.getSimpleName());
    }

    public void setupOverflowMenuBackground(ColorSchema colorSchema, View menuButton, boolean transparent) {
        // The popup and its list are created once, focusable so it takes input while open; later
        // calls only change the colors and the button.
        if (mPopup == null) {
            ListView list = (ListView) LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
            list.setAdapter(mActionBarMenuAdapter);
            mPopup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // With a transparent toolbar the popup uses the primary background, otherwise the action
        // background.
        mPopup.setBackgroundDrawable(new ColorDrawable(transparent ? colorSchema.getBgPrimaryInt() : colorSchema.getBgActionInt()));
        final View anchor = menuButton;
        // The button is visible only when the adapter has entries for mCurrentFragment as known at
        // this call.
        menuButton.setVisibility(ActionBarMenuAdapter.isTherePopupMenuItems(mCurrentFragment, mMobileApps) ? View.VISIBLE : View.GONE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles: it closes an open popup, or re-reads the shown screen and builds
                // a new adapter for it before opening, so the entries match the current screen.
                if (mPopup.isShowing()) {
                    setupPopupMenuVisibility(false);
                } else {
                    mCurrentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                    mActionBarMenuAdapter = new ActionBarMenuAdapter(MainActivity.this, mCurrentFragment, mMobileApps);
                    ((ListView) mPopup.getContentView()).setAdapter(mActionBarMenuAdapter);
                    mPopup.showAsDropDown(anchor);
                }
            }
        });
    }

    public void setupPopupMenuVisibility(boolean visible) {
        // Only hides: passing true does nothing, and showing is left to the menu button.
        if (mPopup != null && !visible) {
            mPopup.dismiss();
        }
    }

    public void setupLogoToolbarMenu(View customView) {
        ImageView logo = (ImageView) customView.findViewById(R.id.logo);
        TextView title = (TextView) customView.findViewById(R.id.title);
        String logoUrl = mMobileApps.getConfig().getLogo();
        // A non-empty logo URL replaces the title text with the loaded image, otherwise the app
        // name is shown; the shadow is shown either way.
        if (logoUrl != null && !logoUrl.isEmpty()) {
            logo.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            Picasso.with(this).load(AdamUtils.fixUrl(logoUrl)).into(logo);
        } else {
            logo.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.app_name));
        }
        mShadow.setVisibility(View.VISIBLE);
    }

    public void playRadio(Response.Listener listener, boolean alreadyPlaying) {
        Radio radio = mMobileApps.getTabRadio();
        // No radio tab or stream: the listener gets false and nothing starts.
        if (radio == null || radio.getStream() == null) {
            listener.onResponse(false);
            return;
        }
        // When already playing, the service is not started again; the listener still gets true.
        if (!alreadyPlaying) {
            Intent intent = new Intent(this, BackgroundAudioService.class);
            intent.putExtra("streamUrl", radio.getStream());
            intent.putExtra("infoUrl", radio.getInfo());
            intent.putExtra("title", getString(R.string.app_name));
            // The service receives the stream, info URL, app name and action color as extras.
            intent.putExtra("color", mMobileApps.getConfig().getColorSchema().getBgActionInt());
            startService(intent);
            mRadioTab.setRadioPlaying(true);
        }
        listener.onResponse(true);
    }

    public void stopRadio() {
        // Stop goes to the same service as a music=stop extra; the flag is cleared at once, not on
        // the stop broadcast.
        Intent intent = new Intent(this, BackgroundAudioService.class);
        intent.putExtra("music", "stop");
        startService(intent);
        mRadioTab.setRadioPlaying(false);
    }

    public boolean isRadioPlaying() {
        return mRadioTab.isRadioPlaying();
    }

    public boolean isDrawerActive() {
        // False before the app data arrive.
        return mMobileApps != null && mMobileApps.getConfig().getNavigation() == Config.Navigation.DRAWER;
    }

    public Toolbar getmToolbar() {
        return mToolbar;
    }

    public View getmShadow() {
        return mShadow;
    }

    public ActionBarMenuAdapter getmActionBarMenuAdapter() {
        return mActionBarMenuAdapter;
    }

    public BaseFragment getmCurrentFragment() {
        return mCurrentFragment;
    }

    public void setmCurrentFragment(BaseFragment fragment) {
        mCurrentFragment = fragment;
    }
}

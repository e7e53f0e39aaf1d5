/*
 * Shows a tab's navigation menu as a grid with an optional logo header row and a banner, and opens
 * the tab behind a tapped cell. When the view is created, setup() takes the app data from
 * AppPreferences or requests it from AdamClient, passing this fragment as the listener. Either way
 * onJsonDownload picks the tab, starts the banner timer and calls setupHeader, which fills the
 * grid only after the logo image has loaded or failed. For loyalty-program tabs it also fetches
 * vouchers. If the program then has a single item, it jumps straight to that item's tab once per
 * view creation, tracked by the static mCardShown flag.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.NavigationGridMenuAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AnalyticsEvent;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.view.HeaderFooterGridView;

import java.util.List;

public class NavigationGridMenuFragment extends BaseFragment {
    public static final String TAG = NavigationGridMenuFragment.class.getSimpleName();

    /**
     * Static, so every instance of this fragment shares it. onViewCreated resets it, and showCard
     * sets it after the single-card jump so that a later voucher reload does not repeat the jump.
     */
    private static boolean mCardShown = false;

    @Bind(R.id.grid)
    HeaderFooterGridView grid;

    @Bind(R.id.banner_container)
    LinearLayout bannerContainer;

    @Bind(R.id.banner)
    ImageView banner;

    @Bind(R.id.help_view)
    View mHelpView;

    /**
     * Passes the position under the "position" argument key; this class does not read it back
     * itself.
     */
    public static NavigationGridMenuFragment newInstance(int position) {
        NavigationGridMenuFragment fragment = new NavigationGridMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Like newInstance, but passes a tab id under the "tabId" key.
     */
    public static NavigationGridMenuFragment newInstanceById(int tabID) {
        NavigationGridMenuFragment fragment = new NavigationGridMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabId", tabID);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_grid_menu, container, false);
        ButterKnife.bind(this, view);
        
        return view;
    }
    
    @Override
    public void onDestroyView() {
        // Hides the activity's loading indicator so that a voucher request still running when the
        // view goes away does not leave it showing.
        super.onDestroyView();
        ((MainActivity) getActivity()).showLoading(false);
        // Unbinding sets the bound views to null, which is why the Picasso callbacks check grid
        // for null before touching it.
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The help overlay is shown only while the activity reports its drawer as active;
        // otherwise it keeps the visibility from the layout.
        if(((MainActivity) getActivity()).isDrawerActive()) {
            mHelpView.setVisibility(View.VISIBLE);
        }
        
        // Resets the shared flag so that each fresh view may jump to a lone loyalty card once.
        mCardShown = false;
        
        setup(); 
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onJsonDownload(MobileApps mobileApp) {
        super.onJsonDownload(mobileApp);
        
        // The result is handed to App before the null check, so App receives even a null download.
        App.getInstance().setMobileApps(mobileApp);
        if (mobileApp != null &&
            getActivity() != null) {
            // A tab already set on the inherited field is used as is; otherwise the app's main tab
            // is looked up by id. Vouchers load only in the first branch, not for the main-tab
            // fallback.
            if (tab != null) {
                String type = tab.getType().getName().toString();
                setupBannerTimer(tab, bannerContainer, banner);
                setupHeader(tab);
                if (type.contentEquals("loyalty_program")) {
                    loadVouchers();
                }
            } else {
                tab = mobileApp.getTab(mobileApp.getMainTabID());
                tab.getType().getName().toString();
                setupBannerTimer(tab, bannerContainer, banner);
                setupHeader(tab);
            }
            
        }
    }

    @Override
    public void onErrorDownload(String messageRes) {
        super.onErrorDownload(messageRes);
    }

    private void setup() {
        MobileApps mobileApp = null;
        // Cached data from AppPreferences avoids a network request. Without it, AdamClient fetches
        // the data with this fragment as the listener.
        if (AppPreferences.getApps() != null) {
            mobileApp = AppPreferences.getApps();
        }
        if (mobileApp == null) {
            AdamClient.getInstance().getMobileAppsData(this);
         } else {
             this.onJsonDownload(mobileApp);
        }
    }

    /**
     * Builds the logo header, then triggers setupMenuItems. The menu is the loyalty program for
     * loyalty_program tabs and the tab's menu otherwise. With no menu, nothing is set up at all.
     */
    private void setupHeader(final Tab tab) { 
        final Menu menu;
        if (tab.getType().getName().toString().contentEquals("loyalty_program")) {
            menu = tab.getLoyaltyProgram();
        } else {
            menu = tab.getMenu();
        }
        
        if (menu != null) {
            // inflate HEADER
            final View header = getActivity().getLayoutInflater().inflate(
                    R.layout.item_grid_navigation_menu_header, null);
            ViewGroup header_container = (ViewGroup) header.findViewById(R.id.logo_container);
            final ImageView imageView = (ImageView) header.findViewById(R.id.logo);

            UniImage image = menu.getImage();
            if (image != null) {
                // Only the first call loads the logo. When the grid already has a header, neither
                // the header nor the menu items are set up again here.
                if (grid.getHeaderViewCount() == 0) {
                    String url = image.getUrl();

                    // Picasso loads asynchronously, so the header is added and the adapter set
                    // only inside the callback. On error the grid is filled without a header, and
                    // the click handler accounts for that case.
                    Picasso.with(getActivity()).
                            load(url).
                            into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    if (grid != null) {
                                        grid.addHeaderView(header, false);
                                        setupMenuItems(tab);
                                    }
                                }

                                @Override
                                public void onError() {
                                    if (grid != null) {
                                        setupMenuItems(tab);
                                    }
                                }
                            });
                }
            } else {
                // With no logo the header view is never added, so the grid starts directly with
                // the items.
                imageView.setVisibility(View.GONE);
                setupMenuItems(tab);
            }
        }
    }

    /**
     * Shows the activity's loading indicator while vouchers download. Both callbacks check
     * getActivity() because the fragment may be detached by the time the response arrives.
     */
    private void loadVouchers() {
        ((MainActivity) getActivity()).showLoading(true);
        AdamClient.getInstance().getVouchers(
                new OnJsonResponseListener<List<Voucher>>() {

                    @Override
                    public void onResponse(List<Voucher> vouchers) {
                        if (getActivity() != null) {
                            // Vouchers are stored in App first; then the indicator is hidden and
                            // showCard decides whether to jump to the card.
                            App.getInstance().setVouchers(vouchers);
                            ((MainActivity) getActivity()).showLoading(false);
                            onVoucherLoad();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).showLoading(false);
                        }
                    }
                });
    }

    private void onVoucherLoad() {
        showCard(tab);
    }
    
    /**
     * Jumps only when the loyalty program has exactly one item: that item's tab opens through
     * showFragmentByIdWithPop, and mCardShown blocks a second jump. With two or more items, the
     * grid stays for the user.
     */
    private void showCard(Tab tab) {
        App app = App.getInstance();
        MobileApps ma = app.getMobileApps();
        ma.getAuthentication();
        
            if (tab.getLoyaltyProgram().getItems().size() == 1 && !mCardShown) {
                ((MainActivity) getActivity()).showFragmentByIdWithPop(tab.getLoyaltyProgram().getItems().get(0).getTab(), true);
                mCardShown = true;
            }
    }
    
    private void setupMenuItems(Tab tab) {
        String type = tab.getType().getName().toString();
        final Menu menu;
        if (type.contentEquals("loyalty_program")) {
            menu = tab.getLoyaltyProgram();
        } else {
            menu = tab.getMenu();
        }

        if (menu != null) {

            final int columns = menu.getColumns();

            // mobileApp here is the inherited field, not the local variable in setup().
            NavigationGridMenuAdapter mDrawerAdapter = new NavigationGridMenuAdapter(
                    getActivity(), columns, mobileApp);

            // For loyalty programs, the items from the menu are replaced by the list kept in
            // AppPreferences before the adapter sees them.
            if (type.contentEquals("loyalty_program")) {
                menu.setItems(AppPreferences.getLoyaltyItemsList());
            }
            mDrawerAdapter.setData(menu);

            // The column count must match the menu so that the header row and the click handler's
            // position arithmetic line up.
            grid.setNumColumns(columns);
            grid.setAdapter(mDrawerAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The header fills one full row, that is, columns cells, so with a header the
                    // item index is position - columns. Without a header, the position is raised
                    // by columns so the same subtraction returns the position itself. Example with
                    // 3 columns: with a header, position 4 maps to item 1; without one, 4 becomes
                    // 7 and maps to item 4.
                    int itemPosition = position;

                    if (grid.getHeaderViewCount() == 0) {
                        // without a header, shift the position as if one header row were present
                        itemPosition = position + columns;
                    }

                    if (itemPosition > 0) {
                        // Refreshes App's copy from AppPreferences before navigating. The target
                        // is searched by id in AppPreferences' tab list, and the last match wins;
                        // if no tab has that id, nothing opens.
                        App.getInstance().setMobileApps(AppPreferences.getApps());
                        Tab tab = null;
                        
                        int tabID = menu.getItems().get(itemPosition - columns).getTab();
                        for (Tab t : AppPreferences.getTabs()) {
                            if (t.getId() == tabID) {
                                tab = t;
                            }
                        }
                        if (tab != null) {
                            // Logs a screen analytics event named after the item, then switches to
                            // the tab's fragment.
                            App.getInstance().sendAnalyticsEvent(
                                    AnalyticsEvent.SCREEN, "Page: " + menu.getItems().get(itemPosition - columns).getName());
                            ((MainActivity) getActivity()).showFragment(tab);
                        }
                    }
                }
            });
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 9007 leads to the activity's back navigation; other codes only reach the
        // superclass.
        if (requestCode == 9007) {
            getActivity().onBackPressed();
        }
    }

}

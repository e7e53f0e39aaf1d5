/*
 * Shows a tab's navigation menu as a list with a logo header and a banner; article menus also get
 * a search box that filters items by name and description. setup() takes the app data held by App
 * or requests it through AdamClient, with this fragment as the listener. onJsonDownload then loads
 * vouchers for loyalty-program tabs, starts the banner timer and builds the list through
 * setupSearch, setupHeader and setupMenuItems. The rows currently displayed are kept in
 * mShownItems. The search filter replaces that list and the click handler indexes into it, so each
 * tap maps to the row that is on screen.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.NavigationArticleMenuAdapter;
import cz.nordevio.adamviewer.adapter.NavigationListMenuAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

public class NavigationListMenuFragment extends BaseFragment {
    public static final String TAG = NavigationListMenuFragment.class.getSimpleName();
    private static final String PAGE_SEARCH_HINT_KEY = "page_search_hint";

    /**
     * Static and shared by all instances. It is set after the single-card jump and nothing in this
     * class clears it, so the jump happens at most once while the class stays loaded.
     */
    private static boolean mCardShown = false;
    private static final String POSITION_KEY = "position";

    @Bind(R.id.search)
    ViewGroup search;
    @Bind(R.id.search_edit_text)
    EditText searchEditText;
    @Bind(R.id.close)
    ImageButton closeSearch;
    @Bind(R.id.list)
    ListView list;
    @Bind(R.id.banner_container)
    LinearLayout bannerContainer;
    @Bind(R.id.banner)
    ImageView banner;
    /**
     * The adapter type depends on the menu's display mode. The search filter casts it to
     * NavigationArticleMenuAdapter, which matches because search is wired only for article menus.
     */
    private ListAdapter mAdapter;
    /**
     * Holds the items currently shown in the list, either the full menu or the latest search
     * result; clicks index into this list.
     */
    private List<Menu.Item> mShownItems;
    
    /**
     * Passes the position under POSITION_KEY; this class does not read it back itself.
     */
    public static NavigationListMenuFragment newInstance(int position) {
        NavigationListMenuFragment fragment = new NavigationListMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_KEY, position);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Like newInstance, but passes a tab id under the "tabId" key.
     */
    public static NavigationListMenuFragment newInstanceById(int tabID) {
        NavigationListMenuFragment fragment = new NavigationListMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabId", tabID);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_list_menu, container, false);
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
        
        // Only a tab already set on the inherited field is shown. There is no main-tab fallback
        // here, and App is not updated.
        if (tab != null &&
                getActivity() != null) {
            
            String type = tab.getType().getName().toString();
            
            // Voucher loading starts before the list is built, but its result arrives
            // asynchronously, so showCard may run after the list is already visible.
            if (type.contentEquals("loyalty_program")) {
                loadVouchers();
            }
            
            setupBannerTimer(tab, bannerContainer, banner);
            
            setupList();
        }
    }
    
    @Override
    public void onErrorDownload(String messageRes) {
        super.onErrorDownload(messageRes);
    }
    
    private void setup() {
        // Uses the data already held by App; AdamClient downloads it only when App has none.
        MobileApps app = App.getInstance().getMobileApps();
        if (app != null) {
            this.onJsonDownload(app);
        } else {
            AdamClient.getInstance().getMobileAppsData(this);
        }
    }
    
    /**
     * Order matters here. setupHeader adds the header before setupMenuItems sets the adapter, as
     * older Android ListView versions require, and the click handler assumes exactly that one
     * header.
     */
    private void setupList() {
        setupSearch();
        setupHeader();
        setupMenuItems();
    }
    
    private void setupHeader() {
        final View header = getActivity().getLayoutInflater().inflate(
                R.layout.item_list_navigation_menu_header, null);
        // The header is not clickable and is added as non-selectable, yet it still occupies list
        // position 0.
        header.setClickable(false);
        final ImageView imageView = (ImageView) header.findViewById(R.id.logo);

        Menu menu;
        if (tab.getType().getName().toString().contentEquals("loyalty_program")) {
            menu = tab.getLoyaltyProgram();
        } else {
            menu = tab.getMenu();
        }
        List<Menu.Item> items = menu.getItems();
        UniImage image = menu.getImage();

        if (image != null) {
            String url = image.getUrl();

            Picasso.with(getActivity()).
                    load(url).
                    into(imageView);
        } else {
            imageView.setVisibility(View.GONE);

            // Without a logo the header only reserves space: none when the banner is visible, the
            // action bar height otherwise.
            if(bannerContainer.getVisibility() == View.VISIBLE) {
                header.setMinimumHeight(0);
            } else {
                header.setMinimumHeight((int) getResources().getDimension(R.dimen.action_bar_height));
            }
        }
        list.addHeaderView(header, null, false);
    }

    /**
     * Shows the activity's loading indicator during the voucher download. The callbacks check
     * getActivity() because the fragment may be detached when the response comes back.
     */
    private void loadVouchers() {
        ((MainActivity) getActivity()).showLoading(true);
        AdamClient.getInstance().getVouchers(
                new OnJsonResponseListener<List<Voucher>>() {

                    @Override
                    public void onResponse(List<Voucher> vouchers) {
                        if (getActivity() != null) {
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

    /**
     * Picks the adapter from the menu's display mode. LIST gets NavigationListMenuAdapter; ARTICLE
     * gets NavigationArticleMenuAdapter along with the article divider height, article mode and
     * action bar setup. It also resets mShownItems to the full item list, which is how closing the
     * search restores every row.
     */
    public void setupMenuItems() {
        Menu menu;

        if (tab.getType().getName().toString().contentEquals("loyalty_program")) {
            menu = tab.getLoyaltyProgram();
        } else {
            menu = tab.getMenu();
        }
        final List<Menu.Item> items = menu.getItems();
        mShownItems = items;
        if (menu.getDisplay() == Menu.Display.LIST) {
            mAdapter = new NavigationListMenuAdapter(
                    getActivity().getApplicationContext(), getActivity(), items);
        } else if (menu.getDisplay() == Menu.Display.ARTICLE) {
            mAdapter = new NavigationArticleMenuAdapter(
                    getActivity().getApplicationContext(), getActivity(), items, mobileApp);
            int dividerHeight = (int) getActivity().getResources().getDimension(R.dimen.article_menu_item_divider_height);
            list.setDividerHeight(dividerHeight);

            setArticle(true);

            setupActionBar();
        }
        
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    int itemPosition;
                    // setupHeader adds exactly one header, so with a header the item index is
                    // position - 1. For example, tapping position 3 opens mShownItems.get(2).
                    int count = list.getHeaderViewsCount();
                    if (count > 0) {
                        itemPosition = position - 1;
                    } else {
                        itemPosition = position;
                    }
                    int tabID = mShownItems.get(itemPosition).getTab();
                    // The tab is resolved through the inherited mobileApp; an unknown id opens
                    // nothing.
                    Tab tab = mobileApp.getTab(tabID);
                    if (tab != null) {
                        App.getInstance().sendAnalyticsEvent(
                                AnalyticsEvent.SCREEN, "Page: " + mShownItems.get(itemPosition).getName());
                        ((MainActivity) getActivity()).showFragment(tab);
                    }
                }
            }
        });
    }
    
    private void onVoucherLoad() {
        showCard(tab);
    }
    
    /**
     * Opens the lone loyalty item's tab when the program has exactly one item and no jump has
     * happened yet; otherwise the list stays.
     */
    private void showCard(Tab tab) {
        App app = App.getInstance();
        MobileApps ma = app.getMobileApps();
        ma.getAuthentication();
        
            if (tab.getLoyaltyProgram().getItems().size() == 1 && !mCardShown) {
                ((MainActivity) getActivity()).showFragmentByIdWithPop(
                        tab.getLoyaltyProgram().getItems().get(0).getTab(), true);
                mCardShown = true;
            }
    }

    private void setupSearch() {
        Menu menu;

        if (tab.getType().getName().toString().contentEquals("loyalty_program")) {
            menu = tab.getLoyaltyProgram();
        } else {
            menu = tab.getMenu();
        }

        if (menu != null) {
            final List<Menu.Item> items = menu.getItems();

            // Only article menus get a search hint, a filter and a close handler; for list menus
            // the search views stay unwired.
            if (menu.getDisplay() == Menu.Display.ARTICLE) {
                // The hint text is read from the stored vocabulary under the page_search_hint key.
                searchEditText.setHint(Vocabulary.getFromPreferences(getActivity()).get(PAGE_SEARCH_HINT_KEY));

                searchEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Matching is a case-insensitive substring test on the name or the
                        // description, and an empty constraint matches every item. Example: typing
                        // "Sale" matches an item named "Summer sale".
                        String constraint = charSequence.toString().toLowerCase();

                        List<Menu.Item> filteredItems = new ArrayList<Menu.Item>();
                        for (int x = 0; x < items.size(); x++) {
                            Menu.Item item = items.get(x);
                            String title = item.getName().toLowerCase();
                            String description = item.getDescription().toLowerCase();

                            boolean containsTitle;
                            boolean containsDescription;

                            containsTitle = title.contains(constraint);

                            containsDescription = description.contains(constraint);

                            if (containsTitle || containsDescription) {
                                filteredItems.add(item);
                            }
                        }

                        int filteredItemsSize = filteredItems.size();

                        // When nothing matches, the full list is shown instead of an empty one.
                        // mShownItems follows the shown list so that clicks stay aligned with the
                        // rows.
                        if (filteredItemsSize > 0) {
                            mShownItems = filteredItems;
                            ((NavigationArticleMenuAdapter) mAdapter).setData(filteredItems);
                        } else {
                            mShownItems = items;
                            ((NavigationArticleMenuAdapter) mAdapter).setData(items);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                closeSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // showSearch toggles the bar. When it hides the bar, the text is cleared,
                        // which reruns the filter with an empty string. setupMenuItems then
                        // rebuilds the adapter from the full item list.
                        showSearch();
                        setupMenuItems();
                    }
                });
            }
        }
    }

    /**
     * Toggles the search bar: GONE becomes VISIBLE, and any other state clears the text and hides
     * the bar, so reopening starts empty.
     */
    public void showSearch() {
        if (search.getVisibility() == View.GONE) {
            search.setVisibility(View.VISIBLE);
        } else {
            searchEditText.setText("");
            search.setVisibility(View.GONE);
        }
    }

    /**
     * Exposes the bound views; they become null after onDestroyView unbinds them.
     */
    public ViewGroup getSearch() {
        return search;
    }

    public ListView getList() {
        return list;
    }
}

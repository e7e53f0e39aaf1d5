/*
 * Shows one tab's pages in a list that can be narrowed by search text and by a category spinner,
 * with a rotating banner above it. When the view is created, the fragment uses the MobileApps data
 * already cached in App, or asks AdamClient to download it. onJsonDownload receives that data, and
 * also the data from a swipe refresh or refreshFragmentContent. It then rebuilds the banner timer,
 * the list adapter, the search watcher and the category spinner, and runs filterPages once.
 * mCategoryIds runs parallel to the spinner entries, so a selected spinner position maps to a
 * category id. Tapping a row opens a detail fragment at that page's index in the full page list.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.PageSearchListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Banner;
import cz.nordevio.adamviewer.model.CategoryPage;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.view.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the tab's pages with search, categories and banners; a tap opens the page's detail
 */
public class PageFragment extends BaseFragment {

    public static final String TAG = PageFragment.class.getSimpleName();

    private static final String PAGE_SEARCH_HINT_KEY = "page_search_hint";
    private static final String NO_CONTENT_KEY = "other_error_no_data";

    // id of the "all pages" entry of the categories
    private static final int ALL_CATEGORIES = -1;

    @Bind(R.id.banner)
    ImageView mBannerView;

    @Bind(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;

    @Bind(R.id.no_content)
    TextView mNoContent;

    @Bind(R.id.search_edit_text)
    EditText searchEt;

    @Bind(R.id.search_layout)
    View searchLayout;

    private ListView mList;
    private Spinner mCategorySpinner;
    private PageSearchListAdapter mAdapter;
    /**
     * Holds one id per spinner position, in the same order as the spinner names; a group-name
     * entry holds ALL_CATEGORIES.
     */
    private List<Integer> mCategoryIds = new ArrayList<>();

    /**
     * Re-filters on every keystroke. It is kept in a field so setupSearch can remove it before
     * adding it again.
     */
    private TextWatcher mSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            filterPages();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Index of the banner last shown. It is not reset when the timer is rebuilt; the bounds check
     * in the runnable wraps it if the list has become shorter.
     */
    private int bannerPosition = 0;
    private Handler bannerHandler;
    private Runnable bannerRunnable;

    /**
     * Stores the tab's position under the "position" argument key, while newInstanceById stores a
     * tab id under "tabId".
     */
    public static PageFragment newInstance(int position) {
        PageFragment fragment = new PageFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    public static PageFragment newInstanceById(int tabId) {
        PageFragment fragment = new PageFragment();

        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_page, container, false);
        // ButterKnife unbind in onDestroyView sets the bound views back to null, which is what the
        // swipeContainer null check in onJsonDownload relies on.
        ButterKnife.bind(this, view);

        mList = (ListView) view.findViewById(R.id.list);
        mCategorySpinner = (Spinner) view.findViewById(R.id.category_spinner);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner rotation while paused; the handler is still null if no banner list was
        // ever set up.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cached data is shown at once without a network call; a swipe refresh always downloads
        // again.
        if (App.getInstance().getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(App.getInstance().getMobileApps());
        }

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AdamClient.getInstance().getMobileAppsData(PageFragment.this);
            }
        });
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        super.onJsonDownload(mobileApps);

        // the user left the screen meanwhile
        if (swipeContainer == null) {
            return;
        }
        // Ends the refresh indicator for both the initial download and a swipe refresh.
        swipeContainer.setRefreshing(false);

        // Setup is skipped when the tab is not known or the fragment is detached; filterPages runs
        // last because it needs the adapter, the search field and the category ids in place.
        if (tab != null && getActivity() != null) {
            setBannerTimer();
            setupList();
            setupSearch();
            setupCategories();
            filterPages();
        }
    }

    @Override
    public void refreshFragmentContent() {
        AdamClient.getInstance().getMobileAppsData(this);
    }

    private void setupList() {
        // A fresh adapter is created on every download, so the list always reflects the latest tab
        // data.
        mAdapter = new PageSearchListAdapter(getBaseActivity());
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the details take the position in all the tab's pages, not in the filtered ones
                int pagePosition = tab.getPageList().indexOf(mAdapter.getItem(position));

                BaseFragment fragment;
                String tag;
                // The tab's display mode chooses between the swipeable detail pager and a single
                // detail page.
                if (tab.getConfig().getDisplay() == Tab.Config.Display.viewpager) {
                    fragment = PageDetailViewPagerFragment.newInstanceById(pagePosition, tab.getId());
                    tag = PageDetailViewPagerFragment.TAG;
                } else {
                    fragment = PageDetailFragment.newInstanceById(pagePosition, tab.getId());
                    tag = PageDetailFragment.TAG;
                }
                ((MainActivity) getActivity()).replaceFragment(fragment, tag, true);
            }
        });
    }

    private void setupSearch() {
        // The hint text is looked up by key in the Vocabulary stored in preferences.
        searchEt.setHint(Vocabulary.getFromPreferences(getActivity()).get(PAGE_SEARCH_HINT_KEY));
        // Removing the watcher first keeps repeated downloads from registering it twice, which
        // would filter twice per keystroke.
        searchEt.removeTextChangedListener(mSearchWatcher);
        searchEt.addTextChangedListener(mSearchWatcher);
        searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each category group offers its name (all its pages) and its items
     */
    private void setupCategories() {
        List<CategoryPage> categories = tab.getCategories();
        // Cleared so the ids stay aligned with the names rebuilt below.
        mCategoryIds.clear();

        if (categories == null || categories.size() == 0) {
            mCategorySpinner.setVisibility(View.GONE);
            return;
        }

        List<String> names = new ArrayList<>();
        // Example: group A with items x (id 5) and y (id 7) gives names [A, x, y] and ids [-1, 5,
        // 7], so choosing A shows every page.
        for (CategoryPage category : categories) {
            names.add(category.getName());
            mCategoryIds.add(ALL_CATEGORIES);
            for (CategoryPage.Item item : category.getItems()) {
                names.add(item.getName());
                mCategoryIds.add(item.getId());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCategorySpinner.setAdapter(adapter);
        mCategorySpinner.setVisibility(View.VISIBLE);
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterPages();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows the pages matching the search text and the chosen category
     */
    private void filterPages() {
        // Lowercasing both sides makes the match case-insensitive; empty text is contained in
        // every string, so it matches all pages.
        String constraint = searchEt.getText().toString().toLowerCase();

        int categoryId = ALL_CATEGORIES;
        // The selected position can be negative when nothing is selected; with no categories the
        // id list is empty, and all categories are used.
        if (mCategoryIds.size() > 0 && mCategorySpinner.getSelectedItemPosition() >= 0) {
            categoryId = mCategoryIds.get(mCategorySpinner.getSelectedItemPosition());
        }

        List<Page> pages = new ArrayList<>();
        for (Page page : tab.getPageList()) {
            boolean containsText = page.getTitle().toLowerCase().contains(constraint)
                    || page.getSubtitle().toLowerCase().contains(constraint);
            // A page with no category list is shown only when the all-pages filter is active.
            boolean inCategory = categoryId == ALL_CATEGORIES
                    || (page.getCategories() != null && page.getCategories().contains(categoryId));

            if (containsText && inCategory) {
                pages.add(page);
            }
        }

        // The adapter also receives the tab's display mode and show-time setting, which affect how
        // rows are drawn.
        mAdapter.setData(pages, tab.getConfig().getDisplay(), tab.getConfig().getShowTime());

        // An empty result shows the no-data text from the Vocabulary instead of a blank list.
        if (pages.size() == 0) {
            mNoContent.setText(Vocabulary.getFromPreferences(getActivity()).get(NO_CONTENT_KEY));
            mNoContent.setVisibility(View.VISIBLE);
        } else {
            mNoContent.setVisibility(View.GONE);
        }
    }

    private void setBannerTimer() {
        // Cancels any runnable from an earlier download, so timers do not stack up.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }

        final List<Banner> banners = tab.getBannerList();
        if (banners != null && banners.size() > 0) {
            mBannerView.setVisibility(View.VISIBLE);
            bannerRunnable = new Runnable() {
                public void run() {
                    // With 3 banners and the position at 0, runs show index 1, then 2, then 0 (2 +
                    // 1 reaches the size and wraps).
                    bannerPosition++;
                    if (banners.size() <= bannerPosition) {
                        bannerPosition = 0;
                    }
                    switchBanner(banners.get(bannerPosition));
                    // Removing any pending copy before reposting keeps at most one switch
                    // scheduled.
                    bannerHandler.removeCallbacks(bannerRunnable);
                    bannerHandler.postDelayed(bannerRunnable, BANNER_SWITCH_TIME);
                }
            };

            bannerHandler = new Handler();
            // The first switch happens after 100 ms, and each later one after BANNER_SWITCH_TIME.
            bannerHandler.postDelayed(bannerRunnable, 100);
        } else {
            mBannerView.setVisibility(View.GONE);
        }
    }

    private void switchBanner(final Banner banner) {
        // Skipped while detached, since Picasso and the click intent need the activity.
        if (getActivity() != null) {
            Picasso.with(getActivity())
                    .load(AdamUtils.fixUrl(banner.getUrl()))
                    .into(mBannerView);
            // The listener is replaced on each switch, so a tap always opens the link of the
            // banner currently shown.
            mBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty link makes the tap do nothing; otherwise an ACTION_VIEW intent lets
                    // the system choose the app that opens the link.
                    if (!banner.getLink().isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                        startActivity(intent);
                    }
                }
            });
        }
    }

}

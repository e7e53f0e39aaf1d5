/*
 * Shows one tab's menu as a staggered grid of items with a banner and a header logo. Cached
 * MobileApps data from AppPreferences is used straight away; otherwise AdamClient downloads it and
 * calls back onJsonDownload. onJsonDownload stores the data in App, picks the tab (the tab field
 * when set, else the main tab), then sets up the banner, the logo URL and the grid adapter. The
 * adapter receives the logo URL, so setupHeader must run before setupMenuItems. Tapping an item
 * logs an analytics event and asks MainActivity to show that tab.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.NavigationRecycleAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.RecyclerViewTabShowListener;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AnalyticsEvent;
import cz.nordevio.adamviewer.util.AppPreferences;

public class NavigationAutoGridFragment extends BaseFragment implements RecyclerViewTabShowListener {

    public static final String TAG = NavigationAutoGridFragment.class.getSimpleName();

    /**
     * Bound in onCreateView and reset by ButterKnife.unbind in onDestroyView, so they are null
     * once the view is gone.
     */
    @Bind(R.id.recycle) RecyclerView mRecyclerView;
    @Bind(R.id.banner_container) LinearLayout mBannerContainer;
    @Bind(R.id.banner) ImageView mBanner;
    @Bind(R.id.help_view) View mHelpView;

    private NavigationRecycleAdapter mAdapter;
    /**
     * Stays null when the menu has no image, and is passed to the adapter either way.
     */
    private String mLogoUrl = null;

    public static NavigationAutoGridFragment newInstanceById(int tabID) {
        NavigationAutoGridFragment fragment = new NavigationAutoGridFragment();

        Bundle args = new Bundle();
        args.putInt("tabId", tabID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_grid_auto_navigation, container, false);

        //setup view annotations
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

        // The host must be MainActivity; the help view is shown only while its drawer is active.
        if (((MainActivity) getActivity()).isDrawerActive()) {
            mHelpView.setVisibility(View.VISIBLE);
        }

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

    private void setup() {
        MobileApps mobileApp = null;
        // With no cached data, this fragment is passed as the download callback and onJsonDownload
        // runs when the data arrives.
        if(AppPreferences.getApps() != null) {
            mobileApp = AppPreferences.getApps();
        }

        if(mobileApp == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        }else {
            onJsonDownload(mobileApp);
        }
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        super.onJsonDownload(apps);

        // Stored in App before the null check, so a null result also replaces the app-wide data.
        App.getInstance().setMobileApps(apps);

        // mRecyclerView is null after onDestroyView, so a download that finishes after the view is
        // gone does no view work.
        if(apps != null && mRecyclerView != null) {
            if(tab != null) {
                String type = tab.getType().getName().toString();
                setupBannerTimer(tab, mBannerContainer, mBanner);
                setupHeader(tab);
                setupMenuItems(tab);
                if (type.contentEquals("loyalty_program")) {
                }
            }else {
                // Without a preset tab the main tab is used and kept in tab, so later calls reuse
                // it.
                tab = apps.getTab(apps.getMainTabID());
                String type = tab.getType().getName().toString();
                setupBannerTimer(tab, mBannerContainer, mBanner);
                setupHeader(tab);
                setupMenuItems(tab);
            }
        }
    }

    /**
     * Loyalty program tabs take the logo from their loyalty program and other tabs from their
     * menu; mLogoUrl changes only when an image exists, so an earlier URL otherwise remains.
     */
    private void setupHeader (Tab tab) {
        Menu loyaltyProgram;

        if(tab.getType().getName().toString().contentEquals("loyalty_program")) {
            loyaltyProgram = tab.getLoyaltyProgram();
        }else {
            loyaltyProgram = tab.getMenu();
        }

        if(loyaltyProgram != null) {
            UniImage image = loyaltyProgram.getImage();
            if(image != null) {
                mLogoUrl = image.getUrl();
            }
        }
    }

    private void setupMenuItems(Tab tab) {
        String type = tab.getType().getName().toString();
        Menu loyaltyProgram;

        if(type.contentEquals("loyalty_program")) {
            loyaltyProgram = tab.getLoyaltyProgram();
        }else {
            loyaltyProgram = tab.getMenu();
        }

        if(loyaltyProgram != null) {

            int columns = loyaltyProgram.getColumns();

            if(type.contentEquals("loyalty_program")) {
                // Loyalty program items are replaced with the list kept in AppPreferences before
                // the adapter is built.
                loyaltyProgram.setItems(AppPreferences.getLoyaltyItemsList());
            }

            mAdapter = new NavigationRecycleAdapter(
                    mLogoUrl,
                    mobileApp,
                    loyaltyProgram,
                    getActivity(),
                    this);

            // The column count comes from the menu; GAP_HANDLING_NONE stops the layout from moving
            // items to fill gaps.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(columns,StaggeredGridLayoutManager.VERTICAL);
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

            mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onTabSelected(Tab tab, String tabName) {
        // The screen name is logged as Page: plus the tab name, for example Page: News.
        App.getInstance().sendAnalyticsEvent(AnalyticsEvent.SCREEN, "Page: " + tabName);
        ((MainActivity)getActivity()).showFragment(tab);
    }
}

/*
 * Shows the pages of one tab in a swipeable pager with a dot indicator, opening at a chosen page.
 * After the view is inflated and its fields are bound, onViewCreated uses the app's cached
 * MobileApps data if it is present, and otherwise asks AdamClient to download it and reply through
 * onJsonDownload. onJsonDownload reads the tab id and page position from the arguments set by
 * newInstanceById, styles the indicator from the config's primary background color, and wires the
 * adapter, pager and indicator together. The bound views are released in onDestroyView.
 */
package cz.nordevio.adamviewer.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.ViewPagerDialogAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;

public class PageDetailViewPagerFragment extends BaseFragment implements OnJsonDownloadListener {

    public static String TAG = PageDetailViewPagerFragment.class.getSimpleName();
    @Bind(R.id.pager)
    ViewPager mPager;
    @Bind(R.id.titles)
    CirclePageIndicator titleIndicator;

    String tabName;

    /**
     * Factory
     */
    public static PageDetailViewPagerFragment newInstanceById(int pagePosition, int tabId) {
        // Both values go into the arguments bundle so they survive re-creation of the fragment by
        // the system; onJsonDownload reads them back under the same keys.
        PageDetailViewPagerFragment fragment = new PageDetailViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        args.putInt("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_viewpager, container, false);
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

        MobileApps mobileApps = App.getInstance().getMobileApps();
        if (mobileApps != null) {
            onJsonDownload(mobileApps);
        } else {
            AdamClient.getInstance().getMobileAppsData(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {

        int tabId = getArguments().getInt("tabId", -1);
        titleIndicator.setRadius(20);
        int pagePosition = getArguments().getInt("pagePosition", -1);

        Tab tab = mobileApps.getTab(tabId);
        tabName = tab.getName();

        int color = mobileApps.getConfig().getColorSchema().getBgPrimaryInt();
        // An alpha of 124 out of 255 makes the dots about half transparent while keeping the red,
        // green and blue channels of the primary background color.
        color = Color.argb(124, // MSB
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        );

        // Sizes are scaled by screen density so they keep the same physical size; at density 2.0
        // the radius is 10 pixels and the stroke is 2.2 pixels.
        float density = getResources().getDisplayMetrics().density;
        titleIndicator.setRadius(5 * density);
        titleIndicator.setFillColor(color);
        titleIndicator.setStrokeColor(color);
        titleIndicator.setStrokeWidth(1.1f * density);

        ViewPagerDialogAdapter adapter = new ViewPagerDialogAdapter(getChildFragmentManager(), tabId);
        adapter.notifyDataSetChanged();
        mPager.setAdapter(adapter);

        // The adapter must already be set on the pager before the indicator is attached to it.
        titleIndicator.setViewPager(mPager);

        mPager.setCurrentItem(pagePosition);
    }

    @Override
    public void onErrorDownload(String msgStringRes) {


    }

}

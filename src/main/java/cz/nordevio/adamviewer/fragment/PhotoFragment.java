/*
 * Shows a tab's photos in a grid and opens PhotoActivity for a tapped photo. It is created with a
 * tab position or a tab id. After MobileApps is cached or fetched through AdamClient, the
 * inherited tab's content list feeds a PhotoAdapter. Each tap sends the grid position and the
 * tab's index among all tabs, the same pair that PhotoDetailFragment.newInstance takes.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.adapter.PhotoAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.network.AdamClient;

/**
 * Grid of the tab's photos; a tap shows the photo full screen
 */
public class PhotoFragment extends BaseFragment {

    public static final String TAG = PhotoFragment.class.getSimpleName();

    private GridView mGrid;

    /**
     * Stores only "position"; newInstanceById stores only "tabId".
     */
    public static PhotoFragment newInstance(int position) {
        PhotoFragment fragment = new PhotoFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    public static PhotoFragment newInstanceById(int tabId) {
        PhotoFragment fragment = new PhotoFragment();

        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        mGrid = (GridView) view.findViewById(R.id.grid);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cached data renders at once; otherwise this fragment is passed to AdamClient to fetch
        // it.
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

        PhotoAdapter adapter = new PhotoAdapter(getBaseActivity());
        adapter.setData(tab.getContentList());
        mGrid.setAdapter(adapter);

        // the detail finds the tab by its position among all tabs
        final int tabPosition = mobileApps.getTabListAll().indexOf(tab);

        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is the index into the content list the adapter was given,
                // which is the list the detail looks up. A tab missing from getTabListAll would
                // get -1 from indexOf.
                Intent intent = new Intent(getActivity(), PhotoActivity.class);
                intent.putExtra(PhotoActivity.IMAGE_POSITION_KEY, position);
                intent.putExtra(PhotoActivity.TAB_POSITION_KEY, tabPosition);
                startActivity(intent);
            }
        });
    }

}

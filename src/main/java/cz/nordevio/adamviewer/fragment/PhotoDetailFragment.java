/*
 * Shows one full-size photo, found by two positions in the arguments: the tab among all tabs, and
 * the item within that tab's content list. Once MobileApps is cached or fetched through
 * AdamClient, the photo's full image URL is loaded through PicassoTrustAll into a zoomable
 * PhotoView. The progress view is hidden when loading ends, whether it worked or not.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Callback;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.PicassoTrustAll;

import uk.co.senab.photoview.PhotoView;

/**
 * One photo of a photo tab, full screen
 */
public class PhotoDetailFragment extends BaseFragment {

    public static final String TAG = PhotoDetailFragment.class.getSimpleName();

    private static final String IMAGE_POSITION_KEY = "imagePosition";
    private static final String TAB_POSITION_KEY = "tabPosition";

    private PhotoView mImageView;
    private View mProgress;

    /**
     * Factory
     * @param imagePosition position of the photo in the tab's content
     * @param tabPosition   position of the tab among all tabs
     */
    public static PhotoDetailFragment newInstance(int imagePosition, int tabPosition) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();

        Bundle args = new Bundle();
        args.putInt(IMAGE_POSITION_KEY, imagePosition);
        args.putInt(TAB_POSITION_KEY, tabPosition);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photo_detail, container, false);
        mImageView = (PhotoView) view.findViewById(R.id.imageView);
        mProgress = view.findViewById(R.id.progress);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The check runs the other way round from the sibling fragments but works the same: cached
        // data renders now, otherwise AdamClient is asked for it.
        MobileApps mobileApps = App.getInstance().getMobileApps();
        if (mobileApps != null) {
            onJsonDownload(mobileApps);
        } else {
            AdamClient.getInstance().getMobileAppsData(this);
        }
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {

        // The tab is looked up here from getTabListAll, not through the inherited field. So the
        // tab position must index the full tab list, as the indexOf in PhotoFragment does.
        Tab tab = mobileApps.getTabListAll().get(getArguments().getInt(TAB_POSITION_KEY));
        // An out-of-range position throws IndexOutOfBoundsException from get.
        Content content = tab.getContentList().get(getArguments().getInt(IMAGE_POSITION_KEY));

        PicassoTrustAll.getInstance(getActivity())
                .load(content.getImage().getFull().getUrl())
                .into(mImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Hiding the progress view on both outcomes keeps the spinner from staying
                        // over an image that failed to load.
                        mProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        mProgress.setVisibility(View.GONE);
                    }
                });
    }

}

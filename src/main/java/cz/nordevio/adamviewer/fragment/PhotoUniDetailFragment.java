/*
 * Pages full screen through a list of UniImage objects, starting at a chosen one. Both the list
 * and the start position come in the arguments, the list stored as a Serializable ArrayList. A
 * UniImagePagerAdapter builds the pages, and each page change is reported to the hosting
 * PhotoActivity through setPhotoPos.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.adapter.UniImagePagerAdapter;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.UniImage;

import java.util.ArrayList;

/**
 * Images of a content item, full screen, swiping between them
 */
public class PhotoUniDetailFragment extends BaseFragment {

    public static final String TAG = PhotoUniDetailFragment.class.getSimpleName();

    private static final String IMAGES_KEY = "images";
    private static final String SELECTED_IMAGE_POSITION_KEY = "selectedImagePosition";

    private ViewPager mPager;

    public static PhotoUniDetailFragment newInstance(ArrayList<UniImage> images, int selectedImagePosition) {
        PhotoUniDetailFragment fragment = new PhotoUniDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(IMAGES_KEY, images);
        args.putInt(SELECTED_IMAGE_POSITION_KEY, selectedImagePosition);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photo_uni_detail, container, false);
        mPager = (ViewPager) view.findViewById(R.id.pager);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An unchecked cast back to the list type passed to newInstance.
        ArrayList<UniImage> images = (ArrayList<UniImage>) getArguments().getSerializable(IMAGES_KEY);

        mPager.setAdapter(new UniImagePagerAdapter(images, getActivity()));
        // This is set after the adapter, because ViewPager needs pages before it can select one;
        // an out-of-range index is clamped by ViewPager.
        mPager.setCurrentItem(getArguments().getInt(SELECTED_IMAGE_POSITION_KEY));

        // The listener is added after setCurrentItem, so the starting page is not reported through
        // it. The cast requires the host activity to be a PhotoActivity.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((PhotoActivity) getActivity()).setPhotoPos(position);
            }
        });
    }

}

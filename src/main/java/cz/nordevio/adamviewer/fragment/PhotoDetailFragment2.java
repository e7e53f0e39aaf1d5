/*
 * Displays one zoomable image from a URL, with an optional caption, while a progress view stays
 * visible until loading ends. The URL and caption travel in the arguments from newInstance.
 * onViewCreated takes them from there on first creation, or from the bundle written by
 * onSaveInstanceState when the fragment is restored, then fills in the caption and starts the
 * Picasso load. The instance is retained across configuration changes, and its bound views are
 * released in onDestroyView.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.util.LOG;
import cz.nordevio.adamviewer.util.PicassoTrustAll;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetailFragment2 extends BaseFragment {


    public static final String TAG = PhotoDetailFragment2.class.getSimpleName();
    String image_url;
    String description;
    @Bind(R.id.imageView)
    PhotoView squaredImageView;
    @Bind(R.id.description)
    TextView descriptionTv;
    @Bind(R.id.descriptionLayout)
    View descriptionLayout;
    @Bind(R.id.progress)
    View progress;

    /**
     * Factory
     */
    public static PhotoDetailFragment2 newInstance(String image_url, String description) {
        PhotoDetailFragment2 fragment = new PhotoDetailFragment2();
        Bundle args = new Bundle();
        args.putString("image_url", image_url);
        args.putString("description", description);
        fragment.setArguments(args);

        fragment.image_url = image_url;
        LOG.print(fragment, "PhotoDetailFragment");
        return fragment;
    }

    /**
     * Without a description, the caption layout is never made visible by onViewCreated.
     */
    public static PhotoDetailFragment2 newInstance(String image_url) {
        PhotoDetailFragment2 fragment = new PhotoDetailFragment2();
        Bundle args = new Bundle();
        args.putString("image_url", image_url);


        fragment.setArguments(args);

        fragment.image_url = image_url;
        LOG.print(fragment, "PhotoDetailFragment");
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps image_url and description in their fields when the activity
        // is recreated for a configuration change.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_detail2, container, false);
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

        // A null bundle means a first creation, so the values come from the arguments; otherwise
        // the copies saved in onSaveInstanceState are used.
        if (savedInstanceState == null) {
            String imgUrl = getArguments().getString("image_url");
            if (getArguments().getString("description") != null)
                description = getArguments().getString("description");
            image_url = imgUrl;
        } else {
            image_url = savedInstanceState.getString("image_url");
            description = savedInstanceState.getString("description");
        }

        // With a null caption, the layout keeps whatever visibility the layout file gives it.
        if (description != null) {
            descriptionTv.setText(description);
            descriptionLayout.setVisibility(View.VISIBLE);
        }

        // Both callback paths hide the progress view, so it disappears whether the image loads or
        // fails.
        PicassoTrustAll.getInstance(getActivity())
                .load(image_url)
                .into(
                        squaredImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progress.setVisibility(View.GONE);

                            }

                            @Override
                            public void onError() {
                                progress.setVisibility(View.GONE);

                            }
                        });


        // The cast requires the host to be an AppCompatActivity; the call turns off that
        // activity's indeterminate progress indicator.
        AppCompatActivity ac = (AppCompatActivity) getActivity();
        ac.setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in onViewCreated when the bundle is non-null.
        outState.putString("image_url", image_url);
        outState.putString("description", description);
        super.onSaveInstanceState(outState);
    }

}

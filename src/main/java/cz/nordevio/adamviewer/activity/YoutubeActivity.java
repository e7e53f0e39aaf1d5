/*
 * Hosts a YouTube video screen: reads the link extra and puts a YoutubeFragment for it into the
 * photo layout's container without a back-stack entry, so Back closes the activity.
 */
package cz.nordevio.adamviewer.activity;

import android.os.Bundle;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.YoutubeFragment;

public class YoutubeActivity extends BaseFragmentActivity {

    public static final String YOUTUBE_LINKY_KEY = "youtube_link";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);

        YoutubeFragment fragment = YoutubeFragment.newInstance(getIntent().getStringExtra(YOUTUBE_LINKY_KEY));
        replaceFragment(fragment, YoutubeFragment.TAG, false);
    }
}

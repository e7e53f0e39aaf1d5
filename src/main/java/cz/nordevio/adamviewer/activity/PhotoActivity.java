/*
 * Photo viewer that picks one of three detail fragments from the launching intent's extras. It
 * takes a list of UniImage with a selected index if present, otherwise a single image URL with a
 * description, and failing both an image index plus a tab index. Only the image-list case creates
 * its fragment again after recreation, using the index saved under PHOTO_POS_key. The other two
 * create a fragment only when there is no saved state. The current index lives in a static field
 * that setPhotoPos updates and onSaveInstanceState writes out.
 */
package cz.nordevio.adamviewer.activity;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.PhotoDetailFragment;
import cz.nordevio.adamviewer.fragment.PhotoDetailFragment2;
import cz.nordevio.adamviewer.fragment.PhotoUniDetailFragment;
import cz.nordevio.adamviewer.model.UniImage;

import java.util.ArrayList;

public class PhotoActivity extends BaseFragmentActivity {

    public static final String TAG = PhotoActivity.class.getSimpleName();

    public static final String IMAGES_KEY = "images";
    public static final String SELECTED_IMAGE_POSITION_KEY = "selectedImagePosition";

    public static final String IMAGE_POSITION_KEY = "imagePosition";
    public static final String TAB_POSITION_KEY = "tabPosition";

    public static final String IMAGE_URL_KEY = "image_url";
    public static final String DESCRIPTION_KEY = "description";

    /**
     * This is a non-final static key under which the current image index is stored in the saved
     * state bundle.
     */
    public static String PHOTO_POS_key = "key_photo_pos";

    /**
     * Being static, the index is shared by every PhotoActivity instance in the process. It is
     * written on first launch of the list case and by setPhotoPos.
     */
    private static int photopos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);

        Intent intent = getIntent();
        if (intent.hasExtra(IMAGES_KEY)) {
            // Unchecked cast: the extra must have been put as an ArrayList of UniImage.
            ArrayList<UniImage> images = (ArrayList<UniImage>) getIntent().getSerializableExtra(IMAGES_KEY);

            int selectedImagePosition;
            PhotoUniDetailFragment fragment = null;
            // On first creation the index comes from the intent and is copied to photopos. On
            // recreation it comes from the bundle. For example, launching with 3, then
            // setPhotoPos(5), then rotating restores index 5.
            if (savedInstanceState == null) {
                selectedImagePosition = getIntent().getIntExtra(SELECTED_IMAGE_POSITION_KEY, 0);
                photopos = selectedImagePosition;
            } else {
                selectedImagePosition = savedInstanceState.getInt(PHOTO_POS_key);
            }
            fragment = PhotoUniDetailFragment.newInstance(images, selectedImagePosition);
            replaceFragment(fragment, PhotoUniDetailFragment.TAG, false);
        } else if (intent.hasExtra(IMAGE_URL_KEY)) {
            // If we already have instance state, fragment is added automatically
            String url = intent.getStringExtra(IMAGE_URL_KEY);
            if (savedInstanceState == null) {
                if (intent.hasExtra(IMAGE_URL_KEY)) {
                    String description = intent.getStringExtra(DESCRIPTION_KEY);
                    replaceFragment(PhotoDetailFragment2.newInstance(url, description), PhotoDetailFragment2.TAG, false);
                } else {
                    replaceFragment(PhotoDetailFragment2.newInstance(url), PhotoDetailFragment2.TAG, false);
                }
            }
        } else {
            // If we already have instance state, fragment is added automatically
            int selectedImagePosition = intent.getIntExtra(IMAGE_POSITION_KEY, 0);
            // Both indexes default to 0 when their extras are absent.
            int selectedTiledImagesTab = intent.getIntExtra(TAB_POSITION_KEY, 0);
            if (savedInstanceState == null) {
                replaceFragment(PhotoDetailFragment.newInstance(selectedImagePosition, selectedTiledImagesTab), PhotoDetailFragment.TAG, false);
            }
        }
    }

    /**
     * Records the index that the next onSaveInstanceState will store, so a recreated activity
     * reopens at that image.
     */
    public void setPhotoPos(int pos) {
        photopos = pos;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is read back in onCreate only for the image-list case; Bundle.getInt there yields 0
        // if the key is absent.
        outState.putInt(PHOTO_POS_key, photopos);
    }
}

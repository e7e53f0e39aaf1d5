/*
 * Shows the detail fragment for one loyalty card, chosen by the position passed in the launching
 * intent, and sets RESULT_OK with an empty intent as the result for its caller.
 */
package cz.nordevio.adamviewer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.LoyaltyCardDetailFragment;

public class CardActivity extends BaseFragmentActivity {

    public static final String KEY_CARD_POSSITION = "key_card_possition";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);

        // Without a KEY_CARD_POSSITION extra the position defaults to 0, so the first card is
        // shown.
        LoyaltyCardDetailFragment fragment = LoyaltyCardDetailFragment.newInstance(getIntent().getIntExtra(KEY_CARD_POSSITION, 0));
        replaceFragment(fragment, LoyaltyCardDetailFragment.TAG, false);
    }


    @Override
    public void onDestroy() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        super.onDestroy();
    }
}

/*
 * Shows one of the logged-in client's loyalty cards, chosen by its position in the
 * authentication's card list. Rendering starts from cached MobileApps, or after AdamClient fetches
 * it. It loads the card image with Picasso, sets the barcode text and rebuilds one TextView per
 * card row, all in the secondary font colour of the inherited colour schema. With no
 * authentication, no card list or too few cards, it hides the image and shows the vocabulary's
 * no-card text instead.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Authentication;
import cz.nordevio.adamviewer.model.LoyaltyCard;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AdamUtils;

/**
 * The logged-in client's loyalty card: image, barcode and its rows
 */
public class LoyaltyCardDetailFragment extends BaseFragment {

    public static final String TAG = LoyaltyCardDetailFragment.class.getSimpleName();

    private static final String CARD_POSITION_KEY = "cardPosition";

    private ImageView mImage;
    private TextView mBarcode;
    private LinearLayout mRows;

    /**
     * @param position position of the card among the client's cards
     */
    public static LoyaltyCardDetailFragment newInstance(int position) {
        LoyaltyCardDetailFragment fragment = new LoyaltyCardDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(CARD_POSITION_KEY, position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_card_detail, container, false);

        mImage = (ImageView) view.findViewById(R.id.image);
        mBarcode = (TextView) view.findViewById(R.id.barcode);
        mRows = (LinearLayout) view.findViewById(R.id.rows);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (App.getInstance().getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(App.getInstance().getMobileApps());
        }
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        super.onJsonDownload(mobileApps);

        // Bundle.getInt gives 0 if the argument is absent.
        int position = getArguments().getInt(CARD_POSITION_KEY);
        int textColor = colorSchema.getFontSecondaryInt();
        // The colour is set before the check so the no-card text gets it too.
        mBarcode.setTextColor(textColor);

        // not logged in, or a client without a card
        Authentication authentication = mobileApps.getAuthentication();
        // size() <= position catches an index past the end: with one card, position 1 lands here
        // instead of throwing from get.
        if (authentication == null || authentication.getLoyaltyCards() == null
                || authentication.getLoyaltyCards().size() <= position) {
            mImage.setVisibility(View.GONE);
            mBarcode.setText(Vocabulary.getFromPreferences(getActivity()).get(Vocabulary.OTHER_LOYALTY_CARD_NO_CARD_KEY));
            return;
        }

        LoyaltyCard card = authentication.getLoyaltyCards().get(position);

        Picasso.with(getActivity()).load(AdamUtils.fixUrl(card.getImage_url())).into(mImage);

        mBarcode.setText(card.getBarcode());

        // Clearing first keeps rows from being added twice when onJsonDownload runs more than once
        // on the same view.
        mRows.removeAllViews();
        for (String row : card.getRows()) {
            // Each row is a plain TextView, styled only by the shared text colour.
            TextView rowView = new TextView(getActivity());
            rowView.setText(row);
            rowView.setTextColor(textColor);
            mRows.addView(rowView);
        }
    }

}

/*
 * Shows one of the client's vouchers, chosen by its position in the voucher list cached on App.
 * After MobileApps is cached or fetched through AdamClient, it fills the image, name, subtitle, an
 * expiry line and a repeat line with vocabulary texts, all in the secondary font colour. It
 * renders the voucher's HTML in a WebView, wrapped in a div that sets that colour, on the
 * secondary background.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AdamUtils;

/**
 * Detail of one of the client's vouchers
 * @see VoucherListFragment
 */
public class VoucherDetailFragment extends BaseFragment {

    public static final String TAG = VoucherDetailFragment.class.getSimpleName();

    private static final String VOUCHER_POSITION_KEY = "voucherPosition";

    private ImageView mImage;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mExpiration;
    private TextView mRepeat;
    private WebView mWebView;

    /**
     * @param position position of the voucher in the loaded vouchers
     */
    public static VoucherDetailFragment newInstance(int position) {
        VoucherDetailFragment fragment = new VoucherDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(VOUCHER_POSITION_KEY, position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_detail, container, false);

        mImage = (ImageView) view.findViewById(R.id.image);
        mTitle = (TextView) view.findViewById(R.id.title);
        mSubtitle = (TextView) view.findViewById(R.id.subtitle);
        mExpiration = (TextView) view.findViewById(R.id.expiration);
        mRepeat = (TextView) view.findViewById(R.id.repeat);
        mWebView = (WebView) view.findViewById(R.id.webView);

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
        // The inherited colorSchema field is read only after this call.
        super.onJsonDownload(mobileApps);

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        // The voucher comes from App.getVouchers, not from the MobileApps passed in, so that list
        // must already be loaded and must hold this position.
        Voucher voucher = App.getInstance().getVouchers().get(getArguments().getInt(VOUCHER_POSITION_KEY));
        int textColor = colorSchema.getFontSecondaryInt();

        // Without an image, the view is removed from the layout instead of being left empty.
        if (voucher.getImage() != null) {
            Picasso.with(getActivity()).load(AdamUtils.fixUrl(voucher.getImage().getFull().getUrl())).into(mImage);
        } else {
            mImage.setVisibility(View.GONE);
        }

        mTitle.setText(voucher.getName());
        mTitle.setTextColor(textColor);
        mSubtitle.setText(voucher.getSubtitle());
        mSubtitle.setTextColor(textColor);
        // The label and the expiration string are joined with one space: label L and string S show
        // as "L S".
        mExpiration.setText(vocabulary.get(Vocabulary.CLIENT_VOUCHER_EXPIRATION_TO_KEY) + " " + voucher.getExpirationStr());
        mExpiration.setTextColor(textColor);
        if (voucher.isRepeat()) {
            mRepeat.setText(vocabulary.get(Vocabulary.CLIENT_VOUCHER_REPEAT_KEY));
        } else {
            mRepeat.setText(vocabulary.get(Vocabulary.CLIENT_VOUCHER_ONLY_ONCE_KEY));
        }
        mRepeat.setTextColor(textColor);

        // The colour string goes straight into inline CSS, so a colour X yields <div
        // style='color:X'> around the voucher's HTML. With a null base URL, relative links in that
        // HTML do not resolve against any site.
        String color = colorSchema.getFontSecondaryString();
        // The background is set on the WebView itself, because the inline style sets only the text
        // colour.
        mWebView.setBackgroundColor(colorSchema.getBgSecondaryInt());
        mWebView.loadDataWithBaseURL(null, "<div style='color:" + color + "'>" + voucher.getHtml() + "</div>", "text/html", "utf-8", null);
    }

}

/*
 * Shows the user's vouchers in a pull-to-refresh list. Every resume runs setup, which sets the
 * empty-list message and starts a download through AdamClient. The callback stores the result in
 * the App singleton, and onVoucherLoad then reads it from there, showing either the list or the
 * message. Tapping a row opens a voucher detail fragment, and a download error makes the activity
 * log out.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.VoucherListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.List;

/**
 * Fragment which displays list of Vouchers received from server
 * @see BaseFragment
 */
public class VoucherListFragment extends BaseFragment {
    public static final String TAG = VoucherListFragment.class.getSimpleName();

    /**
     *  butterknife binding - views injection bindings
     */
    @Bind(R.id.list) ListView list;
    @Bind(R.id.vouchers) TextView vouchers;
    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;

    /**
     * constructor
     */
    public VoucherListFragment() {
    }

    /**
     * The arguments bundle is empty; setting it still gives the fragment a non-null arguments
     * object.
     */
    public static VoucherListFragment newInstance() {
        VoucherListFragment fragment = new VoucherListFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_card_list, container, false);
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
    }

    /**
     * On fragment resume, it loads data (init behavior).
     */
    @Override
    public void onResume() {
        super.onResume();

        // Setup runs on every resume, not once, so the vouchers are fetched again each time the
        // fragment returns to the foreground.
        setup();
    }

    /**
     * Execute on succesfull Vouchers fetching.
     * Fill List view with voucher list
     */
    private void onVoucherLoad() {
        // Reads the list stored by the download callback, so the callback must call setVouchers
        // before this method runs.
        if( App.getInstance().getVouchers().size() == 0 ) {
            list.setVisibility( View.GONE );
            vouchers.setVisibility( View.VISIBLE );
        } else {
            list.setVisibility( View.VISIBLE );
            // INVISIBLE keeps the empty message's layout space, while the list in the empty case
            // is removed with GONE.
            vouchers.setVisibility( View.INVISIBLE );

            VoucherListAdapter pageAdapter = new VoucherListAdapter(
                    getBaseActivity(), App.getInstance().getVouchers(), App.getInstance().getMobileApps().getConfig().getColorSchema() );

            // getDimension returns pixels as a float, and the cast truncates it; for example, 2.75
            // px becomes a 2 px divider.
            float dividerHeight = getActivity().getResources().getDimension( R.dimen.article_menu_item_divider_height );
            list.setDividerHeight( (int)dividerHeight );
            list.setAdapter(pageAdapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 opens nothing, and the other rows shift down by one; for example,
                    // tapping position 3 opens the detail fragment for voucher index 2.
                    if( position > 0) {
                        int pos = position - 1;
                        ((MainActivity) getActivity()).replaceFragment(
                                VoucherDetailFragment.newInstance(pos), VoucherDetailFragment.TAG, true);
                    }
                }
            });

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setup(){
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        // The message text comes from the vocabulary stored in preferences and is looked up by key
        // on each setup.
        vouchers.setText( vocabulary.get("other_voucher_you_dont_have_any_vouchers") );
        vouchers.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt());

        loadVouchers();

        // Each setup installs a fresh listener that replaces the previous one, so a pull runs
        // exactly one reload.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVouchers();
            }
        });
    }

    /**
     * Load vouchers data from server
     */
    private void loadVouchers() {
        OnJsonResponseListener<List<Voucher>> jsonDownloadCallback = new OnJsonResponseListener<List<Voucher>>() {
            @Override
            public void onResponse(List<Voucher> response) {
                // swipeContainer is null once the view is unbound, so a late response is dropped
                // without being stored in App.
                if( swipeContainer != null ) {
                    swipeContainer.setRefreshing(false); //Refresh animation
                    App.getInstance().setVouchers(response);
                    onVoucherLoad();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                if( swipeContainer != null ) {
                    swipeContainer.setRefreshing(false); //Refresh animation
                }

                // Any Volley error leads to logout, not only authorization failures. The activity
                // check skips this step when the fragment is no longer attached.
                if( getActivity() != null ) {
                    ((MainActivity) getActivity()).logoutAction();
                }
            }
        };

        AdamClient.getInstance().getVouchers(jsonDownloadCallback);
    }
}

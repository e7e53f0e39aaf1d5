/*
 * Lists the user's vouchers in a pull-to-refresh list. Every onResume runs setup, which fills the
 * empty-state text from the stored Vocabulary, colours it from the app's colour schema and
 * requests vouchers from AdamClient; pulling down requests them again. Each successful response is
 * stored in App, and onVoucherLoad rebuilds the list from there or shows the empty-state text when
 * there are none. The mobile apps config must already be loaded in App, because its colour schema
 * is read without a null check.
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

public class LoyaltyProgramFragment extends BaseFragment {

    public static final String TAG = LoyaltyProgramFragment.class.getSimpleName();

    @Bind(R.id.list)
    ListView list;
    @Bind(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @Bind(R.id.title)
    TextView vouchers;

    public static LoyaltyProgramFragment newInstance() {
        LoyaltyProgramFragment fragment = new LoyaltyProgramFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_program_list, container, false);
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

    @Override
    public void onResume() {
        super.onResume();

        // setup runs on each resume, so returning from a voucher detail reloads the list and
        // installs the refresh listener again.
        setup();
    }

    private void onVoucherLoad() {

        // Reads the list App last stored rather than the response directly. Zero vouchers hides
        // the list and shows the text; otherwise the text is made INVISIBLE, which keeps its
        // layout space.
        if (App.getInstance().getVouchers().size() == 0) {
            list.setVisibility(View.GONE);
            vouchers.setVisibility(View.VISIBLE);
        } else {

            list.setVisibility(View.VISIBLE);
            vouchers.setVisibility(View.INVISIBLE);

            VoucherListAdapter pageAdapter = new VoucherListAdapter(getBaseActivity(), App.getInstance().getVouchers(), App.getInstance().getMobileApps().getConfig().getColorSchema());

            // getDimension returns pixels as a float, and the cast truncates it, so 1.5 becomes 1.
            float dividerHeight = getActivity().getResources().getDimension(R.dimen.article_menu_item_divider_height);
            int dh = (int) dividerHeight;
            list.setDividerHeight(dh);

            list.setAdapter(pageAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // Row 0 opens nothing and row n opens the detail for voucher index n - 1; for
                    // example, tapping row 3 passes 2 to VoucherDetailFragment.newInstance.
                    if (pos > 0) {
                        ((MainActivity) getActivity()).replaceFragment(VoucherDetailFragment.newInstance(pos - 1), VoucherDetailFragment.TAG, true);
                    }
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setup() {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        // The message key is looked up in the vocabulary saved in preferences.
        vouchers.setText(vocabulary.get("other_voucher_you_dont_have_any_vouchers"));
        vouchers.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt());

        loadVouchers();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVouchers();
            }
        });
    }

    private void loadVouchers() {
        AdamClient.getInstance().getVouchers(new OnJsonResponseListener<List<Voucher>>() {
            @Override
            public void onResponse(List<Voucher> response) {
                // ButterKnife.unbind in onDestroyView sets swipeContainer to null, so a response
                // that arrives after the view is gone is dropped, including the step that stores
                // the vouchers in App.
                if (swipeContainer == null) {
                    return;
                }

                swipeContainer.setRefreshing(false);
                App.getInstance().setVouchers(response);
                onVoucherLoad();
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // On error the spinner is stopped and the list keeps whatever it last showed.
                if (swipeContainer == null) {
                    return;
                }
                swipeContainer.setRefreshing(false);
            }
        });
    }
}

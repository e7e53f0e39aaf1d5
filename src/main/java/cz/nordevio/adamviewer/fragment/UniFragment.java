package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.component.UniContent;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.UniItem;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.List;

/**
 * Fragment which builds its page from UniItems of its tab
 */
public class UniFragment extends BaseFragment {


    public static final String TAG = UniFragment.class.getSimpleName();
    /**
     *  butterknife binding - views injection bindings
     */
    @Bind(R.id.content)
        LinearLayout content;

    /**
     * reference uniContent element which is main object which build page by UniItems
     */
    private UniContent uniContent;

    /**
     * constructor
     */
    public UniFragment() {

    }

    /**
     * Create new fragment by selected position in list
     * the position is stored as argument "position"
     *
     * @param position on list prepared in tab menu
     *
     * @return new instance
     */
    public static UniFragment newInstance( int position ) {
        UniFragment fragment = new UniFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);

        fragment.setArguments(bundle);

        return fragment;
    }

  
    /**
     * Stores the id under "tabId", while newInstance stores under "position", so exactly one of
     * the two keys is set.
     */
    public static UniFragment newInstanceById(int tabId){
        UniFragment fragment = new UniFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("tabId",tabId);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * called as first in fragment lifecycle
     * @param savedInstanceState saved instance State
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * start butterknife
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return view of this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uni, container, false);
        // Fields bound here stay valid only until onDestroyView unbinds them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, content is null, and a late download callback then returns early in
        // onJsonDownload.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // uniContent exists only once a download has finished, so the first resume can pass with
        // nothing to refresh.
        if( uniContent != null ) {
            uniContent.refreshViewsAccordingItsUniItems();
        }

    }

    /**
     * calls setup method
     * @param view component view
     * @param savedInstanceState if was saved or loaded from stack
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setup( savedInstanceState );
    }

    /**
     * delegated method for  return to fragment ( camera, google maps etc)
     * @param requestCode received code from called activity
     * @param resultCode   result code from activity
     * @param data         intent from called activity ( qr code, photo )
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to uniContent before super, and are not forwarded while no content
        // has been built.
        if( uniContent != null ) {
            uniContent.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * saves state of uni content
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // With uniContent still null, the exception is caught and outState goes to super
            // unchanged.
            outState = uniContent.onSaveInstanceState( outState );
        } catch (NullPointerException ex){ }

        super.onSaveInstanceState(outState);

    }

    /**
     * After download mobile apps via AdamClient, prepare the content of Fragment
     * @param mobileApps MobileApps model from server
     */
    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        // The super call runs first, and tab and colorSchema are read only after it.
        super.onJsonDownload(mobileApps);
        // The view may already be unbound when a download finishes, so there is no layout to fill.
        if( content == null ) {
            return;
        }
        // A new UniContent is built on first load or when the tab asks for a refresh; otherwise
        // the existing one is attached to the newly inflated layout.
        if( uniContent == null || tab.isRefresh() ) {
            uniContent = new UniContent((MainActivity) getActivity(), content, tab.getUni(), this, tab.getId(), colorSchema );
        } else {
            uniContent.setContent(content);
        }
        // Existing views are removed before the tab's current items are added back.
        uniContent.removeAllViews(tab.getId());
        List<UniItem> uniItems = tab.getUni().getUniItems();
        uniContent.addUniItems( uniItems );
    }

    /**
     * error during download mobile apps via AdamClient
     * @param error Error message
     */
    @Override
    public void onErrorDownload(String error) {
        super.onErrorDownload(error);
    }

    /**
     * on POST response
     * @param response ErrorResponse model from server (400, 500), or Response from server
     *                 in case of success (200)
     */
    @Override
    public void onResponse(AdamResponse response) {
        super.onResponse(response);
    }


    /**
     * Setup method, load all dependency stored for this fragment
     * @param savedInstanceState if is in savedstance state or first creation
     */
    private void setup(Bundle savedInstanceState) {
        // Cached data builds the page right away; otherwise the download later calls
        // onJsonDownload on this fragment.
        MobileApps mobileApp = App.getInstance().getMobileApps();
        if( mobileApp == null ) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(mobileApp);
        }
    }

    /**
     * Refresh fragment content by request to server ( on pull, by added item )
     */
    @Override
    public void refreshFragmentContent() {
        // Shows the activity's indeterminate progress, and the new data comes back through
        // onJsonDownload.
        getActivity().setProgressBarIndeterminateVisibility( true );
        AdamClient.getInstance().getMobileAppsData(this);
    }

}

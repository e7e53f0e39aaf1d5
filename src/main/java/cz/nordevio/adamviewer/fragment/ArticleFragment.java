/*
 * Lists a tab's articles and opens a tapped article as a UniFragment in MainActivity. The fragment
 * is created with either a tab position or a tab id in its arguments. Once its view exists, it
 * renders from the app-wide MobileApps object if that is cached, or asks AdamClient to fetch it
 * first. Rendering fills an ArticleSearchListAdapter from the inherited tab field's article list
 * and that tab's display and show-time settings.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.ArticleSearchListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Article;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.network.AdamClient;

/**
 * List of the tab's articles; a tap opens the article's content
 */
public class ArticleFragment extends BaseFragment {

    public static final String TAG = ArticleFragment.class.getSimpleName();

    private ListView mList;

    /**
     * Stores only the "position" key; newInstanceById stores only "tabId".
     */
    public static ArticleFragment newInstance(int position) {
        ArticleFragment fragment = new ArticleFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    public static ArticleFragment newInstanceById(int tabId) {
        ArticleFragment fragment = new ArticleFragment();

        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_article, container, false);
        mList = (ListView) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without cached data, this fragment is handed to AdamClient for the fetch; with cached
        // data, it renders at once through the same onJsonDownload method.
        if (App.getInstance().getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(App.getInstance().getMobileApps());
        }
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        // The inherited tab field is read only after this super call.
        super.onJsonDownload(mobileApps);

        final ArticleSearchListAdapter adapter = new ArticleSearchListAdapter(getBaseActivity());
        adapter.setData(tab.getArticleList(), tab.getConfig().getDisplay(), tab.getConfig().getShowTime());

        float dividerHeight = getResources().getDimension(R.dimen.article_menu_item_divider_height);
        // The divider dimension is a float in pixels, and the cast truncates it.
        mList.setDividerHeight((int) dividerHeight);
        mList.setAdapter(adapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter directly, so the list must have no header
                // rows. The article's own tab id picks the page to open.
                Article article = adapter.getItem(position);
                ((MainActivity) getActivity()).replaceFragment(
                        UniFragment.newInstanceById(article.getTabId()), UniFragment.TAG, true);
            }
        });
    }

}

/*
 * Shows one page of a tab: its title, an optional image, its content blocks, an add-to-calendar
 * row, a more-information link and a date. Views are bound by ButterKnife in onCreateView and
 * released in onDestroyView. onViewCreated uses the cached MobileApps data if there is any;
 * otherwise it asks AdamClient to download it with this fragment as listener, and onJsonDownload
 * fills every view either way. The tab is chosen by id or by list position from the arguments,
 * then the page by its position. The image loads through Picasso into the target field.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.component.FitWidthImageView;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.LOG;
import cz.nordevio.adamviewer.util.PicassoTrustAll;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.TextViewPrimary;

public class PageDetailFragment extends BaseFragment implements OnJsonDownloadListener {

    public static String TAG = PageDetailFragment.class.getSimpleName();
    /**
     * Set only by the three-argument factory; the other factories leave it false.
     */
    boolean doNotChangeOptionMenu = false;

    /**
     * Stores the tab id under "tabId", so onJsonDownload looks the tab up by id rather than by
     * position.
     */
    public static PageDetailFragment newInstanceById(int pagePosition, int tabId, boolean doNotChangeOptionMenu) {
        PageDetailFragment fragment = new PageDetailFragment();
        fragment.doNotChangeOptionMenu = doNotChangeOptionMenu;
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        args.putInt("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    public static PageDetailFragment newInstanceById(int pagePosition, int tabId) {
        PageDetailFragment fragment = new PageDetailFragment();
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        args.putInt("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the tab position under "position" and no "tabId", so onJsonDownload reads tabId as -1
     * and takes the tab from the list index.
     */
    public static PageDetailFragment newInstance(int pagePosition, int tabPosition) {
        PageDetailFragment fragment = new PageDetailFragment();
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        args.putInt("position", tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Bind(R.id.title) TextView mTitle;
    @Bind(R.id.image) FitWidthImageView mImage;
    @Bind(R.id.content) LinearLayout mContentView;
    @Bind(R.id.layout_add_to_calendar) LinearLayout layoutAddToCalendar;
    @Bind(R.id.icon_clock) ImageView iconClock;
    @Bind(R.id.text_add_to_calendar) TextViewPrimary textAddToCalendar;
    @Bind(R.id.date_tv) TextView dateTv;
    @Bind(R.id.more_info_tv) TextView more_info_tv;
    /**
     * Assigned in onJsonDownload only after the log calls, so those logs print the previous value,
     * which is null on the first load.
     */
    String tabName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_detail, container, false);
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
        // With cached data the views fill synchronously here; otherwise onJsonDownload runs later,
        // when the download finishes.
        MobileApps mobileApps = App.getInstance().getMobileApps();
        if (mobileApps != null) {
            onJsonDownload(mobileApps);
        } else {
            AdamClient.getInstance().getMobileAppsData(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {

        // -1 is the default that marks a missing key and selects which lookup follows.
        int tabId = getArguments().getInt("tabId", -1);
        int tabPosition = getArguments().getInt("position", -1);
        Tab tab;
        if (tabId == -1) {
            tab = mobileApps.getTabList().get(tabPosition);
            LOG.print(this, "-1 tab.getName()" + tab.getName() + " >" + tabName);

        } else {
            tab = mobileApps.getTab(tabId);
            LOG.print(this, "tab.getName()" + tab.getName() + " >" + tabName);
        }
        tabName = tab.getName();
        // pagePosition indexes the chosen tab's page list.
        final Page page = tab.getPageList().get(getArguments().getInt("pagePosition"));
        mTitle.setText(page.getTitle());
        final String image = Utils.getImageUrl(page, Utils.ImageSize.full);
        // A FREE page shows the placeholder image even when a URL exists; a null URL hides the
        // image; otherwise the image loads and tapping it opens PhotoActivity with the URL in the
        // "image_url" extra.
        if (page.getKladnoType() != null && page.getKladnoType() == Page.KladnoType.FREE) {
            mImage.setImageResource(R.drawable.noimage_big);
        } else if (image == null) {
            mImage.setVisibility(View.GONE);
        } else {
            mImage.setVisibility(View.VISIBLE);
            // The target is held in a field because Picasso keeps only a weak reference to
            // targets, so a local one could be collected before the load finishes.
            PicassoTrustAll.getInstance(getActivity()).load(image).into(target);
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), PhotoActivity.class);
                    i.putExtra("image_url", image);
                    startActivity(i);
                }
            });
        }
        if (page.getKladnoType() == null) {
            LOG.print(this, "page.getContentList()" + page.getContentList().size());

            // For a page with 25 blocks, subList(0, 20) keeps indices 0 to 19. The page's own list
            // is replaced, so the stored model stays truncated afterwards as well.
            int maxsize = 20;
            if (page.getContentList().size() > maxsize) {
                page.setContentList(page.getContentList().subList(0, maxsize));
            }
            for (Content content : page.getContentList()) {
                addContent(content, mContentView);
            }
        } else {
            // Pages with a type are not capped, and each block is rendered with that type.
            for (Content content : page.getContentList()) {
                addKladnoContent(content, mContentView, page.getKladnoType());
            }
        }
        // The calendar row opens the calendar editor for an all-day event titled with the page
        // title. It starts at the page's from-date and ends 60*60*1000 = 3,600,000 ms, one hour,
        // later.
        if (tab.getConfig().isCalendar()) {
            layoutAddToCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent calIntent = new Intent(Intent.ACTION_EDIT);
                    calIntent.setType("vnd.android.cursor.item/event");
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, page.getDateFromAsDate().getTime());
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, page.getDateFromAsDate().getTime() + (60 * 60 * 1000));
                    calIntent.putExtra(CalendarContract.Events.TITLE, page.getTitle());
                    startActivity(calIntent);
                }
            });
            // Tints the clock icon with the primary font colour from the global colour schema.
            iconClock.setImageDrawable(GraphicsHelper.getColoredDrawable(getActivity(), R.drawable.icon_add_to_calendar, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(), false));
            textAddToCalendar.setText(page.getDateFromMoreNice());
        } else {
            layoutAddToCalendar.setVisibility(View.GONE);
        }
        // A link that is empty or only whitespace hides the view. The link is trimmed again when
        // it is parsed, so surrounding spaces never reach the URI.
        if (page.getLink().trim().length() > 0) {
            // The label text comes from the stored vocabulary under the
            // "other_link_more_Information" key.
            more_info_tv.setText(Vocabulary.getFromPreferences(getActivity()).get("other_link_more_Information"));
            more_info_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(page.getLink().trim()));
                    startActivity(i);
                }
            });
        } else {
            more_info_tv.setVisibility(View.GONE);
        }
        // Only ShowTime.no hides the date; any other value shows the formatted from-date.
        if (tab.getConfig().getShowTime() == Tab.Config.ShowTime.no) {
            dateTv.setVisibility(View.GONE);
        } else {
            dateTv.setText(page.getDateFromMoreNice());

        }
    }

    /**
     * Download errors are ignored, so the views keep their inflated defaults.
     */
    @Override
    public void onErrorDownload(String error) {

    }

    /**
     * Receives the bitmap for the page image. Its callbacks may arrive after the view is gone,
     * hence the null check on mImage.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // mImage is null once the bound views have been released in onDestroyView, so a late
            // bitmap is dropped.
            if (mImage == null) {
                return;
            }
            mImage.setImageBitmap(bitmap);
            // The image is hidden while resizeImageToFullscreen sizes it to the bitmap, then shown
            // again.
            mImage.setVisibility(View.GONE);
            Utils.resizeImageToFullscreen(getBaseActivity(), mImage, bitmap);
            mImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load is only logged; the image view stays visible with no bitmap.
            Log.e("Picasso", "onBitmapFailed");

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };
}

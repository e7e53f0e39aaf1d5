/*
 * Renders the contact tab as a vertical list of address cards, contact buttons and text rows,
 * followed by opening hours and an optional about entry. The MobileApps data is either already
 * held by App and drawn at once, or downloaded through AdamClient, which calls back onJsonDownload
 * or onErrorDownload on this fragment. Each render passes the tab's flat content list through
 * getContactGroup and getContactGroupList, then through the add* builders into mContainer. Clicks
 * go through ContactClickListener, which starts intents, or through the navigate icon, which opens
 * MapFragment with the places built by getPlaces. Pull-to-refresh always downloads again, and both
 * callbacks stop the spinner.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.dialog.InfoDialogFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.OpeningHours;
import cz.nordevio.adamviewer.model.Place;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.TextViewCustomColor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements OnJsonDownloadListener {

    public static final String TAG = ContactFragment.class.getSimpleName();

    /**
     * One contact entity, such as a branch, held as ordered kind/value pairs rather than fields,
     * so a kind may repeat and its order is kept for rendering.
     */
    public static class ContactGroup implements Serializable {
        ArrayList<Pair<Name,String>> groupContactList = new ArrayList<>();

        /**
         * Constant names must match the raw content names exactly, because getContactGroup
         * resolves them with valueOf; renaming a constant stops that name from being recognised.
         * text is the fallback for any unknown name.
         */
        public enum Name {
            tr_name,
            tr_tel,
            tr_www,
            tr_email,
            tr_city,
            tr_street,
            tr_br_space,
            tr_twitter,
            tr_facebook,
            tr_gplus,
            text
        }

        public ArrayList<Pair<Name, String>> getGroupContactList() {
            return groupContactList;
        }
    }

    /**
     * ButterKnife fills these in onCreateView and unbinds them in onDestroyView, so the download
     * callbacks must check that the view still exists before using them.
     */
    @Bind(R.id.contact_container) LinearLayout mContainer;
    @Bind(R.id.opening_hours_label) TextView mOpeningHoursLabel;
    @Bind(R.id.opening_hours_container) LinearLayout hoursContainer;
    @Bind(R.id.contact_about_view) LinearLayout aboutView;
    @Bind(R.id.aboutapp_tv) TextView aboutappTv;
    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;

    /**
     * Kept from onCreateView so later download callbacks can inflate rows; it is null until the
     * view has been created.
     */
    private LayoutInflater mInflater;

    /**
     * The "position" argument is the one onJsonDownload reads. It is passed on to addAddress.
     */
    public static ContactFragment newInstance(int position) {
        final ContactFragment contactFragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        contactFragment.setArguments(bundle);
        return contactFragment;
    }

    /**
     * Stores only "tabId", so the getInt("position") call in onJsonDownload returns Bundle's
     * default of 0 for fragments built here.
     */
    public static ContactFragment newInstanceById(int tabId) {
        final ContactFragment contactFragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabId", tabId);
        contactFragment.setArguments(bundle);
        return contactFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        MobileApps mobileApps = App.getInstance().getMobileApps();
        // Cached data is rendered synchronously inside onViewCreated. Otherwise the download is
        // asynchronous and this fragment is the listener.
        if(mobileApps == null) AdamClient.getInstance().getMobileAppsData(this);
        else onJsonDownload(mobileApps);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always goes to the network, even when App already holds data. The
                // spinner is cleared by either callback.
                AdamClient.getInstance().getMobileAppsData(ContactFragment.this);
            }
        });

        setLanguage();
    }

    void setLanguage(){
        // The label text comes from the vocabulary saved in preferences, looked up by key, not
        // from a string resource.
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        mOpeningHoursLabel.setText(vocabulary.get("other_opening_hours"));
    }

    /**
     * Called only when the tab has a non-null hours list, so an empty list is the case that hides
     * the label here.
     */
    private void showOpeningHours(List<OpeningHours> hours){
        //hide time table label if there aren't any opening hours
        if(hours.size() == 0){
            mOpeningHoursLabel.setVisibility(View.GONE);
        }
        else mOpeningHoursLabel.setVisibility(View.VISIBLE);

        // Clearing first keeps repeated renders from stacking rows: without it, two refreshes of
        // three hours would show six rows.
        hoursContainer.removeAllViews();
        for(int i = 0; i < hours.size(); i++){
            addOpeningHours(hours.get(i));
        }
    }

    private void addOpeningHours(OpeningHours hours){
        // Inflated without a parent, so the row's layout params are assigned by
        // hoursContainer.addView rather than by its XML root.
        View v = mInflater.inflate(R.layout.item_contact_hours, null);
        TextView label = (TextView)v.findViewById(R.id.label);
        TextView value = (TextView)v.findViewById(R.id.value);
        label.setText(hours.getDay());
        value.setText(hours.getValue());
        hoursContainer.addView(v);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        // A download can finish after the view was destroyed and the bindings cleared; drawing
        // then would touch unbound views.
        if(getView() == null) return;
        int tabPosition = getArguments().getInt("position");

        AdamLog.i(TAG, "new XML data loaded");
        // The tab's content list is the only data source for the contact rows below.
        Tab tab = getTab(apps);
        List<Content> contacts = tab.getContentList();
        List<ContactGroup> contactGroupList = getContactGroupList(contacts);
        // Removing the old rows makes a refresh replace the list instead of appending a second
        // copy.
        mContainer.removeAllViews();
        for(ContactGroup contactGroup : contactGroupList){
            List<Pair<ContactGroup.Name, String>> contactList = contactGroup.getGroupContactList();
            // For each group the address card comes first, then every pair is offered to addButton
            // and addOtherText. Their handled kinds do not overlap, so a pair yields at most one
            // row. Name, street and city pairs yield none there, since the card already shows
            // them.
            addAddress(contactGroup,contactGroupList,tabPosition,mInflater);
            for(Pair<ContactGroup.Name, String> pairs : contactList){
                addButton(pairs, mInflater);
                addOtherText(pairs,mInflater);
            }
        }

        //set opening hours
        ColorSchema colorSchema = App.getInstance().getMobileApps().getConfig().getColorSchema();
        // A null hours list hides the label. A non-null list is drawn and the label gets the
        // primary font and background colours.
        if(tab.getOpeningHoursList() != null){
            showOpeningHours(tab.getOpeningHoursList());
            mOpeningHoursLabel.setTextColor(colorSchema.getFontPrimaryInt());
            mOpeningHoursLabel.setBackgroundColor(colorSchema.getBgPrimaryInt());
        }else {
            mOpeningHoursLabel.setVisibility(View.GONE);
        }
        // The about entry is shown only when the configured navigation is exactly "base"; any
        // other value hides it.
        if(!apps.getConfig().getNavigation().equals("base"))
            aboutView.setVisibility(View.GONE);
        else {
            AdamLog.i(TAG, "about is visible");
            aboutappTv.setText(Vocabulary.getFromPreferences(getActivity()).get("other_action_info"));
            aboutView.setVisibility(View.VISIBLE);
            aboutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoDialogFragment dialog = InfoDialogFragment.newInstance();
                    dialog.show(getFragmentManager(), InfoDialogFragment.TAG);
                }
            });
        }
        // Ends the pull-to-refresh spinner for both the initial load and refreshes.
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onErrorDownload(String messageRes) {
        // swipeContainer is null once the view has been unbound, hence the check before stopping
        // the spinner.
        if(swipeContainer != null) swipeContainer.setRefreshing(false);
    }

    /**
     * Builds one card from the group's first name, street and city values. The navigate icon works
     * only when both street and city hold non-blank text.
     */
    private void addAddress(ContactGroup contactGroup, List<ContactGroup> contactGroupList, int tabPosition, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.item_contact_address, null);
        RelativeLayout navigationPart = (RelativeLayout) v.findViewById(R.id.navigation_part);
        TextView title = (TextView) v.findViewById(R.id.contact_title);
        TextView street = (TextView)v.findViewById(R.id.contact_street);
        TextView city = (TextView)v.findViewById(R.id.contact_city);
        ImageView navigate = (ImageView)v.findViewById(R.id.contact_navigate);

        List<Pair<ContactGroup.Name, String>> contactList = contactGroup.getGroupContactList();

        App.getInstance().getMobileApps().getConfig().getColorSchema();
        // Example: a street of "Main 1" with a city of "   " trims to length 0, so the whole
        // navigation part is hidden.
        if(getValue(ContactGroup.Name.tr_street, contactList) == null
                || getValue(ContactGroup.Name.tr_street, contactList).trim().length() == 0
                || getValue(ContactGroup.Name.tr_city, contactList) == null
                || getValue(ContactGroup.Name.tr_city, contactList).trim().length() == 0) {
            navigationPart.setVisibility(View.GONE);
        } else {
            navigate.setVisibility(View.VISIBLE);
            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).replaceFragment(MapFragment.newInstance(getPlaces(contactGroupList),
                            contactGroupList.indexOf(contactGroup)), MapFragment.TAG, true);
                }
            });
        }

        title.setText(getValue(ContactGroup.Name.tr_name, contactList));
        street.setText(getValue(ContactGroup.Name.tr_street, contactList));
        city.setText(getValue(ContactGroup.Name.tr_city, contactList));
        mContainer.addView(v);
    }

    private void addSocialMedia(ContactGroup contactGroup, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.item_contact_social_media, null);

        ImageView facebook = (ImageView) v.findViewById(R.id.contact_fb);
        ImageView twitter = (ImageView) v.findViewById(R.id.contact_twitter);
        ImageView gplus = (ImageView) v.findViewById(R.id.contact_gplus);

        List<Pair<ContactGroup.Name,String>> contactList = contactGroup.getGroupContactList();

        if(getValue(ContactGroup.Name.tr_facebook, contactList) != null) {
            facebook.setVisibility(View.VISIBLE);
        }
        if(getValue(ContactGroup.Name.tr_twitter, contactList) != null) {
            twitter.setVisibility(View.VISIBLE);
        }
        if(getValue(ContactGroup.Name.tr_gplus, contactList) != null) {
            gplus.setVisibility(View.VISIBLE);
        }
        mContainer.addView(v);
    }

    private void addOtherLinks(ContactGroup contactGroup, LayoutInflater inflater) {
        addSpace(inflater);
        List<Pair<ContactGroup.Name,String>> contactList = contactGroup.getGroupContactList();
        for(Pair<ContactGroup.Name,String> pairs : contactList){
            View v = inflater.inflate(R.layout.item_contact_link, null);
            LinearLayout container = (LinearLayout) v.findViewById(R.id.contact_link_view);
            ImageView icon = (ImageView)v.findViewById(R.id.contact_icon);
            TextView label = (TextView)v.findViewById(R.id.contact_label);
            switch(pairs.first){
                case tr_email:
                    container.setOnClickListener(new ContactClickListener(ContactGroup.Name.tr_email,pairs.second));
                    icon.setImageResource(R.drawable.icon_email);
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;
                case tr_tel:
                    container.setOnClickListener(new ContactClickListener(ContactGroup.Name.tr_tel,pairs.second));
                    icon.setImageResource(R.drawable.icon_phone);
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;
                case tr_www:
                    container.setOnClickListener(new ContactClickListener(ContactGroup.Name.tr_www,pairs.second));
                    icon.setImageResource(R.drawable.icon_www);
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;
            }

        }
    }

    /**
     * Turns one pair into a tappable button whose icon is tinted with the primary font colour.
     * Kinds other than email, phone, web and the three social ones add nothing.
     */
    private void addButton(Pair<ContactGroup.Name,String> pairs, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.item_contact_button, null);
        LinearLayout container = (LinearLayout) v.findViewById(R.id.buttonPhoneReservation);
        ImageView icon = (ImageView) v.findViewById(R.id.iv1);
        TextView label = (TextView) v.findViewById(R.id.tv1);
        String fbText;
        // The value is checked untrimmed, unlike in addOtherText, so a value of a single space
        // still produces a button.
        if(pairs.second.length() > 0) {
            switch (pairs.first) {
                case tr_email:
                    container.setOnClickListener(new ContactClickListener(ContactGroup.Name.tr_email, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_email, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(), false));
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;
                case tr_tel:
                    container.setOnClickListener(new ContactClickListener(ContactGroup.Name.tr_tel, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_phone, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(), false));
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;
                case tr_www:
                    container.setOnClickListener(new ContactClickListener(ContactGroup.Name.tr_www, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_www, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(), false));
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;
                case tr_facebook:
                    container.setOnClickListener(new ContactClickListener(ContactGroup.Name.tr_facebook, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_facebook, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(), false));
                    fbText = pairs.second.replace("http://", "").replace("https://", "").replace(".php", "");
                    if (fbText.contains("?id="))
                        fbText = Utils.getStringTo("?id=", fbText);
                    label.setText(fbText);
                    mContainer.addView(v);
                    break;
                case tr_twitter:
                    container.setOnClickListener(new ContactClickListener(ContactGroup.Name.tr_twitter, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_twitter, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(), false));
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;
                case tr_gplus:
                    container.setOnClickListener(new ContactClickListener(ContactGroup.Name.tr_gplus, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_google_plus, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(), false));
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;

            }
        }
    }
    
    /**
     * Adds a plain text row for text pairs, and an empty row used as a spacer for tr_br_space
     * pairs.
     */
    private void addOtherText(Pair<ContactGroup.Name,String> pairs, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.item_contact_other, null);
        TextViewCustomColor text = (TextViewCustomColor)v.findViewById(R.id.contact_text);
        // Both kinds need non-blank values after trimming, so a tr_br_space pair whose value is ""
        // adds no spacer at all.
        if(pairs.second.trim().length() > 0){
            switch(pairs.first) {
                case text:
                    text.setText(pairs.second);
                    mContainer.addView(v);
                    break;
                case tr_br_space:
                    text.setText("");
                    mContainer.addView(v);
                    break;
            }
        }
    }

    private void addSpace(LayoutInflater inflater) {
        View space = inflater.inflate(R.layout.item_contact_space, null);
        mContainer.addView(space);
    }

    /**
     * Holds one kind/value pair and turns a click into the matching system intent. Kinds without a
     * case in onClick do nothing.
     */
    class ContactClickListener implements View.OnClickListener {

        private ContactGroup.Name mName;
        private String mValue;

        public ContactClickListener(ContactGroup.Name name, String value){
            mName  =name;
            mValue = value;
        }

        @Override
        public void onClick(View v) {
            switch(mName){
                case tr_email:
                    // SENDTO with a mailto URI limits the chooser to email apps, with the address
                    // prefilled.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", mValue, null));
                    startActivity(Intent.createChooser(emailIntent, "Odeslat email..."));
                    break;
                case tr_tel:
                    // ACTION_DIAL only opens the dialer with the number filled in; nothing is
                    // called without the user confirming.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + mValue));
                    startActivity(dialIntent);
                    break;
                case tr_www:
                case tr_facebook:
                case tr_twitter:
                    if (!(mValue.startsWith("http://") || mValue.startsWith("https://")))
                        mValue = "http://" + mValue;
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mValue));
                    startActivity(webIntent);
                    break;
            }
        }
    }

    //returns the first value stored under the given name, or null
    private String getValue(ContactGroup.Name name, List<Pair<ContactGroup.Name,String>> pairList) {
        // Linear scan in list order, so when a kind repeats, the earliest pair wins. Enum
        // constants are singletons, so == is the correct comparison.
        for(Pair<ContactGroup.Name,String> pair : pairList){
            if(pair.first == name)
                return pair.second;
        }
        return null;
    }

    //the contact groups as places for the map
    public static List<Place> getPlaces(List<ContactGroup> contactGroupList) {
        // Produces one Place per group in the same order, so the index addAddress passes to
        // MapFragment selects the matching place.
        List<Place> places = new ArrayList<>();
        for(ContactGroup contactGroup : contactGroupList){
            Place place = new Place();
            for(Pair<ContactGroup.Name,String> pair : contactGroup.getGroupContactList()){
                // Setters run for every match, so a repeated kind ends with its last value, the
                // opposite of getValue.
                if(pair.first == ContactGroup.Name.tr_name) place.setName(pair.second);
                if(pair.first == ContactGroup.Name.tr_street) place.setStreet(pair.second);
                if(pair.first == ContactGroup.Name.tr_city) place.setCity(pair.second);
            }
            places.add(place);
        }
        return places;
    }

    /**
     * Splits the flat pair list into groups, starting a new group at every tr_name except one at
     * index 0. Example: [name A, tel, name B, city] gives [name A, tel] and [name B, city]. Pairs
     * before the first name stay in the first group.
     */
    private List<ContactGroup> getContactGroupList(List<Content> contentList){
        ContactGroup contactGroup = getContactGroup(contentList);
        List<ContactGroup> contactGroupList = new ArrayList<>();
        ContactGroup contactGroupTmp = new ContactGroup();
        for(int i = 0; i < contactGroup.getGroupContactList().size(); i++){
            Log.d("test", ">>"+contactGroup.getGroupContactList().get(i).first);
            // Comparing the toString results is equivalent to comparing the enum constants
            // themselves.
            if(contactGroup.getGroupContactList().get(i).first.toString().equals(ContactGroup.Name.tr_name.toString()) && i != 0){
                contactGroupList.add(contactGroupTmp);
                Log.d("test", ">>complete<< size "+contactGroupTmp.getGroupContactList().size());
                contactGroupTmp = new ContactGroup();
            }
            contactGroupTmp.getGroupContactList().add(contactGroup.getGroupContactList().get(i));
        }
        // The last group is flushed only when non-empty, so an empty content list gives an empty
        // group list and no cards.
        if(contactGroupTmp.getGroupContactList().size() > 0)
            contactGroupList.add(contactGroupTmp);
        return contactGroupList;
    }

    /**
     * Flattens the content into pairs in their original order, first rewriting three localized
     * labels to their enum names.
     */
    private ContactGroup getContactGroup(List<Content> contentList){
        ContactGroup contactGroup = new ContactGroup();
        for(int i = 0; i < contentList.size(); i++){
            // The rename changes the Content objects themselves, so the tab's list keeps the enum
            // names afterwards and later renders skip this mapping.
            if(contentList.get(i).getName().equals("Jméno"))
                contentList.get(i).setName("tr_name");
            if(contentList.get(i).getName().equals("Ulice"))
                contentList.get(i).setName("tr_street");
            if(contentList.get(i).getName().equals("Město"))
                contentList.get(i).setName("tr_city");

            ContactGroup.Name name;
            try {
                name = ContactGroup.Name.valueOf(contentList.get(i).getName());
            }catch(IllegalArgumentException e){
                // Any name valueOf rejects, empty ones included, becomes a text pair, so its value
                // can still appear as a plain text row. Only the log message differs between the
                // empty and the unknown case.
                name = ContactGroup.Name.text;
                if(contentList.get(i).getName().isEmpty())
                    AdamLog.w(TAG, "Contact name "+contentList.get(i).getName()+" is empty");
                else
                    AdamLog.w(TAG, "!!!Contact name "+contentList.get(i).getName()+" is unknown");
            }
            contactGroup.getGroupContactList().add(new Pair<>(name,contentList.get(i).getValue()));
        }
        return contactGroup;
    }

}

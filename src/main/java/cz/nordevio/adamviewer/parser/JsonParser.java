/*
 * Turns the server's JSON into the app's model objects. parse builds a MobileApps from the config,
 * links, client, main tab id, feedback, translate list and tab array, then hands the tab array to
 * parseTabs. parseTabs fills each Tab according to its type name, calling the private helpers for
 * forms, pages, content, images, orders and reservations. It writes its results back into the
 * MobileApps it is given, and its two flags choose between storing them as the main tab lists, as
 * a cached set keyed by a tab id, or as an update. Article parsing appends generated content tabs
 * with negative ids to the same tab list that parseTabs is building. Separate entry points cover
 * vouchers, page lists, vocabulary sections, request status and login state, and getInstance hands
 * out one lazily created shared instance.
 */
package cz.nordevio.adamviewer.parser;

import android.text.Html;
import android.util.Log;

import cz.nordevio.adamviewer.model.Article;
import cz.nordevio.adamviewer.model.Authentication;
import cz.nordevio.adamviewer.model.Banner;
import cz.nordevio.adamviewer.model.CategoryPage;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.Client;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.Feedback;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.Image;
import cz.nordevio.adamviewer.model.Language;
import cz.nordevio.adamviewer.model.LoyaltyCard;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.OpeningHours;
import cz.nordevio.adamviewer.model.Order;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Radio;
import cz.nordevio.adamviewer.model.Reservation;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Uni;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.model.UniItem;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser.
 */
public class JsonParser {

	/**
	 * Keys read from the top-level data object and from each tab or language object; most other
	 * lookups in this class use literal key strings.
	 */
	private static final String CLIENT_KEY = "client";
	private static final String APP_ID_KEY = "app_id";
	private static final String LANGUAGE_KEY = "language";
	private static final String CODE_KEY = "code";
	private static final String HASH_KEY = "hash";
	private static final String ID_KEY = "id";
	private static final String NAME_KEY = "name";
	private static final String REFRESH_KEY = "refresh";
	private static final String UNIFIED_CONTENT_KEY = "unified_content";
	private static final String FEEDBACK_KEY = "feedback";
	private static final String TAB_KEY = "tab";
	private static final String TRANSLATE_KEY = "translate";
	private static final String MAIN_TAB_KEY = "main_tab";
	private static final String LINKS_KEY = "links";
	private static final String GOOGLE_SHARE_KEY = "google";

	/**
	 * Log tag passed to AdamLog for the warnings raised when enum values are not recognised.
	 */
	public static final String TAG = JsonParser.class.getSimpleName();

	/**
	 * Created on the first call to getInstance and returned by every later call.
	 */
	private static JsonParser instance;

	/**
	 * Private, so outside code goes through getInstance; parseStatus still creates throwaway
	 * instances only to pass them to LOG.print.
	 */
	private JsonParser() {

	}

	/**
	 * Builds the whole app model from one data object. The config object and the tab array are
	 * required, and a JSONException from either escapes this method. Links, client, main tab and
	 * translate are read only when present, and feedback is set to null when absent. Tab parsing
	 * runs last, with cached and updateTab both false, so the tabs become the main tab lists.
	 * Errors inside tab parsing are caught there and do not reach the caller.
	 */
	public MobileApps parse(JSONObject dataObject) throws JSONException {
		MobileApps mobileApps = new MobileApps();
		JSONObject jsonObject;

		// Parse config
        jsonObject = dataObject.getJSONObject("config");
		Config config = Config.parse(jsonObject);
		mobileApps.setConfig(config);

        // Only the google entry of links is read, and it becomes the share URL.
        if (dataObject.has(LINKS_KEY)) {
            jsonObject = dataObject.getJSONObject(LINKS_KEY);
            if (jsonObject.has(GOOGLE_SHARE_KEY)) {
                mobileApps.setShare_url(jsonObject.getString(GOOGLE_SHARE_KEY));
            }
        }

        // Parse client info
		if (dataObject.has(CLIENT_KEY)) {
			jsonObject = dataObject.getJSONObject(CLIENT_KEY);
			Client client = Client.parse(jsonObject);
			mobileApps.setClient(client);
		}
		if (dataObject.has(MAIN_TAB_KEY)) {
			mobileApps.setMainTabID(dataObject.getInt(MAIN_TAB_KEY));
		}

		// optJSONObject yields null when feedback is missing or not an object, and parseFeedback
		// turns that null into a null Feedback.
		jsonObject = dataObject.optJSONObject(FEEDBACK_KEY);
		mobileApps.setFeedback(parseFeedback(jsonObject));

        //Parsing languages
        List<Language> languageList = new ArrayList<>();
        if (dataObject.has(TRANSLATE_KEY)) {
            JSONArray languagesArray = dataObject.getJSONArray(TRANSLATE_KEY);
            // Each translate entry carries app_id at its own level and code, hash, id and name
            // inside its nested language object. Any missing key throws and aborts the whole
            // parse, and the language list is set only when translate exists.
            for (int i = 0; i < languagesArray.length(); i++) {
                JSONObject languageJsonObject = languagesArray.getJSONObject(i);
                String appId = languageJsonObject.getString(APP_ID_KEY);
                JSONObject languageJsonObjectIn = languageJsonObject.getJSONObject(LANGUAGE_KEY);
                Language language = new Language();
                String code = languageJsonObjectIn.getString(CODE_KEY);
                language.setCode(code);
                language.setHash(languageJsonObjectIn.getString(HASH_KEY));
                language.setId(languageJsonObjectIn.getString(ID_KEY));
                language.setName(languageJsonObjectIn.getString(NAME_KEY));
                language.setAppId(appId);
                languageList.add(language);
            }
            mobileApps.setLanguageList(languageList);
        }
		// Parse tabs
		JSONArray tabArray = dataObject.getJSONArray(TAB_KEY);
		parseTabs(tabArray, mobileApps, false, 0, false);


		return mobileApps;
	}

	/**
	 * Parses every tab object into a Tab and stores the resulting lists in mobileApps. tabListAll
	 * gets every tab, including the content tabs that parseArticleList adds, while tabList keeps
	 * only the ids of tabs whose isInMainMenu is true. Storing happens after the loop, so a
	 * JSONException on any tab is printed and swallowed and nothing at all is stored for that
	 * call.
	 */
	public void parseTabs(JSONArray tabArray, MobileApps mobileApps, boolean cached, int idCachedTab, boolean updateTab) {
		try {
			String tabName;

			List<Tab> tabListAll = new ArrayList<>();
			List<Integer> tabList = new ArrayList<>();
			for (int j = 0; j < tabArray.length(); j++) {
				JSONObject tabObj = tabArray.getJSONObject(j);
				Tab tab = new Tab();

				// Tabs without a name key get the literal name undefined.
				tabName = "undefined";
				if (tabObj.has(NAME_KEY)) {
					tabName = tabObj.getString(NAME_KEY);
				}


				// The type object is required. Its name selects the switch branch below, and names
				// that are not constants become unknown through getTabTypeName.
				Tab.Type tabType = getTabType(tabObj.getJSONObject("type"));
				tab.setType(tabType);

				// Only the exact string 1 turns refresh on; any other value leaves the Tab
				// default.
				if (tabObj.has(REFRESH_KEY)) {
					String x = tabObj.getString(REFRESH_KEY);
					if (x.equals("1")) {
						tab.setRefresh(true);
					}
				}

				tab.setId(tabObj.getInt(ID_KEY));
				tab.setName(tabName);
				// Form and config are read for every tab type from optional keys; the form tab
				// type parses its form again below, this time as a required object.
				tab.setForm(parseForm(tabObj.optJSONObject("form")));
                tab.setConfig(parseTabConfig(tabObj.optJSONObject("config")));

				// Each branch fills only the fields of its own type; the unknown branch logs a
				// warning and keeps just the common fields set above.
				switch (tabType.getName()){
					case content:
						JSONObject uniJSONObject = tabObj.getJSONObject(UNIFIED_CONTENT_KEY);
						Uni uni = Uni.parse(uniJSONObject);
						tab.setUni(uni);
						break;
					case article:
						// tabListAll is passed so each article can append its own content tab, and
						// those tabs land in the list before this article tab itself. The display
						// is then forced to image_list, and a new config is created when the tab
						// had none.
						tab.setArticleList(parseArticleList(tabObj.optJSONArray("article"), tabListAll));
						Tab.Config config = tab.getConfig();
						if(tab.getConfig() == null) {
							config = new Tab.Config();
						}
						config.setDisplay(Tab.Config.Display.image_list);
						tab.setConfig(config);
						break;
					case page:
						// Banners are optional; a missing array leaves an empty list rather than
						// null.
						JSONArray bannerArray = tabObj.optJSONArray("banner");
						List<Banner> bannerList = new ArrayList<>();
						if (bannerArray != null) {
							for (int l = 0; l < bannerArray.length(); l++) {
								JSONObject bannerJSONObject = bannerArray.getJSONObject(l);
								Banner banner = Banner.parse(bannerJSONObject);
								bannerList.add(banner);
							}
						}
						tab.setBannerList(bannerList);

						// Categories are optional, but each category requires a name and an items
						// array. Item names are passed through Html.fromHtml to strip markup. When
						// the category array is absent, setCategories is not called at all.
						JSONArray categoryArray = tabObj.optJSONArray("category");
						List<CategoryPage> catList = new ArrayList<>();
						if(categoryArray != null){
							for (int l = 0; l < categoryArray.length(); l++) {
								JSONObject categoryObject = categoryArray.getJSONObject(l);
								CategoryPage cat = new CategoryPage();
								cat.setName(categoryObject.getString("name"));
								JSONArray itemsArray = categoryObject.getJSONArray("items");
								if(itemsArray!=null) {
									List<CategoryPage.Item> items = new ArrayList<>();
									for (int j2 = 0; j2 < itemsArray.length(); j2++) {
										JSONObject itemObject = itemsArray.getJSONObject(j2);
										CategoryPage.Item item = new CategoryPage.Item();
										item.setId(itemObject.getInt("id"));
										item.setName(Html.fromHtml(itemObject.getString("name")).toString());
										items.add(item);
									}
									cat.setItems(items);
								}
								catList.add(cat);
							}
							tab.setCategories(catList);
						}
						//now we have to check if title has Kladno type mark
						boolean sortPages = false; // if there are kladno types in titles, we need to sort pages in page by types

						// The page array is required. Any page carrying a non-null KladnoType
						// switches on the sorting below.
						JSONArray pageArray = tabObj.getJSONArray("page");
						List<Page> pageList = new ArrayList<>();
						for (int k = 0; k < pageArray.length(); k++) {
							JSONObject pageJSONObject = pageArray.getJSONObject(k);
							Page page = parsePage(pageJSONObject);
							pageList.add(page);
							if (page.getKladnoType() != null) {
								sortPages = true;
							}
						}

						// Ranks are TOP 3, BASIC 2, FREE 1 and 0 for any other type or none, and
						// pages sort highest first. For TOP against FREE, compare returns 1 - 3 =
						// -2, so TOP comes first. Collections.sort is stable, so pages of equal
						// rank keep their server order, and untagged or HASHES_BUT_NO_TYPE pages
						// move to the end.
						if (sortPages) {
							//if sortPages is true, we have to sort pages in page by types
							Collections.sort(pageList, new Comparator<Page>() {
								// Define the Comparator using an anonymous class
								@Override
								public int compare(Page o1, Page o2) {
									int score1 = 0, score2 = 0;
									if (o1.getKladnoType() == Page.KladnoType.TOP) {
										score1 = 3;
									}
									if (o1.getKladnoType() == Page.KladnoType.BASIC) {
										score1 = 2;
									}
									if (o1.getKladnoType() == Page.KladnoType.FREE) {
										score1 = 1;
									}
									if (o2.getKladnoType() == Page.KladnoType.TOP) {
										score2 = 3;
									}
									if (o2.getKladnoType() == Page.KladnoType.BASIC) {
										score2 = 2;
									}
									if (o2.getKladnoType() == Page.KladnoType.FREE) {
										score2 = 1;
									}
									// Scores lie between 0 and 3, so the difference stays within
									// -3..3 and cannot overflow.
									return score2 - score1; //because we need descending order
								}
							}
							);
						}

						tab.setPageList(pageList);
						break;
                    // The html string is required for webview tabs.
                    case webview:
                        tab.setHtml(tabObj.getString("html"));
                        break;
					// html and photo tabs share this branch: the content array is required and
					// every element goes through parseContent.
					case html:
					case photo:
						List<Content> contentImageList = new ArrayList<>();

                        JSONArray contentImageArray = tabObj.getJSONArray("content");
                        for (int k = 0; k < contentImageArray.length(); k++) {
                            JSONObject contentImageJSONObject = contentImageArray.getJSONObject(k);
                            Content content = parseContent(contentImageJSONObject);
                            contentImageList.add(content);
                        }

                        tab.setContentList(contentImageList);
						break;
					// The reservation object is required, and a missing one aborts parsing of all
					// tabs.
					case reservation:
						tab.setReservation(parseReservation(tabObj.getJSONObject("reservation")));
						break;
					case chat:
						Chat chat = Chat.parse(tabObj.getJSONObject("chat"));
						tab.setChat(chat);
						break;
					case order:
						tab.setOrder(parseOrder(tabObj.getJSONObject("order")));
						break;
					case menu:
						// optJSONObject passes null to Menu.parse when the menu key is missing.
						Menu menu = Menu.parse(tabObj.optJSONObject("menu"));
						tab.setMenu(menu);
						break;
					case contact:
						JSONArray array;
						JSONObject object;

						// Both content and open_hours are optional, and each list is set only when
						// its array exists.
						JSONArray contentArray = tabObj.optJSONArray("content");
                        if(contentArray!=null) {
                            List<Content> contentList = new ArrayList<>();
                            for (int k = 0; k < contentArray.length(); k++) {
                                object = contentArray.getJSONObject(k);
                                contentList.add(parseContent(object));
                            }
                            tab.setContentList(contentList);
                        }

						array = tabObj.optJSONArray("open_hours");
						if (array != null) {
							List<OpeningHours> openingHoursList = new ArrayList<>();
							for (int k = 0; k < array.length(); k++) {
								object = array.getJSONObject(k);
								openingHoursList.add(parseOpeningHours(object));
							}
							tab.setOpeningHoursList(openingHoursList);
						}

						break;
					// Banners are read as for page tabs. The radio object is required, and it is
					// also recorded on mobileApps itself, so with several radio tabs the last one
					// parsed is the one kept there.
					case radio:
						bannerArray = tabObj.optJSONArray("banner");
						bannerList = new ArrayList<>();
						if (bannerArray != null) {
							for (int l = 0; l < bannerArray.length(); l++) {
								JSONObject bannerJSONObject = bannerArray.getJSONObject(l);
								Banner banner = Banner.parse(bannerJSONObject);
								bannerList.add(banner);
							}
						}
						tab.setBannerList(bannerList);

						Radio radio = Radio.parse(tabObj.getJSONObject("radio"));
						tab.setRadio(radio);
						mobileApps.setTabRadio(tab.getRadio());
						break;
                    case form:
                        // Replaces the form read from the optional key above; getJSONObject makes
                        // the form object mandatory for this type.
                        tab.setForm(parseForm(tabObj.getJSONObject("form")));
                        break;
                    case link:
                        tab.setLink(tabObj.getString("link"));
                        break;
                    case loyalty_program:
                        // Only when the key exists. Its menu items are also saved through
                        // AppPreferences, a side effect that reaches beyond the returned model.
                        if(tabObj.has("loyalty_program")) {
                            menu = Menu.parse(tabObj.optJSONObject("loyalty_program"));
                            AppPreferences.setLoyaltyItemsList(menu.getItems());
                            tab.setLoyaltyProgram(menu);
                        }
                        break;

                    // Cards and vouchers carry no extra data here; the type was already set above.
                    case cards:
                        tab.setType(tabType);
                        break;
                    case vouchers:
                        tab.setType(tabType);
                        break;

					// The load link is required for load tabs.
					case load:
						tab.setLoadLink(tabObj.getString("load"));
						tab.setType(tabType);
						break;
					case unknown:
						AdamLog.w(TAG, "Content of tab is not supported yet");
						break;
				}

				// Only tabs flagged isInMainMenu are recorded, by id, in tabList, while every tab
				// goes into tabListAll.
				if (tab.isInMainMenu()) {
					tabList.add(tab.getId());
				}
				tabListAll.add(tab);
			}

            // cached takes priority over updateTab; only when both are false are the main lists
            // replaced.
            if(cached){
                mobileApps.setCachedTabs(idCachedTab, tabListAll);
                mobileApps.setCachedTabsList(idCachedTab, tabList);
            }else if(updateTab){
				mobileApps.updateTab(tabListAll);
			}else {
				mobileApps.setTabListAll(tabListAll);
				mobileApps.setTabList(tabList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Reads the voucher array of the given object, and a missing or null array yields an empty
     * list. name, repeat and id are required for each voucher. The catch sits outside the loop, so
     * a failure stops parsing and returns the vouchers built so far.
     */
    public List<Voucher> parseVouchers(JSONObject json) {
        List<Voucher> vouchers = new ArrayList<>();
        try {
            if (json.has("voucher") && !json.isNull("voucher")) {
                LOG.print(this, "card not null");
                JSONArray vouchersArray = json.getJSONArray("voucher");
                if (vouchersArray.length() > 0) {
                    for (int i = 0; i < vouchersArray.length(); i++) {
                        JSONObject jobj = (JSONObject) vouchersArray.get(i);
                        Voucher voucher = new Voucher();
                        voucher.setImage(parseImage(jobj.optJSONObject("image")));
                        voucher.setName(jobj.getString("name"));
                        int repeat = jobj.getInt("repeat");
                        // Only 1 counts as repeating; 0, 2 or any other number gives false.
                        if (repeat == 1) {
                            voucher.setRepeat(true);
                        } else {
                            voucher.setRepeat(false);
                        }
                        voucher.setId(jobj.getInt("id"));
                        voucher.setImage(parseImage(jobj.optJSONObject("image")));
                        if (jobj.has("expiration_to") && !jobj.isNull("expiration_to")) {
                            Date date = null;
                            // The single-letter pattern accepts values with or without leading
                            // zeros, for example month 3 or 03. An unparseable string leaves the
                            // expiration null.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m:s");
                            try {
                                date = sdf.parse(jobj.getString("expiration_to"));
                            } catch (ParseException e) {

                            }
                            voucher.setExpiration(date);
                        }
                        if (jobj.has("subtitle")) {
                            voucher.setSubtitle(jobj.getString("subtitle"));
                        }
                        if (jobj.has("html")) {
                            voucher.setHtml(jobj.getString("html"));
                        }
                        vouchers.add(voucher);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vouchers;
    }

	/**
	 * Returns null for a null object, so callers can pass optJSONObject results directly. Scalars
	 * use opt getters, so missing keys become 0 or an empty string. multi_response is true for any
	 * non-zero value, for example 2. A missing item array gives an empty item list, never null.
	 */
	private Form parseForm(JSONObject object) throws JSONException {
		Form form = null;

		if (object != null) {
			form = new Form();

			form.setId(object.optInt("id"));
			form.setKey(object.optString("key"));
			form.setName(object.optString("name"));
			form.setSubmitButton(object.optString("submit_button"));
			form.setMultiResponse(object.optInt("multi_response") == 0 ? false : true);
			form.setOnlyOnceText(object.optString("only_once_text"));

			//formItem
			JSONArray array = object.optJSONArray("item");
			List<Form.Item> itemList = new ArrayList<>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					itemList.add(parseFormItem(array.getJSONObject(i)));
				}
			}
			form.setItemList(itemList);

		}

		return form;
	}

	/**
	 * display falls back to in_line when the string is missing or is not a Display constant,
	 * because valueOf throws IllegalArgumentException for an empty string too. required and
	 * remember are true only for 1. A missing type object is replaced by an empty JSONObject, so
	 * parseFormItemType always gets a non-null argument.
	 */
	private Form.Item parseFormItem(JSONObject object) throws JSONException {
		Form.Item item = new Form.Item();

		int id = object.optInt("id");
		item.setId(id);
		item.setLabel(object.optString("label"));
		try {
			item.setDisplay(Form.Item.Display.valueOf(object.optString("display")));
		} catch (IllegalArgumentException e) {
			item.setDisplay(Form.Item.Display.in_line);
		}
		try {
			int required = object.optInt("required");
			item.setRequired(required == 1 ? true : false);
		} catch (IllegalArgumentException e) {
			item.setRequired(false);
		}
		try {
			int remember = object.optInt("remember");
			item.setRemember(remember == 1 ? true : false);
		} catch (IllegalArgumentException e) {
			item.setRemember(false);
		}

		JSONObject typeObject = object.optJSONObject("type");
		item.setType(parseFormItemType(typeObject != null ? typeObject : new JSONObject()));

		JSONArray array = object.optJSONArray("selection");
		List<Form.Selection> selectionList = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				selectionList.add(parseFormSelection(array.getJSONObject(i)));
			}
		}
		item.setSelectionList(selectionList);

		return item;
	}

	/**
	 * item_selection is true only for 1. The name is read with a null fallback, so a missing name
	 * maps to HtmlType.unknown, while a name that is present but not a constant leaves the html
	 * type null.
	 */
	private Form.Type parseFormItemType(JSONObject object) {
		Form.Type type = new Form.Type();

		type.setId(object.optInt("id"));
		try {
			type.setItemSelection(object.optInt("item_selection") == 1 ? true : false);
		} catch (IllegalArgumentException e) {
			type.setHtmlType(null);
		}
		String htmlType = object.optString("name", null);
		try {
			type.setHtmlType(htmlType == null ? Form.Type.HtmlType.unknown : Form.Type.HtmlType.valueOf(htmlType));
		} catch (IllegalArgumentException e) {
			type.setHtmlType(null);
		}

		return type;
	}

	/**
	 * A missing id becomes 0 and a missing name an empty string.
	 */
	private Form.Selection parseFormSelection(JSONObject object) {
		Form.Selection selection = new Form.Selection();

		selection.setId(object.optInt("id"));
		selection.setName(object.optString("name"));

		return selection;
	}

	/**
	 * Returns null when the tab has no config object. A missing or unrecognised display logs a
	 * warning and leaves display unset. show_time is parsed afterwards either way, with unknown as
	 * the fallback, and calendar is true for any non-zero value.
	 */
	private Tab.Config parseTabConfig(JSONObject tabConfigObject) throws JSONException {
		Tab.Config tabConfig = null;

		if (tabConfigObject != null) {
			tabConfig = new Tab.Config();

			String display = tabConfigObject.optString("display");
			try {
				tabConfig.setDisplay(Tab.Config.Display.valueOf(display));
			} catch (IllegalArgumentException e) {
				AdamLog.w(TAG, "Tab.Config.Display type " + display + " is unknown");
				tabConfig.setShowTime(Tab.Config.ShowTime.unknown);
			}

			String showTime = tabConfigObject.optString("show_time");
			try {
				tabConfig.setShowTime(Tab.Config.ShowTime.valueOf(showTime));
			} catch (IllegalArgumentException e) {
				AdamLog.w(TAG, "Tab.Config.ShowTime " + showTime + " is unknown");
				tabConfig.setShowTime(Tab.Config.ShowTime.unknown);
			}

			tabConfig.setCalendar(tabConfigObject.optInt("calendar") == 0 ? false : true);
		}

		return tabConfig;
	}

	/**
	 * Returns null for a null object. When feedback exists, its question array is required, and a
	 * missing one throws out to parse. Question types outside the enum become unknown with a
	 * warning.
	 */
	private Feedback parseFeedback(JSONObject feedbackObject) throws JSONException {
		Feedback feedback = null;

		if (feedbackObject != null) {
			feedback = new Feedback();

			feedback.setKey(feedbackObject.optString("key"));

			List<Feedback.Question> questionList = new ArrayList<>();
			JSONArray questionArray = feedbackObject.getJSONArray("question");
			for (int i = 0; i < questionArray.length(); i++) {
				JSONObject questionObject = questionArray.getJSONObject(i);
				Feedback.Question question = new Feedback.Question();

				question.setId(questionObject.optInt("id"));
				question.setName(questionObject.optString("name"));

				String type = questionObject.optString("type");
				try {
					question.setType(Feedback.Question.Type.valueOf(type));
				} catch (IllegalArgumentException e) {
					AdamLog.w(TAG, "Feedback.Question.Type " + type + " is unknown");
					question.setType(Feedback.Question.Type.unknown);
				}

				questionList.add(question);
			}
			feedback.setQuestionList(questionList);

		}

		return feedback;
	}

	/**
	 * A null array returns an empty list. For each article, a content tab is built from the
	 * article's required content object and appended to tabList, and the article points to it
	 * through tabId. The id is -(size + 10), taken before the append, so with 5 tabs already
	 * listed the first article gets -15 and the next -16. The ids therefore stay negative and
	 * differ within one list. image, text and title are required.
	 */
	public List<Article> parseArticleList(JSONArray articleArray, List<Tab> tabList) throws JSONException {
		List<Article> articleList = new ArrayList<>();
		if (articleArray == null) {
			return articleList;
		}

		for (int i = 0; i < articleArray.length(); i++) {
			JSONObject articleObject = articleArray.getJSONObject(i);
			Article article = new Article();
			int numOfTabs = tabList.size();
			LOG.print(this, "tabListAll size: " + numOfTabs);
			int idForTab = -(numOfTabs + 10);

			Tab tab = new Tab();

			JSONObject contentObject = articleObject.getJSONObject("content");
			Uni uni = Uni.parse(contentObject);

			tab.setUni(uni);
			tab.setId(idForTab);
			Tab.Type type = new Tab.Type();
			type.setName(Tab.Type.Name.content);
			tab.setType(type);

			tabList.add(tab);

			article.setImage(parseUniIMage(articleObject.getJSONObject("image")));
			article.setText(articleObject.getString("text"));
			article.setTitle(articleObject.getString("title"));
			article.setTabId(idForTab);

			articleList.add(article);
		}

		LOG.print(this, "articleList=" + articleList.size());

		return articleList;
	}

	/**
	 * Parses each page the same way a page tab does, but without the KladnoType sorting.
	 */
	public List<Page> parsePageList(JSONArray pageArray) throws JSONException {
		List<Page> pageList = new ArrayList<>();
		for (int k = 0; k < pageArray.length(); k++) {
			JSONObject pageJSONObject = pageArray.getJSONObject(k);
			Page page = parsePage(pageJSONObject);
			pageList.add(page);
		}
		return pageList;
	}

	/**
	 * Categories are optional integer ids. A # anywhere in the subtitle marks HASHES_BUT_NO_TYPE,
	 * and any title tag then overrides it. Tags are detected case-insensitively, but removal
	 * strips only the all-upper and all-lower spellings. When several tags appear, the last check
	 * wins, so FREE beats BASIC and BASIC beats TOP.
	 */
	private Page parsePage(JSONObject pageObject) throws JSONException {
		Page page = new Page();

		if (pageObject.has("category")) {
			JSONArray jsonArray = pageObject.getJSONArray("category");
			List<Integer> categories = new ArrayList<>();
			for (int l = 0; l < jsonArray.length(); l++) {
				categories.add(jsonArray.getInt(l));
			}
			page.setCategories(categories);
		}
		//check if it has hashes
		if(pageObject.optString("subtitle").contains("#")){
			page.setKladnoType(Page.KladnoType.HASHES_BUT_NO_TYPE);
		}
		String title = pageObject.getString("title");
		if(title.toUpperCase().contains("#TOP#")){
			page.setKladnoType(Page.KladnoType.TOP);
			title = title.replace("#TOP#", "").replace("#top#", "");
		}
		if(title.toUpperCase().contains("#BASIC#")){
			page.setKladnoType(Page.KladnoType.BASIC);
			title = title.replace("#BASIC#", "").replace("#basic#", "");
		}
		if(title.toUpperCase().contains("#FREE#")){
			page.setKladnoType(Page.KladnoType.FREE);
			title = title.replace("#FREE#", "").replace("#free#", "");
		}
		page.setTitle(title);

		// HTML is converted to plain text only when the subtitle is non-empty. When a KladnoType
		// was set, AdamUtils.removeHashFromSubtitle then reworks the subtitle using that type.
		String subtitle = pageObject.optString("subtitle");
		if(!subtitle.equals("")) {
			subtitle = Html.fromHtml(subtitle).toString();
		}
		if(page.getKladnoType() != null) {
			subtitle = AdamUtils.removeHashFromSubtitle(subtitle, page.getKladnoType());
		}
		page.setSubtitle(subtitle);
		page.setDateFrom(pageObject.optString("date_from"));
		page.setLink(pageObject.optString("link"));

		// The img object is optional and gives a null Image when absent; img_url is stored
		// separately as a plain string.
		JSONObject imgJSONObject = pageObject.optJSONObject("img");
		Image image = parseImage(imgJSONObject);
		page.setImage(image);

		page.setImg_url(pageObject.optString("img_url"));

		// The content array is required for every page, even one with no content.
		JSONArray contentArray = pageObject.getJSONArray("content");
		List<Content> contentList = new ArrayList<>();
		for (int i = 0; i < contentArray.length(); i++) {
			JSONObject contentObject = contentArray.getJSONObject(i);
			Content content = parseContent(contentObject);
			contentList.add(content);
		}
		page.setContentList(contentList);

		return page;
	}

	/**
	 * Every key is optional. The type string falls back to unknown through getContentType, and img
	 * is parsed only when it is an object.
	 */
	private Content parseContent(JSONObject contentObject) throws JSONException {
		Content content = new Content();

		content.setId(contentObject.optInt("id"));
		content.setHtml(contentObject.optString("html"));
		content.setName(contentObject.optString("name"));
		content.setValue(contentObject.optString("value"));
		content.setType(getContentType(contentObject.optString("type")));
		content.setImage(parseImage(contentObject.optJSONObject("img")));
		return content;
	}

	/**
	 * Each item goes through UniItem.parse. A JSONException partway through is ignored, so the
	 * items parsed before it are kept.
	 */
	public Uni parseUni(JSONObject uniObject) throws JSONException {
		Uni uni = new Uni();

		List<UniItem> uniItems = new ArrayList<>();
		JSONArray items = uniObject.optJSONArray("item");
		try {
			for (int i = 0; i < items.length(); i++) {
				JSONObject object = (JSONObject) items.get(i);
				UniItem uniItem = UniItem.parse(object);
				uniItems.add(uniItem);
			}
		} catch (JSONException ignored) {
		}
		uni.setUniItems(uniItems);

		return uni;
	}

	/**
	 * All five fields are required, and any missing one throws to the caller.
	 */
	private UniImage parseUniIMage(JSONObject imageJson) throws JSONException {
		UniImage uniImage = new UniImage();

		uniImage.setId(imageJson.getInt("id"));
		uniImage.setWidth(imageJson.getInt("width"));
		uniImage.setHeight(imageJson.getInt("height"));
		uniImage.setSrc(imageJson.getString("src"));
		uniImage.setTitle(imageJson.getString("title"));

		return uniImage;
	}

	/**
	 * Every field is optional, and price is kept as a string.
	 */
	private UniItem.Form.Selection parseUniFormSelection(JSONObject object) {
		UniItem.Form.Selection selection = new UniItem.Form.Selection();

		selection.setId(object.optInt("id"));
		selection.setName(object.optString("name"));
		selection.setText(object.optString("text"));
		selection.setPrice(object.optString("price"));
		selection.setPriceName(object.optString("price_name"));

		return selection;
	}

	/**
	 * Fills only the keys present. A calendary object requires date_from, and send_values and
	 * validate turn true only for the string 1. type.name is required; the listed names map to
	 * their Action types, with mail mapped to EMAIL, and any other name becomes UNDEFINED.
	 */
	private UniItem.Action parseAction(JSONObject actionJson) throws JSONException {
		UniItem.Action action = new UniItem.Action();

		if (actionJson.has("link")) {
			action.setLink(actionJson.getString("link"));
		}

		if (actionJson.has("calendary")) {
			JSONObject calendaryJson = actionJson.getJSONObject("calendary");
			action.setDateFrom(calendaryJson.getString("date_from"));
			if (calendaryJson.has("date_to")) {
				action.setDateTo(calendaryJson.getString("date_to"));
			}
			if (calendaryJson.has("location")) {
				action.setLocation(calendaryJson.getString("location"));
			}
			if (calendaryJson.has("name")) {
				action.setName(calendaryJson.getString("name"));
			}
		}

		if (actionJson.has("form")) {
			JSONObject formJson = actionJson.getJSONObject("form");
			if (formJson.has("send_values")) {
				String sendValuesString = formJson.getString("send_values");
				if (sendValuesString.equals("1")) {
					action.setSendValues(true);
				}
			}
			if (formJson.has("url")) {
				action.setUrl(formJson.getString("url"));
			}
			if (formJson.has("validate")) {
				String validateString = formJson.getString("validate");
				if (validateString.equals("1")) {
					action.setValidate(true);
				}
			}
		}

		String actionTypeString = actionJson.getJSONObject("type").getString("name");
		switch (actionTypeString) {
			case "url": {
				action.setType(UniItem.Action.Type.URL);
				break;
			}
			case "call": {
				action.setType(UniItem.Action.Type.CALL);
				break;
			}
			case "mail": {
				action.setType(UniItem.Action.Type.EMAIL);
				break;
			}
			case "sms": {
				action.setType(UniItem.Action.Type.SMS);
				break;
			}
			case "gps": {
				action.setType(UniItem.Action.Type.GPS);
				break;
			}
			case "facebook": {
				action.setType(UniItem.Action.Type.FACEBOOK);
				break;
			}
			case "skype": {
				action.setType(UniItem.Action.Type.SKYPE);
				break;
			}
			case "twitter": {
				action.setType(UniItem.Action.Type.TWITTER);
				break;
			}
			case "tab": {
				action.setType(UniItem.Action.Type.TAB);
				break;
			}
			case "calendary": {
				action.setType(UniItem.Action.Type.CALENDARY);
				break;
			}
			case "form": {
				action.setType(UniItem.Action.Type.FORM);
				break;
			}
			default: {
				action.setType(UniItem.Action.Type.UNDEFINED);
				break;
			}
		}

		return action;
	}

	/**
	 * smoker is true for any non-zero value. available_day_time is optional, but each entry
	 * requires day, from and to.
	 */
	private Reservation parseReservation(JSONObject reservationObject) throws JSONException {
		Reservation reservation = new Reservation();

		reservation.setId(reservationObject.optInt("id"));
		reservation.setKey(reservationObject.optString("key"));
		reservation.setSmoker(reservationObject.optInt("smoker") == 0 ? false : true);
		reservation.setPhone(reservationObject.optString("phone"));
		reservation.setHourBefore(reservationObject.optInt("hour_before"));
		reservation.setSuccessfulMessage(reservationObject.optString("successful_message"));

		JSONArray availableDayTimeArray = reservationObject.optJSONArray("available_day_time");
		if (availableDayTimeArray != null) {
			List<Reservation.AvailableDayTime> availableDayTimeList = new ArrayList<>();
			for (int i = 0; i < availableDayTimeArray.length(); i++) {
				JSONObject availableDayTimeObject = availableDayTimeArray.getJSONObject(i);
				Reservation.AvailableDayTime availableDayTime = parseAvailableDayTime(availableDayTimeObject);
				availableDayTime.setDay(availableDayTimeObject.getInt("day"));
				availableDayTime.setFrom(availableDayTimeObject.getString("from"));
				availableDayTime.setTo(availableDayTimeObject.getString("to"));
				availableDayTimeList.add(availableDayTime);
			}
			reservation.setAvailableDayTimeList(availableDayTimeList);
		}

		return reservation;
	}

	private Reservation.AvailableDayTime parseAvailableDayTime(JSONObject availableDayTimeObject) throws JSONException {
		Reservation.AvailableDayTime availableDayTime = new Reservation.AvailableDayTime();

		availableDayTime.setDay(availableDayTimeObject.getInt("day"));
		availableDayTime.setFrom(availableDayTimeObject.getString("from"));
		availableDayTime.setTo(availableDayTimeObject.getString("to"));

		return availableDayTime;
	}

	/**
	 * item_type and authorization fall back to their unknown constants. Delivery methods and items
	 * are optional arrays. Each item requires id and name through getOderItem.
	 */
	private Order parseOrder(JSONObject orderObject) throws JSONException {
		Order order = new Order();

		order.setId(orderObject.optInt("id"));
		order.setEmail(orderObject.optString("email"));
		order.setPhone(orderObject.optString("phone"));
		order.setCount(orderObject.optInt("count"));
		order.setDate(orderObject.optInt("date"));
		order.setTime(orderObject.optInt("time"));
		order.setKey(orderObject.optString("key"));
		order.setItemName(orderObject.optString("item_name"));
		order.setItemType(getOrderItemType(orderObject.optString("item_type")));
		order.setAuthorization(getOrderAuthorization(orderObject.optString("authorization")));
		order.setSuccessfulMessage(orderObject.optString("successful_message"));

		JSONArray deliveryMethodArray = orderObject.optJSONArray("delivery_method");
		if (deliveryMethodArray != null) {
			List<Order.DeliveryMethod> deliveryMethodList = new ArrayList<>();
			for (int i = 0; i < deliveryMethodArray.length(); i++) {
				JSONObject deliveryMethodObject = deliveryMethodArray.getJSONObject(i);
				Order.DeliveryMethod deliveryMethod = parseOrderDeliveryMethod(deliveryMethodObject);
				deliveryMethod.setId(deliveryMethodObject.optInt("id"));
				deliveryMethod.setName(deliveryMethodObject.optString("name"));
				deliveryMethodList.add(deliveryMethod);
			}
			order.setDeliveryMethodList(deliveryMethodList);
		}

		JSONArray itemArray = orderObject.optJSONArray("item");
		if (itemArray != null) {
			List<Order.Item> itemList = new ArrayList<>();
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject itemObject = itemArray.getJSONObject(i);
				Order.Item item = getOderItem(itemObject);
				item.setId(itemObject.optInt("id"));
				item.setName(itemObject.optString("name"));
				itemList.add(item);
			}
			order.setItemList(itemList);
		}

		return order;
	}

	private Order.DeliveryMethod parseOrderDeliveryMethod(JSONObject deliveryObject) throws JSONException {
		Order.DeliveryMethod deliveryMethod = new Order.DeliveryMethod();

		deliveryMethod.setId(deliveryObject.optInt("id"));
		deliveryMethod.setName(deliveryObject.optString("name"));

		return deliveryMethod;
	}

	/**
	 * Returns null for a null object. When the image object exists, the small, medium and full
	 * size objects are expected inside it, each holding optional height, width and url.
	 */
	private Image parseImage(JSONObject imageObject) throws JSONException {
		Image image = null;
		JSONObject sizeObject;

		if (imageObject != null) {
			image = new Image();

			sizeObject = imageObject.optJSONObject("small");
			Image.Small small = new Image.Small();
			small.setHeight(sizeObject.optInt("height"));
			small.setWidth(sizeObject.optInt("width"));
			small.setUrl(sizeObject.optString("url"));

			sizeObject = imageObject.optJSONObject("medium");
			Image.Medium medium = new Image.Medium();
			medium.setHeight(sizeObject.optInt("height"));
			medium.setWidth(sizeObject.optInt("width"));
			medium.setUrl(sizeObject.optString("url"));

			sizeObject = imageObject.optJSONObject("full");
			Image.Full full = new Image.Full();
			full.setHeight(sizeObject.optInt("height"));
			full.setWidth(sizeObject.optInt("width"));
			full.setUrl(sizeObject.optString("url"));

			image.setSmall(small);
			image.setMedium(medium);
			image.setFull(full);
		}

		return image;
	}

	/**
	 * Both day and value are kept as strings and default to empty.
	 */
	private OpeningHours parseOpeningHours(JSONObject hoursObject) throws JSONException {
		OpeningHours openingHours = new OpeningHours();

		openingHours.setDay(hoursObject.optString("day"));
		openingHours.setValue(hoursObject.optString("value"));

		return openingHours;
	}

	/**
	 * Matches ok and error exactly and case-sensitively; any other string gives UNDEFINED. A null
	 * status throws NullPointerException from the string switch.
	 */
	public static AdamClient.Status parseStatus(String status) {
		AdamClient.Status result;

		switch (status) {
			case "ok":
				LOG.print(new JsonParser(), "Status.OK");
				result = AdamClient.Status.OK;
				break;

			case "error":
				LOG.print(new JsonParser(), "Status.error");
				result = AdamClient.Status.ERROR;
				break;

			default:
				LOG.print(new JsonParser(), "Status.UNDEFINED");
				result = AdamClient.Status.UNDEFINED;
				break;
		}

		return result;
	}

	/**
	 * Lazily creates the shared instance and then always returns that same one.
	 */
	public static JsonParser getInstance() {
		if (instance == null) {
			instance = new JsonParser();
		}
		return instance;
	}

	/**
	 * Method retrieves mobile apps dictionary from specific sections. Returns all data as one dictionary.
	 *
	 * @param dataObject mobile apps data
	 * @return dictionary where key is "section_name"
	 * @throws JSONException
	 */
	public Vocabulary getMobileAppsDictionary(JSONObject dataObject) throws JSONException {
		Vocabulary vocabulary = new Vocabulary();
		JSONObject section;

		// Keys are flattened as section_key, so key k in section s becomes s_k. Values are stored
		// with toString, so numbers and nested objects turn into their string forms. Sections
		// absent from the data are skipped.
		for (int i = 0; i < Vocabulary.SECTIONS.length; i++) {
			if (dataObject.has(Vocabulary.SECTIONS[i])) {
				section = dataObject.getJSONObject(Vocabulary.SECTIONS[i]);
				Iterator<?> keys = section.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					if (section.has(key)) {
						Object object = section.get(key);
						vocabulary.put(Vocabulary.SECTIONS[i] + "_" + key, object.toString());
					}
				}
			}
		}

		return vocabulary;
	}

	/**
	 * id and name are required. The icon is read from icon.img only when the icon key is present.
	 */
	private Tab.Type getTabType(JSONObject tabObject) throws JSONException {
		Tab.Type type = new Tab.Type();

		type.setId(tabObject.getInt("id"));

		if(tabObject.getString("name").contentEquals("loyalty_program")){
			Log.d("Test", "Loyalty Program Type");
		}

		type.setName(getTabTypeName(tabObject.getString("name")));
		if (tabObject.has("icon")) {
			type.setIcon(parseImage(tabObject.optJSONObject("icon").optJSONObject("img")));
		}

		return type;
	}

	/**
	 * Requires both id and name, and throws when either is missing.
	 */
	private Order.Item getOderItem(JSONObject itemObject) throws JSONException {
		Order.Item item = new Order.Item();

		item.setId(itemObject.getInt("id"));
		item.setName(itemObject.getString("name"));

		return item;
	}

	/**
	 * Strings that are not Authorization constants, including the empty string from a missing key,
	 * map to unknown with a warning.
	 */
	private Order.Authorization getOrderAuthorization(String type) {
		Order.Authorization authorization;

		try {
			authorization = Order.Authorization.valueOf(type);
		} catch (IllegalArgumentException e) {
			AdamLog.w(TAG, "Order.Authorization " + type + " is unknown");
			authorization = Order.Authorization.unknown;
		}

		return authorization;
	}

	/**
	 * Same fallback as getOrderAuthorization: anything that is not a constant becomes unknown.
	 */
	private Order.ItemType getOrderItemType(String type) {
		Order.ItemType itemType;

		try {
			itemType = Order.ItemType.valueOf(type);
		} catch (IllegalArgumentException e) {
			AdamLog.w(TAG, "Order.ItemType " + type + " is unknown");
			itemType = Order.ItemType.unknown;
		}

		return itemType;
	}

	/**
	 * A missing type arrives as an empty string and, like any unrecognised name, becomes unknown.
	 */
	private Content.Type getContentType(String type) {
		Content.Type contentType;

		try {
			contentType = Content.Type.valueOf(type);
		} catch (IllegalArgumentException e) {
			AdamLog.w(TAG, "Content.Type " + type + " is unknown");
			contentType = Content.Type.unknown;
		}

		return contentType;
	}

	/**
	 * Unrecognised names map to unknown, so the switch in parseTabs takes its warning branch
	 * instead of failing.
	 */
	private Tab.Type.Name getTabTypeName(String type) {
		Tab.Type.Name name;

		try {
			name = Tab.Type.Name.valueOf(type);
		} catch (IllegalArgumentException e) {
			AdamLog.w(TAG, "Content.Type.Name " + type + " is unknown");
			name = Tab.Type.Name.unknown;
		}
		return name;
	}

	/**
	 * status is required. Any value other than logged returns an Authentication holding a fresh
	 * User and nothing else. When logged, the user object and date_access_token are required. A
	 * missing or null card key sets the loyalty cards to null, while an empty card array leaves
	 * them untouched.
	 */
	public Authentication getAuthentication(JSONObject json) throws JSONException{
		Authentication authentication = new Authentication();
		User user = new User();
		if (json.getString("status").equals("logged")) {
			user.setLogged(true);
			authentication.setLogged(true);

			JSONObject userObject = json.getJSONObject("user");
			if (userObject.has("card") && !userObject.isNull("card")) {
				LOG.print(this, "card not null");
				JSONArray cardArray = userObject.getJSONArray("card");
				if (cardArray.length() > 0) {
					List<LoyaltyCard> loyaltyCards = new ArrayList<>();
					for (int i = 0; i < cardArray.length(); i++) {
						JSONObject jobj = (JSONObject) cardArray.get(i);
						LoyaltyCard lc = new LoyaltyCard();
						lc.setImage_url(jobj.getString("image_url"));
						lc.setBarcode(jobj.getString("barcode"));
						// Only the rows present are collected, so a card with row1 and row3 gets a
						// two-element list.
						List<String> rows = new ArrayList<>();
						if (jobj.has("row1")) {
							rows.add(jobj.getString("row1"));
						}
						if (jobj.has("row2")) {
							rows.add(jobj.getString("row2"));
						}
						if (jobj.has("row3")) {
							rows.add(jobj.getString("row3"));
						}
						lc.setRows(rows);
						loyaltyCards.add(lc);
					}
					authentication.setLoyaltyCards(loyaltyCards);
					LOG.print(this, "loyaltyCards.size(): " + loyaltyCards.size());
				}
			} else {
				authentication.setLoyaltyCards(null);
			}
			String dateAccessTokenStatus = userObject.getString("date_access_token");
			// A token date that does not parse is printed and leaves validUntil unset, while the
			// user stays logged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				//convert String to Date
				Date accessTokenDate = sdf.parse(dateAccessTokenStatus);
				user.setValidUntil(accessTokenDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		authentication.setUser(user);
		return authentication;
	}
}

/*
 * Builds and runs the action-bar popup menu. The static getPopupMenuItems picks which actions
 * apply from the current fragment, the client settings and the stored user. The adapter shows each
 * action as an icon row, labelled from the vocabulary and tinted with the primary font color. A
 * click on a row dispatches on its action to the host activity, which opens dialogs, swaps
 * fragments, starts activities or shows a share chooser, and then hides the popup. Logout and
 * update rebuild the list with the same method, so the rows follow the login state. The activity
 * is cast to MainActivity on every click, so it must be one.
 */
package cz.nordevio.adamviewer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.CardActivity;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.ClientFragment;
import cz.nordevio.adamviewer.fragment.NavigationListMenuFragment;
import cz.nordevio.adamviewer.fragment.FeedBackFragment;
import cz.nordevio.adamviewer.fragment.SettingsFragment;
import cz.nordevio.adamviewer.fragment.VoucherDetailFragment;
import cz.nordevio.adamviewer.fragment.VoucherListFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Client;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Feedback;
import cz.nordevio.adamviewer.model.LoyaltyCard;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class ActionBarMenuAdapter extends BaseAdapter {

	public final static String TAG = ActionBarMenuAdapter.class.getSimpleName();
	private Activity mActivity;
	private BaseFragment mFragment;
	private final LayoutInflater mInflater;
	private MobileApps mMobileApp;
	private ColorSchema mColorSchema;
	/**
	 * Ordered actions, one per row. getView, loadData and onItemClickAction all index this list by
	 * the same row position, so replacing it must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Action> mItems;

	/**
	 * The possible menu entries. Which ones appear, and in what order, is decided only by
	 * getPopupMenuItems.
	 */
	public enum Action {
		ABOUT,
		FEEDBACK,
		SHARE,
		PUSH,
		TESTER_LOGIN,
		TESTER_LOGOUT,
		SEARCH,
		LOGIN,
		LOGOUT,
		LOYALTY_CARD,
		SETTINGS,
		VOUCHER,
		INFO_POPUP
	};

	/**
	 * mobileApp must be non-null and have a config, because the color schema is read here and the
	 * initial item list is built from it.
	 */
	public ActionBarMenuAdapter(Activity activity, BaseFragment fragment, MobileApps mobileApp) {
		mActivity = activity;
		mFragment = fragment;
		mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMobileApp = mobileApp;
		mColorSchema = mMobileApp.getConfig().getColorSchema();
		mItems = getPopupMenuItems(mFragment, mMobileApp);
	}

	@Override
	public String getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// One color tints the separator, the icon and the text.
		final int color = mColorSchema.getFontPrimaryInt();

		// Recycled rows are reused, and a fresh row is inflated only when none is given. The
		// holder stored in the tag saves repeated findViewById lookups.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_actionbar_menu, null);
			ViewHolder holder = createViewHolder(view);
			view.setTag(holder);
		}

		ViewHolder h = (ViewHolder) view.getTag();

		// The first row hides its separator with INVISIBLE, which keeps the layout height the
		// same. Every later row shows the separator in the font color.
		if (position == 0) {
			h.separator.setVisibility(View.INVISIBLE);
		} else {
			h.separator.setVisibility(View.VISIBLE);
			h.separator.setBackgroundColor(color);
		}

		loadData(h, position, color);

		return view;
	}

	/**
	 * Fixed order: PUSH; SEARCH for an article navigation fragment; LOGOUT, then VOUCHER if
	 * vouchers are enabled, when login is enabled and a user is stored; LOYALTY_CARD; FEEDBACK;
	 * SHARE; SETTINGS; ABOUT. Example: a client with login enabled but no stored user, a loyalty
	 * card, no feedback and a share URL gives PUSH, LOYALTY_CARD, SHARE, SETTINGS, ABOUT.
	 */
	public static ArrayList<Action> getPopupMenuItems(BaseFragment fragment, MobileApps mobileApp) {
		ArrayList<Action> result = new ArrayList<Action>();

		result.add(Action.PUSH);

		if (fragment instanceof NavigationListMenuFragment && fragment.getArticle()) {
			result.add(Action.SEARCH);
		}

		Client client = mobileApp.getClient();

		if (client != null) {

			if (client.isEnableLogin()) {

				// A user object saved in preferences is what counts as being logged in. Logout
				// removes it.
				User user = (User) AppPreferences.getObjectBase64Preferences(App.getInstance(),
						AppPreferences.Pref.USER_DATA, User.class);

				if (user != null) {
					result.add(Action.LOGOUT);
					if (client.isEnableVoucher()) {
						result.add(Action.VOUCHER);
					}
				}

			}

			// The loyalty-card entry depends only on the client having a card, not on login.
			LoyaltyCard loyaltyCard = client.getLoyaltyCard();

			if (loyaltyCard != null) {
				result.add(Action.LOYALTY_CARD);
			}

		}

		Feedback feedback = mobileApp.getFeedback();
		if (feedback != null) {
			result.add(Action.FEEDBACK);
		}

		// Both a null share URL and an empty one leave SHARE out.
		if (mobileApp.getShare_url() != null && !mobileApp.getShare_url().isEmpty()) {
			result.add(Action.SHARE);
		}

		result.add(Action.SETTINGS);

		// the app with ID 6192 has no About item
		if (App.getInstance().getAppID() != null) {
			if (App.getInstance().getAppID().equals("6192")) {
			} else {
				result.add(Action.ABOUT);
			}
		} else {
			result.add(Action.ABOUT);
		}

		return result;
	}

	/**
	 * getPopupMenuItems always adds PUSH and SETTINGS, so the list is never empty and this returns
	 * true.
	 */
	public static boolean isTherePopupMenuItems(BaseFragment fragment, MobileApps mobileApp) {
		ArrayList<Action> items = getPopupMenuItems(fragment, mobileApp);
		return (items != null && items.size() > 0) ? true : false;
	}

	public void setData(ArrayList<Action> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	/**
	 * The action is looked up at click time from the current list. vocabulary is the instance
	 * captured when the row was bound.
	 */
	private void onItemClickAction(final int position, Vocabulary vocabulary) {
		Action action = mItems.get(position);

		switch (action) {
			case SEARCH:
				((MainActivity) mActivity).showSearch(mFragment);
				break;
			case PUSH:
				((MainActivity) mActivity).showPushMessageDialog(null, null, null);
				break;
			case VOUCHER:
				onVoucherAction(vocabulary);
				break;
			case LOGIN:
				onLoginAction();
				break;
			case LOGOUT:
				onLogoutAction();
				break;
			case ABOUT:
				((MainActivity) mActivity).showAboutDialog();
				break;
			case LOYALTY_CARD:
				mActivity.startActivity(new Intent(mActivity, CardActivity.class));
				break;
			case FEEDBACK:
				BaseFragment feedback = FeedBackFragment.newInstance(0);
				((MainActivity) mActivity).replaceFragment(feedback, FeedBackFragment.TAG, true);
				((MainActivity) mActivity).setmCurrentFragment(feedback);
				break;
			case SETTINGS:
				BaseFragment settings = SettingsFragment.newInstance();
				((MainActivity) mActivity).replaceFragment(settings, SettingsFragment.TAG, true);
				((MainActivity) mActivity).setmCurrentFragment(settings);
				break;
			case SHARE:
				// Shares the app's share URL as plain text through a chooser whose title comes
				// from the vocabulary.
				final Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				share.putExtra(Intent.EXTRA_TEXT, mMobileApp.getShare_url());
				mActivity.startActivity(Intent.createChooser(share,
						vocabulary.get("other_action_share")));
				break;
			default:
				break;
		}

		((MainActivity) mActivity).setupPopupMenuVisibility(false);
	}

	/**
	 * Does nothing if a ClientFragment is already current. Otherwise it scans every tab, the last
	 * loyalty_program tab wins, and it opens a ClientFragment for that tab. With no such tab
	 * nothing happens.
	 */
	private void onLoginAction() {
		BaseFragment currentFragment = ((MainActivity) mActivity).getmCurrentFragment();
		if (!(currentFragment instanceof ClientFragment)) {
			Tab tab = null;
			List<Tab> tabs = App.getInstance().getMobileApps().getTabList();
			for (Tab t : tabs) {
				if (t.getType().getName().equals(Tab.Type.Name.loyalty_program)) {
					tab = t;
				}
			}
			if (tab != null) {
				BaseFragment fragment = ClientFragment.newInstance(tab.getId());
				((MainActivity) mActivity).setmCurrentFragment(fragment);
				((MainActivity) mActivity).replaceFragment(fragment, ClientFragment.TAG, true);
			}
		}
	}

	/**
	 * Clears the stored user first, so the rebuilt list no longer contains LOGOUT or VOUCHER. It
	 * then drops the cached mobile apps in App, clears the back stack and shows a short toast.
	 */
	public void onLogoutAction() {
		AppPreferences.removePreferences(mActivity, AppPreferences.Pref.USER_DATA);
		mItems = getPopupMenuItems(mFragment, mMobileApp);
		notifyDataSetChanged();
		App.getInstance().setMobileApps(null);
		((MainActivity) mActivity).clearStack(true);
		Toast.makeText(mActivity, "Byl jste odhlášen", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads vouchers asynchronously and caches them in App before choosing a screen. More than one
	 * opens the list, exactly one opens the detail at index 0, and zero shows a toast. A null
	 * response or a network error does nothing.
	 */
	private void onVoucherAction(final Vocabulary vocabulary) {
		((MainActivity) mActivity).getmCurrentFragment();
		AdamClient.getInstance().getVouchers(new OnJsonResponseListener<List<Voucher>>() {
			@Override
			public void onResponse(List<Voucher> vouchers) {
				if (vouchers != null) {
					int size = vouchers.size();
					App.getInstance().setVouchers(vouchers);
					if (size > 1) {
						BaseFragment fragment = VoucherListFragment.newInstance();
						((MainActivity) mActivity).replaceFragment(fragment, VoucherListFragment.TAG, true);
						((MainActivity) mActivity).setmCurrentFragment(fragment);
					} else if (size == 1) {
						BaseFragment fragment = VoucherDetailFragment.newInstance(0);
						((MainActivity) mActivity).replaceFragment(fragment, VoucherDetailFragment.TAG, true);
						((MainActivity) mActivity).setmCurrentFragment(fragment);
					} else {
						String value = vocabulary.get("other_voucher_you_dont_have_any_vouchers");
						Toast.makeText(mActivity, value, Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onVolleyError(VolleyError error) {}
		});
	}

	/**
	 * Rebuilds the rows from the current preferences and client state, for example after a login
	 * stores the user.
	 */
	public void update() {
		mItems = getPopupMenuItems(mFragment, mMobileApp);
		notifyDataSetChanged();
	}

	/**
	 * Reads the vocabulary from preferences on each bind and maps the row's action to an icon and
	 * a label key. An action without a case leaves drawableID at -1 and text null.
	 */
	private void loadData(ViewHolder holder, final int position, int color) {
		Vocabulary vocabulary = Vocabulary.getFromPreferences(mActivity);
		int drawableID = -1;
		String text = null;

		Action action = mItems.get(position);
		switch (action) {
			case SEARCH:
				drawableID = R.drawable.icon_search;
				text = vocabulary.get("other_search");
				break;
			case PUSH:
				drawableID = R.drawable.icon_notification;
				text = vocabulary.get("push_list");
				break;
			case FEEDBACK:
				drawableID = R.drawable.icon_feedback;
				text = vocabulary.get("other_action_feedback");
				break;
			case INFO_POPUP:
				drawableID = R.drawable.icon_info;
				text = vocabulary.get("other_action_popup");
				break;
			case LOYALTY_CARD:
				drawableID = R.drawable.icon_loyalty_card;
				text = vocabulary.get("other_loyalty_card");
				break;
			case VOUCHER:
				drawableID = R.drawable.icon_voucher;
				text = vocabulary.get("other_voucher");
				break;
			case LOGOUT:
				drawableID = R.drawable.icon_logout;
				text = vocabulary.get("other_logout");
				break;
			case ABOUT:
				drawableID = R.drawable.icon_info;
				text = vocabulary.get("other_about_dialog");
				holder.separator.setBackgroundColor(color);
				if (position != 0) {
					holder.separator.setVisibility(View.VISIBLE);
				}
				break;
			case SETTINGS:
				drawableID = R.drawable.icon_settings;
				text = vocabulary.get("other_settings");
				break;
			case SHARE:
				drawableID = R.drawable.icon_share;
				text = vocabulary.get("other_action_share");
				break;
			default:
				break;
		}

		final Vocabulary finalVocabulary = vocabulary;
		// The listener is reset on every bind so that it captures the current position. A recycled
		// row then reports clicks for the item it now shows.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onItemClickAction(position, finalVocabulary);
			}
		});

		holder.icon.setImageResource(drawableID);
		holder.icon.setColorFilter(color);
		holder.text.setTextColor(color);
		holder.text.setText(text);
	}

	private ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.container = (ViewGroup) view.findViewById(R.id.container);
		holder.separator = view.findViewById(R.id.separator);
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.text = (TextView) view.findViewById(R.id.text);
		return holder;
	}

	/**
	 * Caches the four child views of a row so that rebinding skips the lookups.
	 */
	private static class ViewHolder {
		private ViewGroup container;
		private View separator;
		private ImageView icon;
		private TextView text;
	}

}

/*
 * Contact picker screen. It sorts the shared CommonUtils.contactList in place by name and shows it
 * in an alphabetised list with pinned section headers. Each row gets a coloured letter avatar, and
 * a photo is loaded in the background when the contact has a number. Text typed in the search view
 * filters the list. Tapping a row returns the contact's number, name and id to the caller with
 * result code 2. Creation also initialises the Facebook SDK and loads a banner ad.
 */
package com.galnenia.phonecallerfullscreen.VideoCallerScreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils.CircularContactView;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils.ContactImageLoader;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils.ContactPhotoCache;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils.async_task_thread_pool.AsyncTaskEx;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils.async_task_thread_pool.TaskThreadPool;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.ads.AdConfig;
import com.galnenia.phonecallerfullscreen.ads.AdLoader;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.galnenia.phonecallerfullscreen.model.ContactInfo;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.lapism.searchview.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import lb.library.PinnedHeaderListView;

/**
 * Registered as the search view's listener so each text change re-filters the adapter.
 */
public class CustomVideoContactActivity extends android.support.v7.app.AppCompatActivity implements
		SearchView.OnQueryTextListener {
	SearchView searchView;
	UserPrefs settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Set before anything else because the adapter's rows and the pinned header are inflated
		// through it.
		inflater = LayoutInflater.from(this);

		this.setContentView(R.layout.activity_fake_call_contact);

		// The application id is set before sdkInitialize, which reads it.
		FacebookSdk.setApplicationId(AdConfig.facebookAppId);

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		AdSettings.addTestDevice(AdConfig.testDeviceId);
		EventLogger.logEvent(this, "Fail");
		loadAd();

		settings = new UserPrefs(this);
		// The shared static list is sorted in place, so every other user of
		// CommonUtils.contactList sees the new order. The sort must happen before the adapter is
		// built, because its section indexer takes names in list order. The raw Comparator casts
		// each element, so the list may hold only ContactInfo.
		Collections.sort(CommonUtils.contactList, new Comparator() {
			@Override
			public int compare(Object firstObjToCompare,
							   Object secondObjToCompare) {
				return compareByName((ContactInfo) firstObjToCompare,
						(ContactInfo) secondObjToCompare);
			}

			public int compareByName(ContactInfo contactFirst,
									 ContactInfo contactSecond) {
				// An empty or null title becomes a space, which sorts before every letter (32 is
				// less than 65 for 'A').
				char firstContactChar = TextUtils.isEmpty(contactFirst.title) ? ' ': contactFirst.title.charAt(0);
				char secondContactChar =!TextUtils.isEmpty(contactSecond.title) ? contactSecond.title.charAt(0) : ' ';

				// Compares uppercased first letters, e.g. "bob" against "Alice" gives 'B' - 'A' =
				// 1, so Alice comes first. Ties fall through to a case-sensitive full comparison:
				// "adam" against "Alex" gives 'a' (97) against 'A' (65), so Alex comes first.
				int result = Character.toUpperCase(firstContactChar)
						- Character.toUpperCase(secondContactChar);

				// A missing title compares as an empty one.
				String firstTitle = contactFirst.title == null ? "" : contactFirst.title;
				String secondTitle = contactSecond.title == null ? "" : contactSecond.title;
				return result == 0 ? firstTitle.compareTo(secondTitle) : result;
			}
		});

		searchView = (SearchView) findViewById(R.id.searchView);
		listView = (PinnedHeaderListView) findViewById(android.R.id.list);
		adapter = new ContactAdapter(CommonUtils.contactList);

		// resolveThemeColor yields the resource id behind the theme's colorBackground attribute,
		// and that id is then turned into a colour value.
		final int pinnedHeaderBackgroundColor = getResources().getColor(
				resolveThemeColor(this, android.R.attr.colorBackground));
		adapter.setPinnedHeaderBackgroundColor(pinnedHeaderBackgroundColor);
		adapter.setPinnedHeaderTextColor(getResources().getColor(
				R.color.pinned_header_text));

		// Inflated against listView only for layout parameters and not attached; the list draws it
		// as the floating section header.
		listView.setPinnedHeaderView(inflater.inflate(
				R.layout.contact_pinned_header_listview_side_header,
				listView, false));
		listView.setAdapter(adapter);
		// The adapter also listens to scrolling so the pinned header can follow the visible
		// section.
		listView.setOnScrollListener(adapter);
		listView.setEnableHeaderTransparencyChanges(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
				// Values are read back from the row's views, so the row layout must keep the
				// hidden contactId view. Each extra holds whatever getView put into its view;
				// CNumber comes from the view filled with contact.number.
				String contactNumber = ((TextView) v
						.findViewById(R.id.listview_item__friendNumberTextView))
						.getText().toString();
				String contactName = ((TextView) v
						.findViewById(R.id.listview_item__friendNameTextView))
						.getText().toString();
				String contactId = ((TextView) v
						.findViewById(R.id.contactId))
						.getText().toString();
				Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
				String pickedContactID = "" + contactId;
				Uri contactData = Uri.withAppendedPath(contactUri, pickedContactID);

				// Hand the picked contact back to the calling activity
				Intent edit = new Intent();
				edit.putExtra("CNumber", contactNumber);
				edit.putExtra("CName", contactName);
				edit.putExtra("contactId", contactId);

				// Callers must check for result code 2, not RESULT_OK.
				setResult(2, edit);

				finish();
			}
		});

		searchView.setOnQueryTextListener(this);
	}

	/**
	 * Any exception while finding the container or loading the banner is swallowed, leaving the
	 * screen without an ad.
	 */
	private void loadAd() {
		try {
			RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
			AdLoader.loadBanner(CustomVideoContactActivity.this, adViewContainer);

		} catch (Exception e) {

		}
	}


	/**
	 * Returns the resource id the attribute resolves to, following references, or 0 when the
	 * attribute id is 0.
	 */
	public static int resolveThemeColor(final Activity activity,
										int resolveId) {
		if (resolveId == 0) {
			return 0;
		}

		final TypedValue typedValue = new TypedValue();
		activity.getTheme()
				.resolveAttribute(resolveId, typedValue, true);
		return typedValue.resourceId;
	}


	/**
	 * Stored in each row's tag so recycled rows skip view lookups. loadTask remembers the row's
	 * in-flight photo load so it can be cancelled when the row is rebound.
	 */
	private static class ViewHolder {
		public CircularContactView avatarView;
		public AsyncTaskEx<Void, Void, Bitmap> loadTask;
		TextView idView;
		TextView nameView;
		TextView numberView;
		TextView headerView;
		ImageView moreView;
	}

	/**
	 * Keeps the list object it is given rather than a copy, and getOriginalList() hands that same
	 * list back for filtering.
	 */
	private class ContactAdapter extends lb.library.SearchablePinnedHeaderListViewAdapter<ContactInfo>
			{
		private final int avatarSize;
		/**
		 * One pool is shared by all rows' photo loads, and onDestroy cancels everything in it.
		 */
		private final TaskThreadPool taskPool = new TaskThreadPool(1, 2, 10);
		private final int[] sectionColors;
		private ArrayList<ContactInfo> contacts;



		/**
		 * getResources here is the enclosing activity's, so the adapter can only be created from a
		 * live activity instance.
		 */
		public ContactAdapter(ArrayList<ContactInfo> contacts)
		{
			setContacts(contacts);

			sectionColors = getResources().getIntArray(
					R.array.contacts_text_background_colors);
			avatarSize = getResources().getDimensionPixelSize(
					R.dimen.list_item__contact_imageview_size);

		}

		@Override
		public CharSequence getSectionTitle(int sectionIndex) {
			// Sections come from the StringArrayAlphabetIndexer set in setContacts, hence the
			// cast.
			return ((lb.library.StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
		}

		public void setContacts(ArrayList<ContactInfo> contacts) {
			this.contacts = contacts;
			// The indexer is built from names in the list's current order, so the list must
			// already be sorted by name.
			setSectionIndexer(new lb.library.StringArrayAlphabetIndexer(extractNames(contacts), true));
		}

		private String[] extractNames(List<ContactInfo> contacts) {
			ArrayList<String> names = new ArrayList<String>();
			if (contacts != null) {
				for (ContactInfo contact : contacts) {
					// Null titles are added as null.
					names.add(contact.title);
				}
			}
			return names
					.toArray(new String[names.size()]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.contact_listview_item1, parent,
						false);
				holder.avatarView = (CircularContactView) convertView
						.findViewById(R.id.listview_item__friendPhotoImageView);
				holder.avatarView.getTextView().setTextColor(Color.WHITE);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.listview_item__friendNameTextView);
				holder.numberView = (TextView) convertView
						.findViewById(R.id.listview_item__friendNumberTextView);

				holder.idView = (TextView) convertView
						.findViewById(R.id.contactId);
				holder.headerView = (TextView) convertView
						.findViewById(R.id.header_text);
				holder.moreView = (ImageView) convertView.findViewById(R.id.imgMore);

				// The overflow icon is hidden on every row of this picker.
				holder.moreView.setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ContactInfo contact  = getItem(position);

			String name = contact.title;
			holder.nameView.setText(name);
			holder.numberView.setText(contact.number);

			Log.e("ID", "" + contact.contactId);
			// The id goes into a view because the click listener reads it back from the row.
			holder.idView.setText("" + contact.contactId);

			final String number = contact.number;
			final boolean hasNumber = !TextUtils.isEmpty(number);

			// The holder may have belonged to another contact, so any load still running for that
			// contact is cancelled.
			if (holder.loadTask != null && !holder.loadTask.isCancelled()) {
				holder.loadTask.cancel(true);
			}

			Bitmap cachedImage = null;
			if (hasNumber) {
				// Photos are cached by phone number, so contacts without a number always get the
				// letter or placeholder avatar.
				cachedImage = ContactPhotoCache.INSTANCE.get(number);
			}

			if (cachedImage != null) {
				holder.avatarView.setImageBitmap(cachedImage);
			} else {
				// Colours cycle by position, e.g. with five colours position 7 uses index 2.
				final int color = sectionColors[position
						% sectionColors.length];
				// Without a name the person icon is shown; otherwise the first letter, uppercased
				// in the default locale.
				if (TextUtils.isEmpty(name)) {
					holder.avatarView
							.showPlaceholder(
									R.drawable.ic_person_white_120dp,
									color);
				} else {
					final String character = TextUtils.isEmpty(name) ? ""
							: name.substring(0, 1).toUpperCase(
									Locale.getDefault());
					holder.avatarView.showLetter(character, color);
				}
				if (hasNumber) {
					holder.loadTask = new AsyncTaskEx<Void, Void, Bitmap>() {

						@Override
						public Bitmap doInBackground(Void... params) {
							// Skips the load when the row was rebound before the task started.
							if (isCancelled()) {
								return null;
							}

							Bitmap photo = ContactImageLoader.loadPhoto(
									CustomVideoContactActivity.this, number,
									avatarSize);

							if (photo != null) {
								// Crops the loaded photo to a square of avatarSize pixels.
								return ThumbnailUtils.extractThumbnail(photo,
										avatarSize, avatarSize);
							}

							return null;
						}

						@Override
						public void onPostExecute(Bitmap result) {
							super.onPostExecute(result);

							if (result == null) {
								return;
							}

							// Caching the result lets later binds of the same number show it
							// without reloading.
							ContactPhotoCache.INSTANCE.put(number, result);

							holder.avatarView.setImageBitmap(result);
						}
					};
					taskPool.executeAsyncTask(holder.loadTask);
				}
			}

			// Uses the row's position to decide the header text for that row.
			bindSectionHeader(holder.headerView, null, position);

			return convertView;
		}

		@Override
		public boolean doFilter(ContactInfo contact, CharSequence filter)
		{
			// An empty filter matches every contact. Otherwise the match is a case-insensitive
			// substring test on the title, e.g. "an" matches "Daniel". A contact with no title
			// never matches a non-empty filter.
			if (!TextUtils.isEmpty(filter))
			{
				final String title = contact.title;
				if (!TextUtils.isEmpty(title))
				{
					if (title.toLowerCase(Locale.getDefault()).contains(
							filter.toString().toLowerCase(Locale.getDefault())))
					{
						return true;
					}
				}

				return false;
			}

			return true;
		}

		@Override
		public ArrayList<ContactInfo> getOriginalList() {
			// Returns the list given to setContacts, which here is CommonUtils.contactList itself.
			return contacts;
		}
	}

	private LayoutInflater inflater;
	private PinnedHeaderListView listView;
	private ContactAdapter adapter;
	int mode = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queued and running photo loads so they do not update views of a destroyed
		// screen.
		adapter.taskPool.cancelAllTasks(true);
	}



	@Override
	public boolean onQueryTextChange(String query) {
		this.filterContacts(query);
		// Returning true marks the change as handled.
		return true;
	}

		public void filterContacts(String query) {
		// Section headers are shown only while the query is empty, so a filtered list has none.
		adapter.getFilter().filter(query);
		if(TextUtils.isEmpty(query)) {
			adapter.setHeaderViewVisible(true);
		}
		else {
			adapter.setHeaderViewVisible(false);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the search view.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Leaving by back without a pick gives the caller RESULT_CANCELED, since no result was
		// set.
		super.onBackPressed();
	}
}

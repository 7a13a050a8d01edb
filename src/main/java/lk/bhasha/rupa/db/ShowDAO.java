package lk.bhasha.rupa.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lk.bhasha.rupa.models.Episode;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Show;

/**
 * Access to DB table: Show
 *
 * @see DBManager
 */
public class ShowDAO extends DBManager {
	/**
	 * Check whether the show is subscribed or not
	 */
	public static boolean isShowSubscribed(String show_id) {
		boolean isSubscribed = false;

		// Any matching row counts. A show not in the table reports false.
		String query = "SELECT * FROM shows WHERE subscribed=1 AND id=?";
		Cursor cursor = mDatabase.rawQuery(query, new String[]{show_id});

		if (cursor.moveToNext()) {
			isSubscribed = true;
		}
		cursor.close();

		return isSubscribed;
	}

	/**
	 * Check whether there are any frequently (> 2) watched, unsubscribed shows
	 */
	public static boolean hasFrequentlyWatchedShows() {
		boolean hasShows = false;

		// These are the same criteria as getFrequentlyWatchedShows. The LIMIT does not affect the
		// result here because only a count above zero is checked.
		String query = " SELECT * FROM shows WHERE subscribed=0 AND views>2 " +
				"ORDER BY views DESC  LIMIT 5";
		Cursor cursor = mDatabase.rawQuery(query, null);

		if (cursor.getCount() > 0) {
			hasShows = true;
		}
		cursor.close();

		return hasShows;
	}

	/**
	 * Check whether the user has any subscribed shows
	 */
	public static boolean hasMyShows() {
		boolean hasShows = false;

		String query = " SELECT * FROM shows WHERE subscribed=1";
		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			hasShows = true;
		}
		cursor.close();

		return hasShows;
	}

	/**
	 * Check whether any show is ongoing (the given show ID is not used)
	 */
	public static boolean isOngoing(String program_id) {
		boolean isOngoing = false;

		String query = " SELECT * FROM shows WHERE showDate!=0";
		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			isOngoing = true;
		}
		cursor.close();
		return isOngoing;
	}

	/**
	 * Insert a show into the SQLite DB, or update it if it already exists
	 * @param show Show to be saved
	 */
	public static void addShows(Show show) {
		ContentValues initialValues = new ContentValues();

		String query = "SELECT * FROM shows WHERE id=?";
		Cursor cursor = mDatabase.rawQuery(query, new String[]{show.getProgram_id()});

		if (!cursor.moveToFirst()) {
			// Insert to sqlite
			initialValues.put("id", Integer.parseInt(show.getProgram_id()));
			initialValues.put("cnameEn", show.getChannel_name_en());
			initialValues.put("cnameSi", show.getChannel_name_si());
			initialValues.put("coverImage", show.getCover_image());
			initialValues.put("nameSi", show.getName_si());
			initialValues.put("nameEn", show.getName_en());
			initialValues.put("categoryId",
					Integer.parseInt(show.getCategoryId()));
			initialValues.put("subscribed", show.getSubscribed());
			initialValues.put("showDate", show.getShowDate());
			mDatabase.insert("shows", null, initialValues);
		} else {
			// The update branch leaves subscribed, views and synctime untouched. Re-saving a show
			// from a feed therefore keeps the user's subscription and view count.
			ContentValues args = new ContentValues();
			args.put("nameEn", show.getName_en());
			args.put("coverImage", show.getCover_image());
			args.put("nameSi", show.getName_si());
			args.put("cnameEn", show.getChannel_name_en());
			args.put("cnameSi", show.getChannel_name_si());
			args.put("categoryId", Integer.parseInt(show.getCategoryId()));
			args.put("showDate", show.getShowDate());

			String WHERE_CLAUSE = "id=?";
			String[] WHERE_ARGS = {show.getProgram_id()};

			mDatabase.update("shows", args, WHERE_CLAUSE, WHERE_ARGS);
		}
		cursor.close();
	}

	/**
	 * Update show episodes last synced timestamp
	 * @param timestamp Last synced timestamp
	 * @param program_id Show ID
	 */
	public static void saveEpisodeSyncedTimestamp(String timestamp, String program_id) {
		// Integer.parseInt throws NumberFormatException for a non-numeric ID. Because only an int
		// reaches the concatenated SQL, the query text is always a number.
		String query = "SELECT * FROM shows WHERE id="
				+ Integer.parseInt(program_id);
		Cursor cursor = mDatabase.rawQuery(query, null);

		long val = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			// The parsed time is shifted back by 5 h 30 min, which is 5 × 3,600,000 + 30 × 60,000
			// = 19,800,000 ms. If parsing fails, val stays 0 and 0 is still written as synctime
			// when the row exists.
			val = formatter.parse(timestamp).getTime() - 19800000; // 5.30 hours
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (cursor.moveToFirst()) {
			ContentValues args = new ContentValues();
			args.put("synctime", val);
			mDatabase.update("shows", args,
					"id=" + Integer.parseInt(program_id), null);

		}
		cursor.close();
	}


	/**
	 * Get timestamp for episode sync
	 */
	public static String getEpisodeSyncedTimestamp(String program_id) {
		String timestamp = "";
		String query = "SELECT * FROM shows WHERE id="
				+ Integer.parseInt(program_id);
		Cursor cursor = mDatabase.rawQuery(query, null);

		try {
			if (cursor.moveToNext()) {

				// Column 11 of SELECT * depends on the table's physical column order. If the
				// schema changes, this index must change with it.
				timestamp = cursor.getString(11);

				// If the stored value is not a number, the catch leaves timestamp holding the raw
				// column text (or null). If no row is found, "" is returned.
				long val = Long.parseLong(timestamp);
				Date date = new Date(val);
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timestamp = sd.format(date);
			}
		} catch (Exception ste) {
			ste.printStackTrace();

		}

		cursor.close();
		return timestamp;
	}

	/**
	 * Get show name from DB
	 * @param showID ID of the show
	 * @return Show name
	 */
	public static String getShowNameByShowId(String showID) {
		// Stays null when the ID is not found.
		String showName = null;
		String selection = "id=?";
		Cursor cursor = mDatabase.query("shows", new String[]{"nameEn"}, selection, new String[]{showID}, null, null, null);

		if (cursor.moveToNext()) {
			showName = cursor.getString(0);
		}
		cursor.close();
		return showName;
	}

	/**
	 * Get the IDs of subscribed shows as a comma-separated string
	 */
	public static String getSubscribedShowIds() {
		boolean isFirst = true;
		StringBuilder showIds = new StringBuilder();
		String[] COLUMNS = new String[]{"id"};

		StringBuilder selection = new StringBuilder();
		selection.append("subscribed=?");

		try {
			Cursor cursor = mDatabase.query("shows",
					COLUMNS,
					selection.toString(),
					new String[]{"1"},
					null,
					null,
					null);

			while (cursor.moveToNext()) {
				// Produces a list such as "3,7,12". With no subscribed shows the result is an
				// empty string.
				if (isFirst) {
					isFirst = false;
					showIds.append(cursor.getString(0));

				} else {
					showIds.append("," + cursor.getString(0));
				}

			}
			cursor.close();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return showIds.toString();
	}


	public static ArrayList<FeedItem> getFrequentlyWatchedShows() {
		ArrayList<FeedItem> showList = new ArrayList<>();

		StringBuilder selection = new StringBuilder();
		selection.append("subscribed=0 AND ");
		selection.append("views>2");

		String query = " SELECT * FROM shows WHERE " + selection +
				" ORDER BY views DESC  LIMIT 5";
		Cursor cursor = mDatabase.rawQuery(query, null);

		while (cursor.moveToNext()) {
			Show show = new Show();
			// These indices assume SELECT * returns columns in the order id, nameEn, nameSi,
			// coverImage, cnameEn, cnameSi, categoryId, subscribed. The order is not taken from an
			// explicit column list.
			show.setProgram_id(cursor.getString(0));
			show.setName_en(cursor.getString(1));
			show.setName_si(cursor.getString(2));
			show.setCover_image(cursor.getString(3));
			show.setChannel_name_en(cursor.getString(4));
			show.setChannel_name_si(cursor.getString(5));
			show.setCategoryId(cursor.getString(6));
			show.setSubscribed(cursor.getInt(7));
			show.setType(FeedItem.ItemType.show);
			showList.add(show);
		}
		cursor.close();
		return showList;
	}

	/**
	 * Sort episode list by the view count of their shows
	 * @param arr List of episodes to be sorted
	 */
	public static ArrayList<Episode> sortEpisodesByViewCount(ArrayList<Episode> arr) {
		ArrayList<Episode> result = new ArrayList<>();

		StringBuilder placeholders = new StringBuilder();
		String[] showIds = new String[arr.size()];
		boolean isFirst = true;
		int index = 0;

		for (Episode epi : arr) {
			if (isFirst) {
				placeholders.append("?");
				isFirst = false;
			} else {
				placeholders.append(",?");
			}
			showIds[index++] = epi.getProgram_id();
		}

		String query = "SELECT id FROM shows WHERE id IN ("
				+ placeholders.toString()
				+ ") ORDER BY views DESC";

		Cursor cursor = mDatabase.rawQuery(query, showIds);

		// Rows arrive in descending view order. Each show ID pulls in every matching episode, so
		// episodes of one show stay together in their input order.
		while (cursor.moveToNext()) {// for  shows in DB , sorting is in DESC
			String showId = cursor.getString(0);

			// Episodes whose show is not in the table never match a row and are dropped from the
			// result. Duplicate IDs in the IN list still yield one row per show.
			for (Episode epi : arr) { //map episodes to DB
				if (epi.getProgram_id().equals(showId)) {
					result.add(epi);
				}
			}
		}
		cursor.close();

		return result;
	}

	/**
	 * Get show type by show ID
	 */
	public static String getShowType(String program_id) {
		String type = "";
		String query = "SELECT showDate FROM shows WHERE id="
				+ Integer.parseInt(program_id);
		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor.moveToNext()) {
			// A showDate of 0 means ended and anything else means ongoing. An unknown ID returns
			// "".
			if (cursor.getInt(0) == 0) {
				type = "ended";
			} else {
				type = "ongoing";
			}
		}

		cursor.close();
		return type;
	}

	/**
	 * Get the category with the most subscribed shows
	 * @return Favourite category ID of the user
	 */
	public static String getFavouriteCategoryId() {
		String categoryId = null;
		int max = -1;
		String query = "SELECT COUNT(categoryId),categoryId FROM shows WHERE subscribed = 1 GROUP BY categoryId";

		Cursor cursor = mDatabase.rawQuery(query, null);

		while (cursor.moveToNext()) {
			// A strict comparison means that on a tie the first group returned wins. With no
			// subscribed shows the result is null.
			if (max < cursor.getInt(0)) {
				max = cursor.getInt(0);
				categoryId = cursor.getString(1);
			}
		}
		cursor.close();
		return categoryId;
	}

	/**
	 * Get ongoing shows based on category, ordered by English name
	 * @param categoryId Category ID of the shows to be retrieved
	 * @return List of shows corresponding to given category ID
	 */
	public static ArrayList<FeedItem> getOnGoingShowList(int categoryId) {
		ArrayList<FeedItem> showList = new ArrayList<>();
		try {
			String[] COLUMNS = new String[]{"id", "cnameEn", "cnameSi",
					"coverImage", "nameSi", "nameEn", "subscribed", "categoryId"};

			StringBuilder selection = new StringBuilder();
			selection.append("categoryId=? ");
			selection.append(" and ");
			// This selection and its "%0%" argument must stay identical to isOngoingShowAvailable.
			// Otherwise the availability check and the list disagree.
			selection.append("showDate NOT LIKE ? ");

			Cursor cursor = mDatabase.query("shows",
					COLUMNS,
					selection.toString(),
					new String[]{String.valueOf(categoryId), "%0%"},
					null,
					null,
					"nameEn ASC",
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Show show = new Show();

					show.setProgram_id(cursor.getString(0));
					show.setChannel_name_en(cursor.getString(1));
					show.setChannel_name_si(cursor.getString(2));
					show.setCover_image(cursor.getString(3));
					show.setName_si(cursor.getString(4));
					show.setName_en(cursor.getString(5));
					show.setSubscribed(Integer.parseInt(cursor.getString(6)));
					show.setCategoryId(cursor.getString(7));
					show.setType(FeedItem.ItemType.show);
					showList.add(show);
				}
			}

			cursor.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return showList;
	}

	/**
	 * Shuffle shows' cover images and place them in a random order for banner rotation
	 *
	 * @param catId Category ID of the shows
	 *
	 * @return List of shows
	 */
	public static ArrayList<Show> getBannerImagesInRandomOrder(int catId) {

		ArrayList<Show> showList = new ArrayList<Show>();
		try {

			// catId is an int, so the concatenated SQL holds only a number. random() gives a new
			// order on every call. Both ongoing and ended shows are included, and no item type is
			// set.
			String show_query = "select id,cnameEn,cnameSi,coverImage,nameSi,nameEn,subscribed,categoryId from shows where categoryId=" + catId + " order by random()";
			Cursor cursor_show = mDatabase.rawQuery(show_query, null);

			if (cursor_show != null) {
				while (cursor_show.moveToNext()) {
					Show show = new Show();

					show.setProgram_id(cursor_show.getString(0));
					show.setChannel_name_en(cursor_show.getString(1));
					show.setChannel_name_si(cursor_show.getString(2));
					show.setCover_image(cursor_show.getString(3));
					show.setName_si(cursor_show.getString(4));
					show.setName_en(cursor_show.getString(5));
					show.setSubscribed(Integer.parseInt(cursor_show.getString(6)));
					show.setCategoryId(cursor_show.getString(7));
					showList.add(show);
				}
			}

			cursor_show.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return showList;
	}

	/**
	 * Get a list of past shows on particular category, ordered by English name
	 * @param categoryId Category ID of the past shows to be retrieved
	 * @return List of past shows corresponding to given category ID
	 */
	public static ArrayList<FeedItem> getPastShowList(int categoryId) {
		ArrayList<FeedItem> showList = new ArrayList<FeedItem>();
		try {
			Cursor cursor = mDatabase.query("shows",
					new String[]{"id", "cnameEn", "cnameSi", "coverImage",
							"nameSi", "nameEn", "subscribed", "categoryId"},
					"categoryId=? AND showDate=?", new String[]{String.valueOf(categoryId), "0"},
					null, null, "nameEn ASC", null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					Show show = new Show();

					show.setProgram_id(cursor.getString(0));
					show.setChannel_name_en(cursor.getString(1));
					show.setChannel_name_si(cursor.getString(2));
					show.setCover_image(cursor.getString(3));
					show.setName_si(cursor.getString(4));
					show.setName_en(cursor.getString(5));
					show.setSubscribed(Integer.parseInt(cursor.getString(6)));
					show.setCategoryId(cursor.getString(7));
					show.setType(FeedItem.ItemType.show);
					showList.add(show);
				}
			}

			cursor.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return showList;
	}

	public static boolean isPastShowAvailable(String categoryId) {
		boolean isAvailable = false;
		String SELECTION = "categoryId=? AND showDate=?";
		String[] SELECTION_ARGS = new String[]{categoryId, "0"};

		Cursor cursor = mDatabase.query("shows", null, SELECTION, SELECTION_ARGS, null, null, null);

		if (cursor.moveToFirst()) {
			isAvailable = true;
		}
		cursor.close();

		return isAvailable;
	}

	public static boolean isOngoingShowAvailable(String categoryId) {
		boolean isAvailable = false;
		String SELECTION = "categoryId=? AND showDate NOT LIKE ?";
		String[] SELECTION_ARGS = new String[]{categoryId, "%0%"};

		Cursor cursor = mDatabase.query("shows", null, SELECTION, SELECTION_ARGS, null, null, null);
		if (cursor.moveToFirst()) {
			isAvailable = true;
		}
		cursor.close();

		return isAvailable;
	}

	/**
	 * Get show data object by show ID
	 * @param program_id Show ID
	 * @return Corresponding show object
	 */
	public static Show getShowByShowID(String program_id) {
		// A blank Show is returned, never null, when the ID is not found.
		Show show = new Show();

		try {
			Cursor cursor = mDatabase
					.query("shows", new String[]{"id", "cnameEn", "cnameSi",
									"coverImage", "nameSi", "nameEn", "subscribed",
									"categoryId"}, "id=?",
							new String[]{program_id}, null,
							null, null, null);

			if (cursor != null && cursor.moveToNext()) {
				show.setProgram_id(cursor.getString(0));
				show.setChannel_name_en(cursor.getString(1));
				show.setChannel_name_si(cursor.getString(2));
				show.setCover_image(cursor.getString(3));
				show.setName_si(cursor.getString(4));
				show.setName_en(cursor.getString(5));
				show.setSubscribed(Integer.parseInt(cursor.getString(6)));
				show.setCategoryId(cursor.getString(7));
			}
			cursor.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return show;
	}

	/**
	 * Fetch image link for a particular show data object
	 * @param program_id Show ID
	 */
	public static String getCoverImageLink(String program_id) {
		// Returns "" when the ID is not found.
		String imageLink = "";
		String query = "SELECT coverImage FROM shows WHERE id=?";
		Cursor cursor = mDatabase.rawQuery(query, new String[]{program_id});

		if (cursor.moveToNext()) {
			imageLink = cursor.getString(0);
		}
		cursor.close();
		return imageLink;
	}

	/**
	 * Get shows for given search string
	 * @param search Search string
	 */
	public static ArrayList<FeedItem> getSearchResults(String search) {
		ArrayList<FeedItem> searchResults = new ArrayList<FeedItem>();

		Boolean isEnglish = true;
		if (search.length() > 0) {
			// Only the first character decides the language. For example, "Sirasa ටීවී" is
			// searched by English name. An empty search stays English, and "%%" matches every row.
			int uniCode = (int) search.toString().charAt(0);
			// Sinhala Unicode block: search by Sinhala name
			if (uniCode > 3456 && uniCode < 3583) {
				isEnglish = false;

			} else {
				isEnglish = true;
			}
		}

		Cursor cursor = null;
		if (isEnglish) {
			// The projection order here differs from the other queries (nameEn is at 1, cnameSi at
			// 4). The setters below must follow this order.
			cursor = mDatabase
					.query("shows", new String[]{"id", "nameEn", "nameSi",
									"coverImage", "cnameSi", "cnameEn", "subscribed"},
							"nameEn LIKE ?", new String[]{"%" + search + "%"},
							null, null, "nameEn ASC");
		} else {
			cursor = mDatabase
					.query("shows", new String[]{"id", "nameEn", "nameSi",
									"coverImage", "cnameSi", "cnameEn", "subscribed"},
							"nameSi LIKE ?", new String[]{"%" + search + "%"},
							null, null, "nameSi ASC");
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {

				Show show = new Show();
				show.setProgram_id(cursor.getString(0));
				show.setName_en(cursor.getString(1));
				show.setName_si(cursor.getString(2));
				show.setCover_image(cursor.getString(3));
				show.setChannel_name_si(cursor.getString(4));
				show.setChannel_name_en(cursor.getString(5));
				show.setSubscribed(Integer.parseInt(cursor.getString(6)));
				searchResults.add(show);
			}
		}
		cursor.close();
		return searchResults;
	}

	/**
	 * Get all shows user has subscribed to
	 */
	public static ArrayList<FeedItem> getSubscribedShows() {
		ArrayList<FeedItem> showList = new ArrayList<FeedItem>();
		try {
			Cursor cursor = mDatabase.query("shows",
					new String[]{"id", "cnameEn", "cnameSi",
							"coverImage", "nameSi", "nameEn", "subscribed", "categoryId", "timestamp"},
					"subscribed =?", new String[]{"1"}, null,
					null, "views DESC",	// SORTING
					null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					Show show = new Show();
					show.setProgram_id(cursor.getString(0));
					show.setChannel_name_en(cursor.getString(1));
					show.setChannel_name_si(cursor.getString(2));
					show.setCover_image(cursor.getString(3));
					show.setName_si(cursor.getString(4));
					show.setName_en(cursor.getString(5));
					show.setSubscribed(Integer.parseInt(cursor.getString(6)));
					show.setCategoryId(cursor.getString(7));
					// Columns are read by position in the projection above. timestamp is read with
					// getInt, so a stored value outside the int range does not round-trip.
					show.setTimeStamp(cursor.getInt(8));
					show.setType(FeedItem.ItemType.show);
					showList.add(show);
				}
			}
			cursor.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return showList;
	}

	/**
	 * Check if the user has subscribed to any shows
	 */
	public static boolean hasSubscribedShows() {
		boolean hasShows = false;

		// Compares against the text '1'. SQLite's column affinity lets this match an integer 1 as
		// well.
		String query = "SELECT * FROM shows WHERE subscribed='1'";
		Cursor cursor = mDatabase.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			hasShows = true;
		}
		cursor.close();

		return hasShows;
	}

	/**
	 * Increment show view count
	 *
	 * @param program_id Show ID that needs to be incremented
	 */
	public static void incrementViewCountForShow(String program_id) {
		// The increment runs inside a single UPDATE, so no value is read back into Java first. An
		// unknown ID updates nothing.
		String query = "UPDATE shows SET views=views+1 WHERE id=?";
		mDatabase.execSQL(query, new Object[]{program_id});
	}


	/**
	 * Subscribe/Unsubscribe a show by toggling the subscription value (0 or 1)
	 *
	 * @return  Current subscription value for show (0 or 1), or -1 if the show is not found
	 */
	public static int subscribeShow(int program_id) {
		String query = "SELECT subscribed FROM shows WHERE id=" + program_id;
		Cursor cursor = mDatabase.rawQuery(query, null);

		ContentValues args = new ContentValues();
		int value = -1;

		if (cursor.moveToNext()) {

			// Only "0" and "1" toggle. Any other stored value is overwritten with -1, and -1 is
			// returned. When no row exists nothing is written and -1 is returned.
			if (cursor.getString(0).equals("0")) {
				value = 1;
			} else if (cursor.getString(0).equals("1")) {
				value = 0;
			}
			args.put("subscribed", value);
			mDatabase.update("shows", args, "id=" + program_id, null);
		}

		cursor.close();
		return value;
	}

	/**
	 * Save the timestamp for a given show ID
	 *
	 * @param program_id ID of the show
	 * @param timestamp Timestamp for the show ID
	 *
	 * @return Number of rows updated
	 */
	public static int saveTimestampForShow(int program_id, long timestamp) {
		ContentValues args = new ContentValues();
		args.put("timestamp", timestamp);
		// Returns 0 when no show has this ID.
		return mDatabase.update("shows", args, "id=" + program_id, null);
	}
}

/*
 * Stores and queries episodes through the static mDatabase handle inherited from DBManager,
 * joining with the shows table where show names, images or subscription matter. addEpisodes
 * inserts or overwrites an episode by id, and the two mark methods set its watched flag. The two
 * list readers turn rows back into Episode objects typed as FeedItem entries. getMissedEpisodes
 * chains three queries: the last watched episode number per subscribed show, the newest stored
 * number for those shows, and the episode right after the last watched one. Episode numbers live
 * in the title column and are handled as integers.
 */
package lk.bhasha.rupa.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import lk.bhasha.rupa.db.DBContract.EpisodeTable;
import lk.bhasha.rupa.db.DBContract.ShowTable;
import lk.bhasha.rupa.models.Episode;
import lk.bhasha.rupa.models.FeedItem;

public class EpisodeDAO extends DBManager{

	public EpisodeDAO(){}

	// Check if the episodes data exists in the database
	public static boolean isEpisodeAvailable(int episodeId){
		boolean result = false;
		String selectQuery = "SELECT * FROM "+ EpisodeTable.TABLE_NAME + " WHERE " 
				+EpisodeTable.COLUMN_EPISODES_ID + "=" + episodeId;

		Cursor cursor = mDatabase.rawQuery(selectQuery, null);
		
		if(cursor.moveToFirst()){
			result = true;			
		}
		cursor.close();
		
		return result;	
	}

	// Check if there are episodes for a particular show
	public static boolean hasEpisodesInShow(int showId){
		boolean result = false;
		
		String selectQuery = "SELECT * FROM "+ EpisodeTable.TABLE_NAME 
				+ " WHERE " +EpisodeTable.COLUMN_EPISODES_SHOW_ID + "=" + showId;
		
		Cursor cursor = mDatabase.rawQuery(selectQuery, null);
		
		if(cursor.moveToFirst()){
			result = true;
		}		
		cursor.close();		
		return result;
	}

	/**
	 * Returns true when a new row was inserted (insert gives -1 on failure) or the update touched
	 * exactly one row. The episode id and program id must be numeric strings, or Integer.parseInt
	 * throws NumberFormatException before any write.
	 */
	public static boolean addEpisodes(Episode episode){
		boolean result = false; 		
		ContentValues values = new ContentValues();

		String select_sql = "SELECT * FROM "+ EpisodeTable.TABLE_NAME +" WHERE "
				+ EpisodeTable.COLUMN_EPISODES_ID +"=?";

		Cursor cursor = mDatabase.rawQuery(select_sql, new String[]{ episode.getEpisode_id() });

		if(!cursor.moveToFirst()){
			values.put(EpisodeTable.COLUMN_EPISODES_ID, Integer.parseInt(episode.getEpisode_id())); // episode id
			values.put(EpisodeTable.COLUMN_EPISODES_SHOW_ID, Integer.parseInt(episode.getProgram_id()));	// show id
			values.put(EpisodeTable.COLUMN_EPISODES_DATE, episode.getDate());
			values.put(EpisodeTable.COLUMN_EPISODES_TITLE, episode.getTitle());
			values.put(EpisodeTable.COLUMN_EPISODES_VIDEO_LINK, episode.getVideo_link()); // link to the video
			values.put(EpisodeTable.COLUMN_EPISODES_DESCRIPTION, episode.getDescription());	// description
			values.put(EpisodeTable.COLUMN_EPISODES_UPDATED, episode.getUpdated());	// last updated date
			values.put(EpisodeTable.COLUMN_EPISODES_WATCHED, episode.getWatched());	// marked as watched			
			
			// Inserting Row
			if(mDatabase.insert(EpisodeTable.TABLE_NAME, null, values) != -1){
				result = true;
			}
			
		}else{	// record already exists
			// The id is not in cv, so the existing row keeps its key while every other column,
			// including the watched flag, is replaced by the incoming episode's values.
			ContentValues cv = new ContentValues();
			cv.put(EpisodeTable.COLUMN_EPISODES_SHOW_ID, Integer.parseInt(episode.getProgram_id()));
			cv.put(EpisodeTable.COLUMN_EPISODES_DATE, 		episode.getDate());
			cv.put(EpisodeTable.COLUMN_EPISODES_TITLE, 		episode.getTitle());
			cv.put(EpisodeTable.COLUMN_EPISODES_VIDEO_LINK, episode.getVideo_link());
			cv.put(EpisodeTable.COLUMN_EPISODES_DESCRIPTION,episode.getDescription());
			cv.put(EpisodeTable.COLUMN_EPISODES_UPDATED, episode.getUpdated());
			cv.put(EpisodeTable.COLUMN_EPISODES_WATCHED, episode.getWatched());
			
			// update episodes
			if (mDatabase.update(EpisodeTable.TABLE_NAME, cv, EpisodeTable.COLUMN_EPISODES_ID +"="+ 
					Integer.parseInt(episode.getEpisode_id()), null) == 1){
				result = true; // updated a single record
			}					
		}
		
		cursor.close();		
		return result;
	}

	/**
	 * Returns the watched flag (0 or 1) of the episode, or -1 when it is not stored.
	 */
	public static int getWatchStatusOfEpisode(String episodeId){
		int watchStatus = -1;	// invalid watch status
		String selectQuery = "SELECT watched FROM " + EpisodeTable.TABLE_NAME 
				+" WHERE " + EpisodeTable.COLUMN_EPISODES_ID + "=?";
				
		Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{ episodeId });
		
		if(cursor.moveToNext()){
			watchStatus = cursor.getInt(0);
		}
		cursor.close();
		
		return watchStatus;
	}
			
	/**
	 * For each subscribed show with at least one watched episode, finds the episode after the last
	 * watched one, but only when that episode is not also the newest stored one. Example: last
	 * watched 5 and newest 8 give a difference of 3, so episode 6 is returned; newest 6 gives 1,
	 * and the show yields nothing.
	 */
	public static ArrayList<FeedItem> getMissedEpisodes(){
		
		ArrayList<FeedItem> result = new ArrayList<FeedItem>();
		ArrayList<String> result_query_1 = new ArrayList<String>();
		ArrayList<HashMap<String, String>> result_query_2 = new ArrayList<HashMap<String,String>>();
		ArrayList<String> showId1 = new ArrayList<String>();
		ArrayList<String> showId2 = new ArrayList<String>();
		
		StringBuilder selectionColumns = new StringBuilder();
		// MAX over title gives the highest watched episode number per show, because the where
		// clause keeps only watched episodes of subscribed shows.
		selectionColumns.append("e."+EpisodeTable.COLUMN_EPISODES_SHOW_ID+",");
		selectionColumns.append("MAX(e." + EpisodeTable.COLUMN_EPISODES_TITLE+ ")");
		
		StringBuilder tables = new StringBuilder();
		tables.append(EpisodeTable.TABLE_NAME+" e,");
		tables.append(ShowTable.TABLE_NAME+" s");
		
		StringBuilder whereClause = new StringBuilder();
		// The e. and s. aliases are needed because both tables have a column named id. GROUP BY
		// can use the bare showId because only episodes has that column.
		whereClause.append("s."+ShowTable.COLUMN_SHOW_ID+"=e."
							+EpisodeTable.COLUMN_EPISODES_SHOW_ID + " AND ");
		whereClause.append("e."+EpisodeTable.COLUMN_EPISODES_WATCHED+"=1 AND ");
		whereClause.append("s."+ShowTable.COLUMN_SHOW_SUBSCRIBED+"=1");
		
		String query1 = " SELECT "+selectionColumns+" FROM " + tables + " WHERE " + whereClause +
				" GROUP BY " + EpisodeTable.COLUMN_EPISODES_SHOW_ID;
		
		Cursor cursor1 = mDatabase.rawQuery(query1, null);		
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		
		// showId1 and result_query_1 are filled in step, so index i refers to the same show in
		// both lists. sb collects the same ids as a comma list; for example, shows 3 and 7 give
		// "3,7".
		while(cursor1.moveToNext()){
			showId1.add(cursor1.getString(0));
			if(isFirst){
				sb.append(cursor1.getString(0));
				isFirst = false;
			}else{
				sb.append(","+cursor1.getString(0));
			}
			result_query_1.add(cursor1.getString(1));
		}
		
		// When no subscribed show has a watched episode, the empty list is returned before query2
		// would be built with an empty IN ().
		if(sb.toString().equals("")){
			cursor1.close();
			return result;
		}
		
		// Unlike query1, this ignores the watched flag, so it yields the newest stored episode
		// number of each show found by query1; GROUP BY keeps one row per show.
		String query2 = " SELECT "+EpisodeTable.COLUMN_EPISODES_SHOW_ID+"," + 
		 	"MAX(" + EpisodeTable.COLUMN_EPISODES_TITLE + ")" + " FROM " + 
		 	EpisodeTable.TABLE_NAME +" WHERE " + EpisodeTable.COLUMN_EPISODES_SHOW_ID + 
		 	" IN ("+sb.toString() +") GROUP BY " + EpisodeTable.COLUMN_EPISODES_SHOW_ID;
		
		Cursor cursor2 = mDatabase.rawQuery(query2, null);
		
		while(cursor2.moveToNext()){
			showId2.add(cursor2.getString(0));
			HashMap<String,String> map = new HashMap<String, String>();
			map.put(cursor2.getString(0), cursor2.getString(1));
			result_query_2.add(map);
		}

		ArrayList<String> selectedIds = new ArrayList<String>();
		ArrayList<String> selectedShows = new ArrayList<String>();
		

		isFirst = true;
		
		// pick the episode after the last watched one when at least one newer episode was skipped
		for(int i = 0; i < result_query_1.size(); i++){
			// Episode numbers come back as strings and are parsed here; a non-numeric title makes
			// Integer.parseInt throw NumberFormatException.
			int lastWatchedEpisode = Integer.parseInt(result_query_1.get(i));
			String showIdOfLastWatchedEpisode = showId1.get(i);
			
			for(HashMap<String, String> map : result_query_2){	
				if(map.containsKey(showIdOfLastWatchedEpisode)){
					int episodeId = Integer.parseInt(map.get(showIdOfLastWatchedEpisode).toString());
					int diff = episodeId - lastWatchedEpisode;
					// A diff of 2 or more means at least one episode number lies strictly between
					// the last watched and the newest. break stops the scan once the show's single
					// map entry is found.
					if(diff >= 2){
						
						if(isFirst){
							selectedIds.add(Integer.toString(lastWatchedEpisode+1));
							isFirst = false;
						}else{
							selectedIds.add(Integer.toString(lastWatchedEpisode+1));
						}
						selectedShows.add(showIdOfLastWatchedEpisode);												
						break;
					}					
				}
			}
		}
					
		StringBuilder columns = new StringBuilder();
		columns.append("e."+EpisodeTable.COLUMN_EPISODES_TITLE+",");
		columns.append("e."+EpisodeTable.COLUMN_EPISODES_VIDEO_LINK+",");
		columns.append("e."+EpisodeTable.COLUMN_EPISODES_DATE+",");
		columns.append("s."+ShowTable.COLUMN_SHOW_NAME_EN+",");
		columns.append("s."+ShowTable.COLUMN_SHOW_NAME_SI+",");
		columns.append("s."+ShowTable.COLUMN_SHOW_COVER_IMAGE+",");
		columns.append("s."+ShowTable.COLUMN_SHOW_CHANNEL_NAME_EN+",");
		columns.append("s."+ShowTable.COLUMN_SHOW_CHANNEL_NAME_SI+",");
		columns.append("e."+EpisodeTable.COLUMN_EPISODES_SHOW_ID+",");
		columns.append("e."+EpisodeTable.COLUMN_EPISODES_ID);

		String query3 = null;
		
		for(int i = 0; i < selectedIds.size(); i++){
			String episodeId = selectedIds.get(i);
			String showId = selectedShows.get(i);
			
			// Matches the episode numbered lastWatched + 1 in that show; if the numbering has a
			// gap and no such row exists, the show is left out of the result.
			query3 = " SELECT " + columns + " FROM " + EpisodeTable.TABLE_NAME + " e, " +
				ShowTable.TABLE_NAME + " s WHERE s."+ShowTable.COLUMN_SHOW_ID+"=e." 
				+EpisodeTable.COLUMN_EPISODES_SHOW_ID+" AND e."+EpisodeTable.COLUMN_EPISODES_TITLE+"="+
					episodeId+" AND e."+EpisodeTable.COLUMN_EPISODES_SHOW_ID+"="+showId;

			Cursor cursor3 = mDatabase.rawQuery(query3, null);
			
			if(cursor3.moveToNext()){
				Episode epi = new Episode();
				epi.setTitle				(cursor3.getString(0));
				epi.setVideo_link			(cursor3.getString(1));
				epi.setDate					(cursor3.getString(2));
				// The description column is not selected, so the field gets the text "null" rather
				// than being left unset.
				epi.setDescription			("null");
				epi.setShowNameEn			(cursor3.getString(3));
				epi.setShowNameSi			(cursor3.getString(4));
				epi.setImageLink			(cursor3.getString(5));
				epi.setChannelNameEn		(cursor3.getString(6));
				epi.setChannelNameSi		(cursor3.getString(7));
				epi.setProgram_id			(cursor3.getString(8));
				epi.setEpisode_id			(cursor3.getString(9));
				
				epi.setType					(FeedItem.ItemType.episode);
				
				result.add(epi);
			}

			cursor3.close();
		}
			
		cursor1.close();
		cursor2.close();
	
		return result;
	}

	// Get list of episodes for a given show
	public static ArrayList<FeedItem> getEpisodeListForShow(int showId){
		// Returns the show's episodes from the highest episode number down. An
		// IllegalStateException is printed, and the episodes read up to that point are returned.
		ArrayList<FeedItem> episodeList = new ArrayList<FeedItem>();

		try{
			Cursor cursor = mDatabase.query(EpisodeTable.TABLE_NAME , 
					new String[] {EpisodeTable.COLUMN_EPISODES_ID,
					EpisodeTable.COLUMN_EPISODES_SHOW_ID,EpisodeTable.COLUMN_EPISODES_DATE,
					EpisodeTable.COLUMN_EPISODES_TITLE,	EpisodeTable.COLUMN_EPISODES_VIDEO_LINK,
					EpisodeTable.COLUMN_EPISODES_DESCRIPTION, EpisodeTable.COLUMN_EPISODES_WATCHED }, 
					EpisodeTable.COLUMN_EPISODES_SHOW_ID +"=?",	new String[] { String.valueOf(showId) },
					null, null, EpisodeTable.COLUMN_EPISODES_TITLE+" DESC", null);	// newest to oldest sort order
			
			if (cursor != null) {
				while (cursor.moveToNext()) {					
					Episode episode = new Episode();
					episode.setEpisode_id(cursor.getString(0));
					episode.setProgram_id(cursor.getString(1));
					episode.setDate(cursor.getString(2));
					episode.setTitle(cursor.getString(3));
					episode.setVideo_link(cursor.getString(4));
					episode.setDescription(cursor.getString(5));
					// The schema keeps watched NOT NULL and limited to 0 or 1, so parseInt
					// receives "0" or "1".
					episode.setWatched(Integer.parseInt(cursor.getString(6)));
					
					episode.setType(FeedItem.ItemType.episode);

					episodeList.add(episode);
				}
			}
			cursor.close();

		}catch(IllegalStateException e){
			e.printStackTrace();
		}

		return episodeList;
	}

	/**
	 * Looks an episode up by show id and episode number, both passed as strings that SQLite
	 * compares numerically against the integer columns. Returns the first match's link, or an
	 * empty string when nothing matches.
	 */
	public static String getVideoLinkOfEpisode(String showId, String title){
		String videoLink = "";
		
		Cursor cursor = mDatabase.query(EpisodeTable.TABLE_NAME , 
				new String[] {EpisodeTable.COLUMN_EPISODES_VIDEO_LINK}, 
				EpisodeTable.COLUMN_EPISODES_SHOW_ID +"=? AND "+EpisodeTable.COLUMN_EPISODES_TITLE+"=?", 
				new String[] { showId, title }, null, null, null);
		
		if(cursor.moveToNext()){
			videoLink = cursor.getString(0);
		}
		
		cursor.close();
		return videoLink;
	}
	
	/**
	 * Returns the number of rows changed: 1 when the episode is stored, 0 when no row has that id,
	 * since id is the primary key.
	 */
	public static int markEpisodeAsWatched(int episodeId){
		
		ContentValues values = new ContentValues();
		
		values.put(EpisodeTable.COLUMN_EPISODES_WATCHED, 1);
		
		return mDatabase.update(EpisodeTable.TABLE_NAME, 
				values, EpisodeTable.COLUMN_EPISODES_ID +"="+ 	episodeId, null);
	}

	public static int markEpisodeAsUnwatched(int episodeId){
		
		ContentValues values = new ContentValues();
		
		values.put(EpisodeTable.COLUMN_EPISODES_WATCHED, 0);
		
		return mDatabase.update(EpisodeTable.TABLE_NAME, 
				values, EpisodeTable.COLUMN_EPISODES_ID +"="+ 	episodeId, null);
	}
	
	
}

/*
 * Holds the table and column names that DBHelper's CREATE statements and the DAO queries are built
 * from, with one nested class per table: categories, shows, episodes and popular images. Renaming
 * a constant here changes both the schema and the queries, but an existing database keeps its old
 * column names, because DBHelper's onUpgrade does nothing. Each nested class implements
 * BaseColumns, which also brings in the _ID and _COUNT constants, though the create statements
 * declare their own id columns.
 */
package lk.bhasha.rupa.db;

import android.provider.BaseColumns;

public final class DBContract {

	public DBContract(){}

	public static abstract class CategoryTable implements BaseColumns{

		public static final String TABLE_NAME 				= "categories";
		public static final String COLUMN_CATEGORY_ID	 	= "categoryId";
		public static final String COLUMN_CATEGORY_NAME_SI 	= "categoryNameSi";
		public static final String COLUMN_CATEGORY_NAME_EN 	= "categoryNameEn";
		public static final String COLUMN_CATEGORY_VIEWS 	= "views";

	}

	public static abstract class ShowTable implements BaseColumns{

		public static final String TABLE_NAME 					= "shows";
		/**
		 * Both shows and episodes name their key column "id", so queries that join the two tables
		 * must qualify it with an alias, as EpisodeDAO does with s. and e.
		 */
		public static final String COLUMN_SHOW_ID 				= "id";
		public static final String COLUMN_SHOW_NAME_EN 			= "nameEn";
		public static final String COLUMN_SHOW_NAME_SI 			= "nameSi";		
		public static final String COLUMN_SHOW_CATEGORY_ID    	= "categoryId";
		public static final String COLUMN_SHOW_CHANNEL_NAME_EN	= "cnameEn";
		public static final String COLUMN_SHOW_CHANNEL_NAME_SI	= "cnameSi";
		public static final String COLUMN_SHOW_SUBSCRIBED 		= "subscribed";
		public static final String COLUMN_SHOW_COVER_IMAGE 		= "coverImage";
		public static final String COLUMN_SHOW_TIMESTAMP 		= "timestamp";
		public static final String COLUMN_SHOW_VIEWS 			= "views";
		public static final String COLUMN_SHOW_DATE 			= "showDate";
		public static final String COLUMN_SHOW_SYNC_TIME 		= "synctime";

	}

	public static abstract class EpisodeTable implements BaseColumns{

		public static final String TABLE_NAME 					= "episodes";
		public static final String COLUMN_EPISODES_ID 			= "id";
		public static final String COLUMN_EPISODES_SHOW_ID 		= "showId";
		/**
		 * Despite its name, EpisodeDAO treats this column as a numeric episode number: it takes
		 * MAX of it, sorts on it and compares it with a computed number.
		 */
		public static final String COLUMN_EPISODES_TITLE 		= "title";
		public static final String COLUMN_EPISODES_DATE 		= "date";
		public static final String COLUMN_EPISODES_VIDEO_LINK 	= "videoLink";
		public static final String COLUMN_EPISODES_DESCRIPTION 	= "description";
		public static final String COLUMN_EPISODES_UPDATED		= "updated";
		public static final String COLUMN_EPISODES_WATCHED 		= "watched";
	}

	public static abstract class PopularImageTable implements BaseColumns{
		public static final String TABLE_NAME 				= "popular";
		public static final String COLUMN_IMAGE_ID 			= "imageId";
		public static final String COLUMN_IMAGE_LINK 		= "link";
		public static final String COLUMN_IMAGE_SHOW_ID 	= "showId";

	}



}

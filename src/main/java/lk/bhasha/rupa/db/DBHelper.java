/*
 * Defines the SQLite schema as CREATE TABLE strings assembled from DBContract names and small SQL
 * fragment constants. It hands these to SQLiteOpenHelper, which runs onCreate the first time the
 * database file is created. One helper instance is kept in a static field and returned by
 * getInstance. Shows refer to categories, and episodes refer to shows, through foreign keys.
 */
package lk.bhasha.rupa.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lk.bhasha.rupa.db.DBContract.CategoryTable;
import lk.bhasha.rupa.db.DBContract.EpisodeTable;
import lk.bhasha.rupa.db.DBContract.PopularImageTable;
import lk.bhasha.rupa.db.DBContract.ShowTable;

public class DBHelper extends SQLiteOpenHelper {

	public static DBHelper dbHelper = null;

	// Database Version
	private static final int DATABASE_VERSION = 15;
	
	// Database Name
	private static final String DATABASE_NAME = "programManager";

	// reserved sql words
	private static final String COMMA_SEP 		= ",";
	/**
	 * Each fragment carries its own leading space so that plain concatenation yields valid SQL;
	 * FOREIGN_KEY needs none because it always follows COMMA_SEP.
	 */
	private static final String PRIMARY_KEY 	= " PRIMARY KEY";
	private static final String FOREIGN_KEY 	= "FOREIGN KEY";
	/**
	 * The episodes title column is declared with this type, which lets EpisodeDAO's MAX(title) and
	 * title DESC order episodes as numbers.
	 */
	private static final String INTEGER_TYPE 	= " INTEGER";
	private static final String BOOLEAN_TYPE 	= " BOOLEAN";	
	private static final String TEXT_TYPE 		= " TEXT";
	/**
	 * The shows subscribed column has NOT NULL and a CHECK but no DEFAULT, so every insert into
	 * shows must give it 0 or 1.
	 */
	private static final String NOT_NULL 		= " NOT NULL ";
	/**
	 * As an example of the concatenation, the categories statement becomes CREATE TABLE
	 * categories(categoryId INTEGER PRIMARY KEY,categoryNameSi TEXT,categoryNameEn TEXT,views
	 * TEXT).
	 */
	private static final String DEFAULT 		= " DEFAULT ";
	private static final String EMPTY_STR 		= "''"; // TODO - this is not a sql reserved word

	// Create new category table sql statement
	private static final String CREATE_TABLE_CATEGORIES 
	= "CREATE TABLE " + CategoryTable.TABLE_NAME + "("		
	+ CategoryTable.COLUMN_CATEGORY_ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
	+ CategoryTable.COLUMN_CATEGORY_NAME_SI + TEXT_TYPE + COMMA_SEP				
	+ CategoryTable.COLUMN_CATEGORY_NAME_EN + TEXT_TYPE + COMMA_SEP	
	+ CategoryTable.COLUMN_CATEGORY_VIEWS + TEXT_TYPE	
	+ ")";

	// Create new shows table sql statement
	private static final String CREATE_TABLE_SHOWS 
	= "CREATE TABLE " + ShowTable.TABLE_NAME + "("
	+ ShowTable.COLUMN_SHOW_ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
	+ ShowTable.COLUMN_SHOW_NAME_EN + TEXT_TYPE + COMMA_SEP	
	+ ShowTable.COLUMN_SHOW_NAME_SI + TEXT_TYPE + COMMA_SEP
	+ ShowTable.COLUMN_SHOW_COVER_IMAGE + TEXT_TYPE + COMMA_SEP
	+ ShowTable.COLUMN_SHOW_CHANNEL_NAME_EN + TEXT_TYPE + COMMA_SEP
	+ ShowTable.COLUMN_SHOW_CHANNEL_NAME_SI + TEXT_TYPE + COMMA_SEP
	+ ShowTable.COLUMN_SHOW_CATEGORY_ID + INTEGER_TYPE + COMMA_SEP		
	+ ShowTable.COLUMN_SHOW_SUBSCRIBED + BOOLEAN_TYPE
	+ NOT_NULL + "CHECK (" + ShowTable.COLUMN_SHOW_SUBSCRIBED + " IN (0,1))" + COMMA_SEP		
	+ ShowTable.COLUMN_SHOW_VIEWS + INTEGER_TYPE + DEFAULT + 0 + COMMA_SEP
	+ ShowTable.COLUMN_SHOW_TIMESTAMP + TEXT_TYPE + COMMA_SEP
	+ ShowTable.COLUMN_SHOW_DATE + TEXT_TYPE + COMMA_SEP
	+ ShowTable.COLUMN_SHOW_SYNC_TIME + TEXT_TYPE
	+ NOT_NULL + DEFAULT + EMPTY_STR + COMMA_SEP	
	+ FOREIGN_KEY + "(" + ShowTable.COLUMN_SHOW_CATEGORY_ID + ") REFERENCES "
	+ CategoryTable.TABLE_NAME + "(" + CategoryTable.COLUMN_CATEGORY_ID + ")"	
	+ ")";

	// Create new episodes table sql statement
	private static final String CREATE_TABLE_EPISODES 
	= "CREATE TABLE " + EpisodeTable.TABLE_NAME + "("
	+ EpisodeTable.COLUMN_EPISODES_ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
	+ EpisodeTable.COLUMN_EPISODES_SHOW_ID + INTEGER_TYPE	+ COMMA_SEP
	+ EpisodeTable.COLUMN_EPISODES_TITLE + INTEGER_TYPE + COMMA_SEP	
	+ EpisodeTable.COLUMN_EPISODES_DATE + TEXT_TYPE + COMMA_SEP
	+ EpisodeTable.COLUMN_EPISODES_VIDEO_LINK + TEXT_TYPE + COMMA_SEP
	+ EpisodeTable.COLUMN_EPISODES_DESCRIPTION + TEXT_TYPE + COMMA_SEP
	+ EpisodeTable.COLUMN_EPISODES_UPDATED + TEXT_TYPE + COMMA_SEP
	+ EpisodeTable.COLUMN_EPISODES_WATCHED + BOOLEAN_TYPE 
	+ NOT_NULL + "CHECK (" + EpisodeTable.COLUMN_EPISODES_WATCHED + " IN (0,1))" 
	+ DEFAULT + 0 
	+ COMMA_SEP
	+ FOREIGN_KEY + "(" + EpisodeTable.COLUMN_EPISODES_SHOW_ID  + ") REF"
	+ "ERENCES " + ShowTable.TABLE_NAME  + "("	+ ShowTable.COLUMN_SHOW_ID + ")"
	+ ")";
	
	// Create new popular images table sql statement
	private static final String CREATE_TABLE_POPULAR_IMAGES 
	= "CREATE TABLE " + PopularImageTable.TABLE_NAME + "("
	+ PopularImageTable.COLUMN_IMAGE_ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
	+ PopularImageTable.COLUMN_IMAGE_SHOW_ID + INTEGER_TYPE + COMMA_SEP
	+ PopularImageTable.COLUMN_IMAGE_LINK + TEXT_TYPE	
	+ ")";
	
	private DBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the helper on the first call and returns the same one afterwards; the Context from
	 * that first call is kept, and later ctx arguments are ignored.
	 */
	public static DBHelper getInstance(Context ctx){
		if(dbHelper == null ){
			dbHelper = new DBHelper(ctx);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
		// Tables are created parent first: categories, then shows that refer to categories, then
		// episodes that refer to shows, then popular images, which has no foreign key.
		db.execSQL(CREATE_TABLE_CATEGORIES);
		db.execSQL(CREATE_TABLE_SHOWS);
		db.execSQL(CREATE_TABLE_EPISODES);
		db.execSQL(CREATE_TABLE_POPULAR_IMAGES);
	}

	/**
	 * With an empty body, a database stored at a lower version is moved to DATABASE_VERSION
	 * without any table changes. Edits to the CREATE strings therefore reach only newly created
	 * databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}

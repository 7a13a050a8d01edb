package lk.bhasha.rupa.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the DAOs. One shared database connection is opened on the first openDatabase call and
 * closed on the matching last closeDatabase call, so AsyncTasks and the UI thread can use the DAOs
 * at the same time without closing the database under each other.
 */
public class DBManager {

	private static DBManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;
	protected static SQLiteDatabase mDatabase;
	// number of openDatabase calls not yet matched by closeDatabase
	private static int mOpenCounter = 0;

	protected DBManager(){}

	/**
	 * The helper from the first call is kept; later calls return the same manager.
	 */
	public static synchronized DBManager initializeInstance(SQLiteOpenHelper helper){
		if(instance == null){
			instance = new DBManager();
			mDatabaseHelper = helper;
		}
		return instance;
	}

	public void openDatabase(){
		synchronized (DBManager.class) {
			mOpenCounter++;
			if(mOpenCounter == 1){
				// first user opens the writable database
				mDatabase = mDatabaseHelper.getWritableDatabase();
			}
		}
	}

	public void closeDatabase(){
		synchronized (DBManager.class) {
			mOpenCounter--;
			if(mOpenCounter == 0){
				// last user closes it
				mDatabase.close();
			}
		}
	}
}

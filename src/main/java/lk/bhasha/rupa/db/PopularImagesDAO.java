/*
 * Keeps a list of show cover images in the popular table. saveImagesToDB appends rows,
 * getPopularImages reads them back as Show objects carrying only the link and show id, and
 * deleteAllPopularImages empties the table.
 */
package lk.bhasha.rupa.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import lk.bhasha.rupa.db.DBContract.PopularImageTable;
import lk.bhasha.rupa.models.Show;

public class PopularImagesDAO extends DBManager{

	public static void saveImagesToDB(ArrayList<Show> arr){		
		
		// No imageId is put, so the INTEGER PRIMARY KEY column is filled automatically. Nothing
		// checks for duplicates, so saving the same list twice stores each image twice.
		for(Show s: arr){			
			ContentValues cv = new ContentValues();			
			cv.put(PopularImageTable.COLUMN_IMAGE_SHOW_ID, s.getProgram_id());			
			cv.put(PopularImageTable.COLUMN_IMAGE_LINK, s.getCover_image());			
			mDatabase.insert(PopularImageTable.TABLE_NAME, null, cv);
		}	
	}
	
	public static ArrayList<Show> getPopularImages(){
		
		ArrayList<Show> showList = new ArrayList<Show>();
		
		String query = "SELECT "+PopularImageTable.COLUMN_IMAGE_LINK +"," + 
				PopularImageTable.COLUMN_IMAGE_SHOW_ID + " FROM " + PopularImageTable.TABLE_NAME;
		
		Cursor cursor = mDatabase.rawQuery(query, null);
		
		while(cursor.moveToNext()){
			Show show = new Show();
			show.setCover_image(cursor.getString(0));
			show.setProgram_id(cursor.getString(1));
			
			showList.add(show);
		}
		
		cursor.close();
		
		return showList;
	}
	
	public static void deleteAllPopularImages(){
		String query = "DELETE FROM " + PopularImageTable.TABLE_NAME;
		mDatabase.execSQL(query);		
	}
}

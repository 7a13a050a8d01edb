/*
 * Reads and writes the categories table through the static mDatabase handle inherited from
 * DBManager, so every method is static and all of them share that handle, which must be set before
 * any call. addCategories inserts a category or overwrites the stored one with the same id. The
 * readers return full Category objects, name maps, ids or a row count. Each method opens its own
 * cursor and closes it before returning normally.
 */
package lk.bhasha.rupa.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import lk.bhasha.rupa.db.DBContract.CategoryTable;
import lk.bhasha.rupa.models.Category;

public class CategoryDAO extends DBManager{

	public CategoryDAO(){}

	/**
	 * True when the categories table has at least one row; only the first row is checked.
	 */
	public static boolean isDataAvailable(){
		boolean result = false;

		String selectQuery = "SELECT * FROM "+ CategoryTable.TABLE_NAME;
		Cursor cursor = mDatabase.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {	// table is not empty
			result = true;
		} 
		cursor.close();		
		return result; 	
	}

	// Adding a category record
	public static void addCategories(Category category) {	

		ContentValues values = new ContentValues();

		// The id is looked up first, so calling this again with a stored id refreshes the names
		// and views instead of adding a second row.
		String select_sql = "SELECT * FROM "+ CategoryTable.TABLE_NAME +" WHERE "+ 
				CategoryTable.COLUMN_CATEGORY_ID +"=?";

		Cursor cursor = mDatabase.rawQuery(select_sql, new String[]{ category.getCategoryId() });

		if (!cursor.moveToFirst()) {	// record does't exist
			// A non-numeric id makes Integer.parseInt throw NumberFormatException before anything
			// is written.
			values.put(CategoryTable.COLUMN_CATEGORY_ID, Integer.parseInt(category.getCategoryId()));
			values.put(CategoryTable.COLUMN_CATEGORY_NAME_SI, category.getCategoryNameSi());	// Category Name Sinhala
			values.put(CategoryTable.COLUMN_CATEGORY_NAME_EN, category.getCategoryNameEn());	// Category Name English
			values.put(CategoryTable.COLUMN_CATEGORY_VIEWS, category.getCategoryViews());		// Number of views to the category

			// Inserting Row
			mDatabase.insert(CategoryTable.TABLE_NAME, null, values);
		}else{ // record already exists
			ContentValues cv = new ContentValues();
			cv.put(CategoryTable.COLUMN_CATEGORY_NAME_SI, category.getCategoryNameSi());	// Category Name Sinhala
			cv.put(CategoryTable.COLUMN_CATEGORY_NAME_EN, category.getCategoryNameEn());	// Category Name English
			cv.put(CategoryTable.COLUMN_CATEGORY_VIEWS, 	category.getCategoryViews());	// Number of views to the category
			
			// cv leaves out the id column, so only the names and views change; for id "7" the
			// where clause reads categoryId=7.
			mDatabase.update(CategoryTable.TABLE_NAME,cv, CategoryTable.COLUMN_CATEGORY_ID +"="+ 
					Integer.parseInt(category.getCategoryId()), null);
		}

		cursor.close();		
	}

	// Getting full category list
	public static ArrayList<Category> getCategoryList() {

		ArrayList<Category> categoryList = new ArrayList<Category>();

		String selectQuery = "SELECT  * FROM " + CategoryTable.TABLE_NAME;
		Cursor cursor = mDatabase.rawQuery(selectQuery, null);

		// fetching values of all columns of the category table
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Category category = new Category();
				// Columns are read by position, matching the order in DBHelper's
				// CREATE_TABLE_CATEGORIES: id, Sinhala name, English name, views. Reordering that
				// statement shifts these values into the wrong fields.
				category.setCategoryId(cursor.getString(0));
				category.setCategoryNameSi(cursor.getString(1));
				category.setCategoryNameEn(cursor.getString(2));
				category.setCategoryViews(cursor.getString(3));
				categoryList.add(category);
			}
		}
		cursor.close();
		return categoryList;

	}

	// Return the number of categories
	public static int getNoOfCategories(){
		int noOfCategories = 0;
		String countQuery = "SELECT * FROM " + CategoryTable.TABLE_NAME;
		Cursor cursor = mDatabase.rawQuery(countQuery, null);

		// getCount returns the total row count; on an empty table moveToNext fails and the result
		// stays 0.
		if(cursor.moveToNext()){
			noOfCategories = cursor.getCount();
		}

		cursor.close();
		return noOfCategories;		 		
	}

	/**
	 * Each map has the keys "tab_title_en" and "tab_title_si"; without ORDER BY, the list follows
	 * whatever row order SQLite returns.
	 */
	public static ArrayList<HashMap<String, String>> getCategoryNames(){
		ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> category = null; 
		String [] PROJECTION = {CategoryTable.COLUMN_CATEGORY_NAME_EN,CategoryTable.COLUMN_CATEGORY_NAME_SI};
		Cursor cursor = mDatabase.query(	CategoryTable.TABLE_NAME, PROJECTION, null, null, null, null, null);
		while(cursor.moveToNext()){
			category = new HashMap<String, String>();
			category.put("tab_title_en", cursor.getString(cursor.getColumnIndex(CategoryTable.COLUMN_CATEGORY_NAME_EN)));
			category.put("tab_title_si", cursor.getString(cursor.getColumnIndex(CategoryTable.COLUMN_CATEGORY_NAME_SI)));
			categoryList.add(category);
		}		
		cursor.close();		
		return categoryList;		
	}

	public static ArrayList<String> getCategoryIds(){
		ArrayList<String> ids = new ArrayList<String>();
		String [] PROJECTION = {CategoryTable.COLUMN_CATEGORY_ID};

		Cursor cursor = mDatabase.query(CategoryTable.TABLE_NAME, PROJECTION, 
				null, null, null, null, null);

		while(cursor.moveToNext()){			
			String id = cursor.getString(cursor.getColumnIndex(
					CategoryTable.COLUMN_CATEGORY_ID));
			ids.add(id);
		}
		cursor.close();
		return ids;	
	}

	/**
	 * Never returns null: when no row has this id, the new Category comes back with none of its
	 * setters called.
	 */
	public static Category getCategoryById(String id){

		Category category = new Category();
		String SELECTION = CategoryTable.COLUMN_CATEGORY_ID + "=?";
		String [] SELECTION_ARGS = { id};

		Cursor cursor = mDatabase.query(CategoryTable.TABLE_NAME, 
				null, SELECTION, SELECTION_ARGS, null, null, null);

		if(cursor.moveToFirst()){			
			category.setCategoryId(	cursor.getString(cursor.getColumnIndex(CategoryTable.COLUMN_CATEGORY_ID)));
			category.setCategoryNameEn(cursor.getString(cursor.getColumnIndex(CategoryTable.COLUMN_CATEGORY_NAME_EN)));
			category.setCategoryNameSi(cursor.getString(cursor.getColumnIndex(CategoryTable.COLUMN_CATEGORY_NAME_SI)));
			category.setCategoryViews(cursor.getString(cursor.getColumnIndex(CategoryTable.COLUMN_CATEGORY_VIEWS)));
		}
		cursor.close();
		return category;	

	}
}

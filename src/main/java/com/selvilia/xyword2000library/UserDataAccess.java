/*
 * Keeps a learner's progress and personal data in an SQLite file under the directory in
 * XYWordUtilities.m_sUserDBPath. The data covers which word numbers are known or not known in each
 * subgroup, per-subgroup counters, named bookmark lists that each live in their own table,
 * reminders, the last viewed word index, a user dictionary and per-word notes. Every public method
 * opens the file into the shared db field, runs its statements and closes it in a finally block,
 * so no connection lives between calls. Know-status changes delete a word number from one of
 * KnowWord and DontKnowWord before inserting it into the other. Results come back through
 * caller-supplied lists or data objects plus an int code, where 0 usually means success and -1
 * means nothing found.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.data.BookmarkItem;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.LookupHistoryData;
import com.selvilia.xyword2000library.data.MemorizeWordData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.ReminderData;
import com.selvilia.xyword2000library.data.ReminderSettingData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.SubGroupMemorizeStatusData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDataPositionInSubgroup;
import com.selvilia.xyword2000library.data.WordUpdateData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDataAccess {

	/**
	 * Connection shared by all methods; each method reassigns it with openDatabase and closes it
	 * in its finally block, so it is only meaningful during a single call.
	 */
	SQLiteDatabase db;

	Context mycontext;

	/**
	 * Full path of the SQLite file, fixed at construction and reopened by every method.
	 */
	String db_path;

	public UserDataAccess(Context c) {
		mycontext = c;
		// Default constructor always uses the file userdata.db in the user database directory.
		db_path = XYWordUtilities.m_sUserDBPath + "/userdata.db";
	}

	public UserDataAccess(Context c, String sDBName) {
		// Same directory as the default constructor, but with a caller-chosen file name, so one
		// class can serve several user database files.
		db_path = XYWordUtilities.m_sUserDBPath + "/" + sDBName;
	}

	/**
	 * Replaces the contents of data with one entry per SubGroupMemorizeStatus row, in ascending
	 * SUBGROUP order, holding the stored KNOW and DONTKNOW counters rather than counts recomputed
	 * from the word tables.
	 */
	public void readSubGroupMemorizeStatus(List<SubGroupMemorizeStatusData> data) {
		data.clear();

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			String sql = "select SUBGROUP, KNOW, DONTKNOW from SubGroupMemorizeStatus order by SUBGROUP";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				SubGroupMemorizeStatusData d = new SubGroupMemorizeStatusData();
				d.set_iSubGroup(cursor.getInt(0));
				d.set_iKnowCount(cursor.getInt(1));
				d.set_iDontKnowCount(cursor.getInt(2));
				data.add(d);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Looks up a bookmark by name and copies its NAME and TABLENAME into data. If no row matches,
	 * it falls back to the row with rowid 1, so a caller asking for a deleted bookmark still gets
	 * the first bookmark. It returns 0 when either lookup finds a row and -1 otherwise, and data
	 * is written only on 0.
	 */
	@SuppressLint("DefaultLocale")
	public int getBookmarkTableName(String name, BookmarkData data) {
		int iFound = -1;
		String table = "";
		String sql = "SELECT NAME, TABLENAME FROM Bookmarks where NAME = ?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql,
					new String[] { String.valueOf(name) });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				name = cursor.getString(0);
				table = cursor.getString(1);
				iFound = 0;
			}

			cursor.close();

			// Fallback lookup, done only when the name matched nothing.
			if (iFound == -1) {
				sql = "SELECT NAME, TABLENAME FROM Bookmarks where rowid = 1";
				cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					name = cursor.getString(0);
					table = cursor.getString(1);
					iFound = 0;
				}

				cursor.close();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}

		if (iFound == 0) {
			data.set_sName(name);
			data.set_sTable(table);
		}

		return iFound;
	}

	/**
	 * Fills numbers with the word numbers of one subgroup in ascending order, read from KnowWord
	 * when iStatus is nonzero and from DontKnowWord when it is 0. The returned count equals the
	 * number of entries added.
	 */
	@SuppressLint("DefaultLocale")
	public int readWordsFromMemorizeTable(int iSubGroup, int iStatus,
			List<Integer> numbers) {
		numbers.clear();

		int count = 0;

		String sql = "";
		if (iStatus != 0) {
			sql = String
					.format("SELECT WORD_NUMBER FROM KnowWord where SUBGROUP = %d order by WORD_NUMBER",
							iSubGroup);
		} else {
			sql = String
					.format("SELECT WORD_NUMBER FROM DontKnowWord where SUBGROUP = %d order by WORD_NUMBER",
							iSubGroup);
		}

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				count++;

				numbers.add(cursor.getInt(0));

				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * Keeps only those input word numbers that appear in the table chosen by iStatus (nonzero for
	 * KnowWord, 0 for DontKnowWord) and records the subgroup each was found in. Output order
	 * follows input order, and numbers with no row are dropped. It always returns 0, so callers
	 * must check output.size().
	 */
	@SuppressLint("DefaultLocale")
	public int filterWordsWithMemorizeStatus(List<Integer> input, int iStatus,
			List<MemorizeWordData> output) {
		output.clear();

		String sql = "";
		if (iStatus != 0) {
			sql = "SELECT SUBGROUP, WORD_NUMBER FROM KnowWord where WORD_NUMBER = ?";
		} else {
			sql = "SELECT SUBGROUP, WORD_NUMBER FROM DontKnowWord where WORD_NUMBER = ?";
		}

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			for (int i = 0; i < input.size(); i++) {
				int iNumber = input.get(i);
				// One query per input number; if a number has several rows, only the first row's
				// subgroup is used.
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.format("%d", iNumber) });
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					MemorizeWordData d = new MemorizeWordData();
					int iSubGroup = cursor.getInt(0);
					d.set_iSubGroup(iSubGroup);
					d.set_iWordNumber(iNumber);

					output.add(d);
				}
				cursor.close();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return 0;
	}

	/**
	 * Inserts every word into MemorizeWord with KNOW set to 0 inside one transaction, so the rows
	 * are committed together. The subgroup and word number come from each WordData, and the word
	 * text is bound as a parameter. It returns the number of rows inserted.
	 */
	@SuppressLint("DefaultLocale")
	public int addWordsToMemorizeTable(int iSubGroup, List<WordData> words) {
		int count = 0;

		String sql = "";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			db.beginTransaction();

			for (int i = 0; i < words.size(); i++) {
				WordData data = words.get(i);

				sql = String
						.format("INSERT INTO MemorizeWord (SUBGROUP, WORD_NUMBER, WORD, KNOW) VALUES"
								+ " (%d,%d,?,0)", data.get_iSubGroup(),
								data.get_iWordNumber());
				db.execSQL(sql, new Object[] { data.get_sWord() });

				count++;
			}

			// Marks the transaction as successful before ending it; without this, endTransaction
			// would roll back every insert.
			db.setTransactionSuccessful();

			db.endTransaction();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return count;
	}

	/**
	 * Moves every known word back to not known and rewrites the subgroup counters to match. The
	 * work runs in four steps, each opening and closing the database itself: collect the KnowWord
	 * pairs, delete them from KnowWord, insert them into DontKnowWord, then set KNOW to 0 and
	 * DONTKNOW to KNOW plus DONTKNOW in every subgroup that had known words. When KnowWord is
	 * empty, nothing is changed.
	 */
	@SuppressLint("DefaultLocale")
	public void resetAllMemorizedWords() {
		List<String> list = new ArrayList<String>();
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			String sql = "SELECT SUBGROUP, WORD_NUMBER from KnowWord";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				int sg = cursor.getInt(0);
				int wn = cursor.getInt(1);
				// Each pair is stored as the text "subgroup,word", for example "5,120", so that it
				// can later be placed directly into an INSERT VALUES list.
				list.add(String.valueOf(sg) + "," + String.valueOf(wn));
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		if(list.size() > 0){
			try{
				db = SQLiteDatabase.openDatabase(db_path, null,
						SQLiteDatabase.OPEN_READWRITE);
				// Rows whose WORD_NUMBER is -1 stay in KnowWord; every other row was collected
				// above and is moved below.
				String sql = "delete from KnowWord WHERE WORD_NUMBER <> -1";
				db.execSQL(sql);				
			} finally {
				if (db != null) {
					db.close();
				}
			}
			
			try {
				db = SQLiteDatabase.openDatabase(db_path, null,
						SQLiteDatabase.OPEN_READWRITE);
				db.beginTransaction();
				for (int i = 0; i < list.size(); i++) {
					// The stored "sg,wn" text becomes the values list, so "5,120" produces VALUES
					// (5,120).
					String sql = String
							.format("INSERT INTO DontKnowWord (SUBGROUP, WORD_NUMBER) VALUES (%s)",
									list.get(i));
					db.execSQL(sql);
				}

				db.setTransactionSuccessful();

				db.endTransaction();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			
			// The list is reused to collect the counters of subgroups that still show known words.
			list.clear();
			
			try {
				db = SQLiteDatabase.openDatabase(db_path, null,
						SQLiteDatabase.OPEN_READONLY);

				String sql = "SELECT SUBGROUP, KNOW, DONTKNOW from SubGroupMemorizeStatus where KNOW > 0";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					int sg = cursor.getInt(0);
					int k = cursor.getInt(1);
					int d = cursor.getInt(2);					
					// Counters are stored joined by ';' (for example "3;4;6") and split again
					// below, because the list can only hold strings.
					list.add(String.valueOf(sg) + ";" + String.valueOf(k) + ";" + String.valueOf(d));
					cursor.moveToNext();
				}
				cursor.close();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			
			if(list.size() > 0){
				try {
					db = SQLiteDatabase.openDatabase(db_path, null,
							SQLiteDatabase.OPEN_READWRITE);
					db.beginTransaction();
					for (int i = 0; i < list.size(); i++) {
						String[] arryItem = list.get(i).split(";");
						int sg = Integer.parseInt(arryItem[0]);
						int k = Integer.parseInt(arryItem[1]);
						int d = Integer.parseInt(arryItem[2]);
						
						// All known words in a subgroup now count as not known, so a subgroup
						// stored as KNOW 4 and DONTKNOW 6 becomes KNOW 0 and DONTKNOW 10.
						String sql = String
								.format("UPDATE SubGroupMemorizeStatus SET KNOW= 0, DONTKNOW = %d WHERE SUBGROUP = %d",
										k+d, sg);
						db.execSQL(sql);
					}

					db.setTransactionSuccessful();

					db.endTransaction();
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
			
		}
	}
	
	/**
	 * Moves each listed word into KnowWord when iKnowStatus is 1, and into DontKnowWord for any
	 * other value, within one transaction. sWordNumbers holds ';'-separated entries of the form
	 * "number" or "number^subgroup", and an entry without a subgroup uses iSubGroup. For example,
	 * "120^4;121" with iSubGroup 2 files 120 under subgroup 4 and 121 under subgroup 2. An empty
	 * string returns 0. Otherwise count starts at -1 and grows by one per entry, so two entries
	 * return 1.
	 */
	@SuppressLint("DefaultLocale")
	public int updateKnowStatusOfMemorizeWord(int iSubGroup, String sWordNumbers,
			int iKnowStatus) {
		int count = -1;

		if (sWordNumbers.length() <= 0) {
			return 0;
		}

		String[] words = sWordNumbers.split(";");
		if (words.length > 0) {
			try {

				db = SQLiteDatabase.openDatabase(db_path, null,
						SQLiteDatabase.OPEN_READWRITE);

				db.beginTransaction();

				for (int i = 0; i < words.length; i++) {
					String sWordRow = words[i];

					int iSubRow = iSubGroup;

					String[] wrow = OtekLib.OtekStringSplit(sWordRow, "^");
					// Integer.parseInt throws NumberFormatException on a non-numeric entry. That
					// skips setTransactionSuccessful, and none of the changes are committed.
					int iWordNumber = Integer.parseInt(wrow[0]);
					if (wrow.length > 1) {
						iSubRow = Integer.parseInt(wrow[1]);
					}

					if (iKnowStatus == 1) {
						// Deleting from the opposite table first leaves the word in only the table
						// matching its new status.
						String sql = String
								.format("delete from DontKnowWord WHERE WORD_NUMBER=%d",
										iWordNumber);
						db.execSQL(sql);

						sql = String
								.format("INSERT INTO KnowWord (SUBGROUP, WORD_NUMBER) VALUES"
										+ " (%d,%d)", iSubRow, iWordNumber);
						db.execSQL(sql);
					} else {
						String sql = String
								.format("delete from KnowWord WHERE WORD_NUMBER=%d",
										iWordNumber);
						db.execSQL(sql);

						sql = String
								.format("INSERT INTO DontKnowWord (SUBGROUP, WORD_NUMBER) VALUES"
										+ " (%d,%d)", iSubRow, iWordNumber);
						db.execSQL(sql);
					}

					count++;
				}

				db.setTransactionSuccessful();

				db.endTransaction();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return count;
	}

	/**
	 * Creates a new bookmark list. Each bookmark has its own table named "Table" followed by the
	 * current time as year_month_day_hour_minute_second, and a row in Bookmarks maps the
	 * user-visible name to that table. Two bookmarks created within the same second get the same
	 * table name; because of IF NOT EXISTS, the second CREATE is a no-op and both Bookmarks rows
	 * point at one table. It always returns 0.
	 */
	public int addBookmark(String name) {
		String sql = "";

		CharSequence cs = DateFormat.format("yyyy_MM_dd_HH_mm_ss",
				new java.util.Date());
		String table = "Table" + cs;

		// create table
		sql = "CREATE TABLE IF NOT EXISTS "
				+ table
				+ "(\"WORD\" NVARCHAR2(50),\"TRANSLATION\" NVARCHAR2(100),\"CREATE_TIME\" NVARCHAR2(50) DEFAULT (('')) ,\"SOURCE\" INTEGER DEFAULT (0), \"WORD_NUMBER\" INTEGER DEFAULT (0) )";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			db.execSQL(sql);

			// insert into Bookmark
			sql = "INSERT INTO Bookmarks (NAME, TABLENAME) VALUES (?,?)";
			db.execSQL(sql, new Object[] { name, table });
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return 0;
	}

	/**
	 * Removes the Bookmarks row for name and then drops the list's table. tableName is placed
	 * directly into the SQL text, so it must be a name produced by addBookmark. It always returns
	 * 0.
	 */
	public int deleteBookmark(String name, String tableName) {
		String sql = "DROP TABLE IF EXISTS " + tableName;
		String sqld = "delete from Bookmarks where NAME=?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			db.execSQL(sqld, new Object[] { name });
			db.execSQL(sql);

		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	/**
	 * Replaces bookmarks with every Bookmarks row. It returns 0 when at least one row exists and
	 * -1 when the table is empty.
	 */
	public int readBookmarks(List<BookmarkData> bookmarks) {
		int result = -1;
		bookmarks.clear();

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			String sql = "SELECT NAME, TABLENAME FROM Bookmarks";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				result = 0;

				String name = cursor.getString(0);
				String table = cursor.getString(1);

				BookmarkData data = new BookmarkData();
				data.set_sName(name);
				data.set_sTable(table);
				bookmarks.add(data);

				cursor.moveToNext();
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Same lookup as getBookmarkTableName: it tries the name first, then the row with rowid 1,
	 * fills item only when a row is found, and returns 0 for found or -1 otherwise.
	 */
	public int readBookmarks(String name, BookmarkData item) {
		int result = -1;

		String sql = "SELECT NAME, TABLENAME FROM Bookmarks where NAME = ?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);
			String bookmarkName = "";
			String bookmarkTable = "";
			Cursor cursor = db.rawQuery(sql,
					new String[] { String.valueOf(name) });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				result = 0;
				bookmarkName = cursor.getString(0);
				bookmarkTable = cursor.getString(1);
			}

			cursor.close();

			if (result == -1) {
				sql = "SELECT NAME, TABLENAME FROM Bookmarks where rowid = 1";
				cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					result = 0;
					bookmarkName = cursor.getString(0);
					bookmarkTable = cursor.getString(1);
				}

				cursor.close();
			}

			if (result == 0) {
				item.set_sName(bookmarkName);
				item.set_sTable(bookmarkTable);
			}

		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Adds one word to a bookmark table with SOURCE 0. Word and translation are bound as
	 * parameters, while the table name, time and word number are written into the SQL text. A word
	 * already in the table is not checked for, so calling this twice adds two rows. It always
	 * returns 0.
	 */
	public int addItemToBookmark(String sBookmarkTable, String sWord,
			String sTranslation, int iWordNumber) {
		String sql = "";

		// The zero-padded year/month/day hour:minute:second format sorts correctly as text, which
		// is what the CREATE_TIME desc ordering in the readers relies on to list the newest items
		// first.
		CharSequence cs = DateFormat.format("yyyy/MM/dd HH:mm:ss",
				new java.util.Date());

		sql = "INSERT INTO " + sBookmarkTable
				+ " (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER, SOURCE) VALUES (?,?,'"
				+ cs + "',"
				+ String.valueOf(iWordNumber) + ",0)";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			db.execSQL(sql, new Object[] { sWord, sTranslation });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	/**
	 * Deletes the rows that match both the word text and the word number, so an entry with the
	 * same number but different text is kept. It always returns 0.
	 */
	public int removeItemFromBookmark(String sBookmarkTable, String sWord,
			int iWordNumber) {
		String sql = "";
		sql = "delete from " + sBookmarkTable
				+ " WHERE WORD = ? and WORD_NUMBER =" + String.valueOf(iWordNumber);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			db.execSQL(sql, new Object[] { sWord });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	/**
	 * Empties a bookmark table but keeps the table and its Bookmarks entry, unlike deleteBookmark.
	 * It always returns 0.
	 */
	public int removeAllItemsFromBookmark(String sBookmarkTable) {
		String sql = "";
		sql = "delete from " + sBookmarkTable;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			db.execSQL(sql);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	/**
	 * Returns how many rows in the bookmark table match both word and number. Because count()
	 * always yields one row, the result is 0 when the word is absent, not -1.
	 */
	public int ifItemInBookmark(String sBookmarkTable, String sWord,
			int iWordNumber) {
		int result = -1;

		String sql = "";
		sql = "select count(WORD) from " + sBookmarkTable
				+ " WHERE WORD =  ? and WORD_NUMBER ="
				+ String.valueOf(iWordNumber);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, new String[] { sWord });
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				result = cursor.getInt(0);
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Upserts by word number only. If any row has iWordNumber, only its CREATE_TIME is refreshed,
	 * moving it to the top of the newest-first lists, and the stored word and translation stay as
	 * they were. Otherwise a new row is inserted, and SOURCE takes its table default of 0. The
	 * existence check and the write use two separate connections. It always returns 0.
	 */
	public int updateBookmarkItem(String sBookmarkTable, String sWord,
			String sTranslation, int iWordNumber) {
		int iExist = 0;

		String sql = "";
		sql = "select WORD from " + sBookmarkTable + " WHERE WORD_NUMBER ="
				+ String.valueOf(iWordNumber);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				iExist = 1;
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		CharSequence cs = DateFormat.format("yyyy/MM/dd HH:mm:ss",
				new java.util.Date());

		if (iExist != 0) {
			sql = "update " + sBookmarkTable + " set CREATE_TIME = '" + cs
					+ "'" + " WHERE WORD_NUMBER =" + String.valueOf(iWordNumber);
			try {
				db = SQLiteDatabase.openDatabase(db_path, null,
						SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(sql);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		} else {

			sql = "INSERT INTO " + sBookmarkTable
					+ " (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER) VALUES (?,?,'"
					+ cs + "',"
					+ String.valueOf(iWordNumber) + ")";
			try {
				db = SQLiteDatabase.openDatabase(db_path, null,
						SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(sql, new Object[] { sWord, sTranslation });
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return 0;
	}

	/**
	 * Reads every item of a bookmark table, newest first, left-joined to KnowWord on word number.
	 * A non-null KnowWord.SUBGROUP means the word is currently known, so iMemorizeStatus is 1, and
	 * the joined subgroup is copied alongside. Returns the number of items read.
	 */
	@SuppressLint("DefaultLocale")
	public int readBookmarkItems(String sTable, List<BookmarkItem> items) {
		int count = 0;

		items.clear();

		String sql = String
				.format("SELECT WORD,TRANSLATION,CREATE_TIME,KnowWord.SUBGROUP, %s.WORD_NUMBER FROM %s left join KnowWord on %s.WORD_NUMBER=KnowWord.WORD_NUMBER order by CREATE_TIME desc",
						sTable, sTable, sTable);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				count++;
				String s1 = cursor.getString(0);
				String s2 = cursor.getString(1);
				String s3 = cursor.getString(2);
				int iMemorized = 0;
				if (!cursor.isNull(3)) {
					iMemorized = 1;
				}
				int iWordNumber = cursor.getInt(4);
				BookmarkItem item = new BookmarkItem();
				item.sWord = s1;
				item.sTranslation = s2;
				item.sCreateTime = s3;
				item.iMemorizeStatus = iMemorized;
				item.iWordNumber = iWordNumber;
				item.iSubGroup = cursor.getInt(3);
				items.add(item);
				cursor.moveToNext();
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * Reads word, translation and number from a bookmark table, newest first, into words,
	 * replacing its contents, and returns how many were read.
	 */
	@SuppressLint("DefaultLocale")
	public int readBookmarkItems2(String sTable,
			List<LookupHistoryData> words, int iSource) {
		int count = 0;

		words.clear();

		String sql = String
				.format("SELECT WORD, TRANSLATION, WORD_NUMBER FROM %s order by CREATE_TIME desc",
						sTable);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				count++;
				String s1 = cursor.getString(0);
				String s2 = cursor.getString(1);

				int id = cursor.getInt(2);
				LookupHistoryData item = new LookupHistoryData();

				item.set_sWord(s1);
				item.set_sTranslation(s2);
				item.set_iWordNumber(id);
				words.add(item);
				cursor.moveToNext();
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return count;
	}
	
	/**
	 * Fills three parallel lists, where index i in ids, flags and subGroups describes the same
	 * bookmark row. The left join to KnowWord sets flag 1 and the known subgroup when the word is
	 * known; otherwise both the flag and the subgroup are 0. Returns the row count.
	 */
	@SuppressLint("DefaultLocale")
	public int readBookmarkWords(String sBookmarkTable, List<Integer> ids,
			List<Integer> flags, List<Integer> subGroups) {
		int count = 0;

		ids.clear();
		flags.clear();
		subGroups.clear();

		String sql = String
				.format("SELECT %s.WORD_NUMBER, KnowWord.SUBGROUP FROM %s left join KnowWord on %s.WORD_NUMBER=KnowWord.WORD_NUMBER",
						sBookmarkTable, sBookmarkTable, sBookmarkTable);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				count++;

				int id = cursor.getInt(0);
				int subGrp = 0;
				int memoStatus = 0;
				if (!cursor.isNull(1)) {
					memoStatus = 1;
					subGrp = cursor.getInt(1);
				}

				ids.add(id);
				flags.add(memoStatus);
				subGroups.add(subGrp);

				cursor.moveToNext();
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * Replaces reminders with the reminders stored for id, ordered by REMINDTIME as text. result
	 * starts at -1 and grows by one per row, so it is the row count minus one: 3 reminders return
	 * 2, and none return -1.
	 */
	public int getRemindersByID(String id, List<ReminderData> reminders) {
		int result = -1;
		reminders.clear();

		String sql = "SELECT CALENDAR_ID, REMINDTIME FROM Reminders where ID=? order by REMINDTIME";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql,
					new String[] { String.valueOf(id) });
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				result++;

				String calendarID = cursor.getString(0);
				String remindTime = cursor.getString(1);

				ReminderData data = new ReminderData();
				data.set_sCalendarID(calendarID);
				data.set_sRemindTime(remindTime);
				reminders.add(data);

				cursor.moveToNext();
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Deletes only the reminder with this calendar ID when calendarID is non-empty; an empty
	 * calendarID deletes every reminder of id. It always returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int removeReminders(String id, String calendarID) {
		String sql = "";
		Object[] args;
		if (calendarID.length() > 0) {
			sql = "DELETE FROM Reminders WHERE ID=? AND Calendar_ID =?";
			args = new Object[] { id, calendarID };
		} else {
			sql = "DELETE FROM Reminders WHERE ID=?";
			args = new Object[] { id };
		}
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			db.execSQL(sql, args);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	/**
	 * Deletes the ReminderSetting rows for id without touching its Reminders rows, which
	 * removeReminders handles. It always returns 0.
	 */
	public int removeReminderSetting(String id) {
		String sql = "DELETE FROM ReminderSetting WHERE ID=?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { id });
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return 0;
	}

	/**
	 * Replaces values with all reminder settings, ordered by ID descending. As in
	 * getRemindersByID, the result is the row count minus one, so -1 means no settings.
	 */
	public int getReminderSettings(List<ReminderSettingData> values) {
		int result = -1;
		values.clear();

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			String sql = "SELECT ID, INTERVALTYPE, HOUR, MINUTE FROM ReminderSetting order by ID desc";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				result++;

				String sID = cursor.getString(0);
				int iIntervalType = cursor.getInt(1);
				int iHour = cursor.getInt(2);
				int iMinute = cursor.getInt(3);

				ReminderSettingData data = new ReminderSettingData();
				data.set_sID(sID);
				data.set_iIntervalType(iIntervalType);
				data.set_iHour(iHour);
				data.set_iMinute(iMinute);

				values.add(data);

				cursor.moveToNext();
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * The id is bound as a parameter; the interval type, hour and minute are formatted into the
	 * SQL as integers. It always returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int InsertReminderSetting(String id, int intervalType, int hour,
			int minute) {
		String sql = String
				.format("INSERT INTO ReminderSetting (ID, INTERVALTYPE, HOUR, MINUTE) VALUES (?,%d,%d,%d)",
						intervalType, hour, minute);

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { id });
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return 0;
	}

	@SuppressLint("DefaultLocale")
	public int InsertReminder(String id, String sRemindTime, String calendarID) {
		String sql = "INSERT INTO Reminders (ID, CALENDAR_ID, REMINDTIME) VALUES (?,?,?)";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);
			// Arguments are given in column order (ID, CALENDAR_ID, REMINDTIME), which differs
			// from the order of the method's parameters.
			db.execSQL(sql, new Object[] { id, calendarID, sRemindTime });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	/**
	 * Fills data with the number of not-known words and the number of subgroups whose stored
	 * DONTKNOW counter is 0. Both are COUNT queries, which always return one row, so the result is
	 * 0 whenever the queries run.
	 */
	public int getCountOfUnmemorizedWordAndFinishedSubGroup(
			CourseStatisticsData data) {
		int result = -1;

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			String sql = "SELECT COUNT(WORD_NUMBER) FROM DontKnowWord";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				result = 0;
				int iCount = cursor.getInt(0);
				data.set_iUnMemorizedWordCount(iCount);
			}
			cursor.close();

			sql = "SELECT COUNT(SUBGROUP) FROM SubGroupMemorizeStatus where DONTKNOW = 0";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				result = 0;
				int iCount = cursor.getInt(0);
				data.set_iFinishedSubGroupCount(iCount);
			}
			cursor.close();

		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Reads the saved WORD_INDEX for subGrp into item and returns it, or returns -1 and leaves
	 * item untouched when the subgroup has no row. It first inspects the table's columns so that
	 * it works both on databases that have a CONTENT_TYPE column and on those that do not; without
	 * that column, the content type is reported as 0.
	 */
	public int getLastWordIndexInSubgroup(int subGrp,
			WordDataPositionInSubgroup item) {
		int result = -1;

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			String sql = "PRAGMA table_info(LastWordIndexInSubgroup)";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			boolean bContentType = false;
			for (int i = 0; i < cursor.getCount(); i++) {
				String sName = cursor.getString(1);
				if (sName.toLowerCase().equals("content_type")) {
					bContentType = true;
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();

			String wordSQL = "";
			if (bContentType) {
				wordSQL = "select WORD_INDEX, CONTENT_TYPE from LastWordIndexInSubgroup where SUBGROUP ="
						+ String.valueOf(subGrp);
			} else {
				wordSQL = "select WORD_INDEX from LastWordIndexInSubgroup where SUBGROUP ="
						+ String.valueOf(subGrp);
			}

			cursor = db.rawQuery(wordSQL, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				result = cursor.getInt(0);

				int iContentType = 0;
				if (bContentType) {
					iContentType = cursor.getInt(1);
				}
				item.set_iWordIndex(result);
				item.set_iContentType(iContentType);
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Saves the last word index for subGrp by updating the subgroup's row if it exists and
	 * inserting one otherwise. Like the reader, it checks for a CONTENT_TYPE column first, and
	 * contentType is dropped when that column is absent. It always returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int setLastWordIndexInSubgroup(int subGrp, int wordIndex,
			int contentType) {
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			String sql = "PRAGMA table_info(LastWordIndexInSubgroup)";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			boolean bContentType = false;
			for (int i = 0; i < cursor.getCount(); i++) {
				String sName = cursor.getString(1);
				if (sName.toLowerCase().equals("content_type")) {
					bContentType = true;
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();

			String setSql = "";
			boolean bInsert = true;
			setSql = String
					.format("select WORD_INDEX from LastWordIndexInSubgroup where SUBGROUP = %d",
							subGrp);

			cursor = db.rawQuery(setSql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				bInsert = false;
			}

			cursor.close();

			if (bInsert) {
				if (bContentType) {
					setSql = String
							.format("INSERT INTO LastWordIndexInSubgroup (SUBGROUP, WORD_INDEX, CONTENT_TYPE) VALUES (%d, %d, %d)",
									subGrp, wordIndex, contentType);
				} else {
					setSql = String
							.format("INSERT INTO LastWordIndexInSubgroup (SUBGROUP, WORD_INDEX) VALUES (%d, %d)",
									subGrp, wordIndex);
				}
			} else {
				if (bContentType) {
					setSql = String
							.format("UPDATE LastWordIndexInSubgroup SET WORD_INDEX= %d, CONTENT_TYPE=%d WHERE SUBGROUP = %d",
									wordIndex, contentType, subGrp);

				} else {
					setSql = String
							.format("UPDATE LastWordIndexInSubgroup SET WORD_INDEX= %d WHERE SUBGROUP = %d",
									wordIndex, subGrp);
				}
			}

			db.execSQL(setSql);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return 0;
	}

	/**
	 * Replaces values with one entry per row of the query below, mapping result columns 0, 1 and 2
	 * to the subgroup, word number and update mode. As in the other readers, the result is the row
	 * count minus one.
	 */
	public int readWordUpdateData(List<WordUpdateData> values) {
		int result = -1;
		values.clear();

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			String sql = "SELECT ID, INTERVALTYPE, HOUR, MINUTE FROM ReminderSetting order by ID desc";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				result++;

				int iSubgroup = cursor.getInt(0);
				int iWordNumber = cursor.getInt(1);
				int iModifyMode = cursor.getInt(2);

				WordUpdateData data = new WordUpdateData();
				data.set_iSubGroup(iSubgroup);
				data.set_iWordNumber(iWordNumber);
				data.set_iUpdateMode(iModifyMode);

				values.add(data);

				cursor.moveToNext();
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Deletes the word number from both status tables, so afterwards it is neither known nor not
	 * known. The counters in SubGroupMemorizeStatus are not changed here. It always returns 0.
	 */
	public int removeWordFromMemorizeStatusTable(int wordNumber) {
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			String sql = "delete from DontKnowWord WHERE WORD_NUMBER="
					+ String.valueOf(wordNumber);
			db.execSQL(sql);

			sql = "delete from KnowWord WHERE WORD_NUMBER="
					+ String.valueOf(wordNumber);
			db.execSQL(sql);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return 0;
	}

	/**
	 * Sets MEMORIZED to iKnowStatus for each ';'-separated rowid in sWordIds, one UPDATE per id;
	 * for example, "3;7" updates rows 3 and 7. Each id is placed into the SQL text as written, so
	 * ids must be numeric rowids, such as those returned by readUserDictWords. An empty string
	 * does nothing, and the method always returns 0.
	 */
	public int updateKnowStatusOfUserWord(String sWordIds, int iKnowStatus) {
		String sStatus = String.valueOf(iKnowStatus);

		if (sWordIds.length() <= 0) {
			return 0;
		}

		String[] ids = sWordIds.split(";");

		if (ids.length > 0) {
			try {
				db = SQLiteDatabase.openDatabase(db_path, null,
						SQLiteDatabase.OPEN_READWRITE);

				for (int i = 0; i < ids.length; i++) {
					String s = ids[i];

					String sql = "update UserWordData set Memorized="
							+ sStatus + " where rowid=" + s;

					db.execSQL(sql);
				}
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return 0;
	}

	/**
	 * Counts rows in KnowWord when type is 2 and in DontKnowWord for any other type, limited to
	 * iSubGroup when it is positive and across all subgroups when it is 0 or negative. It returns
	 * -1 only if the count query yields no row.
	 */
	@SuppressLint("DefaultLocale")
	public int getTotalWordNumber(int type, int iSubGroup) {
		int count = -1;

		String sTableName = "";
		if (type == 2) {
			sTableName = "KnowWord";
		} else {
			sTableName = "DontKnowWord";
		}

		String sql = "";

		if (iSubGroup > 0) {
			sql = String
					.format("SELECT COUNT(WORD_NUMBER) FROM %s where SUBGROUP = %d",
							sTableName, iSubGroup);
		} else {
			sql = String.format("SELECT COUNT(WORD_NUMBER) FROM %s",
					sTableName);
		}
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return count;
	}

	/**
	 * Appends up to iLimitCount word numbers to ids, starting after iOffset rows; ids is not
	 * cleared, so repeated calls accumulate pages. type 1 reads WordData, type 2 reads KnowWord
	 * and any other value reads DontKnowWord. For example, a limit of 50 with offset 100 reads
	 * rows 101 to 150. It returns the last word number added, or -1 when the limit is 0 or no row
	 * is read.
	 */
	@SuppressLint("DefaultLocale")
	public int readWordsAtOffset(int type, int iLimitCount, int iOffset,
			List<Integer> ids) {
		int iLastId = -1;

		if (iLimitCount == 0) {
			return -1;
		}

		String sTableName = "";
		if (type == 1) {
			sTableName = "WordData";
		} else if (type == 2) {
			sTableName = "KnowWord";
		} else {
			sTableName = "DontKnowWord";
		}

		String sql = "";
		if (iOffset > 0) {
			sql = String.format(
					"SELECT WORD_NUMBER FROM %s limit %d offset %d",
					sTableName, iLimitCount, iOffset);

		} else {
			sql = String.format("SELECT WORD_NUMBER FROM %s limit %d",
					sTableName, iLimitCount);
		}

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				int iWordNumber = cursor.getInt(0);
				iLastId = iWordNumber;
				ids.add(iWordNumber);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return iLastId;
	}

	/**
	 * Fills data with known and not-known counts computed live from KnowWord and DontKnowWord for
	 * the subgroup, not from the stored SubGroupMemorizeStatus counters, so it can be used to
	 * rebuild those counters with setSubGroupMemorizeStatus.
	 */
	public void getSubGroupMemorizeStatus(int iSubgroup, SubGroupData data) {
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			String sql = "select COUNT(WORD_NUMBER) from KnowWord where SUBGROUP ="
					+ String.valueOf(iSubgroup);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				data.set_iKnowCount(cursor.getInt(0));
			}

			cursor.close();

			sql = "select COUNT(WORD_NUMBER) from DontKnowWord where SUBGROUP ="
					+ String.valueOf(iSubgroup);
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				data.set_iDontKnowCount(cursor.getInt(0));
			}

			cursor.close();

		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Stores the two counters for subGrp, updating the subgroup's existing row or inserting one;
	 * the existence check and the write run on the same connection. It always returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int setSubGroupMemorizeStatus(int subGrp, int iKnow, int iDontKnow) {
		String setSql = "";
		boolean bInsert = true;
		setSql = String
				.format("select SUBGROUP from SubGroupMemorizeStatus where SUBGROUP = %d",
						subGrp);

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			Cursor cursor = db.rawQuery(setSql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				bInsert = false;
			}

			cursor.close();

			if (bInsert) {
				setSql = String
						.format("INSERT INTO SubGroupMemorizeStatus (SUBGROUP, KNOW, DONTKNOW) VALUES (%d, %d, %d)",
								subGrp, iKnow, iDontKnow);

			} else {
				setSql = String
						.format("UPDATE SubGroupMemorizeStatus SET KNOW= %d, DONTKNOW = %d WHERE SUBGROUP = %d",
								iKnow, iDontKnow, subGrp);
			}

			db.execSQL(setSql);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return 0;
	}

	/**
	 * Replaces data with up to count user-dictionary words in word order. A non-empty prefix
	 * filters with LIKE prefix plus '%'; SQLite's LIKE ignores ASCII case by default, and any '%'
	 * or '_' in the prefix act as wildcards. An empty prefix lists the first count words. It
	 * always returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int SearchUserDictPrefix(String sPrefix, int count,
			List<WordData> data) {
		data.clear();

		String sql = "";
		String[] args = null;
		if (sPrefix.length() > 0) {
			sql = String
					.format("select word, translation, memorized from UserWordData where word like ? order by word limit %d",
							count);
			args = new String[] { sPrefix + "%" };
		} else {
			sql = String
					.format("select word, translation, memorized from UserWordData order by word limit %d",
							count);
		}
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String sWord = cursor.getString(0);
				String sTrans = cursor.getString(1);
				int iMemorized = cursor.getInt(2);

				WordData d = new WordData();
				d.set_sWord(sWord);
				d.set_sTranslation(sTrans);
				d.set_iKnowStatus(iMemorized);

				data.add(d);

				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}
	
	/**
	 * Inserts a new user-dictionary entry with every value bound as a parameter. No check for an
	 * existing word is made here; callers wanting to change an entry use updateUserWordData. It
	 * always returns 0.
	 */
	public int addUserWordData(String sWord, String sTrans, String sExample,
			String sExampleCN, String sPOSList) {
		String sql = "INSERT INTO UserWordData (WORD, TRANSLATION, EXAMPLE, EXAMPLE_TRANSLATION, POSList) VALUES (?,?,?,?,?)";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sWord, sTrans, sExample,
					sExampleCN, sPOSList });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	/**
	 * Rewrites translation, examples and part-of-speech list for every row whose WORD equals
	 * sWord, leaving MEMORIZED unchanged. It always returns 0, even when no row matched.
	 */
	public int updateUserWordData(String sWord, String sTrans, String sExample,
			String sExampleCN, String sPOSList) {
		String sql = "UPDATE UserWordData SET TRANSLATION=?,EXAMPLE=?,EXAMPLE_TRANSLATION=?,POSList=? WHERE WORD=?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sTrans, sExample, sExampleCN,
					sPOSList, sWord });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	/**
	 * Copies the first row matching sWord into data, including MEMORIZED as the know status, and
	 * returns 0 when a row is found or -1 when none is; data is untouched on -1.
	 */
	public int readUserWordData(String sWord, WordData data) {
		int result = -1;

		String sql = "SELECT WORD, TRANSLATION, EXAMPLE, EXAMPLE_TRANSLATION, POSList, MEMORIZED FROM UserWordData where WORD=?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, new String[] { sWord });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				result = 0;

				data.set_sWord(cursor.getString(0));
				data.set_sTranslation(cursor.getString(1));
				data.set_sExample(cursor.getString(2));
				data.set_sExampleTranslation(cursor.getString(3));
				data.set_sPOSList(cursor.getString(4));
				data.set_iKnowStatus(cursor.getInt(5));
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Fills two parallel lists with each user word's rowid and MEMORIZED value. These rowids are
	 * the ids expected by updateKnowStatusOfUserWord and readUserWordsByWordNumbers. Returns the
	 * row count.
	 */
	public int readUserDictWords(List<Integer> ids, List<Integer> memoStatus) {
		int count = 0;
		ids.clear();
		memoStatus.clear();

		String sql = "SELECT rowid, MEMORIZED FROM UserWordData";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				count++;

				int id = cursor.getInt(0);
				int s = cursor.getInt(1);

				ids.add(id);
				memoStatus.add(s);

				cursor.moveToNext();
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return count;
	}

	/**
	 * Looks up user words by rowid. sWordNumbers holds ';'-separated entries of the form "rowid"
	 * or "rowid^^index"; for example, "12^^3;15" loads rowid 12 with word index 3 and rowid 15
	 * with index -1. Empty entries and rowids with no row are skipped, and a non-numeric part
	 * makes Integer.parseInt throw. It always returns 0.
	 */
	public int readUserWordsByWordNumbers(String sWordNumbers,
			List<WordData> data) {
		data.clear();

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			String[] words = OtekLib.OtekStringSplit(sWordNumbers, ";");
			for (int i = 0; i < words.length; i++) {
				String s = words[i];

				if (s.length() > 0) {
					int iIndex = -1;

					String[] wn = OtekLib.OtekStringSplit(s, "^^");
					if (wn.length > 1) {
						iIndex = Integer.parseInt(wn[1]);
					}

					String sNumber = wn[0];
					int iNumber = Integer.parseInt(sNumber);

					String sql = "SELECT WORD, TRANSLATION, POSList FROM UserWordData where rowid = ?";

					Cursor cursor = db.rawQuery(sql, new String[] { sNumber });
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();

						String sWord = cursor.getString(0);
						String sTrans = cursor.getString(1);
						String sPOSList = cursor.getString(2);

						WordData item = new WordData();
						item.set_iWordIndex(iIndex);
						item.set_iWordNumber(iNumber);
						item.set_sWord(sWord);
						item.set_sTranslation(sTrans);
						item.set_sPOSList(sPOSList);

						data.add(item);
					}

					cursor.close();
				}
			}

		} finally {
			if (db != null) {
				db.close();
			}
		}

		return 0;
	}

	/**
	 * Fills data with the total number of user words and the number with MEMORIZED 0; both are
	 * COUNT queries, so the result is 0 whenever they run.
	 */
	public int getCountOfUnmemorizedWordInUserDict(CourseStatisticsData data) {
		int result = -1;

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			String sql = "SELECT COUNT(WORD) FROM UserWordData";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				result = 0;
				int iCount = cursor.getInt(0);
				data.set_iTotalWord(iCount);
			}
			cursor.close();

			sql = "SELECT COUNT(WORD) FROM UserWordData where MEMORIZED = 0";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				result = 0;
				int iCount = cursor.getInt(0);
				data.set_iUnMemorizedWordCount(iCount);
			}
			cursor.close();

		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Deletes every user-dictionary row with this word and returns -1 when nothing was deleted,
	 * otherwise 0.
	 */
	public int deleteUserWordData(String sWord) {
		int iResult = 0;
		int iCount = 0;

		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			iCount = db.delete("UserWordData", "WORD = ?", new String[] { sWord });
		} finally {
			if (db != null) {
				db.close();
			}
		}

		if (iCount <= 0) {
			iResult = -1;
		}

		return iResult;
	}

	/**
	 * Empties UserWordData; a null where clause makes SQLiteDatabase.delete remove all rows.
	 */
	public void deleteAllUserWordData() {
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			db.delete("UserWordData", null, null);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * updateMyNoteData and readMyNoteData both query MyNotes, so this must run first on a database
	 * that may lack the table; IF NOT EXISTS makes repeated calls harmless.
	 */
	public void createMyNotesTableIfNotExist() {
		String table = "MyNotes";
		// create table
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ table
				+ "(\"WORD\" NVARCHAR2(100),\"NOTE\" NVARCHAR2(1000), \"WORD_NUMBER\" INTEGER DEFAULT (0) )";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			db.execSQL(sql);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Keeps at most one note per word number, judged by the existence check. A new word with a
	 * non-blank note is inserted; an existing word gets its NOTE replaced, or its note deleted
	 * when the new note is blank or only whitespace. A blank note for a word with no note changes
	 * nothing and returns -1; the other paths return 0 unless insert reports failure with -1.
	 */
	@SuppressLint("DefaultLocale")
	public int updateMyNoteData(int wordNumber, String sWord, String sNote) {
		int result = -1;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READWRITE);

			String setSql = "";
			boolean bInsert = true;
			setSql = String
					.format("select WORD_NUMBER from MyNotes where WORD_NUMBER = %d",
							wordNumber);

			Cursor cursor = db.rawQuery(setSql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				bInsert = false;
			}

			cursor.close();

			if (bInsert) {
				if (sNote.trim().length() > 0) {
					ContentValues values = new ContentValues();
					values.put("WORD_NUMBER", wordNumber);
					values.put("WORD", sWord);
					values.put("NOTE", sNote);

					long iCount = db.insert("MyNotes", null, values);
					if (iCount != -1) {
						result = 0;
					}
				}
			} else {
				if (sNote.trim().length() > 0) {
					ContentValues values = new ContentValues();
					values.put("NOTE", sNote);
					long iCount = db.update("MyNotes", values,
							"WORD_NUMBER = ?",
							new String[] { String.valueOf(wordNumber) });
					if (iCount != -1) {
						result = 0;
					}
				} else {
					// delete the Note
					int iCount = db.delete("MyNotes", "WORD_NUMBER = ?",
							new String[] { String.valueOf(wordNumber) });
					if (iCount != -1) {
						result = 0;
					}
				}
			}

		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	public int readMyNoteData(int wordNumber, MyNoteData data) {
		int result = -1;

		// Reset before the lookup so that a word with no note leaves data.sNote empty instead of
		// holding a previous value; the method returns 0 when a note is found and -1 otherwise.
		data.sNote = "";

		String sql = "SELECT NOTE FROM MyNotes where WORD_NUMBER=?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null,
					SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql,
					new String[] { String.valueOf(wordNumber) });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				result = 0;

				data.sNote = cursor.getString(0);
			}

			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}
}

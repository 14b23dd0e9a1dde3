/*
 * Stores and reads a learner's progress in a local SQLite file whose path is fixed when the object
 * is built. The data covers which practices and words are marked known or not known, per-subgroup
 * counts, bookmark lists, reminder schedules, the last position reached in each subgroup and a
 * user-made dictionary. Each public method assigns the shared db field a connection it opens
 * itself, runs one or a few statements and closes every connection it opened in a finally block.
 * Known and not-known status is kept as table pairs (KnowPractice/DontKnowPractice,
 * KnowWord/DontKnowWord), and moving an item means deleting it from one table and inserting it
 * into the other. Results come back through caller-supplied lists or data objects, with the int
 * return usually a count, 0, or -1 for nothing found.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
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
import com.selvilia.xyword2000library.data.ReminderData;
import com.selvilia.xyword2000library.data.ReminderSettingData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDataPositionInSubgroup;
import com.selvilia.xyword2000library.data.WordUpdateData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IdiomUserDataAccess {
	Context mycontext;
	/**
	 * Reassigned by each method to a fresh connection and closed in that method's finally block,
	 * so it holds no open connection between calls.
	 */
	SQLiteDatabase db;
	/**
	 * Built once in the constructor from XYWordUtilities.m_sUserDBPath, so a later change to that
	 * static path does not affect an existing instance.
	 */
	String db_path;

	public IdiomUserDataAccess(Context co) {
		mycontext = co;
		db_path = XYWordUtilities.m_sUserDBPath + "/userdata.db";
	}

	/**
	 * Lists practices from KnowPractice when iKnowDont is non-zero and from DontKnowPractice
	 * otherwise. A positive iSubGroup limits the list to that subgroup, while 0 or a negative
	 * value covers every subgroup. Each entry is written as "practice^subgroup", so practice 12 in
	 * subgroup 3 gives "12^3", the form updateMemorizeStatusOfPractice accepts once entries are
	 * joined with ";". The list is cleared first and the return value is the number of rows added.
	 * The DefaultLocale suppression silences Android lint's warning about String.format without an
	 * explicit Locale.
	 */
	@SuppressLint("DefaultLocale")
	public int readPracticesFromMemorizeTable(int iSubGroup, int iKnowDont, List<String> oPracticeList) {
		oPracticeList.clear();
		String sql = "";
		if (iKnowDont != 0) {
			if(iSubGroup > 0) {
				sql = String.format("SELECT PRACTICE_NUMBER, SUBGROUP FROM KnowPractice where SUBGROUP = %d order by PRACTICE_NUMBER", iSubGroup);
			}
			else {
				sql = "SELECT PRACTICE_NUMBER, SUBGROUP FROM KnowPractice order by PRACTICE_NUMBER";
			}
		} else {
			if(iSubGroup > 0) {
				sql = String.format("SELECT PRACTICE_NUMBER, SUBGROUP FROM DontKnowPractice where SUBGROUP = %d order by PRACTICE_NUMBER", iSubGroup);
			}
			else {
				sql = "SELECT PRACTICE_NUMBER, SUBGROUP FROM DontKnowPractice order by PRACTICE_NUMBER";
			}
		}
		int iResultCount = 0;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			// moveToFirst is called even on an empty result, but the loop runs getCount times, so
			// with no rows it never reads a column.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				iResultCount++;
				int iPracticeNumber = cursor.getInt(0);
				int iSubGroupNumber = cursor.getInt(1);
				oPracticeList.add(String.format("%d^%d", iPracticeNumber, iSubGroupNumber));

				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResultCount;
	}

	/**
	 * Moves each listed practice into KnowPractice when iKnowStatus is 1, or into DontKnowPractice
	 * for any other value, by deleting it from the opposite table and inserting it into the target
	 * one. An entry without a "^subgroup" part takes iSubGroup, so "7^2;9" with iSubGroup 5 stores
	 * practice 7 under subgroup 2 and practice 9 under subgroup 5. The delete matches the practice
	 * number in every subgroup. The counter starts at -1 and rises once per entry, so three
	 * entries return 2, and an empty string returns 0 before any database work.
	 */
	@SuppressLint("DefaultLocale")
	public int updateMemorizeStatusOfPractice(int iSubGroup, String sPracticeNumbers, int iKnowStatus) {
		if (sPracticeNumbers.length() <= 0) {
			return 0;
		}
		int iResult = -1;
		if (sPracticeNumbers.length() > 0) {
			String sql = "";
			// Entries are separated by ";", each entry is "practice^subgroup" with an optional subgroup
			String sPractices[] = sPracticeNumbers.split(";");
			if (sPractices.length > 0) {
				try {
					// All deletes and inserts share one transaction, and setTransactionSuccessful
					// before endTransaction commits them together as one unit.
					db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
					db.beginTransaction();
					for (int i = 0; i < sPractices.length; i++) {
						String sPracticeNumber = sPractices[i];
						String sSubPractice[] = OtekLib.OtekStringSplit(sPracticeNumber, "^");
						// A non-numeric practice or subgroup part throws NumberFormatException
						// here, and the finally block still closes the connection.
						int iPracticeNumber = Integer.parseInt(sSubPractice[0]);
						int iSubGroupNumber = iSubGroup;
						if(sSubPractice.length > 1) {
							iSubGroupNumber = Integer.parseInt(sSubPractice[1]);
						}
						if (iKnowStatus == 1) {
							sql = String.format("delete from DontKnowPractice WHERE PRACTICE_NUMBER=%d", iPracticeNumber);
							db.execSQL(sql);
							sql = String.format("INSERT INTO KnowPractice (SUBGROUP, PRACTICE_NUMBER) VALUES (%d,%d)", iSubGroupNumber, iPracticeNumber);
							db.execSQL(sql);
						} else {
							sql = String.format("delete from KnowPractice WHERE PRACTICE_NUMBER=%d", iPracticeNumber);
							db.execSQL(sql);
							sql = String.format("INSERT INTO DontKnowPractice (SUBGROUP, PRACTICE_NUMBER) VALUES (%d,%d)", iSubGroupNumber, iPracticeNumber);
							db.execSQL(sql);
						}
						iResult++;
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
		return iResult;
	}

	/**
	 * Counts practice rows in KnowPractice when iSrcData is 2 and in DontKnowPractice for any
	 * other value, including 1. A positive iSubGroup restricts the count to that subgroup. Returns
	 * -1 only if the COUNT query yields no row.
	 */
	@SuppressLint("DefaultLocale")
	public int getTotalPracticeNumber(int iSrcData, int iSubGroup) {
		int iNumber = -1;
		String sql = "";
		String sTableName = "KnowPractice";
		if (iSrcData == 2) {
			sTableName = "KnowPractice";
		} else {
			sTableName = "DontKnowPractice";
		}
		if(iSubGroup > 0) {
			sql = String.format("SELECT COUNT(PRACTICE_NUMBER) FROM %s where SUBGROUP = %d", sTableName, iSubGroup);
		}
		else {
			sql = String.format("SELECT COUNT(PRACTICE_NUMBER) FROM %s", sTableName);
		}
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				iNumber = cursor.getInt(0);
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iNumber;
	}

	/**
	 * Reads up to iNumberToRead practice numbers from Practices (iSrcData 1), KnowPractice (2) or
	 * DontKnowPractice (any other value), skipping the first iOffset rows when iOffset is
	 * positive. Numbers are appended without clearing oPracticeList, so repeated calls with
	 * growing offsets build one list page by page; for example, iNumberToRead 20 with iOffset 40
	 * adds rows 41 to 60 of the query result. No ORDER BY is given, so the page order is whatever
	 * SQLite returns. A negative iNumberToRead becomes a negative LIMIT, which SQLite treats as no
	 * limit. The return value is the last practice number read, or -1 when nothing was read or
	 * iNumberToRead is 0.
	 */
	@SuppressLint("DefaultLocale")
	public int readPracticesAtOffset(int iSrcData, int iNumberToRead, int iOffset, List<Integer> oPracticeList) {
		int iResult = -1;
		if (iNumberToRead == 0) {
			return iResult;
		}
		String sql = "";
		String sTableName = "";
		if (iSrcData == 1) {
			sTableName = "Practices";
		} else if (iSrcData == 2) {
			sTableName = "KnowPractice";
		} else {
			sTableName = "DontKnowPractice";
		}
		if (iOffset > 0) {
			sql = String.format("SELECT PRACTICE_NUMBER FROM %s limit %d offset %d", sTableName, iNumberToRead, iOffset);
		} else {
			sql = String.format("SELECT PRACTICE_NUMBER FROM %s limit %d", sTableName, iNumberToRead);
		}
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				iResult = cursor.getInt(0);
				oPracticeList.add(iResult);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * For each number in oSrcPracticeList, looks it up in KnowPractice (iKnowStatus non-zero) or
	 * DontKnowPractice (zero). When found, it adds a MemorizeWordData carrying the subgroup of the
	 * first matching row and the practice number as its word number. Practices absent from the
	 * table are dropped, so the output keeps source order minus those. oMemWordList is cleared
	 * first, and the method always returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int filterPracticesWithMemorizeStatus(List<Integer> oSrcPracticeList, int iKnowStatus, List<MemorizeWordData> oMemWordList) {
		oMemWordList.clear();
		String sql = "";
		if (iKnowStatus != 0) {
			sql = "SELECT SUBGROUP, PRACTICE_NUMBER FROM KnowPractice where PRACTICE_NUMBER = ?";
		} else {
			sql = "SELECT SUBGROUP, PRACTICE_NUMBER FROM DontKnowPractice where PRACTICE_NUMBER = ?";
		}
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			for (int i = 0; i < oSrcPracticeList.size(); i++) {
				int iPracticeNumber = oSrcPracticeList.get(i);
				// The same parameterized query runs once per practice on a single connection, with
				// the number bound as text.
				Cursor cursor = db.rawQuery(sql, new String[] { String.format("%d", iPracticeNumber) });
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int iSubGroup = cursor.getInt(0);
					MemorizeWordData oMemData = new MemorizeWordData();
					oMemData.set_iSubGroup(iSubGroup);
					oMemData.set_iWordNumber(iPracticeNumber);
					oMemWordList.add(oMemData);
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
	 * Inserts every WordData into MemorizeWord with KNOW set to 0, taking subgroup and word number
	 * from each item. The word text is bound as a parameter, while the numbers are formatted into
	 * the SQL. Returns the number of rows inserted; an empty list commits an empty transaction and
	 * returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int addWordsToMemorizeTable(int iSubIndex, List<WordData> iWordList) {
		int iResult = 0;
		String sql = "";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.beginTransaction();
			for (int i = 0; i < iWordList.size(); i++) {
				WordData oWordData = iWordList.get(i);
				sql = String.format("INSERT INTO MemorizeWord (SUBGROUP, WORD_NUMBER, WORD, KNOW) VALUES (%d,%d,?,0)",
						oWordData.get_iSubGroup(), oWordData.get_iWordNumber());
				db.execSQL(sql, new Object[] { oWordData.get_sWord() });
				iResult++;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Resets progress by moving every word from KnowWord into DontKnowWord and folding each
	 * subgroup's KNOW count into DONTKNOW. The steps use separate connections: read KnowWord,
	 * delete from it, reinsert the saved pairs into DontKnowWord, then read and rewrite
	 * SubGroupMemorizeStatus. The read must come before the delete, because afterwards the saved
	 * list is the only copy of the pairs. When KnowWord is empty nothing else runs, including the
	 * subgroup count update.
	 */
	@SuppressLint("DefaultLocale")
	public void resetAllMemorizedWords() {
		// Each entry is "subgroup,wordNumber", e.g. "3,17", already comma-joined so it can be
		// spliced directly into the VALUES list of the insert below.
		List<String> oMemorizedWordsList = new ArrayList<String>();
		String sql = "";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			sql = "SELECT SUBGROUP, WORD_NUMBER from KnowWord";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				int iSubGroup = cursor.getInt(0);
				int iWordNumber = cursor.getInt(1);
				oMemorizedWordsList.add(String.valueOf(iSubGroup) + "," + String.valueOf(iWordNumber));
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		if (oMemorizedWordsList.size() > 0) {
			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				sql = "delete from KnowWord WHERE WORD_NUMBER <> -1";
				db.execSQL(sql);
			} finally {
				if (db != null) {
					db.close();
				}
			}

			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.beginTransaction();
				for (int i = 0; i < oMemorizedWordsList.size(); i++) {
					// With "3,17" the statement becomes INSERT INTO DontKnowWord (SUBGROUP,
					// WORD_NUMBER) VALUES (3,17), and all inserts commit in one transaction.
					sql = String.format("INSERT INTO DontKnowWord (SUBGROUP, WORD_NUMBER) VALUES (%s)", oMemorizedWordsList.get(i));
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} finally {
				if (db != null) {
					db.close();
				}
			}

			// The list is reused for the subgroup rows, now in "subgroup;know;dontknow" form so
			// the split below can recover the three numbers.
			oMemorizedWordsList.clear();
			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
				// Only subgroups with a positive KNOW count need changing; the others keep their
				// stored values.
				sql = "SELECT SUBGROUP, KNOW, DONTKNOW from SubGroupMemorizeStatus where KNOW > 0";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					int iSubGroup = cursor.getInt(0);
					int iKnow = cursor.getInt(1);
					int iDontKnow = cursor.getInt(2);
					oMemorizedWordsList.add(String.valueOf(iSubGroup) + ";" + String.valueOf(iKnow) + ";" + String.valueOf(iDontKnow));
					cursor.moveToNext();
				}
				cursor.close();
			} finally {
				if (db != null) {
					db.close();
				}
			}

			if (oMemorizedWordsList.size() > 0) {
				try {
					db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
					db.beginTransaction();
					for (int i = 0; i < oMemorizedWordsList.size(); i++) {
						String sMemorizedData = oMemorizedWordsList.get(i);
						String sSubData[] = sMemorizedData.split(";");
						int iSubGroup = Integer.parseInt(sSubData[0]);
						int iKnow = Integer.parseInt(sSubData[1]);
						int iDontKnow = Integer.parseInt(sSubData[2]);
						// Known words have become not-known, so both counts merge: KNOW 4 and
						// DONTKNOW 6 become KNOW 0 and DONTKNOW 10.
						int iDontKnowCount = iKnow + iDontKnow;
						sql = String.format("UPDATE SubGroupMemorizeStatus SET KNOW= 0, DONTKNOW = %d WHERE SUBGROUP = %d", iDontKnowCount, iSubGroup);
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

	/////////////////////////////////Bookmark///////////////////////////////////////////////////
	public int addBookmark(String sBookmarkName) {
		// Creates a new bookmark list as its own table, named "Table" plus the current local time,
		// and records the display name and the table name in Bookmarks. Always returns 0.
		int iResult = 0;
		Date oCurTime = new Date();
		String sTimeFormat = "yyyy_MM_dd_HH_mm_ss";
		// The yyyy_MM_dd_HH_mm_ss pattern produces only digits and underscores, so the resulting
		// name needs no quoting when concatenated into SQL. Its resolution is one second.
		String sCurTime = (String) DateFormat.format(sTimeFormat, oCurTime);
		String sTable = "Table" + sCurTime;
		// Each bookmark table holds WORD, TRANSLATION, CREATE_TIME, SOURCE and WORD_NUMBER. SOURCE
		// and WORD_NUMBER default to 0 when an insert omits them, so rows added by
		// updateBookmarkItem, which leaves out SOURCE, get 0.
		String sql = "CREATE TABLE IF NOT EXISTS " + sTable +
				"(\"WORD\" NVARCHAR2(50),\"TRANSLATION\" NVARCHAR2(100),\"CREATE_TIME\" NVARCHAR2(50) DEFAULT (('')) ,\"SOURCE\" INTEGER DEFAULT (0), \"WORD_NUMBER\" INTEGER DEFAULT (0) )";
		String sql1 = "INSERT INTO Bookmarks (NAME, TABLENAME) VALUES (?,?)";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql);
			db.execSQL(sql1, new Object[] { sBookmarkName, sTable });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Removes the Bookmarks entry by its display name, then drops the bookmark's table, whose name
	 * is concatenated into the statement as given. Always returns 0. A missing table or name
	 * raises no error, because of DROP TABLE IF EXISTS and a delete that matches nothing.
	 */
	public int deleteBookmark(String sBookmarkName, String sBookmarkTable) {
		int iResult = 0;
		String sql = "DROP TABLE IF EXISTS " + sBookmarkTable;
		String sql1 = "delete from Bookmarks where NAME=?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql1, new Object[] { sBookmarkName });
			db.execSQL(sql);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Fills oBookmarkList with every bookmark's name and table after clearing it. Returns 0 if at
	 * least one exists and -1 if none.
	 */
	public int readBookmarks(List<BookmarkData> oBookmarkList) {
		int iResult = -1;
		oBookmarkList.clear();
		String sql = "SELECT NAME, TABLENAME FROM Bookmarks";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				iResult = 0;
				String sName = cursor.getString(0);
				String sTable = cursor.getString(1);
				BookmarkData oBookmark = new BookmarkData();
				oBookmark.set_sName(sName);
				oBookmark.set_sTable(sTable);
				oBookmarkList.add(oBookmark);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Looks up a bookmark whose NAME equals the first argument and, if none matches, falls back to
	 * the row with rowid 1. oBookmarkData is filled only on success, when 0 is returned. With no
	 * match and no rowid 1, it is left unchanged and -1 is returned.
	 */
	public int readBookmarks(String sBookmarkTable, BookmarkData oBookmarkData) {
		int iResult = -1;
		String sql = "SELECT NAME, TABLENAME FROM Bookmarks where NAME = ?";
		String sName = "";
		String sTable = "";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, new String[] { sBookmarkTable });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				iResult = 0;
				sName = cursor.getString(0);
				sTable = cursor.getString(1);
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// The fallback runs on a second connection, and only when the name lookup failed.
		if (iResult == -1) {
			sql = "SELECT NAME, TABLENAME FROM Bookmarks where rowid = 1";
			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					iResult = 0;
					sName = cursor.getString(0);
					sTable = cursor.getString(1);
				}
				cursor.close();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		if (iResult == 0) {
			oBookmarkData.set_sName(sName);
			oBookmarkData.set_sTable(sTable);
		}

		return iResult;
	}

	/**
	 * Appends a word to the given bookmark table with SOURCE 0 and the current time. The word
	 * number is formatted into the SQL, while word, translation and time are bound as parameters.
	 * Always returns 0.
	 */
	public int addItemToBookmark(String sTable, String sWord, String sTranslation, int iWordNumber) {
		int iResult = 0;
		Date oCurTime = new Date();
		// This fixed-width, zero-padded pattern makes string order match time order, which the
		// ORDER BY CREATE_TIME desc in readBookmarkItems and readBookmarkItems2 depends on.
		String sTimeFormat = "yyyy/MM/dd HH:mm:ss";
		String sCurTime = (String) DateFormat.format(sTimeFormat, oCurTime);
		String sql = "INSERT INTO " + sTable + " (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER, SOURCE) VALUES (?,?,?,"
				+ String.valueOf(iWordNumber) + ",0)";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sWord, sTranslation, sCurTime });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Deletes rows matching both the word text and the word number, and returns 0 whether or not
	 * any row was removed.
	 */
	public int removeItemFromBookmark(String sTable, String sWord, int iWordNumber) {
		int iResult = 0;
		String sql = "delete from " + sTable + " WHERE WORD = ? and WORD_NUMBER =" + String.valueOf(iWordNumber);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sWord });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Empties the bookmark table but keeps both the table and its Bookmarks entry.
	 */
	public int removeAllItemsFromBookmark(String sTable) {
		int iResult = 0;
		String sql = "delete from " + sTable;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Returns how many rows of the bookmark table match both word and word number, so 0 means
	 * absent. It returns -1 only when the COUNT query produces no row.
	 */
	public int ifItemInBookmark(String sTable, String sWord, int iWordNumber) {
		int iResult = -1;
		String sql = "select count(WORD) from " + sTable + " WHERE WORD = ? and WORD_NUMBER =" + String.valueOf(iWordNumber);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, new String[] { sWord });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				iResult = cursor.getInt(0);
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Upserts by word number alone. If any row has iWordNumber, every such row gets its
	 * CREATE_TIME set to now and keeps its word and translation. Otherwise a new row is inserted
	 * with the given word, translation and time. Either way the item's CREATE_TIME becomes the
	 * current time, so it sorts at or near the top of the newest-first listings. Always returns 0.
	 */
	public int updateBookmarkItem(String sTable, String sWord, String sTranslation, int iWordNumber) {
		int iResult = 0;
		String sql = "select WORD from " + sTable + " WHERE WORD_NUMBER =" + String.valueOf(iWordNumber);
		boolean bIfExist = false;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				bIfExist = true;
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		Date oCurTime = new Date();
		String sTimeFormat = "yyyy/MM/dd HH:mm:ss";
		String sCurTime = (String) DateFormat.format(sTimeFormat, oCurTime);
		if (bIfExist) {
			// The time is spliced inside single quotes. The pattern produces only digits, slashes,
			// spaces and colons, so no quote can appear in it.
			sql = "update " + sTable + " set CREATE_TIME = '" + sCurTime + "' WHERE WORD_NUMBER =" + String.valueOf(iWordNumber);
			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(sql);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		} else {
			// SOURCE is omitted and takes the column default of 0 from the table definition in
			// addBookmark.
			sql = "INSERT INTO " + sTable + " (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER) VALUES (?,?,?,"
					+ String.valueOf(iWordNumber) + ")";
			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(sql, new Object[] { sWord, sTranslation, sCurTime });
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return iResult;
	}

	/**
	 * Lists a bookmark table newest first. An item is marked memorized (1) when a KnowWord row
	 * shares its word number and 0 otherwise. The left join keeps items with no KnowWord row,
	 * whose KnowWord.SUBGROUP is NULL; if several KnowWord rows share a number, the item appears
	 * once per such row. Clears the list first and returns the number of items added.
	 */
	@SuppressLint("DefaultLocale")
	public int readBookmarkItems(String sTable, List<BookmarkItem> oBookmarkItemList) {
		oBookmarkItemList.clear();
		String sql = String.format("SELECT WORD,TRANSLATION,CREATE_TIME,KnowWord.SUBGROUP, %s.WORD_NUMBER FROM %s left join KnowWord on %s.WORD_NUMBER=KnowWord.WORD_NUMBER order by CREATE_TIME desc",
				sTable, sTable, sTable);
		int iReadCount = 0;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				iReadCount++;
				String sWord = cursor.getString(0);
				String sTransition = cursor.getString(1);
				String sCreateTime = cursor.getString(2);
				int iMemStatus = 0;
				if (!cursor.isNull(3)) {
					iMemStatus = 1;
				}
				int iWordNumber = cursor.getInt(4);
				BookmarkItem oBookmarkItem = new BookmarkItem();
				oBookmarkItem.sWord = sWord;
				oBookmarkItem.sTranslation = sTransition;
				oBookmarkItem.sCreateTime = sCreateTime;
				oBookmarkItem.iMemorizeStatus = iMemStatus;
				oBookmarkItem.iWordNumber = iWordNumber;
				oBookmarkItemList.add(oBookmarkItem);

				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iReadCount;
	}

	/**
	 * Reads word, translation and word number from a bookmark table, newest first, into
	 * LookupHistoryData objects. The list is cleared first, and the row count is returned.
	 */
	@SuppressLint("DefaultLocale")
	public int readBookmarkItems2(String sTable, List<LookupHistoryData> oLookupHistoryList, int iSource) {
		oLookupHistoryList.clear();
		String sql = String.format("SELECT WORD, TRANSLATION, WORD_NUMBER FROM %s order by CREATE_TIME desc",
				sTable);
		int iReadCount = 0;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				iReadCount++;
				String sWord = cursor.getString(0);
				String sTransition = cursor.getString(1);
				int iWordNumber = cursor.getInt(2);
				LookupHistoryData oLookupHistoryData = new LookupHistoryData();
				oLookupHistoryData.set_sWord(sWord);
				oLookupHistoryData.set_sTranslation(sTransition);
				oLookupHistoryData.set_iWordNumber(iWordNumber);
				oLookupHistoryList.add(oLookupHistoryData);

				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iReadCount;
	}

	/**
	 * Fills three parallel lists with one entry per bookmark row at the same index. Each entry
	 * holds the word number, 1 or 0 for whether KnowWord has that number, and the KnowWord
	 * subgroup, or 0 when there is none. Rows come in unspecified order, since there is no ORDER
	 * BY. Returns the row count.
	 */
	@SuppressLint("DefaultLocale")
	public int readBookmarkWords(String sTable, List<Integer> iWordNumberList, List<Integer> iMemorizeStatusList, List<Integer> iSubGroupStatusList) {
		iWordNumberList.clear();
		iMemorizeStatusList.clear();
		iSubGroupStatusList.clear();
		String sql = String.format("SELECT %s.WORD_NUMBER, KnowWord.SUBGROUP FROM %s left join KnowWord on %s.WORD_NUMBER=KnowWord.WORD_NUMBER",
				sTable, sTable, sTable);
		int iReadCount = 0;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				iReadCount++;
				int iWordNumber = cursor.getInt(0);
				int iMemorizeStatus = 0;
				int iSubGroupStatus = 0;
				if (!cursor.isNull(1)) {
					iMemorizeStatus = 1;
					iSubGroupStatus = cursor.getInt(1);
				}
				iWordNumberList.add(iWordNumber);
				iMemorizeStatusList.add(iMemorizeStatus);
				iSubGroupStatusList.add(iSubGroupStatus);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iReadCount;
	}

	/////////////////////////////////////Reminder//////////////////////////////////////
	public int getRemindersByID(String sReminderID, List<ReminderData> oReminderList) {
		// Lists the reminders stored under one ID, ordered by REMINDTIME. The counter starts at -1
		// and rises per row, so it returns the index of the last row: -1 for none, 2 for three
		// reminders.
		int iResult = -1;
		oReminderList.clear();
		String sql = "SELECT CALENDAR_ID, REMINDTIME FROM Reminders where ID=? order by REMINDTIME";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, new String[] { sReminderID });
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				iResult++;
				ReminderData oReminder = new ReminderData();
				oReminder.set_sCalendarID(cursor.getString(0));
				oReminder.set_sRemindTime(cursor.getString(1));
				oReminderList.add(oReminder);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Deletes reminders of one ID. When sCaldendarId is non-empty, only the reminder with that
	 * calendar ID is removed; when it is empty, all of that ID's reminders go. Always returns 0. A
	 * null calendar ID throws before any database work.
	 */
	@SuppressLint("DefaultLocale")
	public int removeReminders(String sReminderID, String sCaldendarId) {
		int iResult = 0;
		String sql = "";
		Object[] oBindArgs;
		if (sCaldendarId.length() > 0) {
			sql = "DELETE FROM Reminders WHERE ID=? AND Calendar_ID =?";
			oBindArgs = new Object[] { sReminderID, sCaldendarId };
		} else {
			sql = "DELETE FROM Reminders WHERE ID=?";
			oBindArgs = new Object[] { sReminderID };
		}
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, oBindArgs);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Deletes the ReminderSetting rows with this ID, and returns 0 even if none matched.
	 */
	public int removeReminderSetting(String sReminderID) {
		int iResult = 0;
		String sql = "DELETE FROM ReminderSetting WHERE ID=?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sReminderID });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Follows the same pattern as getRemindersByID: settings are ordered by ID descending, and the
	 * return value is the last index, or -1 for none.
	 */
	public int getReminderSettings(List<ReminderSettingData> oReminderSettingList) {
		int iResult = -1;
		oReminderSettingList.clear();
		String sql = "SELECT ID, INTERVALTYPE, HOUR, MINUTE FROM ReminderSetting order by ID desc";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				iResult++;
				ReminderSettingData oReminderSetting = new ReminderSettingData();
				oReminderSetting.set_sID(cursor.getString(0));
				oReminderSetting.set_iIntervalType(cursor.getInt(1));
				oReminderSetting.set_iHour(cursor.getInt(2));
				oReminderSetting.set_iMinute(cursor.getInt(3));
				oReminderSettingList.add(oReminderSetting);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Stores a schedule. The ID is bound as a parameter, while interval type, hour and minute are
	 * formatted in as integers. Returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int InsertReminderSetting(String sReminderID, int iIntervalType, int iHour, int iMinute) {
		int iResult = 0;
		String sql = String.format("INSERT INTO ReminderSetting (ID, INTERVALTYPE, HOUR, MINUTE) VALUES (?,%d,%d,%d)",
				iIntervalType, iHour, iMinute);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sReminderID });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * The parameters arrive as ID, time and calendar ID but are bound in the column order ID,
	 * CALENDAR_ID, REMINDTIME. Returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int InsertReminder(String sReminderID, String sRemindTime, String sCaldendarId) {
		int iResult = 0;
		String sql = "INSERT INTO Reminders (ID, CALENDAR_ID, REMINDTIME) VALUES (?,?,?)";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sReminderID, sCaldendarId, sRemindTime });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	//////////////////////Course Statistics/////////////////////////////////////////
	public int getCountOfUnmemorizedWordAndFinishedSubGroup(CourseStatisticsData oCourseStatistics) {
		// Sets the unmemorized count to the number of DontKnowWord rows, and the finished-subgroup
		// count to the number of SubGroupMemorizeStatus rows with DONTKNOW 0. Both queries use one
		// connection. A subgroup with no status row is not counted as finished. Returns 0 when
		// either value was set, -1 otherwise.
		int iResult = -1;
		String sql = "SELECT COUNT(WORD_NUMBER) FROM DontKnowWord";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				int iCount = cursor.getInt(0);
				oCourseStatistics.set_iUnMemorizedWordCount(iCount);
				iResult = 0;
			}
			cursor.close();

			sql = "SELECT COUNT(SUBGROUP) FROM SubGroupMemorizeStatus where DONTKNOW = 0";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				int iCount = cursor.getInt(0);
				oCourseStatistics.set_iFinishedSubGroupCount(iCount);
				iResult = 0;
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Returns the saved WORD_INDEX for a subgroup, or -1 when none is stored, and copies it with
	 * the content type into oWordDataPositionInSubgroup. The content type is read only when the
	 * table has a CONTENT_TYPE column and is 0 otherwise. The output object is untouched when no
	 * row exists.
	 */
	public int getLastWordIndexInSubgroup(int iSubGroup, WordDataPositionInSubgroup oWordDataPositionInSubgroup) {
		int iResult = -1;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			// Older databases lack the CONTENT_TYPE column
			String sql = "PRAGMA table_info(LastWordIndexInSubgroup)";
			boolean bIfFound = false;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String sFieldName = cursor.getString(1);
				String sTemp = sFieldName.toLowerCase();
				if (sTemp.equals("content_type")) {
					bIfFound = true;
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();

			if (bIfFound) {
				sql = "select WORD_INDEX, CONTENT_TYPE from LastWordIndexInSubgroup where SUBGROUP =" + String.valueOf(iSubGroup);
			} else {
				sql = "select WORD_INDEX from LastWordIndexInSubgroup where SUBGROUP =" + String.valueOf(iSubGroup);
			}
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				iResult = cursor.getInt(0);
				int iContentType = 0;
				if (bIfFound) {
					iContentType = cursor.getInt(1);
				}
				oWordDataPositionInSubgroup.set_iWordIndex(iResult);
				oWordDataPositionInSubgroup.set_iContentType(iContentType);
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Saves the position for a subgroup by first checking the schema for CONTENT_TYPE. It then
	 * inserts a row if the subgroup has none or updates it otherwise, which picks one of four
	 * statements. iContentType is dropped when the column is absent. Everything runs on one
	 * read-write connection, and the method returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int setLastWordIndexInSubgroup(int iSubgroup, int iWordIndex, int iContentType) {
		int iResult = 0;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// Older databases lack the CONTENT_TYPE column
			String sql = "PRAGMA table_info(LastWordIndexInSubgroup)";
			boolean bIfFound = false;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String sFieldName = cursor.getString(1);
				String sTemp = sFieldName.toLowerCase();
				if (sTemp.equals("content_type")) {
					bIfFound = true;
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();
			// This existence check by subgroup decides insert versus update, so this method keeps
			// a single row per subgroup.
			sql = String.format("select WORD_INDEX from LastWordIndexInSubgroup where SUBGROUP = %d", iSubgroup);
			boolean bIfNew = false;
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				bIfNew = false;
			} else {
				bIfNew = true;
			}
			cursor.close();
			if (bIfNew) {
				if (bIfFound) {
					sql = String.format("INSERT INTO LastWordIndexInSubgroup (SUBGROUP, WORD_INDEX, CONTENT_TYPE) VALUES (%d, %d, %d)",
							iSubgroup, iWordIndex, iContentType);
				} else {
					sql = String.format("INSERT INTO LastWordIndexInSubgroup (SUBGROUP, WORD_INDEX) VALUES (%d, %d)",
							iSubgroup, iWordIndex);
				}
			} else {
				if (bIfFound) {
					sql = String.format("UPDATE LastWordIndexInSubgroup SET WORD_INDEX= %d, CONTENT_TYPE=%d WHERE SUBGROUP = %d",
							iWordIndex, iContentType, iSubgroup);
				} else {
					sql = String.format("UPDATE LastWordIndexInSubgroup SET WORD_INDEX= %d WHERE SUBGROUP = %d",
							iWordIndex, iSubgroup);
				}
			}
			db.execSQL(sql);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	///////////////////////////WordUpdate////////////////////////////////////////////////////////////
	public int readWordUpdateData(List<WordUpdateData> oUpdateDataList) {
		int iResult = -1;
		oUpdateDataList.clear();
		String sql = "SELECT ID, INTERVALTYPE, HOUR, MINUTE FROM ReminderSetting order by ID desc";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				iResult++;
				WordUpdateData oUpdateData = new WordUpdateData();
				oUpdateData.set_iSubGroup(cursor.getInt(0));
				oUpdateData.set_iWordNumber(cursor.getInt(1));
				oUpdateData.set_iUpdateMode(cursor.getInt(2));
				oUpdateDataList.add(oUpdateData);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Removes a word number from both DontKnowWord and KnowWord in every subgroup, so afterwards
	 * it has no memorize status. Returns 0.
	 */
	public int removeWordFromMemorizeStatusTable(int iWordNumber) {
		int iResult = 0;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			String sql = "delete from DontKnowWord WHERE WORD_NUMBER=" + String.valueOf(iWordNumber);
			db.execSQL(sql);
			sql = "delete from KnowWord WHERE WORD_NUMBER=" + String.valueOf(iWordNumber);
			db.execSQL(sql);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Sets Memorized to iMemorized on each UserWordData row whose rowid appears in the
	 * ";"-separated list, so "4;9" updates rows 4 and 9. Each rowid is bound as a parameter. The
	 * updates run without a transaction, so each one is committed on its own. Returns 0.
	 */
	public int updateKnowStatusOfUserWord(String sRowIDs, int iMemorized) {
		int iResult = 0;
		String sMemorized = String.valueOf(iMemorized);
		String sql = "";
		String sRowIDS[] = sRowIDs.split(";");
		if (sRowIDS.length > 0) {
			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				for (int i = 0; i < sRowIDS.length; i++) {
					sql = "update UserWordData set Memorized=" + sMemorized + " where rowid=?";
					db.execSQL(sql, new Object[] { sRowIDS[i] });
				}
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return iResult;
	}

	/**
	 * Counts KnowWord and DontKnowWord rows for one subgroup into oSubGroupData on one connection.
	 * The counts come from the word tables, not from SubGroupMemorizeStatus.
	 */
	public void getSubGroupMemorizeStatus(int iSubGroup, SubGroupData oSubGroupData) {
		String sql = "select COUNT(WORD_NUMBER) from KnowWord where SUBGROUP =" + String.valueOf(iSubGroup);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				oSubGroupData.set_iKnowCount(cursor.getInt(0));
			}
			cursor.close();

			sql = "select COUNT(WORD_NUMBER) from DontKnowWord where SUBGROUP =" + String.valueOf(iSubGroup);
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				oSubGroupData.set_iDontKnowCount(cursor.getInt(0));
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Writes a subgroup's know and not-know counts, inserting a row when SubGroupMemorizeStatus
	 * has none for it and updating the existing row otherwise. Returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int setSubGroupMemorizeStatus(int iSubGroup, int iKnowCount, int iDontKnowCount) {
		int iResult = 0;
		String sql = String.format("select SUBGROUP from SubGroupMemorizeStatus where SUBGROUP = %d", iSubGroup);
		boolean bIfNew = false;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				bIfNew = false;
			} else {
				bIfNew = true;
			}
			cursor.close();
			if (bIfNew) {
				sql = String.format("INSERT INTO SubGroupMemorizeStatus (SUBGROUP, KNOW, DONTKNOW) VALUES (%d, %d, %d)",
						iSubGroup, iKnowCount, iDontKnowCount);
			} else {
				sql = String.format("UPDATE SubGroupMemorizeStatus SET KNOW= %d, DONTKNOW = %d WHERE SUBGROUP = %d",
						iKnowCount, iDontKnowCount, iSubGroup);
			}

			db.execSQL(sql);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Lists up to iTotalResult user-dictionary words in word order, filtered to those starting
	 * with sPrefix when it is non-empty. The prefix is bound with "%" appended, so SQLite's LIKE
	 * rules apply: ASCII letters match case-insensitively, and "%" or "_" inside the prefix act as
	 * wildcards. A negative iTotalResult gives a negative LIMIT, which SQLite treats as no limit.
	 * Clears the list first and returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int SearchUserDictPrefix(String sPrefix, int iTotalResult, List<WordData> oWordDataList) {
		int iResult = 0;
		oWordDataList.clear();
		String sql = "";
		String[] oSelectionArgs = null;
		if (sPrefix.length() > 0) {
			sql = String.format("select word, translation, memorized from UserWordData where word like ? order by word limit %d", iTotalResult);
			oSelectionArgs = new String[] { sPrefix + "%" };
		} else {
			sql = String.format("select word, translation, memorized from UserWordData order by word limit %d", iTotalResult);
		}
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, oSelectionArgs);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				WordData oWordData = new WordData();
				String sWord = cursor.getString(0);
				String sTranslation = cursor.getString(1);
				oWordData.set_sWord(sWord);
				oWordData.set_sTranslation(sTranslation);
				oWordData.set_iKnowStatus(cursor.getInt(2));
				oWordDataList.add(oWordData);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	//////////////////////////////////UserWordData////////////////////////////////////
	public int addUserWordData(String sWord,  String sTranslation,  String sExample, String sExamplTran, String sPOSList) {
		// Adds a user word with all five fields bound as parameters; MEMORIZED is not set here.
		// Returns 0.
		int iResult = 0;
		String sql = "INSERT INTO UserWordData (WORD, TRANSLATION, EXAMPLE, EXAMPLE_TRANSLATION, POSList) VALUES (?,?,?,?,?)";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sWord, sTranslation, sExample, sExamplTran, sPOSList });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Replaces the translation, examples and POSList of every row with this WORD, leaving
	 * MEMORIZED unchanged. Returns 0 whether or not a row matched.
	 */
	public int updateUserWordData(String sWord, String sTranslation, String sExample, String sExampleTran, String sPOSList) {
		int iResult = 0;

		String sql = "UPDATE UserWordData SET TRANSLATION=?,EXAMPLE=?,EXAMPLE_TRANSLATION=?,POSList=? WHERE WORD=?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sTranslation, sExample, sExampleTran, sPOSList, sWord });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Fills oWrdData from the first UserWordData row with this WORD and returns 0. When no row
	 * matches, it returns -1 and leaves oWrdData unchanged.
	 */
	public int readUserWordData(String sWord, WordData oWrdData) {
		int iResult = -1;
		String sql = "SELECT WORD, TRANSLATION, EXAMPLE, EXAMPLE_TRANSLATION, POSList, MEMORIZED FROM UserWordData where WORD=?";
		String sTName = "";
		String sTVal = "";
		String sExampleStr = "";
		String sExampleTranStr = "";
		String sPOSListStr = "";
		int iKnowStatus = 0;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, new String[]{sWord} );
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				sTName = cursor.getString(0);
				sTVal = cursor.getString(1);
				sExampleStr = cursor.getString(2);
				sExampleTranStr = cursor.getString(3);
				sPOSListStr = cursor.getString(4);
				iKnowStatus = cursor.getInt(5);
				iResult = 0;

				oWrdData.set_sWord(sTName);
				oWrdData.set_sTranslation(sTVal);
				oWrdData.set_sExample(sExampleStr);
				oWrdData.set_sExampleTranslation(sExampleTranStr);
				oWrdData.set_sPOSList(sPOSListStr);
				oWrdData.set_iKnowStatus(iKnowStatus);
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Fills two parallel lists with each row's rowid and MEMORIZED value at the same index, after
	 * clearing both, and returns the row count. These rowids are the numbers that
	 * updateKnowStatusOfUserWord and readUserWordsByWordNumbers take.
	 */
	public int readUserDictWords(List<Integer> oWordIndexList, List<Integer> oMemorizeList) {
		int iResultCount = 0;
		oWordIndexList.clear();
		oMemorizeList.clear();
		String sql = "SELECT rowid, MEMORIZED FROM UserWordData";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				iResultCount++;
				int iRowID = cursor.getInt(0);
				int iMemStatus = cursor.getInt(1);
				oWordIndexList.add(iRowID);
				oMemorizeList.add(iMemStatus);

				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResultCount;
	}

	/**
	 * Reads user words by rowid from a ";"-separated list whose entries are "rowid" or
	 * "rowid^^practiceIndex". For example, "12^^3;15" yields rowid 12 with word index 3 and rowid
	 * 15 with word index -1. Empty entries and rowids with no row are skipped, the output keeps
	 * input order, and the method returns 0. A non-numeric part throws NumberFormatException, and
	 * the finally block still closes the connection.
	 */
	public int readUserWordsByWordNumbers(String sWordNumbers, List<WordData> oWordDataList) {
		oWordDataList.clear();
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			String[] oWordNubers = OtekLib.OtekStringSplit(sWordNumbers, ";");
			for (int iWordIndex = 0; iWordIndex < oWordNubers.length; iWordIndex++) {
				String sWordNumber = oWordNubers[iWordIndex];
				if (sWordNumber.length() > 0) {
					int iPracticeIndex = -1;
					String[] oWordNumberDetail = OtekLib.OtekStringSplit(sWordNumber, "^^");
					if (oWordNumberDetail.length > 1) {
						iPracticeIndex = Integer.parseInt(oWordNumberDetail[1]);
					}
					sWordNumber = oWordNumberDetail[0];
					int iWordNumber = Integer.parseInt(sWordNumber);
					String sql = "SELECT WORD, TRANSLATION, POSList FROM UserWordData where rowid = ?";
					Cursor cursor = db.rawQuery(sql, new String[]{sWordNumber});
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String sWord = cursor.getString(0);
						String sTranslation = cursor.getString(1);
						String sPOSList = cursor.getString(2);
						WordData oWordData = new WordData();
						oWordData.set_iWordIndex(iPracticeIndex);
						oWordData.set_iWordNumber(iWordNumber);
						oWordData.set_sWord(sWord);
						oWordData.set_sTranslation(sTranslation);
						oWordData.set_sPOSList(sPOSList);
						oWordDataList.add(oWordData);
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
	 * Sets the total count of user words and the count with MEMORIZED 0, using one connection.
	 * Both use COUNT(WORD), so rows with a NULL WORD are left out, and a NULL MEMORIZED does not
	 * equal 0, so such rows are not counted as unmemorized. Returns 0 when a count was set, -1
	 * otherwise.
	 */
	public int getCountOfUnmemorizedWordInUserDict(CourseStatisticsData oCourseStatistics) {
		int iResult = -1;
		String sql = "SELECT COUNT(WORD) FROM UserWordData";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				int iCount = cursor.getInt(0);
				oCourseStatistics.set_iTotalWord(iCount);
				iResult = 0;
			}
			cursor.close();

			sql = "SELECT COUNT(WORD) FROM UserWordData where MEMORIZED = 0";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				int iCount = cursor.getInt(0);
				oCourseStatistics.set_iUnMemorizedWordCount(iCount);
				iResult = 0;
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}

	/**
	 * Deletes every UserWordData row with this WORD through SQLiteDatabase.delete, which reports
	 * the number of affected rows. Returns 0 if at least one row was removed, -1 if none.
	 */
	public int deleteUserWordData(String sWord) {
		int iResult = -1;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			int iRowsEffected = db.delete("UserWordData", "WORD = ?",new String[]{sWord});
			if (iRowsEffected > 0){
				iResult = 0;
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iResult;
	}
}

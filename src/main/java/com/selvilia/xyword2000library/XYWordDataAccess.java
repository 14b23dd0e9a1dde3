/*
 * Reads and writes one SQLite database of words, subgroups, courses, tests and media blobs, and
 * copies the results into caller-supplied lists or data objects. Each method except the
 * constructor opens the database at db_path into the shared db field (read-only for lookups,
 * read-write for inserts, updates and deletes), runs its statements, and closes the connection in
 * a finally block, so no connection outlives a call. The three detailed word readers share one
 * column layout: 26 fixed columns, SUBGROUP at index 26, then optional columns whose presence
 * depends on XYWordUtilities flags. Many inputs arrive as delimited strings (";", ";;", "##",
 * "^^") that are split and turned into WHERE clauses or per-item queries. Most methods report a
 * count or a status code and fill their output arguments as a side effect.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.ArticleData;
import com.selvilia.xyword2000library.data.CourseData;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.DictionaryData;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.PhraseData;
import com.selvilia.xyword2000library.data.PhraseLeadCharData;
import com.selvilia.xyword2000library.data.QuestionData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.TestInfoData;
import com.selvilia.xyword2000library.data.VerbFormData;
import com.selvilia.xyword2000library.data.WordCountWithPOSData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only the context, the database path and the connection of the call in progress; no
 * database handle stays open between calls.
 */
public class XYWordDataAccess {
	/**
	 * Used to read a string resource when inserting free courses and to find the external data
	 * directory where image files are written.
	 */
	Context mycontext;
	/**
	 * Full path of the word database file, fixed once in the constructor and reused by every open
	 * call.
	 */
	String db_path;
	/**
	 * Shared by all methods: each one assigns a freshly opened connection here and closes it in
	 * its finally block, so two calls on one instance must not overlap or one would close or
	 * replace the other's connection.
	 */
	SQLiteDatabase db;
	
	/**
	 * Builds the database path by joining the expansion-file save directory reported by Helpers
	 * with the file name in MyEngine.m_sWordDBPath; nothing is opened here.
	 */
	public XYWordDataAccess(Context context) {
		mycontext = context;
		String path = Helpers.getSaveFilePath(context);
		db_path = path + "/" + MyEngine.m_sWordDBPath;
	}

	/**
	 * Clears the list, loads every main group ordered by ID, closes the database, then hands the
	 * list to readGroupList2 to attach subgroups. The return value counts main groups only, not
	 * subgroups.
	 */
	public int readGroupList(List<MainGroupData> arrayMainGroupData, boolean bIncludeSubGroupTitle) {
		int nCount = 0;
		arrayMainGroupData.clear();
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			String sql = "SELECT ID, TITLE FROM MainGroup order by ID";
			Cursor cursor = db.rawQuery(sql, null);
			// moveToFirst followed by a loop bounded by getCount, with moveToNext at the end of
			// each pass, is the cursor pattern used throughout; an empty result leaves the loop
			// body unrun and the list empty.
			cursor.moveToFirst();
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				int iID = cursor.getInt(0);
				String sTitle = cursor.getString(1);
				MainGroupData data = new MainGroupData();
				data.set_iID(iID);
				data.set_sTitle(sTitle);
				data.arraySubGroup.clear();
				arrayMainGroupData.add(data);
				cursor.moveToNext();
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		// readGroupList2 reads element 0 of the list before its loop, so it is only called once at
		// least one main group was loaded.
		if (arrayMainGroupData.size() > 0)
			readGroupList2(arrayMainGroupData, bIncludeSubGroupTitle);
		
		return nCount;
	}
	/**
	 * Walks the subgroups ordered by MAINGROUP then ID in step with the main groups in list order,
	 * appending each subgroup to the group it belongs to, and returns the number of subgroups
	 * read. The list must be ordered by ascending ID, as readGroupList leaves it, for the pairing
	 * to line up. The DETAIL column is selected and stored only when bIncludeSubGroupTitle is
	 * true.
	 */
	public int readGroupList2(List<MainGroupData> arrayMainGroupData, boolean bIncludeSubGroupTitle) {
		int nCount = 0;
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			String sql;
			if (bIncludeSubGroupTitle)
				sql = "SELECT ID, TITLE, MAINGROUP, PRO_VERSION, DETAIL FROM SubGroup order by MAINGROUP, ID";
			else
				sql = "SELECT ID, TITLE, MAINGROUP, PRO_VERSION FROM SubGroup order by MAINGROUP,ID";
			
			// Index of the main group currently receiving subgroups; it only ever moves forward,
			// one step at a time.
			int ix2 = 0;
			MainGroupData mainGroupData = arrayMainGroupData.get(0);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			// Numbers subgroups across all main groups rather than per group: with two subgroups
			// under group 1 and one under group 2, they get 0, 1 and 2.
			int iNumberingIndex = 0;
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				// On the first row the first main group's subgroup list is emptied so rows from an
				// earlier read are not kept alongside the new ones.
				if (ix == 0) {
					mainGroupData = arrayMainGroupData.get(ix2);
					mainGroupData.arraySubGroup.clear();
				}

				int iID = cursor.getInt(0);
				String sTitle = cursor.getString(1);
				int iMainGroup = cursor.getInt(2);
				int iVersion = cursor.getInt(3);
				SubGroupData data = new SubGroupData();
				data.set_iID(iID);
				data.set_sTitle(sTitle);
				data.set_iProVersion(iVersion);
				data.set_iNumberingIndex(iNumberingIndex);
				if(bIncludeSubGroupTitle)
					data.set_sDetail(cursor.getString(4));

				// When the row's MAINGROUP differs from the current group's ID, the index advances
				// exactly one group and that group's list is cleared. A main group with no
				// subgroups would therefore pair the next group's rows with it. Rows whose group
				// lies past the last list entry stay on the last group.
				if (arrayMainGroupData.get(ix2).get_iID() != iMainGroup) {
					if (ix2 < arrayMainGroupData.size() - 1) {
						ix2 += 1;
						mainGroupData = arrayMainGroupData.get(ix2);
						mainGroupData.arraySubGroup.clear();
					}
				}

				mainGroupData.arraySubGroup.add(data);

				iNumberingIndex++;
				cursor.moveToNext();
			}
			cursor.close();
			
		} finally {
			if(db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Replaces the list with the words of one subgroup and returns how many were read. ORDER_INDEX
	 * ordering is used only when both the global change-order flag and bSortedByOrderIndex2 are
	 * set; otherwise the query has no ORDER BY and rows come in whatever order SQLite returns
	 * them.
	 */
	@SuppressLint("DefaultLocale")
	public int readWordsBySubGroup(int iSubGroup, List<WordData> arrayWord, int iVocabularyListID, boolean bSortedByOrderIndex2) {
		int nCount = 0;
		arrayWord.clear();
		try {
			
			String sql;
			if(XYWordUtilities.m_bSupportChangeWordOrder && bSortedByOrderIndex2)
				sql = String.format("SELECT WORD_NUMBER, WORD, BRIEF_TRANSLATION, WORD_SOUND, POSList, ET FROM WordData where SUBGROUP=%d order by ORDER_INDEX", iSubGroup);
			else
				sql = String.format("SELECT WORD_NUMBER, WORD, BRIEF_TRANSLATION, WORD_SOUND, POSList, ET FROM WordData where SUBGROUP=%d", iSubGroup);

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				
				int iWordNumber = cursor.getInt(0);
				String sWord = cursor.getString(1);
				String sTranslation = cursor.getString(2);
				String sWordSound = cursor.getString(3);
				String sPOSList = cursor.getString(4);
				// ET is copied into the word unchanged as its encode type; no decoding happens in
				// this list reader.
				int iEncodeType = cursor.getInt(5);
				
				WordData data = new WordData();
				data.set_iSubGroup(iSubGroup);
				data.set_iWordNumber(iWordNumber);
				data.set_sWord(sWord);
				data.set_sTranslation(sTranslation);
				data.set_sWordSound(sWordSound);
				data.set_sPOSList(sPOSList);
				data.set_iEncodeType(iEncodeType);
				arrayWord.add(data);
				
				cursor.moveToNext();
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Loads every detail column of one word by number into wordDetailData and returns 1 when the
	 * row exists and -1 when it does not. On a miss only the course level, reset to 0 first, is
	 * changed; every other field keeps its earlier value.
	 */
	@SuppressLint("DefaultLocale")
	public int readWordData(int iWordNumber, WordDetailData wordDetailData, int iPhoneticType, int iVocabularyListID) {
		boolean bRet = false;
		wordDetailData.set_iCourseLevel(0);
		// Column 3 of the result is the KK_PHONET column when iPhoneticType is 0 and the DJ_PHONET
		// column for any other value.
		String sPhonetType = "KK_PHONET";
		if (iPhoneticType != 0)
			sPhonetType = "DJ_PHONET";
		
		// Builds the optional trailing columns. The order here (grammar, syllable, English
		// translation, translation sound, combined word sound) must match the order in which they
		// are read back after index 26, or values land in the wrong fields.
		String sGrammar = "";
		if(XYWordUtilities.m_bWordDetailHasGrammar)
			sGrammar = ", GRAMMAR";
		
		if(XYWordUtilities.m_bPhonetIncludeSyllable)
			sGrammar += ", SYLLABLE";
		
		if(XYWordUtilities.m_bWordDetailHasEnglishTranslation)
			sGrammar += ", ENGLISH_TRANSLATION";

		if(XYWordUtilities.m_bSupportTranslationSound)
			sGrammar += ", TRANSLATION_SOUND";
		
		if(XYWordUtilities.m_bSupportCombinedWordSound)
			sGrammar += ", COMBINED_WORD_SOUND";

		String sql;
		// List ID 2 adds a join on WordDataOrder so that column 18 holds that table's NUMBER; for
		// any other ID column 18 is the WordData rowid. Either value is stored with set_rowid.
		if (iVocabularyListID == 2) {
			sql = String.format("SELECT WordData.WORD_NUMBER, WordData.WORD, TRANSLATION, %s, PICTURE, WORD_SOUND, TENSE, PLURAL, PHRASE, IDIOM, PROVERB, DERIVATIVE, SYNONYM, "
				+ "ANTONYM, COMPARISON, GRADE, OTHERS, POSList, WordDataOrder.NUMBER, BRIEF_TRANSLATION, ET, SUBGROUP.TITLE, WordData.PRO_VERSION, ET2, TABLE_DATA, LEVEL, WordData.SUBGROUP %s "
				+ "FROM WordData left join WordDataOrder on WordData.WORD_NUMBER=WordDataOrder.WORD_NUMBER left join SUBGROUP on WordData.SUBGROUP=SUBGROUP.ID "
				+ "where WordData.WORD_NUMBER=%d", sPhonetType, sGrammar, iWordNumber);
		}
		else {
			sql = String.format("SELECT WORD_NUMBER, WORD, TRANSLATION, %s, PICTURE, WORD_SOUND, TENSE, PLURAL, PHRASE, IDIOM, PROVERB, DERIVATIVE, SYNONYM, ANTONYM, "
				+ "COMPARISON, GRADE, OTHERS, POSList, WordData.rowid, BRIEF_TRANSLATION, ET, SUBGROUP.TITLE, WordData.PRO_VERSION, ET2, TABLE_DATA, LEVEL, WordData.SUBGROUP %s "
				+ "FROM WordData left join SUBGROUP on WordData.SUBGROUP=SUBGROUP.ID where WORD_NUMBER=%d", sPhonetType, sGrammar, iWordNumber);
		}

		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			// Only the first row is read; the word number is expected to match at most one row.
			if (cursor.getCount() > 0) {
				bRet = true;
				// Index 26 is WordData.SUBGROUP, the last fixed column; optional columns start at
				// 27 and idx is bumped past each one that is present.
				int idx = 26;
				String sWord = cursor.getString(1);
				String sTranslation = cursor.getString(2);
				String sPronunciation = cursor.getString(3);
				String sPicture = cursor.getString(4);
				String sWordSound = cursor.getString(5);
				String sTense = cursor.getString(6);
				String sPlural = cursor.getString(7);
				String sPhrase = cursor.getString(8);
				String sIdiom = cursor.getString(9);
				String sProverb = cursor.getString(10);
				String sDerivative = cursor.getString(11);
				String sSynonym = cursor.getString(12);
				String sAntonyms = cursor.getString(13);
				String sComparison = cursor.getString(14);
				int iGrade = cursor.getInt(15);
				
				String sOthers = cursor.getString(16);
				String sPOSList = cursor.getString(17);
				int iWordIndex = cursor.getInt(18);
				String sBriefTranslation = cursor.getString(19);
				int iEncodeType = cursor.getInt(20);
				String sSubgrouptitle = cursor.getString(21);
				int iProVersion = cursor.getInt(22);
				int iWordEncodeType = cursor.getInt(23);
				String sTableData = cursor.getString(24);
				int iLevel = cursor.getInt(25);
				int iSubgroup = cursor.getInt(idx);
				// The picture ID is decoded with the ET2 value from column 23, not the ET value
				// from column 20.
				String decodedID = XYWordUtilities.decodeVoiceID(sPicture, iWordEncodeType);

				String sGrammarData = "";
				// Steps past SUBGROUP so the first enabled optional column is read from 27.
				// Example: with grammar and English translation on and syllable off, grammar is at
				// 27 and English translation at 28.
				idx += 1;
				if(XYWordUtilities.m_bWordDetailHasGrammar) {
					sGrammarData = cursor.getString(idx);
					idx += 1;
				}
				String sSyllable = "";
				if(XYWordUtilities.m_bPhonetIncludeSyllable) {
					sSyllable = cursor.getString(idx);
					idx += 1;
				}

				String sEnglishTranslation = "";
				if(XYWordUtilities.m_bWordDetailHasEnglishTranslation) {
					sEnglishTranslation = cursor.getString(idx);
					idx += 1;
				}
				String sTranslationSound = "";
				if(XYWordUtilities.m_bSupportTranslationSound) {
					sTranslationSound = cursor.getString(idx);
					idx += 1;
				}

				String sCombinedWordSound = "";
				if(XYWordUtilities.m_bSupportCombinedWordSound) {
					sCombinedWordSound = cursor.getString(idx);
					// The combined word sound is decoded with ET from column 20, unlike the
					// picture, which uses ET2; no idx bump follows because this is the last
					// optional column.
					sCombinedWordSound = XYWordUtilities.decodeVoiceID(sCombinedWordSound, iEncodeType);
				}

				wordDetailData.set_iWordNumber(iWordNumber);
				wordDetailData.set_sWord(sWord);
				wordDetailData.set_sTranslation(sTranslation);
				wordDetailData.set_sPronunciation(sPronunciation);
				wordDetailData.set_sPictureID(decodedID);
				wordDetailData.set_sWordSound(sWordSound);
				wordDetailData.set_sTense(sTense);
				wordDetailData.set_sPlural(sPlural);
				wordDetailData.set_sPhrase(sPhrase);
				wordDetailData.set_sIdiom(sIdiom);
				wordDetailData.set_sProverb(sProverb);
				wordDetailData.set_sDerivative(sDerivative);
				wordDetailData.set_sSynonym(sSynonym);
				wordDetailData.set_sAntonym(sAntonyms);
				wordDetailData.set_sComparison(sComparison);
				wordDetailData.set_iGrade(iGrade);
				wordDetailData.set_sOthers(sOthers);
				wordDetailData.set_sPOSList(sPOSList);
				wordDetailData.set_rowid(iWordIndex);
				wordDetailData.set_sBriefTranslation(sBriefTranslation);
				wordDetailData.set_iEncodeType(iEncodeType);
				wordDetailData.set_sSubgroupTitle(sSubgrouptitle);
				wordDetailData.set_iProVersion(iProVersion);
				wordDetailData.set_sTableData(sTableData);
				wordDetailData.set_iLevel(iLevel);
				wordDetailData.set_iSubGroup(iSubgroup);
				wordDetailData.set_sPictureID(decodedID);

				// Optional fields are written only when their flag is on, so disabled fields keep
				// whatever the object already held rather than being set to empty strings.
				if(XYWordUtilities.m_bWordDetailHasGrammar)
					wordDetailData.set_sGrammar(sGrammarData);

				if(XYWordUtilities.m_bPhonetIncludeSyllable)
					wordDetailData.set_sSyllable(sSyllable);
				if(XYWordUtilities.m_bWordDetailHasEnglishTranslation)
					wordDetailData.set_sEnglishTranslation(sEnglishTranslation);
				if(XYWordUtilities.m_bSupportTranslationSound)
					wordDetailData.set_sTranslationSound(sTranslationSound);
				if(XYWordUtilities.m_bSupportCombinedWordSound)
					wordDetailData.set_sCombinedWordSound(sCombinedWordSound);

			}

			cursor.close();
			
		} finally {
			if(db != null)
				db.close();
		}
		
		int ret = -1;
		if (bRet)
			ret = 1;
		return ret;
	}
	/**
	 * Looks a word up by its text and takes the first matching row only. The word stored in the
	 * result is sWord as passed, not the column value. Returns 1 when found and -1 otherwise.
	 */
	public int readWordDataByWord(String sWord, WordDetailData wordDetailData, int iPhoneticType, int iVocabularyListID) {
		boolean bRet = false;

		String sPhonetType = "KK_PHONET";
		if (iPhoneticType != 0)
			sPhonetType = "DJ_PHONET";

		String sGrammar = "";
		if(XYWordUtilities.m_bWordDetailHasGrammar)
			sGrammar = ", GRAMMAR";

		if(XYWordUtilities.m_bPhonetIncludeSyllable)
			sGrammar += ", SYLLABLE";

		if(XYWordUtilities.m_bWordDetailHasEnglishTranslation)
			sGrammar += ", ENGLISH_TRANSLATION";

		if(XYWordUtilities.m_bSupportTranslationSound)
			sGrammar += ", TRANSLATION_SOUND";

		if(XYWordUtilities.m_bSupportCombinedWordSound)
			sGrammar += ", COMBINED_WORD_SOUND";

		String sql;
		// Single quotes in the word are doubled so the text stays one SQL string literal; the
		// match is exact, not a prefix match.
		if (iVocabularyListID == 2) {
			sql = String.format("SELECT WordData.WORD_NUMBER, WordData.WORD, TRANSLATION, %s, PICTURE, WORD_SOUND, TENSE, PLURAL, PHRASE, IDIOM, PROVERB, DERIVATIVE, SYNONYM, "
					+ "ANTONYM, COMPARISON, GRADE, OTHERS, POSList, WordDataOrder.NUMBER, BRIEF_TRANSLATION, ET, SUBGROUP.TITLE, WordData.PRO_VERSION, ET2, TABLE_DATA, LEVEL, WordData.SUBGROUP %s "
					+ "FROM WordData left join WordDataOrder on WordData.WORD_NUMBER=WordDataOrder.WORD_NUMBER "
					+ "left join SUBGROUP on WordData.SUBGROUP=SUBGROUP.ID where WordData.WORD='%s'", sPhonetType, sGrammar, sWord.replace("'", "''"));
		}
		else {
			sql = String.format("SELECT WORD_NUMBER, WORD, TRANSLATION, %s, PICTURE, WORD_SOUND, TENSE, PLURAL, PHRASE, IDIOM, PROVERB, DERIVATIVE, SYNONYM, ANTONYM, "
					+ "COMPARISON, GRADE, OTHERS, POSList, WordData.rowid, BRIEF_TRANSLATION, ET, SUBGROUP.TITLE, WordData.PRO_VERSION, ET2, TABLE_DATA, LEVEL, WordData.SUBGROUP %s "
					+ "FROM WordData left join SUBGROUP on WordData.SUBGROUP=SUBGROUP.ID where WORD='%s'", sPhonetType, sGrammar, sWord.replace("'", "''"));
		}

		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			// Only the first row is used when several rows share the same word text.
			if (cursor.getCount() > 0) {
				bRet = true;
				int idx = 26;
				// The word number is taken from column 0 here because the lookup key is the text,
				// not the number.
				int iWordNumber = cursor.getInt(0);
				String sTranslation = cursor.getString(2);
				String sPronunciation = cursor.getString(3);
				String sPicture = cursor.getString(4);
				String sWordSound = cursor.getString(5);
				String sTense = cursor.getString(6);
				String sPlural = cursor.getString(7);
				String sPhrase = cursor.getString(8);
				String sIdiom = cursor.getString(9);
				String sProverb = cursor.getString(10);
				String sDerivative = cursor.getString(11);
				String sSynonym = cursor.getString(12);
				String sAntonyms = cursor.getString(13);
				String sComparison = cursor.getString(14);
				int iGrade = cursor.getInt(15);

				String sOthers = cursor.getString(16);
				String sPOSList = cursor.getString(17);
				int iWordIndex = cursor.getInt(18);
				String sBriefTranslation = cursor.getString(19);
				int iEncodeType = cursor.getInt(20);
				String sSubgrouptitle = cursor.getString(21);
				int iProVersion = cursor.getInt(22);
				int iWordEncodeType = cursor.getInt(23);
				String sTableData = cursor.getString(24);
				int iLevel = cursor.getInt(25);
				int iSubgroup = cursor.getInt(idx);

				String sGrammarData = "";
				idx += 1;
				if(XYWordUtilities.m_bWordDetailHasGrammar) {
					sGrammarData = cursor.getString(idx);
					idx += 1;
				}
				String sSyllable = "";
				if(XYWordUtilities.m_bPhonetIncludeSyllable) {
					sSyllable = cursor.getString(idx);
					idx += 1;
				}

				String sEnglishTranslation = "";
				if(XYWordUtilities.m_bWordDetailHasEnglishTranslation) {
					sEnglishTranslation = cursor.getString(idx);
					idx += 1;
				}
				String sTranslationSound = "";
				if(XYWordUtilities.m_bSupportTranslationSound) {
					sTranslationSound = cursor.getString(idx);
					idx += 1;
				}

				String sCombinedWordSound = "";
				if(XYWordUtilities.m_bSupportCombinedWordSound) {
					sCombinedWordSound = cursor.getString(idx);
					sCombinedWordSound = XYWordUtilities.decodeVoiceID(sCombinedWordSound, iEncodeType);
				}

				wordDetailData.set_iWordNumber(iWordNumber);
				wordDetailData.set_sWord(sWord);
				wordDetailData.set_sTranslation(sTranslation);
				wordDetailData.set_sPronunciation(sPronunciation);
				wordDetailData.set_sPictureID(sPicture);
				wordDetailData.set_sWordSound(sWordSound);
				wordDetailData.set_sTense(sTense);
				wordDetailData.set_sPlural(sPlural);
				wordDetailData.set_sPhrase(sPhrase);
				wordDetailData.set_sIdiom(sIdiom);
				wordDetailData.set_sProverb(sProverb);
				wordDetailData.set_sDerivative(sDerivative);
				wordDetailData.set_sSynonym(sSynonym);
				wordDetailData.set_sAntonym(sAntonyms);
				wordDetailData.set_sComparison(sComparison);
				wordDetailData.set_iGrade(iGrade);
				wordDetailData.set_sOthers(sOthers);
				wordDetailData.set_sPOSList(sPOSList);
				wordDetailData.set_rowid(iWordIndex);
				wordDetailData.set_sBriefTranslation(sBriefTranslation);
				wordDetailData.set_iEncodeType(iEncodeType);
				wordDetailData.set_sSubgroupTitle(sSubgrouptitle);
				wordDetailData.set_iProVersion(iProVersion);
				wordDetailData.set_sTableData(sTableData);
				wordDetailData.set_iLevel(iLevel);
				wordDetailData.set_iSubGroup(iSubgroup);
				wordDetailData.set_sPictureID(XYWordUtilities.decodeVoiceID(sPicture, iWordEncodeType));

				if(XYWordUtilities.m_bWordDetailHasGrammar)
					wordDetailData.set_sGrammar(sGrammarData);

				if(XYWordUtilities.m_bPhonetIncludeSyllable)
					wordDetailData.set_sSyllable(sSyllable);
				if(XYWordUtilities.m_bWordDetailHasEnglishTranslation)
					wordDetailData.set_sEnglishTranslation(sEnglishTranslation);
				if(XYWordUtilities.m_bSupportTranslationSound)
					wordDetailData.set_sTranslationSound(sTranslationSound);
				if(XYWordUtilities.m_bSupportCombinedWordSound)
					wordDetailData.set_sCombinedWordSound(sCombinedWordSound);

			}

			cursor.close();

		} finally {
			if(db != null)
				db.close();
		}

		int ret = -1;
		if (bRet)
			ret = 1;
		return ret;
	}


    /**
     * Replaces the list with full details for several words named in sWordList and returns the
     * number of rows read. After the main query it expands each word's comparison field and short
     * table references through further lookups on the same open connection.
     */
    public int readWordDetailDataList(String sWordList, List<WordDetailData> arrayWordDetailData, int iPhoneticType) {
		int nCount = 0;
		arrayWordDetailData.clear();
		
		String sPhonetType = "KK_PHONET";
		if (iPhoneticType != 0)
			sPhonetType = "DJ_PHONET";

		String sGrammar = "";
		if(XYWordUtilities.m_bWordDetailHasGrammar)
			sGrammar = ", GRAMMAR";

		if(XYWordUtilities.m_bPhonetIncludeSyllable)
			sGrammar += ", SYLLABLE";

		if(XYWordUtilities.m_bWordDetailHasEnglishTranslation)
			sGrammar += ", ENGLISH_TRANSLATION";

		if(XYWordUtilities.m_bSupportTranslationSound)
			sGrammar += ", TRANSLATION_SOUND";

		if(XYWordUtilities.m_bSupportCombinedWordSound)
			sGrammar += ", COMBINED_WORD_SOUND";

		// Each ";;"-separated entry is "word##number" and becomes one OR-ed condition. Example:
		// "apple##12;;it's##40" yields WHERE (WORD='apple' AND WordData.WORD_NUMBER=12) OR
		// (WORD='it''s' AND WordData.WORD_NUMBER=40).
		String sWhere = "";
		String[] words = sWordList.split(";;");
		if (words.length > 0) {
			sWhere += " WHERE ";
			for (int ix = 0; ix < words.length; ix++) {
				if (ix > 0)
					sWhere += " OR ";
				String[] wordNumbers = words[ix].split("##");
				String sWordNameAddEscape = wordNumbers[0].replace("\'", "''");
				// The number after "##" is inserted as text, so an entry without "##" fails on
				// wordNumbers[1] before any query runs.
				sWhere += "(WORD='" + sWordNameAddEscape + "' AND WordData.WORD_NUMBER=" + wordNumbers[1] + ")";
			}
		}
		
		// There is no ORDER BY, so results follow SQLite's row order rather than the order of the
		// entries in sWordList.
		String sql = String.format("SELECT WORD_NUMBER, WORD, TRANSLATION, %s, PICTURE, WORD_SOUND, TENSE, PLURAL, PHRASE, IDIOM, PROVERB, DERIVATIVE, "
				+ "SYNONYM, ANTONYM, COMPARISON, GRADE, OTHERS, POSList, WordData.rowid, BRIEF_TRANSLATION, ET, SUBGROUP.TITLE, WordData.PRO_VERSION, ET2, TABLE_DATA, LEVEL, WordData.SUBGROUP %s "
				+ "FROM WordData left join SUBGROUP on WordData.SUBGROUP=SUBGROUP.ID %s", sPhonetType, sGrammar, sWhere);
		
		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
			// Declared outside the row loop, so each optional value keeps the previous row's text
			// unless its flag is on; they are only applied to a row under the same flags.
			String sGrammarData = "";
			String sSyllable = "";
			String sEnglishTranslation = "";
			String sTranslationSound = "";
			String sCombinedWordSound = "";

			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				// Reset for every row so each row's optional columns are read starting at index
				// 26.
				int idx = 26;
				int iWordNumber = cursor.getInt(0);
				String sWord = cursor.getString(1);
				String sTranslation = cursor.getString(2);
				String sPronunciation = cursor.getString(3);
				String sPicture = cursor.getString(4);
				String sWordSound = cursor.getString(5);
				String sTense = cursor.getString(6);
				String sPlural = cursor.getString(7);
				String sPhrase = cursor.getString(8);
				String sIdiom = cursor.getString(9);
				String sProverb = cursor.getString(10);
				String sDerivative = cursor.getString(11);
				String sSynonym = cursor.getString(12);
				String sAntonyms = cursor.getString(13);
				String sComparison = cursor.getString(14);
				int iGrade = cursor.getInt(15);
				String sOthers = cursor.getString(16);
				String sPOSList = cursor.getString(17);
				int iWordIndex = cursor.getInt(18);
				String sBriefTranslation = cursor.getString(19);
				int iEncodeType = cursor.getInt(20);
				String sSubgrouptitle = cursor.getString(21);
				int iProVersion = cursor.getInt(22);
				int iWordEncodeType = cursor.getInt(23);
				String sTableData = cursor.getString(24);
				int iLevel = cursor.getInt(25);
				int iSubgroup = cursor.getInt(idx);

				idx += 1;
				if(XYWordUtilities.m_bWordDetailHasGrammar) {
					sGrammarData = cursor.getString(idx);
					idx += 1;
				}
				if(XYWordUtilities.m_bPhonetIncludeSyllable) {
					sSyllable = cursor.getString(idx);
					idx += 1;
				}
				if(XYWordUtilities.m_bWordDetailHasEnglishTranslation) {
					sEnglishTranslation = cursor.getString(idx);
					idx += 1;
				}
				if(XYWordUtilities.m_bSupportTranslationSound) {
					sTranslationSound = cursor.getString(idx);
					idx += 1;
				}
				if(XYWordUtilities.m_bSupportCombinedWordSound) {
					sCombinedWordSound = cursor.getString(idx);
					sCombinedWordSound = XYWordUtilities.decodeVoiceID(sCombinedWordSound, iEncodeType);
				}

				WordDetailData data = new WordDetailData();
				data.set_iWordNumber(iWordNumber);
				data.set_sWord(sWord);
				data.set_sTranslation(sTranslation);
				data.set_sPronunciation(sPronunciation);
				data.set_sPictureID(sPicture);
				data.set_sWordSound(sWordSound);
				data.set_sTense(sTense);
				data.set_sPlural(sPlural);
				data.set_sPhrase(sPhrase);
				data.set_sIdiom(sIdiom);
				data.set_sProverb(sProverb);
				data.set_sDerivative(sDerivative);
				data.set_sSynonym(sSynonym);
				data.set_sAntonym(sAntonyms);
				data.set_sComparison(sComparison);
				data.set_iGrade(iGrade);
				data.set_sOthers(sOthers);
				data.set_sPOSList(sPOSList);
				data.set_rowid(iWordIndex);
				data.set_sBriefTranslation(sBriefTranslation);
				data.set_iEncodeType(iEncodeType);
				data.set_sSubgroupTitle(sSubgrouptitle);
				data.set_iProVersion(iProVersion);
				data.set_sTableData(sTableData);
				data.set_iLevel(iLevel);
				data.set_iSubGroup(iSubgroup);
				data.set_sPictureID(XYWordUtilities.decodeVoiceID(sPicture, iWordEncodeType));

				if(XYWordUtilities.m_bWordDetailHasGrammar)
					data.set_sGrammar(sGrammarData);

				if(XYWordUtilities.m_bPhonetIncludeSyllable)
					data.set_sSyllable(sSyllable);
				if(XYWordUtilities.m_bWordDetailHasEnglishTranslation)
					data.set_sEnglishTranslation(sEnglishTranslation);
				if(XYWordUtilities.m_bSupportTranslationSound)
					data.set_sTranslationSound(sTranslationSound);
				if(XYWordUtilities.m_bSupportCombinedWordSound)
					data.set_sCombinedWordSound(sCombinedWordSound);

				arrayWordDetailData.add(data);
				
				cursor.moveToNext();
			}
			cursor.close();
			
			// A non-empty comparison field is a ";"-separated list of words; each one found in the
			// Comparison table contributes its COMPARISON text, joined with "@@". Example:
			// "big;good" with only "good" present becomes just the text for "good". Words not
			// found are dropped.
			for (int ix = 0; ix < arrayWordDetailData.size(); ix++) {
				WordDetailData data = arrayWordDetailData.get(ix);
				String sComparison = data.get_sComparison();
				if (sComparison.length() > 0) {
					String[] arrayData = sComparison.split(";");
					String sAllData = "";
					for (int ix2 = 0; ix2 < arrayData.length; ix2++) {
						String sql2 = String.format("SELECT COMPARISON FROM Comparison where WORD = '%s'", arrayData[ix2].replace("'", "''"));
						Cursor cursor2 = db.rawQuery(sql2, null);
						cursor2.moveToFirst();
						if (cursor2.getCount() > 0) {
							if (sAllData.length() > 0)
								sAllData += "@@";
							sAllData += cursor2.getString(0);
						}
					}
					data.set_sComparison(sAllData);
				}
			}
			
			for (int ix = 0; ix < arrayWordDetailData.size(); ix++) {
				WordDetailData data = arrayWordDetailData.get(ix);
				String sTableData = data.get_sTableData();
				if (sTableData.length() > 0) {
					// Table data of at most 50 characters is treated as a key into the TableData
					// table and replaced by the stored text when found; longer values are kept as
					// they are.
					if (sTableData.length() <= 50)
					{//only TableID
						String sql2 = String.format("SELECT TABLE_DATA FROM TableData where WORD = '%s'", sTableData.replace("'", "''"));
						Cursor cursor2 = db.rawQuery(sql2, null);
						cursor2.moveToFirst();
						if (cursor2.getCount() > 0) {
							data.set_sTableData(cursor2.getString(0));
						}
					}
				}		
			}
			
		} finally {
			if(db != null)
				db.close();
		}
		
		return nCount;
	}

    /**
     * Replaces the list with brief word records for the ";"-separated numbers in sWordNumberList,
     * in input order, skipping empty entries and numbers with no row.
     */
    public int readWordsByWordNumbers(String sWordNumberList, List<WordData> arrayWord) {
		int nCount = 0;
		arrayWord.clear();
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			String[] arrayNumber = OtekLib.OtekStringSplit(sWordNumberList, ";");
			for (int ix = 0; ix < arrayNumber.length; ix++) {
				String sNumber = arrayNumber[ix];
				if(sNumber.length() > 0) {
                    int iWordIndex2 = -1;
                    // An entry may carry a word index after "^^": "15^^3;22" gives word 15 with
                    // index 3 and word 22 with index -1.
                    String[] array2 = OtekLib.OtekStringSplit(sNumber, "^^");
                    if(array2.length > 1) {
                        iWordIndex2 = Integer.parseInt(array2[1]);
                    }
                    sNumber = array2[0];
                    // The number is parsed before the query, so a non-numeric entry throws
                    // NumberFormatException and the remaining entries are not read.
                    int iNumber = Integer.parseInt(sNumber);
                    // The number is passed as a bound argument rather than formatted into the SQL
                    // text.
                    String sWhere = "SELECT WORD, BRIEF_TRANSLATION, POSList, WORD_SOUND, SUBGROUP, ET, PRO_VERSION FROM WordData where WORD_NUMBER = ?";
                    Cursor cursor = db.rawQuery(sWhere, new String[]{sNumber});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String sWord = cursor.getString(0);
                        String sBriefTranslation = cursor.getString(1);
                        String sPOSList = cursor.getString(2);
                        String sWordSound = cursor.getString(3);
                        int iSubgroup = cursor.getInt(4);
                        int iEncodeType = cursor.getInt(5);
                        int iVersion = cursor.getInt(6);


                        WordData data = new WordData();
                        data.set_iWordIndex(iWordIndex2);
                        data.set_iWordNumber(iNumber);
                        data.set_sWord(sWord);
                        // The brief translation column, not the full TRANSLATION column, fills the
                        // translation field.
                        data.set_sTranslation(sBriefTranslation);
                        data.set_sPOSList(sPOSList);
                        data.set_sWordSound(sWordSound);
                        data.set_iSubGroup(iSubgroup);
                        data.set_iEncodeType(iEncodeType);
                        data.set_iProVersion(iVersion);
                        arrayWord.add(data);
                    }
                    cursor.close();
                }
			}
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}

    /**
     * Replaces the list with dictionary entries whose NUMBER lies in the inclusive range
     * iStartIndex..iEndIndex, ascending. Example: 1 and 50 return at most 50 entries. With
     * bSupportCourse the combined course table is read and COURSE_LEVEL is filled; otherwise the
     * course level is 0. Returns the row count.
     */
    @SuppressLint("DefaultLocale")
	public int getWordsByRecordIndex(int iStartIndex, int iEndIndex, List<DictionaryData> arrayWord, boolean bSupportCourse) {
		int nCount = 0;
		arrayWord.clear();

		String sWhere;
		if(bSupportCourse)
			sWhere = String.format("select NUMBER, WORD, WORD_NUMBER, COURSE_LEVEL from CombinedWordDataOrder where NUMBER >= %d and NUMBER <= %d order by NUMBER", iStartIndex, iEndIndex);
		else
			sWhere = String.format("select NUMBER, WORD, WORD_NUMBER from WordDataOrder where NUMBER >= %d and NUMBER <= %d order by NUMBER", iStartIndex, iEndIndex);

		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			Cursor cursor = db.rawQuery(sWhere, null);
			cursor.moveToFirst();
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				int iWordIndex2 = cursor.getInt(0);
				String sWord2 = cursor.getString(1);
                int iWordNumber = cursor.getInt(2);
                int iCourseLevel = 0;
                if(bSupportCourse)
                    iCourseLevel = cursor.getInt(3);

				DictionaryData data = new DictionaryData();
				data.set_rowid(iWordIndex2);
				data.set_sWord(sWord2);
                data.set_iWordNumber(iWordNumber);
                data.set_iCourseLevel(iCourseLevel);
				arrayWord.add(data);
				
				cursor.moveToNext();
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}

	/**
	 * Same inclusive NUMBER range as getWordsByRecordIndex but always from CombinedWordDataOrder,
	 * producing WordData with brief translation and course level.
	 */
	@SuppressLint("DefaultLocale")
	public int readWordsFromCombinedWordDataOrder(int iStartIndex, int iEndIndex, List<WordData> arrayWord) {
		int nCount = 0;
		arrayWord.clear();

		String sWhere;
		sWhere = String.format("select NUMBER, WORD, BRIEF_TRANSLATION, WORD_NUMBER, COURSE_LEVEL  from CombinedWordDataOrder "
			+ "where NUMBER >= %d and NUMBER <= %d order by NUMBER", iStartIndex, iEndIndex);

		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sWhere, null);
			cursor.moveToFirst();
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				int iWordIndex2 = cursor.getInt(0);
				String sWord2 = cursor.getString(1);
				String sTranslation2 = cursor.getString(2);
				int iWordNumber = cursor.getInt(3);
				int iCourseLevel = cursor.getInt(4);

				WordData data = new WordData();
				// NUMBER is stored twice, as both rowid and word index, so callers can use either
				// field.
				data.set_rowid(iWordIndex2);
				data.set_sWord(sWord2);
				data.set_sTranslation(sTranslation2);
				data.set_iWordNumber(iWordNumber);
				data.set_iWordIndex(iWordIndex2);
                data.set_iCourseLevel(iCourseLevel);

				arrayWord.add(data);

				cursor.moveToNext();
			}
			cursor.close();

		} finally {
			if (db != null)
				db.close();
		}

		return nCount;
	}

	/**
	 * Copies one voice blob into a file named sDestFileName under XYWordUtilities.FILE_PATH,
	 * replacing any existing file. Returns 0 when no row matches and 1 otherwise.
	 */
	public int getVoiceData(String sVoiceID, int iDataType, String sDestFileName) {
		int iRet = 1;
		String sql = "";
		// For data type 1 the table is picked from the ID's shape: an ID ending in "-c" loses
		// those two characters and is looked up in CounterpartWordVoice; "123-c" is searched as
		// "123". Otherwise an ID with a hyphen after its first character, such as "ab-2", goes to
		// OTHER_VOICEDATA, and the rest, including "-5", go to WordVoice. Any other data type
		// reads ExampleVoice.
		if(iDataType == 1) {
            if(sVoiceID.endsWith("-c")) {
                sVoiceID = sVoiceID.substring(0, sVoiceID.length()-2);
                sql = "SELECT VDATA FROM CounterpartWordVoice WHERE VID = ?";
            }else if(sVoiceID.lastIndexOf("-") > 0)
                sql = "SELECT VDATA FROM OTHER_VOICEDATA WHERE VID = ?";
            else
                sql = "SELECT VDATA FROM WordVoice WHERE VID = ?";
        }else
			sql = "SELECT VDATA FROM ExampleVoice WHERE VID = ?";

		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, new String[] { sVoiceID });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				byte[] voiceData = cursor.getBlob(0);
				String filePath = XYWordUtilities.FILE_PATH + sDestFileName;

				BufferedOutputStream bufferedOutputStream = null;
				bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(filePath));
				bufferedOutputStream.write(voiceData);
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
				cursor.moveToNext();
			}
			else
				iRet = 0;

			cursor.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}

		return iRet;
	}

	/**
	 * For each ";"-separated part-of-speech code counts the rows of table WordWithPOS<code> and
	 * appends one entry to the list without clearing it first. Returns the number of entries
	 * added.
	 */
	public int readWordCountWithPOSData(String sPOSList, List<WordCountWithPOSData> arrayWordCountWithPOS) {
		int nCount = 0;
		String[] arrayCount = sPOSList.split(";");
		if (arrayCount.length > 0) {
			
			try {
				
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
				
				for(int ix = 0; ix < arrayCount.length; ix++) {
					String sType = arrayCount[ix];
					// The code is appended directly to the table name: "3" selects from
					// WordWithPOS3. Each code must also parse as an integer for the entry to be
					// stored.
					String sql = "SELECT count(WORD_NUMBER) FROM WordWithPOS" + sType;
					
					Cursor cursor = db.rawQuery(sql, null);
					cursor.moveToFirst();
					for (int ix2 = 0; ix2 < cursor.getCount(); ix2++) {
						nCount++;
						WordCountWithPOSData data = new WordCountWithPOSData();
						int iCount = cursor.getInt(0);
						data.set_iPOS(Integer.parseInt(sType));
						data.set_iWordCount(iCount);
						arrayWordCountWithPOS.add(data);
						cursor.moveToNext();
					}
					
					cursor.close();
				}
			} finally {
				if (db != null)
					db.close();
			}
		}
		
		return nCount;
	}
	
	/**
	 * Returns the WORD_NUMBER at the given NUMBER in the named table, or -1 when no row matches.
	 */
	@SuppressLint("DefaultLocale")
	public int getWordNumberFromWordCountWithPOSTable(String sTableName, int iRecordNumber) {
		int iRet = -1;
		String sql = String.format("SELECT WORD_NUMBER FROM %s where NUMBER = %d", sTableName, iRecordNumber);

		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

			if (cursor.getCount() > 0)
				iRet = cursor.getInt(0);

			cursor.close();
		} finally {
			if (db != null)
				db.close();
		}

		return iRet;
	}
	
	/**
	 * Appends up to iLimit word numbers from WordData (type 1), KnowWord (type 2) or DontKnowWord
	 * (any other type), starting after iOffset rows, to the list without clearing it. Returns the
	 * last number appended, or -1 when iLimit is 0 or no rows come back.
	 */
	@SuppressLint("DefaultLocale")
	public int readWordsAtOffset(int iTableType, int iLimit, int iOffset, List<Integer> listWordNumber) {
		int iRet = -1;
		String sTableName = "WordData";
		if (iTableType == 1) {
			sTableName = "WordData";
		}
		else if (iTableType == 2) {
			sTableName = "KnowWord";
		}
		else {
			sTableName = "DontKnowWord";
		}
		
		if (iLimit == 0)
			return iRet;

		String sql;
		// An offset of 0 or less drops the OFFSET clause entirely. Example: limit 20 with offset
		// 40 returns rows 41 to 60 in the table's scan order.
		if (iOffset > 0)
			sql = String.format("SELECT WORD_NUMBER FROM %s limit %d offset %d", sTableName, iLimit, iOffset);
		else
			sql = String.format("SELECT WORD_NUMBER FROM %s limit %d", sTableName, iLimit);
		
		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

			for(int ix = 0; ix < cursor.getCount(); ix++){
				// iRet is overwritten on every pass, which is why it ends as the last word number
				// rather than as a count.
				iRet = cursor.getInt(0);
				listWordNumber.add(iRet);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			if (db != null)
				db.close();
		}

		return iRet;
	}
	
	/**
	 * Replaces the result lists with up to iCount words starting with sWords, using LIKE with a
	 * trailing "%", which SQLite matches case-insensitively for ASCII letters. When
	 * arrayTranslation is null the translation column is not selected or collected. Returns 0 when
	 * at least one row matched and -1 otherwise.
	 */
	@SuppressLint("DefaultLocale")
	public int SearchPrefix(String sWords, int iCount, List<DictionaryData> arrayDictionaryData, List<String> arrayTranslation, boolean bSupportCourse) {
		int iRet = -1;
		String sql;
		arrayDictionaryData.clear();
		if (arrayTranslation != null)
			arrayTranslation.clear();

		// Quotes are doubled before the "%" wildcard is added, so "o'c" becomes the literal
		// 'o''c%'.
		String sWords2 = "'" + sWords.replace("'", "''") + "%'";
		if(bSupportCourse) {
			if (arrayTranslation != null)
				sql = String.format("select CombinedWordDataOrder.word, CombinedWordDataOrder.word_number, CombinedWordDataOrder.NUMBER, WordData.PRO_VERSION, "
					+ "CombinedWordDataOrder.BRIEF_TRANSLATION, CombinedWordDataOrder.COURSE_LEVEL "
					+ "from CombinedWordDataOrder left join WordData on CombinedWordDataOrder.WORD_NUMBER=WordData.WORD_NUMBER where CombinedWordDataOrder.word like %s limit %d", sWords2, iCount);
			else
				sql = String.format("select CombinedWordDataOrder.word, CombinedWordDataOrder.word_number, CombinedWordDataOrder.NUMBER, WordData.PRO_VERSION, CombinedWordDataOrder.COURSE_LEVEL "
					+ "from CombinedWordDataOrder left join WordData on CombinedWordDataOrder.WORD_NUMBER=WordData.WORD_NUMBER where CombinedWordDataOrder.word like %s limit %d", sWords2, iCount);
		}
		else {
			if (arrayTranslation != null)
				sql = String.format("select WordDataOrder.word, WordDataOrder.word_number, WordDataOrder.NUMBER, WordData.PRO_VERSION, WordData.BRIEF_TRANSLATION "
						+ "from WordDataOrder left join WordData on WordDataOrder.WORD_NUMBER=WordData.WORD_NUMBER where WordDataOrder.word like %s limit %d", sWords2, iCount);
			else
				sql = String.format("select WordDataOrder.word, WordDataOrder.word_number, WordDataOrder.NUMBER, WordData.PRO_VERSION "
						+ "from WordDataOrder left join WordData on WordDataOrder.WORD_NUMBER=WordData.WORD_NUMBER where WordDataOrder.word like %s limit %d", sWords2, iCount);
		}
		
		try{
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for(int ix = 0; ix < cursor.getCount(); ix++){
				String strWord = cursor.getString(0);
				int iWordNumber = cursor.getInt(1);
                int iWordIndex = cursor.getInt(2);
                int iTemp = cursor.getInt(3);
                int coureLevel = 0;
                // The course level's index depends on whether the translation column was selected:
                // index 5 with translations and index 4 without. Outside course mode index 4 is
                // the brief translation, or absent.
                if(bSupportCourse) {
                    if (arrayTranslation != null)
                        coureLevel = cursor.getInt(5);
                    else
                        coureLevel = cursor.getInt(4);
                }

				DictionaryData dictionaryData = new DictionaryData();
				dictionaryData.set_sWord(strWord);
				dictionaryData.set_iWordNumber(iWordNumber);
                dictionaryData.set_rowid(iWordIndex);
                dictionaryData.set_iProVersion(iTemp);
				dictionaryData.set_iCourseLevel(coureLevel);
				arrayDictionaryData.add(dictionaryData);
				
				if (arrayTranslation != null)
					arrayTranslation.add(cursor.getString(4));
					
				cursor.moveToNext();
				iRet = 0;
			}
			
			cursor.close();
		} finally {
			if(db != null)
				db.close();
		}
		return iRet;
	}

    /**
     * Counts words starting with sWords in the course or plain order table; COUNT yields one row
     * even for no matches, so the result is 0 rather than -1 in that case.
     */
    public int getWordCountWithPrefix(String sWords, boolean bSupportCourse) {
        int iRet = -1;
        String sql;

		if(bSupportCourse)
			sql = "select count(word_number) from CombinedWordDataOrder where word like '" + sWords.replace("'", "''") + "%'";
		else
			sql = "select count(word_number) from WordDataOrder where word like '" + sWords.replace("'", "''") + "%'";

        try{

            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
			if(cursor.getCount() > 0) {
				iRet = cursor.getInt(0);
			}

            cursor.close();
        } finally {
            if(db != null)
                db.close();
        }
        return iRet;
    }
	/**
	 * Looks up each ";"-separated word in the Comparison table and joins the found texts with
	 * "@@", skipping missing words; returns an empty string when none match.
	 */
	public String getWordsComparisonData(String sWordsOfComparison) {
		String sRet = "";
		String[] arrayWords = sWordsOfComparison.split(";");
		
		
		if(arrayWords.length>0){
			try{
				
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
				for (int ix = 0; ix < arrayWords.length; ix++) {
					String sql = "select COMPARISON from Comparison where WORD ='"+arrayWords[ix].replace("'", "''")+"'";
					Cursor cursor = db.rawQuery(sql, null);
					cursor.moveToFirst();
					if(cursor.getCount()>0){
						String sComparisonData = cursor.getString(0);
						if (sRet.length() > 0)
							sRet += "@@";
						sRet += sComparisonData;
					}
					cursor.close();

				}
				
				
			}finally{
				if(db!=null)
					db.close();
			}
		}
		return sRet;
	}
	/**
	 * Returns the TABLE_DATA stored for the exact word, or an empty string when there is none.
	 */
	public String getWordTableData(String sWord) {
		String sRet = "";
		try{
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			String sql = "select TABLE_DATA from TableData where WORD ='" + sWord.replace("'", "''") + "'";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if(cursor.getCount()>0){
				sRet = cursor.getString(0);
			}
			cursor.close();

		}finally{
			if(db!=null)
				db.close();
		}
		
		return sRet;
	}
	/**
	 * Replaces the list with entries from UserWordData, selected by rowid, for the ";"-separated
	 * numbers in input order; entries may carry "^^index" as in readWordsByWordNumbers.
	 */
	public int reaUserWordsByWordNumbers(String sWordNumberList, List<WordData> arrayWord) {
		int nCount = 0;
		arrayWord.clear();
		String[] arrayNumber = sWordNumberList.split(";");
		if(arrayNumber.length>0){
			try{
				
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

				for (int ix = 0; ix < arrayNumber.length; ix++) {
					// String.split takes a regular expression, so the carets are escaped to split
					// on the literal "^^".
					String[] array2 = arrayNumber[ix].split("\\^\\^");
					int iWordIndex2 = -1;
					String sNumber = array2[0];
					// Parsing first means only integer text reaches the concatenated rowid
					// condition; a non-numeric entry throws before its query.
					int iNumber = Integer.parseInt(sNumber);
					if(array2.length>1){
						iWordIndex2 = Integer.parseInt(array2[1]);
						
					}
					
					String sWhere = "SELECT WORD, TRANSLATION, POSList FROM UserWordData where rowid=" + sNumber;
					Cursor cursor = db.rawQuery(sWhere, null);
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						
						String sWord = cursor.getString(0);
						String sMessage = cursor.getString(1);
						String sPOSList = cursor.getString(2);
						
						
						WordData data = new WordData();
						data.set_iWordIndex(iWordIndex2);
						data.set_iWordNumber(iNumber);
						data.set_sWord(sWord);
						data.set_sTranslation(sMessage);
						data.set_sPOSList(sPOSList);
						arrayWord.add(data);
					}
					
					cursor.close();
				}
				
				
			}finally{
				if(db!=null)
					db.close();
			}
		}
		return nCount;
	}
	
	
	public boolean checkForField( String FieldName){
		boolean bRet = false;
		
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			String sql = "PRAGMA table_info(" + FieldName + ")";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if(cursor.getCount()>0){
				String sField = cursor.getString(0);
				if(sField.equalsIgnoreCase(FieldName))
					bRet = true;
			}
			cursor.close();
		} finally {
			if (db != null)
				db.close();
		}
		
		return bRet;
	}
	
	/**
	 * Fills data from the downloaded course with the given ID and returns 0 when found and -1
	 * otherwise; a course with DOWNLOADED other than 1 counts as not found.
	 */
	public int readCourseData(String sCourseID, CourseData data) {
		int nCount = -1;
		
		try {
			String sWhere = "SELECT COURSE_VERSION, TITLE, SEPERATE_TITLE_SENT_AUDIO FROM PurchasedCourses where DOWNLOADED=1 and COURSEID='" + sCourseID.replace("'", "''") + "'";
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sWhere, null);
			cursor.moveToFirst();
			if(cursor.getCount()>0){
				nCount = 0;
				data.set_sCourseID(sCourseID);
				data.set_iCourseVersion(cursor.getInt(0));
				data.set_sTitle(cursor.getString(1));
				data.set_iSeperateTitleSentAudio(cursor.getInt(2));
				
			}
			
			cursor.close();
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Replaces the list with purchased courses, newest ID first; iDownloaded -1 returns all of
	 * them, any other value only those whose DOWNLOADED equals it.
	 */
	public int readPurchasedCourses(int iDownloaded, List<CourseData> arrayCourse) {
		int nCount = -1;
		
		arrayCourse.clear();
		
		
		String sWhere;
		
		if(iDownloaded == -1)
			sWhere = "SELECT COURSEID, COURSE_VERSION, TITLE, SEPERATE_TITLE_SENT_AUDIO FROM PurchasedCourses order by COURSEID desc";
		else
			sWhere = "SELECT COURSEID, COURSE_VERSION, TITLE, SEPERATE_TITLE_SENT_AUDIO FROM PurchasedCourses where DOWNLOADED="+String.valueOf(iDownloaded)+" order by COURSEID desc";
			
		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sWhere, null);
			cursor.moveToFirst();
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				// The counter starts at -1 and rises once per row, so three courses return 2 and
				// none returns -1; the same convention is used by the other course, test and
				// article list readers below.
				nCount++;

				CourseData data = new CourseData();
				data.set_sCourseID(cursor.getString(0));
				data.set_iCourseVersion(cursor.getInt(1));
				data.set_sTitle(cursor.getString(2));
				data.set_iSeperateTitleSentAudio(cursor.getInt(3));

				arrayCourse.add(data);
				cursor.moveToNext();
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
    /**
     * Replaces the list with every available course, ordered by course ID descending and then
     * version ascending, including price tier, summary, size and localized price.
     */
    public int readPurchaseableCourses(List<CourseData> arrayCourse) {
        int nCount = -1;
        arrayCourse.clear();

        try {
            String sWhere = "SELECT COURSEID, COURSE_VERSION, TITLE, PRICE_TIER, SUMMARY, FILE_SIZE, LOCALIZED_PRICE, SEPERATE_TITLE_SENT_AUDIO "
                    + "FROM AvailableCourses order by COURSEID desc, COURSE_VERSION asc";

            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(sWhere, null);
            cursor.moveToFirst();
            for (int ix = 0; ix < cursor.getCount(); ix++) {
                nCount++;
                CourseData data = new CourseData();
                data.set_sCourseID(cursor.getString(0));
                data.set_iCourseVersion(cursor.getInt(1));

                data.set_sTitle(cursor.getString(2));
                data.set_iPriceTier(cursor.getInt(3));
                data.set_sSummary(cursor.getString(4));
                data.set_sFileSize(cursor.getString(5));
                data.set_sLocalizedPrice(cursor.getString(6));
                data.set_iSeperateTitleSentAudio(cursor.getInt(7));
                arrayCourse.add(data);
                cursor.moveToNext();
            }
            cursor.close();

        } finally {
            if (db != null)
                db.close();
        }

        return nCount;
    }

	/**
	 * Lists only ID and version of available courses whose LOCALIZED_PRICE is an empty string; a
	 * NULL price does not match this condition.
	 */
	public int readPurchaseableCoursesWithBlankPrice(List<CourseData> arrayCourse) {
		int nCount = -1;
		arrayCourse.clear();
		
		try {
			String sWhere = "SELECT COURSEID, COURSE_VERSION FROM AvailableCourses where LOCALIZED_PRICE='' order by COURSEID desc";
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sWhere, null);
			cursor.moveToFirst();
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				CourseData data = new CourseData();
				data.set_sCourseID(cursor.getString(0));
				data.set_iCourseVersion(cursor.getInt(1));
				
				arrayCourse.add(data);
				cursor.moveToNext();
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Deletes every row of AvailableCourses; it is usually followed by InsertAvailableCourseData
	 * calls that rebuild the table.
	 */
	public int RemoveAvailableCourseData() {
		
		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

			String sql = "DELETE FROM AvailableCourses";
			db.execSQL(sql);

		} finally {
			if (db != null)
				db.close();
		}
		
		return 0;
	}
	
	@SuppressLint("DefaultLocale")
	public int InsertAvailableCourseData(CourseData data) {
		String sql;

		// A course with version 0 gets the FreeKey string resource as its localized price at
		// insert time; other courses leave that column out and receive its default.
		if(data.get_iCourseVersion() == 0)
			sql = String.format("INSERT INTO AvailableCourses (COURSEID, COURSE_VERSION, TITLE, PRICE_TIER, SUMMARY, FILE_SIZE, SEPERATE_TITLE_SENT_AUDIO, LOCALIZED_PRICE) "
                            + "VALUES ('%s',%d,'%s',%d,'%s','%s',%d,'%s')", data.get_sCourseID().replace("'", "''"), data.get_iCourseVersion(), data.get_sTitle().replace("'", "''"), data.get_iPriceTier(),
                    data.get_sSummary().replace("'", "''"), data.get_sFileSize().replace("'", "''"), data.get_iSeperateTitleSentAudio(), mycontext.getString(R.string.FreeKey).replace("'", "''"));
		else
			sql = String.format("INSERT INTO AvailableCourses (COURSEID, COURSE_VERSION, TITLE, PRICE_TIER, SUMMARY, FILE_SIZE, SEPERATE_TITLE_SENT_AUDIO) VALUES "
					+ "('%s',%d,'%s',%d,'%s','%s',%d)", data.get_sCourseID().replace("'", "''"), data.get_iCourseVersion(), data.get_sTitle().replace("'", "''"), data.get_iPriceTier(),
					data.get_sSummary().replace("'", "''"), data.get_sFileSize().replace("'", "''"), data.get_iSeperateTitleSentAudio());
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql);
		} finally {
			if (db != null)
				db.close();
		}
		
		return 0;
	}
	
	/**
	 * Returns the integer stored under ParamName 'CourseVersion' in SystemReferences, or -1 when
	 * that row is missing.
	 */
	public int ReadLocalCourseVersion() {
		int iRet = -1;
		
		try {
			

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			String sql = "SELECT ParamValue FROM SystemReferences WHERE ParamName='CourseVersion'";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				iRet = cursor.getInt(0);
			}

			cursor.close();
		} finally {
			if (db != null)
				db.close();
		}

		return iRet;
	}
	
	/**
	 * Returns the text value stored under any parameter name, or an empty string when the row is
	 * missing.
	 */
	public String ReadLocalCourseVersion(String sParamName) {
		String sRet = "";
		
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			String sql = "SELECT ParamValue FROM SystemReferences WHERE ParamName='" + sParamName.replace("'", "''") + "'";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				sRet = cursor.getString(0);
			}
			
			cursor.close();
		} finally {
			if (db != null)
				db.close();
		}
		
		return sRet;
	}

	/**
	 * Only updates an existing 'CourseVersion' row; when that row is missing the statement changes
	 * nothing and no row is created.
	 */
	@SuppressLint("DefaultLocale")
	public int UpdateLocalCourseVersion(String sVersion) {
		String sql = String.format("UPDATE SystemReferences SET ParamValue= '%s' WHERE ParamName='CourseVersion'", sVersion.replace("'", "''"));

		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql);

		} finally {
			if (db != null)
				db.close();
		}

		return 0;
	}
	
	/**
	 * Updates the localized price of courses listed in two parallel ";;"-separated strings, where
	 * entry n of sLocalizedPrice belongs to entry n of sAvailableCourses. The price list must have
	 * at least as many entries as the course list.
	 */
	@SuppressLint("DefaultLocale")
	public int setCourseLocalizedPrice(String sAvailableCourses, String sLocalizedPrice) {
		String[] arrayAvailableCourses = sAvailableCourses.split(";;");
		String[] arrayLocalizedPrice = sLocalizedPrice.split(";;");
		
		try{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			
			String sql = "";
			for (int ix = 0; ix < arrayAvailableCourses.length; ix++) {
				// Each course entry is "a.b.version" split on literal dots: "en.basic.3" becomes
				// COURSEID 'en-basic' with version 3; parts after the third are ignored.
				String[] arrayData = arrayAvailableCourses[ix].split("\\.");
				String sCourseID = String.format("%s-%s", arrayData[0], arrayData[1]);
				int iCourseVersion = Integer.parseInt(arrayData[2]);
				sql = String.format("UPDATE AvailableCourses SET LOCALIZED_PRICE = '%s' WHERE COURSEID = '%s' and COURSE_VERSION = %d",
						arrayLocalizedPrice[ix].replace("'", "''"), sCourseID.replace("'", "''"), iCourseVersion);
				db.execSQL(sql);
			}
			db.execSQL(sql);
			
		}finally{
			if(db!=null)
				db.close();
		}
		return 0;
	}
	
	/**
	 * Stores the total subgroup and word counts into statisticsData and returns 0 when either
	 * count was read, -1 otherwise.
	 */
	public int getSubGroupAndWordCount(CourseStatisticsData statisticsData) {
		int iRet = -1;
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			String sql = "SELECT COUNT(ID) FROM SubGroup";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				statisticsData.set_iTotalSubGroup(cursor.getInt(0));
				iRet = 0;
			}
			
			cursor.close();
			
			sql = "SELECT COUNT(Word) FROM WordData";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				statisticsData.set_iTotalWord(cursor.getInt(0));
				iRet = 0;
			}
			
			cursor.close();
		
		} finally {
			if (db != null)
				db.close();
		}
		
		return iRet;
	}
	
	/**
	 * Stores the total number of user-dictionary words and the number with MEMORIZED = 0; returns
	 * 0 when either count was read.
	 */
	public int getCountOfUnmemorizedWordInUserDict(CourseStatisticsData statisticsData) {
		int iRet = -1;
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			String sql = "SELECT COUNT(WORD) FROM UserWordData";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				statisticsData.set_iTotalWord(cursor.getInt(0));
				iRet = 0;
			}
			
			cursor.close();
			
			sql = "SELECT COUNT(WORD) FROM UserWordData where MEMORIZED = 0";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				statisticsData.set_iUnMemorizedWordCount(cursor.getInt(0));
				iRet = 0;
			}
			
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return iRet;
	}
	
	public boolean checkForTable( String sTableName){
		boolean bRet = false;
		
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			String sql = "PRAGMA table_info(" + sTableName + ")";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
			if(cursor.getCount()>0){
				bRet = true;
			}
			cursor.close();
		} finally {
			if (db != null)
				db.close();
		}
		
		return bRet;
	}
	
	/**
	 * Executes the given statement as-is on a read-write connection; any statement runs, not only
	 * table creation.
	 */
	public int addTabe(String sSql){
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sSql);

		} finally {
			if (db != null)
				db.close();
		}
		return 0;
	}
	
	/**
	 * Replaces listStatus with 1 or 0 for each ";"-separated word number, in input order,
	 * depending on whether the named table holds a row for it. The result starts at -1 and rises
	 * per hit: "5;9;12" with only 9 present gives [0,1,0] and returns 0.
	 */
	@SuppressLint("DefaultLocale")
	public int reaWordBookmarkStatus(String sWordNumberList, String sTableName, List<Integer> listStatus){
		int iRet = -1;
		listStatus.clear();
		String[] arrayWordNumber = sWordNumberList.split(";");
		
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			for (int ix = 0; ix < arrayWordNumber.length; ix++) {
				int iWordNumber = Integer.parseInt(arrayWordNumber[ix]);
				String sql = String.format("select count(WORD) from %s WHERE WORD_NUMBER = %d", sTableName, iWordNumber);
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				int iCount = -1;
				
				if (cursor.getCount() > 0) {
					iCount = cursor.getInt(0);
				}
				cursor.close();
				if(iCount>0){
					iRet += 1;
					listStatus.add(1);
				}else{
					listStatus.add(0);
				}
				
			}
		}finally {
			if (db != null)
				db.close();
		}
		
		return iRet;
	}

	/**
	 * Replaces the list with every test's ID, title and type ordered by TEST_ID; the result is one
	 * less than the number of tests, -1 when there are none.
	 */
	@SuppressLint("DefaultLocale")
	public int readTestInfoList(List<TestInfoData> arrayTest) {
		int nCount = -1;
		arrayTest.clear();
		
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			String sql;
			sql = "SELECT TEST_ID, TITLE, TYPE FROM TestIndex order by TEST_ID";
			
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				
				int iTestID = cursor.getInt(0);
				String sTitle = cursor.getString(1);
				int iType = cursor.getInt(2);
				TestInfoData data = new TestInfoData();
				data.set_iID(iTestID);
				data.set_sTitle(sTitle);
				data.set_iType(iType);
				
				arrayTest.add(data);
				
				cursor.moveToNext();
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Replaces the list with the questions of one test ordered by QUESTION_ID, mapping 24 columns
	 * by position; the column order in the SELECT must stay in step with the index used in each
	 * getter.
	 */
	public int readQuestionList(int iTestID, List<QuestionData> arrayQuestion) {
		int nCount = -1;
		arrayQuestion.clear();
		
		try {
			
			String sql = "SELECT PART_NUMBER, SUBPART_NUMBER, PAGE_NUMBER, QUESTION_ID, QUESTION_TYPE, GROUP_NUMBER, INDEX_IN_GROUP, ARTICLE_NUMBER, " +
					"QUESTION, OPTION1, OPTION2, OPTION3, OPTION4, ANSWER, ANALYSIS, OPTION1_TRANS, OPTION2_TRANS, OPTION3_TRANS, OPTION4_TRANS, ALLOW_RANDOM, QUESTION_TRANS," +
					" NEW_WORDS, SECTION_INDEX, ANSWER_REFERENCE_TEXT " +
					"FROM Questions where TEST_ID = " + String.valueOf(iTestID) + " order by QUESTION_ID";
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				
 
				QuestionData data = new QuestionData();
				data.set_iPartNumber(cursor.getInt(0));
				data.set_iSubPartNumber(cursor.getInt(1));
				data.set_iPageNumber(cursor.getInt(2));
				data.set_iQuestionID(cursor.getInt(3));
				data.set_iQuestionType(cursor.getInt(4));
				data.set_iGroupNumber(cursor.getInt(5));
				data.set_iIndexInGroup(cursor.getInt(6));
				data.set_iArticleNumber(cursor.getInt(7));
				data.set_sQuestion(cursor.getString(8));
				data.set_sOption1(cursor.getString(9));
				data.set_sOption2(cursor.getString(10));
				data.set_sOption3(cursor.getString(11));
				data.set_sOption4(cursor.getString(12));
				data.set_sCorrectAnswer(cursor.getString(13));
				data.set_sAnalysis(cursor.getString(14));
				data.set_sOption1Trans(cursor.getString(15));
				data.set_sOption2Trans(cursor.getString(16));
				data.set_sOption3Trans(cursor.getString(17));
				data.set_sOption4Trans(cursor.getString(18));
				data.set_iAllowRandom(cursor.getInt(19));
				data.set_sQuestionTrans(cursor.getString(20));
				data.set_sWords(cursor.getString(21));
				data.set_iSectionIndex(cursor.getInt(22));
				data.set_iAnswerReferenceTextID(cursor.getInt(23));
				
				arrayQuestion.add(data);
				cursor.moveToNext();
			}
			
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Replaces the list with article number, text and instruction for one test, ordered by article
	 * number.
	 */
	public int readArticleList(int iTestID, List<ArticleData> arrayArticle) {
		int nCount = -1;
		arrayArticle.clear();
		
		try {
			
			String sql = "SELECT ARTICLE_NUMBER, ARTICLE, ARTICLE_INSTRUCTION FROM Articles where TEST_ID =" + String.valueOf(iTestID) + " order by ARTICLE_NUMBER";
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				ArticleData data = new ArticleData();
				data.set_iArticleNumber(cursor.getInt(0));
				data.set_sArticle(cursor.getString(1));
				data.set_sInstruction(cursor.getString(2));
				
				arrayArticle.add(data);
				cursor.moveToNext();
			}
			
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Fills data with one article's text, instruction, translation and word list; returns 0 when
	 * found and -1 otherwise, leaving data untouched on a miss.
	 */
	@SuppressLint("DefaultLocale")
	public int readArticleData(int iTestID, int iArticleNumber, ArticleData data) {
		int nCount = 0;
		
		String sql = String.format("SELECT ARTICLE, ARTICLE_INSTRUCTION, TRANSLATION, WORDS FROM Articles where TEST_ID = %d and ARTICLE_NUMBER = %d",
				iTestID, iArticleNumber);
		
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				data.set_iArticleNumber(iArticleNumber);
				data.set_sArticle(cursor.getString(0));
				data.set_sInstruction(cursor.getString(1));
				data.set_sTranslation(cursor.getString(2));
				data.set_sArticleWords(cursor.getString(3));
			}
			else {
				nCount = -1;
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Serializes the questions into a JSON array of objects and stores it as a new exam row for
	 * the test, keeping at most three exams per test. Numeric fields are written as strings
	 * through String.valueOf.
	 */
	@SuppressLint("DefaultLocale")
	public int InsertExam(int iTestID, List<QuestionData> arrayQuestionData, String sExamDate, String sTitle, String sPartStatistics) {
		
		List<Map<String, String>> list=new ArrayList<>();
		for (int ix = 0; ix < arrayQuestionData.size(); ix++) {
			QuestionData data = arrayQuestionData.get(ix);
			Map<String, String> map = new HashMap<>();
			map.put("QTEXT", data.get_sQuestion());
			map.put("TQTEXT", data.get_sQuestionTrans());
			map.put("ANS", data.get_sCorrectAnswer());
			map.put("MYANS", data.get_sMyAnswer());
			map.put("OPT1", data.get_sOption1());
			map.put("OPT2", data.get_sOption2());
			map.put("OPT3", data.get_sOption3());
			map.put("OPT4", data.get_sOption4());
			map.put("TOPT1", data.get_sOption1Trans());
			map.put("TOPT2", data.get_sOption2Trans());
			map.put("TOPT3", data.get_sOption3Trans());
			map.put("TOPT4", data.get_sOption4Trans());
			map.put("WORDS", data.get_sWords());
			map.put("ANALYSIS", data.get_sAnalysis());
			map.put("RTYPE", String.valueOf(data.get_iAllowRandom()));
			map.put("SUBINDEX", String.valueOf(data.get_iQuestionNumberInThePart()));
			map.put("ARTICLEQUESTIONNUM", String.valueOf(data.get_iArticleNumber()));
			map.put("QUESTIONTYPE", String.valueOf(data.get_iQuestionType()));
			map.put("PARTNUMBER", String.valueOf(data.get_iPartNumber()));
			map.put("PAGENUMBER", String.valueOf(data.get_iPageNumber()));
			map.put("SECTIONINDEX", String.valueOf(data.get_iSectionIndex()));
			map.put("ANSWERREFERENCETEXT", String.valueOf(data.get_iAnswerReferenceTextID()));
			
			list.add(map);
		}
		
		// org.json wraps each map in a JSONObject, so every question becomes one object with the
		// keys set above.
		JSONArray array = new JSONArray(list);
		String sExamData = array.toString();
		
		List<String> listDate = new ArrayList<>();
		
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// Existing exam dates are read in ascending text order, so the first entry is the one
			// that sorts lowest.
			String sql = String.format("select EXAMDATE from EXAM where TEST_ID =%d order by EXAMDATE", iTestID);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				listDate.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
			
			// With three or more stored exams the lowest-sorting date is deleted before inserting:
			// dates A, B and C plus a new D leave B, C and D. Only one row is removed per call.
			if (listDate.size() >= 3) {
				String sFirstDate = listDate.get(0);
				sql = String.format("DELETE FROM EXAM WHERE TEST_ID=%d AND EXAMDATE='%s'", iTestID, sFirstDate.replace("'", "''"));
				db.execSQL(sql);
			}
			sql = String.format("INSERT INTO EXAM (TEST_ID,EXAMDATE,EXAMDATA, TITLE, PART_STATISTICS) VALUES (%d,'%s','%s','%s','%s')", iTestID,
					sExamDate.replace("'", "''"), sExamData.replace("'", "''"), sTitle.replace("'", "''"), sPartStatistics.replace("'", "''"));
			db.execSQL(sql);
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return -1;
	}
	
	/**
	 * Rebuilds the question list from the stored JSON of the exam matching the test and date.
	 * getInt accepts the numeric strings InsertExam writes. The counter starts at -1 and rises per
	 * JSON element.
	 */
	@SuppressLint("DefaultLocale")
	public int ReadExamData(int iTestID, String sExamDate, List<QuestionData> arrayQuestionData) {
		int nCount = -1;
		arrayQuestionData.clear();
		
		String sql = String.format("SELECT EXAMDATA, PART_STATISTICS FROM EXAM WHERE TEST_ID=%d AND EXAMDATE='%s'", iTestID, sExamDate.replace("'", "''"));
		
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				
				String sExamData = cursor.getString(0);
				String sPartStatistics = cursor.getString(1);
				
				// A missing key or malformed JSON throws JSONException, which is printed; parsing
				// stops and the questions already added stay in the list.
				try {
					JSONArray jArr = new JSONArray(sExamData);
					
					for (int jx = 0; jx < jArr.length(); jx++) {
						JSONObject jsonObject = (JSONObject) jArr.get(jx);
						nCount++;
						
						QuestionData data = new QuestionData();
						data.set_iQuestionID(jsonObject.getInt("QID"));
						data.set_sQuestion(jsonObject.getString("QTEXT"));
						data.set_sQuestionTrans(jsonObject.getString("TQTEXT"));
						data.set_sCorrectAnswer(jsonObject.getString("ANS"));
						data.set_sMyAnswer(jsonObject.getString("MYANS"));
						data.set_sOption1(jsonObject.getString("OPT1"));
						data.set_sOption2(jsonObject.getString("OPT2"));
						data.set_sOption3(jsonObject.getString("OPT3"));
						data.set_sOption4(jsonObject.getString("OPT4"));
						data.set_sOption1Trans(jsonObject.getString("TOPT1"));
						data.set_sOption2Trans(jsonObject.getString("TOPT2"));
						data.set_sOption3Trans(jsonObject.getString("TOPT3"));
						data.set_sOption4Trans(jsonObject.getString("TOPT4"));
						data.set_iAllowRandom(jsonObject.getInt("RTYPE"));
						data.set_iQuestionNumberInThePart(jsonObject.getInt("SUBINDEX"));
						data.set_iArticleNumber(jsonObject.getInt("ARTICLEQUESTIONNUM"));
						data.set_sWords(jsonObject.getString("WORDS"));
						data.set_sAnalysis(jsonObject.getString("ANALYSIS"));
						data.set_iQuestionType(jsonObject.getInt("QUESTIONTYPE"));
						data.set_iPartNumber(jsonObject.getInt("PARTNUMBER"));
						data.set_iPageNumber(jsonObject.getInt("PAGENUMBER"));
						data.set_iSectionIndex(jsonObject.getInt("SECTIONINDEX"));
						data.set_iAnswerReferenceTextID(jsonObject.getInt("ANSWERREFERENCETEXT"));
						
						arrayQuestionData.add(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Deletes every stored exam of one test.
	 */
	public int DeleteExam(int iTestID) {
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			String sql = "DELETE FROM EXAM WHERE TEST_ID =" + String.valueOf(iTestID);
			db.execSQL(sql);
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return 0;
	}
	
	/**
	 * Deletes exams of all tests with a positive TEST_ID; rows with an ID of 0 or below are kept.
	 */
	public int DeleteAllExam() {
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			String sql = "DELETE FROM EXAM WHERE TEST_ID > 0";
			db.execSQL(sql);
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return 0;
	}
	
	/**
	 * Replaces the list with the exam dates of one test, latest-sorting first; these dates are the
	 * keys ReadExamData expects.
	 */
	public int readTestHistory(int iTestID, List<String> arrayDate) {
		int nCount = -1;
		arrayDate.clear();
		
		try {
			String sql = "SELECT EXAMDATE FROM EXAM where TEST_ID=" + String.valueOf(iTestID) + " order by EXAMDATE desc";
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				arrayDate.add(cursor.getString(0));
				cursor.moveToNext();
			}
			
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Overwrites the statistics row of one test; when no row exists for that test nothing is
	 * written and no row is created.
	 */
	@SuppressLint("DefaultLocale")
	public int updateTestStatisticsData(int iTestID, int iCorrectCount, int iWrongCount, int iNoAnswerCount, int iHasTestHistory) {
		String sql = String.format("UPDATE Statistics SET CORRECT_COUNT=%d, WRONG_COUNT=%d, NOANSWER_COUNT=%d, HAS_TEST_HISTORY=%d where TEST_ID = %d",
				iCorrectCount, iWrongCount, iNoAnswerCount, iHasTestHistory, iTestID);
		
		try {
			
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql);
			
		} finally {
			if (db != null)
				db.close();
		}
		return 0;
	}
	
	/**
	 * Replaces the list with the stored correct, wrong and unanswered counts and history flag of
	 * every test, ordered by TEST_ID. iTestID is not part of the query.
	 */
	public int readTestStatisticsList(int iTestID, List<TestInfoData> arrayStatisticsData) {
		int nCount = -1;
		arrayStatisticsData.clear();
		
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			String sql;
			sql = "SELECT TEST_ID, CORRECT_COUNT, WRONG_COUNT, NOANSWER_COUNT, HAS_TEST_HISTORY FROM Statistics order by TEST_ID";
			
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				int iTestID2 = cursor.getInt(0);
				int iCorrectCound = cursor.getInt(1);
				int iWrongCount = cursor.getInt(2);
				int iNoAnswerCount = cursor.getInt(3);
				int iHasTestData = cursor.getInt(4);
				
				TestInfoData data = new TestInfoData();
				data.set_iID(iTestID2);
				data.set_iCorrectCount(iCorrectCound);
				data.set_iWrongCount(iWrongCount);
				data.set_iNoAnswerCount(iNoAnswerCount);
				data.set_iHasTestHistory(iHasTestData);
				
				arrayStatisticsData.add(data);
				
				cursor.moveToNext();
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}
	
	/**
	 * Returns the reference answer text for the test and text ID pair, or an empty string when
	 * none exists.
	 */
	@SuppressLint("DefaultLocale")
	public String readAnswerReferenceText(int iTestID, int iTextID) {
		String sRet = "";
		
		String sql = String.format("SELECT ANSWER_TEXT FROM AnswerReferenceText where TEST_ID =%d and TEXT_ID =%d", iTestID, iTextID);
		
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				sRet = cursor.getString(0);
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return sRet;
	}
	
	/**
	 * Fills data with one subgroup's title, pro-version flag and detail; returns 0 when found and
	 * -1 otherwise.
	 */
	@SuppressLint("DefaultLocale")
	public int readSubgroupData(int iSubgroupID, SubGroupData data) {
		int nCount = 0;
		
		String sql = String.format("SELECT TITLE, PRO_VERSION, DETAIL FROM Subgroup where ID=%d", iSubgroupID);
		
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				data.set_iID(iSubgroupID);
				data.set_sTitle(cursor.getString(0));
				data.set_iProVersion(cursor.getInt(1));
				data.set_sDetail(cursor.getString(2));
			}
			else {
				nCount = -1;
			}
			cursor.close();
			
		} finally {
			if (db != null)
				db.close();
		}
		
		return nCount;
	}

    /**
     * Returns the highest NUMBER in WordDataOrder; MAX always yields one row, so -1 is only kept
     * when the cursor unexpectedly has no rows.
     */
    public int getMaxNumberInWordDataOrder() {
        int iRet = -1;

        try {

            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            String sql = "select MAX(NUMBER) from WordDataOrder";
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                iRet = cursor.getInt(0);

            cursor.close();
        }
        finally {
            if (db != null)
                db.close();
        }

        return iRet;
    }

	/**
	 * Writes each listed picture that has no file yet into the images folder of the external data
	 * directory as "<id>.<extension>", and returns how many files were written. Existing files are
	 * left as they are and not counted.
	 */
	public int getImagesDataByList(List<String> arrayID, String sExtension) {
		int iRet = 0;
		String sPath = FileLib.getExternalDataFileDir(mycontext) + "/images/";
		
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			for (int ix = 0; ix < arrayID.size(); ix++) {
				String sID = arrayID.get(ix);
				String sFileName = sPath + sID + "." + sExtension;
				// Checking the file first avoids querying and rewriting images already extracted
				// by earlier calls.
				if (!(new File(sFileName)).exists()) {
					
					Cursor cursor = db.rawQuery("SELECT VDATA FROM PICTURES WHERE VID = ?", new String[] { sID });
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						iRet++;
						
						byte[] imageData = cursor.getBlob(0);
						
						BufferedOutputStream bufferedOutputStream = null;
						bufferedOutputStream = new BufferedOutputStream(
								new FileOutputStream(sFileName));
						bufferedOutputStream.write(imageData);
						bufferedOutputStream.flush();
						bufferedOutputStream.close();
					}
					cursor.close();
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		
		return iRet;
	}
	
	/**
	 * Extracts one picture into "TempImage<index>.<extension>" in the images folder and returns
	 * that path, or an empty string when no picture row matches. Example: index 2 with "png" gives
	 * ".../images/TempImage2.png".
	 */
	public String readImageToLocalTemporaryFile(String sImageID, int iFileIndex, String sExtension) {
		String sRet = "";
		String sPath = FileLib.getExternalDataFileDir(mycontext) + "/images/";
		
		try {
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			String sFileName = String.format("%sTempImage%d.%s", sPath, iFileIndex, sExtension);
			
			// The old temporary file is deleted first so a missing picture cannot leave a stale
			// image at that path for the caller.
			File file = new File(sFileName);
			if(file.exists())
				file.delete();
			
			Cursor cursor = db.rawQuery("SELECT VDATA FROM PICTURES WHERE VID = ?", new String[] { sImageID });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				byte[] imageData = cursor.getBlob(0);
				
				BufferedOutputStream bufferedOutputStream = null;
				bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(sFileName));
				bufferedOutputStream.write(imageData);
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
				sRet = sFileName;
			}
			
			cursor.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		
		return sRet;
	}

    /**
     * Returns the NUMBER of the word within the given course level in CombinedWordDataOrder, or -1
     * when the pair is absent.
     */
    public int getWordIndexFromCombinedWordDataOrder(int iCourseID, int iWordNumber) {
        int iRet = -1;

        try {

            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            String sql =  String.format("select NUMBER from CombinedWordDataOrder where COURSE_LEVEL = %d and WORD_NUMBER = %d", iCourseID, iWordNumber);
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                iRet = cursor.getInt(0);

            cursor.close();
        }
        finally {
            if (db != null)
                db.close();
        }

        return iRet;
    }

    /**
     * Returns how many WordDataOrder rows have both the exact word and number; this is 0, not -1,
     * when the pair is absent. The word is passed as a bound argument.
     */
    public int checkIfWordExist(String sWord, int iWordNumber) {
        int iRet = -1;

        try {

            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            String sql =  String.format("select count(word_number) from WordDataOrder where word = ? and word_number = %d", iWordNumber);
            Cursor cursor = db.rawQuery(sql, new String[]{sWord});
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                iRet = cursor.getInt(0);

            cursor.close();
        }
        finally {
            if (db != null)
                db.close();
        }

        return iRet;
    }

	/**
	 * Replaces the list with every verb form row ordered by TYPE and returns the row count.
	 */
	@SuppressLint("DefaultLocale")
	public int readVerbFormData(List<VerbFormData> arrayVerbFormData) {
		int nCount = 0;
		arrayVerbFormData.clear();
		int idx = 0;
		try {

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			String sql = "SELECT TYPE, ROOT, PAST, PP, TRANSLATION from Tense order by TYPE";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;

				// idx walks the five columns of the current row and is reset to 0 after each row,
				// so every row is read from column 0.
				int iVerbType = cursor.getInt(idx++);
				String sRootForm = cursor.getString(idx++);
				String sPastForm = cursor.getString(idx++);
				String sPPForm = cursor.getString(idx++);
				String sTranslation = cursor.getString(idx++);

				VerbFormData data = new VerbFormData();
				data.m_iVerbFormType = iVerbType;
				data.m_sRootForm = sRootForm;
				data.m_sPastForm = sPastForm;
				data.m_sPPForm = sPPForm;
				data.m_sTranslation = sTranslation;
				arrayVerbFormData.add(data);
				idx = 0;
				cursor.moveToNext();
			}
			cursor.close();

		} finally {
			if (db != null)
				db.close();
		}

		return nCount;
	}

	/**
	 * Groups phrases under their lead character: rows sorted by LEAD_CHAR are scanned once, and a
	 * new group starts whenever the character changes. Rows A, A, B give two groups holding two
	 * and one phrases. The return value counts phrases, not groups.
	 */
	@SuppressLint("DefaultLocale")
	public int readPhraseLeadCharData(List<PhraseLeadCharData> arrayPhraseLeadCharData) {
		int nCount = 0;
		arrayPhraseLeadCharData.clear();

		try {
			String sql = "SELECT LEAD_CHAR, PHRASE, TRANSLATION from Phrase order by LEAD_CHAR";

			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			String sLeadCharPrev = "";
			for (int ix = 0; ix < cursor.getCount(); ix++) {
				nCount++;
				String sLeadChar = cursor.getString(0);

				// Grouping relies on the ORDER BY; unsorted rows would split one lead character
				// into several groups.
				if(!sLeadChar.equals(sLeadCharPrev)) {
					PhraseLeadCharData dLeadChar = new PhraseLeadCharData();
					dLeadChar.sLeadChar = sLeadChar;
					arrayPhraseLeadCharData.add(dLeadChar);
					sLeadCharPrev = sLeadChar;
				}

				String sPhrase = cursor.getString(1);
				String sTrans = cursor.getString(2);
				// The current group is always the last list entry, which exists because the first
				// row always differs from the empty starting value.
				PhraseLeadCharData dLeadChar = arrayPhraseLeadCharData.get(arrayPhraseLeadCharData.size()-1);
				PhraseData dPhrase = new PhraseData();
				dPhrase.sPhrase = sPhrase;
				dPhrase.sTranslation = sTrans;

				dLeadChar.arrayPhrase.add(dPhrase);
				cursor.moveToNext();

			}
			cursor.close();

		} finally {
			if (db != null)
				db.close();
		}

		return nCount;
	}

	/**
	 * Returns the picture ID of one word decoded with its ET2 value, the same decoding
	 * readWordData applies, or an empty string when the word is missing.
	 */
	@SuppressLint("DefaultLocale")
	public String getWordPictureID(int iWordNumber) {
		String sRet = "";
		String sql  = String.format("SELECT PICTURE, ET2 FROM WordData where WORD_NUMBER = '%d'", iWordNumber);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                String sPictureID = cursor.getString(0);
                int iEncodeType = cursor.getInt(1);
                sRet = XYWordUtilities.decodeVoiceID(sPictureID, iEncodeType);
            }
            cursor.close();
        }
        finally {
            if (db != null)
                db.close();
        }

        return sRet;
    }


}

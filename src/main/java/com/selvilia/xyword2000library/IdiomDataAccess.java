/*
 * Runs read-only queries on the practice SQLite database stored under the downloader helper's save
 * path, joined with MyEngine.m_sWordDBPath. Each method opens the database, fills a
 * caller-supplied list from a query and closes it in a finally block. Errors during open or query
 * propagate to the caller. The db field holds only the connection of the call in progress.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.PracticeData;

import java.util.List;

public class IdiomDataAccess {

    Context mycontext;
    String db_path;

    SQLiteDatabase db;

    /**
     * The path is computed once, at construction.
     */
    public IdiomDataAccess(Context context) {
        mycontext = context;

        db_path = Helpers.getSaveFilePath(mycontext) + "/" + MyEngine.m_sWordDBPath;
    }

    /**
     * Clears listData and adds one PracticeData, with only the practice number set, per row.
     * iSubGroup of 0 or less selects every practice. Returns the number of rows added, which is 0
     * for an empty result because the loop is bounded by getCount.
     */
    @SuppressLint("DefaultLocale")
    public int readPracticesBySubGroup(int iSubGroup, List<PracticeData> listData){

        listData.clear();

        int iCount = 0;
        String sSQL;
        if (iSubGroup > 0 )
            sSQL = String.format("SELECT PRACTICE_NUMBER FROM PRACTICES where SUBGROUP=%d", iSubGroup);
        else
            sSQL = "SELECT PRACTICE_NUMBER FROM PRACTICES";

        int iNumber = -1;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

            Cursor result_set = db.rawQuery(sSQL,null);
            result_set.moveToFirst();
            int record_count = result_set.getCount();
            for ( int index = 0; index < record_count; index++) {
                iCount++;
                iNumber = result_set.getInt(0);
                PracticeData data = new PracticeData();
                data.iPracticeNumber = iNumber;
                listData.add(data);

                result_set.moveToNext();
            }

            result_set.close();
        }
        finally {
            if (db != null)
                db.close();
        }

        return iCount;
    }

    /**
     * sPracticeNumbers is a ";"-separated list whose items are a number optionally followed by
     * "^^" and another integer; only the first part selects the row. Empty items and numbers with
     * no matching row are skipped, and results keep the input order. For example, "12^^3;;40"
     * queries 12 and 40. A non-numeric part throws NumberFormatException, and the database is
     * still closed. The method always returns 0.
     */
    public int readPracticesByPracticeNumbers(String sPracticeNumbers, List<PracticeData> listData){

        listData.clear();

        String sSQL;
        int iPracticeNumber = 0;
        String [] arPracNumbers;
        Cursor result_set;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

            arPracNumbers = OtekLib.OtekStringSplit(sPracticeNumbers, ";");
            for ( int index = 0; index < arPracNumbers.length; index++){
                String sItem = arPracNumbers[index];
                if(sItem.length() >0) {
                    String[] sItemDetails = OtekLib.OtekStringSplit(sItem, "^^");
                    if(sItemDetails.length>1){
                        int iAnswer = Integer.parseInt(sItemDetails[1]);
                    }

                    iPracticeNumber = Integer.parseInt(sItemDetails[0]);
                    sSQL = "SELECT QUESTION, OPTIONS, ANSWER, SUBGROUP, ANSWER_WORD_NUMBER FROM Practices where PRACTICE_NUMBER = ?";
                    // The number is passed as a bound argument, not written into the SQL text.
                    String[] selectionArgs = {sItemDetails[0]};
                    result_set = db.rawQuery(sSQL, selectionArgs);
                    int iRecordCount = result_set.getCount();

                    if(iRecordCount > 0) {
                        result_set.moveToFirst();
                        String sQuestion = result_set.getString(0);
                        String sOptions = result_set.getString(1);
                        int iAnswer = result_set.getInt(2);
                        int iSubGroup = result_set.getInt(3);
                        int iAnswerWordNumber = result_set.getInt(4);
                        PracticeData data = new PracticeData();
                        data.iPracticeNumber = iPracticeNumber;
                        data.sQuestion = sQuestion;
                        data.sOptions = sOptions;
                        data.iCorrectAnswer = iAnswer;
                        data.iSubgroup = iSubGroup;
                        data.iAnswerWordNumber= iAnswerWordNumber;

                        listData.add(data);
                    }
                    result_set.close();
                }
            }


        }
        finally {
            if (db != null)
                db.close();
        }

        return 0;
    }

    // iReviewType: 1 all practices, 2 known practices, otherwise unknown practices
    @SuppressLint("DefaultLocale")
    public int readPracticesAtOffset(int iReviewType, int iRawsLimit, int iOffset, List<Integer> listData){

        // Appends to listData without clearing it, and returns the last number read or -1 when no
        // row is read. A limit of 0 returns -1 without opening the database. An offset of 0 or
        // less omits the offset clause. For example, a limit of 20 with an offset of 40 reads rows
        // 41 to 60 of the query result.
        int iLastPracticeNumber = -1;
        if(iRawsLimit == 0)
            return iLastPracticeNumber;

        String sSQL;
        String sTableName = "";
        if(iReviewType == 1)
            sTableName = "Practices";
        else if (iReviewType == 2)
            sTableName = "KnowPractice";
        else
            sTableName = "DontKnowPractice";

        if (iOffset > 0 )
            sSQL = String.format("SELECT PRACTICE_NUMBER FROM %s limit %d offset %d", sTableName, iRawsLimit, iOffset);
        else
            sSQL = String.format("SELECT PRACTICE_NUMBER FROM %s limit %d", sTableName, iRawsLimit);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

            Cursor result_set = db.rawQuery(sSQL,null);
            result_set.moveToFirst();
            int record_count = result_set.getCount();
            for ( int index = 0; index < record_count; index++) {
                iLastPracticeNumber = result_set.getInt(0);
                listData.add(Integer.valueOf(iLastPracticeNumber));

                result_set.moveToNext();
            }

            result_set.close();
        }
        finally {
            if (db != null)
                db.close();
        }

        return iLastPracticeNumber;
    }
}

/*
 * Checks the shipped course data and the user-data store through the library's data-access
 * classes, below the UI. Before each test the statics are reset and MainActivity.prepareData runs
 * on the application context, so every test starts from freshly prepared files and a newly filled
 * m_arrayMainGroup. Results are read from return codes, from filled-in data objects, or from the
 * cached lessons through lesson().
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.XYWordDataAccess;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The shipped databases and templates, read through the data-access code after the app's own
 * start-up (MainActivity.prepareData) has set the paths and copied the files.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private Context ctx;

    @Before
    public void prepare() {
        // Clearing statics first keeps cached state from one test from leaking into the next.
        AppTestSupport.resetStatics();
        ctx = RuntimeEnvironment.getApplication();
        MainActivity.prepareData(ctx);
    }

    /** The lesson with this ID in m_arrayMainGroup, as loadCourse left it. */
    private static SubGroupData lesson(int iID) {
        // Searches every group in turn. A missing ID fails with a named AssertionError instead of
        // returning null.
        for (MainGroupData group : XYWordUtilities.m_arrayMainGroup)
            for (SubGroupData sub : group.arraySubGroup)
                if (sub.get_iID() == iID)
                    return sub;
        throw new AssertionError("no lesson " + iID);
    }

    @Test
    public void loadCourseReadsGroupsLessonsCountsAndPOS() {
        // The course holds three groups and seven lessons in all. Lesson 101 starts at 0 known and
        // 7 not known, and lesson 104 is flagged for the pro version.
        assertEquals(3, XYWordUtilities.m_arrayMainGroup.size());
        int iLessons = 0;
        for (MainGroupData group : XYWordUtilities.m_arrayMainGroup)
            iLessons += group.arraySubGroup.size();
        assertEquals(7, iLessons);
        assertEquals(0, lesson(101).get_iKnowCount());
        assertEquals(7, lesson(101).get_iDontKnowCount());
        assertEquals(1, lesson(104).get_iProVersion());
        assertFalse(XYWordUtilities.m_arrayWordCountWithPOS.isEmpty());
        assertTrue(XYWordUtilities.m_arrayWordCountWithPOS.get(0).get_iWordCount() > 0);
    }

    /** Built as courseContentDialogFragment.showWordDetail/showDetailContent build it. */
    @Test
    public void wordPageShowsWordTranslationAndExample() {
        WordDetailData word = new WordDetailData();
        // readWordData returns -1 on failure. Word 1's bookmark state is then checked, and its
        // note is read from the separate MyDatas.sqlite store.
        assertTrue(new XYWordDataAccess(ctx).readWordData(1, word, XYWordUtilities.m_iPhonetType, 1) != -1);
        UserDataAccess user = new UserDataAccess(ctx);
        boolean bInBookmark = user.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(),
                word.get_sWord(), word.get_iWordNumber()) > 0;
        MyNoteData note = new MyNoteData();
        new UserDataAccess(ctx, "MyDatas.sqlite").readMyNoteData(word.get_iWordNumber(), note);
        // The note is copied into the word before the HTML is built, so the page can include it.
        word.set_sMyNote(note.sNote);

        String sHtml = new XYWordUtilities().generateWordDetailHtml(ctx, word, bInBookmark, true, false,
                new ArrayList<String>(), 0, 1, true, XYWordUtilities.bShowWordDetailWithDerivative, false, -1, "",
                XYWordUtilities.m_bReadWordTranslation, XYWordUtilities.m_bPhonetIncludeSyllable,
                XYWordUtilities.m_bSupportMyNode, false);
        assertTrue(sHtml, sHtml.contains("apple"));
        assertTrue(sHtml, sHtml.contains("苹果"));
        assertTrue(sHtml, sHtml.contains("every day"));
        assertTrue(sHtml, sHtml.contains("我每天吃一个苹果"));
    }

    /** As MemorizedTestFragment records answers and its onStop refreshes the cached counts. */
    @Test
    public void markingWordsKnownUpdatesTheLessonCounts() {
        UserDataAccess user = new UserDataAccess(ctx);
        // Sets words 1 and 2 of lesson 101 to known, recounts them into a fresh SubGroupData,
        // stores those counts and then refreshes the cache. Lesson 101 then reads 2 known and 7 −
        // 2 = 5 not known, and lesson 102 is left untouched.
        user.updateKnowStatusOfMemorizeWord(101, "1;2", 1);
        SubGroupData counts = new SubGroupData();
        user.getSubGroupMemorizeStatus(101, counts);
        user.setSubGroupMemorizeStatus(101, counts.get_iKnowCount(), counts.get_iDontKnowCount());
        XYWordUtilities.setMemorizeStatusToSubGroup(ctx);

        assertEquals(2, lesson(101).get_iKnowCount());
        assertEquals(5, lesson(101).get_iDontKnowCount());
        assertEquals(0, lesson(102).get_iKnowCount());
    }

    @Test
    public void bookmarkItemIsAddedAndRemoved() {
        String sTable = XYWordUtilities.m_CurBookmark.get_sTable();
        UserDataAccess user = new UserDataAccess(ctx);
        // ifItemInBookmark counts matches on table, word and number: 0 before adding, 1 after
        // adding, and 0 again after removing.
        assertEquals(0, user.ifItemInBookmark(sTable, "cat", 9));
        user.addItemToBookmark(sTable, "cat", "n. 猫", 9);
        assertEquals(1, user.ifItemInBookmark(sTable, "cat", 9));
        user.removeItemFromBookmark(sTable, "cat", 9);
        assertEquals(0, user.ifItemInBookmark(sTable, "cat", 9));
    }

    @Test
    public void noteIsSavedAndRead() {
        UserDataAccess notes = new UserDataAccess(ctx, "MyDatas.sqlite");
        // Both calls return 0 on success, and the read fills sNote with the text saved for word
        // number 10.
        assertEquals(0, notes.updateMyNoteData(10, "dog", "my neighbour's dog"));
        MyNoteData note = new MyNoteData();
        assertEquals(0, notes.readMyNoteData(10, note));
        assertEquals("my neighbour's dog", note.sNote);
    }

    /** Called as UnitTestFragment calls it, on a lesson's words as it loads them. */
    @Test
    public void answerOptionsAreFourDistinctAndHoldTheRightAnswer() {
        XYWordUtilities util = new XYWordUtilities();
        List<WordData> known = new ArrayList<>();
        List<WordData> unknown = new ArrayList<>();
        // Only the not-yet-known words are quizzed, and on fresh data that is all seven of lesson
        // 101.
        util.loadWordArrayForLessonContentFromSubgroup(ctx, 101, known, unknown);
        for (WordData word : unknown) {
            List<String> options = new ArrayList<>();
            int iRight = util.prepareAnswerOptions(ctx, word, XYWordUtilities.m_sAvailablePOSList, options, 1);
            assertEquals(word.get_sWord(), 4, options.size());
            HashSet<String> words = new HashSet<>();
            // An option looks like "2. apple", and cutting after the first ". " leaves the word.
            // The set therefore proves the four words differ.
            for (String option : options)
                words.add(option.substring(option.indexOf(". ") + 2));
            assertEquals(options.toString(), 4, words.size());
            // The right answer sits at iRight and is numbered from one, so an iRight of 2 must
            // give "3. " followed by the word.
            assertEquals((iRight + 1) + ". " + word.get_sWord(), options.get(iRight));
        }
    }
}

/*
 * Robolectric tests of the test tab that answer questions by looking up the right answer in the
 * shipped word database. Helpers start the app, switch the shared tab host to tab 2 and wait for
 * the posted question preparation. They then read each question from the view, find its answer by
 * SQL and tap a right or a wrong option. Results are checked through labels, toasts, AppPrefsFile
 * and the lesson know counts in XYWordUtilities.m_arrayMainGroup. Reopening the tab builds a new
 * view, so helpers hand back the fresh view and callers must use it.
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.ivyword2000tchlite.util.IabHelper;
import com.selvilia.xyword2000library.CombinedTestFragment;
import com.selvilia.xyword2000library.IdiomUserDataAccess;
import com.selvilia.xyword2000library.MyEngine;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.testFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The test tab (tab 2): the course-wide word test (testFragment), the sentence test
 * (CombinedTestFragment, when the product supports sentence tests), the saved test settings and the
 * "not enough words" case.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestTabTest {
    /**
     * The four answer options, which tapOption scans in this order; each reads "n. text".
     */
    private static final int[] OPTIONS = {R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4};

    /**
     * Set by openTestTab. The sentence test launches on its own because its product flag must be
     * set first.
     */
    private MainActivity activity;

    @Before
    public void registerSounds() {
        AppTestSupport.decodeSoundsAsOneSecond();
    }

    @Test
    public void wordTestOverTheCourseIsScoredAndChangesMemorizeStatus() throws Exception {
        View tab = openTestTab();
        // The shipped course has 51 words, and none are memorized at the start.
        assertText("51 words: 0 memorized, 51 not memorized", tab, R.id.labelKnowWordInfo);
        screenshot(new File("target/test-tab-word-settings.png"));

        click(tab, R.id.btnUnrecog);                       // range: unknown words
        click(tab, R.id.btn10);
        // Once a range and a question count are chosen, Go is enabled.
        assertTrue(tab.findViewById(R.id.btnGo).isEnabled());
        click(tab, R.id.btnGo);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.practiceView).getVisibility());
        assertText("1/10", tab, R.id.labelCurWordCount);
        screenshot(new File("target/test-tab-word-question.png"));

        // The first question is answered right and the second wrong, so the result is 1 of 2.
        String rightWord = answerWordQuestion(tab, true);
        AppTestSupport.idleFor(2600);                     // the answer stays shown, then question 2
        assertText("2/10", tab, R.id.labelCurWordCount);
        String wrongWord = answerWordQuestion(tab, false);
        click(tab, R.id.BtnEnd);
        AppTestSupport.idleFor(20);                       // the posted memorize-status look-ups

        assertEquals(View.VISIBLE, tab.findViewById(R.id.resultView).getVisibility());
        assertText("2", tab, R.id.labelResultTotalQuestion);
        assertText("1", tab, R.id.labelResultKnowCount);
        assertText("1", tab, R.id.labelResultDontKnowCount);
        // 1 right out of 2 gives 50.0%.
        assertText("50.0%", tab, R.id.labelResultPecentage);
        screenshot(new File("target/test-tab-word-result.png"));

        // Detail lists the word answered wrong.
        click(tab, R.id.btnDetail);
        // The wrong-word detail is a DialogFragment added under the tag "dialog".
        DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(detail);
        View detailView = detail.getDialog().getWindow().getDecorView();
        assertTrue(wrongWord, hasText(detailView, wrongWord));
        AppTestSupport.drawToPng(detailView, new File("target/test-tab-wrong-words.png"));
        detail.getView().findViewById(R.id.btnBack).performClick();
        AppTestSupport.idle();

        // The word answered right (unknown before) becomes memorized, and its lesson counts change.
        int lesson = lessonOf(rightWord);
        assertEquals(0, knowCountOfLesson(lesson));
        // The button is shown because a word that was unknown before was answered right.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btnSetCorrectWordToMemorized).getVisibility());
        click(tab, R.id.btnSetCorrectWordToMemorized);
        assertEquals("1 words set to memorized.", ShadowToast.getTextOfLatestToast());
        assertText("51 words: 1 memorized, 50 not memorized", tab, R.id.labelKnowWordInfo);
        assertEquals(1, knowCountOfLesson(lesson));

        // A test over the known words: answering it wrong offers to set it back to not memorized.
        click(tab, R.id.btnDone);
        click(tab, R.id.btnRecog);
        // Only one word is memorized now, so a test over known words has exactly one question,
        // that word.
        assertText("Questions: 1", tab, R.id.labelQuestionCount);
        click(tab, R.id.btnGo);
        assertEquals(rightWord, ((TextView) tab.findViewById(R.id.labelWord)).getText().toString());
        answerWordQuestion(tab, false);
        AppTestSupport.idleFor(2600);                     // the last answer ends the test
        // 0 right out of 1 gives 0.0%.
        assertText("0.0%", tab, R.id.labelResultPecentage);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btnSetWrongWordToUnMemorized).getVisibility());
        click(tab, R.id.btnSetWrongWordToUnMemorized);
        assertEquals("1 words set to not memorized.", ShadowToast.getTextOfLatestToast());
        assertText("51 words: 0 memorized, 51 not memorized", tab, R.id.labelKnowWordInfo);
        assertEquals(0, knowCountOfLesson(lesson));
    }

    @Test
    public void questionCountButtonsOfferTenThirtyFiftyAndAllAndEachStartsThatManyQuestions() throws Exception {
        View tab = openTestTab();
        click(tab, R.id.btnAll);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.selectquestionCountLayout).getVisibility());
        int[] buttons = {R.id.btn10, R.id.btn30, R.id.btn50, R.id.btn100};
        // The last button reads 51 rather than 100 because the course has only 51 words. Each
        // round starts that many questions, then End and Done return to the settings for the next
        // round.
        String[] counts = {"10", "30", "50", "51"};
        for (int i = 0; i < buttons.length; i++) {
            assertText(counts[i], tab, buttons[i]);
            click(tab, buttons[i]);
            click(tab, R.id.btnGo);
            assertText("1/" + counts[i], tab, R.id.labelCurWordCount);
            click(tab, R.id.BtnEnd);
            click(tab, R.id.btnDone);
        }
    }

    @Test
    public void sentenceTestIsScoredAndSavesMemorizeStatus() throws Exception {
        // The sentence test is a product switch read at launch, so the statics are reset and the
        // flag is set before launching instead of calling openTestTab.
        AppTestSupport.resetStatics();
        XYWordUtilities.m_bSupportSentenceTest = true;
        activity = AppTestSupport.launch(null);
        // The lessons' sentence tests have been passed: every shipped practice is known.
        new IdiomUserDataAccess(activity).updateMemorizeStatusOfPractice(0, "1^101;2^101;3^101;4^101;5^102;6^102", 1);
        XYWordUtilities.mTabHost.setCurrentTab(2);
        AppTestSupport.idle();
        Fragment shown = AppTestSupport.shown(activity);
        assertEquals(CombinedTestFragment.class, shown.getClass());
        View tab = shown.getView();
        // Lets the posted question preparation run before the buttons are used.
        AppTestSupport.idleFor(20);

        click(tab, R.id.btnSentenceTest);
        // Choosing the sentence test saves TestType 2.
        assertEquals(2, prefs().getInt("TestType", 0));
        assertText("6 sentences: 6 correct, 0 wrong", tab, R.id.labelKnowWordInfo);
        assertText("Questions: 6", tab, R.id.labelQuestionCount);
        screenshot(new File("target/test-tab-sentence-settings.png"));
        click(tab, R.id.btnGo);
        assertText("1/6", tab, R.id.labelCurWordCount);
        screenshot(new File("target/test-tab-sentence-question.png"));

        answerSentenceQuestion(tab, true);
        AppTestSupport.idleFor(2600);
        assertText("2/6", tab, R.id.labelCurWordCount);
        String wrongSentence = ((TextView) tab.findViewById(R.id.labelWord)).getText().toString();
        answerSentenceQuestion(tab, false);
        click(tab, R.id.BtnEnd);
        AppTestSupport.idleFor(20);

        assertText("2", tab, R.id.labelResultTotalQuestion);
        assertText("1", tab, R.id.labelResultKnowCount);
        assertText("1", tab, R.id.labelResultDontKnowCount);
        assertText("50.0%", tab, R.id.labelResultPecentage);
        screenshot(new File("target/test-tab-sentence-result.png"));
        // The sentence answered wrong is no longer known; the other five stay known.
        assertText("6 sentences: 5 correct, 1 wrong", tab, R.id.labelKnowWordInfo);
        List<String> unknown = new ArrayList<>();
        // Each entry starts with the practice number before "^", so the one unknown entry maps
        // back to its question. This confirms it is the sentence answered wrong.
        new IdiomUserDataAccess(activity).readPracticesFromMemorizeTable(0, 0, unknown);
        assertEquals(1, unknown.size());
        assertEquals(wrongSentence, practiceQuestion(Integer.parseInt(unknown.get(0).split("\\^")[0])));
    }

    @Test
    public void savedTestSettingsComeBackWhenTheTabReopens() {
        View tab = openTestTab();
        click(tab, R.id.btnAnswerWordType);               // question shows the meaning
        click(tab, R.id.btnReadTimes2);
        click(tab, R.id.btnUnrecog);
        ((SeekBar) tab.findViewById(R.id.responseTimeSlider)).setProgress(10);
        // The question type, read times and word type are saved as strings, while the answer time
        // is saved as an int.
        assertEquals("1", prefs().getString("TestQuestionType", ""));
        assertEquals("2", prefs().getString("TestReadWordTimes", ""));
        assertEquals("3", prefs().getString("TestWordType", ""));
        assertEquals(14, prefs().getInt("TestAnswerTime", 0));

        View reopened = reopenTestTab();
        // The tab built a new view, so the restored choices are read from that view.
        assertFalse(reopened == tab);
        assertTrue(isChecked(reopened, R.id.btnAnswerWordType));
        assertTrue(isChecked(reopened, R.id.btnReadTimes2));
        assertTrue(isChecked(reopened, R.id.btnUnrecog));
        assertText("Time per question: 14 s", reopened, R.id.labelReponseTime);
    }

    @Test
    public void typedAnswersOnceTheAddValuePackIsBought() throws Exception {
        View tab = openTestTab();
        // Typed answers stay hidden until the add-value pack is bought. The paid answer with
        // BUY_ADD_VALUE, then a reopen, rebuilds the tab with the section shown.
        assertEquals(View.GONE, tab.findViewById(R.id.layoutAnswerMethod).getVisibility());
        IabHelper.setAnswerPaidForTest(true);
        activity.passData("TestTabTest", "", "BUY_ADD_VALUE", "1", null);
        tab = reopenTestTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutAnswerMethod).getVisibility());

        click(tab, R.id.btnTypingAnswer);
        // Typing answers saves 1 and changes the time per question to 25 s.
        assertEquals(1, prefs().getInt("TestAnswerMethod", 0));
        assertText("Time per question: 25 s", tab, R.id.labelReponseTime);
        click(tab, R.id.btnGo);
        AppTestSupport.idleFor(300);                      // the keyboard opens after the first question
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutInputWord).getVisibility());
        screenshot(new File("target/test-tab-typed-question.png"));
        // In this mode the question shows the meaning, so the word to type is found by reverse
        // lookup.
        String sMeaning = ((TextView) tab.findViewById(R.id.labelWord)).getText().toString();
        ((EditText) tab.findViewById(R.id.inputword)).setText(wordWithMeaning(sMeaning));
        click(tab, R.id.btnAcceptInput);
        click(tab, R.id.BtnEnd);
        assertText("1", tab, R.id.labelResultKnowCount);
        assertText("100.0%", tab, R.id.labelResultPecentage);
        // The typed-answer choice survives reopening the tab.
        assertTrue(isChecked(reopenTestTab(), R.id.btnTypingAnswer));
    }

    @Test
    public void tooFewKnownWordsStartNoTest() {
        View tab = openTestTab();
        click(tab, R.id.btnRecog);                        // every shipped word starts unknown
        assertText("Questions: 0", tab, R.id.labelQuestionCount);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.labelQuestionCount).getVisibility());
        // With no known words there are 0 questions, so Go stays disabled and the practice view is
        // never shown.
        assertFalse(tab.findViewById(R.id.btnGo).isEnabled());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.settingView).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.practiceView).getVisibility());
    }

    // ---- helpers ----

    /** Starts the app and opens the test tab (testFragment, the default product). */
    private View openTestTab() {
        // Starts the default product, whose test tab is testFragment.
        activity = AppTestSupport.start();
        XYWordUtilities.mTabHost.setCurrentTab(2);
        AppTestSupport.idle();
        Fragment shown = AppTestSupport.shown(activity);
        assertEquals(testFragment.class, shown.getClass());
        AppTestSupport.idleFor(20);                       // the posted question preparation
        return shown.getView();
    }

    /** Leaves the test tab for the course tab and comes back; the tab builds its view again. */
    private View reopenTestTab() {
        // Leaving for tab 0 and coming back makes the tab build its view again; the idles let both
        // switches and the posted preparation finish.
        XYWordUtilities.mTabHost.setCurrentTab(0);
        AppTestSupport.idle();
        XYWordUtilities.mTabHost.setCurrentTab(2);
        AppTestSupport.idle();
        AppTestSupport.idleFor(20);
        return activityTab();
    }

    private View activityTab() {
        return AppTestSupport.shown(activity).getView();
    }

    /** Taps the right (or a wrong) option for the word shown; returns the word. */
    private String answerWordQuestion(View tab, boolean bRight) {
        String sWord = ((TextView) tab.findViewById(R.id.labelWord)).getText().toString();
        // The word's BRIEF_TRANSLATION goes through processTranslationForTestOption so it can be
        // compared with the option text the tab shows.
        String sMeaning = XYWordUtilities.processTranslationForTestOption(activity,
                queryString("SELECT BRIEF_TRANSLATION FROM WordData WHERE WORD = ?", sWord));
        tapOption(tab, sMeaning, bRight);
        return sWord;
    }

    /** Taps the right (or a wrong) option for the sentence shown, by the shipped answer. */
    private void answerSentenceQuestion(View tab, boolean bRight) {
        String sQuestion = ((TextView) tab.findViewById(R.id.labelWord)).getText().toString();
        String sOptions = queryString("SELECT OPTIONS FROM Practices WHERE QUESTION = ?", sQuestion);
        int iAnswer = Integer.parseInt(queryString("SELECT ANSWER FROM Practices WHERE QUESTION = ?", sQuestion));
        // OPTIONS is split on "||" and ANSWER counts from 1, so ANSWER 2 picks the second part.
        tapOption(tab, sOptions.split("\\|\\|")[iAnswer - 1], bRight);
    }

    /** Options read "n. text"; taps the one whose text is sRight, or the first other one. */
    private void tapOption(View tab, String sRight, boolean bRight) {
        // Every option must read as a digit from 1 to 4, a dot and a space, and its text starts at
        // index 3. The first option whose match equals bRight is tapped: the right one, or the
        // first wrong one. The test fails if there is none.
        int found = -1;
        for (int id : OPTIONS) {
            String s = ((TextView) tab.findViewById(id)).getText().toString();
            assertTrue(s, s.matches("[1-4]\\. .+"));
            boolean bIsRight = s.substring(3).equals(sRight);
            if (bIsRight == bRight && found < 0)
                found = id;
        }
        assertTrue("option " + sRight, found >= 0);
        click(tab, found);
    }

    private String queryString(String sql, String arg) {
        // Opens the shipped database read-only and returns the first row's first column. The test
        // fails when there is no row, and try-with-resources closes the cursor and the database
        // either way.
        String path = Helpers.getSaveFilePath(activity) + "/" + MyEngine.m_sWordDBPath;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, new String[]{arg})) {
            assertTrue(sql + " " + arg, c.moveToFirst());
            return c.getString(0);
        }
    }

    /** The shipped word whose meaning, as the test shows it, is sMeaning. */
    private String wordWithMeaning(String sMeaning) {
        String path = Helpers.getSaveFilePath(activity) + "/" + MyEngine.m_sWordDBPath;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT WORD, BRIEF_TRANSLATION FROM WordData", null)) {
            // Scans every word in order and returns the first whose processed translation equals
            // the meaning shown. An unmatched meaning fails.
            while (c.moveToNext())
                if (XYWordUtilities.processTranslationForTestOption(activity, c.getString(1)).equals(sMeaning))
                    return c.getString(0);
        }
        throw new AssertionError(sMeaning);
    }

    private String practiceQuestion(int iPracticeNumber) {
        return queryString("SELECT QUESTION FROM Practices WHERE PRACTICE_NUMBER = ?", String.valueOf(iPracticeNumber));
    }

    private int lessonOf(String sWord) {
        return Integer.parseInt(queryString("SELECT SUBGROUP FROM WordData WHERE WORD = ?", sWord));
    }

    /** The known count the course tab shows for the lesson ("know/total, x.x%" in its row). */
    private int knowCountOfLesson(int iLesson) {
        // Finds the lesson by get_iID across all main groups and fails if no lesson has that id.
        for (com.selvilia.xyword2000library.data.MainGroupData group : XYWordUtilities.m_arrayMainGroup)
            for (com.selvilia.xyword2000library.data.SubGroupData sub : group.arraySubGroup)
                if (sub.get_iID() == iLesson)
                    return sub.get_iKnowCount();
        throw new AssertionError("lesson " + iLesson);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("AppPrefsFile", 0);
    }

    private static void click(View root, int id) {
        // Radio buttons of the segments carry no click listener, so performClick's result is not checked.
        View v = root.findViewById(id);
        // The view must be shown and enabled, so a hidden or disabled button fails the test
        // instead of being clicked silently. The 20 ms idle runs the posted work.
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
        AppTestSupport.idleFor(20);
    }

    private static boolean isChecked(View root, int id) {
        return ((android.widget.Checkable) root.findViewById(id)).isChecked();
    }

    private static void assertText(String expected, View root, int id) {
        assertEquals(expected, ((TextView) root.findViewById(id)).getText().toString());
    }

    private static boolean hasText(View v, String s) {
        // Searches the view tree depth first for any TextView whose text contains s, so a match
        // anywhere in a dialog's decor view counts.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), s))
                    return true;
        return false;
    }

    private void screenshot(File file) throws Exception {
        // Radio buttons animate to their checked state; a picture shows the end of the animation.
        activity.getWindow().getDecorView().jumpDrawablesToCurrentState();
        AppTestSupport.screenshot(activity, file);
    }
}

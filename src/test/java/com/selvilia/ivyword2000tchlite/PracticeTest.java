/*
 * Drives the lesson practice screens of a started MainActivity under Robolectric with native
 * graphics. Each test opens the first lesson from the course list, taps buttons through
 * AppTestSupport, and checks three things: the dialog's labels, the option mark images, and what
 * was written to the memorize and bookmark tables through UserDataAccess and IdiomUserDataAccess.
 * The activity field is set by each test and read by the helpers, so AppTestSupport.start must run
 * before any helper. The tests also read static state in XYWordUtilities, such as the lesson
 * counts, the add-value version and the sentence-test switch. Dialogs are drawn to PNG files under
 * the target folder along the way.
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.xyword2000library.CombinedUnitTestFragment;
import com.selvilia.xyword2000library.DontKnowDetailFragment;
import com.selvilia.xyword2000library.IdiomUserDataAccess;
import com.selvilia.xyword2000library.MemorizedTestFragment;
import com.selvilia.xyword2000library.UnitTestFragment;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.XYWordUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Practice from a lesson on a phone (memorize test, unit tests, wrong-word list). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PracticeTest {
    /**
     * Set at the start of each test by AppTestSupport.start; openFirstLesson, startMemorizeTest
     * and knownWords read it, so they fail with a null activity if called before that.
     */
    private MainActivity activity;

    /**
     * Runs before every test and so before AppTestSupport.start, so the helper's sound setting is
     * in place when the activity and its lessons are built.
     */
    @Before
    public void setUp() {
        AppTestSupport.decodeSoundsAsOneSecond();
    }

    @Test
    public void memorizeTestCountsAnswersAndRefreshesTheLesson() throws Exception {
        activity = AppTestSupport.start();
        Fragment lesson = openFirstLesson();
        TextView status = (TextView) lesson.getView().findViewById(R.id.labelMemorizeStatus);
        // Seven words in the first lesson, none memorized yet, so the rate is 0 of 7, shown as
        // 0.0%.
        assertEquals("Memorized: 0, not memorized: 7 (0.0%)", status.getText().toString());

        AppTestSupport.click(lesson.getView(), R.id.btnMemorizedTest);
        DialogFragment dialog = AppTestSupport.dialog(activity);
        assertTrue(dialog instanceof MemorizedTestFragment);
        View root = dialog.getView();
        screenshot(dialog, "practice-memorize-settings.png");

        AppTestSupport.click(root, R.id.btnGo);
        // Starting the test takes one idle pass of the main looper before the first question and
        // its counter are shown.
        AppTestSupport.idleFor(100);
        assertEquals("1/7", AppTestSupport.text(root, R.id.labelCurWordCount));
        screenshot(dialog, "practice-memorize-question.png");
        AppTestSupport.click(root, R.id.btnKnow);
        // Know followed by Correct records one known word and moves on, so the counter goes from
        // 1/7 to 2/7.
        AppTestSupport.click(root, R.id.btnCorrect);
        assertEquals("1", AppTestSupport.text(root, R.id.labelKnowCount));
        assertEquals("2/7", AppTestSupport.text(root, R.id.labelCurWordCount));
        AppTestSupport.click(root, R.id.btnDontKnow);
        assertEquals("1", AppTestSupport.text(root, R.id.labelDontKnowCount));
        // Don't Know only shows the answer; Next is needed to leave the question before ending.
        AppTestSupport.click(root, R.id.btnNext);
        AppTestSupport.click(root, R.id.BtnEnd);
        assertEquals(View.VISIBLE, root.findViewById(R.id.resultView).getVisibility());
        // Only the two questions answered count toward the total, not all seven words of the
        // lesson.
        assertEquals("2", AppTestSupport.text(root, R.id.labelResultTotalQuestion));
        assertEquals("1", AppTestSupport.text(root, R.id.labelResultKnowCount));
        assertEquals("1", AppTestSupport.text(root, R.id.labelResultDontKnowCount));
        screenshot(dialog, "practice-memorize-result.png");

        // Ending the test has already written the one known word to the memorize table for
        // subgroup 101, before the dialog is closed.
        assertEquals(1, knownWords(101).size());

        // Closing the test refreshes the lesson's counts and its screen.
        AppTestSupport.click(root, R.id.btnBack);
        // The shared course model in XYWordUtilities is updated on close: first main group, first
        // subgroup, one known word.
        assertEquals(1, XYWordUtilities.m_arrayMainGroup.get(0).arraySubGroup.get(0).get_iKnowCount());
        // One memorized of seven words gives 1 / 7 = 14.3% after rounding to one decimal place.
        assertEquals("Memorized: 1, not memorized: 6 (14.3%)", status.getText().toString());
    }

    @Test
    public void unitTestMarksAnswersScoresAndChangesMemorizeTables() throws Exception {
        // The memorized state is written before the lesson opens, so the unit test sees it when it
        // builds its lists.
        activity = AppTestSupport.start();
        // "apple" (word 1) was memorized earlier, so a wrong answer to it can be set unmemorized.
        new UserDataAccess(activity).updateKnowStatusOfMemorizeWord(101, "1", 1);
        Fragment lesson = openFirstLesson();

        AppTestSupport.click(lesson.getView(), R.id.btnUnitTest);
        DialogFragment dialog = AppTestSupport.dialog(activity);
        assertTrue(dialog instanceof UnitTestFragment);
        View root = dialog.getView();
        // Unpaid: no add-value version, so typed answers are not offered.
        assertEquals(0, XYWordUtilities.m_iAddValueVersion);
        // With the add-value version at 0, the answer-method row is hidden and only the four tap
        // options are used.
        assertEquals(View.GONE, root.findViewById(R.id.layoutAnswerMethod).getVisibility());
        screenshot(dialog, "practice-unit-settings.png");

        AppTestSupport.click(root, R.id.btnGo);
        AppTestSupport.idleFor(100);
        assertEquals("1/7", AppTestSupport.text(root, R.id.labelCurWordCount));
        // The loop runs until it has given one wrong answer to apple and one right answer to some
        // other word; the order of questions is not fixed.
        boolean wrongGiven = false;
        String rightWord = null;
        while (!wrongGiven || rightWord == null) {
            Set<String> options = new HashSet<>();
            for (int option : OPTIONS)
                options.add(AppTestSupport.text(root, option));
            // The four options must all differ and none may be empty, so a set of their texts has
            // exactly four entries.
            assertEquals(4, options.size());
            assertTrue(!options.contains(""));
            String word = AppTestSupport.text(root, R.id.labelWord);
            // The dialog's private field holds the zero-based index of the right option, read by
            // reflection.
            int correct = intField(dialog, "m_iCorrectOptionIndex");
            if (word.equals("apple")) {
                // Adding one modulo four always picks a different option, for example right option
                // 3 gives (3 + 1) % 4 = 0.
                int wrong = (correct + 1) % 4;
                AppTestSupport.click(root, OPTIONS[wrong]);
                // After a wrong tap, both the chosen option and the right option show their marks.
                assertOptionMark(root, OPTION_MARKS[wrong], R.drawable.wrong_option);
                assertOptionMark(root, OPTION_MARKS[correct], R.drawable.correct_option);
                if (!wrongGiven)
                    screenshot(dialog, "practice-unit-question-wrong.png");
                wrongGiven = true;
            } else if (rightWord == null) {
                AppTestSupport.click(root, OPTIONS[correct]);
                assertOptionMark(root, OPTION_MARKS[correct], R.drawable.correct_option);
                rightWord = word;
            } else {
                // A question that is neither case is left to run out, so it is counted wrong and
                // the loop keeps moving through the questions.
                AppTestSupport.idleFor(6000); // no answer in time: counted wrong, the right option is hinted
            }
            if (wrongGiven && rightWord != null)
                break;
            // Waits for the dialog to move to the next question after an answer is marked.
            AppTestSupport.idleFor(2600);
        }
        AppTestSupport.click(root, R.id.BtnEnd);
        assertEquals(View.VISIBLE, root.findViewById(R.id.resultView).getVisibility());
        // The result covers all seven words: the one answered right counts as known, and the other
        // six, apple included, count as wrong.
        assertEquals("7", AppTestSupport.text(root, R.id.labelResultTotalQuestion));
        assertEquals("1", AppTestSupport.text(root, R.id.labelResultKnowCount));
        assertEquals("6", AppTestSupport.text(root, R.id.labelResultDontKnowCount));
        // One right of seven gives 1 / 7 = 14.3%.
        assertEquals("14.3%", AppTestSupport.text(root, R.id.labelResultPecentage));
        AppTestSupport.idleFor(100);
        screenshot(dialog, "practice-unit-result.png");

        AppTestSupport.click(root, R.id.btnSetCorrectWordToMemorized);
        List<Integer> known = knownWords(101);
        // The right word joins apple, which was already memorized, so two words are known.
        assertEquals(2, known.size());
        AppTestSupport.click(root, R.id.btnSetWrongWordToUnMemorized);
        known = knownWords(101);
        // Apple, answered wrong, is removed and only the right word stays; word number 1 is apple.
        assertEquals(1, known.size());
        assertTrue(!known.contains(1));
    }

    @Test
    public void sentenceUnitTestAsksShippedSentencesAndSavesTheirStatus() throws Exception {
        // The product setting that offers sentence tests.
        activity = AppTestSupport.start(() -> XYWordUtilities.m_bSupportSentenceTest = true);
        Fragment lesson = openFirstLesson();

        AppTestSupport.click(lesson.getView(), R.id.btnUnitTest);
        DialogFragment dialog = AppTestSupport.dialog(activity);
        assertTrue(dialog instanceof CombinedUnitTestFragment);
        View root = dialog.getView();
        AppTestSupport.click(root, R.id.btnSentenceTest);
        // The lesson's four shipped sentences start with none memorized.
        assertEquals("4 sentences: 0 correct, 4 wrong", AppTestSupport.text(root, R.id.labelKnowWordInfo));
        screenshot(dialog, "practice-sentence-settings.png");

        AppTestSupport.click(root, R.id.btnGo);
        AppTestSupport.idleFor(100);
        assertEquals("1/4", AppTestSupport.text(root, R.id.labelCurWordCount));
        String rightQuestion = AppTestSupport.text(root, R.id.labelWord);
        assertTrue(rightQuestion, LESSON1_SENTENCES.contains(rightQuestion));
        int correct = intField(dialog, "m_iCorrectOptionIndex");
        // Option texts are numbered from 1, so the right option at index 2 must start with "3. ".
        assertTrue(AppTestSupport.text(root, OPTIONS[correct]).startsWith((correct + 1) + ". "));
        AppTestSupport.click(root, OPTIONS[correct]);
        assertOptionMark(root, OPTION_MARKS[correct], R.drawable.correct_option);
        screenshot(dialog, "practice-sentence-question.png");
        // Waits for the second of four questions to appear.
        AppTestSupport.idleFor(2600);
        assertEquals("2/4", AppTestSupport.text(root, R.id.labelCurWordCount));
        assertTrue(LESSON1_SENTENCES.contains(AppTestSupport.text(root, R.id.labelWord)));
        int wrong = (intField(dialog, "m_iCorrectOptionIndex") + 1) % 4;
        AppTestSupport.click(root, OPTIONS[wrong]);
        assertOptionMark(root, OPTION_MARKS[wrong], R.drawable.wrong_option);
        AppTestSupport.click(root, R.id.BtnEnd);
        assertEquals("1", AppTestSupport.text(root, R.id.labelResultKnowCount));
        // One right of four sentences gives 1 / 4 = 25.0%, counted over the whole set and not only
        // the two answered.
        assertEquals("25.0%", AppTestSupport.text(root, R.id.labelResultPecentage));
        AppTestSupport.idleFor(100);
        screenshot(dialog, "practice-sentence-result.png");

        // The right answer's sentence is now memorized; the wrong one stays not memorized.
        List<String> known = new ArrayList<>();
        // Sentence states are kept in their own memorize table, read through IdiomUserDataAccess
        // for subgroup 101.
        new IdiomUserDataAccess(activity).readPracticesFromMemorizeTable(101, 1, known);
        assertEquals(1, known.size());
        AppTestSupport.click(root, R.id.btnTryAgain);
        assertEquals("4 sentences: 1 correct, 3 wrong", AppTestSupport.text(root, R.id.labelKnowWordInfo));
        // A test of the memorized sentences alone asks that sentence again.
        AppTestSupport.click(root, R.id.btnRecog);
        AppTestSupport.idleFor(100);
        AppTestSupport.click(root, R.id.btnGo);
        AppTestSupport.idleFor(100);
        assertEquals("1/1", AppTestSupport.text(root, R.id.labelCurWordCount));
        assertEquals(rightQuestion, AppTestSupport.text(root, R.id.labelWord));

        // A wrong answer to that memorized sentence, then setting the wrong ones to not memorized.
        AppTestSupport.click(root, OPTIONS[(intField(dialog, "m_iCorrectOptionIndex") + 1) % 4]);
        AppTestSupport.click(root, R.id.BtnEnd);
        AppTestSupport.idleFor(100);
        AppTestSupport.click(root, R.id.btnSetWrongWordToUnMemorized);
        AppTestSupport.idleFor(100);
        known.clear();
        new IdiomUserDataAccess(activity).readPracticesFromMemorizeTable(101, 1, known);
        // The wrong answer to the only memorized sentence sets it back, so no sentence stays
        // memorized.
        assertEquals(0, known.size());
        AppTestSupport.click(root, R.id.btnTryAgain);
        assertEquals("4 sentences: 0 correct, 4 wrong", AppTestSupport.text(root, R.id.labelKnowWordInfo));
    }

    @Test
    public void wrongWordListAddsOneAndAllWordsToTheBookmark() throws Exception {
        activity = AppTestSupport.start();
        // Each call to startMemorizeTest opens the first lesson again from the course list.
        View root = startMemorizeTest();
        String first = AppTestSupport.text(root, R.id.labelWord);
        AppTestSupport.click(root, R.id.btnDontKnow);
        AppTestSupport.click(root, R.id.btnNext);
        String second = AppTestSupport.text(root, R.id.labelWord);
        AppTestSupport.click(root, R.id.btnDontKnow);
        AppTestSupport.click(root, R.id.BtnEnd);
        AppTestSupport.idleFor(100);
        // The detail button opens the list of words answered Don't Know, as a separate fragment in
        // the activity's fragment manager.
        AppTestSupport.click(root, R.id.btnDetail);

        DontKnowDetailFragment detail = null;
        // The loop scans every fragment and keeps the last DontKnowDetailFragment it finds, since
        // the detail list is found by type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DontKnowDetailFragment)
                detail = (DontKnowDetailFragment) f;
        assertNotNull(detail);
        ListView list = (ListView) detail.getView().findViewById(R.id.myListView);
        // Rows follow the order the words were asked: first, then second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first, AppTestSupport.text(list.getChildAt(0), R.id.Title));
        assertEquals(second, AppTestSupport.text(list.getChildAt(1), R.id.Title));
        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        UserDataAccess user = new UserDataAccess(activity);
        // A result of 0 means the word is not in the current bookmark table yet, and 1 means it
        // is.
        assertEquals(0, user.ifItemInBookmark(table, first, wordNumber(list, 0)));

        // The row's own button adds just that word; the second word stays out of the bookmark.
        AppTestSupport.click(list.getChildAt(0), R.id.btnBookmark);
        assertEquals(1, user.ifItemInBookmark(table, first, wordNumber(list, 0)));
        assertEquals(0, user.ifItemInBookmark(table, second, wordNumber(list, 1)));
        assertBookmarkIcon(list.getChildAt(0), R.drawable.in_bookmark);
        assertBookmarkIcon(list.getChildAt(1), R.drawable.not_in_bookmark);
        screenshot(detail, "practice-wrong-words.png");

        // The all-bookmark button adds every listed word, and the second row's icon changes with
        // it.
        AppTestSupport.click(detail.getView(), R.id.btnAllBookmark);
        assertEquals(1, user.ifItemInBookmark(table, first, wordNumber(list, 0)));
        assertEquals(1, user.ifItemInBookmark(table, second, wordNumber(list, 1)));
        assertBookmarkIcon(list.getChildAt(1), R.drawable.in_bookmark);
    }

    @Test
    public void endingAMemorizeTestBeforeAnyAnswerGivesAnEmptyResult() throws Exception {
        activity = AppTestSupport.start();
        View root = startMemorizeTest();
        AppTestSupport.click(root, R.id.BtnEnd);
        assertEquals(View.VISIBLE, root.findViewById(R.id.resultView).getVisibility());
        // With no answers, the total is 0 and the rate is shown as 0.0% instead of dividing by
        // zero.
        assertEquals("0", AppTestSupport.text(root, R.id.labelResultTotalQuestion));
        assertEquals("0.0%", AppTestSupport.text(root, R.id.labelResultPecentage));
        assertTrue(!root.findViewById(R.id.btnPracticeWrong).isEnabled());
        // No wrong words means the practice-wrong button is disabled and the detail button is
        // hidden.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btnDetail).getVisibility());
        // Ending without answers writes no known word to the memorize table.
        assertEquals(0, knownWords(101).size());
    }

    // ---- helpers ----

    /** Taps the first lesson of the course index and returns the lesson screen. */
    private Fragment openFirstLesson() {
        // The course fragment must be the one shown when this is called, as it is right after
        // start.
        Fragment course = AppTestSupport.shown(activity);
        StickyListHeadersListView lessons = (StickyListHeadersListView) course.getView().findViewById(R.id.WordList);
        // Rows are tapped on the inner ListView that the sticky-header list wraps.
        ListView list = lessons.getWrappedList();
        AppTestSupport.tapRow(list, 0);
        // Tapping the row replaces the shown fragment with the lesson screen.
        Fragment lesson = AppTestSupport.shown(activity);
        assertNotNull(lesson.getView());
        return lesson;
    }

    /** Opens the first lesson's memorize test and starts it; returns the dialog's view. */
    private View startMemorizeTest() {
        Fragment lesson = openFirstLesson();
        AppTestSupport.click(lesson.getView(), R.id.btnMemorizedTest);
        View root = AppTestSupport.dialog(activity).getView();
        AppTestSupport.click(root, R.id.btnGo);
        AppTestSupport.idleFor(100);
        // The practice view being visible confirms the first question is on screen before the
        // caller answers.
        assertEquals(View.VISIBLE, root.findViewById(R.id.practiceView).getVisibility());
        return root;
    }

    private static int wordNumber(ListView list, int row) {
        // Each adapter item is a map holding a "WordNumber" value; the bookmark check needs this
        // number together with the word text.
        return (Integer) ((Map<?, ?>) list.getAdapter().getItem(row)).get("WordNumber");
    }

    private static void assertBookmarkIcon(View row, int drawable) {
        View button = row.findViewById(R.id.btnBookmark);
        // Compares the drawable resource the background was created from, using the Robolectric
        // shadow, not the pixels.
        assertEquals(drawable, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    /**
     * The four sentence questions of lesson 1; blanks are written as three underscores.
     */
    private static final List<String> LESSON1_SENTENCES = Arrays.asList("I eat an ___ every day.",
            "The monkey likes ___.", "This cake is very ___.", "Please give me some ___.");
    /**
     * The two arrays run in parallel: index i names the text view of option i and the image view
     * that marks it.
     */
    private static final int[] OPTIONS = {R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4};
    private static final int[] OPTION_MARKS = {R.id.imgOption1, R.id.imgOption2, R.id.imgOption3, R.id.imgOption4};

    private List<Integer> knownWords(int subGroup) {
        List<Integer> known = new ArrayList<>();
        // Fills the list with the numbers of the words stored as memorized for the given subgroup.
        new UserDataAccess(activity).readWordsFromMemorizeTable(subGroup, 1, known);
        return known;
    }

    private static void assertOptionMark(View root, int id, int drawable) {
        ImageView mark = (ImageView) root.findViewById(id);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The mark must be visible, and its image must come from the expected drawable resource.
        assertEquals(drawable, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    private static int intField(Object o, String name) throws Exception {
        // getDeclaredField only finds fields declared on the object's own runtime class, so a
        // field inherited from a superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    private static void screenshot(DialogFragment dialog, String name) throws Exception {
        View root = dialog.getDialog().getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a view not yet laid out still yields a 1
        // by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Writes to a relative target folder; the folder must already exist or the stream cannot
        // be opened.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Issue 6: practice from a lesson on a phone (memorize test, unit tests, wrong-word list). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Issue6PracticeTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // The lesson words are read aloud; a device's decoder would know the written files.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void memorizeTestCountsAnswersAndRefreshesTheLesson() throws Exception {
        activity = AppTestSupport.start();
        Fragment lesson = openFirstLesson();
        TextView status = (TextView) lesson.getView().findViewById(R.id.labelMemorizeStatus);
        assertEquals("Memorized: 0, not memorized: 7 (0.0%)", status.getText().toString());

        click(lesson.getView(), R.id.btnMemorizedTest);
        DialogFragment dialog = dialog();
        assertTrue(dialog instanceof MemorizedTestFragment);
        View root = dialog.getView();
        screenshot(dialog, "issue6-memorize-settings.png");

        click(root, R.id.btnGo);
        advance(100);
        assertEquals("1/7", text(root, R.id.labelCurWordCount));
        screenshot(dialog, "issue6-memorize-question.png");
        click(root, R.id.btnKnow);
        click(root, R.id.btnCorrect);
        assertEquals("1", text(root, R.id.labelKnowCount));
        assertEquals("2/7", text(root, R.id.labelCurWordCount));
        click(root, R.id.btnDontKnow);
        assertEquals("1", text(root, R.id.labelDontKnowCount));
        click(root, R.id.btnNext);
        click(root, R.id.BtnEnd);
        assertEquals(View.VISIBLE, root.findViewById(R.id.resultView).getVisibility());
        assertEquals("2", text(root, R.id.labelResultTotalQuestion));
        assertEquals("1", text(root, R.id.labelResultKnowCount));
        assertEquals("1", text(root, R.id.labelResultDontKnowCount));
        screenshot(dialog, "issue6-memorize-result.png");

        assertEquals(1, knownWords(101).size());

        // Closing the test refreshes the lesson's counts and its screen.
        click(root, R.id.btnBack);
        assertEquals(1, XYWordUtilities.m_arrayMainGroup.get(0).arraySubGroup.get(0).get_iKnowCount());
        assertEquals("Memorized: 1, not memorized: 6 (14.3%)", status.getText().toString());
    }

    @Test
    public void unitTestMarksAnswersScoresAndChangesMemorizeTables() throws Exception {
        activity = AppTestSupport.start();
        // "apple" (word 1) was memorized earlier, so a wrong answer to it can be set unmemorized.
        new UserDataAccess(activity).updateKnowStatusOfMemorizeWord(101, "1", 1);
        Fragment lesson = openFirstLesson();

        click(lesson.getView(), R.id.btnUnitTest);
        DialogFragment dialog = dialog();
        assertTrue(dialog instanceof UnitTestFragment);
        View root = dialog.getView();
        // Unpaid: no add-value version, so typed answers are not offered.
        assertEquals(0, XYWordUtilities.m_iAddValueVersion);
        assertEquals(View.GONE, root.findViewById(R.id.layoutAnswerMethod).getVisibility());
        screenshot(dialog, "issue6-unit-settings.png");

        click(root, R.id.btnGo);
        advance(100);
        assertEquals("1/7", text(root, R.id.labelCurWordCount));
        boolean wrongGiven = false;
        String rightWord = null;
        while (!wrongGiven || rightWord == null) {
            Set<String> options = new HashSet<>();
            for (int option : OPTIONS)
                options.add(text(root, option));
            assertEquals(4, options.size());
            assertTrue(!options.contains(""));
            String word = text(root, R.id.labelWord);
            int correct = intField(dialog, "m_iCorrectOptionIndex");
            if (word.equals("apple")) {
                int wrong = (correct + 1) % 4;
                click(root, OPTIONS[wrong]);
                assertOptionMark(root, OPTION_MARKS[wrong], R.drawable.wrong_option);
                assertOptionMark(root, OPTION_MARKS[correct], R.drawable.correct_option);
                if (!wrongGiven)
                    screenshot(dialog, "issue6-unit-question-wrong.png");
                wrongGiven = true;
            } else if (rightWord == null) {
                click(root, OPTIONS[correct]);
                assertOptionMark(root, OPTION_MARKS[correct], R.drawable.correct_option);
                rightWord = word;
            } else {
                advance(6000); // no answer in time: counted wrong, the right option is hinted
            }
            if (wrongGiven && rightWord != null)
                break;
            advance(2600);
        }
        click(root, R.id.BtnEnd);
        assertEquals(View.VISIBLE, root.findViewById(R.id.resultView).getVisibility());
        assertEquals("7", text(root, R.id.labelResultTotalQuestion));
        assertEquals("1", text(root, R.id.labelResultKnowCount));
        assertEquals("6", text(root, R.id.labelResultDontKnowCount));
        assertEquals("14.3%", text(root, R.id.labelResultPecentage));
        advance(100);
        screenshot(dialog, "issue6-unit-result.png");

        click(root, R.id.btnSetCorrectWordToMemorized);
        List<Integer> known = knownWords(101);
        assertEquals(2, known.size());
        click(root, R.id.btnSetWrongWordToUnMemorized);
        known = knownWords(101);
        assertEquals(1, known.size());
        assertTrue(!known.contains(1));
    }

    @Test
    public void sentenceUnitTestAsksShippedSentencesAndSavesTheirStatus() throws Exception {
        // The product setting that offers sentence tests.
        activity = AppTestSupport.start(() -> XYWordUtilities.m_bSupportSentenceTest = true);
        Fragment lesson = openFirstLesson();

        click(lesson.getView(), R.id.btnUnitTest);
        DialogFragment dialog = dialog();
        assertTrue(dialog instanceof CombinedUnitTestFragment);
        View root = dialog.getView();
        click(root, R.id.btnSentenceTest);
        assertEquals("4 sentences: 0 correct, 4 wrong", text(root, R.id.labelKnowWordInfo));
        screenshot(dialog, "issue6-sentence-settings.png");

        click(root, R.id.btnGo);
        advance(100);
        assertEquals("1/4", text(root, R.id.labelCurWordCount));
        String rightQuestion = text(root, R.id.labelWord);
        assertTrue(rightQuestion, LESSON1_SENTENCES.contains(rightQuestion));
        int correct = intField(dialog, "m_iCorrectOptionIndex");
        assertTrue(text(root, OPTIONS[correct]).startsWith((correct + 1) + ". "));
        click(root, OPTIONS[correct]);
        assertOptionMark(root, OPTION_MARKS[correct], R.drawable.correct_option);
        screenshot(dialog, "issue6-sentence-question.png");
        advance(2600);
        assertEquals("2/4", text(root, R.id.labelCurWordCount));
        assertTrue(LESSON1_SENTENCES.contains(text(root, R.id.labelWord)));
        int wrong = (intField(dialog, "m_iCorrectOptionIndex") + 1) % 4;
        click(root, OPTIONS[wrong]);
        assertOptionMark(root, OPTION_MARKS[wrong], R.drawable.wrong_option);
        click(root, R.id.BtnEnd);
        assertEquals("1", text(root, R.id.labelResultKnowCount));
        assertEquals("25.0%", text(root, R.id.labelResultPecentage));
        advance(100);
        screenshot(dialog, "issue6-sentence-result.png");

        // The right answer's sentence is now memorized; the wrong one stays not memorized.
        List<String> known = new ArrayList<>();
        new IdiomUserDataAccess(activity).readPracticesFromMemorizeTable(101, 1, known);
        assertEquals(1, known.size());
        click(root, R.id.btnTryAgain);
        assertEquals("4 sentences: 1 correct, 3 wrong", text(root, R.id.labelKnowWordInfo));
        // A test of the memorized sentences alone asks that sentence again.
        click(root, R.id.btnRecog);
        advance(100);
        click(root, R.id.btnGo);
        advance(100);
        assertEquals("1/1", text(root, R.id.labelCurWordCount));
        assertEquals(rightQuestion, text(root, R.id.labelWord));
    }

    @Test
    public void wrongWordListAddsOneAndAllWordsToTheBookmark() throws Exception {
        activity = AppTestSupport.start();
        View root = startMemorizeTest();
        String first = text(root, R.id.labelWord);
        click(root, R.id.btnDontKnow);
        click(root, R.id.btnNext);
        String second = text(root, R.id.labelWord);
        click(root, R.id.btnDontKnow);
        click(root, R.id.BtnEnd);
        advance(100);
        click(root, R.id.btnDetail);

        DontKnowDetailFragment detail = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DontKnowDetailFragment)
                detail = (DontKnowDetailFragment) f;
        assertNotNull(detail);
        ListView list = (ListView) detail.getView().findViewById(R.id.myListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first, text(list.getChildAt(0), R.id.Title));
        assertEquals(second, text(list.getChildAt(1), R.id.Title));
        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        UserDataAccess user = new UserDataAccess(activity);
        assertEquals(0, user.ifItemInBookmark(table, first, wordNumber(list, 0)));

        click(list.getChildAt(0), R.id.btnBookmark);
        assertEquals(1, user.ifItemInBookmark(table, first, wordNumber(list, 0)));
        assertEquals(0, user.ifItemInBookmark(table, second, wordNumber(list, 1)));
        assertBookmarkIcon(list.getChildAt(0), R.drawable.in_bookmark);
        assertBookmarkIcon(list.getChildAt(1), R.drawable.not_in_bookmark);
        screenshot(detail, "issue6-wrong-words.png");

        click(detail.getView(), R.id.btnAllBookmark);
        assertEquals(1, user.ifItemInBookmark(table, first, wordNumber(list, 0)));
        assertEquals(1, user.ifItemInBookmark(table, second, wordNumber(list, 1)));
        assertBookmarkIcon(list.getChildAt(1), R.drawable.in_bookmark);
    }

    @Test
    public void endingAMemorizeTestBeforeAnyAnswerGivesAnEmptyResult() throws Exception {
        activity = AppTestSupport.start();
        View root = startMemorizeTest();
        click(root, R.id.BtnEnd);
        assertEquals(View.VISIBLE, root.findViewById(R.id.resultView).getVisibility());
        assertEquals("0", text(root, R.id.labelResultTotalQuestion));
        assertEquals("0.0%", text(root, R.id.labelResultPecentage));
        assertTrue(!root.findViewById(R.id.btnPracticeWrong).isEnabled());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btnDetail).getVisibility());
        assertEquals(0, knownWords(101).size());
    }

    // ---- helpers ----

    /** Taps the first lesson of the course index and returns the lesson screen. */
    private Fragment openFirstLesson() {
        Fragment course = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        StickyListHeadersListView lessons = (StickyListHeadersListView) course.getView().findViewById(R.id.WordList);
        ListView list = lessons.getWrappedList();
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        AppTestSupport.idle();
        Fragment lesson = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertNotNull(lesson.getView());
        return lesson;
    }

    /** Opens the first lesson's memorize test and starts it; returns the dialog's view. */
    private View startMemorizeTest() {
        Fragment lesson = openFirstLesson();
        click(lesson.getView(), R.id.btnMemorizedTest);
        View root = dialog().getView();
        click(root, R.id.btnGo);
        advance(100);
        assertEquals(View.VISIBLE, root.findViewById(R.id.practiceView).getVisibility());
        return root;
    }

    private static int wordNumber(ListView list, int row) {
        return (Integer) ((Map<?, ?>) list.getAdapter().getItem(row)).get("WordNumber");
    }

    private static void assertBookmarkIcon(View row, int drawable) {
        View button = row.findViewById(R.id.btnBookmark);
        assertEquals(drawable, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    private static final List<String> LESSON1_SENTENCES = Arrays.asList("I eat an ___ every day.",
            "The monkey likes ___.", "This cake is very ___.", "Please give me some ___.");
    private static final int[] OPTIONS = {R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4};
    private static final int[] OPTION_MARKS = {R.id.imgOption1, R.id.imgOption2, R.id.imgOption3, R.id.imgOption4};

    private List<Integer> knownWords(int subGroup) {
        List<Integer> known = new ArrayList<>();
        new UserDataAccess(activity).readWordsFromMemorizeTable(subGroup, 1, known);
        return known;
    }

    private static void assertOptionMark(View root, int id, int drawable) {
        ImageView mark = (ImageView) root.findViewById(id);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(drawable, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    private static int intField(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    private DialogFragment dialog() {
        AppTestSupport.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        return dialog;
    }

    private static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("not clickable: " + root.getResources().getResourceEntryName(id),
                v.isEnabled() && v.getVisibility() == View.VISIBLE);
        v.performClick();
        AppTestSupport.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void screenshot(DialogFragment dialog, String name) throws Exception {
        View root = dialog.getDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

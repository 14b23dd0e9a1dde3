/*
 * Robolectric tests that drive the bookmark tab and the custom word tab on a phone the way a user
 * would: tapping rows, pressing buttons, following page links and confirming dialogs. Each test
 * then checks both the views and the user database through UserDataAccess. Bookmarks are mostly
 * written straight into the current bookmark table with fixed save times, so their time order is
 * known. Custom words come either through the new-word dialog or straight from UserDataAccess.
 * NATIVE graphics mode lets the tests draw real screenshots into target/.
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.selvilia.xyword2000library.DataPassListener;
import com.selvilia.xyword2000library.EditWordDialogFragment;
import com.selvilia.xyword2000library.MemorizedTestFragment;
import com.selvilia.xyword2000library.UnitStatisticsDialogFragment;
import com.selvilia.xyword2000library.UnitTestFragment;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.courseContentDialogFragment;
import com.selvilia.xyword2000library.data.WordData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The bookmark tab and the custom word list on a phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkCustomTest {
    /**
     * Index 3 and index 4 follow the tab order MainActivity.addTabs sets.
     */
    private static final int BOOKMARK_TAB = 3;
    private static final int CUSTOM_TAB = 4;

    private MainActivity activity;

    @Before
    public void setUp() {
        // Sound is decoded as one second before the activity starts. m_bBackgroundPlay is switched
        // off by the test itself, since resetStatics does not clear it.
        AppTestSupport.decodeSoundsAsOneSecond();
        XYWordUtilities.m_bBackgroundPlay = false;
        activity = AppTestSupport.start();
    }

    // ---- bookmark tab ---------------------------------------------------------------------

    @Test
    public void bookmarkTabListsTheWordsStarredOnAWordPage() throws Exception {
        // Course tab, first lesson, "apple": the word page's star adds it to the current bookmark.
        Fragment course = AppTestSupport.shown(activity);
        // The course list is a StickyListHeadersListView, so its wrapped ListView takes the tap.
        // The first tap opens the first lesson, and the second opens that lesson's first word.
        AppTestSupport.tapRow(
                ((StickyListHeadersListView) course.getView().findViewById(R.id.WordList)).getWrappedList(), 0);
        AppTestSupport.tapRow((ListView) AppTestSupport.shown(activity).getView().findViewById(R.id.WordList), 0);
        courseContentDialogFragment page = AppTestSupport.find(activity, courseContentDialogFragment.class);
        WebView web = (WebView) page.getView().findViewById(R.id.LessonDetail);
        // Calling the page's WebViewClient with "bookmark:" acts like tapping the star link, and
        // the true return shows the app handled it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bookmark:"));
        AppTestSupport.click(page.getView(), R.id.btnBack);
        // One second lets the page's closing finish, after which find no longer returns it.
        AppTestSupport.idleFor(1000);
        assertNull(AppTestSupport.find(activity, courseContentDialogFragment.class));

        View tab = openTab(BOOKMARK_TAB);
        // On a fresh database the title shows the current bookmark's name after the bookmark
        // label.
        assertEquals(activity.getString(R.string.BookmarkKey) + " - My Bookmarks",
                AppTestSupport.text(tab, R.id.txtTitle));
        assertEquals(View.GONE, tab.findViewById(R.id.labelEmptyContent).getVisibility());
        assertEquals(Arrays.asList("apple"), words(tab));
        AppTestSupport.screenshot(activity, new File("target", "bookmark-custom-bookmark-list.png"));
    }

    @Test
    public void bookmarkOrderSwitchesBetweenTimeAndWord() {
        // The save times make newest-first order (dog, apple, cat) differ from word order (apple,
        // cat, dog), so each switch of the order is visible.
        bookmark("cat", 9, "2026/01/01 10:00:00");
        bookmark("apple", 1, "2026/01/02 10:00:00");
        bookmark("dog", 10, "2026/01/03 10:00:00");
        View tab = openTab(BOOKMARK_TAB);
        assertEquals(Arrays.asList("dog", "apple", "cat"), words(tab)); // newest first

        AppTestSupport.click(tab, R.id.btnChangeOrderMode);
        assertEquals(Arrays.asList("apple", "cat", "dog"), words(tab));
        // The button shows the order a tap switches to.
        assertEquals(R.drawable.order_by_time,
                shadowOf(tab.findViewById(R.id.btnChangeOrderMode).getBackground()).getCreatedFromResId());
        AppTestSupport.click(tab, R.id.btnChangeOrderMode);
        assertEquals(Arrays.asList("dog", "apple", "cat"), words(tab));
        assertEquals(R.drawable.order_by_word,
                shadowOf(tab.findViewById(R.id.btnChangeOrderMode).getBackground()).getCreatedFromResId());

        // The last row was opened; another screen then removes two words and the tab refreshes.
        AppTestSupport.tapRow(list(tab), 2);
        // Row 2 in time order is cat. Its page is closed before the data changes underneath.
        AppTestSupport.click(AppTestSupport.find(activity, courseContentDialogFragment.class).getView(), R.id.btnBack);
        AppTestSupport.idleFor(1000);
        // Removing two words straight from the table, then sending REFRESH_VIEW, checks that the
        // tab reads its list again. The later switch to word order leaves only dog, so the reorder
        // also uses the new data.
        new UserDataAccess(activity).removeItemFromBookmark(table(), "apple", 1);
        new UserDataAccess(activity).removeItemFromBookmark(table(), "cat", 9);
        ((DataPassListener) AppTestSupport.shown(activity)).passData("MainActivity", "", "REFRESH_VIEW", "", null);
        AppTestSupport.idle();
        AppTestSupport.click(tab, R.id.btnChangeOrderMode);
        assertEquals(Arrays.asList("dog"), words(tab));
    }

    @Test
    public void editModeSelectsAndRemovesBookmarkedWords() throws Exception {
        bookmark("cat", 9, "2026/01/01 10:00:00");
        bookmark("apple", 1, "2026/01/02 10:00:00");
        bookmark("dog", 10, "2026/01/03 10:00:00");
        View tab = openTab(BOOKMARK_TAB);
        AppTestSupport.click(tab, R.id.btnEdit);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.actionToolbar).getVisibility());
        assertEquals(activity.getString(R.string.DoneKey), AppTestSupport.text(tab, R.id.btnEdit));

        // In edit mode a row tap selects the row instead of opening a page, and the Remove button
        // counts the selection.
        AppTestSupport.tapRow(list(tab), 1);
        assertEquals(removeLabel(1), AppTestSupport.text(tab, R.id.btnRemove));
        AppTestSupport.click(tab, R.id.btnSelectAll);
        assertEquals(removeLabel(3), AppTestSupport.text(tab, R.id.btnRemove));
        AppTestSupport.click(tab, R.id.btnUnselect);
        assertEquals(removeLabel(0), AppTestSupport.text(tab, R.id.btnRemove));
        // With nothing selected, Remove is disabled.
        assertFalse(tab.findViewById(R.id.btnRemove).isEnabled());

        // Selects row 1, apple, again before removing; after the removal dog and cat remain, and
        // ifItemInBookmark answers 0 for apple.
        AppTestSupport.tapRow(list(tab), 1);
        AppTestSupport.screenshot(activity, new File("target", "bookmark-custom-bookmark-edit.png"));
        AppTestSupport.click(tab, R.id.btnRemove);
        confirm();
        assertEquals(Arrays.asList("dog", "cat"), words(tab));
        assertEquals(0, new UserDataAccess(activity).ifItemInBookmark(table(), "apple", 1));

        // Removing the last words ends edit mode.
        AppTestSupport.click(tab, R.id.btnSelectAll);
        // Selecting and removing all remaining rows empties the list and ends edit mode.
        AppTestSupport.click(tab, R.id.btnRemove);
        confirm();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.labelEmptyContent).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.actionToolbar).getVisibility());
        assertEquals(activity.getString(R.string.EditKey), AppTestSupport.text(tab, R.id.btnEdit));
    }

    @Test
    public void tappingABookmarkedWordOpensItsWordPage() throws Exception {
        // apple is saved later, so newest-first order puts cat at row 1.
        bookmark("cat", 9, "2026/01/01 10:00:00");
        bookmark("apple", 1, "2026/01/02 10:00:00");
        View tab = openTab(BOOKMARK_TAB);
        AppTestSupport.tapRow(list(tab), 1);
        courseContentDialogFragment page = AppTestSupport.find(activity, courseContentDialogFragment.class);
        assertNotNull(page);
        // The page records the bookmark list as its source with ContentSource 2; the label shows
        // row 2 of 2.
        assertEquals(2, page.getArguments().getInt("ContentSource"));
        assertEquals("2/2", AppTestSupport.text(page.getView(), R.id.labelWordNumber));
        WebView web = (WebView) page.getView().findViewById(R.id.LessonDetail);
        // Matching ">cat<" finds the word as element text, not inside an attribute.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(">cat<"));
        AppTestSupport.shot(page.getDialog(), "bookmark-custom-bookmark-word-page.png");
    }

    @Test
    public void memorizeTestRunsOnTheBookmarkedWordsAndMarksTheList() throws Exception {
        bookmark("cat", 9, "2026/01/01 10:00:00");
        bookmark("apple", 1, "2026/01/02 10:00:00");
        View tab = openTab(BOOKMARK_TAB);
        // With two bookmarked words, the memorize test counts "1/2" on its first word; which word
        // comes first is not fixed, so the test accepts either.
        AppTestSupport.click(tab, R.id.btnMemorize);
        DialogFragment dialog = AppTestSupport.dialog(activity);
        assertTrue(dialog instanceof MemorizedTestFragment);
        View root = dialog.getView();
        assertEquals(activity.getString(R.string.BookmarkMemorizePracticeKey),
                AppTestSupport.text(root, R.id.labelTitle));
        AppTestSupport.click(root, R.id.btnGo);
        AppTestSupport.idleFor(100);
        assertEquals("1/2", AppTestSupport.text(root, R.id.labelCurWordCount));
        String known = AppTestSupport.text(root, R.id.labelWord);
        assertTrue(known, known.equals("cat") || known.equals("apple"));
        AppTestSupport.shot(dialog.getDialog(), "bookmark-custom-bookmark-memorize.png");
        // Know, then Correct, marks the shown word known; End shows the results, where the know
        // count is 1.
        AppTestSupport.click(root, R.id.btnKnow);
        AppTestSupport.click(root, R.id.btnCorrect);
        AppTestSupport.click(root, R.id.BtnEnd);
        assertEquals("1", AppTestSupport.text(root, R.id.labelResultKnowCount));
        AppTestSupport.click(root, R.id.btnBack);
        AppTestSupport.idleFor(600);

        // The word counts as memorized in its own lesson, and the list, read again, marks it.
        int number = known.equals("cat") ? 9 : 1;
        int lesson = known.equals("cat") ? 102 : 101;
        List<Integer> lessonKnown = new ArrayList<>();
        new UserDataAccess(activity).readWordsFromMemorizeTable(lesson, 1, lessonKnown);
        assertEquals(Arrays.asList(number), lessonKnown);
        // The row is found by word, since the known word is not fixed, and its fresh row view
        // shows the memorized mark.
        int row = words(tab).indexOf(known);
        View rowView = list(tab).getAdapter().getView(row, null, list(tab));
        assertEquals(R.drawable.memorized_mark,
                shadowOf(rowView.findViewById(R.id.list_item_entry_image).getBackground()).getCreatedFromResId());
    }

    @Test
    public void resetClearsTheMemorizedBookmarkedWords() {
        bookmark("cat", 9, "2026/01/01 10:00:00");
        bookmark("apple", 1, "2026/01/02 10:00:00");
        // Only the older word, the list's second row, was memorized (lesson 102: 1 of 8).
        UserDataAccess user = new UserDataAccess(activity);
        // Word 9, cat, is stored as known, and lesson 102's counts become 1 known and 7 not known.
        user.updateKnowStatusOfMemorizeWord(102, "9", 1);
        user.setSubGroupMemorizeStatus(102, 1, 7);
        View tab = openTab(BOOKMARK_TAB);
        // Reset is confirmed in a dialog before it changes anything.
        AppTestSupport.click(tab, R.id.btnReset);
        confirm();
        List<Integer> words = new ArrayList<>();
        // Status 1 now lists no words. The same list, still empty, is then filled with status 0,
        // where word 9 appears.
        user.readWordsFromMemorizeTable(102, 1, words);
        assertTrue(words.isEmpty());
        user.readWordsFromMemorizeTable(102, 0, words);
        assertTrue(words.contains(9));
        // Subgroup 1 of main group 0 is lesson 102. Its known count drops to 0 and its not-known
        // count rises to 8, so the lesson's total of 8 is kept.
        assertEquals(0, XYWordUtilities.m_arrayMainGroup.get(0).arraySubGroup.get(1).get_iKnowCount());
        assertEquals(8, XYWordUtilities.m_arrayMainGroup.get(0).arraySubGroup.get(1).get_iDontKnowCount());
        View rowView = list(tab).getAdapter().getView(1, null, list(tab));
        assertEquals(R.drawable.unmemorized_mark,
                shadowOf(rowView.findViewById(R.id.list_item_entry_image).getBackground()).getCreatedFromResId());
    }

    @Test
    public void unitTestAndStatisticsRunOnTheBookmarkedWords() throws Exception {
        bookmark("cat", 9, "2026/01/01 10:00:00");
        bookmark("apple", 1, "2026/01/02 10:00:00");
        bookmark("dog", 10, "2026/01/03 10:00:00");
        // apple, word 1 of lesson 101, is marked known only in the memorize table. Statistics
        // still count it, giving 3 words and 1 memorized.
        new UserDataAccess(activity).updateKnowStatusOfMemorizeWord(101, "1", 1);
        View tab = openTab(BOOKMARK_TAB);

        assertStatistics(tab, 3, 1);

        DialogFragment dialog = startUnitTest(tab, R.string.BookmarkUnitTestKey);
        View root = dialog.getView();
        assertEquals("1/3", AppTestSupport.text(root, R.id.labelCurWordCount));
        assertTrue(Arrays.asList("cat", "apple", "dog").contains(AppTestSupport.text(root, R.id.labelWord)));
        // Collecting the four option texts in a set checks that no two answer options are the
        // same.
        Set<String> options = new HashSet<>();
        for (int option : OPTIONS)
            options.add(AppTestSupport.text(root, option));
        assertEquals(4, options.size());
        AppTestSupport.shot(dialog.getDialog(), "bookmark-custom-bookmark-unit-test.png");
    }

    @Test
    public void bookmarkListIsReadAgainOnRefreshView() {
        View tab = openTab(BOOKMARK_TAB);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.labelEmptyContent).getVisibility());
        // Edit mode is entered on the empty list; the refresh below, with a word now present, ends
        // it and hides the toolbar.
        AppTestSupport.click(tab, R.id.btnEdit);
        // Another screen stars a word, then the host asks the shown tab to refresh.
        bookmark("cat", 9, "2026/01/01 10:00:00");
        ((DataPassListener) AppTestSupport.shown(activity)).passData("MainActivity", "", "REFRESH_VIEW", "", null);
        AppTestSupport.idle();
        assertEquals(Arrays.asList("cat"), words(tab));
        assertEquals(View.GONE, tab.findViewById(R.id.actionToolbar).getVisibility());
    }

    // ---- custom word list -----------------------------------------------------------------

    @Test
    public void newWordWithTranslationExampleAndPartOfSpeechIsListedAndShown() throws Exception {
        View tab = openTab(CUSTOM_TAB);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.labelEmptyContent).getVisibility());
        // Memorize is disabled while the custom list is empty.
        assertFalse(tab.findViewById(R.id.btnMemorize).isEnabled());

        AppTestSupport.click(tab, R.id.btnNew);
        EditWordDialogFragment edit = AppTestSupport.find(activity, EditWordDialogFragment.class);
        assertEquals(activity.getString(R.string.AddNewWordKey), AppTestSupport.text(edit.getView(), R.id.labelTitle));
        // The translation carries the markers "n." and "v.", which are stored as the
        // part-of-speech list "1;3"; the edit test below shows "adj." stored as "2".
        fill(edit, "kite", "n. 风筝 v. 放风筝", "I fly a kite.", "我放风筝。");
        AppTestSupport.shot(edit.getDialog(), "bookmark-custom-custom-new-word.png");
        AppTestSupport.click(edit.getView(), R.id.btnDone);
        assertNull(AppTestSupport.find(activity, EditWordDialogFragment.class));

        assertEquals(Arrays.asList("kite"), customWords(tab));
        assertTrue(tab.findViewById(R.id.btnMemorize).isEnabled());
        WordData stored = new WordData();
        new UserDataAccess(activity).readUserWordData("kite", stored);
        assertEquals("1;3", stored.get_sPOSList());
        assertEquals("我放风筝。", stored.get_sExampleTranslation());
        AppTestSupport.screenshot(activity, new File("target", "bookmark-custom-custom-list.png"));

        AppTestSupport.tapRow(list(tab), 0);
        // 200 ms lets the word page load before its HTML is read.
        AppTestSupport.idleFor(200);
        String page = customPage(tab);
        assertTrue(page, page.contains("kite") && page.contains("n. 风筝 v. 放风筝"));
        assertTrue(page, page.contains("I fly a kite.") && page.contains("我放风筝。"));
        assertEquals("1/1", AppTestSupport.text(tab, R.id.labelWordNumber));
        AppTestSupport.screenshot(activity, new File("target", "bookmark-custom-custom-word-page.png"));
    }

    @Test
    public void anEmptyWordIsRefused() {
        View tab = openTab(CUSTOM_TAB);
        AppTestSupport.click(tab, R.id.btnNew);
        EditWordDialogFragment edit = AppTestSupport.find(activity, EditWordDialogFragment.class);
        // A word of two spaces counts as empty: a toast names the problem, the dialog stays open,
        // and nothing is added.
        fill(edit, "  ", "n. 风筝", "", "");
        AppTestSupport.click(edit.getView(), R.id.btnDone);
        assertEquals(activity.getString(R.string.MustHaveWordKey), ShadowToast.getTextOfLatestToast());
        assertNotNull(AppTestSupport.find(activity, EditWordDialogFragment.class));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.labelEmptyContent).getVisibility());
    }

    @Test
    public void theWordPageLinksEditAndDeleteTheWord() throws Exception {
        View tab = openTab(CUSTOM_TAB);
        addWord(tab, "kite", "n. 风筝");
        AppTestSupport.tapRow(list(tab), 0);
        AppTestSupport.idleFor(200);

        // The go:edit link opens the edit dialog with the word filled in and disabled, so only the
        // other fields can change.
        followCustomLink(tab, "go:edit");
        EditWordDialogFragment edit = AppTestSupport.find(activity, EditWordDialogFragment.class);
        assertEquals(activity.getString(R.string.EditWordKey), AppTestSupport.text(edit.getView(), R.id.labelTitle));
        EditText word = (EditText) edit.getView().findViewById(R.id.textWord);
        assertEquals("kite", word.getText().toString());
        assertFalse(word.isEnabled());
        ((EditText) edit.getView().findViewById(R.id.textTranslation)).setText("adj. 轻的");
        AppTestSupport.click(edit.getView(), R.id.btnDone);
        WordData stored = new WordData();
        new UserDataAccess(activity).readUserWordData("kite", stored);
        assertEquals("adj. 轻的", stored.get_sTranslation());
        assertEquals("2", stored.get_sPOSList());
        // After the edit, the stored part-of-speech list follows the new translation, and the list
        // row shows the new translation text.
        assertEquals("adj. 轻的",
                AppTestSupport.text(list(tab).getAdapter().getView(0, null, list(tab)), R.id.TransItem));

        AppTestSupport.tapRow(list(tab), 0);
        AppTestSupport.idleFor(200);
        followCustomLink(tab, "go:delete");
        confirm();
        // readUserWordData answers -1 for a word that is not stored.
        assertEquals(-1, new UserDataAccess(activity).readUserWordData("kite", new WordData()));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.labelEmptyContent).getVisibility());
    }

    @Test
    public void deleteAllRemovesEveryWord() {
        View tab = openTab(CUSTOM_TAB);
        addWord(tab, "kite", "n. 风筝");
        addWord(tab, "lamp", "n. 灯");
        assertEquals(Arrays.asList("kite", "lamp"), customWords(tab));
        AppTestSupport.click(tab, R.id.btnDelAll);
        confirm();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.labelEmptyContent).getVisibility());
        // With the list empty, Test is disabled as well.
        assertFalse(tab.findViewById(R.id.btnTest).isEnabled());

        // With a prefix typed, Delete All still deletes every word.
        addWord(tab, "kite", "n. 风筝");
        addWord(tab, "lamp", "n. 灯");
        ((EditText) tab.findViewById(R.id.inputword)).setText("ki");
        // A typed prefix limits the list, but Delete All still removes lamp, which does not match
        // "ki".
        AppTestSupport.idle();
        AppTestSupport.click(tab, R.id.btnDelAll);
        confirm();
        assertEquals(-1, new UserDataAccess(activity).readUserWordData("lamp", new WordData()));
    }

    @Test
    public void searchListsTheWordsStartingWithThePrefix() {
        UserDataAccess user = new UserDataAccess(activity);
        user.addUserWordData("kite", "n. 风筝", "", "", "1");
        user.addUserWordData("king", "n. 国王", "", "", "1");
        user.addUserWordData("lamp", "n. 灯", "", "", "1");
        View tab = openTab(CUSTOM_TAB);
        EditText input = (EditText) tab.findViewById(R.id.inputword);
        // The prefix "ki" lists king and kite in word order, "x" matches nothing and shows the
        // empty label, and btnClear brings back all three words.
        input.setText("ki");
        AppTestSupport.idle();
        assertEquals(Arrays.asList("king", "kite"), customWords(tab));
        input.setText("x");
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.labelEmptyContent).getVisibility());
        AppTestSupport.click(tab, R.id.btnClear);
        assertEquals(Arrays.asList("king", "kite", "lamp"), customWords(tab));
    }

    @Test
    public void memorizeTestUnitTestAndStatisticsRunOnTheUsersWords() throws Exception {
        UserDataAccess user = new UserDataAccess(activity);
        user.addUserWordData("kite", "n. 风筝", "", "", "1");
        user.addUserWordData("king", "n. 国王", "", "", "1");
        user.addUserWordData("lamp", "n. 灯", "", "", "1");
        user.addUserWordData("desk", "n. 书桌", "", "", "1");
        View tab = openTab(CUSTOM_TAB);

        // Four words give "1/4". One word marked known then shows up in the statistics as 4 words
        // and 1 memorized.
        AppTestSupport.click(tab, R.id.btnMemorize);
        DialogFragment memorize = AppTestSupport.dialog(activity);
        assertTrue(memorize instanceof MemorizedTestFragment);
        View root = memorize.getView();
        assertEquals(activity.getString(R.string.UserDictMemorizePracticeKey),
                AppTestSupport.text(root, R.id.labelTitle));
        AppTestSupport.click(root, R.id.btnGo);
        AppTestSupport.idleFor(100);
        assertEquals("1/4", AppTestSupport.text(root, R.id.labelCurWordCount));
        AppTestSupport.click(root, R.id.btnKnow);
        AppTestSupport.click(root, R.id.btnCorrect);
        AppTestSupport.click(root, R.id.BtnEnd);
        AppTestSupport.click(root, R.id.btnBack);
        AppTestSupport.idleFor(600);

        assertStatistics(tab, 4, 1);

        DialogFragment test = startUnitTest(tab, R.string.UserDictUnitTestKey);
        root = test.getView();
        assertEquals("1/4", AppTestSupport.text(root, R.id.labelCurWordCount));
        assertTrue(Arrays.asList("kite", "king", "lamp", "desk").contains(AppTestSupport.text(root, R.id.labelWord)));
        AppTestSupport.shot(test.getDialog(), "bookmark-custom-custom-unit-test.png");
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Opens the tab's statistics, checks its word and memorized counts, and closes it. */
    private void assertStatistics(View tab, int iWords, int iMemorized) {
        // Matches the exact table cells of the statistics HTML, so a layout change in those cells
        // fails the check.
        AppTestSupport.click(tab, R.id.btnStatistics);
        DialogFragment statistics = AppTestSupport.dialog(activity);
        assertTrue(statistics instanceof UnitStatisticsDialogFragment);
        String html = statisticsHtml(statistics);
        assertTrue(html, html.contains("<td>Words</td><td align=\"right\">" + iWords + "</td>"));
        assertTrue(html, html.contains("<td>Memorized</td><td align=\"right\">" + iMemorized + "</td>"));
        // Dismissing and idling closes the dialog before the caller opens the next one.
        statistics.dismiss();
        AppTestSupport.idle();
    }

    /** Opens the tab's unit test, checks its title, and starts it. */
    private DialogFragment startUnitTest(View tab, int iTitleKey) {
        AppTestSupport.click(tab, R.id.btnTest);
        DialogFragment test = AppTestSupport.dialog(activity);
        assertTrue(test instanceof UnitTestFragment);
        assertEquals(activity.getString(iTitleKey), AppTestSupport.text(test.getView(), R.id.labelTitle));
        AppTestSupport.click(test.getView(), R.id.btnGo);
        // 100 ms lets the test show its first question before the caller reads it.
        AppTestSupport.idleFor(100);
        return test;
    }

    /**
     * The four answer-option views of a unit test question.
     */
    private static final int[] OPTIONS = {R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4};

    /** Switches tabs as the tab bar does and returns the shown tab's view. */
    private View openTab(int index) {
        // Going through the static host runs the tab change listener, as a tap on the tab bar
        // would.
        XYWordUtilities.mTabHost.setCurrentTab(index);
        AppTestSupport.idle();
        return AppTestSupport.shown(activity).getView();
    }

    /** A word in the current bookmark, saved at the given time (the app writes the time it is saved). */
    private void bookmark(String word, int number, String time) {
        // addItemToBookmark saves the current time, so the row's CREATE_TIME is then rewritten by
        // direct SQL on userdata.db. Fixed strings in one format keep the newest-first order
        // known.
        new UserDataAccess(activity).addItemToBookmark(table(), word, "", number);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(XYWordUtilities.m_sUserDBPath + "/userdata.db", null,
                SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL("UPDATE " + table() + " SET CREATE_TIME = ? WHERE WORD = ?", new Object[] {time, word});
        } finally {
            db.close();
        }
    }

    private static String table() {
        // The table name prepareData stored in m_CurBookmark for the current bookmark.
        return XYWordUtilities.m_CurBookmark.get_sTable();
    }

    /** Adds a user word through the new-word dialog. */
    private void addWord(View tab, String word, String translation) {
        AppTestSupport.click(tab, R.id.btnNew);
        EditWordDialogFragment edit = AppTestSupport.find(activity, EditWordDialogFragment.class);
        // The example fields are left empty, so only the word and its translation are stored.
        fill(edit, word, translation, "", "");
        AppTestSupport.click(edit.getView(), R.id.btnDone);
    }

    private static void fill(EditWordDialogFragment edit, String word, String translation, String example,
            String exampleTranslation) {
        View v = edit.getView();
        ((EditText) v.findViewById(R.id.textWord)).setText(word);
        ((EditText) v.findViewById(R.id.textTranslation)).setText(translation);
        ((EditText) v.findViewById(R.id.textExample)).setText(example);
        ((EditText) v.findViewById(R.id.textExampleTranslation)).setText(exampleTranslation);
    }

    private static ListView list(View tab) {
        // Both tabs show their words in a list with the id myListView.
        return (ListView) tab.findViewById(R.id.myListView);
    }

    private static List<String> words(View tab) {
        ListView list = list(tab);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            words.add(AppTestSupport.text(list.getAdapter().getView(i, null, list), R.id.WordItem));
        return words;
    }

    private static List<String> customWords(View tab) {
        // The custom tab hides its list when no word matches, so a hidden list counts as no words
        // rather than stale rows.
        return list(tab).getVisibility() == View.VISIBLE ? words(tab) : new ArrayList<>();
    }

    private static String customPage(View tab) {
        WebView web = (WebView) tab.findViewById(R.id.webContent);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void followCustomLink(View tab, String url) {
        // The exact link must be on the page before it is followed, so a missing link fails here.
        assertTrue(customPage(tab).contains("href=\"" + url + "\""));
        WebView web = (WebView) tab.findViewById(R.id.webContent);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        AppTestSupport.idle();
    }

    private static String statisticsHtml(DialogFragment statistics) {
        WebView page = (WebView) statistics.getView().findViewById(R.id.LessonDetail);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    private String removeLabel(int count) {
        // For a count of 3 this gives the RemoveKey text followed by " (3)".
        return activity.getString(R.string.RemoveKey) + " (" + count + ")";
    }

    /** Answers OK on the confirmation the screen shows. */
    private static void confirm() {
        // The confirmation must be showing before OK is pressed, so a screen that shows no
        // confirmation fails here instead of pressing an older dialog.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        AppTestSupport.confirm();
    }
}

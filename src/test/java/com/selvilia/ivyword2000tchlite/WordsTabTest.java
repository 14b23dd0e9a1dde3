/*
 * Robolectric checks of the phone words tab: the search list and history, the word page with next
 * and previous, similar words, phrase and verb-form tables, page links, opening from another app's
 * intent, and bookmark sets. start sets activity, and findWordsTab or showWordsTab sets tab; every
 * other helper reads views from tab, so one of those must run first. Page content is read as the
 * last HTML loaded into a WebView. Link taps go straight to the WebView client's
 * shouldOverrideUrlLoading. resetProductSettings puts back, after each test, the static flags some
 * tests change.
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selvilia.ivyword2000tchlite.util.IabHelper;
import com.selvilia.xyword2000library.BookmarkSettingView;
import com.selvilia.xyword2000library.EditMyNodeDialogFragment;
import com.selvilia.xyword2000library.ShowPictureDialogFragment;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.wordsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/** The words tab on a phone: search, history, word pages, tables, links, another app's call, bookmark sets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordsTabTest {
    /**
     * Replaced on every start, including a second start within one test.
     */
    private MainActivity activity;
    /**
     * Root view of the words tab fragment; it must be looked up again after each start, because
     * the old view belongs to the old activity.
     */
    private View tab;

    /**
     * Static flags keep their values between tests, so the table switches go back off and
     * m_iPreSearchWordNumber returns to -1.
     */
    @After
    public void resetProductSettings() {
        XYWordUtilities.m_bSupportPhraseTable = false;
        XYWordUtilities.m_bSupportVerbFormTable = false;
        XYWordUtilities.m_iPreSearchWordNumber = -1;
    }

    /** Starts the app as a device would, with the launch intent when one is given. */
    private void start(Intent launch) {
        // Without an intent the app starts as usual. With one, statics are reset and the activity
        // is launched with that intent, so its extras decide the first screen.
        if (launch == null) {
            activity = AppTestSupport.start();
            return;
        }
        AppTestSupport.resetStatics();
        activity = AppTestSupport.launch(launch);
    }

    /** The words tab the activity shows now. */
    private void findWordsTab() {
        // Tab index 1 is the words tab; the assertion fails if the app opened on another tab.
        assertEquals(1, XYWordUtilities.mTabHost.getCurrentTab());
        Fragment shown = AppTestSupport.shown(activity);
        assertTrue(shown instanceof wordsFragment);
        tab = shown.getView();
    }

    private void showWordsTab() {
        XYWordUtilities.mTabHost.setCurrentTab(1);
        AppTestSupport.idle();
        findWordsTab();
    }

    private void openWordsTab() {
        start(null);
        showWordsTab();
    }

    private ListView list() {
        return tab.findViewById(R.id.wordlist);
    }

    /** The words the list shows, in order, joined by commas. */
    private String rows() {
        // Each adapter item is a map whose WordItem entry is the word, giving strings such as
        // "banana,bird,bread".
        ListAdapter adapter = list().getAdapter();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            words.append(i > 0 ? "," : "").append(((Map<?, ?>) adapter.getItem(i)).get("WordItem"));
        return words.toString();
    }

    private void type(String text) {
        ((EditText) tab.findViewById(R.id.inputword)).setText(text);
        AppTestSupport.idle();
    }

    /** Types the word into the search box and taps its row. */
    private void lookUp(String word) {
        // Row position and id are both the word's index in the list. If the word is not listed, an
        // AssertionError shows the rows that were.
        type(word);
        String[] words = rows().split(",");
        for (int i = 0; i < words.length; i++) {
            if (words[i].equals(word)) {
                list().performItemClick(list().getChildAt(i), i, i);
                // 200 ms let the word page load before callers read it.
                AppTestSupport.idleFor(200);
                return;
            }
        }
        throw new AssertionError(word + " not listed: " + rows());
    }

    private void click(int id) {
        tab.findViewById(id).performClick();
        AppTestSupport.idleFor(200);
    }

    /**
     * Reads the last loadDataWithBaseURL call; if nothing has loaded yet, the null result makes
     * .data throw, so the zebra test checks for null itself.
     */
    private String page(int webId) {
        return shadowOf((WebView) tab.findViewById(webId)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Calls the client as a tap would, without loading the URL; 600 ms cover the link's work, such
     * as starting a sound or opening a dialog.
     */
    private void followLink(String url) {
        WebView web = tab.findViewById(R.id.webContent);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppTestSupport.idleFor(600);
    }

    /** The first link on the page that starts with the prefix. */
    private static String href(String page, String prefix) {
        // Double-quoted links are tried first, then single-quoted. The +6 skips href= and the
        // quote: on <a href="voice:cat"> it returns voice:cat.
        char quote = '"';
        int at = page.indexOf("href=\"" + prefix);
        if (at < 0) {
            quote = '\'';
            at = page.indexOf("href='" + prefix);
        }
        assertTrue(prefix + " not linked", at >= 0);
        return page.substring(at + 6, page.indexOf(quote, at + 6));
    }

    private void assertShowsWord(String word) {
        // The headword sits in a span of class W1; other mentions of the word do not count.
        assertTrue(page(R.id.webContent).contains("<span class=\"W1\">" + word + "</span>"));
    }

    /** Lays the list out, so that its rows exist as views. */
    private static void layOut(ListView listView) {
        listView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 320, 400);
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        // Dialogs here are shown under the tag "dialog"; null means none is shown, or another type
        // holds the tag.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return type.isInstance(f) ? type.cast(f) : null;
    }

    @Test
    public void searchListsPrefixMatchesAndEmptyPrefixShowsHistory() throws Exception {
        openWordsTab();
        type("b");
        // Every word starting with b, in list order.
        assertEquals("banana,bird,bread", rows());
        AppTestSupport.screenshot(activity, new File("target/words-tab-search.png"));

        lookUp("bird");
        // Started again, the app returns to the words tab with an empty search box: the history shows.
        start(null);
        findWordsTab();
        assertEquals("", ((EditText) tab.findViewById(R.id.inputword)).getText().toString());
        // The history holds bird alone, the only word looked up.
        assertEquals("bird", rows());
    }

    @Test
    public void wordPageKeepsHistoryAndWalksDictionaryOrder() throws Exception {
        start(null);
        // A user who has looked up 30 words already.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(XYWordUtilities.m_sUserDBPath + "/userdata.db", null,
                SQLiteDatabase.OPEN_READWRITE);
        // Thirty history rows, one second apart, so old30 is the newest and old1 the oldest, with
        // word numbers 101 to 130.
        for (int i = 1; i <= 30; i++)
            db.execSQL("INSERT INTO LookupHistory (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER) VALUES (?,?,?,?)",
                    new Object[]{"old" + i, "", String.format("2020/01/01 00:00:%02d", i), 100 + i});
        db.close();
        showWordsTab();

        lookUp("bird");
        assertShowsWord("bird");
        AppTestSupport.screenshot(activity, new File("target/words-tab-detail.png"));
        // Next and previous walk the dictionary list: bird, then bread, then back past bird to
        // banana.
        click(R.id.btnNext);
        assertShowsWord("bread");
        click(R.id.btnPrev);
        click(R.id.btnPrev);
        assertShowsWord("banana");

        lookUp("rain");
        String locked = page(R.id.webContent);
        // rain's page carries the WordForProVersionKey message and has no voice: link.
        assertTrue(locked.contains(activity.getString(R.string.WordForProVersionKey)));
        assertFalse(locked.contains("voice:"));

        click(R.id.btnBarButton); // back to the list
        click(R.id.btnBarButton); // the history
        String history = rows();
        // The history stays at 30 rows: bird goes on top and old1, the oldest, drops out; rain is
        // not recorded.
        assertEquals(30, history.split(",").length);
        assertTrue(history.startsWith("bird,old30,"));
        assertFalse(history.contains("old1,") || history.endsWith("old1"));
        db = SQLiteDatabase.openDatabase(XYWordUtilities.m_sUserDBPath + "/userdata.db", null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(30, DatabaseUtils.queryNumEntries(db, "LookupHistory"));
        db.close();
    }

    @Test
    public void similarWordsPhraseAndVerbFormTablesListShippedRows() throws Exception {
        // Both table flags are on before the tab opens and are reset after the test.
        XYWordUtilities.m_bSupportPhraseTable = true;
        XYWordUtilities.m_bSupportVerbFormTable = true;
        openWordsTab();

        lookUp("cat");
        click(R.id.btnSimilar);
        String similar = page(R.id.webContent);
        assertTrue(similar.contains("similar:car"));
        // The similar list links car and cold and includes targetword in its HTML; following car's
        // link opens car's page.
        assertTrue(similar.contains("targetword"));
        assertTrue(similar.contains("similar:cold"));
        followLink(href(similar, "similar:car"));
        assertShowsWord("car");

        click(R.id.btnPhraseMode);
        String phrases = page(R.id.webPhraseTable);
        // The phrase table loads into its own WebView, webPhraseTable, and the verb forms into
        // webVerbForm.
        assertTrue(phrases.contains("cook dinner") && phrases.contains("run out of") && phrases.contains("做晚饭"));
        AppTestSupport.screenshot(activity, new File("target/words-tab-phrases.png"));

        click(R.id.btnVerbFormMode);
        String verbs = page(R.id.webVerbForm);
        assertTrue(verbs.contains(activity.getString(R.string.VerbFormType1Key)));
        assertTrue(verbs.contains("drove") && verbs.contains("driven") && verbs.contains("travelled"));
        AppTestSupport.screenshot(activity, new File("target/words-tab-verbforms.png"));
    }

    @Test
    public void pageLinksPlayBookmarkNoteAndPicture() throws Exception {
        // Every sound reports 1000 ms, so after the link's 600 ms wait the voice is still playing.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        openWordsTab();
        lookUp("cat");

        followLink(href(page(R.id.webContent), "voice:"));
        assertTrue(XYWordUtilities.IsPlayingAudio());

        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        UserDataAccess user = new UserDataAccess(activity);
        String bookmarkLink = href(page(R.id.webContent), "bookmark:");
        followLink(bookmarkLink);
        // cat is word 9. While bookmarked its star has class s2, otherwise s1.
        assertEquals(1, user.ifItemInBookmark(table, "cat", 9));
        assertTrue(page(R.id.webContent).contains("class='s2'"));
        followLink(bookmarkLink);
        assertEquals(0, user.ifItemInBookmark(table, "cat", 9));
        assertTrue(page(R.id.webContent).contains("class='s1'"));

        String noteLink = href(page(R.id.webContent), "mynote:");
        followLink(noteLink);
        assertEquals(activity.getString(R.string.MyNoteForProVersionKey), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(EditMyNodeDialogFragment.class));
        // Upgrading mid-test lets the same note link, unchanged, open the editor.
        IabHelper.setAnswerPaidForTest(true);
        activity.passData("test", "", "BUY_PRO_VERSION", "1", null);
        followLink(noteLink);
        assertNotNull(dialog(EditMyNodeDialogFragment.class));
        // The editor is closed before the picture opens, so the "dialog" tag then holds the
        // picture.
        dialog(EditMyNodeDialogFragment.class).dismiss();
        AppTestSupport.idleFor(100);

        followLink(href(page(R.id.webContent), "img:"));
        ShowPictureDialogFragment picture = dialog(ShowPictureDialogFragment.class);
        assertNotNull(picture);
        AppTestSupport.screenshot(picture.getDialog(), new File("target/words-tab-picture.png"));
    }

    @Test
    public void anotherAppOpensTheTabOnItsWord() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("func", 2).putExtra("text", "dog").putExtra("wordnumber", 10);
        start(launch);
        findWordsTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutWeb).getVisibility());
        assertShowsWord("dog");
        assertEquals("dog", ((EditText) tab.findViewById(R.id.inputword)).getText().toString());
    }

    @Test
    public void aWordNotInTheCourseOpensNoPage() throws Exception {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("func", 2).putExtra("text", "zebra"));
        findWordsTab();
        // zebra is not in the course, so no page HTML is ever loaded.
        assertNull(shadowOf((WebView) tab.findViewById(R.id.webContent)).getLastLoadDataWithBaseURL());
        AppTestSupport.idleFor(1100); // the search box listens again

        lookUp("cat");
        type("zebra");
        // Enter on an unknown word leaves cat's page in place. The bookmark that follows stores
        // exactly one row.
        tab.findViewById(R.id.inputword).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.idleFor(200);
        assertShowsWord("cat");
        followLink(href(page(R.id.webContent), "bookmark:"));
        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        assertEquals(1, new UserDataAccess(activity).ifItemInBookmark(table, "cat", 9));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(XYWordUtilities.m_sUserDBPath + "/userdata.db", null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, table));
        db.close();
    }

    @Test
    public void enterLooksTheTypedWordUpOnce() throws Exception {
        openWordsTab();
        lookUp("apple");
        type("cat");
        View input = tab.findViewById(R.id.inputword);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Down and Up are both sent, yet the word is looked up once: Back from cat returns
        // straight to apple.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.idleFor(200);
        assertShowsWord("cat");
        click(R.id.btnBack);
        assertShowsWord("apple");
    }

    @Test
    public void bookmarkSetsAreAddedChosenAndDeleted() throws Exception {
        openWordsTab();
        lookUp("cat");
        // The word goes into the default set, My Bookmarks.
        followLink(href(page(R.id.webContent), "bookmark:")); // into the default set, "My Bookmarks"

        View sets = openBookmarkSets();
        ListView setList = sets.findViewById(R.id.mylist);
        addSet(sets, "Verbs");
        // Adding Verbs gives two sets and makes Verbs current.
        assertEquals(2, setList.getAdapter().getCount());
        assertEquals("Verbs", XYWordUtilities.m_CurBookmark.get_sName());
        AppTestSupport.idleFor(1100);
        AppTestSupport.screenshot(dialog(BookmarkSettingView.class).getDialog(),
                new File("target/words-tab-bookmark-sets.png"));

        // A name already used shows a toast and leaves the add dialog open, adding no set.
        Dialog add = addSet(sets, "Verbs");
        assertEquals(activity.getString(R.string.bookmarknameused), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        add.dismiss();
        assertEquals(2, setList.getAdapter().getCount());

        // Row 0 is My Bookmarks; row 1, picked next, is Verbs.
        setList.performItemClick(setList.getChildAt(0), 0, 0);
        assertEquals("My Bookmarks", XYWordUtilities.m_CurBookmark.get_sName());
        setList.performItemClick(setList.getChildAt(1), 1, 1);
        sets.findViewById(R.id.btnBack).performClick();
        AppTestSupport.idleFor(100);
        // The page now stars the word against the chosen set, where it is not.
        assertNull(dialog(BookmarkSettingView.class));
        // cat is only in My Bookmarks, so against Verbs its star shows s1.
        assertTrue(page(R.id.webContent).contains("class='s1'"));

        sets = openBookmarkSets();
        setList = sets.findViewById(R.id.mylist);
        // Delete mode gives the rows a delete button.
        sets.findViewById(R.id.btnDelete).performClick();
        AppTestSupport.idleFor(100);
        // Row 0, the system set, refuses deletion with a toast. Row 1 is deleted after confirming,
        // leaving one stored set, and My Bookmarks is current again.
        deleteRow(setList, 0);
        assertEquals(activity.getString(R.string.cannotdeletesysbookmark), ShadowToast.getTextOfLatestToast());
        deleteRow(setList, 1);
        assertEquals(1, setList.getAdapter().getCount());
        ArrayList<BookmarkData> stored = new ArrayList<>();
        new UserDataAccess(activity).readBookmarks(stored);
        assertEquals(1, stored.size());
        assertEquals("My Bookmarks", XYWordUtilities.m_CurBookmark.get_sName());
    }

    private View openBookmarkSets() {
        // The list is laid out here so its rows exist for item clicks.
        click(R.id.btnBookmarkSetting);
        BookmarkSettingView sets = dialog(BookmarkSettingView.class);
        assertNotNull(sets);
        View view = sets.getView();
        layOut((ListView) view.findViewById(R.id.mylist));
        return view;
    }

    /**
     * The latest dialog is the name prompt, a support-library AlertDialog. It is returned so a
     * caller can check it stayed open.
     */
    private Dialog addSet(View sets, String name) {
        sets.findViewById(R.id.btnAdd).performClick();
        AppTestSupport.idleFor(100);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.txtName)).setText(name);
        ((android.support.v7.app.AlertDialog) add).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(100);
        return add;
    }

    private void deleteRow(ListView setList, int row) {
        // Delete mode changes the rows, so the list is laid out again before its delete button is
        // found.
        layOut(setList); // the delete-mode rows
        setList.getChildAt(row).findViewById(R.id.itemBtnDelete).performClick();
        AppTestSupport.idleFor(100);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(100);
    }
}

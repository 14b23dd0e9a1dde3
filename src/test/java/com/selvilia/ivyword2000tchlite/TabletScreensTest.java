/*
 * Robolectric tests that run MainActivity on a landscape tablet and drive the words, bookmark and
 * custom tabs and the settings dialog the way a user would. Each test resets the statics, launches
 * the app, switches the shared tab host to a tab and keeps the shown fragment's view in the field
 * `tab`, which every view helper searches. Helpers put rows straight into the user database, read
 * list adapters, fire item clicks and WebView link handling, and read what the WebView shadows
 * last loaded. Order matters: start must come before the bookmark rows are written, because the
 * database path and the current bookmark come from the launched app. Show must come after, so the
 * tab reads those rows. The @After method puts back the product flags some tests change.
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvilia.ivyword2000tchlite.util.IabHelper;
import com.selvilia.xyword2000library.BookmarkSettingView;
import com.selvilia.xyword2000library.bookmarkTabletFragment;
import com.selvilia.xyword2000library.customTabletFragment;
import com.selvilia.xyword2000library.EditWordDialogFragment;
import com.selvilia.xyword2000library.MemorizedTestFragment;
import com.selvilia.xyword2000library.SetReminderView;
import com.selvilia.xyword2000library.SettingFragmentTablet;
import com.selvilia.xyword2000library.UnitStatisticsDialogFragment;
import com.selvilia.xyword2000library.UnitTestFragment;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.UserDataManageDialog;
import com.selvilia.xyword2000library.wordsTabletFragment;
import com.selvilia.xyword2000library.XYWordUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** On a tablet, the words, bookmark and custom tabs and the settings dialog. */
@RunWith(RobolectricTestRunner.class)
// A landscape tablet screen (the smallest width alone leaves Robolectric's phone-sized width and height).
@Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabletScreensTest {
    /**
     * Indexes passed to XYWordUtilities.mTabHost.setCurrentTab. Index 0 is used only to leave the
     * bookmark tab and come back to it.
     */
    private static final int kWordsTab = 1;
    private static final int kBookmarkTab = 3;
    private static final int kCustomTab = 4;

    /**
     * Set by start. The tab field is replaced by show, so after any tab switch the view helpers
     * search the new tab's view.
     */
    private MainActivity activity;
    private View tab;

    /** The device's decoder plays the sound files the app writes. */
    @Before
    public void decodeSounds() {
        // The record-and-play test waits 1.5 s for playback to end, and that wait relies on the
        // sound length this sets up.
        AppTestSupport.decodeSoundsAsOneSecond();
    }

    /**
     * XYWordUtilities statics outlive a test in the same JVM, and
     * wordsPhraseAndVerbFormTablesShowShippedRows turns both table flags on. They are put back
     * here, with the pre-search word number set to -1, so later tests launch the default product.
     */
    @After
    public void resetProductSettings() {
        XYWordUtilities.m_bSupportPhraseTable = false;
        XYWordUtilities.m_bSupportVerbFormTable = false;
        XYWordUtilities.m_iPreSearchWordNumber = -1;
    }

    /** Starts the app on a tablet, with the launch intent when one is given, and shows the tab. */
    private void open(int iTab, Intent launch) {
        start(launch);
        show(iTab);
    }

    private void start(Intent launch) {
        // Statics are reset before the launch so the tab host, the current bookmark and the flags
        // of an earlier test do not carry over.
        AppTestSupport.resetStatics();
        activity = AppTestSupport.launch(launch);
        // Confirms the qualifiers made the app take its tablet path. Without it, the tablet
        // fragment checks below would be testing a phone layout.
        assertTrue(XYWordUtilities.isPad);
    }

    private void show(int iTab) {
        // Switching the shared tab host swaps the shown fragment. After the wait, the newly shown
        // fragment's view replaces the previous one in tab.
        XYWordUtilities.mTabHost.setCurrentTab(iTab);
        // The words tab takes typing 1 s after it shows.
        AppTestSupport.idleFor(1100);
        tab = AppTestSupport.shown(activity).getView();
    }

    /** A user who bookmarked apple, then dog, then cat, into the current bookmark. */
    private void bookmarkAppleDogCat() {
        // Writes directly into the current bookmark's table of the user database. Both the path
        // and the table name are statics that exist only after start has launched the app.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(XYWordUtilities.m_sUserDBPath + "/userdata.db", null,
                SQLiteDatabase.OPEN_READWRITE);
        // Each row holds the word, its word number and its translation. The insert binds them as
        // index 0, then 2, then a time, then 1, to match its column order (WORD, TRANSLATION,
        // CREATE_TIME, WORD_NUMBER).
        Object[][] words = {{"apple", 1, "n. 苹果"}, {"dog", 10, "n. 狗"}, {"cat", 9, "n. 猫"}};
        // Only the last digit of the creation time varies: apple gets :00, dog :01 and cat :02.
        // The tab's default order, cat,dog,apple, is therefore newest first, and the single digit
        // keeps the times ordered for at most ten rows.
        for (int i = 0; i < words.length; i++)
            db.execSQL("INSERT INTO " + XYWordUtilities.m_CurBookmark.get_sTable()
                            + " (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER, SOURCE) VALUES (?,?,?,?,0)",
                    new Object[]{words[i][0], words[i][2], "2026/01/01 00:00:0" + i, words[i][1]});
        db.close();
    }

    private void openBookmarkTab() {
        start(null);
        bookmarkAppleDogCat();
        // Shown only after the rows are written, so the tab builds its list and page from them.
        show(kBookmarkTab);
    }

    /** The bookmark tab's words, in the list's order. */
    private String bookmarkRows() {
        // Inflates each row and reads its WordItem text, so the result is what the rows display
        // rather than what the adapter items hold.
        ListAdapter adapter = list(R.id.SubWordList).getAdapter();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            words.append(i > 0 ? "," : "").append(((TextView) adapter.getView(i, null, list(R.id.SubWordList))
                    .findViewById(R.id.WordItem)).getText());
        return words.toString();
    }

    private void tapBookmarkRow(int row) {
        ListView words = list(R.id.SubWordList);
        // Passes the row's own view, with the row as both position and id, as a real tap would.
        // The 200 ms idle runs the work the tap posts, such as the page scroll.
        words.performItemClick(words.getAdapter().getView(row, null, words), row, row);
        AppTestSupport.idleFor(200);
    }

    private String lastScript(int webId) {
        // The bookmark tab steers its page with javascript: URLs such as scrollToTable, so the
        // last URL the shadow WebView was asked to load tells which word's table the page scrolled
        // to.
        return shadowOf((WebView) tab.findViewById(webId)).getLastLoadedUrl();
    }

    private void click(int id) {
        // The 200 ms idle lets handlers' posted and short delayed work finish before the next
        // assertion.
        tab.findViewById(id).performClick();
        AppTestSupport.idleFor(200);
    }

    private String page(int webId) {
        // Returns the HTML last passed to loadDataWithBaseURL. The shadow holds null when nothing
        // has been loaded, so this throws on an empty WebView; the zebra test checks that case
        // directly instead.
        return shadowOf((WebView) tab.findViewById(webId)).getLastLoadDataWithBaseURL().data;
    }

    private ListView list(int id) {
        return tab.findViewById(id);
    }

    /** The rows' values under the key, in order, joined by commas. */
    private static String rows(ListView list, String key) {
        // Treats each adapter item as a Map and reads its value under key. For items banana, bird
        // and bread under WordItem the result is "banana,bird,bread", and an empty adapter gives
        // "".
        ListAdapter adapter = list.getAdapter();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            words.append(i > 0 ? "," : "").append(((Map<?, ?>) adapter.getItem(i)).get(key));
        return words.toString();
    }

    private static void tapRow(ListView list, String key, String value) {
        // Splits the joined listing back into values, so a value that contains a comma never
        // matches. The first equal row is clicked, and a missing value fails with the whole
        // listing in the message.
        String[] values = rows(list, key).split(",");
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(value + " not listed: " + rows(list, key));
    }

    private void type(String text) {
        ((EditText) tab.findViewById(R.id.inputword)).setText(text);
        // Setting the text alone filters the list: "b" leaves banana, bird and bread. The idle
        // runs whatever that posts.
        AppTestSupport.idle();
    }

    /** Types the word into the words tab's search box and taps its row. */
    private void lookUp(String word) {
        type(word);
        // The word must be in the filtered list, or tapRow fails. The 300 ms wait covers loading
        // the word's page into webContent.
        tapRow(list(R.id.wordlist), "WordItem", word);
        AppTestSupport.idleFor(300);
    }

    private void assertShowsWord(String word) {
        // The word must sit inside a span of class W1, which is stricter than the word appearing
        // anywhere on the page.
        assertTrue(page(R.id.webContent).contains("<span class=\"W1\">" + word + "</span>"));
    }

    /** Picks the item of the words tab's bookmark toolbar menu. */
    private void bookmarkMenu(int item) {
        click(R.id.btnBookmark);
        // btnBookmark opens an AlertDialog list. In these tests item 0 opens the bookmark sets
        // dialog, item 1 clears the current bookmark and item 2 clears the history; both clears
        // need a confirm afterwards.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getAdapter().getView(item, null, menu.getListView()),
                item, item);
        AppTestSupport.idleFor(200);
    }

    @Test
    public void wordsTabShowsTheTappedWordsPageBesideSearchAndHistory() throws Exception {
        open(kWordsTab, null);
        assertTrue(AppTestSupport.shown(activity) instanceof wordsTabletFragment);
        type("b");
        // Only words starting with b are left, in alphabetical order.
        assertEquals("banana,bird,bread", rows(list(R.id.wordlist), "WordItem"));
        lookUp("bird");
        assertShowsWord("bird");
        // The list stays beside the page.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutList).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutWeb).getVisibility());
        AppTestSupport.screenshot(activity, new File("target/tablet-screens-words.png"));

        // The history: the tab opened on the list's first word, then bird was looked up.
        click(R.id.btnBarButton);
        // The history lists the newest entry first.
        assertEquals("bird,apple", rows(list(R.id.wordlist), "WordItem"));
    }

    @Test
    public void wordsBookmarkMenuManagesSetsAndClearsBookmarkAndHistory() throws Exception {
        open(kWordsTab, null);
        lookUp("cat");
        UserDataAccess user = new UserDataAccess(activity);
        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        String page = page(R.id.webContent);
        // Cuts the bookmark link out of the page. It finds "bookmark:", takes the character just
        // before it as the quote that opens the attribute, and ends at the next such quote. For
        // href="bookmark:…" this yields the bare URL, which followLink passes to the
        // WebViewClient.
        int at = page.indexOf("bookmark:");
        followLink(page.substring(at, page.indexOf(page.charAt(at - 1), at)));
        // ifItemInBookmark gives 1 while cat (word number 9) is in that table and 0 once it is
        // gone.
        assertEquals(1, user.ifItemInBookmark(table, "cat", 9));

        bookmarkMenu(0);
        BookmarkSettingView sets = AppTestSupport.find(activity, BookmarkSettingView.class);
        assertNotNull(sets);
        // Adding a set named "Verbs" makes it the current bookmark. Tapping row 0 of the set list
        // then selects "My Bookmarks" again, where cat is bookmarked.
        sets.getView().findViewById(R.id.btnAdd).performClick();
        AppTestSupport.idleFor(100);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.txtName)).setText("Verbs");
        ((android.support.v7.app.AlertDialog) add).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(1100);
        assertEquals("Verbs", XYWordUtilities.m_CurBookmark.get_sName());
        AppTestSupport.screenshot(sets.getDialog(), new File("target/tablet-screens-words-bookmark-sets.png"));
        ListView setList = sets.getView().findViewById(R.id.mylist);
        setList.performItemClick(setList.getAdapter().getView(0, null, setList), 0, 0);
        sets.getView().findViewById(R.id.btnBack).performClick();
        AppTestSupport.idleFor(100);
        assertEquals("My Bookmarks", XYWordUtilities.m_CurBookmark.get_sName());
        // The page marks cat with class s2 while it is in the current bookmark and with s1 once
        // the bookmark is cleared.
        assertTrue(page(R.id.webContent).contains("class='s2'"));

        bookmarkMenu(1);
        AppTestSupport.confirm();
        // The table name was read before the set changes, so this checks the original bookmark.
        assertEquals(0, user.ifItemInBookmark(table, "cat", 9));
        assertTrue(page(R.id.webContent).contains("class='s1'"));

        bookmarkMenu(2);
        AppTestSupport.confirm();
        click(R.id.btnBarButton);
        // After the history is cleared, btnBarButton's history list has no rows.
        assertEquals(0, list(R.id.wordlist).getAdapter().getCount());
    }

    @Test
    public void wordsPhraseAndVerbFormTablesShowShippedRows() throws Exception {
        // These static product switches are set before the launch so the words tab builds its
        // phrase and verb-form modes; @After turns them off again.
        XYWordUtilities.m_bSupportPhraseTable = true;
        XYWordUtilities.m_bSupportVerbFormTable = true;
        open(kWordsTab, null);
        click(R.id.btnPhraseMode);
        String phrases = page(R.id.webPhraseTable);
        // Both strings come from the shipped data, so this shows the phrase table was filled from
        // it.
        assertTrue(phrases.contains("cook dinner") && phrases.contains("做晚饭"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutPhraseView).getVisibility());
        click(R.id.btnVerbFormMode);
        String verbs = page(R.id.webVerbForm);
        assertTrue(verbs.contains("drove") && verbs.contains("driven"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutVerbFormView).getVisibility());
        click(R.id.btnDictionaryMode);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutDictionaryView).getVisibility());
    }

    @Test
    public void anotherAppOpensTheWordsTabOnItsWord() throws Exception {
        // The launch intent carries func, text and wordnumber extras. With them the words tab
        // opens on dog's page and puts dog in the search box.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("func", 2).putExtra("text", "dog").putExtra("wordnumber", 10);
        open(kWordsTab, launch);
        assertShowsWord("dog");
        assertEquals("dog", ((EditText) tab.findViewById(R.id.inputword)).getText().toString());
    }

    @Test
    public void aWordNotInTheCourseKeepsThePageShown() throws Exception {
        open(kWordsTab, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("func", 2).putExtra("text", "zebra"));
        // zebra is not in the course, so no page has been loaded at all and the shadow's last load
        // is still null.
        assertNull(shadowOf((WebView) tab.findViewById(R.id.webContent)).getLastLoadDataWithBaseURL());
        lookUp("cat");
        type("zebra");
        // Enter submits zebra. Because it is not found, cat's page stays, and the bookmark link
        // below still acts on cat.
        tab.findViewById(R.id.inputword).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.idleFor(300);
        assertShowsWord("cat");
        String page = page(R.id.webContent);
        int at = page.indexOf("bookmark:");
        followLink(page.substring(at, page.indexOf(page.charAt(at - 1), at)));
        assertEquals(1, new UserDataAccess(activity).ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), "cat", 9));
        assertShowsWord("cat");
    }

    @Test
    public void bookmarkTabListsWordsBesideTheirPageOrdersAndRemovesThem() throws Exception {
        openBookmarkTab();
        assertTrue(AppTestSupport.shown(activity) instanceof bookmarkTabletFragment);
        assertEquals("cat,dog,apple", bookmarkRows());
        String page = page(R.id.LessonDetail);
        // The page holds one table per bookmarked word, named after its word number: apple 1, cat
        // 9 and dog 10.
        assertTrue(page.contains("table9") && page.contains("table10") && page.contains("table1"));
        AppTestSupport.screenshot(activity, new File("target/tablet-screens-bookmark.png"));

        tapBookmarkRow(1);
        // In newest-first order row 1 is dog, number 10, so the scroll script targets table10 as
        // both arguments.
        assertEquals("javascript:scrollToTable(\"table10\", \"table10\", 0)", lastScript(R.id.LessonDetail));

        // The order button alternates between alphabetical order and newest first.
        click(R.id.btnOrderMode);
        assertEquals("apple,cat,dog", bookmarkRows());
        click(R.id.btnOrderMode);
        assertEquals("cat,dog,apple", bookmarkRows());

        click(R.id.btnEditBookmark);
        // In edit mode, tapping a row selects dog for removal. Remove and confirm then delete it
        // from the table, the list and the page.
        tapBookmarkRow(1);
        click(R.id.btnRemove);
        AppTestSupport.confirm();
        assertEquals("cat,apple", bookmarkRows());
        assertEquals(0, new UserDataAccess(activity).ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), "dog", 10));
        assertFalse(page(R.id.LessonDetail).contains("table10"));
    }

    @Test
    public void bookmarkReadAllPlaysThroughTheServiceWordByWord() throws Exception {
        // BackgroundPlay is saved before the launch so Read All goes through
        // XYWordUtilities.playMusicService. commit writes synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefsFile", 0).edit()
                .putBoolean("BackgroundPlay", true).commit();
        openBookmarkTab();
        click(R.id.btnReadAll);
        assertTrue(XYWordUtilities.playMusicService.isPlaying());
        // Polls up to 40 × 500 ms, that is 20 s of fake time, until the reader reaches dog's
        // table. Dog is second in cat,dog,apple, and no fixed length per word is assumed.
        for (int i = 0; i < 40 && !lastScript(R.id.LessonDetail).contains("table10"); i++)
            AppTestSupport.idleFor(500);
        assertEquals("javascript:scrollToTable(\"table10\", \"table10\", 0)", lastScript(R.id.LessonDetail));
        assertTrue(XYWordUtilities.playMusicService.isPlaying());
        click(R.id.btnRead); // stops
        assertFalse(XYWordUtilities.playMusicService.isPlaying());
    }

    @Test
    public void bookmarkReadAllOnAnEmptyBookmarkPlaysNothing() throws Exception {
        start(null);
        // No rows are written, so the current bookmark is empty and the list is "".
        show(kBookmarkTab);
        assertEquals("", bookmarkRows());
        click(R.id.btnReadAll);
        // With nothing to read, Read All must start no audio at all.
        assertFalse(XYWordUtilities.IsPlayingAudio());
    }

    @Test
    public void bookmarkRecordsMyVoiceOnceMicrophoneIsAllowedAndPlaysItBack() throws Exception {
        openBookmarkTab();
        click(R.id.btnPlay);
        // Play before any recording only shows a toast.
        assertEquals(activity.getString(R.string.NoRecordedFileKey), ShadowToast.getTextOfLatestToast());

        click(R.id.btnRecord);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(222, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(XYWordUtilities.isRecording);
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The test both grants the permission and delivers the callback with the same request
        // code. Recording starts only on that callback.
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(XYWordUtilities.isRecording);
        AppTestSupport.idleFor(2100);
        TextView time = tab.findViewById(R.id.labelRecordTime);
        assertEquals(View.VISIBLE, time.getVisibility());
        // After 2.1 s the label reads 0:02, so it counts whole elapsed seconds.
        assertEquals(activity.getString(R.string.RecordingKey) + " 0:02", time.getText().toString());

        click(R.id.btnRecord);
        assertFalse(XYWordUtilities.isRecording);
        // What the device's recorder wrote.
        assertTrue(new File(XYWordUtilities.FILE_PATH + "recorded_word_file.caf").createNewFile());
        click(R.id.btnPlay);
        assertTrue(XYWordUtilities.IsPlayingAudio());
        // Record is disabled while the recording plays back and enabled again once playback has
        // ended.
        assertFalse(tab.findViewById(R.id.btnRecord).isEnabled());
        AppTestSupport.idleFor(1500);
        assertFalse(XYWordUtilities.IsPlayingAudio());
        assertTrue(tab.findViewById(R.id.btnRecord).isEnabled());
    }

    @Test
    public void bookmarkMemorizeStatisticsResetAndTestRunOnTheBookmarksWords() throws Exception {
        openBookmarkTab();
        // Three bookmarked words, so the memorize session starts at "1/3", and the screen passes
        // content source 2.
        memorizeTheFirstWord(2, "1/3");

        // After one word is memorized, the statistics count 2 of 3 unmemorized. The same word also
        // counts as known in its lesson.
        assertEquals(2, unmemorizedInStatistics());
        assertEquals(1, knownInLessons());
        // Reset with confirm puts all three words back to unmemorized in the statistics and in the
        // lessons.
        click(R.id.btnReset);
        AppTestSupport.confirm();
        assertEquals(3, unmemorizedInStatistics());
        assertEquals(0, knownInLessons());

        click(R.id.btnTest);
        UnitTestFragment test = AppTestSupport.find(activity, UnitTestFragment.class);
        // The bookmark's test gets the same content source and covers all three words.
        assertEquals(2, test.getArguments().getInt("ContentSource"));
        test.getView().findViewById(R.id.btnGo).performClick();
        AppTestSupport.idleFor(100);
        assertEquals("1/3", ((TextView) test.getView().findViewById(R.id.labelCurWordCount)).getText().toString());
    }

    /** Memorizes the first word of the screen's memorize session (from the content source) and comes back. */
    private void memorizeTheFirstWord(int iContentSource, String sFirstOfAll) {
        // Know then Correct marks the first word memorized, End finishes the session and Back
        // returns to the tab. The idles between the steps let each screen change complete.
        click(R.id.btnMemorize);
        MemorizedTestFragment memorize = AppTestSupport.find(activity, MemorizedTestFragment.class);
        assertEquals(iContentSource, memorize.getArguments().getInt("ContentSource"));
        View root = memorize.getView();
        root.findViewById(R.id.btnGo).performClick();
        AppTestSupport.idleFor(100);
        assertEquals(sFirstOfAll, ((TextView) root.findViewById(R.id.labelCurWordCount)).getText().toString());
        root.findViewById(R.id.btnKnow).performClick();
        root.findViewById(R.id.btnCorrect).performClick();
        root.findViewById(R.id.BtnEnd).performClick();
        AppTestSupport.idleFor(100);
        root.findViewById(R.id.btnBack).performClick();
        AppTestSupport.idleFor(200);
    }

    /** Sums the memorized counts the course index shows for every lesson. */
    private static int knownInLessons() {
        // Walks every main group's sub groups and adds up each one's get_iKnowCount, so it
        // reflects the course index after any change.
        int iKnown = 0;
        for (int i = 0; i < XYWordUtilities.m_arrayMainGroup.size(); i++)
            for (int j = 0; j < XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.size(); j++)
                iKnown += XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(j).get_iKnowCount();
        return iKnown;
    }

    /** Opens the bookmark's statistics, reads its count of words not memorized, and closes it. */
    private int unmemorizedInStatistics() throws Exception {
        // The asserted content source and total of 3 show that the screen passed its bookmark's
        // three words.
        click(R.id.btnStatistics);
        UnitStatisticsDialogFragment statistics = AppTestSupport.find(activity, UnitStatisticsDialogFragment.class);
        assertEquals(2, statistics.getArguments().getInt("iContentSource"));
        assertEquals(3, statistics.getArguments().getInt("iTotalWord"));
        AppTestSupport.screenshot(statistics.getDialog(), new File("target/tablet-screens-bookmark-statistics.png"));
        statistics.getView().findViewById(R.id.btnBack).performClick();
        AppTestSupport.idleFor(100);
        // Read from the fragment's arguments after it is closed, so this is the count the screen
        // handed to the dialog.
        return statistics.getArguments().getInt("iUnMemorizedWordCount");
    }

    @Test
    public void bookmarkTranslationToggleHidesThePageAndIsKept() throws Exception {
        openBookmarkTab();
        click(R.id.btnDisplayTranslation);
        // Hiding the translation removes the whole word detail view, and the button then offers to
        // show the translation.
        assertEquals(View.GONE, tab.findViewById(R.id.layoutWordDetailView).getVisibility());
        assertEquals(activity.getString(R.string.ShowTranslationKey),
                ((TextView) tab.findViewById(R.id.btnDisplayTranslation)).getText().toString());
        AppTestSupport.screenshot(activity, new File("target/tablet-screens-bookmark-no-translation.png"));

        // Shown again, the tab keeps the choice; tapping a word brings its page back.
        show(0);
        show(kBookmarkTab);
        assertEquals(View.GONE, tab.findViewById(R.id.layoutWordDetailView).getVisibility());
        tapBookmarkRow(0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutWordDetailView).getVisibility());
        // The choice is saved in AppPrefsFile, which is how the tab keeps it after being shown
        // again.
        assertTrue(activity.getSharedPreferences("AppPrefsFile", 0).getBoolean("SubgroupShowTranslation", false));
    }

    /** Fills the word editor the New button or the page's edit link opened, and taps Done. */
    private EditWordDialogFragment editWord(String word, String translation, String example) {
        // Finds whichever editor is open. A null word leaves the word box untouched, as the edit
        // link disables it.
        EditWordDialogFragment editor = AppTestSupport.find(activity, EditWordDialogFragment.class);
        View root = editor.getView();
        if (word != null)
            ((EditText) root.findViewById(R.id.textWord)).setText(word);
        ((EditText) root.findViewById(R.id.textTranslation)).setText(translation);
        ((EditText) root.findViewById(R.id.textExample)).setText(example);
        root.findViewById(R.id.btnDone).performClick();
        AppTestSupport.idleFor(300);
        // The editor is returned so a caller can still screenshot its dialog after a save is
        // refused.
        return editor;
    }

    private void followLink(String url) {
        WebView web = tab.findViewById(R.id.webContent);
        // Calls the WebViewClient's shouldOverrideUrlLoading directly, as a tapped link would.
        // Links such as go:edit, go:delete and bookmark: reach the tab's handler this way.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppTestSupport.idleFor(300);
    }

    @Test
    public void customWordsAreAddedSearchedShownEditedAndDeleted() throws Exception {
        open(kCustomTab, null);
        assertTrue(AppTestSupport.shown(activity) instanceof customTabletFragment);
        // Memorize stays disabled while the custom list is empty and becomes enabled once words
        // are added.
        assertFalse(tab.findViewById(R.id.btnMemorize).isEnabled());

        click(R.id.btnNew);
        EditWordDialogFragment editor = editWord("", "n. 风筝", "");
        // An empty word is refused with the MustHaveWordKey toast, and the editor stays open for
        // the screenshot.
        assertEquals(activity.getString(R.string.MustHaveWordKey), ShadowToast.getTextOfLatestToast());
        AppTestSupport.screenshot(editor.getDialog(), new File("target/tablet-screens-custom-edit-word.png"));
        editWord("kite", "n. 风筝", "I fly a kite.");
        click(R.id.btnNew);
        editWord("kiwi", "n. 猕猴桃", "");
        assertEquals("kite,kiwi", rows(list(R.id.myListView), "WordItem"));
        assertTrue(tab.findViewById(R.id.btnMemorize).isEnabled());

        type("kit");
        // Typing "kit" filters the custom list down to kite.
        assertEquals("kite", rows(list(R.id.myListView), "WordItem"));
        tapRow(list(R.id.myListView), "WordItem", "kite");
        AppTestSupport.idleFor(200);
        String page = page(R.id.webContent);
        assertTrue(page.contains("kite") && page.contains("风筝") && page.contains("I fly a kite."));
        AppTestSupport.screenshot(activity, new File("target/tablet-screens-custom.png"));

        followLink("go:edit");
        // The editor that the edit link opens locks the word, so only the translation and example
        // can change.
        assertFalse(((EditText) AppTestSupport.find(activity, EditWordDialogFragment.class).getView()
                .findViewById(R.id.textWord)).isEnabled());
        editWord(null, "n. 风筝; v. 放风筝", "");
        // Tapping the row again reloads the page with the edited translation.
        tapRow(list(R.id.myListView), "WordItem", "kite");
        AppTestSupport.idleFor(200);
        assertTrue(page(R.id.webContent).contains("放风筝"));

        followLink("go:delete");
        // The delete link asks for a confirm before kite is removed.
        AppTestSupport.confirm();
        assertEquals("kiwi", rows(list(R.id.myListView), "WordItem"));
    }

    @Test
    public void customWordsAreMemorizedTestedAndCounted() throws Exception {
        open(kCustomTab, null);
        click(R.id.btnNew);
        editWord("kite", "n. 风筝", "");
        click(R.id.btnNew);
        editWord("kiwi", "n. 猕猴桃", "");

        // Custom words pass content source 3, and with two words the session starts at "1/2".
        memorizeTheFirstWord(3, "1/2");

        click(R.id.btnStatistics);
        UnitStatisticsDialogFragment statistics = AppTestSupport.find(activity, UnitStatisticsDialogFragment.class);
        assertEquals(3, statistics.getArguments().getInt("iContentSource"));
        assertEquals(2, statistics.getArguments().getInt("iTotalWord"));
        // One of the two words was memorized, so one remains unmemorized.
        assertEquals(1, statistics.getArguments().getInt("iUnMemorizedWordCount"));
        statistics.getView().findViewById(R.id.btnBack).performClick();
        AppTestSupport.idleFor(100);

        click(R.id.btnTest);
        UnitTestFragment test = AppTestSupport.find(activity, UnitTestFragment.class);
        assertEquals(3, test.getArguments().getInt("ContentSource"));
        test.getView().findViewById(R.id.btnGo).performClick();
        AppTestSupport.idleFor(100);
        assertEquals("1/2", ((TextView) test.getView().findViewById(R.id.labelCurWordCount)).getText().toString());
        AppTestSupport.screenshot(test.getDialog(), new File("target/tablet-screens-custom-test.png"));
    }

    /** Opens the settings dialog from the tab's Settings button and waits for its delayed set-up. */
    private SettingFragmentTablet openSettings() {
        click(R.id.btnSetting);
        // The 700 ms covers the dialog's delayed set-up before its views are used.
        AppTestSupport.idleFor(700);
        SettingFragmentTablet settings = AppTestSupport.find(activity, SettingFragmentTablet.class);
        assertNotNull(settings);
        return settings;
    }

    private float firstWordTextSize() {
        ListView words = list(R.id.wordlist);
        // The text size in pixels of the first row's WordItem measures the font setting.
        return ((TextView) words.getAdapter().getView(0, null, words).findViewById(R.id.WordItem)).getTextSize();
    }

    @Test
    public void settingsDialogSavesChoicesAndTheWordsTabRedrawsWithThem() throws Exception {
        open(kWordsTab, null);
        float normalSize = firstWordTextSize();
        SettingFragmentTablet settings = openSettings();
        AppTestSupport.screenshot(settings.getDialog(), new File("target/tablet-screens-settings.png"));

        // Each choice is written both to AppPrefsFile and to an XYWordUtilities static. Spinner
        // position 2 is saved as 3 reading times.
        AppTestSupport.clickIn(settings, R.id.fontBigger);
        AppTestSupport.clickIn(settings, R.id.switchBackgroundPlay);
        ((Spinner) settings.getView().findViewById(R.id.spinnerUnitReadingTimes)).setSelection(2);
        AppTestSupport.idle();
        SharedPreferences prefs = activity.getSharedPreferences("AppPrefsFile", 0);
        assertEquals(1, prefs.getInt("FontSize", -1));
        assertEquals(1, XYWordUtilities.m_iFontSize);
        assertTrue(prefs.getBoolean("BackgroundPlay", false));
        assertTrue(XYWordUtilities.m_bBackgroundPlay);
        assertEquals(3, prefs.getInt("UnitReadingTimes", -1));
        assertEquals(3, XYWordUtilities.m_iUnitReadingTimes);

        // Done closes the dialog, which tells the words tab; the tab redraws its list in the bigger font.
        AppTestSupport.clickIn(settings, R.id.btnDone);
        // Done removes the fragment. Only after that does the words tab redraw with the bigger
        // font.
        assertFalse(settings.isAdded());
        assertTrue(firstWordTextSize() > normalSize);
    }

    @Test
    public void settingsDialogOpensRemindersAndOnlyTheFullVersionManagesUserData() throws Exception {
        // Calendar access is granted before the launch so reminders open directly. The next test
        // shows the request when it is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        openBookmarkTab();
        SettingFragmentTablet settings = openSettings();
        AppTestSupport.clickIn(settings, R.id.btnSetReminder);
        SetReminderView reminders = AppTestSupport.find(activity, SetReminderView.class);
        assertNotNull(reminders);
        AppTestSupport.screenshot(reminders.getDialog(), new File("target/tablet-screens-settings-reminders.png"));
        reminders.dismiss();
        AppTestSupport.idleFor(100);
        // Before a purchase, the user data section stays hidden.
        assertEquals(View.GONE, settings.getView().findViewById(R.id.layoutUserDataManage).getVisibility());

        // With a paid answer, Purchase sets m_bIsFullVersion. Settings opened again are built for
        // the full version, with purchase hidden and user data shown.
        IabHelper.setAnswerPaidForTest(true);
        AppTestSupport.clickIn(settings, R.id.btnPurchase);
        assertTrue(XYWordUtilities.m_bIsFullVersion);
        AppTestSupport.clickIn(settings, R.id.btnCancel);
        settings = openSettings();
        assertEquals(View.GONE, settings.getView().findViewById(R.id.layoutPurchase).getVisibility());
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.layoutUserDataManage).getVisibility());
        AppTestSupport.clickIn(settings, R.id.btnUserDataManage);
        assertNotNull(AppTestSupport.find(activity, UserDataManageDialog.class));
    }

    @Test
    public void settingsDialogAsksForTheCalendarBeforeReminders() throws Exception {
        open(kWordsTab, null);
        SettingFragmentTablet settings = openSettings();
        AppTestSupport.clickIn(settings, R.id.btnSetReminder);
        AppTestSupport.confirm();
        // Without calendar access, the confirm leads to a permission request and no reminder
        // dialog opens.
        assertEquals(444, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(AppTestSupport.find(activity, SetReminderView.class));
    }

    @Test
    public void settingsDialogPurchaseButtonsAnswerUnpaid() throws Exception {
        open(kWordsTab, null);
        SettingFragmentTablet settings = openSettings();
        AppTestSupport.clickIn(settings, R.id.btnPurchase);
        // Without a paid answer, both buttons only show a message, and the dialog keeps its
        // purchase section and hides user data.
        assertEquals("In-app billing is not available, nothing was bought.", AppTestSupport.latestDialogMessage());
        AppTestSupport.clickIn(settings, R.id.btnRestorePurchase);
        assertEquals("No purchase to restore was found.", AppTestSupport.latestDialogMessage());
        assertFalse(XYWordUtilities.m_bIsFullVersion);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.layoutPurchase).getVisibility());
        assertEquals(View.GONE, settings.getView().findViewById(R.id.layoutUserDataManage).getVisibility());
    }
}

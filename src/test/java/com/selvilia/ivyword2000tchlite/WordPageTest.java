/*
 * Robolectric checks of the phone word page, driven the way a user would. Each test reaches a word
 * through openWord, which taps the course tab, a lesson row and a word row. It then clicks
 * buttons, swipes, follows page links or selects text, and checks the page's WebView HTML and its
 * word-number label. The helpers share the activity and page fields, so openWord must run before
 * click, swipe, web or view. A test that needs a prepared activity, such as a paid version or an
 * installed dictionary, starts it first, and openWord then reuses it. Playback is judged through
 * static state on XYWordUtilities.
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.ivyword2000tchlite.util.IabHelper;
import com.selvilia.xyword2000library.EditMyNodeDialogFragment;
import com.selvilia.xyword2000library.ShowPictureDialogFragment;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.courseContentDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The word page a phone opens from a lesson (course tab, tap a lesson, tap a word) and
 * the dialogs it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordPageTest {
    /**
     * Set by openWord when still null, or earlier by a test that has to change the activity before
     * the page opens.
     */
    private MainActivity activity;
    /**
     * The word page dialog fragment found by openWord; view and web look up views inside it, so it
     * is null until openWord has run.
     */
    private courseContentDialogFragment page;

    @Before
    public void setUp() {
        // The waits below are sized against one-second sounds: play(600) still finds a word
        // sounding, and play(2000) finds it done.
        AppTestSupport.decodeSoundsAsOneSecond();
        // Speed 1 is the start value the speed check relies on: one press of btnPlaySpeed must
        // give 2.
        XYWordUtilities.m_iReadSpeed = 1;
        // With this off, reading uses the page's own player; the background test turns it on
        // through AppPrefsFile instead.
        XYWordUtilities.m_bBackgroundPlay = false;
    }

    @Test
    public void showsTheTappedWordAndMovesThroughTheLessonIntoTheNextOpenLesson() throws Exception {
        // Rows are zero-based, so word row 1 is the lesson's second word and the label reads 2/8.
        openWord(1, 1); // lesson 102, "cat"
        assertWordShown("cat", "2/8");
        AppTestSupport.shot(page.getDialog(), "word-page-word-page.png");

        click(R.id.btnNext);
        assertWordShown("dog", "3/8");
        click(R.id.btnPrev);
        assertWordShown("cat", "2/8");
        swipe(-300); // a left swipe goes forward
        assertWordShown("dog", "3/8");
        swipe(300);
        assertWordShown("cat", "2/8");

        // At the last word, read-all ends the lesson and goes on to lesson 103.
        for (int i = 0; i < 6; i++)
            click(R.id.btnNext);
        // Six presses from word 2 reach word 8, the lesson's last.
        assertWordShown("swim", "8/8");
        click(R.id.btnReadAll);
        // Three seconds let the last word's reading finish. The page then loads lesson 103's first
        // word, and the selection moves to section 1, row 0.
        AppTestSupport.play(3000);
        assertWordShown("car", "1/8");
        assertEquals(1, XYWordUtilities.m_iCurSelectedSection);
        assertEquals(0, XYWordUtilities.m_iCurSelectedRow);

        // Back on the lesson screen, the lesson read last is shown.
        click(R.id.btnBack);
        AppTestSupport.play(1000);
        // Back closes the word page dialog, so its fragment is gone, and the lesson screen now
        // shown is the one for the lesson read last.
        assertNull(AppTestSupport.find(activity, courseContentDialogFragment.class));
        Fragment lesson = AppTestSupport.shown(activity);
        assertEquals("3. Lesson 3 Travel",
                ((TextView) lesson.getView().findViewById(R.id.list_item_entry_title)).getText().toString());
    }

    @Test
    public void theEndOfTheLastFreeLessonDoesNotGoIntoLockedLesson104() throws Exception {
        // Lesson row 2 with word row 7 is lesson 103's eighth and last word.
        openWord(2, 7); // lesson 103, "near", its last word
        click(R.id.btnReadAll);
        AppTestSupport.play(3000);
        // Read-all ends here without loading another lesson: the page keeps near at 8/8, audio has
        // stopped and the selected row is 0.
        assertWordShown("near", "8/8");
        assertEquals(0, XYWordUtilities.m_iCurSelectedRow);
        assertFalse(XYWordUtilities.IsPlayingAudio());
    }

    @Test
    public void readReadAllLoopAndSpeedPlayThroughTheUtilitiesPlayer() throws Exception {
        openWord(0, 3); // lesson 101, "cook"
        // The voice: link is taken from the page HTML and followed as a tap would; the word's
        // sound is written to word_audio_file.mp3 under FILE_PATH before it plays.
        AppTestSupport.follow(web(), AppTestSupport.link(web(), "voice:"));
        assertTrue(new File(XYWordUtilities.FILE_PATH + "word_audio_file.mp3").exists());
        AppTestSupport.play(600);
        assertTrue(XYWordUtilities.IsPlayingAudio());
        // btnPlayLoop doubles as a status display: the stop image while a single word sounds, then
        // the unloop image once it ends.
        AppTestSupport.assertBackground(R.drawable.word_detail_stop_read, view(R.id.btnPlayLoop));
        AppTestSupport.play(2000);
        assertFalse(XYWordUtilities.IsPlayingAudio());
        AppTestSupport.assertBackground(R.drawable.word_detail_unloop_status, view(R.id.btnPlayLoop));

        click(R.id.btnReadAll);
        AppTestSupport.assertBackground(R.drawable.word_detail_stop_read, view(R.id.btnReadAll));
        // Read-all marks the sentence being read by having the page run its showindicator script.
        assertTrue(AppTestSupport.lastPageUrl(web()).startsWith("javascript:showindicator('indicator-"));
        AppTestSupport.play(600);
        assertTrue(XYWordUtilities.IsPlayingAudio());
        click(R.id.btnReadAll); // a second press stops
        assertFalse(XYWordUtilities.IsPlayingAudio());
        AppTestSupport.assertBackground(R.drawable.word_detail_read_all, view(R.id.btnReadAll));

        click(R.id.btnPlayLoop);
        AppTestSupport.assertBackground(R.drawable.word_detail_loop_status, view(R.id.btnPlayLoop));
        click(R.id.btnReadAll);
        AppTestSupport.play(6000); // with loop on, reading goes round the word again
        // After six seconds with loop on, the page still shows cook at 4/7 instead of moving to
        // the next word.
        assertWordShown("cook", "4/7");
        click(R.id.btnReadAll);
        assertFalse(XYWordUtilities.IsPlayingAudio());

        Button speed = view(R.id.btnPlaySpeed);
        assertEquals(View.VISIBLE, speed.getVisibility());
        click(R.id.btnPlaySpeed);
        assertEquals(2, XYWordUtilities.m_iReadSpeed);
        // The new speed is also stored in AppPrefsFile under PlaySoundSpeed; the 1 is only this
        // read's default.
        assertEquals(2, activity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE)
                .getInt("PlaySoundSpeed", 1));
        AppTestSupport.assertBackground(R.drawable.word_detail_speed_085x, view(R.id.btnPlaySpeed));
    }

    @Test
    public void withBackgroundPlayReadAllGoesThroughTheBoundServiceAndItsCallbacksReachThePage()
            throws Exception {
        // The preference is committed before openWord starts the activity, so the page opens with
        // background play on and a bound service.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("BackgroundPlay", true).commit();
        openWord(0, 3); // lesson 101, "cook"
        assertNotNull(XYWordUtilities.playMusicService);

        click(R.id.btnReadAll);
        assertTrue(XYWordUtilities.playMusicService.isPlaying());
        assertTrue(AppTestSupport.lastPageUrl(web()).startsWith("javascript:showindicator('indicator-"));
        AppTestSupport.play(600);
        // The sound comes from playMusicService, so the page's own player stays idle.
        assertFalse(XYWordUtilities.IsPlayingAudio()); // not the page's own player
        AppTestSupport.play(1500); // first sentence done: the service highlights the next
        assertTrue(AppTestSupport.lastPageUrl(web()).startsWith("javascript:scrollToTable("));
        AppTestSupport.play(3000); // the word's list is done: the page goes on to the next word
        // The service reports the end of cook's list, and the page moves to eat, one word on from
        // 4/7.
        assertWordShown("eat", "5/7");

        click(R.id.btnPlayLoop);
        click(R.id.btnPlaySpeed);
        assertEquals(2, XYWordUtilities.m_iReadSpeed);
        // With loop on and speed 2, ten seconds of play keep the page on eat while the service
        // keeps playing.
        AppTestSupport.play(10000); // looping: the service starts the word's list again
        assertWordShown("eat", "5/7");
        assertTrue(XYWordUtilities.playMusicService.isPlaying());
    }

    @Test
    public void aDerivativesExampleShowsWithoutItsMarks() throws Exception {
        // Lesson row 2, word row 1 is drive, whose example sentence uses the word driver.
        openWord(2, 1); // lesson 103, "drive"
        assertWordShown("drive", "2/8");
        String html = AppTestSupport.pageHtml(web());
        assertTrue(html, html.contains("The driver is kind."));
        // No "((" may reach the HTML; the example text must appear on its own.
        assertFalse(html.contains("(("));
    }

    @Test
    public void theBookmarkStarAddsAndRemovesTheWordInTheCurrentBookmarkTable() throws Exception {
        openWord(0, 0); // "apple"
        UserDataAccess user = new UserDataAccess(activity);
        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        // apple is word number 1. ifItemInBookmark returns 1 when the word is in the table and 0
        // when it is not.
        assertEquals(0, user.ifItemInBookmark(table, "apple", 1));
        String star = AppTestSupport.link(web(), "bookmark:");
        // The same bookmark: link toggles: the first follow adds the word, the second removes it.
        AppTestSupport.follow(web(), star);
        assertEquals(1, user.ifItemInBookmark(table, "apple", 1));
        AppTestSupport.follow(web(), star);
        assertEquals(0, user.ifItemInBookmark(table, "apple", 1));
    }

    @Test
    public void myNoteWithoutTheFullVersionShowsTheFullVersionMessage() throws Exception {
        openWord(0, 0);
        AppTestSupport.follow(web(), AppTestSupport.link(web(), "mynote:"));
        // Without the full version, the note link only shows this toast and opens no editor.
        assertEquals(activity.getString(R.string.MyNoteForProVersionKey), ShadowToast.getTextOfLatestToast());
        assertNull(AppTestSupport.find(activity, EditMyNodeDialogFragment.class));
    }

    @Test
    public void myNoteInTheFullVersionIsSavedShownAndEdited() throws Exception {
        activity = AppTestSupport.start();
        IabHelper.setAnswerPaidForTest(true);
        // The purchase is answered as paid and passed in before openWord, which then reuses this
        // activity because the field is already set.
        activity.passData("test", "", "BUY_PRO_VERSION", "1", null);
        assertTrue(XYWordUtilities.m_bIsFullVersion);
        openWord(0, 0);

        writeNote("Red or green.");
        assertTrue(AppTestSupport.pageHtml(web()).contains("Red or green."));
        // Reopening the editor shows the saved note. Cancel then closes it, and the next save must
        // replace the note, not add a second one.
        AppTestSupport.follow(web(), AppTestSupport.link(web(), "mynote:"));
        EditMyNodeDialogFragment edit = AppTestSupport.find(activity, EditMyNodeDialogFragment.class);
        assertEquals("Red or green.", ((EditText) edit.getView().findViewById(R.id.textWord)).getText().toString());
        AppTestSupport.shot(edit.getDialog(), "word-page-my-note.png");
        ((Button) edit.getView().findViewById(R.id.btnCancel)).performClick();
        AppTestSupport.idle();

        writeNote("Crisp and sweet.");
        assertTrue(AppTestSupport.pageHtml(web()).contains("Crisp and sweet."));
        assertFalse(AppTestSupport.pageHtml(web()).contains("Red or green."));
    }

    @Test
    public void thePictureLinkShowsTheWordsPicture() throws Exception {
        // cat in lesson 102 is the word whose page carries an img: link.
        openWord(1, 1); // lesson 102, "cat", the word with a picture
        AppTestSupport.follow(web(), AppTestSupport.link(web(), "img:"));
        ShowPictureDialogFragment picture = AppTestSupport.find(activity, ShowPictureDialogFragment.class);
        assertNotNull(picture);
        Drawable drawable = ((ImageView) picture.getView().findViewById(R.id.imageView)).getDrawable();
        assertTrue(drawable instanceof BitmapDrawable);
        // The dialog shows a decoded bitmap, 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) drawable).getBitmap().getWidth());
        AppTestSupport.shot(picture.getDialog(), "word-page-picture.png");
    }

    @Test
    public void selectedTextOpensTheInstalledDictionaryApp() throws Exception {
        activity = AppTestSupport.start();
        // Registering a launcher activity under m_sTranswhizPackageName makes the package manager
        // report the dictionary app as installed.
        ComponentName dictionary = new ComponentName(XYWordUtilities.m_sTranswhizPackageName,
                XYWordUtilities.m_sTranswhizPackageName + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dictionary);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dictionary, launcher);
        openWord(1, 1);

        // The selection comes back JSON-encoded, quotes included; the started intent must carry
        // the bare word.
        lookUpSelection("\"cat\"");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(XYWordUtilities.m_sTranswhizPackageName, started.getComponent().getPackageName());
        assertEquals("cat", started.getStringExtra("text"));
        // The dictionary is started with func 2, the same extra that opens this app's words tab on
        // a word.
        assertEquals(2, started.getIntExtra("func", 0));
    }

    @Test
    public void selectedTextWithoutTheDictionaryAppOffersToBuyIt() throws Exception {
        openWord(1, 1);
        lookUpSelection("\"cat\"");
        // With no dictionary package installed, an alert offering to buy it appears and nothing is
        // started.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertEquals(activity.getString(R.string.IfPurchaseTranswhizNowKey),
                shadowOf(offer).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- the user's steps -------------------------------------------------------------------

    /** Course tab, tap a lesson row, tap a word row; the word page opens. */
    private void openWord(int lessonRow, int wordRow) {
        // A test that started and changed the activity itself keeps that activity.
        if (activity == null)
            activity = AppTestSupport.start();
        Fragment course = AppTestSupport.shown(activity);
        StickyListHeadersListView lessons = course.getView().findViewById(R.id.WordList);
        // The course list has sticky headers, so the tap goes to the ListView it wraps.
        AppTestSupport.tapRow(lessons.getWrappedList(), lessonRow);
        Fragment lesson = AppTestSupport.shown(activity);
        AppTestSupport.tapRow((ListView) lesson.getView().findViewById(R.id.WordList), wordRow);
        // The word page opens as a dialog fragment, so it is found by class, not as the shown
        // fragment.
        page = AppTestSupport.find(activity, courseContentDialogFragment.class);
        assertNotNull(page);
    }

    /**
     * Opens the editor through the page's mynote: link, types the text and presses Done. The idle
     * after Done lets the page take the note before callers read the HTML.
     */
    private void writeNote(String text) {
        AppTestSupport.follow(web(), AppTestSupport.link(web(), "mynote:"));
        EditMyNodeDialogFragment edit = AppTestSupport.find(activity, EditMyNodeDialogFragment.class);
        assertNotNull(edit);
        ((EditText) edit.getView().findViewById(R.id.textWord)).setText(text);
        ((Button) edit.getView().findViewById(R.id.btnDone)).performClick();
        AppTestSupport.idle();
    }

    /** Selects text on the page, as the user's long press would, and picks the look-up item. */
    private void lookUpSelection(String scriptResult) {
        WebView web = view(R.id.LessonDetail);
        // The callback adds no items itself; the menu of the returned mode must already hold the
        // item titled TranswhizDictKey, or lookUp stays null.
        ActionMode mode = web.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) {
                return true;
            }

            public boolean onPrepareActionMode(ActionMode m, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode m, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode m) {
            }
        });
        assertNotNull(mode);
        MenuItem lookUp = null;
        for (int i = 0; i < mode.getMenu().size(); i++) {
            if (activity.getString(R.string.TranswhizDictKey).equals(mode.getMenu().getItem(i).getTitle()))
                lookUp = mode.getMenu().getItem(i);
        }
        assertNotNull(lookUp);
        // Choosing the item makes the page ask its script for the selected text; the next lines
        // answer that request.
        mode.getMenu().performIdentifierAction(lookUp.getItemId(), 0);
        AppTestSupport.idle();
        // The page's script engine answers with the selection, JSON-encoded.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(scriptResult);
        // This idle lets the answer's handler either start the dictionary or show the purchase
        // offer.
        AppTestSupport.idle();
    }

    /**
     * dx is in density-independent pixels, with 100 ms between down and up at y 200. A left swipe
     * starts at 400 and a right one at 50, so at density 1, dx -300 runs from 400 to 100 and dx
     * 300 from 50 to 350.
     */
    private void swipe(float dx) {
        WebView web = view(R.id.LessonDetail);
        float density = activity.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        float startX = dx < 0 ? 400 * density : 50 * density;
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX, 200, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP,
                startX + dx * density, 200, 0));
        AppTestSupport.idle();
    }

    private void click(int id) {
        ((View) view(id)).performClick();
        AppTestSupport.idle();
    }

    /**
     * The word must be a whole element text, alone or followed by " *". position is the label's
     * exact text, such as "2/8".
     */
    private void assertWordShown(String word, String position) {
        assertTrue("page does not show " + word, AppTestSupport.pageHtml(web()).contains(">" + word + "<")
                || AppTestSupport.pageHtml(web()).contains(">" + word + " *<"));
        assertEquals(position, ((TextView) view(R.id.labelWordNumber)).getText().toString());
    }

    /** The page's WebView. */
    private WebView web() {
        return view(R.id.LessonDetail);
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with ClassCastException where
     * the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) page.getView().findViewById(id);
    }
}

/*
 * Drives the tablet course screen under Robolectric the way a user would. Each test launches
 * MainActivity through start(), takes the courseTabletFragment it shows, taps rows and buttons,
 * and checks the views, static state on XYWordUtilities, the page WebView's last URL and HTML, and
 * the dialogs that open. The helpers at the bottom find views inside the fragment, click and then
 * idle the main looper, and advance simulated time, so timed work such as the one-second lesson
 * marking and sound playback runs in order. Before each test, sounds are decoded as one second
 * long, and the timing asserts depend on that. Landscape is the class-wide qualifier, and portrait
 * tests override it.
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.ivyword2000tchlite.util.IabHelper;
import com.selvilia.xyword2000library.EditMyNodeDialogFragment;
import com.selvilia.xyword2000library.LessonListDialogFragment;
import com.selvilia.xyword2000library.MemorizedTestFragment;
import com.selvilia.xyword2000library.SettingFragmentTablet;
import com.selvilia.xyword2000library.UnitStatisticsDialogFragment;
import com.selvilia.xyword2000library.UnitTestFragment;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.courseTabletFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The course screen on a tablet (courseTabletFragment, the first tab when the smallest
 * width is 600 dp or more), its lesson-list dialog in portrait, reading, and recording my voice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TabletCourseTest.LANDSCAPE)
public class TabletCourseTest {
    /**
     * A smallest width of 800 dp is past the 600 dp tablet threshold, so both qualifier sets get
     * the tablet screen. Only the orientation and the swapped width and height differ, and that
     * decides whether the lesson index is inline or behind btnLessonList.
     */
    static final String LANDSCAPE = "sw800dp-w1280dp-h800dp-land";
    static final String PORTRAIT = "sw800dp-w800dp-h1280dp-port";

    private MainActivity activity;
    private courseTabletFragment course;

    @Before
    public void setUp() {
        // Every sound then lasts one second, so the waits below add up: Read starts after half a
        // second and ends a second later.
        AppTestSupport.decodeSoundsAsOneSecond();
    }

    @Test
    public void landscapeShowsTheLessonIndexTheWordListAndThePageSideBySide() throws Exception {
        start();
        assertTrue(XYWordUtilities.isPad);
        View index = view(R.id.panelMainCourseList);
        View words = view(R.id.layoutWordListView);
        View page = view(R.id.layoutWordDetailView);
        assertEquals(View.VISIBLE, index.getVisibility());
        assertEquals(View.GONE, view(R.id.btnLessonList).getVisibility());
        // Non-zero widths plus the left-to-right edge order prove the three panels sit side by
        // side rather than stacked or hidden.
        assertTrue(index.getWidth() > 0 && words.getWidth() > 0 && page.getWidth() > 0);
        assertTrue(index.getRight() <= words.getLeft() && words.getRight() <= page.getLeft());

        // Lesson 1 is already marked and shown, because start() waits past the one-second marking
        // delay.
        assertEquals(7, lessonList().getAdapter().getCount());
        assertLessonMarked(0);
        assertLessonShown("1. Lesson 1  Food", 7, "apple", "water");
        AppTestSupport.screenshot(activity, new File("target/tablet-course-landscape.png"));
    }

    @Test
    public void choosingALessonFillsTheWordListAndThePage() {
        start();
        // Row 1 is lesson 2, so the static selection moves to section 0, row 1.
        AppTestSupport.tapRow(lessonList(), 1);
        assertLessonShown("2. Lesson 2  Animals", 8, "bird", "swim");
        assertLessonMarked(1);
        assertEquals(0, XYWordUtilities.m_iCurSelectedSection);
        assertEquals(1, XYWordUtilities.m_iCurSelectedRow);

        // Choosing a word scrolls the page to it.
        AppTestSupport.tapRow(wordList(), 1);
        // Page tables are numbered across the course: lesson 1's seven words are table1 to table7,
        // so lesson 2's second word, swim's neighbour bird's follower, is table9.
        assertEquals(scrolledTo("table9"), AppTestSupport.lastPageUrl(web()));
    }

    @Test
    @Config(qualifiers = PORTRAIT)
    public void portraitLessonButtonOpensTheLessonListAndTheChosenLessonComesBack() throws Exception {
        start();
        // In portrait the inline index is gone and the lesson button takes its place.
        assertEquals(View.GONE, view(R.id.panelMainCourseList).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnLessonList).getVisibility());
        AppTestSupport.screenshot(activity, new File("target/tablet-course-portrait.png"));

        click(R.id.btnLessonList);
        LessonListDialogFragment lessons = AppTestSupport.find(activity, LessonListDialogFragment.class);
        assertNotNull(lessons);
        ListView list = ((StickyListHeadersListView) lessons.getView().findViewById(R.id.LessonList)).getWrappedList();
        assertEquals(7, list.getAdapter().getCount());
        AppTestSupport.play(1100); // the list marks the current lesson after a second
        assertEquals(R.drawable.progress_status_progress_cover_selected, shadowOf(list.getAdapter()
                .getView(0, null, list).findViewById(R.id.progress_cover).getBackground()).getCreatedFromResId());
        AppTestSupport.shot(lessons.getDialog(), "tablet-course-lesson-list-dialog.png");

        // Choosing row 2 in the dialog closes it and shows lesson 3 on the screen.
        AppTestSupport.tapRow(list, 2);
        assertNull(AppTestSupport.find(activity, LessonListDialogFragment.class));
        assertLessonShown("3. Lesson 3  Travel", 8, "car", "near");
    }

    @Test
    public void readReadAllAndLoopPlayThroughTheUtilitiesPlayer() {
        start();
        // Read: the first word's sound, after half a second.
        click(R.id.btnRead);
        AppTestSupport.assertBackground(R.drawable.toolbar_stop, view(R.id.btnRead));
        // 600 ms is past the half-second start delay. A further 1000 ms, 1600 ms in all, is past
        // the one-second sound, so playback has ended and the button shows its read icon again.
        AppTestSupport.play(600);
        assertTrue(XYWordUtilities.IsPlayingAudio());
        AppTestSupport.play(1000);
        assertFalse(XYWordUtilities.IsPlayingAudio());
        AppTestSupport.assertBackground(R.drawable.toolbar_read_selector, view(R.id.btnRead));

        // Read all from the chosen word goes on to the next word; Read stops it.
        AppTestSupport.tapRow(wordList(), 1); // banana
        click(R.id.btnReadAll);
        // Read all first scrolls to the chosen word, banana (table2), then after its sound moves
        // on to table3.
        assertEquals(scrolledTo("table2"), AppTestSupport.lastPageUrl(web()));
        AppTestSupport.play(600);
        assertTrue(XYWordUtilities.IsPlayingAudio());
        // playUntil allows up to 30 simulated seconds for the move to the next word.
        playUntil(() -> AppTestSupport.lastPageUrl(web()).equals(scrolledTo("table3")));
        click(R.id.btnRead);
        assertFalse(XYWordUtilities.IsPlayingAudio());
        AppTestSupport.assertBackground(R.drawable.toolbar_read_selector, view(R.id.btnRead));

        // With loop on, reading the last word goes round to the first one in this lesson.
        click(R.id.btnPlayLoop);
        AppTestSupport.assertBackground(R.drawable.ipad_loop_status, view(R.id.btnPlayLoop));
        // Water is table7, the last word of lesson 1. With loop on, Read all wraps to table1 and
        // the title stays on lesson 1 instead of moving on.
        AppTestSupport.tapRow(wordList(), 6); // water
        click(R.id.btnReadAll);
        playUntil(() -> AppTestSupport.lastPageUrl(web()).equals(scrolledTo("table1")));
        assertEquals("1. Lesson 1  Food", text(R.id.labelTitle));
        AppTestSupport.assertBackground(R.drawable.toolbar_stop, view(R.id.btnRead)); // still reading
        click(R.id.btnRead);
    }

    @Test
    public void withBackgroundPlayReadAllAndLoopGoThroughThePlayMusicService() {
        // The preference is written before start() so that the launch reads BackgroundPlay and
        // sets up playMusicService.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("BackgroundPlay", true).commit();
        start();
        assertTrue(XYWordUtilities.m_bBackgroundPlay);
        assertNotNull(XYWordUtilities.playMusicService);

        AppTestSupport.tapRow(wordList(), 6); // water, the last word
        click(R.id.btnReadAll);
        assertTrue(XYWordUtilities.playMusicService.isPlaying());
        AppTestSupport.play(600);
        assertFalse(XYWordUtilities.IsPlayingAudio()); // not the screen's own player
        // The service reports the end of the lesson; the screen goes on to the next lesson.
        playUntil(() -> "2. Lesson 2  Animals".equals(text(R.id.labelTitle)));
        // Two more seconds after the lesson change show the service keeps playing into lesson 2.
        AppTestSupport.play(2000);
        assertTrue(XYWordUtilities.playMusicService.isPlaying());
        click(R.id.btnRead); // stops
        assertFalse(XYWordUtilities.playMusicService.isPlaying());

        // Loop on: at the lesson's end the service starts the lesson again.
        click(R.id.btnPlayLoop);
        // swim is row 7, the last of lesson 2's eight words (table8 to table15). With loop on, the
        // service goes back to table8 and the title stays on lesson 2.
        AppTestSupport.tapRow(wordList(), 7); // swim, the last word
        click(R.id.btnReadAll);
        playUntil(() -> AppTestSupport.lastPageUrl(web()).equals(scrolledTo("table8")));
        assertEquals("2. Lesson 2  Animals", text(R.id.labelTitle));
        assertTrue(XYWordUtilities.playMusicService.isPlaying());
        click(R.id.btnRead);
    }

    @Test
    public void theBookmarkStarOnThePageAddsAndRemovesTheWord() {
        start();
        UserDataAccess user = new UserDataAccess(activity);
        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        // The link is found on the page by its scheme. Each follow toggles the current word in the
        // bookmark table, giving 1 and then 0.
        String star = AppTestSupport.link(web(), "bookmark:");
        assertEquals("bookmark:0", star);
        AppTestSupport.follow(web(), star);
        assertEquals(1, user.ifItemInBookmark(table, "apple", 1));
        AppTestSupport.follow(web(), star);
        assertEquals(0, user.ifItemInBookmark(table, "apple", 1));
    }

    @Test
    public void myNoteOnThePageNeedsTheFullVersionAndIsThenSavedAndShown() {
        start();
        String note = AppTestSupport.link(web(), "mynote:");
        AppTestSupport.follow(web(), note);
        // Without the full version the note link only shows a toast and opens no editor.
        assertEquals(activity.getString(R.string.MyNoteForProVersionKey), ShadowToast.getTextOfLatestToast());
        assertNull(AppTestSupport.find(activity, EditMyNodeDialogFragment.class));

        // With the paid answer forced on, passing BUY_PRO_VERSION through passData turns on the
        // full version before the link is followed again.
        IabHelper.setAnswerPaidForTest(true);
        activity.passData("test", "", "BUY_PRO_VERSION", "1", null);
        assertTrue(XYWordUtilities.m_bIsFullVersion);
        AppTestSupport.follow(web(), note);
        EditMyNodeDialogFragment edit = AppTestSupport.find(activity, EditMyNodeDialogFragment.class);
        assertNotNull(edit);
        ((EditText) edit.getView().findViewById(R.id.textWord)).setText("Red or green.");
        edit.getView().findViewById(R.id.btnDone).performClick();
        // After Done and an idle, the page HTML carries the saved note text.
        AppTestSupport.idle();
        assertTrue(AppTestSupport.pageHtml(web()).contains("Red or green."));
    }

    @Test
    public void memorizeOpensTheMemorizePracticeOnThisLesson() throws Exception {
        // The screenshot is taken after the practice has started on its first word.
        DialogFragment practice = startPracticeOnLesson2(R.id.btnMemorize, MemorizedTestFragment.class);
        AppTestSupport.shot(practice.getDialog(), "tablet-course-memorize.png");
    }

    @Test
    public void unitTestOpensTheUnitTestOnThisLesson() {
        startPracticeOnLesson2(R.id.btnTest, UnitTestFragment.class);
    }

    @Test
    public void statisticsShowTheCourseCounts() {
        start();
        // Words 1 and 2 of lesson 101 are recorded as known. The other two arguments, 2 and 7,
        // match that count and the lesson's seven words.
        AppTestSupport.markKnown(activity, 101, "1;2", 2, 7);
        click(R.id.btnStatistics);
        UnitStatisticsDialogFragment statistics = AppTestSupport.find(activity, UnitStatisticsDialogFragment.class);
        assertNotNull(statistics);
        WebView page = (WebView) statistics.getView().findViewById(R.id.LessonDetail);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The statistics page must contain both 51 and 49, which differ by the two words marked
        // known.
        assertTrue(html, html.contains("51"));
        assertTrue(html, html.contains("49"));
    }

    @Test
    public void resetAllClearsTheMemorizedWordsOfEveryLesson() {
        start();
        AppTestSupport.markKnown(activity, 101, "1;2", 2, 7);
        AppTestSupport.markKnown(activity, 102, "8", 1, 8);
        click(R.id.btnResetAll);
        // The confirm dialog's positive button performs the reset. Both lessons' summaries then
        // fall to zero.
        clickPositive();
        assertEquals("0/7, 0.0%", AppTestSupport.rowText(lessonList(), 0, R.id.list_item_entry_summary));
        assertEquals("0/8, 0.0%", AppTestSupport.rowText(lessonList(), 1, R.id.list_item_entry_summary));
        List<Integer> known = new ArrayList<>();
        // readWordsFromMemorizeTable fills the list it is given, so an empty list means lesson
        // 101's known words were cleared.
        new UserDataAccess(activity).readWordsFromMemorizeTable(101, 1, known);
        assertTrue(known.isEmpty());
    }

    @Test
    @Config(qualifiers = PORTRAIT)
    public void inPortraitTheLessonListOffersStatisticsAndResetAll() {
        start();
        AppTestSupport.markKnown(activity, 101, "1;2", 2, 7);
        click(R.id.btnLessonList);
        LessonListDialogFragment lessons = AppTestSupport.find(activity, LessonListDialogFragment.class);
        View root = lessons.getView();
        ListView list = ((StickyListHeadersListView) root.findViewById(R.id.LessonList)).getWrappedList();
        // Two of seven known gives 2/7 = 0.2857, shown as 28.6%.
        assertEquals("2/7, 28.6%", AppTestSupport.rowText(list, 0, R.id.list_item_entry_summary));

        root.findViewById(R.id.btnStatistics).performClick();
        AppTestSupport.idle();
        UnitStatisticsDialogFragment statistics = AppTestSupport.find(activity, UnitStatisticsDialogFragment.class);
        assertNotNull(statistics);
        String html = shadowOf((WebView) statistics.getView().findViewById(R.id.LessonDetail)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("49"));

        root.findViewById(R.id.btnResetAll).performClick();
        AppTestSupport.idle();
        clickPositive();
        list = ((StickyListHeadersListView) root.findViewById(R.id.LessonList)).getWrappedList();
        assertEquals("0/7, 0.0%", AppTestSupport.rowText(list, 0, R.id.list_item_entry_summary));
    }

    @Test
    public void settingsButtonOpensTheTabletSettings() {
        start();
        click(R.id.btnSetting);
        assertNotNull(AppTestSupport.find(activity, SettingFragmentTablet.class));
    }

    @Test
    public void aLockedLessonAsksToBuyAndOpensOnceBought() {
        start();
        AppTestSupport.tapRow(lessonList(), 3); // lesson 4, id 104
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Without the full version, tapping a locked lesson asks whether to buy. Cancel leaves
        // lesson 1 shown.
        assertEquals(activity.getString(R.string.IfPurchaseNowKey), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertEquals("1. Lesson 1  Food", text(R.id.labelTitle));

        // With the purchase answer forced paid, Buy now turns on the full version, and the next
        // tap opens lesson 4.
        IabHelper.setAnswerPaidForTest(true);
        AppTestSupport.tapRow(lessonList(), 3);
        clickPositive(); // buy now
        assertTrue(XYWordUtilities.m_bIsFullVersion);
        AppTestSupport.tapRow(lessonList(), 3);
        assertLessonShown("4. Lesson 4  Weather", 7, "rain", "cloud");
    }

    @Test
    public void recordAsksForTheMicrophoneThenRecordsMyVoiceAndPlaysItBack() throws Exception {
        start();
        click(R.id.btnPlay); // nothing recorded yet
        assertEquals(activity.getString(R.string.NoRecordedFileKey), ShadowToast.getTextOfLatestToast());

        // No permission yet: the app explains, then asks the system with request code 222.
        click(R.id.btnRecord);
        // Without RECORD_AUDIO granted, the app first shows its own explanation, and its positive
        // button makes the system request.
        assertEquals(activity.getString(R.string.NeedRecordAudioPermissionKey),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickPositive();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(222, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertFalse(XYWordUtilities.isRecording);
        activity.onRequestPermissionsResult(222, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(XYWordUtilities.isRecording); // refused: nothing is recorded

        // The user allows it; the activity passes the answer to the screen, which starts recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(222, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        AppTestSupport.idle();
        assertTrue(XYWordUtilities.isRecording);
        MediaRecorder recorder = recorder();
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowRecorder.getAudioSource());
        // The recorder writes to recorded_word_file.caf under XYWordUtilities.FILE_PATH.
        String recording = XYWordUtilities.FILE_PATH + "recorded_word_file.caf";
        assertEquals(recording, shadowRecorder.getOutputPath());
        AppTestSupport.assertBackground(R.drawable.toolbar_stop_record, view(R.id.btnRecord));
        // After two simulated seconds the timer label reads 0:02, after the RecordingKey text.
        AppTestSupport.play(2000);
        assertEquals(activity.getString(R.string.RecordingKey) + " 0:02", text(R.id.labelRecordTime));

        click(R.id.btnRecord); // stop
        assertFalse(XYWordUtilities.isRecording);
        // Stopping leaves the recorder released, not just stopped.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        AppTestSupport.assertBackground(R.drawable.toolbar_record_selector, view(R.id.btnRecord));
        // What the device's recorder would have written there.
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        }

        // A file now exists at the recording path. Play starts at once and has stopped after 1100
        // ms, since each decoded sound lasts one second.
        click(R.id.btnPlay);
        assertTrue(XYWordUtilities.IsPlayingAudio());
        AppTestSupport.assertBackground(R.drawable.toolbar_stop_play, view(R.id.btnPlay));
        AppTestSupport.play(1100);
        assertFalse(XYWordUtilities.IsPlayingAudio());
        AppTestSupport.assertBackground(R.drawable.toolbar_play_selector, view(R.id.btnPlay));
    }

    // ---- the user's steps -------------------------------------------------------------------

    /** Starts the app on a tablet as a returning user (the first-use screen was seen before). */
    private void start() {
        // Written before the activity is created, so the launch reads it and shows the course tab
        // rather than the first-use screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("AlreadyShowFirstUseScreen", true).commit();
        activity = AppTestSupport.start();
        Fragment shown = AppTestSupport.shown(activity);
        assertTrue(shown instanceof courseTabletFragment);
        course = (courseTabletFragment) shown;
        // Waits past the one-second delay after which the index marks the current lesson, so every
        // test starts with it marked.
        AppTestSupport.play(1100); // the index marks the current lesson after a second
    }

    private ListView lessonList() {
        // The lesson index is a StickyListHeadersListView, and rows and adapter positions come
        // from its wrapped ListView.
        return ((StickyListHeadersListView) view(R.id.WordList)).getWrappedList();
    }

    private ListView wordList() {
        return view(R.id.SubWordList);
    }

    /**
     * Checks the title, the word count and the first and last row titles. It also checks that the
     * page HTML holds both words as element text between > and <. count must be at least 1, or the
     * last-row index is -1.
     */
    private void assertLessonShown(String title, int count, String first, String last) {
        assertEquals(title, text(R.id.labelTitle));
        ListView words = wordList();
        assertEquals(count, words.getAdapter().getCount());
        assertEquals(first, AppTestSupport.rowText(words, 0, R.id.list_item_entry_title));
        assertEquals(last, AppTestSupport.rowText(words, count - 1, R.id.list_item_entry_title));
        assertTrue(AppTestSupport.pageHtml(web()).contains(">" + first + "<"));
        assertTrue(AppTestSupport.pageHtml(web()).contains(">" + last + "<"));
    }

    /** Chooses lesson 2, presses the practice button and starts the practice it opens. */
    private DialogFragment startPracticeOnLesson2(int button, Class<? extends DialogFragment> type) {
        start();
        AppTestSupport.tapRow(lessonList(), 1);
        click(button);
        DialogFragment practice = AppTestSupport.find(activity, type);
        assertNotNull(practice);
        // The practice opens on lesson 2, sub-group 102. After Go and 100 ms, it shows the first
        // of the lesson's eight words as 1/8.
        assertEquals(102, practice.getArguments().getInt("iSubGroup"));
        View root = practice.getView();
        assertTrue(((TextView) root.findViewById(R.id.labelTitle)).getText().toString().contains("Lesson 2 Animals"));
        root.findViewById(R.id.btnGo).performClick();
        AppTestSupport.play(100);
        assertEquals("1/8", ((TextView) root.findViewById(R.id.labelCurWordCount)).getText().toString());
        return practice;
    }

    /** The chosen lesson's row is drawn selected, the others not. */
    private void assertLessonMarked(int row) {
        ListView list = lessonList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a fresh row, so its background reflects the
            // adapter's current selection. The drawable is compared by the resource id it was
            // created from.
            View cover = list.getAdapter().getView(i, null, list).findViewById(R.id.progress_cover);
            assertEquals(i == row ? R.drawable.progress_status_progress_cover_selected
                    : R.drawable.progress_status_progress_cover, shadowOf(cover.getBackground()).getCreatedFromResId());
        }
    }

    private static void clickPositive() {
        // Always clicks the most recent alert dialog. The idle afterwards lets work posted by the
        // click run before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    private static String scrolledTo(String table) {
        // For example, table9 gives javascript:scrollToTable("table9", "table9", 0), the URL the
        // page is expected to have loaded last.
        return "javascript:scrollToTable(\"" + table + "\", \"" + table + "\", 0)";
    }

    private void playUntil(java.util.function.BooleanSupplier done) {
        // The condition is checked before each step, for at most 600 steps of 50 ms, which is 30
        // simulated seconds. The assert fails if the condition still does not hold.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        // The idle runs what the click posted to the main looper before the caller asserts.
        view(id).performClick();
        AppTestSupport.idle();
    }

    private String text(int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) view(id)).getText().toString();
    }

    /** The page's WebView. */
    private WebView web() {
        return view(R.id.LessonDetail);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Looks only inside the course fragment's view, so dialog views must be found from the
        // dialog's own root. A missing id yields null, and the unchecked cast fails only where the
        // caller uses the type.
        return (T) course.getView().findViewById(id);
    }

    /** The recorder XYWordUtilities.RecordMyVoice made. */
    private static MediaRecorder recorder() throws Exception {
        // The recorder is a private static field, read by reflection with a null receiver. If the
        // field is renamed, getDeclaredField throws NoSuchFieldException.
        Field field = XYWordUtilities.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(null);
    }
}

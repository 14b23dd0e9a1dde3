package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Issue 11: the course screen on a tablet (courseTabletFragment, the first tab when the smallest
 * width is 600 dp or more), its lesson-list dialog in portrait, reading, and recording my voice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Issue11TabletCourseTest.LANDSCAPE)
public class Issue11TabletCourseTest {
    static final String LANDSCAPE = "sw800dp-w1280dp-h800dp-land";
    static final String PORTRAIT = "sw800dp-w800dp-h1280dp-port";

    private MainActivity activity;
    private courseTabletFragment course;

    @Before
    public void setUp() {
        // A device's decoder would know the written sound files; each plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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
        assertTrue(index.getWidth() > 0 && words.getWidth() > 0 && page.getWidth() > 0);
        assertTrue(index.getRight() <= words.getLeft() && words.getRight() <= page.getLeft());

        assertEquals(4, lessonList().getAdapter().getCount());
        assertLessonMarked(0);
        assertLessonShown("1. Lesson 1  Food", 7, "apple", "water");
        AppTestSupport.screenshot(activity, new File("target/issue11-landscape.png"));
    }

    @Test
    public void choosingALessonFillsTheWordListAndThePage() {
        start();
        tapRow(lessonList(), 1);
        assertLessonShown("2. Lesson 2  Animals", 8, "bird", "swim");
        assertLessonMarked(1);
        assertEquals(0, XYWordUtilities.m_iCurSelectedSection);
        assertEquals(1, XYWordUtilities.m_iCurSelectedRow);

        // Choosing a word scrolls the page to it.
        tapRow(wordList(), 1);
        assertEquals(scrolledTo("table9"), lastPageUrl());
    }

    @Test
    @Config(qualifiers = PORTRAIT)
    public void portraitLessonButtonOpensTheLessonListAndTheChosenLessonComesBack() throws Exception {
        start();
        assertEquals(View.GONE, view(R.id.panelMainCourseList).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnLessonList).getVisibility());
        AppTestSupport.screenshot(activity, new File("target/issue11-portrait.png"));

        click(R.id.btnLessonList);
        LessonListDialogFragment lessons = find(LessonListDialogFragment.class);
        assertNotNull(lessons);
        ListView list = ((StickyListHeadersListView) lessons.getView().findViewById(R.id.LessonList)).getWrappedList();
        assertEquals(4, list.getAdapter().getCount());
        play(1100); // the list marks the current lesson after a second
        assertEquals(R.drawable.progress_status_progress_cover_selected, shadowOf(list.getAdapter()
                .getView(0, null, list).findViewById(R.id.progress_cover).getBackground()).getCreatedFromResId());
        shot(lessons.getDialog(), "issue11-lesson-list-dialog.png");

        tapRow(list, 2);
        assertNull(find(LessonListDialogFragment.class));
        assertLessonShown("3. Lesson 3  Travel", 8, "car", "near");
    }

    @Test
    public void readReadAllAndLoopPlayThroughTheUtilitiesPlayer() {
        start();
        // Read: the first word's sound, after half a second.
        click(R.id.btnRead);
        assertBackground(R.drawable.toolbar_stop, R.id.btnRead);
        play(600);
        assertTrue(XYWordUtilities.IsPlayingAudio());
        play(1000);
        assertFalse(XYWordUtilities.IsPlayingAudio());
        assertBackground(R.drawable.toolbar_read_selector, R.id.btnRead);

        // Read all from the chosen word goes on to the next word; Read stops it.
        tapRow(wordList(), 1); // banana
        click(R.id.btnReadAll);
        assertEquals(scrolledTo("table2"), lastPageUrl());
        play(600);
        assertTrue(XYWordUtilities.IsPlayingAudio());
        playUntil(() -> lastPageUrl().equals(scrolledTo("table3")));
        click(R.id.btnRead);
        assertFalse(XYWordUtilities.IsPlayingAudio());
        assertBackground(R.drawable.toolbar_read_selector, R.id.btnRead);

        // With loop on, reading the last word goes round to the first one in this lesson.
        click(R.id.btnPlayLoop);
        assertBackground(R.drawable.ipad_loop_status, R.id.btnPlayLoop);
        tapRow(wordList(), 6); // water
        click(R.id.btnReadAll);
        playUntil(() -> lastPageUrl().equals(scrolledTo("table1")));
        assertEquals("1. Lesson 1  Food", text(R.id.labelTitle));
        assertBackground(R.drawable.toolbar_stop, R.id.btnRead); // still reading
        click(R.id.btnRead);
    }

    @Test
    public void withBackgroundPlayReadAllAndLoopGoThroughThePlayMusicService() {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("BackgroundPlay", true).commit();
        start();
        assertTrue(XYWordUtilities.m_bBackgroundPlay);
        assertNotNull(XYWordUtilities.playMusicService);

        tapRow(wordList(), 6); // water, the last word
        click(R.id.btnReadAll);
        assertTrue(XYWordUtilities.playMusicService.isPlaying());
        play(600);
        assertFalse(XYWordUtilities.IsPlayingAudio()); // not the screen's own player
        // The service reports the end of the lesson; the screen goes on to the next lesson.
        playUntil(() -> "2. Lesson 2  Animals".equals(text(R.id.labelTitle)));
        play(2000);
        assertTrue(XYWordUtilities.playMusicService.isPlaying());
        click(R.id.btnRead); // stops
        assertFalse(XYWordUtilities.playMusicService.isPlaying());

        // Loop on: at the lesson's end the service starts the lesson again.
        click(R.id.btnPlayLoop);
        tapRow(wordList(), 7); // swim, the last word
        click(R.id.btnReadAll);
        playUntil(() -> lastPageUrl().equals(scrolledTo("table8")));
        assertEquals("2. Lesson 2  Animals", text(R.id.labelTitle));
        assertTrue(XYWordUtilities.playMusicService.isPlaying());
        click(R.id.btnRead);
    }

    @Test
    public void theBookmarkStarOnThePageAddsAndRemovesTheWord() {
        start();
        UserDataAccess user = new UserDataAccess(activity);
        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        String star = link("bookmark:");
        assertEquals("bookmark:0", star);
        follow(star);
        assertEquals(1, user.ifItemInBookmark(table, "apple", 1));
        follow(star);
        assertEquals(0, user.ifItemInBookmark(table, "apple", 1));
    }

    @Test
    public void myNoteOnThePageNeedsTheFullVersionAndIsThenSavedAndShown() {
        start();
        String note = link("mynote:");
        follow(note);
        assertEquals(activity.getString(R.string.MyNoteForProVersionKey), ShadowToast.getTextOfLatestToast());
        assertNull(find(EditMyNodeDialogFragment.class));

        IabHelper.setAnswerPaidForTest(true);
        activity.passData("test", "", "BUY_PRO_VERSION", "1", null);
        assertTrue(XYWordUtilities.m_bIsFullVersion);
        follow(note);
        EditMyNodeDialogFragment edit = find(EditMyNodeDialogFragment.class);
        assertNotNull(edit);
        ((EditText) edit.getView().findViewById(R.id.textWord)).setText("Red or green.");
        edit.getView().findViewById(R.id.btnDone).performClick();
        AppTestSupport.idle();
        assertTrue(pageHtml().contains("Red or green."));
    }

    @Test
    public void memorizeOpensTheMemorizePracticeOnThisLesson() throws Exception {
        DialogFragment practice = startPracticeOnLesson2(R.id.btnMemorize, MemorizedTestFragment.class);
        shot(practice.getDialog(), "issue11-memorize.png");
    }

    @Test
    public void unitTestOpensTheUnitTestOnThisLesson() {
        startPracticeOnLesson2(R.id.btnTest, UnitTestFragment.class);
    }

    @Test
    public void statisticsShowTheCourseCounts() {
        start();
        markKnown(101, "1;2", 2, 7);
        click(R.id.btnStatistics);
        UnitStatisticsDialogFragment statistics = find(UnitStatisticsDialogFragment.class);
        assertNotNull(statistics);
        WebView page = (WebView) statistics.getView().findViewById(R.id.LessonDetail);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("30"));
        assertTrue(html, html.contains("28"));
    }

    @Test
    public void resetAllClearsTheMemorizedWordsOfEveryLesson() {
        start();
        markKnown(101, "1;2", 2, 7);
        markKnown(102, "8", 1, 8);
        click(R.id.btnResetAll);
        clickPositive();
        assertEquals("0/7, 0.0%", rowText(lessonList(), 0, R.id.list_item_entry_summary));
        assertEquals("0/8, 0.0%", rowText(lessonList(), 1, R.id.list_item_entry_summary));
        List<Integer> known = new ArrayList<>();
        new UserDataAccess(activity).readWordsFromMemorizeTable(101, 1, known);
        assertTrue(known.isEmpty());
    }

    @Test
    @Config(qualifiers = PORTRAIT)
    public void inPortraitTheLessonListOffersStatisticsAndResetAll() {
        start();
        markKnown(101, "1;2", 2, 7);
        click(R.id.btnLessonList);
        LessonListDialogFragment lessons = find(LessonListDialogFragment.class);
        View root = lessons.getView();
        ListView list = ((StickyListHeadersListView) root.findViewById(R.id.LessonList)).getWrappedList();
        assertEquals("2/7, 28.6%", rowText(list, 0, R.id.list_item_entry_summary));

        root.findViewById(R.id.btnStatistics).performClick();
        AppTestSupport.idle();
        UnitStatisticsDialogFragment statistics = find(UnitStatisticsDialogFragment.class);
        assertNotNull(statistics);
        String html = shadowOf((WebView) statistics.getView().findViewById(R.id.LessonDetail)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("28"));

        root.findViewById(R.id.btnResetAll).performClick();
        AppTestSupport.idle();
        clickPositive();
        list = ((StickyListHeadersListView) root.findViewById(R.id.LessonList)).getWrappedList();
        assertEquals("0/7, 0.0%", rowText(list, 0, R.id.list_item_entry_summary));
    }

    @Test
    public void settingsButtonOpensTheTabletSettings() {
        start();
        click(R.id.btnSetting);
        assertNotNull(find(SettingFragmentTablet.class));
    }

    @Test
    public void aLockedLessonAsksToBuyAndOpensOnceBought() {
        start();
        tapRow(lessonList(), 3); // lesson 4, id 104
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.IfPurchaseNowKey), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertEquals("1. Lesson 1  Food", text(R.id.labelTitle));

        IabHelper.setAnswerPaidForTest(true);
        tapRow(lessonList(), 3);
        clickPositive(); // buy now
        assertTrue(XYWordUtilities.m_bIsFullVersion);
        tapRow(lessonList(), 3);
        assertLessonShown("4. Lesson 4  Weather", 7, "rain", "cloud");
    }

    @Test
    public void recordAsksForTheMicrophoneThenRecordsMyVoiceAndPlaysItBack() throws Exception {
        start();
        click(R.id.btnPlay); // nothing recorded yet
        assertEquals(activity.getString(R.string.NoRecordedFileKey), ShadowToast.getTextOfLatestToast());

        // No permission yet: the app explains, then asks the system with request code 222.
        click(R.id.btnRecord);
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
        String recording = XYWordUtilities.FILE_PATH + "recorded_word_file.caf";
        assertEquals(recording, shadowRecorder.getOutputPath());
        assertBackground(R.drawable.toolbar_stop_record, R.id.btnRecord);
        play(2000);
        assertEquals(activity.getString(R.string.RecordingKey) + " 0:02", text(R.id.labelRecordTime));

        click(R.id.btnRecord); // stop
        assertFalse(XYWordUtilities.isRecording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertBackground(R.drawable.toolbar_record_selector, R.id.btnRecord);
        // What the device's recorder would have written there.
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        }

        click(R.id.btnPlay);
        assertTrue(XYWordUtilities.IsPlayingAudio());
        assertBackground(R.drawable.toolbar_stop_play, R.id.btnPlay);
        play(1100);
        assertFalse(XYWordUtilities.IsPlayingAudio());
        assertBackground(R.drawable.toolbar_play_selector, R.id.btnPlay);
    }

    // ---- the user's steps -------------------------------------------------------------------

    /** Starts the app on a tablet as a returning user (the first-use screen was seen before). */
    private void start() {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("AlreadyShowFirstUseScreen", true).commit();
        activity = AppTestSupport.start();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(shown instanceof courseTabletFragment);
        course = (courseTabletFragment) shown;
        play(1100); // the index marks the current lesson after a second
    }

    private ListView lessonList() {
        return ((StickyListHeadersListView) view(R.id.WordList)).getWrappedList();
    }

    private ListView wordList() {
        return view(R.id.SubWordList);
    }

    private void tapRow(ListView list, int row) {
        View rowView = list.getAdapter().getView(row, null, list);
        list.performItemClick(rowView, row, list.getAdapter().getItemId(row));
        AppTestSupport.idle();
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private void assertLessonShown(String title, int count, String first, String last) {
        assertEquals(title, text(R.id.labelTitle));
        ListView words = wordList();
        assertEquals(count, words.getAdapter().getCount());
        assertEquals(first, rowText(words, 0, R.id.list_item_entry_title));
        assertEquals(last, rowText(words, count - 1, R.id.list_item_entry_title));
        assertTrue(pageHtml().contains(">" + first + "<"));
        assertTrue(pageHtml().contains(">" + last + "<"));
    }

    /** Chooses lesson 2, presses the practice button and starts the practice it opens. */
    private DialogFragment startPracticeOnLesson2(int button, Class<? extends DialogFragment> type) {
        start();
        tapRow(lessonList(), 1);
        click(button);
        DialogFragment practice = find(type);
        assertNotNull(practice);
        assertEquals(102, practice.getArguments().getInt("iSubGroup"));
        View root = practice.getView();
        assertTrue(((TextView) root.findViewById(R.id.labelTitle)).getText().toString().contains("Lesson 2 Animals"));
        root.findViewById(R.id.btnGo).performClick();
        play(100);
        assertEquals("1/8", ((TextView) root.findViewById(R.id.labelCurWordCount)).getText().toString());
        return practice;
    }

    /** The chosen lesson's row is drawn selected, the others not. */
    private void assertLessonMarked(int row) {
        ListView list = lessonList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cover = list.getAdapter().getView(i, null, list).findViewById(R.id.progress_cover);
            assertEquals(i == row ? R.drawable.progress_status_progress_cover_selected
                    : R.drawable.progress_status_progress_cover, shadowOf(cover.getBackground()).getCreatedFromResId());
        }
    }

    /** Marks words of a lesson known, as a memorize test records them. */
    private void markKnown(int iSubGroup, String sWordNumbers, int iKnow, int iTotal) {
        UserDataAccess userData = new UserDataAccess(activity);
        userData.updateKnowStatusOfMemorizeWord(iSubGroup, sWordNumbers, 1);
        userData.setSubGroupMemorizeStatus(iSubGroup, iKnow, iTotal - iKnow);
        XYWordUtilities.setMemorizeStatusToSubGroup(activity);
    }

    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    /** Follows a page link through the page's own WebViewClient. */
    private void follow(String url) {
        WebView web = view(R.id.LessonDetail);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        AppTestSupport.idle();
    }

    /** The first link of the given kind on the page as loaded. */
    private String link(String scheme) {
        Matcher m = Pattern.compile("href=[\"'](" + Pattern.quote(scheme) + "[^\"']*)[\"']").matcher(pageHtml());
        assertTrue("no " + scheme + " link on the page", m.find());
        return m.group(1);
    }

    private String pageHtml() {
        WebView web = view(R.id.LessonDetail);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private String lastPageUrl() {
        WebView web = view(R.id.LessonDetail);
        String url = shadowOf(web).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    private static String scrolledTo(String table) {
        return "javascript:scrollToTable(\"" + table + "\", \"" + table + "\", 0)";
    }

    private void play(long ms) {
        for (long i = 0; i < ms / 100; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void playUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        view(id).performClick();
        AppTestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void assertBackground(int drawableId, int viewId) {
        assertEquals(drawableId, shadowOf(view(viewId).getBackground()).getCreatedFromResId());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) course.getView().findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f))
                return (T) f;
        }
        return null;
    }

    /** The recorder XYWordUtilities.RecordMyVoice made. */
    private static MediaRecorder recorder() throws Exception {
        Field field = XYWordUtilities.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(null);
    }

    /** Draws a dialog's window into target/ to look at. */
    private static void shot(Dialog dialog, String name) throws IOException {
        View root = dialog.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

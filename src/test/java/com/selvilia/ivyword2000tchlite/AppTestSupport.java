/*
 * Robolectric helpers shared by the screen tests. start clears the XYWordUtilities statics that
 * outlive an activity, lets a test set product flags, and calls launch. launch binds a real
 * PlayMusicService and builds MainActivity through setup. Every action helper idles the main
 * looper afterward, so posted work, fragment transactions and dialogs are finished before the next
 * check. The other methods read views, list rows, WebView pages and dialogs, and draw windows into
 * PNG files.
 */
package com.selvilia.ivyword2000tchlite;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.ivyword2000tchlite.util.IabHelper;
import com.selvilia.xyword2000library.PlayMusicService;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.XYWordUtilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app as a device would, after clearing the static state an earlier test left, and
 * holds the steps and checks the screen tests share.
 */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * These fields are static and keep their values from the previous test. Emptying
     * m_arrayMainGroup makes prepareData load the course again, and IabHelper is set back with
     * setAnswerPaidForTest(false).
     */
    static void resetStatics() {
        XYWordUtilities.m_arrayMainGroup.clear();
        XYWordUtilities.m_arrayWordCountWithPOS.clear();
        XYWordUtilities.m_bIsFullVersion = false;
        XYWordUtilities.m_iAddValueVersion = 0;
        XYWordUtilities.m_bSingleSectionLessonIndexTable = false;
        XYWordUtilities.m_bSupportSentenceTest = false;
        XYWordUtilities.m_iLessonIndexStyle = 0;
        XYWordUtilities.m_iCurSelectedSection = 0;
        XYWordUtilities.m_iCurSelectedRow = 0;
        XYWordUtilities.sPreSearchWord = "";
        XYWordUtilities.sPreSearchPrefix = "";
        XYWordUtilities.bInvokedByOtherApp = false;
        XYWordUtilities.playMusicService = null;
        IabHelper.setAnswerPaidForTest(false);
    }

    /**
     * The plain start, with no product settings.
     */
    static MainActivity start() {
        return start(null);
    }

    /** productSettings, when given, sets product settings after the reset and before the app starts. */
    static MainActivity start(Runnable productSettings) {
        // The reset runs first, so the product settings survive into the start. For example,
        // setting m_bSupportSentenceTest to true there makes addTabs pick CombinedTestFragment.
        resetStatics();
        if (productSettings != null)
            productSettings.run();
        return launch(null);
    }

    /**
     * Starts the app, with the launch intent when one is given, without clearing static state first
     * (so settings made before apply at start).
     */
    static MainActivity launch(Intent launch) {
        // As a device would, the system creates the service that the activity binds.
        PlayMusicService service = Robolectric.buildService(PlayMusicService.class).create().get();
        // Binding this component name to the service's sBinder means the activity's bindService in
        // onCreate receives this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayMusicService.class), service.sBinder);
        // setup drives the activity through create, start, resume and becoming visible; the idle
        // afterward runs what those steps posted.
        MainActivity activity = (launch == null ? Robolectric.buildActivity(MainActivity.class)
                : Robolectric.buildActivity(MainActivity.class, launch)).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs the tasks due now on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper, running what falls due. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the time pass in steps of 100 ms, as playing sound does. */
    static void play(long ms) {
        // Moves the clock in 100 ms steps, so timers that play sound fire in order. The count uses
        // integer division: 250 ms gives two steps, and the leftover 50 ms is dropped.
        for (long i = 0; i < ms / 100; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A device's decoder would know the sound files the app writes; each plays for one second. */
    static void decodeSoundsAsOneSecond() {
        // Every data source reports a duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The fragment the tab host shows. */
    static Fragment shown(MainActivity activity) {
        // The fragment in the tab content container, the one the current tab shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The first fragment of the activity that is a type, or null. */
    static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        // Walks the fragments in the manager's order and returns the first match. Callers use the
        // null result to check that a dialog has closed.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        return null;
    }

    /** The dialog fragment shown with the tag "dialog", after idling; asserts there is one. */
    static DialogFragment dialog(MainActivity activity) {
        idle();
        // The tests rely on the screens showing their dialog fragments under the tag "dialog".
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        return dialog;
    }

    /** Taps the list's row as the user would, then idles. */
    static void tapRow(ListView list, int row) {
        // A fresh row view is built from the adapter, so rows that were never laid out can still
        // be tapped; the item id also comes from the adapter.
        View rowView = list.getAdapter().getView(row, null, list);
        list.performItemClick(rowView, row, list.getAdapter().getItemId(row));
        idle();
    }

    /** The text of the view with the id in the list's row. */
    static String rowText(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter rather than reading an on-screen child.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id under root. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view with the id under root, asserting it is enabled and visible, then idles. */
    static void click(View root, int id) {
        View v = root.findViewById(id);
        // The failure message names the resource entry, so the message shows which button was
        // disabled or hidden.
        assertTrue("not clickable: " + root.getResources().getResourceEntryName(id),
                v.isEnabled() && v.getVisibility() == View.VISIBLE);
        v.performClick();
        idle();
    }

    /** Clicks the view with the id in the fragment's view, then idles. */
    static void clickIn(Fragment fragment, int id) {
        // Unlike click, this makes no enabled or visibility check before clicking.
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    /** Answers OK on the latest dialog, an android.app.AlertDialog, then idles. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the OK button's handler and the dialog's dismissal run before the next
        // check.
        idle();
    }

    /** The message of the latest dialog. */
    static String latestDialogMessage() {
        // Reads the platform's android.R.id.message view, which the platform AlertDialog uses for
        // its message text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Asserts the view's background was made from the drawable. */
    static void assertBackground(int drawableId, View view) {
        // Compares the resource id the shadow drawable was created from, not the drawing itself.
        assertEquals(drawableId, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    /** Follows a page link through the page's own WebViewClient. */
    static void follow(WebView web, String url) {
        // A true return shows that the page's client took the link itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        idle();
    }

    /** The first link of the given kind on the page as loaded. */
    static String link(WebView web, String scheme) {
        // Pattern.quote makes the scheme literal, and the match stops at the first quote of either
        // kind. For the scheme "go:", a page containing href="go:edit" gives "go:edit".
        Matcher m = Pattern.compile("href=[\"'](" + Pattern.quote(scheme) + "[^\"']*)[\"']").matcher(pageHtml(web));
        assertTrue("no " + scheme + " link on the page", m.find());
        return m.group(1);
    }

    /** The HTML the page loaded last. */
    static String pageHtml(WebView web) {
        // The data of the last loadDataWithBaseURL call, which is how the screens put their HTML
        // into the page.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The URL (a script, mostly) the page loaded last, or "". */
    static String lastPageUrl(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // Turns a missing URL into the empty string, so callers can compare strings without a null
        // check.
        return url == null ? "" : url;
    }

    /** Marks words of a lesson known, as a memorize test records them. */
    static void markKnown(MainActivity activity, int iSubGroup, String sWordNumbers, int iKnow, int iTotal) {
        // Updates the memorize table first, then the lesson's counts, then reloads the static
        // lesson status. With iKnow 1 and iTotal 8, the lesson records 1 known and 7 not known.
        UserDataAccess userData = new UserDataAccess(activity);
        userData.updateKnowStatusOfMemorizeWord(iSubGroup, sWordNumbers, 1);
        userData.setSubGroupMemorizeStatus(iSubGroup, iKnow, iTotal - iKnow);
        XYWordUtilities.setMemorizeStatusToSubGroup(activity);
    }

    /** Draws the activity's window into a PNG (needs native graphics). */
    static void screenshot(MainActivity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the window at its current size with EXACTLY specs, so drawing sees
        // laid-out views.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        drawToPng(root, file);
    }

    /** Draws a dialog's window, as laid out, into a PNG. */
    static void screenshot(Dialog dialog, File file) throws IOException {
        drawToPng(dialog.getWindow().getDecorView(), file);
    }

    /** Draws a dialog's window into target/ to look at, laid out at its size (480x800 when it has none). */
    static void shot(Dialog dialog, String name) throws IOException {
        View root = dialog.getWindow().getDecorView();
        // An unlaid-out dialog window reports zero size, so 480 by 800 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        drawToPng(root, new File("target", name));
    }

    /** Draws the view, at its present size, into a PNG. */
    static void drawToPng(View root, File file) throws IOException {
        // ARGB_8888 keeps full colour; PNG is lossless, so the quality argument of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even when compress or the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

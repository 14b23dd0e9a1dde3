/*
 * Drives the phone's course tab under Robolectric. Each test starts MainActivity through
 * AppTestSupport, clicks rows, views or dialog buttons, and idles before it reads rows, labels,
 * dialogs or the static course cache in XYWordUtilities. Words are marked known before a lesson or
 * the statistics opens, so the counts read back include them.
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.xyword2000library.FirstUseScreenDialogFragment;
import com.selvilia.xyword2000library.UnitStatisticsDialogFragment;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.courseFragment;
import com.selvilia.xyword2000library.courseSubFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The course tab on a phone: the lesson index, a lesson, the purchase gate, first use, statistics, reset. */
@RunWith(RobolectricTestRunner.class)
public class CourseTabTest {

    /**
     * Returns the ListView wrapped inside the sticky-header index, because adapter counts and row
     * lookups are read from the wrapped list. It only works while the shown fragment's layout has
     * R.id.WordList.
     */
    private static ListView lessonList(MainActivity activity) {
        View list = AppTestSupport.shown(activity).getView().findViewById(R.id.WordList);
        return ((StickyListHeadersListView) list).getWrappedList();
    }

    private static void clickPositive() {
        // The latest dialog may be a support-library or a framework AlertDialog, and the two share
        // no AlertDialog type, so each gets its own cast. Any other kind of dialog makes the cast
        // throw and fails the test.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog)
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    @Test
    public void indexListsLessonsWithProgressInSectionsOrInOneList() {
        MainActivity activity = AppTestSupport.start();
        ListView list = lessonList(activity);
        // There are seven lesson rows in three groups. A summary reads known/total and then the
        // percent, so an untouched seven-word lesson shows 0/7, 0.0%.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("1. Lesson 1", AppTestSupport.rowText(list, 0, R.id.list_item_entry_title));
        assertEquals("Food", AppTestSupport.rowText(list, 0, R.id.list_item_entry_title_line2));
        assertEquals("0/7, 0.0%", AppTestSupport.rowText(list, 0, R.id.list_item_entry_summary));
        assertEquals(3, XYWordUtilities.m_arrayMainGroup.size());

        // The lambda sets the single-section flag before start, so the same seven lessons appear
        // in one list and row 2 is the third lesson.
        activity = AppTestSupport.start(() -> XYWordUtilities.m_bSingleSectionLessonIndexTable = true);
        list = lessonList(activity);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("3. Lesson 3", AppTestSupport.rowText(list, 2, R.id.list_item_entry_title));
    }

    @Test
    public void lessonShowsItsWordsAndCountsAndBackReturnsToTheIndex() {
        MainActivity activity = AppTestSupport.start();
        // Marks words 1 and 2 of lesson 101 known. Two of seven is 28.57%, shown as 28.6% in the
        // lesson label and in the index row after Back.
        AppTestSupport.markKnown(activity, 101, "1;2", 2, 7);
        AppTestSupport.tapRow(lessonList(activity), 0);

        courseSubFragment lesson = (courseSubFragment) AppTestSupport.shown(activity);
        View view = lesson.getView();
        assertEquals(7, ((ListView) view.findViewById(R.id.WordList)).getAdapter().getCount());
        assertEquals("Memorized: 2, not memorized: 5 (28.6%)", ((TextView) view.findViewById(R.id.labelMemorizeStatus)).getText().toString());

        view.findViewById(R.id.btnBack).performClick();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.shown(activity) instanceof courseFragment);
        assertEquals("2/7, 28.6%", AppTestSupport.rowText(lessonList(activity), 0, R.id.list_item_entry_summary));
    }

    @Test
    public void lockedLessonAsksToBuyAndStaysLocked() {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.tapRow(lessonList(activity), 3);
        assertEquals(activity.getString(R.string.IfPurchaseNowKey), AppTestSupport.latestDialogMessage());
        clickPositive();
        // Billing is unavailable here, so confirming the purchase ends in a message. The
        // full-version flag stays false, and a second tap on row 3 still leaves the index shown.
        assertEquals("In-app billing is not available, nothing was bought.", AppTestSupport.latestDialogMessage());
        assertFalse(XYWordUtilities.m_bIsFullVersion);
        assertTrue(AppTestSupport.shown(activity) instanceof courseFragment);
        AppTestSupport.tapRow(lessonList(activity), 3);
        assertTrue(AppTestSupport.shown(activity) instanceof courseFragment);
    }

    @Test
    public void firstUseScreenPagesThroughAndShowsOnce() {
        MainActivity activity = AppTestSupport.start();
        // The first-use screen is found by the fragment tag "dialog", which proves it was shown on
        // the first start.
        FirstUseScreenDialogFragment firstUse =
                (FirstUseScreenDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(firstUse);
        View view = firstUse.getView();
        TextView number = (TextView) view.findViewById(R.id.labelScreenNumber);
        String firstNumber = number.getText().toString();
        // Next is pressed until it hides, which marks the last page. There the page number must
        // differ from the first page and Start must be visible.
        while (view.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE)
            view.findViewById(R.id.btnNext).performClick();
        assertFalse(firstNumber.equals(number.getText().toString()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnStart).getVisibility());

        // The test expects a second start not to show the screen again, so the seen state outlives
        // the first activity.
        activity = AppTestSupport.start();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void statisticsShowTheCourseCounts() {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.markKnown(activity, 101, "1;2", 2, 7);
        AppTestSupport.shown(activity).getView().findViewById(R.id.btnStatistics).performClick();
        AppTestSupport.idle();
        UnitStatisticsDialogFragment statistics = null;
        // The statistics dialog is found by type among the manager's fragments. If none is there,
        // statistics stays null and the next line fails the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof UnitStatisticsDialogFragment)
                statistics = (UnitStatisticsDialogFragment) f;
        WebView page = (WebView) statistics.getView().findViewById(R.id.LessonDetail);
        // The page content is read from the HTML last passed to loadDataWithBaseURL, which the
        // Robolectric shadow records.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("51"));
        assertTrue(html, html.contains("49"));
    }

    @Test
    public void resetOneLessonThenAllClearTheMemorizedCounts() {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.markKnown(activity, 101, "1;2", 2, 7);
        AppTestSupport.tapRow(lessonList(activity), 0);
        View view = AppTestSupport.shown(activity).getView();
        view.findViewById(R.id.btnReset).performClick();
        clickPositive();
        assertEquals("Memorized: 0, not memorized: 7 (0.0%)", ((TextView) view.findViewById(R.id.labelMemorizeStatus)).getText().toString());

        activity.onBackPressed();
        AppTestSupport.idle();
        AppTestSupport.markKnown(activity, 102, "8", 1, 8);
        // Reset on the index clears every lesson. Lesson 102 was marked with one word known after
        // going back, and it must now read 0/8 both in its row and in the cached count of the
        // first group's second lesson.
        AppTestSupport.shown(activity).getView().findViewById(R.id.btnReset).performClick();
        clickPositive();
        assertEquals("0/8, 0.0%", AppTestSupport.rowText(lessonList(activity), 1, R.id.list_item_entry_summary));
        assertEquals(0, XYWordUtilities.m_arrayMainGroup.get(0).arraySubGroup.get(1).get_iKnowCount());
    }
}

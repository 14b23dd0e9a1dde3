/*
 * Drives the settings tab of a started MainActivity through the shared tab host in
 * XYWordUtilities. The tests check saved preferences against their static mirrors in
 * XYWordUtilities, clearing of extracted images, and weekly study reminders written to an
 * in-memory calendar provider. They also cover the purchase and restore buttons, whose answer
 * comes from IabHelper.setAnswerPaidForTest, and user-data backup and restore. openSettings always
 * first shows the tab to come back from, because Done, Cancel and Back return to it. Screens are
 * drawn to PNG files under target.
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selvilia.ivyword2000tchlite.util.IabHelper;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.xyword2000library.DateTimePickerDialog;
import com.selvilia.xyword2000library.SetReminderView;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.UserDataManageDialog;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.courseSubFragment;
import com.selvilia.xyword2000library.data.ReminderSettingData;
import com.selvilia.xyword2000library.list.EntryItem;
import com.selvilia.xyword2000library.settingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/** The settings tab on a phone, reminders, purchase buttons and user data management. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Tab index of the settings screen in the tab host; tabs 0, 3 and 4 are the other tabs the
     * tests come from.
     */
    private static final int kSettingTab = 5;

    /** Shows the tab iFromTab, then the settings tab, and waits for its delayed selections. */
    private static settingFragment openSettings(MainActivity activity, int iFromTab) {
        // Showing the source tab first makes it the tab that Done, Cancel and Back return to.
        XYWordUtilities.mTabHost.setCurrentTab(iFromTab);
        AppTestSupport.idle();
        XYWordUtilities.mTabHost.setCurrentTab(kSettingTab);
        AppTestSupport.idle();
        // The screen checks its stored choices after 300 ms and takes user changes after 600 ms.
        AppTestSupport.idleFor(700);
        // The settings fragment is the one shown after the tab change.
        return (settingFragment) AppTestSupport.shown(activity);
    }

    @Test
    public void eachSettingIsSavedMirroredAndShownAgain() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // Tab 4 is the tab the later Done and Cancel checks expect to return to.
        settingFragment settings = openSettings(activity, 4);
        View v = settings.getView();
        AppTestSupport.screenshot(activity, new File("target/settings-tab.png"));

        AppTestSupport.clickIn(settings, R.id.btn085);
        AppTestSupport.clickIn(settings, R.id.btnShort);
        AppTestSupport.clickIn(settings, R.id.fontBigger);
        AppTestSupport.clickIn(settings, R.id.switchAutoPlayNext);
        AppTestSupport.clickIn(settings, R.id.switchAutoRecyclePlay);
        AppTestSupport.clickIn(settings, R.id.switchBackgroundPlay);
        ((Spinner) v.findViewById(R.id.spinnerSingleWordSentReadingTimes)).setSelection(1);
        ((Spinner) v.findViewById(R.id.spinnerWordSentReadingTimes)).setSelection(2);
        ((Spinner) v.findViewById(R.id.spinnerUnitReadingTimes)).setSelection(3);
        ((Spinner) v.findViewById(R.id.spinnerReadAllTimeDelay)).setSelection(2);
        AppTestSupport.idle();

        SharedPreferences prefs = activity.getSharedPreferences("AppPrefsFile", 0);
        // The play-speed choice btn085 is stored as 2; the default -1 makes a missing key fail the
        // check.
        assertEquals(2, prefs.getInt("PlaySoundSpeed", -1));
        assertEquals(2, XYWordUtilities.m_iReadSpeed);
        assertEquals(1, prefs.getInt("AnswerFlashTime", -1));
        assertEquals(1, XYWordUtilities.m_iAnswerFlashTime);
        assertEquals(1, prefs.getInt("FontSize", -1));
        assertEquals(1, XYWordUtilities.m_iFontSize);
        assertFalse(prefs.getBoolean("AutoPlayNext", true));
        assertFalse(XYWordUtilities.m_bAutoPlayNext);
        assertTrue(prefs.getBoolean("AutoRecyclePlay", false));
        assertTrue(XYWordUtilities.m_bAutoRecyclePlay);
        assertTrue(prefs.getBoolean("BackgroundPlay", false));
        assertTrue(XYWordUtilities.m_bBackgroundPlay);
        // The three reading-times spinners store their position plus one: positions 1, 2 and 3
        // become 2, 3 and 4.
        assertEquals(2, prefs.getInt("SingleWordSentReadingTimes", -1));
        assertEquals(2, XYWordUtilities.m_iSingleWordSentReadingTimes);
        assertEquals(3, prefs.getInt("WordSentReadingTimes", -1));
        assertEquals(3, XYWordUtilities.m_iWordSentReadingTimes);
        assertEquals(4, prefs.getInt("UnitReadingTimes", -1));
        assertEquals(4, XYWordUtilities.m_iUnitReadingTimes);
        // The delay spinner at position 2 is stored as 2000, a long, under ReadAllTimeDelay.
        assertEquals(2000L, prefs.getLong("ReadAllTimeDelay", -1));
        assertEquals(2000L, XYWordUtilities.m_readAllTimeDelay);

        // Done returns to the tab used before settings; reopened, the screen shows the choices.
        AppTestSupport.clickIn(settings, R.id.btnDone);
        assertEquals(4, XYWordUtilities.mTabHost.getCurrentTab());
        // Reopening reads the stored values back into the controls, which shows they were kept and
        // not only held in memory.
        settings = openSettings(activity, 4);
        v = settings.getView();
        assertEquals(R.id.btn085, ((RadioGroup) v.findViewById(R.id.segmentPlaySpeed)).getCheckedRadioButtonId());
        assertEquals(R.id.btnShort, ((RadioGroup) v.findViewById(R.id.segmentAnswerFlashTime)).getCheckedRadioButtonId());
        assertEquals(R.id.fontBigger, ((RadioGroup) v.findViewById(R.id.segmentFontSize)).getCheckedRadioButtonId());
        assertFalse(((Checkable) v.findViewById(R.id.switchAutoPlayNext)).isChecked());
        assertTrue(((Checkable) v.findViewById(R.id.switchAutoRecyclePlay)).isChecked());
        assertTrue(((Checkable) v.findViewById(R.id.switchBackgroundPlay)).isChecked());
        assertEquals(1, ((Spinner) v.findViewById(R.id.spinnerSingleWordSentReadingTimes)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) v.findViewById(R.id.spinnerWordSentReadingTimes)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) v.findViewById(R.id.spinnerUnitReadingTimes)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) v.findViewById(R.id.spinnerReadAllTimeDelay)).getSelectedItemPosition());

        // Cancel and Back leave the same way.
        AppTestSupport.clickIn(settings, R.id.btnCancel);
        assertEquals(4, XYWordUtilities.mTabHost.getCurrentTab());
        // Comes from tab 3 this time, so the Back check proves the return follows the source tab.
        settings = openSettings(activity, 3);
        // Both key down and key up are sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
        assertEquals(3, XYWordUtilities.mTabHost.getCurrentTab());
        // Back only changes tabs here; it does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void clearTemporaryFilesEmptiesTheImagesFolder() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // The images folder inside the app's external data folder, where word pages put extracted
        // pictures.
        File images = new File(FileLib.getExternalDataFileDir(activity), "images");
        // Pictures the word pages extracted earlier.
        assertTrue(new File(images, "TempImage1.jpg").createNewFile());
        assertTrue(new File(images, "9.jpg").createNewFile());
        settingFragment settings = openSettings(activity, 0);

        AppTestSupport.clickIn(settings, R.id.btnClearTemporaryFile);

        // listFiles returns null for a missing folder, so this line also requires the folder to
        // remain after clearing.
        assertEquals(0, images.listFiles().length);
        assertEquals(activity.getString(R.string.ClearTemporaryFileDoneKey), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderIsAddedToCalendarListedAndDeleted() throws Exception {
        // The in-memory provider is registered under the calendar authority before the activity
        // starts, so the reminder code writes into it.
        CalendarProvider calendar = Robolectric.buildContentProvider(CalendarProvider.class)
                .create(CalendarContract.AUTHORITY).get();
        // Granting both calendar permissions skips the explanation dialog seen in the test without
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity activity = AppTestSupport.start();
        settingFragment settings = openSettings(activity, 0);

        AppTestSupport.clickIn(settings, R.id.btnSetReminder);
        SetReminderView reminders = AppTestSupport.find(activity, SetReminderView.class);
        ListView list = (ListView) reminders.getView().findViewById(R.id.mylist);
        assertEquals(View.VISIBLE, reminders.getView().findViewById(R.id.labelEmptyContent).getVisibility());
        AppTestSupport.clickIn(reminders, R.id.btnAdd);
        DateTimePickerDialog picker = AppTestSupport.find(activity, DateTimePickerDialog.class);
        AppTestSupport.screenshot(picker.getDialog(), new File("target/settings-day-time-picker.png"));
        ((Spinner) picker.getView().findViewById(R.id.spinSelectedDay)).setSelection(1);  // Monday
        TimePicker time = (TimePicker) picker.getView().findViewById(R.id.tpSelectedTime);
        // Monday at 7:30 is chosen, so every event checked below must start on a Monday at 7:30.
        time.setHour(7);
        time.setMinute(30);
        AppTestSupport.clickIn(picker, R.id.btnDateTimeOK);

        // One weekly event per week, as many as the app keeps ahead, each with an alarm.
        assertEquals(XYWordUtilities.iMaxReminderCount, calendar.events.size());
        assertEquals(XYWordUtilities.iMaxReminderCount, calendar.reminders.size());
        for (ContentValues event : calendar.events.values()) {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(event.getAsLong(CalendarContract.Events.DTSTART));
            assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
            assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, start.get(Calendar.MINUTE));
            assertEquals(activity.getString(R.string.RemindToStudyKey), event.getAsString(CalendarContract.Events.DESCRIPTION));
        }
        assertEquals(1, list.getAdapter().getCount());
        // A fresh row view is built from the adapter, so its delete button is the one clicked
        // below.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Every Monday at 7:30", ((TextView) row.findViewById(R.id.itemName)).getText().toString());
        assertEquals(View.GONE, reminders.getView().findViewById(R.id.labelEmptyContent).getVisibility());
        AppTestSupport.screenshot(reminders.getDialog(), new File("target/settings-reminders.png"));

        row.findViewById(R.id.itemBtnDelete).performClick();
        AppTestSupport.idle();

        // Deleting the single listed reminder removes all of its calendar events.
        assertTrue(calendar.events.isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        List<ReminderSettingData> stored = new ArrayList<>();
        new UserDataAccess(activity).getReminderSettings(stored);
        // The reminder setting is also removed from the user database.
        assertTrue(stored.isEmpty());
    }

    @Test
    public void reminderWithoutCalendarPermissionAsksForItAndOpensNothing() throws Exception {
        MainActivity activity = AppTestSupport.start();
        settingFragment settings = openSettings(activity, 0);

        AppTestSupport.clickIn(settings, R.id.btnSetReminder);
        // Without calendar permission, the app first shows an explanation dialog instead of the
        // reminder list.
        android.app.AlertDialog explain = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        AppTestSupport.screenshot(explain, new File("target/settings-calendar-permission.png"));
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();

        // Confirming the explanation requests permission with request code 444, and no reminder
        // screen is opened.
        assertEquals(444, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(AppTestSupport.find(activity, SetReminderView.class));
    }

    @Test
    public void purchaseAndRestoreAnswerUnpaidAndUnlockNothing() throws Exception {
        MainActivity activity = AppTestSupport.start();
        settingFragment settings = openSettings(activity, 0);
        screenshotBottom(activity, settings, "target/settings-settings-bottom.png");

        AppTestSupport.clickIn(settings, R.id.btnPurchase);
        // With billing answering unpaid, purchase shows this message and changes no state.
        assertEquals("In-app billing is not available, nothing was bought.", AppTestSupport.latestDialogMessage());
        AppTestSupport.clickIn(settings, R.id.btnRestorePurchase);
        assertEquals("No purchase to restore was found.", AppTestSupport.latestDialogMessage());

        assertFalse(XYWordUtilities.m_bIsFullVersion);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.layoutPurchase).getVisibility());
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.layoutRestorePurchase).getVisibility());
        // The paid lesson still asks to buy instead of opening.
        clickLesson(activity, MainActivity.kFirstPaidSubgroupID);
        assertEquals(activity.getString(R.string.IfPurchaseNowKey), AppTestSupport.latestDialogMessage());
        // The shown fragment stays something other than a lesson screen, since the purchase prompt
        // replaces opening the lesson.
        assertFalse(AppTestSupport.shown(activity) instanceof courseSubFragment);
    }

    @Test
    public void paidPurchaseHidesBuyRowsAndOpensPaidLesson() {
        MainActivity activity = AppTestSupport.start();
        // Buying with billing set to answer paid turns on the full version at once.
        settingFragment settings = buyFullVersion(activity);

        assertTrue(XYWordUtilities.m_bIsFullVersion);
        assertEquals(View.GONE, settings.getView().findViewById(R.id.layoutPurchase).getVisibility());
        assertEquals(View.GONE, settings.getView().findViewById(R.id.layoutRestorePurchase).getVisibility());
        // With the full version owned, the paid lesson opens as a courseSubFragment.
        clickLesson(activity, MainActivity.kFirstPaidSubgroupID);
        assertTrue(AppTestSupport.shown(activity) instanceof courseSubFragment);
    }

    @Test
    public void addValueButtonsAnswerUnpaidAndUnlockNothing() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // The full version must be owned first, or the add-value rows are not shown.
        buyFullVersion(activity);
        // Switched to unpaid after buying, so only the add-value purchase is refused.
        IabHelper.setAnswerPaidForTest(false);
        settingFragment settings = openSettings(activity, 0);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.layoutPurchaseAddValue).getVisibility());
        screenshotBottom(activity, settings, "target/settings-settings-full-version.png");

        AppTestSupport.clickIn(settings, R.id.btnPurchaseAddValue);
        assertEquals("In-app billing is not available, nothing was bought.", AppTestSupport.latestDialogMessage());
        AppTestSupport.clickIn(settings, R.id.btnRestorePurchaseAddValue);
        assertEquals("No purchase to restore was found.", AppTestSupport.latestDialogMessage());

        // The add-value version stays 0, and both its rows stay visible.
        assertEquals(0, XYWordUtilities.m_iAddValueVersion);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.layoutPurchaseAddValue).getVisibility());
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.layoutRestorePurchaseAddValue).getVisibility());
    }

    @Test
    public void userDataIsBackedUpAndRestored() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // User-data management is offered only with the full version, so it is bought first.
        buyFullVersion(activity);
        settingFragment settings = openSettings(activity, 0);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.layoutUserDataManage).getVisibility());

        AppTestSupport.clickIn(settings, R.id.btnUserDataManage);
        UserDataManageDialog dialog = AppTestSupport.find(activity, UserDataManageDialog.class);
        AppTestSupport.screenshot(dialog.getDialog(), new File("target/settings-user-data.png"));
        AppTestSupport.clickIn(dialog, R.id.btnBackup);
        // The backup file is named userdata plus the extension held in m_sUserDataFileExt, in the
        // external data folder.
        File backup = new File(FileLib.getExternalDataFileDir(activity), "userdata." + XYWordUtilities.m_sUserDataFileExt);
        assertTrue(backup.exists());
        assertEquals(activity.getString(R.string.UserDataBackupDoneKey), ShadowToast.getTextOfLatestToast());

        // Later use changes the user data; restoring brings back the backed-up state.
        UserDataAccess userData = new UserDataAccess(activity);
        // A reminder added after the backup must be gone after restore, which shows restore
        // replaced the data instead of merging it.
        userData.InsertReminderSetting("2026/12/15 09:00:00", 0, 8, 0);
        AppTestSupport.clickIn(dialog, R.id.btnRestore);
        assertEquals(activity.getString(R.string.UserDataRestoreDoneKey), ShadowToast.getTextOfLatestToast());
        List<ReminderSettingData> stored = new ArrayList<>();
        userData.getReminderSettings(stored);
        assertTrue(stored.isEmpty());
    }

    /** Buys the full version from the settings tab with the billing stand-in answering paid. */
    private static settingFragment buyFullVersion(MainActivity activity) {
        // setAnswerPaidForTest is a static switch that stays in effect until changed, which is why
        // the add-value test resets it to false after buying.
        IabHelper.setAnswerPaidForTest(true);
        settingFragment settings = openSettings(activity, 0);
        AppTestSupport.clickIn(settings, R.id.btnPurchase);
        return settings;
    }

    /** Shows the course tab and taps the lesson with the given subgroup ID. */
    private static void clickLesson(MainActivity activity, int iSubgroupID) {
        // Tab 0 holds the course list, which the tab content frame shows once the loop idles.
        XYWordUtilities.mTabHost.setCurrentTab(0);
        AppTestSupport.idle();
        ExpandableStickyListHeadersListView lessons = (ExpandableStickyListHeadersListView) activity
                .getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView().findViewById(R.id.WordList);
        ListView list = lessons.getWrappedList();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only EntryItem rows are lessons; each maps through its section and item indexes to a
            // subgroup in m_arrayMainGroup, and header rows are skipped.
            if (item instanceof EntryItem && XYWordUtilities.m_arrayMainGroup.get(((EntryItem) item).section_index)
                    .arraySubGroup.get(((EntryItem) item).item_index).get_iID() == iSubgroupID) {
                AppTestSupport.tapRow(list, i);
                return;
            }
        }
        // Reaching here means no row matched the ID, so the test fails with that ID in the
        // message.
        throw new AssertionError("no lesson " + iSubgroupID);
    }

    private static void screenshotBottom(MainActivity activity, settingFragment settings, String sFile) throws Exception {
        // The second child of the background layout is taken as the settings scroll view.
        ScrollView scroll = (ScrollView) ((ViewGroup) settings.getView().findViewById(R.id.layoutBackground)).getChildAt(1);
        // Scrolling to the content's full height goes past the end; ScrollView clamps the offset,
        // so the bottom of the list is shown.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppTestSupport.screenshot(activity, new File(sFile));
    }

    /** The calendar provider a device has: calendars, events and their alarms, kept in memory. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Events and alarms are kept in TreeMaps keyed by id, in insertion order, and read
         * directly by the reminder test.
         */
        final Map<Long, ContentValues> events = new TreeMap<>();
        final Map<Long, ContentValues> reminders = new TreeMap<>();
        /**
         * One counter feeds ids for both maps, so an id is never used by both an event and an
         * alarm.
         */
        private long mNextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query answers with the columns the caller asked for, and only the calendars
            // path returns a row.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("calendars".equals(uri.getPathSegments().get(0))) {
                Map<String, Object> calendar = new TreeMap<>();
                calendar.put("_id", 1);
                calendar.put("calendar_displayName", "Phone");
                calendar.put("visible", 1);
                calendar.put("isPrimary", 1);
                calendar.put("account_name", "local");
                calendar.put("ownerAccount", "local");
                // Each requested column is looked up by name in the single calendar; columns not
                // set here come back null.
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    row[i] = calendar.get(projection[i]);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = mNextId++;
            ("events".equals(uri.getPathSegments().get(0)) ? events : reminders).put(id, values);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // The id is the last path segment of the URI, as returned from insert.
            long id = ContentUris.parseId(uri);
            // Only events can be deleted; any other id returns 0 rows deleted.
            if (events.remove(id) == null)
                return 0;
            // Alarms whose EVENT_ID matches the deleted event are removed along with it.
            reminders.values().removeIf(r -> r.getAsLong(CalendarContract.Reminders.EVENT_ID) == id);
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}

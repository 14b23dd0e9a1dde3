/*
 * Wraps a Context for bookmark sorting and calendar reminders. Each reminder event is inserted
 * through the Android calendar provider and also recorded through UserDataAccess with its reminder
 * id, its time as "yyyy/MM/dd HH:mm:ss" and the new event id. That record is how removeReminders
 * and supplementReminders later find the event. checkReminder drives the cycle for every stored
 * reminder setting: removeReminders drops events whose time has passed, then supplementReminders
 * adds events after the last remaining one until iDayCount exist.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.selvilia.xyword2000library.data.BookmarkItem;
import com.selvilia.xyword2000library.data.ReminderData;
import com.selvilia.xyword2000library.data.ReminderSettingData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

public class Lib {
    private Context	m_context = null;
    public Lib(Context current)
    {
        m_context = current;
    }

    /**
     * Sorts in place. Mode 1 orders by the sCreateTime string in descending order, so timestamps
     * in a sortable text form come newest first; any other mode orders by sWord ignoring case.
     */
    public void SetBookmarkOrderMode(ArrayList<BookmarkItem>  arr, int iOrderMode)
    {//iOrderMode 1:时间序， 2: 字符序

        if (arr.size()>0){
            if (iOrderMode == 1)
                Collections.sort(arr, new Comparator<BookmarkItem>() {
                    @Override
                    public int compare(final BookmarkItem object1, final BookmarkItem object2) {
                        return object1.sCreateTime.compareTo(object2.sCreateTime) > 0 ? -1 : (object1.sCreateTime.compareTo(object2.sCreateTime) == 0 ? 0 : 1) ;
                    }
                } );
            else
                Collections.sort(arr, new Comparator<BookmarkItem>() {
                    @Override
                    public int compare(final BookmarkItem object1, final BookmarkItem object2) {
                        return object1.sWord.compareToIgnoreCase(object2.sWord);
                    }
                } );
        }

    }
    /**
     * Returns the id of the last visible calendar whose isPrimary column reads "1", or 1 when no
     * row qualifies. Columns are read by position in the projection, so the projection order and
     * the column index constants must stay in step.
     */
    @SuppressLint("InlinedApi")
    public int getCalendarID()
    {
        int iCalID = 1;

        String projection[] = { "_id", "calendar_displayName", "visible", "isPrimary" , "account_name", "ownerAccount"};
        Uri calendars = Uri.parse("content://com.android.calendar/calendars");
        String selection = String.format("%s = 1", CalendarContract.Calendars.VISIBLE);
        Cursor managedCursor = m_context.getContentResolver().query(calendars, projection, selection, null, null);

        if (managedCursor.moveToFirst()){
            String calName;
            String bVisible;
            String bIsPrimary;
            String sAccountName;
            String sAccoutOwner;

            int nameCol = 1;
            int visibleCol = 2;
            int IsPrimaryCol = 3;
            int AccountNameCol = 4;
            int AccoutOwnerCol = 5;

            do {
                calName = managedCursor.getString(nameCol);
                bVisible = managedCursor.getString(visibleCol);
                bIsPrimary = managedCursor.getString(IsPrimaryCol);
                sAccountName = managedCursor.getString(AccountNameCol);
                sAccoutOwner = managedCursor.getString(AccoutOwnerCol);
                if ("1".equals(bIsPrimary))
                    iCalID = Integer.parseInt(managedCursor.getString(0));


            } while (managedCursor.moveToNext());

        }
        managedCursor.close();
        return iCalID;
    }

    public int removeCalendarEvent(long lEventID)
    {
        Uri deleteUri = null;
        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, lEventID);
        int rows = m_context.getContentResolver().delete(deleteUri, null, null);

        return rows;
    }
    /**
     * Inserts one calendar event at cOnlyTime's date, hour and minute plus a reminder row for it,
     * records it in the user database and returns the event id. Start and end are the same
     * instant. Seconds and milliseconds come from the moment of the call, because Calendar.set
     * with five fields leaves them untouched. The month's +1 and -1 cancel out.
     */
    public long setCalendarEvent(Calendar  cOnlyTime, String sReminderID, String sTitle, String sDescription)
    {
        int iCalendarID = 1;
        iCalendarID = getCalendarID();

        int iYear = cOnlyTime.get(Calendar.YEAR);
        int iMonth =cOnlyTime.get(Calendar.MONTH) + 1;
        int iDay =cOnlyTime.get(Calendar.DAY_OF_MONTH);
        int iHour = cOnlyTime.get(Calendar.HOUR_OF_DAY);
        int iMinute = cOnlyTime.get(Calendar.MINUTE);
        Calendar beginTime = Calendar.getInstance();
        beginTime.set(iYear,iMonth-1, iDay,iHour,iMinute);
        long startMillis = beginTime.getTimeInMillis();
        Calendar endTime = Calendar.getInstance();
        endTime.set(iYear, iMonth-1, iDay,iHour,iMinute);
        long endMillis = endTime.getTimeInMillis();

        ContentResolver cr = m_context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, iCalendarID);
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.TITLE, sTitle);
        values.put(CalendarContract.Events.DESCRIPTION,  sDescription);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ALARM, 1);


        long Id = 0;
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        // get the event ID that is the last element in the Uri
        Id = Long.parseLong(uri.getLastPathSegment());

        ContentValues calEvents = new ContentValues();
        calEvents.put(CalendarContract.Reminders.EVENT_ID, Id);
        calEvents.put(CalendarContract.Reminders.METHOD, 1);
        calEvents.put(CalendarContract.Reminders.MINUTES, 1);

        Uri pp = cr.insert(CalendarContract.Reminders.CONTENT_URI, calEvents);

        // This format must match the one removeReminders and supplementReminders parse back.
        String sRemindTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(cOnlyTime.getTime());
        UserDataAccess objUserDataAccess = new UserDataAccess(m_context);
        objUserDataAccess.InsertReminder(sReminderID, sRemindTime, String.format("%d",Id));

        return Id;
    }

    /**
     * Type 0 is daily; 1 to 7 are Calendar DAY_OF_WEEK values for a weekly day. The first event
     * falls on today at iHour:iMinute if that is still ahead, otherwise on the next matching day.
     * iDayCount - 1 further events follow at steps of 1 or 7 days, so a count of 1 or less yields
     * only the first.
     */
    public void setReminder(String sReminderID, int iIntervalType, int iHour, int iMinute, int iDayCount, String sTitle, String sDescription)
    {
        //iIntervalType	0 每天 (1 Sunday to 7 Saturday)
        Calendar beginTime = null;

        if (iIntervalType == 0) {
            beginTime = Calendar.getInstance(Locale.getDefault());
            beginTime.set(Calendar.HOUR_OF_DAY, iHour);
            beginTime.set(Calendar.MINUTE, iMinute);
            Calendar cNow = Calendar.getInstance();

            if (cNow.after(beginTime)){
                beginTime.add(Calendar.DAY_OF_MONTH, 1);
            }
        }else{
            beginTime = Calendar.getInstance(Locale.getDefault());
            beginTime.set(Calendar.HOUR_OF_DAY, iHour);
            beginTime.set(Calendar.MINUTE, iMinute);
            Calendar cNow = Calendar.getInstance(Locale.getDefault());
            int 	iDiff = 0;
            int 	iTodayChoice = cNow.get(Calendar.DAY_OF_WEEK);

            // Days until the target weekday: today Tuesday (3) to Friday (6) gives 3; Friday with
            // the time already passed gives 7 - 6 + 6 = 7; Saturday (7) to Monday (2) gives 2.
            if((iTodayChoice < iIntervalType)||((iTodayChoice == iIntervalType)&&(beginTime.after(cNow))))
                iDiff = iIntervalType - iTodayChoice;
            else
                iDiff = 7 - iTodayChoice + iIntervalType;

            if (iDiff > 0)
                beginTime.add(Calendar.DATE, iDiff);
        }

        long lEventID = setCalendarEvent(beginTime, sReminderID, sTitle, sDescription);

        int iDateStepValue = iIntervalType==0?1:7;
        for (int i = 1; i < iDayCount; i++){
            beginTime.add(Calendar.DATE,iDateStepValue);
            setCalendarEvent(beginTime,sReminderID, sTitle, sDescription);
        }
    }
    /**
     * Adds events only when fewer than iDayCount are stored for this id. With some stored, new
     * ones continue from the time of the last element returned, e.g. 3 stored and iDayCount 7 with
     * a daily step add events on the 4 following days. A time that cannot be parsed silently stops
     * the top-up. With none stored, setReminder starts afresh from the given time.
     */
    public void supplementReminders(String sReminderID, int iIntervalType, int iHour, int iMinute, int iDayCount, String sTitle, String sDescription)
    {
        ArrayList<ReminderData>  arr = new ArrayList<ReminderData>();
        UserDataAccess objUserDataAccess = new UserDataAccess(m_context);
        objUserDataAccess.getRemindersByID(sReminderID, arr);

        ReminderData    objTemp = null;
        int iRemindersCount = arr.size();

        if (iRemindersCount < iDayCount){
            //补充提醒
            if (iRemindersCount > 0){
                //获得最后一个提醒时间
                objTemp = arr.get(iRemindersCount - 1);
                try {
                    SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Calendar cCurrent = Calendar.getInstance();
                    cCurrent.setTime(simpleFormat.parse(objTemp.get_sRemindTime()));

                    int iDateStepValue = iIntervalType==0?1:7;
                    for (int i = 0; i < (iDayCount - iRemindersCount); i++){
                        cCurrent.add(Calendar.DATE, iDateStepValue);
                        setCalendarEvent(cCurrent,sReminderID, sTitle, sDescription);
                    }
                } catch (Exception e) {
                }
            }else{
                setReminder(sReminderID, iIntervalType, iHour, iMinute, iDayCount, sTitle, sDescription);
            }

        }
    }
    /**
     * Removal runs before top-up, so the count supplementReminders compares with iDayCount covers
     * only reminders the removal kept.
     */
    public void checkReminder(String sTitle, String sDescription, int iDayCount)
    {
        ArrayList<ReminderSettingData>  arr = new ArrayList<ReminderSettingData>();
        UserDataAccess objUserDataAccess = new UserDataAccess(m_context);
        objUserDataAccess.getReminderSettings(arr);

        ReminderSettingData  objItem = null;
        for (int i =0;i < arr.size(); i++){
            objItem = arr.get(i);
            String sReminderID = objItem.get_sID();

            removeReminders(sReminderID, true);
            supplementReminders(sReminderID, objItem.get_iIntervalType(), objItem.get_iHour(), objItem.get_iMinute(), iDayCount, sTitle, sDescription);
        }

    }
    /**
     * With the flag false every reminder for the id is deleted; with it true, one whose stored
     * time cannot be parsed is kept.
     */
    public void removeReminders(String sReminderID, boolean bDeleteHisPassedRecord)
    {
        boolean bExecuteDelete = true;
        long     lEventID = 0;
        ArrayList<ReminderData>  arr = new ArrayList<ReminderData>();
        UserDataAccess objUserDataAccess = new UserDataAccess(m_context);
        objUserDataAccess.getRemindersByID(sReminderID, arr);

        ReminderData    objTemp = null;
        int iRemindersCount = arr.size();


        for (int i = 0; i < iRemindersCount; i++){
            objTemp = arr.get(i);
            bExecuteDelete = true;
            if (bDeleteHisPassedRecord == true){
                // only reminders whose time has passed are deleted
                SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Calendar cRemindTime = Calendar.getInstance();
                try {
                    Calendar cCurrent = Calendar.getInstance();
                    cRemindTime.setTime(simpleFormat.parse(objTemp.get_sRemindTime()));
                    bExecuteDelete = cCurrent.after(cRemindTime);
                } catch (Exception e) {
                    bExecuteDelete = false;
                }

            }

            if (bExecuteDelete == true){
                try {
                    // The calendar event is removed before its database row. A calendar id that is
                    // not a number throws here, so neither is deleted and the loop moves on.
                    lEventID = Long.parseLong(objTemp.get_sCalendarID());
                    removeCalendarEvent(lEventID);

                    objUserDataAccess.removeReminders(sReminderID, objTemp.get_sCalendarID());
                } catch (Exception e) {
                }

            }

        }

    }
}

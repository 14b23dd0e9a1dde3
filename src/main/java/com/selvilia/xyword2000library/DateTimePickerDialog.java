/*
 * Shows a dialog with a weekday spinner and a time picker, preset from the arguments bundle keys
 * initialDay, initialHour and initialMinute. On OK it sends result code 1 with DayIndex, Hour and
 * Minute to the ResultReceiver passed under Receiver, then dismisses. Cancel dismisses without
 * sending anything. The window is fixed at 380 by 480 dp, centred, and is resized in onResume and
 * onConfigurationChanged using the activity kept by onAttach.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.ReminderSettingData;
import com.selvilia.xyword2000library.list.SetReminderListAdapter;

import java.util.ArrayList;

public class DateTimePickerDialog extends DialogFragment implements  View.OnClickListener {

    /**
     * The selected position is an index into R.array.weekdays, and that same index is returned as
     * DayIndex.
     */
    Spinner spinSelectedDay;
    private TimePicker tpSelectedTime;

    private int m_iTableViewWidth;
    private SetReminderListAdapter listItemAdapter = null;
    private int m_iCurSelectedRow = -1;
    private ProgressDialog processingDialog = null;
    private ArrayList<ReminderSettingData> m_arraySetting = new ArrayList<>();

    private Button btnBack;
    private TextView labelTitle;
    private TextView labelEmptyContent;
    private String m_sReminderTitle;
    private String m_sReminderDescription;
    private Button btnDateTimeOK;
    private Button btnDateTimeCancel;

    /**
     * Stays null when there are no arguments or no Receiver entry. OK then only dismisses, and the
     * chosen day and time are dropped.
     */
    ResultReceiver resultReceiver = null;

    /**
     * Sets no arguments, so the caller must supply the bundle through setArguments before showing.
     * Otherwise no preset is applied and no result is ever delivered.
     */
    public static DateTimePickerDialog newInstance() {
        DateTimePickerDialog frag = new DateTimePickerDialog();
        return frag;
    }

    /**
     * Set in onAttach and read by setDialogSize, which runs from onResume after attachment. It is
     * not cleared in onDetach.
     */
    Activity saveActivity = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.picker_day_time, container, false);
        // requestFeature has to run before the dialog window's content is set, which is why it
        // sits here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        findViews(view);

        Resources res = getResources();
        String[] arraySourceList = res.getStringArray(R.array.weekdays);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_day_picker, arraySourceList);
        spinSelectedDay.setAdapter(adapter);

        // Bundle.getInt returns 0 for a missing key, so a bundle holding only Receiver presets the
        // first weekday entry and 00:00.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int iInitialDay = bundle.getInt("initialDay");
            int iInitialHour = bundle.getInt("initialHour");
            int iInitialMinute = bundle.getInt("initialMinute");
            spinSelectedDay.setSelection(iInitialDay);
            // TimePicker.setHour/setMinute and getHour/getMinute exist only from API level 23, so the
            // current-hour/minute accessors, available on every level, are used instead.
            tpSelectedTime.setCurrentHour(iInitialHour);
            tpSelectedTime.setCurrentMinute(iInitialMinute);
            resultReceiver = bundle.getParcelable("Receiver");
        }
        setViewListeners();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        int iViewId = v.getId();
        switch (iViewId) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    private View.OnClickListener clickOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int iSelectedDayIndex = spinSelectedDay.getSelectedItemPosition();
            // getCurrentHour reports 0 to 23 whether the picker shows a 12- or 24-hour clock, so a
            // receiver gets 24-hour values.
            int iSelectedHour = tpSelectedTime.getCurrentHour();
            int iSelectedMinute = tpSelectedTime.getCurrentMinute();
            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("DayIndex", iSelectedDayIndex);
                bundle.putInt("Hour", iSelectedHour);
                bundle.putInt("Minute", iSelectedMinute);
                // The receiver must check for code 1 and read the DayIndex, Hour and Minute keys.
                resultReceiver.send(1, bundle);
            }
            getDialog().dismiss();
        }
    };

    private View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    /**
     * Converts the fixed 380 × 480 dp size to pixels through OtekLib.convDpToPx. It relies on
     * saveActivity being set, and does nothing when the dialog has no window.
     */
    private void setDialogSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        Point size = new Point();

        display.getSize(size);

        Window window = getDialog().getWindow();
        if (window != null) {
            OtekLib.getScreenSizeInDp(saveActivity);

            window.setLayout(OtekLib.convDpToPx(saveActivity, 380), OtekLib.convDpToPx(saveActivity, 480));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Sizing happens here, once the dialog window exists, and again on configuration changes
     * handled without recreating the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogSize();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each id must exist in picker_day_time; otherwise findViewById yields null and
     * setViewListeners or onCreateView fails.
     */
    private void findViews(View view) {
        btnDateTimeOK = (Button) view.findViewById(R.id.btnDateTimeOK);
        btnDateTimeCancel = (Button) view.findViewById(R.id.btnDateTimeCancel);
        spinSelectedDay = (Spinner) view.findViewById(R.id.spinSelectedDay);
        tpSelectedTime = (TimePicker) view.findViewById(R.id.tpSelectedTime);
    }

    /**
     * Only OK and Cancel receive listeners.
     */
    private void setViewListeners() {
        btnDateTimeOK.setOnClickListener(clickOK);
        btnDateTimeCancel.setOnClickListener(clickCancel);
    }

}

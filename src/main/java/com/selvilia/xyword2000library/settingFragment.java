/*
 * Runs a settings screen whose controls save each change at once to the "AppPrefsFile" preferences
 * and copy it into static fields of XYWordUtilities that the rest of the app reads. onCreateView
 * inflates the layout, sizes each row's background, finds the views and attaches the listeners. It
 * then loads the current values from XYWordUtilities into the controls and hides the rows that the
 * build flags or the purchase state do not allow. Segmented-group selections are applied by
 * Runnables posted 300 ms later, and a flag raised at 600 ms lets their listeners start saving, so
 * programmatic selection is never written back. Purchase and restore requests go to the host
 * activity through DataPassListener.passData, and passData with REFRESH_VIEW hides the purchase
 * rows again; Done, Cancel and the back key all return to the tab saved under LastFuncIndex.
 */
package com.selvilia.xyword2000library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.segmented.OriginalSegmentedRadioGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener only for the Done, Cancel and Set Reminder buttons; every other
 * control gets one of the listener fields below in setListeners.
 */
public class settingFragment extends Fragment implements View.OnClickListener, DataPassListener {
    Button btnDone;
    Button btnCancel;
    Button btnSetReminder;
    Button btnClearTemporaryFile;
    Button btnPurchase;
    Button btnRestorePurchase;
    Button btnPurchaseAddValue;
    Button btnRestorePurchaseAddValue;
    Button btnUserDataManage;

    /**
     * The three count spinners list 1 to 10 and store position + 1; the delay spinner lists 0.5
     * and then 1 to 10 seconds and stores milliseconds.
     */
    Spinner spinnerSingleWordSentReadingTimes;
    Spinner spinnerWordSentReadingTimes;
    Spinner spinnerUnitReadingTimes;
    Spinner spinnerReadAllTimeDelay;
    /**
     * Segmented groups whose listeners skip saving until m_bInitialized is true.
     */
    OriginalSegmentedRadioGroup segmentPlaySpeed;
    OriginalSegmentedRadioGroup segmentFontSize;
    OriginalSegmentedRadioGroup segmentAnswerFlashTime;
    OriginalSegmentedRadioGroup segmentLessonIndexStyle;
    SwitchCompat switchAutoPlayNext;
    SwitchCompat switchAutoRecyclePlay;
    SwitchCompat switchBackgroundPlay;
    SwitchCompat switchShowCombinedWordData;
    SwitchCompat switchUseBookWordOrder;
    /**
     * Row containers whose visibility onCreateView sets from XYWordUtilities flags; the rows
     * checked for null may be absent from the inflated layout.
     */
    RelativeLayout layoutPlaySpeed;
    RelativeLayout layoutPurchase;
    RelativeLayout layoutRestorePurchase;
    RelativeLayout layoutPurchaseAddValue;
    RelativeLayout layoutRestorePurchaseAddValue;
    RelativeLayout layoutShowCombinedWordData;
    RelativeLayout layoutUserDataManage;
    RelativeLayout layoutUseBookWordOrder;
    RelativeLayout layoutLessonIndexStyle;
    /**
     * Tab index read from LastFuncIndex in onCreateView; Done, Cancel and the back key all switch
     * to it.
     */
    private int m_iLastFuncIndex = 0;
    /**
     * Usable content width in dp: the screen width capped at 400. It is used to size a row's
     * background when the row has no fixed width.
     */
    private int m_iMainLayoutWidth = 0;
    /**
     * Set to false at the start of onCreateView and to true 600 ms later; while false, the
     * segmented-group listeners return without saving.
     */
    private boolean m_bInitialized;

    /**
     * Host activity stored in onAttach, which runs before onCreateView. It is used as the Context
     * throughout and cast to DataPassListener for purchase requests.
     */
    Activity saveActivity = null;

    /**
     * Posted at 600 ms, after the 300 ms selection runnables, so their check calls have already
     * fired the group listeners while saving was still off.
     */
    private Runnable delayedSetInitializedFlag = new Runnable() {
        @Override
        public void run() {
            m_bInitialized = true;
        }
    };

    /**
     * Posted at 300 ms; setPlaySpeedSelection maps the stored code to a child index.
     */
    private Runnable delayedSetPlaySpeedSelection = new Runnable() {
        @Override
        public void run() {
            setPlaySpeedSelection();
        }
    };

    /**
     * 0 selects Normal and any other value selects Short, the reverse of changeAnswerFlashTime's
     * 0/1 encoding.
     */
    private Runnable delayedSetAnswerFlashTime = new Runnable() {
        @Override
        public void run() {
            if (XYWordUtilities.m_iAnswerFlashTime == 0)
                segmentAnswerFlashTime.check(R.id.btnNormal);
            else
                segmentAnswerFlashTime.check(R.id.btnShort);
        }
    };

    /**
     * 2 selects Biggest, 1 selects Bigger and any other value selects Normal, the reverse of
     * changeFontSize.
     */
    private Runnable delayedSetFontSize = new Runnable() {
        @Override
        public void run() {
            if (XYWordUtilities.m_iFontSize == 2)
                segmentFontSize.check(R.id.fontBiggest);
            else if (XYWordUtilities.m_iFontSize == 1)
                segmentFontSize.check(R.id.fontBigger);
            else
                segmentFontSize.check(R.id.fontNormal);
        }
    };

    /**
     * Posted only when the lesson index style can be changed; 1 selects Pretty and any other value
     * selects Simple.
     */
    private Runnable delayedSetLessonIndexStyle = new Runnable() {
        @Override
        public void run() {
            if (XYWordUtilities.m_iLessonIndexStyle == 1)
                segmentLessonIndexStyle.check(R.id.btnPretty);
            else
                segmentLessonIndexStyle.check(R.id.btnSimple);
        }
    };

    /**
     * Because setListeners runs before onCreateView calls setChecked, this also fires during
     * startup when the state changes. It then stores the value that was just read, so nothing
     * changes. getActivity must be non-null, which holds while the fragment is attached.
     */
    private CompoundButton.OnCheckedChangeListener changeShowCombinedWordData = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Every change is written with apply(), which saves in the background, and is mirrored
            // in XYWordUtilities so other screens see it at once.
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("ShowCombinedWordData", isChecked);
            editor.apply();

            XYWordUtilities.m_bShowCombinedWordData = isChecked;
        }
    };

    /**
     * Saves under UseBookWordOrder, the same pattern as the switch listener above.
     */
    private CompoundButton.OnCheckedChangeListener changeUseBookWordOrder = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("UseBookWordOrder", isChecked);
            editor.apply();

            XYWordUtilities.m_bUseBookWordOrder = isChecked;
        }
    };

    /**
     * Saves under AutoPlayNext and updates the static copy.
     */
    private CompoundButton.OnCheckedChangeListener changeAutoPlayNext = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("AutoPlayNext", isChecked);
            editor.apply();

            XYWordUtilities.m_bAutoPlayNext = isChecked;
        }
    };

    /**
     * Saves under BackgroundPlay and updates the static copy.
     */
    private CompoundButton.OnCheckedChangeListener changeBackgroundPlay = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("BackgroundPlay", isChecked);
            editor.apply();

            XYWordUtilities.m_bBackgroundPlay = isChecked;
        }
    };

    /**
     * Saves under AutoRecyclePlay and updates the static copy.
     */
    private CompoundButton.OnCheckedChangeListener changeAutoRecyclePlay = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("AutoRecyclePlay", isChecked);
            editor.apply();

            XYWordUtilities.m_bAutoRecyclePlay = isChecked;
        }
    };

    /**
     * Position p in the "1" to "10" list means p + 1 readings; for example, position 2 stores 3.
     * onCreateView selects value - 1 to reverse this.
     */
    private AdapterView.OnItemSelectedListener changeSingleWordSentReadingTimes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            int iNewValue = position + 1;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("SingleWordSentReadingTimes", iNewValue);
            editor.apply();

            XYWordUtilities.m_iSingleWordSentReadingTimes = iNewValue;
        }

        // With no selection the stored value stays as it was.
        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    };
    /**
     * Same position + 1 encoding, stored under WordSentReadingTimes.
     */
    private AdapterView.OnItemSelectedListener changeWordSentReadingTimes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            int iNewValue = position + 1;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("WordSentReadingTimes", iNewValue);
            editor.apply();

            XYWordUtilities.m_iWordSentReadingTimes = iNewValue;
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    };
    /**
     * Same position + 1 encoding, stored under UnitReadingTimes.
     */
    private AdapterView.OnItemSelectedListener changeUnitReadingTimes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            int iNewValue = position + 1;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("UnitReadingTimes", iNewValue);
            editor.apply();

            XYWordUtilities.m_iUnitReadingTimes = iNewValue;
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    };
    /**
     * The delay list is "0.5", "1" ... "10" seconds, and the value is stored in milliseconds as a
     * long.
     */
    private AdapterView.OnItemSelectedListener changeReadAllTimeDelay = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            // Position 0 is the half-second entry, which gives 500 ms.
            long iNewValue = 500;   // 1000 * .5;
            if (position != 0) {
                // Every other position is whole seconds; for example, position 3 gives 3000 ms.
                // onCreateView reverses this with delay / 1000, and integer division maps 500 back
                // to position 0.
                iNewValue = position * 1000L;
            }

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("ReadAllTimeDelay", iNewValue);
            editor.apply();

            XYWordUtilities.m_readAllTimeDelay = iNewValue;
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    };
    /**
     * Saves only after startup, and only while the play-speed row is shown. The row is hidden when
     * unsupported or below Android N, so in those cases no speed is ever written.
     */
    private RadioGroup.OnCheckedChangeListener changePlaySpeed = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!m_bInitialized)
                return;

            if (layoutPlaySpeed.getVisibility() == View.VISIBLE) {
                int iNewValue;
                // btn05 gives 4, btn07 gives 3, btn085 gives 2, btn120 gives 0 and any other id
                // gives 1. setPlaySpeedSelection checks child number code, so for the two to
                // agree, child i must be the button that gives code i.
                if (checkedId == R.id.btn05)
                    iNewValue = 4;
                else if (checkedId == R.id.btn07)
                    iNewValue = 3;
                else if (checkedId == R.id.btn085)
                    iNewValue = 2;
                else if (checkedId == R.id.btn120)
                    iNewValue = 0;
                else
                    iNewValue = 1;  // 1.0

                SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("PlaySoundSpeed", iNewValue);
                editor.apply();

                XYWordUtilities.m_iReadSpeed = iNewValue;
            }
        }
    };
    /**
     * Ignored before m_bInitialized, so the delayed startup check does not save.
     */
    private RadioGroup.OnCheckedChangeListener changeAnswerFlashTime = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!m_bInitialized)
                return;

            int iNewValue;
            // btnShort stores 1; every other id, including the normal button, stores 0.
            if (checkedId == R.id.btnShort)
                iNewValue = 1;
            else
                iNewValue = 0;  // Normal

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("AnswerFlashTime", iNewValue);
            editor.apply();

            XYWordUtilities.m_iAnswerFlashTime = iNewValue;
        }
    };
    /**
     * Ignored before m_bInitialized, like the other segmented groups.
     */
    private RadioGroup.OnCheckedChangeListener changeFontSize = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!m_bInitialized)
                return;

            int iNewValue;
            // fontBiggest gives 2, fontBigger gives 1 and anything else gives 0, matching
            // delayedSetFontSize.
            if (checkedId == R.id.fontBiggest)
                iNewValue = 2;
            else if (checkedId == R.id.fontBigger)
                iNewValue = 1;
            else
                iNewValue = 0;  // Normal

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("FontSize", iNewValue);
            editor.apply();

            XYWordUtilities.m_iFontSize = iNewValue;
        }
    };

    /**
     * btnPretty stores 1 and any other id stores 0; this listener is attached only when the group
     * exists in the layout.
     */
    private RadioGroup.OnCheckedChangeListener changeLessonIndexStyle = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!m_bInitialized)
                return;

            int iNewValue;
            if (checkedId == R.id.btnPretty)
                iNewValue = 1;
            else
                iNewValue = 0;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("LessonIndexStyle", iNewValue);
            editor.apply();

            XYWordUtilities.m_iLessonIndexStyle = iNewValue;
        }
    };

    /**
     * Deletes each regular file directly inside the images folder under the external data
     * directory. Subfolders and their contents are left in place.
     */
    private View.OnClickListener clickClearTemporaryFile = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String dir = FileLib.getExternalDataFileDir(saveActivity) + "/images";
            File directory = new File(dir);
            // listFiles returns null when the folder is missing or is not a directory, so nothing
            // is deleted then; the toast is shown in every case.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }

            Toast.makeText(saveActivity, R.string.ClearTemporaryFileDoneKey, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * There are two paths. With in-app purchase support, the host activity receives
     * BUY_PRO_VERSION; otherwise OtekLib is given the full-version package name.
     */
    private View.OnClickListener clickPurchase = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (XYWordUtilities.m_bSupportInAppPurchase) {
                // Throws ClassCastException if the host activity does not implement
                // DataPassListener; the same holds for the restore and add-value handlers below.
                DataPassListener temp = (DataPassListener) saveActivity;
                temp.passData("SettingFragment", "", "BUY_PRO_VERSION", "1", null);
            } else {
                OtekLib otekLib = new OtekLib(saveActivity);
                otekLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sFullVersionPackageName);
            }
        }
    };

    /**
     * Sends RESTORE_PURCHASE as the data argument, with SettingFragment as the source.
     */
    private View.OnClickListener clickRestorePurchase = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DataPassListener temp = (DataPassListener) saveActivity;
            temp.passData("SettingFragment", "", "RESTORE_PURCHASE", "0", null);
        }
    };

    /**
     * Sends BUY_ADD_VALUE to the host activity; this button exists only in layouts that have the
     * add-value rows.
     */
    private View.OnClickListener clickPurchaseAddValue = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DataPassListener temp = (DataPassListener) saveActivity;
            temp.passData("SettingFragment", "", "BUY_ADD_VALUE", "1", null);
        }
    };

    /**
     * Sends RESTORE_ADD_VALUE to the host activity.
     */
    private View.OnClickListener clickRestorePurchaseAddValue = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DataPassListener temp = (DataPassListener) saveActivity;
            temp.passData("SettingFragment", "", "RESTORE_ADD_VALUE", "0", null);
        }
    };


    /**
     * Opens UserDataManageDialog in a new transaction tagged "dialog", with the same title and
     * description strings that the reminder dialog gets.
     */
    private View.OnClickListener clickUserDataManage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Create and show the dialog.
            UserDataManageDialog newFragment = UserDataManageDialog.newInstance();
            Bundle b = new Bundle();
            b.putString("title", getResources().getString(R.string.CourseNameKey));
            b.putString("description", getResources().getString(R.string.RemindToStudyKey));
            newFragment.setArguments(b);
            newFragment.show(ft, "dialog");
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to container itself.
        View v = inflater.inflate(R.layout.settings, container, false);
        // Making the root focusable in touch mode and giving it focus lets its key listener
        // receive the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, and then
                // the saved tab is shown. Returning true consumes the key, so no other back
                // handling runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    switchTabInActivity(m_iLastFuncIndex);

                    return true;
                }
                return false;
            }
        });


        // setStatusBarColor exists from Lollipop and takes effect only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = saveActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        // Reset on every view creation, so a recreated view again suppresses saving until its own
        // 600 ms runnable runs.
        m_bInitialized = false;

        OtekLib otekLib = new OtekLib(saveActivity);
        // The screen width in dp is the starting content width; scale is the pixels-per-dp factor
        // used to turn layout sizes into dp below.
        Point screenSizeInDp = OtekLib.getScreenSizeInDp(saveActivity);
        float scale = saveActivity.getResources().getDisplayMetrics().density;
        m_iMainLayoutWidth = screenSizeInDp.x;

        // Limit the main layout width to 400dp
        LinearLayout layoutBackground = (LinearLayout) v.findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams mainGroupParams = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
        // For example, a 600 dp-wide screen gets a 400 dp layout converted to pixels, while a 360
        // dp screen keeps its layout params and a width of 360.
        if (screenSizeInDp.x > 400) {
            mainGroupParams.width = OtekLib.convDpToPx(saveActivity, 400f);
            m_iMainLayoutWidth = 400;
        }
        layoutBackground.setLayoutParams(mainGroupParams);

        int iHorizontalPadding = saveActivity.getResources().getDimensionPixelSize(R.dimen.setting_mainlayout_horizontal_padding);
        // The dimension resource arrives in pixels; dividing by density turns it into dp, so it
        // can be subtracted from m_iMainLayoutWidth.
        iHorizontalPadding = (int) (iHorizontalPadding / scale);

        // Start to set backgrounds ==================================
        RelativeLayout layoutPlaySpeed = (RelativeLayout) v.findViewById(R.id.layoutPlaySpeed);
        // A copy of the XML params gives the width and height in pixels; dividing by scale gives
        // the dp sizes that getTailoredDrawable is called with here.
        RelativeLayout.LayoutParams playSpeedParams = new RelativeLayout.LayoutParams(layoutPlaySpeed.getLayoutParams());
        int iLayoutWidth = (int)(playSpeedParams.width / scale);
        // MATCH_PARENT and WRAP_CONTENT are negative, so with zero they give 0 or less after the
        // cast. The row then uses the content width less padding on both sides; for example, 360 -
        // 2 * 16 = 328 dp.
        if (iLayoutWidth <= 0)
            iLayoutWidth = m_iMainLayoutWidth - iHorizontalPadding * 2;
        layoutPlaySpeed.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (playSpeedParams.height / scale), 2));

        RelativeLayout layoutAnswerFlashTime = (RelativeLayout) v.findViewById(R.id.layoutAnswerFlashTime);
        RelativeLayout.LayoutParams answerFlashtimeParams = new RelativeLayout.LayoutParams(layoutAnswerFlashTime.getLayoutParams());
        iLayoutWidth = (int)(answerFlashtimeParams.width / scale);
        if (iLayoutWidth <= 0)
            iLayoutWidth = m_iMainLayoutWidth - iHorizontalPadding * 2;
        layoutAnswerFlashTime.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (answerFlashtimeParams.height / scale), 2));

        RelativeLayout layoutAutoPlayNext = (RelativeLayout) v.findViewById(R.id.layoutAutoPlayNext);
        RelativeLayout.LayoutParams autoPlayNextParams = new RelativeLayout.LayoutParams(layoutAutoPlayNext.getLayoutParams());
        // From here on, iLayoutWidth keeps the value computed for the answer-flash row, and each
        // later row passes it with its own height. This one Drawable is set on this row and the
        // five rows after it.
        Drawable sameDrawable = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (autoPlayNextParams.height / scale), 2);
        layoutAutoPlayNext.setBackground(sameDrawable);

        RelativeLayout layoutAutoRecyclePlay = (RelativeLayout) v.findViewById(R.id.layoutAutoRecyclePlay);
        layoutAutoRecyclePlay.setBackground(sameDrawable);

        RelativeLayout layoutSingleWordSentReadingTimes = (RelativeLayout) v.findViewById(R.id.layoutSingleWordSentReadingTimes);
        layoutSingleWordSentReadingTimes.setBackground(sameDrawable);

        RelativeLayout layoutWordSentReadingTimes = (RelativeLayout) v.findViewById(R.id.layoutWordSentReadingTimes);
        layoutWordSentReadingTimes.setBackground(sameDrawable);

        RelativeLayout layoutUnitReadingTimes = (RelativeLayout) v.findViewById(R.id.layoutUnitReadingTimes);
        layoutUnitReadingTimes.setBackground(sameDrawable);

        RelativeLayout layoutReadAllTimeDelay = (RelativeLayout) v.findViewById(R.id.layoutReadAllTimeDelay);
        layoutReadAllTimeDelay.setBackground(sameDrawable);

        RelativeLayout layoutBackgroundPlay = (RelativeLayout) v.findViewById(R.id.layoutBackgroundPlay);
        RelativeLayout.LayoutParams backgroundPlayParams = new RelativeLayout.LayoutParams(layoutBackgroundPlay.getLayoutParams());
        layoutBackgroundPlay.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (backgroundPlayParams.height / scale), 2));

        RelativeLayout layoutFontSize = (RelativeLayout) v.findViewById(R.id.layoutFontSize);
        RelativeLayout.LayoutParams fontSizeParams = new RelativeLayout.LayoutParams(layoutFontSize.getLayoutParams());
        layoutFontSize.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (fontSizeParams.height / scale), 2));

        RelativeLayout layoutReminderSetting = (RelativeLayout) v.findViewById(R.id.layoutReminderSetting);
        RelativeLayout.LayoutParams reminderSetting = new RelativeLayout.LayoutParams(layoutReminderSetting.getLayoutParams());
        layoutReminderSetting.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (reminderSetting.height / scale), 2));

        RelativeLayout layoutClearTemporaryFile = (RelativeLayout) v.findViewById(R.id.layoutClearTemporaryFile);
        RelativeLayout.LayoutParams clearTemporaryFile = new RelativeLayout.LayoutParams(layoutClearTemporaryFile.getLayoutParams());
        layoutClearTemporaryFile.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (clearTemporaryFile.height / scale), 2));

        // These locals shadow fields of the same name. findViews later stores the same views in
        // the fields, and the visibility code below uses the locals.
        RelativeLayout layoutPurchase = (RelativeLayout) v.findViewById(R.id.layoutPurchase);
        RelativeLayout.LayoutParams PurchaseParams = new RelativeLayout.LayoutParams(layoutPurchase.getLayoutParams());
        layoutPurchase.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (PurchaseParams.height / scale), 2));

        RelativeLayout layoutRestorePurchase = (RelativeLayout) v.findViewById(R.id.layoutRestorePurchase);
        RelativeLayout.LayoutParams restorePurchaseParams = new RelativeLayout.LayoutParams(layoutRestorePurchase.getLayoutParams());
        layoutRestorePurchase.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (restorePurchaseParams.height / scale), 2));

        RelativeLayout layoutShowCombinedWordData = (RelativeLayout) v.findViewById(R.id.layoutShowCombinedWordData);
        RelativeLayout.LayoutParams showCombinedWordDataParams = new RelativeLayout.LayoutParams(layoutShowCombinedWordData.getLayoutParams());
        layoutShowCombinedWordData.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (showCombinedWordDataParams.height / scale), 2));

        RelativeLayout layoutUseBookWordOrder = (RelativeLayout) v.findViewById(R.id.layoutUseBookWordOrder);
        RelativeLayout.LayoutParams useBookWordOrderParams = new RelativeLayout.LayoutParams(layoutUseBookWordOrder.getLayoutParams());
        layoutUseBookWordOrder.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (useBookWordOrderParams.height / scale), 2));

        RelativeLayout layoutLessonIndexStyle = (RelativeLayout) v.findViewById(R.id.layoutLessonIndexStyle);
        // Rows checked for null are not in every settings layout; findViewById returns null when
        // the id is absent.
        if (layoutLessonIndexStyle != null) {
            RelativeLayout.LayoutParams lessonIndexStyleParams = new RelativeLayout.LayoutParams(layoutLessonIndexStyle.getLayoutParams());
            layoutLessonIndexStyle.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (lessonIndexStyleParams.height / scale), 2));
        }

        RelativeLayout layoutUserDataManage = (RelativeLayout) v.findViewById(R.id.layoutUserDataManage);
        if (layoutUserDataManage != null) {
            RelativeLayout.LayoutParams userDataManageParams = new RelativeLayout.LayoutParams(layoutUserDataManage.getLayoutParams());
            layoutUserDataManage.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (userDataManageParams.height / scale), 2));
        }

        RelativeLayout layoutPurchaseAddValue = (RelativeLayout) v.findViewById(R.id.layoutPurchaseAddValue);
        if (layoutPurchaseAddValue != null) {
            RelativeLayout.LayoutParams purchaseAddValueParams = new RelativeLayout.LayoutParams(layoutPurchaseAddValue.getLayoutParams());
            layoutPurchaseAddValue.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (purchaseAddValueParams.height / scale), 2));
        }

        RelativeLayout layoutRestorePurchaseAddValue = (RelativeLayout) v.findViewById(R.id.layoutRestorePurchaseAddValue);
        if (layoutRestorePurchaseAddValue != null) {
            RelativeLayout.LayoutParams restorePurchaseAddValueParams = new RelativeLayout.LayoutParams(layoutRestorePurchaseAddValue.getLayoutParams());
            layoutRestorePurchaseAddValue.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (restorePurchaseAddValueParams.height / scale), 2));
        }

        // set buttons ==================================
        btnDone = (Button) v.findViewById(R.id.btnDone);
        // Done, Cancel and Set Reminder go to this fragment's onClick; the other buttons get
        // listener fields in setListeners.
        btnDone.setOnClickListener(this);

        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        btnSetReminder = (Button) v.findViewById(R.id.btnSetReminder);
        btnSetReminder.setOnClickListener(this);

        // findViews must run before setListeners and before the controls are filled below, since
        // both use the fields it sets.
        findViews(v);
        setListeners();

        // Each count spinner gets its own adapter over the shared "1" to "10" list.
        ArrayList<String> numberList = new ArrayList<String>();
        for (int iIndex = 1; iIndex <= 10; iIndex++)
            numberList.add(String.valueOf(iIndex));
        ArrayAdapter<String> numberAdapter = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, numberList);
        spinnerSingleWordSentReadingTimes.setAdapter(numberAdapter);

        numberAdapter = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, numberList);
        spinnerWordSentReadingTimes.setAdapter(numberAdapter);

        numberAdapter = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, numberList);
        spinnerUnitReadingTimes.setAdapter(numberAdapter);

        ArrayList<String> delayTimesList = new ArrayList<String>();
        // The delay list has 11 entries, "0.5" at position 0 and then 1 to 10, which matches the
        // decoding in changeReadAllTimeDelay.
        delayTimesList.add("0.5");
        for (int iIndex = 1; iIndex <= 10; iIndex++)
            delayTimesList.add(String.valueOf(iIndex));
        numberAdapter = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, delayTimesList);
        spinnerReadAllTimeDelay.setAdapter(numberAdapter);

        // The switch listeners are already attached, so a setChecked that changes the state calls
        // them and stores the value just read.
        switchAutoPlayNext.setChecked(XYWordUtilities.m_bAutoPlayNext);
        switchAutoRecyclePlay.setChecked(XYWordUtilities.m_bAutoRecyclePlay);
        switchBackgroundPlay.setChecked(XYWordUtilities.m_bBackgroundPlay);
        switchShowCombinedWordData.setChecked(XYWordUtilities.m_bShowCombinedWordData);
        switchUseBookWordOrder.setChecked(XYWordUtilities.m_bUseBookWordOrder);

        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        // Tab to return to on Done, Cancel or back; it is 0 if LastFuncIndex was never saved.
        m_iLastFuncIndex = settings.getInt("LastFuncIndex", 0);

        // For the full version, the purchase and restore rows are hidden. The add-value rows
        // appear only when a released add-value version exists and the installed one is older; for
        // example, installed 1 and released 2.
        if (XYWordUtilities.m_bIsFullVersion) {
            layoutPurchase.setVisibility(View.GONE);
            layoutRestorePurchase.setVisibility(View.GONE);

            if (XYWordUtilities.m_iAddValueReleaseVersion > 0) {
                if (XYWordUtilities.m_iAddValueVersion < XYWordUtilities.m_iAddValueReleaseVersion) {
                    if (layoutPurchaseAddValue != null) {
                        layoutPurchaseAddValue.setVisibility(View.VISIBLE);
                        layoutRestorePurchaseAddValue.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Without in-app purchase, clickPurchase goes through OtekLib, so the button gets the
            // full-version title and the restore row is hidden.
            if (!XYWordUtilities.m_bSupportInAppPurchase) {
                btnPurchase.setText(getString(R.string.BuyFullVersionTitleKey));
                layoutRestorePurchase.setVisibility(View.GONE);
            }
        }

        // Each of these rows is hidden when its XYWordUtilities support flag is false.
        if (!XYWordUtilities.m_bSupportClearTempFile)
            layoutClearTemporaryFile.setVisibility(View.GONE);

        if (!XYWordUtilities.m_bShowCombinedWordDataSwitch)
            layoutShowCombinedWordData.setVisibility(View.GONE);

        if (!XYWordUtilities.m_bSupportChangeWordOrder) {
            if (layoutUseBookWordOrder != null)
                layoutUseBookWordOrder.setVisibility(View.GONE);
        }

        // Play speed needs the support flag and API 24 (Android N) or later; hiding the row here
        // also stops changePlaySpeed from saving.
        if (!XYWordUtilities.m_bSupportSetAudioRate || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            layoutPlaySpeed.setVisibility(View.GONE);
        }

        if (layoutUserDataManage != null) {
            // User data management stays visible only for a full version with a released add-value
            // version above 0.
            if (XYWordUtilities.m_iAddValueReleaseVersion <= 0 || !XYWordUtilities.m_bIsFullVersion)
                layoutUserDataManage.setVisibility(View.GONE);
        }

        // The lesson-style row is only ever made visible here and never hidden, so when the
        // condition fails its visibility comes from the layout.
        if (XYWordUtilities.m_bSupportChangeLessonIndexStyle && XYWordUtilities.m_iAddValueVersion > 0 && layoutLessonIndexStyle != null) {
            layoutLessonIndexStyle.setVisibility(View.VISIBLE);
        }

        // Spinner positions are value - 1; for example, 3 readings selects position 2. Any
        // selection callback this triggers stores the same value back.
        spinnerSingleWordSentReadingTimes.setSelection(XYWordUtilities.m_iSingleWordSentReadingTimes - 1);
        spinnerWordSentReadingTimes.setSelection(XYWordUtilities.m_iWordSentReadingTimes - 1);
        spinnerUnitReadingTimes.setSelection(XYWordUtilities.m_iUnitReadingTimes - 1);
        // Integer division gives 500 ms to position 0 (the 0.5 entry) and 4000 ms to position 4.
        spinnerReadAllTimeDelay.setSelection((int) (XYWordUtilities.m_readAllTimeDelay / 1000));

        // onCreateView runs on the main thread, so this Handler posts to the main looper, where
        // touching views is allowed.
        Handler handler = new Handler();
        // Each runnable reads XYWordUtilities when it runs, not when it is posted.
        handler.postDelayed(delayedSetPlaySpeedSelection, 300);
        handler.postDelayed(delayedSetAnswerFlashTime, 300);
        handler.postDelayed(delayedSetFontSize, 300);

        if (XYWordUtilities.m_bSupportChangeLessonIndexStyle) {
            handler.postDelayed(delayedSetLessonIndexStyle, 300);
        }

        // The selections above are applied after 300 milliseconds; the change listeners are enabled after 600 milliseconds
        handler.postDelayed(delayedSetInitializedFlag, 600);

        return v;
    }


    /**
     * Stores in fields the views that the listeners, passData and onCreateView use later. Ids
     * missing from the layout leave the field null, and the optional rows are null-checked where
     * used.
     */
    protected void findViews(View v) {
        btnClearTemporaryFile = (Button) v
                .findViewById(R.id.btnClearTemporaryFile);
        btnPurchase = (Button) v.findViewById(R.id.btnPurchase);
        btnRestorePurchase = (Button) v.findViewById(R.id.btnRestorePurchase);
        btnUserDataManage = (Button) v.findViewById(R.id.btnUserDataManage);
        btnPurchaseAddValue = (Button) v.findViewById(R.id.btnPurchaseAddValue);
        btnRestorePurchaseAddValue = (Button) v.findViewById(R.id.btnRestorePurchaseAddValue);

        spinnerSingleWordSentReadingTimes = (Spinner) v.findViewById(R.id.spinnerSingleWordSentReadingTimes);
        spinnerWordSentReadingTimes = (Spinner) v.findViewById(R.id.spinnerWordSentReadingTimes);
        spinnerUnitReadingTimes = (Spinner) v.findViewById(R.id.spinnerUnitReadingTimes);
        spinnerReadAllTimeDelay = (Spinner) v.findViewById(R.id.spinnerReadAllTimeDelay);
        segmentPlaySpeed = (OriginalSegmentedRadioGroup) v.findViewById(R.id.segmentPlaySpeed);
        segmentFontSize = (OriginalSegmentedRadioGroup) v.findViewById(R.id.segmentFontSize);
        segmentAnswerFlashTime = (OriginalSegmentedRadioGroup) v.findViewById(R.id.segmentAnswerFlashTime);
        segmentLessonIndexStyle = (OriginalSegmentedRadioGroup) v.findViewById(R.id.segmentLessonIndexStyle);
        switchAutoPlayNext = (SwitchCompat) v.findViewById(R.id.switchAutoPlayNext);
        switchAutoRecyclePlay = (SwitchCompat) v.findViewById(R.id.switchAutoRecyclePlay);
        switchBackgroundPlay = (SwitchCompat) v.findViewById(R.id.switchBackgroundPlay);
        switchShowCombinedWordData = (SwitchCompat) v.findViewById(R.id.switchShowCombinedWordData);
        switchUseBookWordOrder = (SwitchCompat) v.findViewById(R.id.switchUseBookWordOrder);

        layoutPlaySpeed = (RelativeLayout) v.findViewById(R.id.layoutPlaySpeed);
        layoutPurchase = (RelativeLayout) v.findViewById(R.id.layoutPurchase);
        layoutRestorePurchase = (RelativeLayout) v.findViewById(R.id.layoutRestorePurchase);
        layoutShowCombinedWordData = (RelativeLayout) v.findViewById(R.id.layoutShowCombinedWordData);
        layoutUseBookWordOrder = (RelativeLayout) v.findViewById(R.id.layoutUseBookWordOrder);
        layoutUserDataManage = (RelativeLayout) v.findViewById(R.id.layoutUserDataManage);
        layoutPurchaseAddValue = (RelativeLayout) v.findViewById(R.id.layoutPurchaseAddValue);
        layoutRestorePurchaseAddValue = (RelativeLayout) v.findViewById(R.id.layoutRestorePurchaseAddValue);

        layoutLessonIndexStyle = (RelativeLayout) v.findViewById(R.id.layoutLessonIndexStyle);
    }

    /**
     * Attaches the listener fields. The user-data, add-value and lesson-style controls are guarded
     * for null; the others are used directly.
     */
    private void setListeners() {
        btnClearTemporaryFile.setOnClickListener(clickClearTemporaryFile);
        if (btnUserDataManage != null)
            btnUserDataManage.setOnClickListener(clickUserDataManage);

        if (btnPurchaseAddValue != null) {
            btnPurchaseAddValue.setOnClickListener(clickPurchaseAddValue);
            btnRestorePurchaseAddValue.setOnClickListener(clickRestorePurchaseAddValue);
        }

        btnPurchase.setOnClickListener(clickPurchase);
        btnRestorePurchase.setOnClickListener(clickRestorePurchase);

        switchShowCombinedWordData.setOnCheckedChangeListener(changeShowCombinedWordData);
        switchUseBookWordOrder.setOnCheckedChangeListener(changeUseBookWordOrder);
        switchAutoPlayNext.setOnCheckedChangeListener(changeAutoPlayNext);
        switchBackgroundPlay.setOnCheckedChangeListener(changeBackgroundPlay);
        switchAutoRecyclePlay.setOnCheckedChangeListener(changeAutoRecyclePlay);

        spinnerSingleWordSentReadingTimes.setOnItemSelectedListener(changeSingleWordSentReadingTimes);
        spinnerWordSentReadingTimes.setOnItemSelectedListener(changeWordSentReadingTimes);
        spinnerUnitReadingTimes.setOnItemSelectedListener(changeUnitReadingTimes);
        spinnerReadAllTimeDelay.setOnItemSelectedListener(changeReadAllTimeDelay);

        segmentPlaySpeed.setOnCheckedChangeListener(changePlaySpeed);
        segmentFontSize.setOnCheckedChangeListener(changeFontSize);
        segmentAnswerFlashTime.setOnCheckedChangeListener(changeAnswerFlashTime);

        if (segmentLessonIndexStyle != null)
            segmentLessonIndexStyle.setOnCheckedChangeListener(changeLessonIndexStyle);
    }

    /**
     * This runs before onCreateView, so saveActivity is set when the view is built and when the
     * listeners fire.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }

    /**
     * Checks the child whose index equals m_iReadSpeed for codes 0, 2, 3 and 4; any other value,
     * including 1, checks child 1. Checking a RadioButton fires changePlaySpeed, which returns
     * early before the 600 ms flag.
     */
    private void setPlaySpeedSelection() {
        if (XYWordUtilities.m_iReadSpeed == 4)
            ((RadioButton) segmentPlaySpeed.getChildAt(4)).setChecked(true);
        else if (XYWordUtilities.m_iReadSpeed == 3)
            ((RadioButton) segmentPlaySpeed.getChildAt(3)).setChecked(true);
        else if (XYWordUtilities.m_iReadSpeed == 2)
            ((RadioButton) segmentPlaySpeed.getChildAt(2)).setChecked(true);
        else if (XYWordUtilities.m_iReadSpeed == 0)
            ((RadioButton) segmentPlaySpeed.getChildAt(0)).setChecked(true);
        else
            ((RadioButton) segmentPlaySpeed.getChildAt(1)).setChecked(true);
    }

    /**
     * Handles only the three buttons registered with this; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnDone) {
            clickDone();
        } else if (id == R.id.btnCancel) {
            clickCancel();
        } else if (id == R.id.btnSetReminder) {
            clickSetReminder();
        }
    }

    /**
     * The dialog is not cancelable, so the user must press OK or Cancel to dismiss it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.OkKey, okListener)
                .setNegativeButton(R.string.CancelKey, cancelListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Shows SetReminderView as a dialog fragment in a new transaction tagged "dialog", with the
     * course name and reminder text as arguments.
     */
    private void doClickSetReminder() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Create and show the dialog.
        SetReminderView newFragment = SetReminderView.newInstance();
        Bundle b = new Bundle();
        b.putString("title", getResources().getString(R.string.CourseNameKey));
        b.putString("description", getResources().getString(R.string.RemindToStudyKey));
        newFragment.setArguments(b);
        newFragment.show(ft, "dialog");
    }

    /**
     * Only READ_CALENDAR is checked, but both calendar permissions are requested together with
     * code 444, and the result goes to the activity's permission callback. The reminder dialog
     * opens from here only when the permission is already held.
     */
    private void clickSetReminder() {
        final String[] PERMISSIONS_STORAGE = new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        };
        if (ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user asked not to be asked again; in both cases the explanation is shown
            // first.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity, Manifest.permission.READ_CALENDAR)) {
                // Explain why the calendar permission is needed before requesting it
                showMessageOKCancel(getString(R.string.NeedWriteCalendarPermissionKey),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(saveActivity, PERMISSIONS_STORAGE, 444);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } else {
                // When a rationale is expected, the permissions are requested directly, without
                // the explanation dialog.
                ActivityCompat.requestPermissions(saveActivity, PERMISSIONS_STORAGE, 444);
            }
        } else {
            // Permission has already been granted
            doClickSetReminder();
        }
    }

    /**
     * Nothing is undone here: every control saved its change as it was made, so Cancel and Done
     * behave the same.
     */
    private void clickCancel() {
        switchTabInActivity(m_iLastFuncIndex);
    }

    private void clickDone() {
        switchTabInActivity(m_iLastFuncIndex);
    }

    /**
     * Passes the tab index to the static XYWordUtilities.switchTab.
     */
    public void switchTabInActivity(int indexTabId) {
        XYWordUtilities.switchTab(indexTabId);
    }

    /**
     * Only REFRESH_VIEW is handled. Once XYWordUtilities reports a full version, the purchase and
     * restore rows are hidden; the add-value rows are not changed here. data must be non-null,
     * since equals is called on it.
     */
    @Override
    public void passData(String from, String extra, String data, String extra2, Bundle bundle) {
        if (data.equals("REFRESH_VIEW")) {
            if (XYWordUtilities.m_bIsFullVersion) {
                layoutPurchase.setVisibility(View.GONE);
                layoutRestorePurchase.setVisibility(View.GONE);
            }
        }
    }
}

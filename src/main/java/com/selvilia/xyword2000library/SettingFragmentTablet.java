/*
 * Shows the app's settings as a dialog, with a plain black theme when XYWordUtilities.isPad is
 * false. onCreateView inflates the layout, gives each setting row a tailored background, loads
 * every control from static fields of XYWordUtilities and hides rows by feature and purchase
 * flags. Each setting control's listener writes its new value to the "AppPrefsFile" preferences
 * and to the matching static field, so changes apply at once with no save step. Segmented groups
 * are checked by Handler posts after 300 ms, and their listeners ignore events until
 * m_bInitialized is set at 600 ms. Purchase buttons hand commands to the host activity, and onStop
 * notifies an optional ResultReceiver.
 */
package com.selvilia.xyword2000library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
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
 * Implements View.OnClickListener only for the Done, Cancel and reminder buttons; every other
 * control gets its own listener field from setListeners. onCreateView reads saveActivity, so
 * onAttach must have run first, which the fragment lifecycle ensures.
 */
public class SettingFragmentTablet extends DialogFragment implements View.OnClickListener
{
    private int m_iLastFuncIndex = 0;
    /**
     * Content width of the dialog in dp: the screen width, or the narrower panel width when the
     * screen is wider than that panel. Rows whose own layout width is not a positive size take
     * their background width from this value less the side padding.
     */
    private int m_iMainLayoutWidth = 0;

    Button btnDone;
    Button btnCancel;
    Button btnSetReminder;
    Button btnClearTemporaryFile;
    Button btnUserDataManage;
    Button btnPurchaseAddValue;
    Button btnRestorePurchaseAddValue;
    Button btnPurchase;
    Button btnRestorePurchase;

    /**
     * Rows kept as fields so changePlaySpeed and the visibility rules can reach them after
     * onCreateView; findViews fills them, and the code treats the user data, add-value purchase
     * and lesson index style rows as possibly null.
     */
    RelativeLayout layoutPurchase;
    RelativeLayout layoutRestorePurchase;
    RelativeLayout layoutShowCombinedWordData;
    RelativeLayout layoutUserDataManage;
    RelativeLayout layoutPurchaseAddValue;
    RelativeLayout layoutRestorePurchaseAddValue;
    RelativeLayout layoutPlaySpeed;
    RelativeLayout layoutUseBookWordOrder;
    RelativeLayout layoutLessonIndexStyle;

    SwitchCompat switchShowCombinedWordData;
    SwitchCompat switchAutoPlayNext;
    SwitchCompat switchBackgroundPlay;
    SwitchCompat switchAutoRecyclePlay;
    SwitchCompat switchUseBookWordOrder;
    OriginalSegmentedRadioGroup segmentPlaySpeed;
    OriginalSegmentedRadioGroup segmentAnswerFlashTime;
    OriginalSegmentedRadioGroup segmentFontSize;
    OriginalSegmentedRadioGroup segmentLessonIndexStyle;
    /**
     * The three reading-times spinners list 1 to 10, so position p means p + 1 times; the delay
     * spinner lists 0.5 and then 1 to 10 seconds.
     */
    Spinner spinnerSingleWordSentReadingTimes;
    Spinner spinnerWordSentReadingTimes;
    Spinner spinnerUnitReadingTimes;
    Spinner spinnerReadAllTimeDelay;

    /**
     * Taken from the "Receiver" argument in onCreateView; it stays null when the dialog has no
     * arguments, as with newInstance alone, and then onStop reports nothing.
     */
    ResultReceiver resultReceiver;

    /**
     * Returns a bare instance with no arguments, so a caller that wants the stop notification must
     * set a Bundle holding a ResultReceiver under "Receiver" before showing it.
     */
    public static SettingFragmentTablet newInstance()
    {
        return new SettingFragmentTablet();
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so any state
     * must travel in the arguments Bundle rather than in constructor parameters.
     */
    public SettingFragmentTablet()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, because a DialogFragment's view is placed
        // into its dialog by the framework after this method returns.
        View v = inflater.inflate(R.layout.setting_dialog, container, false);

        // The title bar is removed here, before the dialog installs this view as its content,
        // because a window feature cannot be requested once content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle = getArguments();
        if( bundle != null )
            resultReceiver = bundle.getParcelable("Receiver");

        // Cleared on every view creation so that the programmatic segment checks below are not
        // taken as user changes; delayedSetInitializedFlag sets it again after 600 ms.
        m_bInitialized = false;

        OtekLib otekLib = new OtekLib(saveActivity);

        // Screen size in dp from the library helper; m_iMainLayoutWidth starts as the full screen
        // width and may be narrowed just below.
        Point realSize = OtekLib.getScreenSizeInDp(saveActivity);
        DisplayMetrics metrics = saveActivity.getResources().getDisplayMetrics();
        float density = metrics.density;
        m_iMainLayoutWidth = realSize.x;

        int width = saveActivity.getResources().getDimensionPixelSize(R.dimen.SettingViewWidth_Tablet);
        // Converts the panel width resource from px to dp and removes 40 dp of margin: for example
        // 600 px at density 2.0 gives 300 dp, and so 260 dp.
        int iDialogWidthDp = (int)((float)width / density) - 40;

        LinearLayout layoutBackground = (LinearLayout)v.findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams myLayoutParams = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
        // Only a screen wider than that panel narrows the background: on a 400 dp wide screen it
        // becomes 260 dp and m_iMainLayoutWidth 260, while on a 240 dp screen the inflated width
        // is kept and m_iMainLayoutWidth stays 240.
        if( realSize.x > iDialogWidthDp ) {
            myLayoutParams.width = OtekLib.convDpToPx(saveActivity, iDialogWidthDp);
            m_iMainLayoutWidth = iDialogWidthDp;
        }
        layoutBackground.setLayoutParams(myLayoutParams);

        // Horizontal padding converted to dp and doubled for the left and right sides; 16 px at
        // density 2.0 gives 8 dp, so itemPaddingNew is 16 dp.
        int itemPadding = (int)((float)saveActivity.getResources().getDimensionPixelSize(R.dimen.setting_mainlayout_horizontal_padding) / density);
        int itemPaddingNew = itemPadding * 2;

        RelativeLayout layoutPlaySpeed = (RelativeLayout)v.findViewById(R.id.layoutPlaySpeed);
        // A copy of the row's layout params is made only to read its width and height; the view
        // itself keeps its own params.
        RelativeLayout.LayoutParams myLayoutParams1 = new RelativeLayout.LayoutParams(layoutPlaySpeed.getLayoutParams());
        // A layout width that is not positive after division by density, as with MATCH_PARENT or
        // WRAP_CONTENT, falls back to the main width less both paddings, for example 260 - 16 =
        // 244 dp.
        Drawable dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            (int)((float)myLayoutParams1.width / density) > 0 ? (int)((float)myLayoutParams1.width / density) : m_iMainLayoutWidth - itemPaddingNew,
            (int)((float) myLayoutParams1.height / density), 2.0f);
        layoutPlaySpeed.setBackground(dw);

        RelativeLayout layoutAnswerFlashTime = (RelativeLayout)v.findViewById(R.id.layoutAnswerFlashTime);
        RelativeLayout.LayoutParams myLayoutParams2 = new RelativeLayout.LayoutParams(layoutAnswerFlashTime.getLayoutParams());
        // The width rule is worked out once here into iTmpWidth and reused for every later row,
        // which then differ only in the height read from their own params.
        int iTmpWidth = (int)((float) myLayoutParams2.width / density) > 0 ? (int)((float) myLayoutParams2.width / density) : m_iMainLayoutWidth - itemPaddingNew;
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams2.height / density), 2.0f);
        layoutAnswerFlashTime.setBackground(dw);

        RelativeLayout layoutAutoRecyclePlay = (RelativeLayout)v.findViewById(R.id.layoutAutoRecyclePlay);
        RelativeLayout.LayoutParams myLayoutParams3 = new RelativeLayout.LayoutParams(layoutAutoRecyclePlay.getLayoutParams());
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams3.height / density), 2.0f);
        layoutAutoRecyclePlay.setBackground(dw);

        RelativeLayout layoutAutoPlayNext = (RelativeLayout)v.findViewById(R.id.layoutAutoPlayNext);
        RelativeLayout.LayoutParams myLayoutParams4 = new RelativeLayout.LayoutParams(layoutAutoPlayNext.getLayoutParams());
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams4.height / density), 2.0f);
        layoutAutoPlayNext.setBackground(dw);

        RelativeLayout layoutBackgroundPlay = (RelativeLayout)v.findViewById(R.id.layoutBackgroundPlay);
        RelativeLayout.LayoutParams myLayoutParams5 = new RelativeLayout.LayoutParams(layoutBackgroundPlay.getLayoutParams());
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams5.height / density), 2.0f);
        layoutBackgroundPlay.setBackground(dw);

        RelativeLayout layoutSingleWordSentReadingTimes = (RelativeLayout)v.findViewById(R.id.layoutSingleWordSentReadingTimes);
        // The four reading-time and delay rows all get the very Drawable object built for the
        // background play row, sized to that row's height, rather than one each.
        layoutSingleWordSentReadingTimes.setBackground(dw);
        RelativeLayout layoutWordSentReadingTimes = (RelativeLayout)v.findViewById(R.id.layoutWordSentReadingTimes);
        layoutWordSentReadingTimes.setBackground(dw);
        RelativeLayout layoutUnitReadingTimes = (RelativeLayout)v.findViewById(R.id.layoutUnitReadingTimes);
        layoutUnitReadingTimes.setBackground(dw);
        RelativeLayout layoutReadAllTimeDelay = (RelativeLayout)v.findViewById(R.id.layoutReadAllTimeDelay);
        layoutReadAllTimeDelay.setBackground(dw);

        RelativeLayout layoutFontSize = (RelativeLayout)v.findViewById(R.id.layoutFontSize);
        RelativeLayout.LayoutParams myLayoutParams6 = new RelativeLayout.LayoutParams(layoutFontSize.getLayoutParams());
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams6.height / density), 2.0f);
        layoutFontSize.setBackground(dw);

        RelativeLayout layoutReminderSetting = (RelativeLayout)v.findViewById(R.id.layoutReminderSetting);
        RelativeLayout.LayoutParams myLayoutParams7 = new RelativeLayout.LayoutParams(layoutReminderSetting.getLayoutParams());
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams7.height / density), 2.0f);
        layoutReminderSetting.setBackground(dw);

        RelativeLayout layoutClearTemporaryFile = (RelativeLayout)v.findViewById(R.id.layoutClearTemporaryFile);
        RelativeLayout.LayoutParams myLayoutParams8 = new RelativeLayout.LayoutParams(layoutClearTemporaryFile.getLayoutParams());
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams8.height / density), 2.0f);
        layoutClearTemporaryFile.setBackground(dw);

        RelativeLayout layoutPurchase = (RelativeLayout)v.findViewById(R.id.layoutPurchase);
        RelativeLayout.LayoutParams myLayoutParams9 = new RelativeLayout.LayoutParams(layoutPurchase.getLayoutParams());
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams9.height / density), 2.0f);
        layoutPurchase.setBackground(dw);

        RelativeLayout layoutRestorePurchase = (RelativeLayout)v.findViewById(R.id.layoutRestorePurchase);
        RelativeLayout.LayoutParams myLayoutParams10 = new RelativeLayout.LayoutParams(layoutRestorePurchase.getLayoutParams());
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams10.height / density), 2.0f);
        layoutRestorePurchase.setBackground(dw);

        RelativeLayout layoutShowCombinedWordData = (RelativeLayout)v.findViewById(R.id.layoutShowCombinedWordData);
        RelativeLayout.LayoutParams myLayoutParams11 = new RelativeLayout.LayoutParams(layoutShowCombinedWordData.getLayoutParams());
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams11.height / density), 2.0f);
        layoutShowCombinedWordData.setBackground(dw);

        RelativeLayout layoutUseBookWordOrder = (RelativeLayout)v.findViewById(R.id.layoutUseBookWordOrder);
        RelativeLayout.LayoutParams myLayoutParams16 = new RelativeLayout.LayoutParams(layoutUseBookWordOrder.getLayoutParams());
        dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
            iTmpWidth, (int)((float) myLayoutParams16.height / density), 2.0f);
        layoutUseBookWordOrder.setBackground(dw);

        RelativeLayout layoutLessonIndexStyle = (RelativeLayout)v.findViewById(R.id.layoutLessonIndexStyle);
        // These four rows are looked up with a null check because the code allows layouts without
        // them; their controls are null-checked the same way in setListeners.
        if( layoutLessonIndexStyle != null ) {
            RelativeLayout.LayoutParams myLayoutParams12 = new RelativeLayout.LayoutParams(layoutLessonIndexStyle.getLayoutParams());
            dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iTmpWidth, (int) ((float) myLayoutParams12.height / density), 2.0f);
            layoutLessonIndexStyle.setBackground(dw);
        }

        RelativeLayout layoutUserDataManage = (RelativeLayout)v.findViewById(R.id.layoutUserDataManage);
        if( layoutUserDataManage != null ) {
            RelativeLayout.LayoutParams myLayoutParams13 = new RelativeLayout.LayoutParams(layoutUserDataManage.getLayoutParams());
            dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iTmpWidth, (int) ((float) myLayoutParams13.height / density), 2.0f);
            layoutUserDataManage.setBackground(dw);
        }

        RelativeLayout layoutPurchaseAddValue = (RelativeLayout)v.findViewById(R.id.layoutPurchaseAddValue);
        if( layoutPurchaseAddValue != null ) {
            RelativeLayout.LayoutParams myLayoutParams14 = new RelativeLayout.LayoutParams(layoutPurchaseAddValue.getLayoutParams());
            dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iTmpWidth, (int) ((float) myLayoutParams14.height / density), 2.0f);
            layoutPurchaseAddValue.setBackground(dw);
        }

        RelativeLayout layoutRestorePurchaseAddValue = (RelativeLayout)v.findViewById(R.id.layoutRestorePurchaseAddValue);
        if( layoutRestorePurchaseAddValue != null ) {
            RelativeLayout.LayoutParams myLayoutParams15 = new RelativeLayout.LayoutParams(layoutRestorePurchaseAddValue.getLayoutParams());
            dw = otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iTmpWidth, (int) ((float) myLayoutParams15.height / density), 2.0f);
            layoutRestorePurchaseAddValue.setBackground(dw);
        }

        // These three buttons route through this class's onClick, which dispatches on the view id.
        btnDone = (Button)v.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        btnCancel = (Button)v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnSetReminder = (Button)v.findViewById(R.id.btnSetReminder);
        btnSetReminder.setOnClickListener(this);

        findViews(v);
        // Listeners are attached before setChecked and setSelection below, so a switch whose
        // stored value differs from its inflated state calls its listener, which writes that same
        // value back; segment listeners ignore such calls through m_bInitialized, while switch and
        // spinner listeners have no such guard.
        setListeners();

        ArrayList<String> list = new ArrayList<String>();
        // Positions 0 to 9 hold the strings "1" to "10".
        for( int i = 1; i <= 10; i++ ) {
            list.add(String.valueOf(i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, list);
        spinnerSingleWordSentReadingTimes.setAdapter(dataAdapter);

        dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, list);
        spinnerWordSentReadingTimes.setAdapter(dataAdapter);

        dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, list);
        spinnerUnitReadingTimes.setAdapter(dataAdapter);

        list = new ArrayList<String>();
        // The delay list is offset from the others: position 0 is half a second and position n,
        // from 1 to 10, is n seconds, matching changeReadAllTimeDelay.
        list.add("0.5");
        for( int i = 1; i <= 10; i++ ) {
            list.add(String.valueOf(i));
        }

        dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, list);
        spinnerReadAllTimeDelay.setAdapter(dataAdapter);

        switchAutoPlayNext.setChecked(XYWordUtilities.m_bAutoPlayNext);
        switchAutoRecyclePlay.setChecked(XYWordUtilities.m_bAutoRecyclePlay);
        switchBackgroundPlay.setChecked(XYWordUtilities.m_bBackgroundPlay);
        switchShowCombinedWordData.setChecked(XYWordUtilities.m_bShowCombinedWordData);
        switchUseBookWordOrder.setChecked(XYWordUtilities.m_bUseBookWordOrder);

        // Checked at once here and again by delayedSetFontSize; neither check is saved, because
        // m_bInitialized is still false at both times.
        if( XYWordUtilities.m_iFontSize == 2 )
            segmentFontSize.check(R.id.fontBiggest);
        else if( XYWordUtilities.m_iFontSize == 1 )
            segmentFontSize.check(R.id.fontBigger);
        else
            segmentFontSize.check(R.id.fontNormal);

        // Every listener in this class writes to this same file.
        SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        m_iLastFuncIndex = pref.getInt("LastFuncIndex", 0);

        // In the full version the purchase rows are hidden, and the add-value rows are shown only
        // when an add-value release exists and the owned add-value version is older: release 2
        // with owned 1 shows them, owned 2 does not.
        if( XYWordUtilities.m_bIsFullVersion) {
            layoutPurchase.setVisibility(View.GONE);
            layoutRestorePurchase.setVisibility(View.GONE);
            if( XYWordUtilities.m_iAddValueReleaseVersion > 0 && XYWordUtilities.m_iAddValueVersion < XYWordUtilities.m_iAddValueReleaseVersion ) {
                if( layoutPurchaseAddValue != null ){
                    layoutPurchaseAddValue.setVisibility(View.VISIBLE);
                    layoutRestorePurchaseAddValue.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            // Without in-app purchase the purchase button is relabelled and the restore row
            // hidden, and clickPurchase then calls OtekLib.purchaseFullVersion instead of the
            // host.
            if( !XYWordUtilities.m_bSupportInAppPurchase ) {
                btnPurchase.setText(getString(R.string.BuyFullVersionTitleKey));
                layoutRestorePurchase.setVisibility(View.GONE);
            }
        }

        if( !XYWordUtilities.m_bSupportClearTempFile)
            layoutClearTemporaryFile.setVisibility(View.GONE);
        if( !XYWordUtilities.m_bShowCombinedWordDataSwitch )
            layoutShowCombinedWordData.setVisibility(View.GONE);
        if( !XYWordUtilities.m_bSupportChangeWordOrder ) {
            if( layoutUseBookWordOrder != null )
                layoutUseBookWordOrder.setVisibility(View.GONE);
        }
        // The play speed row is hidden when the feature is off or on releases before Android N;
        // changePlaySpeed checks this visibility before saving anything.
        if( !XYWordUtilities.m_bSupportSetAudioRate || Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
            layoutPlaySpeed.setVisibility(View.GONE);
        if( layoutUserDataManage != null ) {
            // User data management stays visible only in a full version with an add-value release
            // above zero.
            if( XYWordUtilities.m_iAddValueReleaseVersion <= 0 || !XYWordUtilities.m_bIsFullVersion )
                layoutUserDataManage.setVisibility(View.GONE);
        }
        if( XYWordUtilities.m_bSupportChangeLessonIndexStyle ) {
            // Nothing in this class hides this row, so its default visibility comes from the
            // layout; it is shown when the feature flag is set and the owned add-value version is
            // above zero.
            if( XYWordUtilities.m_iAddValueVersion > 0 && layoutLessonIndexStyle != null )
                layoutLessonIndexStyle.setVisibility(View.VISIBLE);
        }

        // Stored counts start at 1 and spinner positions at 0, so 3 readings selects position 2.
        spinnerSingleWordSentReadingTimes.setSelection(XYWordUtilities.m_iSingleWordSentReadingTimes - 1);
        spinnerWordSentReadingTimes.setSelection(XYWordUtilities.m_iWordSentReadingTimes - 1);
        spinnerUnitReadingTimes.setSelection(XYWordUtilities.m_iUnitReadingTimes - 1);
        // Integer division maps the stored milliseconds to a position: 500 ms gives 0, the "0.5"
        // item, and 3000 ms gives 3, the "3" item.
        spinnerReadAllTimeDelay.setSelection((int)(XYWordUtilities.m_readAllTimeDelay / 1000));

        // Handlers made here post to the UI thread's looper; the flag is set at 600 ms so these
        // 300 ms checks run while m_bInitialized is still false and are not saved.
        new Handler().postDelayed(delayedSetPlaySpeedSelection, 300); // 延遲查選取項目
        new Handler().postDelayed(delayedSetAnswerFlashTime, 300); // 延遲查選取項目
        new Handler().postDelayed(delayedSetFontSize, 300); // 延遲查選取項目
        if( XYWordUtilities.m_bSupportChangeLessonIndexStyle )
            new Handler().postDelayed(delayedSetLessonIndexStyle, 300); // 延遲查選取項目
        new Handler().postDelayed(delayedSetInitializedFlag, 600); // 延遲設定m_bInitialized旗標

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On a phone the dialog uses the plain Theme_Black style, on a pad the default dialog
        // style stays; setDialogSize runs in onResume in both cases.
        if( !XYWordUtilities.isPad )
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    /**
     * Fills the control fields from the inflated view; an id the layout lacks leaves its field
     * null, which later code checks for the optional rows and buttons.
     */
    protected void findViews(View v) {
        btnClearTemporaryFile = (Button)v.findViewById(R.id.btnClearTemporaryFile);
        btnPurchase = (Button)v.findViewById(R.id.btnPurchase);
        btnRestorePurchase = (Button)v.findViewById(R.id.btnRestorePurchase);
        btnUserDataManage = (Button)v.findViewById(R.id.btnUserDataManage);
        btnPurchaseAddValue = (Button)v.findViewById(R.id.btnPurchaseAddValue);
        btnRestorePurchaseAddValue = (Button)v.findViewById(R.id.btnRestorePurchaseAddValue);

        spinnerSingleWordSentReadingTimes = (Spinner)v.findViewById(R.id.spinnerSingleWordSentReadingTimes);
        spinnerWordSentReadingTimes = (Spinner)v.findViewById(R.id.spinnerWordSentReadingTimes);
        spinnerUnitReadingTimes = (Spinner)v.findViewById(R.id.spinnerUnitReadingTimes);
        spinnerReadAllTimeDelay = (Spinner)v.findViewById(R.id.spinnerReadAllTimeDelay);

        segmentPlaySpeed = (OriginalSegmentedRadioGroup)v.findViewById(R.id.segmentPlaySpeed);
        segmentFontSize = (OriginalSegmentedRadioGroup)v.findViewById(R.id.segmentFontSize);
        segmentAnswerFlashTime = (OriginalSegmentedRadioGroup)v.findViewById(R.id.segmentAnswerFlashTime);
        segmentLessonIndexStyle = (OriginalSegmentedRadioGroup)v.findViewById(R.id.segmentLessonIndexStyle);

        switchAutoPlayNext = (SwitchCompat)v.findViewById(R.id.switchAutoPlayNext);
        switchAutoRecyclePlay = (SwitchCompat)v.findViewById(R.id.switchAutoRecyclePlay);
        switchBackgroundPlay = (SwitchCompat)v.findViewById(R.id.switchBackgroundPlay);
        switchShowCombinedWordData = (SwitchCompat)v.findViewById(R.id.switchShowCombinedWordData);
        switchUseBookWordOrder = (SwitchCompat)v.findViewById(R.id.switchUseBookWordOrder);

        layoutPlaySpeed = (RelativeLayout) v.findViewById(R.id.layoutPlaySpeed);
        layoutPurchase = (RelativeLayout)v.findViewById(R.id.layoutPurchase);
        layoutRestorePurchase = (RelativeLayout)v.findViewById(R.id.layoutRestorePurchase);
        layoutShowCombinedWordData = (RelativeLayout)v.findViewById(R.id.layoutShowCombinedWordData);
        layoutUserDataManage = (RelativeLayout)v.findViewById(R.id.layoutUserDataManage);
        layoutPurchaseAddValue = (RelativeLayout)v.findViewById(R.id.layoutPurchaseAddValue);
        layoutRestorePurchaseAddValue = (RelativeLayout)v.findViewById(R.id.layoutRestorePurchaseAddValue);
        layoutLessonIndexStyle = (RelativeLayout)v.findViewById(R.id.layoutLessonIndexStyle);
    }

    /**
     * Attaches one listener per control; the segment listeners depend on m_bInitialized, while the
     * switch and spinner listeners save on every call they get.
     */
    private void setListeners() {
        btnClearTemporaryFile.setOnClickListener(clickClearTemporaryFile);
        if( btnUserDataManage != null )
            btnUserDataManage.setOnClickListener(clickUserDataManage);
        if( btnPurchaseAddValue != null ) {
            btnPurchaseAddValue.setOnClickListener(clickPurchaseAddValue);
            btnRestorePurchaseAddValue.setOnClickListener(clickRestorePurchaseAddValue);
        }
        btnClearTemporaryFile.setOnClickListener(clickClearTemporaryFile);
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
        if( segmentLessonIndexStyle != null )
            segmentLessonIndexStyle.setOnCheckedChangeListener(changeLessonIndexStyle);
    }

    /**
     * Held from onAttach and used instead of getActivity for resources, dialogs, toasts and host
     * callbacks; the listeners that write preferences still call getActivity.
     */
    Activity saveActivity = null;
    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach (activity);
        saveActivity = activity;
    }

    /**
     * Sizes the dialog window: width is the panel dimension in px, and height is the screen height
     * in dp less 40, capped at 680 dp, so a 1280 dp tall screen gives 680 dp and a 600 dp one
     * gives 560 dp. The inner background set in onCreateView can be up to 40 dp narrower than this
     * window.
     */
    private void setDialogSize() {
        int iDialogHeightDp;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = ((WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displaymetrics);

        Point size = new Point();
        display.getSize(size);

        Window window = getDialog().getWindow();

        // The size and centred gravity are applied only when the dialog has a window.
        if (window != null) {
            Point realSize = OtekLib.getScreenSizeInDp(saveActivity);

            iDialogHeightDp = realSize.y - 40;

            int width = saveActivity.getResources().getDimensionPixelSize(R.dimen.SettingViewWidth_Tablet);

            iDialogHeightDp =  iDialogHeightDp > 680 ? 680 : iDialogHeightDp;
            window.setLayout(width, OtekLib.convDpToPx(saveActivity, iDialogHeightDp));

            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onStop() {

        // Runs whenever the fragment stops, which covers dismissal and also the app going to the
        // background, so the receiver can get code 1 more than once per dialog; the bundle sent is
        // always empty.
        if( resultReceiver != null ) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }

        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume ();

        // The window size is applied on each resume, from the current screen size in dp.
        setDialogSize ();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );

        // When the host handles a configuration change itself the fragment is not re-created, so
        // the size is recomputed here against the new screen height.
        setDialogSize ();
    }
    
    @Override
    public void onClick( View v )
    {
        // Only the Done, Cancel and reminder buttons use this dispatcher; any other id is ignored.
        int id = v.getId ();
        if( id == R.id.btnDone )
            clickDone ();
        else if( id == R.id.btnCancel )
            clickCancel ();
        else if( id == R.id.btnSetReminder )
            clickSetReminder();
    }

    /**
     * Posted 600 ms after view creation, after the 300 ms segment checks, so only segment changes
     * made after that point are saved.
     */
    private Runnable delayedSetInitializedFlag = new Runnable()
    {
        @Override
        public void run()
        {
            m_bInitialized = true;
        }
    };

    /**
     * Wraps setPlaySpeedSelection so it can be posted; it is posted whether or not the play speed
     * row is shown.
     */
    private Runnable delayedSetPlaySpeedSelection = new Runnable()
    {
        @Override
        public void run()
        {
            setPlaySpeedSelection ();
        }
    };


    private Runnable delayedSetAnswerFlashTime = new Runnable()
    {
        @Override
        public void run()
        {
            // Only a stored 0 selects btnNormal and any other value selects btnShort, matching
            // changeAnswerFlashTime, which stores 1 for btnShort and 0 for anything else.
            if( XYWordUtilities.m_iAnswerFlashTime == 0 )
                segmentAnswerFlashTime.check(R.id.btnNormal);
            else
                segmentAnswerFlashTime.check(R.id.btnShort);
        }
    };

    private Runnable delayedSetFontSize = new Runnable()
    {
        @Override
        public void run()
        {
            // Same mapping as the immediate check in onCreateView: 2 and 1 pick their own buttons,
            // any other value picks fontNormal.
            if( XYWordUtilities.m_iFontSize == 2 )
                segmentFontSize.check(R.id.fontBiggest);
            else if( XYWordUtilities.m_iFontSize == 1 )
                segmentFontSize.check(R.id.fontBigger);
            else
                segmentFontSize.check(R.id.fontNormal);
        }
    };

    private Runnable delayedSetLessonIndexStyle = new Runnable()
    {
        @Override
        public void run()
        {
            // A stored 1 picks btnPretty and any other value btnSimple; this runnable is posted
            // only when the lesson index style feature is on.
            if( XYWordUtilities.m_iLessonIndexStyle == 1 )
                segmentLessonIndexStyle.check(R.id.btnPretty);
            else
                segmentLessonIndexStyle.check(R.id.btnSimple);
        }
    };

    /**
     * Values 0, 2, 3 and 4 select their own child and any other value, including 1, selects child
     * 1. For this to agree with changePlaySpeed the children must be RadioButtons in the order
     * btn120, the default button, btn085, btn07, btn05.
     */
    private void setPlaySpeedSelection()
    {
        // the speed index is also the position of its button in the segment group
        if( XYWordUtilities.m_iReadSpeed == 4 ) {
            RadioButton rb = (RadioButton)segmentPlaySpeed.getChildAt(4);
            rb.setChecked(true);
        }
        else if( XYWordUtilities.m_iReadSpeed == 3 ) {
            RadioButton rb = (RadioButton)segmentPlaySpeed.getChildAt(3);
            rb.setChecked(true);
        }
        else if( XYWordUtilities.m_iReadSpeed == 2 ) {
            RadioButton rb = (RadioButton)segmentPlaySpeed.getChildAt(2);
            rb.setChecked(true);
        }
        else if( XYWordUtilities.m_iReadSpeed == 0 ) {
            RadioButton rb = (RadioButton)segmentPlaySpeed.getChildAt(0);
            rb.setChecked(true);
        }
        else {
            RadioButton rb = (RadioButton)segmentPlaySpeed.getChildAt(1);
            rb.setChecked(true);
        }
    }

    /**
     * Shows a two-button dialog that cannot be cancelled by back or outside touch, so the user
     * must pick one; either listener may be an empty handler, as clickSetReminder's cancel is.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener)
    {
        new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.OkKey, okListener)
                .setNegativeButton(R.string.CancelKey, cancelListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Opens the reminder dialog with the course name as title and the study reminder text as
     * description, through the same fragment manager as this dialog and tagged "dialog".
     */
    private void doClickSetReminder() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        SetReminderView srv = SetReminderView.newInstance();
        Bundle arg = new Bundle();

        arg.putString("title", getResources().getString(R.string.CourseNameKey));
        arg.putString("description", getResources().getString(R.string.RemindToStudyKey));
        srv.setArguments(arg);
        srv.show(ft, "dialog");
    }

    /**
     * Request code for the calendar permission; the result goes to the activity's
     * onRequestPermissionsResult, because the request is made through saveActivity and not through
     * this fragment.
     */
    private static final int SET_REMINDER_REQUEST_ID = 444;
    private void clickSetReminder() {
        // With WRITE_CALENDAR already granted the reminder dialog opens at once; otherwise the
        // permission is only requested, and this method does not open the dialog afterwards.
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.WRITE_CALENDAR);
        if( hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED ) {
            doClickSetReminder();
        }
        else {
            // shouldShowRequestPermissionRationale is false before the first request and after the
            // user chose not to be asked again, so then an explanation with OK and Cancel comes
            // first and only OK makes the request; when it is true, after an earlier denial, the
            // request is made directly.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity, Manifest.permission.WRITE_CALENDAR)) {
                showMessageOKCancel(getString(R.string.NeedWriteCalendarPermissionKey),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(saveActivity,
                                        new String[]{Manifest.permission.WRITE_CALENDAR},
                                        SET_REMINDER_REQUEST_ID);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // Returning keeps the direct request below from running while the explanation
                // dialog is still open.
                return;
            }

            ActivityCompat.requestPermissions(saveActivity, new String[]{Manifest.permission.WRITE_CALENDAR}, SET_REMINDER_REQUEST_ID);
        }
    }

    private RadioGroup.OnCheckedChangeListener changePlaySpeed = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged( RadioGroup group, int checkedId )
        {
            int iIndex;
            // Ignores the delayed check made during setup; only changes after m_bInitialized is
            // set are saved.
            if( !m_bInitialized )
                return;

            // A hidden play speed row saves nothing, so with the feature off or before Android N
            // the stored speed stays as it was.
            if( layoutPlaySpeed.getVisibility() == View.VISIBLE ) {
                // btn120 maps to 0, btn085 to 2, btn07 to 3, btn05 to 4 and any other id to 1, the
                // same indices setPlaySpeedSelection reads back.
                if( checkedId == R.id.btn05 )
                    iIndex = 4;
                else if( checkedId == R.id.btn07 )
                    iIndex = 3;
                else if( checkedId == R.id.btn085 )
                    iIndex = 2;
                else if( checkedId == R.id.btn120 )
                    iIndex = 0;
                else
                    iIndex = 1;

                SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("PlaySoundSpeed", iIndex);
                // apply returns before the write reaches disk, and the static field below is
                // updated at once for readers in this process.
                editor.apply();

                XYWordUtilities.m_iReadSpeed = iIndex;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener changeAnswerFlashTime = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged( RadioGroup group, int checkedId )
        {
            int iFlashTime;
            // Same setup guard as changePlaySpeed, so the delayed check from
            // delayedSetAnswerFlashTime is not saved.
            if( !m_bInitialized )
                return;

            // Any id other than btnShort stores 0.
            if( checkedId == R.id.btnShort )
                iFlashTime = 1; // 設定閃爍 短
            else // 0
                iFlashTime = 0; // 設定閃爍 長

            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("AnswerFlashTime", iFlashTime);
            editor.apply();

            XYWordUtilities.m_iAnswerFlashTime = iFlashTime;
        }
    };

    private RadioGroup.OnCheckedChangeListener changeFontSize = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged( RadioGroup group, int checkedId )
        {
            int iFontSize;
            // Same setup guard; the checks from onCreateView and delayedSetFontSize both arrive
            // while it is false.
            if( !m_bInitialized )
                return;

            // Any id other than the two larger buttons stores 0, mirroring the read side in
            // delayedSetFontSize.
            if( checkedId == R.id.fontBiggest )
                iFontSize = 2; // 極大
            else if( checkedId == R.id.fontBigger )
                iFontSize = 1; // 大
            else // 0
                iFontSize = 0; // 正常

            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("FontSize", iFontSize);
            editor.apply();

            XYWordUtilities.m_iFontSize = iFontSize;
        }
    };

    private RadioGroup.OnCheckedChangeListener changeLessonIndexStyle = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged( RadioGroup group, int checkedId )
        {
            int iStyle;
            // Same setup guard, against the check from delayedSetLessonIndexStyle.
            if( !m_bInitialized )
                return;

            // Any id other than btnPretty stores 0.
            if( checkedId == R.id.btnPretty )
                iStyle = 1; // 漂亮
            else // 0
                iStyle = 0; // 簡單

            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("LessonIndexStyle", iStyle);
            editor.apply();

            XYWordUtilities.m_iLessonIndexStyle = iStyle;
        }
    };

    private View.OnClickListener clickClearTemporaryFile = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // Deletes only the plain files directly inside the images folder of the external data
            // directory; subfolders and their contents are left in place.
            String strImagesFolder = FileLib.getExternalDataFileDir(saveActivity);
            strImagesFolder += "/images";
            File file = new File(strImagesFolder);
            File[] files = file.listFiles();
            // listFiles gives null when the folder does not exist or cannot be read, and then
            // nothing is deleted; the toast below is shown either way, and delete results are not
            // checked.
            if( files != null ) {
                for( File f : files )
                {
                    if( f.isFile() ) {
                        f.delete();
                    }
                }
            }
            Toast.makeText(saveActivity, R.string.ClearTemporaryFileDoneKey, Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener clickPurchaseAddValue = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // The host activity must implement DataPassListener or this cast throws
            // ClassCastException; the host acts on the "BUY_ADD_VALUE" command.
            DataPassListener listener = (DataPassListener) saveActivity;
            listener.passData("SettingFragment", "", "BUY_ADD_VALUE", "1", null);
        }
    };

    private View.OnClickListener clickRestorePurchaseAddValue = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // Restore commands pass "0" where purchase commands pass "1".
            DataPassListener listener = (DataPassListener) saveActivity;
            listener.passData("SettingFragment", "", "RESTORE_ADD_VALUE", "0", null);
        }
    };

    private View.OnClickListener clickUserDataManage = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            String strTitle, strDesc;

            // Shows UserDataManageDialog with the same title and description arguments the
            // reminder dialog gets, tagged "dialog".
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            UserDataManageDialog mlv = UserDataManageDialog.newInstance();
            Bundle arg = new Bundle();

            strTitle = getResources().getString(R.string.CourseNameKey);
            strDesc = getResources().getString(R.string.RemindToStudyKey);
            arg.putString("title", strTitle);
            arg.putString("description", strDesc);
            mlv.setArguments(arg);
            mlv.show(ft, "dialog");
       }
    };

    private View.OnClickListener clickPurchase = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // With in-app purchase the host gets "BUY_PRO_VERSION"; otherwise
            // OtekLib.purchaseFullVersion is given the full version's package name.
            if( XYWordUtilities.m_bSupportInAppPurchase ) {
                DataPassListener listener = (DataPassListener) saveActivity;
                listener.passData("SettingFragment", "", "BUY_PRO_VERSION", "1", null);
            }
            else {
                OtekLib otekLib = new OtekLib(saveActivity);
                otekLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sFullVersionPackageName);
            }
        }
    };

    private View.OnClickListener clickRestorePurchase = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // Same host contract as the add-value restore, with the "RESTORE_PURCHASE" command.
            DataPassListener listener = (DataPassListener) saveActivity;
            listener.passData("SettingFragment", "", "RESTORE_PURCHASE", "0", null);
        }
    };

    private CompoundButton.OnCheckedChangeListener changeShowCombinedWordData = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

            // Switch listeners have no m_bInitialized guard, so a setChecked in onCreateView that
            // changes a switch also lands here and re-saves the stored value.
            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("ShowCombinedWordData", isChecked);
            editor.apply();

            XYWordUtilities.m_bShowCombinedWordData = isChecked;
        }
    };

    private CompoundButton.OnCheckedChangeListener changeUseBookWordOrder = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

            // Same pattern as the other switches: the preference key and the static field always
            // get the same value.
            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("UseBookWordOrder", isChecked);
            editor.apply();

            XYWordUtilities.m_bUseBookWordOrder = isChecked;
        }
    };

    private CompoundButton.OnCheckedChangeListener changeAutoPlayNext = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("AutoPlayNext", isChecked);
            editor.apply();

            XYWordUtilities.m_bAutoPlayNext = isChecked;
        }
    };

    private CompoundButton.OnCheckedChangeListener changeBackgroundPlay = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("BackgroundPlay", isChecked);
            editor.apply();

            XYWordUtilities.m_bBackgroundPlay = isChecked;
        }
    };

    private CompoundButton.OnCheckedChangeListener changeAutoRecyclePlay = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("AutoRecyclePlay", isChecked);
            editor.apply();

            XYWordUtilities.m_bAutoRecyclePlay = isChecked;
        }
    };

    private AdapterView.OnItemSelectedListener changeSingleWordSentReadingTimes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id)
        {
           // Position 0 is "1", so the count is position + 1: position 4 stores 5.
           int iTimes = position + 1;

           // No setup guard here: the spinner's selection report after setSelection in
           // onCreateView saves the value it was just set to.
           SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
           SharedPreferences.Editor editor = pref.edit();
           editor.putInt("SingleWordSentReadingTimes", iTimes);
           editor.apply();

           XYWordUtilities.m_iSingleWordSentReadingTimes = iTimes;
        }

        @Override
        public void onNothingSelected(AdapterView parent)
        {
        }
    };

    private AdapterView.OnItemSelectedListener changeWordSentReadingTimes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id)
        {
            int iTimes = position + 1;

            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("WordSentReadingTimes", iTimes);
            editor.apply();

            XYWordUtilities.m_iWordSentReadingTimes = iTimes;
        }

        @Override
        public void onNothingSelected(AdapterView parent)
        {
        }
    };

    private AdapterView.OnItemSelectedListener changeUnitReadingTimes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id)
        {
            int iTimes = position + 1;

            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("UnitReadingTimes", iTimes);
            editor.apply();

            XYWordUtilities.m_iUnitReadingTimes = iTimes;
        }

        @Override
        public void onNothingSelected(AdapterView parent)
        {
        }
    };

    private AdapterView.OnItemSelectedListener changeReadAllTimeDelay = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id)
        {
            long delayTime;

            // Position 0 is the "0.5" item and stores 500 ms; position n stores n seconds, so
            // position 4 gives 4000 ms, which onCreateView's division by 1000 turns back into
            // position 4.
            if( position == 0 ) // 0.5 秒
                delayTime = 500;
            else
                delayTime = 1000 * position;

            SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("ReadAllTimeDelay", delayTime);
            editor.apply();

            XYWordUtilities.m_readAllTimeDelay = delayTime;
        }

        @Override
        public void onNothingSelected(AdapterView parent)
        {
        }
    };

    /**
     * False from onCreateView until 600 ms later; read by all four segment listeners so the
     * programmatic checks during setup are not saved.
     */
    private boolean m_bInitialized;

    /**
     * Dismisses only; each control saved itself when changed, so nothing is undone here.
     */
    private void clickCancel()
    {
        getDialog ().dismiss ();
    }

    /**
     * Also dismisses only, the same as clickCancel; onStop then notifies the receiver.
     */
    private void clickDone()
    {
        getDialog ().dismiss ();
    }
}

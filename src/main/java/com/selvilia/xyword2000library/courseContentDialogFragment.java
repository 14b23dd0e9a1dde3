/*
 * Shows one word's details in a WebView inside a dialog fragment, lets the user step through a
 * list of "word^^number" entries passed in its arguments, and drives several audio playback modes
 * for that word. onCreateView reads the arguments, sizes the backgrounds, configures the WebView
 * and calls showWordDetail, which loads the word from the databases, renders HTML through
 * showDetailContent and fills arrayReadIndex with "voice;;tableId" pairs for continuous reading.
 * Links tapped in the page come back to mWebClient as "command:value" URLs. Playback runs either
 * locally, where readAndSetVoiceFile prepares a file, delayedRead plays it after a delay and
 * finishPlaying picks the next step, or through the shared background service, which reports back
 * through passData. The Handler fields, m_iCurIndex, m_nNextReadIndex and the reading counters are
 * shared by all these paths, and stopAllAudioActions is the one place that cancels and resets
 * them.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.MemorizeWordData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements DataPassListener so the background play service can hand completion and highlight
 * events back through passData. The class-level onClick is empty because every button gets its own
 * listener in setListeners.
 */
public class courseContentDialogFragment extends DialogFragment
        implements View.OnClickListener, DataPassListener {

    /**
     * Screen size in dp from OtekLib.getScreenSizeInDp. onCreateView caps the width at 400, and
     * showDetailContent passes the width to CreateHtmlHead as the page width.
     */
    private Integer m_ScreenWidth, m_ScreenHeight;

    /**
     * The left, right and top margins and kStatusBarHeight are the values handed to
     * CreateHtmlHead. kWebContentRightMargin is read into a local in showDetailContent and widened
     * by 12 there, so the field itself keeps its value.
     */
    final int kWebContentLeftMargin = 3;
    int kWebContentRightMargin = 8;
    final int kWebContentTopMargin = 5;
    final int kBottomButtonBarHeight = 46;
    final int kBottomButton_R_Margin = 12;
    final int kBottomButtonSpacing = 10;
    final int kStatusBarHeight = 20;
    final float kWordPictureWidth = 150;
    final float kMaxWordPictureHeight = 193; // 150 * 4 / 3
    final float kWordPictureWidth_iPad = 220;
    final float kMaxWordPictureHeight_iPad = 283; // 220 * 4 / 3
    final int kMinimumPromptLabelWidth = 220;

    /**
     * Each entry has the form "word^^wordNumber". It comes from the "datalist" argument and is
     * rebuilt in place by selectNextLesson. showWordDetail parses the part after "^^" as an int.
     */
    private ArrayList<String> arrayWord;
    /**
     * Set in onAttach. It is used for resources, database access and window flags, including from
     * callbacks that run after getActivity() has been checked.
     */
    Activity saveActivity = null;

    /**
     * Position in arrayWord of the word on screen. It is reported back through resultReceiver
     * under "CurIndex" when the fragment is destroyed.
     */
    int m_iCurIndex = 0;
    /**
     * Read from the "ContentSource" argument. Only the value 1 lets sentence read-all wrap to the
     * first word or move to the next lesson when the last word of the list finishes.
     */
    int m_iContentSource = 0;
    /**
     * m_iDispLanguage is replaced in onCreateView by OtekLib.getDisplayLanguage(). m_TransLanguage
     * keeps its initial 1 in this class, so the pinyin decision in onCreateView depends on the
     * display language alone.
     */
    int m_iDispLanguage = 1;
    int m_TransLanguage = 1;

    boolean m_bTranslationWithChinesePinyin = false;
    /**
     * Refreshed for every word in showWordDetail from the current bookmark table and flipped by
     * clickBookmark. generateWordDetailHtml receives it when the detail page is built.
     */
    boolean m_bWordInBookmark = false;
    boolean m_bShowBookmarkControl = false;
    boolean m_bShowSubgroupTitle = false;
    boolean m_bPlayingMyVoice;
    boolean m_bReadingAll;

    int m_iUpdateTimerType = 0;
    String m_sRootDescription;

    /**
     * Repeat counters, all reset to 0 by stopAllAudioActions. m_iWordSentReadingTimes counts plays
     * of the current sentence during read-all. m_iUnitReadintTimes counts passes over the whole
     * sentence list or over the combined sound. m_iSingleWordSentReadingTimes counts replays of a
     * single tapped voice.
     */
    int m_iWordSentReadingTimes = 0;
    int m_iUnitReadintTimes = 0;
    int m_iSingleWordSentReadingTimes = 0;
    /**
     * Set when a single voice link starts outside read-all. While it is true, the loop button
     * shows a stop icon, and restorePlayLoopIcon turns the next loop click into a stop instead of
     * a loop toggle.
     */
    boolean m_bShowStopIconOnPlayLoopButton = false;
    /**
     * m_bAdjustVolume is set by readAndSetVoiceFile when the voice id carries a ";" suffix.
     * adjustVolume then saves the level in m_iSaveVolumeLevel, lowers the volume and sets
     * m_bVolumeLowered, which restoreVolume clears.
     */
    boolean m_bAdjustVolume = false;
    boolean m_bVolumeLowered = false;
    int m_iSaveVolumeLevel;
    /**
     * True while the combined word sound is playing. It makes the explain button act as a stop
     * toggle and sends finishPlaying into its combined-sound branch.
     */
    boolean m_bReadCombinedWordSound = false;
    /**
     * -1 means no sentence read-all is running locally. Otherwise it is the index into
     * arrayReadIndex of the sentence that is playing or next to play.
     */
    int m_nNextReadIndex = -1;

    /**
     * Entries have the form "voiceId;;tableId". generateWordDetailHtml fills the list while
     * showDetailContent(1) renders, after the list is cleared. Read-all walks it from index 0, and
     * the table id selects the indicator to highlight and the table to scroll to.
     */
    private List<String> arrayReadIndex = new ArrayList<String>();
    /**
     * Taken from the "Receiver" argument. onDestroy sends it result code 1 with the final index.
     */
    ResultReceiver resultReceiver;

    /**
     * Each handler holds one pending delayed runnable, and a non-null field means that runnable is
     * still scheduled. doClickReadAll treats any non-null read handler as "busy", so each runnable
     * nulls its own field before it acts.
     */
    private Handler mDelayedReadHandler = null;
    private Handler mDelayedReadAllHandler = null;
    private Handler mDelayedReadAll_ExplainHandler = null;
    private Handler mDelayedEnterShadowModeHandler = null;
    private Handler mDelayedHidePromptHandler = null;
    private Handler mDelayedShowNextHandler = null;
    private Handler updateTimerHandler = null;

    /**
     * Sizes in dp from the display metrics. The height also subtracts density*90. For example,
     * heightPixels 2400 at density 3 gives 800 - 270 = 530.
     */
    int m_webViewWidth = 0;
    int m_webViewHeight = 0;

    /**
     * 0 means the fragment runs as its own dialog, with no title, and Back dismisses it. Any other
     * value makes the Back button send a synthetic back key to the host activity.
     */
    int m_iPresentAsSubView = 0;
    /**
     * Toggled by the loop button. Read-all restarts from the first sentence, and the combined
     * sound and single voices replay with no count limit. The value is also passed to the
     * background service.
     */
    boolean m_bPlayLoop;
    /**
     * One object is reused for every word; readWordData fills it on each showWordDetail call.
     */
    WordDetailData m_curWordData = new WordDetailData();

    /**
     * Captured when text selection starts so the added dictionary menu item can close the mode
     * after use.
     */
    private ActionMode mActionMode = null;
    Button btnBack;
    Button btnReadAll_Explain;
    Button btnReadAll;
    Button btnPlayLoop;
    Button btnPrev;
    Button btnNext;
    Button btnPlaySpeed;
    RelativeLayout layoutMemorizeStatusBar;
    TextView labelMemorizeStatus;
    TextView labelWordNumber;
    GestureWebView wordDetailView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog adds an extra item to the text-selection action mode. Tapping it sends the
        // selected WebView text to the dictionary through getSelectText, then finishes the mode.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onActionModeStarted(ActionMode mode) {
                mActionMode = mode;
                mode.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, getString(R.string.TranswhizDictKey))
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                getSelectText();
                                mActionMode.finish();
                                mActionMode = null;
                                return false;
                            }
                        });
                super.onActionModeStarted(mode);
            }
        };
    }

    /**
     * Shown when CallTranswhizDict reports failure. The positive button starts a purchase through
     * OtekLib for the package named by XYWordUtilities.m_sTranswhizPackageName, and the negative
     * button only closes the dialog.
     */
    private void showBuyTranswhizMessage() {
        String sMessage = saveActivity.getString(R.string.IfPurchaseTranswhizNowKey);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setMessage(sMessage);
        builder.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                OtekLib oLib = new OtekLib(saveActivity);
                oLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sTranswhizPackageName);
            }
        });

        builder.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.show();
    }

    /**
     * Reads the current selection by running JavaScript in the page. evaluateJavascript hands the
     * result back JSON-encoded, so a string arrives wrapped in double quotes.
     */
    public void getSelectText() {
        wordDetailView.getSettings().setJavaScriptEnabled(true);
        wordDetailView.evaluateJavascript("(function(){return window.getSelection().toString()})()",
        new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (value != null && value.length() > 0) {
                            String sText = value.trim();

                            // remove head and trailing double-quote
                            char cFirst = sText.charAt(0);
                            // One leading and one trailing quote are removed, so "\"apple\""
                            // becomes "apple" before the language check.
                            if (cFirst == '\"') {
                                sText = sText.substring(1);
                            }
                            char cLast = sText.charAt(sText.length() - 1);
                            if (cLast == '\"') {
                                sText = sText.substring(0, sText.length() - 1);
                            }

                            cFirst = sText.charAt(0);
                            int iDictType = 1;
                            // The first character picks the dictionary type. A code of 0x80 or
                            // above gives 4 when the display language is 3 and 3 otherwise. An
                            // ASCII character gives 2 or 1 in the same way. For example, "apple"
                            // with display language 1 gives type 1.
                            if (cFirst >= 0x80) {   // might be Chinese
                                if (XYWordUtilities.iDisplayLanguage == 3) {
                                    iDictType = 4;
                                } else {
                                    iDictType = 3;
                                }
                            } else {    // might be English
                                if (XYWordUtilities.iDisplayLanguage == 3) {
                                    iDictType = 2;
                                } else {
                                    iDictType = 1;
                                }
                            }

                            // A false return from the lookup call leads to the purchase prompt
                            // instead.
                            XYWordUtilities xyUtil = new XYWordUtilities();
                            if(!xyUtil.CallTranswhizDict(saveActivity, sText, iDictType)){
                                showBuyTranswhizMessage();
                            }
                        }
                    }
                });
    }

    /**
     * Create a new instance of courseContentDialogFragment
     */
    public static courseContentDialogFragment newInstance() {
        // Returns a fragment with no arguments. onCreateView reads "ContentSource", "index",
        // "datalist", "present_as_subview", "ShowSubgroupTitle" and "Receiver", so these are set
        // with setArguments before the fragment is shown.
        courseContentDialogFragment fragment = new courseContentDialogFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Builds the view in this order: size the background, read the arguments, bind the buttons,
     * decorate the status bar, configure the WebView, then show the word at the starting index.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_content, container, false);

        // On Lollipop and later, when shown as a dialog, the window draws its own status bar
        // background so it can take the top bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getDialog() != null) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        Point size = OtekLib.getScreenSizeInDp(saveActivity);
        m_ScreenWidth = size.x;
        m_ScreenHeight = size.y;

        OtekLib xylib = new OtekLib(getActivity());
        Point picSize = new Point();
        picSize.x = size.x;
        // The picture area is the screen height in dp minus 50 and the status bar height in dp.
        picSize.y = size.y - 50 - XYWordUtilities.m_iStatusBarInDp;
        LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);

        // 不同手机的屏幕尺寸差别很大，要防止被过分拉大；大于xx像素后，停止拉大
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
        // Caps the width at 400 dp. On a 411 dp wide screen the layout gets the pixel width of 400
        // dp, and m_ScreenWidth and the picture width are also set to 400.
        if (size.x > 400) {
            m_ScreenWidth = 400;
            lParams.width = (int) OtekLib.convDpToPx(saveActivity, 400.0F);
            picSize.x = 400;
        }

        // The height is capped the same way at kMaxLessonIndexBackgroundViewHeight.
        if (picSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
            lParams.height = (int) OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
            picSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
        }

        layoutBackground.setLayoutParams(lParams);

        // Passes the smaller of the two image-to-area ratios to getTailoredDrawable. For example,
        // an 800x1000 image over a 400x600 area gives 2.0 and about 1.67, so 1.67 is used.
        if (XYWordUtilities.m_bCustomizeWordDetailMainBackgroundImage) {
            Point imageSize = xylib.getImageSize(saveActivity, R.drawable.lessonindex_bkground3);
            float widthRatio = (float)(imageSize.x) / (float)(picSize.x);
            float heightRatio = (float)(imageSize.y) / (float)(picSize.y);
            float picRatio;
            if(widthRatio > heightRatio) {
                picRatio = heightRatio;
            } else {
                picRatio = widthRatio;
            }

            Drawable d = (Drawable) xylib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground3, picSize.x,
                    picSize.y, picRatio);
            layoutBackground.setBackground(d);
        }

        // Without arguments arrayWord stays null, and the later arrayWord.size() check would
        // throw.
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            m_iContentSource = mArgs.getInt("ContentSource");
            this.m_iCurIndex = mArgs.getInt("index");
            arrayWord = mArgs.getStringArrayList("datalist");
            m_iPresentAsSubView = mArgs.getInt("present_as_subview");
            m_bShowSubgroupTitle = mArgs.getBoolean("ShowSubgroupTitle");

            resultReceiver = mArgs.getParcelable("Receiver");
        }

        // requestFeature has to run before the dialog's content view is set, which is why the
        // title is removed here while the view is still being created.
        if( m_iPresentAsSubView == 0 ) {
           getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // These metrics supply the dp sizes of the web view and the density that the swipe
        // detection receives.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        labelMemorizeStatus = (TextView) view.findViewById(R.id.labelMemorizeStatus);
        labelWordNumber = (TextView) view.findViewById(R.id.labelWordNumber);
        btnPrev = (Button) view.findViewById(R.id.btnPrev);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnBack = (Button) view.findViewById(R.id.btnBack);

        btnReadAll = (Button) view.findViewById(R.id.btnReadAll);
        btnPlayLoop = (Button) view.findViewById(R.id.btnPlayLoop);
        btnPlaySpeed = (Button) view.findViewById(R.id.btnPlaySpeed);

        // findViews runs before setListeners because it binds btnReadAll_Explain, which
        // setListeners then wires. It also binds layoutMemorizeStatusBar, which is used further
        // down.
        findViews(view);
        setListeners();

        // The speed button appears only when the feature flag is on and the device is API 24 or
        // later. It then shows the saved speed.
        if(XYWordUtilities.m_bSupportSetAudioRate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            btnPlaySpeed.setVisibility(View.VISIBLE);
            setPlaySpeedButtonImage(XYWordUtilities.m_iReadSpeed);
        }

        // 将状态栏背景图裁剪成适合状态栏大小的图形
        OtekLib lib = new OtekLib(saveActivity);
        // The status bar image is fitted to the bar size in dp. Its width is the picture width
        // minus twice the horizontal padding converted from px. For example, 24 px of padding at
        // density 3 is 8 dp, so 400 becomes 384. The ratio is the image height over the bar
        // height.
        float scale = saveActivity.getResources().getDisplayMetrics().density;
        Point imageSize = lib.getImageSize(saveActivity, R.drawable.dict_memorize_status_bkground);
        int picWidth = picSize.x - (int) ((saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding)) / scale) * 2;
        int picHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.DictMemorizeStatusBarHeight) / scale);
        float picRatio = (float) imageSize.y / (float) picHeight;
        Drawable d = (Drawable) xylib.getTailoredDrawable(saveActivity, R.drawable.dict_memorize_status_bkground,
                picWidth, picHeight, picRatio);
        layoutMemorizeStatusBar.setBackground(d);

        // JavaScript stays on because the page is driven through loadUrl calls to hideindicator,
        // showindicator and scrollToTable. The transparent background lets layoutBackground show
        // through. Swipes inside the page are handed to swipeHandler.
        wordDetailView = (GestureWebView) view.findViewById(R.id.LessonDetail);
        wordDetailView.getSettings().setJavaScriptEnabled(true);
        wordDetailView.getSettings().setDomStorageEnabled(true);
        wordDetailView.getSettings().setBuiltInZoomControls(true);
        wordDetailView.getSettings().setDisplayZoomControls(false);
        wordDetailView.setWebViewClient(mWebClient);
        wordDetailView.setBackgroundColor(0x00000000);
        wordDetailView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });
        // 使webView的内部的swipe操作可以被父窗口所用
        wordDetailView.setSwipeHandler(swipeHandler, outMetrics.density);

        // m_webViewHeight subtracts density*90 dp-equivalent units from the screen height in dp.
        m_bShowBookmarkControl = true;
        m_webViewWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        m_webViewHeight = (int) (outMetrics.heightPixels / outMetrics.density) - (int) (outMetrics.density * 90);

        OtekLib oLib = new OtekLib(saveActivity);
        m_iDispLanguage = oLib.getDisplayLanguage();

        // 决定是否在英译中的情况下显示拼音
        m_bTranslationWithChinesePinyin = false;
        // Pinyin is enabled only when m_TransLanguage is 1, 2, 5 or 6 and the display language is
        // neither 2 nor 3.
        if ((m_TransLanguage == 1
                || m_TransLanguage == 2
                || m_TransLanguage == 5
                || m_TransLanguage == 6)
                && (m_iDispLanguage != 2 && m_iDispLanguage != 3)) {
            m_bTranslationWithChinesePinyin = true;
        }

        // An out-of-range "index" argument leaves the page empty instead of failing.
        if ((this.m_iCurIndex >= 0) && (this.m_iCurIndex < arrayWord.size())) {
            showWordDetail(this.m_iCurIndex, 0, 0);
        }

        // The host activity is cast to DataPassListener, so an activity that does not implement it
        // would throw ClassCastException here.
        android.support.v4.app.FragmentActivity fmain = getActivity();
        if (fmain != null) {
            ((DataPassListener) fmain).passData("", "", "SHOW_INTERSTITIAL_AD", "1", null);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-zero theme in setStyle is what getTheme() returns in onCreateDialog, so the dialog
        // uses the full-screen black theme.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black);
    }

    /**
     * The explain button is looked up and shown only when combined word sound is supported.
     * Otherwise the field stays null, which stopAllAudioActions and setListeners take into
     * account.
     */
    private void findViews(View view){
        layoutMemorizeStatusBar = (RelativeLayout) view.findViewById(R.id.layoutMemorizeStatusBar);

        if(XYWordUtilities.m_bSupportCombinedWordSound) {
            btnReadAll_Explain = (Button) view.findViewById(R.id.btnReadAll_Explain);
            btnReadAll_Explain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each button gets a dedicated listener field declared further down in the class.
     */
    private void setListeners(){
        btnBack.setOnClickListener(clickBack);
        btnReadAll.setOnClickListener(clickReadAll);
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        btnPrev.setOnClickListener(clickPrev);
        btnNext.setOnClickListener(clickNext);
        btnPlaySpeed.setOnClickListener(clickPlaySpeed);

        if(XYWordUtilities.m_bSupportCombinedWordSound) {
            btnReadAll_Explain.setOnClickListener(clickReadAll_Explain);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Local audio is stopped on pause unless the background service is actually playing. Passing
     * false leaves the pending show-next step and the service itself running.
     */
    @Override
    public void onPause() {
        boolean bIsPlaying = true;
        if (XYWordUtilities.m_bBackgroundPlay && (XYWordUtilities.playMusicService != null)) {
            bIsPlaying = XYWordUtilities.playMusicService.isPlaying();
        } else {
            bIsPlaying = false;
        }
        if (!bIsPlaying) {
            stopAllAudioActions(false);
        }

        super.onPause();
    }

    /**
     * Stops everything, including the background service, then sends result code 1 with "CurIndex"
     * so the opener can follow the last word shown.
     */
    @Override
    public void onDestroy() {
        stopAllAudioActions(true);

        Bundle b = new Bundle();
        b.putInt("CurIndex", m_iCurIndex);
        resultReceiver.send(1, b);

        super.onDestroy();
    }

    /**
     * A left swipe moves forward and a right swipe moves back. Both check the list bounds before
     * calling the click handlers, which check again.
     */
    private void swipe_left() {
        if (m_iCurIndex < arrayWord.size() - 1) {
            doClickNext();
        }
    }

    private void swipe_right() {

        if (m_iCurIndex > 0) {
            doClickPrev();
        }
    }

    /**
     * i is the index into arrayWord. iReadAllAfterShow is 0 for no auto reading, 1 to start
     * sentence read-all and 2 to start the combined sound. iAnimation 2 slides in from the right,
     * 1 from the left, and other values do not animate. Audio is stopped first so nothing from the
     * previous word keeps playing.
     */
    protected void showWordDetail(int i, int iReadAllAfterShow, int iAnimation) {
        stopAllAudioActions(true);

        if (iAnimation == 2) {
            Animation animSlideInRight = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
                    R.anim.slide_in_right);
            wordDetailView.startAnimation(animSlideInRight);
        } else if (iAnimation == 1) {
            Animation animSlideInLeft = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
                    R.anim.slide_in_left);
            wordDetailView.startAnimation(animSlideInLeft);
        }

        // parseInt throws when the entry has no "^^" part or the part after it is not numeric.
        String sWordAndNumber = arrayWord.get(i);
        String[] tWordAndNumber = OtekLib.OtekStringSplit(sWordAndNumber, "^^");

        int iWordNumber = Integer.parseInt(tWordAndNumber[1]);

        // The status and root text are reset before the read, so a word that is not found shows as
        // unmemorized with no root description.
        m_curWordData.set_iKnowStatus(0);
        m_sRootDescription = "";

        XYWordDataAccess wordAccess = new XYWordDataAccess(getActivity());
        boolean bWordFound = false;
        // readWordData returns -1 when the word is missing, and then no page is rendered. Table
        // data is looked up through getWordTableData only when it is 1 to 49 characters long;
        // longer values are kept as they are.
        int iRetcode = wordAccess.readWordData(iWordNumber, m_curWordData, XYWordUtilities.m_iPhonetType, 1);
        if (iRetcode != -1) {
            if (m_curWordData.get_sComparison().length() > 0) {
                m_curWordData.set_sComparison(wordAccess.getWordsComparisonData(m_curWordData.get_sComparison()));
            }

            if ((m_curWordData.get_sTableData().length() > 0) && (m_curWordData.get_sTableData().length() < 50)) {
                m_curWordData.set_sTableData(wordAccess.getWordTableData(m_curWordData.get_sTableData()));
            }

            m_curWordData.set_iKnowStatus(0);
            if (XYWordUtilities.m_bWordDetailHasRootDescription) {
                SubGroupData subGroupData = new SubGroupData();
                wordAccess.readSubgroupData(m_curWordData.get_iSubGroup(), subGroupData);
                m_sRootDescription = subGroupData.get_sDetail();
            }

            bWordFound = true;
        }

        if (bWordFound == true) {
            UserDataAccess userAccess = new UserDataAccess(saveActivity);
            List<Integer> arrayWordNumber = new ArrayList<Integer>();
            List<MemorizeWordData> arrayMemorizeWord = new ArrayList<MemorizeWordData>();
            arrayWordNumber.add(m_curWordData.get_iWordNumber());
            // The single word number is filtered with status 1, and any match marks the word as
            // memorized.
            userAccess.filterWordsWithMemorizeStatus(arrayWordNumber, 1, arrayMemorizeWord);
            if (arrayMemorizeWord.size() > 0) {
                m_curWordData.set_iKnowStatus(1);
            }

            // The bookmark lookup uses the table of the currently selected bookmark, the word text
            // and its number.
            int iMatchNum = userAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(),
                    m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());
            if (XYWordUtilities.m_bSupportMyNode) {
                // Notes live in a separate database file, "MyDatas.sqlite", keyed by word number.
                UserDataAccess myDataAccess = new UserDataAccess(saveActivity, "MyDatas.sqlite");
                MyNoteData myNoteData = new MyNoteData();
                myDataAccess.readMyNoteData(m_curWordData.get_iWordNumber(), myNoteData);
                m_curWordData.set_sMyNote(myNoteData.sNote);
            }

            if (iMatchNum > 0) {
                m_bWordInBookmark = true;
            } else {
                m_bWordInBookmark = false;
            }

            // This render refills arrayReadIndex, and the auto-read check below depends on it, so
            // the render has to come first.
            showDetailContent(1);
        }

        // The status label and the counter update even when the word was not found.
        String sKnowStatus;
        if (m_curWordData.get_iKnowStatus() != 0) {
            sKnowStatus = getActivity().getString(R.string.MemorizedKey);
        } else {
            sKnowStatus = getActivity().getString(R.string.UnmemorizedKey);
        }

        String sStatusText = String.format("%s%s", getActivity().getString(R.string.MemorizeStatusKey), sKnowStatus);
        labelMemorizeStatus.setText(sStatusText);

        // The counter is 1-based, so index 2 of 20 words reads "3/20".
        String sIndexNumberText = String.format("%d/%d", m_iCurIndex + 1, arrayWord.size());
        labelWordNumber.setText(sIndexNumberText);

        // Prev is enabled from the second word on, and Next up to the second-to-last.
        if (m_iCurIndex > 0) {
            btnPrev.setEnabled(true);
        }
        else
        {
            btnPrev.setEnabled(false);
        }

        if (m_iCurIndex < arrayWord.size() - 1) {
            btnNext.setEnabled(true);
        }
        else
        {
            btnNext.setEnabled(false);
        }

        if (iReadAllAfterShow != 0) {
            // In mode 1, a word with at least one sentence audio starts read-all after
            // m_readAllTimeDelay + 500 ms, for example 1500 ms for a 1000 ms delay. A word with no
            // sentence audio is skipped after 1 s through ShowNextWordRunnable(1). Any earlier
            // pending read-all is cancelled first, so only one is ever scheduled.
            if( iReadAllAfterShow == 1 ) {
                // 需要phrase和example都有音频，否则continue read没有意义，并且阅读起来也变的乏味
                if( arrayReadIndex.size() > 0 ) {
                    if (mDelayedReadAllHandler != null) {
                        mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                        mDelayedReadAllHandler = null;
                    }
                    mDelayedReadAllHandler = new Handler();
                    mDelayedReadAllHandler.postDelayed(delayedReadAll, XYWordUtilities.m_readAllTimeDelay + 500);
                } else {
                    Runnable r = new ShowNextWordRunnable(1);
                    mDelayedShowNextHandler = new Handler();
                    mDelayedShowNextHandler.postDelayed(r, 1000);
                }
            } else {
                // Mode 2 follows the same pattern for the combined word sound and continues with
                // ShowNextWordRunnable(2) when the word has none.
                if( m_curWordData.get_sCombinedWordSound().length() > 0) {
                    if (mDelayedReadAll_ExplainHandler != null) {
                        mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                        mDelayedReadAll_ExplainHandler = null;
                    }
                    mDelayedReadAll_ExplainHandler = new Handler();
                    mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay + 500);
                } else {
                    Runnable r = new ShowNextWordRunnable(2);
                    mDelayedShowNextHandler = new Handler();
                    mDelayedShowNextHandler.postDelayed(r, 1000);
                }
            }
        }
    }

    /**
     * Builds the derivatives view: the word as a heading, then the tenses with "||" turned into
     * line breaks, then the derivative section from generateDerivativesSubHtml.
     */
    protected String generateDerivativesHtml(WordDetailData wordData) {
        StringBuilder sb = new StringBuilder("");

        sb.append("<span class=\"W1\">");
        sb.append(wordData.get_sWord());
        sb.append("</span><br/><br/>");

        if (wordData.get_sTense().length() > 0) {
            String sTense = wordData.get_sTense().replace("||", "<br/>");
            sb.append("<span class=\"icon_show\">");
            sb.append(getActivity().getString(R.string.TenseKey));
            sb.append("</span><br/>");
            sb.append("<span class=\"derivatives\">");
            sb.append(sTense);
            sb.append("</span><br/>");
        }

        if (wordData.get_sDerivative().length() > 0) {
            sb.append(generateDerivativesSubHtml(wordData.get_sDerivative()));
        }

        return sb.toString();
    }

    /**
     * Fills the derivative template once for synonyms and once for antonyms, and skips a list that
     * is empty. Items are split on "||", blank items are dropped, and the rest are joined with
     * "<br/>" or ", " depending on bSeperateLinesForSynonymAntonym. For example, "big||large"
     * gives "big, large" inside a span of class "derivatives".
     */
    protected String generateSynonymAntonymSubHtml(String sSynonym, String sAntonym) {
        String sTemplate = OtekLib.getTextFromFileInResource("templates/dict-derivative-template.htm", getActivity());
        StringBuilder sb = new StringBuilder("");
        if (sSynonym.length() > 0) {
            String sOutputText = sTemplate.replace("%header", getActivity().getString(R.string.SynonymKey));
            String[] tSynonyms = sSynonym.split("\\|\\|");
            sSynonym = "";
            for (int i = 0; i < tSynonyms.length; i++) {
                String sTmp = tSynonyms[i];
                if (sTmp.length() > 0) {
                    sTmp = replaceDoubleSemicoln(sTmp);

                    String sOutStr = replaceDoubleParenthesis(sTmp);

                    if (i > 0) {
                        if (XYWordUtilities.bSeperateLinesForSynonymAntonym) {
                            sSynonym += "<br/>";
                        } else {
                            sSynonym += ", ";
                        }
                    }

                    sSynonym += sOutStr;
                }
            }
            String sClass = "derivatives";
            sSynonym = String.format("<span class=\"%s\">%s</span>", sClass, sSynonym);
            sOutputText = sOutputText.replace("%text", sSynonym);
            sb.append(sOutputText);
        }

        if (sAntonym.length() > 0) {
            String sOutputText = sTemplate.replace("%header", getActivity().getString(R.string.AntonymKey));
            String[] tAntonyms = sAntonym.split("\\|\\|");
            sAntonym = "";
            for (int i = 0; i < tAntonyms.length; i++) {
                String sTmp = tAntonyms[i];
                if (sTmp.length() > 0) {
                    sTmp = replaceDoubleSemicoln(sTmp);

                    String sOutStr = replaceDoubleParenthesis(sTmp);

                    if (i > 0) {
                        if (XYWordUtilities.bSeperateLinesForSynonymAntonym) {
                            sAntonym += "<br/>";
                        } else {
                            sAntonym += ", ";
                        }
                    }
                    sAntonym += sOutStr;
                }
            }
            String sClass = "derivatives";
            sAntonym = String.format("<span class=\"%s\">%s</span>", sClass, sAntonym);
            sOutputText = sOutputText.replace("%text", sAntonym);
            sb.append(sOutputText);
        }

        return sb.toString();
    }

    /**
     * Each "||" item has "$$" turned into two spaces and is then split on "^^" into text, type,
     * English example and Chinese example. An item with no "^^" is shown as plain text. For
     * example, "joyful^^adj.^^She looked joyful." gives a phrase span, a type span, a line break
     * and then the example span. Items are separated by line breaks.
     */
    protected String generateDerivativesSubHtml(String sDerivative) {
        String sTemplate = OtekLib.getTextFromFileInResource("templates/dict-derivative-template.htm", getActivity());
        sTemplate = sTemplate.replace("%header", getActivity().getString(R.string.VendorDerivativeKey));

        StringBuilder sb = new StringBuilder("");
        String sTextClass = "derivatives";

        String[] tDerivatives = sDerivative.split("\\|\\|");
        for (int i = 0; i < tDerivatives.length; i++) {
            if (i > 0) {
                sb.append("<br/>");
            }

            String sTmp = tDerivatives[i];
            sTmp = sTmp.replace("$$", "  ");
            String[] tDetail = sTmp.split("\\^\\^");

            String sOutStr = tDetail[0];
            sOutStr = replaceDoubleSemicoln(sOutStr);
            sOutStr = replaceDoubleParenthesis(sOutStr);

            if (tDetail.length > 1) {

                String sType = tDetail[1];
                if (sOutStr.length() > 0) {
                    sb.append("<span class='phrase'>");
                    sb.append(sOutStr);
                    sb.append("</span>");
                    sb.append("&nbsp;&nbsp;");
                }
                if (sType.length() > 0) {
                    sb.append("<span class=\"TWOBYTEW6\">");
                    sb.append(sType);
                    sb.append("</span>");
                }
                if ((sOutStr.length() > 0) || (sType.length() > 0)) {
                    sb.append("<br/>");
                }

                if (tDetail.length > 2) {
                    String sEngExample = tDetail[2];

                    if (sEngExample.length() > 0) {
                        sb.append("<span class=\"eng_example\">");
                        sb.append(sEngExample);
                        sb.append("</span><br/>");
                    }
                }

                if (tDetail.length > 3) {
                    String sChnExample = tDetail[3];

                    if (sChnExample.length() > 0) {
                        sb.append("<span class=\"TWOBYTEW6\">");
                        sb.append(sChnExample);
                        sb.append("</span>");
                    }
                }
            } else {
                sb.append("<span class=\"");
                sb.append(sTextClass);
                sb.append("\">");
                sb.append(sOutStr);
                sb.append("</span>");
            }
        }

        String sOutputText = sTemplate.replace("%text", sb);
        return sOutputText;
    }

    /**
     * Returns the text with every ";;" replaced by two spaces, so "a;;b" becomes "a  b".
     */
    String replaceDoubleSemicoln(String sOriginalText) {
        String sConvertedText = sOriginalText;
        sOriginalText.replace("];;", "] ");
        sOriginalText.replace(" ;;", "  ");
        sConvertedText = sConvertedText.replace(";;", "  ");

        return sConvertedText;
    }

    /**
     * Turns "((" and "))" into an opening and closing dark-red font tag, so "a ((b)) c" becomes "a
     * <font color='#660000'>b</font> c".
     */
    String replaceDoubleParenthesis(String sWord) {
        String sConvertedText = sWord;
        sWord = sWord.replace("((", "<font color='#660000'>");
        sConvertedText = sWord.replace("))", "</font>");
        return sConvertedText;
    }


    /**
     * Examples are separated by "$$". Each example is "source##translation##sound", and each part
     * holds sentences separated by "%%". Each example becomes one table. Sentence j gets sound j
     * when there is one, and a sentence without sound has its voice icon hidden.
     */
    protected String getHtmlFromExampleList(String sPhrase, String sExampleList,
                     int linkType, List<String> arrayReadIndex) {

        String tTableId;

        StringBuilder htmlBuilder = new StringBuilder("");

        String[] tExamples = sExampleList.split("\\$\\$");

        String sTemplate = OtekLib.getTextFromFileInResource("templates/dict-example-source-template.htm", getActivity());
        String sTransTemplate = OtekLib.getTextFromFileInResource("templates/dict-example-trans-template.htm", getActivity());

        for (int i = 0; i < tExamples.length; i++) {
            htmlBuilder.append("<table class='main_style' width='100%' id='%tableid'><tr><td valign='top'>");
            // Example 在DB里,有3个部分组成,第一部分是英文原句,第二部分是汉语翻译,第三部分是相应语音
            // 第一部分, 作者的原句中有可能是多句话,用%%来分割,第二部分的中文翻译也是用%%来作为句子分割的
            String[] tExample = tExamples[i].split("##");
            String[] tSound = null;
            if (tExample.length > 2) {
                tSound = tExample[2].split("%%");
            }
            String[] tExampleSource = tExample[0].split("%%");
            String[] tExampleTranslation = new String[0];
            if (tExample.length > 1) {
                tExampleTranslation = tExample[1].split("%%");
            }

            for (int j = 0; j < tExampleSource.length; j++) {

                String sSource = tExampleSource[j];
                sSource = replaceDoubleParenthesis(sSource);

                String sSound;
                if ((tSound == null) || (tSound.length <= j)) {
                    sSound = "";
                } else {
                    sSound = tSound[j];
                }

                String sSourceFromTemplate = "";
                String sOutput = sTemplate.replace("%example", sSource);

                if (sSound.length() > 0) {
                    // When a list is given, each sentence with sound adds "voice;;tableId". The id
                    // is the phrase with spaces, semicolons and commas turned into underscores,
                    // plus "-table-" and the list size before the add. For example, "look up" with
                    // 2 entries already gives "look_up-table-2".
                    sSound = XYWordUtilities.decodeVoiceID(sSound, linkType);

                    if( arrayReadIndex != null) {
                        tTableId = String.format("%s-table-%d", sPhrase.replace(" ", "_").replace(";", "_").replace(",", "_"), arrayReadIndex.size());
                        arrayReadIndex.add(String.format("%s;;%s", sSound, tTableId));
                    } else {
                        tTableId = "";
                    }

                    sOutput = sOutput.replace("%vid", sSound);
                    sSourceFromTemplate = sOutput.replace("%voicevisible", "margin-right: 8px;");
                } else {
                    sSourceFromTemplate = sOutput.replace("%voicevisible", "display:none");
                    tTableId = "";
                }

                // The "%tableid" placeholder in the table opening is filled only from the first
                // sentence, so that sentence's id names the table.
                if (j == 0) {
                    String sSentence = htmlBuilder.toString();
                    sSentence = sSentence.replace("%tableid", tTableId);
                    htmlBuilder.setLength(0);
                    htmlBuilder = new StringBuilder("");
                    htmlBuilder.append(sSentence);
                }

                if (j > 0) {
                    htmlBuilder.append("<br/>");
                }

                htmlBuilder.append(sSourceFromTemplate);
            }

            // Several sentences or translations go on a new line, and a single sentence with a
            // translation gets " / " between the two.
            if (tExampleSource.length > 1 || tExampleTranslation.length > 1) {
                htmlBuilder.append("<br/>");
            } else if (tExampleTranslation.length > 0) { // put a marker to separate translation with original text
                htmlBuilder.append("&nbsp;/&nbsp;");
            }

            for (int j = 0; j < tExampleTranslation.length; j++) {
                String sTranslation = replaceDoubleParenthesis(tExampleTranslation[j]);
                // The "<ENGSPAN>" marker in translations becomes a span of class "engspan".
                sTranslation = sTranslation.replace("<ENGSPAN>", "<span class='engspan'>");
                String result = sTransTemplate.replace("%translation", sTranslation);

                if (j > 0) {
                    htmlBuilder.append("<br/>");
                }
                htmlBuilder.append(result);
            }
            htmlBuilder.append("</td></tr></table>\n");
        }

        return htmlBuilder.toString();
    }

    /**
     * Builds the synonym/antonym view: the word as a heading followed by both lists.
     */
    protected String generateSynAntonymHtml(WordDetailData wordData) {
        String tOutput = "<span class=\"W1\">" + wordData.get_sWord() + "</span><br/><br/>";

        tOutput += generateSynonymAntonymSubHtml(wordData.get_sSynonym(), wordData.get_sAntonym());
        return tOutput;

    }


    /**
     * iContentType 1 is the word detail, 2 the derivatives and 3 the synonyms/antonyms. The page
     * is built from a head, a menu of "show:" links to the other views (handled in mWebClient),
     * the content and the closing tags. It is loaded with the assets folder as base URL so
     * relative template resources resolve from there.
     */
    protected void showDetailContent(int iContentType) {
        WebView webPresentView;

        OtekLib oLib = new OtekLib(saveActivity);
        StringBuilder sbRetText = new StringBuilder("");
        StringBuilder sbMenuText = new StringBuilder("");
        int iOutputWidth;
        int iOutputHeight;

        wordDetailView.invalidate();
        iOutputWidth = m_ScreenWidth;
        iOutputHeight = m_webViewHeight;
        int nRightMargin = kWebContentRightMargin;
        // With the right-indicator option on, the right margin grows by 12, for example 8 becomes
        // 20.
        if (XYWordUtilities.m_bWordDetailWebContentWithRighIndicatorWidth) {
            String sRightIndicatorWidth = "12";
            nRightMargin += Integer.parseInt(sRightIndicatorWidth);
        }

        String tHead = oLib.CreateHtmlHead(saveActivity, iOutputWidth,
                -1, XYWordUtilities.m_iFontSize, kWebContentLeftMargin, nRightMargin,
                kWebContentTopMargin, kStatusBarHeight, "templates/header-template.htm", "dictstyle",
                "dictionary_bkground.png", "");
        sbRetText.append(tHead);

        String sTemplate = OtekLib.getTextFromFileInResource("templates/dict-top-template.htm", getActivity());
        String templateWordDetail = String.format("<a href='show:detail' class='TOPLINK'>%s</a>",
                getActivity().getString(R.string.WordDetailKey));
        String templateDerivative = String.format("<a href='show:derivatives' class='TOPLINK'>%s</a>",
                getActivity().getString(R.string.DerivativesKey));
        String templateSynAntonym = String.format("<a href='show:symant' class='TOPLINK'>%s</a>",
                getActivity().getString(R.string.SynAntonymKey));

        // In the detail view, menu links appear only when derivatives are not already merged into
        // the detail, and each link only when its data exists. The other two views always link
        // back to the detail.
        if (iContentType == 1) {
            if (!XYWordUtilities.bShowWordDetailWithDerivative) {
                if ((m_curWordData.get_sDerivative().length() > 0) || (m_curWordData.get_sTense().length() > 0)) {
                    sbMenuText.append(templateDerivative);
                }

                if ((m_curWordData.get_sSynonym().length() > 0) || (m_curWordData.get_sAntonym().length() > 0)) {
                    if (sbMenuText.toString().length() > 0) {
                        sbMenuText.append("&nbsp;&nbsp;");
                    }
                    sbMenuText.append(templateSynAntonym);
                }
            }
        }

        if (iContentType == 2) {
            sbMenuText.append(templateWordDetail);

            if ((m_curWordData.get_sSynonym().length() > 0) || (m_curWordData.get_sAntonym().length() > 0)) {
                if (sbMenuText.toString().length() > 0) {
                    sbMenuText.append("&nbsp;&nbsp;");
                }
                sbMenuText.append(templateSynAntonym);
            }
        }

        if (iContentType == 3) {
            sbMenuText.append(templateWordDetail);

            if ((m_curWordData.get_sDerivative().length() > 0) || (m_curWordData.get_sTense().length() > 0)) {
                sbMenuText.append("&nbsp;&nbsp;");
                sbMenuText.append(templateDerivative);
            }
        }

        if (sbMenuText.length() > 0) {
            String tTopText = sTemplate.replace("%links", sbMenuText);
            sbRetText.append(tTopText);
        }

        // Only the detail view rebuilds arrayReadIndex. Switching to views 2 or 3 leaves the list
        // from the last detail render in place.
        if (iContentType == 1) {
            XYWordUtilities xyUtil = new XYWordUtilities();
            arrayReadIndex.clear();
            String tWordDetailText = xyUtil.generateWordDetailHtml(saveActivity, m_curWordData, m_bWordInBookmark,
                    m_bShowBookmarkControl, m_bShowSubgroupTitle, arrayReadIndex, 0, 1, true,
                    XYWordUtilities.bShowWordDetailWithDerivative, false, -1, m_sRootDescription, XYWordUtilities.m_bReadWordTranslation,
                    XYWordUtilities.m_bPhonetIncludeSyllable, XYWordUtilities.m_bSupportMyNode, false);
            sbRetText.append(tWordDetailText);
        }

        if (iContentType == 2) {
            String tDerivativeText = generateDerivativesHtml(m_curWordData);
            sbRetText.append(tDerivativeText);
        }

        if (iContentType == 3) {
            String tSynAntonymText = generateSynAntonymHtml(m_curWordData);
            sbRetText.append(tSynAntonymText);
        }

        sbRetText.append("</body></html>");
        webPresentView = wordDetailView;

        // The cache is cleared before each load.
        webPresentView.clearCache(true);
        webPresentView.loadDataWithBaseURL("file:///android_asset/",
                sbRetText.toString(), "text/html", "utf-8", null);
    }

     WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is decoded, split on ":" and its first piece is lowercased as the command,
            // with the second piece as the value. For example, "voice:abc;1" gives the command
            // "voice" with the value "abc;1". A decode failure leaves an empty command, which
            // falls through to the last branch.
            String sUrl = "";
            try {
                sUrl = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                sUrl = "";
            }

            // parse message from parameter
            String[] arrayCommand = sUrl.split(":");
            String sCommand = arrayCommand[0];
            String sValue;
            if (arrayCommand.length > 1) {
                sValue = arrayCommand[1];
            } else {
                sValue = "";
            }

            sCommand = sCommand.toLowerCase();
            // Stops everything, prepares the tapped voice and plays it after 500 ms, or 700 ms
            // when the speed setting is not 1. Once stopped, m_nNextReadIndex is -1, so the loop
            // button switches to its stop icon.
            if (sCommand.equals("voice")) {
                wordDetailView.loadUrl("javascript:hideindicator();");
                stopAllAudioActions(true);
                readAndSetVoiceFile(sValue, 500);
                int nReadDelay = 500;
                if (XYWordUtilities.m_iReadSpeed != 1) {   // need read after the playback speed is restored
                    nReadDelay = 700;
                }

                if (mDelayedReadHandler != null) {
                    mDelayedReadHandler.removeCallbacks(delayedRead);
                    mDelayedReadHandler = null;
                }
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, nReadDelay);

                if (m_nNextReadIndex == -1) {
                    btnPlayLoop.setBackgroundResource(R.drawable.word_detail_stop_read);
                    m_bShowStopIconOnPlayLoopButton = true;
                }
                return true;
            } else if (sCommand.equals("show")) {
                // Switches the page between the three views without reloading the word.
                if (sValue.equals("derivatives")) {
                    showDetailContent(2);
                } else if (sValue.equals("detail")) {
                    showDetailContent(1);
                } else if (sValue.equals("symant")) {
                    showDetailContent(3);
                }
                return true;
            } else if (sCommand.equals("bookmark")) {
                clickBookmark();
                return true;
            } else if (sCommand.equals("go")) {
                return true;
            } else if (sCommand.equals("img")) {
                try {
                    FragmentManager fm = ((FragmentActivity)saveActivity).getSupportFragmentManager();
                    ShowPictureDialogFragment fragment = ShowPictureDialogFragment.newInstance();
                    Bundle args = new Bundle();
                    args.putString("Category", sValue);
                    fragment.setArguments(args);
                    fragment.show(fm, "dialog");
                } catch (Exception ex) {
                    ;
                }
                return true;
            } else if (sCommand.equals("mynote")) {
                // Only the full version opens the note editor; other versions show a long toast.
                if( XYWordUtilities.m_bIsFullVersion) {
                    doClickEditMyNode();
                } else {
                    Toast info= Toast.makeText(saveActivity, R.string.MyNoteForProVersionKey, Toast.LENGTH_LONG);
                    info.show();
                }
                return true;
            } else {
                // Any other URL is loaded inside this same WebView instead of an external browser.
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each loaded page starts scrolled to the top.
            view.loadUrl("javascript:window.scrollTo(0.0, 0.0);");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }
    };


    /**
     * Stops audio and opens the note editor for the current word. Result code 1 from the editor
     * re-shows the word so the saved note appears in the page.
     */
    private void doClickEditMyNode() {
        stopAllAudioActions(true);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        EditMyNodeDialogFragment editMyNodeFragment = EditMyNodeDialogFragment.newInstance();
        Bundle mArgs = new Bundle();
        mArgs.putInt("WordNumber", m_curWordData.get_iWordNumber());
        mArgs.putString("Word", m_curWordData.get_sWord());
        mArgs.putParcelable("Receiver", new ResultReceiver( new Handler() ) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1) {
                    showWordDetail(m_iCurIndex, 0, 0);
                }
            }
        });
        editMyNodeFragment.setArguments(mArgs);
        editMyNodeFragment.show(ft, "dialog" );
    }

    /**
     * Acts as a toggle. While the combined sound plays it only stops. Otherwise it stops
     * everything and starts the combined sound, through the background service in mode 4 when that
     * is in use, or locally with delayedRead after 500 ms. Completion then reaches finishPlaying
     * or passData. A word without a combined sound ends up stopped.
     */
    private void doClickReadAll_Explain(){
        wordDetailView.loadUrl("javascript:hideindicator();");
        restorePlayLoopIcon();

        if (m_bReadCombinedWordSound) {
            stopAllAudioActions(true);
        } else { // the following begins playing
            stopAllAudioActions(true);
            wordDetailView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

            String sSoundFile = m_curWordData.get_sCombinedWordSound();
            if (sSoundFile.length() > 0) {
                m_bReadCombinedWordSound = true;
                if (XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
                    List<String> arrayPlay = new ArrayList<String>();
                    arrayPlay.add(sSoundFile);
                    XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayPlay), 4, 0, m_bPlayLoop, false, this);
                } else {
                    int nReadDelay = 500;
                    readAndSetVoiceFile(sSoundFile, nReadDelay);

                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }

                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, nReadDelay);
                }

                btnReadAll_Explain.setBackgroundResource(R.drawable.word_detail_stop_read);
            }
        }
    }

    /**
     * Acts as a toggle. If the service is playing, local audio is playing or any read or show-next
     * step is pending, it stops everything. Otherwise, when there is at least one sentence, it
     * keeps the screen on, highlights the first sentence and starts from index 0.
     */
    private void doClickReadAll(){
        restorePlayLoopIcon();
        boolean bIsPlaying = true;
        if (XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
            bIsPlaying = XYWordUtilities.playMusicService.isPlaying();
        } else {
            bIsPlaying = false;
        }

        if (bIsPlaying ||
                (XYWordUtilities.IsPlayingAudio() || (mDelayedReadHandler != null) || (mDelayedReadAllHandler != null)
                        || (mDelayedReadAll_ExplainHandler != null) || (mDelayedShowNextHandler != null))) {
            stopAllAudioActions(true);
        } else if (arrayReadIndex.size() > 0) { // the following begins playing
            stopAllAudioActions(true);

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            btnReadAll.setBackgroundResource(R.drawable.word_detail_stop_read);
            wordDetailView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

            String sListItemText = arrayReadIndex.get(0);
            String[] tReadIndexes;
            String sSoundFile;
            tReadIndexes = OtekLib.OtekStringSplit(sListItemText, ";;");
            sSoundFile = tReadIndexes[0];

            if (tReadIndexes.length > 1) {
                String tTableId = tReadIndexes[1];
                highlightSentence(tTableId);
            }

            // The service receives a copy of the whole list in mode 0. The local path sets
            // m_nNextReadIndex to 0 so finishPlaying walks the list sentence by sentence.
            if (XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
                XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex), 0, 0, m_bPlayLoop, false, this);
            } else {
                m_nNextReadIndex = 0;
                int nReadDelay = 500;
                readAndSetVoiceFile(sSoundFile, nReadDelay);

                if (mDelayedReadHandler != null) {
                    mDelayedReadHandler.removeCallbacks(delayedRead);
                    mDelayedReadHandler = null;
                }

                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, nReadDelay);
            }
        }
    }

    private int doGoPrev(boolean isAll) {
        int startLocation = -1;

        return startLocation;
    }

    /**
     * Going back slides the page in from the left (animation 1), and nothing is read.
     */
    private void doClickPrev() {

        if (this.m_iCurIndex > 0) {
            this.m_iCurIndex = this.m_iCurIndex - 1;

            showWordDetail(this.m_iCurIndex, 0, 1);

        }

    }

    private int doGoNext(boolean isAll) {
        int startLocation = -1;

        return startLocation;
    }

    /**
     * Going forward slides the page in from the right (animation 2), and nothing is read.
     */
    private void doClickNext() {
        if (m_iCurIndex < arrayWord.size() - 1) {
            m_iCurIndex = m_iCurIndex + 1;

            showWordDetail(m_iCurIndex, 0, 2);

        }

    }

    /**
     * Speed codes map to drawables: 0 to the 120x image, 2 to 085x, 3 to 070x, 4 to 050x, and 1 or
     * any other value to 1x.
     */
    private  void setPlaySpeedButtonImage(int iSpeed) {
        int nResourceType;
        switch (iSpeed) {
            case 0:
                nResourceType = R.drawable.word_detail_speed_120x;
                break;
            case 2:
                nResourceType = R.drawable.word_detail_speed_085x;
                break;
            case 3:
                nResourceType = R.drawable.word_detail_speed_070x;
                break;
            case 4:
                nResourceType = R.drawable.word_detail_speed_050x;
                break;
            default:
                nResourceType = R.drawable.word_detail_speed_1x;
                break;
        }
        btnPlaySpeed.setBackground(saveActivity.getResources().getDrawable(nResourceType));
    }

    /**
     * Returns true when the loop button was showing the stop icon. In that case it also stops the
     * current audio and puts back the loop or unloop icon that matches m_bPlayLoop. The read-all
     * paths call it first so a single-voice stop icon does not linger.
     */
    private boolean restorePlayLoopIcon() {
        boolean bClickedStopIcon = false;
        if (m_bShowStopIconOnPlayLoopButton) {
            m_bShowStopIconOnPlayLoopButton = false;
            bClickedStopIcon = true;
            XYWordUtilities.stopAudio();

            if (m_bPlayLoop) {
                btnPlayLoop.setBackgroundResource(R.drawable.word_detail_loop_status);
            } else {
                btnPlayLoop.setBackgroundResource(R.drawable.word_detail_unloop_status);
            }
        }

        return bClickedStopIcon;
    }

    /**
     * As its own dialog it dismisses. Embedded, it sends a back key down and up to the host
     * activity so the activity handles it like the hardware Back key.
     */
    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (m_iPresentAsSubView == 0) {
                getDialog().dismiss();
            } else {
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
    };

    private View.OnClickListener clickReadAll_Explain = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickReadAll_Explain();
        }
    };

    private View.OnClickListener clickReadAll = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickReadAll();
        }
    };

    // 点击可以让音频连续播放
    private View.OnClickListener clickPlayLoop = new View.OnClickListener() {
        // A click while the stop icon shows stops playback and leaves looping unchanged. Otherwise
        // it flips m_bPlayLoop, swaps the icon and passes the new value to the background service
        // when background play is on.
        @Override
        public void onClick(View view) {

            if (restorePlayLoopIcon()) { // 同样功能的控件变成不同的image
            // 点击后正在播放，用户想终止播放，不再循环播放
            stopAllAudioActions(true);
            } else {
                int nResourceId = R.drawable.word_detail_loop_status;
                if (m_bPlayLoop) {
                    nResourceId = R.drawable.word_detail_unloop_status;
                    m_bPlayLoop = false;
                } else {
                    nResourceId = R.drawable.word_detail_loop_status;
                    m_bPlayLoop = true;
                }
                btnPlayLoop.setBackgroundResource(nResourceId);

                if (XYWordUtilities.m_bBackgroundPlay) {
                    if (XYWordUtilities.playMusicService != null) {
                        XYWordUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
                    }
                }
            }
        }
    };

    private View.OnClickListener clickPrev = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickPrev();
        }
    };

    private View.OnClickListener clickNext = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickNext();
        }
    };

    /**
     * Each click moves to the next speed code in the cycle 1 → 2 → 3 → 4 → 0 → 1, with any unknown
     * value going to 2. The new code is set globally and stored asynchronously under
     * "PlaySoundSpeed" in "AppPrefsFile".
     */
    private View.OnClickListener clickPlaySpeed = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int nSpeed;
            switch (XYWordUtilities.m_iReadSpeed) {
                case 0:
                    nSpeed = 1;
                    break;
                case 2:
                    nSpeed = 3;
                    break;
                case 3:
                    nSpeed = 4;
                    break;
                case 4:
                    nSpeed = 0;
                    break;
                default:
                    nSpeed = 2;
                    break;
            }
            XYWordUtilities.m_iReadSpeed = nSpeed;
            setPlaySpeedButtonImage(nSpeed);
            SharedPreferences settings = getActivity()
                    .getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("PlaySoundSpeed", nSpeed);
            editor.apply();
        }
    };

    // * Handler to deal with swipe right and left
    @SuppressLint("HandlerLeak")
    Handler swipeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 1 goes to swipe_left and arg1 2 to swipe_right; other values are ignored.
            if (msg.arg1 == 1) {
                swipe_left();
            } else if (msg.arg1 == 2) {
                swipe_right();
            }
        }
    };

    /**
     * Removing uses the word and number. Adding also stores the brief translation after
     * removeTextInParenthesis, with 12 as its last argument.
     */
    private void clickBookmark() {
        UserDataAccess dbAccess = new UserDataAccess(saveActivity);
        if (m_bWordInBookmark == true) {
            dbAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(),
                    m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());
            m_bWordInBookmark = false;
        } else {
            String sDescription = XYWordUtilities.removeTextInParenthesis(
                    getActivity(),
                    m_curWordData.get_sBriefTranslation(),
                    12);

            dbAccess.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(),
                    m_curWordData.get_sWord(), sDescription, m_curWordData.get_iWordNumber());
            m_bWordInBookmark = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreateView and many callbacks use saveActivity directly.
        saveActivity = activity;

    }

    /**
     * Advances one word and continues the same auto-read mode. On the last word it does nothing,
     * which ends the chain.
     */
    class ShowNextWordRunnable implements Runnable
    {
        private int iReadAllAfterShow;

        public ShowNextWordRunnable(int iReadAll) {
            iReadAllAfterShow = iReadAll;
        }
        @Override
        public void run() {
            // The handler field is cleared first so the busy check in doClickReadAll does not
            // mistake this finished step for a pending one.
            mDelayedShowNextHandler = null;
            if (m_iCurIndex < arrayWord.size() - 1) {
                m_iCurIndex++;
                showWordDetail(m_iCurIndex, iReadAllAfterShow, 2);
            }
        }
    }

    /**
     * Plays the file prepared by readAndSetVoiceFile. It lowers the volume if the voice asked for
     * it and hooks finishPlaying as the completion listener, so every local play ends in
     * finishPlaying.
     */
    private Runnable delayedRead = new Runnable() {
        public void run() {
            if (mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }

            adjustVolume();
            XYWordUtilities.setAudioCompletionListener(finishPlaying);
            XYWordUtilities.playAudio();
        }
    };

    private  Runnable delayedReadAll = new Runnable() {
        public void run() {
            // The field is nulled before doClickReadAll runs. Otherwise doClickReadAll would see a
            // pending handler and stop instead of starting.
            if (mDelayedReadAllHandler != null) {
                mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                mDelayedReadAllHandler = null;
            }

            doClickReadAll();
        }
    };

    private  Runnable delayedReadAll_Explain = new Runnable() {
        public void run() {
            // doClickReadAll_Explain starts playback here because showWordDetail's
            // stopAllAudioActions has already reset m_bReadCombinedWordSound to false.
            if (mDelayedReadAll_ExplainHandler != null) {
                mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                mDelayedReadAll_ExplainHandler = null;
            }

            doClickReadAll_Explain();
        }
    };

    private void updateButtonStatusAfterFinishPlaying() {
    }

    /**
     * Chooses the step after a local play ends. Sentence read-all runs when m_nNextReadIndex is
     * not -1, the combined sound when m_bReadCombinedWordSound is set, and otherwise a single
     * voice is replayed. Any path that schedules nothing leaves bStopped true, and the end stops
     * everything.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            boolean bStopped = true;

            restoreVolume();
            if (m_nNextReadIndex != -1) {
                m_iWordSentReadingTimes++;
                // The same sentence repeats until the counter reaches the setting. With a setting
                // of 3, the counter goes 1, 2 (replay each time) and then 3, which moves to the
                // next sentence.
                if (m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes ) {
                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }

                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);

                    bStopped = false;
                } else {    // read next sentence;
                    m_iWordSentReadingTimes = 0;
                    m_nNextReadIndex++;
                    // The next sentence is highlighted, scrolled into view, prepared and played
                    // after m_readAllTimeDelay.
                    if (m_nNextReadIndex < arrayReadIndex.size()) {
                        String[] tReadIndexes;
                        String sSoundFile;
                        String tTableId;
                        String sListItemText = arrayReadIndex.get(m_nNextReadIndex);
                        tReadIndexes = OtekLib.OtekStringSplit(sListItemText, ";;");
                        sSoundFile = tReadIndexes[0];

                        if (tReadIndexes.length > 1) {
                            tTableId = tReadIndexes[1];
                            highlightSentence(tTableId);
                            scrollToTable(tTableId, 0);
                        }

                        readAndSetVoiceFile(sSoundFile, XYWordUtilities.m_readAllTimeDelay);

                        if (mDelayedReadHandler != null) {
                            mDelayedReadHandler.removeCallbacks(delayedRead);
                            mDelayedReadHandler = null;
                        }

                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);

                        bStopped = false;
                    } else {
                        // The whole list is done. Looping restarts from the first sentence with no
                        // count limit. Without looping, it restarts until m_iUnitReadingTimes
                        // passes are done, then moves on to the next word in mode 1.
                        m_iUnitReadintTimes++;
                        if (m_bPlayLoop) {
                            // It's the going forward process, already read to the last one,
                            // and then I want to play from the first sentence
                            String sListItemText = arrayReadIndex.get(0);
                            // The restart uses an extra 500 ms pause before the first sentence.
                            String[] tReadIndexes;
                            String sSoundFile;
                            tReadIndexes = OtekLib.OtekStringSplit(sListItemText, ";;");
                            sSoundFile = tReadIndexes[0];
                            readAndSetVoiceFile(sSoundFile, XYWordUtilities.m_readAllTimeDelay + 500);

                            if (tReadIndexes.length > 1) {
                                String tTableId = tReadIndexes[1];
                                highlightSentence(tTableId);
                                scrollToTable(tTableId, 0);
                            }

                            m_nNextReadIndex = 0;

                            if (mDelayedReadHandler != null) {
                                mDelayedReadHandler.removeCallbacks(delayedRead);
                                mDelayedReadHandler = null;
                            }

                            mDelayedReadHandler = new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead,
                                    XYWordUtilities.m_readAllTimeDelay + 500);

                            bStopped = false;
                        } else if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
                            String sListItemText = arrayReadIndex.get(0);
                            String[] tReadIndexes;
                            String sSoundFile;
                            tReadIndexes = OtekLib.OtekStringSplit(sListItemText, ";;");
                            sSoundFile = tReadIndexes[0];
                            readAndSetVoiceFile(sSoundFile, XYWordUtilities.m_readAllTimeDelay + 500);

                            if (tReadIndexes.length > 1) {
                                String tTableId = tReadIndexes[1];
                                highlightSentence(tTableId);
                                scrollToTable(tTableId, 0);
                            }

                            m_nNextReadIndex = 0;

                            if (mDelayedReadHandler != null) {
                                mDelayedReadHandler.removeCallbacks(delayedRead);
                                mDelayedReadHandler = null;
                            }

                            mDelayedReadHandler = new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead,
                                    XYWordUtilities.m_readAllTimeDelay + 500);

                            bStopped = false;
                        } else {
                            m_iUnitReadintTimes = 0;
                            // On the last word, only content source 1 continues, either by
                            // wrapping to index 0 or by loading the next lesson. If
                            // selectNextLesson fails, or neither option is on, bStopped stays true
                            // and playback stops.
                            if (m_iCurIndex < arrayWord.size() - 1) {
                                m_iCurIndex++;
                                showWordDetail(m_iCurIndex, 1, 2);
                                bStopped = false;
                            } else if (m_iContentSource == 1) {
                                if (XYWordUtilities.m_bAutoRecyclePlay) {
                                    m_iCurIndex = 0;
                                    showWordDetail(m_iCurIndex, 1, 2);
                                    bStopped = false;
                                } else if (XYWordUtilities.m_bAutoPlayNext) {
                                    // recycle playing next lesson
                                    stopAllAudioActions(true);

                                    bStopped = !selectNextLesson(1);
                                }
                            } else {
                                m_nNextReadIndex = -1;
                            }
                        }
                    }
                }
            } else {
                // Looping replays the combined sound after m_readAllTimeDelay + 500 ms with no
                // limit. Otherwise it replays until m_iUnitReadingTimes passes are done. It then
                // goes to the next word in mode 2, or wraps to the first word sliding in from the
                // left, or tries the next lesson.
                if ( m_bReadCombinedWordSound) {
                    m_iUnitReadintTimes++;
                    if (m_bPlayLoop) {
                        wordDetailView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

                        String sSoundFile = m_curWordData.get_sCombinedWordSound();
                        if (sSoundFile.length() > 0) {
                            long nReadDelay = XYWordUtilities.m_readAllTimeDelay + 500L;
                            readAndSetVoiceFile(sSoundFile, nReadDelay);

                            if (mDelayedReadHandler != null) {
                                mDelayedReadHandler.removeCallbacks(delayedRead);
                                mDelayedReadHandler = null;
                            }

                            mDelayedReadHandler = new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead, nReadDelay);

                            bStopped = false;
                        }
                    } else if (m_iUnitReadintTimes >= XYWordUtilities.m_iUnitReadingTimes) {
                        m_iUnitReadintTimes = 0;
                        stopAllAudioActions(true);
                        if (m_iCurIndex < arrayWord.size() - 1) {
                            m_iCurIndex++;
                            showWordDetail(m_iCurIndex, 2, 2);
                            bStopped = false;

                        } else if (XYWordUtilities.m_bAutoRecyclePlay) {
                            // from first one
                            m_iCurIndex = 0;
                            showWordDetail(m_iCurIndex, 2, 1);
                            bStopped = false;
                        } else if (XYWordUtilities.m_bAutoPlayNext) {
                            // recycle playing next lesson
                                bStopped = !selectNextLesson(2);
                        }
                    } else {
                        wordDetailView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

                        String sSoundFile = m_curWordData.get_sCombinedWordSound();
                        if (sSoundFile.length() > 0) {
                            long nReadDelay = XYWordUtilities.m_readAllTimeDelay + 500L;
                            readAndSetVoiceFile(sSoundFile, nReadDelay);

                            if (mDelayedReadHandler != null) {
                                mDelayedReadHandler.removeCallbacks(delayedRead);
                                mDelayedReadHandler = null;
                            }

                            mDelayedReadHandler = new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead, nReadDelay);

                            bStopped = false;
                        }
                    }
                } else {    // keep playing the word itself
                    // A single tapped voice replays the already prepared file with no new
                    // preparation. It plays until the count setting is reached, and looping
                    // replays it with no limit.
                    m_iSingleWordSentReadingTimes++;
                    if (m_iSingleWordSentReadingTimes < XYWordUtilities.m_iSingleWordSentReadingTimes) {
                        if (mDelayedReadHandler != null) {
                            mDelayedReadHandler.removeCallbacks(delayedRead);
                            mDelayedReadHandler = null;
                        }

                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);

                        bStopped = false;
                    } else {    // reading count reached setting; if looping, play it again; otherwise, stop


                        if (m_bPlayLoop) {
                            if (mDelayedReadHandler != null) {
                                mDelayedReadHandler.removeCallbacks(delayedRead);
                                mDelayedReadHandler = null;
                            }

                            mDelayedReadHandler = new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);

                            bStopped = false;
                        } else {
                            bStopped = true;
                        }
                    }
                }
            }

            // updateButtonStatusAfterFinishPlaying runs after the stop.
            if (bStopped) {
                stopAllAudioActions(true);
                updateButtonStatusAfterFinishPlaying();
            }
        }
    };


     /**
      * A voice id of the form "id;x" turns on volume adjustment, and a bare "id" turns it off.
      * getVoiceData is given the id and one fixed file name, so each call replaces the previous
      * file. setVoiceFile then prepares it with the given delay, and the full path is returned.
      */
     private String readAndSetVoiceFile(String sVoiceId, long totalPlayDelay) {
        String[] tFile = OtekLib.OtekStringSplit(sVoiceId, ";");
        String sVoice = tFile[0];
        if (tFile.length > 1) {
            m_bAdjustVolume = true;
        } else {
            m_bAdjustVolume = false;
        }

        String sVoiceFile = "word_audio_file.mp3";

        XYWordDataAccess _db = new XYWordDataAccess(saveActivity);
        _db.getVoiceData(sVoice, 1, sVoiceFile);

        XYWordUtilities.setVoiceFile(saveActivity, sVoiceFile, true, totalPlayDelay);

        return XYWordUtilities.FILE_PATH + sVoiceFile;
    }

    /**
     * Does nothing once the fragment is detached or has no window. Otherwise it restores the
     * volume, clears keep-screen-on, restores the loop icon and cancels the three read handlers.
     * Passing true also cancels the pending show-next step and stops the background service. Local
     * audio and recording are then stopped, and all flags and counters are reset.
     */
    protected void stopAllAudioActions(boolean bStopBackgroundPlay) {

        if( getActivity() == null ) {
            return;
        }

        if( getActivity().getWindow() == null ) {
            return;
        }

        restoreVolume();

        saveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // set playloop even if it's not playing!!
        restorePlayLoopIcon();

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if (mDelayedReadAllHandler != null) {
            mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
            mDelayedReadAllHandler = null;
        }
        if (mDelayedReadAll_ExplainHandler != null) {
            mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
            mDelayedReadAll_ExplainHandler = null;
        }
        if (bStopBackgroundPlay && mDelayedShowNextHandler != null) {
            mDelayedShowNextHandler.removeCallbacksAndMessages(null);
            mDelayedShowNextHandler = null;
        }

        if (bStopBackgroundPlay && (XYWordUtilities.playMusicService != null)) {
            XYWordUtilities.playMusicService.stopAllAudioActions();
        }

        XYWordUtilities.stopAudio();
        XYWordUtilities.StopRecord();

        m_bPlayingMyVoice = false;
        m_bReadCombinedWordSound = false;

        m_bReadingAll = false;
        m_nNextReadIndex = -1;
        m_iWordSentReadingTimes = 0;
        m_iUnitReadintTimes = 0;
        m_iSingleWordSentReadingTimes = 0;

        if (btnReadAll != null) {
            btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.word_detail_read_all));
        }
        // The explain button exists only when combined sound is supported, hence the null check.
        if (btnReadAll_Explain != null) {
            btnReadAll_Explain.setBackground(saveActivity.getResources().getDrawable(R.drawable.word_detail_read_all_explain));

        }
    }


    /**
     * Hides whatever indicator the page shows, then shows "indicator-" plus the table id through
     * the page's own script functions.
     */
    private void highlightSentence(String tTableId) {
        String sIndicatorId = String.format("indicator-%s", tTableId);
        wordDetailView.loadUrl("javascript:hideindicator();");
        String tUrl = "javascript:showindicator('" + sIndicatorId + "');";
        wordDetailView.loadUrl(tUrl);
    }


    /**
     * The page's scrollToTable receives the table id twice and the retry count.
     */
    private void scrollToTable(String tTableId, int iRetryCount) {
        String tUrl = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", tTableId, tTableId, iRetryCount);
        wordDetailView.loadUrl(tUrl);

    }

    /**
     * Picks the next subgroup in the current section, or the first subgroup of the next section.
     * For example, row 4 of a 5-row section 0 moves to section 1, row 0. It returns false past the
     * last section, and in a non-full version also for a subgroup whose ID is at or above
     * m_iStartDisabledSubgroupID.
     */
    private boolean selectNextLesson(int iRead) {
        MainGroupData curMainGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection);

        int iSelectedSubgroup = XYWordUtilities.m_iCurSelectedRow;
        int iSubgroupCount = curMainGroup.arraySubGroup.size();

        SubGroupData selectedSubGroup = null;
        int iNextSectionRow = -1;
        int iNextSection = -1;

        if (iSelectedSubgroup < iSubgroupCount - 1) {
            iNextSection = XYWordUtilities.m_iCurSelectedSection;
            iNextSectionRow = XYWordUtilities.m_iCurSelectedRow + 1;
            selectedSubGroup = curMainGroup.arraySubGroup.get(iNextSectionRow);
        } else {
            if( XYWordUtilities.m_iCurSelectedSection < XYWordUtilities.m_arrayMainGroup.size() - 1) {
                iNextSection = XYWordUtilities.m_iCurSelectedSection + 1;
                iNextSectionRow = 0;
                MainGroupData nextMainGroup = XYWordUtilities.m_arrayMainGroup.get(iNextSection);
                selectedSubGroup = nextMainGroup.arraySubGroup.get(0);
            }
        }

        if ((selectedSubGroup != null) && (!XYWordUtilities.m_bIsFullVersion)) {
            MainGroupData nextMainGroup = XYWordUtilities.m_arrayMainGroup.get(iNextSection);
            selectedSubGroup = nextMainGroup.arraySubGroup.get(iNextSectionRow);
            if (selectedSubGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID) {
                return false;
            }
        }

        // On success it updates the global selection, rebuilds arrayWord as "word^^number" entries
        // in the configured order, shows the first word in the given read mode and flags the
        // subgroup change.
        if (selectedSubGroup != null) {
            XYWordUtilities.m_iCurSelectedSection = iNextSection;
            XYWordUtilities.m_iCurSelectedRow = iNextSectionRow;
            ArrayList<WordData> arrayWordData = new ArrayList<WordData>();

            XYWordDataAccess db = new XYWordDataAccess(getActivity());
            db.readWordsBySubGroup(selectedSubGroup.get_iID(),
                    arrayWordData, 0,
                    XYWordUtilities.m_bUseBookWordOrder);

            // 重建arrayWord列表
            arrayWord.clear();
            for (int i = 0; i < arrayWordData.size(); i++) {
                WordData pWordData = arrayWordData.get(i);
                String sWordEntry = String.format("%s^^%d", pWordData.get_sWord(), pWordData.get_iWordNumber());
                arrayWord.add(sWordEntry);
            }

            m_iCurIndex = 0;
            showWordDetail(m_iCurIndex, iRead, 2);
            XYWordUtilities.m_bSelectedSubgroupChanged = true;

            return true;
        }

        return false;
    }

    /**
     * Saves the current music volume, raised to at least 5, then sets the volume to that level
     * times m_adjustVolumeFactor, truncated. For example, level 8 with factor 0.5 gives 4, and
     * level 2 counts as 5, giving 2. restoreVolume later puts back the saved level.
     */
    private void adjustVolume() {
        if (m_bAdjustVolume) {
            final AudioManager audioMan = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            m_iSaveVolumeLevel = audioMan.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (m_iSaveVolumeLevel <= 5) {
                m_iSaveVolumeLevel = 5; // 当前静音再设置一次,防止当前是静音状态
            }

            audioMan.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) (m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor), 0);
            m_bVolumeLowered = true;
        }
    }

    /**
     * Puts back the saved level, never below 5, and clears m_bVolumeLowered so repeated calls do
     * nothing.
     */
    private void restoreVolume() {
        if (m_bVolumeLowered) {
            if (m_iSaveVolumeLevel < 5) {
                m_iSaveVolumeLevel = 5; // 当前静音再设置一次,防止当前是静音状态
            }
            final AudioManager audioMan = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            audioMan.setStreamVolume(AudioManager.STREAM_MUSIC,
                    m_iSaveVolumeLevel, 0);
            m_bVolumeLowered = false;
        }
    }

    /**
     * Receives events from the background service. "OnCompletionReadAllExplainListener" moves on
     * after the combined sound, to the next word, the first word or the next lesson.
     * "OnCompletionListener" does the same after the sentence list, where the wrap and next-lesson
     * steps apply only for content source 1. "HighlighAndScrollToTable" reads "TableID" from data,
     * so that action needs a non-null Bundle.
     */
    @Override
    public void passData(String sender ,String channel,String action ,String value, Bundle data) {
        if(action.equals("OnCompletionReadAllExplainListener")) {
            stopAllAudioActions(true);

            if (m_iCurIndex < arrayWord.size() - 1) {
                m_iCurIndex++;
                showWordDetail(m_iCurIndex, 2, 2);
            } else if (XYWordUtilities.m_bAutoRecyclePlay) {
                // from first one
                m_iCurIndex = 0;
                showWordDetail(m_iCurIndex, 2, 1);
            } else if (XYWordUtilities.m_bAutoPlayNext) {
                selectNextLesson(2);
            }
        }

        if(action.equals("OnCompletionListener")) {
            stopAllAudioActions(true);

            if (m_iCurIndex < arrayWord.size() - 1) {
                m_iCurIndex++;
                showWordDetail(m_iCurIndex, 1, 2);
            } else { // the end of the list, if recycle, go from start
                if (m_iContentSource == 1) {
                    if (XYWordUtilities.m_bAutoRecyclePlay) {
                        m_iCurIndex = 0;
                        showWordDetail(m_iCurIndex, 1, 2);
                    } else if (XYWordUtilities.m_bAutoPlayNext) {
                        selectNextLesson(1);
                    }
                }
            }
        }

        if(action.equals("HighlighAndScrollToTable")) {
            String tTableId = data.getString("TableID");
            highlightSentence(tTableId);
            scrollToTable(tTableId, 0);

        }
    }

    private void clickReadWord() {
    }

    private void clickReadDetail() {
    }

}

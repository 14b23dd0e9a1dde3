/*
 * Runs a self-test over a word list and saves any change in each word's memorized status.
 * onCreateView sizes the backgrounds, wires three panels (settings, practice, result), restores
 * settings from SharedPreferences and loads the memorized and unmemorized lists. Go posts
 * delayedStart, and setQuestion shows one word at a time, may play its audio and arms
 * answerTimeOut. The answer buttons and the timeout move m_iCurQuestionIndex forward until
 * showResult compares m_arrayPracticeStatus with m_arrayMemorizeStatus, stores the changes, moves
 * words between the two lists and posts a new question set. Each Handler field holds one pending
 * runnable, so the runnable is removed before it is posted again, and onStop clears all four.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MemorizedTestFragment extends DialogFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Subgroup ID taken from the "iSubGroup" argument; loadLessonContent uses it only when the
     * content source is 1.
     */
    int m_SubGroup_iID;
    /**
     * Content source from the arguments: 1 loads a subgroup, 2 the bookmark list and 3 the user
     * dictionary. The default 0 matches no case, so loadLessonContent loads nothing for it.
     */
    int m_iContentSource = 0;
    String m_sTitle = "";
    /**
     * Taken from the "Receiver" argument; onStop sends it result code 1 with an empty bundle.
     */
    ResultReceiver resultReceiver;

    private int m_iMainLayoutWidth;                                         //width of the entire card
    private int m_iMainLayoutHeight;                                        //height of the entire card
    /**
     * Card height after setMainLayoutSize fits it on screen; setDialogSize sizes the tablet window
     * from this value, not from m_iMainLayoutHeight.
     */
    private int m_iAdjustedLayoutHeight;

    LinearLayout mainFrameLayout;
    /**
     * Each handler below is null when nothing is pending. The handler for answerTimeOut doubles as
     * the paused flag: null means the timer is stopped.
     */
    private Handler delayedStartTimerHandler = null;
    private Handler answerTimeTimerHandler = null;
    private Handler sendPostCardInfoForProcessingHandler = null;
    private Handler mDelayedReadHandler = null;
    /**
     * Question phase: 1 means the word is shown and unanswered, 2 means Know was pressed and
     * Correct/Wrong waits, 3 means Don't Know was pressed. answerTimeOut and doClickPause branch
     * on it.
     */
    int m_iPracticeStatus;

    final int kTitleBarHeight = 50;
    /**
     * Space in dp that setMainLayoutSize keeps free above the tablet card when it clips the card
     * height.
     */
    final int kTopOffset = 30;

    LinearLayout resultView;
    TextView labelResultKnowCount;
    TextView labelResultDontKnowCount;
    TextView labelResultTotalQuestion;
    TextView labelResultPecentage;
    Button btnPracticeWrong;
    Button btnDetail;
    Button btnTryAgain;

    LinearLayout settingView;
    TextView labelTitle;
    TextView labelKnowWordInfo;
    TextView labelPercentage;
    SegmentedRadioGroup readTimesSegment;
    SeekBar responseTimeSlider;
    TextView labelReponseTime;
    SegmentedRadioGroup testRangeSegment;
    int kMaxWordCountToChooseQuestion = 500;
    SegmentedRadioGroup questionCountSegment;
    TextView labelQuestionCount;
    TextView labelQuestionCountPrompt;
    RelativeLayout selectQuestionCountLayout;
    Button btn10;
    Button btn50;
    Button btnGo;
    Button btnBack;

    LinearLayout practiceView;
    TextView labelCurWordCount;
    TextView labelWord;
    TextView labelTranslation;

    TextView labelKnowCount;
    TextView labelDontKnowCount;
    Button btnKnow;
    TextView labelKnowButton;
    Button btnCorrect;
    Button btnPause;
    Button btnEnd;
    Button btnDontKnow;
    TextView labelDontKnowButton;
    Button btnWrong;
    Button btnNext;
    Button btnBookmark;

    int m_iReadWordTimes;   //0 or 1 or 2
    int m_iTestAnswerType;  //0-question is the word; 1-question is the translation
    int m_iSelectedWordType;    //1-all; 2-memorized; 3-unmemorized
    int m_iQuestionCountType;   //0-10, 1-30, 2-50, 3-All
    /**
     * Seconds allowed per question; onCreateView clamps it to 4..30 and the slider maps progress p
     * to p + 4.
     */
    int m_iAnswerTime;
    /**
     * Pool size capped at 10; used as the smaller choice of question count.
     */
    int m_iMinimumQuestionCount;
    /**
     * Larger choice of question count: the pool size capped at 100. It is set only when the pool
     * holds more than 30 words.
     */
    int m_iMaximumQuestionCount;
    /**
     * Number of words in the selected range (all, memorized or unmemorized), before any cap.
     */
    int m_iAvailableQuestionCount;
    int m_iKnowWordCount;
    int m_iDontKnowWordCount;
    int m_iTotalQuestion;

    int kTestRangeSegmentFontSize = 14;
    int kSegmentControlWidth = 190;

    /**
     * Longest translation shown on the card; longer ones are cut to 27 characters plus "...".
     */
    final int kMaxTranslationLengthToDisplay = 30;

    /**
     * Audio plays finished for the current word; finishPlaying replays until it reaches
     * m_iReadWordTimes.
     */
    int m_iReadCount = 0;
    int m_iCorrectOptionIndex;
    /**
     * Running tallies for the practice panel; StartPractice resets them to zero.
     */
    int m_iMemorizeCorrectCount;
    int m_iMemorizeWrongCount;

    /**
     * False while onCreateView sets the controls, so the radio listeners skip storing preferences
     * and re-preparing questions during setup.
     */
    boolean m_bInitialized;
    boolean m_bMemorizedStatusChanged;

    /**
     * Host activity kept by onAttach. Most resource, service and data-access calls use it because
     * onAttach runs before onCreateView.
     */
    Activity saveActivity = null;
    /**
     * Parallel to m_arrayRandomWordIndex: per question, nonzero means the word sits in
     * m_arrayMemorizedWord and 0 means m_arrayUnMemorizedWord.
     */
    List<Integer> m_arrayMemorizeStatus = new ArrayList<>();
    List<WordData> m_arrayMemorizedWord = new ArrayList<>();
    List<WordData> m_arrayUnMemorizedWord = new ArrayList<>();
    /**
     * Per question, the index of its word in whichever list m_arrayMemorizeStatus names; both
     * lists are filled by prepareWordsForPractice.
     */
    List<Integer> m_arrayRandomWordIndex = new ArrayList<>();
    /**
     * One entry per answered question, 1 for known and 0 for not known. Each handler adds only
     * while size <= m_iCurQuestionIndex, so a question gets at most one entry.
     */
    List<Integer> m_arrayPracticeStatus = new ArrayList<>();
    /**
     * Word numbers of questions answered 0, rebuilt by showResult and used by Practice Wrong and
     * Detail.
     */
    List<Integer> m_arrayWrongWord = new ArrayList<>();

    int m_iCurQuestionIndex = 0;
    /**
     * True while the lists hold only the words answered wrong, so Try Again must reload the full
     * content first.
     */
    boolean m_bTestFromPracticingWrongItem = false;
    String m_sTestAnswerWord = "";
    /**
     * Whether the current word is in the current bookmark table; clickBookmark toggles on it.
     */
    boolean m_bCurWordInBookmark = false;

    //Reading audio support
    boolean m_bAdjustVolume = false;
    /**
     * Stream volume to return to in restoreVolume; adjustVolume stores at least 5 here.
     */
    int m_iSaveVolumeLevel;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; settings
     * arrive through getArguments().
     */
    public MemorizedTestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the dialog in a fixed order: background sizing needs saveActivity, the views must
     * exist before DisplaySettingContent, and loadLessonContent reads the question-count controls
     * set just before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        int imageResID;
        float maxScaleFactor;

        // The dialog's title bar is removed while onCreateView runs, before the window gets its
        // content, which Window.requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        if (XYWordUtilities.isPad) {
            rootView = inflater.inflate(R.layout.memorized_test_tablet, container, false);
        } else {
            rootView = inflater.inflate(R.layout.memorized_test, container, false);
        }

        // The root view must take focus for the key listener below to receive Back, which then
        // closes the dialog.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Only phones on Lollipop or later colour the status bar; tablets keep the default dialog
        // window.
        if (!XYWordUtilities.isPad && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        // Arguments are optional; without them the ID and source stay 0 and the title stays empty,
        // so loadLessonContent builds a title.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            m_SubGroup_iID = bundle.getInt("iSubGroup");
            m_iContentSource = bundle.getInt("ContentSource");
            if (bundle.getString("Title") != null)
                m_sTitle = bundle.getString("Title");
            resultReceiver = bundle.getParcelable("Receiver");
        }

        // Determine background image and size
        OtekLib otekLib = new OtekLib(getActivity());
        Point displaySize;
        displaySize = OtekLib.getScreenSizeInDp(getActivity());

        // The margin resource is in pixels and is divided by density to get dp; for example 90 px
        // at density 3 gives 30 dp.
        float realDisplayDensity = saveActivity.getResources().getDisplayMetrics().density;
        int topOffset = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / realDisplayDensity);
        Point imageTargetSize = new Point();

        RelativeLayout titleLayout;

        mainFrameLayout = (LinearLayout) rootView.findViewById(R.id.layoutBackground);
        // Tablet card: in portrait the width is the screen width capped at 540 dp, in landscape it
        // is always 540 dp, and the height is fixed at 620 dp.
        if (XYWordUtilities.isPad) {
            if (displaySize.y > displaySize.x) {
                if (displaySize.x > 540)
                    imageTargetSize.x = 540;
                else
                    imageTargetSize.x = displaySize.x;
            } else {
                imageTargetSize.x = 540;
            }
            imageTargetSize.y = 620;

            m_iMainLayoutWidth = imageTargetSize.x + 0;
            m_iMainLayoutHeight = imageTargetSize.y;

            LinearLayout.LayoutParams grammarFrameLayoutParam = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
            grammarFrameLayoutParam.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
            grammarFrameLayoutParam.height = OtekLib.convDpToPx(saveActivity, m_iMainLayoutHeight);
            mainFrameLayout.setLayoutParams(grammarFrameLayoutParam);

            Drawable d = otekLib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2_tablet, imageTargetSize.x, imageTargetSize.y, 1.5f);
            mainFrameLayout.setBackground(d);
        } else {
            // Phone card: full screen width and height minus the top margin and status bar, then
            // width capped at 400 dp and height capped at kMaxLessonIndexBackgroundViewHeight. The
            // width param is set only when the cap applies.
            imageTargetSize.x = displaySize.x;
            imageTargetSize.y = displaySize.y - topOffset - XYWordUtilities.m_iStatusBarInDp;

            LinearLayout.LayoutParams grammarBackgroundViewLayoutParam = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
            if (displaySize.x > 400) {
                grammarBackgroundViewLayoutParam.width = OtekLib.convDpToPx(saveActivity, 400.0f);
                imageTargetSize.x = 400;
            }
            if (imageTargetSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
                grammarBackgroundViewLayoutParam.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
                imageTargetSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
            }
            mainFrameLayout.setLayoutParams(grammarBackgroundViewLayoutParam);

            if (XYWordUtilities.m_bCustomizeMainBackgroundImage) {
                imageResID = R.drawable.lessonindex_bkground2;
                Point originalImageSize = otekLib.getImageSize(saveActivity, imageResID);

                // Takes the smaller of the two source-to-target ratios; for a 1200x1800 image on a
                // 400x500 target, Y is 3.6 and X is 3.0, so 3.0 is used.
                float scaleFactorY = (float) originalImageSize.y / imageTargetSize.y;
                float scaleFactorX = (float) originalImageSize.x / imageTargetSize.x;
                maxScaleFactor = scaleFactorY > scaleFactorX ? scaleFactorX : scaleFactorY;

                Drawable d = otekLib.getTailoredDrawable(saveActivity, imageResID, imageTargetSize.x, imageTargetSize.y, maxScaleFactor);
                mainFrameLayout.setBackground(d);

                if (XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage) {
                    titleLayout = (RelativeLayout) rootView.findViewById(R.id.layoutLessonTitle);
                    if (titleLayout != null) {
                        imageResID = R.drawable.lesson_title_bkground;
                        // Title bar image is 24 dp narrower than the card and as tall as the
                        // TitleBarHeight dimension converted to dp; it is scaled only by the
                        // height ratio.
                        int titleImageWidth = imageTargetSize.x - 20 - 4;
                        int titleImageHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.TitleBarHeight) / realDisplayDensity);
                        originalImageSize = otekLib.getImageSize(saveActivity, imageResID);
                        scaleFactorY = (float) originalImageSize.y / titleImageHeight;
                        d = otekLib.getTailoredDrawable(saveActivity, imageResID, titleImageWidth, titleImageHeight, scaleFactorY);
                        titleLayout.setBackground(d);
                    }
                }
            }
        }

        // On tablets the card height may be clipped to the screen, and this also redraws the
        // background and sizes the dialog window.
        if (XYWordUtilities.isPad) {
            setMainLayoutSize();
        }

        //For word background
        LinearLayout wordLayout = (LinearLayout) rootView.findViewById(R.id.wordBackgroundImageLayout);
        imageResID = R.drawable.memorize_practice_word_bkground;
        // Inner panels reuse the card width from above, 30 dp narrower: the word panel is 196 dp
        // tall and the result panel below is 250 dp.
        imageTargetSize.y = 196;
        Drawable d = otekLib.getTailoredDrawable(saveActivity, imageResID, imageTargetSize.x - 30, imageTargetSize.y, 2);
        wordLayout.setBackground(d);

        //For resultView
        LinearLayout resultLayout = (LinearLayout) rootView.findViewById(R.id.practiceResultBackgroundImageLayout);
        imageResID = R.drawable.practice_result_bkground;
        imageTargetSize.y = 250;
        d = otekLib.getTailoredDrawable(saveActivity, imageResID, imageTargetSize.x - 30, imageTargetSize.y, 2);
        resultLayout.setBackground(d);

        m_iSelectedWordType = 1;

        settingView = (LinearLayout) rootView.findViewById(R.id.settingView);
        labelTitle = (TextView) rootView.findViewById(R.id.labelTitle);
        labelKnowWordInfo = (TextView) rootView.findViewById(R.id.labelKnowWordInfo);
        labelPercentage = (TextView) rootView.findViewById(R.id.labelPercentage);
        readTimesSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.ReadTimesSegment);
        // Listeners are attached while m_bInitialized is still false, so the check() calls in
        // DisplaySettingContent only move the controls.
        readTimesSegment.setOnCheckedChangeListener(changeReadTimesValue);
        labelReponseTime = (TextView) rootView.findViewById(R.id.labelReponseTime);
        responseTimeSlider = (SeekBar) rootView.findViewById(R.id.responseTimeSlider);
        responseTimeSlider.setOnSeekBarChangeListener(this);
        testRangeSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(changeTestRange);
        questionCountSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(changeQuestionCount);
        labelQuestionCount = (TextView) rootView.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt = (TextView) rootView.findViewById(R.id.labelQuestionCountPrompt);
        btn10 = (Button) rootView.findViewById(R.id.btn10);
        // The fragment itself is the click listener here, but its onClick is empty; setListeners
        // then replaces it on every button it names.
        btn10.setOnClickListener(this);
        btn50 = (Button) rootView.findViewById(R.id.btn50);
        btn50.setOnClickListener(this);
        btnGo = (Button) rootView.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);
        btnBack = (Button) rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnKnow = (Button) rootView.findViewById(R.id.btnKnow);
        btnKnow.setOnClickListener(this);
        btnCorrect = (Button) rootView.findViewById(R.id.btnCorrect);
        btnCorrect.setOnClickListener(this);
        // Correct, Wrong and Next appear only after Know or Don't Know; setQuestion hides them
        // again for each word.
        btnCorrect.setVisibility(View.INVISIBLE);
        btnBookmark = (Button) rootView.findViewById(R.id.btnBookmark);
        btnBookmark.setOnClickListener(this);
        btnDontKnow = (Button) rootView.findViewById(R.id.btnDontKnow);
        btnDontKnow.setOnClickListener(this);
        btnWrong = (Button) rootView.findViewById(R.id.btnWrong);
        btnWrong.setOnClickListener(this);
        btnWrong.setVisibility(View.INVISIBLE);
        btnNext = (Button) rootView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnNext.setVisibility(View.INVISIBLE);

        practiceView = (LinearLayout) rootView.findViewById(R.id.practiceView);
        labelCurWordCount = (TextView) rootView.findViewById(R.id.labelCurWordCount);
        labelWord = (TextView) rootView.findViewById(R.id.labelWord);
        labelTranslation = (TextView) rootView.findViewById(R.id.labelTranslation);
        labelKnowCount = (TextView) rootView.findViewById(R.id.labelKnowCount);
        labelDontKnowCount = (TextView) rootView.findViewById(R.id.labelDontKnowCount);
        labelKnowButton = (TextView) rootView.findViewById(R.id.labelKnowButton);
        labelDontKnowButton = (TextView) rootView.findViewById(R.id.labelDontKnowButton);
        btnEnd = (Button) rootView.findViewById(R.id.BtnEnd);
        btnEnd.setOnClickListener(this);
        btnPause = (Button) rootView.findViewById(R.id.BtnPause);
        btnPause.setOnClickListener(this);

        resultView = (LinearLayout) rootView.findViewById(R.id.resultView);
        labelResultTotalQuestion = (TextView) rootView.findViewById(R.id.labelResultTotalQuestion);
        labelResultKnowCount = (TextView) rootView.findViewById(R.id.labelResultKnowCount);
        labelResultDontKnowCount = (TextView) rootView.findViewById(R.id.labelResultDontKnowCount);
        labelResultPecentage = (TextView) rootView.findViewById(R.id.labelResultPecentage);
        btnPracticeWrong = (Button) rootView.findViewById(R.id.btnPracticeWrong);
        btnPracticeWrong.setOnClickListener(this);
        btnDetail = (Button) rootView.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(this);
        btnTryAgain = (Button) rootView.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(this);

        setListeners();

        // The dialog opens on the settings panel; delayedStart later swaps in the practice panel.
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        selectQuestionCountLayout = (RelativeLayout)rootView.findViewById(R.id.selectquestionCountLayout);

        m_bInitialized = false;

        // Get setting
        m_iReadWordTimes = 1;       //0, 1 or 2 times
        m_iTestAnswerType = 0;      //0-test word; 1-test translation
        m_iAnswerTime = 6;          //0-don't limit the time
        m_iSelectedWordType = 1;    //1-all; 2-memorized; 3-unmemorized
        m_iQuestionCountType = 0;   //0-10, 1-30, 2-50

        // Settings are stored as strings. A blank value keeps the default above, and a value that
        // does not parse falls back to the same default.
        SharedPreferences savedInfo = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        String sTemp;

        sTemp = savedInfo.getString("MemorizeWordType", "");
        if (sTemp.length() >  0) {
            try {
                m_iSelectedWordType = Integer.parseInt(sTemp);
            } catch (NumberFormatException e) {
                m_iSelectedWordType = 1;
            }
        }
        sTemp = savedInfo.getString("MemorizeReadWordTimes", "");
        if (sTemp.length() >  0) {
            try {
                m_iReadWordTimes = Integer.parseInt(sTemp);
            } catch (NumberFormatException e) {
                m_iReadWordTimes = 1;
            }
        }
        sTemp = savedInfo.getString("MemorizeAnswerTime", "");
        if (sTemp.length() >  0) {
            try {
                m_iAnswerTime = Integer.parseInt(sTemp);
            } catch (NumberFormatException e) {
                m_iAnswerTime = 6;
            }
        }
        // Clamp to 4..30 s so that m_iAnswerTime - 4 is a valid slider progress in
        // DisplaySettingContent.
        if (m_iAnswerTime < 4)
            m_iAnswerTime = 4;
        else if (m_iAnswerTime > 30)
            m_iAnswerTime = 30;
        sTemp = savedInfo.getString("MemorizeWordQuestionCount", "");
        if (sTemp.length() >  0) {
            try {
                m_iQuestionCountType = Integer.parseInt(sTemp);
            } catch (NumberFormatException e) {
                m_iQuestionCountType = 0;
            }
        }
        // A stored index past the number of segment buttons falls back to 0.
        if (m_iQuestionCountType >= questionCountSegment.getChildCount())
            m_iQuestionCountType = 0;
        // Pushes the restored settings into the controls; loadLessonContent then reads the checked
        // question-count button from them.
        DisplaySettingContent();

        loadLessonContent();
        // For the user dictionary the read-times row and bookmark button are hidden; StartPractice
        // also forces read times to 0.
        if (m_iContentSource == 3) {
            RelativeLayout readTimesLayout = (RelativeLayout) rootView.findViewById(R.id.layoutReadTimes);
            readTimesLayout.setVisibility(View.GONE);
            btnBookmark.setVisibility(View.INVISIBLE);
        }

        // From here on, changing a segment stores the choice and rebuilds the question set.
        m_bInitialized = true;

        return rootView;
    }

    /**
     * Phones show the dialog full screen with a black theme; tablets keep the default dialog style
     * and are sized in setDialogSize.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!XYWordUtilities.isPad)
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    /**
     * Tablet only: the window is the card plus 24 dp each way, plus the navigation bar height
     * unless the flag says the card height already includes it. With a 620 dp card and the flag
     * set, the window is 644 dp tall.
     */
    private void setDialogSize() {
        if (XYWordUtilities.isPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);

            Point outSize = new Point();
            display.getSize(outSize);
            Window window = getDialog().getWindow();

            if (window != null) {
                float realDisplayDensity = saveActivity.getResources().getDisplayMetrics().density;
                int displayLayoutHeight;
                if (XYWordUtilities.m_bMaxTestMainLayoutHeightTabletIncludeNaviBar) {
                    displayLayoutHeight = m_iAdjustedLayoutHeight + 24;
                } else {
                    displayLayoutHeight = m_iAdjustedLayoutHeight + 24 + (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / realDisplayDensity);
                }
                window.setLayout(OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth + 24), OtekLib.convDpToPx(saveActivity, displayLayoutHeight));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * The window size is applied again on every resume because the window exists only once the
     * dialog is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        setDialogSize();
    }

    /**
     * Teardown order: undo any volume boost, push a pending subgroup status change, cancel all
     * four runnables so none fires on a stopped fragment, stop audio, then tell the caller through
     * the receiver.
     */
    @Override
    public void onStop() {
        restoreVolume();

        if (XYWordUtilities.m_bSubGroupMemorizeStatusChange) {
            XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = false;
        }

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        if (sendPostCardInfoForProcessingHandler != null) {
            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
            sendPostCardInfoForProcessingHandler = null;
        }

        if (delayedStartTimerHandler != null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }

        XYWordUtilities.stopAudio();
        if (resultReceiver != null) {
            Bundle resultBundle = new Bundle();
            resultReceiver.send(1, resultBundle);
        }
        super.onStop();
    }

    /**
     * Sets the controls from the fields. Slider progress is seconds minus 4, so 6 s becomes
     * progress 2. A value with no matching branch leaves its segment unchanged.
     */
    protected void DisplaySettingContent() {
        if (m_iReadWordTimes == 0)
            readTimesSegment.check(R.id.btnReadTimes0);
        else if (m_iReadWordTimes == 1)
            readTimesSegment.check(R.id.btnReadTimes1);
        else if (m_iReadWordTimes == 2)
            readTimesSegment.check(R.id.btnReadTimes2);

        responseTimeSlider.setProgress(m_iAnswerTime - 4);
        String sTemp = String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
        labelReponseTime.setText(sTemp);

        if (m_iTestAnswerType == 0)
            testRangeSegment.check(R.id.btnAnswerTranslationType);
        else if (m_iTestAnswerType == 1)
            testRangeSegment.check(R.id.btnAnswerWordType);
        if (m_iSelectedWordType == 1)
            testRangeSegment.check(R.id.btnAll);
        else if (m_iSelectedWordType == 2)
            testRangeSegment.check(R.id.btnRecog);
        else if (m_iSelectedWordType == 3)
            testRangeSegment.check(R.id.btnUnrecog);

        if (m_iQuestionCountType == 0)
            questionCountSegment.check(R.id.btn10);
        else if (m_iQuestionCountType == 1)
            questionCountSegment.check(R.id.btn30);
        else if (m_iQuestionCountType == 2)
            questionCountSegment.check(R.id.btn50);
    }

    /**
     * Counts the two lists and shows totals and a percentage; with 30 known and 10 unknown the
     * label reads 75.0%. The question count shown is capped at 30, and
     * setMinimumAndMaximumQuestionCount may replace it.
     */
    private void updateQuestionCountInfo() {
        m_iKnowWordCount = m_arrayMemorizedWord.size();
        m_iDontKnowWordCount = m_arrayUnMemorizedWord.size();
        int totalWordCount = m_iKnowWordCount + m_iDontKnowWordCount;
        float knowPercent = (totalWordCount > 0) ? (float) (m_iKnowWordCount * 100) / totalWordCount : 0;
        String sPercentage = String.format(Locale.getDefault(), "%.1f%%", knowPercent);
        // The resource uses "##" as its placeholder, turned into %d and filled with total, known
        // and unknown counts in that order.
        String sTemp = String.format(saveActivity.getString(R.string.WordMemorizeInfoKey).replace("##", "%d"), m_iKnowWordCount + m_iDontKnowWordCount, m_iKnowWordCount, m_iDontKnowWordCount);
        labelKnowWordInfo.setText(sTemp);
        sTemp = String.format(saveActivity.getString(R.string.PercentageInfoKey), sPercentage);
        labelPercentage.setText(sTemp);
        switch (m_iSelectedWordType) {
            case 1:
                m_iTotalQuestion = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:
                m_iTotalQuestion = m_iKnowWordCount;
                break;
            case 3:
                m_iTotalQuestion = m_iDontKnowWordCount;
                break;
        }
        if (m_iTotalQuestion > 30)
            m_iTotalQuestion = 30;
        sTemp = String.format(saveActivity.getString(R.string.PracticeQuestionCountKey), m_iTotalQuestion);
        labelQuestionCount.setText(sTemp);

        setMinimumAndMaximumQuestionCount();
    }

    /**
     * Derives the pool for the selected range. With 30 words or fewer the count is fixed and shown
     * as a label. Above 30 the selector appears with buttons labelled minimum and maximum; for 250
     * unmemorized words those read "10" and "100".
     */
    private void setMinimumAndMaximumQuestionCount() {
        switch (m_iSelectedWordType) {
            case 1:
                m_iMinimumQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                m_iAvailableQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:
                m_iAvailableQuestionCount = m_iMinimumQuestionCount = m_iKnowWordCount;
                break;
            case 3:
                m_iAvailableQuestionCount = m_iMinimumQuestionCount = m_iDontKnowWordCount;
                break;
        }
        // Minimum is the pool capped at 10, so a 7-word pool gives 7.
        if (m_iMinimumQuestionCount > 10)
            m_iMinimumQuestionCount = 10;

        if (m_iAvailableQuestionCount <= 30) {
            String sTemp = String.format(saveActivity.getString(R.string.PracticeQuestionCountKey), m_iAvailableQuestionCount);
            labelQuestionCount.setText(sTemp);

            selectQuestionCountLayout.setVisibility(View.INVISIBLE);
            labelQuestionCount.setVisibility(View.VISIBLE);
        } else {
            selectQuestionCountLayout.setVisibility(View.VISIBLE);
            labelQuestionCount.setVisibility(View.INVISIBLE);

            if (m_iAvailableQuestionCount > 100)
                m_iMaximumQuestionCount = 100;
            else
                m_iMaximumQuestionCount = m_iAvailableQuestionCount;

            btn10.setText(String.valueOf(m_iMinimumQuestionCount));
            btn50.setText(String.valueOf(m_iMaximumQuestionCount));
        }
    }

    /**
     * Keeps the activity for the calls that need a Context after attachment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }

    /**
     * Fills both word lists from the selected source, refreshes the counts and title, then asks
     * prepareWordsForPractice for a random question set. Go is enabled only if that returns a
     * positive count.
     */
    private void loadLessonContent() {

        XYWordUtilities xyWordUtilities = new XYWordUtilities();
        switch (m_iContentSource) {
            case 1:
                xyWordUtilities.loadWordArrayForLessonContentFromSubgroup(saveActivity, m_SubGroup_iID, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
                break;
            case 2:
                xyWordUtilities.loadWordArrayForLessonContentFromBookmark(saveActivity, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
                break;
            case 3:
                xyWordUtilities.loadWordArrayForLessonContentFromUserDict(saveActivity, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
                break;
        }

        updateQuestionCountInfo();

        if (m_sTitle.length() > 0)
            labelTitle.setText(m_sTitle);
        else {
            String sTemp = null;
            if (m_iContentSource == 2)
                sTemp = saveActivity.getString(R.string.BookmarkMemorizePracticeKey);
            else if (m_iContentSource == 3)
                sTemp = saveActivity.getString(R.string.UserDictMemorizePracticeKey);
            else {
                // Subgroup titles use ";;" as a separator, shown as a space after the practice
                // label.
                String sCurSubGroupTitle = XYWordUtilities.getCurSelectedSubGroup().get_sTitle();
                sTemp = sCurSubGroupTitle.replace(";;", " ");
                sTemp = saveActivity.getString(R.string.MemorizePracticeKey) + ", " + sTemp;
            }
            labelTitle.setText(sTemp);
        }

        // Question count: when the selector is shown, the first button gives the minimum, btn30
        // gives 30 and any other gives the maximum. A shown label means the whole pool. With 250
        // words in the pool and btn50 checked, this gives 100.
        int questionCount;
        if (labelQuestionCount.getVisibility() != View.VISIBLE) {
            int selectedRadioButtonID = questionCountSegment.getCheckedRadioButtonId();
            if (selectedRadioButtonID == R.id.btn10) {
                questionCount = m_iMinimumQuestionCount;
            } else if (selectedRadioButtonID == R.id.btn30) {
                questionCount = 30;
            } else {
                questionCount = m_iMaximumQuestionCount;
            }
        } else {
            questionCount = m_iAvailableQuestionCount;
        }

        // Asking for more questions than the pool holds prepares nothing and leaves Go disabled.
        if (questionCount <= m_iAvailableQuestionCount) {
            m_iTotalQuestion = xyWordUtilities.prepareWordsForPractice(saveActivity, m_iSelectedWordType, m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, questionCount);
        } else {
            m_iTotalQuestion = 0;
        }

        if (m_iTotalQuestion > 0)
            btnGo.setEnabled(true);
        else
            btnGo.setEnabled(false);
    }

    //Raises the music volume when the current voice needs amplification
    private void adjustVolume() {
        // Any current level of 5 or less is stored as 5, and the boost is the stored level times
        // m_adjustVolumeFactor, truncated; a factor of 1.5 on 5 gives 7.
        if (m_bAdjustVolume) {
            AudioManager audioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (curVolume <= 5) {
                m_iSaveVolumeLevel = 5;
            }
            else {
                m_iSaveVolumeLevel = curVolume;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor), 0);
        }
    }

    /**
     * The level is raised to at least 5 before use, and the flag is cleared so a second call does
     * nothing until adjustVolume runs again.
     */
    private void restoreVolume() {
        if (m_bAdjustVolume) {
            if (m_iSaveVolumeLevel < 5)
                m_iSaveVolumeLevel = 5;
            AudioManager audioManager = (AudioManager)saveActivity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
            m_bAdjustVolume = false;
        }
    }

    /**
     * Replays the prepared audio file, boosting the volume first if the voice needs it.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {
            adjustVolume();
            XYWordUtilities.playAudio();
        }
    };

    /**
     * Runs after each play: the volume returns to normal, then another play is scheduled 10 ms
     * later while fewer than m_iReadWordTimes plays have run. With 2, the first completion replays
     * and the second stops.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            restoreVolume();

            m_iReadCount++;
            if (m_iReadCount < m_iReadWordTimes) {
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 10);
            }
        }
    };

    //decode tts wordSound parameter to get specific information needed to locate the voice file
    //return 1 if the voice file was set and 0 otherwise
    private int readAndSetDictVoiceData(String parameter) {
        // The parameter is ";"-separated. Its first part is the voice ID, and any further part
        // turns on the volume boost used by adjustVolume and restoreVolume.
        int wavFile = 0;

        String[] arrayVoiceID = OtekLib.OtekStringSplit(parameter, ";");
        String sCurrentVoiceID = arrayVoiceID[0];

        if (arrayVoiceID.length > 1) {
            m_bAdjustVolume = true;
        } else {
            m_bAdjustVolume = false;
        }

        XYWordDataAccess xyWordDataAccess = new XYWordDataAccess(saveActivity);
        // The voice data is written to a fixed file name, which is then set as the audio source;
        // the result is 1 only when that works.
        xyWordDataAccess.getVoiceData(sCurrentVoiceID, 1, "word_audio_file.mp3");

        if (XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", false))
            wavFile = 1;
        else {
            wavFile = 0;
        }
        return wavFile;
    }

    /**
     * Posted by StartPractice: shows the first question, then swaps the settings panel for the
     * practice panel.
     */
    private Runnable delayedStart = new Runnable() {
        @Override
        public void run() {
            setQuestion();

            settingView.setVisibility(View.GONE);
            practiceView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        }
    };

    /**
     * Fires when the answer time runs out. In phase 1 an unanswered word counts as not known, and
     * in phase 2 (after Know) it counts as known. In phase 3 Don't Know already recorded the
     * answer, so only the question moves on.
     */
    private Runnable answerTimeOut = new Runnable() {
        @Override
        public void run() {
            XYWordUtilities.stopAudio();
            switch (m_iPracticeStatus) {
                case 1:
                    if (m_arrayPracticeStatus.size() <= m_iCurQuestionIndex)
                        m_arrayPracticeStatus.add(0);
                    m_iMemorizeWrongCount++;
                    labelDontKnowCount.setText(String.format("%d", m_iMemorizeWrongCount));
                    break;
                case 2:
                    if (m_arrayPracticeStatus.size() <= m_iCurQuestionIndex)
                        m_arrayPracticeStatus.add(1);
                    m_iMemorizeCorrectCount++;
                    labelKnowCount.setText(String.format("%d", m_iMemorizeCorrectCount));
                    break;
            }
            // On the last index the results are shown; otherwise the next question starts and
            // re-arms the timer.
            if (m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() - 1) {
                showResult();
            } else {
                m_iCurQuestionIndex++;
                setQuestion();
            }
        }
    };

    /**
     * Cancels pending playback and the timer left from the previous word before resetting the
     * buttons, so no callback from the old word can fire on the new one.
     */
    private void setQuestion() {
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        XYWordUtilities.stopAudio();
        btnKnow.setVisibility(View.VISIBLE);
        btnDontKnow.setVisibility(View.VISIBLE);
        btnCorrect.setVisibility(View.INVISIBLE);
        btnWrong.setVisibility(View.INVISIBLE);
        btnNext.setVisibility(View.INVISIBLE);
        labelKnowButton.setText(saveActivity.getString(R.string.KnowKey));
        labelDontKnowButton.setText(saveActivity.getString(R.string.DontKnowKey));

        WordData wordData;
        int curSelWordStatusInPage, curSelWordInPage;
        int wordType = 0;

        // The status and index lists pick which list holds the word and where it is.
        curSelWordStatusInPage = m_arrayMemorizeStatus.get(m_iCurQuestionIndex);
        curSelWordInPage = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);

        if (curSelWordStatusInPage != 0)
            wordData = m_arrayMemorizedWord.get(curSelWordInPage);
        else
            wordData = m_arrayUnMemorizedWord.get(curSelWordInPage);

        // Answer type 0 shows the word and keeps the translation as the answer; type 1 does the
        // reverse.
        if (m_iTestAnswerType == 0) {
            labelWord.setText(wordData.get_sWord());
            m_sTestAnswerWord = wordData.get_sTranslation();
        } else {
            labelWord.setText(wordData.get_sTranslation());
            m_sTestAnswerWord = wordData.get_sWord();
        }

        // Progress is one-based, for example "3/10" on index 2 of ten questions.
        String sWordCount = String.valueOf(m_iCurQuestionIndex + 1) + "/" + m_arrayRandomWordIndex.size();
        labelCurWordCount.setText(sWordCount);

        labelTranslation.setText(saveActivity.getString(R.string.ThinkAndChooseKey));
        labelTranslation.setTextColor(ContextCompat.getColor(saveActivity, R.color.MemorizeThinkAndChooseTextColor));

        UserDataAccess userWordDataAccess = new UserDataAccess(saveActivity);
        int bookmarked = userWordDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber());

        int bookmarkImageResID;
        if (bookmarked > 0) {
            bookmarkImageResID = R.drawable.removefromnote;
            m_bCurWordInBookmark = true;
        } else {
            bookmarkImageResID = R.drawable.addtonote;
            m_bCurWordInBookmark = false;
        }
        btnBookmark.setBackground(saveActivity.getResources().getDrawable(bookmarkImageResID));

        // Phase 1: a timeout now counts the word as not known.
        m_iPracticeStatus = 1;

        if (m_iReadWordTimes > 0) {
            // Any boost from the last word is undone before readAndSetDictVoiceData resets the
            // flag for this word; otherwise restoreVolume could not see the old flag.
            restoreVolume();
            wordType = readAndSetDictVoiceData(XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(), wordData.get_iEncodeType()));
            XYWordUtilities.setAudioCompletionListener(finishPlaying);

            adjustVolume();
            // Count restarts so finishPlaying replays the new word m_iReadWordTimes times.
            m_iReadCount = 0;
            XYWordUtilities.playAudio();
        }

        // Timer in milliseconds; 6 s posts answerTimeOut 6000 ms later.
        if (m_iAnswerTime != 0) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime * 1000);
        }
    }

    /**
     * Stops the loop, then tallies only the answered questions, since End can stop early. Changed
     * statuses are saved, wrong words collected, the lists rearranged and the counts refreshed.
     */
    private void showResult() {
        restoreVolume();
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        XYWordUtilities.stopAudio();

        m_arrayWrongWord.clear();

        int knowCount = 0, dontKnowCount = 0;
        int practiceStatus, memorizeStatus;
        int wordIndex;
        WordData wordData;
        List<Integer> subGroupList = new ArrayList<>();

        // m_arrayPracticeStatus may be shorter than the question list; index i lines up with the
        // same entry in the status and index lists.
        for (int i = 0; i < m_arrayPracticeStatus.size(); i++) {
            practiceStatus = m_arrayPracticeStatus.get(i);
            memorizeStatus = m_arrayMemorizeStatus.get(i);
            if (practiceStatus == 1)
                knowCount++;
            else
                dontKnowCount++;

            // Storage is updated before rearrangeWordsInMemorizeCategory moves words, because both
            // lookups rely on the original list positions.
            if (practiceStatus != memorizeStatus) {
                updateMemorizeWordStatus(i, practiceStatus);

                if ((m_iContentSource != 3)) {  //Not user dictionary
                    wordIndex = m_arrayRandomWordIndex.get(i);
                    if (memorizeStatus != 0)
                        wordData = m_arrayMemorizedWord.get(wordIndex);
                    else
                        wordData = m_arrayUnMemorizedWord.get(wordIndex);
                    int subGroup = wordData.get_iSubGroup();

                    int j;
                    // Linear search keeps subGroupList free of duplicates, so each affected
                    // subgroup is handled once below.
                    for (j = 0; j < subGroupList.size(); j++) {
                        if (subGroup == subGroupList.get(j))
                            break;
                    }
                    if (j >= subGroupList.size())
                        subGroupList.add(subGroup);
                }
            }
            // Word numbers of not-known answers feed Practice Wrong and Detail.
            if (practiceStatus == 0) {
                wordIndex = m_arrayRandomWordIndex.get(i);
                if (memorizeStatus != 0)
                    wordData = m_arrayMemorizedWord.get(wordIndex);
                else
                    wordData = m_arrayUnMemorizedWord.get(wordIndex);
                m_arrayWrongWord.add(wordData.get_iWordNumber());
            }
        }

        SubGroupData subGroupData = new SubGroupData();
        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        int subGroup;
        // Each affected subgroup's counts are read and written back through UserDataAccess; the
        // flag below makes onStop call setMemorizeStatusToSubGroup.
        for (int i = 0; i < subGroupList.size(); i++) {
            subGroup = subGroupList.get(i);
            userDataAccess.getSubGroupMemorizeStatus(subGroup, subGroupData);
            userDataAccess.setSubGroupMemorizeStatus(subGroup, subGroupData.get_iKnowCount(), subGroupData.get_iDontKnowCount());
        }

        if (subGroupList.size() > 0) {
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = true;
        }

        // Rearranging must come before updateQuestionCountInfo so the counts show the new split.
        rearrangeWordsInMemorizeCategory();
        updateQuestionCountInfo();

        int totalCount = knowCount + dontKnowCount;
        String sTemp = String.format("%d", totalCount);
        labelResultTotalQuestion.setText(sTemp);
        // Percent known of answered questions; 7 of 10 shows 70.0%, and none answered shows 0.0%.
        float knowPercent = (totalCount > 0) ? (float) (knowCount * 100) / (totalCount) : 0;
        sTemp = String.format("%.1f%%", knowPercent);
        labelResultPecentage.setText(sTemp);
        labelResultKnowCount.setText(String.valueOf(knowCount));
        labelResultDontKnowCount.setText(String.valueOf(dontKnowCount));

        // After a normal run, Try Again and Detail stay disabled until a new question set is
        // prepared 10 ms later from the rearranged lists. After a wrong-word run the lists hold
        // only those words, so Try Again reloads instead.
        if (!m_bTestFromPracticingWrongItem) {
            btnDetail.setEnabled(false);
            btnTryAgain.setEnabled(false);
            if (sendPostCardInfoForProcessingHandler != null) {
                sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                sendPostCardInfoForProcessingHandler = null;
            }
            sendPostCardInfoForProcessingHandler = new Handler();
            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        }

        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        if (m_arrayWrongWord.size() > 0) {
            btnPracticeWrong.setEnabled(true);
            btnDetail.setVisibility(View.VISIBLE);
        } else {
            btnPracticeWrong.setEnabled(false);
            btnDetail.setVisibility(View.INVISIBLE);
        }
        // The detail view is never offered for the user dictionary.
        if (m_iContentSource == 3)
            btnDetail.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the question set for the current settings. It uses the same count rule as
     * loadLessonContent and ends in donePrepareWordsForPractice, which re-enables the buttons
     * showResult disabled.
     */
    private Runnable sendPostCardInfoForProcessing = new Runnable()
    {
        @Override
        public void run()
        {
            int questionCount;
            if (labelQuestionCount.getVisibility() != View.VISIBLE) {
                int selectedRadioButtonID = questionCountSegment.getCheckedRadioButtonId();
                if (selectedRadioButtonID == R.id.btn10) {
                    questionCount = m_iMinimumQuestionCount;
                } else if (selectedRadioButtonID == R.id.btn30) {
                    questionCount = 30;
                } else {
                    questionCount = m_iMaximumQuestionCount;
                }
            } else {
                questionCount = m_iAvailableQuestionCount;
            }
            if (questionCount <= m_iAvailableQuestionCount) {
                XYWordUtilities xyWordUtilities = new XYWordUtilities();
                m_iTotalQuestion = xyWordUtilities.prepareWordsForPractice(saveActivity, m_iSelectedWordType, m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, questionCount);
            } else {
                m_iTotalQuestion = 0;
            }
            donePrepareWordsForPractice();
        }
    };

    /**
     * Shows the prepared count and re-enables the result buttons; Go needs at least one question
     * and Practice Wrong needs at least one wrong word.
     */
    protected void donePrepareWordsForPractice() {
        String sTemp = String.format(saveActivity.getString(R.string.PracticeQuestionCountKey), m_iTotalQuestion);
        labelQuestionCount.setText(sTemp);

        btnTryAgain.setEnabled(true);
        btnDetail.setEnabled(true);
        if (m_iTotalQuestion > 0) {
            btnGo.setEnabled(true);
        } else {
            btnGo.setEnabled(false);
        }
        if (m_arrayWrongWord.size() > 0) {
            btnPracticeWrong.setEnabled(true);
        } else {
            btnPracticeWrong.setEnabled(false);
        }
    }

    /**
     * Clips the card height so it plus kTopOffset fits the screen; a 620 dp card on a 600 dp-tall
     * screen becomes 570 dp. It then redraws the background at that size and resizes the window.
     */
    private void setMainLayoutSize() {
        Point displaySize = OtekLib.getScreenSizeInDp(getActivity());

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
        layoutParams.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
        m_iAdjustedLayoutHeight = m_iMainLayoutHeight;
        if (m_iAdjustedLayoutHeight + kTopOffset > displaySize.y) {
            m_iAdjustedLayoutHeight = displaySize.y - kTopOffset;
        }
        layoutParams.height = OtekLib.convDpToPx(saveActivity, m_iAdjustedLayoutHeight);
        mainFrameLayout.setLayoutParams(layoutParams);

        Drawable d;
        OtekLib otekLib = new OtekLib(getActivity());
        if (XYWordUtilities.isPad) {
            d = otekLib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2_tablet, m_iMainLayoutWidth, m_iAdjustedLayoutHeight, 1.5f);
        } else {
            d = otekLib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2, m_iMainLayoutWidth, m_iAdjustedLayoutHeight, 1.5f);
        }
        mainFrameLayout.setBackground(d);
        setDialogSize();
    }

    /**
     * Only tablets resize on rotation; phones use a full-screen theme.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!XYWordUtilities.isPad) {
            return;
        }
        setMainLayoutSize();
    }

    /**
     * Gives each named button its own listener, replacing the fragment-wide one set in
     * onCreateView.
     */
    private void setListeners() {
        btnGo.setOnClickListener(clickGo);
        btnEnd.setOnClickListener(clickStop);
        btnPause.setOnClickListener(clickPause);
        btnTryAgain.setOnClickListener(clickTryAgain);
        btnPracticeWrong.setOnClickListener(clickPracticeWrong);
        btnDetail.setOnClickListener(clickDetail);
        btnBack.setOnClickListener(clickBack);
        btnKnow.setOnClickListener(clickKnow);
        btnCorrect.setOnClickListener(clickKnowCorrect);
        btnWrong.setOnClickListener(clickKnowWrong);
        btnDontKnow.setOnClickListener(clickDontKnow);
        btnNext.setOnClickListener(clickNext);
        btnBookmark.setOnClickListener(clickBookmark);
    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    private View.OnClickListener clickGo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_bTestFromPracticingWrongItem = false;
            StartPractice();
        }
    };

    /**
     * After a wrong-word run the lists hold only those words, so the full content is reloaded
     * before returning to settings.
     */
    private View.OnClickListener clickTryAgain = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_bTestFromPracticingWrongItem) {
                loadLessonContent();
            }
            updateQuestionCountInfo();

            settingView.setVisibility(View.VISIBLE);
            practiceView.setVisibility(View.GONE);
            resultView.setVisibility(View.GONE);
        }
    };

    /**
     * Joins the wrong word numbers with ";" (for example "12;45;78") and reads those words into
     * the unmemorized list. It prepares every one as range 3 and starts only if at least one
     * question results.
     */
    private View.OnClickListener clickPracticeWrong = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sWordNumbers = "";
            int i;
            for (i = 0; i < m_arrayWrongWord.size(); i++) {
                if (sWordNumbers.length() > 0)
                    sWordNumbers += ";";
                sWordNumbers += String.format("%d", m_arrayWrongWord.get(i));
            }
            if (m_iContentSource == 3) {
                UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                userDataAccess.readUserWordsByWordNumbers(sWordNumbers, m_arrayUnMemorizedWord);
            } else {
                XYWordDataAccess xyWordDataAccess = new XYWordDataAccess(saveActivity);
                xyWordDataAccess.readWordsByWordNumbers(sWordNumbers, m_arrayUnMemorizedWord);
            }

            XYWordUtilities xyWordUtilities = new XYWordUtilities();
            m_iTotalQuestion = xyWordUtilities.prepareWordsForPractice(saveActivity, 3, m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, m_arrayUnMemorizedWord.size());

            if (m_arrayRandomWordIndex.size() > 0) {
                m_bTestFromPracticingWrongItem = true;
                resultView.setVisibility(View.GONE);
                StartPractice();
            }
        }
    };

    /**
     * Opens the detail dialog with the same ";"-joined word numbers and data type 1, in a new
     * transaction.
     */
    private View.OnClickListener clickDetail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            android.support.v4.app.FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            DontKnowDetailFragment dontKnowDetailFragment = DontKnowDetailFragment.newInstance();

            int i;
            String sWordNumbers = "";
            for (i = 0; i < m_arrayWrongWord.size(); i++) {
                if (sWordNumbers.length() > 0)
                    sWordNumbers += ";";
                sWordNumbers += String.format("%d", m_arrayWrongWord.get(i));
            }
            Bundle bundle = new Bundle();
            bundle.putString("WordNumbers", sWordNumbers);
            bundle.putInt("DataType", 1);
            dontKnowDetailFragment.setArguments(bundle);
            dontKnowDetailFragment.show(ft, "dialog");
        }
    };

    /**
     * Ends the run early; the pause label is reset so the next run starts showing Pause.
     */
    private View.OnClickListener clickStop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnPause.setText(saveActivity.getString(R.string.PauseKey));
            showResult();
        }
    };

    private View.OnClickListener clickPause = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickPause();
        }
    };

    /**
     * If paused, doClickPause first resumes the timer. Then a 2.5 s window replaces it for
     * confirming Correct or Wrong, the translation is shown, and phase 2 makes a timeout count as
     * known.
     */
    private View.OnClickListener clickKnow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            float timeOutPeriod;

            if (answerTimeTimerHandler == null)
                doClickPause();
            if (m_iAnswerTime > 0) {
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                timeOutPeriod = 2500;
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, (long) timeOutPeriod);
            }

            btnKnow.setVisibility(View.INVISIBLE);
            btnDontKnow.setVisibility(View.INVISIBLE);
            btnCorrect.setVisibility(View.VISIBLE);
            btnWrong.setVisibility(View.VISIBLE);
            labelKnowButton.setText(saveActivity.getString(R.string.KnowCorrectKey));
            labelDontKnowButton.setText(saveActivity.getString(R.string.KnowWrongKey));
            setTranslation();
            m_iPracticeStatus = 2;
        }
    };

    /**
     * Records the word as known at most once, then moves to the next question or the results;
     * setQuestion re-arms the full timer.
     */
    private View.OnClickListener clickKnowCorrect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (answerTimeTimerHandler == null)
                doClickPause();

            if (m_arrayPracticeStatus.size() <= m_iCurQuestionIndex)
                m_arrayPracticeStatus.add(1);
            m_iMemorizeCorrectCount++;
            labelKnowCount.setText(String.format("%d", m_iMemorizeCorrectCount));

            if (m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() - 1) {
                showResult();
            } else {
                m_iCurQuestionIndex++;
                setQuestion();
            }
        }
    };

    /**
     * Same as Correct but records 0 and raises the not-known tally.
     */
    private View.OnClickListener clickKnowWrong = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (answerTimeTimerHandler == null)
                doClickPause();

            if (m_arrayPracticeStatus.size() <= m_iCurQuestionIndex)
                m_arrayPracticeStatus.add(0);
            m_iMemorizeWrongCount++;
            labelDontKnowCount.setText(String.format("%d", m_iMemorizeWrongCount));

            if (m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() - 1) {
                showResult();
            } else {
                m_iCurQuestionIndex++;
                setQuestion();
            }
        }
    };

    /**
     * The not-known answer is recorded at once, unlike Know, which waits for Correct or Wrong.
     * Phase 3 then lets the 2.5 s timeout advance without counting again.
     */
    private View.OnClickListener clickDontKnow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            float timeOutPeriod;

            if (answerTimeTimerHandler == null)
                doClickPause();
            if (m_iAnswerTime > 0) {
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                timeOutPeriod = 2500;
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, (long) timeOutPeriod);
            }

            if (m_arrayPracticeStatus.size() <= m_iCurQuestionIndex)
                m_arrayPracticeStatus.add(0);
            btnKnow.setVisibility(View.INVISIBLE);
            btnDontKnow.setVisibility(View.INVISIBLE);
            btnCorrect.setVisibility(View.INVISIBLE);
            btnWrong.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            labelKnowButton.setText("");
            labelDontKnowButton.setText(saveActivity.getString(R.string.NextKey));
            setTranslation();
            m_iMemorizeWrongCount++;
            labelDontKnowCount.setText(String.format("%d", m_iMemorizeWrongCount));

            m_iPracticeStatus = 3;
        }
    };

    /**
     * Moves on after Don't Know; if paused, it resumes first so setQuestion finds the timer to
     * cancel.
     */
    private View.OnClickListener clickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (answerTimeTimerHandler == null)
                doClickPause();
            if (m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() - 1) {
                showResult();
            } else {
                m_iCurQuestionIndex++;
                setQuestion();
            }
        }
    };

    /**
     * Adds or removes the current word in the current bookmark table and swaps the icon. Added
     * translations go through removeTextInParenthesis with 12, while the card uses 8.
     */
    private View.OnClickListener clickBookmark = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WordData wordData;
            int index = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
            if (m_arrayMemorizeStatus.get(m_iCurQuestionIndex) != 0)
                wordData = m_arrayMemorizedWord.get(index);
            else
                wordData = m_arrayUnMemorizedWord.get(index);

            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            int bookmarkImageResID;
            if (m_bCurWordInBookmark) {    //Remove from bookmark
                userDataAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber());
                m_bCurWordInBookmark = false;
                bookmarkImageResID = R.drawable.addtonote;
            } else { //Add to bookmark

                String sTranslation = wordData.get_sTranslation();
                sTranslation = XYWordUtilities.removeTextInParenthesis(saveActivity, sTranslation, 12);
                userDataAccess.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), sTranslation, wordData.get_iWordNumber());
                m_bCurWordInBookmark = true;
                bookmarkImageResID = R.drawable.removefromnote;
            }
            btnBookmark.setBackground(saveActivity.getResources().getDrawable(bookmarkImageResID));
        }
    };

    /**
     * A null timer handler means paused, so this both pauses and resumes. Resuming restarts the
     * whole period rather than the time left: 2.5 s once the answer is shown (phase 2 or 3),
     * otherwise the full m_iAnswerTime, for example 6000 ms.
     */
    private void doClickPause() {
        float timeOutPeriod;
        String btnText;

        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
            btnText = saveActivity.getString(R.string.ResumeKey);
        } else {
            if ((m_iPracticeStatus == 2) || (m_iPracticeStatus == 3))
                timeOutPeriod = 2500;
            else
                timeOutPeriod = m_iAnswerTime * 1000.0f;
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, (long) timeOutPeriod);
            btnText = saveActivity.getString(R.string.PauseKey);
        }
        btnPause.setText(btnText);
    }

    /**
     * Shows the answer side in black, replacing the prompt text. After removeTextInParenthesis, a
     * translation over 30 characters keeps its first 27 plus "...", so a 40-character one is shown
     * as 30.
     */
    private void setTranslation() {
        WordData wordData;
        int index = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
        if (m_arrayMemorizeStatus.get(m_iCurQuestionIndex) != 0)
            wordData = m_arrayMemorizedWord.get(index);
        else
            wordData = m_arrayUnMemorizedWord.get(index);

        String sTranslation = wordData.get_sTranslation();
        sTranslation = XYWordUtilities.removeTextInParenthesis(saveActivity, sTranslation, 8);
        if (sTranslation.length() > kMaxTranslationLengthToDisplay) {
            sTranslation = sTranslation.substring(0, kMaxTranslationLengthToDisplay - 3) + "...";
        }
        labelTranslation.setText(sTranslation);
        labelTranslation.setTextColor(Color.BLACK);
    }

    /**
     * Moves each word whose answer differs from its stored status to the other list, appending a
     * copy there and removing the original.
     */
    private void rearrangeWordsInMemorizeCategory() {
        int index;
        int curIndex, compareIndex;
        int lowestIndexValue;
        int i;
        int practiceStatus, memorizeStatus;
        WordData wordData;
        List<Integer> orderArray = new ArrayList<>();

        for (i = 0; i < m_arrayPracticeStatus.size(); i++)
            orderArray.add(i);

        // Sort question positions by word index so removals from the end keep earlier indexes valid
        for (i = 0; i < m_arrayPracticeStatus.size() - 1; i++) {
            curIndex = orderArray.get(i);
            lowestIndexValue = m_arrayRandomWordIndex.get(curIndex);
            for (compareIndex = i + 1; compareIndex < m_arrayPracticeStatus.size(); compareIndex++) {
                index = orderArray.get(compareIndex);
                // Selection sort on orderArray: a smaller word index found later swaps places with
                // position i, and curIndex follows it so later compares use the new lowest value.
                if (m_arrayRandomWordIndex.get(index) < lowestIndexValue) {
                    lowestIndexValue = m_arrayRandomWordIndex.get(index);
                    orderArray.remove(i);
                    orderArray.add(i, index);
                    orderArray.remove(compareIndex);
                    orderArray.add(compareIndex, curIndex);
                    curIndex = index;
                }
            }
        }

        // For example, unmemorized indexes 5, 2 and 9 all answered known are removed in the order
        // 9, 5, 2.
        for (i = m_arrayPracticeStatus.size() - 1; i >= 0; i--) {
            index = orderArray.get(i);
            practiceStatus = m_arrayPracticeStatus.get(index);
            memorizeStatus = m_arrayMemorizeStatus.get(index);

            if (practiceStatus != memorizeStatus) {
                index = m_arrayRandomWordIndex.get(index);
                if (memorizeStatus != 0)
                    wordData = m_arrayMemorizedWord.get(index);
                else
                    wordData = m_arrayUnMemorizedWord.get(index);

                // A copy is added instead of the same object, and every field the copy needs is
                // set by hand.
                WordData newWordData = new WordData();
                newWordData.set_iWordNumber(wordData.get_iWordNumber());
                newWordData.set_iSubGroup(wordData.get_iSubGroup());
                newWordData.set_sWord(wordData.get_sWord());
                newWordData.set_sWordSound(wordData.get_sWordSound());
                newWordData.set_sTranslation(wordData.get_sTranslation());
                newWordData.set_sPOSList(wordData.get_sPOSList());
                newWordData.set_iEncodeType(wordData.get_iEncodeType());

                if (practiceStatus == 1) {
                    m_arrayMemorizedWord.add(newWordData);
                    m_arrayUnMemorizedWord.remove(index);
                } else {
                    m_arrayUnMemorizedWord.add(newWordData);
                    m_arrayMemorizedWord.remove(index);
                }
            }
        }
    }

    /**
     * Saves one question's new status; nothing is written when it already matches. User-dictionary
     * words update a separate table, while others are keyed by subgroup and word number.
     */
    void updateMemorizeWordStatus(int currentSelWordIndexInPage, int newStatus) {
        int curSelWordInPage, curSelWordStatusInPage;
        WordData wordData;

        curSelWordInPage = m_arrayRandomWordIndex.get(currentSelWordIndexInPage);
        curSelWordStatusInPage = m_arrayMemorizeStatus.get(currentSelWordIndexInPage);

        if (curSelWordStatusInPage == newStatus)
            return;
        if (curSelWordStatusInPage != 0)
            wordData = m_arrayMemorizedWord.get(curSelWordInPage);
        else
            wordData = m_arrayUnMemorizedWord.get(curSelWordInPage);

        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        String sNumber = String.format("%d", wordData.get_iWordNumber());
        if (m_iContentSource == 3) {    //User dictionary
            userDataAccess.updateKnowStatusOfUserWord(sNumber, newStatus);
        } else {
            userDataAccess.updateKnowStatusOfMemorizeWord(wordData.get_iSubGroup(), sNumber, newStatus);
        }
    }

    /**
     * Returns to the settings panel, hiding practice and results.
     */
    protected void clickFinish() {
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Resets the run state and posts delayedStart after 1 ms, cancelling any pending start. Pause
     * is shown only with a time limit.
     */
    private void StartPractice() {
        // For the user dictionary audio is turned off for this run only; the stored preference
        // keeps its value.
        if (m_iContentSource == 3)  //User dictionary
            m_iReadWordTimes = 0;

        // Answers start empty, so the size checks in the answer handlers append from index 0.
        m_arrayPracticeStatus.clear();

        if (m_iAnswerTime > 0) {
            btnPause.setVisibility(View.VISIBLE);
        } else {
            btnPause.setVisibility(View.INVISIBLE);
        }

        m_iCurQuestionIndex = 0;

        m_iMemorizeCorrectCount = 0;
        m_iMemorizeWrongCount = 0;
        labelKnowCount.setText(String.format("%d", m_iMemorizeCorrectCount));
        labelDontKnowCount.setText(String.format("%d", m_iMemorizeWrongCount));

        if (delayedStartTimerHandler != null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }
        delayedStartTimerHandler = new Handler();
        delayedStartTimerHandler.postDelayed(delayedStart, 1);
    }

    /**
     * Stores the chosen number of plays; the next question uses it.
     */
    private RadioGroup.OnCheckedChangeListener changeReadTimesValue = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!m_bInitialized)
                return;
            if (checkedId == R.id.btnReadTimes0) {
                m_iReadWordTimes = 0;
            } else if (checkedId == R.id.btnReadTimes1) {
                m_iReadWordTimes = 1;
            } else if (checkedId == R.id.btnReadTimes2) {
                m_iReadWordTimes = 2;
            }
            SharedPreferences savedInfo = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = savedInfo.edit();

            editor.putString("MemorizeReadWordTimes", String.valueOf(m_iReadWordTimes));
            editor.apply();
        }
    };

    /**
     * Seconds are progress plus 4, so progress 26 gives 30 s, the upper clamp. The value is stored
     * at once.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        m_iAnswerTime = progress + 4;
        String sTemp = String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
        labelReponseTime.setText(sTemp);

        SharedPreferences savedInfo = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedInfo.edit();
        editor.putString("MemorizeAnswerTime", String.valueOf(m_iAnswerTime));
        editor.apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Go is disabled until the question set is rebuilt for the new range. The bounds are
     * recomputed first because sendPostCardInfoForProcessing reads them.
     */
    private RadioGroup.OnCheckedChangeListener changeTestRange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!m_bInitialized)
                return;
            if (checkedId == R.id.btnAll) {
                m_iSelectedWordType = 1;
            } else if (checkedId == R.id.btnRecog) {
                m_iSelectedWordType = 2;
            } else if (checkedId == R.id.btnUnrecog) {
                m_iSelectedWordType = 3;
            }

            SharedPreferences savedInfo = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = savedInfo.edit();
            editor.putString("MemorizeWordType", String.valueOf(m_iSelectedWordType));
            editor.apply();

            btnGo.setEnabled(false);
            setMinimumAndMaximumQuestionCount();
            if (sendPostCardInfoForProcessingHandler != null) {
                sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                sendPostCardInfoForProcessingHandler = null;
            }
            sendPostCardInfoForProcessingHandler = new Handler();
            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        }
    };

    /**
     * Any button other than the first three maps to index 3. The rebuild is posted 10 ms later,
     * after cancelling any pending one.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionCount = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!m_bInitialized)
                return;
            if (checkedId == R.id.btn10) {
                m_iQuestionCountType = 0;
            } else if (checkedId == R.id.btn30) {
                m_iQuestionCountType = 1;
            } else if (checkedId == R.id.btn50) {
                m_iQuestionCountType = 2;
            } else {
                m_iQuestionCountType = 3;
            }

            SharedPreferences savedInfo = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = savedInfo.edit();
            editor.putString("MemorizeWordQuestionCount", String.valueOf(m_iQuestionCountType));
            editor.apply();

            if (sendPostCardInfoForProcessingHandler != null) {
                sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                sendPostCardInfoForProcessingHandler = null;
            }
            sendPostCardInfoForProcessingHandler = new Handler();
            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        }
    };

    /**
     * Does nothing; setListeners gives most buttons their own listener.
     */
    @Override
    public void onClick(View v) {
    }
}

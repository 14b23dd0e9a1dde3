/*
 * Runs a timed vocabulary test in three stacked panels: settings, practice and result, only one
 * visible at a time. onCreateView sizes the background for phone or tablet, restores the saved
 * settings from the "AppPrefsFile" preferences, then posts sendPostCardInfoForPrepareQuestions,
 * which draws random word numbers, loads their WordData and enables Go. StartPractice posts
 * delayedStart, which calls setQuestion; each question arms answerTimeOut, and the answer handlers
 * write one entry per question into m_arrayCorrectStatus and move m_iPracticeStatus from 1 to 2.
 * answerTimeOut then advances to the next question or calls showResult, which posts two runnables
 * that decide which memorize-status buttons to offer. All pending Handler callbacks are cancelled
 * in onStop so none touches the views after the fragment stops.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.MemorizeWordData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The fragment is its own click listener (onClick dispatches by view id), its own SeekBar listener
 * (the slider sets the per-question time limit) and a DataPassListener (ad load events resize the
 * layout through passData).
 */
public class testFragment extends Fragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener, DataPassListener {

    TextView labelTitle;
    TextView labelPercentage;
    TextView labelReponseTime;
    TextView labelCurWordCount;
    TextView labelWord;
    TextView labelQuestionCount;
    /**
     * Upper bound on how many candidate word numbers prepareRandomWordIndex reads from storage
     * before it picks the questions at random.
     */
    int kMaxWordCountToChooseQuestion = 500;

    LinearLayout layoutTitle;
    LinearLayout mainFrameLayout;
    SegmentedRadioGroup readTimesSegment;
    SegmentedRadioGroup testAnswerTypeSegment;
    SegmentedRadioGroup testRangeSegment;
    SegmentedRadioGroup questionCountSegment;
    int kTestRangeSegmentFontSize = 14;
    int kSegmentControlWidth = 190;
    /**
     * Stays null when the inflated layout has no layoutAnswerMethod; findViews only looks it up in
     * that case, and setListeners checks it before attaching changeAnswerMethod.
     */
    SegmentedRadioGroup testAnswerMethodSegment = null;

    LinearLayout layoutOptions;
    TextView labelInputWordHint;

    RelativeLayout layoutInputWord;
    RelativeLayout layoutInputWordButtons;

    RelativeLayout layoutBottomButtonBar;

    RelativeLayout layoutAnswerMethod;
    RelativeLayout layoutTestType;
    RelativeLayout layoutAnswerType;
    RelativeLayout wordBackgroundImageLayout;

    TextView txtOption1;
    TextView txtOption2;
    TextView txtOption3;
    TextView txtOption4;

    ImageView imgOption1;
    ImageView imgOption2;
    ImageView imgOption3;
    ImageView imgOption4;
    ImageView imgOptionInput;

    EditText inputword;

    Button btnAcceptInput;
    Button btnSeeHint;
    Button btnAbort;

    Button btnRead;
    /**
     * Reset to false in onCreateView and set true on the first Go on a phone, so
     * delayedGetOptionsLayoutHeight is scheduled at most once per created view.
     */
    boolean m_bCheckScreenSizeAndAdjust;

    Button btnGo;
    Button btn10;
    Button btn100;

    Button btnPause;
    SeekBar responseTimeSlider;

    LinearLayout settingView;
    LinearLayout practiceView;
    LinearLayout resultView;

    RelativeLayout selectQuestionCountLayout;

    Button btnEnd;

    TextView labelResultTotalQuestion;
    TextView labelResultKnowCount;
    TextView labelResultDontKnowCount;
    TextView labelResultPecentage;

    Button btnDetail;
    Button btnDone;

    Button btnPracticeWrong;
    Button btnSetWrongWordToUnMemorized;
    Button btnSetCorrectWordToMemorized;

    TextView labelKnowWordInfo;

    TextView labelQuestionCountPrompt;


    /**
     * Posts delayedStart; StartPractice cancels any earlier post before creating a new one, so two
     * Go presses cannot start two question sequences.
     */
    private Handler delayedStartTimerHandler = null;

    /**
     * Handlers 1 to 4 and the input handler each drive one flashing marker runnable; setQuestion,
     * showResult and onStop cancel all five.
     */
    private Handler timerHint1Handler = null;
    private Handler timerHint2Handler = null;
    private Handler timerHint3Handler = null;
    private Handler timerHint4Handler = null;
    private Handler timerHintInputHandler = null;

    /**
     * Holds the pending answerTimeOut post. A null value is how clickPause, the tap handlers,
     * clickAcceptInput, clickAbort and the text watcher recognize the paused state, so every place
     * that cancels the timer also sets it to null.
     */
    private Handler answerTimeTimerHandler = null;
    /**
     * These three handlers run database work 10 ms after it is requested; each caller cancels the
     * previous post first so at most one of each is pending.
     */
    private Handler sendPostCardInfoForPrepareQuestionsHandler = null;
    private Handler sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
    private Handler sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
    /**
     * Non-null while a repeat reading is scheduled by finishPlaying; clickRead treats this like
     * audio already playing.
     */
    private Handler  mDelayedReadHandler = null;

    /**
     * Number of completed readings of the current word; finishPlaying compares it with
     * m_iReadWordTimes to decide whether to read again.
     */
    int m_iReadCount;

    /**
     * Main panel size in dp as decided in onCreateView; setAnswerMethod derives the word
     * background width from the width and setMainLayoutSize fits the height to the screen.
     */
    private int m_iMainLayoutWidth;
    private int m_iMainLayoutHeight;

    final int kTitleBarHeight = 50;
    final int kTopOffset = 30;

    /**
     * Remaining visibility toggles of each marker; set to m_iAnswerFlashTimes when the marker is
     * shown and counted down by the matching handleTimerHint runnable.
     */
    int countdown1;
    int countdown2;
    int countdown3;
    int countdown4;
    int countdownInput;

    /**
     * Milliseconds between marker toggles and the number of toggles; onCreateView sets them to 200
     * ms and 3, or 300 ms and 5, from XYWordUtilities.m_iAnswerFlashTime.
     */
    int m_iTimeIntervalToFlashCorrectAnswer;
    int m_iAnswerFlashTimes;

    /**
     * Index from 0 to 3 of the option holding the right answer, as returned by
     * prepareAnswerOptions in setQuestion.
     */
    int m_iCorrectOptionIndex;

    /**
     * Set in onAttach, which runs before onCreateView, and used for resources, services and data
     * access everywhere after.
     */
    Activity saveActivity = null;

    /**
     * WordData for the drawn word numbers, loaded by readWordsByWordNumbers and indexed by
     * m_iCurQuestionIndex in setQuestion and clickPause.
     */
    List<WordData> m_arrayWord = null;
    /**
     * One entry per question answered or timed out, in question order: 1 for correct, 0 otherwise.
     * Each writer appends only while size <= m_iCurQuestionIndex, so a question never gets two
     * entries.
     */
    List<Integer> m_arrayCorrectStatus = null;
    /**
     * Word numbers of questions not answered correctly, gathered by
     * sendPostCardInfoForCollectingWrongWordWithMemorizedStatus so they can be filtered by
     * memorize status.
     */
    List<Integer> m_arrayWordNumberOfWrongWord = null;
    /**
     * Word numbers chosen for the current run, in question order; its size is the question count
     * shown as "n/size" and the bound answerTimeOut checks before showing the result.
     */
    List<Integer> m_arrayRandomWordIndex = null;
    /**
     * Word numbers of wrong answers, rebuilt by showResult; clickPracticeWrong and clickDetail
     * read it.
     */
    List<Integer> m_arrayWrongWord = null;

    /**
     * Wrong words whose stored status is 1; btnSetWrongWordToUnMemorized appears only when this is
     * not empty.
     */
    List<MemorizeWordData> m_arrayFilteredWord = null;
    /**
     * Correct words whose stored status is 0; created here rather than in allocateBuffers, so
     * releaseBuffers does not touch it.
     */
    List<MemorizeWordData> m_arrayFilteredUnmemorizedWord = new ArrayList<>();

    int m_iCurQuestionIndex=0;

    /**
     * Milliseconds the feedback stays on screen after an answer or a timeout before answerTimeOut
     * advances; set in StartPractice.
     */
    long minimumTimeToKeepAnswer;

    /**
     * Test range: 1 draws from the sum of the status-2 and status-3 counts, 2 from the status-2
     * count only, 3 from the status-3 count only.
     */
    int m_iSelectedWordType;
    /**
     * Readings per question, 0 to 2; 0 turns reading off in setQuestion and clickPause.
     */
    int m_iReadWordTimes;
    /**
     * Seconds allowed per question; kept between 4 and 30 when loaded, and set to slider progress
     * plus 4 by onProgressChanged.
     */
    int m_iAnswerTime;
    /**
     * False while onCreateView restores the settings, so the check() calls in
     * DisplaySettingContent do not make the segment listeners write preferences or post work.
     */
    boolean m_bInitialized;
    boolean m_bMemorizedStatusChanged;

    /**
     * Set by readAndSetDictVoiceData when the sound string has more than one ';' chunk;
     * restoreVolume clears it after putting the volume back.
     */
    boolean m_bAdjustVolume = false;
    int m_iSaveVolumeLevel;
    /**
     * Expected answer in typing mode; checkInputWord compares against it without regard to case.
     */
    String m_sCurQuestionWord = "";

    /**
     * 1 while a question waits for an answer, 2 after the user answered, 3 after the time ran out;
     * answerTimeOut and the tap handlers branch on it.
     */
    int m_iPracticeStatus;
    /**
     * Index of the question count segment: 0, 1, 2 and 3 select btn10, btn30, btn50 and btn100.
     */
    int m_iQuestionCountType;

    int m_iTotalQuestion;
    /**
     * Minimum is the available count capped at 10 and maximum the available count capped at 100;
     * they label btn10 and btn100. Example: 250 available words give 10 and 100, 45 give 10 and
     * 45.
     */
    int m_iMinimumQuestionCount;
    int m_iMaximumQuestionCount;
    int m_iAnswerCorrectCount=0;

    int m_iKnowWordCount;
    int m_iDontKnowWordCount;
    int m_iAvailableQuestionCount;

    /**
     * 0 shows the word and offers translations; 1 shows the translation, and setQuestion passes
     * this value on to prepareAnswerOptions.
     */
    int m_iQuestionType;
    /**
     * 0 answers by choosing one of four options, 1 by typing the word; forced to 0 unless
     * XYWordUtilities.m_iAddValueVersion is above zero.
     */
    int m_iAnswerMethod;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public testFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Builds the whole screen. Steps: size the main panel, bind views and listeners, size the
     * input background, show the settings panel, adjust margins for the lite version, restore the
     * saved settings, and post the first question draw. m_bInitialized stays false until the saved
     * values are applied, which keeps the segment listeners idle during setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // Tablets get their own layout; several views looked up later exist only in some layouts,
        // hence the null checks after findViews.
        if(XYWordUtilities.isPad)
            view = inflater.inflate(R.layout.course_test_tablet, container, false);
        else
            view = inflater.inflate(R.layout.course_test, container, false);

        // Creates the lists before any posted runnable can use them; it keeps lists that already
        // exist.
        allocateBuffers();

        m_bCheckScreenSizeAndAdjust = false;

        OtekLib otekLib = new OtekLib(getActivity());

        layoutTitle = (LinearLayout) view.findViewById(R.id.titleLayout);

        final Point screenSizeInDp;
        screenSizeInDp = OtekLib.getScreenSizeInDp(getActivity());

        // Resource dimensions come back in pixels; dividing by density turns them into dp so they
        // can be combined with the dp sizes below.
        final float density = saveActivity.getResources().getDisplayMetrics().density;
        int TitleBarTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / density);

        Point size = new Point();

        mainFrameLayout = (LinearLayout) view.findViewById(R.id.layoutBackground);
        // Tablet width: portrait uses the screen width capped at 540 dp, landscape always 540 dp.
        // Example: a 600 x 960 dp portrait screen gives 540, a 480 x 800 one gives 480.
        if(XYWordUtilities.isPad) {
            if(screenSizeInDp.y > screenSizeInDp.x) {
                if (screenSizeInDp.x > 540)
                    size.x = 540;
                else
                    size.x = screenSizeInDp.x;
            }
            else
                size.x = 540;
            // Tablet height is fixed: 620 dp for the full version, otherwise a shorter constant
            // that leaves room for the ad.
            if( XYWordUtilities.m_bIsFullVersion)
                size.y = 620;
            else
                size.y = XYWordUtilities.kMaxTestMainLayoutHeightTabletWithAdmob;

            m_iMainLayoutWidth = size.x;
            m_iMainLayoutHeight = size.y;

            LinearLayout layoutMain = (LinearLayout) view.findViewById(R.id.layoutBackground);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutMain.getLayoutParams();
            // The panel size is kept in dp and converted to pixels only for LayoutParams.
            params.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
            params.height = OtekLib.convDpToPx(saveActivity, m_iMainLayoutHeight);
            layoutMain.setLayoutParams(params);

            Drawable portraitImage = otekLib.getTailoredDrawable(saveActivity, R.drawable.test_bkview_background_ipad, size.x, size.y, 1.5f);
            layoutMain.setBackground(portraitImage);
        }
        else {
            // Phone height is the screen height minus the tab bar, the title top margin and the
            // status bar. Example: 640 - 50 - 10 - 24 = 556 dp with those sample values.
            size.x = screenSizeInDp.x;
            size.y = screenSizeInDp.y - XYWordUtilities.m_iTabHeightInDp - TitleBarTopMargin - XYWordUtilities.m_iStatusBarInDp;
            // The lite version also subtracts the banner height: the 90 dp banner constant on
            // screens wider than 400 dp, the 50 dp one otherwise.
            if (!XYWordUtilities.m_bIsFullVersion) {
                if (screenSizeInDp.x > 400)
                    size.y -= GlobalConstants.kAdBannerHeight_90;
                else
                    size.y -= GlobalConstants.kAdBannerHeight_50;

            }

            LinearLayout layoutMain = (LinearLayout) view.findViewById(R.id.layoutBackground);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutMain.getLayoutParams();

            // Width is capped at 400 dp; below that, params.width keeps its layout value while
            // size.x follows the screen.
            if (screenSizeInDp.x > 400) {
                params.width = OtekLib.convDpToPx(saveActivity, 400);
                size.x = 400;
            }

            // Height is capped the same way at kMaxLessonIndexBackgroundViewHeight.
            if (size.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
                params.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
                size.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
            }

            layoutMain.setLayoutParams(params);

            // The background image is scaled by the smaller of its two size ratios, so it covers
            // both dimensions. Example: an 800 x 1200 image for a 400 x 500 panel gives ratioY 2.4
            // and ratioX 2.0, so 2.0 is used.
            if(XYWordUtilities.m_bCustomizeMainBackgroundImage) {
                int drawableResourceId = R.drawable.lessonindex_bkground2;
                Point sizeImage = otekLib.getImageSize(saveActivity, drawableResourceId);
                float ratioY = sizeImage.y / (float) size.y;
                float ratioX = sizeImage.x / (float) size.x;

                float ratio;

                if (ratioY > ratioX)
                    ratio = ratioX;
                else
                    ratio = ratioY;

                Drawable portraitImage = otekLib.getTailoredDrawable(saveActivity, drawableResourceId, size.x, size.y, ratio);
                layoutMain.setBackground(portraitImage);

                // The title background spans the panel width minus 24 dp and the TitleBarHeight
                // dimension, scaled by its height ratio.
                if(XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage) {
                    RelativeLayout layoutTitle = (RelativeLayout) view.findViewById(R.id.layoutLessonTitle);
                    if (layoutTitle != null) {
                        int drawableResourceIdAll = R.drawable.lesson_title_bkground;
                        int width = size.x - 20 - 2 * 2;
                        int height = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TitleBarHeight) / density);
                        Point sizeImageAll = otekLib.getImageSize(saveActivity, drawableResourceIdAll);
                        float ratio2 = sizeImageAll.y / (float) height;
                        Drawable tailodDrawableTitle = otekLib.getTailoredDrawable(saveActivity, drawableResourceIdAll, width, height, ratio2);
                        layoutTitle.setBackground(tailodDrawableTitle);
                    }
                }
            }

            m_iMainLayoutWidth = size.x;
            m_iMainLayoutHeight = size.y;

            // Without an ad view the panel gets the standard bottom padding; passData changes it
            // again when an ad loads or fails.
            int bottomPadding = 0;
            if(XYWordUtilities.m_bAdViewAppear == false) {
                bottomPadding = (int) saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewBottomPadding);
            }

            setMainLayoutBottomPadding(bottomPadding);
        }

        // On tablets setMainLayoutSize then fits the stored size to the actual screen height and
        // centres it, replacing the params set above.
        if(XYWordUtilities.isPad)
            setMainLayoutSize();


        RelativeLayout practiceBkviewLayout = (RelativeLayout) view.findViewById(R.id.wordBackgroundImageLayout);
        int drawableResourceId = R.drawable.lesson_title_bkground;
        int width = size.x - 50;
        int height;
        height = 160;
        Point sizeImage = otekLib.getImageSize(saveActivity, drawableResourceId);
        float ratioY = sizeImage.y / (float) height;
        float ratioX = sizeImage.x / (float) width;
        float ratio;

        if (ratioY > ratioX)
            ratio = ratioX;
        else
            ratio = ratioY;

        Drawable tailodDrawable = otekLib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, width, height, ratio);

        // The result panel background is built for the panel width minus 60 dp and 250 dp high at
        // a fixed ratio of 2.0.
        LinearLayout resultBkviewLayout = (LinearLayout) view.findViewById(R.id.practiceResultBackgroundImageLayout);
        tailodDrawable = otekLib.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground, size.x-60, 250, 2.0f);
        resultBkviewLayout.setBackground(tailodDrawable);

        settingView = (LinearLayout) view.findViewById(R.id.settingView);

        labelTitle = (TextView) view.findViewById(R.id.labelTitle);
        labelKnowWordInfo = (TextView) view.findViewById(R.id.labelKnowWordInfo);
        labelPercentage = (TextView) view.findViewById(R.id.labelPercentage);

        // The segment listeners attached here return at once until m_bInitialized becomes true
        // near the end of this method.
        readTimesSegment = (SegmentedRadioGroup) view.findViewById(R.id.ReadTimesSegment);
        readTimesSegment.setOnCheckedChangeListener(changeReadTimesValue);

        labelReponseTime = (TextView) view.findViewById(R.id.labelReponseTime);
        responseTimeSlider = (SeekBar) view.findViewById(R.id.responseTimeSlider);
        responseTimeSlider.setOnSeekBarChangeListener(this);

        testAnswerTypeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testAnswerTypeSegment);
        testAnswerTypeSegment.setOnCheckedChangeListener(changeQuestionType);

        testRangeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(changeTestRange);

        questionCountSegment = (SegmentedRadioGroup) view.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(questionCountSegmentChange);

        labelQuestionCount = (TextView) view.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt = (TextView) view.findViewById(R.id.labelQuestionCountPrompt);

        btn10 = (Button) view.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);

        btn100 = (Button) view.findViewById(R.id.btn100);
        btn100.setOnClickListener(this);


        btnGo = (Button) view.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);


        practiceView = (LinearLayout) view.findViewById(R.id.practiceView);

        labelCurWordCount = (TextView) view.findViewById(R.id.labelCurWordCount);
        labelWord = (TextView) view.findViewById(R.id.labelWord);

        txtOption1 = (TextView) view.findViewById(R.id.txtOption1);
        txtOption1.setOnClickListener(this);
        txtOption2 = (TextView) view.findViewById(R.id.txtOption2);
        txtOption2.setOnClickListener(this);
        txtOption3 = (TextView) view.findViewById(R.id.txtOption3);
        txtOption3.setOnClickListener(this);
        txtOption4 = (TextView) view.findViewById(R.id.txtOption4);
        txtOption4.setOnClickListener(this);

        imgOption1 = (ImageView) view.findViewById(R.id.imgOption1);
        imgOption2 = (ImageView) view.findViewById(R.id.imgOption2);
        imgOption3 = (ImageView) view.findViewById(R.id.imgOption3);
        imgOption4 = (ImageView) view.findViewById(R.id.imgOption4);

        btnEnd= (Button) view.findViewById(R.id.BtnEnd);
        btnEnd.setOnClickListener(this);

        btnPause= (Button) view.findViewById(R.id.BtnPause);
        btnPause.setOnClickListener(this);

        resultView = (LinearLayout) view.findViewById(R.id.resultView);

        labelResultTotalQuestion = (TextView) view.findViewById(R.id.labelResultTotalQuestion);
        labelResultKnowCount = (TextView) view.findViewById(R.id.labelResultKnowCount);
        labelResultDontKnowCount = (TextView) view.findViewById(R.id.labelResultDontKnowCount);
        labelResultPecentage = (TextView) view.findViewById(R.id.labelResultPecentage);


        btnPracticeWrong = (Button) view.findViewById(R.id.btnPracticeWrong);
        btnPracticeWrong.setOnClickListener(this);

        btnDetail = (Button) view.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(this);

        btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        btnSetWrongWordToUnMemorized = (Button) view.findViewById(R.id.btnSetWrongWordToUnMemorized);
        btnSetWrongWordToUnMemorized.setOnClickListener(this);

        btnSetCorrectWordToMemorized = (Button) view.findViewById(R.id.btnSetCorrectWordToMemorized);
        btnSetCorrectWordToMemorized.setOnClickListener(this);

        // Looks up the views that only some layout variants contain; the checks that follow test
        // for null before using them.
        findViews(view);

        // Input box background: panel width minus the word background's left margin on each side,
        // TestEditLayoutHeigt high, scaled by its height ratio.
        if(layoutInputWord != null) {

            int drawableWordInputLayout = R.drawable.practice_edit_text_bkground;
            int widthWordInputLayout = size.x - 2*(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutLeftMargin) / density);
            int heightWordInputLayout = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestEditLayoutHeigt) / density);
            Point sizeImageAll = otekLib.getImageSize(saveActivity, drawableWordInputLayout);
            float ratio2 = sizeImageAll.y / (float)heightWordInputLayout;
            Drawable tailodDrawableInputLayout = otekLib.getTailoredDrawable(saveActivity, drawableWordInputLayout, widthWordInputLayout, heightWordInputLayout, ratio2);
            layoutInputWord.setBackground(tailodDrawableInputLayout);
        }

        // The screen always opens on the settings panel; delayedStart and clickFinish swap the
        // panels later.
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);


        // The lite version moves controls to make room for the ad: tablets raise the bottom button
        // bar by 60 dp, phones tighten the gaps and shrink the question panel.
        if(XYWordUtilities.m_bIsFullVersion == false) {
            if (XYWordUtilities.isPad) {
                RelativeLayout bottomButtonBarLayout = (RelativeLayout) view.findViewById(R.id.bottomButtonBarLayout);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) bottomButtonBarLayout.getLayoutParams();
                int bottomMarginDp = 60;
                // dp to pixels by multiplying with density, truncated to int.
                int bottomMarginPx = (int) (bottomMarginDp * density);
                mlp.bottomMargin = bottomMarginPx;
                bottomButtonBarLayout.setLayoutParams(mlp);

            } else {

                LinearLayout layoutGo = (LinearLayout) view.findViewById(R.id.layoutGo);

                ViewGroup.MarginLayoutParams mlpGo = (ViewGroup.MarginLayoutParams) layoutGo.getLayoutParams();
                int marginTopDp = 28;
                int topMarginPx = (int) (marginTopDp * density);
                mlpGo.topMargin = topMarginPx;
                layoutGo.setLayoutParams(mlpGo);

                LinearLayout layoutOption = (LinearLayout) view.findViewById(R.id.layoutOptions);
                ViewGroup.MarginLayoutParams mlpOption = (ViewGroup.MarginLayoutParams) layoutOption.getLayoutParams();

                int marginTopOptionDp;
                marginTopOptionDp = 6;

                topMarginPx = (int) (marginTopOptionDp * density);
                mlpOption.topMargin = topMarginPx;
                layoutOption.setLayoutParams(mlpOption);


                // The dimension comes in pixels, is turned into dp here and back into pixels at
                // the next step.
                int bottomMarginPadDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestPauseButtonBottomMargin_LiteVersion) / density);

                RelativeLayout layoutButtonBar = (RelativeLayout) view.findViewById(R.id.bottomButtonBarLayout);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutButtonBar.getLayoutParams();
                int bottomMarginPx = (int) (bottomMarginPadDp * density);
                mlp.bottomMargin = bottomMarginPx;
                layoutButtonBar.setLayoutParams(mlp);

                marginTopDp = 2;
                topMarginPx = (int) (marginTopDp * density);

                RelativeLayout layoutQuestionInfo = (RelativeLayout) view.findViewById(R.id.wordBackgroundImageLayout);
                mlp = (ViewGroup.MarginLayoutParams) layoutQuestionInfo.getLayoutParams();
                mlp.topMargin = topMarginPx;
                layoutQuestionInfo.setLayoutParams(mlp);

                // Phones in the lite version get a 140 dp question panel.
                int heightDp = 140;
                int heightPx = (int) (heightDp * density);
                layoutQuestionInfo.getLayoutParams().height = heightPx;
            }
        }
        selectQuestionCountLayout = (RelativeLayout) view.findViewById(R.id.selectquestionCountLayout);

        TextView labelTitleView = (TextView) view.findViewById(R.id.labelTitle);
        String titleWithTemplate = saveActivity.getString(R.string.TestCourseKey);
        // The title resource is a format string that takes the current course title.
        String titlePrefix = String.format(titleWithTemplate, XYWordUtilities.m_curCourseData.get_sTitle());


        labelTitleView.setText(titlePrefix);



        // Settings are restored and shown while this is false, so no listener writes them back or
        // reposts the question draw.
        m_bInitialized = false;

        m_iReadWordTimes = 1;
        m_iQuestionType = 0;
        m_iAnswerTime = 6;
        m_iSelectedWordType = 1;
        m_iQuestionCountType = 0;


        // Most test settings are stored as strings and parsed below; an empty or unparsable value
        // keeps the default set above.
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);

        String sWordType = settings.getString("TestWordType", "");

        if(sWordType.length() > 0) {
            try {
                m_iSelectedWordType = Integer.parseInt(sWordType);
            }
            catch(NumberFormatException e) {
                m_iSelectedWordType = 1;
            }
        }

        String sReadTimes = settings.getString("TestReadWordTimes", "");

        if(sReadTimes.length() > 0) {
            try {
                m_iReadWordTimes = Integer.parseInt(sReadTimes);
            }
            catch(NumberFormatException e) {
                m_iReadWordTimes = 1;
            }
        }


        // The answer method choice is shown and read from storage only when m_iAddValueVersion is
        // above zero; otherwise choice mode is forced whatever was stored.
        if(XYWordUtilities.m_iAddValueVersion > 0) {
            layoutAnswerMethod.setVisibility(View.VISIBLE);
            m_iAnswerMethod = settings.getInt("TestAnswerMethod", 0);
        }
        else {
            if(layoutAnswerMethod != null)
                layoutAnswerMethod.setVisibility(View.GONE);

            m_iAnswerMethod = 0;
        }

        // Each answer method has its own stored time limit; here both default to 6 seconds.
        int defaultTime =  6;
        String keyAnswerTime = "TestAnswerTime";
        if(m_iAnswerMethod == 1) {
            keyAnswerTime = "TestAnswerTimeTyping";
        }

        m_iAnswerTime = settings.getInt(keyAnswerTime, defaultTime);
        // The loaded time is clamped to 4..30 seconds, matching the slider's offset of 4. Example:
        // a stored 2 becomes 4, a stored 45 becomes 30.
        if(m_iAnswerTime < 4)
            m_iAnswerTime = 4;
        else if(m_iAnswerTime > 30)
            m_iAnswerTime = 30;


        String sQuestionCountType = settings.getString("QuestionCountType", "");

        if(sQuestionCountType.length() > 0) {
            try {
                m_iQuestionCountType = Integer.parseInt(sQuestionCountType);
            }
            catch(NumberFormatException e) {
                m_iQuestionCountType = 0;
            }
        }

        // An index past the segment's button count falls back to 0 (btn10).
        if(m_iQuestionCountType >= questionCountSegment.getChildCount())
            m_iQuestionCountType = 0;

        String sQuestionType = settings.getString("TestQuestionType", "");

        if(sQuestionType.length() > 0) {
            try {
                m_iQuestionType = Integer.parseInt(sQuestionType);
            }
            catch(NumberFormatException e) {
                m_iQuestionType = 0;
            }
        }

        // Puts the restored values into the segments, slider and panels; it must run before
        // updateQuestionCountInfo, which relies on the layouts being in place.
        DisplaySettingContent();

        updateQuestionCountInfo();


        // Go and the range segment stay disabled until the posted draw finishes and
        // donePrepareWordsForPractice enables them.
        btnGo.setEnabled(false);

        testRangeSegment.setEnabled(false);

        // Any earlier pending draw is cancelled, then a new one is posted 10 ms later on this
        // thread's looper, so the view is returned before words are loaded.
        if(sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }

        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);

        setListeners();

        // From here on, segment changes made by the user are saved and trigger a new draw.
        m_bInitialized = true;

        // Flash setting 1 selects the short blink (3 toggles, 200 ms apart); any other value
        // selects 5 toggles, 300 ms apart.
        if(XYWordUtilities.m_iAnswerFlashTime == 1) {
            m_iTimeIntervalToFlashCorrectAnswer = 200;
            m_iAnswerFlashTimes = 3;
        }
        else {
            m_iTimeIntervalToFlashCorrectAnswer = 300;
            m_iAnswerFlashTimes = 5;
        }

        XYWordUtilities.saveCurTabIndex(saveActivity);
        return view;
    }

    /**
     * Binds the views that differ between layout variants; testAnswerMethodSegment is bound only
     * when its container exists.
     */
    private void findViews(View v) {


        layoutBottomButtonBar = (RelativeLayout) v.findViewById(R.id.bottomButtonBarLayout);
        layoutTestType = (RelativeLayout) v.findViewById(R.id.layoutTestType);
        layoutAnswerMethod = (RelativeLayout) v.findViewById(R.id.layoutAnswerMethod);

        if(layoutAnswerMethod != null)
            testAnswerMethodSegment = (SegmentedRadioGroup) v.findViewById(R.id.testAnswerMethodSegment);

        layoutAnswerType = (RelativeLayout)v.findViewById(R.id.layoutAnswerType);

        layoutOptions = (LinearLayout) v.findViewById(R.id.layoutOptions);

        layoutInputWord = (RelativeLayout) v.findViewById(R.id.layoutInputWord);

        layoutInputWordButtons = (RelativeLayout) v.findViewById(R.id.layoutInputWordButtons);


        wordBackgroundImageLayout = (RelativeLayout) v.findViewById(R.id.wordBackgroundImageLayout);

        inputword = (EditText) v.findViewById(R.id.inputword);
        btnAcceptInput = (Button) v.findViewById(R.id.btnAcceptInput);
        btnSeeHint = (Button) v.findViewById(R.id.btnSeeHint);
        btnAbort = (Button) v.findViewById(R.id.btnAbort);
        btnRead = (Button) v.findViewById(R.id.btnRead);

        imgOptionInput = (ImageView) v.findViewById(R.id.imgOptionInput);
        labelInputWordHint = (TextView) v.findViewById(R.id.labelInputWordHint);
    }

    /**
     * btnAcceptInput stands for all three typing buttons: when it is absent, none of them gets a
     * listener.
     */
    private void setListeners() {
        if(btnAcceptInput != null) {
            btnAcceptInput.setOnClickListener(clickAcceptInput);
            btnSeeHint.setOnClickListener(clickSeeHint);
            btnAbort.setOnClickListener(clickAbort);
        }
        btnRead.setOnClickListener(clickRead);

        if(testAnswerMethodSegment != null)
            testAnswerMethodSegment.setOnCheckedChangeListener(changeAnswerMethod);
    }

    /**
     * Cleanup when the fragment stops: hide the keyboard in typing mode, put the volume back, save
     * a pending subgroup status change, cancel every pending runnable and stop audio, so nothing
     * fires against stopped views.
     */
    @Override
        public void onStop() {
            if(m_iAnswerMethod == 1) {
                hideSoftKeyboard();
            }

        restoreVolume();

        // A pending memorize status change is written to the subgroups once and the flag is
        // cleared.
        if(XYWordUtilities.m_bSubGroupMemorizeStatusChange) {
            XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = false;
        }


        if(mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if(answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        if(sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler != null) {
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus);
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
        }

        if(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler != null) {
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus);
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
        }

        if(delayedStartTimerHandler != null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }

        if(timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }
        if(timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }
        if(timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }
        if(timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }
        if(timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }

            stopAudioFunction();

        super.onStop();
    }

    /**
     * Creates only the lists that are null, so calling it again keeps their current contents.
     */
    private void allocateBuffers() {
        if(m_arrayWord==null)
            m_arrayWord = new ArrayList<>();

        if(m_arrayCorrectStatus==null)
            m_arrayCorrectStatus = new ArrayList<>();

        if(m_arrayWordNumberOfWrongWord==null)
            m_arrayWordNumberOfWrongWord = new ArrayList<>();


        if(m_arrayRandomWordIndex==null)
            m_arrayRandomWordIndex = new ArrayList<>();

        if(m_arrayWrongWord==null)
            m_arrayWrongWord = new ArrayList<>();

        if(m_arrayFilteredWord==null)
            m_arrayFilteredWord = new ArrayList<>();
    }

    /**
     * Clears and nulls every list that allocateBuffers creates; after it runs, allocateBuffers
     * must run again before any of them is used.
     */
    private void releaseBuffers() {
        if(m_arrayWord != null) {
            m_arrayWord.clear();
            m_arrayWord = null;
        }
        if(m_arrayCorrectStatus != null) {
            m_arrayCorrectStatus.clear();
            m_arrayCorrectStatus = null;
        }
        if(m_arrayWordNumberOfWrongWord != null) {
            m_arrayWordNumberOfWrongWord.clear();
            m_arrayWordNumberOfWrongWord = null;
        }

        if(m_arrayRandomWordIndex != null) {
            m_arrayRandomWordIndex.clear();
            m_arrayRandomWordIndex = null;
        }

        if(m_arrayWrongWord != null) {
            m_arrayWrongWord.clear();
            m_arrayWrongWord = null;
        }

        if(m_arrayFilteredWord != null) {
            m_arrayFilteredWord.clear();
            m_arrayFilteredWord = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Switches the practice panel between choice and typing: shows the matching views, checks the
     * matching segment button and rebuilds the word background for the new height. Nothing happens
     * when the layout has no answer method container.
     */
    private void setAnswerMethod(int iAnswerMethod) {

        final float density = saveActivity.getResources().getDisplayMetrics().density;

        OtekLib otekLib = new OtekLib(saveActivity);

        int heightWordLayout = 0;
        if(layoutAnswerMethod != null) {

            if(iAnswerMethod == 1) {
                // Typing mode uses a different word panel height, and the option rows are hidden
                // in favour of the input box and its buttons.
                heightWordLayout = (int)(getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutHeightTyping) / density);
                testAnswerMethodSegment.check(R.id.btnTypingAnswer);

                if(layoutAnswerType != null)
                    layoutAnswerType.setVisibility(View.GONE);

                if(layoutOptions != null)
                    layoutOptions.setVisibility(View.GONE);

                layoutInputWord.setVisibility(View.VISIBLE);
                layoutInputWordButtons.setVisibility(View.VISIBLE);
            }
            else {
                heightWordLayout = (int)(getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutHeight) / density);
                testAnswerMethodSegment.check(R.id.btnChoiceQuestionAnswer);

                if(layoutAnswerType != null)
                    layoutAnswerType.setVisibility(View.VISIBLE);

                if(layoutOptions != null)
                    layoutOptions.setVisibility(View.VISIBLE);

                if(layoutInputWord != null) {
                    layoutInputWord.setVisibility(View.GONE);
                    layoutInputWordButtons.setVisibility(View.GONE);
                }
            }

            // Width of the word background is the main panel width minus this margin on both
            // sides.
            int leftMargin =(int) (getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutLeftMargin) / density);



            ViewGroup.LayoutParams params = wordBackgroundImageLayout.getLayoutParams();
            params.height = OtekLib.convDpToPx(saveActivity, heightWordLayout);

            Point sizeImage;
            float ratioY;
            float ratioX;
            float ratio;
            Drawable wordBackgroundImage;


            // The background is scaled by the smaller size ratio. Example: a 600 x 300 image for a
            // 350 x 150 dp panel gives ratioY 2.0 and ratioX about 1.71, so 1.71 is used.
            sizeImage = otekLib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
            ratioY = sizeImage.y /(float) heightWordLayout;
            ratioX = sizeImage.x /(float) (m_iMainLayoutWidth - 2*leftMargin);

            if (ratioY > ratioX)
                ratio = ratioX;
            else
                ratio = ratioY;

            wordBackgroundImage = otekLib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, m_iMainLayoutWidth - 2*leftMargin, heightWordLayout, ratio);
            wordBackgroundImageLayout.setBackground(wordBackgroundImage);
        }
    }

    /**
     * The slider stores seconds minus 4: 6 seconds becomes progress 2. setProgress calls
     * onProgressChanged when the value changes, which also stores the time under the current
     * method's key.
     */
    private void setResponseTimeToSeekbar(int iResponseTime) {
        responseTimeSlider.setProgress(iResponseTime-4);
        String sTemplate = getActivity().getString(R.string.TimeLimitEachQuestionKey);
        String sTimes = String.format(sTemplate, iResponseTime);
        labelReponseTime.setText(sTimes);
    }

    /**
     * Shows the stored settings in the controls. A read count other than 0, 1 or 2 or a range
     * other than 1 to 3 leaves that segment as it is, while any question count index above 2
     * selects btn100.
     */
    protected void DisplaySettingContent() {

        if(m_iReadWordTimes == 0)
            readTimesSegment.check(R.id.btnReadTimes0);
        else if(m_iReadWordTimes == 1)
            readTimesSegment.check(R.id.btnReadTimes1);
        else if(m_iReadWordTimes == 2)
            readTimesSegment.check(R.id.btnReadTimes2);

        setResponseTimeToSeekbar(m_iAnswerTime);

        if(m_iQuestionType == 1)
    	    testAnswerTypeSegment.check(R.id.btnAnswerWordType);
	    else
		    testAnswerTypeSegment.check(R.id.btnAnswerTranslationType);

        // setAnswerMethod runs before setQuestionType so the panel sizes are in place before the
        // word label is restyled.
        setAnswerMethod(m_iAnswerMethod);
        setQuestionType(m_iQuestionType);

	    if(m_iSelectedWordType == 1)
            testRangeSegment.check(R.id.btnAll);
	    else if(m_iSelectedWordType == 2)
            testRangeSegment.check(R.id.btnRecog);
	    else if(m_iSelectedWordType == 3)
            testRangeSegment.check(R.id.btnUnrecog);



		if(m_iQuestionCountType == 0)
			questionCountSegment.check(R.id.btn10);
        else if (m_iQuestionCountType == 1)
			questionCountSegment.check(R.id.btn30);
        else if (m_iQuestionCountType == 2)
		    questionCountSegment.check(R.id.btn50);
		else
		    questionCountSegment.check(R.id.btn100);

    }

    /**
     * Reads the status-2 and status-3 word counts, shows their sum, both counts and the share of
     * status 2 in percent, then recomputes the question count limits. Example: 30 and 10 give 40
     * words and "75.0%".
     */
    private void updateQuestionCountInfo() {

        int memorizeCount;
        float percentage;

        UserDataAccess userData = new UserDataAccess(saveActivity);

        m_iKnowWordCount = userData.getTotalWordNumber(2, -1);
        m_iDontKnowWordCount = userData.getTotalWordNumber(3, -1);

        memorizeCount = m_iKnowWordCount + m_iDontKnowWordCount;

        percentage = (float) (m_iKnowWordCount * 100) / (float) memorizeCount;

        String sStatusInfo = String.format(Locale.getDefault(), "%.1f%%", percentage);

        String sFormat =  sStatusInfo;


        String sTemplate = saveActivity.getString(R.string.WordMemorizeInfoKey);
        // The resource uses "##" as its placeholder; it becomes %d so String.format can fill in
        // the three counts in order.
        sTemplate = sTemplate.replace("##","%d");
        String info = String.format(sTemplate, memorizeCount, m_iKnowWordCount, m_iDontKnowWordCount);

        labelKnowWordInfo.setText(info);
        info = String.format(saveActivity.getString(R.string.PercentageInfoKey), sFormat);
        labelPercentage.setText(info);

        setMinimumQuestionCount();

    }

    /**
     * Sets the available and minimum question counts for the chosen range. With 30 or fewer
     * available words the count buttons are hidden and every available word is asked; otherwise
     * the buttons are labelled with the minimum and the maximum.
     */
    private void setMinimumQuestionCount() {


        switch(m_iSelectedWordType) {
            case 1:
                m_iMinimumQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                m_iAvailableQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                break;

            case 2:
                m_iMinimumQuestionCount = m_iKnowWordCount;
                m_iAvailableQuestionCount = m_iKnowWordCount;
                break;

            case 3:
                m_iMinimumQuestionCount = m_iDontKnowWordCount;
                m_iAvailableQuestionCount = m_iDontKnowWordCount;
                break;
        }

        // The smallest choice is 10 questions, or fewer when fewer words exist.
        if(m_iMinimumQuestionCount > 10)
            m_iMinimumQuestionCount = 10;

        if(m_iAvailableQuestionCount <= 30) {
            String sTemplate = saveActivity.getString(R.string.TestQuestionCountKey);
            String sAvailableQuestionTitle = String.format(sTemplate, m_iAvailableQuestionCount);
            labelQuestionCount.setText(sAvailableQuestionTitle);
            selectQuestionCountLayout.setVisibility(View.INVISIBLE); // hide the question count buttons
            labelQuestionCount.setVisibility(View.VISIBLE);
        }
        else {
            selectQuestionCountLayout.setVisibility(View.VISIBLE); // show the question count buttons
            labelQuestionCount.setVisibility(View.INVISIBLE);
            // The largest choice is 100 questions, or all available words when fewer exist. In the
            // other branch m_iMaximumQuestionCount is not updated, since prepareRandomWordIndex
            // then uses m_iAvailableQuestionCount.
            if(m_iAvailableQuestionCount > 100)
                m_iMaximumQuestionCount = 100;
            else
            	m_iMaximumQuestionCount = m_iAvailableQuestionCount;

            btn10.setText(String.valueOf(m_iMinimumQuestionCount));
            btn100.setText(String.valueOf(m_iMaximumQuestionCount));
        }
    }
    /**
     * Question type 0 enables the read count segment and uses the normal word text size; type 1
     * disables reading and uses the TestWordLabelTextSizeForChinese dimension.
     */
    private void setQuestionType(int iQuestionType) {
        if(iQuestionType == 0) {
            readTimesSegment.setEnabled(true);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSize));
        }
        else {
            readTimesSegment.setEnabled(false);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSizeForChinese));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so later code can reach resources and services through saveActivity.
        saveActivity = activity;
    }

    /**
     * Compares the typed text with the expected word after lower-casing both in the default
     * locale; spaces are not trimmed, so "apple " does not match "apple".
     */
    private boolean checkInputWord() {
        boolean bRet = false;

        String sInput = inputword.getText().toString();
        sInput = sInput.toLowerCase();

        String sCurQuestionWord = m_sCurQuestionWord.toLowerCase();

        if(sCurQuestionWord.compareTo(sInput) == 0)
            bRet = true;

        return bRet;
    }

    /**
     * Only when the current sound asked for it: remembers the music volume, raised to at least 5,
     * and plays at that level times m_adjustVolumeFactor. Example: level 8 and factor 0.5 give 4.
     */
    private void adjustVolume() {
        if(m_bAdjustVolume) {
            AudioManager audiomanager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            int curvol = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if(curvol <= 5)
                m_iSaveVolumeLevel = 5;
            else
                m_iSaveVolumeLevel = curvol;


            audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) (m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor),
                    0);
        }
    }

    /**
     * Puts back the remembered level (at least 5) and clears the flag, so a second call does
     * nothing until adjustVolume runs again.
     */
    private void restoreVolume() {
        if(m_bAdjustVolume) {
            if(m_iSaveVolumeLevel < 5)
                m_iSaveVolumeLevel = 5;

            AudioManager audiomanager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    m_iSaveVolumeLevel,
                    0);

            m_bAdjustVolume = false;
        }
    }

    /**
     * The pending repeat is cancelled before audio stops; otherwise delayedRead could start the
     * word again.
     */
    private void stopAudioFunction() {
        if(mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        XYWordUtilities.stopAudio();
    }

    /**
     * Reads the current word aloud. The volume is restored first because readAndSetDictVoiceData
     * may change m_bAdjustVolume for the new sound; the completion listener is set before playing
     * so finishPlaying can schedule repeats.
     */
    private void readVoice() {
        WordData wordData = m_arrayWord.get(m_iCurQuestionIndex);

        String sSound = XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(), wordData.get_iEncodeType());

        restoreVolume();
        readAndSetDictVoiceData(sSound);

        XYWordUtilities.setAudioCompletionListener(finishPlaying);
        adjustVolume();
        XYWordUtilities.playAudio();
    }

    /**
     * Shows the question at m_iCurQuestionIndex: cancels all timers and audio from the previous
     * one, clears the markers, fills the labels and the four options, sets status 1, then starts
     * reading and the answer timer.
     */
    private void setQuestion() {

        if(mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if(answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        if(timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }
        if(timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }
        if(timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }
        if(timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }

        if(timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }

        stopAudioFunction();

        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);

        // imgOptionInput exists only in layouts with the typing views, so it guards the input box
        // reset.
        if(imgOptionInput != null) {

            inputword.setText("");
            labelInputWordHint.setVisibility(View.GONE);
            imgOptionInput.setVisibility(View.GONE);
        }

        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);

        WordData wordData = m_arrayWord.get(m_iCurQuestionIndex);

        String sTranslation = wordData.get_sTranslation();
        // The translation is shown when the question type is 1 or the user types the answer;
        // otherwise the word itself is shown.
        if(m_iQuestionType == 1 || m_iAnswerMethod == 1) {
            sTranslation = XYWordUtilities.processTranslationForTestOption(saveActivity, sTranslation);
            labelWord.setText(sTranslation);
        }
        else {
            String sValidWord = wordData.get_sWord();
            labelWord.setText(sValidWord);
        }


        if(m_iAnswerMethod == 1 ) {
            m_sCurQuestionWord = wordData.get_sWord();
            String sCurWord = m_sCurQuestionWord.toLowerCase();
            // The hint gives the first letter and the length of the lower-cased word. Example:
            // "Apple" gives "a" and 5.
            String sHint = String.format(getString(R.string.PracticeHintTemplateKey), sCurWord.substring(0, 1), sCurWord.length() );
            labelInputWordHint.setText(sHint);

        }


        // Shows progress such as "3/10": index 2 of 10 questions.
        String note = m_iCurQuestionIndex + 1 + "/" + m_arrayRandomWordIndex.size();
        labelCurWordCount.setText(note);

        txtOption1.setText("");
        txtOption2.setText("");
        txtOption3.setText("");
        txtOption4.setText("");

        XYWordUtilities wpu = new XYWordUtilities();

        List<String> dataOptions = new ArrayList<>();

        // prepareAnswerOptions fills dataOptions and returns where the right answer landed; only
        // the first four entries are shown.
        m_iCorrectOptionIndex = wpu.prepareAnswerOptions(saveActivity, wordData, XYWordUtilities.m_sAvailablePOSList, dataOptions, m_iQuestionType);

        for(int i=0; i<dataOptions.size(); i++) {
            switch(i) {
                case 0:
                    txtOption1.setText(dataOptions.get(i));
                    break;
                case 1:
                    txtOption2.setText(dataOptions.get(i));
                    break;
                case 2:
                    txtOption3.setText(dataOptions.get(i));
                    break;
                case 3:
                    txtOption4.setText(dataOptions.get(i));
                    break;
            }
        }

        dataOptions.clear();

        // From here on, taps and the typing buttons are accepted for this question.
        m_iPracticeStatus = 1;

        if(m_iReadWordTimes>0) {
            m_iReadCount = 0;
            readVoice();
        }

        // The timer runs for the whole time limit; when answerTimeOut fires, the answer is scored
        // as timed out.
        if(m_iAnswerTime !=0) {
            if(answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime * 1000);
        }
    }

    /**
     * Splits the sound string on ';': the first chunk names the sound, and any extra chunk turns
     * volume adjustment on. The voice data is written to a fixed file name and loaded as the audio
     * source; 1 is returned when that succeeds, else 0.
     */
    private int readAndSetDictVoiceData(String sSound) {
        int	iRet = 0;

        String delims = ";";
        String[] voiceChunks = null;
        voiceChunks = OtekLib.OtekStringSplit(sSound, delims);

        String sSoundFile = voiceChunks[0];

        if(voiceChunks.length > 1)
            m_bAdjustVolume = true;
        else
            m_bAdjustVolume = false;

        XYWordDataAccess xyWordDataAccess = new XYWordDataAccess(saveActivity);
        String sExt = "word_audio_file.mp3";
        xyWordDataAccess.getVoiceData(sSoundFile, 1, sExt);

        if(XYWordUtilities.setVoiceFile(saveActivity, sExt , false) == true)
            iRet = 1;

        return iRet;
    }

    /**
     * Draws the words for a test. It reads candidate word numbers for the chosen range, at most
     * kMaxWordCountToChooseQuestion of them, picks the question count from the segment, draws that
     * many without repeats, and loads their WordData.
     */
    private void prepareRandomWordIndex() {
        int iTotalWordCount = 0;
        int iFinalWordCount;

        UserDataAccess userData = new UserDataAccess(saveActivity);

        m_iKnowWordCount = userData.getTotalWordNumber(2, -1);
        m_iDontKnowWordCount = userData.getTotalWordNumber(3, -1);

        switch(m_iSelectedWordType) {
            case 1:
                iTotalWordCount = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:
                iTotalWordCount = m_iKnowWordCount;
                break;

            case 3:
                iTotalWordCount = m_iDontKnowWordCount;
                break;

            default:
                iTotalWordCount = 0;
                break;
        }

        List<Integer> wordNumbers = new ArrayList<>();

        XYWordDataAccess xyWordDataAccess = new XYWordDataAccess(saveActivity);

        // Range 1 reads candidates through XYWordDataAccess; ranges 2 and 3 read them through
        // UserDataAccess.
        if(iTotalWordCount > kMaxWordCountToChooseQuestion) {// read at most kMaxWordCountToChooseQuestion words from a random offset, wrapping to the start
            int iOffset0, iWordCount0;

            Random r0 = new Random();
            // Example: 1200 candidates and offset 900 leave 300 up to the end, so 300 are read
            // from 900 and the other 200 from offset 0.
            iOffset0 = r0.nextInt(iTotalWordCount);
            iWordCount0 = iTotalWordCount - iOffset0;

            if(iWordCount0 >= kMaxWordCountToChooseQuestion) {
                if(m_iSelectedWordType == 1)
                    xyWordDataAccess.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, iOffset0, wordNumbers);
                else
                    userData.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, iOffset0, wordNumbers);
            }
            else {
                if(m_iSelectedWordType == 1) {
                    xyWordDataAccess.readWordsAtOffset(m_iSelectedWordType, iWordCount0, iOffset0, wordNumbers);
                    xyWordDataAccess.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion - iWordCount0, 0, wordNumbers);
                }
                else {
                    userData.readWordsAtOffset(m_iSelectedWordType, iWordCount0, iOffset0, wordNumbers);
                    userData.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion - iWordCount0, 0, wordNumbers);
                }
            }
        }
        else {
            if(m_iSelectedWordType == 1)
                xyWordDataAccess.readWordsAtOffset(m_iSelectedWordType, iTotalWordCount, 0, wordNumbers);
            else
                userData.readWordsAtOffset(m_iSelectedWordType, iTotalWordCount, 0, wordNumbers);
        }

        // A visible count label means 30 or fewer words, in which case every available word is
        // asked; otherwise the checked segment button decides.
        if(labelQuestionCount.getVisibility()!=View.VISIBLE) {
            int selectedButton = questionCountSegment.getCheckedRadioButtonId();
            if(selectedButton == R.id.btn10)
                iFinalWordCount = m_iMinimumQuestionCount;
            else if(selectedButton == R.id.btn30)
                iFinalWordCount = 30;
            else if(selectedButton == R.id.btn50)
                iFinalWordCount = 50;
            else
                iFinalWordCount = m_iMaximumQuestionCount;

        }
        else
            iFinalWordCount = m_iAvailableQuestionCount;

        // Both lists are cleared before the draw, so a failed draw leaves them empty and
        // donePrepareWordsForPractice keeps Go disabled.
        m_arrayRandomWordIndex.clear();
        m_arrayWord.clear();


        // Nothing is drawn when the count is zero or exceeds the candidates read. Each pick
        // removes the candidate, so no word appears twice.
        if(iFinalWordCount > 0 && iFinalWordCount <= wordNumbers.size()) {
            Random r2 = new Random();
            int iSel;
            for (int i = 0; i < iFinalWordCount; i++) {
                iSel = r2.nextInt(wordNumbers.size());
                m_arrayRandomWordIndex.add(wordNumbers.get(iSel));
                wordNumbers.remove(iSel);
            }

            String sFileIndex = "";

            // Word numbers are joined with ';', e.g. 12, 40 and 7 give "12;40;7", the form
            // readWordsByWordNumbers takes.
            for (int j = 0; j < m_arrayRandomWordIndex.size(); j++) {
                if (j > 0)
                    sFileIndex += ";";

                sFileIndex += String.valueOf(m_arrayRandomWordIndex.get(j));
            }

            xyWordDataAccess.readWordsByWordNumbers(sFileIndex, m_arrayWord);
        }


        wordNumbers.clear();
    }

    /**
     * Hides the keyboard and detaches the text watcher, so later typing no longer resumes the
     * timer through clickPause.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)saveActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputword.getWindowToken(), 0);

        if(inputword != null) {
            inputword.removeTextChangedListener(textChangedInputWord);
        }
    }
    /**
     * Ends the run: stops audio and every timer, lists the wrong words, posts the two
     * memorize-status filters and shows counts for the questions reached. Example: stopping at
     * index 4 with 3 correct shows 5 questions, 3 known, 2 unknown and "60.0%".
     */
    private void showResult() {

        if(m_iAnswerMethod == 1) {
            hideSoftKeyboard();
        }
        restoreVolume();

        if(mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if(answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }


        if(timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }
        if(timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }
        if(timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }
        if(timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }

        if(timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }


        XYWordUtilities.stopAudio();


        m_arrayWrongWord.clear();

        int questionIndex;
        for(int i=0; i<m_arrayCorrectStatus.size(); i++) {
            // Any entry other than 1 counts as wrong. A question reached but not yet answered has
            // no entry, so it is not listed.
            if(m_arrayCorrectStatus.get(i) != 1) {
                questionIndex = m_arrayRandomWordIndex.get(i);
                m_arrayWrongWord.add(questionIndex);
            }
        }

        // Emptied here because the wrong-word filter runnable appends to it.
        m_arrayWordNumberOfWrongWord.clear();


        // Both filters are posted 10 ms later so the result panel shows first; their done methods
        // set the status buttons' visibility.
        if(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler != null) {
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus);
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
        }

        sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = new Handler();
        sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.postDelayed(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus, 10);


        if(sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler != null) {
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus);
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
        }

        sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = new Handler();
        sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.postDelayed(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus, 10);


        String str;
        str = String.valueOf(m_iCurQuestionIndex+1);
        labelResultTotalQuestion.setText(str);

        // Total is m_iCurQuestionIndex + 1, the questions reached including the current one.
        float fPercentage = (float) (m_iAnswerCorrectCount * 100) / (float) (m_iCurQuestionIndex+1);
        str = String.format("%.1f%%", fPercentage);
        labelResultPecentage.setText(str);

        str = String.valueOf(m_iAnswerCorrectCount);
        labelResultKnowCount.setText(str);

        str = String.valueOf(m_iCurQuestionIndex+1 - m_iAnswerCorrectCount);
        labelResultDontKnowCount.setText(str);

        // Detail stays disabled until doneGetWordsMemorizeStatus has run; Go and the range segment
        // stay disabled until clickFinish starts a new draw.
        btnDetail.setEnabled(false);
        btnGo.setEnabled(false);
        testRangeSegment.setEnabled(false);

        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        if(m_arrayWrongWord.size() > 0)
            btnDetail.setVisibility(View.VISIBLE);
        else
            btnDetail.setVisibility(View.INVISIBLE);


    }

    /**
     * Offers to mark the correct answers as memorized only when some of them are still stored with
     * status 0.
     */
    private void doneGetWordsUnMemorizeStatus() {
        if(m_arrayFilteredUnmemorizedWord.size() > 0)
            btnSetCorrectWordToMemorized.setVisibility(View.VISIBLE);
        else
            btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
    }

    /**
     * Offers to mark wrong answers as not memorized only when some are stored with status 1,
     * enables practice of wrong words when there are any, and re-enables Detail.
     */
    private void doneGetWordsMemorizeStatus() {
        if(m_arrayFilteredWord.size() > 0)
            btnSetWrongWordToUnMemorized.setVisibility(View.VISIBLE);
        else
            btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);

        if(m_arrayWrongWord.size() > 0) {
            btnPracticeWrong.setEnabled(true);
        }
        else  {
            btnPracticeWrong.setEnabled(false);
        }

        btnDetail.setEnabled(true);



    }


    /**
     * Called after each draw; Go is enabled only when at least one question was drawn.
     */
    protected void donePrepareWordsForPractice() {
        testRangeSegment.setEnabled(true);

        m_iTotalQuestion = m_arrayRandomWordIndex.size();
        if(m_iTotalQuestion > 0)
            btnGo.setEnabled(true);
        else
            btnGo.setEnabled(false);
    }



    /**
     * Tablet only: fits the panel to the screen height. The 50 dp title is shown only when
     * everything fits with it; the height is shrunk if needed, and 40 percent of the space left
     * over becomes the top margin. Example: screen 800, tab 50, status 24, title 50, no ad and
     * panel 620 leave 56 dp, so the top margin is 22 dp.
     */
    private void setMainLayoutSize() {
        Point screenSizeInDp;
        screenSizeInDp = OtekLib.getScreenSizeInDp(getActivity());
        int titleViewHeight = 50;

        int iTestMainLayoutHeight = m_iMainLayoutHeight + XYWordUtilities.m_iTabHeightInDp;


        if(iTestMainLayoutHeight+titleViewHeight+XYWordUtilities.m_iAdViewHeight < screenSizeInDp.y) {
            layoutTitle.setVisibility(View.VISIBLE);
        }
        else {
            titleViewHeight = 0;
            layoutTitle.setVisibility(View.GONE);
        }


        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();


        params2.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);

        int realHeight = m_iMainLayoutHeight;
        if((XYWordUtilities.m_iStatusBarInDp + m_iMainLayoutHeight + XYWordUtilities.m_iTabHeightInDp + titleViewHeight + XYWordUtilities.m_iAdViewHeight) > screenSizeInDp.y)
            realHeight = (screenSizeInDp.y - XYWordUtilities.m_iTabHeightInDp - XYWordUtilities.m_iStatusBarInDp - titleViewHeight - XYWordUtilities.m_iAdViewHeight);


        params2.height = OtekLib.convDpToPx(saveActivity, realHeight);

        int topMargin = screenSizeInDp.y - (XYWordUtilities.m_iTabHeightInDp + XYWordUtilities.m_iStatusBarInDp + titleViewHeight + realHeight + XYWordUtilities.m_iAdViewHeight);
        topMargin = topMargin * 4 / 10;

        params2.topMargin = OtekLib.convDpToPx(saveActivity, topMargin);

        mainFrameLayout.setLayoutParams(params2);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Phones keep their layout on a configuration change; only tablets are refitted.
        if(!XYWordUtilities.isPad)
            return;



        setMainLayoutSize();
    }

    /**
     * Marks the right answer. Result 1 shows the correct marker, 3 the wrong marker (typing only),
     * any other value the hint marker. In choice mode the marker goes on the option at
     * m_iCorrectOptionIndex.
     */
    void setCorrectOption(int iAnswerResult) {

        if(m_iAnswerMethod == 1) {
            setCorrectOptionInput(iAnswerResult);
        }
        else {
            switch(m_iCorrectOptionIndex) {
                case 0:
                    setCorrectOption1(iAnswerResult);
                    break;
                case 1:
                    setCorrectOption2(iAnswerResult);
                    break;

                case 2:
                    setCorrectOption3(iAnswerResult);
                    break;
                case 3:
                    setCorrectOption4(iAnswerResult);
                    break;
            }
        }
    }

    void setCorrectOptionInput(int iAnswerResult) {
        if(iAnswerResult == 1)
            imgOptionInput.setImageResource(R.drawable.correct_option);
        else if(iAnswerResult == 3)
            imgOptionInput.setImageResource(R.drawable.wrong_option);
        else
            imgOptionInput.setImageResource(R.drawable.hint_option);
        imgOptionInput.setVisibility(View.VISIBLE);

        // The marker is shown now and then toggled m_iAnswerFlashTimes times by
        // handleTimerHintInput; a blink still pending from before is cancelled first.
        countdownInput = m_iAnswerFlashTimes;
        if(timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }

        timerHintInputHandler = new Handler();
        timerHintInputHandler.postDelayed(handleTimerHintInput, m_iTimeIntervalToFlashCorrectAnswer);
    }


    /**
     * Shows the marker on option 1 and starts its blink with handleTimerHint1; setCorrectOption2
     * to 4 do the same for their own options, handlers and countdowns.
     */
    void setCorrectOption1(int iAnswerResult) {
        if(iAnswerResult == 1)
            imgOption1.setImageResource(R.drawable.correct_option);
        else
            imgOption1.setImageResource(R.drawable.hint_option);
        imgOption1.setVisibility(View.VISIBLE);

        countdown1 = m_iAnswerFlashTimes;
        if(timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }

        timerHint1Handler = new Handler();
        timerHint1Handler.postDelayed(handleTimerHint1, m_iTimeIntervalToFlashCorrectAnswer);
    }

    void setCorrectOption2(int iAnswerResult) {
        if(iAnswerResult == 1)
            imgOption2.setImageResource(R.drawable.correct_option);
        else
            imgOption2.setImageResource(R.drawable.hint_option);
        imgOption2.setVisibility(View.VISIBLE);

        countdown2 = m_iAnswerFlashTimes;
        if(timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }

        timerHint2Handler = new Handler();
        timerHint2Handler.postDelayed(handleTimerHint2, m_iTimeIntervalToFlashCorrectAnswer);
    }

    void setCorrectOption3(int iAnswerResult) {
        if(iAnswerResult == 1)
            imgOption3.setImageResource(R.drawable.correct_option);
        else
            imgOption3.setImageResource(R.drawable.hint_option);
        imgOption3.setVisibility(View.VISIBLE);

        countdown3 = m_iAnswerFlashTimes;
        if(timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }

        timerHint3Handler = new Handler();
        timerHint3Handler.postDelayed(handleTimerHint3, m_iTimeIntervalToFlashCorrectAnswer);
    }

    void setCorrectOption4(int iAnswerResult) {
        if(iAnswerResult == 1)
            imgOption4.setImageResource(R.drawable.correct_option);
        else
            imgOption4.setImageResource(R.drawable.hint_option);
        imgOption4.setVisibility(View.VISIBLE);

        countdown4 = m_iAnswerFlashTimes;
        if(timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }
        timerHint4Handler = new Handler();
        timerHint4Handler.postDelayed(handleTimerHint4, m_iTimeIntervalToFlashCorrectAnswer);
    }


    /**
     * Stores the read count as a string under "TestReadWordTimes"; StartPractice reads the segment
     * again anyway.
     */
    private RadioGroup.OnCheckedChangeListener changeReadTimesValue = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(m_bInitialized == false)
                return;

            if(checkedId == R.id.btnReadTimes0) {
                m_iReadWordTimes = 0;
            }
            else if(checkedId== R.id.btnReadTimes1) {
                m_iReadWordTimes = 1;
            }
            else if(checkedId== R.id.btnReadTimes2) {
                m_iReadWordTimes = 2;
            }

            if(m_bInitialized) {
                SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("TestReadWordTimes", String.valueOf(m_iReadWordTimes));
                editor.apply();
            }

        }
    };

    /**
     * Saves the question type, restyles the word label, disables Go and reposts the draw, which
     * re-enables Go when done.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionType = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(m_bInitialized == false)
                return;

            if(checkedId == R.id.btnAnswerTranslationType) {
                m_iQuestionType = 0;
            }
            else if(checkedId == R.id.btnAnswerWordType) {
                m_iQuestionType = 1;
            }

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("TestQuestionType", String.valueOf(m_iQuestionType));
            editor.apply();

            setQuestionType(m_iQuestionType);


            btnGo.setEnabled(false);
            testRangeSegment.setEnabled(false);


            if(sendPostCardInfoForPrepareQuestionsHandler != null) {
                sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
                sendPostCardInfoForPrepareQuestionsHandler = null;
            }

            sendPostCardInfoForPrepareQuestionsHandler = new Handler();
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);



        }
    };

    /**
     * Saves the range, recomputes the count limits first so the posted draw uses the new available
     * and minimum counts, then redraws.
     */
    private RadioGroup.OnCheckedChangeListener changeTestRange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(m_bInitialized == false)
                return;

            if(checkedId == R.id.btnAll) {
                m_iSelectedWordType = 1;
            }
            else if(checkedId == R.id.btnRecog) {
                m_iSelectedWordType = 2;
            }
            else if(checkedId == R.id.btnUnrecog) {
                m_iSelectedWordType = 3;
            }

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("TestWordType", String.valueOf(m_iSelectedWordType));
            editor.apply();

            btnGo.setEnabled(false);
            testRangeSegment.setEnabled(false);

            setMinimumQuestionCount();


            if(sendPostCardInfoForPrepareQuestionsHandler != null) {
                sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
                sendPostCardInfoForPrepareQuestionsHandler = null;
            }

            sendPostCardInfoForPrepareQuestionsHandler = new Handler();
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);

        }
    };

    /**
     * Any button other than btn10, btn30 or btn50 maps to index 3; the new count takes effect
     * through the reposted draw.
     */
    private RadioGroup.OnCheckedChangeListener questionCountSegmentChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(m_bInitialized == false)
                return;

            if(checkedId == R.id.btn10) {
                m_iQuestionCountType = 0;
            }
            else if(checkedId == R.id.btn30) {
                m_iQuestionCountType = 1;
            }
            else if(checkedId == R.id.btn50) {
                m_iQuestionCountType = 2;
            }
            else  {
                m_iQuestionCountType = 3;
            }

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("QuestionCountType", String.valueOf(m_iQuestionCountType));
            editor.apply();


            if(sendPostCardInfoForPrepareQuestionsHandler != null) {
                sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
                sendPostCardInfoForPrepareQuestionsHandler = null;
            }

            sendPostCardInfoForPrepareQuestionsHandler = new Handler();
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);

        }
    };


    /**
     * Saves the method, switches the panels, then loads that method's own time limit, which
     * defaults to 6 seconds for choice and 25 for typing here, and shows it on the slider.
     */
    private RadioGroup.OnCheckedChangeListener changeAnswerMethod = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(m_bInitialized == false)
                return;

            int iAnswerMethod;

            if(checkedId == R.id.btnTypingAnswer) {
                iAnswerMethod = 1;
            }
            else  {
                iAnswerMethod = 0;
            }

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("TestAnswerMethod", iAnswerMethod);
            editor.apply();

            m_iAnswerMethod = iAnswerMethod;
            setAnswerMethod(m_iAnswerMethod);
            // each answer method keeps its own response time
            int defaultTime =  6;
            String keyAnswerTime = "TestAnswerTime";
            if(m_iAnswerMethod == 1) {
                defaultTime = 25;
                keyAnswerTime = "TestAnswerTimeTyping";
            }

            m_iAnswerTime = settings.getInt(keyAnswerTime, defaultTime);

            setResponseTimeToSeekbar(m_iAnswerTime);
        }
    };


    /**
     * Typing while paused resumes the timer; attached in delayedStart after the keyboard opens and
     * removed by hideSoftKeyboard.
     */
    private TextWatcher textChangedInputWord = new TextWatcher() {


        public  void onTextChanged(CharSequence s, int start, int before, int count) {

            if(answerTimeTimerHandler == null)
                clickPause();

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void afterTextChanged(Editable s) {}
    };

    /**
     * Submits the typed word while the question waits (status 1). It scores the input, marks it,
     * shows the right word when wrong, records one status entry, sets status 2 and replaces the
     * timer with the shorter keep time so answerTimeOut moves on.
     */
    private View.OnClickListener clickAcceptInput = new View.OnClickListener() {
        public void onClick(View v) {

            int iAnswerResult = 3;

            if(m_iPracticeStatus != 1)
                return;

            // Resuming first creates a timer that the code below replaces, so the handler is never
            // left null and paused after an answer.
            if(answerTimeTimerHandler == null)
                clickPause();


            if (checkInputWord()) {
                iAnswerResult = 1;
                m_iAnswerCorrectCount++;
                if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    Integer v1 = 1;
                    m_arrayCorrectStatus.add(v1);
                }
            }
            else {
                iAnswerResult = 3;
            }


            setCorrectOption(iAnswerResult);

            if(iAnswerResult == 3) {
                String sFormat = getString(R.string.CorrectWordTemplateKey);
                String sCorrectWord = String.format(sFormat, m_sCurQuestionWord);
                labelInputWordHint.setText(sCorrectWord);
                labelInputWordHint.setVisibility(View.VISIBLE);
            }


            // After a correct answer the entry was already added, so this only adds the 0 for a
            // wrong one.
            if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                if(iAnswerResult == 1) {
                    Integer v1 = 1;
                    m_arrayCorrectStatus.add(v1);
                }
                else {
                    Integer v1 = 0;
                    m_arrayCorrectStatus.add(v1);
                }
            }

            m_iPracticeStatus = 2;


            if(answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
        }
    };

    /**
     * Shows the first letter and length hint set by setQuestion.
     */
    private View.OnClickListener clickSeeHint = new View.OnClickListener() {
        public void onClick(View v) {
            labelInputWordHint.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Gives up on the question: scores it wrong, shows the right word and moves on after the keep
     * time, like a wrong submission.
     */
    private View.OnClickListener clickAbort = new View.OnClickListener() {
        public void onClick(View v) {


            if(m_iPracticeStatus != 1)
                return;

            if(answerTimeTimerHandler == null)
                clickPause();


            setCorrectOption(3);

            String sFormat = getString(R.string.CorrectWordTemplateKey);
            String sCorrectWord = String.format(sFormat, m_sCurQuestionWord);
            labelInputWordHint.setText(sCorrectWord);
            labelInputWordHint.setVisibility(View.VISIBLE);


            if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                Integer v1 = 0;
                m_arrayCorrectStatus.add(v1);
            }


            m_iPracticeStatus = 2;

            if(answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
        }
    };



    /**
     * Toggles reading: stops audio when a word is playing or a repeat is pending. Otherwise it
     * reads once, because setting m_iReadCount to m_iReadWordTimes makes finishPlaying skip
     * repeats. Example: with 2 readings the count becomes 3 after playback, and 3 < 2 is false.
     */
    private View.OnClickListener clickRead = new View.OnClickListener() {
        public void onClick(View v) {
            boolean bIsPlaying = false;

            if(mDelayedReadHandler != null || XYWordUtilities.IsPlayingAudio())
                bIsPlaying = true;

            if(bIsPlaying) {
                stopAudioFunction();
            }
            else {
                m_iReadCount = m_iReadWordTimes;
                readVoice();
            }
        }
    };



    /**
     * Starts the first question and swaps the settings panel for the practice panel. In typing
     * mode the input gets focus, and 200 ms later the keyboard opens and the text watcher is
     * attached.
     */
    private Runnable delayedStart = new Runnable() {
        public void run() {
            setQuestion();

            settingView.setVisibility(View.GONE);
            practiceView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);

            if(m_iAnswerMethod == 1) {

                inputword.requestFocus();
                inputword.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager)
                                saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(inputword, 0);
                        inputword.addTextChangedListener(textChangedInputWord);
                    }
                }, 200);
            }
        }
    };

    /**
     * Draws the words, then enables Go and the range segment according to the result.
     */
    private Runnable sendPostCardInfoForPrepareQuestions = new Runnable() {
        public void run() {
            prepareRandomWordIndex();

            donePrepareWordsForPractice();
        }
    };


    /**
     * Runs twice per question. When the question still waits (status 1), the time is up: typing
     * mode scores the text typed so far, choice mode scores a wrong answer and shows the hint
     * marker on the right option; status becomes 3 and it reposts itself after the keep time. When
     * status is 2 or 3, it moves to the next question, or to the result after the last.
     */
    private Runnable answerTimeOut = new Runnable() {
        public void run() {

            int iAnswerResult = 3;


            XYWordUtilities.stopAudio();

            if(m_iPracticeStatus == 1) {
                if(m_iAnswerMethod == 1) {
                    if (checkInputWord()) {
                        iAnswerResult = 1;
                        m_iAnswerCorrectCount++;
                        if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                            Integer v1 = 1;
                            m_arrayCorrectStatus.add(v1);
                        }
                    }
                    else {
                        iAnswerResult = 3;
                    }
                    setCorrectOption(iAnswerResult);

                    if(iAnswerResult == 3) {
                        String sFormat = getString(R.string.CorrectWordTemplateKey);
                        String sCorrectWord = String.format(sFormat, m_sCurQuestionWord);
                        labelInputWordHint.setText(sCorrectWord);
                        labelInputWordHint.setVisibility(View.VISIBLE);
                    }


                    if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                        if(iAnswerResult == 1) {
                            Integer v1 = 1;
                            m_arrayCorrectStatus.add(v1);
                        }
                        else {
                            Integer v1 = 0;
                            m_arrayCorrectStatus.add(v1);
                        }
                    }
                }
                else {
                    iAnswerResult = 3;

                    if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                        Integer v1 = 0;
                        m_arrayCorrectStatus.add(v1);
                    }

                    setCorrectOption(2);
                }
            }


            if(m_iPracticeStatus == 1) {
                m_iPracticeStatus = 3;

                // The same handler posts again, so answerTimeTimerHandler stays non-null and
                // clickPause can still pause during the feedback.
                answerTimeTimerHandler.postDelayed(
                        this,
                        minimumTimeToKeepAnswer);
            }
            else {

                // Example: 10 questions end after index 9, which calls showResult; any lower index
                // goes on to the next question.
                if(m_iCurQuestionIndex >= (m_arrayRandomWordIndex.size()-1)) {
                    showResult();
                }
                else {
                    m_iCurQuestionIndex++;
                    setQuestion();
                }
            }
        }
    };


    /**
     * Plays the next repeat with the volume adjusted again, since finishPlaying restored it.
     */
    private Runnable delayedRead = new Runnable() {
        public void run() {
            adjustVolume();
            XYWordUtilities.playAudio();
        }
    };



    /**
     * Counts one reading and schedules another 10 ms later while fewer than m_iReadWordTimes have
     * played. Example: 2 readings: the first completion gives 1 < 2 and plays again, the second
     * gives 2 and stops.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer m) {
            Boolean bNeedMoreTime = true;
            restoreVolume();

            m_iReadCount++;

            if(m_iReadCount < m_iReadWordTimes) {
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 10);
                bNeedMoreTime = false;
            }

            if(bNeedMoreTime)
            {
            }

        }
    };

    /**
     * Collects the word numbers answered correctly (any entry other than 0), keeps those whose
     * stored status is 0, and updates the button to mark them memorized.
     */
    private Runnable sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus = new Runnable() {
        public void run() {


            m_arrayFilteredUnmemorizedWord.clear();

            List<Integer> correctWordNumbers = new ArrayList<>();

            for(int i=0; i<m_arrayCorrectStatus.size(); i++) {
                if(m_arrayCorrectStatus.get(i) != 0) {
                    correctWordNumbers.add(m_arrayRandomWordIndex.get(i));
                }
            }

            if(correctWordNumbers.size() > 0) {
                UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                userDataAccess.filterWordsWithMemorizeStatus(correctWordNumbers, 0, m_arrayFilteredUnmemorizedWord);
            }

            doneGetWordsUnMemorizeStatus();
        }
    };


    /**
     * Collects the word numbers not answered correctly (any entry other than 1), keeps those whose
     * stored status is 1, and updates the status buttons.
     */
    private Runnable sendPostCardInfoForCollectingWrongWordWithMemorizedStatus = new Runnable() {
        public void run() {


            m_arrayFilteredWord.clear();

            for(int i=0; i<m_arrayCorrectStatus.size(); i++) {
                if(m_arrayCorrectStatus.get(i) != 1) {
                    int iWordNumber = m_arrayRandomWordIndex.get(i);
                    m_arrayWordNumberOfWrongWord.add(iWordNumber);
                }
            }


            if(m_arrayWordNumberOfWrongWord.size() > 0) {
                UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                userDataAccess.filterWordsWithMemorizeStatus(m_arrayWordNumberOfWrongWord, 1, m_arrayFilteredWord);
            }

            doneGetWordsMemorizeStatus();
        }
    };


    /**
     * Blinks the typing marker: each run counts down and toggles visibility, then posts again
     * after the interval. At zero it leaves the marker visible and stops. Example: 3 toggles:
     * hidden, visible, then visible for good.
     */
    private Runnable handleTimerHintInput = new Runnable() {
        public void run() {
            countdownInput--;

            if(countdownInput<=0)
            {
                imgOptionInput.setVisibility(View.VISIBLE);
            }
            else {

                if ( imgOptionInput.getVisibility() == View.VISIBLE)
                {
                    imgOptionInput.setVisibility(View.GONE);
                }
                else
                {
                    imgOptionInput.setVisibility(View.VISIBLE);
                }

                timerHintInputHandler.postAtTime(
                        this,
                        SystemClock.uptimeMillis() + m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };


    /**
     * Same blink as handleTimerHintInput, for option 1's marker and countdown1.
     */
    private Runnable handleTimerHint1 = new Runnable() {
        public void run() {
            countdown1--;

            if(countdown1<=0)
            {
                imgOption1.setVisibility(View.VISIBLE);
            }
            else {

                if ( imgOption1.getVisibility() == View.VISIBLE)
                {
                    imgOption1.setVisibility(View.GONE);
                }
                else
                {
                    imgOption1.setVisibility(View.VISIBLE);
                }

                timerHint1Handler.postAtTime(
                        this,
                        SystemClock.uptimeMillis() + m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * Same blink for option 2's marker and countdown2.
     */
    private Runnable handleTimerHint2 = new Runnable() {
        public void run() {
            countdown2--;

            if (countdown2 <= 0) {
                imgOption2.setVisibility(View.VISIBLE);
            } else {

                if (imgOption2.getVisibility() == View.VISIBLE) {
                    imgOption2.setVisibility(View.GONE);
                } else
                {
                    imgOption2.setVisibility(View.VISIBLE);
                }

                timerHint2Handler.postAtTime(
                        this,
                        SystemClock.uptimeMillis() + m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * Same blink for option 3's marker and countdown3.
     */
    private Runnable handleTimerHint3 = new Runnable() {
        public void run() {
            countdown3--;

            if (countdown3 <= 0) {
                imgOption3.setVisibility(View.VISIBLE);
            } else {

                if (imgOption3.getVisibility() == View.VISIBLE) {
                    imgOption3.setVisibility(View.GONE);
                } else
                {
                    imgOption3.setVisibility(View.VISIBLE);
                }

                timerHint3Handler.postAtTime(
                        this,
                        SystemClock.uptimeMillis() + m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * Same blink for option 4's marker and countdown4.
     */
    private Runnable handleTimerHint4 = new Runnable() {
        public void run() {
            countdown4--;

            if(countdown4<=0)
            {
                imgOption4.setVisibility(View.VISIBLE);
            }
            else {

                if ( imgOption4.getVisibility() == View.VISIBLE)
                {
                    imgOption4.setVisibility(View.GONE);
                }
                else
                {
                    imgOption4.setVisibility(View.VISIBLE);
                }



                timerHint4Handler.postAtTime(
                        this,
                        SystemClock.uptimeMillis() + m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };



    /**
     * Sends each click to its handler by view id; ids with no branch are ignored.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btnGo) {
            clickGo();
        } else if (id == R.id.txtOption1) {
            labelTap1();
        } else if (id == R.id.txtOption2) {
            labelTap2();
        } else if (id == R.id.txtOption3) {
            labelTap3();
        } else if (id == R.id.txtOption4) {
            labelTap4();
        } else if (id == R.id.BtnEnd) {
            clickStop();
        } else if (id == R.id.BtnPause) {
            clickPause();
        } else if (id == R.id.btnDone) {
            clickFinish();
        } else if (id == R.id.btnPracticeWrong) {
            clickPracticeWrong();
        } else if (id == R.id.btnDetail) {
            clickDetail();
        } else if (id == R.id.btnSetWrongWordToUnMemorized) {
            clickSetWrongWordToUnMemorized();
        } else if (id == R.id.btnSetCorrectWordToMemorized) {
            clickSetCorrectWordToMemorized();
        }
    }

    /**
     * On the first Go on a phone it checks the measured option height 500 ms later, after the
     * practice panel has been laid out, and compacts the layout if needed; then it starts the
     * test.
     */
    protected void clickGo() {

        if(XYWordUtilities.isPad == false && m_bCheckScreenSizeAndAdjust == false) {

			Handler delayedGetOptionsLayoutHeightHandler = new Handler();
			delayedGetOptionsLayoutHeightHandler.postDelayed(delayedGetOptionsLayoutHeight, 500);

            m_bCheckScreenSizeAndAdjust = true;
        }

        StartPractice();
    }

    /**
     * Resets the pause label, since the run can end while paused, and shows the result.
     */
    protected void clickStop() {
        btnPause.setText(saveActivity.getString(R.string.PauseKey));
        showResult();
    }

    /**
     * Toggles the timer. Pausing cancels answerTimeOut and shows the resume label. Resuming
     * replays the word if reading is on and the question still waits, then restarts the timer: the
     * full time limit while waiting (6 s gives 6000 ms), or the keep time once answered or timed
     * out.
     */
    protected void clickPause() {

        float fInterval;
        String sTool;

        if(answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;

            sTool = saveActivity.getString(R.string.ResumeKey);
        } else {
            if(m_iPracticeStatus == 1) {
                if(m_iReadWordTimes>0) {
                    WordData wordData = m_arrayWord.get(m_iCurQuestionIndex);

                    String sSound;

                    sSound = XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(), wordData.get_iEncodeType());

                    readAndSetDictVoiceData(sSound);

                    XYWordUtilities.setAudioCompletionListener(finishPlaying);
                    adjustVolume();

                    m_iReadCount = 0;
                    XYWordUtilities.playAudio();
                }
            }

            if(m_iPracticeStatus != 2 && m_iPracticeStatus != 3)
                fInterval = (float)(m_iAnswerTime * 1000.0f);
            else
                fInterval = minimumTimeToKeepAnswer;

            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, (long)(fInterval));

            sTool = saveActivity.getString(R.string.PauseKey);
        }

        btnPause.setText(sTool);
    }

    /**
     * Answers with option 1, ignored once the question is answered or timed out. A paused timer is
     * resumed first, then replaced by the keep time. A right choice counts and blinks the correct
     * marker; a wrong one shows the wrong marker here and blinks the correct marker on the right
     * option. Exactly one status entry is recorded.
     */
    protected void labelTap1() {

        if(m_iPracticeStatus == 2 ||
                m_iPracticeStatus == 3)
            return;

        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if(answerTimeTimerHandler == null)
            clickPause();


        if(m_iAnswerTime > 0) {
            if(answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
        }

        m_iPracticeStatus = 2;

        if(0==m_iCorrectOptionIndex) {
            m_iAnswerCorrectCount++;

            setCorrectOption1(1);

            if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                Integer v1 = 1;
                m_arrayCorrectStatus.add(v1);
            }
        }
        else {

            imgOption1.setImageResource(R.drawable.wrong_option);
            imgOption1.setVisibility(View.VISIBLE);

            setCorrectOption(1);

            if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                Integer v1 = 0;
                m_arrayCorrectStatus.add(v1);
            }
        }



    }

    /**
     * Same as labelTap1 for option 2 (correct index 1).
     */
    protected void labelTap2() {

        if(m_iPracticeStatus == 2 ||
                m_iPracticeStatus == 3)
            return;

        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if(answerTimeTimerHandler == null)
            clickPause();


        if(m_iAnswerTime > 0) {
            if(answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
        }

        m_iPracticeStatus = 2;

        if(1==m_iCorrectOptionIndex) {
            m_iAnswerCorrectCount++;

            setCorrectOption2(1);

            if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                Integer v1 = 1;
                m_arrayCorrectStatus.add(v1);
            }
        }
        else {

            imgOption2.setImageResource(R.drawable.wrong_option);
            imgOption2.setVisibility(View.VISIBLE);

            setCorrectOption(1);

            if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                Integer v1 = 0;
                m_arrayCorrectStatus.add(v1);
            }
        }
    }

    /**
     * Same as labelTap1 for option 3 (correct index 2).
     */
    protected void labelTap3() {

        if(m_iPracticeStatus == 2 ||
        m_iPracticeStatus == 3)
            return;

        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if(answerTimeTimerHandler == null)
            clickPause();


        if(m_iAnswerTime > 0) {
            if(answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
        }



        m_iPracticeStatus = 2;

        if(2==m_iCorrectOptionIndex) {
            m_iAnswerCorrectCount++;

            setCorrectOption3(1);

            if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                Integer v1 = 1;
                m_arrayCorrectStatus.add(v1);
            }
        }
        else {

            imgOption3.setImageResource(R.drawable.wrong_option);
            imgOption3.setVisibility(View.VISIBLE);

            setCorrectOption(1);

            if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                Integer v1 = 0;
                m_arrayCorrectStatus.add(v1);
            }
        }

    }

    /**
     * Same as labelTap1 for option 4 (correct index 3).
     */
    protected void labelTap4() {

        if(m_iPracticeStatus == 2 ||
                m_iPracticeStatus == 3)
            return;

        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if(answerTimeTimerHandler == null)
            clickPause();

        if(m_iAnswerTime > 0) {
            if(answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
        }


        m_iPracticeStatus = 2;

        if(3==m_iCorrectOptionIndex) {
            m_iAnswerCorrectCount++;

            setCorrectOption4(1);

            if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                Integer v1 = 1;
                m_arrayCorrectStatus.add(v1);
            }
        }
        else {
            imgOption4.setImageResource(R.drawable.wrong_option);
            imgOption4.setVisibility(View.VISIBLE);

            setCorrectOption(1);

            if(m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                Integer v1 = 0;
                m_arrayCorrectStatus.add(v1);
            }
        }

    }

    /**
     * Returns to the settings panel and draws new words, so Go works again with the current
     * settings.
     */
    protected void clickFinish() {

        if(sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }

        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);


        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

    }

    /**
     * Starts a new run with only the wrong words, in random order. When none of them load, the
     * result panel stays in place. m_arrayWrongWord itself is rebuilt only by the next showResult.
     */
    protected void clickPracticeWrong() {

        int wrongWordNumber;

        int iFinalWordCount;

        List<Integer> wordNumbers = new ArrayList<>();



        for(int i=0; i<m_arrayWrongWord.size(); i++)
            wordNumbers.add(m_arrayWrongWord.get(i));

        m_arrayRandomWordIndex.clear();

        m_arrayWord.clear();



        iFinalWordCount = wordNumbers.size();


        Random r3 = new Random();
        int iSel;
        // Each pick removes the number from the pool, so the loop draws every wrong word exactly
        // once.
        for(int k=0; k<iFinalWordCount;k++) {

            iSel = r3.nextInt(wordNumbers.size());
            wrongWordNumber = wordNumbers.get(iSel);
            m_arrayRandomWordIndex.add(wrongWordNumber);
            wordNumbers.remove(iSel);
        }


        String sFileIndex = "";

        for (int j = 0; j < m_arrayRandomWordIndex.size(); j++) {
            if (j > 0)
                sFileIndex = sFileIndex + ";";

            sFileIndex = sFileIndex + String.format("%d", m_arrayRandomWordIndex.get(j));
        }


        XYWordDataAccess xyWordDataAccess = new XYWordDataAccess(saveActivity);
        xyWordDataAccess.readWordsByWordNumbers(sFileIndex, m_arrayWord);

        int iTotalQuestion = m_arrayWord.size();
        if(iTotalQuestion > 0) {
            resultView.setVisibility(View.GONE);


            StartPractice();
        }

    }

    /**
     * Opens the detail dialog with the wrong word numbers joined by ';' and data type 1.
     */
    protected void clickDetail() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DontKnowDetailFragment dialogFragment = DontKnowDetailFragment.newInstance();




        String sFileIndex = "";
        for (int j = 0; j < m_arrayWrongWord.size(); j++) {
            if (j > 0) {
                sFileIndex += ";";
            }

            {
                sFileIndex += String.format("%d", m_arrayWrongWord.get(j));
            }
        }
        Bundle args = new Bundle();
        args.putString("WordNumbers", sFileIndex);

        args.putInt("DataType", 1);

        dialogFragment.setArguments(args);

        dialogFragment.show(ft, "dialog");
    }



    /**
     * Sets every correct word still stored with status 0 to 1, one word at a time in its own
     * subgroup. It then recomputes each affected subgroup's counts, refreshes the summary, hides
     * the button, redraws the questions and reports how many words changed.
     */
    private void clickSetCorrectWordToMemorized() {

        String newWordNumbers;
        MemorizeWordData memorizeWordData;

        String sMessageTemplate;
        String sMessage;

        int subGroupNumber2;
        SubGroupData subGroupData = new SubGroupData();

        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

        int iNumberOfChangedWords = m_arrayFilteredUnmemorizedWord.size();
        int j;

        List<Integer> subGroupNumbers = new ArrayList<>();


        for(int i=0; i<m_arrayFilteredUnmemorizedWord.size(); i++) {
            memorizeWordData = m_arrayFilteredUnmemorizedWord.get(i);

            newWordNumbers = String.format("%d", memorizeWordData.get_iWordNumber());

            userDataAccess.updateKnowStatusOfMemorizeWord(memorizeWordData.get_iSubGroup(), newWordNumbers, 1);

            // Linear search that records each subgroup once, so each one is recounted only once
            // below.
            for(j=0; j<subGroupNumbers.size(); j++) {
                if(memorizeWordData.get_iSubGroup() == subGroupNumbers.get(j))
                    break;
            }

            if(j>=subGroupNumbers.size())
                subGroupNumbers.add(memorizeWordData.get_iSubGroup());
        }


        for(int i=0; i<subGroupNumbers.size(); i++) {
            subGroupNumber2 = subGroupNumbers.get(i);
            // The counts are read into subGroupData and written back as that subgroup's stored
            // status.
            userDataAccess.getSubGroupMemorizeStatus(subGroupNumber2, subGroupData);
            userDataAccess.setSubGroupMemorizeStatus(subGroupNumber2, subGroupData.get_iKnowCount(), subGroupData.get_iDontKnowCount());
        }


        XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);

        updateQuestionCountInfo();

        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);


        if(sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }

        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);


        sMessageTemplate = saveActivity.getString(R.string.NWordSetToMemorizedKey);
        sMessage = String.format(sMessageTemplate, iNumberOfChangedWords);
        Toast.makeText(saveActivity, sMessage, Toast.LENGTH_LONG).show();
    }


    /**
     * Mirror of clickSetCorrectWordToMemorized: sets every wrong word stored with status 1 to 0,
     * recounts the affected subgroups, refreshes, redraws and reports the number changed.
     */
    private void clickSetWrongWordToUnMemorized() {

        String newWordNumbers;
        MemorizeWordData memorizeWordData;
        int subGroupNumber2;
        String sMessageTemplate;
        String sMessage;
        SubGroupData subGroupData = new SubGroupData();

        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

        int iNumberOfChangedWords = m_arrayFilteredWord.size();
        int j;

        List<Integer> subGroupNumbers = new ArrayList<>();


        for(int i=0; i<m_arrayFilteredWord.size(); i++) {
            memorizeWordData = m_arrayFilteredWord.get(i);

            newWordNumbers = String.format("%d", memorizeWordData.get_iWordNumber());

            userDataAccess.updateKnowStatusOfMemorizeWord(memorizeWordData.get_iSubGroup(), newWordNumbers, 0);

            for(j=0; j<subGroupNumbers.size(); j++) {
                if(memorizeWordData.get_iSubGroup() == subGroupNumbers.get(j))
                    break;
            }

            if(j>=subGroupNumbers.size())
                subGroupNumbers.add(memorizeWordData.get_iSubGroup());
        }


        for(int i=0; i<subGroupNumbers.size(); i++) {
            subGroupNumber2 = subGroupNumbers.get(i);
            userDataAccess.getSubGroupMemorizeStatus(subGroupNumber2, subGroupData);
            userDataAccess.setSubGroupMemorizeStatus(subGroupNumber2, subGroupData.get_iKnowCount(), subGroupData.get_iDontKnowCount());
        }


        XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);

        updateQuestionCountInfo();

        btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);


        if(sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }

        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);


        sMessageTemplate = saveActivity.getString(R.string.NWordSetToUnMemorizedKey);
        sMessage = String.format(sMessageTemplate, iNumberOfChangedWords);
        Toast.makeText(saveActivity, sMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Resets the run and posts the first question. The keep time is 2000 or 4000 ms for typing and
     * 1000 or 2500 ms for choice, the shorter one when the flash setting is 1.
     */
    private void StartPractice() {

        if(m_iAnswerMethod == 1) {
            if(XYWordUtilities.m_iAnswerFlashTime == 1)
                minimumTimeToKeepAnswer = 2000;
            else
                minimumTimeToKeepAnswer = 4000;
        } else {
            if(XYWordUtilities.m_iAnswerFlashTime == 1)
                minimumTimeToKeepAnswer = 1000;
            else
                minimumTimeToKeepAnswer = 2500;
        }


        // Reading follows the segment when the word is shown. When the translation is shown,
        // choice mode turns reading off and typing mode keeps the current value.
        if(m_iQuestionType == 0) {

            int selectedButton = readTimesSegment.getCheckedRadioButtonId();

            if(selectedButton == R.id.btnReadTimes0)
                m_iReadWordTimes = 0;
            else if(selectedButton == R.id.btnReadTimes1)
                m_iReadWordTimes = 1;
            else
                m_iReadWordTimes = 2;
        }
        else {

            if(m_iAnswerMethod == 0) {
                m_iReadWordTimes  = 0;
            }
        }

        m_arrayCorrectStatus.clear();

        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
        btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);

        // Pause is offered only when a time limit is set.
        if(m_iAnswerTime > 0)
        btnPause.setVisibility(View.VISIBLE);
        else
        btnPause.setVisibility(View.INVISIBLE);


        m_iCurQuestionIndex = 0;
        m_iAnswerCorrectCount = 0;

        if(delayedStartTimerHandler != null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }

        // Posting with a 1 ms delay lets this click finish before setQuestion and the panel swap
        // run.
        delayedStartTimerHandler = new Handler();
        delayedStartTimerHandler.postDelayed(
                delayedStart,
                1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seconds are progress plus 4, so progress 0 means 4 seconds; the value is saved under the
     * current answer method's key. This also runs for programmatic setProgress calls.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        m_iAnswerTime = progress + 4;

        String sTemplate = saveActivity.getString(R.string.TimeLimitEachQuestionKey);
        String sTimes = String.format(sTemplate, m_iAnswerTime);
        labelReponseTime.setText(sTimes);

        String sKey = "TestAnswerTime";
        if(m_iAnswerMethod == 1)
            sKey = "TestAnswerTimeTyping";

        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(sKey, m_iAnswerTime);
        editor.apply();


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Phones only, after the first Go: if the option area measures under 208 dp, the margins
     * around the options, word panel and button bar are reduced, and a bottom padding above 8 dp
     * is cut to 8 dp.
     */
    private Runnable delayedGetOptionsLayoutHeight = new Runnable() {
        public void run() {


            int height = layoutOptions.getMeasuredHeight();

            if((int) OtekLib.convPxToDp(saveActivity, height) < 208){

                int bottomMarginDp;
                int bottomMarginPx;

                bottomMarginDp = 4;
                bottomMarginPx = OtekLib.convDpToPx(saveActivity, bottomMarginDp);


                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutBottomButtonBar.getLayoutParams();
                params.bottomMargin  = bottomMarginPx;

                params = (LinearLayout.LayoutParams) layoutOptions.getLayoutParams();
                params.topMargin = OtekLib.convDpToPx(saveActivity, 5);

                params = (LinearLayout.LayoutParams) wordBackgroundImageLayout.getLayoutParams();
                params.topMargin = OtekLib.convDpToPx(saveActivity, 4);

                if((int) OtekLib.convPxToDp(saveActivity, mainFrameLayout.getPaddingBottom()) > 8) {
                    int iRealPadding = OtekLib.convDpToPx(saveActivity, 8);
                    setMainLayoutBottomPadding(iRealPadding);
                }
            }

        }
    };

    /**
     * Changes only the bottom padding; right padding is set equal to the left and top is kept.
     */
    private void setMainLayoutBottomPadding(int bottomPadding) {
        int paddingLeft = mainFrameLayout.getPaddingLeft();
        int paddingTop = mainFrameLayout.getPaddingTop();
        int paddingRight = paddingLeft;

        mainFrameLayout.setPadding(paddingLeft,
                paddingTop,
                paddingRight,
                bottomPadding);
    }

    /**
     * Refits the layout on ad events: on a tablet the panel is refitted to the screen; on a phone
     * the bottom padding is removed when an ad loads and set back to the standard padding when
     * loading fails.
     */
    @Override
    public void passData(String srcName, String destName, String actionName, String dataName, Bundle data) {

        if (actionName.equals("onAdLoaded")) {


            if(XYWordUtilities.isPad)
                setMainLayoutSize();
            else
                setMainLayoutBottomPadding(0);

        }

        if (actionName.equals("onAdFailedToLoad")) {
            if(XYWordUtilities.isPad)
                setMainLayoutSize();
            else {
                int bottomPadding = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewBottomPadding);
                setMainLayoutBottomPadding(bottomPadding);
            }
        }

    }

}

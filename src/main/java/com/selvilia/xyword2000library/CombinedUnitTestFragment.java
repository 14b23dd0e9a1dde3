/*
 * Runs a timed vocabulary test as a dialog, over one lesson, the bookmarks or the user dictionary,
 * with word or sentence questions answered by picking an option or by typing. Three panels share
 * one root: settings (read from and saved to shared preferences), practice (setQuestion shows each
 * item and the answerTimeOut runnable advances it) and results (items are tallied, retested or
 * moved between the memorized and unmemorized lists). All timing runs on main-thread Handlers that
 * are cancelled before reuse and all cancelled in onStop. Question, memorize and correctness lists
 * are shared fields whose indexes must stay aligned while items are shown, scored and moved.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.selvilia.xyword2000library.data.PracticeData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.segmented.SegmentedRadioGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click and seek-bar listener, so one onClick dispatches by view id for the
 * setting, option and result buttons. The typing buttons, segments, timers and audio callbacks use
 * separate listener and Runnable fields declared near the end of the class.
 */
public class CombinedUnitTestFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private int m_iMainLayoutHeight;
    private int m_iMainLayoutWidth;

    final int kMaxMainLayoutWidth = 460;
    /**
     * Pad panel height limit in dp; onCreateView sets the pad panel height to this plus 80, so it
     * starts at 620 dp before setMainLayoutSize trims it to fit the screen.
     */
    final int kMaxMainLayoutHeight = 540;
    int kMaxWordCountToChooseQuestion = 500;
    int kTestRangeSegmentFontSize = 14;
    int kSegmentControlWidth = 190;

    final int kTitleBarHeight = 50;
    /**
     * Space in dp that setMainLayoutSize keeps free above the pad panel. On a 600 dp tall screen a
     * 620 dp panel is cut to 570 dp, because 620 + 30 exceeds 600.
     */
    final int kTopOffset = 30;

    /**
     * Lesson id from the iSubGroup argument. The title shows it minus 100, so an id of 105 is
     * shown as lesson 5. Sentence memorize updates are also filed under this id.
     */
    int m_SubGroup_iID;
    /**
     * Set in onCreateView for phones only; it chooses the compact layout and the smaller picture
     * and label sizes in setWordBackgroundImageLayoutSizeAndImage.
     */
    boolean m_bSmallScreenPhone;

    /**
     * Times the word's audio plays per question: 0, 1 or 2. It is restored from the
     * TestReadWordTimes preference and set again in StartPractice from the segment or forced to 0.
     */
    int m_iReadWordTimes;
    /**
     * 0 shows the word and asks for its translation. 1 shows the translation and asks for the
     * word; it also disables the read-times segment and uses the other label text size.
     */
    int m_iQuestionType;
    /**
     * Index of the checked question-count button: 0 small set, 1 thirty, 2 large set. A stored
     * value at or past the segment's child count falls back to 0.
     */
    int m_iQuestionCountType;
    /**
     * 1 is a word test over the WordData lists, 2 is a sentence test over the PracticeData lists.
     * Bookmark and user dictionary sources are always forced to 1.
     */
    int m_iTestType;
    /**
     * Test range: 1 covers all items, 2 only memorized items, 3 only unmemorized items. Both the
     * count chooser and the question preparation take it as their range argument.
     */
    int m_iSelectedWordType;
    /**
     * Seconds allowed per question. It is clamped to 4..30 when loaded and shown on the slider as
     * seconds minus 4. Zero would stop setQuestion from starting the timer, but the slider and the
     * clamp never produce it.
     */
    int m_iAnswerTime;
    /**
     * Sizes of the memorized and unmemorized lists for the current test type, refreshed by
     * updateQuestionCountInfo.
     */
    int m_iKnowWordCount;
    int m_iDontKnowWordCount;
    int m_iTotalQuestion;
    /**
     * Small and large sizes offered by the question-count chooser and the size of the selected
     * range; setMinimumAndMaximumQuestionCount derives all three from the known and unknown
     * counts.
     */
    int m_iMinimumQuestionCount;
    int m_iMaximumQuestionCount;
    int m_iAvailableQuestionCount;

    LinearLayout mainFrameLayout;
    TextView labelTitle;
    TextView labelKnowWordInfo;
    TextView labelPercentage;
    SegmentedRadioGroup readTimesSegment;
    TextView labelReponseTime;
    SeekBar responseTimeSlider;
    SegmentedRadioGroup testTypeSegment;
    SegmentedRadioGroup testAnswerTypeSegment;
    SegmentedRadioGroup testRangeSegment;
    SegmentedRadioGroup questionCountSegment;
    TextView labelQuestionCountPrompt;
    RelativeLayout selectQuestionCountLayout;
    TextView labelQuestionCount;
    Button btn10;
    Button btn50;
    Button btnGo;
    Button btnBack;

    LinearLayout settingView;
    LinearLayout practiceView;
    LinearLayout resultView;

    RelativeLayout layoutReadTimes;
    RelativeLayout layoutQuestionType;
    RelativeLayout layoutTestType;
    LinearLayout layoutOptions;
    RelativeLayout layoutInputWord;
    RelativeLayout layoutInputWordButtons;
    EditText inputword;
    RelativeLayout layoutBottomButtonBar;
    RelativeLayout layoutSettingBottomBar;
    RelativeLayout wordBackgroundImageLayout;
    Button btnAcceptInput;
    Button btnSeeHint;
    Button btnAbort;
    Button btnRead;
    RelativeLayout layoutAnswerMethod;
    /**
     * Stays null on layouts without the answer-method row. setListeners and findViews check for
     * that before using it.
     */
    SegmentedRadioGroup testAnswerMethodSegment = null;
    RelativeLayout layoutSettingWordInfo;

    TextView labelCurWordCount;
    TextView labelWord;
    ImageView imageViewQuestion;
    TextView txtOption1;
    TextView txtOption2;
    TextView txtOption3;
    TextView txtOption4;

    ImageView imgOption1;
    ImageView imgOption2;
    ImageView imgOption3;
    ImageView imgOption4;
    ImageView imgOptionInput;
    /**
     * Ticks left for each flashing result mark. Each setCorrectOption method loads
     * m_iAnswerFlashTimes into its own counter, and the matching runnable counts it down to zero.
     */
    int countdownInput;
    int countdown1;
    int countdown2;
    int countdown3;
    int countdown4;
    /**
     * Flash period in ms and the number of ticks. onCreateView sets 200 ms by 3 ticks when
     * m_iAnswerFlashTime is 1, and 300 ms by 5 ticks otherwise.
     */
    int m_iTimeIntervalToFlashCorrectAnswer;
    int m_iAnswerFlashTimes;

    Button btnEnd;
    Button btnPause;

    TextView labelInputWordHint;

    TextView labelResultTotalQuestion;
    TextView labelResultKnowCount;
    TextView labelResultDontKnowCount;
    TextView labelResultPecentage;

    Button btnPracticeWrong;
    Button btnDetail;
    Button btnTryAgain;
    Button btnSetWrongWordToUnMemorized;
    Button btnSetCorrectWordToMemorized;

    /**
     * Position 0 to 3 of the right answer among the shown options, as returned by
     * prepareAnswerOptions. For a typed sentence answer it also picks the expected text.
     */
    int m_iCorrectOptionIndex;
    /**
     * Question phase: 1 while awaiting an answer, 2 after the user answered, 3 after time ran out
     * and the answer is on show. Option taps are ignored in phases 2 and 3; accept and abort only
     * act in phase 1.
     */
    int m_iPracticeStatus;
    /**
     * Plays completed for the current question. finishPlaying replays the audio while this is
     * below m_iReadWordTimes.
     */
    int m_iReadCount = 0;
    /**
     * Posts delayedStart 1 ms after StartPractice, so the first question is shown from a fresh
     * main-thread message.
     */
    private Handler delayedStartTimerHandler = null;

    /**
     * One handler per option mark, so each mark flashes on its own. Each handler is nulled after
     * removeCallbacks, so null means nothing is pending for that mark.
     */
    private Handler timerHint1Handler = null;
    private Handler timerHint2Handler = null;
    private Handler timerHint3Handler = null;
    private Handler timerHint4Handler = null;
    private Handler timerHintInputHandler = null;

    /**
     * Drives every step of a question through answerTimeOut. Being null also means the test is
     * paused: clickPause, the option taps, the text watcher and the picture dialog all test it to
     * decide whether to pause or resume.
     */
    private Handler answerTimeTimerHandler = null;

    /**
     * Run the question-set preparation and the sentence status update 10 ms later on the main
     * thread, after the current click or check change has returned.
     */
    private Handler sendPostCardInfoForProcessingHandler = null;
    private Handler sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler = null;

    /**
     * Holds a pending replay of the word audio; stopAudioFunction and the Read button use non-null
     * to mean a replay is queued.
     */
    private Handler mDelayedReadHandler = null;

    /**
     * 0 picks one of four options, 1 types the answer. It stays 0 unless m_iAddValueVersion is
     * above zero.
     */
    int m_iAnswerMethod;

    /**
     * Pad panel height after setMainLayoutSize trims it to the screen; setDialogSize sizes the
     * window from it.
     */
    private int m_iAdjustedLayoutHeight;

    /**
     * Correct answers in the current run; showResult divides it by the question count.
     */
    int m_iAnswerCorrectCount;
    /**
     * False while onCreateView checks segments to match stored settings. This makes every change
     * listener return early during setup instead of saving and reloading.
     */
    boolean m_bInitialized;

    /**
     * Set in onAttach, which runs before onCreateView, so view setup can use it as the context.
     */
    Activity saveActivity = null;

    /**
     * Parallel to m_arrayMemorizeStatus. Question i is entry m_arrayRandomWordIndex[i] of the
     * memorized list when m_arrayMemorizeStatus[i] is non-zero, and of the unmemorized list
     * otherwise. Moving items between lists invalidates these indexes.
     */
    List<Integer> m_arrayRandomWordIndex = new ArrayList<Integer>();
    List<Integer> m_arrayMemorizeStatus = new ArrayList<Integer>();
    /**
     * Word items split by memorize status, filled by loadLessonContent. clickPracticeWrong
     * replaces them with only the missed words.
     */
    List<WordData> m_arrayMemorizedWord = new ArrayList<WordData>();
    List<WordData> m_arrayUnMemorizedWord = new ArrayList<WordData>();
    /**
     * Sentence items split by memorize status. The result steps move entries between these two
     * lists after a sentence test.
     */
    List<PracticeData> m_arrayMemorizedPractice = new ArrayList<PracticeData>();
    List<PracticeData> m_arrayUnMemorizedPractice = new ArrayList<PracticeData>();

    /**
     * One entry per answered question, in question order. Every writer checks the size against
     * m_iCurQuestionIndex first, so each question is scored once. After End the list can be
     * shorter than the question list, which the rearrange methods allow for.
     */
    final List<Integer> m_arrayCorrectStatus = new ArrayList<Integer>(); // 1: correct, 0: wrong

    /**
     * Filled by showResult with the numbers of missed items: word numbers for words, answer word
     * numbers for sentences, plus practice numbers for sentences. clickPracticeWrong and
     * clickDetail join them with ';'.
     */
    List<Integer> m_arrayWrongWord = new ArrayList<Integer>();
    List<Integer> m_arrayWrongPractice = new ArrayList<Integer>();

    //  copies of the test data kept for the result view
    List<Integer> m_arraySaveRandomWordIndex = new ArrayList<Integer>();
    List<Integer> m_arraySaveMemorizeStatus = new ArrayList<Integer>();
    /**
     * Sentence objects per question, captured in showResult before the sentence lists are
     * rearranged, so later status changes can still find a sentence's subgroup and answer word by
     * question position.
     */
    List<PracticeData> m_arraySavePractice = new ArrayList<PracticeData>();


    int m_iContentSource = 0; //  1: subgroup, 2: bookmark, 3: user dictionary
    /**
     * Position in the question lists of the question on screen; answerTimeOut advances it until
     * the last position, then shows the result.
     */
    int m_iCurQuestionIndex = 0;

    /**
     * True while the run covers only missed items. The lists then hold only those items, so Try
     * again reloads the full lesson first, and a word test skips the re-preparation at the result.
     */
    boolean m_bTestFromPracticingWrongItem = false;
    /**
     * How long an answer stays shown after a tap or typed answer before the next question: typing
     * 2000 or 4000 ms, choice 1000 or 2500 ms, chosen by the flash setting.
     */
    long minimumTimeToKeepAnswer;
    /**
     * Caller's receiver from the Receiver argument. It gets code 1 with an empty bundle after
     * either memorize button and again in onStop.
     */
    ResultReceiver resultReceiver = null;
    /**
     * Expected typed answer for the current question; it is also used in the correct-word message
     * shown after a wrong answer or abort.
     */
    String m_sCurQuestionWord = "";
    boolean m_bMemorizedStatusChanged;
    /**
     * Path of the temporary file holding the sentence picture, passed to the picture dialog. It is
     * empty when the question has no picture.
     */
    String m_sImageTempFile = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Builds the dialog: picks a layout by device, sizes the panel and backgrounds, binds views,
     * restores settings from preferences, loads the items and prepares a question set. Settings
     * are restored while m_bInitialized is false, so checking the segments does not trigger the
     * listeners' saving and reloading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title feature must be requested before the dialog's content is set, which happens
        // after this method returns the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        View v = null;
        m_bSmallScreenPhone = false;
        // Pads always use the tablet layout. Phones choose the small-screen layout when
        // ifSmallScreenPhone finds under 610 dp left below the top margin and status bar.
        if (XYWordUtilities.isPad)
            v = inflater.inflate(R.layout.combined_unit_test_tablet, container, false);
        else {
            m_bSmallScreenPhone = ifSmallScreenPhone(false, false);

            if (m_bSmallScreenPhone)
                v = inflater.inflate(R.layout.combined_unit_test_small_screen, container, false);
            else
                v = inflater.inflate(R.layout.combined_unit_test, container, false);
        }

        // The root view must hold focus for the key listener below to receive the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // The back key dismisses the dialog at once, without asking, and consumes the event.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().dismiss();
                    return true;
                }
                else
                    return false;
            }
        });

        //  status bar color
        if (! XYWordUtilities.isPad) {
            // Colouring the status bar needs API 21 and the flag that lets the window draw the
            // system bar background; pads skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getDialog().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
            }
        }

        // Arguments: iSubGroup is the lesson id, ContentSource is 1, 2 or 3, and Receiver is
        // notified when memorize statuses change. Without arguments all three keep their defaults.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            m_SubGroup_iID = bundle.getInt("iSubGroup");
            m_iContentSource = bundle.getInt("ContentSource");
            resultReceiver = (ResultReceiver) bundle.getParcelable("Receiver");
        }

        OtekLib otekLib = new OtekLib(getActivity());
        Point point = OtekLib.getScreenSizeInDp(getActivity());

        // Dimension resources come back in pixels; dividing by the display density converts them
        // to dp, the unit all panel sizes here are worked in.
        final float scale = saveActivity.getResources().getDisplayMetrics().density;
        int mainMarginTopInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / scale);

        Point backgroundScreenSize = new Point();
        mainFrameLayout = (LinearLayout)v.findViewById(R.id.layoutBackground);
        // Pads: width is the screen width capped at 540 dp in portrait and 540 dp in landscape;
        // height starts at 620 dp. A 480 by 800 dp portrait screen gives a 480 by 620 panel.
        if (XYWordUtilities.isPad) {
            if (point.y > point.x) {
                if (point.x > 540)
                    backgroundScreenSize.x = 540;
                else
                    backgroundScreenSize.x = point.x;
            } else {
                backgroundScreenSize.x = 540;
            }

            backgroundScreenSize.y = kMaxMainLayoutHeight + 80;

            m_iMainLayoutWidth = backgroundScreenSize.x;
            m_iMainLayoutHeight = backgroundScreenSize.y;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mainFrameLayout.getLayoutParams();
            lp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
            lp.height = OtekLib.convDpToPx(saveActivity, m_iMainLayoutHeight);
            mainFrameLayout.setLayoutParams(lp);

            Drawable background = otekLib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2_tablet, backgroundScreenSize.x, backgroundScreenSize.y, 1.5f);
            mainFrameLayout.setBackground(background);
        }
        else {
            // Phones: width is the screen width capped at 400 dp; height is the screen less the
            // top margin and status bar, capped at kMaxLessonIndexBackgroundViewHeight. The layout
            // params get a fixed size only for a dimension that hits its cap.
            backgroundScreenSize.x = point.x;
            backgroundScreenSize.y = point.y - mainMarginTopInDp - XYWordUtilities.m_iStatusBarInDp;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mainFrameLayout.getLayoutParams();
            if (point.x > 400) {
                lp.width = OtekLib.convDpToPx(saveActivity, 400.0f);
                backgroundScreenSize.x = 400;
            }

            if (backgroundScreenSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
                lp.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
                backgroundScreenSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
            }
            mainFrameLayout.setLayoutParams(lp);

            m_iMainLayoutWidth = backgroundScreenSize.x;
            m_iMainLayoutHeight = backgroundScreenSize.y;

            // Uses the smaller of the two image-to-panel ratios. An image size of 1000 by 1200
            // against a 400 by 600 panel gives a height ratio of 2.0 and a width ratio of 2.5, so
            // 2.0 is used.
            if (XYWordUtilities.m_bCustomizeMainBackgroundImage) {
                Point originalImageSize = otekLib.getImageSize(saveActivity, R.drawable.lessonindex_bkground2);
                float fHeightRatio = (float)originalImageSize.y / (float)backgroundScreenSize.y;
                float fWidthRatio = (float)originalImageSize.x / (float)backgroundScreenSize.x;
                float fRatio;
                if (fHeightRatio > fWidthRatio)
                    fRatio = fWidthRatio;
                else
                    fRatio = fHeightRatio;

                Drawable background = otekLib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2, backgroundScreenSize.x, backgroundScreenSize.y, fRatio);
                mainFrameLayout.setBackground(background);
            }
        }

        // Trims the pad panel height to the screen and sizes the dialog window;
        // onConfigurationChanged repeats this on rotation.
        if (XYWordUtilities.isPad) {
            setMainLayoutSize();
        }

        wordBackgroundImageLayout = (RelativeLayout)v.findViewById(R.id.wordBackgroundImageLayout);
        // When pictures are shown, setWordBackgroundImageLayoutSizeAndImage sets this background
        // later through DisplaySettingContent. Otherwise it is set once here, 50 dp narrower than
        // the panel and 20 dp taller than the word label.
        if (!XYWordUtilities.m_bShowPictureInSentenceTest) {
            int mainLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeight) / scale) + 20;
            Point originalImageSize = otekLib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
            float fRatio = (float) originalImageSize.y / (float) mainLabelHeight;

            Drawable background = otekLib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, backgroundScreenSize.x - 50, mainLabelHeight, fRatio);
            wordBackgroundImageLayout.setBackground(background);
        }

        // Result panel background, 60 dp narrower than the main panel and 250 dp tall.
        LinearLayout practiceResultBackgroundImageLayout = (LinearLayout) v.findViewById(R.id.practiceResultBackgroundImageLayout);
        Drawable resultBackground = otekLib.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground, backgroundScreenSize.x - 60, 250, 2.0f);
        practiceResultBackgroundImageLayout.setBackground(resultBackground);

        // Default range is all items; the UnitTestWordType preference may override it below.
        m_iSelectedWordType = 1;

        // Views bound here exist in every layout variant; findViews binds those that some layouts
        // lack.
        settingView = (LinearLayout)v.findViewById(R.id.settingView);
        labelTitle = (TextView)v.findViewById(R.id.labelTitle);
        labelKnowWordInfo = (TextView)v.findViewById(R.id.labelKnowWordInfo);
        labelPercentage = (TextView)v.findViewById(R.id.labelPercentage);
        readTimesSegment = (SegmentedRadioGroup)v.findViewById(R.id.ReadTimesSegment);
        readTimesSegment.setOnCheckedChangeListener(changeReadTimesValue);
        labelReponseTime = (TextView)v.findViewById(R.id.labelReponseTime);
        responseTimeSlider = (SeekBar)v.findViewById(R.id.responseTimeSlider);
        responseTimeSlider.setOnSeekBarChangeListener(this);

        testTypeSegment = (SegmentedRadioGroup)v.findViewById(R.id.testTypeSegment);
        testTypeSegment.setOnCheckedChangeListener(changeTestType);
        testAnswerTypeSegment = (SegmentedRadioGroup)v.findViewById(R.id.testAnswerTypeSegment);
        testAnswerTypeSegment.setOnCheckedChangeListener(changeQuestionType);
        testRangeSegment = (SegmentedRadioGroup)v.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(changeTestRange);
        questionCountSegment = (SegmentedRadioGroup)v.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(changeQuestionCount);
        labelQuestionCount = (TextView)v.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt = (TextView)v.findViewById(R.id.labelQuestionCountPrompt);
        btn10 = (Button)v.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);
        btn50 = (Button)v.findViewById(R.id.btn50);
        btn50.setOnClickListener(this);
        btnGo = (Button)v.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);
        btnBack = (Button)v.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        practiceView = (LinearLayout)v.findViewById(R.id.practiceView);
        labelCurWordCount = (TextView)v.findViewById(R.id.labelCurWordCount);
        labelWord = (TextView)v.findViewById(R.id.labelWord);
        txtOption1 = (TextView)v.findViewById(R.id.txtOption1);
        txtOption1.setOnClickListener(this);
        txtOption2 = (TextView)v.findViewById(R.id.txtOption2);
        txtOption2.setOnClickListener(this);
        txtOption3 = (TextView)v.findViewById(R.id.txtOption3);
        txtOption3.setOnClickListener(this);
        txtOption4 = (TextView)v.findViewById(R.id.txtOption4);
        txtOption4.setOnClickListener(this);
        imgOption1 = (ImageView)v.findViewById(R.id.imgOption1);
        imgOption2 = (ImageView)v.findViewById(R.id.imgOption2);
        imgOption3 = (ImageView)v.findViewById(R.id.imgOption3);
        imgOption4 = (ImageView)v.findViewById(R.id.imgOption4);
        btnEnd = (Button)v.findViewById(R.id.BtnEnd);
        btnEnd.setOnClickListener(this);
        btnPause = (Button)v.findViewById(R.id.BtnPause);
        btnPause.setOnClickListener(this);

        resultView = (LinearLayout)v.findViewById(R.id.resultView);
        labelResultTotalQuestion = (TextView)v.findViewById(R.id.labelResultTotalQuestion);
        labelResultKnowCount = (TextView)v.findViewById(R.id.labelResultKnowCount);
        labelResultDontKnowCount = (TextView)v.findViewById(R.id.labelResultDontKnowCount);
        labelResultPecentage = (TextView)v.findViewById(R.id.labelResultPecentage);
        btnPracticeWrong = (Button) v.findViewById(R.id.btnPracticeWrong);
        btnPracticeWrong.setOnClickListener(this);
        btnDetail = (Button)v.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(this);
        btnTryAgain = (Button)v.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(this);
        btnSetWrongWordToUnMemorized = (Button)v.findViewById(R.id.btnSetWrongWordToUnMemorized);
        btnSetWrongWordToUnMemorized.setOnClickListener(this);
        btnSetCorrectWordToMemorized = (Button)v.findViewById(R.id.btnSetCorrectWordToMemorized);
        btnSetCorrectWordToMemorized.setOnClickListener(this);

        layoutReadTimes = (RelativeLayout)v.findViewById(R.id.layoutReadTimes);
        layoutQuestionType = (RelativeLayout)v.findViewById(R.id.layoutQuestionType);


        // Views bound by findViews may be null on layouts without them, which the null checks
        // after this call handle.
        findViews(v);

        // The typing row's background is the panel width minus the left margin on both sides, at
        // the edit layout height.
        if (layoutInputWord != null) {
            int iBackgroundImageID = R.drawable.practice_edit_text_bkground;
            int imgWidth = backgroundScreenSize.x - (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutLeftMargin) / scale) * 2;
            int imgHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestEditLayoutHeigt) / scale);
            Point originalImageSize = otekLib.getImageSize(saveActivity, iBackgroundImageID);
            float fRatio = (float)originalImageSize.y / (float)imgHeight;

            Drawable option = otekLib.getTailoredDrawable(saveActivity, iBackgroundImageID, imgWidth, imgHeight, fRatio);
            layoutInputWord.setBackground(option);
        }

        // Only the settings panel shows until a test starts; delayedStart and showResult switch
        // panels later.
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        // Holds the question-count buttons; setMinimumAndMaximumQuestionCount swaps it with the
        // fixed count label.
        selectQuestionCountLayout = (RelativeLayout)v.findViewById(R.id.selectquestionCountLayout);

        // Must follow findViews, because it wires buttons and the answer-method segment found
        // there.
        setListeners();

        m_bInitialized = false;

        // Defaults used when a preference is missing.
        m_iReadWordTimes = 1;
        m_iQuestionType = 0;
        m_iAnswerTime = 6;
        m_iQuestionCountType = 0;   //  default to a short test
        m_iTestType = 1;

        // Several settings are stored as strings and parsed. A missing key keeps the default
        // above, and a non-number falls back to the same default.
        SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        String strValue = pref.getString("UnitTestWordType", "");
        if (strValue.length() > 0) {
            try {
                m_iSelectedWordType = Integer.parseInt(strValue);
            }
            catch (NumberFormatException nfe) {
                m_iSelectedWordType = 1;
            }
        }
        strValue = pref.getString("TestReadWordTimes", "");
        if (strValue.length() > 0) {
            try {
                m_iReadWordTimes = Integer.parseInt(strValue);
            }
            catch (NumberFormatException nfe) {
                m_iReadWordTimes = 1;
            }
        }

        // The answer-method row only appears when m_iAddValueVersion is above zero; otherwise
        // choice answers are forced. Answer time is kept per method under separate keys.
        if (XYWordUtilities.m_iAddValueVersion > 0) {
            layoutAnswerMethod.setVisibility(View.VISIBLE);
            m_iAnswerMethod = pref.getInt("TestAnswerMethod", 0);
        }
        else {
            if (layoutAnswerMethod != null)
                layoutAnswerMethod.setVisibility(View.GONE);
            m_iAnswerMethod = 0;
        }
        String strKey = (m_iAnswerMethod == 1) ? "TestAnswerTimeTyping" : "TestAnswerTime";
        m_iAnswerTime = pref.getInt(strKey, 6);
        // Keeps the answer time in 4..30 seconds: a stored 2 becomes 4 and a stored 45 becomes 30.
        if (m_iAnswerTime < 4)
            m_iAnswerTime = 4;
        else if (m_iAnswerTime > 30)
            m_iAnswerTime = 30;

        strValue = pref.getString("UnitTestQuestionCount", "");
        if (strValue.length() > 0) {
            try {
                m_iQuestionCountType = Integer.parseInt(strValue);
            }
            catch (NumberFormatException nfe) {
                m_iQuestionCountType = 0;
            }
        }

        // Guards the stored count index against layouts with fewer count buttons.
        if (m_iQuestionCountType >= questionCountSegment.getChildCount())
            m_iQuestionCountType = 0;

        strValue = pref.getString("TestQuestionType", "");
        if (strValue.length() > 0) {
            try {
                m_iQuestionType = Integer.parseInt(strValue);
            }
            catch (NumberFormatException nfe) {
                m_iQuestionType = 0;
            }
        }

        // Unlike the other settings, the test type is stored as an int.
        m_iTestType = pref.getInt("TestType", 1);

        //  bookmarks and the user dictionary only have word tests
        if (m_iContentSource == 2)
            m_iTestType = 1;
        else if (m_iContentSource == 3)
            m_iTestType = 1;

        // Reflects the restored values into the controls and lays out the question area; the
        // change listeners ignore these checks because m_bInitialized is still false.
        DisplaySettingContent();

        setTestType(m_iTestType);
        // Loads the items, sets the title and prepares the first question set; Go stays disabled
        // when no question results.
        loadLessonContent(m_iContentSource);

        // The user dictionary hides the read-times row; StartPractice also forces read times to 0
        // for it.
        if (m_iContentSource == 3) {
            RelativeLayout layoutReadTimes = (RelativeLayout)v.findViewById(R.id.layoutReadTimes);
            layoutReadTimes.setVisibility(View.GONE);
        }

        // From here on, segment changes are saved and trigger reloading.
        m_bInitialized = true;

        // Flash timing for the result marks: 200 ms by 3 ticks or 300 ms by 5 ticks.
        if (XYWordUtilities.m_iAnswerFlashTime == 1) {
            m_iTimeIntervalToFlashCorrectAnswer = 200;
            m_iAnswerFlashTimes = 3;
        }
        else {
            m_iTimeIntervalToFlashCorrectAnswer = 300;
            m_iAnswerFlashTimes = 5;
        }

        // Only lesson content offers the choice between word and sentence tests.
        if (m_iContentSource != 1)
            layoutTestType.setVisibility(View.GONE);

        return v;
    }

    /**
     * Phones use a full-screen dark theme; pads keep the default dialog style, and setDialogSize
     * sizes their window.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!XYWordUtilities.isPad)
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    /**
     * Looks up views that only some layouts contain, so any of them may be null. The answer-method
     * segment is looked up only when its row exists.
     */
    private void findViews(View v) {

        layoutOptions = (LinearLayout) v.findViewById(R.id.layoutOptions);
        layoutTestType = (RelativeLayout)v.findViewById(R.id.layoutTestType);
        imageViewQuestion = (ImageView)v.findViewById(R.id.imageViewQuestion);
        layoutSettingWordInfo = (RelativeLayout) v.findViewById(R.id.layoutSettingWordInfo);
        layoutSettingBottomBar = (RelativeLayout) v.findViewById(R.id.layoutSettingBottomBar);
        layoutBottomButtonBar = (RelativeLayout) v.findViewById(R.id.bottomButtonBarLayout);

        layoutAnswerMethod = (RelativeLayout) v.findViewById(R.id.layoutAnswerMethod);
        if (layoutAnswerMethod != null)
            testAnswerMethodSegment = (SegmentedRadioGroup)v.findViewById(R.id.testAnswerMethodSegment);

        layoutOptions = (LinearLayout) v.findViewById(R.id.layoutOptions);
        layoutInputWord = (RelativeLayout) v.findViewById(R.id.layoutInputWord);
        layoutInputWordButtons = (RelativeLayout) v.findViewById(R.id.layoutInputWordButtons);
        wordBackgroundImageLayout = (RelativeLayout) v.findViewById(R.id.wordBackgroundImageLayout);
        inputword = (EditText) v.findViewById(R.id.inputword);
        btnAcceptInput = (Button) v.findViewById(R.id.btnAcceptInput);
        btnSeeHint = (Button) v.findViewById(R.id.btnSeeHint);
        btnAbort = (Button) v.findViewById(R.id.btnAbort);
        btnRead = (Button) v.findViewById(R.id.btnRead);

        imgOptionInput = (ImageView)v.findViewById(R.id.imgOptionInput);
        labelInputWordHint = (TextView) v.findViewById(R.id.labelInputWordHint);
    }

    /**
     * The typing buttons are wired only when the accept button exists; the Read button and the
     * question picture are wired on every layout.
     */
    private void setListeners() {
        if (btnAcceptInput != null) {
            btnAcceptInput.setOnClickListener(clickAcceptInput);
            btnSeeHint.setOnClickListener(clickSeeHint);
            btnAbort.setOnClickListener(clickAbort);
        }

        btnRead.setOnClickListener(clickRead);

        if (testAnswerMethodSegment != null)
            testAnswerMethodSegment.setOnCheckedChangeListener(changeAnswerMethod);

        // Opening the picture pauses a running test. When the picture dialog reports back, a
        // paused test is resumed, so a test that was paused before opening also resumes.
        imageViewQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (answerTimeTimerHandler != null)
                        clickPause();

                    FragmentManager fm = ((FragmentActivity)saveActivity).getSupportFragmentManager();
                    ShowPictureDialogFragment pictureDialogFragment = ShowPictureDialogFragment.newInstance();

                    Bundle bundle = new Bundle();
                    bundle.putString("Category", m_sImageTempFile);
                    bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle data) {

                            // Still null means paused; clickPause then resumes with a fresh timer.
                            if (answerTimeTimerHandler == null)
                                clickPause();

                            // In typing mode, focus returns to the input, and after 200 ms the
                            // keyboard is shown and the text watcher added.
                            if (m_iAnswerMethod == 1) {
                                inputword.requestFocus();
                                inputword.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputMethodManager keyboard = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        keyboard.showSoftInput(inputword, 0);
                                        inputword.addTextChangedListener(textChangedInputWord);
                                    }
                                }, 200);
                            }
                        }
                    });

                    pictureDialogFragment.setArguments(bundle);
                    pictureDialogFragment.show(fm, "dialog");
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Keeps the top padding, copies the left padding to the right and sets the bottom padding to
     * the given value.
     */
    private void setMainLayoutBottomPadding(int screenPadding) {
        int paddingLeft = mainFrameLayout.getPaddingLeft();
        int paddingTop = mainFrameLayout.getPaddingTop();
        int paddingRight = paddingLeft;
        int paddingBottom = screenPadding;
        mainFrameLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Pads only: sets the dialog window to the panel size plus 24 dp each way and centres it. A
     * 480 by 570 dp panel gives a 504 by 594 dp window.
     */
    private void setDialogSize() {
        if (XYWordUtilities.isPad) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = ((WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            display.getMetrics(displayMetrics);

            Point point = new Point();
            display.getSize(point);

            Window dialogWindow = getDialog().getWindow();
            if (dialogWindow != null) {
                // Uses m_iAdjustedLayoutHeight, so setMainLayoutSize must run before this for the
                // height to be set.
                dialogWindow.setLayout(OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth + 24), OtekLib.convDpToPx(saveActivity, m_iAdjustedLayoutHeight + 24));
                dialogWindow.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Applies the pad window size each time the dialog resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        setDialogSize();
    }

    /**
     * Cancels every pending timer, replay and preparation so none runs against a stopped dialog,
     * writes back subgroup memorize totals if they changed, stops audio and notifies the caller
     * with code 1.
     */
    @Override
    public void onStop() {

        if (m_iAnswerMethod == 1)
            hideSoftKeyboard();

        // The flag is static and set by the memorize buttons; the subgroup write happens once
        // here, then the flag is cleared.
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

        if (timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }

        if (timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }

        if (timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }

        if (timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }

        if (timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }

        // Cancels the pending replay as well as stopping playback, so finishPlaying's queued
        // replay cannot restart audio.
        stopAudioFunction();

        // Sent on every stop, whether or not any status changed.
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }

        super.onStop();
    }

    /**
     * Sizes the question area for the test type and answer method. Picture height, gap and text
     * margin shrink on small phones and for typing. The label height, area height, background and
     * picture size change only when pictures are shown; the top margin always applies.
     */
    private void setWordBackgroundImageLayoutSizeAndImage(int iTestType, int iAnswerMethod) {

        final float scale = saveActivity.getResources().getDisplayMetrics().density;

        OtekLib otekLib = new OtekLib(saveActivity);
        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

        int mainMarginTopInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordBackgroundImageLayoutTopMargin) / scale);
        int pictureHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight) / scale);
        int gap;
        int textMargin = 8;

        // Set only for pads in landscape with typing, where the area's bottom margin drops to 1
        // dp.
        boolean bAdjustBottomSpace = false;
        if (XYWordUtilities.isPad) {
            if (iAnswerMethod == 1 && screenSize.x > screenSize.y) {
                pictureHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight5Inch) / scale);
                gap = 1;
                textMargin = 1;
                bAdjustBottomSpace = true;
            }
            else {
                gap = 6;
            }
        }
        else {
            // Small phones and typing use the 5-inch picture height with gap 1 and text margin 2;
            // otherwise gap 8 and margin 10.
            if (m_bSmallScreenPhone || (iAnswerMethod == 1)) {
                pictureHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight5Inch) / scale);
                textMargin = 2;
                gap = 1;
            }
            else {
                gap = 8;
                textMargin = 10;
            }

            // Typing on phones uses a different top margin resource.
            if (iAnswerMethod == 1)
                mainMarginTopInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordBackgroundImageLayoutTopMarginWithAdmob) / scale);
        }

        // Height of the hint row, added to the area height when typing so the hint fits inside the
        // background.
        int editLayoutHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.InputWordHintLabelHeight) / scale);
        if (XYWordUtilities.m_bShowPictureInSentenceTest) {
            int mainLabelHeight;
            int mainLabelTopMargin;
            int totalHeightOfMainLabelAndGap;
            // Word test: the area is the label height plus 20 dp, plus the hint row when typing;
            // typing also uses the minimized label and top margin.
            if (iTestType == 1) {
                if (m_bSmallScreenPhone || (iAnswerMethod == 1))
                    mainLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimized) / scale);
                else
                    mainLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeight) / scale);

                mainLabelTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMargin) / scale);
                if (iAnswerMethod == 1) {
                    mainLabelTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMarginMinimized) / scale);
                    totalHeightOfMainLabelAndGap = mainLabelHeight + 20 + editLayoutHeight;
                }
                else
                    totalHeightOfMainLabelAndGap = mainLabelHeight + 20;
            }
            else {
                // Sentence test: the label uses the minimized height only for the full version on
                // a normal phone with choice answers; otherwise it uses the smaller height.
                if (XYWordUtilities.m_bIsFullVersion && !m_bSmallScreenPhone && (iAnswerMethod != 1))
                    mainLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimized) / scale);
                else
                    mainLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimizedWithAdmob) / scale);

                // The area stacks label, picture, gap and two text margins. Label 60, picture 120,
                // gap 6 and margin 8 give 60 + 120 + 6 + 16 = 202 dp.
                totalHeightOfMainLabelAndGap = mainLabelHeight + pictureHeight + gap + textMargin * 2;
                if (iAnswerMethod == 1) {
                    totalHeightOfMainLabelAndGap += editLayoutHeight;
                }

                mainLabelTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMarginMinimized) / scale);
            }

            // Label height and options top margin follow the computed sizes, converted from dp to
            // px.
            ViewGroup.LayoutParams lp = labelWord.getLayoutParams();
            lp.height = OtekLib.convDpToPx(saveActivity, mainLabelHeight);
            labelWord.setLayoutParams(lp);

            ViewGroup.MarginLayoutParams lpTopMarginspLayout = (ViewGroup.MarginLayoutParams) layoutOptions.getLayoutParams();
            lpTopMarginspLayout.topMargin = OtekLib.convDpToPx(saveActivity, mainLabelTopMargin);

            ViewGroup.LayoutParams layoutParams = wordBackgroundImageLayout.getLayoutParams();
            layoutParams.height = OtekLib.convDpToPx(saveActivity, (float) totalHeightOfMainLabelAndGap);

            Point originalImageSize = otekLib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
            // Same choice as the main background: the smaller of the height and width ratios, with
            // the width taken as the panel width minus 50 dp.
            float fHeightRatio = (float)originalImageSize.y / (float)totalHeightOfMainLabelAndGap;
            float fWidthRatio = (float)originalImageSize.x / (float)(m_iMainLayoutWidth - 50);
            float fRatio;
            if (fHeightRatio > fWidthRatio)
                fRatio = fWidthRatio;
            else
                fRatio = fHeightRatio;

            Drawable background = otekLib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, m_iMainLayoutWidth - 50, totalHeightOfMainLabelAndGap, fRatio);
            wordBackgroundImageLayout.setBackground(background);

            // The picture is square, its side equal to the picture height.
            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) imageViewQuestion.getLayoutParams();
            marginLp.width = OtekLib.convDpToPx(saveActivity, (float) pictureHeight);
            marginLp.height = OtekLib.convDpToPx(saveActivity, (float) pictureHeight);
        }

        // The top margin applies whether or not pictures are shown.
        ViewGroup.MarginLayoutParams wordBackgroundImageLayoutParams = (ViewGroup.MarginLayoutParams) wordBackgroundImageLayout.getLayoutParams();
        wordBackgroundImageLayoutParams.topMargin = OtekLib.convDpToPx(saveActivity, mainMarginTopInDp);

        // Pads in landscape with typing get a 1 dp bottom margin.
        if (bAdjustBottomSpace)
            wordBackgroundImageLayoutParams.bottomMargin = OtekLib.convDpToPx(saveActivity, 1.0f);
    }

    /**
     * Checks the matching answer-method button and swaps the option list for the typing row, or
     * back. Does nothing on layouts without the answer-method row.
     */
    private void setAnswerMethod(int iAnswerMethod) {

        final float scale = saveActivity.getResources().getDisplayMetrics().density;
        OtekLib otekLib = new OtekLib(saveActivity);

        if (layoutAnswerMethod == null)
            return;

        // Typing shows the translation and expects the word (see setQuestion), so the
        // question-type row is hidden along with the options.
        if (iAnswerMethod == 1) {
            testAnswerMethodSegment.check(R.id.btnTypingAnswer);
            if (layoutQuestionType != null)
                layoutQuestionType.setVisibility(View.GONE);
            if (layoutOptions != null)
                layoutOptions.setVisibility(View.GONE);
            layoutInputWord.setVisibility(View.VISIBLE);
            layoutInputWordButtons.setVisibility(View.VISIBLE);
        }
        else {
            testAnswerMethodSegment.check(R.id.btnChoiceQuestionAnswer);
            if (layoutQuestionType != null)
                layoutQuestionType.setVisibility(View.VISIBLE);
            if (layoutOptions != null)
                layoutOptions.setVisibility(View.VISIBLE);
            if (layoutInputWord != null) {
                layoutInputWord.setVisibility(View.GONE);
                layoutInputWordButtons.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Progress 0 stands for 4 seconds, so 6 seconds sets progress 2. setProgress also triggers
     * onProgressChanged when the value changes, which stores the time under the current method's
     * key.
     */
    private void setResponseTimeToSeekbar(int iValue) {
        responseTimeSlider.setProgress(iValue - 4);
        String strResponseTime = String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey), iValue);
        labelReponseTime.setText(strResponseTime);
    }

    /**
     * Pushes every setting field into its control and lays out the question area, so it must run
     * after the fields are loaded. A value outside the listed cases leaves that segment unchanged.
     */
    protected void DisplaySettingContent() {

        if (m_iReadWordTimes == 0)
            readTimesSegment.check(R.id.btnReadTimes0);
        else if (m_iReadWordTimes == 1)
            readTimesSegment.check(R.id.btnReadTimes1);
        else if (m_iReadWordTimes == 2)
            readTimesSegment.check(R.id.btnReadTimes2);

        setResponseTimeToSeekbar(m_iAnswerTime);
        setAnswerMethod(m_iAnswerMethod);
        setQuestionType(m_iQuestionType);
        setTestType(m_iTestType);
        setWordBackgroundImageLayoutSizeAndImage(m_iTestType, m_iAnswerMethod);

        if (m_iTestType == 1)
            testTypeSegment.check(R.id.btnIdiomTest);
        else
            testTypeSegment.check(R.id.btnSentenceTest);
        if (m_iQuestionType == 1)
            testAnswerTypeSegment.check(R.id.btnAnswerWordType);
        else
            testAnswerTypeSegment.check(R.id.btnAnswerTranslationType);

        // Read times matter only when the word is shown, so the segment is enabled for question
        // type 0 alone.
        if (m_iQuestionType == 0)
            readTimesSegment.setEnabled(true);
        else
            readTimesSegment.setEnabled(false);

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
     * Loads memorized and unmemorized items for the test type and source, refreshes counts, sets
     * the title and prepares a question set. Sentence items are always loaded from the lesson,
     * whatever the source.
     */
    private void loadLessonContent(int iSource) {

        m_iContentSource = iSource;

        XYWordUtilities xyWordUtilities = new XYWordUtilities();

        if (m_iTestType == 1) {
            if (m_iContentSource == 1)
                xyWordUtilities.loadWordArrayForLessonContentFromSubgroup(saveActivity, m_SubGroup_iID, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
            else if (m_iContentSource == 2)
                xyWordUtilities.loadWordArrayForLessonContentFromBookmark(saveActivity, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
            else if (m_iContentSource == 3)
                xyWordUtilities.loadWordArrayForLessonContentFromUserDict(saveActivity, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
        }
        else
            new IdiomUtilities().loadSentenceArrayForLessonContentFromSubgroup(saveActivity, m_SubGroup_iID, m_arrayMemorizedPractice, m_arrayUnMemorizedPractice);

        updateQuestionCountInfo();

        String strTotalTitle;
        // Bookmark and user dictionary tests get a fixed title; lesson tests combine the test
        // title with the lesson number and name.
        if (m_iContentSource == 2) {
            strTotalTitle = saveActivity.getString(R.string.BookmarkUnitTestKey);
        }
        else if (m_iContentSource == 3) {
            strTotalTitle = saveActivity.getString(R.string.UserDictUnitTestKey);
        }
        else {
            // The lesson name is the second field of the subgroup title split on ";;", shown after
            // the id minus 100.
            String[] arrayTitle = OtekLib.OtekStringSplit(XYWordUtilities.getCurSelectedSubGroup().get_sTitle(), ";;");
            String strTitle = String.format("%d. %s", m_SubGroup_iID - 100, arrayTitle[1]);

            strTotalTitle = String.format("%s, %s", saveActivity.getString(R.string.LessonTestKey), strTitle);
        }

        labelTitle.setText(strTotalTitle);
        int availableQuestionCount;
        // With the fixed count label shown (30 or fewer items) every available item is used.
        // Otherwise the checked button picks the small count, 30 or the large count; with 250
        // items that is 10, 30 or 100.
        if (labelQuestionCount.getVisibility() != View.VISIBLE) {
            int iViewID = questionCountSegment.getCheckedRadioButtonId();

            if (iViewID == R.id.btn10) {
                availableQuestionCount = m_iMinimumQuestionCount;
            }
            else if (iViewID == R.id.btn30) {
                availableQuestionCount = 30;
            }
            else {
                availableQuestionCount = m_iMaximumQuestionCount;
            }
        }
        else {
            availableQuestionCount = m_iAvailableQuestionCount;
        }

        // A requested count above the range size gives no questions, which leaves Go disabled.
        if (availableQuestionCount <= m_iAvailableQuestionCount) {

            if (m_iTestType == 1)
                m_iTotalQuestion = xyWordUtilities.prepareWordsForPractice(saveActivity, m_iSelectedWordType, m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, availableQuestionCount);
            else
                m_iTotalQuestion = new IdiomUtilities().prepareSentencesForPractice(saveActivity, m_iSelectedWordType, m_arrayMemorizedPractice, m_arrayUnMemorizedPractice, m_arrayRandomWordIndex, m_arrayMemorizeStatus, availableQuestionCount);
        }
        else {
            m_iTotalQuestion = 0;
        }

        // Go needs at least one prepared question.
        if (m_iTotalQuestion > 0)
            btnGo.setEnabled(true);
        else
            btnGo.setEnabled(false);
    }

    /**
     * Refreshes the known and unknown totals from the lists for the current test type, fills the
     * info and percentage labels, then recomputes the count chooser.
     */
    private void updateQuestionCountInfo() {
        if (m_iTestType == 1) {
            m_iKnowWordCount = m_arrayMemorizedWord.size();
            m_iDontKnowWordCount = m_arrayUnMemorizedWord.size();
        }
        else {
            m_iKnowWordCount = m_arrayMemorizedPractice.size();
            m_iDontKnowWordCount = m_arrayUnMemorizedPractice.size();
        }

        // 40 known and 30 unknown give 4000 / 70 = 57.1%.
        float fPercentage = (float)(m_iKnowWordCount * 100) / (float)(m_iKnowWordCount + m_iDontKnowWordCount);
        String strPercentage = String.format(Locale.getDefault(), "%.1f%%", fPercentage);

        String strInfo;
        if (m_iTestType == 1)
            strInfo = saveActivity.getString(R.string.WordMemorizeInfoKey);
        else
            strInfo = saveActivity.getString(R.string.SentenceTestInfoKey);


        // The info strings use ## placeholders, turned into %d and filled with total, known and
        // unknown: 70, 40 and 30 in the example above.
        strInfo = strInfo.replace("##", "%d");
        strInfo = String.format(strInfo, m_iKnowWordCount + m_iDontKnowWordCount, m_iKnowWordCount, m_iDontKnowWordCount);
        labelKnowWordInfo.setText(strInfo);

        if (m_iTestType == 1)
            strInfo = saveActivity.getString(R.string.PercentageInfoKey);
        else
            strInfo = saveActivity.getString(R.string.SentenceTestPercentageInfoKey);

        strInfo = String.format(strInfo, strPercentage);
        labelPercentage.setText(strInfo);


        // Range size capped at 30 for the count label; loadLessonContent and the preparation
        // runnable overwrite it with the prepared count.
        if (m_iSelectedWordType == 1)
            m_iTotalQuestion = m_iKnowWordCount + m_iDontKnowWordCount;
        else if (m_iSelectedWordType == 2)
            m_iTotalQuestion = m_iKnowWordCount;
        else if (m_iSelectedWordType == 3)
            m_iTotalQuestion = m_iDontKnowWordCount;

        if (m_iTotalQuestion > 30)
            m_iTotalQuestion = 30;

        String strQuestionCount = String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iTotalQuestion);
        labelQuestionCount.setText(strQuestionCount);

        setMinimumAndMaximumQuestionCount();
    }

    /**
     * The small count is the range size capped at 10 and the large count the range size capped at
     * 100. With 30 or fewer items the chooser hides and the label shows the exact number: 45
     * unknown items with range 3 give buttons 10, 30 and 45, while 20 items show a fixed 20.
     */
    private void setMinimumAndMaximumQuestionCount() {
        if (m_iSelectedWordType == 1) {
            m_iMinimumQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
            m_iAvailableQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
        }
        else if (m_iSelectedWordType == 2)
            m_iAvailableQuestionCount = m_iMinimumQuestionCount = m_iKnowWordCount;
        else if (m_iSelectedWordType == 3)
            m_iAvailableQuestionCount = m_iMinimumQuestionCount = m_iDontKnowWordCount;

        // Caps the small button at 10 while m_iAvailableQuestionCount keeps the full range size.
        if (m_iMinimumQuestionCount > 10)
            m_iMinimumQuestionCount = 10;

        // INVISIBLE keeps both views' space, so the panel does not shift when they swap.
        if (m_iAvailableQuestionCount <= 30) {
            String strQuestionCount = String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iAvailableQuestionCount);
            labelQuestionCount.setText(strQuestionCount);

            selectQuestionCountLayout.setVisibility(View.INVISIBLE);
            labelQuestionCount.setVisibility(View.VISIBLE);
        }
        else {
            selectQuestionCountLayout.setVisibility(View.VISIBLE);
            labelQuestionCount.setVisibility(View.INVISIBLE);

            // The large button offers at most 100 questions.
            if (m_iAvailableQuestionCount > 100)
                m_iMaximumQuestionCount = 100;
            else
                m_iMaximumQuestionCount = m_iAvailableQuestionCount;

            btn10.setText(String.valueOf(m_iMinimumQuestionCount));
            btn50.setText(String.valueOf(m_iMaximumQuestionCount));
        }
    }

    /**
     * True when the height left for the panel is under 610 dp. Optional subtractions cover a tab
     * bar and a 50 dp ad banner; onCreateView asks for neither.
     */
    private boolean ifSmallScreenPhone(boolean bWithTabBar, boolean bWithAdBanner) {

        OtekLib otekLib = new OtekLib(getActivity());
        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());

        final float scale = saveActivity.getResources().getDisplayMetrics().density;
        int mainMarginTopInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / scale);

        boolean bSmallPhone = false;

        // If the top margin and status bar take 40 dp, a 640 dp tall screen leaves 600 dp and
        // counts as small.
        int iAvailableScreenHeight = screenSize.y - mainMarginTopInDp - XYWordUtilities.m_iStatusBarInDp;
        if (bWithTabBar)
            iAvailableScreenHeight -= XYWordUtilities.m_iTabHeightInDp;
        if (bWithAdBanner)
            iAvailableScreenHeight -= GlobalConstants.kAdBannerHeight_50;
        if (iAvailableScreenHeight < 610)
            bSmallPhone = true;

        return bSmallPhone;
    }

    /**
     * Word tests show the read-times and question-type rows and centre the label; sentence tests
     * hide both rows, align the label top-left and, when pictures are enabled, show the picture
     * view.
     */
    private void setTestType(int iTestType) {
        if (iTestType == 1) {
            layoutReadTimes.setVisibility(View.VISIBLE);
            layoutQuestionType.setVisibility(View.VISIBLE);

            labelWord.setTextAppearance(saveActivity, R.style.WordLabelText_WordTest);
            labelWord.setGravity(Gravity.CENTER);

            if (XYWordUtilities.m_bShowPictureInSentenceTest) {
                imageViewQuestion.setVisibility(View.GONE);
            }
        }
        else {
            layoutReadTimes.setVisibility(View.GONE);
            layoutQuestionType.setVisibility(View.GONE);

            labelWord.setTextAppearance(saveActivity, R.style.WordLabelText_SentenceTest);
            labelWord.setGravity(Gravity.TOP | Gravity.LEFT);

            if (XYWordUtilities.m_bShowPictureInSentenceTest) {
                imageViewQuestion.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Type 0 enables the read-times segment and uses the normal label size; type 1 disables it and
     * uses the size resource for the translation text.
     */
    private void setQuestionType(int iQuestionType) {
        if (iQuestionType == 0) {
            readTimesSegment.setEnabled(true);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSize));
        }
        else {    //  iQuestionType == 1
            readTimesSegment.setEnabled(false);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSizeForChinese));
        }
    }

    /**
     * Keeps the activity for use as context throughout; every other method relies on this having
     * run.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        saveActivity = activity;
    }

    /**
     * Lowercases both sides and compares the whole strings, so only letter case is ignored.
     */
    private boolean checkInputWord() {

        String strInputWord = inputword.getText().toString().toLowerCase();
        String strAnswer = m_sCurQuestionWord.toLowerCase();
        return (strAnswer.compareTo(strInputWord) == 0);
    }

    /**
     * Cancels the queued replay before stopping playback, so finishPlaying cannot start another
     * play.
     */
    private void stopAudioFunction() {
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        XYWordUtilities.stopAudio();
    }

    /**
     * Plays the current question's word audio. For a sentence the answer word is read from the
     * database by number and its sound is used. finishPlaying is set as the completion listener so
     * it can count plays.
     */
    private void readVoice() {

        int iIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
        int iSavedMemorizeStatus = m_arrayMemorizeStatus.get(m_iCurQuestionIndex);

        int iEncodeType;
        String strVoiceID;

        if (m_iTestType == 1) {
            WordData data = (iSavedMemorizeStatus != 0)? m_arrayMemorizedWord.get(iIndex) : m_arrayUnMemorizedWord.get(iIndex);
            strVoiceID = data.get_sWordSound();
            iEncodeType = data.get_iEncodeType();
        }
        else {
            // The sentence path takes the first word returned for the answer word number.
            PracticeData practice = (iSavedMemorizeStatus != 0)? m_arrayMemorizedPractice.get(iIndex) : m_arrayUnMemorizedPractice.get(iIndex);
            ArrayList<WordData> word = new ArrayList<WordData>();
            XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);
            wordDataAccess.readWordsByWordNumbers(String.valueOf(practice.iAnswerWordNumber), word);
            strVoiceID = word.get(0).get_sWordSound();
            iEncodeType = word.get(0).get_iEncodeType();
        }

        // The voice ID is decoded with the item's encode type before its data is fetched and set
        // as the audio source.
        readAndSetDictVoiceData(XYWordUtilities.decodeVoiceID(strVoiceID, iEncodeType));

        XYWordUtilities.setAudioCompletionListener(finishPlaying);

        XYWordUtilities.playAudio();
    }

    /**
     * Shows question m_iCurQuestionIndex: cancels every timer and audio from the last question,
     * resets marks and input, fills the label, hint and options, optionally plays the word, then
     * starts the answer timer. Callers set the index first.
     */
    private void setQuestion() {

        // Clears all pending work from the previous question, so a late timeout or flash tick
        // cannot act on the new one.
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        if (timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }

        if (timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }

        if (timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }

        if (timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }

        if (timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }


        // Stops the previous question's audio along with its queued replay.
        stopAudioFunction();

        // Hides result marks and resets option backgrounds left from the previous answer.
        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);

        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);


        // The typing row exists only when imgOptionInput was found; its input, hint and mark are
        // reset.
        if (imgOptionInput != null) {
            inputword.setText("");
            labelInputWordHint.setVisibility(View.GONE);

            imgOptionInput.setVisibility(View.GONE);
        }

        OtekLib otekLib = new OtekLib(saveActivity);

        WordData wordData = null;
        PracticeData practice = null;

        // Finds the item through the parallel lists: a non-zero saved status selects the memorized
        // list.
        int iIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
        int iSavedMemorizeStatus = m_arrayMemorizeStatus.get(m_iCurQuestionIndex);
        if (m_iTestType == 1) {
            wordData = (iSavedMemorizeStatus != 0)? m_arrayMemorizedWord.get(iIndex) : m_arrayUnMemorizedWord.get(iIndex);

            String strTranslation = wordData.get_sTranslation();
            strTranslation = XYWordUtilities.processTranslationForTestOption(saveActivity, strTranslation);

            String strWord = wordData.get_sWord();
            strWord = IdiomUtilities.processParenthesisInIdiom(strWord, 10);

            // The translation is shown when the question asks for the word or when the answer is
            // typed.
            if ((m_iQuestionType == 1) || (m_iAnswerMethod == 1))
                labelWord.setText(strTranslation);
            else
                labelWord.setText(strWord);

            // Typed answer: the text before the first ';' (only when the ';' is not at position
            // 0), with bracketed text removed and trimmed. "run; flee" gives "run", and the hint
            // is filled with "r" and 3.
            if (m_iAnswerMethod == 1) {
                int iPos = strWord.indexOf(";");
                if (iPos > 0)
                    strWord = strWord.substring(0, iPos).trim();

                String strTraslationWithoutBrackets = otekLib.removeTextWithingMarks(strWord, "(", ")", false);
                m_sCurQuestionWord = strTraslationWithoutBrackets.trim();

                String strCorrectAnswer = m_sCurQuestionWord.toLowerCase();

                int iCorrectAnswerLength = strCorrectAnswer.length();
                String strOriginalHint = getString(R.string.PracticeHintTemplateKey);
                strOriginalHint = String.format(strOriginalHint, strCorrectAnswer.substring(0, 1), iCorrectAnswerLength);
                labelInputWordHint.setText(strOriginalHint);
            }
        }
        else {
            practice = (iSavedMemorizeStatus != 0)? m_arrayMemorizedPractice.get(iIndex) : m_arrayUnMemorizedPractice.get(iIndex);

            // Sentence pictures are copied to a temporary file and decoded from it; a question
            // without a picture clears the view and the path.
            if (XYWordUtilities.m_bShowPictureInSentenceTest) {
                XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);
                String strImageID;
                strImageID = wordDataAccess.getWordPictureID(practice.iAnswerWordNumber);
                // A picture file that fails to open keeps whatever picture the view already shows.
                if (strImageID.length() > 0) {
                    m_sImageTempFile = wordDataAccess.readImageToLocalTemporaryFile(strImageID, 1, XYWordUtilities.kImageFileNameExtension);
                    try {
                        File imgFile = new File(m_sImageTempFile);
                        FileInputStream imgInputStream = new FileInputStream(imgFile);
                        Drawable displayPicture = Drawable.createFromStream(imgInputStream, "");
                        imageViewQuestion.setImageDrawable(displayPicture);
                    } catch (IOException e) {
                    }
                } else {
                    m_sImageTempFile = "";
                    imageViewQuestion.setImageDrawable(null);
                }

            }

            // Sentence questions show the question text in the word label.
            labelWord.setText(practice.sQuestion);
        }

        // Progress as position out of total, such as "3/10" for the third of ten.
        String strCurCount = String.valueOf(m_iCurQuestionIndex + 1) + "/" + String.valueOf(m_arrayRandomWordIndex.size());
        labelCurWordCount.setText(strCurCount);

        txtOption1.setText("");
        txtOption2.setText("");
        txtOption3.setText("");
        txtOption4.setText("");

        List<String> optionArray = new ArrayList<String>();

        // prepareAnswerOptions fills optionArray and returns where the right answer sits in it.
        if (m_iTestType == 1) {
            XYWordUtilities xyWordUtilities = new XYWordUtilities();
            m_iCorrectOptionIndex = xyWordUtilities.prepareAnswerOptions(saveActivity, wordData, XYWordUtilities.m_sAvailablePOSList, optionArray, m_iQuestionType);
        }
        else {
            IdiomUtilities idiomUtilities = new IdiomUtilities();
            m_iCorrectOptionIndex = idiomUtilities.prepareAnswerOptions(saveActivity, practice, optionArray);

            if (m_iAnswerMethod == 1) {
                // For a typed sentence answer the expected text is the correct option's text, and
                // the hint uses its first letter and length.
                m_sCurQuestionWord = optionArray.get(m_iCorrectOptionIndex);

                String strCorrectAnswer = m_sCurQuestionWord.toLowerCase();

                int iCorrectAnswerLength = strCorrectAnswer.length();
                String strOriginalHint = getString(R.string.PracticeHintTemplateKey);
                strOriginalHint = String.format(strOriginalHint, strCorrectAnswer.substring(0, 1), iCorrectAnswerLength);
                labelInputWordHint.setText(strOriginalHint);
            }
        }

        // Only the first four options are shown. Sentence options get a number prefix such as "2.
        // text", word options are shown as they are, and unfilled slots stay empty.
        int iSize = optionArray.size();
        String strOption;
        for (int i=0 ; i<iSize ; i++) {
            strOption = optionArray.get(i);
            switch (i) {
                case 0:
                    if (m_iTestType == 1)
                        txtOption1.setText(strOption);
                    else
                        txtOption1.setText(String.format("%s. %s", "1", strOption));
                    break;

                case 1:
                    if (m_iTestType == 1)
                        txtOption2.setText(strOption);
                    else
                        txtOption2.setText(String.format("%s. %s", "2", strOption));
                    break;

                case 2:
                    if (m_iTestType == 1)
                        txtOption3.setText(strOption);
                    else
                        txtOption3.setText(String.format("%s. %s", "3", strOption));
                    break;

                case 3:
                    if (m_iTestType == 1)
                        txtOption4.setText(strOption);
                    else
                        txtOption4.setText(String.format("%s. %s", "4", strOption));
                    break;
            }
        }
        // The option texts are only needed to fill the views, so the list is emptied here.
        optionArray.clear();

        // Opens the question for answers.
        m_iPracticeStatus = 1;

        // Auto-reading happens only for word tests answered by choice with read times above 0; the
        // count starts at 0 for finishPlaying.
        if ((m_iTestType == 1) && (m_iAnswerMethod != 1) && (m_iReadWordTimes > 0)) {
            m_iReadCount = 0;
            readVoice();
        }

        // Starts the countdown that ends in answerTimeOut; this also marks the test as running
        // rather than paused.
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
     * Fetches the voice data for the ID into the same file name for every word and sets that file
     * as the audio source. Returns 1 when the source was set and 0 otherwise.
     */
    private int readAndSetDictVoiceData(final String strVoiceID) {

        String strVoiceDataFileName = "word_audio_file.mp3";

        XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);

        wordDataAccess.getVoiceData(strVoiceID, 1, strVoiceDataFileName);
        boolean bDataOK;
        bDataOK = XYWordUtilities.setVoiceFile(saveActivity, strVoiceDataFileName, false);

        return (bDataOK)? 1 : 0;
    }

    /**
     * Hides the keyboard and detaches the text watcher, so typing can no longer resume the timer.
     */
    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputword.getWindowToken(), 0);
        if (inputword != null)
            inputword.removeTextChangedListener(textChangedInputWord);
    }

    /**
     * Ends a run: cancels timers and audio, lists missed items, fills the totals, saves copies of
     * the question lists, starts the follow-up work for the test type and shows the result panel.
     */
    private void showResult() {

        // Typing mode hides the keyboard before the panel switch.
        if (m_iAnswerMethod == 1)
            hideSoftKeyboard();

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        if (timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }

        if (timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }

        if (timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }

        if (timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }

        if (timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }


        XYWordUtilities.stopAudio();
        // Only word tests offer to mark correctly answered, still unmemorized words as memorized;
        // the button shows when at least one exists.
        boolean bCanSetCorrectWordToMemorized = false;
        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
        if (m_iTestType == 1) {
            //  look for a correctly answered word that is not memorized yet
            for (int i=0 ; i<m_arrayCorrectStatus.size() ; i++) {
                if ((m_arrayCorrectStatus.get(i) != 0) && (m_arrayMemorizeStatus.get(i) == 0)) {
                    bCanSetCorrectWordToMemorized = true;
                    break;
                }
            }

            if (bCanSetCorrectWordToMemorized) {
                btnSetCorrectWordToMemorized.setVisibility(View.VISIBLE);
            }
        }

        // Rebuilt on every result, so clickPracticeWrong and clickDetail see only this run's
        // misses.
        m_arrayWrongWord.clear();
        m_arrayWrongPractice.clear();

        boolean bCanSetWrongWordToUnMemorized = false;

        // Collects every answered question not marked 1. The un-memorize button shows when any
        // missed item was memorized.
        if (m_iTestType == 1) {
            for (int i=0 ; i<m_arrayCorrectStatus.size() ; i++) {

                if (m_arrayCorrectStatus.get(i) != 1) {

                    int iIndex = m_arrayRandomWordIndex.get(i);
                    int iSavedMemorizeStatus = m_arrayMemorizeStatus.get(i);
                    WordData wordData;

                    // Here status 1 selects the memorized list; setQuestion treats any non-zero
                    // status that way.
                    wordData = (iSavedMemorizeStatus == 1)? m_arrayMemorizedWord.get(iIndex) : m_arrayUnMemorizedWord.get(iIndex);
                    m_arrayWrongWord.add(wordData.get_iWordNumber());

                    if (iSavedMemorizeStatus == 1)
                        bCanSetWrongWordToUnMemorized = true;
                }
            }
        }
        else {
            for (int i=0 ; i<m_arrayCorrectStatus.size() ; i++) {
                if (m_arrayCorrectStatus.get(i) != 1) {
                    PracticeData practice;

                    int iSavedMemorizeStatus = m_arrayMemorizeStatus.get(i);
                    int iIndex = m_arrayRandomWordIndex.get(i);
                    if (iSavedMemorizeStatus == 1) {
                        practice = m_arrayMemorizedPractice.get(iIndex);
                    }
                    else {
                        practice = m_arrayUnMemorizedPractice.get(iIndex);
                    }

                    m_arrayWrongWord.add(practice.iAnswerWordNumber);
                    m_arrayWrongPractice.add(practice.iPracticeNumber);

                    if (iSavedMemorizeStatus == 1)
                        bCanSetWrongWordToUnMemorized = true;
                }
            }
        }

        if (bCanSetWrongWordToUnMemorized) {
            btnSetWrongWordToUnMemorized.setVisibility(View.VISIBLE);
        }
        else {
            btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
        }

        // Total is the whole question list, so questions left unanswered after End count as not
        // known.
        labelResultTotalQuestion.setText(String.valueOf(m_arrayRandomWordIndex.size()));

        // 7 correct out of 10 give 70.0%.
        float fPercentage = (float)(m_iAnswerCorrectCount * 100) / (float)m_arrayRandomWordIndex.size();
        String strPercentage = String.format("%.1f%%", fPercentage);
        labelResultPecentage.setText(strPercentage);

        labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));
        // Not-known count is total minus correct, which includes unanswered questions.
        labelResultDontKnowCount.setText(String.valueOf(m_arrayRandomWordIndex.size() - m_iAnswerCorrectCount));

        //  backup data for later use
        m_arraySaveRandomWordIndex.clear();
        m_arraySaveMemorizeStatus.clear();
        m_arraySavePractice.clear();

        // Copies the question lists for the rearrange and memorize steps, which run after the live
        // lists may have changed. Sentence objects are copied too, because the sentence lists are
        // rearranged next.
        int iSize = m_arrayRandomWordIndex.size();
        for (int i=0 ; i<iSize ; i++) {
            m_arraySaveRandomWordIndex.add(m_arrayRandomWordIndex.get(i));
            m_arraySaveMemorizeStatus.add(m_arrayMemorizeStatus.get(i));
            if (m_iTestType == 2)
                m_arraySavePractice.add((m_arrayMemorizeStatus.get(i) != 0)? m_arrayMemorizedPractice.get(m_arrayRandomWordIndex.get(i)) : m_arrayUnMemorizedPractice.get(m_arrayRandomWordIndex.get(i)));
        }

        // Sentence test: statuses are written back 10 ms later and the lists rearranged. Try again
        // stays disabled until re-preparation ends, except in a run of missed items.
        if (m_iTestType == 2) {
            if (! m_bTestFromPracticingWrongItem)
                btnTryAgain.setEnabled(false);

            if (sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler != null) {
                sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler.removeCallbacks(sendPostCardInfoForUpdatingMemorizeStatusOfSentence);
                sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler = null;
            }

            sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler = new Handler();
            sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler.postDelayed(sendPostCardInfoForUpdatingMemorizeStatusOfSentence, 10);
        }
        else if (! m_bTestFromPracticingWrongItem) {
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

        // Practicing missed items and Details need at least one miss.
        if (m_arrayWrongWord.size() > 0) {
            btnPracticeWrong.setEnabled(true);
            btnDetail.setVisibility(View.VISIBLE);
        }
        else {
            btnPracticeWrong.setEnabled(false);
            btnDetail.setVisibility(View.INVISIBLE);
        }

        // User dictionary results never offer Details.
        if (m_iContentSource == 3)
            btnDetail.setVisibility(View.INVISIBLE);
    }

    /**
     * Completion step of every re-preparation: updates the count label and enables Go, Details,
     * Try again and Practice wrong as the new set and miss list allow.
     */
    protected void donePrepareWordsForPractice() {

        String strQuestionCount = String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iTotalQuestion);
        labelQuestionCount.setText(strQuestionCount);

        // Details and Try again are re-enabled unconditionally; showResult and the memorize
        // buttons disabled them while the new set was prepared.
        btnDetail.setEnabled(true);
        btnTryAgain.setEnabled(true);

        if (m_iTotalQuestion > 0)
            btnGo.setEnabled(true);
        else
            btnGo.setEnabled(false);

        if (m_arrayWrongWord.size() > 0) {
            btnPracticeWrong.setEnabled(true);
        }
        else
            btnPracticeWrong.setEnabled(false);

    }

    /**
     * Runs after the sentence statuses are written and the lists rearranged: refreshes the counts
     * from the moved lists, then prepares a new question set.
     */
    private void doneUpdatingSentenceMemorizeStatus() {

        updateQuestionCountInfo();

        if (sendPostCardInfoForProcessingHandler != null) {
            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
            sendPostCardInfoForProcessingHandler = null;
        }

        sendPostCardInfoForProcessingHandler = new Handler();
        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
    }

    /**
     * Pads: fixes the panel width and trims the height to leave kTopOffset above it, then redraws
     * the background and resizes the window.
     */
    private void setMainLayoutSize() {

        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mainFrameLayout.getLayoutParams();
        lp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);

        // 620 dp on a 600 dp tall screen gives 570 dp; a tall enough screen keeps the full 620.
        m_iAdjustedLayoutHeight = m_iMainLayoutHeight;
        if ((m_iAdjustedLayoutHeight + kTopOffset) > screenSize.y)
            m_iAdjustedLayoutHeight = screenSize.y - kTopOffset;
        lp.height = OtekLib.convDpToPx(saveActivity, m_iAdjustedLayoutHeight);

        mainFrameLayout.setLayoutParams(lp);

        Drawable background = new OtekLib(getActivity()).getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2_tablet, m_iMainLayoutWidth, m_iAdjustedLayoutHeight, 1.5f);
        mainFrameLayout.setBackground(background);

        setDialogSize();
    }

    /**
     * Only pads react to rotation, by trimming the panel height to the new screen and resizing the
     * window.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (! XYWordUtilities.isPad)
            return;

        setMainLayoutSize();
    }

    /**
     * Flags the right answer. Result 1 marks it correct, 3 marks a typed answer wrong, and other
     * values mark it with the hint icon. Choice mode picks the option row from
     * m_iCorrectOptionIndex.
     */
    void setCorrectOption(final int iResult) {

        if (m_iAnswerMethod == 1) {
            setCorrectOptionInput(iResult);
        }
        else {
            switch (m_iCorrectOptionIndex) {
                case 0:
                    setCorrectOption1(iResult);
                    break;
                case 1:
                    setCorrectOption2(iResult);
                    break;
                case 2:
                    setCorrectOption3(iResult);
                    break;
                case 3:
                    setCorrectOption4(iResult);
                    break;
            }
        }

    }

    /**
     * Shows the typed answer's mark and starts it flashing for m_iAnswerFlashTimes ticks.
     */
    void setCorrectOptionInput(final int iResult) {

        if (iResult == 1)
            imgOptionInput.setImageResource(R.drawable.correct_option);
        else if (iResult == 3) {
            imgOptionInput.setImageResource(R.drawable.wrong_option);
        }
        else
            imgOptionInput.setImageResource(R.drawable.hint_option);
        imgOptionInput.setVisibility(View.VISIBLE);

        // handleTimerHintInput counts this down once per interval.
        countdownInput = m_iAnswerFlashTimes;

        if (timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }

        timerHintInputHandler = new Handler();
        timerHintInputHandler.postDelayed(handleTimerHintInput, m_iTimeIntervalToFlashCorrectAnswer);
    }

    /**
     * Marks option 1 with the correct icon when the result is 1, or the hint icon otherwise, and
     * starts it flashing.
     */
    void setCorrectOption1(final int iResult) {

        if (iResult == 1)
            imgOption1.setImageResource(R.drawable.correct_option);
        else
            imgOption1.setImageResource(R.drawable.hint_option);
        imgOption1.setVisibility(View.VISIBLE);

        countdown1 = m_iAnswerFlashTimes;

        if (timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }

        timerHint1Handler = new Handler();
        timerHint1Handler.postDelayed(handleTimerHint1, m_iTimeIntervalToFlashCorrectAnswer);
    }

    /**
     * Same as setCorrectOption1 for option 2, with its own counter and handler.
     */
    void setCorrectOption2(final int iResult) {

        if (iResult == 1)
            imgOption2.setImageResource(R.drawable.correct_option);
        else
            imgOption2.setImageResource(R.drawable.hint_option);
        imgOption2.setVisibility(View.VISIBLE);

        countdown2 = m_iAnswerFlashTimes;

        if (timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }

        timerHint2Handler = new Handler();
        timerHint2Handler.postDelayed(handleTimerHint2, m_iTimeIntervalToFlashCorrectAnswer);
    }

    /**
     * Same as setCorrectOption1 for option 3, with its own counter and handler.
     */
    void setCorrectOption3(final int iResult) {

        if (iResult == 1)
            imgOption3.setImageResource(R.drawable.correct_option);
        else
            imgOption3.setImageResource(R.drawable.hint_option);
        imgOption3.setVisibility(View.VISIBLE);

        countdown3 = m_iAnswerFlashTimes;

        if (timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }

        timerHint3Handler = new Handler();
        timerHint3Handler.postDelayed(handleTimerHint3, m_iTimeIntervalToFlashCorrectAnswer);
    }

    /**
     * Same as setCorrectOption1 for option 4, with its own counter and handler.
     */
    void setCorrectOption4(final int iResult) {

        if (iResult == 1)
            imgOption4.setImageResource(R.drawable.correct_option);
        else
            imgOption4.setImageResource(R.drawable.hint_option);
        imgOption4.setVisibility(View.VISIBLE);

        countdown4 = m_iAnswerFlashTimes;

        if (timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }

        timerHint4Handler = new Handler();
        timerHint4Handler.postDelayed(handleTimerHint4, m_iTimeIntervalToFlashCorrectAnswer);
    }

    /**
     * Dispatches clicks from the buttons and option rows wired to this fragment; ids not listed
     * are ignored.
     */
    @Override
    public void onClick(View v) {

        int iViewID = v.getId();

        if (iViewID == R.id.btnGo) {
            clickGo();
        }
        else if (iViewID == R.id.txtOption1) {
            labelTap1();
        }
        else if (iViewID == R.id.txtOption2) {
            labelTap2();
        }
        else if (iViewID == R.id.txtOption3) {
            labelTap3();
        }
        else if (iViewID == R.id.txtOption4) {
            labelTap4();
        }
        else if (iViewID == R.id.BtnEnd) {
            clickStop();
        }
        else if (iViewID == R.id.BtnPause) {
            clickPause();
        }
        else if (iViewID == R.id.btnTryAgain) {
            clickTryAgain();
        }
        else if (iViewID == R.id.btnPracticeWrong) {
            clickPracticeWrong();
        }
        else if (iViewID == R.id.btnDetail) {
            clickDetail();
        }
        else if (iViewID == R.id.btnSetWrongWordToUnMemorized) {
            clickSetWrongWordToUnMemorized();
        }
        else if (iViewID == R.id.btnBack) {
            clickBack();
        }
        else if (iViewID == R.id.btnSetCorrectWordToMemorized) {
            clickSetCorrectWordToMemorized();
        }

    }

    /**
     * Returns to settings. After a run of missed items the lists hold only those items, so the
     * full lesson is reloaded first.
     */
    private void clickTryAgain() {

        if (m_bTestFromPracticingWrongItem)
            loadLessonContent(m_iContentSource);

        resultView.setVisibility(View.GONE);
        settingView.setVisibility(View.VISIBLE);
    }

    /**
     * Typing mode hides the keyboard before the dialog closes.
     */
    protected void clickBack() {

        if (m_iAnswerMethod == 1)
            hideSoftKeyboard();

        getDialog().dismiss();
    }

    /**
     * A test started here is a full run, not a retest of missed items.
     */
    protected void clickGo() {
        m_bTestFromPracticingWrongItem = false;
        StartPractice();
    }

    /**
     * Ends the run early: cancels the timer and replay, stops audio, resets the pause label and
     * shows the result. The question on screen is left unscored.
     */
    protected void clickStop() {

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        XYWordUtilities.stopAudio();

        // The run may have been paused, so the label is reset for the next run.
        btnPause.setText(saveActivity.getString(R.string.PauseKey));

        showResult();

    }

    /**
     * Toggles pause. A running timer is cancelled; otherwise a new timer starts, with the full
     * answer time while awaiting an answer and 2500 ms when an answer is on show. Resuming
     * restarts the full time rather than the remaining time.
     */
    protected void clickPause() {

        String strTitle;

        // A non-null timer means the test is running, so this branch pauses it.
        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;

            strTitle = saveActivity.getString(R.string.ResumeKey);
        }
        else {

            // Resuming an open word question with reading on replays the word from the start,
            // using only the first ';' part of the decoded voice ID.
            if ((m_iPracticeStatus == 1) && (m_iTestType == 1) && (m_iReadWordTimes > 0)) {
                WordData data;

                int iIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
                int iSavedMemorizeStatus = m_arrayMemorizeStatus.get(m_iCurQuestionIndex);

                if (iSavedMemorizeStatus != 0)
                    data = m_arrayMemorizedWord.get(iIndex);
                else
                    data = m_arrayUnMemorizedWord.get(iIndex);

                String strVoiceID = XYWordUtilities.decodeVoiceID(data.get_sWordSound(), data.get_iEncodeType());
                // The part before the first ';' is the voice ID used for replay.
                String[] strCode = strVoiceID.split(";");
                readAndSetDictVoiceData(strCode[0]);

                XYWordUtilities.setAudioCompletionListener(finishPlaying);

                m_iReadCount = 0;
                XYWordUtilities.playAudio();
            }

            // Phases 2 and 3 have an answer on show, so they only wait 2500 ms before moving on.
            int iDelayTime;
            if ((m_iPracticeStatus == 2) || (m_iPracticeStatus == 3))
                iDelayTime = 2500;
            else
                iDelayTime = m_iAnswerTime * 1000;

            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, iDelayTime);

            strTitle = saveActivity.getString(R.string.PauseKey);
        }

        btnPause.setText(strTitle);
    }

    /**
     * Handles a tap on option 1: resumes a paused test, shows the choice for 2500 ms, then scores
     * it once. A wrong tap shows the wrong mark on option 1 and flags the right option.
     */
    protected void labelTap1() {
        // An answer is already on show, so further taps are ignored.
        if ((m_iPracticeStatus == 2) || (m_iPracticeStatus == 3))
            return;

        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        // A paused test is resumed first, so the timer replaced below exists.
        if (answerTimeTimerHandler == null)
            clickPause();

        // The answer time is at least 4, so the 2500 ms display timer always replaces the
        // countdown.
        if (m_iAnswerTime > 0) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }

            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
        }

        // Phase 2 blocks further taps; answerTimeOut then moves straight on.
        m_iPracticeStatus = 2;

        // Option 1 is right when the correct index is 0.
        if (m_iCorrectOptionIndex == 0) {
            m_iAnswerCorrectCount++;
            setCorrectOption1(1);

            // Records the result only if this question has no entry yet.
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(1);
            }
        }
        else {
            // The wrong mark stays on the tapped option while the right option flashes with the
            // correct icon.
            imgOption1.setImageResource(R.drawable.wrong_option);
            imgOption1.setVisibility(View.VISIBLE);

            setCorrectOption(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(0);
            }
        }
    }

    /**
     * Same flow as labelTap1 for option 2, correct when the index is 1.
     */
    protected void labelTap2() {
        if ((m_iPracticeStatus == 2) || (m_iPracticeStatus == 3))
            return;

        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if (answerTimeTimerHandler == null)
            clickPause();

        if (m_iAnswerTime > 0) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }

            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
        }

        m_iPracticeStatus = 2;

        if (m_iCorrectOptionIndex == 1) {
            m_iAnswerCorrectCount++;
            setCorrectOption2(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(1);
            }
        }
        else {
            imgOption2.setImageResource(R.drawable.wrong_option);
            imgOption2.setVisibility(View.VISIBLE);

            setCorrectOption(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(0);
            }
        }

    }

    /**
     * Same flow as labelTap1 for option 3, correct when the index is 2.
     */
    protected void labelTap3() {
        if ((m_iPracticeStatus == 2) || (m_iPracticeStatus == 3))
            return;

        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if (answerTimeTimerHandler == null)
            clickPause();

        if (m_iAnswerTime > 0) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }

            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
        }

        m_iPracticeStatus = 2;

        if (m_iCorrectOptionIndex == 2) {
            m_iAnswerCorrectCount++;
            setCorrectOption3(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(1);
            }
        }
        else {
            imgOption3.setImageResource(R.drawable.wrong_option);
            imgOption3.setVisibility(View.VISIBLE);

            setCorrectOption(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(0);
            }
        }
    }

    /**
     * Same flow as labelTap1 for option 4, correct when the index is 3.
     */
    protected void labelTap4() {
        if ((m_iPracticeStatus == 2) || (m_iPracticeStatus == 3))
            return;

        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        if (answerTimeTimerHandler == null)
            clickPause();

        if (m_iAnswerTime > 0) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }

            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
        }

        m_iPracticeStatus = 2;

        if (m_iCorrectOptionIndex == 3) {
            m_iAnswerCorrectCount++;
            setCorrectOption4(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(1);
            }
        }
        else {
            imgOption4.setImageResource(R.drawable.wrong_option);
            imgOption4.setVisibility(View.VISIBLE);

            setCorrectOption(1);

            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(0);
            }
        }
    }

    /**
     * Shows only the settings panel.
     */
    protected void clickFinish() {
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Retests missed items: joins their numbers with ';', such as "12;57;90", loads just those
     * items into the unmemorized list, prepares every one as a question and starts a run.
     */
    protected void clickPracticeWrong() {
        String strNumbers = "";

        // Word tests retest word numbers; sentence tests retest practice numbers.
        if (m_iTestType == 1) {
            for (int i = 0; i < m_arrayWrongWord.size(); i++) {
                if (i > 0)
                    strNumbers += ";";

                strNumbers += String.format("%d", m_arrayWrongWord.get(i));
            }
        }
        else {
            for (int i = 0; i < m_arrayWrongPractice.size(); i++) {
                if (i > 0)
                    strNumbers += ";";

                strNumbers += String.format("%d", m_arrayWrongPractice.get(i));
            }
        }

        // The memorized list is emptied so the retest holds only missed items; the user dictionary
        // reads from user data, other sources from the word data.
        if (m_iTestType == 1) {
            m_arrayMemorizedWord.clear();

            if (m_iContentSource == 3) {
                UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                userDataAccess.readUserWordsByWordNumbers(strNumbers, m_arrayUnMemorizedWord);
            }
            else {
                XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);
                wordDataAccess.readWordsByWordNumbers(strNumbers, m_arrayUnMemorizedWord);
            }

            XYWordUtilities xyWordUtilities = new XYWordUtilities();
            // Range 3 takes only unmemorized items, with the count set to that list's size, so
            // every missed item is asked.
            m_iTotalQuestion = xyWordUtilities.prepareWordsForPractice(saveActivity, 3, m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, m_arrayUnMemorizedWord.size());
        }
        else {
            // The sentence path reads the missed practices by practice number into the unmemorized
            // list.
            m_arrayMemorizedPractice.clear();

            IdiomDataAccess idiomDataAccess = new IdiomDataAccess(saveActivity);
            idiomDataAccess.readPracticesByPracticeNumbers(strNumbers, m_arrayUnMemorizedPractice);

            IdiomUtilities idiomUtilities = new IdiomUtilities();
            m_iTotalQuestion = idiomUtilities.prepareSentencesForPractice(saveActivity, 3, m_arrayMemorizedPractice, m_arrayUnMemorizedPractice, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_arrayUnMemorizedPractice.size());
        }

        // Starts only when the preparation produced questions; otherwise the result panel stays.
        if (m_arrayRandomWordIndex.size() > 0) {
            m_bTestFromPracticingWrongItem = true;
            resultView.setVisibility(View.GONE);
            StartPractice();
        }
    }

    /**
     * Opens the detail dialog for the missed items, passing their numbers joined by ';' and data
     * type 1. For sentence tests these are answer word numbers.
     */
    protected void clickDetail() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DontKnowDetailFragment dontKnowDetailFragment = DontKnowDetailFragment.newInstance();

        String strNumbers = "";
        int iSize = m_arrayWrongWord.size();

        for (int i = 0; i < iSize; i++) {
            if (strNumbers.length() > 0)
                strNumbers += ";";

            strNumbers += String.format("%d", m_arrayWrongWord.get(i));
        }

        Bundle bundle = new Bundle();
        bundle.putString("WordNumbers", strNumbers);
        // Data type 1 goes to the detail dialog along with the numbers.
        bundle.putInt("DataType", 1);

        dontKnowDetailFragment.setArguments(bundle);
        dontKnowDetailFragment.show(ft, "dialog");
    }

    /**
     * After a sentence test, moves each sentence whose answer differs from its saved status into
     * the other list. The memorize status was already written to storage by the caller.
     */
    private void rearrangeSentencesInMemorizeCategory() {

        // Holds question positions sorted by their saved list index.
        List<Integer> sortedRandomIndexArray = new ArrayList<Integer>();

        int iSize = m_arraySaveRandomWordIndex.size();

        int i;
        int j;
        int k;
        int iTempIndex;
        int iCurIndex;
        int iCurRandomIndex;
        int iTempRandomIndex;
        int iRandomIndex;
        int iRandomIndex2;
        int iOriginalStatus;
        int iNewStatus;
        PracticeData practice;
        PracticeData practice2;

        //  sort the indices by their saved random word index
        for (k=0 ; k<iSize ; k++)
            sortedRandomIndexArray.add(k);

        // Orders positions by saved list index. Saved indexes [5, 2, 9] give positions [1, 0, 2],
        // that is indexes 2, 5 and 9.
        for (i=0 ; i<iSize-1 ; i++) {
            iTempIndex = sortedRandomIndexArray.get(i);
            iCurRandomIndex = m_arraySaveRandomWordIndex.get(iTempIndex);

            for (j=i+1 ; j<iSize ; j++) {
                iCurIndex = sortedRandomIndexArray.get(j);
                iTempRandomIndex = m_arraySaveRandomWordIndex.get(iCurIndex);

                // Swaps in a position with a lower index and continues comparing with it, so
                // position i ends with the lowest remaining index.
                if (iTempRandomIndex < iCurRandomIndex) {
                    iRandomIndex = iTempIndex;
                    iRandomIndex2 = iCurIndex;

                    sortedRandomIndexArray.set(i, iRandomIndex2);
                    sortedRandomIndexArray.set(j, iRandomIndex);

                    iTempIndex = iRandomIndex2;
                    iCurRandomIndex = iTempRandomIndex;
                }
            }
        }

        //  walk from the highest index down so removals do not shift the entries still to be processed
        for (i=iSize-1 ; i>=0 ; i--) {
            iTempIndex = sortedRandomIndexArray.get(i);
            // Questions left unanswered after End have no result and stay where they are.
            if (iTempIndex >= m_arrayCorrectStatus.size())
                continue;

            iOriginalStatus = m_arrayCorrectStatus.get(iTempIndex);
            iNewStatus = m_arraySaveMemorizeStatus.get(iTempIndex);
            // An answer equal to the saved status needs no move.
            if (iOriginalStatus == iNewStatus)
                continue;

            iRandomIndex = m_arraySaveRandomWordIndex.get(iTempIndex);
            // The item is found in the list given by its saved status.
            practice = (iNewStatus != 0)? m_arrayMemorizedPractice.get(iRandomIndex) :  m_arrayUnMemorizedPractice.get(iRandomIndex);
            practice2 = new PracticeData();

            // Copies are appended past every original index, so the descending walk never looks
            // them up.
            practice2.duplicateFromPracticeData(practice);

            // A correct answer moves the sentence from unmemorized to memorized; a wrong one moves
            // it the other way.
            if (iOriginalStatus == 1) {
                m_arrayMemorizedPractice.add(practice2);

                //  remove original practice data
                m_arrayUnMemorizedPractice.remove(iRandomIndex);
            }
            else {
                m_arrayUnMemorizedPractice.add(practice2);

                //  remove original practice data
                m_arrayMemorizedPractice.remove(iRandomIndex);
            }
        }
    }

    /**
     * Moves words answered correctly that were unmemorized into the memorized list, matching the
     * statuses clickSetCorrectWordToMemorized just wrote.
     */
    private void rearrangeWordsInUnMemorizeCategory() {

        List<Integer> sortedRandomIndexArray = new ArrayList<Integer>();

        WordData word;

        int iSize = m_arraySaveRandomWordIndex.size();

        int i;
        int j;
        int k;
        int iTempIndex;
        int iCurIndex;
        int iCurRandomIndex;
        int iTempRandomIndex;
        int iRandomIndex;
        int iRandomIndex2;
        int iOriginalStatus;
        int iSavememorizeStatus;
        WordData word2;

        //  sort the indices by their saved random word index
        for (k=0 ; k<iSize ; k++)
            sortedRandomIndexArray.add(k);

        for (i=0 ; i<iSize-1 ; i++) {
            iTempIndex = sortedRandomIndexArray.get(i);
            iCurRandomIndex = m_arraySaveRandomWordIndex.get(iTempIndex);

            for (j=i+1 ; j<iSize ; j++) {
                iCurIndex = sortedRandomIndexArray.get(j);
                iTempRandomIndex = m_arraySaveRandomWordIndex.get(iCurIndex);

                if (iTempRandomIndex < iCurRandomIndex) {
                    iRandomIndex = iTempIndex;
                    iRandomIndex2 = iCurIndex;

                    sortedRandomIndexArray.set(i, iRandomIndex2);
                    sortedRandomIndexArray.set(j, iRandomIndex);

                    iTempIndex = iRandomIndex2;
                    iCurRandomIndex = iTempRandomIndex;
                }
            }
        }

        //  walk from the highest index down so removals do not shift the entries still to be processed
        for (i=iSize-1 ; i>=0 ; i--) {
            iTempIndex = sortedRandomIndexArray.get(i);
            if (iTempIndex >= m_arrayCorrectStatus.size())
                continue;

            iOriginalStatus = m_arrayCorrectStatus.get(iTempIndex);
            iSavememorizeStatus = m_arraySaveMemorizeStatus.get(iTempIndex);
            // Only correct answers to words saved as unmemorized move.
            if ((iOriginalStatus == 0) || (iSavememorizeStatus != 0))
                continue;

            iRandomIndex = m_arraySaveRandomWordIndex.get(iTempIndex);
            // Saved status 0 means the index points into the unmemorized list.
            word = m_arrayUnMemorizedWord.get(iRandomIndex);
            word2 = new WordData();

            word2.duplicateFromWordData(word);

            // The copy is appended to the memorized list and the original removed by its index.
            m_arrayMemorizedWord.add(word2);

            //  remove original word data
            m_arrayUnMemorizedWord.remove(iRandomIndex);
        }
    }

    /**
     * Moves words answered wrongly that were memorized into the unmemorized list, matching
     * clickSetWrongWordToUnMemorized's writes.
     */
    private void rearrangeWordsInMemorizeCategory() {

        List<Integer> sortedRandomIndexArray = new ArrayList<Integer>();

        int iSize = m_arraySaveRandomWordIndex.size();

        int i;
        int j;
        int k;
        int iTempIndex;
        int iCurIndex;
        int iCurRandomIndex;
        int iTempRandomIndex;
        int iRandomIndex;
        int iRandomIndex2;
        int iOriginalStatus;
        int iSavememorizeStatus;
        WordData word;
        WordData word2;

        //  sort the indices by their saved random word index
        for (k=0 ; k<iSize ; k++)
            sortedRandomIndexArray.add(k);

        for (i=0 ; i<iSize-1 ; i++) {
            iTempIndex = sortedRandomIndexArray.get(i);
            iCurRandomIndex = m_arraySaveRandomWordIndex.get(iTempIndex);

            for (j=i+1 ; j<iSize ; j++) {
                iCurIndex = sortedRandomIndexArray.get(j);
                iTempRandomIndex = m_arraySaveRandomWordIndex.get(iCurIndex);

                if (iTempRandomIndex < iCurRandomIndex) {
                    iRandomIndex = iTempIndex;
                    iRandomIndex2 = iCurIndex;

                    sortedRandomIndexArray.set(i, iRandomIndex2);
                    sortedRandomIndexArray.set(j, iRandomIndex);

                    iTempIndex = iRandomIndex2;
                    iCurRandomIndex = iTempRandomIndex;
                }
            }
        }


        //  walk from the highest index down so removals do not shift the entries still to be processed
        for (i=iSize-1 ; i>=0 ; i--) {
            iTempIndex = sortedRandomIndexArray.get(i);
            if (iTempIndex >= m_arrayCorrectStatus.size())
                continue;

            iOriginalStatus = m_arrayCorrectStatus.get(iTempIndex);

            // A correct answer leaves the word where it is.
            if (iOriginalStatus == 1)
                continue;

            iSavememorizeStatus = m_arraySaveMemorizeStatus.get(iTempIndex);

            // Only words saved as memorized, status exactly 1, move.
            if (iSavememorizeStatus != 1)
                continue;

            iRandomIndex = m_arraySaveRandomWordIndex.get(iTempIndex);
            // With status 1 this always reads the memorized list.
            word = (iSavememorizeStatus != 0)? m_arrayMemorizedWord.get(iRandomIndex) :  m_arrayUnMemorizedWord.get(iRandomIndex);
            word2 = new WordData();

            word2.duplicateFromWordData(word);

            if (iOriginalStatus == 1) {
                m_arrayMemorizedWord.add(word2);

                //  remove original word data
                m_arrayUnMemorizedWord.remove(iRandomIndex);
            }
            else {
                m_arrayUnMemorizedWord.add(word2);

                //  remove original word data
                m_arrayMemorizedWord.remove(iRandomIndex);
            }

        }
    }

    /**
     * Writes one question's new memorize status to storage, skipping it when the saved status
     * already matches. Words update by word number, sentences update their answer word.
     */
    void updateMemorizeWordStatus(final int iIndex, final int iNewStatus) {

        int iRandomIndex = m_arraySaveRandomWordIndex.get(iIndex);
        int iSavememorizeStatus = m_arraySaveMemorizeStatus.get(iIndex);

        // Unchanged status means nothing to write.
        if (iSavememorizeStatus == iNewStatus)
            return;

        // Word test: the word is found through the live lists, so callers must run this before the
        // lists are rearranged. The user dictionary has its own status store.
        if (m_iTestType == 1) {
            WordData word = (iSavememorizeStatus != 0)? m_arrayMemorizedWord.get(iRandomIndex) :  m_arrayUnMemorizedWord.get(iRandomIndex);
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            String strWordNumber = String.format("%d", word.get_iWordNumber());

            if (m_iContentSource == 3) {
                userDataAccess.updateKnowStatusOfUserWord(strWordNumber, iNewStatus);
            }
            else {
                int iSubGroup = word.get_iSubGroup();
                userDataAccess.updateKnowStatusOfMemorizeWord(iSubGroup, strWordNumber, iNewStatus);
            }
        }
        else {
            // Sentence test: the saved copy is used, because the sentence lists were already
            // rearranged.
            PracticeData practice = m_arraySavePractice.get(iIndex);
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            String strWordNumber = String.format("%d", practice.iAnswerWordNumber);

            userDataAccess.updateKnowStatusOfMemorizeWord(practice.iSubgroup, strWordNumber, iNewStatus);
        }
    }

    /**
     * Marks every correctly answered, unmemorized word as memorized: writes each status, refreshes
     * the totals of each affected lesson, moves the words in memory, prepares a new set, shows the
     * count and notifies the caller.
     */
    private void clickSetCorrectWordToMemorized() {
        List<Integer> updatedSubGroupList = new ArrayList<Integer>();
        int iSubGroup;
        int iJ;

        int iCount = 0;
        for (int i=0 ; i<m_arrayCorrectStatus.size() ; i++) {

            int iOriginalStatus = m_arrayCorrectStatus.get(i);
            // Picks correct answers whose saved status is 0.
            if ((iOriginalStatus == 1) && (m_arraySaveMemorizeStatus.get(i) == 0)) {
                iCount++;
                updateMemorizeWordStatus(i, 1);

                if (m_iContentSource != 3) {
                    iJ = m_arraySaveRandomWordIndex.get(i);
                    // Reads the subgroup through the unmemorized list before
                    // rearrangeWordsInUnMemorizeCategory moves the word, while its index is still
                    // valid.
                    iSubGroup = m_arrayUnMemorizedWord.get(iJ).get_iSubGroup();

                    //  check whether the SubGroup is in updatedSubGroupList
                    for (iJ=0 ; iJ<updatedSubGroupList.size() ; iJ++) {
                        if (iSubGroup == updatedSubGroupList.get(iJ))
                            break;
                    }

                    // Adds each subgroup once.
                    if (iJ >= updatedSubGroupList.size()) {
                        //  add to the list
                        updatedSubGroupList.add(iSubGroup);
                    }
                }
            }
        }

        //  update all subgroup that need to be updated
        SubGroupData sectionData = new SubGroupData();
        // Each affected subgroup's totals are read and written back, so stored summaries follow
        // the changed word statuses.
        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        for (int j=0 ; j<updatedSubGroupList.size() ; j++) {
            iSubGroup = updatedSubGroupList.get(j);

            // The same holder object is reused for every subgroup read.
            userDataAccess.getSubGroupMemorizeStatus(iSubGroup, sectionData);
            userDataAccess.setSubGroupMemorizeStatus(iSubGroup, sectionData.get_iKnowCount(), sectionData.get_iDontKnowCount());
        }

        // Tells onStop to refresh the lesson totals.
        if (updatedSubGroupList.size() > 0)
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = true;

        // Moves the words in memory only after all lookups above that depend on their old indexes.
        rearrangeWordsInUnMemorizeCategory();

        // Counts and chooser reflect the moved words before the new set is prepared.
        updateQuestionCountInfo();

        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
        // Try again waits for the new set; donePrepareWordsForPractice re-enables it.
        btnTryAgain.setEnabled(false);

        if (sendPostCardInfoForProcessingHandler != null) {
            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
            sendPostCardInfoForProcessingHandler = null;
        }

        // Prepares a new question set from the updated lists 10 ms later.
        sendPostCardInfoForProcessingHandler = new Handler();
        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);

        String strMessage = String.format(saveActivity.getString(R.string.NWordSetToMemorizedKey), iCount);
        Toast.makeText(saveActivity, strMessage, Toast.LENGTH_LONG).show();

        // Tells the caller that statuses changed.
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }
    }

    /**
     * Marks every wrongly answered memorized item as unmemorized: writes each status, refreshes
     * the totals of each affected lesson, moves words in memory, prepares a new set, shows the
     * count and notifies the caller.
     */
    private void clickSetWrongWordToUnMemorized() {
        List<Integer> updatedSubGroupList = new ArrayList<Integer>();
        int iSubGroup;
        int iJ;

        int iCount = 0;
        for (int i=0 ; i<m_arrayCorrectStatus.size() ; i++) {
            int iOriginalStatus = m_arrayCorrectStatus.get(i);
            // Picks wrong answers whose saved status is 1; unanswered questions have no entry and
            // are skipped.
            if ((iOriginalStatus == 0) && (m_arraySaveMemorizeStatus.get(i) == 1)) {
                iCount++;
                updateMemorizeWordStatus(i, 0);

                if (m_iContentSource != 3) {
                    iJ = m_arraySaveRandomWordIndex.get(i);
                    // Words read the subgroup from the memorized list before it is rearranged;
                    // sentences read it from the saved copy.
                    if (m_iTestType == 1) {
                        iSubGroup = m_arrayMemorizedWord.get(iJ).get_iSubGroup();
                    }
                    else
                        iSubGroup = m_arraySavePractice.get(i).iSubgroup;

                    //  check whether the SubGroup is in updatedSubGroupList
                    for (iJ=0 ; iJ<updatedSubGroupList.size() ; iJ++) {
                        if (iSubGroup == updatedSubGroupList.get(iJ))
                            break;
                    }

                    if (iJ >= updatedSubGroupList.size()) {
                        //  add to the list
                        updatedSubGroupList.add(iSubGroup);
                    }
                }
            }
        }

        //  update all subgroup that need to be updated
        SubGroupData sectionData = new SubGroupData();
        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        for (int j=0 ; j<updatedSubGroupList.size() ; j++) {
            iSubGroup = updatedSubGroupList.get(j);

            userDataAccess.getSubGroupMemorizeStatus(iSubGroup, sectionData);
            userDataAccess.setSubGroupMemorizeStatus(iSubGroup, sectionData.get_iKnowCount(), sectionData.get_iDontKnowCount());
        }

        if (updatedSubGroupList.size() > 0)
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = true;

        // Sentence lists were already rearranged when the result was shown.
        if (m_iTestType == 1)
            rearrangeWordsInMemorizeCategory();

        // Counts and chooser reflect the updated lists.
        updateQuestionCountInfo();

        btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
        // Try again waits for the new set.
        btnTryAgain.setEnabled(false);

        if (sendPostCardInfoForProcessingHandler != null) {
            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
            sendPostCardInfoForProcessingHandler = null;
        }

        sendPostCardInfoForProcessingHandler = new Handler();
        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);

        String strMessage = String.format(saveActivity.getString(R.string.NWordSetToUnMemorizedKey), iCount);
        Toast.makeText(saveActivity, strMessage, Toast.LENGTH_LONG).show();

        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }
    }

    /**
     * Prepares and starts a run: sets how long answers stay shown, fixes the read times, clears
     * the results and schedules the first question.
     */
    private void StartPractice() {
        // Typed answers stay shown longer than chosen ones; the flash setting halves or more the
        // time for both.
        if (m_iAnswerMethod == 1) {
            if (XYWordUtilities.m_iAnswerFlashTime == 1) {
                minimumTimeToKeepAnswer = 2000;
            }
            else {
                minimumTimeToKeepAnswer = 4000;
            }
        }
        else {
            if (XYWordUtilities.m_iAnswerFlashTime == 1) {
                minimumTimeToKeepAnswer = 1000;
            }
            else {
                minimumTimeToKeepAnswer = 2500;
            }
        }

        // The user dictionary never reads aloud. Word-shown questions take the segment value;
        // word-asked questions by choice read nothing. Typing with word-asked questions keeps the
        // stored value for the Read button.
        if (m_iContentSource == 3) {
            m_iReadWordTimes = 0;
        }
        else if (m_iQuestionType == 0) {
            // Any other checked id counts as two reads.
            int iViewID = readTimesSegment.getCheckedRadioButtonId();
            if (iViewID == R.id.btnReadTimes0) {
                m_iReadWordTimes = 0;
            }
            else if (iViewID == R.id.btnReadTimes1) {
                m_iReadWordTimes = 1;
            }
            else {
                m_iReadWordTimes = 2;
            }
        }
        else if (m_iAnswerMethod == 0) {
            m_iReadWordTimes = 0;
        }

        // Result list starts empty for each run.
        m_arrayCorrectStatus.clear();

        // Pause is offered only when a time limit exists.
        if (m_iAnswerTime > 0) {
            btnPause.setVisibility(View.VISIBLE);
        }
        else {
            btnPause.setVisibility(View.INVISIBLE);
        }

        // Starts at the first question with no correct answers.
        m_iCurQuestionIndex = 0;
        m_iAnswerCorrectCount = 0;

        if (delayedStartTimerHandler != null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }

        // The first question is shown from a fresh main-thread message.
        delayedStartTimerHandler = new Handler();
        delayedStartTimerHandler.postDelayed(delayedStart, 1);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Stores the slider value as seconds, progress plus 4, under the key for the current answer
     * method. It also runs for programmatic setProgress calls.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress 2 gives 6 seconds.
        m_iAnswerTime = progress + 4;
        String strReponseTime = String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
        labelReponseTime.setText(strReponseTime);

        // Typing and choice answers keep separate time limits.
        String strKey = (m_iAnswerMethod == 1) ? "TestAnswerTimeTyping" : "TestAnswerTime";
        SharedPreferences pref = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(strKey, m_iAnswerTime);
        editor.apply();
    }

    /**
     * Measures the gap in dp between the bottom of the Go button and the main panel height, from
     * the button's on-screen top and its height.
     */
    private Runnable delayedGetGoButtonPosition = new Runnable() {
        @Override
        public void run() {

            int location[] = new int[2];
            btnGo.getLocationOnScreen(location);

            int iBtnGoButtonHeightInDp = OtekLib.convPxToDp(saveActivity, btnGo.getHeight());
            int iBtnGoButtonTopInDp = OtekLib.convPxToDp(saveActivity, location[1]);
            int gap = m_iMainLayoutHeight - iBtnGoButtonTopInDp - iBtnGoButtonHeightInDp;
        }
    };

    /**
     * Switches between word (1) and sentence (2) tests: saves the choice, relayouts the question
     * area and reloads the items for the new type.
     */
    private RadioGroup.OnCheckedChangeListener changeTestType = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Skipped while onCreateView restores settings.
            if (! m_bInitialized)
                return;

            int iTestType;

            if (checkedId == R.id.btnIdiomTest)
                iTestType = 1;
            else
                iTestType = 2;

            m_iTestType = iTestType;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("TestType", iTestType);
            editor.apply();

            setTestType(iTestType);
            setWordBackgroundImageLayoutSizeAndImage(iTestType, m_iAnswerMethod);
            // Reloading replaces the counts, title and question set for the new type.
            loadLessonContent(m_iContentSource);
        }
    };

    /**
     * Saves the question type as a string and applies its label size and read-times state. An
     * unknown button id keeps the current type.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionType = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (! m_bInitialized)
                return;

            int iQuestionType = m_iQuestionType;

            if (checkedId == R.id.btnAnswerTranslationType) {
                iQuestionType = 0;
            }
            else if (checkedId == R.id.btnAnswerWordType) {
                iQuestionType = 1;
            }

            m_iQuestionType = iQuestionType;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("TestQuestionType", String.valueOf(iQuestionType));
            editor.apply();

            // Applies the label size and the read-times state for the new type.
            setQuestionType(iQuestionType);
        }
    };

    /**
     * Saves the new range, recomputes the chooser and prepares a new set 10 ms later. Go stays
     * disabled until that finishes.
     */
    private RadioGroup.OnCheckedChangeListener changeTestRange = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (! m_bInitialized)
                return;

            int iTestRange = m_iSelectedWordType;

            if (checkedId == R.id.btnAll)
                iTestRange = 1;
            else if (checkedId == R.id.btnRecog)
                iTestRange = 2;
            else if (checkedId == R.id.btnUnrecog)
                iTestRange = 3;

            m_iSelectedWordType = iTestRange;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("UnitTestWordType", String.valueOf(iTestRange));
            editor.apply();

            // Go stays off until donePrepareWordsForPractice sees the new set.
            btnGo.setEnabled(false);
            // The chooser must match the new range before preparation reads the checked button.
            setMinimumAndMaximumQuestionCount();

            if (sendPostCardInfoForProcessingHandler != null) {
                sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                sendPostCardInfoForProcessingHandler = null;
            }

            // Prepares a new set from the current lists 10 ms later.
            sendPostCardInfoForProcessingHandler = new Handler();
            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        }
    };

    /**
     * Saves the count choice (0 to 3, with 3 for any other button) and prepares a new set 10 ms
     * later.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionCount = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (! m_bInitialized)
                return;

            int iQuestionCountType = 0;

            if (checkedId == R.id.btn10)
                iQuestionCountType = 0;
            else if (checkedId == R.id.btn30)
                iQuestionCountType = 1;
            else if (checkedId == R.id.btn50)
                iQuestionCountType = 2;
            else
                iQuestionCountType = 3;

            // Kept so DisplaySettingContent can check the same button next time.
            m_iQuestionCountType = iQuestionCountType;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("UnitTestQuestionCount", String.valueOf(iQuestionCountType));
            editor.apply();

            if (sendPostCardInfoForProcessingHandler != null) {
                sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                sendPostCardInfoForProcessingHandler = null;
            }

            // Prepares a new set of the chosen size 10 ms later.
            sendPostCardInfoForProcessingHandler = new Handler();
            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        }
    };

    /**
     * Saves the read-times choice as a string; StartPractice reads the segment again when a run
     * starts.
     */
    private RadioGroup.OnCheckedChangeListener changeReadTimesValue = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (! m_bInitialized)
                return;

            int iReadTimes = m_iReadWordTimes;

            if (checkedId == R.id.btnReadTimes0)
                iReadTimes = 0;
            else if (checkedId == R.id.btnReadTimes1)
                iReadTimes = 1;
            else if (checkedId == R.id.btnReadTimes2)
                iReadTimes = 2;

            m_iReadWordTimes = iReadTimes;

            if (m_bInitialized) {
                SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("TestReadWordTimes", String.valueOf(iReadTimes));
                editor.apply();
            }
        }
    };

    /**
     * Saves the answer method, swaps the option list and typing row, relayouts the question area
     * and loads that method's own time limit: 25 seconds by default for typing, 6 for choice.
     */
    private RadioGroup.OnCheckedChangeListener changeAnswerMethod = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (! m_bInitialized)
                return;

            int iAnswerMethod;

            if (checkedId == R.id.btnTypingAnswer)
                iAnswerMethod = 1;
            else
                iAnswerMethod = 0;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("TestAnswerMethod", iAnswerMethod);
            editor.apply();

            m_iAnswerMethod = iAnswerMethod;
            setAnswerMethod(m_iAnswerMethod);
            setWordBackgroundImageLayoutSizeAndImage(m_iTestType, m_iAnswerMethod);

            // Each method keeps its own stored time limit.
            String strKey;
            int defaultValue;
            if (m_iAnswerMethod == 1) {
                strKey = "TestAnswerTimeTyping";
                defaultValue = 25;
            }
            else {
                strKey = "TestAnswerTime";
                defaultValue = 6;
            }

            // This value is not clamped here; setResponseTimeToSeekbar moves the slider to it.
            m_iAnswerTime = settings.getInt(strKey, defaultValue);

            setResponseTimeToSeekbar(m_iAnswerTime);
        }
    };

    /**
     * Typing into the answer resumes a paused test, because a null timer means paused.
     */
    private TextWatcher textChangedInputWord = new TextWatcher() {
        // Any text change resumes a paused test; a running test is left alone.
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (answerTimeTimerHandler == null)
                clickPause();
        }
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Scores the typed answer: correct adds to the count, wrong shows the expected word. The
     * result is recorded once, and the answer stays shown for minimumTimeToKeepAnswer before
     * answerTimeOut moves on.
     */
    private View.OnClickListener clickAcceptInput = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Accepts only while awaiting an answer.
            if (m_iPracticeStatus != 1)
                return;

            // A paused test is resumed first.
            if (answerTimeTimerHandler == null)
                clickPause();

            int iResult;

            // checkInputWord compares case-insensitively against m_sCurQuestionWord.
            if (checkInputWord()) {
                iResult = 1;
                m_iAnswerCorrectCount++;
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                    m_arrayCorrectStatus.add(1);
            }
            else {
                iResult = 3;
            }

            // Result 1 shows the correct mark, 3 the wrong mark.
            setCorrectOption(iResult);

            // A wrong answer reveals the expected word in the hint label.
            if (iResult == 3) {
                String strCorrectAnswer = getString(R.string.CorrectWordTemplateKey);
                strCorrectAnswer = String.format(strCorrectAnswer, m_sCurQuestionWord);
                labelInputWordHint.setText(strCorrectAnswer);
                labelInputWordHint.setVisibility(View.VISIBLE);
            }

            // Records a wrong answer if no entry exists yet.
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                if (iResult == 1)
                    m_arrayCorrectStatus.add(1);
                else
                    m_arrayCorrectStatus.add(0);
            }

            // Phase 2 makes answerTimeOut move straight on.
            m_iPracticeStatus = 2;

            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }

            answerTimeTimerHandler = new Handler();
            // Replaces the countdown with the display time for the shown answer.
            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
        }
    };

    /**
     * Only reveals the hint prepared by setQuestion: first letter and length of the answer.
     */
    private View.OnClickListener clickSeeHint = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            labelInputWordHint.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Gives up on a typed question: shows the expected word and records it as wrong, then waits
     * minimumTimeToKeepAnswer before moving on.
     */
    private View.OnClickListener clickAbort = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_iPracticeStatus != 1)
                return;

            if (answerTimeTimerHandler == null)
                clickPause();

            // Result 3 shows the wrong mark on the typing row.
            setCorrectOption(3);   //  show the correct word directly

            String strCorrectAnswer = getString(R.string.CorrectWordTemplateKey);
            strCorrectAnswer = String.format(strCorrectAnswer, m_sCurQuestionWord);
            labelInputWordHint.setText(strCorrectAnswer);
            labelInputWordHint.setVisibility(View.VISIBLE);

            // Records a wrong answer once.
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                m_arrayCorrectStatus.add(0);


            m_iPracticeStatus = 2;

            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }

            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
        }
    };

    /**
     * Toggles reading: stops audio that is playing or queued, otherwise plays the word once.
     */
    private View.OnClickListener clickRead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A queued replay counts as reading, so a tap between plays also stops it.
            if (mDelayedReadHandler != null || XYWordUtilities.IsPlayingAudio()) {
                //  Stop reading
                stopAudioFunction();
            }
            else {
                // Starting the count at the read-times value makes finishPlaying stop after one
                // play: with 2 reads the count reaches 3, not below 2.
                m_iReadCount = m_iReadWordTimes;
                readVoice();
            }

        }
    };

    /**
     * Shows the first question, then switches to the practice panel; in typing mode it focuses the
     * input and shows the keyboard 200 ms later.
     */
    private Runnable delayedStart = new Runnable() {
        @Override
        public void run() {
            // setQuestion runs before the switch, so the panel appears already filled.
            setQuestion();

            settingView.setVisibility(View.GONE);
            practiceView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);

            // The text watcher is only attached once the keyboard is requested, so typing can
            // resume a paused test.
            if (m_iAnswerMethod == 1) {
                inputword.requestFocus();
                inputword.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(inputword, 0);
                        inputword.addTextChangedListener(textChangedInputWord);
                    }
                }, 200);
            }
        }
    };

    /**
     * Runs when time is up and again after each shown answer. A question awaiting an answer is
     * scored and its answer shown for 2 seconds in phase 3; in any other phase it moves to the
     * next question or the result.
     */
    private Runnable answerTimeOut = new Runnable() {
        @Override
        public void run() {

            // Audio stops whether the question is scored or moved on.
            XYWordUtilities.stopAudio();

            int iResult = 0;    //  No answer
            // Only an open question gets scored here.
            if (m_iPracticeStatus == 1) {

                // On timeout a typed answer is still checked, so correct text left in the box
                // counts.
                if (m_iAnswerMethod == 1) {

                    if (checkInputWord()) {
                        iResult = 1;
                        m_iAnswerCorrectCount++;

                        if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                            m_arrayCorrectStatus.add(1);
                    }
                    else {
                        iResult = 3;
                    }
                    setCorrectOption(iResult);

                    if (iResult == 3) {
                        String strCorrectAnswer = getString(R.string.CorrectWordTemplateKey);
                        strCorrectAnswer = String.format(strCorrectAnswer, m_sCurQuestionWord);
                        labelInputWordHint.setText(strCorrectAnswer);

                        labelInputWordHint.setVisibility(View.VISIBLE);
                    }

                    if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                        if (iResult == 1)
                            m_arrayCorrectStatus.add(1);
                        else
                            m_arrayCorrectStatus.add(0);
                    }
                }
                else {
                    // A choice question left unanswered is recorded as wrong, once.
                    if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
                        m_arrayCorrectStatus.add(0);


                    //  show answer
                    iResult = 2;
                    setCorrectOption(iResult);
                }
            }



            // Scored in this run: switch to phase 3 and come back in 2 seconds to move on.
            if (m_iPracticeStatus == 1) {
                //  keep the answer shown before moving on
                m_iPracticeStatus = 3;

                // Reuses the live handler, which is non-null because it is the one running this
                // runnable.
                answerTimeTimerHandler.postDelayed(answerTimeOut, 2000);
                return;
            }

            // The last question leads to the result; otherwise the index advances and the next
            // question is shown.
            if (m_iCurQuestionIndex >= (m_arrayRandomWordIndex.size() - 1)) {
                showResult();
            }
            else {
                m_iCurQuestionIndex++;
                setQuestion();
            }
        }
    };

    /**
     * Replays the word from the audio source already set by readVoice or clickPause.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {
            XYWordUtilities.playAudio();
        }
    };

    /**
     * Counts finished plays and queues a replay 10 ms later while the count is below the
     * read-times value. With 2 reads: the first completion gives 1 and replays, the second gives 2
     * and stops.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            m_iReadCount++;

            boolean bFinishReading = true;
            // The replay goes through mDelayedReadHandler so stopAudioFunction can cancel it.
            if (m_iReadCount < m_iReadWordTimes) {
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 10);
                bFinishReading = false;
            }
        }
    };

    /**
     * Prepares a new question set from the current lists and settings, then lets
     * donePrepareWordsForPractice update the buttons. It is posted 10 ms after each change that
     * needs a new set.
     */
    private Runnable sendPostCardInfoForProcessing = new Runnable() {
        @Override
        public void run() {
            int iResultCount;

            // Same count choice as loadLessonContent: every available item when the fixed label
            // shows, otherwise the small count, 30 or the large count.
            if (labelQuestionCount.getVisibility() != View.VISIBLE) {
                int iViewID = questionCountSegment.getCheckedRadioButtonId();

                if (iViewID == R.id.btn10) {
                    iResultCount = m_iMinimumQuestionCount;
                }
                else if (iViewID == R.id.btn30) {
                    iResultCount = 30;
                }
                else {
                    iResultCount = m_iMaximumQuestionCount;
                }
            }
            else {
                iResultCount = m_iAvailableQuestionCount;
            }

            // A count above the range size gives no questions.
            if (iResultCount <= m_iAvailableQuestionCount) {
                if (m_iTestType == 1) {
                    XYWordUtilities xyWordUtilities = new XYWordUtilities();

                    m_iTotalQuestion = xyWordUtilities.prepareWordsForPractice(saveActivity, m_iSelectedWordType, m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, iResultCount);
                }
                else {
                    IdiomUtilities idiomUtilities = new IdiomUtilities();

                    m_iTotalQuestion = idiomUtilities.prepareSentencesForPractice(saveActivity, m_iSelectedWordType, m_arrayMemorizedPractice, m_arrayUnMemorizedPractice, m_arrayRandomWordIndex, m_arrayMemorizeStatus, iResultCount);
                }
            }
            else {
                m_iTotalQuestion = 0;
            }

            // Updates the label and the Go, Details, Try again and Practice wrong buttons.
            donePrepareWordsForPractice();
        }
    };

    /**
     * After a sentence test, writes back each sentence whose answer differs from its status, then
     * rearranges the lists and prepares a new set. Items go in as "practiceNumber^subgroup" pairs
     * joined by ';', such as "12^105;40^105".
     */
    private Runnable sendPostCardInfoForUpdatingMemorizeStatusOfSentence = new Runnable() {
        @Override
        public void run() {
            String strKnowSentenceInfo = "";
            String strDontKnowSentenceInfo = "";

            // Covers only answered questions; unanswered ones keep their status.
            int iWorkingCount = m_arrayCorrectStatus.size();

            PracticeData practice;
            int iIndex;
            for (int i=0 ; i<iWorkingCount ; i++) {
                int iCorrectStatus = m_arrayCorrectStatus.get(i);

                // An answer that matches the status needs no update.
                if (iCorrectStatus == m_arrayMemorizeStatus.get(i))
                    continue;

                // A correct answer means the sentence was unmemorized, so it is read from that
                // list; a wrong one means it was memorized.
                if (iCorrectStatus == 1) {
                    if (strKnowSentenceInfo.length() > 0)
                        strKnowSentenceInfo += ";";

                    iIndex = m_arrayRandomWordIndex.get(i);
                    practice = m_arrayUnMemorizedPractice.get(iIndex);
                    // Pair format is practice number, '^', subgroup.
                    strKnowSentenceInfo += String.format("%d^%d", practice.iPracticeNumber, practice.iSubgroup);
                }
                else {
                    if (strDontKnowSentenceInfo.length() > 0)
                        strDontKnowSentenceInfo += ";";

                    iIndex = m_arrayRandomWordIndex.get(i);
                    practice = m_arrayMemorizedPractice.get(iIndex);
                    strDontKnowSentenceInfo += String.format("%d^%d", practice.iPracticeNumber, practice.iSubgroup);
                }
            }

            // Writes the newly known and newly unknown sentences under the lesson id, in two
            // calls.
            IdiomUserDataAccess idiomUserDataAccess = new IdiomUserDataAccess(saveActivity);
            idiomUserDataAccess.updateMemorizeStatusOfPractice(m_SubGroup_iID, strKnowSentenceInfo, 1);
            idiomUserDataAccess.updateMemorizeStatusOfPractice(m_SubGroup_iID, strDontKnowSentenceInfo, 0);

            // The lists are rearranged only after every lookup above, which uses the old indexes.
            rearrangeSentencesInMemorizeCategory();

            // Refreshes counts and prepares a new set from the rearranged lists.
            doneUpdatingSentenceMemorizeStatus();
        }
    };

    /**
     * Flashes the typed answer's mark. Each tick counts down and toggles visibility while ticks
     * remain, then leaves the mark visible. With 3 ticks at 200 ms: hidden at 200, shown at 400,
     * left shown at 600.
     */
    private Runnable handleTimerHintInput = new Runnable() {
        @Override
        public void run() {
            // Counts this tick before deciding whether to toggle again.
            countdownInput--;
            // Ends visible, whatever the last toggle left.
            if (countdownInput <= 0) {
                imgOptionInput.setVisibility(View.VISIBLE);
            }
            else {
                if (imgOptionInput.getVisibility() == View.VISIBLE)
                    imgOptionInput.setVisibility(View.GONE);
                else
                    imgOptionInput.setVisibility(View.VISIBLE);

                timerHintInputHandler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * Flashes option 1's mark the same way: toggles each interval while ticks remain and ends
     * visible. With 5 ticks at 300 ms it toggles four times and settles at 1500 ms.
     */
    private Runnable handleTimerHint1 = new Runnable() {
        @Override
        public void run() {
            countdown1--;
            if (countdown1 <= 0) {
                imgOption1.setVisibility(View.VISIBLE);
            }
            else {
                if (imgOption1.getVisibility() == View.VISIBLE)
                    imgOption1.setVisibility(View.GONE);
                else
                    imgOption1.setVisibility(View.VISIBLE);

                timerHint1Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * Flashes option 2's mark, using its own counter and handler.
     */
    private Runnable handleTimerHint2 = new Runnable() {
        @Override
        public void run() {
            countdown2--;
            if (countdown2 <= 0) {
                imgOption2.setVisibility(View.VISIBLE);
            }
            else {
                if (imgOption2.getVisibility() == View.VISIBLE)
                    imgOption2.setVisibility(View.GONE);
                else
                    imgOption2.setVisibility(View.VISIBLE);

                timerHint2Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * Flashes option 3's mark, using its own counter and handler.
     */
    private Runnable handleTimerHint3 = new Runnable() {
        @Override
        public void run() {
            countdown3--;
            if (countdown3 <= 0) {
                imgOption3.setVisibility(View.VISIBLE);
            }
            else {
                if (imgOption3.getVisibility() == View.VISIBLE)
                    imgOption3.setVisibility(View.GONE);
                else
                    imgOption3.setVisibility(View.VISIBLE);

                timerHint3Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * Flashes option 4's mark, using its own counter and handler.
     */
    private Runnable handleTimerHint4 = new Runnable() {
        @Override
        public void run() {
            countdown4--;
            if (countdown4 <= 0) {
                imgOption4.setVisibility(View.VISIBLE);
            }
            else {
                if (imgOption4.getVisibility() == View.VISIBLE)
                    imgOption4.setVisibility(View.GONE);
                else
                    imgOption4.setVisibility(View.VISIBLE);

                timerHint4Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };
}

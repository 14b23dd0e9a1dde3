/*
 * Runs a timed quiz over the user's word or practice records in one fragment that swaps between a
 * settings panel, a question panel and a result panel. Each settings change is stored in the
 * "AppPrefsFile" preferences and reposts sendPostCardInfoForPrepareQuestions, which draws the
 * random question numbers, loads their data and re-enables the Go button. StartPractice resets the
 * counters and posts delayedStart, which calls setQuestion. From then on answerTimeOut, the option
 * taps and the typing buttons move m_iPracticeStatus between question (1), answer shown (2) and
 * timed out (3), appending one entry per question to m_arrayCorrectStatus. showResult summarizes
 * those entries, writes practice status back for sentence tests and posts lookups that decide
 * which bulk-status buttons appear. Each delayed step runs on its own Handler field, which is
 * cancelled and nulled before reposting, and a null answerTimeTimerHandler is read as "timer
 * paused".
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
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
import java.util.Random;

/**
 * Acts as the click listener for the Go, Pause, End, result and option views, dispatched by view
 * id in onClick, and as the listener of the response-time slider, whose progress is the answer
 * time minus 4 seconds.
 */
public class CombinedTestFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * prepareRandomWordIndex reads at most this many candidate numbers, as one window that wraps
     * to the start of the table, and then draws the questions from that window.
     */
    int kMaxWordCountToChooseQuestion = 500;  // 从多少个单词中随机选取案例
    int kTestRangeSegmentFontSize = 14;
    int kSegmentControlWidth = 190;
    // interface view settings
    LinearLayout mainFrameLayout, layoutOptions, layoutTitle;
    /**
     * layoutAnswerMethod, layoutInputWord and layoutQuestionType are null-checked in several
     * places because findViewById returns null when the inflated layout has no such view.
     */
    RelativeLayout wordBackgroundImageLayout, layoutInputWord, layoutInputWordButtons, layoutAnswerMethod, layoutReadTimes, layoutQuestionType, bottomButtonBarLayout, selectQuestionCountLayout;
    /**
     * labelQuestionCount doubles as a mode flag: prepareRandomWordIndex uses every available
     * question when it is VISIBLE and the segment choice when it is not.
     */
    TextView labelTitle, labelKnowWordInfo, labelPercentage, labelReponseTime, labelQuestionCount, labelQuestionCountPrompt, labelCurWordCount, labelWord;

    /**
     * Holds the sentence-test picture; tapping it pauses the timer and opens the picture dialog
     * for m_sImageTempFile.
     */
    ImageView imageViewQuestion;
    /**
     * The four answer options; index 0 to 3 of the list filled by prepareAnswerOptions goes to
     * txtOption1 to txtOption4.
     */
    TextView txtOption1, txtOption2, txtOption3, txtOption4;
    /**
     * Result icons beside each option, hidden at the start of every question and flashed by the
     * handleTimerHint runnables; imgOptionInput plays the same role for typed answers.
     */
    ImageView imgOption1, imgOption2, imgOption3, imgOption4, imgOptionInput;
    /**
     * btnPause shows the Pause or Resume label, which clickPause sets to match whether
     * answerTimeTimerHandler is pending.
     */
    Button btnGo, btnPause, btnEnd;
    TextView labelResultTotalQuestion, labelResultKnowCount, labelResultDontKnowCount, labelResultPecentage;
    /**
     * btnDetail and btnPracticeWrong are enabled only after doneGetWordsMemorizeStatus has run for
     * the finished test.
     */
    Button btnPracticeWrong, btnDone, btnDetail, btnSetWrongWordToUnMemorized, btnSetCorrectWordToMemorized;
    /**
     * The three panels are switched together so that one is shown at a time: onCreateView and
     * clickFinish show settingView, delayedStart shows practiceView and showResult shows
     * resultView.
     */
    LinearLayout settingView, practiceView, resultView;
    /**
     * Progress 0 maps to 4 seconds; setResponseTimeToSeekbar and onProgressChanged apply the
     * offset in opposite directions.
     */
    SeekBar responseTimeSlider;
    /**
     * The checked button of each segment mirrors one setting field; the listeners write those
     * fields and the preferences, and DisplaySettingContent writes the fields back into the
     * segments.
     */
    SegmentedRadioGroup readTimesSegment, testTypeSegment, testAnswerTypeSegment, testRangeSegment, questionCountSegment;
    /**
     * These are the first and last buttons of questionCountSegment, relabelled by
     * setMinimumQuestionCount with the minimum and maximum question counts.
     */
    Button btn10, btn100;
    /**
     * Stays null when the layout has no layoutAnswerMethod, in which case setListeners attaches no
     * listener to it.
     */
    SegmentedRadioGroup testAnswerMethodSegment = null;  // 打字答题方式

    // Input Answer View
    EditText inputword;
    /**
     * Holds the first-letter-and-length hint set by setQuestion, and is overwritten with the
     * correct word after a wrong or abandoned typed answer.
     */
    TextView labelInputWordHint;
    Button btnAcceptInput, btnSeeHint, btnAbort, btnRead;

    // data & flag
    private int m_iMainLayoutWidth, m_iMainLayoutHeight;
    /**
     * False while onCreateView pushes stored values into the segments, so the listeners fired by
     * those check() calls return early without saving preferences or scheduling preparation.
     */
    boolean m_bInitialized;
    /**
     * The known and unknown totals come from status codes 2 and 3 of the data access calls; the
     * minimum, maximum and available counts are derived from them by setMinimumQuestionCount.
     */
    int m_iKnowWordCount, m_iDontKnowWordCount, m_iMinimumQuestionCount, m_iMaximumQuestionCount, m_iAvailableQuestionCount;
    /**
     * m_iAnswerTime is in seconds; m_iSelectedWordType is 1, 2 or 3 for all, known or unknown
     * entries; m_iQuestionCountType indexes questionCountSegment; m_iTestType 1 uses WordData and
     * UserDataAccess, 2 uses PracticeData and the Idiom data classes.
     */
    int m_iReadWordTimes, m_iQuestionType, m_iAnswerTime, m_iSelectedWordType, m_iQuestionCountType, m_iTestType;
    int m_iPracticeStatus;          // 0--initial, 1--question, 2--show answer, 3--show answer after time out

    /**
     * m_iCorrectOptionIndex is the 0-based option holding the right answer; m_iReadCount counts
     * finished plays of the current audio; the flash count and interval are fixed in onCreateView
     * from m_iAnswerFlashTime.
     */
    int m_iCorrectOptionIndex, m_iReadCount = 0, m_iAnswerFlashTimes, m_iTimeIntervalToFlashCorrectAnswer;
    int m_iAnswerMethod;  // 0--选择方式解答习题, 1--打字方式解答习题
    /**
     * Decided once in onCreateView by ifSmallScreenPhone and used by
     * setWordBackgroundImageLayoutSizeAndImage to pick the smaller picture and label sizes.
     */
    boolean m_bSmallScreenPhone;
    /**
     * Not read or written anywhere in this class.
     */
    boolean m_bMemorizedStatusChanged;

    /**
     * Each handler posts only its own runnable and is nulled when that runnable is cancelled;
     * answerTimeTimerHandler being null is what clickPause, the text watcher and the option taps
     * treat as the paused state.
     */
    private Handler answerTimeTimerHandler = null, sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
    private Handler sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
    /**
     * Non-null while a repeat play of the current audio is waiting; clickRead uses that to decide
     * between stopping and starting playback.
     */
    private Handler mDelayedReadHandler = null;
    /**
     * Each hint handler drives the flashing of one option icon; keeping them separate lets the
     * correct option flash while the tapped wrong option keeps its static icon.
     */
    private Handler delayedStartTimerHandler = null, timerHint1Handler = null, timerHint2Handler = null, timerHint3Handler = null, timerHint4Handler = null, timerHintInputHandler = null, sendPostCardInfoForPrepareQuestionsHandler = null;
    /**
     * Remaining flash steps for each option icon and for the typed-answer icon, each reset to
     * m_iAnswerFlashTimes when its flashing starts.
     */
    int countdown1, countdown2, countdown3, countdown4, countdownInput;
    /**
     * How long a typed answer stays on screen before the next question; StartPractice sets it to
     * 2000 or 4000 ms for typing and 1000 or 2500 ms otherwise.
     */
    long minimumTimeToKeepAnswer;

    /**
     * Dp heights used by setMainLayoutSize: the title bar in the title-visibility test, the top
     * offset in the height clamp and the leftover-space split.
     */
    final int kTitleBarHeight = 50;
    final int kTopOffset = 30;

    /**
     * Set in onAttach and used instead of getActivity for resources, data access and system
     * services throughout the class.
     */
    Activity saveActivity = null;
    /**
     * Only one of these two lists is filled, depending on m_iTestType; both are indexed by
     * m_iCurQuestionIndex in question order.
     */
    List<WordData> m_arrayWord = new ArrayList<WordData>();
    List<PracticeData> m_arrayPractice = new ArrayList<PracticeData>();
    /**
     * One entry per answered question, 1 for correct and 0 for wrong, appended only while its size
     * is at most m_iCurQuestionIndex so a question never gets two entries.
     */
    final List<Integer> m_arrayCorrectStatus = new ArrayList<Integer>();
    /**
     * The drawn question numbers in question order; index i here matches index i of
     * m_arrayCorrectStatus, and its size is the number of questions in the run.
     */
    final List<Integer> m_arrayRandomWordNumber = new ArrayList<Integer>();
    /**
     * Sentence tests only: the stored known (1) or unknown (0) status of each drawn practice, in
     * the same order, compared by updateMemorizedStatusOfPractice with the new results.
     */
    List<Integer> m_arrayMemorizeStatus = new ArrayList<Integer>();
    /**
     * Word numbers of wrongly answered questions; for sentence tests these are the answer words of
     * the wrong practices.
     */
    List<Integer> m_arrayWrongWord = new ArrayList<Integer>();
    List<Integer> m_arrayWrongPractice = new ArrayList<Integer>();    // 记录答错的题目编号, 目前只用于例句测试

    /**
     * Filled by the two collecting runnables: wrong words whose stored status is 1, and correct
     * words whose stored status is 0; their sizes decide whether the two bulk-update buttons
     * appear.
     */
    List<MemorizeWordData> m_arrayFilteredWord = new ArrayList<MemorizeWordData>();
    List<MemorizeWordData> m_arrayFilteredUnmemorizedWord = new ArrayList<MemorizeWordData>();
    /**
     * m_iCurQuestionIndex is 0-based; m_iAnswerCorrectCount counts correct answers of the current
     * run and is reset by StartPractice.
     */
    int m_iTotalQuestion, m_iCurQuestionIndex = 0, m_iAnswerCorrectCount = 0;
    /**
     * m_sCurQuestionWord is the answer a typed entry is compared with; m_sImageTempFile is the
     * local picture file passed to the picture dialog.
     */
    String m_sCurQuestionWord = "", m_sImageTempFile= "";

    /**
     * Stores the chosen read count (0, 1 or 2) as a string preference; StartPractice reads the
     * segment again before each run.
     */
    private RadioGroup.OnCheckedChangeListener changeReadTimesValue = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if(!m_bInitialized) return;
            if (checkedId == R.id.btnReadTimes0) {
                m_iReadWordTimes = 0;
            } else if (checkedId == R.id.btnReadTimes1) {
                m_iReadWordTimes = 1;
            } else if (checkedId == R.id.btnReadTimes2) {
                m_iReadWordTimes = 2;
            }
            if(m_bInitialized) {
                SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("TestReadWordTimes", String.valueOf(m_iReadWordTimes));
                editor.apply();             // This will asynchronously save the shared preferences without holding up the calling thread.
            }
        }
    };

    /**
     * The test type decides which tables are counted and loaded, so a change recounts, resizes the
     * word panel and schedules a new preparation; Go and the range segment stay disabled until
     * donePrepareWordsForPractice re-enables them.
     */
    private RadioGroup.OnCheckedChangeListener changeTestType = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if(!m_bInitialized) return;
            if (checkedId == R.id.btnIdiomTest)
                m_iTestType = 1;
            else
                m_iTestType = 2;
            // save new setting
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Stored with putInt, unlike most other test settings, which are stored as strings and
            // parsed back in onCreateView.
            editor.putInt("TestType", m_iTestType);
            editor.apply();               // This will asynchronously save the shared preferences without holding up the calling thread.
            setTestType(m_iTestType);
            setWordBackgroundImageLayoutSizeAndImage(m_iTestType, m_iAnswerMethod);
            updateQuestionCountInfo();
            setMinimumQuestionCount();
            btnGo.setEnabled(false);
            testRangeSegment.setEnabled(false);

            // Cancelling the pending run before posting a new one means only the latest settings
            // are prepared; several changes within 10 ms lead to a single preparation.
            if ( sendPostCardInfoForPrepareQuestionsHandler != null ) {
                sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
                sendPostCardInfoForPrepareQuestionsHandler = null;
            }
            sendPostCardInfoForPrepareQuestionsHandler = new Handler();
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        }
    };

    /**
     * Question type 0 shows the word and offers translations, 1 shows the translation; the stored
     * value is applied to the read-count segment and label font before the question list is
     * rebuilt.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionType = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if(!m_bInitialized) return;
            if (checkedId == R.id.btnAnswerTranslationType) {
                m_iQuestionType = 0;
            } else if (checkedId == R.id.btnAnswerWordType) {
                m_iQuestionType = 1;
            }
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("TestQuestionType", String.valueOf(m_iQuestionType));
            editor.apply();               // This will asynchronously save the shared preferences without holding up the calling thread.
            setQuestionType(m_iQuestionType);

            btnGo.setEnabled(false);
            testRangeSegment.setEnabled(false);
            if ( sendPostCardInfoForPrepareQuestionsHandler != null ) {
                sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
                sendPostCardInfoForPrepareQuestionsHandler = null;
            }
            sendPostCardInfoForPrepareQuestionsHandler = new Handler();
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        }
    };

    /**
     * Switching between all, known and unknown entries changes the candidate pool, so the
     * available count must be recomputed before the question list is rebuilt.
     */
    private RadioGroup.OnCheckedChangeListener changeTestRange = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if(!m_bInitialized) return;
            if (checkedId == R.id.btnAll) {
                m_iSelectedWordType = 1;
            } else if (checkedId == R.id.btnRecog) {
                m_iSelectedWordType = 2;
            } else if (checkedId == R.id.btnUnrecog) {
                m_iSelectedWordType = 3;
            }
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("TestWordType", String.valueOf(m_iSelectedWordType));
            editor.apply();               // This will asynchronously save the shared preferences without holding up the calling thread.
            btnGo.setEnabled(false);
            testRangeSegment.setEnabled(false);
            // Runs before the preparation is posted because prepareRandomWordIndex reads
            // m_iMinimumQuestionCount and the visibility of labelQuestionCount that this call
            // sets.
            setMinimumQuestionCount();

            if ( sendPostCardInfoForPrepareQuestionsHandler != null ) {
                sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
                sendPostCardInfoForPrepareQuestionsHandler = null;
            }
            sendPostCardInfoForPrepareQuestionsHandler = new Handler();
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        }
    };

    /**
     * Index 3 stands for btn100 and also for any unexpected id, matching the fallback in
     * DisplaySettingContent.
     */
    private RadioGroup.OnCheckedChangeListener questionCountSegmentChange = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if(!m_bInitialized) return;
            if (checkedId == R.id.btn10) {
                m_iQuestionCountType = 0;
            } else if (checkedId == R.id.btn30) {
                m_iQuestionCountType = 1;
            } else if (checkedId == R.id.btn50) {
                m_iQuestionCountType = 2;
            } else {
                m_iQuestionCountType = 3;
            }
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("QuestionCountType", String.valueOf(m_iQuestionCountType));
            editor.apply();               // This will asynchronously save the shared preferences without holding up the calling thread.
            // The chosen count decides how many numbers prepareRandomWordIndex draws, so a new
            // question list is built for it.
            if ( sendPostCardInfoForPrepareQuestionsHandler != null ) {
                sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
                sendPostCardInfoForPrepareQuestionsHandler = null;
            }
            sendPostCardInfoForPrepareQuestionsHandler = new Handler();
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        }
    };

    /**
     * Each answer method has its own stored time, "TestAnswerTimeTyping" with default 25 and
     * "TestAnswerTime" with default 6, so switching reloads that value into the slider and label.
     */
    private RadioGroup.OnCheckedChangeListener changeAnswerMethod = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if (!m_bInitialized) {
                return;
            }
            if (checkedId == R.id.btnTypingAnswer) {
                m_iAnswerMethod = 1;
            } else {
                m_iAnswerMethod = 0;
            }
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("TestAnswerMethod", m_iAnswerMethod);
            editor.apply();                             // This will asynchronously save the shared preferences without holding up the calling thread.
            setAnswerMethod(m_iAnswerMethod);
            // Typing needs room for the input hint, so the word panel and picture are resized for
            // the new method.
            setWordBackgroundImageLayoutSizeAndImage(m_iTestType, m_iAnswerMethod);

            if ( m_iAnswerMethod == 1 ) {
                m_iAnswerTime = settings.getInt("TestAnswerTimeTyping", 25);
            } else {
                m_iAnswerTime = settings.getInt("TestAnswerTime", 6);
            }
            setResponseTimeToSeekbar(m_iAnswerTime);
        }
    };

    /**
     * Registered on the input field only while a typing question is shown, after the keyboard
     * appears, and removed in hideSoftKeyboard.
     */
    private TextWatcher textChangedInputWord = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing while paused calls clickPause, which resumes the timer with a full
            // m_iAnswerTime.
            if ( answerTimeTimerHandler == null ) clickPause();
        }
    };


    /**
     * Accepts the typed answer during a question, records it once, shows the result icon and keeps
     * the answer on screen for minimumTimeToKeepAnswer before answerTimeOut moves on.
     */
    private View.OnClickListener clickAcceptInput = new View.OnClickListener() {
        public void onClick(View v) {
            // Pressing again while the answer is shown (status 2 or 3) does nothing, so one
            // question is never scored twice.
            if ( m_iPracticeStatus != 1 ) return;
            // Resuming first restores the Pause button label; the timer it posts is replaced
            // below.
            if ( answerTimeTimerHandler == null ) clickPause();
            int correctOptionIndex = 3;
            if (checkInputWord()) {
                correctOptionIndex = 1;
                m_iAnswerCorrectCount++;
                // For question index 2 with two entries, 1 is appended here and the size becomes
                // 3, so the check further down finds the entry and appends nothing.
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(1);  // mark the answer as CORRECT
                }
            }

            // 1 shows the correct icon and 3 the wrong icon on the input field, both flashed by
            // handleTimerHintInput.
            setCorrectOption(correctOptionIndex);
            if ( correctOptionIndex == 3) {
                labelInputWordHint.setText(String.format(getString(R.string.CorrectWordTemplateKey), m_sCurQuestionWord));
                labelInputWordHint.setVisibility(View.VISIBLE);
            }
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                if( correctOptionIndex == 1 ) m_arrayCorrectStatus.add(1);
                else                          m_arrayCorrectStatus.add(0);
            }
            // With status 2, the answerTimeOut run posted below advances to the next question or
            // the result instead of scoring again.
            m_iPracticeStatus = 2;        // showing the answer of the current question
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
        }
    };
    /**
     * Only reveals the hint label; nothing is recorded and the timer keeps running.
     */
    private View.OnClickListener clickSeeHint = new View.OnClickListener() {
        public void onClick(View v) {
            labelInputWordHint.setVisibility(View.VISIBLE);

        }
    };
    /**
     * Gives up on the typed question: it is recorded as wrong, the correct word is shown, and the
     * next question follows after minimumTimeToKeepAnswer.
     */
    private View.OnClickListener clickAbort = new View.OnClickListener() {
        public void onClick(View v) {
            if ( m_iPracticeStatus != 1 ) return;
            if ( answerTimeTimerHandler == null ) clickPause();
            int correctOptionIndex = 3;
            setCorrectOption(correctOptionIndex);
            if ( correctOptionIndex == 3) {
                labelInputWordHint.setText(String.format(getString(R.string.CorrectWordTemplateKey), m_sCurQuestionWord));
                labelInputWordHint.setVisibility(View.VISIBLE);
            }
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(0);
            }
            m_iPracticeStatus = 2;        // showing the answer of the current question
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
        }
    };
    /**
     * Toggles playback: a pending repeat or playing audio is stopped, otherwise the current word
     * is read once.
     */
    private View.OnClickListener clickRead = new View.OnClickListener() {
        public void onClick(View v) {
            boolean bStopInitialSoundPlay = mDelayedReadHandler != null || XYWordUtilities.IsPlayingAudio();
            if ( bStopInitialSoundPlay ) {
                stopAudioFunction();
            } else {
                // Setting the count to the target makes finishPlaying's increment reach or pass
                // it, so no repeat follows; with a target of 2, the count becomes 3 after the play
                // and 3 is not below 2.
                m_iReadCount = m_iReadWordTimes;
                readVoice();
            }
        }
    };

    // 先显示问题, 再隐藏setting view
    private Runnable delayedStart = new Runnable() {
        @Override
        public void run() {
            // The question is filled in before the panels switch, so the practice panel never
            // appears with the previous content.
            setQuestion();
            settingView.setVisibility(View.GONE);
            practiceView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
            // The keyboard is requested 200 ms after focusing the field, and the text watcher is
            // attached only then, so the earlier clearing of the field in setQuestion does not
            // reach it.
            if ( m_iAnswerMethod == 1 ) {
                inputword.requestFocus();
                inputword.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        InputMethodManager inputManager = (InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(inputword, 0);
                        inputword.addTextChangedListener(textChangedInputWord);     // 注册OnTextChangeListener监听器
                    }
                }, 200);
            }
        }
    };

    /**
     * Runs the preparation on the main thread after a 10 ms delay; donePrepareWordsForPractice
     * then enables Go when at least one question was drawn.
     */
    private Runnable sendPostCardInfoForPrepareQuestions = new Runnable() {
        @Override
        public void run() {
            prepareRandomWordIndex();
            donePrepareWordsForPractice();
        }
    };

    /**
     * Fires when the answer time runs out during a question, and again after an answer has been
     * shown, to advance to the next question or to showResult.
     */
    private Runnable answerTimeOut = new Runnable() {
        @Override
        public void run() {
            // Stop audio
            XYWordUtilities.stopAudio();
            // Status 1 here means no answer was given within m_iAnswerTime.
            if (m_iPracticeStatus == 1) { // during quiz, no one clicks the option buttons

                // A typed entry is still checked at timeout, so a correct word that was typed but
                // not accepted counts as correct.
                if ( m_iAnswerMethod == 1 ) {
                    int correctOptionIndex = 3;
                    if (checkInputWord()) {
                        correctOptionIndex = 1;
                        m_iAnswerCorrectCount++;
                        if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                            m_arrayCorrectStatus.add(1);      // mark the answer as CORRECT
                        }
                    }
                    setCorrectOption(correctOptionIndex);
                    if ( correctOptionIndex == 3) {
                        labelInputWordHint.setText(String.format(getString(R.string.CorrectWordTemplateKey), m_sCurQuestionWord));
                        labelInputWordHint.setVisibility(View.VISIBLE);     // 显示正确答案
                    }
                    if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                        if( correctOptionIndex == 1 ) m_arrayCorrectStatus.add(1);
                        else                          m_arrayCorrectStatus.add(0);
                    }
                } else {
                    // In the choice mode a timeout is recorded as wrong and the correct option
                    // flashes with the hint icon.
                    if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                        m_arrayCorrectStatus.add(0);    // mark the answer as INCORRECT
                    }
                    setCorrectOption(2);
                }
            }
            // The first run moves status 1 to 3 and reposts itself after 2000 ms so the answer
            // stays visible; the second run sees status 3 and advances.
            if ( m_iPracticeStatus == 1 ) {
                m_iPracticeStatus = 3;
                answerTimeTimerHandler.postDelayed(this, 2000);
            } else {
                // The last index ends the run: with 10 questions, index 9 is at least 10 - 1, so
                // showResult is called instead of loading an eleventh question.
                if (m_iCurQuestionIndex >= m_arrayRandomWordNumber.size()-1) {
                    showResult();
                } else {
                    m_iCurQuestionIndex++;
                    setQuestion();
                }
            }
        }
    };

    /**
     * Replays the already loaded audio file; posted by finishPlaying while repeats remain.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {
            XYWordUtilities.playAudio();
        }
    };

    /**
     * Counts finished plays and schedules a repeat 10 ms later while the count is below
     * m_iReadWordTimes: with 2 reads starting from 0, the first completion makes it 1 and repeats,
     * the second makes it 2 and stops.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {

            boolean bCompleteQuestionPlay = true;
            m_iReadCount ++;
            if ( m_iReadCount < m_iReadWordTimes ) {
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 10);
                bCompleteQuestionPlay = false;
            }
        }
    };

    /**
     * Posted by showResult for word tests: collects the correctly answered words whose stored
     * status is 0, which decides whether btnSetCorrectWordToMemorized is offered.
     */
    private Runnable sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus = new Runnable() {
        @Override
        public void run() {
            m_arrayFilteredUnmemorizedWord.clear();
            List<Integer> filteringWordNumbers = new ArrayList<Integer>();
            // Index i of m_arrayCorrectStatus matches index i of m_arrayRandomWordNumber, so every
            // nonzero entry yields a correctly answered word number; unanswered trailing questions
            // have no entry and are skipped.
            for(int index = 0; index<m_arrayCorrectStatus.size(); index ++) {
                if ( m_arrayCorrectStatus.get(index) != 0 ) {
                    filteringWordNumbers.add(m_arrayRandomWordNumber.get(index));
                }
            }

            if ( filteringWordNumbers.size() > 0 ) {
                UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                userDataAccess.filterWordsWithMemorizeStatus(filteringWordNumbers, 0, m_arrayFilteredUnmemorizedWord);
            }
            // Runs even with an empty selection, so the button is hidden when nothing was answered
            // correctly.
            doneGetWordsUnMemorizeStatus();
        }
    };

    /**
     * Posted by showResult for both test types: keeps the wrongly answered words whose stored
     * status is 1, which decides whether btnSetWrongWordToUnMemorized is offered, and then enables
     * the result buttons.
     */
    private Runnable sendPostCardInfoForCollectingWrongWordWithMemorizedStatus = new Runnable() {
        @Override
        public void run() {
            m_arrayFilteredWord.clear();
            if ( m_arrayWrongWord.size() > 0 ) {
                UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                userDataAccess.filterWordsWithMemorizeStatus(m_arrayWrongWord, 1, m_arrayFilteredWord);
            }
            doneGetWordsMemorizeStatus();
        }
    };


    /**
     * A public no-argument constructor is required so the framework can re-create the fragment.
     */
    public CombinedTestFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Inflates the tablet, small-phone or normal layout, sizes the backgrounds in dp, binds all
     * views and listeners, loads the stored settings into the segments and schedules the first
     * question preparation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        m_bSmallScreenPhone = false;
        // Small-phone detection only applies to phones and depends on whether an ad banner takes
        // vertical space.
        if( XYWordUtilities.isPad ) {
            rootView = inflater.inflate(R.layout.combined_course_test_tablet, container, false);
        } else {
            if( XYWordUtilities.m_bIsFullVersion ) {
                m_bSmallScreenPhone = ifSmallScreenPhone(true, false); // with TabBar and without AdMob
            } else {
                m_bSmallScreenPhone = ifSmallScreenPhone(true, true);   // with TabBar and AdMob
            }
            if( m_bSmallScreenPhone ) {
                rootView = inflater.inflate(R.layout.combined_course_test_small_screen, container, false);
            } else {
                rootView = inflater.inflate(R.layout.combined_course_test, container, false);
            }
        }
        // Sent only for phones without the full version; onStop sends the matching CONFIGURE_ADS
        // message.
        if( !XYWordUtilities.m_bIsFullVersion && !XYWordUtilities.isPad ) {
            ((DataPassListener)saveActivity).passData("CombinedTestFragment", "", "REMOVE_ADS", "", null);
        }

        OtekLib oteklib = new OtekLib(getActivity());
        // 处理标题显示
        layoutTitle = (LinearLayout)rootView.findViewById(R.id.titleLayout);
        // Resource dimensions come back in pixels and are divided by density to get dp,
        // truncating: 105 px at density 2.0 gives 52 dp.
        Point sizeInDp = OtekLib.getScreenSizeInDp(getActivity());
        final float density = saveActivity.getResources().getDisplayMetrics().density;
        int textHeightInDp = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin);
        int navBarHeightInDp = saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight);
        textHeightInDp = (int)(textHeightInDp/density);
        navBarHeightInDp = (int)(navBarHeightInDp/density);

        Point size = new Point();
        if ( XYWordUtilities.isPad ) {
            // In portrait the width is the screen width up to 540 dp; in landscape it is 540 dp.
            if ( sizeInDp.y > sizeInDp.x ) { //  竖屏
                if ( sizeInDp.x > 540 ) size.x = 540;
                else size.x = sizeInDp.x; // 竖屏，屏幕宽度超过540dp时, 取固定值
            } else size.x = 540;  // 横屏时, 宽度限制在一个固定值内

            // The height is a fixed cap, 560 dp for the full version, and is later fitted to the
            // screen by setMainLayoutSize.
            if ( XYWordUtilities.m_bIsFullVersion ) {
                size.y = 560;  // the height of the Main layout should below a max value
            } else {
                size.y = XYWordUtilities.kMaxTestMainLayoutHeightWithoutNavBarTabletWithAdmob;  // the height of the Main layout should below a max value
            }

            m_iMainLayoutWidth = size.x;
            m_iMainLayoutHeight = size.y;

            LinearLayout layoutBackground = (LinearLayout)rootView.findViewById(R.id.layoutBackground);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
            // Layout parameters take pixels, so the dp size is converted back with convDpToPx.
            layoutParams.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
            layoutParams.height = OtekLib.convDpToPx(saveActivity, m_iMainLayoutHeight);
            layoutBackground.setLayoutParams(layoutParams);
            Drawable bkImage = oteklib.getTailoredDrawable(saveActivity, R.drawable.test_bkview_background_ipad, size.x, size.y, 1.5f);
            layoutBackground.setBackground(bkImage);
        } else {
            size.x = sizeInDp.x; // 屏幕宽度
            // The usable height is the screen height minus the tab bar, the title area, the status
            // bar and the navigation bar; for example 800 - 50 - 40 - 24 - 56 gives 630 dp.
            size.y = sizeInDp.y - XYWordUtilities.m_iTabHeightInDp - textHeightInDp - XYWordUtilities.m_iStatusBarInDp - navBarHeightInDp; // 屏幕高度

            LinearLayout layoutBackground = (LinearLayout)rootView.findViewById(R.id.layoutBackground);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
            // Width is capped at 400 dp and height at kMaxLessonIndexBackgroundViewHeight; below
            // those caps the layout keeps its inflated size.
            if ( sizeInDp.x > 400 ) {
                layoutParams.width = OtekLib.convDpToPx(saveActivity, 400.0f);
                size.x = 400;
            }
            if ( size.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight ) {
                layoutParams.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
                size.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
            }
            layoutBackground.setLayoutParams(layoutParams);

            m_iMainLayoutWidth = size.x;
            if ( XYWordUtilities.m_bCustomizeMainBackgroundImage ) {
                Point imageSize = oteklib.getImageSize(saveActivity, R.drawable.lessonindex_bkground2);
                // The smaller of the two image-to-target ratios is used: a 1000 x 1200 image for a
                // 400 x 600 area gives width ratio 2.5 and height ratio 2.0, so 2.0 is passed.
                float heightRatio = (float)imageSize.y/size.y, widthRatio = (float)imageSize.x/size.x;
                float ratio = heightRatio > widthRatio ? widthRatio:heightRatio;
                Drawable bkImage = oteklib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2, size.x, size.y, ratio);
                layoutBackground.setBackground(bkImage);
            }
        }
        // The same view as layoutBackground; setMainLayoutSize later changes its size and margins
        // on tablets.
        mainFrameLayout = (LinearLayout)rootView.findViewById(R.id.layoutBackground);

        wordBackgroundImageLayout = (RelativeLayout)rootView.findViewById(R.id.wordBackgroundImageLayout);
        // When sentence tests show no picture, the word background is sized once here to the label
        // height plus 20 dp; otherwise setWordBackgroundImageLayoutSizeAndImage sizes it.
        if ( !XYWordUtilities.m_bShowPictureInSentenceTest ) {
            int textLayoutHeightInDp = saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeight);
            textLayoutHeightInDp = (int)(textLayoutHeightInDp/density);
            textLayoutHeightInDp += 20;
            Point orgImageSize = oteklib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
            float curRatio = (float)orgImageSize.y/textLayoutHeightInDp;
            Drawable practiceWordBkImage = oteklib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, size.x - 50, textLayoutHeightInDp, curRatio);
            wordBackgroundImageLayout.setBackground(practiceWordBkImage);
        }

        LinearLayout practiceResultBackgroundImageLayout = (LinearLayout)rootView.findViewById(R.id.practiceResultBackgroundImageLayout);
        // The result panel background is 60 dp narrower than the main layout and 250 dp tall.
        Drawable practiceResultBkImage = oteklib.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground, size.x - 60, 250, 2.0f);
        practiceResultBackgroundImageLayout.setBackground(practiceResultBkImage);

        settingView = (LinearLayout )rootView.findViewById(R.id.settingView);
        labelTitle = (TextView) rootView.findViewById(R.id.labelTitle);
        labelKnowWordInfo = (TextView) rootView.findViewById(R.id.labelKnowWordInfo);
        labelPercentage = (TextView) rootView.findViewById(R.id.labelPercentage);
        //
        readTimesSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.ReadTimesSegment);
        readTimesSegment.setOnCheckedChangeListener(changeReadTimesValue);
        labelReponseTime = (TextView) rootView.findViewById(R.id.labelReponseTime);
        responseTimeSlider = (SeekBar) rootView.findViewById(R.id.responseTimeSlider);
        responseTimeSlider.setOnSeekBarChangeListener(this);
        //
        testTypeSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.testTypeSegment);
        testTypeSegment.setOnCheckedChangeListener(changeTestType);
        testAnswerTypeSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.testAnswerTypeSegment);
        testAnswerTypeSegment.setOnCheckedChangeListener(changeQuestionType);
        testRangeSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(changeTestRange);
        questionCountSegment = (SegmentedRadioGroup) rootView.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(questionCountSegmentChange);

        labelQuestionCount = (TextView) rootView.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt = (TextView) rootView.findViewById(R.id.labelQuestionCountPrompt);

        btn10 = (Button) rootView.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);
        btn100 = (Button) rootView.findViewById(R.id.btn100);
        btn100.setOnClickListener(this);

        btnGo = (Button) rootView.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);
        practiceView = (LinearLayout) rootView.findViewById(R.id.practiceView);
        labelCurWordCount = (TextView) rootView.findViewById(R.id.labelCurWordCount);
        labelWord = (TextView) rootView.findViewById(R.id.labelWord);

        txtOption1 = (TextView) rootView.findViewById(R.id.txtOption1);
        txtOption1.setOnClickListener(this);
        txtOption2 = (TextView) rootView.findViewById(R.id.txtOption2);
        txtOption2.setOnClickListener(this);
        txtOption3 = (TextView) rootView.findViewById(R.id.txtOption3);
        txtOption3.setOnClickListener(this);
        txtOption4 = (TextView) rootView.findViewById(R.id.txtOption4);
        txtOption4.setOnClickListener(this);

        imgOption1 = (ImageView) rootView.findViewById(R.id.imgOption1);
        imgOption2 = (ImageView) rootView.findViewById(R.id.imgOption2);
        imgOption3 = (ImageView) rootView.findViewById(R.id.imgOption3);
        imgOption4 = (ImageView) rootView.findViewById(R.id.imgOption4);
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
        btnDone = (Button) rootView.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        btnSetWrongWordToUnMemorized = (Button) rootView.findViewById(R.id.btnSetWrongWordToUnMemorized);     // 批量将做错的题目记录为不认识
        btnSetWrongWordToUnMemorized.setOnClickListener(this);
        btnSetCorrectWordToMemorized = (Button) rootView.findViewById(R.id.btnSetCorrectWordToMemorized);     // 批量将做对的题目记录为认识
        btnSetCorrectWordToMemorized.setOnClickListener(this);

        layoutReadTimes = (RelativeLayout) rootView.findViewById(R.id.layoutReadTimes);
        layoutQuestionType = (RelativeLayout) rootView.findViewById(R.id.layoutQuestionType);

        // The optional views must be found before the input background below,
        // DisplaySettingContent and setListeners use them.
        findViews(rootView);
        if (layoutInputWord != null) {
            int layoutInputWordBkgDrawableID = R.drawable.practice_edit_text_bkground;
            // The input background is as wide as the main layout minus the left margin on both
            // sides, and as tall as the TestEditLayoutHeigt dimension, all in dp.
            int width = size.x - (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutLeftMargin)/density)*2;
            int height = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.TestEditLayoutHeigt)/density);
            Point point = oteklib.getImageSize(saveActivity, layoutInputWordBkgDrawableID);
            float ratio = (float)point.y/height;
            Drawable practiceWordBkImage = oteklib.getTailoredDrawable(saveActivity, layoutInputWordBkgDrawableID, width, height, ratio);
            layoutInputWord.setBackground(practiceWordBkImage);
        }
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        selectQuestionCountLayout = (RelativeLayout) rootView.findViewById(R.id.selectquestionCountLayout);

        labelTitle.setText(String.format(saveActivity.getString(R.string.TestCourseKey), XYWordUtilities.m_curCourseData.get_sTitle()));
        // Defaults used when a preference is missing or cannot be parsed; the listeners stay inert
        // until m_bInitialized becomes true at the end.
        m_bInitialized = false;
        m_iReadWordTimes = 1;
        m_iQuestionType = 0;
        m_iAnswerTime = 6;   // 6 seconds
        m_iSelectedWordType = 1;
        m_iQuestionCountType = 0;
        m_iTestType = 1;
        // retrieve test setting
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        // Most settings are stored as strings, so an empty string means "not stored" and a parse
        // failure falls back to the default.
        String valueInString = settings.getString("TestWordType", "");
        if (valueInString.length() > 0) {
            try {
                m_iSelectedWordType = Integer.parseInt(valueInString);
            } catch (NumberFormatException e) {
                m_iSelectedWordType = 1;
            }
        }
        valueInString = settings.getString("TestReadWordTimes", "");
        if (valueInString.length() > 0) {
            try {
                m_iReadWordTimes = Integer.parseInt(valueInString);
            } catch (NumberFormatException e) {
                m_iReadWordTimes = 1;
            }
        }
        // The answer-method choice is offered only when m_iAddValueVersion is positive; otherwise
        // the choice method is forced.
        if ( XYWordUtilities.m_iAddValueVersion > 0 ) {
            this.layoutAnswerMethod.setVisibility(View.VISIBLE);
            m_iAnswerMethod = settings.getInt("TestAnswerMethod", 0);
        } else {
            if( layoutAnswerMethod != null ) layoutAnswerMethod.setVisibility(View.GONE);
            m_iAnswerMethod = 0;       // 默认的解答方式是选择方式
        }
        // Each answer method has its own stored time, clamped to 4 to 30 seconds to match the
        // slider offset: a stored 2 becomes 4 and a stored 45 becomes 30.
        m_iAnswerTime = settings.getInt(m_iAnswerMethod == 1 ? "TestAnswerTimeTyping" : "TestAnswerTime", 6);   // 6 seconds
        if ( m_iAnswerTime < 4 ) m_iAnswerTime = 4;
        else if ( m_iAnswerTime > 30 ) m_iAnswerTime = 30;

        valueInString = settings.getString("QuestionCountType", "");
        if (valueInString.length() > 0) {
            try {
                m_iQuestionCountType = Integer.parseInt(valueInString);
            } catch (NumberFormatException e) {
                m_iQuestionCountType = 0;
            }
        }
        // 避免m_iQuestionCountType超出可选范围
        if (m_iQuestionCountType >= questionCountSegment.getChildCount()) {
            m_iQuestionCountType = 0;
        }
        valueInString = settings.getString("TestQuestionType", "");
        if (valueInString.length() > 0) {
            try {
                m_iQuestionType = Integer.parseInt(valueInString);
            } catch (NumberFormatException e) {
                m_iQuestionType = 0;
            }
        }
        m_iTestType = settings.getInt("TestType", 1);

        // Pushes the loaded values into the segments while m_bInitialized is still false, so the
        // resulting listener calls neither save nor reschedule.
        DisplaySettingContent();
        updateQuestionCountInfo();                              // 重新统计正确率和试题数
        // Go and the range segment stay disabled until the posted preparation finishes and
        // donePrepareWordsForPractice enables them.
        btnGo.setEnabled(false);                                // 禁用"开始答题"按钮
        testRangeSegment.setEnabled(false);                     // 禁用答题范围设置按键
        if ( sendPostCardInfoForPrepareQuestionsHandler != null ) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);

        // Attached after DisplaySettingContent, so the initial check on testAnswerMethodSegment
        // does not reach changeAnswerMethod.
        setListeners();
        m_bInitialized = true;

        // Fast mode flashes the correct answer 3 times at 200 ms, otherwise 5 times at 300 ms; see
        // handleTimerHint1 for the step count.
        if ( XYWordUtilities.m_iAnswerFlashTime == 1 ) {  // fast
            m_iTimeIntervalToFlashCorrectAnswer = 200;    // 200 milliseconds
            m_iAnswerFlashTimes = 3;
        } else {
            m_iTimeIntervalToFlashCorrectAnswer = 300;    // 300 milliseconds
            m_iAnswerFlashTimes = 5;
        }

        XYWordUtilities.saveCurTabIndex(saveActivity);
        if( XYWordUtilities.isPad ) {
            // Only tablets center the main layout vertically; onConfigurationChanged repeats this
            // after rotation.
            setMainLayoutSize();
        }
        return rootView;
    }

    /**
     * Looks up the views that some layouts lack; callers test layoutAnswerMethod, layoutInputWord,
     * btnAcceptInput and imgOptionInput for null before using the related views.
     */
    private void findViews(View v) {
        layoutOptions = (LinearLayout) v.findViewById(R.id.layoutOptions);
        bottomButtonBarLayout = (RelativeLayout) v.findViewById(R.id.bottomButtonBarLayout);
        imageViewQuestion = (ImageView) v.findViewById(R.id.imageViewQuestion);
        layoutAnswerMethod = (RelativeLayout) v.findViewById(R.id.layoutAnswerMethod);
        if (layoutAnswerMethod != null) {
            testAnswerMethodSegment = (SegmentedRadioGroup) v.findViewById(R.id.testAnswerMethodSegment);
        }

        // options layout
        layoutOptions = (LinearLayout) v.findViewById(R.id.layoutOptions);

        // input word layout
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
     * Wires the typing buttons, the read button, the answer-method segment and the question
     * picture; the typing buttons are wired only when the layout contains them.
     */
    private void setListeners() {
        // input text
        if (btnAcceptInput != null) {
            btnAcceptInput.setOnClickListener(clickAcceptInput);
            btnSeeHint.setOnClickListener(clickSeeHint);
            btnAbort.setOnClickListener(clickAbort);
        }
        btnRead.setOnClickListener(clickRead);
        if (testAnswerMethodSegment != null) {
            testAnswerMethodSegment.setOnCheckedChangeListener(changeAnswerMethod);
        }

        // Opening the picture pauses a running timer; the ResultReceiver passed to the dialog
        // resumes it when the dialog reports that it closed.
        imageViewQuestion.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                try{
                    if ( answerTimeTimerHandler != null ) {
                        clickPause();            // pause the answering time if timer still works during viewing the enlarging the picture
                    }
                    FragmentManager fm = ((FragmentActivity)saveActivity).getSupportFragmentManager();
                    ShowPictureDialogFragment dialogFragment = ShowPictureDialogFragment.newInstance();
                    Bundle arguments = new Bundle();
                    arguments.putString("Category", m_sImageTempFile);
                    arguments.putParcelable("Receiver", new ResultReceiver(new Handler()) { // 通过ResultReceiver接收关闭图片显示窗口的通知
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            // Resumes only if the timer is still paused, so a timer the user
                            // already resumed is not toggled back to paused.
                            if( answerTimeTimerHandler == null ) {
                                clickPause();
                            }
                            if ( m_iAnswerMethod == 1 ) {
                                inputword.requestFocus();
                                inputword.postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        InputMethodManager inputManager = (InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.showSoftInput(inputword, 0);
                                        inputword.addTextChangedListener(textChangedInputWord);    // 注册OnTextChangeListener监听器
                                    }
                                }, 200);
                            }
                        }
                    });
                    dialogFragment.setArguments(arguments);
                    dialogFragment.show(fm, "dialog");
                } catch(Exception ex2){

                }
            }
        });
    }

    /**
     * Leaving the screen cancels every pending handler and stops audio, so no timeout, flash or
     * delayed read runs on a stopped fragment.
     */
    @Override
    public void onStop()
    {
        if ( m_iAnswerMethod == 1 ) hideSoftKeyboard();// 隐藏键盘
        // Group statuses changed during the session are written back once here and the flag is
        // cleared.
        if(XYWordUtilities.m_bSubGroupMemorizeStatusChange ) {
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
        if (sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler != null) {
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus);
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
        }
        if (sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler != null) {
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus);
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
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

        stopAudioFunction();

        if( !XYWordUtilities.m_bIsFullVersion && !XYWordUtilities.isPad ) {
            ((DataPassListener)saveActivity).passData("CombinedTestFragment", "", "CONFIGURE_ADS", "", null);
        }

        super.onStop();
    }

    /**
     * Sizes the word label, the word background and the square question picture for the given test
     * type and answer method, taking every resource dimension in dp.
     */
    private void setWordBackgroundImageLayoutSizeAndImage(int testType, int answerMethod) {
        final float density = this.saveActivity.getResources().getDisplayMetrics().density;
        OtekLib oteklib = new OtekLib(saveActivity);
        Point sizeInDp = OtekLib.getScreenSizeInDp(saveActivity);

        int topMargin = this.saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordBackgroundImageLayoutTopMargin);
        topMargin = (int)(topMargin/density);
        int pictureSizeInDp = this.saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight);
        pictureSizeInDp = (int)(pictureSizeInDp/density);
        int pictureToInputHintGapInDp = 8, paddingInDp = 8;
        // On a landscape tablet with typing, the smaller picture and 1 dp gap and padding leave
        // room for the keyboard.
        if( XYWordUtilities.isPad ) {
            if ( answerMethod == 1 && sizeInDp.x > sizeInDp.y ) {    // 答题方式为打字，且平板电脑为横屏时
                pictureSizeInDp = this.saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight5Inch);
                pictureSizeInDp = (int)(pictureSizeInDp/density);
                pictureToInputHintGapInDp = 1;
                paddingInDp = 1;
            } else {
                pictureToInputHintGapInDp = 6;
            }
        } else {
            // Small phones and typing both use the smaller picture with 3 dp gap and 2 dp padding;
            // other phones use 8 dp gap and 10 dp padding.
            if ( m_bSmallScreenPhone || answerMethod == 1 ) {
                pictureSizeInDp = this.saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight5Inch);
                pictureSizeInDp = (int)(pictureSizeInDp/density);
                pictureToInputHintGapInDp = 3;
                paddingInDp = 2;
            } else {
                pictureToInputHintGapInDp = 8;
                paddingInDp = 10;
            }

            // Typing on a phone uses the top-margin dimension meant for the layout with an ad
            // banner.
            if ( answerMethod == 1 ) {  // 答题方式为打字时
                topMargin = this.saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordBackgroundImageLayoutTopMarginWithAdmob);
                topMargin = (int)(topMargin/density);
            }
        }

        int inputHintHeightInDp = saveActivity.getResources().getDimensionPixelSize(R.dimen.InputWordHintLabelHeight);
        inputHintHeightInDp = (int)(inputHintHeightInDp/density);
        // Only layouts that show pictures in sentence tests are resized here; otherwise the sizing
        // from onCreateView stays and only the top margin below changes.
        if( XYWordUtilities.m_bShowPictureInSentenceTest ) {
            int textHeight;
            if( testType == 1 )
            {
                if ( m_bSmallScreenPhone || answerMethod == 1 ) {
                    textHeight = this.saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimized);
                } else {
                    textHeight = this.saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeight);
                }
                textHeight = (int)(textHeight/density);
                int optionsTopMargin = saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMargin);
                optionsTopMargin = (int)(optionsTopMargin/density);

                // The word background is the label height plus 20 dp, plus the input hint height
                // when typing, e.g. 60 + 20 + 24 gives 104 dp.
                int layoutTopPadding = 20;
                int layoutHeightInDp = textHeight + layoutTopPadding;

                if ( answerMethod == 1 ) {
                    optionsTopMargin = saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMarginMinimized);
                    optionsTopMargin = (int)(optionsTopMargin/density);
                    layoutHeightInDp += inputHintHeightInDp;                               // 加上Input Hint的高度
                }

                LinearLayout.MarginLayoutParams ll_mlp = (LinearLayout.MarginLayoutParams) layoutOptions.getLayoutParams();    // 设置布局参数
                ll_mlp.topMargin = OtekLib.convDpToPx(saveActivity, optionsTopMargin);

                ViewGroup.LayoutParams layoutParams = labelWord.getLayoutParams();
                layoutParams.height = OtekLib.convDpToPx(saveActivity, textHeight);
                labelWord.setLayoutParams(layoutParams);

                layoutParams = wordBackgroundImageLayout.getLayoutParams();
                layoutParams.height = OtekLib.convDpToPx(saveActivity, layoutHeightInDp);

                Point orgImageSize = oteklib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
                // The background image is scaled by the smaller ratio over a width 50 dp less than
                // the main layout, so it covers the area in both directions.
                float heightRatio = (float)orgImageSize.y/layoutHeightInDp, widthRatio = (float)orgImageSize.x/(m_iMainLayoutWidth - 50);
                float ratio = heightRatio > widthRatio ? widthRatio:heightRatio;
                Drawable practiceWordBkImage = oteklib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, m_iMainLayoutWidth - 50, layoutHeightInDp, ratio);
                wordBackgroundImageLayout.setBackground(practiceWordBkImage);

                // Width and height are set to the same dp value so the picture stays square; for
                // word tests the picture is hidden by setTestType but still sized.
                ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams)imageViewQuestion.getLayoutParams();       // 设置图片参数,以保证图片为正方形
                imgParams.width = OtekLib.convDpToPx(saveActivity, pictureSizeInDp);
                imgParams.height = OtekLib.convDpToPx(saveActivity, pictureSizeInDp);
            } else
            {
                ViewGroup.LayoutParams layoutParams;
                int textLayoutHeight, layoutHeightInDp;

                // The taller label is kept only for the full version on a normal phone with the
                // choice method.
                if ( XYWordUtilities.m_bIsFullVersion && !m_bSmallScreenPhone && answerMethod != 1 ) {
                    textLayoutHeight = this.saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimized);
                } else {
                    textLayoutHeight = this.saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimizedWithAdmob);
                }
                textLayoutHeight = (int)(textLayoutHeight/density);
                if ( answerMethod == 1 ) {
                    // The panel stacks picture, gap, padding on both sides, label, optional hint
                    // and 1 dp: 100 + 8 + 2*10 + 40 + 1 gives 169 dp without the hint.
                    layoutHeightInDp = pictureSizeInDp + pictureToInputHintGapInDp + 2*paddingInDp + textLayoutHeight + inputHintHeightInDp + 1;
                } else {
                    layoutHeightInDp = pictureSizeInDp + pictureToInputHintGapInDp + 2*paddingInDp + textLayoutHeight + 1;
                }
                int optionsTopMargin = saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMarginMinimized);
                optionsTopMargin = (int)(optionsTopMargin/density);
                LinearLayout.MarginLayoutParams ll_mlp = (LinearLayout.MarginLayoutParams) layoutOptions.getLayoutParams();    // 设置布局参数
                ll_mlp.topMargin = OtekLib.convDpToPx(saveActivity, optionsTopMargin);

                // 实现动态调整
                layoutParams = labelWord.getLayoutParams();
                layoutParams.height = OtekLib.convDpToPx(saveActivity, textLayoutHeight);
                labelWord.setLayoutParams(layoutParams);

                layoutParams = wordBackgroundImageLayout.getLayoutParams();
                layoutParams.height = OtekLib.convDpToPx(saveActivity, layoutHeightInDp);

                Point orgImageSize = oteklib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
                float heightRatio = (float)orgImageSize.y/layoutHeightInDp, widthRatio = (float)orgImageSize.x/(m_iMainLayoutWidth - 50);
                float ratio = heightRatio > widthRatio ? widthRatio:heightRatio;
                Drawable practiceWordBkImage = oteklib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, m_iMainLayoutWidth - 50, layoutHeightInDp, ratio);
                wordBackgroundImageLayout.setBackground(practiceWordBkImage);

                ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams)imageViewQuestion.getLayoutParams();       // 设置图片参数,以保证图片为正方形
                imgParams.width = OtekLib.convDpToPx(saveActivity, pictureSizeInDp);
                imgParams.height = OtekLib.convDpToPx(saveActivity, pictureSizeInDp);
            }
        }

        // The top margin is applied in every case; only a landscape tablet with typing also gets a
        // 1 dp bottom margin.
        RelativeLayout.MarginLayoutParams ll_mlp = (RelativeLayout.MarginLayoutParams) wordBackgroundImageLayout.getLayoutParams();    // 设置布局参数
        ll_mlp.topMargin = OtekLib.convDpToPx(saveActivity, topMargin);
        if( XYWordUtilities.isPad && answerMethod == 1 && sizeInDp.x > sizeInDp.y ) {
            ll_mlp.bottomMargin = OtekLib.convDpToPx(saveActivity, 1);
        }
    }


    /**
     * Shows either the four options with the question-type row or the input field and its buttons,
     * and keeps the answer-method segment in step; without layoutAnswerMethod nothing changes.
     */
    private void setAnswerMethod(int answerMethod) {
        final float density = this.saveActivity.getResources().getDisplayMetrics().density;
        OtekLib oteklib = new OtekLib(this.saveActivity);
        if (layoutAnswerMethod != null) {
            if (answerMethod == 1) {
                testAnswerMethodSegment.check(R.id.btnTypingAnswer);
                if ( layoutQuestionType != null ) layoutQuestionType.setVisibility(View.GONE);
                if (layoutOptions != null) layoutOptions.setVisibility(View.GONE);          // 隐藏答题按钮
                layoutInputWord.setVisibility(View.VISIBLE);
                layoutInputWordButtons.setVisibility(View.VISIBLE);
            } else {
                testAnswerMethodSegment.check(R.id.btnChoiceQuestionAnswer);
                if ( layoutQuestionType != null ) layoutQuestionType.setVisibility(View.VISIBLE);
                if (layoutOptions != null) layoutOptions.setVisibility(View.VISIBLE);          // 显示答题按钮
                if (layoutInputWord != null) {
                    layoutInputWord.setVisibility(View.GONE);
                    layoutInputWordButtons.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * The slider starts at 4 seconds, so 6 seconds is progress 2; the label shows the seconds
     * through the TimeLimitEachQuestionKey template.
     */
    private void setResponseTimeToSeekbar(int timeInSeconds) {
        responseTimeSlider.setProgress(timeInSeconds - 4);
        String msg = String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey), timeInSeconds);
        labelReponseTime.setText(msg);
    }

    /**
     * Applies the loaded settings to the views, including the answer method, question type, test
     * type and panel sizes, then checks the matching segment buttons.
     */
    protected void DisplaySettingContent() {
        if (m_iReadWordTimes == 0) {
            readTimesSegment.check(R.id.btnReadTimes0);
        } else if (m_iReadWordTimes == 1) {
            readTimesSegment.check(R.id.btnReadTimes1);
        } else if (m_iReadWordTimes == 2) {
            readTimesSegment.check(R.id.btnReadTimes2);
        }
        setResponseTimeToSeekbar(m_iAnswerTime);
        setAnswerMethod(m_iAnswerMethod);
        setQuestionType(m_iQuestionType);   // 设置词汇解释的显示样式
        setTestType(m_iTestType);
        setWordBackgroundImageLayoutSizeAndImage(m_iTestType, m_iAnswerMethod);

        //
        if (m_iTestType == 1) {  // update test type segment
            testTypeSegment.check(R.id.btnIdiomTest);
        } else {
            testTypeSegment.check(R.id.btnSentenceTest);
        }
        //
        if (m_iQuestionType == 1) {
            testAnswerTypeSegment.check(R.id.btnAnswerWordType);
        } else {
            testAnswerTypeSegment.check(R.id.btnAnswerTranslationType);
        }

        // Read counts matter only when the word is shown (question type 0), so the segment is
        // disabled otherwise.
        if (m_iQuestionType == 0) {
            readTimesSegment.setEnabled(true);
        } else {
            readTimesSegment.setEnabled(false);
        }
        if (m_iSelectedWordType == 1) {
            testRangeSegment.check(R.id.btnAll);
        } else if (m_iSelectedWordType == 2) {
            testRangeSegment.check(R.id.btnRecog);
        } else if (m_iSelectedWordType == 3) {
            testRangeSegment.check(R.id.btnUnrecog);
        }

        // Any value other than 0, 1 or 2 selects the maximum-count button.
        if (m_iQuestionCountType == 0) {
            questionCountSegment.check(R.id.btn10);
        } else if (m_iQuestionCountType == 1) {
            questionCountSegment.check(R.id.btn30);
        } else if (m_iQuestionCountType == 2) {
            questionCountSegment.check(R.id.btn50);
        } else {
            questionCountSegment.check(R.id.btn100);
        }

    }

    /**
     * Recounts known (status 2) and unknown (status 3) entries for the current test type, fills
     * the summary and percentage labels and refreshes the question-count controls.
     */
    private void updateQuestionCountInfo()
    {
        int totalQuestion;

        if( m_iTestType == 1 ) {
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            m_iKnowWordCount = userDataAccess.getTotalWordNumber(2, -1 /* all general sub groups */);
            m_iDontKnowWordCount = userDataAccess.getTotalWordNumber(3, -1 /* all general sub groups */);
        } else {
            IdiomUserDataAccess userDataAccess = new IdiomUserDataAccess(saveActivity);
            m_iKnowWordCount = userDataAccess.getTotalPracticeNumber(2, -1 /* all general sub groups */);
            m_iDontKnowWordCount = userDataAccess.getTotalPracticeNumber(3, -1 /* all general sub groups */);
        }
        totalQuestion = m_iKnowWordCount+m_iDontKnowWordCount;
        // 80 known of 120 gives 8000 / 120 = 66.7%; with both counts zero the float division gives
        // NaN, which String.format prints as "NaN%".
        float correctPercentage = (float)(m_iKnowWordCount*100)/(m_iKnowWordCount+m_iDontKnowWordCount);
        String correctPercentageInString = String.format(Locale.getDefault(), "%.1f%%", correctPercentage);
        String msg;
        if (m_iTestType == 1) {
            // The "##" placeholders in the template become %d and receive the total, known and
            // unknown counts in that order, e.g. 120, 80, 40.
            msg = saveActivity.getString(R.string.WordMemorizeInfoKey).replace("##", "%d");
        } else {
            msg = saveActivity.getString(R.string.SentenceTestInfoKey).replace("##", "%d");
        }
        msg = String.format(msg, totalQuestion, m_iKnowWordCount, m_iDontKnowWordCount);
        labelKnowWordInfo.setText(msg);
        String msg2;
        if (m_iTestType == 1) {
            msg2 = String.format(saveActivity.getString(R.string.PercentageInfoKey), correctPercentageInString);
        } else {
            msg2 = String.format(saveActivity.getString(R.string.SentenceTestPercentageInfoKey), correctPercentageInString);
        }
        labelPercentage.setText(msg2);
        setMinimumQuestionCount();
    }

    /**
     * Sets the available count from the selected range, caps the minimum at 10 and the maximum at
     * 100, and chooses between the fixed count label and the count selector.
     */
    private void setMinimumQuestionCount() {
        // A range value outside 1 to 3 leaves the previous counts in place.
        switch (m_iSelectedWordType) {
            case 1:
                m_iMinimumQuestionCount = m_iKnowWordCount+m_iDontKnowWordCount;
                m_iAvailableQuestionCount = m_iKnowWordCount+m_iDontKnowWordCount;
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
        // the minimum question count is at most 10
        m_iMinimumQuestionCount = m_iMinimumQuestionCount > 10 ? 10:m_iMinimumQuestionCount;
        // Up to 30 available questions are all used and shown in the label; above 30 the selector
        // appears. 250 available shows buttons "10" and "100", 45 available shows "10" and "45".
        if( m_iAvailableQuestionCount <= 30 ) {
            String msg = String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iAvailableQuestionCount);
            labelQuestionCount.setText(msg);
            selectQuestionCountLayout.setVisibility(View.INVISIBLE);
            labelQuestionCount.setVisibility(View.VISIBLE);
        } else {                                                // 可选全部试题数目大于30时，需要用户指定测试题数
            selectQuestionCountLayout.setVisibility(View.VISIBLE);
            labelQuestionCount.setVisibility(View.INVISIBLE);


            if( m_iAvailableQuestionCount > 100 ) m_iMaximumQuestionCount = 100;
            else    m_iMaximumQuestionCount = m_iAvailableQuestionCount;
            btn10.setText(String.valueOf(m_iMinimumQuestionCount));
            btn100.setText(String.valueOf(m_iMaximumQuestionCount));
        }
    }

    /**
     * A phone counts as small when the height left after the title area, status bar and the
     * optional tab bar and banner is below 610 dp; e.g. 580 dp left is small, 650 dp is not.
     */
    private boolean ifSmallScreenPhone(boolean bWithTabBar, boolean bWithAdmob) {
        OtekLib oteklib = new OtekLib(getActivity());
        boolean bSmallScreenPhone = false;
        Point sizeInDp = OtekLib.getScreenSizeInDp(getActivity());

        final float density = this.saveActivity.getResources().getDisplayMetrics().density;
        int topMarginInDp = this.saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin);
        topMarginInDp = (int)(topMarginInDp/density);

        int totalHeight = sizeInDp.y - topMarginInDp - XYWordUtilities.m_iStatusBarInDp;
        if( bWithTabBar ) totalHeight -= XYWordUtilities.m_iTabHeightInDp;
        if( bWithAdmob ) {
            totalHeight -= GlobalConstants.kAdBannerHeight_50;
        }
        if( totalHeight < 610 ) {
            bSmallScreenPhone = true;
        }
        return bSmallScreenPhone;
    }

    /**
     * Type 1 shows the read-count and question-type rows, a centered word label and the read
     * button; sentence tests hide those rows, align text to the top left and show the picture when
     * pictures are enabled.
     */
    private void setTestType(int newType) {
        if( newType == 1 ) {
            layoutReadTimes.setVisibility(View.VISIBLE);
            layoutQuestionType.setVisibility(View.VISIBLE);

            labelWord.setTextAppearance(saveActivity, R.style.WordLabelText_WordTest);
            labelWord.setGravity(Gravity.CENTER);
            if( XYWordUtilities.m_bShowPictureInSentenceTest ) {
                imageViewQuestion.setVisibility(View.GONE);
            }
            btnRead.setVisibility(View.VISIBLE);
        } else      // test type as sentence test
        {
            layoutReadTimes.setVisibility(View.GONE);
            layoutQuestionType.setVisibility(View.GONE);

            labelWord.setTextAppearance(saveActivity, R.style.WordLabelText_SentenceTest);
            labelWord.setGravity(Gravity.LEFT | Gravity.TOP);
            if( XYWordUtilities.m_bShowPictureInSentenceTest ) {
                imageViewQuestion.setVisibility(View.VISIBLE);
            }
            // The read button is hidden in sentence tests unless m_bSupportReadInSentenceTest is
            // set; setting type 1 shows it again.
            if( !XYWordUtilities.m_bSupportReadInSentenceTest ) btnRead.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Type 0 keeps the read-count segment enabled and uses the word font size; type 1 disables
     * reading and uses the size meant for the translation.
     */
    private void setQuestionType(int newQuestionType) {
        if (newQuestionType == 0) {
            readTimesSegment.setEnabled(true);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSize));
        } else {
            readTimesSegment.setEnabled(false);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSizeForChinese));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // retain reference to activity, useful to pass data
        // to the activity
        saveActivity = activity;
    }

    // 打字测试中检查输入的单词
    private boolean checkInputWord()
    {
        // The comparison ignores case but not spaces, so "Apple" matches "apple" while "apple "
        // does not.
        String myAnswer = inputword.getText().toString().toLowerCase();
        String correctAnswer = m_sCurQuestionWord.toLowerCase();
        return correctAnswer.compareTo(myAnswer) == 0;
    }

    /**
     * Cancels a pending repeat before stopping playback, so a queued delayedRead cannot restart
     * the audio.
     */
    private void stopAudioFunction()
    {
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        XYWordUtilities.stopAudio();
    }

    /**
     * Loads and plays the audio of the current question: the word's own sound for word tests, or
     * the sound of the practice's answer word, the first result of readWordsByWordNumbers, for
     * sentence tests.
     */
    private void readVoice()
    {
        String voiceID = null;
        List<WordData> arrayWordData = null;

        int index = m_iCurQuestionIndex;
        if( m_iTestType == 1 ) {
            WordData wordData = m_arrayWord.get(index);
            voiceID = wordData.get_sWordSound();
            voiceID = XYWordUtilities.decodeVoiceID(voiceID, wordData.get_iEncodeType());   // 找出voiceID
        } else {
            PracticeData practice = m_arrayPractice.get(index);
            // convert practice data to word data
            arrayWordData = new ArrayList<WordData>();
            XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);
            String wordNumberArrayInString = String.valueOf(practice.iAnswerWordNumber);
            wordDataAccess.readWordsByWordNumbers(wordNumberArrayInString, arrayWordData);

            voiceID = arrayWordData.get(0).get_sWordSound();
            voiceID = XYWordUtilities.decodeVoiceID(voiceID, arrayWordData.get(0).get_iEncodeType());
        }
        // The completion listener is set before playing so finishPlaying counts this play toward
        // m_iReadWordTimes.
        readAndSetDictVoiceData(voiceID);
        XYWordUtilities.setAudioCompletionListener(finishPlaying);
        XYWordUtilities.playAudio();
    }

    /**
     * Shows question m_iCurQuestionIndex: clears every timer, flash and sound left from the
     * previous question, fills the label and options, sets the expected typed answer and starts
     * the answer timer.
     */
    private void setQuestion() {
        // cancel previous initial sound play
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
        stopAudioFunction();

        // Icons and highlighted backgrounds from the previous answer are reset before the new
        // options are filled.
        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);

        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);

        // A non-null imgOptionInput means the typing views exist, so the input field and its hint
        // are cleared.
        if ( imgOptionInput != null ) {
            inputword.setText("");
            labelInputWordHint.setVisibility(View.GONE);
            imgOptionInput.setVisibility(View.GONE);
        }
        OtekLib oteklib = new OtekLib(saveActivity);
        WordData wordData = null;
        PracticeData practice = null;
        if( m_iTestType == 1 ) {
            wordData = m_arrayWord.get(m_iCurQuestionIndex);

            String tmpStr = wordData.get_sTranslation();
            String tmpStr2 = XYWordUtilities.processTranslationForTestOption(saveActivity, tmpStr);
            String tmpStr3 = IdiomUtilities.processParenthesisInIdiom(wordData.get_sWord(), 10);
            // The translation is shown for question type 1 and for typing; otherwise the word is
            // shown and the options are translations.
            if( m_iQuestionType == 1 || m_iAnswerMethod == 1 ) {
                labelWord.setText(tmpStr2);
            } else {
                labelWord.setText(tmpStr3);
            }
            if ( m_iAnswerMethod == 1 ) {
                int nIndex = tmpStr3.indexOf(";");
                // The expected answer is the text before the first ';', without text in
                // parentheses, trimmed: "run (away); flee" becomes "run (away)" and then "run". A
                // ';' at position 0 leaves the whole text.
                m_sCurQuestionWord = nIndex > 0 ? tmpStr3.substring(0, nIndex).trim() : tmpStr3;
                m_sCurQuestionWord = oteklib.removeTextWithingMarks(m_sCurQuestionWord, "(", ")", false);
                m_sCurQuestionWord = m_sCurQuestionWord.trim();
                String curQuestionWord_LowerCase = m_sCurQuestionWord.toLowerCase();
                // The hint gives the lowercase first letter and the length, e.g. "r" and 3 for
                // "run".
                labelInputWordHint.setText(String.format(getString(R.string.PracticeHintTemplateKey), curQuestionWord_LowerCase.substring(0, 1), curQuestionWord_LowerCase.length()));
            }
        } else {
            practice = m_arrayPractice.get(m_iCurQuestionIndex);
            if( XYWordUtilities.m_bShowPictureInSentenceTest ) {
                XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);
                String imageFileID = wordDataAccess.getWordPictureID(practice.iAnswerWordNumber);
                // An empty picture id clears the image and the temp file name, so the picture
                // dialog gets an empty name.
                if( imageFileID.length() > 0 ) {
                    String imageTempFile = wordDataAccess.readImageToLocalTemporaryFile(imageFileID, 1, XYWordUtilities.kImageFileNameExtension);
                    m_sImageTempFile = imageTempFile;
                    try {
                        File fi = new File(imageTempFile);
                        FileInputStream fis = new FileInputStream(fi);
                        // An IOException while opening the file is ignored and leaves the previous
                        // picture in place.
                        imageViewQuestion.setImageDrawable(Drawable.createFromStream(fis, ""));
                    } catch (IOException e) {

                    }
                } else {
                    m_sImageTempFile = "";
                    imageViewQuestion.setImageDrawable(null);
                }
            }
            labelWord.setText(practice.sQuestion);
        }

        // Shows the 1-based position over the run size, e.g. "3/10" for index 2 of ten questions.
        String counterStr = m_iCurQuestionIndex + 1 + "/" + m_arrayRandomWordNumber.size();
        labelCurWordCount.setText(counterStr);
        txtOption1.setText("");
        txtOption2.setText("");
        txtOption3.setText("");
        txtOption4.setText("");

        XYWordUtilities xyWordUtilities = new XYWordUtilities();
        String availablePOSList;
        List<String> questionList = new ArrayList<String>();      // Questions for 4 options
        if ( m_iTestType == 1 ) {
            availablePOSList = XYWordUtilities.m_sAvailablePOSList;
            // prepareAnswerOptions fills questionList with the option texts and returns the index
            // of the correct one.
            m_iCorrectOptionIndex = xyWordUtilities.prepareAnswerOptions(saveActivity, wordData, availablePOSList, questionList, m_iQuestionType);
        } else {
            IdiomUtilities idiomActions = new IdiomUtilities();
            m_iCorrectOptionIndex = idiomActions.prepareAnswerOptions(saveActivity, practice, questionList);
            if( m_iAnswerMethod == 1 ) {
                // For sentence tests the typed answer is the text of the correct option.
                m_sCurQuestionWord = questionList.get(m_iCorrectOptionIndex);
                String curQuestionWord_LowerCase = m_sCurQuestionWord.toLowerCase();
                labelInputWordHint.setText(String.format(getString(R.string.PracticeHintTemplateKey), curQuestionWord_LowerCase.substring(0, 1), curQuestionWord_LowerCase.length()));
            }
        }

        // Only the first four entries are used; with fewer, the remaining options stay blank
        // because their text was cleared above.
        for (int i = 0; i < questionList.size(); i++) {
            String answerStr = questionList.get(i);
            switch (i) {
                case 0:
                    if( m_iTestType == 1 )
                    {
                        txtOption1.setText(answerStr);
                    } else {
                        // Sentence options are numbered "1. " to "4. " before display; word
                        // options are shown as given.
                        answerStr = String.format("1. %s", answerStr);
                        txtOption1.setText(answerStr);
                    }
                    break;
                case 1:
                    if( m_iTestType == 1 )
                    {
                        txtOption2.setText(answerStr);
                    } else {
                        answerStr = String.format("2. %s", answerStr);
                        txtOption2.setText(answerStr);
                    }
                    break;
                case 2:
                    if( m_iTestType == 1 )
                    {
                        txtOption3.setText(answerStr);
                    } else {
                        answerStr = String.format("3. %s", answerStr);
                        txtOption3.setText(answerStr);
                    }
                    break;
                case 3:
                    if( m_iTestType == 1 )
                    {
                        txtOption4.setText(answerStr);
                    } else {
                        answerStr = String.format("4. %s", answerStr);
                        txtOption4.setText(answerStr);
                    }
                    break;
            }
        }
        questionList.clear();
        //
        m_iPracticeStatus = 1;    // initial -> Question
        // Audio plays automatically only for word tests answered by choice with a positive read
        // count; m_iReadCount restarts at 0 so finishPlaying can count repeats.
        if( m_iTestType == 1 && m_iAnswerMethod != 1 && m_iReadWordTimes > 0 ) {   // 选择方式解答问题
            m_iReadCount = 0;
            this.readVoice();
        }

        if (m_iAnswerTime != 0) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            // m_iAnswerTime is in seconds: 6 posts the timeout after 6000 ms.
            answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime * 1000);
        }
    }

    /**
     * Fetches the voice data into "word_audio_file.mp3" and hands that file to the player; returns
     * 1 when setVoiceFile reports success, else 0.
     */
    private int readAndSetDictVoiceData(String voiceID) {
        String filename = "word_audio_file.mp3";

        XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);
        wordDataAccess.getVoiceData(voiceID, 1, filename);
        boolean ret = XYWordUtilities.setVoiceFile(saveActivity, filename, false);
        return ret ? 1 : 0;
    }

    /**
     * Builds the question list: recounts the pool, reads candidate numbers, draws questionCount of
     * them at random without repeats, then loads the matching word or practice data into
     * m_arrayWord or m_arrayPractice.
     */
    private void prepareRandomWordIndex() {
        if ( m_iTestType == 1 ) {
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            m_iKnowWordCount = userDataAccess.getTotalWordNumber(2, -1 /* all general sub groups */);
            m_iDontKnowWordCount = userDataAccess.getTotalWordNumber(3, -1 /* all general sub groups */);
        } else {
            IdiomUserDataAccess practiceDataAccess = new IdiomUserDataAccess(saveActivity);
            m_iKnowWordCount = practiceDataAccess.getTotalPracticeNumber(2, -1 /* all general sub groups */);
            m_iDontKnowWordCount = practiceDataAccess.getTotalPracticeNumber(3, -1 /* all general sub groups */);
        }

        int wordNumbers = 0;
        // The pool size follows the range: 1 takes known plus unknown, 2 only known, 3 only
        // unknown.
        switch (m_iSelectedWordType) {
            case 1:
                wordNumbers = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:
                wordNumbers = m_iKnowWordCount;
                break;
            case 3:
                wordNumbers = m_iDontKnowWordCount;
                break;
        }

        List<Integer> arrayWordList = new ArrayList<Integer>();
        if (wordNumbers > kMaxWordCountToChooseQuestion)        // 将题目表按题目总序号顺序排列，从中随机选择一个位置,则随机可选题目为kMaxWordCountToChooseQuestion条
        {
            Random random = new Random();
            // A random start in [0, wordNumbers) picks the window of candidates.
            int randomNum = random.nextInt(wordNumbers);        // 随机选择的位置
            if( m_iTestType == 1 ) {
                XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);
                UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                // With 800 candidates and start 100, offsets 100 to 599 are read; with start 600
                // only 200 remain, so those 200 are read and then 300 more from offset 0, giving
                // 500 in both cases.
                if (wordNumbers - randomNum >= kMaxWordCountToChooseQuestion) {
                    // The whole pool (range 1) is read through the general data class; the known
                    // and unknown ranges use the user data class.
                    if(m_iSelectedWordType == 1) {
                        wordDataAccess.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, randomNum, arrayWordList);
                    } else {
                        userDataAccess.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, randomNum, arrayWordList);
                    }
                } else {
                    if(m_iSelectedWordType == 1) {
                        wordDataAccess.readWordsAtOffset(m_iSelectedWordType, wordNumbers - randomNum, randomNum, arrayWordList);
                        wordDataAccess.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion - (wordNumbers - randomNum), 0, arrayWordList);
                    } else {
                        userDataAccess.readWordsAtOffset(m_iSelectedWordType, wordNumbers - randomNum, randomNum, arrayWordList);
                        userDataAccess.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion - (wordNumbers - randomNum), 0, arrayWordList);
                    }
                }
            } else {
                IdiomDataAccess practiceDataAccess = new IdiomDataAccess(saveActivity);
                IdiomUserDataAccess idiomUserDataAccess = new IdiomUserDataAccess(saveActivity);
                if (wordNumbers - randomNum >= kMaxWordCountToChooseQuestion) {
                    if(m_iSelectedWordType == 1) {
                        practiceDataAccess.readPracticesAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, randomNum, arrayWordList);
                    } else {
                        idiomUserDataAccess.readPracticesAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, randomNum, arrayWordList);
                    }
                } else {
                    if(m_iSelectedWordType == 1) {
                        practiceDataAccess.readPracticesAtOffset(m_iSelectedWordType, wordNumbers - randomNum, randomNum, arrayWordList);
                        practiceDataAccess.readPracticesAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion - (wordNumbers - randomNum), 0, arrayWordList);
                    } else {
                        idiomUserDataAccess.readPracticesAtOffset(m_iSelectedWordType, wordNumbers - randomNum, randomNum, arrayWordList);
                        idiomUserDataAccess.readPracticesAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion - (wordNumbers - randomNum), 0, arrayWordList);
                    }
                }
            }
        } else {
            if ( m_iTestType == 1 ) {
                XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);
                UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                if (m_iSelectedWordType == 1) {
                    wordDataAccess.readWordsAtOffset(m_iSelectedWordType, wordNumbers, 0, arrayWordList);
                } else {
                    userDataAccess.readWordsAtOffset(m_iSelectedWordType, wordNumbers, 0, arrayWordList);
                }
            } else {
                IdiomDataAccess practiceDataAccess = new IdiomDataAccess(saveActivity);
                IdiomUserDataAccess idiomUserDataAccess = new IdiomUserDataAccess(saveActivity);
                if (m_iSelectedWordType == 1) {
                    practiceDataAccess.readPracticesAtOffset(m_iSelectedWordType, wordNumbers, 0, arrayWordList);
                } else {
                    idiomUserDataAccess.readPracticesAtOffset(m_iSelectedWordType, wordNumbers, 0, arrayWordList);
                }
            }
        }
        int questionCount;
        // A hidden count label means the selector is shown (more than 30 available), so its
        // checked button sets the count; otherwise every available question is used.
        if (labelQuestionCount.getVisibility() != View.VISIBLE) {
            int idRadioButtonSelected = questionCountSegment.getCheckedRadioButtonId();
            if (idRadioButtonSelected == R.id.btn10) {            // 最少题数
                questionCount = m_iMinimumQuestionCount;
            } else if (idRadioButtonSelected == R.id.btn30) {     // 30题
                questionCount = 30;
            } else if (idRadioButtonSelected == R.id.btn50) {     // 50题
                questionCount = 50;
            } else {                                                                     // 最多题数
                questionCount = m_iMaximumQuestionCount;
            }
        } else {
            questionCount = m_iAvailableQuestionCount;          // 可选试题数目较少时，全部选为测试题
        }
        m_arrayRandomWordNumber.clear();
        m_arrayWord.clear();
        m_arrayPractice.clear();
        m_arrayMemorizeStatus.clear();
        // If questionCount exceeds the candidates read, nothing is drawn, the list stays empty and
        // donePrepareWordsForPractice leaves Go disabled.
        if (questionCount > 0 && questionCount <= arrayWordList.size()) {  // 若题目随机位置靠后,符合题目类型的题目数目可能不足
            Random random = new Random();
            for (int i = 0; i < questionCount; i++) {
                // Each drawn candidate is removed so none repeats: from [7, 12, 30], picking index
                // 1 then index 0 yields 12 then 7.
                int picked = random.nextInt(arrayWordList.size());
                m_arrayRandomWordNumber.add(arrayWordList.get(picked));
                arrayWordList.remove(picked);
            }

            // 记录所选例句题目当前的背记状态
            if (m_iTestType != 1 ) {
                // Sentence tests record the stored status now so showResult can tell which
                // practices changed.
                recordMemorizeStatusOfPractices();
            }
            // The numbers are joined with ';' in question order, e.g. "15;3;42", for the batch
            // read below.
            String wordNumberArrayInString = "";
            for (int i = 0; i < m_arrayRandomWordNumber.size(); i++) {
                if (i > 0) {
                    wordNumberArrayInString += ";";
                }
                wordNumberArrayInString += String.valueOf(m_arrayRandomWordNumber.get(i));
            }
            if ( m_iTestType == 1 ) {
                XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);
                wordDataAccess.readWordsByWordNumbers(wordNumberArrayInString, m_arrayWord);
            } else {
                IdiomDataAccess practiceDataAccess = new IdiomDataAccess(saveActivity);
                practiceDataAccess.readPracticesByPracticeNumbers(wordNumberArrayInString, m_arrayPractice);
            }
        }
        arrayWordList.clear();
    }

    // Appends the stored memorize status of each practice in m_arrayRandomWordNumber, in that order.
    private void recordMemorizeStatusOfPractices()
    {
        // Asks for the drawn practices with stored status 1, then marks each drawn number 1 if it
        // appears in that result and 0 otherwise; e.g. drawn [5, 9, 2] with 9 returned gives [0,
        // 1, 0].
        List<MemorizeWordData> tmpArrayWord = new ArrayList<MemorizeWordData>();
        IdiomUserDataAccess idiomUserDataAccess = new IdiomUserDataAccess(saveActivity);
        idiomUserDataAccess.filterPracticesWithMemorizeStatus(m_arrayRandomWordNumber, 1, tmpArrayWord);
        for(int i=0; i<m_arrayRandomWordNumber.size(); i++) {
            int practiceNumber = m_arrayRandomWordNumber.get(i);
            int idx = 0;
            for(; idx<tmpArrayWord.size(); idx++) {
               if( practiceNumber == tmpArrayWord.get(idx).get_iWordNumber() ) break;
            }
            if( idx < tmpArrayWord.size() ) m_arrayMemorizeStatus.add(1); // 1--Known, 0--Unknown
            else m_arrayMemorizeStatus.add(0);
        }
    }

    // saved the memorized status of the tested sentence examples
    private void updateMemorizedStatusOfPractice()
    {
        // Writes back only practices whose result differs from the recorded status, as
        // "number^subgroup" items joined by ';'; results [1, 0, 1] against stored [1, 1, 0] skip
        // the first, mark the second unknown and the third known.
        int newStatus, curKnownStatus;
        String knownPracticeNumbers = "", DontKnownPracticeNumbers = "";
        for(int i=0; i<m_arrayCorrectStatus.size(); i++)
        {
            newStatus = m_arrayCorrectStatus.get(i);    // 1--Known, 0--Unknown
            // Relies on index i meaning the same question in m_arrayCorrectStatus,
            // m_arrayMemorizeStatus and m_arrayPractice; only answered questions have a result
            // entry.
            curKnownStatus = m_arrayMemorizeStatus.get(i);
            if( newStatus == curKnownStatus ) continue;

            if( newStatus == 1 ) {
                if( knownPracticeNumbers.length() > 0 ) knownPracticeNumbers += ";";
                PracticeData practice = m_arrayPractice.get(i);
                knownPracticeNumbers += String.format("%d^%d", practice.iPracticeNumber, practice.iSubgroup);
            } else {
                if( DontKnownPracticeNumbers.length() > 0 ) DontKnownPracticeNumbers += ";";
                PracticeData practice = m_arrayPractice.get(i);
                DontKnownPracticeNumbers += String.format("%d^%d", practice.iPracticeNumber, practice.iSubgroup);
            }
        }
        IdiomUserDataAccess idiomUserDataAccess = new IdiomUserDataAccess(saveActivity);
        // Both calls are made even when a list is empty.
        idiomUserDataAccess.updateMemorizeStatusOfPractice(0, knownPracticeNumbers, 1);
        idiomUserDataAccess.updateMemorizeStatusOfPractice(0, DontKnownPracticeNumbers, 0);
    }

    private void hideSoftKeyboard()
    {
        // Hides the keyboard and detaches the text watcher, so later programmatic text changes do
        // not resume the timer.
        InputMethodManager inputManager = (InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputword.getWindowToken(), 0);
        if ( inputword != null)  // 注销OnTextChangeListener监听器
            inputword.removeTextChangedListener(textChangedInputWord);
    }

    /**
     * Ends the run: cancels timers, flashes and audio, gathers wrong answers, stores sentence
     * results, shows the totals and posts the lookups that decide which follow-up buttons appear.
     */
    private void showResult() {
        if ( m_iAnswerMethod == 1 ) hideSoftKeyboard();   // 隐藏键盘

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
        m_arrayWrongWord.clear();
        m_arrayWrongPractice.clear();
        // Any entry other than 1 is wrong; sentence tests add the practice's answer word to
        // m_arrayWrongWord and the practice number to m_arrayWrongPractice.
        for (int i = 0; i < m_arrayCorrectStatus.size(); i++) {
            if (m_arrayCorrectStatus.get(i) != 1) {
                int wordNumber;
                if ( m_iTestType == 1 ) {
                    wordNumber = m_arrayRandomWordNumber.get(i);
                } else {
                    PracticeData practice = m_arrayPractice.get(i);
                    wordNumber = practice.iAnswerWordNumber;
                    m_arrayWrongPractice.add(practice.iPracticeNumber);  // 记录做错的句子
                }
                m_arrayWrongWord.add(wordNumber);
            }
        }

        // Sentence results are written right away, and the counts are refreshed so the settings
        // summary includes them.
        if(m_iTestType == 2 ) {
            updateMemorizedStatusOfPractice();
            updateQuestionCountInfo();
        }
        //  改变学习单词的状态, 从不会到会
        if ( m_iTestType == 1 ) {
            if (sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler != null) {
                sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus);
                sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
            }
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = new Handler();
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.postDelayed(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus, 10);
        }

        if (sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler != null) {
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus);
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
        }
        sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = new Handler();
        sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.postDelayed(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus, 10);

        // The total counts questions up to the current one, even when End was pressed before
        // answering it: ending on question 4 of 10 with 2 correct shows 4, 50.0% and 2 not known.
        labelResultTotalQuestion.setText(String.valueOf(m_iCurQuestionIndex + 1));
        float correctPercentage = (float) (m_iAnswerCorrectCount * 100) / (m_iCurQuestionIndex + 1);
        labelResultPecentage.setText(String.format("%.1f%%", correctPercentage));
        labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));
        labelResultDontKnowCount.setText(String.valueOf((m_iCurQuestionIndex + 1) - m_iAnswerCorrectCount));
        // Detail stays disabled until doneGetWordsMemorizeStatus runs, and Go until the next
        // preparation finishes.
        btnDetail.setEnabled(false);
        btnGo.setEnabled(false);
        testRangeSegment.setEnabled(false);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        btnDetail.setVisibility(View.INVISIBLE);
        // Details are offered only when there are wrong answers, and for sentence tests only when
        // m_bLinkToWordDataInSentenceTest is set.
        if( m_arrayWrongWord.size() > 0 && (m_iTestType == 1 || XYWordUtilities.m_bLinkToWordDataInSentenceTest) ) {
            btnDetail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers the bulk "set to known" button only when at least one correctly answered word is
     * still stored as unknown.
     */
    private void doneGetWordsUnMemorizeStatus() {
        if (m_arrayFilteredUnmemorizedWord.size() > 0) {
            btnSetCorrectWordToMemorized.setVisibility(View.VISIBLE);
        } else {
            btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);     // 不显示
        }
    }

    /**
     * Offers the bulk "set to unknown" button when a wrong word is stored as known, enables
     * practice of wrong items when any exist for the current test type, and enables details.
     */
    private void doneGetWordsMemorizeStatus() {

        if (m_arrayFilteredWord.size() > 0) {
            btnSetWrongWordToUnMemorized.setVisibility(View.VISIBLE);
        } else {
            btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);     // 不显示
        }
        if (  m_iTestType == 1 )
        {
            if( m_arrayWrongWord.size() > 0 ) {
                btnPracticeWrong.setEnabled(true);
            } else {
                btnPracticeWrong.setEnabled(false);
            }
        } else {
            if( m_arrayWrongPractice.size() > 0 ) {
                btnPracticeWrong.setEnabled(true);
            } else {
                btnPracticeWrong.setEnabled(false);
            }
        }
        btnDetail.setEnabled(true);
    }

    /**
     * Called after each preparation: re-enables the range segment and enables Go only when the
     * list holds at least one question.
     */
    protected void donePrepareWordsForPractice() {
        testRangeSegment.setEnabled(true);      // 激活答题范围设置按键
        m_iTotalQuestion = m_arrayRandomWordNumber.size();
        if ( m_iTotalQuestion > 0) {
            btnGo.setEnabled(true);             // 激活"开始答题"按键, 题目总数>0
        } else {
            btnGo.setEnabled(false);
        }
    }

    /**
     * Fits the tablet layout to the screen: shows the title only if the layout, tab bar and title
     * bar fit, clamps the height, and splits the leftover space between top and bottom margins.
     */
    private void setMainLayoutSize()
    {
        Point sizeInDp = OtekLib.getScreenSizeInDp(getActivity());

        int height = m_iMainLayoutHeight + XYWordUtilities.m_iTabHeightInDp + kTitleBarHeight;
        if (height < sizeInDp.y) {
            layoutTitle.setVisibility(View.VISIBLE);
        } else {
            layoutTitle.setVisibility(View.GONE);
        }
        height = m_iMainLayoutHeight;
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)mainFrameLayout.getLayoutParams();
        layoutParams.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);

        int ADBarHeight = 0;
        if( !XYWordUtilities.m_bIsFullVersion ) {   // Add the AdMob height if necessary
            ADBarHeight = 100;
        }
        // Without the full version, 100 dp are reserved for the ad area when clamping.
        if (height + XYWordUtilities.m_iStatusBarInDp + XYWordUtilities.m_iTabHeightInDp + kTopOffset + ADBarHeight > sizeInDp.y) {
            height = sizeInDp.y - XYWordUtilities.m_iStatusBarInDp - XYWordUtilities.m_iTabHeightInDp - kTopOffset - ADBarHeight;
        }
        layoutParams.height = OtekLib.convDpToPx(saveActivity, height);

        int nTopRatio = 4;
        if ( sizeInDp.x > sizeInDp.y && XYWordUtilities.m_bSupportTypingAnswer ) {  // 横屏, 且有打字答题方式
            nTopRatio = 2;                        // 减少Margin top, 控制整个测试页面向上平移
        }
        int leftHeight = sizeInDp.y - (XYWordUtilities.m_iStatusBarInDp + XYWordUtilities.m_iTabHeightInDp + kTopOffset + height + ADBarHeight);
        // On a 1000 dp screen with a 560 dp layout, 24 dp status bar, 50 dp tab bar and no ads,
        // 336 dp remain: 134 dp go above and 201 dp below with ratio 4, or 67 dp and 268 dp with
        // ratio 2.
        layoutParams.topMargin = OtekLib.convDpToPx(saveActivity, leftHeight*nTopRatio/10);
        layoutParams.bottomMargin = OtekLib.convDpToPx(saveActivity, leftHeight*(10-nTopRatio)/10);
        mainFrameLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Phones size their layout once in onCreateView, so only tablets recompute after a
        // rotation.
        if( !XYWordUtilities.isPad ) return;
        setMainLayoutSize();
    }

    // 标记正确答案: 1--answered correctly, 2--hint, 3--answered wrongly
    void setCorrectOption(int answerResult)
    {
        // Typing routes to the input icon; otherwise the icon of the option at
        // m_iCorrectOptionIndex is flashed, and an index outside 0 to 3 shows nothing.
        if ( this.m_iAnswerMethod == 1 ) {
            setCorrectOptionInput(answerResult);
        } else {
            switch(m_iCorrectOptionIndex) {
                case 0:
                    setCorrectOption1(answerResult);
                    break;
                case 1:
                    setCorrectOption2(answerResult);
                    break;
                case 2:
                    setCorrectOption3(answerResult);
                    break;
                case 3:
                    this.setCorrectOption4(answerResult);
                    break;
            }
        }
    }

    /**
     * 1 shows the correct icon, 3 the wrong icon and any other value the hint icon, then starts
     * flashing it.
     */
    void setCorrectOptionInput(int answerResult) {
        if( answerResult == 1 )  // correct answer
        {
            imgOptionInput.setImageResource(R.drawable.correct_option);
        } else if( answerResult == 3 )
        {
            imgOptionInput.setImageResource(R.drawable.wrong_option);
        } else {
            imgOptionInput.setImageResource(R.drawable.hint_option);
        }
        imgOptionInput.setVisibility(View.VISIBLE);

        countdownInput = m_iAnswerFlashTimes;
        if (timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }
        timerHintInputHandler = new Handler();
        timerHintInputHandler.postDelayed(handleTimerHintInput, m_iTimeIntervalToFlashCorrectAnswer);
    }

    /**
     * 1 shows the correct icon; every other value, including 2 after a timeout, shows the hint
     * icon before flashing starts.
     */
    void setCorrectOption1(int answerResult) {
        if( answerResult == 1 ) {
            imgOption1.setImageResource(R.drawable.correct_option);
        } else {
            imgOption1.setImageResource(R.drawable.hint_option);
        }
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
     * Same as setCorrectOption1 for the second option, with its own countdown and handler.
     */
    void setCorrectOption2(int answerResult)
    {
        if( answerResult == 1 ) {
            imgOption2.setImageResource(R.drawable.correct_option);
        } else {
            imgOption2.setImageResource(R.drawable.hint_option);
        }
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
     * Same as setCorrectOption1 for the third option, with its own countdown and handler.
     */
    void setCorrectOption3(int answerResult)
    {
        if( answerResult == 1 ) {
            imgOption3.setImageResource(R.drawable.correct_option);
        } else {
            imgOption3.setImageResource(R.drawable.hint_option);
        }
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
     * Same as setCorrectOption1 for the fourth option, with its own countdown and handler.
     */
    void setCorrectOption4(int answerResult)
    {
        if( answerResult == 1 ) {
            imgOption4.setImageResource(R.drawable.correct_option);
        } else {
            imgOption4.setImageResource(R.drawable.hint_option);
        }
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
     * Each run lowers the countdown and toggles the icon until it reaches 0, then leaves it
     * visible.
     */
    private Runnable handleTimerHintInput = new Runnable() {
        @Override
        public void run() {
            countdownInput--;

            if (countdownInput <= 0) {
                imgOptionInput.setVisibility(View.VISIBLE);
            } else {
                if (imgOptionInput.getVisibility() == View.VISIBLE) {
                    imgOptionInput.setVisibility(View.GONE);
                } else {
                    imgOptionInput.setVisibility(View.VISIBLE);
                }
                timerHintInputHandler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * With 3 flashes at 200 ms the runs take the countdown to 2 (icon hidden), 1 (shown) and 0
     * (shown, stop), 600 ms in all; 5 flashes at 300 ms end visible after 1500 ms.
     */
    private Runnable handleTimerHint1 = new Runnable() {
        @Override
        public void run() {
            countdown1--;
            if (countdown1 <= 0) {
                imgOption1.setVisibility(View.VISIBLE);
            } else {
                if (imgOption1.getVisibility() == View.VISIBLE) {
                    imgOption1.setVisibility(View.GONE);
                } else {
                    imgOption1.setVisibility(View.VISIBLE);
                }
                timerHint1Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    private Runnable handleTimerHint2 = new Runnable() {
        @Override
        public void run() {
            countdown2--;
            if (countdown2 <= 0) {
                imgOption2.setVisibility(View.VISIBLE);
            } else {
                if (imgOption2.getVisibility() == View.VISIBLE) {
                    imgOption2.setVisibility(View.GONE);
                } else {
                    imgOption2.setVisibility(View.VISIBLE);
                }
                timerHint2Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    private Runnable handleTimerHint3 = new Runnable() {
        @Override
        public void run() {
            countdown3--;
            if (countdown3 <= 0) {
                imgOption3.setVisibility(View.VISIBLE);
            } else {
                if (imgOption3.getVisibility() == View.VISIBLE) {
                    imgOption3.setVisibility(View.GONE);
                } else {
                    imgOption3.setVisibility(View.VISIBLE);
                }
                timerHint3Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    private Runnable handleTimerHint4 = new Runnable() {
        @Override
        public void run() {
            countdown4--;
            if (countdown4 <= 0) {
                imgOption4.setVisibility(View.VISIBLE);
            } else {
                if (imgOption4.getVisibility() == View.VISIBLE) {
                    imgOption4.setVisibility(View.GONE);
                } else {
                    imgOption4.setVisibility(View.VISIBLE);
                }
                timerHint4Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * Maps view ids to actions; btn10 and btn100 also report here but match no branch, their
     * choice being handled by questionCountSegmentChange.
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

    protected void clickGo() {
        StartPractice();
    }

    /**
     * Ending from a paused state resets the button label, since showResult does not.
     */
    protected void clickStop()
    {
        btnPause.setText(saveActivity.getString(R.string.PauseKey));
        showResult();
    }

    /**
     * Toggles the answer timer: a pending timeout is cancelled (pause), otherwise a new one is
     * posted (resume), and the button text shows the next action.
     */
    protected void clickPause()
    {
        float timeRemainToAnswer = 0.0f;

        String msg = "";
        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
            msg = this.saveActivity.getString(R.string.ResumeKey);
        } else {
            // Resuming during a word question with reading enabled replays the first voice id of
            // the ';'-separated list, counted from zero.
            if ( m_iPracticeStatus == 1 && m_iTestType == 1 && m_iReadWordTimes > 0 ) {
                WordData orgWordData = this.m_arrayWord.get(m_iCurQuestionIndex);
                String voiceID = orgWordData.get_sWordSound();
                voiceID = XYWordUtilities.decodeVoiceID(voiceID, orgWordData.get_iEncodeType());   // 找出voiceID
                String []dictvoiceIDList = voiceID.split(";");
                voiceID = dictvoiceIDList[0];

                this.readAndSetDictVoiceData(voiceID);
                XYWordUtilities.setAudioCompletionListener(finishPlaying);
                this.m_iReadCount = 0;
                XYWordUtilities.playAudio();
            }

            // Resuming while an answer is shown waits 2500 ms; during a question the full
            // m_iAnswerTime restarts rather than the remaining time.
            if( m_iPracticeStatus == 2 || m_iPracticeStatus == 3 ) {  // 在做题结果显示状态的Pause时, 等待时间设定为2500ms
                timeRemainToAnswer = 2500;
            } else {
                timeRemainToAnswer = m_iAnswerTime * 1000.0f;
            }

            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, (long)timeRemainToAnswer);
            msg = this.saveActivity.getString(R.string.PauseKey);
        }
        btnPause.setText(msg);
    }

    /**
     * Handles a tap on option 1: scores it once, shows the result and posts the next step 2500 ms
     * later.
     */
    protected void labelTap1() {
        // Taps while an answer is shown are ignored, so a question cannot be answered twice.
        if ( m_iPracticeStatus == 2 || m_iPracticeStatus == 3 ) return;
        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        // 点触答题选项时,暂停计时器，显示正确答案后，再继续计时
        if ( answerTimeTimerHandler == null ) {
            clickPause();       // 暂停计时器
        }

        // 若需要显示正确答案保留2.5秒, 则答题计时清零
        if( m_iAnswerTime > 0 ) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);  // 显示正确答案 2.5秒后, 进入下一题或停止答题
        }

        m_iPracticeStatus = 2;     // showing the answer of the current question
        // A correct tap flashes the correct icon on this option; a wrong tap puts a fixed wrong
        // icon here and flashes the correct icon on the right option.
        if (m_iCorrectOptionIndex == 0) {
            m_iAnswerCorrectCount++;
            setCorrectOption1(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(1);            // mark the answer as CORRECT
            }
        } else {
            imgOption1.setImageResource(R.drawable.wrong_option);
            imgOption1.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(0);            // mark the answer as INCORRECT
            }
        }
    }

    /**
     * Same flow as labelTap1 for option 2, correct when m_iCorrectOptionIndex is 1.
     */
    protected void labelTap2()
    {
        if ( m_iPracticeStatus == 2 || m_iPracticeStatus == 3 ) return;
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        // 点触答题选项时,暂停计时器，显示正确答案后，再继续计时
        if ( answerTimeTimerHandler == null ) {
            clickPause();       // 暂停计时器
        }

        // 若需要显示正确答案保留2.5秒, 则答题计时清零
        if( m_iAnswerTime > 0 ) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);  // 显示正确答案 2.5秒后, 进入下一题或停止答题
        }

        m_iPracticeStatus = 2;     // showing the answer of the current question
        if (m_iCorrectOptionIndex == 1) {
            m_iAnswerCorrectCount++;
            setCorrectOption2(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(1);
            }
        } else {
            imgOption2.setImageResource(R.drawable.wrong_option);
            imgOption2.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(0);
            }
        }
    }
    /**
     * Same flow as labelTap1 for option 3, correct when m_iCorrectOptionIndex is 2.
     */
    protected void labelTap3()
    {
        if ( m_iPracticeStatus == 2 || m_iPracticeStatus == 3 ) return;
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        // 点触答题选项时,暂停计时器，显示正确答案后，再继续计时
        if ( answerTimeTimerHandler == null ) {
            clickPause();       // 暂停计时器
        }
        // 若需要显示正确答案保留2.5秒, 则答题计时清零
        if( m_iAnswerTime > 0 ) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);  // 显示正确答案 2.5秒后, 进入下一题或停止答题
        }

        m_iPracticeStatus = 2;     // showing the answer of the current question
        if (m_iCorrectOptionIndex == 2) {
            m_iAnswerCorrectCount++;
            setCorrectOption3(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(1);
            }
        } else {
            imgOption3.setImageResource(R.drawable.wrong_option);
            imgOption3.setVisibility(View.VISIBLE);
            setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(0);
            }
        }
    }
    /**
     * Same flow as labelTap1 for option 4, correct when m_iCorrectOptionIndex is 3.
     */
    protected void labelTap4()
    {
        if ( m_iPracticeStatus == 2 || m_iPracticeStatus == 3 ) return;
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground_selected);

        // 点触答题选项时,暂停计时器，显示正确答案后，再继续计时
        if ( answerTimeTimerHandler == null ) {
            clickPause();       // 暂停计时器
        }

        // 若需要显示正确答案保留2.5秒, 则答题计时清零
        if( m_iAnswerTime > 0 ) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);  // 显示正确答案 2.5秒后, 进入下一题或停止答题
        }

        m_iPracticeStatus = 2;     // showing the answer of the current question
        if (m_iCorrectOptionIndex == 3) {
            m_iAnswerCorrectCount++;
            setCorrectOption4(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(1);
            }
        } else {
            imgOption4.setImageResource(R.drawable.wrong_option);
            imgOption4.setVisibility(View.VISIBLE);
            setCorrectOption(1);
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                m_arrayCorrectStatus.add(0);
            }
        }
    }

    /**
     * Returns to the settings panel and schedules a fresh question list, since the finished run
     * consumed the previous one.
     */
    protected void clickFinish()
    {
        if ( sendPostCardInfoForPrepareQuestionsHandler != null ) {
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
     * Starts a new run from the wrong items of the last run, shuffled: word numbers for word
     * tests, practice numbers for sentence tests.
     */
    protected void clickPracticeWrong()
    {
        List<Integer> arrayWordNumber = new ArrayList<Integer>();
        if ( m_iTestType == 1 ) {
            for (int i = 0; i < m_arrayWrongWord.size(); i++) {
                arrayWordNumber.add(m_arrayWrongWord.get(i));
            }
        } else {
            for (int i = 0; i < m_arrayWrongPractice.size(); i++) {
                arrayWordNumber.add(m_arrayWrongPractice.get(i));
            }
        }
        m_arrayRandomWordNumber.clear();
        m_arrayWord.clear();
        m_arrayPractice.clear();
        m_arrayMemorizeStatus.clear();
        //
        int questionCount = arrayWordNumber.size();
        Random random = new Random();
        // Draws every item once in random order by removing each pick from the source list.
        for (int i = 0; i < questionCount; i++) {
            int picked = random.nextInt(arrayWordNumber.size());
            int wordNumber = arrayWordNumber.get(picked);
            m_arrayRandomWordNumber.add(wordNumber);
            arrayWordNumber.remove(picked);
        }
        String wordNumberArrayInString = "";
        for (int i = 0; i < m_arrayRandomWordNumber.size(); i++) {
            if (wordNumberArrayInString.length() > 0) {
                wordNumberArrayInString += ";";
            }
            wordNumberArrayInString += String.format("%d", m_arrayRandomWordNumber.get(i));
        }
        if ( m_iTestType == 1 ) {
            XYWordDataAccess wordDataAccess = new XYWordDataAccess(saveActivity);
            wordDataAccess.readWordsByWordNumbers(wordNumberArrayInString, m_arrayWord);
            // The run starts only if data was found for the numbers; otherwise the result panel
            // stays.
            if (m_arrayWord.size() > 0) {
                resultView.setVisibility(View.GONE);
                StartPractice();
            }
        } else {
            // 记录所选例句题目当前的背记状态
            recordMemorizeStatusOfPractices();
            IdiomDataAccess practiceDataAccess = new IdiomDataAccess(saveActivity);
            practiceDataAccess.readPracticesByPracticeNumbers(wordNumberArrayInString, m_arrayPractice);
            if (m_arrayPractice.size() > 0) {
                resultView.setVisibility(View.GONE);
                StartPractice();
            }
        }
    }

    /**
     * Opens the detail dialog with the wrong word numbers joined by ';' and data type 1.
     */
    protected void clickDetail()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        DontKnowDetailFragment dontKnownDetailDialog = DontKnowDetailFragment.newInstance();
        String wordNumberListInString = "";
        for (int i = 0; i < m_arrayWrongWord.size(); i++) {
            if (wordNumberListInString.length() > 0) {
                wordNumberListInString += ";";
            }
            wordNumberListInString += String.format("%d", m_arrayWrongWord.get(i));
        }
        Bundle arguments = new Bundle();
        arguments.putString("WordNumbers", wordNumberListInString);
        arguments.putInt("DataType", 1);

        dontKnownDetailDialog.setArguments(arguments);
        dontKnownDetailDialog.show(transaction, "dialog");
    }

    /**
     * Marks every collected correctly answered word as known, recomputes the status of each
     * affected group, refreshes the counts and schedules a new question list.
     */
    private void clickSetCorrectWordToMemorized()
    {
        int newSubgroupStatus = 1;
        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        int subgroup;
        List<Integer> affectedSubgroups = new ArrayList<Integer>();
        for(int i=0; i<m_arrayFilteredUnmemorizedWord.size(); i++) {
            MemorizeWordData memorizeWordData = m_arrayFilteredUnmemorizedWord.get(i);
            subgroup = memorizeWordData.get_iSubGroup();
            int wordNumber = memorizeWordData.get_iWordNumber();
            userDataAccess.updateKnowStatusOfMemorizeWord(subgroup, String.format("%d", wordNumber), newSubgroupStatus);
            // Groups are kept once each: words in groups 3, 5 and 3 give the list [3, 5].
            int k = 0;
            for(; k<affectedSubgroups.size(); k++) {
                if( subgroup == affectedSubgroups.get(k) ) break;
            }
            if( k >= affectedSubgroups.size() ) affectedSubgroups.add(subgroup);   // 记录subgroup, 以改变对应subgroup的背记状态
        }
        // The number of updated words, shown in the toast below.
        int newGroupStatus = m_arrayFilteredUnmemorizedWord.size();
        SubGroupData curSubgroupData = new SubGroupData();
        for(int i=0; i<affectedSubgroups.size(); i++) {
            subgroup = affectedSubgroups.get(i);
            // Each group's known and unknown counts are read back and written again as the group
            // status.
            userDataAccess.getSubGroupMemorizeStatus(subgroup, curSubgroupData);
            userDataAccess.setSubGroupMemorizeStatus(subgroup, curSubgroupData.get_iKnowCount(), curSubgroupData.get_iDontKnowCount());
        }
        XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
        updateQuestionCountInfo();
        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);     // 不显示
        if ( sendPostCardInfoForPrepareQuestionsHandler != null ) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        String msg = String.format(saveActivity.getString(R.string.NWordSetToMemorizedKey), newGroupStatus);
        Toast.makeText(saveActivity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Same flow as clickSetCorrectWordToMemorized, marking the collected wrong words as unknown.
     */
    private void clickSetWrongWordToUnMemorized()
    {
        int newSubgroupStatus = 0;
        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        int subgroup;
        List<Integer> affectedSubgroups = new ArrayList<Integer>();
        for(int i=0; i<m_arrayFilteredWord.size(); i++)
        {
            MemorizeWordData memorizeWordData = m_arrayFilteredWord.get(i);
            subgroup = memorizeWordData.get_iSubGroup();
            int wordNumber = memorizeWordData.get_iWordNumber();
            userDataAccess.updateKnowStatusOfMemorizeWord(subgroup, String.format("%d", wordNumber), newSubgroupStatus);
            int k = 0;
            for(; k<affectedSubgroups.size(); k++) {
                if( subgroup == affectedSubgroups.get(k) ) break;
            }
            if( k >= affectedSubgroups.size() ) affectedSubgroups.add(subgroup);   // 记录subgroup, 以改变对应subgroup的背记状态
        }
        int newGroupStatus = m_arrayFilteredWord.size();
        SubGroupData curSubgroupData = new SubGroupData();
        for(int i=0; i<affectedSubgroups.size(); i++) {
            subgroup = affectedSubgroups.get(i);
            userDataAccess.getSubGroupMemorizeStatus(subgroup, curSubgroupData);
            userDataAccess.setSubGroupMemorizeStatus(subgroup, curSubgroupData.get_iKnowCount(), curSubgroupData.get_iDontKnowCount());
        }
        XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
        updateQuestionCountInfo();
        btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);     // 不显示
        if ( sendPostCardInfoForPrepareQuestionsHandler != null ) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        String msg = String.format(saveActivity.getString(R.string.NWordSetToUnMemorizedKey), newGroupStatus);
        Toast.makeText(saveActivity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Prepares a run from the list already built: chooses how long answers stay visible, fixes the
     * read count, clears results and counters and posts delayedStart.
     */
    private void StartPractice()
    {
        if ( m_iAnswerMethod == 1 ) {
            if ( XYWordUtilities.m_iAnswerFlashTime == 1 ) {    // 答案在屏显上的闪烁过程
                this.minimumTimeToKeepAnswer = 2000;
            } else {
                this.minimumTimeToKeepAnswer = 4000;
            }
        } else {
            if (XYWordUtilities.m_iAnswerFlashTime == 1) {          // fast
                this.minimumTimeToKeepAnswer = 1000;                // 1000 milliseconds
            } else {
                this.minimumTimeToKeepAnswer = 2500;                // 2500 milliseconds
            }
        }

        // 选词语方式时按设置选择朗读次数, 否则选择方式答题时不朗读
        if( m_iQuestionType == 0 )      // 选词语方式
        {
            int idRadioButtonSelected = readTimesSegment.getCheckedRadioButtonId();
            if (idRadioButtonSelected == R.id.btnReadTimes0) {
                m_iReadWordTimes = 0;   // 0 times
            } else if (idRadioButtonSelected == R.id.btnReadTimes1) {
                m_iReadWordTimes = 1;
            } else {
                m_iReadWordTimes = 2;
            }
        } else {
            if ( m_iAnswerMethod == 0 ) {
                m_iReadWordTimes = 0;   // 0 times, 不朗读词语
            }
        }
        // Results start empty so each question appends exactly one entry at its own index.
        m_arrayCorrectStatus.clear();

        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
        btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
        // The answer time is clamped to 4 to 30 seconds, so the Pause button is shown for timed
        // runs.
        if ( m_iAnswerTime > 0 ) {
            btnPause.setVisibility(View.VISIBLE);
        } else {
            btnPause.setVisibility(View.INVISIBLE);
        }

        m_iCurQuestionIndex = 0;
        m_iAnswerCorrectCount = 0;
        if (delayedStartTimerHandler != null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }
        delayedStartTimerHandler = new Handler();
        // Posting with a 1 ms delay lets the current click finish before the first question is
        // shown.
        delayedStartTimerHandler.postDelayed(delayedStart, 1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 8 gives 12 seconds; the value is stored under the key of the current answer
        // method, so each method keeps its own time.
        m_iAnswerTime = 4 + progress;
        String msg = String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
        labelReponseTime.setText(msg);

        String preferenceKey;
        if( m_iAnswerMethod == 1  ) {
            preferenceKey = "TestAnswerTimeTyping";
        } else {
            preferenceKey = "TestAnswerTime";
        }
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(preferenceKey, m_iAnswerTime);
        editor.apply();                             // This will asynchronously save the shared preferences without holding up the calling thread.
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}

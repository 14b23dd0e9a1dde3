/*
 * Holds the app's shared static state and helpers for a word-learning course. It loads the group
 * tree, POS word counts and memorize counts through XYWordDataAccess and UserDataAccess into
 * static lists that the selection helpers index. It drives one shared MediaRecorder and one shared
 * MediaPlayer for voice files under FILE_PATH. It picks practice words and multiple-choice
 * options, and builds word-detail HTML by filling % placeholders in resource templates, appending
 * playable sound IDs to a caller-supplied list. Settings move between SharedPreferences
 * "AppPrefsFile" and static fields; loadCourse must run before the group-index helpers,
 * setVoiceFile before the play controls, and mTabHost must be assigned before the tab methods.
 */
package com.selvilia.xyword2000library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.data.CourseData;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.ParameterSettingData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.SubGroupMemorizeStatusData;
import com.selvilia.xyword2000library.data.WordCountWithPOSData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;
import com.selvilia.xyword2000library.data.WordNumbersData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class XYWordUtilities {

    /**
     * Builds the page head from the header template, filling margins, size, background and a CSS
     * name whose suffix follows the lesson type. Types 1 and 2 keep their own digit and any other
     * value gets "0", so sCss "lesson" with type 5 becomes "lesson0" and with type 2 becomes
     * "lesson2". Context is needed only to read the template text.
     */
    public static String CreateHtmlHead(Context context, int width, int height, int iLessonType, int left_margin, int top_margin, String background, String sCss)
    {
        String sCssFile = "";

        if(iLessonType == 1)
        {
            sCssFile = sCss + "1";
        }
        else if(iLessonType == 2)
        {
            sCssFile = sCss + "2";
        }
        else
            sCssFile = sCss + "0";

        // Each replace substitutes every occurrence of its placeholder, and a placeholder missing
        // from the template turns that replace into a no-op; the integers are formatted with %d.
        String sHtmlHead = OtekLib.getTextFromFileInResource("templates/header-template.htm", context).replace("%leftmargin", String.format("%d", left_margin))
                .replace("%topmargin", String.format("%d", top_margin))
                .replace("%width", String.format("%d", width))
                .replace("%height",String.format("%d", height))
                .replace("%background", background)
                .replace("%css", sCssFile);

        return sHtmlHead;
    }
     public static boolean  isPad;
    public static boolean   IsLANDSCAPE;
    /**
     * Course group tree filled by readDatabase; each main group carries its subgroup list, and all
     * section/row indexes in this class (current selection, flattened table rows, disabled
     * category) are positions in this list and in those subgroup lists.
     */
    public static List< MainGroupData > m_arrayMainGroup = new ArrayList< MainGroupData >();
    /**
     * Word count per POS, read for m_sAvailablePOSList; prepareAnswerOptions uses position k of
     * its source POS list as the index into this list, so both must follow the same order.
     */
    public static List< WordCountWithPOSData > m_arrayWordCountWithPOS = new ArrayList< WordCountWithPOSData >();
    /**
     * Section and row of the current selection; getCurSelectedSubGroup reads the subgroup at
     * exactly these two positions.
     */
    public static int   m_iCurSelectedSection = 0;
    public static int m_iCurSelectedRow = 0;
    public static int m_iPhonetType = 0;
    public static int m_iTabHeightInDp = 0;
    public static int m_iStatusBarInDp = 25;

    // variables used for building lesson html
    public static List <HashMap<String, String>> arrayWord = new ArrayList<HashMap<String, String>>();
    static List <HashMap<String, String>> arrayBookmarkWord = new ArrayList<HashMap<String, String>>();
    static List <HashMap<String, String>> arrayDictionaryWord = new ArrayList<HashMap<String, String>>();

    /**
     * Current bookmark; setCurBookmarkName refreshes it, and its table is the one setBookmark
     * writes to and loadWordArrayForLessonContentFromBookmark reads from.
     */
    public static BookmarkData  m_CurBookmark = new BookmarkData();
    public static CourseData    m_curCourseData = new CourseData();

    /**
     * Semicolon-separated POS codes handed to readWordCountWithPOSData when the course is read;
     * the order of codes here sets the order of m_arrayWordCountWithPOS.
     */
    public static String    m_sAvailablePOSList = "1;3;99";
    /**
     * Prefix joined straight onto a voice code for recording, playback and deletion, with no
     * separator inserted, so it has to end with one for the code to land inside that directory.
     */
    public static String    FILE_PATH="";

    /**
     * Extension used both when pictures are extracted and when the picture path is built in
     * generateWordDetailHtml.
     */
    public static String kImageFileNameExtension = "jpg";
    /**
     * Picture size limits: the _iPad pair applies when iSourceType is 2, the other pair for every
     * other source type.
     */
    static float    kWordPictureWidth_iPad = 220;
    static float    kMaxWordPictureHeight_iPad = 283;
    static float    kWordPictureWidth = 160;
    static float    kMaxWordPictureHeight = 204;
    /**
     * Value for every %indicator_width placeholder: iSourceType 1 gets the narrow value, any other
     * source type the _iPad value.
     */
    static final String kIndicatorColumnWidth="12";
    static final String kIndicatorColumnWidth_iPad="22";


    /**
     * Its %height placeholder is not filled anywhere in this class.
     */
    public static String sMainTableHeader = "<table width='100%' height='%height' style=\"background: url('worddetail_bkground.png') no-repeat bottom\" align='center' class='main_style'><tr><td valign='top'>";

    public static String    m_sFullVersionPackageName = "";
    /**
     * Package whose launch intent CallTranswhizDict asks the PackageManager for.
     */
    public static String    m_sTranswhizPackageName = "com.selvilia.transwhizengtch";

    public static String    sPreSearchWord = "";
    public static String    sPreSearchPrefix = "";

    public static String    m_sUserDBPath = "";
    public static String    m_sUserDataFileExt = "w1t";
    public static String    m_sFileProviderAuthorities = "";

    public static String    banner_ad_unit_id = "";
    public static String    sInterstitial_ad_unit_id = "";

    static  int     m_iCurSectionIndex = 0;
    public static int     m_iDispLanguage = 2;
    static  int     m_iCurLessonIndex = 0;
    static  int     m_iTransLanguage = 0;
    /**
     * Only this display-language field is read in this class: value 3 selects the "readexplain_cn"
     * link class in the word header.
     */
    public static int     iDisplayLanguage = 2;
    static boolean  bReadyToRead = false;
    public static boolean  m_bShowNumberOnMainGroup = false;
    public static boolean  m_bShowNumberOnSubgroup = true;

    public static boolean  bShowWordDetailWithDerivative = true;
    /**
     * Chooses "<br/>" instead of ", " between items in the synonym and antonym rows.
     */
    public static boolean  bSeperateLinesForSynonymAntonym = false;

    public static boolean  m_bSelectedSubgroupChanged = false;

    public static boolean  m_bSubGroupMemorizeStatusChange = false;
    public static boolean    m_bAutoPlayNext = false;
    public static boolean    m_bAutoRecyclePlay = false;
    public static boolean    m_bBackgroundPlay = false;
    public static boolean    m_bWordDetailHasGrammar = false;
    /**
     * Passed to readGroupList as its subgroup-detail flag.
     */
    public static boolean    m_bSubgroupHasDetail=false;
    public static boolean    m_bWordDetailHasRootDescription = false;
    public static boolean    m_bReadWordTranslation = false;
    public static boolean    m_bPhonetIncludeSyllable = false;
    public static boolean    m_bWordDetailHasEnglishTranslation = false;
    public static boolean    m_bCustomizeMainBackgroundImage = true;
    public static boolean     m_bCustomizeWordDetailMainBackgroundImage = true;
    public static boolean     m_bWordDetailWebContentWithRighIndicatorWidth = false;
    public static boolean     m_bCustomizeLessonTitleBackgroundImage = false;
    public static boolean   m_bWordDetailWebViewUseAlternativeBackground = false;
    public static boolean    m_bIndexTableHeaderCanBeClosed = false;
    public static boolean    m_bSingleSectionLessonIndexTable = false;
    public static boolean     m_bIsFullVersion = false;
    public static boolean     m_bSupportClearTempFile = false;
    public static boolean     m_bShowCombinedWordDataSwitch = false;
    public static boolean     m_bShowCombinedWordData = false;
    public static boolean     m_bSupportInAppPurchase = false;
    public static boolean     m_bAdViewAppear = false;
    public static boolean     m_bSupportPhraseTable = false;
    public static boolean     m_bSupportVerbFormTable = false;
    /**
     * When false, both readSetting overloads ignore the stored PlaySoundSpeed and keep index 1,
     * whose factor is 1.0.
     */
    public static boolean     m_bSupportSetAudioRate = true;
    public static boolean     m_bNaviBarIsAboveLayoutBackground = false;
    public static boolean      bInvokedByOtherApp = false;
    public static boolean      m_bSupportSentenceTest = false;
    public static boolean      m_bShowPictureInSentenceTest = false;
    public static boolean      m_bSupportReadInSentenceTest = false;
    public static boolean      m_bLinkToWordDataInSentenceTest = false;
    public static boolean      m_bSupportTranslationSound = false;
    public static boolean      m_bSupportCombinedWordSound = false;
    public static boolean      m_bMaxTestMainLayoutHeightTabletIncludeNaviBar = true;
    public static boolean      m_bSupportMyNode = true;
    public static boolean      m_bSupportChangeLessonIndexStyle = false;
    public static boolean      m_bSupportChangeWordOrder = false;
    /**
     * Word order flag passed to readWordsBySubGroup; the instance readSetting reloads it from
     * "UseBookWordOrder", default true.
     */
    public static boolean      m_bUseBookWordOrder = true;
    public static boolean      m_bSupportTypingAnswer = true;

    public static int     m_iAdViewHeight = 0;
    public static int   m_iFontSize = 0;
    public static int   m_iAnswerFlashTime = 0;
    /**
     * Index into getReadSpeedFactor, not a factor; 1 is normal speed, and setVoiceFile schedules a
     * rate change only when this differs from 1.
     */
    public static int   m_iReadSpeed = 1;
    public static int   m_iCurTabIndex = 0;
    public static int   iMaxReminderCount = 3;
    public static int   m_iRowNumberForIndexTableRow = 1;
    /**
     * Subgroup ID from which getStartDisabledCategoryIndexForFree starts counting categories as
     * disabled; with -1 the first subgroup whose ID is at least -1 is chosen.
     */
    public static int     m_iStartDisabledSubgroupID = -1;
    public static int    m_iCourseLevel = 0;
    public static int    m_iPreSearchWordNumber = -1;
    public static int    m_iAddValueReleaseVersion = 0;
    public static int    m_iAddValueVersion = 0;
    public static int    m_iLessonIndexStyle = 0;
    public static float  m_BookmarkRowBkgroundImageScale_Tablet = 2.0f;
    public static float  m_adjustVolumeFactor = 1.0f;
    public static int    m_iWordSentReadingTimes = 1;
    public static int    m_iUnitReadingTimes = 1;
    public static int    m_iSingleWordSentReadingTimes = 1;
    /**
     * Loaded from "ReadAllTimeDelay" by both readSetting overloads, default 500.
     */
    public static long   m_readAllTimeDelay = 500;

    /**
     * Delay handed to postDelayed when a prepared file needs its rate changed; setVoiceFile resets
     * it to 0 for each file and sets it to at least 1 when a change is wanted.
     */
    private static long      m_timeDelayToSetRate = 0;
    /**
     * Reads m_iReadSpeed when it runs rather than when it is posted, so a speed change made in
     * between is the one applied; getReadSpeedFactor is an instance method, hence the short-lived
     * instance.
     */
    private static Runnable delayedSetRate = new Runnable() {
        public void run() {
            setRate(new XYWordUtilities().getReadSpeedFactor(m_iReadSpeed));
        }
    };
    /**
     * Single shared recorder and player: every audio helper below acts on these two, so recording
     * again or loading another file replaces whatever was there before.
     */
    static MediaRecorder recorder = null;
    static MediaPlayer player = null;
    /**
     * Set true before prepare in RecordMyVoice and back to false on failure or in StopRecord, so
     * callers can check it right after starting.
     */
    public static boolean isRecording=false;// judge whether we are recoding now

    public static final int   kMaxWordCountForMemorizePractice = 30;
    public static final int kMinimunWordCountForTest = 10;
    public static final int kMaximunWordCountForTest = 50;
    public static final int kMaxUserPrefixWordCount = 200;
    public static final int kMaxTestWaitTimeInSecond = 30;
    public static final int kMinimumResponseTime = 4;
    public static final int kMaxTestMainLayoutWidthTablet = 540;

    public static final int kMaxTestMainLayoutHeightTablet = 620;
    public static final int kMaxTestMainLayoutHeightWithoutNavBarTablet = 560;

    public static int   kMaxTestMainLayoutHeightTabletWithAdmob = 560;
    public static int    kMaxTestMainLayoutHeightWithoutNavBarTabletWithAdmob = 535;
    public static final int kWordBackgroundImageLayoutLeftMargin = 15;
    public static final int kPracticeResultBackgroundImageLayoutLeftMargin = 15;

    public static final int kMaxLessonIndexBackgroundViewWidth = 400;
    public static int kMaxLessonIndexBackgroundViewHeight = 640;

    public static PlayMusicService playMusicService = null;

    /**
     * Installed by setVoiceFile only when the speed must change; it posts delayedSetRate
     * m_timeDelayToSetRate ms later on a Handler bound to the Looper of the thread that delivers
     * onPrepared, and a Handler built this way needs that thread to have a Looper.
     */
    private static MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
                new Handler().postDelayed(delayedSetRate, m_timeDelayToSetRate);
        }
    };

    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    /**
     * Installed whenever no speed change is wanted, so that a preparedListener registered for an
     * earlier file on the same shared player cannot fire and change the rate of this one.
     */
    private static MediaPlayer.OnPreparedListener nullPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

        }
    };
    /**
     * Stops and releases the recorder if one exists and drops the reference, so RecordMyVoice
     * builds a fresh one next time; isRecording is cleared even when no recorder existed.
     */
    public static void StopRecord(){

        if(recorder!=null){

            recorder.stop();
            recorder.release();
            recorder=null;
        }
        isRecording=false;

    }

    /**
     * Records microphone audio as AMR-NB into FILE_PATH + code, replacing any file of that name. A
     * recorder still running is stopped and released first, since only one shared recorder exists.
     * Source, output format, encoder and output file are set in this order before prepare(), the
     * order MediaRecorder requires. If prepare or start throws, the recorder is released, the
     * field cleared and isRecording set back to false.
     */
    public static void RecordMyVoice(Context context, String code){
        if(recorder!=null) {

            recorder.stop();
            recorder.release();
            recorder=null;
            isRecording=false;

        }

        isRecording=true;

        recorder = new MediaRecorder();
        // The audio source has to be set before the output format, and the format before the
        // encoder, or MediaRecorder throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        recorder.setOutputFormat(MediaRecorder
                .OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        String name=FILE_PATH+code;
        File myVoiceFile=new File(name);
        if(myVoiceFile.exists()){

            myVoiceFile.delete();
        }
        recorder.setOutputFile(name);
        // prepare must succeed before start; either failure lands in the catch, which leaves no
        // recorder behind.
        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder=null;
            isRecording=false;
        }

    }
    /**
     * Length in milliseconds, as MediaPlayer.getDuration reports it, of the file last loaded into
     * the shared player; 0 when no player has been created yet.
     */
    public    static int getVoiceLDuration() {

        int duration=0;
        if(player!=null){

            duration= player.getDuration();//获取音频的时间

        }


        return duration;
    }

    /**
     * Deletes FILE_PATH + code when it exists; the result of delete is not checked, so a delete
     * that fails is not reported.
     */
    public static void deleteVoiceFile(String code){



        String name = FILE_PATH + code;

        File voiceFile=new File(name);
        if(voiceFile.exists()){

            voiceFile.delete();
        }


    }
    /**
     * Loads a voice file with speed adjustment on and no extra delay before the rate is applied.
     */
    public    static boolean setVoiceFile(Context context, String myVoiceCode) {

        return setVoiceFile(context, myVoiceCode, true, 0);
    }
    /**
     * Same as the full overload with no extra delay before the rate is applied.
     */
    public    static boolean setVoiceFile(Context context, String myVoiceCode, boolean bSetSpeed) {

        return setVoiceFile(context, myVoiceCode, bSetSpeed, 0);
    }
    /**
     * Loads FILE_PATH + myVoiceCode into the shared player and prepares it synchronously,
     * returning true when ready to play and false when the file is missing or any step throws. The
     * player is created once; afterwards it is stopped if playing and reset, since setDataSource
     * is only accepted in the idle state. A rate change is scheduled only when bSetSpeed is true
     * and m_iReadSpeed is not 1. Example: speed index 3 with timeDelayInMs 0 installs
     * preparedListener with a 1 ms delay, applying factor 0.7.
     */
    public static boolean setVoiceFile(Context context, String myVoiceCode, boolean bSetSpeed, long timeDelayInMs) {

        if(player==null){

            player=new MediaPlayer();
        }else{

            if(player.isPlaying()){

                player.stop();
            }
            player.reset();
        }
        String name=FILE_PATH+myVoiceCode;

        // When the file is absent nothing is loaded, the player stays reset, and the method
        // returns false.
        if (FileLib.isFileExsist(name)) {
            bReadyToRead = false;

            m_timeDelayToSetRate = 0;
            try {
                player.setDataSource(name);//设置要播放音频的地址

                // A delay of zero or less is raised to 1 ms, keeping the rate change on the posted
                // path.
                if(bSetSpeed && m_iReadSpeed != 1)
                {
                    if(timeDelayInMs > 0)
                        m_timeDelayToSetRate = timeDelayInMs;
                    else
                        m_timeDelayToSetRate = 1;

                    player.setOnPreparedListener(preparedListener);
                }
                else
                {
                    player.setOnPreparedListener(nullPreparedListener);
                }
                // prepare blocks until the file is ready; any exception it throws is caught below
                // and the method returns false.
                player.prepare();//让他进行准备播放

                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

          return false;
    }

    /**
     * Applies a speed index at once, e.g. index 4 sets factor 0.5 and index 1 restores 1.0.
     */
    public static void setPlaySpeed(int position)
    {
        setRate(new XYWordUtilities().getReadSpeedFactor(position));
    }

    /**
     * These wrappers act on the shared player and do nothing before setVoiceFile has created it;
     * start, stop and pause still obey MediaPlayer states, so after stopAudio the file must be
     * prepared again through setVoiceFile before playAudio works.
     */
    public static void playAudio() {
        if(player != null)
            player.start();
    }

    public static void stopAudio() {
        if(player != null)
            player.stop();
    }

    public static void pauseAudio() {
        if(player != null)
            player.pause();
    }

    /**
     * The listener replaces any earlier one on the shared player and stays for later files until
     * replaced again.
     */
    public static void setAudioCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        if(player != null)
            player.setOnCompletionListener(completionListener);
    }

    /**
     * The int is widened to float and used for both the left and right channel.
     */
    public static void setAudioVolume(int value) {
        if(player != null)
            player.setVolume(value, value);
    }


    //设置是否是手机还是平板
    public    static void setIsTablet(Context context, int istablet){

        // Written to the default shared preferences under "IsTablet", not to "AppPrefsFile" that
        // the rest of this class uses; commit writes synchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("IsTablet", istablet);
        editor.commit();
    }

    /**
     * Checks the path exactly as given; the answer is a boxed Boolean.
     */
    public  static Boolean checkFileExist(Context context, String sFileName) {

        File file = new File(sFileName);

        if(file.exists())
        {
            return true;
        }

        return  false;
    }


    /**
     * Turns a stored voice ID into its file code by shifting each character a small fixed amount.
     * Type -1 and strings shorter than two characters are returned unchanged. Types 0 and 1 use
     * their own shifts for the first two characters, then repeat a four-step pattern from the
     * third on: type 0 uses +1, 0, -1, +1 and type 1 uses 0, +1, +1, -1. Example with type 0:
     * "abcd" becomes 'b','b','d','d', so "bbdd".
     */
    public static String decodeVoiceID(String idIn, int  iEncodeType)
    {
        // -1: voice id is not encoded
        if(iEncodeType == -1)
            return idIn;

        if(idIn.length() < 2)
            return idIn;

        char[] charArray = idIn.toCharArray();
        char ch0 = charArray[0];
        char ch1 = charArray[1];
        int iLength = idIn.length();
        char[] idOut = new char[iLength + 1];

        switch(iEncodeType)
        {
            case 0:
                idOut[0] = (char)(ch0 + 1);
                idOut[1] = (char)(ch1 + 0);
                for(int i=2; i  < iLength; i++)
                {
                    int ch = charArray[i];

                    // The pattern position restarts from 0 at the third character, so characters
                    // 3, 7, 11 and so on share the first step.
                    switch(( i - 2) % 4)
                    {
                        case 0:
                            ch += 1;
                            idOut[i]  = (char)ch;
                            break;
                        case 1:
                            ch += 0;
                            idOut[i]  = (char)ch;
                            break;
                        case 2:
                            ch -= 1;
                            idOut[i]  = (char)ch;
                            break;
                        case 3:
                            ch += 1;
                            idOut[i]  = (char)ch;
                            break;
                    }// end of switch
                }

                break;
            case 1:
                idOut[0] = (char)(ch0 + 2);
                idOut[1] = (char)(ch1 - 1);
                for(int i=2; i  < iLength; i++) {
                    int ch = charArray[i];
                    switch (( i - 2) % 4) {
                        case 0:
                            ch += 0;
                            idOut[i] = (char) ch;
                            break;
                        case 1:
                            ch += 1;
                            idOut[i] = (char) ch;
                            break;
                        case 2:
                            ch += 1;
                            idOut[i] = (char) ch;
                            break;
                        case 3:
                            ch -= 1;
                            idOut[i] = (char) ch;
                            break;
                    }// end of switch
                }
                break;
        }

        return(new String(idOut).trim());
    }



    /**
     * Copies per-subgroup know and don't-know counts from the user database onto the subgroup with
     * the same ID anywhere in m_arrayMainGroup, so the group tree has to be loaded first. A record
     * whose ID matches no subgroup changes nothing. The inner break stops at the first matching
     * subgroup, and checking m against the subgroup count stops the main-group scan as soon as
     * that happened.
     */
    public static void setMemorizeStatusToSubGroup(Context context)
    {
        List< SubGroupMemorizeStatusData > array = new ArrayList< SubGroupMemorizeStatusData >();

        UserDataAccess userDb = new UserDataAccess(context);
        userDb.readSubGroupMemorizeStatus( array );

        for( int i=0; i < array.size(); i++ )
        {
            SubGroupMemorizeStatusData data = array.get(i);
            int k;

            for( k = 0; k < m_arrayMainGroup.size(); k++ )
            {
                MainGroupData group = m_arrayMainGroup.get(k);

                int m;

                for( m = 0; m < group.arraySubGroup.size(); m++ )
                {
                    SubGroupData subgroup = group.arraySubGroup.get(m);

                    // Subgroup IDs are compared across all main groups, so the first subgroup with
                    // a matching ID in list order receives the counts.
                    if( data.get_iSubGroup() == subgroup.get_iID() )
                    {
                        subgroup.set_iKnowCount( data.get_iKnowCount() );
                        subgroup.set_iDontKnowCount( data.get_iDontKnowCount() );
                        break;
                    }
                }

                if( m < group.arraySubGroup.size() )
                    break;
            }

            // A matched record is removed and i stepped back so the element that slides into slot
            // i is still examined; the list is local and cleared at the end, so removal only
            // shortens the later scans.
            if( k < m_arrayMainGroup.size() )
            {
                array.remove(i);
                i--;
            }
        }

        array.clear();
    }

    /**
     * Looks up the name saved under "CurBookmarkName", empty when unset, and lets UserDataAccess
     * fill the caller's theBookmark with the matching table; m_CurBookmark itself is not changed
     * here.
     */
    public static void getCurBookmarkTableName(Context context, BookmarkData theBookmark)
    {
        SharedPreferences settings = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        String sBookmarkName = settings.getString("CurBookmarkName", "");

        if(sBookmarkName.length() <=0 )
            sBookmarkName = "";

        UserDataAccess userdb = new UserDataAccess(context);
        userdb.getBookmarkTableName(sBookmarkName, theBookmark );
    }

    /**
     * Saves the name first and then refreshes m_CurBookmark from it, so setBookmark and the
     * bookmark loader use the new table from the next call on.
     */
    public static void setCurBookmarkName(Context context, String sName )
    {
        SharedPreferences settings = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("CurBookmarkName", sName);
        editor.commit();

        UserDataAccess userdb = new UserDataAccess(context);
        userdb.getBookmarkTableName(sName, m_CurBookmark );
    }


    /**
     * Cleans a translation for display as a test option. Bracketed parts in ASCII and full-width
     * brackets are handed to removeTextWithingMarks, the listed POS abbreviations are stripped,
     * and one leading space is dropped. The text is then split on double spaces and only the first
     * copy of each repeated meaning is kept, joined again by double spaces. Example: "n. book  v.
     * book  v. reserve" becomes "book  book  reserve" and then "book  reserve".
     */
    public static String processTranslationForTestOption(Context context, String sTranslationIn)
    {
        OtekLib otlib = new OtekLib(context);
        String sTrans = otlib.removeTextWithingMarks(sTranslationIn, "(", ")", false);
        sTrans = otlib.removeTextWithingMarks(sTrans, "（", "）", false);
        // Order matters: "pron. " and "adv. " go before "n. " and "v. ", which are their tails;
        // removing "n. " first would turn "pron. he" into "prohe".
        String sTransOut = sTrans.replace("pron. ", "");
        sTransOut = sTransOut.replace("aux. ", "");
        sTransOut = sTransOut.replace("adv. ", "");
        sTransOut = sTransOut.replace("advb. ", "");
        sTransOut = sTransOut.replace("n. ", "");
        sTransOut = sTransOut.replace("v. ", "");
        sTransOut = sTransOut.replace("a. ", "");
        sTransOut = sTransOut.replace("adj. ", "");
        sTransOut = sTransOut.replace("phr. ", "");
        sTransOut = sTransOut.replace("prep. ", "");
        // "conj." is removed without its following space, so that space stays; the check below
        // removes one such space at the very start.
        sTransOut = sTransOut.replace("conj.", "");
        sTransOut = sTransOut.replace("int. ", "");
        sTransOut = sTransOut.replace("art. ", "");

        if(sTransOut.indexOf(" ") == 0)
        {
            sTransOut = sTransOut.substring(1);
        }

        // Shrinks a run of three spaces to two so that the double-space split does not yield a
        // piece with a stray leading space, e.g. "a   b" splits into "a" and "b".
        sTransOut = sTransOut.replace("   ", "  ");

        String[] arrayTrans = OtekLib.OtekStringSplit(sTransOut, "  ");

        // With one piece there is nothing to compare and the text is returned as it is; otherwise
        // every piece is compared with all earlier ones.
        if(arrayTrans.length > 1)
        {
            String sFinalTrans = "";

            for(int i = 0; i < arrayTrans.length; i++)
            {
                String sTransToExamine = arrayTrans[i];
                boolean bFound = false;

                if(i > 0)
                {
                    for(int k = 0; k < i; k++)
                    {
                        if(sTransToExamine.compareTo(arrayTrans[k]) == 0)
                        {
                            bFound = true;
                            break;
                        }
                    }
                }

                if(!bFound)
                {
                    if(sFinalTrans.length() > 0)
                    {
                        sFinalTrans += "  ";
                    }

                    sFinalTrans += sTransToExamine;
                }

            }

            sTransOut = sFinalTrans;
        }

        return sTransOut;
    }

    /**
     * Sets the course title from the CourseNameKey string and loads all group data; the return
     * value is always 0.
     */
    public static int loadCourse(Context context, String sCourseName)
    {
        m_curCourseData.set_sTitle(context.getString(R.string.CourseNameKey));

        readDatabase(context);

        return 0;
    }

    /**
     * Loads the group tree, then the POS word counts, then the memorize counts; the last step
     * searches m_arrayMainGroup, so it has to follow readGroupList.
     */
    static void readDatabase(Context context)
    {
        XYWordDataAccess db = new XYWordDataAccess(context);
        boolean bSubgroupHasDeatil = false;

        if(m_bSubgroupHasDetail)
        {
            bSubgroupHasDeatil = true;
        }

        // The subgroup-detail flag follows m_bSubgroupHasDetail.
        db.readGroupList( m_arrayMainGroup, bSubgroupHasDeatil );

        db.readWordCountWithPOSData(m_sAvailablePOSList, m_arrayWordCountWithPOS);
        setMemorizeStatusToSubGroup( context );
    }


    /**
     * With iKnown above 0 the word is removed from the current bookmark table, with any other
     * value it is added. wordItem_Number has to be a decimal integer, or parseInt throws
     * NumberFormatException before the database is touched.
     */
    public static void setBookmark(Context context, String sID, String wordItem_Number, String word, int iKnown)
    {
        int iWordNumber = Integer.parseInt(wordItem_Number);

        UserDataAccess userdb = new UserDataAccess(context);

        if( iKnown > 0 )
        {
            userdb.removeItemFromBookmark(m_CurBookmark.get_sTable(), sID, iWordNumber );
        }
        else
        {
            // Stored word has bracketed text longer than 12 characters, or holding an "=", passed
            // through removeTextInParenthesis first.
            String sWord = removeTextInParenthesis(context, word, 12);
            userdb.addItemToBookmark(m_CurBookmark.get_sTable(), sID, sWord, iWordNumber);
        }

    }

    /**
     * Returns the subgroup at m_iCurSelectedRow inside main group m_iCurSelectedSection; either
     * index out of range throws IndexOutOfBoundsException.
     */
    public static SubGroupData getCurSelectedSubGroup()
    {
        return m_arrayMainGroup.get(m_iCurSelectedSection).arraySubGroup.get(m_iCurSelectedRow);
    }

    /**
     * Splits a subgroup's words into known and unknown lists. All words are first read into
     * wordListDontKnow in the order set by m_bUseBookWordOrder, then each word number the user
     * table marks with status 1 is moved to wordListKnow. Known words end up in the order the user
     * table returns them, and a known number missing from the subgroup is ignored. The moved entry
     * is a new WordData carrying only subgroup, number, word, translation, sound, POS list and
     * encode type.
     */
    public void loadWordArrayForLessonContentFromSubgroup(Context context, int iSubGroupID, List<WordData> wordListKnow, List<WordData> wordListDontKnow)
    {
        wordListKnow.clear();
        wordListDontKnow.clear();

        XYWordDataAccess db = new XYWordDataAccess(context);

        db.readWordsBySubGroup( iSubGroupID, wordListDontKnow, 0, m_bUseBookWordOrder);

        List< Integer > knowList = new ArrayList< Integer >();
        UserDataAccess userdb = new UserDataAccess(context);

        // Status 1 selects the words marked as known for this subgroup.
        userdb.readWordsFromMemorizeTable(iSubGroupID, 1, knowList);

        int iItem = 0;

        while( iItem < knowList.size() )
        {
            int  iWordNumber = knowList.get(iItem);
            int  m = 0;

            while( m < wordListDontKnow.size() )
            {
                WordData wordData = wordListDontKnow.get(m);

                if(wordData.get_iWordNumber() == iWordNumber)
                {
                    WordData newWordData = new WordData();
                    newWordData.set_iSubGroup(wordData.get_iSubGroup());

                    newWordData.set_iWordNumber( wordData.get_iWordNumber() );
                    newWordData.set_sWord( wordData.get_sWord() );
                    newWordData.set_sTranslation( wordData.get_sTranslation() );
                    newWordData.set_sWordSound( wordData.get_sWordSound() );
                    newWordData.set_sPOSList( wordData.get_sPOSList() );
                    newWordData.set_iEncodeType( wordData.get_iEncodeType() );

                    wordListKnow.add( newWordData );
                    // The copy is added before the original is removed, and the break means each
                    // known number moves at most one entry.
                    wordListDontKnow.remove( m );
                    break;
                }

                m++;
            }

            iItem++;
        }
    }

    /**
     * Fills arrayWordNumberInSequence with iTestCount random positions drawn without repeats, and
     * arrayWordSource with which list each position indexes. The values are indexes into
     * arrayWordInBook or arrayWordInDict, not word numbers. Type 1 alternates the two lists, 2
     * draws only from the book list, 3 only from the dictionary list; any other type leaves both
     * output lists empty. Picked entries without a translation are then completed in place from a
     * database, and the return value is always iTestCount.
     */
    public int prepareWordsForPractice(Context context, int iTestType, List< WordData > arrayWordInBook, List< WordData > arrayWordInDict, List<Integer> arrayWordNumberInSequence, List< Integer > arrayWordSource, int iWordSourceFromUserTest, int iTestCount)
    {
        arrayWordNumberInSequence.clear();
        arrayWordSource.clear();

        Random randomGen = new Random();
        int iTotalWordNumberForPractice = iTestCount;

        List< Integer > arrayWordsWithoutTranslation = new ArrayList< Integer >();

        // word source: 1 = arrayWordInBook, 0 = arrayWordInDict
        switch( iTestType )
        {
            case 1:
            {
                List< Integer > arrayWordNumbersInBook = new ArrayList< Integer >();
                List< Integer > arrayWordNumbersInDict = new ArrayList< Integer >();
                int  iWordCountInBook = arrayWordInBook.size();
                int  iWordCountInDict = arrayWordInDict.size();

                for( int m = 0; m < iWordCountInBook; m++ )
                {
                    arrayWordNumbersInBook.add( m );
                }

                for( int n = 0; n < iWordCountInDict; n++ )
                {
                    arrayWordNumbersInDict.add( n );
                }

                // Even positions prefer the book list and odd ones the dictionary list, each
                // falling back to the other when its own pool is empty. Example: 1 book word, 10
                // dictionary words, iTestCount 4 gives book, dictionary, dictionary, dictionary.
                // When both pools are empty nextInt(0) throws IllegalArgumentException, so
                // iTestCount must not exceed the two lists together.
                for( int p=0; p < iTestCount; p++ )
                {
                    int loc = 0;

                    if( p %2 == 0 )
                    {
                        if( arrayWordNumbersInBook.size() > 0 )
                        {
                            loc = randomGen.nextInt(arrayWordNumbersInBook.size());
                            int iWordItemNumber = arrayWordNumbersInBook.get(loc);

                            arrayWordNumberInSequence.add( iWordItemNumber );
                            arrayWordSource.add( 1 );
                            arrayWordNumbersInBook.remove( loc );

                            if(arrayWordInBook.get(iWordItemNumber).get_sTranslation().length() <= 0) {
                                // Records p, the position in the output sequence, not the list
                                // index; the completion step looks the index up again.
                                arrayWordsWithoutTranslation.add(p);
                            }
                        }
                        else
                        {
                            // Fallback draw from the dictionary pool when the book pool is
                            // exhausted, still marked as source 0.
                            loc = randomGen.nextInt( arrayWordNumbersInDict.size() );
                            int iWordItemNumber = arrayWordNumbersInDict.get(loc);

                            arrayWordNumberInSequence.add( iWordItemNumber );
                            arrayWordSource.add( 0 );
                            arrayWordNumbersInDict.remove( loc );

                            if(arrayWordInDict.get(iWordItemNumber).get_sTranslation().length() <= 0) {
                                arrayWordsWithoutTranslation.add(p);
                            }
                        }
                    }
                    else
                    {
                        if( arrayWordNumbersInDict.size() > 0 )
                        {
                            loc = randomGen.nextInt(arrayWordNumbersInDict.size());
                            int iWordItemNumber = arrayWordNumbersInDict.get(loc);

                            arrayWordNumberInSequence.add( iWordItemNumber );
                            arrayWordSource.add( 0 );
                            arrayWordNumbersInDict.remove( loc );

                            if(arrayWordInDict.get(iWordItemNumber).get_sTranslation().length() <= 0) {
                                arrayWordsWithoutTranslation.add(p);
                            }
                        }
                        else
                        {
                            // Fallback draw from the book pool when the dictionary pool is
                            // exhausted, marked as source 1.
                            loc = randomGen.nextInt(arrayWordNumbersInBook.size());
                            int iWordItemNumber = arrayWordNumbersInBook.get(loc);

                            arrayWordNumberInSequence.add( iWordItemNumber );
                            arrayWordSource.add( 1 );

                            arrayWordNumbersInBook.remove( loc );

                            if(arrayWordInBook.get(iWordItemNumber).get_sTranslation().length() <= 0) {
                                arrayWordsWithoutTranslation.add(p);
                            }
                        }

                    }

                }

                break;
            }
            case 2:
            {
                List< Integer > arrayWordIndex = new ArrayList< Integer >();
                int  iWordCountInBook = arrayWordInBook.size();

                for( int m = 0; m < iWordCountInBook; m++ )
                {
                    arrayWordIndex.add( m );
                }

                for( int p=0; p < iTestCount; p++ )
                {
                    // Every draw shrinks the pool by one, so iTestCount has to stay within the
                    // book list's size or nextInt(0) throws.
                    int loc = randomGen.nextInt( arrayWordIndex.size() );
                    int iWordItemNumber = arrayWordIndex.get(loc);

                    arrayWordNumberInSequence.add( iWordItemNumber );
                    arrayWordSource.add( 1 );

                    arrayWordIndex.remove( loc );

                    if( arrayWordInBook.get(iWordItemNumber).get_sTranslation().length() <= 0 ) {
                        arrayWordsWithoutTranslation.add(p);
                    }
                }

                break;
            }
            case 3:
            {
                List< Integer > arrayWordIndexIn = new ArrayList< Integer >();
                int  iWordCountInDict = arrayWordInDict.size();

                for( int m = 0; m < iWordCountInDict; m++ )
                {
                    arrayWordIndexIn.add( m );
                }

                for( int p = 0; p < iTestCount; p++ )
                {
                    int loc = randomGen.nextInt( arrayWordIndexIn.size() );
                    int iWordItemNumber = arrayWordIndexIn.get(loc);

                    arrayWordNumberInSequence.add( iWordItemNumber );
                    arrayWordSource.add( 0 );
                    arrayWordIndexIn.remove( loc );

                    if(arrayWordInDict.get(iWordItemNumber).get_sTranslation().length() <= 0) {
                        arrayWordsWithoutTranslation.add(p);
                    }
                }

                break;
            }
        }

        // Completion step: the word numbers of the picked entries without translation are joined
        // with ";", e.g. "105;230", and read in one query. The i-th returned record is copied into
        // the i-th such entry, so the read has to return records in the requested order and no
        // more of them than were requested.
        if(arrayWordsWithoutTranslation.size() > 0)
        {
            String sWordItemNumbers = "";
            int iItemCount = arrayWordsWithoutTranslation.size();

            for(int i = 0; i < iItemCount; i++)
            {
                if(i > 0)
                    sWordItemNumbers += ";";

                WordData curWordData;
                int index = arrayWordsWithoutTranslation.get(i);
                int loc = arrayWordNumberInSequence.get(index);

                if(arrayWordSource.get(index) != 0)
                {
                    curWordData = arrayWordInBook.get(loc);
                }
                else
                {
                    curWordData = arrayWordInDict.get(loc);
                }

                sWordItemNumbers += String.format("%d", curWordData.get_iWordNumber());
            }

            List< WordData > arrayWordData = new ArrayList< WordData >();

            // Source 3 reads from the user word store; every other value reads from the course
            // database.
            if( iWordSourceFromUserTest == 3 )
            {
                UserDataAccess userdb = new UserDataAccess(context);
                userdb.readUserWordsByWordNumbers(sWordItemNumbers, arrayWordData);
            }
            else
            {
                XYWordDataAccess db = new XYWordDataAccess(context);
                db.readWordsByWordNumbers(sWordItemNumbers, arrayWordData);
            }

            // Copies word, translation, sound, POS list, subgroup and encode type into the entry
            // the caller already holds, so arrayWordInBook and arrayWordInDict change in place.
            for(int i = 0; i < arrayWordData.size(); i++)
            {
                WordData wordData = arrayWordData.get(i);
                int index = arrayWordsWithoutTranslation.get(i);
                int loc = arrayWordNumberInSequence.get(index);

                if(arrayWordSource.get(index) != 0)
                {
                    WordData wordDataToUpdate = arrayWordInBook.get(loc);
                    wordDataToUpdate.set_sWord(wordData.get_sWord());
                    wordDataToUpdate.set_sTranslation(wordData.get_sTranslation());
                    wordDataToUpdate.set_sWordSound(wordData.get_sWordSound());
                    wordDataToUpdate.set_sPOSList(wordData.get_sPOSList());
                    wordDataToUpdate.set_iSubGroup(wordData.get_iSubGroup());
                    wordDataToUpdate.set_iEncodeType(wordData.get_iEncodeType());
                }
                else
                {
                    WordData wordDataToUpdate = arrayWordInDict.get(loc);
                    wordDataToUpdate.set_sWord(wordData.get_sWord());
                    wordDataToUpdate.set_sTranslation(wordData.get_sTranslation());
                    wordDataToUpdate.set_sWordSound(wordData.get_sWordSound());
                    wordDataToUpdate.set_sPOSList(wordData.get_sPOSList());
                    wordDataToUpdate.set_iSubGroup(wordData.get_iSubGroup());
                    wordDataToUpdate.set_iEncodeType(wordData.get_iEncodeType());
                }

            }
        }

        return iTotalWordNumberForPractice;
    }

    /**
     * Looks at the first "(" and the first ")" in the string; when the ")" comes after the "(",
     * the string goes to removeTextWithingMarks if the first "=" lies between them or they are
     * more than iLength apart. The same test then runs on the result with full-width brackets.
     * Examples with iLength 12: "set (= put)" qualifies by the "=", "run (to move quickly)"
     * qualifies with "(" at 4 and ")" at 20, and "book (n)" with a gap of 2 stays.
     */
    public static String removeTextInParenthesis(Context context, String sInput, int iLength)
    {
        String sOutput = sInput;

        int indx1 = sInput.indexOf("(");

        if( indx1 >= 0 )
        {
            OtekLib otlib = new OtekLib(context);
            int indx2 = sInput.indexOf(")");

            if( indx2 > indx1 )
            {
                int indx3 = sInput.indexOf("=");

                if( indx3 > indx1 && indx3 < indx2 )
                    sOutput = otlib.removeTextWithingMarks(sInput, "(", ")", false );
                else if( indx2 - indx1 > iLength )
                    sOutput = otlib.removeTextWithingMarks(sInput, "(", ")", false );
            }
        }

        // The full-width pass works on the output of the ASCII pass, so both kinds of brackets can
        // be handled in one call.
        indx1 = sOutput.indexOf("（");

        if( indx1 >= 0 )
        {
            OtekLib otlib = new OtekLib(context);
            int indx2 = sOutput.indexOf("）");

            if( indx2 > indx1 )
            {
                int indx3 = sOutput.indexOf("=");

                if( indx3 > indx1 && indx3 < indx2 )
                    sOutput = otlib.removeTextWithingMarks(sOutput, "（", "）", false );
                else if( indx2 - indx1 > iLength )
                    sOutput = otlib.removeTextWithingMarks(sOutput, "（", "）", false );
            }
        }

        return sOutput;
    }


    /**
     * Builds numbered answer strings: up to three distractors drawn at random from per-POS word
     * tables plus the word itself at a random slot, and returns that slot's 0-based index. The
     * word's POS codes are first reduced to a distinct list, with "99" standing in for any code
     * without a usable count. Draws continue until three distinct distractors exist or the miss
     * limits run out, so fewer than four answers can result. iTestType 0 shows processed
     * translations; any other value shows words.
     */
    public int prepareAnswerOptions(Context context, WordData wordObj, String sSourcePOSList, List< String > arrayAnswers, int  iTestType)
    {
        // Distinct POS codes of the word after mapping, in first-seen order; each one gets its own
        // miss counter below.
        List<String> arrayTempPOS = new ArrayList<String>();

        String sPOSList = wordObj.get_sPOSList();
        String[] arrayPOS = sPOSList.split(";");
        String[] arrayPOSToLook;
        String[] arraySourcePOSList = sSourcePOSList.split(";");

        for(int i = 0; i < arrayPOS.length; i++ ) {
            String curPOS = arrayPOS[i];

            if(curPOS.length() > 0) {

                int k = 0;

                while(k < arraySourcePOSList.length ) {
                    String sourcePOS = arraySourcePOSList[k];

                    if(curPOS.equals(sourcePOS))
                    {
                        break;
                    }

                    k++;
                }

                // Position k in sSourcePOSList is the index into m_arrayWordCountWithPOS. Example:
                // source "1;3;99", counts [5, 0, 7] and word POS "1;3" give "1" kept and "3"
                // mapped to "99", so the list is ["1","99"].
                if(k >= arraySourcePOSList.length || k >= m_arrayWordCountWithPOS.size() || m_arrayWordCountWithPOS.get(k).get_iWordCount() <= 0)
                {
                    curPOS = "99";
                }

                int m = 0;

                while(m < arrayTempPOS.size()) {
                    String curTempPOS = arrayTempPOS.get(m);

                    if(curPOS.equals(curTempPOS))
                        break;

                    m++;
                }

                // Only codes not yet present are added, so two unknown codes collapse into one
                // "99".
                if(m >= arrayTempPOS.size())
                {
                    arrayTempPOS.add(curPOS);
                }
            }
        }

        arrayPOSToLook = new String[ arrayTempPOS.size() ];
        arrayTempPOS.toArray( arrayPOSToLook );

        // Misses allowed in the fallback branch that draws from the first count entry after every
        // POS has used up its own misses.
        int iMaxLoopForExtraPohaseSearch = 3;
        String sWordItemNumber = String.valueOf(wordObj.get_iWordNumber());
        String sWord = "";

        if(iTestType == 1)
            sWord = wordObj.get_sWord();
        else
            sWord = wordObj.get_sTranslation();

        // Miss counter per POS; arrayOptionWordNumbers keeps each POS's distractors and
        // arrayTotalOptionWordNumbers all distractors in draw order, the latter deciding when
        // three are found.
        int POSItemWordCount[] = new int[4];
        List<WordNumbersData> arrayOptionWordNumbers = new ArrayList<WordNumbersData>();
        List<Integer> arrayTotalOptionWordNumbers = new ArrayList<Integer>();

        for(int i = 0; i < arrayPOSToLook.length; i++ ) {
            POSItemWordCount[i] = 0;

            WordNumbersData wordNumbers = new WordNumbersData();
            arrayOptionWordNumbers.add(wordNumbers);
        }

        XYWordDataAccess db = new XYWordDataAccess(context);
        int   iPOSMaxOptionCount = 3;
        int   iPOSMaxCount = 0;
        int   iExtraPOSCount = 0;

        // Collects three distinct distractor word numbers. Each POS may miss iPOSMaxOptionCount
        // times; a miss is a -1 lookup, the word itself, or a repeat of any option gathered so
        // far. Once every POS has used up its misses, draws switch to the first POS table.
        while(arrayTotalOptionWordNumbers.size() < 3)
        {
            if(iPOSMaxCount < arrayPOSToLook.length)
            {
                for( int i = 0; i < arrayPOSToLook.length; i++)
                {
                    if(POSItemWordCount[i] < iPOSMaxOptionCount)
                    {
                        int iPOS = Integer.parseInt(arrayPOSToLook[i]);
                        int m = 0;

                        // Uses the first count entry whose POS matches, draws a row index below
                        // its word count and reads the word number from table "WordWithPOS<pos>",
                        // e.g. POS 3 reads "WordWithPOS3". The break after one draw gives each POS
                        // one attempt per pass of the for loop.
                        while(m < m_arrayWordCountWithPOS.size())
                        {
                            WordCountWithPOSData curWordCountWithPOS = m_arrayWordCountWithPOS.get(m);

                            if(curWordCountWithPOS.get_iPOS() != iPOS )
                            {
                                m++;
                                continue;
                            }

                            String sTableName = String.format("WordWithPOS%d", iPOS);
                            Random wordNumbersGen = new Random();
                            Boolean bFound = false;
                            int iLoc = wordNumbersGen.nextInt(curWordCountWithPOS.get_iWordCount());
                            int iThisOptionWordNumber = db.getWordNumberFromWordCountWithPOSTable(sTableName, iLoc);

                            // A -1 lookup or the word itself counts as a miss; on the third miss
                            // for this POS it is counted as exhausted.
                            if( iThisOptionWordNumber == -1 || iThisOptionWordNumber == wordObj.get_iWordNumber() ) {
                                bFound = true;
                                POSItemWordCount[i] += 1;

                                if(POSItemWordCount[i] >= iPOSMaxOptionCount)
                                {
                                    iPOSMaxCount += 1;
                                }
                            }

                            WordNumbersData wordNumbers = arrayOptionWordNumbers.get(i);

                            if(!bFound)
                            {
                                for(int k = 0; k < arrayTotalOptionWordNumbers.size(); k++)
                                {
                                    int iOptionWordNumber = arrayTotalOptionWordNumbers.get(k);

                                    if(iThisOptionWordNumber == iOptionWordNumber )
                                    {
                                        bFound = true;
                                        POSItemWordCount[i] += 1;

                                        if(POSItemWordCount[i] >= iPOSMaxOptionCount)
                                        {
                                            iPOSMaxCount += 1;
                                        }

                                        break;
                                    }
                                }
                            }

                            if(!bFound)
                            {
                                wordNumbers.arrayWordNumber.add(iThisOptionWordNumber);
                                arrayTotalOptionWordNumbers.add(iThisOptionWordNumber);
                            }

                            break;
                        }

                        // Leaves the for loop as soon as every POS is exhausted or three
                        // distractors exist; the while then moves to the fallback branch or ends.
                        if(iPOSMaxCount >= arrayPOSToLook.length || arrayTotalOptionWordNumbers.size() >= 3)
                            break;
                    }
                }
            }
            else
            {
                // Fallback: draws from m_arrayWordCountWithPOS entry 0 whatever its POS, and gives
                // up after three misses, keeping whatever distractors were found.
                if(iExtraPOSCount >= iMaxLoopForExtraPohaseSearch)
                    break;

                WordCountWithPOSData curWordCountWithPOS = m_arrayWordCountWithPOS.get(0);
                String sTableName = String.format("WordWithPOS%d", curWordCountWithPOS.get_iPOS() );
                Random wordNumbersGen = new Random();
                Boolean bFound = false;
                int iLoc = wordNumbersGen.nextInt(curWordCountWithPOS.get_iWordCount());
                int iThisOptionWordNumber = db.getWordNumberFromWordCountWithPOSTable(sTableName, iLoc);

                if( iThisOptionWordNumber == -1 || iThisOptionWordNumber == wordObj.get_iWordNumber() ) {
                    bFound = true;
                    iExtraPOSCount += 1;
                }

                if(!bFound)
                {
                    for(int k = 0; k < arrayTotalOptionWordNumbers.size(); k++)
                    {
                        int iOptionWordNumber = arrayTotalOptionWordNumbers.get(k);

                        if(iThisOptionWordNumber == iOptionWordNumber )
                        {
                            bFound = true;
                            iExtraPOSCount += 1;
                            break;
                        }
                    }
                }

                if(!bFound)
                {
                    arrayTotalOptionWordNumbers.add(iThisOptionWordNumber);
                }
            }

        }

        // iPosition is uniform over 0 to the distractor count, e.g. 0..3 with three distractors.
        // In the request list, slot i before iPosition takes distractor i and slot i after it
        // takes distractor i-1. The correct word's own number is requested only when it has no
        // translation; otherwise wordObj itself fills that slot.
        int iWordCount = arrayTotalOptionWordNumbers.size();
        Random myOptionGen = new Random();
        int iPosition = myOptionGen.nextInt( iWordCount + 1 );
        StringBuilder sbWordNumbers = new StringBuilder("");

        for(int i = 0; i < arrayTotalOptionWordNumbers.size() + 1; i++  )
        {
            String sNumber = "";

            if(i > 0)
                sbWordNumbers.append(";");

            if(i == iPosition)
            {
                // With a translation present the word is not re-read, since wordObj already holds
                // what the answer needs.
                if(wordObj.get_sTranslation().length() > 0)
                    continue;
                else
                    sNumber = String.valueOf(wordObj.get_iWordNumber());
            }
            else if(i > iPosition)
            {
                sNumber = String.valueOf( arrayTotalOptionWordNumbers.get(i - 1).intValue() );
            }
            else
            {
                sNumber = String.valueOf( arrayTotalOptionWordNumbers.get(i).intValue() );
            }

            sbWordNumbers.append(sNumber);
        }

        List< WordData > arrayWords = new ArrayList< WordData >();
        db.readWordsByWordNumbers(sbWordNumbers.toString(), arrayWords);
        String sTrans = "";
        int k = 0;

        // Walks the same slots again: the k-th fetched record fills the next slot not taken by
        // wordObj, so readWordsByWordNumbers has to return records in request order.
        for(int i = 0; i < arrayTotalOptionWordNumbers.size() + 1; i++  )
        {
            WordData wordData;

            if(wordObj.get_sTranslation().length() > 0 && i == iPosition)
            {
                wordData = wordObj;
            }
            else
            {
                wordData = arrayWords.get(k);
                k++;
            }

            // Type 0 shows the cleaned translation; any other type shows the word.
            if(iTestType == 0)
                sTrans = XYWordUtilities.processTranslationForTestOption(context, wordData.get_sTranslation());
            else
                sTrans = wordData.get_sWord();

            // Labels start at 1, so the answer at slot 2 reads "3. book" while the method returns
            // 2.
            sTrans = String.format("%d. %s", i+1, sTrans);
            arrayAnswers.add(sTrans);
        }

        arrayWords.clear();
        arrayTotalOptionWordNumbers.clear();
        return iPosition;
    }

    /**
     * Builds the HTML for one word by loading templates, filling their % placeholders and
     * concatenating them in a fixed order: header, root analysis, English translation, then when
     * bMemorizeEnabled tense, plural, per-POS translations with phrases, idioms and examples,
     * default phrases and idioms, derivatives, synonyms, proverbs, comparisons, grammar, others,
     * table data and note; otherwise a pro-version notice. Subgroup title and memorize status
     * close the page. A non-null arraySoundData collects each playable sound, mostly as
     * "voiceID;;tableID". iSourceType 1 picks phone widths, 2 tablet templates and picture size.
     */
    public String generateWordDetailHtml(Context context, WordDetailData wordDetailData, boolean bBookmark, boolean bShowBookmarkButton,
                                         boolean bShowSubGroupTitle, List<String> arraySoundData, int  iWordIndexForWordDetail, int iSourceType,
                                         boolean bMemorizeEnabled, boolean bShowDerivative, boolean bShowReadExplainButton, int iKnownStatus,
                                         String sRootAnalysis, boolean bUseCombinedWordSound, boolean bPhonetWithSyllable, boolean bShowMyNote, boolean bShowReadContentButton)
    {
        String sHead = "";
        String sOutput = "";
        OtekLib otlib = new OtekLib(context);
        String sContentTemp = "";

        // A picture header needs both a picture ID and memorizing enabled; otherwise the text-only
        // header is used.
        if(wordDetailData.get_sPictureID().length() <= 0 || !bMemorizeEnabled)
        {
            // Tablet templates: the read-explain variant wins; without it a word lacking
            // pronunciation gets the with-sound template.
            if(iSourceType == 2)
            {
                if(bShowReadExplainButton)
                {
                    sHead = OtekLib.getTextFromFileInResource("templates/dict-word-read-explain-template-ipad.htm", context);
                }
                else if (wordDetailData.get_sPronunciation().length() <= 0) {
                    sHead = OtekLib.getTextFromFileInResource("templates/dict-word-with-sound-template-ipad.htm", context);
                } else {
                    sHead = OtekLib.getTextFromFileInResource("templates/dict-word-template-ipad.htm", context);
                }
            }
            else
            {
                if (wordDetailData.get_sPronunciation().length() <= 0) {
                    sHead = OtekLib.getTextFromFileInResource("templates/dict-word-with-sound-template.htm", context);
                } else {
                    sHead = OtekLib.getTextFromFileInResource("templates/dict-word-template.htm", context);
                }
            }

            // Source type 1 gives the narrow indicator width; source types other than 1 and 2 get
            // the tablet width with the phone templates.
            String replaceWith = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
            String sHead2 = sHead.replace("%indicator_width", replaceWith);

            String sBookmark = "";
            String sReadExplain = "";
            String sReadContent = "";

            // The link's class is s2 when bookmarked and s1 otherwise; its href "bookmark:<index>"
            // carries the word's position and its onclick calls switchicon.
            if(bShowBookmarkButton && bMemorizeEnabled)
            {
                String sLink = "<a onclick='switchicon(this);' href='bookmark:%wordindex' class='%icontype'></a>";

                if(bBookmark)
                    sLink = sLink.replace("%icontype", "s2");
                else
                    sLink = sLink.replace("%icontype", "s1");

                sLink = sLink.replace("%wordindex", String.valueOf(iWordIndexForWordDetail));
                sBookmark = sLink;
            }

            // Read-explain and read-content links also need memorizing enabled; each href carries
            // the word index.
            if(bShowReadExplainButton && bMemorizeEnabled)
            {
                String sLink = "";

                if( XYWordUtilities.iDisplayLanguage == 3 )
                {
                    sLink = "<a href=\"readexplain:%wordindex\" " + "class=\"readexplain_cn\"></a>";
                }
                else
                {
                    sLink = "<a href=\"readexplain:%wordindex\" " + "class=\"readexplain\"></a>";
                }

                sLink = sLink.replace("%wordindex", String.valueOf(iWordIndexForWordDetail));
                sReadExplain = sLink;
            }

            if(bShowReadContentButton && bMemorizeEnabled)
            {
                String sLink = "<a href=\"readwordcontent:%wordindex\" " + "class=\"readwordcontent\"></a>";
                sLink = sLink.replace("%wordindex", String.valueOf(iWordIndexForWordDetail));
                sReadContent = sLink;
            }

            sHead2 = sHead2.replace("%bookmark", sBookmark);
            sHead2 = sHead2.replace("%readexplain", sReadExplain);
            sHead2 = sHead2.replace("%readwordcontent", sReadContent);

            // "%wordindex" and "%word_number" are filled before "%word", which is a prefix of
            // both; filling "%word" first would leave text like "apple_number" in the markup.
            sHead2 = sHead2.replace("%wordindex", String.valueOf(iWordIndexForWordDetail));
            // The memorized mark appears only for source type 2 and a nonzero know status.
            sHead2 = sHead2.replace("%memorizedstate", (iSourceType == 2 && wordDetailData.get_iKnowStatus() != 0 )?"<img src='memorized_mark.png' width='40' />":"");

            sHead2 = sHead2.replace("%word_number", String.valueOf(wordDetailData.get_iWordNumber()) );

            // Level-1 words get " *" after the word, e.g. "apple *".
            if(wordDetailData.get_iLevel() == 1)
            {
                String sWordHasLevelMark = String.format("%s *", wordDetailData.get_sWord());
                sHead2 = sHead2.replace("%word", sWordHasLevelMark);
            }
            else
                sHead2 = sHead2.replace("%word", wordDetailData.get_sWord());

            // The header's %vid gets the decoded voice ID, or "" when the word has no sound.
            if(wordDetailData.get_sWordSound().length() > 0)
            {
                sOutput += sHead2.replace("%vid", decodeVoiceID(wordDetailData.get_sWordSound(), wordDetailData.get_iEncodeType()));
            }
            else
                sOutput += sHead2.replace("%vid", "");

            if(bMemorizeEnabled)
            {
                String sVoiceID = "";
                String sTableID = "";

                // The decoded ID is paired with "table<wordNumber>", e.g. "<id>;;table42"; with
                // bUseCombinedWordSound a second entry "<id>-c" follows it.
                if(wordDetailData.get_sWordSound().length() > 0)
                {
                    sVoiceID = decodeVoiceID(wordDetailData.get_sWordSound(), wordDetailData.get_iEncodeType());

                    if(arraySoundData != null)
                    {
                        sTableID = String.format("table%d", wordDetailData.get_iWordNumber());
                        arraySoundData.add(String.format("%s;;%s", sVoiceID, sTableID));

                        if(bUseCombinedWordSound)
                            arraySoundData.add(String.format("%s-c", sVoiceID));
                    }
                }

                // Sound and pronunciation together use the sound+phonetic template, pronunciation
                // alone the phonetic template, and neither adds no block because sContentTemp
                // stays empty.
                if(wordDetailData.get_sWordSound().length() > 0 && wordDetailData.get_sPronunciation().length() > 0)
                {
                    sContentTemp = OtekLib.getTextFromFileInResource("templates/dict-wordsound-phonet-template.htm", context);
                }
                else if(wordDetailData.get_sPronunciation().length() > 0)
                {
                    sContentTemp = OtekLib.getTextFromFileInResource("templates/dict-phonet-template.htm", context);
                }

                if(sContentTemp.length() > 0)
                {
                    sContentTemp = sContentTemp.replace("%indicator_width", replaceWith);
                    String sPhonet;

                    // With bPhonetWithSyllable the pronunciation is bracketed and the syllable
                    // added after the SyllableKey label, giving "[<phonetic>], <label>:
                    // [<syllables>]"; otherwise the raw pronunciation is used.
                    if(bPhonetWithSyllable)
                    {
                        sPhonet = String.format("[%s]", wordDetailData.get_sPronunciation());

                        if(wordDetailData.get_sSyllable().length() > 0)
                        {
                            if(sPhonet.length() > 0)
                                sPhonet += ", ";

                            sPhonet = String.format("%s%s: [%s]", sPhonet, context.getString(R.string.SyllableKey), wordDetailData.get_sSyllable());
                        }
                    }
                    else
                        sPhonet = wordDetailData.get_sPronunciation();

                    sOutput += sContentTemp.replace("%tableid", sTableID).replace("%vid", sVoiceID).replace("%phonet", sPhonet);
                }
            }
        }
        else
        {
            // Picture header branch: image, word, sound and phonetic all go into one template.
            sHead = OtekLib.getTextFromFileInResource("templates/dict-word-with-picture-template.htm", context);

            String replaceWith = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
            sHead = sHead.replace("%indicator_width", replaceWith);

            XYWordDataAccess db = new XYWordDataAccess(context);

            // For source type 1 the database writes the image to a file and the picture ID is
            // replaced by that file's name without directory or extension, e.g. ".../abc123.jpg"
            // gives "abc123"; the image path below is then built from that name.
            if(iSourceType == 1)
            {
                String sImageFileName = db.readImageToLocalTemporaryFile(wordDetailData.get_sPictureID(), 1, kImageFileNameExtension );

                int iPos = sImageFileName.lastIndexOf("/");
                String sFileName = sImageFileName.substring(iPos+1);
                iPos = sFileName.lastIndexOf(".");
                sFileName = sFileName.substring(0, iPos);
                wordDetailData.set_sPictureID( sFileName );
            }
            else
            {
                List< String > arrayImageID = new ArrayList< String >();
                arrayImageID.add(wordDetailData.get_sPictureID());

                // Other source types hand the picture ID to getImagesDataByList instead, and the
                // ID stays as it is.
                db.getImagesDataByList(arrayImageID, kImageFileNameExtension );
            }

            String sBookmark = "";

            if(bShowBookmarkButton && bMemorizeEnabled)
            {
                String sLink = "<a onclick='switchicon(this);' href='bookmark:%wordindex' class='%icontype'></a>";

                if(bBookmark)
                    sLink = sLink.replace("%icontype", "s2");
                else
                    sLink = sLink.replace("%icontype", "s1");

                sBookmark = sLink.replace("%wordindex", String.valueOf(iWordIndexForWordDetail));
            }


            sHead = sHead.replace("%bookmark", sBookmark);
            sHead = sHead.replace("%word_number", String.valueOf(wordDetailData.get_iWordNumber()));
            sHead = sHead.replace("%memorizedstate", (iSourceType == 2 && wordDetailData.get_iKnowStatus() != 0 )?"<img src='memorized_mark.png' width='40' />":"");

            sHead = sHead.replace("%word", ((wordDetailData.get_iLevel() == 1)? String.format("%s *", wordDetailData.get_sWord()):wordDetailData.get_sWord()) );
            sHead = sHead.replace("%vid", (wordDetailData.get_sWordSound().length() > 0) ? decodeVoiceID(wordDetailData.get_sWordSound(), wordDetailData.get_iEncodeType()) : "");

            // Image path: external data directory + "/images/" + picture ID + "." + extension.
            String sImageFullPath = String.format("%s%s.%s", FileLib.getExternalDataFileDir(context) + "/images/", wordDetailData.get_sPictureID(), kImageFileNameExtension );

            try{
                File file = new File(sImageFullPath);

                // The bitmap is decoded only to read its size; only the width is written into the
                // template.
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, otlib.getBitmapOptions(1));
                float fMax_width, fMax_height;

                if(iSourceType == 2)
                {
                    fMax_width = kWordPictureWidth_iPad;
                    fMax_height = kMaxWordPictureHeight_iPad;
                }
                else
                {
                    fMax_width = kWordPictureWidth;
                    fMax_height = kMaxWordPictureHeight;
                }

                // The width is capped by the maximum and by the bitmap's own width; if the height
                // at that width would pass the maximum height, the width shrinks to keep the
                // ratio. Example, phone: a 300×400 bitmap at width 160 would be 213.3 high, above
                // 204, so the width becomes 300·204/400 = 153.
                float orgin_width = (float)bitmap.getWidth();
                float orgin_height = (float)bitmap.getHeight();

                if(fMax_width > orgin_width)
                    fMax_width = orgin_width;

                float fNewWidth = fMax_width;

                if(orgin_height * fMax_width / orgin_width > fMax_height)
                {
                    fNewWidth = orgin_width * fMax_height / orgin_height;
                }

                // "%image_width" is filled before "%image", which is its prefix; the width is
                // written with no decimals.
                sHead = sHead.replace("%image_width", String.format("%.0f", fNewWidth ));
                sOutput = sHead.replace("%image", sImageFullPath);
            } catch (IOException e) {
                sOutput = sHead;
            }

            // Without a sound the voice element gets "display:none" and no entry is added to
            // arraySoundData.
            if(wordDetailData.get_sWordSound().length() > 0)
            {
                String sVoiceID = decodeVoiceID(wordDetailData.get_sWordSound(), wordDetailData.get_iEncodeType());
                sOutput = sOutput.replace("%vid", sVoiceID);
                sOutput = sOutput.replace("%voicevisible", "margin-right: 8px;");

                if(arraySoundData != null)
                {
                    String sTableID = String.format("table%d", wordDetailData.get_iWordNumber());
                    arraySoundData.add(String.format("%s;;%s", sVoiceID, sTableID));

                    if(bUseCombinedWordSound)
                        arraySoundData.add(String.format("%s-c", sVoiceID));
                }
            }
            else
            {
                sOutput = sOutput.replace("%voicevisible", "display:none");
            }

            int iPhonetLength = wordDetailData.get_sPronunciation().length();

            if(iPhonetLength > 0)
            {
                String sPhonet = wordDetailData.get_sPronunciation();

                // A pronunciation over 15 characters gets a space before each "/", e.g.
                // "abcdefgh/ijklmnopq" becomes "abcdefgh /ijklmnopq"; when it holds no "/" (length
                // unchanged), a space before each "," instead.
                if(iPhonetLength > 15)
                {
                    sPhonet = wordDetailData.get_sPronunciation().replace("/", " /");

                    if(sPhonet.length() == iPhonetLength)
                        sPhonet = wordDetailData.get_sPronunciation().replace(",", " ,");
                }

                sContentTemp = String.format("[%s]", sPhonet);

                // A non-breaking space goes before the bracketed phonetic only when the word has a
                // sound.
                if((wordDetailData.get_sWordSound().length() > 0)) {
                    sContentTemp = "&nbsp;" + sContentTemp;
                }
            }

            sOutput = sOutput.replace("%phonet", sContentTemp);
        }

        // Root analysis appears only when both sOthers and sRootAnalysis are present.
        // sRootAnalysis is read as "root;;description" and sOthers as "additional||final word",
        // with ";;" turned into line breaks in the first part and spaces in the second. In that
        // case the Others section further down is left out.
        if(wordDetailData.get_sOthers().length() > 0)
        {
            if(sRootAnalysis.length() > 0)
            {
                sOutput += "<table><tr><td height=\"4\"></td></tr></table>\n";

                String sRootHead = OtekLib.getTextFromFileInResource("templates/word-root-analysis-template.htm", context);
                String replaceWith = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                sRootHead = sRootHead.replace("%indicator_width", replaceWith);
                String[] rootDescriptionArray = OtekLib.OtekStringSplit(sRootAnalysis, ";;");
                sRootHead = sRootHead.replace("%root", rootDescriptionArray[0]);

                if(rootDescriptionArray.length > 1)
                    sRootHead = sRootHead.replace("%description", rootDescriptionArray[1]);
                else
                    sRootHead = sRootHead.replace("%description", "");

                // sOthers needs at least one "||" here; index 1 of the split is read without a
                // length check.
                String[] arrayContentWithRootDescription = OtekLib.OtekStringSplit(wordDetailData.get_sOthers(), "||");
                sRootHead = sRootHead.replace("%additional", arrayContentWithRootDescription[0].replace(";;", "<br/>"));
                sRootHead = sRootHead.replace("%final_word", arrayContentWithRootDescription[1].replace(";;", " ") );
                sOutput += sRootHead;
            }
        }

        // The English translation block is added regardless of bMemorizeEnabled.
        if(wordDetailData.get_sEnglishTranslation().length() > 0)
        {
            String sTransGraphHead = OtekLib.getTextFromFileInResource("templates/dict-english-trans-template.htm", context);
            String replaceWith = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
            sTransGraphHead = sTransGraphHead.replace("%indicator_width",replaceWith);

            sOutput += sTransGraphHead.replace("%text", wordDetailData.get_sEnglishTranslation());
        }

        if( bMemorizeEnabled )
        {
            // Translation sound id has the form "table<wordNumber>-trans-0", e.g.
            // "table42-trans-0".
            if(wordDetailData.get_sTranslationSound().length() > 0)    // for displaying translation sound
            {
                if(arraySoundData != null)
                {
                    String sTransID = String.format("table%d-trans-%d", wordDetailData.get_iWordNumber(), 0);
                    arraySoundData.add(String.format("%s;;%s", wordDetailData.get_sTranslationSound(), sTransID));
                }
            }

            // Tense rows also need bShowDerivative; "||" in the tense text becomes a line break.
            if(wordDetailData.get_sTense().length() > 0 && bShowDerivative)
            {
                String sTenseHead = OtekLib.getTextFromFileInResource("templates/dict-one-line-derivative-template.htm", context);
                String replaceWith = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                sTenseHead = sTenseHead.replace("%indicator_width", replaceWith);
                sTenseHead = sTenseHead.replace("%header", context.getString(R.string.TenseKey));
                sOutput += sTenseHead.replace("%text", wordDetailData.get_sTense().replace("||", "<br/>"));
            }

            if(wordDetailData.get_sPlural().length() > 0)
            {

                String sPluralHead = OtekLib.getTextFromFileInResource("templates/dict-tense-template.htm", context);
                String replaceWith = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                sPluralHead = sPluralHead.replace("%indicator_width",replaceWith);

                sPluralHead = sPluralHead.replace("%prompt", context.getString(R.string.PluralKey));
                sOutput += sPluralHead.replace("%form", wordDetailData.get_sPlural());
            }

            // Translation is split by "||" into items of the form "POS^^translation^^examples".
            // Item i gets the phrases and idioms whose first field is i+1; entries whose first
            // field is 0 are listed later in their own sections.
            String[] array1 = OtekLib.OtekStringSplit(wordDetailData.get_sTranslation(), "||");
            String[] array2 = null;
            String[] array3 = null;

            if(wordDetailData.get_sPhrase().length() > 0 )
            {
                array2 = OtekLib.OtekStringSplit(wordDetailData.get_sPhrase(), "||");
            }

            if(wordDetailData.get_sIdiom().length() > 0 )
            {
                array3 = OtekLib.OtekStringSplit(wordDetailData.get_sIdiom(), "||");
            }

            if(array1 != null)
            {
                String sTransGraphHead = OtekLib.getTextFromFileInResource("templates/dict-postrans_and_example-outer-template.htm", context);

                // Each POS item gets its own translation block, index i and the word number,
                // followed by its examples, phrases and idioms.
                for(int i = 0; i < array1.length; i++)
                {
                    String sPOSTransItem = array1[i];
                    String[] arrayTemp = OtekLib.OtekStringSplit(sPOSTransItem, "^^");
                    String sPOS = arrayTemp[0];
                    String sTrans = "";

                    if(arrayTemp.length > 1)
                    {
                        String sComplexTrans = arrayTemp[1];

                        // Each "<ENGSPAN>" marker becomes an opening span of class engspan.
                        sComplexTrans = sComplexTrans.replace("<ENGSPAN>", "<span class='engspan'>");

                        sTrans = sComplexTrans;
                    }

                    String sTransGraph = OtekLib.getTextFromFileInResource("templates/dict-pos-translation-template.htm", context);
                    String replaceWith = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                    sTransGraph = sTransGraph.replace("%indicator_width", replaceWith);

                    sTransGraph = sTransGraph.replace("%word_number", String.valueOf(wordDetailData.get_iWordNumber()));
                    sTransGraph = sTransGraph.replace("%index", String.valueOf(i));
                    sTransGraph = sTransGraph.replace("%pos", sPOS);
                    sTransGraph = sTransGraph.replace("%translation", sTrans);

                    // The outer template, when present, is added before each POS item and followed
                    // by "</div>" after that item's examples.
                    if(sTransGraphHead.length() > 0)
                        sOutput += sTransGraphHead;

                    sOutput += sTransGraph;

                    String sTransInfo = "";

                    // The third "^^" field holds the item's examples; when present they sit
                    // between two 8px spacers and mark the item as already spaced.
                    if(arrayTemp.length > 2)
                    {
                        sTransInfo = arrayTemp[2];
                    }

                    // spacer before phrases/idioms is only added if none was added yet
                    boolean bHasSubGraph = false;

                    if(sTransInfo.length() > 0)
                    {
                        sOutput += "<table width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td height='8px'></td></tr></table>\n";
                        String sSubgroupID = wordDetailData.get_sWord();
                        int iEncodeType = wordDetailData.get_iEncodeType();
                        String sGraph = getHtmlFromExampleList(context, sSubgroupID, sTransInfo, iEncodeType, arraySoundData, iSourceType);
                        sOutput = sOutput + sGraph;
                        sOutput += "<table width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td height='8px'></td></tr></table>\n";
                        bHasSubGraph = true;
                    }

                    if(sTransGraphHead.length() > 0)
                        sOutput += "</div>\n";

                    if(array2 != null)    // phrase
                    {
                        boolean bSubGraphAppeared = false;

                        for(int m = 0; m < array2.length; m++)
                        {
                            String sPharseWithPosIndex = array2[m];
                            String[] arrayTemp4 = OtekLib.OtekStringSplit(sPharseWithPosIndex, "^^");
                            // Phrase entries here are split without a field-count check and read
                            // up to index 4, so each needs
                            // "posIndex^^phrase^^translation^^sound^^example".
                            int iPOSIndex = Integer.parseInt(arrayTemp4[0]);

                            if(iPOSIndex == (i+1))
                            {
                                if(!bSubGraphAppeared)
                                {
                                    if(!bHasSubGraph)
                                    {
                                        sOutput += "<table width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td height='8px'></td></tr></table>\n";
                                        bHasSubGraph = true;
                                    }

                                    bSubGraphAppeared = true;
                                }

                                String sPhraseItem = arrayTemp4[1];
                                String sPOSTransItem_Trans= arrayTemp4[2];
                                String sPhraseSound = arrayTemp4[3];
                                String sPhraseExample = arrayTemp4[4];

                                String sTransObjHead = OtekLib.getTextFromFileInResource("templates/dict-phrase-template.htm", context);
                                String replaceWithT = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                                sTransObjHead = sTransObjHead.replace("%indicator_width", replaceWithT);

                                sTransObjHead = sTransObjHead.replace("%phrase", sPhraseItem);
                                sTransObjHead = sTransObjHead.replace("%translation", sPOSTransItem_Trans);
                                sTransObjHead = sTransObjHead.replace("%headertext", context.getString(R.string.PhraseKey));

                                String sVoiceID = "";
                                String sTableID = "";

                                if(sPhraseSound.length() > 0)
                                {
                                    sVoiceID = decodeVoiceID(sPhraseSound, wordDetailData.get_iEncodeType());

                                    if(arraySoundData != null)
                                    {
                                        // The table id takes the current size of arraySoundData,
                                        // e.g. "run-table-7", so ids stay distinct within one
                                        // list; with a null list the id stays empty.
                                        int index = arraySoundData.size();
                                        sTableID = String.format("%s-table-%d", wordDetailData.get_sWord(), index);
                                        arraySoundData.add(String.format("%s;;%s", sVoiceID, sTableID));
                                    }

                                    sTransObjHead = sTransObjHead.replace("%vid", sVoiceID);
                                    sTransObjHead = sTransObjHead.replace("%voicevisible", "margin-right: 8px;");
                                }
                                else
                                {
                                    sTransObjHead = sTransObjHead.replace("%voicevisible", "display:none");
                                }

                                sTransObjHead = sTransObjHead.replace("%tableid", sTableID);
                                sOutput += sTransObjHead;

                                if(sPhraseExample.length() > 0)
                                {
                                    String sSubgroupID = wordDetailData.get_sWord();
                                    int iEncodeType = wordDetailData.get_iEncodeType();
                                    sOutput += getHtmlFromExampleList(context, sSubgroupID, sPhraseExample, iEncodeType, arraySoundData, iSourceType);
                                }
                            }
                        }
                    }

                    if(array3 != null)    // Idiom
                    {
                        boolean bSubGraphAppeared = false;

                        for(int m = 0; m < array3.length; m++)
                        {
                            String sIdiomWithPosIndex = array3[m];
                            String[] arrayTemp4 = OtekLib.OtekStringSplit(sIdiomWithPosIndex, "^^");

                            // Idiom entries with fewer than five fields are skipped before their
                            // index is parsed.
                            if(arrayTemp4.length < 5)
                                continue;

                            int iPOSIndex = Integer.parseInt(arrayTemp4[0]);

                            if(iPOSIndex == (i+1))
                            {
                                if(!bSubGraphAppeared)
                                {
                                    if(!bHasSubGraph)
                                    {
                                        sOutput += "<table width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td height='8px'></td></tr></table>\n";
                                        bHasSubGraph = true;
                                    }

                                    bSubGraphAppeared = true;
                                }

                                String sIdiomItem = arrayTemp4[1];
                                String sPOSTransIdiom_Trans= arrayTemp4[2];
                                String sIdiomSound = arrayTemp4[3];
                                String sIdomExample = arrayTemp4[4];

                                String sTransObjHead = OtekLib.getTextFromFileInResource("templates/dict-phrase-template.htm", context);
                                String replaceWithT = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                                sTransObjHead = sTransObjHead.replace("%indicator_width", replaceWithT);
                                sTransObjHead = sTransObjHead.replace("%phrase", sIdiomItem);
                                sTransObjHead = sTransObjHead.replace("%translation", sPOSTransIdiom_Trans);
                                sTransObjHead = sTransObjHead.replace("%headertext", context.getString(R.string.IdiomKey));

                                String sVoiceID = "";
                                String sTableID = "";

                                if(sIdiomSound.length() > 0)
                                {
                                    sVoiceID = decodeVoiceID(sIdiomSound, wordDetailData.get_iEncodeType());

                                    if(arraySoundData != null)
                                    {
                                        int index = arraySoundData.size();
                                        sTableID = String.format("%s-table-%d", wordDetailData.get_sWord(), index);
                                        String sSoundAndTableID = String.format("%s;;%s", sVoiceID, sTableID);
                                        // This idiom sound goes into arraySoundData as the bare
                                        // voice ID, while sTableID still fills %tableid in the
                                        // template.
                                        arraySoundData.add(sVoiceID);
                                    }

                                    sTransObjHead = sTransObjHead.replace("%vid", sVoiceID);
                                    sTransObjHead = sTransObjHead.replace("%voicevisible", "margin-right: 8px;");
                                }
                                else
                                {
                                    sTransObjHead = sTransObjHead.replace("%voicevisible", "display:none");
                                }

                                sTransObjHead = sTransObjHead.replace("%tableid", sTableID);
                                sOutput += sTransObjHead;

                                if(sIdomExample.length() > 0)
                                {
                                    String sSubgroupID = wordDetailData.get_sWord();
                                    int iEncodeType = wordDetailData.get_iEncodeType();
                                    sOutput += getHtmlFromExampleList(context, sSubgroupID, sIdomExample, iEncodeType, arraySoundData, iSourceType);
                                }
                            }
                        }
                    }
                }
            }

            // First scan decides whether the Phrase section header is needed: any entry that is
            // not exactly five fields, or has index 0 and a non-empty phrase, triggers it.
            if(array2 != null)    // phrase
            {
                boolean bNeedToAppend = false;

                for(int i = 0; i < array2.length; i++)    // find if there is a default phrase
                {
                    String sPharseWithPosIndex = array2[i];
                    String[] arrayTemp3 = OtekLib.OtekStringSplit(sPharseWithPosIndex, "^^");

                    if(arrayTemp3.length == 5)
                    {
                        int iPOSIndex = Integer.parseInt(arrayTemp3[0]);
                        String sPhraseItem = arrayTemp3[1];

                        if(iPOSIndex != 0 || sPhraseItem.length() <= 0)
                            continue;
                    }

                    bNeedToAppend = true;
                    break;
                }

                // Only index-0 entries with a phrase are rendered here; each example list is
                // followed by a 10px spacer.
                if(bNeedToAppend)    // if default phrases exist
                {
                    String sHeadSub2 = OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", context);
                    String replaceWithT1 = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                    sHeadSub2 = sHeadSub2.replace("%indicator_width", replaceWithT1);
                    sHeadSub2 = sHeadSub2.replace("%text", context.getString(R.string.PhraseKey));
                    sOutput += sHeadSub2;

                    for(int i = 0; i < array2.length; i++)
                    {
                        String sPharseWithPosIndex = array2[i];
                        String[] arrayTemp3 = OtekLib.OtekStringSplit(sPharseWithPosIndex, "^^");
                        int iPOSIndex = Integer.parseInt(arrayTemp3[0]);
                        String sPhraseItem = arrayTemp3[1];

                        if(iPOSIndex == 0 && sPhraseItem.length() > 0)
                        {
                            String sPOSTransItem_Trans= arrayTemp3[2];

                            sPOSTransItem_Trans = sPOSTransItem_Trans.replace("<ENGSPAN>", "<span class='engspan'>");

                            String sPhraseSound = arrayTemp3[3];
                            String sPhraseExample = arrayTemp3[4];
                            String sVoiceID = "";
                            String sTableID = "";

                            // The table id is computed from the list size before the voice ID is
                            // added below.
                            if(sPhraseSound.length() > 0)
                            {
                                sVoiceID = decodeVoiceID(sPhraseSound, wordDetailData.get_iEncodeType());

                                if(arraySoundData != null)
                                {
                                    int index = arraySoundData.size();
                                    sTableID = String.format("%s-table-%d", wordDetailData.get_sWord(), index);
                                }
                            }

                            String sIdiomTemplate = OtekLib.getTextFromFileInResource("templates/dict-idiom-template.htm", context);
                            sIdiomTemplate = sIdiomTemplate.replace("%tableid", sTableID);

                            String replaceWithT2 = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                            sIdiomTemplate = sIdiomTemplate.replace("%indicator_width", replaceWithT2);
                            sIdiomTemplate = sIdiomTemplate.replace("%phrase", sPhraseItem);
                            sIdiomTemplate = sIdiomTemplate.replace("%translation", sPOSTransItem_Trans);

                            if(sPhraseSound.length() > 0)
                            {
                                if(arraySoundData != null)
                                {
                                    String sSoundAndTableID = String.format("%s;;%s", sVoiceID, sTableID);
                                    arraySoundData.add(sVoiceID);
                                }

                                sIdiomTemplate = sIdiomTemplate.replace("%vid", sVoiceID);
                                sIdiomTemplate = sIdiomTemplate.replace("%voicevisible", "margin-right: 8px;");
                            }
                            else
                            {
                                sIdiomTemplate = sIdiomTemplate.replace("%voicevisible", "display:none");
                            }

                            sOutput += sIdiomTemplate;

                            if(sPhraseExample.length() > 0)
                            {
                                String sSubgroupID = wordDetailData.get_sWord();
                                int iEncodeType = wordDetailData.get_iEncodeType();
                                sOutput += getHtmlFromExampleList(context, sSubgroupID, sPhraseExample, iEncodeType, arraySoundData, iSourceType);
                                sOutput += "<table width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td height='10px'></td></tr></table>\n";
                            }
                        }
                    }
                }

                // Example-only entries, index 0 with an empty phrase, contribute just their
                // examples, each after a 10px spacer.
                boolean bHasOtherPhrase = false;

                for(int i = 0; i < array2.length; i++)    // find if there are examples without phrase
                {
                    String sPharseWithPosIndex = array2[i];
                    String[] arrayTemp3 = OtekLib.OtekStringSplit(sPharseWithPosIndex, "^^");

                    if(arrayTemp3.length == 5)
                    {
                        int iPOSIndex = Integer.parseInt(arrayTemp3[0]);
                        String sPhraseItem = arrayTemp3[1];

                        if(iPOSIndex != 0 || sPhraseItem.length() != 0)
                            continue;
                    }

                    bHasOtherPhrase = true;
                    break;
                }

                if(bHasOtherPhrase)
                {
                    for(int i = 0; i < array2.length; i++)
                    {
                        String sPharseWithPosIndex = array2[i];
                        String[] arrayTemp3 = OtekLib.OtekStringSplit(sPharseWithPosIndex, "^^");
                        int iPOSIndex = Integer.parseInt(arrayTemp3[0]);
                        String sPhraseItem = arrayTemp3[1];

                        if(iPOSIndex == 0 && sPhraseItem.length() == 0)
                        {
                            String sPhraseExample = arrayTemp3[4];

                            sOutput += "<div style=\"height:10px;\"></div>\n";

                            String sSubgroupID = wordDetailData.get_sWord();
                            int iEncodeType = wordDetailData.get_iEncodeType();
                            sOutput += getHtmlFromExampleList(context, sSubgroupID, sPhraseExample, iEncodeType, arraySoundData, iSourceType);
                        }
                    }
                }
            }

            // Idiom header is needed when any entry has other than five fields or has index 0.
            // Five-field index-0 entries use the idiom template, two-field entries render
            // "example;;translation" lines joined by "$$" plus their examples, and any other field
            // count renders the whole entry as one simple idiom line.
            if(array3 != null)    // Idiom
            {
                boolean bNeedToAppend = false;

                for(int i = 0; i < array3.length; i++)
                {
                    String sPharseWithPosIndex = array3[i];

                    String[] arrayTemp3 = OtekLib.OtekStringSplit(sPharseWithPosIndex, "^^");

                    if(arrayTemp3.length == 5 && Integer.parseInt(arrayTemp3[0]) != 0)
                        continue;

                    bNeedToAppend = true;
                    break;
                }

                if(bNeedToAppend)
                {
                    String sHeadSub = OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", context);
                    String replaceWithT3 = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                    sHeadSub = sHeadSub.replace("%indicator_width", replaceWithT3);
                    sHeadSub = sHeadSub.replace("%text", context.getString(R.string.IdiomKey));
                    sOutput += sHeadSub;

                    for(int i = 0; i < array3.length; i++)
                    {
                        String sPharseWithPosIndex = array3[i];
                        String[] arrayTemp2 = OtekLib.OtekStringSplit(sPharseWithPosIndex, "^^");

                        if(arrayTemp2.length == 5)
                        {
                            if(Integer.parseInt(arrayTemp2[0]) == 0)    // default idiom
                            {
                                String sTransGraphHead = OtekLib.getTextFromFileInResource("templates/dict-idiom-template.htm", context);
                                String replaceWithT4 = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                                sTransGraphHead = sTransGraphHead.replace("%indicator_width", replaceWithT4);

                                String sIdiomItem = arrayTemp2[1];
                                String sPOSTransIdiom_Trans= arrayTemp2[2];
                                String sPhraseSound = arrayTemp2[3];
                                String sPhraseExample = arrayTemp2[4];

                                sTransGraphHead = sTransGraphHead.replace("%phrase", sIdiomItem);
                                sTransGraphHead = sTransGraphHead.replace("%translation", sPOSTransIdiom_Trans);

                                if(sPhraseSound.length() > 0)
                                {
                                    String sVoiceID = decodeVoiceID(sPhraseSound, wordDetailData.get_iEncodeType());

                                    if(arraySoundData != null)
                                    {
                                        int index = arraySoundData.size();
                                        String sTableID = String.format("%s;;%s-table-%d", sVoiceID, wordDetailData.get_sWord(), index);
                                        arraySoundData.add(sVoiceID);
                                    }

                                    sTransGraphHead = sTransGraphHead.replace("%vid", sVoiceID);
                                    sTransGraphHead = sTransGraphHead.replace("%voicevisible", "margin-right: 8px;");
                                }
                                else
                                {
                                    sTransGraphHead = sTransGraphHead.replace("%voicevisible", "display:none");
                                }

                                sOutput += sTransGraphHead;

                                if(sPhraseExample.length() > 0)
                                {
                                    String sSubgroupID = wordDetailData.get_sWord();
                                    int iEncodeType = wordDetailData.get_iEncodeType();
                                    sOutput += getHtmlFromExampleList(context, sSubgroupID, sPhraseExample, iEncodeType, arraySoundData, iSourceType);
                                    sOutput += "<table width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td height='10px'></td></tr></table>\n";
                                }
                            }
                        }
                        else if(arrayTemp2.length == 2)
                        {
                            // The inline table string carries its own %indicator_width, filled
                            // with the same phone/tablet choice as the templates.
                            String sExampleTemplate = OtekLib.getTextFromFileInResource("templates/dict-example-source-template.htm", context);
                            String sTransTemplate = OtekLib.getTextFromFileInResource("templates/dict-example-trans-template.htm", context);
                            sOutput += "<table class='main_style word_table' width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td width=\"%indicator_width\"></td><td valign='top'>".replace("%indicator_width", ((iSourceType == 1)?kIndicatorColumnWidth:kIndicatorColumnWidth_iPad));

                            String sExampleHead = sExampleTemplate.replace("%voicevisible", "display:none");
                            String[] arrayPhraseWithExample = OtekLib.OtekStringSplit(arrayTemp2[0], "$$");

                            for(int m = 0; m < arrayPhraseWithExample.length; m++)
                            {
                                String sPhraseWithTrans = replaceDoubleParenthesis(arrayPhraseWithExample[m]);
                                String[] arrayEx = OtekLib.OtekStringSplit(sPhraseWithTrans, ";;");
                                String sExampleLine;

                                if(arrayEx.length > 1)
                                {
                                    sExampleLine = sExampleHead.replace("%example", arrayEx[0]) + "  ";
                                    sExampleLine = sExampleLine + sTransTemplate.replace("%translation", arrayEx[1]);
                                }
                                else
                                {
                                    sExampleLine = sExampleHead.replace("%example", sPhraseWithTrans);
                                }

                                if(m > 0)
                                    sOutput += "<br/>";

                                sOutput += sExampleLine;
                            }

                            sOutput += "</td></tr></table>";

                            String sExample = arrayTemp2[1];

                            if(sExample.length() > 0)
                            {
                                sOutput += getHtmlFromExampleList(context, wordDetailData.get_sWord(), sExample, wordDetailData.get_iEncodeType(), arraySoundData, iSourceType);
                            }
                        }
                        else
                        {
                            // ";;" becomes two spaces and each "$$" part goes on its own line.
                            String sPhraseSentence = replaceDoubleSemicoln(sPharseWithPosIndex);
                            String[] arrayPhrasePart = OtekLib.OtekStringSplit(sPhraseSentence, "$$");
                            sPhraseSentence = "";

                            for(int m = 0; m < arrayPhrasePart.length; m++)
                            {
                                String sPhrasePart = replaceDoubleParenthesis(arrayPhrasePart[m]);

                                if(sPhraseSentence.length() > 0)
                                    sPhraseSentence += "<br/>";

                                sPhraseSentence = sPhraseSentence + sPhrasePart;
                            }

                            // Tablet only: when the text has "/ " or " /" and some word of 20 or
                            // more characters plus the next word stays under 45, the spaces by "/"
                            // are removed, "/ " first and " /" only if no "/ " existed. Example:
                            // "internationalization / globalization" becomes "internationalization
                            // /globalization".
                            if(iSourceType == 2) {
                                int iIndex = sPhraseSentence.indexOf("/ ");

                                if (iIndex < 0)
                                    iIndex = sPhraseSentence.indexOf(" /");

                                if (iIndex >= 0) {
                                    String[] arraySubPart = OtekLib.OtekStringSplit(sPhraseSentence, " ");

                                    for (int m = 0; m < (arraySubPart.length - 1); m++) {
                                        String sSubPart = arraySubPart[m];

                                        if (sSubPart.length() >= 20 && ((sSubPart.length() + arraySubPart[m + 1].length()) < 45)) {
                                            String sNewPhraseSentence = sPhraseSentence.replace("/ ", "/");

                                            if (sNewPhraseSentence.length() == sPhraseSentence.length())
                                                sPhraseSentence = sPhraseSentence.replace(" /", "/");
                                            else
                                                sPhraseSentence = sNewPhraseSentence;
                                        }
                                    }
                                }
                            }

                            String sSimpleIdiomHead = OtekLib.getTextFromFileInResource("templates/dict-simple-idiom-template.htm", context);
                            String replaceWithT5 = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                            sSimpleIdiomHead = sSimpleIdiomHead.replace("%indicator_width", replaceWithT5);
                            sSimpleIdiomHead = sSimpleIdiomHead.replace("%phrase", sPhraseSentence);
                            sSimpleIdiomHead = sSimpleIdiomHead.replace("%voicevisible", "display:none");

                            sOutput += sSimpleIdiomHead;
                        }
                    }
                }
            }

            // Derivatives, synonyms and antonyms all need bShowDerivative as well as content.
            if(wordDetailData.get_sDerivative().length() > 0 && bShowDerivative)
            {
                sOutput += generateDerivativesSubHtml(context, wordDetailData.get_sDerivative(), iSourceType);
            }

            if((wordDetailData.get_sSynonym().length() > 0 || wordDetailData.get_sAntonym().length() > 0) && bShowDerivative)
            {
                sOutput += generateSynonymAntonymSubHtml(context, wordDetailData.get_sSynonym(), wordDetailData.get_sAntonym(), iSourceType);
            }

            // Proverbs are split by "||" into "proverb^^translation" items; "%%" inside the
            // translation puts each version on its own line.
            if(wordDetailData.get_sProverb().length() > 0)
            {
                String sHeadSub = OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", context);
                String replaceWiths = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                sHeadSub = sHeadSub.replace("%indicator_width", replaceWiths);
                sHeadSub = sHeadSub.replace("%text", context.getString(R.string.ProverbKey));
                sOutput += sHeadSub;

                String[] arrayProverb = OtekLib.OtekStringSplit(wordDetailData.get_sProverb(), "||");
                String sProverbLine = OtekLib.getTextFromFileInResource("templates/dict-proverb-template.htm", context);
                sProverbLine = (iSourceType == 1 ? sProverbLine.replace("%indicator_width", kIndicatorColumnWidth) :
                                                    sProverbLine.replace("%indicator_width", kIndicatorColumnWidth_iPad));

                for(int i = 0; i < arrayProverb.length; i++)
                {
                    String sThisProverb = arrayProverb[i];
                    String[] arrayPart = OtekLib.OtekStringSplit(sThisProverb, "^^");
                    String sProverb = replaceDoubleParenthesis(arrayPart[0]);
                    String sProverbTrans = "";

                    if(arrayPart.length > 1)
                    {
                        String[] arrayPart2 = OtekLib.OtekStringSplit(arrayPart[1], "%%");

                        for(int m = 0; m < arrayPart2.length; m++)
                        {
                            if(m > 0)
                                sProverbTrans += "<br/>";

                            sProverbTrans += arrayPart2[m];
                        }

                    }

                    String sNewLine = sProverbLine.replace("%proverb", sProverb);
                    sNewLine = sNewLine.replace("%translation", sProverbTrans);

                    sOutput += sNewLine;
                }

            }

            // Comparisons and grammar are split into groups by "@@", each group getting its own
            // section header and table, and into items by "||".
            if(wordDetailData.get_sComparison().length() > 0)
            {
                String[] arrayComparison = OtekLib.OtekStringSplit(wordDetailData.get_sComparison(), "@@");

                for(int m = 0; m < arrayComparison.length; m++ )
                {
                    String sThisComparison = arrayComparison[m];

                    String sHeadSub = OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", context);
                    String replaceWiths = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                    sHeadSub = sHeadSub.replace("%indicator_width", replaceWiths);
                    sHeadSub = sHeadSub.replace("%text", context.getString(R.string.ComparisonKey));
                    sOutput += sHeadSub;

                    String[] arrayComparisonItem = OtekLib.OtekStringSplit(sThisComparison, "||");
                    String sComparisonItemLine = OtekLib.getTextFromFileInResource("templates/dict-others-template.htm", context);
                    sComparisonItemLine = (iSourceType == 1 ? sComparisonItemLine.replace("%indicator_width", kIndicatorColumnWidth) :
                                                            sComparisonItemLine.replace("%indicator_width", kIndicatorColumnWidth_iPad));

                    sOutput += "<table class='main_style word_table' width='100%' cellpadding=\"0\" cellspacing=\"0\">";

                    for(int i = 0; i < arrayComparisonItem.length; i++)
                    {
                        String sOthersItem = replaceDoubleParenthesis(replaceDoubleSemicoln(arrayComparisonItem[i]));
                        String sNewLine = sComparisonItemLine.replace("%others", sOthersItem);
                        sOutput += sNewLine;
                    }

                    sOutput += "</table>";
                }
            }

            if(wordDetailData.get_sGrammar().length() > 0)
            {
                String[] arrayGrammarItem = OtekLib.OtekStringSplit(wordDetailData.get_sGrammar(), "@@");

                for(int m = 0; m < arrayGrammarItem.length; m++ )
                {
                    String sThisGrammar = arrayGrammarItem[m];

                    String sHeadSub = OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", context);
                    String replaceWiths = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                    sHeadSub = sHeadSub.replace("%indicator_width", replaceWiths);
                    sHeadSub = sHeadSub.replace("%text", context.getString(R.string.VendorGrammarKey));
                    sOutput += sHeadSub;

                    String[] arrayGrammar = OtekLib.OtekStringSplit(sThisGrammar, "||");
                    String sGrammarItemLine = OtekLib.getTextFromFileInResource("templates/dict-others-template.htm", context);
                    sGrammarItemLine = (iSourceType == 1 ? sGrammarItemLine.replace("%indicator_width", kIndicatorColumnWidth) :
                            sGrammarItemLine.replace("%indicator_width", kIndicatorColumnWidth_iPad));

                    sOutput += "<table class='main_style' width='100%' cellpadding=\"0\" cellspacing=\"0\">";

                    for(int i = 0; i < arrayGrammar.length; i++)
                    {
                        String sOthersItem = replaceDoubleParenthesis(replaceDoubleSemicoln(arrayGrammar[i]));
                        String sNewLine = sGrammarItemLine.replace("%others", sOthersItem);
                        sOutput += sNewLine;
                    }

                    sOutput += "</table>";
                }

            }

            // Shown only when no root analysis consumed sOthers above; this header gets %image set
            // to "others.png" instead of a %text label.
            if(wordDetailData.get_sOthers().length() > 0 && sRootAnalysis.length() <= 0)
            {
                String sHeadSub = OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", context);
                String replaceWiths = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                sHeadSub = sHeadSub.replace("%indicator_width", replaceWiths);
                sHeadSub = sHeadSub.replace("%image", "others.png");
                sOutput += sHeadSub;

                String[] arrayOthers = OtekLib.OtekStringSplit(wordDetailData.get_sOthers(), "||");
                String sOthersLine = OtekLib.getTextFromFileInResource("templates/dict-others-template.htm", context);
                sOthersLine = (iSourceType == 1 ? sOthersLine.replace("%indicator_width", kIndicatorColumnWidth) :
                                                    sOthersLine.replace("%indicator_width", kIndicatorColumnWidth_iPad));

                sOutput += "<table class='main_style' width='100%' cellpadding=\"0\" cellspacing=\"0\">";

                for(int i = 0; i < arrayOthers.length; i++)
                {
                    String sThisOthers = arrayOthers[i];
                    String sNewLine = sOthersLine.replace("%others", sThisOthers);
                    sOutput += sNewLine;
                }

                sOutput += "</table>";
            }

            // Table data is inserted as raw HTML inside a table indented by the indicator width.
            if(wordDetailData.get_sTableData().length() > 0)
            {
                sOutput += (iSourceType == 1 ?
                        "<table style=\"margin-left:%indicator_width; margin-top:10;\" cellpadding='0' cellspacing='0' class='table_data_style' width='92%'>".replace("%indicator_width", kIndicatorColumnWidth)
                        : "<table style=\"margin-left:%indicator_width; margin-top:10;\" cellpadding='0' cellspacing='0' class='table_data_style' width='92%'>".replace("%indicator_width", kIndicatorColumnWidth_iPad)
                );
                sOutput += wordDetailData.get_sTableData();
                sOutput += "</table>";
            }

            // The note row carries the word number so it can be tied back to this word.
            if(bShowMyNote)
            {
                String sHeadSub = OtekLib.getTextFromFileInResource("templates/dict-mynote-template.htm", context);

                String replaceWiths = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
                sHeadSub = sHeadSub.replace("%indicator_width", replaceWiths);
                sHeadSub = sHeadSub.replace("%word_number", String.valueOf(wordDetailData.get_iWordNumber()));
                sHeadSub = sHeadSub.replace("%header", context.getString(R.string.MyNoteKey));
                String sNote = wordDetailData.get_sMyNote();
                // "\r\n" is replaced before "\n" so a Windows line end becomes one <br/> rather
                // than "\r<br/>".
                sNote = sNote.replace("\r\n", "<br/>");
                sNote = sNote.replace("\n", "<br/>");
                sHeadSub = sHeadSub.replace("%text", sNote);
                sOutput += sHeadSub;
            }

        }
        else
        {
            // With memorizing disabled the body is only the WordForProVersionKey notice; header,
            // root analysis and English translation above still appear.
            String sHeadSub = OtekLib.getTextFromFileInResource("templates/dict-not-accessible-template.htm", context);
            String replaceWiths = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
            sHeadSub = sHeadSub.replace("%indicator_width", replaceWiths);
            sHeadSub = sHeadSub.replace("%text", context.getString(R.string.WordForProVersionKey));
            sOutput += sHeadSub;
        }

        // ";;" in the subgroup title becomes a space.
        if(bShowSubGroupTitle && wordDetailData.get_sSubgroupTitle().length() > 0)
        {
            String sHeadSub = OtekLib.getTextFromFileInResource("templates/dict-subgrouptitle-template.htm", context);
            String replaceWiths = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
            sHeadSub = sHeadSub.replace("%indicator_width", replaceWiths);
            sHeadSub = sHeadSub.replace("%text", String.format("%s%s", context.getString(R.string.SubgroupTitleKey), wordDetailData.get_sSubgroupTitle().replace(";;", " ")));

            sOutput += sHeadSub;
        }

        // iKnownStatus -1 hides this row; 0 shows the unmemorized label and any other value the
        // memorized one.
        if(iKnownStatus != -1)
        {
            String sHeadSub = OtekLib.getTextFromFileInResource("templates/dict-subgrouptitle-template.htm", context);
            String replaceWiths = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
            sHeadSub = sHeadSub.replace("%indicator_width", replaceWiths);
            String sMemorizeStatus = (iKnownStatus != 0?context.getString(R.string.MemorizedKey):context.getString(R.string.UnmemorizedKey));

            sHeadSub = sHeadSub.replace("%text", String.format("%s%s", context.getString(R.string.MemorizeStatusKey), sMemorizeStatus));

            sOutput += sHeadSub;
        }

        return sOutput;
    }


    /**
     * Builds a stub entry for a word from another course level: a plain header with every control
     * blank, a 60px gap, and the IfOpenWordInOtherCourseKey message turned into a link.
     * iProcessedCount plays the role of a source type: 2 picks the tablet header and 1 the narrow
     * indicator width. Course levels other than 1 to 3 give an empty level name.
     */
    public String generateHtmlForWordInOtherCourseLevel(Context context, WordDetailData wordDetailData, int iSourceType, int iProcessedCount)
    {
        String sOutput = "";
        OtekLib otlib = new OtekLib(context);
        String sHead;

        if(iProcessedCount == 2)
        {
            sHead = OtekLib.getTextFromFileInResource("templates/dict-word-template-ipad.htm", context);
        }
        else
        {
            sHead = OtekLib.getTextFromFileInResource("templates/dict-word-template.htm", context);
        }

        String replaceWith = (iProcessedCount == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
        sHead = sHead.replace("%indicator_width", replaceWith);
        sHead = sHead.replace("%bookmark", "" );
        sHead = sHead.replace("%readexplain", "" );
        sHead = sHead.replace("%memorizedstate", "");
        // "%word_number" is cleared before "%word", which is its prefix.
        sHead = sHead.replace("%word_number", "");
        sHead = sHead.replace("%word", wordDetailData.get_sWord());
        sHead = sHead.replace("%vid", "");

        sOutput += sHead;

        sOutput += "<table><tr><td height=\"60\"></td></tr></table>\n";

        String sContentTemp = OtekLib.getTextFromFileInResource("templates/dict-custom-url-template.htm", context);

        if(sContentTemp.length() > 0)
        {
            int iCourseLevel = wordDetailData.get_iCourseLevel();
            String sCourseLevel = "";

            // Level names come from the CourseLevel1/2/3 strings; the name replaces "##" in the
            // message.
            switch (iCourseLevel) {
                case 1:
                    sCourseLevel = context.getString(R.string.CourseLevel1NameKey);
                    break;
                case 2:
                    sCourseLevel = context.getString(R.string.CourseLevel2NameKey);
                    break;
                case 3:
                    sCourseLevel = context.getString(R.string.CourseLevel3NameKey);
                    break;
            }

            replaceWith = (iProcessedCount == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
            sContentTemp = sContentTemp.replace("%indicator_width", replaceWith);
            String sMessageText = context.getString(R.string.IfOpenWordInOtherCourseKey);
            // The link target joins word, number and level with "^^", e.g. word "run", number 42,
            // level 2 gives "customurl:run^^42^^2".
            sMessageText = sMessageText.replace("#STARTLINKTAG", String.format("<a href=\"customurl:%s^^%s^^%s\">", wordDetailData.get_sWord(), wordDetailData.get_iWordNumber(), wordDetailData.get_iCourseLevel()));
            sMessageText = sMessageText.replace("#ENDLINKTAG", "</a>");
            sMessageText = sMessageText.replace("##", sCourseLevel);
            sContentTemp = sContentTemp.replace("%text", sMessageText);

            sOutput += sContentTemp;
        }

        return  sOutput;
    }

    /**
     * Adds one derivative-template row per non-empty list. Each list is split by "||", ";;" and
     * "((...))" markup is converted, and items are joined by ", " or "<br/>" according to
     * bSeperateLinesForSynonymAntonym, then wrapped in a span of class derivatives. Example:
     * "big||large" gives "big, large".
     */
    public String generateSynonymAntonymSubHtml(Context context, String sSynonym, String sAntonym, int iSourceType)
    {
        String sLine = "";
        String sBaseLine = OtekLib.getTextFromFileInResource("templates/dict-derivative-template.htm", context);
        String replaceWiths = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
        sBaseLine = sBaseLine.replace("%indicator_width", replaceWiths);

        String sOutput = "";

        if(sSynonym.length() > 0)
        {
            String sNewSynonymLine = sBaseLine.replace("%header", context.getString(R.string.SynonymKey));
            String[] arraySydonymContent = OtekLib.OtekStringSplit(sSynonym, "||");
            sLine = "";

            for(int i = 0; i < arraySydonymContent.length; i++)
            {
                String sThisContent = arraySydonymContent[i];
                if(sThisContent.length() > 0)
                {
                    sThisContent = replaceDoubleParenthesis(replaceDoubleSemicoln(sThisContent));

                    if(i > 0)
                    {
                        // The separator goes before every non-empty item whose position is above
                        // 0.
                        if(bSeperateLinesForSynonymAntonym)
                            sLine += "<br/>";
                        else
                            sLine += ", ";
                    }

                    sLine += sThisContent;
                }

            }

            sNewSynonymLine = sNewSynonymLine.replace("%text", String.format("<span class=\"derivatives\">%s</span>", sLine));

            sOutput += sNewSynonymLine;
        }

        if(sAntonym.length() > 0)
        {
            String sNewAntonymLine = sBaseLine.replace("%header",context.getString(R.string.AntonymKey));
            String[] arrayAntonymContent = OtekLib.OtekStringSplit(sAntonym, "||");
            sLine = "";

            for(int i = 0; i < arrayAntonymContent.length; i++)
            {
                String sThisContent = arrayAntonymContent[i];
                if(sThisContent.length() > 0)
                {
                    sThisContent = replaceDoubleParenthesis(replaceDoubleSemicoln(sThisContent));

                    if(i > 0)
                    {
                        if(bSeperateLinesForSynonymAntonym)
                            sLine += "<br/>";
                        else
                            sLine += ", ";
                    }

                    sLine += sThisContent;
                }

            }

            sNewAntonymLine = sNewAntonymLine.replace("%text", String.format("<span class=\"derivatives\">%s</span>", sLine));

            sOutput += sNewAntonymLine;
        }

        return sOutput;
    }

    /**
     * The returned string has every ";;" turned into two spaces, e.g. "a;;b" becomes "a  b".
     */
    static String replaceDoubleSemicoln( String sInput )
    {
        sInput.replace("];;", "] ");
        sInput.replace(" ;;", "  ");
        return sInput.replace(";;", "  ");
    }

    /**
     * Marks emphasis: "a ((big)) dog" becomes "a <font color='#660000'>big</font> dog".
     */
    static String replaceDoubleParenthesis( String sInput )
    {
        return sInput.replace("((", "<font color='#660000'>").replace("))", "</font>");
    }


    /**
     * Renders examples: blocks split by "$$", each "examples##translations##sounds" with "%%"
     * between items, the k-th sound belonging to the k-th example. Each block starts a fresh copy
     * of the table template whose %tableid takes the first example's table id, or "" when it has
     * no sound. Examples and translations go on separate lines when either has more than one item;
     * a single pair is joined by " / ". The id is built from sSubgroupID, which callers fill with
     * the word.
     */
    public String getHtmlFromExampleList(Context context, String sSubgroupID, String sExample, int iEncodeType, List<String> arraySoundData, int iSourceType)
    {
        String sOutput = "";

        String[] arrayExampleData = OtekLib.OtekStringSplit(sExample, "$$");
        String sExampleHead = OtekLib.getTextFromFileInResource("templates/dict-example-source-template.htm", context);
        String sTransHead = OtekLib.getTextFromFileInResource("templates/dict-example-trans-template.htm", context);
        String sExampleTable_old = OtekLib.getTextFromFileInResource("templates/dict-example-table-template.htm", context);

        String sExampleTableBase = (iSourceType == 1 ? sExampleTable_old.replace("%indicator_width", kIndicatorColumnWidth) :
                                                    sExampleTable_old.replace("%indicator_width", kIndicatorColumnWidth_iPad));

        for(int i = 0; i < arrayExampleData.length; i++)
        {
            sOutput = sOutput + sExampleTableBase;
            String sExampleWithTrans = arrayExampleData[i];
            String[] arrayExampleWithTrans = OtekLib.OtekStringSplit(sExampleWithTrans, "##");
            String[] arrayExampleSound = null;

            // The sound part is the third "##" field; examples beyond the number of sounds get
            // none.
            if(arrayExampleWithTrans.length > 2)
            {
                String sExampleSound = arrayExampleWithTrans[2];
                arrayExampleSound = OtekLib.OtekStringSplit(sExampleSound, "%%");
            }

            String sExamples = arrayExampleWithTrans[0];
            String[] arrayExamples = OtekLib.OtekStringSplit(sExamples, "%%");

            String[] arrayTrans = null;

            if(arrayExampleWithTrans.length > 1)
            {
                String sTrans = arrayExampleWithTrans[1];
                arrayTrans = OtekLib.OtekStringSplit(sTrans, "%%");
            }

            for(int k = 0; k < arrayExamples.length; k++)
            {
                String sOneExample = arrayExamples[k];
                sOneExample = replaceDoubleParenthesis(sOneExample);

                String sExample_X;
                String sSoundID = "";
                String sTableID = "";

                if(arrayExampleSound != null && arrayExampleSound.length > k)
                {
                    sSoundID= arrayExampleSound[k];
                }

                sExample_X = sExampleHead.replace("%example", sOneExample);

                if(sSoundID.length() > 0)
                {
                    sSoundID= decodeVoiceID(sSoundID, iEncodeType);

                    if(arraySoundData != null)
                    {
                        int index = arraySoundData.size();
                        // Spaces, ";", ",", "(" and ")" become "_", e.g. "look (at)" with three
                        // sounds listed gives "look__at_-table-3".
                        String sTableName = sSubgroupID.replace(" ", "_");
                        sTableName = sTableName.replace(";", "_");
                        sTableName = sTableName.replace(",", "_");
                        sTableName = sTableName.replace("(", "_");
                        sTableName = sTableName.replace(")", "_");
                        sTableID = String.format("%s-table-%d", sTableName, index);
                        arraySoundData.add(String.format("%s;;%s", sSoundID, sTableID));
                    }

                    sExample_X = sExample_X.replace("%vid", sSoundID);
                    sExample_X = sExample_X.replace("%voicevisible", "margin-right: 8px;");
                }
                else
                {
                    sExample_X = sExample_X.replace("%voicevisible", "display:none");
                }

                // The replace runs over everything built so far, but earlier blocks had their
                // %tableid filled already, so only the newest template copy changes.
                if(k == 0)
                {
                    sOutput = sOutput.replace("%tableid", sTableID);
                }

                if(k > 0)
                    sOutput = sOutput + "<br/>";

                sOutput = sOutput + sExample_X;
            }

            // Separator between the examples and their translations: a line break when there is
            // more than one of either, otherwise " / ".
            if(arrayExamples.length > 1 || arrayTrans.length > 1)
                sOutput = sOutput + "<br/>";
            else
                sOutput = sOutput + "&nbsp;/&nbsp;";

            for(int k = 0; k < arrayTrans.length; k++)
            {
                String sTrans_X = arrayTrans[k];
                sTrans_X = replaceDoubleParenthesis(sTrans_X);
                sTrans_X = sTrans_X.replace("<ENGSPAN>", "<span class='engspan'>");
                String sWord_X = sTransHead.replace("%translation", sTrans_X);

                if(k  > 0)
                    sOutput = sOutput + "<br/>";

                sOutput = sOutput + sWord_X;
            }

            sOutput = sOutput + "</td></tr></table>\n";
        }

        return sOutput;
    }

    /**
     * Items are split by "||"; in each, "$$" becomes two spaces and "^^" separates word,
     * translation, example and example translation. An item with only a word is shown as a span of
     * class derivatives; with more fields the word (class phrase) and translation go on one line,
     * followed by the example line and its translation. Items are separated by line breaks.
     */
    public String generateDerivativesSubHtml(Context context, String sDerivativeInput, int iSourceType)
    {
        String sTempHead = OtekLib.getTextFromFileInResource("templates/dict-derivative-template.htm", context);

        String replaceWith = (iSourceType == 1 ? kIndicatorColumnWidth : kIndicatorColumnWidth_iPad);
        sTempHead = sTempHead.replace("%indicator_width", replaceWith);
        sTempHead = sTempHead.replace("%header", context.getString(R.string.VendorDerivativeKey));
        int iIndx = 0;
        StringBuilder sbContent = new StringBuilder("");
        String[] arrayDerivatives = OtekLib.OtekStringSplit(sDerivativeInput, "||");

        while(iIndx < arrayDerivatives.length)
        {
            if(iIndx > 0)
                sbContent.append("<br/>");

            String sOneDerivative = arrayDerivatives[iIndx];
            // "$$" is turned into spaces before the "^^" split, so it never acts as a field
            // separator here.
            sOneDerivative = sOneDerivative.replace("$$", "  ");
            String[] arrayDerivative1 = OtekLib.OtekStringSplit(sOneDerivative, "^^");
            String sOneWord = replaceDoubleParenthesis(replaceDoubleSemicoln(arrayDerivative1[0]));
            String sOneWordTrans = "";

            // A line break follows the word/translation line only when at least one of them is
            // non-empty.
            if(arrayDerivative1.length > 1)
            {
                sOneWordTrans = arrayDerivative1[1];

                if(sOneWord.length() > 0)
                {
                    sbContent.append("<span class='phrase'>");
                    sbContent.append(sOneWord);
                    sbContent.append("</span>&nbsp;&nbsp;");
                }

                if(sOneWordTrans.length() > 0)
                {
                    sbContent.append("<span class=\"TWOBYTEW6\">");
                    sbContent.append(sOneWordTrans);
                    sbContent.append("</span>");
                }

                if(sOneWord.length() > 0 || sOneWordTrans.length() > 0)
                    sbContent.append("<br/>");

                if(arrayDerivative1.length > 2)
                {
                    sOneWord = arrayDerivative1[2];

                    if(sOneWord.length() > 0)
                    {
                        sbContent.append("<span class=\"eng_example\">");
                        sbContent.append(sOneWord);
                        sbContent.append("</span><br/>");
                    }
                }

                if(arrayDerivative1.length > 3)
                {
                    sOneWordTrans = arrayDerivative1[3];

                    if(sOneWordTrans.length() > 0)
                    {
                        sbContent.append("<span class=\"TWOBYTEW6\">");
                        sbContent.append(sOneWordTrans);
                        sbContent.append("</span>");
                    }
                }

            }
            else
            {
                sbContent.append("<span class=\"derivatives\">");
                sbContent.append(sOneWord);
                sbContent.append("</span>");
            }

            iIndx += 1;
        }

        sTempHead = sTempHead.replace("%text", sbContent);
        return sTempHead;
    }

    /**
     * Reads the current bookmark table's word numbers with parallel know-status and subgroup
     * lists, and sorts each into known (nonzero status) or unknown. Entries carry only subgroup
     * and number; every other WordData field keeps its default.
     */
    public void loadWordArrayForLessonContentFromBookmark(Context context, List<WordData> wordListKnow, List<WordData> wordListDontKnow)
    {
        wordListKnow.clear();
        wordListDontKnow.clear();
        List<Integer> arrayBookmarkWordNumbers = new ArrayList<Integer>();
        List<Integer> wordKnowStatusList = new ArrayList<Integer>();
        List<Integer> wordSubGroupList = new ArrayList<Integer>();

        UserDataAccess userdb = new UserDataAccess(context);
        userdb.readBookmarkWords(m_CurBookmark.get_sTable(), arrayBookmarkWordNumbers, wordKnowStatusList, wordSubGroupList );

        int iCount = arrayBookmarkWordNumbers.size();
        int iWordNumberForBookmark;
        int iWordKnowStatus;
        int iSubGroupID;

        for( int i=0; i < iCount; i++ )
        {
            iWordNumberForBookmark = arrayBookmarkWordNumbers.get(i);
            iWordKnowStatus = wordKnowStatusList.get(i);
            iSubGroupID = wordSubGroupList.get(i);

            WordData wordData = new WordData();
            wordData.set_iSubGroup(iSubGroupID);
            wordData.set_iWordNumber(iWordNumberForBookmark);

            if( iWordKnowStatus != 0 )
                wordListKnow.add(wordData);
            else
                wordListDontKnow.add(wordData);

        }
    }

    /**
     * Same split for user-dictionary words; these have no subgroup, so each entry gets subgroup 0.
     */
    public void loadWordArrayForLessonContentFromUserDict(Context context, List<WordData> wordListKnow, List<WordData> wordListDontKnow)
    {
        wordListKnow.clear();
        wordListDontKnow.clear();
        List<Integer> arrayUserDictionaryWordNumbers = new ArrayList<Integer>();
        List<Integer> wordKnowStatusList = new ArrayList<Integer>();

        UserDataAccess userdb = new UserDataAccess(context );
        userdb.readUserDictWords(arrayUserDictionaryWordNumbers, wordKnowStatusList );

        int iCount = arrayUserDictionaryWordNumbers.size();
        int iWordNumberForUserDict;
        int iWordKnowStatus;
        int iSubGroupID = 0;

        for( int i=0; i < iCount; i++ )
        {
            iWordNumberForUserDict = arrayUserDictionaryWordNumbers.get(i);
            iWordKnowStatus = wordKnowStatusList.get(i);

            WordData wordData = new WordData();
            // Only subgroup and number are set, as in the bookmark loader.
            wordData.set_iSubGroup(iSubGroupID);
            wordData.set_iWordNumber(iWordNumberForUserDict);

            if( iWordKnowStatus != 0 )
                wordListKnow.add(wordData);
            else
                wordListDontKnow.add(wordData);

        }

    }

    /**
     * Copies stored settings from "AppPrefsFile" into the static fields, using defaults for
     * missing keys, e.g. AutoPlayNext true, ReadAllTimeDelay 500, PlaySoundSpeed 1. The
     * AutoPlayNext default here is true although the field starts as false, so calling this
     * changes it on a fresh install.
     */
    public void readSetting(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);

        int iAnswerFlashTime = settings.getInt("AnswerFlashTime", 0);
        boolean bAutoPlayNext = settings.getBoolean("AutoPlayNext", true);
        boolean bAutoRecyclePlay = settings.getBoolean("AutoRecyclePlay", false);
        boolean bBackgroundPlay = settings.getBoolean("BackgroundPlay", false);
        boolean bShowCombinedWordData = settings.getBoolean("ShowCombinedWordData", false);
        int iWordSentReadingTimes = settings.getInt("WordSentReadingTimes", 1);
        int iUnitReadingTimes = settings.getInt("UnitReadingTimes", 1);
        long lReadAllTimeDelay = settings.getLong("ReadAllTimeDelay", 500);
        int iLessonIndexStyle = settings.getInt("LessonIndexStyle", 0);
        boolean bUseBookWordOrder = settings.getBoolean("UseBookWordOrder", true);

        int iSingleWordSentReadingTimes = settings.getInt("SingleWordSentReadingTimes", 1);
        int iFontSize = settings.getInt("FontSize", 0);
        int iPlaySoundSpeed = 1;

        // Stored speed is honoured only when rate change is supported; otherwise index 1, factor
        // 1.0.
        if( XYWordUtilities.m_bSupportSetAudioRate )
            iPlaySoundSpeed = settings.getInt("PlaySoundSpeed", 1);

        m_iFontSize = iFontSize;

        m_iAnswerFlashTime = iAnswerFlashTime;
        m_bAutoPlayNext = bAutoPlayNext;
        m_bAutoRecyclePlay = bAutoRecyclePlay;
        m_bBackgroundPlay = bBackgroundPlay;
        m_bShowCombinedWordData = bShowCombinedWordData;
        m_iReadSpeed = iPlaySoundSpeed;
        m_iWordSentReadingTimes = iWordSentReadingTimes;
        m_iSingleWordSentReadingTimes = iSingleWordSentReadingTimes;

        m_iUnitReadingTimes = iUnitReadingTimes;
        m_readAllTimeDelay = lReadAllTimeDelay;
        m_iLessonIndexStyle = iLessonIndexStyle;
        m_bUseBookWordOrder = bUseBookWordOrder;

    }

    /**
     * Fills a ParameterSettingData with a subset of the same keys and touches no static field;
     * LessonIndexStyle, UseBookWordOrder and SingleWordSentReadingTimes are not read here.
     */
    public static void readSetting(Context context, ParameterSettingData theParameterSetting)
    {
        SharedPreferences settings = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);

        int iAnswerFlashTime = settings.getInt("AnswerFlashTime", 0);
        boolean bAutoPlayNext = settings.getBoolean("AutoPlayNext", true);
        boolean bAutoRecyclePlay = settings.getBoolean("AutoRecyclePlay", false);
        boolean bBackgroundPlay = settings.getBoolean("BackgroundPlay", false);
        boolean bShowCombinedWordData = settings.getBoolean("ShowCombinedWordData", false);
        int iWordSentReadingTimes = settings.getInt("WordSentReadingTimes", 1);
        int iUnitReadingTimes = settings.getInt("UnitReadingTimes", 1);
        long lReadAllTimeDelay = settings.getLong("ReadAllTimeDelay", 500);

        int iFontSize = settings.getInt("FontSize", 0);
        int iPlaySoundSpeed = 1;

        if( XYWordUtilities.m_bSupportSetAudioRate )
            iPlaySoundSpeed = settings.getInt("PlaySoundSpeed", 1);

        theParameterSetting.set_iAnswerFlashTime( iAnswerFlashTime );
        theParameterSetting.set_bAutoPlayNext( bAutoPlayNext );
        theParameterSetting.set_bAutoRecyclePlay( bAutoRecyclePlay );
        theParameterSetting.set_bBackgroundPlay( bBackgroundPlay );
        theParameterSetting.set_bShowCombinedWordData( bShowCombinedWordData );
        theParameterSetting.set_iFontSize( iFontSize );
        theParameterSetting.set_iPlaySpeed( iPlaySoundSpeed );
        theParameterSetting.m_iWordSentReadingTimes = iWordSentReadingTimes;
        theParameterSetting.m_iUnitReaadingTimes = iUnitReadingTimes;
        theParameterSetting.m_ReadAllDelayTime = lReadAllTimeDelay;
    }

    /**
     * False when no player exists yet; otherwise the shared player's isPlaying.
     */
    public static boolean IsPlayingAudio(){
        if(player!=null){

            return player.isPlaying();
        }

        return false;
    }

    /**
     * Saves m_iCurTabIndex under "LastFuncIndex"; saveCurrentTabIndex writes the same key from
     * mTabHost, so whichever runs last decides the stored value.
     */
    public static void saveCurTabIndex(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("LastFuncIndex", m_iCurTabIndex);
        editor.commit();
    }

    /**
     * Reads and sets the tab through mTabHost, which has to be assigned first or
     * NullPointerException follows.
     */
    public static int getTabIndex()
    {
        return mTabHost.getCurrentTab();
    }

    /**
     * setCurrentTab takes the 0-based tab position.
     */
    public static void switchTab( int iIndex )
    {
        mTabHost.setCurrentTab(iIndex);
    }

    /**
     * Must be assigned before getTabIndex, switchTab or saveCurrentTabIndex run.
     */
    public static  TabHost  mTabHost;

    public void saveCurrentTabIndex(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);

        if( settings != null )
        {
            int lastFuncIndex = getTabIndex();
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("LastFuncIndex", lastFuncIndex);
            editor.commit();
        }
    }

    /**
     * Returns the flattened position, counting subgroups across all main groups in order, of the
     * first subgroup whose ID is at least m_iStartDisabledSubgroupID, or -1 when none qualifies or
     * the tree is empty. Example: groups with 3 and 4 subgroups numbered 1 to 7 and threshold 5
     * give index 4.
     */
    public int getStartDisabledCategoryIndexForFree()
    {
        int iCategoryIndex = -1;
        int iStartDisabledCategoryIndex = -1;

        for( int i = 0; i < m_arrayMainGroup.size(); i++ )
        {
            MainGroupData objMainGroup = m_arrayMainGroup.get(i);

            for (int m = 0; m < objMainGroup.arraySubGroup.size(); m++)
            {
                SubGroupData objSubGroup = objMainGroup.arraySubGroup.get(m);

                // The counter runs through every subgroup visited, so it equals the subgroup's
                // position in the flattened list.
                iCategoryIndex += 1;    // get category index

                // The inner break only leaves this main group; the check right after it returns
                // the found index.
                if( objSubGroup.get_iID() >= m_iStartDisabledSubgroupID)    // need to know which category ( subgroup index) needs to be disabled
                {
                    iStartDisabledCategoryIndex = iCategoryIndex;
                    break;
                }

            }

            if(iStartDisabledCategoryIndex != -1)
                return iStartDisabledCategoryIndex;
        }

        return iStartDisabledCategoryIndex;
    }

    /**
     * Starts the dictionary app with extras func 2, translang and text, returning true; returns
     * false without starting anything when the package has no launch intent, for example when it
     * is not installed.
     */
    public  boolean CallTranswhizDict(Context context, String sWord, int iEncode)
    {
        boolean rtn = false;

        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when no launchable activity exists for the
        // package.
        Intent intent2 = packageManager.getLaunchIntentForPackage( m_sTranswhizPackageName );

        if (intent2 != null) {

            intent2.putExtra("func", 2);
            intent2.putExtra("translang", iEncode);
            intent2.putExtra("text", sWord);

            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
            rtn = true;
        }

        return rtn;

    }

    /**
     * Full version when "OrderMode" holds exactly "descend"; a missing key gives "" and so false.
     */
    public boolean checkIfFullVersion(Context context)
    {
        boolean rtn = false;

        SharedPreferences settings = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        String orderMode = settings.getString("OrderMode", "");

        if( orderMode.compareTo( "descend" ) == 0 ){
            rtn = true;
        }

        return rtn;
    }

    /**
     * Saves the marker only when bSetAsFullVersion is true, but m_bIsFullVersion is set to true
     * for either argument.
     */
    public void setFullVersion(Context context, boolean bSetAsFullVersion)
    {
        if( bSetAsFullVersion )
        {
            SharedPreferences settings = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("OrderMode", "descend");
            editor.commit();
        }

        XYWordUtilities.m_bIsFullVersion = true;
    }

    /**
     * The value is stored with an offset of 2, so a stored 5 reads back as 3; a missing key or 0
     * gives 0.
     */
    public int getAddValueVersion(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        int iAddValue = settings.getInt("OrderByWord", 0);

        if(iAddValue > 0)
            iAddValue -= 2;

        return iAddValue;
    }

    /**
     * Stores iVersion + 2, e.g. 3 is stored as 5 and 0 as 2, and mirrors the plain value into
     * m_iAddValueVersion.
     */
    public void setAddValue( Context context, int iVersion )
    {
        SharedPreferences settings = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("OrderByWord", iVersion + 2);
        editor.commit();
        XYWordUtilities.m_iAddValueVersion = iVersion;
    }

    /**
     * On API 24 (N) and later, sets the shared player's speed to factor a through its
     * PlaybackParams; on older versions or without a player it does nothing, and any exception,
     * e.g. from an unprepared player, is swallowed.
     */
    public  static  void setRate(float a) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (player != null) {
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(a));
                }
            }
        } catch (Exception e)
        {
        }

    }

    /**
     * Turns a section/row pair into a flat row index by adding the subgroup counts of all earlier
     * sections. Example: sections with 3 and 4 subgroups, section 1 row 2 gives 3 + 2 = 5; the
     * section index must not exceed the group count.
     */
    public int getTableRowIndexFromSectionAndRowIndex(int iSelectedSection, int iSelectedRow )
    {
        int iTableRowIndex = 0;

        for(int i = 0; i < iSelectedSection; i++ )
        {
            MainGroupData objMainGroup = m_arrayMainGroup.get(i);
            iTableRowIndex += objMainGroup.arraySubGroup.size();
        }

        iTableRowIndex += iSelectedRow;

        return iTableRowIndex;
    }

    /**
     * Maps a speed index to a playback factor from fast to slow: 0 gives 1.2, 1 gives 1.0, 2 gives
     * 0.85, 3 gives 0.7, 4 gives 0.5; any other index gives 1.0.
     */
    public float getReadSpeedFactor(int iIndex )
    {
        float fFactor = 1.0f;

        switch(iIndex) {
            case 0:
                fFactor = 1.2f;
                break;
            case 1:
                fFactor = 1.0f;
                break;
            case 2:
                fFactor = 0.85f;
                break;
            case 3:
                fFactor = 0.7f;
                break;
            case 4:
                fFactor = 0.5f;
                break;
        }

        return fFactor;
    }


    public static courseSubFragment  subCourseFragment=null;
}

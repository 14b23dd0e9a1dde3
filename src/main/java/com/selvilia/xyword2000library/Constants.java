/*
 * Gathers the library's shared constants in one class: text keys whose names end in Key, integer
 * codes grouped by comment into sets such as read modes, question types, option statuses and
 * function numbers, timing values in several numeric types, and file names. Apart from three
 * non-final delay ints, nothing here can change at run time.
 */
package com.selvilia.xyword2000library;

/**
 * Each member is public and static. The final primitives and Strings are compile-time constants
 * that javac copies into every class that uses them, so changing one of those values needs all
 * dependent classes recompiled. The three non-final delay ints are read at run time instead.
 */
public class Constants {
    final static public String kLessonIndexStyleKey = "LessonIndexStyle";
    final static public String kAddValueVersionKey = "OrderByWord";
    final static public String kFontSizeKey = "FontSize";
    final static public String kLastWordLessonIndexKey = "LastWordLessonIndex";
    final static public String kDisplayModeKey = "DisplayMode";
    final static public String kPlaySoundSpeed = "PlaySoundSpeed";
    final static public String kUseBookWordOrderKey = "UseBookWordOrder";
    final static public String kBackgroundPlayKey = "BackgroundPlay";
    final static public String kAutoPlayNextKey = "AutoPlayNext";
    final static public String kAudioPanelOpenStatusKey = "AudioPanelOpenStatus";
    final static public String kAutoRecyclePlayKey = "AutoRecyclePlay";
    final static public String kQuestionCountTypeKey = "QuestionCountType";
    final static public String kMemorizeWordTypeKey = "MemorizeWordType";
    final static public String kUnitTestQuestionCountKey = "UnitTestQuestionCount";
    final static public String kUnitTestWordTypeKey = "UnitTestWordType";
    final static public String kTestQuestionTypeKey = "TestQuestionType";
    final static public String kTestAnswerMethodKey = "TestAnswerMethod";
    final static public String kTestTypeKey = "TestType";
    final static public String kTestWordTypeKey = "TestWordType";
    //Timer Control
    final static public String kTestAnswerTimeKey = "TestAnswerTime";
    final static public String kTestAnswerTimeTypingKey = "TestAnswerTimeTyping";
    final static public String kMemorizeAnswerTimeKey = "MemorizeAnswerTime";
    final static public String kTestReadWordTimesKey = "TestReadWordTimes";
    final static public String kMemorizeReadWordTimesKey = "MemorizeReadWordTimes";
    final static public String kMemorizeWordQuestionCountKey = "MemorizeWordQuestionCount";
    final static public String kTestUseDontKnowWordOnlyKey = "TestUseDontKnowWordOnly";
    final static public int kMinimumVolumeLevelForNotAdjust = 5;

    final static public String kSubgroupShowTranslationKey = "SubgroupShowTranslation";
    final static public String kBookmarkShowTranslationKey = "BookmarkShowTranslation";
    final static public String kCurBookmarkNameKey = "CurBookmarkName";
    final static public String kBookmarkMemorizedStatusKey = "BookmarkMemorizedStatus";
    final static public String kLastFuncIndexKey = "LastFuncIndex";
    final static public String kLastLessonIndexKey = "LastLessonIndex";
    final static public String kLastSectionIndexKey = "LastSectionIndex";
    final static public String kLastLessonIndexSelectedRowKey = "LastLessonIndexSelectedRow";
    final static public String kAlreadyShowFirstUseScreenKey = "AlreadyShowFirstUseScreen";
    final static public String kWordKey = "Word";
    /**
     * kWordNumberKey and kBookmarkWordNumberKey hold the same text, word_number, so they are
     * interchangeable wherever keys are compared by their text.
     */
    final static public String kWordIndexKey = "word_index";
    final static public String kWordNumberKey = "word_number";
    final static public String kMemorizeStatusKey = "memorize_status";
    /**
     * Unlike their neighbours these three ints are not final, so any class can reassign them at
     * run time. As declared, the last two sum to the first (700 + 300 = 1000), and reassigning
     * only one of them breaks that equality.
     */
    public static int kSelectLessonDelayTime = 1000;
    public static int kScrollToItemDelayTime = 700;
    public static int kSelectLessonDelayTimeAfterScrollToItem = 300;
    /**
     * The four _Mode codes run 1 to 4 and the two ReadAll codes reuse 1 and 2, so a mode value has
     * meaning only within its own set; a ReadAll value of 1 would also equal kReadWordOnly_Mode.
     */
    final static public int kReadWordOnly_Mode = 1;
    final static public int kReadWordDetail_Mode = 2;
    final static public int kReadDialog_Mode = 3;
    final static public int kReadWordAllExplain_Mode = 4;
    final static public int kReadAll_Normal_Mode = 1;
    final static public int kReadAll_Explain_Mode = 2;
    final static public int kDefaultAnswerTimeForMemorize = 3;
    final static public int kLessonIndexStyle_Simple = 0;
    final static public int kLessonIndexStyle_Pretty = 1;
    final static public String kImageFileNameExtension = "jpg";
    final static public int kDisplayHistoryTable = 1;
    final static public int kDisplaySearchTable = 2;
    final static public String kLookupHistoryTable = "LookupHistory";
    final static public int kMaxHistoryWordCount = 30;
    final static public int kMaxPrefixWordCount = 300;
    final static public int kMaxWordCountToReadTranslation = 100;
    final static public int kMaxSimilarListCount = 120;
    final static public int kWordDetailFunction = 8;
    final static public int kLookupHistoryData = 2;
    /**
     * kDefaultWordAudioFile and kDefaultAudioFileName hold identical text, so both name the same
     * file.
     */
    final static public String kDefaultWordAudioFile = "word_audio_file.mp3";
    /**
     * These source and target pairs match the literals CourseDatabase hard-codes for its asset
     * copy: the asset ends in .sqlite.mp3 and the written copy ends in .db. CourseDatabase does
     * not read these fields, so editing them here leaves its copy unchanged.
     */
    final static public String USERDB_NAME_SOURCE = "userdata.sqlite.mp3";
    final static public String USERDB_NAME_TARGET = "userdata.db";
    final static public String COURSES_DB_NAME_SOURCE = "courses.sqlite.mp3";
    final static public String COURSES_DB_NAME_TARGET = "courses.db";
    final static public String DBMyNotesInAssets = "MyDatas.sqlite.mp3";
    final static public String DBMyNotesInStorage = "MyDatas.sqlite";
    final static public String kDefaultAudioFileName = "word_audio_file.mp3";
    final static public String kDefaultRecordWordFileName = "recorded_word_file.caf";
    final static public double kShortAnswerFlashTimerDuration = 0.2;
    final static public int kShortAnswerFlashTimes = 3;
    final static public double kNormalAnswerFlashTimerDuration = 0.3;
    final static public int kNormalAnswerFlashTimes = 5;
    final static public float kMinimumTimeToKeepAnswer_Nomral = 2.5f;
    final static public float kMinimumTimeToKeepAnswer_Short = 1.0f;
    final static public float kMinimumTimeToKeepAnswer_Typing_Nomral = 4.0f;
    final static public float kMinimumTimeToKeepAnswer_Typing_Short = 2.0f;
    final static public String PREFERENCES_NAME = "AppPrefsFile";

    final static public int kDialogContentType = 1;
    final static public int kIdiomContentType = 2;

    final static public String kBookmarkWordNumberKey = "word_number";
    final static public String kBookmarkWordKey = "word";
    final static public String kBookmarkTranslationKey = "translation";
    final static public String kBookmarkCreateTimeKey = "BookmarkCreateTime";
    final static public double kDelayTimeToStartTest = 1;
    /**
     * Question-type codes and answer-method codes overlap in value: kAnswerTranslationQuestionType
     * and kChoiceQuestionAnswer are both 0.
     */
    final static public int kAnswerTranslationQuestionType = 0;
    final static public int kAnswerWordQuestionType = 1;

    final static public int kTypingAnswer = 1;
    final static public int kChoiceQuestionAnswer = 0;
    final static public String kAnswerFlashTimeKey = "AnswerFlashTime";
    final static public int kAnswerFlashTime_Short = 1;
    final static public int kAnswerFlashTime_Normal = 0;
    //Answer status
    final static public int kStartOfQuestionStatus = 1;
    final static public int kChooseOptionStatus = 2;
    //Option Status
    final static public int kChooseIKnowStatus = 2;
    final static public int kChooseIDontKnowStatus = 3;
    final static public int kHintCorrectOptionStatus = 3;
    /**
     * This long equals kMinimumTimeToKeepAnswer_Nomral scaled by 1000 (2.5 × 1000 = 2500). The
     * float keep times and these long values therefore differ in scale by a factor of a thousand
     * and must be converted before they are mixed.
     */
    final static public long kMinimumTimeToKeepAnswer = 2500;
    final static public long kTimeIntervalToFlashCorrectAnswer = 400;

    //Option Icon Type
    final static public int kCorrectOptionIconType = 1;
    final static public int kHintOptionIconType = 2;
    final static public int kWrongOptionIconType = 3;

    final static public long kTimeDelayToHintOption = 2000;
    final static public long kTimeDelayToHintOption_Typing = 3000;

    //First Tab Function
    final static public int kLessonContentFunction = 1;
    /**
     * The first-tab function codes run from 1 to 13 with 8 absent from this block. 8 is
     * kWordDetailFunction, declared above, so a new function code must avoid 8 as well as these.
     */
    final static public int kMemorizePracticeFunction = 2;
    final static public int kLessonTestFunction = 3;
    final static public int kUnitStatisticsFunction = 4;
    final static public int kMyBookShelfFunction = 5;
    final static public int kSetReminderFunction = 6;
    final static public int kSettingFunction = 7;
    final static public int kBookmarkSettingFunction = 9;
    final static public int kDontKnowDetailFunction = 10;
    final static public int kTestIndexRunTestFunction = 11;
    final static public int kTestIndexTestHistoryFunction = 12;
    final static public int kTestIndexSeeStatisticsFunction = 13;
    //Bookmark Source
    final static public int kSubGroupSource = 1;
    final static public int kBookmarkSource = 2;
    final static public int kUserDictSource = 3;
    final static public int kCourseSource = 4;

    /**
     * Data-type codes overlap across groups. 2 is kDERIVATIVE_DATA_TYPE, kWord_DataType and
     * kLookupHistoryData, and 1 is kBookmarkData, kDETAIL_DATA_TYPE and kKana_DataType, so each
     * must be compared only with members of its own group.
     */
    final static public int kBookmarkData = 1;
    final static public int kDERIVATIVE_DATA_TYPE = 2;
    final static public int kDETAIL_DATA_TYPE = 1;
    final static public int kSYNONYM_ANTONYM_DATA_TYPE = 3;
    final static public int kWord_DataType = 2;
    final static public int kKana_DataType = 1;
    //Timer Duration for Read All
    final static public long kTimeDurationForReadAll = 1500;
    final static public long kTimeDurationForReadAll_NormalRate = 1000;
    /**
     * Word filters run kAllWords 1, kKnowWords 2 and kDontKnowWords 3. The ordering codes form two
     * pairs that both start at 1, so kOrderBySubgroup equals kOrderBySavingTime and kOrderByWord
     * equals kOrderByAlphabetic.
     */
    final static public int kKnowWords = 2;
    final static public int kDontKnowWords = 3;
    final static public int kAllWords = 1;
    final static public int kOrderBySubgroup = 1;
    final static public int kOrderByWord = 2;
    final static public int kOrderBySavingTime = 1;
    final static public int kOrderByAlphabetic = 2;



    //animation type
    final static public int kCurlDownAnimation = 1;
    final static public int kCurlUpAnimation = 2;
    final static public int kForwardHistoryType = 2;
    final static public int kBackHistoryType = 1;

    final static public int kWordVoiceData = 1;
    final static public int kExampleVoiceData = 2;

    /**
     * Sorted, the display codes run word detail 1, synonym/antonym 2, derivative 3 and similar
     * word 4. The data-type codes above give derivative 2 and synonym/antonym 3, so display and
     * data-type numbers for the same content differ.
     */
    final static public int DERIVATIVE_DISPLAY = 3;
    final static public int WORD_DETAIL_DISPLAY = 1;
    final static public int SYNONYM_ANTONYM_DISPLAY = 2;
    final static public int SIMILAR_WORD_DISPLAY = 4;

    final static public int WORD_AUDIO_TYPE = 1;
    final static public int KANA_AUDIO_TYPE = 2;


}

/*
 * Holds shared numeric and string constants as public static fields: alert and type codes, counts
 * and limits, layout sizes and positions, hex color strings, preference and storage key names, and
 * list cell identifiers. The class has no methods and no instance state, so other code reads the
 * fields directly by class name. Most fields are static final primitives or Strings initialised
 * with literals. The Java compiler copies such values into each class that reads them, so a
 * changed value only reaches classes that are recompiled. The three delay fields near the end are
 * not final and act as shared mutable state.
 */
package com.selvilia.ivyword2000tchlite.data;

/**
 * Has only the implicit default constructor and static members, so an instance of it carries no
 * state of its own.
 */
public class XYWordConstants {

	
	/**
	 * Codes 0 and 1 are two options for one decision about downloading after verification.
	 */
	public static final int kNO_DOWNLOAD_AFTER_VERIFY = 0;
	public static final int kASK_DOWNLOAD_AFTER_VERIFY = 1;
	/**
	 * Alert codes here and in the block below reuse small integers. For example, 4 is also
	 * kCLEAR_BOOKMARK_ALERT, while 11 appears nowhere else among the alerts.
	 */
	public static final int kASK_DOWNLOAD_NOW_ALERT = 4;
	public static final int kASK_RATING_ALERT = 11;
	/**
	 * The five prompt thresholds rise in steps of 30 (30, 60, 90, 120, 150), so the n-th value is
	 * 30 × n. They are ascending; a sixth value that keeps the step would be 180.
	 */
	public static final int k1stActiveCountToPromptAskRatingKey = 30;
	public static final int k2ndActiveCountToPromptAskRatingKey = 60;
	public static final int k3rdActiveCountToPromptAskRatingKey = 90;
	public static final int k4thActiveCountToPromptAskRatingKey = 120;
	public static final int k5thActiveCountToPromptAskRatingKey = 150;
	
	/**
	 * Code 0 marks the trial course version and code 1 the normal one.
	 */
	public static final int kTRIAL_COURSE_VERSION = 0;
	public static final int kNORMAL_COURSE_VERSION = 1;
	/**
	 * Alert codes in this block share values in pairs: 1 (purchase full version, done purchase), 2
	 * (done download, reset memorized data), 3 (bookmark menu, normal message), 5 (clear recent
	 * search, delete course) and 6 (delete undownloaded course, finish test). Java rejects two
	 * case labels with the same constant in one switch, so only names with different values can be
	 * told apart there. Among alert codes 0 to 11 are all taken, so 12 is the first unused one.
	 */
	public static final int kPURCHASE_FULLVERSION_ALERT = 1;
	public static final int kDONE_PURCHASE_ALERT = 1;
	public static final int kDONE_DOWNLOAD_ALERT = 2;
	public static final int kBOOKMARK_MENU_ALERT = 3;
	public static final int kNORMAL_MESSAGE_ALERT = 3;
	public static final int kCLEAR_BOOKMARK_ALERT = 4;
	public static final int kCLEAR_RECENT_SEARCH_ALERT = 5;
	public static final int kDELETE_COURSE_ALERT = 5;
	public static final int kDELETE_UNDOWNLOADED_COURSE_ALERT = 6;
	public static final int kFINISH_TEST_ALERT = 6;
	public static final int kFINISH_CURRENT_PART_ALERT = 7;
	public static final int kCLEAR_TEST_HISTORY_ALERT = 8;
	public static final int kPURCHASE_PRACTICE_ALERT = 9;
	public static final int kRESTORE_PURCHASE_PRACTICE_ALERT = 10;
	public static final int kRESET_MEMORIZED_DATA_ALERT = 2;
	
	/**
	 * Both direction codes start at 1, so neither equals 0, the default of an unset int field.
	 */
	public static final int kPrevDirection = 1;
	public static final int kNextDirection = 2;
	
	/**
	 * Player codes 0 and 1 pick one of two audio players. The factor below is a double, so it
	 * keeps its fractional part.
	 */
	public static final int kAppleAudioPlayer = 0;
	public static final int kDiracFxAudioPlayer = 1;
	public static final double kMaxDurationFactorToUseApplePlayer = 1.024;
	public static final int kAppActiveCountToPlaceLiteLimitation = 3;
	public static final int kCalendarReminderCount = 3;
	
	/**
	 * The *QuestionType codes run 1 to 7 without gaps or repeats. kSimpleExerciseType and
	 * kCompleteReviewType reuse 1 and 2, so they differ from each other but not from the question
	 * types with the same numbers.
	 */
	public static final int kSimpleExerciseType = 1;
	public static final int kPhotographsQuestionType = 1;
	public static final int kQuestionResponseQuesionType = 2;
	public static final int kCompleteReviewType = 2;
	public static final int kShortConversationQuestionType = 3;
	public static final int kShortTalkQuestionType = 4;
	public static final int kInCompleteSentenceQuestionType = 5;
	public static final int kTextCompletionQuestionType = 6;
	public static final int kReadingComprehensionQuestionType = 7;
	
	/**
	 * Codes 1 and 2 separate reading the current sentence from reading all sentences.
	 */
	public static final int kReadCurSentenceAudioType = 1;
	public static final int kReadAllSentenceAudioType = 2;
	
	/**
	 * Status codes run 2 to 7, and no status here uses 0 or 1.
	 */
	public static final int kPlayDemoOriginalStatus = 2;
	public static final int kRecordStatus = 3;
	public static final int kAutoPlayRecordedStatus = 4;
	public static final int kAutoPlayOriginalStatus = 5;
	public static final int kPlayOriginalStatus = 6;
	public static final int kPlayRecordedStatus = 7;
	
	/**
	 * Audio type codes 1 to 3 share the numbers 2 and 3 with the statuses above, so an int alone
	 * does not show which set a value came from.
	 */
	public static final int kPlayOriginalAudioType = 1;
	public static final int kPlayRecordedAudioType = 2;
	public static final int kRecordingAudioType = 3;
	
	/**
	 * Stored as doubles, so 1.5 keeps its half. Casting it to int drops the fraction and gives 1.
	 */
	public static final double kDelayTimeToStartTest = 1.0;	
	public static final double kTimeDurationBetweenLoop = 1.5;
	
	public static final int kStartOfShadowingSentence = 1;
	public static final int kMaxTotalPOS = 3;
	/**
	 * The test word count is bounded by 10 below and 50 above. The memorize practice cap of 30
	 * falls inside that range.
	 */
	public static final int kMaximunWordCountForTest = 50;
	public static final int kMinimunWordCountForTest = 10;
	public static final int kMaxWordCountForMemorizePractice = 30;
	public static final int kTestSegmentFontSize = 15;
	/**
	 * Layout values come as a base field plus suffixed variants (_iPad, _i5, _i6, _i6plus,
	 * _WideScreen). Each variant is its own constant, so changing a base value leaves its variants
	 * unchanged.
	 */
	public static final int kCurQuestionCountLabel_Y_Pos = 3;
	public static final int kCurQuestionCountLabel_Y_Pos_iPad = 5;
	public static final int kCurQuestionCountLabel_X_Pos_iPad = 156;
	
	public static final int kSettingControl_R_Margin = 12;
	public static final int kSettingControl_R_Margin_iPad = 18;
	public static final int kLessonTitleLabelFontSize = 16;
	/**
	 * This height is a double (27.0), unlike the int sizes around it.
	 */
	public static final double kLessonTitleLabelHeight = 27.0;
	/**
	 * Color strings are six hex digits with no leading '#'. Reading one as a number needs a
	 * radix-16 parse such as Integer.parseInt(value, 16).
	 */
	public static final String kLessonTitleLabelTextColor = "e55e1c";
	public static final int kLessonIndexTableRowHeight_TwoRow = 106;
	/**
	 * A relative path with '/' separators. It names a subdirectory and carries no base location of
	 * its own.
	 */
	public static final String kLessonsDirectory = "Caches/Lessons";
	public static final int kLessonTitleLabel_X_Pos = 13;
	public static final int kLessonTitleLabel_TopMargin = 9;
	public static final int kSettingPromptFontSize = 17;
	public static final int kSettingPromptFontSize_iPad = 19;
	public static final int kSettingPromptFontSize_Eng_iPad = 17;
	public static final int kSettingPrompt_X_Pos = 12;
	public static final int kSettingPrompt_X_Pos_iPad = 24;
	public static final int kSettingPromptiPad_Height = 24;
	public static final int kSettingPrompt_Width_iPad = 160;
	public static final int kWordInfoBkgroundImageHeight = 85;
	public static final int kWordInfoBkgroundImageHeight_iPad = 110;
	public static final int kWordInfoBkgroundImageWidth = 295;
	/**
	 * Word info background widths grow by 20 per variant, 295 to 315 to 335, with a separate 504
	 * for _iPad.
	 */
	public static final int kWordInfoBkgroundImageWidth_i6 = 315;
	public static final int kWordInfoBkgroundImageWidth_i6plus = 335;
	public static final int kWordInfoBkgroundImageWidth_iPad = 504;
	public static final int kWordInfoBkgroundImage_X_Pos_iPad = 18;
	public static final int kWordInfoFontSize = 17;
	public static final int kWordInfoFontSize_iPad = 18;
	public static final int kWordInfoFontSize_Eng_iPad = 17;
	public static final int kMemorizedImageWidth = 30;
	public static final int kMemorizedImageHeight = 30;
	public static final int kBackButtonFontSize = 16;
	public static final int kBarButtonFontSize = 17;
	public static final int kNavibarBackButtonWidth = 54;
	public static final int kNavibarBackButtonHeight = 32;
	
	/**
	 * The tablet test layout maximum equals the iPad background size, 540 by 580. The two pairs
	 * are separate fields, so changing one pair leaves the other at its old value.
	 */
	public static final int kMaxTestMainLayoutWidthTablet = 540;
	public static final int kMaxTestMainLayoutHeightTablet = 580;
	public static final int kTestiPadBackgroundViewWidth = 540;
	public static final int kTestiPadBackgroundViewHeight = 580;
	public static final int kTestiPadBackground_Y_Pos_Portrait = 218;
	public static final int kTestiPadBackground_Y_Pos_Landscape = 88;
	public static final int kCurWordCountLabelWidth = 70;
	public static final int kTestiPadCurWordCountLabelWidth = 80;
	public static final int kTestiPadCurWordCountLabelHeight = 40;
	public static final int kTestiPadCurWordCountLabelFontSize = 17;
	public static final String kQuestionCountLabelFontColor = "4a6b31";
	public static final int kQuestionCountSegmentControlWidth = 254;
	public static final int kSegmentControlHeight = 30;
	public static final int kSegmentControlWidth_iPad = 190;
	public static final int kCheckButtonWidth = 76;
	public static final int kCheckButtonHeight = 40;
	public static final int kQuestionWordLabelWidth = 200;
	public static final int kQuestionWordLabelHeight = 40;
	public static final int kQuestionWordLabelFontSize = 21;
	public static final int kQuestionWordLabel_Y_Pos = 45;
	public static final int kQuestionWordLabel_Y_Pos_iPad = 65;
	public static final int kPracticeWordBackgroundImageWidth = 280;
	public static final int kPracticeWordBackgroundImageHeight = 120;
	/**
	 * Practice word background heights rise per variant from a base of 120: 150 for _i5, 164 for
	 * _i6, 174 for _i6plus.
	 */
	public static final int kPracticeWordBackgroundImageHeight_i5 = 150;
	public static final int kPracticeWordBackgroundImageHeight_i6 = 164;
	public static final int kPracticeWordBackgroundImageHeight_i6plus = 174;
	public static final int kPracticeWordBackgroundImageWidth_i6 = 300;
	public static final int kPracticeWordBackgroundImageWidth_i6plus = 320;
	public static final int kPracticeButtonBkgroundImageHeight = 60;
	
	public static final int kPracticeResultBackgroundImageWidth = 280;
	public static final int kPracticeResultBackgroundImageHeight = 240;
	public static final int kPracticeResultBackgroundImageWidth_i6 = 300;
	public static final int kPracticeResultBackgroundImageWidth_i6plus = 320;
	public static final int kPracticeResultBackgroundImage_Y_Pos_i5 = 30;
	public static final int kPracticeResultBackgroundImage_Y_Pos_i6 = 50;
	public static final int kPracticeResultBackgroundImage_Y_Pos_i6plus = 64;
	
	public static final int kPracticeDoneLabelFontSize = 18;
	public static final int kPracticeBottomButtonWidth = 90;
	public static final int kPracticeBottomButtonHeight = 38;
	public static final int kPracticeBottomButtonFontSize = 16;
	public static final String kPracticeBottomButtonTextColor = "ffffff";
	public static final int kPracticeBottomButton_R_Margin = 14;
	public static final int kTestBottomButton_R_Margin = 18;
	/**
	 * The base bottom margin is 0. The _increment_ fields hold 2, 24 and 36, so 0 + 24 gives 24
	 * for _i6.
	 */
	public static final int kPracticeBottomButton_BottomMargin = 0;
	public static final int kPracticeBottomButton_BottomMargin_MoreTab = 10;
	public static final int kPracticeBottomButton_BottomMargin_increment_i5 = 2;
	public static final int kPracticeBottomButton_BottomMargin_increment_i6 = 24;
	public static final int kPracticeBottomButton_BottomMargin_increment_i6plus = 36;
	public static final int kTestWordLabelWidth = 220;
	public static final int kTestWordLabelFontSize = 24;
	public static final int kTestSettingStartPrompt_Y_Pos = 20;
	public static final int kTestSettingStartPrompt_Y_Pos_WideScreen = 26;
	public static final int kTestSettingStartPrompt_Y_Pos_iPad = 45;
	public static final int kTestWordBackgroundImage_Y_Pos = 10;
	public static final int kTestWordBackgroundImage_Y_Pos_iPad = 22;
	public static final int kTestWordBackgroundImage_Y_Pos_i5 = 10;
	public static final int kTestWordBackgroundImage_Y_Pos_i6 = 30;
	public static final int kTestWordBackgroundImage_Y_Pos_i6plus = 44;
	public static final int kTestSettingStartPrompt_Y_Pos_i6 = 60;
	/**
	 * Start prompt Y positions across variants are 20, 26 for _WideScreen, 45 for _iPad, 60 for
	 * _i6 and 74 for _i6plus.
	 */
	public static final int kTestSettingStartPrompt_Y_Pos_i6plus = 74;

	public static final int kPracticeWordBackgroundImageWidth_iPad = 320;
	public static final int kPracticeWordBackgroundImageHeight_iPad = 110;	
	public static final int kMemorizePracticeBackgroundViewWidth_i6 = 350;
	public static final int kMemorizePracticeBackgroundViewWidth_i6plus = 370;
	public static final int kTestPracticeViewBackgroundViewWidth = 320;
	public static final int kTestPracticeViewBackgroundViewWidth_i6 = 340;
	public static final int kTestPracticeViewBackgroundViewWidth_i6plus = 360;
	public static final int kTestPracticeWordLabel_Y_Pos = 40;
	
	public static final int kWordLabelWidth = 150;
	public static final int kTestWordLabelWidth_i6 = 240;
	public static final int kTestWordLabelWidth_i6plus = 260;
	/**
	 * Test word label widths grow from 220 to 240 and 260, then 300 for _iPad.
	 */
	public static final int kTestWordLabelWidth_iPad = 300;
	
	public static final int kPracticeResultDoneLabelWidth = 100;
	public static final int kPracticeResultDoneLabelHeight = 36;
	public static final int kResultTryAgainButtonFontSize = 15;
	
	public static final int kPracticeResultBackgroundImageWidth_iPad = 320;
	public static final int kPracticeResultBackgroundImageHeight_iPad = 280;

	public static final int kTestiPadResultPromptLabelWidth = 160;
	public static final int kTestiPadResultPromptLabelFontSize = 19;
	
	public static final int kResultPromptLabelFontSize = 19;
	public static final int kResultPromptLabelWidth = 160;
	public static final int kPercentageLabel_Width = 150;
	public static final int kResultKnowCountPrompt_X_Pos = 34;
	/**
	 * The know-count prompt and its value sit on one row at different X positions: 34 and 230 by
	 * default, 140 and 335 on _iPad.
	 */
	public static final int kResultKnowCount_X_Pos = 230;
	
	public static final int kResultKnowCountPrompt_X_Pos_iPad = 140;
	public static final int kResultKnowCountPrompt_Y_Pos_iPad = 120;
	public static final int kResultKnowCount_X_Pos_iPad = 335;
	
	public static final int kResultTryAgainButtonWidth = 100;
	public static final int kResultTryAgainButtonHeight = 50;
	public static final int kResultTryAgainButton_X_Pos = 18;
	public static final int kResultTryAgainButton_X_Pos_iPad = 108;
	
	
	public static final int kResultFinishButton_Y_Pos = 280;
	public static final int kResultFinishButton_Y_Pos_iPad = 400;
	
	public static final int kResultDoneButtonWidth = 120;
	public static final int kResultDoneButtonHeight = 40;
	
	public static final String kButtonTextColor = "4f391e";
	public static final int kControlButtonWidth = 40;
	public static final int kControlButtonHeight = 36;
	public static final int kGoButtonWidth = 120;
	public static final int kGoButtonHeight = 40;
	public static final int kGoButtonBkgroundWidth = 290;
	/**
	 * 192.5 is the only half-unit size in this group, so it is a double. Storing it in an int
	 * would cut it to 192.
	 */
	public static final double kGoButtonBkgroundHeight = 192.5;
	
	
	public static final int kGetStartedBackgroundViewWidth = 580;
	public static final int kGetStartedBackgroundViewHeight = 680;
	
	public static final int kOptionImageWidth = 35;
	public static final int kOptionImageHeight = 35;
	public static final int kOptionImageWidth_iPad = 40;
	public static final int kOptionImageHeight_iPad = 40;
	public static final int kOptionImage_X_Pos = 8;
	public static final int kOptionImage_X_Pos_iPad = 88;
	public static final int kProgressBar_X_Pos = 13;
	
	public static final int kOptionLabelWidth = 280;
	public static final int kOptionLabelWidth_i6 = 300;
	public static final int kOptionLabelWidth_i6plus = 320;
	public static final int kOptionLabelWidth_iPad = 320;
	public static final int kOptionLabelHeight = 42;
	public static final int kOptionLabeliPadFontSize = 19;
	public static final int kOptionLabelHeight_iPad = 60;
	/**
	 * Option label start Y is 144 for the base layout, 172, 214 and 242 for _i5, _i6 and _i6plus,
	 * and 130 for _iPad. The spacing fields below vary the same way.
	 */
	public static final int kOptionLabel_Start_Y_Pos_i5 = 172;
	public static final int kOptionLabel_Start_Y_Pos_i6 = 214;
	public static final int kOptionLabel_Start_Y_Pos_i6plus = 242;
	public static final int kOptionLabel_Start_Y_Pos = 144;
	public static final int kOptionLabel_Start_Y_Pos_iPad = 130;
	public static final int kOptionLabelSpacing_i6 = 16;
	public static final int kOptionLabelSpacing_WideScreen = 14;
	public static final int kOptionLabelSpacing = 10;
	public static final int kOptionLabelSpacing_iPad = 22;
	public static final int kOptionLabelTextLeftMargin = 20;
	public static final int kOptionLabelTextLeftMargin_iPad = 24;
	
	public static final int kPromptVerticalSpacing = 16;
	public static final int kPromptVerticalSpacing_WideScreen = 16;
	public static final int kPromptVerticalSpacing_iPad = 32;
	
	/**
	 * These tint colors use the same hex format as the other color strings, with no '#'.
	 */
	public static final String kNavigationBarTintColor = "dbb78b";
	public static final String kNavigationBarButtonTintColor = "e1c39f";
	public static final int kToolbarButtonHeight = 32;
	public static final int kToolbarButtonWidth = 56;
	public static final int kToolbarImageButtonHeight = 32;
	public static final int kToolbarImageButtonWidth = 56;
	public static final int kToolbarButtonSpacing = 8;
	public static final int kButtonSpacingToRightEnd = 16;
	public static final int kRightMostButton_R_Margin = 16;
	
	public static final int kiPadTitleBarHeight = 60;
	public static final int kTitlebarButtonFontSize_iPad = 13;
	public static final int kToolbarButtonFontSize_iPad = 14;
	public static final int kToolbarBigButtonWidth_iPad = 80;
	public static final int kTitleLabelHeight = 36;
	public static final int kTitleLabelFontSize = 18;
	public static final int kiPadPanelButtonHeight = 40;
	public static final int kiPadPanelButtonWidth = 40;
	public static final int kiPadPanelBigButtonWidth = 60;
	public static final int kiPadPanelButton_Start_X_Pos = 14;
	public static final int kPracticeBottomButton_R_Margin_iPad = 50;
	public static final int kPracticeBottomButton_BottomMargin_iPad = 30;
	public static final int kToolbariPadTextFontSize = 20;
	public static final String kToolbariPadTextColor = "101010";
	
	public static final int kSearchBarButton_RightMargin = 4;
	public static final int kSpacingBetweenSearchBarAndButton = 6;
	public static final int kSearchBarButtonSpacing = 4;	
	public static final int kSearchBar_LeftMargin = 4;
	public static final int kSearchBarFontSize = 18;
	/**
	 * This search bar height is an int 44, while kSearchBarHeight further down is a double 40.0.
	 */
	public static final int kSearchWordBarHeight = 44;
	
	/**
	 * KWordCellHeight starts with a capital K, unlike its neighbours. Java names are
	 * case-sensitive, so references must use this exact spelling.
	 */
	public static final int KWordCellHeight = 42;
	/**
	 * Size tiers come as base, Bigger and Biggest. Translation fonts step by 2 (14, 16, 18),
	 * two-line cell fonts step by 2 (19, 21, 23), and two-line row heights step by 2 (26, 28, 30).
	 */
	public static final int kTransLabelFontSize = 14;
	public static final int kTransLabelFontSizeBigger = 16;
	public static final int kTransLabelFontSizeBiggest = 18;
	public static final int kTwoLineCellFontSize = 19;
	public static final int kTwoLineCellFontSizeBigger = 21;
	public static final int kTwoLineCellFontSizeBiggest = 23;
	public static final int kWordLabelFontSize = 22;
	public static final int kWordLabelFontSizeBigger = 21;
	public static final int kWordLabelFontSizeBiggest = 22;
	public static final int kTwoLineCellRowHeight = 26;
	public static final int kTwoLineCellRowHeightBigger = 28;
	public static final int kTwoLineCellRowHeightBiggest = 30;
		
	/**
	 * The word label font sizes for Jpn also step by 2, from 18 to 22.
	 */
	public static final int kWordLabelFontSizeForJpn = 18;
	public static final int kWordLabelFontSizeForJpnBigger = 20;
	public static final int kWordLabelFontSizeForJpnBiggest = 22;
	public static final int kWordLabelWidthforJpn = 165;
	public static final int kBoundViewWidth = 30;
	public static final int kWordCellLeftMargin = 8;
	public static final int kWordCellRightMargin = 5;
	public static final int kCellHorizontalMargin = 3;
	public static final int kChapterIcon_TopMargin = 11;
	public static final int kChapterIconWidth = 22;
	public static final int kChapterIconHeight = 22;
	
	public static final int kPanelButton_Y_Pos = 7;
	
	public static final double kPanelHeight = 60.0;
	
	public static final int kSetWrongWordToUnMemorizedButtonWidth = 200;
	public static final int kSetWrongWordToUnMemorizedButtonFontSize = 17;
	
	/**
	 * Each key string equals its field name without the leading k and any trailing Key; for
	 * example, kLastOpenCourseKey holds "LastOpenCourse". Key lookups compare exact strings, so
	 * changing the text means new lookups no longer match anything written under the old text.
	 */
	public static final String kDefaultBookmarkNameLang = "DefaultBookmarkNameLang";
	
	public static final String kLastOpenCourseKey = "LastOpenCourse";
	public static final String kPracticeIsPurchasedKey = "PracticeIsPurchased";
	public static final String kDBVersionKey = "DBVersion";
	
	
	
	public static final String kUserDataDirectoryName = "UserData";
	
	/**
	 * The bar heights are doubles. The activity wheel sizes are floats, so their literals need the
	 * F suffix to compile without a cast.
	 */
	public static final double kToolbarHeight = 44.0;
	public static final double kTabBarHeight = 50.0;
	public static final double kActionBarHeight = 44.0;
	public static final double kStatusBarHeight = 20.0;
	public static final float kActivityWheelSize = 48.0F;
	public static final float kActivityWheelSizeiPad = 72.0F;
	/**
	 * The only negative offset here. Adding it moves a position back by 60, so 100 + (-60) gives
	 * 40.
	 */
	public static final int kAdjustOffsetForTargetTable = -60;
	public static final int kTopOffsetForTargetTable = 36;
	public static final int kX_PosForTableHeader = 30;
	
	public static final double kSearchBarHeight = 40.0;
	public static final int kTitleLabelLength = 240;
	
	public static final int kStatisticsViewWidth_iPad = 400;
	public static final int kStatisticsViewHeight_iPad = 500;
	public static final int kDictionaryTableViewLeftMargin_iPad = 4;
	public static final int kDerivativeViewWidth_iPad = 380;
	public static final int kDerivativeViewHeight_iPad = 380;
	public static final int kBookmarkSettingViewWidth_iPad = 320;
	public static final int kBookmarkSettingViewHeight_iPad = 480;
	
	public static final int kPracticeViewWidth_iPad = 540;
	public static final int kPracticeViewHeight_iPad = 536;
	
	public static final int kSetReminderViewWidth_iPad = 360;
	public static final int kSetReminderViewHeight_iPad = 520;
	
	public static final int kWebViewHorizontalMargin = 6;
	/**
	 * An int count (3), not a size, unlike the margin on the line above.
	 */
	public static final int kMaxBackWebCount = 3;
	
	public static final String kLastLookupWord = "LastLookupWord";
	public static final String kLastLookupPrefix = "LastLookupPrefix";
	public static final String kLastIndexTableRowIndexKey = "LastIndexTableRowIndex";
	public static final String kLastIndexTableSectionIndexKey = "LastIndexTableSectionIndex";
	public static final String kCourseName = "CourseName";
	public static final String kCourseNo = "CourseNo";
	/**
	 * Holds the name under which a device token is stored, not the token itself.
	 */
	public static final String kPushServiceDeviceTokenKey = "PushServiceDeviceToken";
	public static final String kNotifyNewCourseKey = "NotifyNewCourse";
	public static final String kCoursesToBeDownloaded = "CoursesToBeDownloaded";
	public static final String kMainDatabaseVersionKey = "MainDatabaseVersion";
	public static final String kDownloadAfterVerify = "DownloadAfterVerify";
	public static final String kLastCheckNewCourseDateKey  = "LastCheckNewCourseDate";
	/**
	 * Declared double but set from the int literal 10, which Java widens to 10.0.
	 */
	public static final double kReadSPeedSliderMaxValue = 10;
	
	
	/**
	 * Button type codes 1 and 2 tell reading from stopping. kEditWordFunction reuses 1 in its own
	 * set.
	 */
	public static final int kEditWordFunction = 1;
	public static final int kReadButtonType = 1;
	public static final int kStopReadButtonType = 2;
	/**
	 * LESSON_TITLE_TAG (444) uses upper-case naming, unlike the k-prefixed fields.
	 */
	public static final int LESSON_TITLE_TAG = 444;
	
	/**
	 * These three delays are public static but not final, so any class can reassign them while the
	 * program runs and later reads see the new value. Unlike the final constants, they are read
	 * from the field each time instead of being copied in at compile time. As set here, 900 + 400
	 * = 1300, equal to kSelectLessonDelayTime, and that match holds only while none of the three
	 * is reassigned.
	 */
	public static  int kScrollToItemDelayTime = 900;
	public static int kSelectLessonDelayTime = 1300;
	public static  int kSelectLessonDelayTimeAfterScrollToItem = 400;
	
	/**
	 * Each cell identifier string equals its field name without the leading k. All eight are
	 * distinct from one another.
	 */
	public static final String kReadSpeedCell_ID = "ReadSpeedCell_ID";
	public static final String kAutoRecyclePlayCell_ID = "AutoRecyclePlayCell_ID";
	public static final String kAnswerFlashTimeCell_ID = "AnswerFlashTimeCell_ID";
	public static final String kAutoPlayNextCell_ID = "AutoPlayNextCell_ID";
	public static final String kBackgroundPlayCell_ID = "BackgroundPlayCell_ID";
	public static final String kSetReminderCell_ID = "SetReminderCell_ID";
	public static final String kPurchaseCell_ID = "PurchaseCell_ID";
	public static final String kRestorePurchaseCell_ID = "RestorePurchaseCell_ID";
	
	
	

}

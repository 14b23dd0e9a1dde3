/*
 * Holds the app's global configuration as public static fields and has no methods: purchase and
 * web service endpoints and switches, database and resource file names, and the sizes, offsets and
 * colors used for layout. None of the fields is final, so every value is process-wide shared state
 * that any class can read or reassign at run time. Its initial values are set once, when the class
 * is loaded.
 */
package com.selvilia.ivyword2000tchlite.data;

public class XYWordSettings {
	
	// In-App purchase
    public static boolean		bSupportInAppurchase = false;
	public static String 		sAppID = "APP_ID_PLACEHOLDER";
    public static String 		sExtensionProductIdentifier = "com.selvilia.bookmangoldentoeicwordtch.practice";
    public static String 		sFullVersionAppURL = "https://itunes.apple.com/tw/app/toeic-jin-se-zi-hui-zheng/id638168435";
    public static String 		sAppleVerifyURL = "https://buy.itunes.apple.com/verifyReceipt";
    public static String 		sVerifyWebServiceURL = "http://www.vendor-site.example/iOSInAppPurchaseService/Service.asmx";
    public static String 		sProductIdentifierPrefix = "com.selvilia.amcenglishplustch.";
    	/**
    	 * These flags and web service credentials are grouped with the purchase settings. Their
    	 * effect depends only on the code that reads them.
    	 */
    	public static boolean   bDownloadWithoutPurchase = false;
    	public static String	sWebServiceSystemID = "SYSTEM_ID_PLACEHOLDER";
    	public static String	sWebServiceSystemPwd = "SYSTEM_PASSWORD_PLACEHOLDER";
    	public static boolean   bAlwaysFullVersion = true;

	/**
	 * Two separate download endpoints for course media, kept as a first and a second entry. The
	 * order in which they are tried is decided by the code that uses them.
	 */
	public static String		s1stWebServiceDownloadMediaURL = "http://course-service.example/AplusEnglishTCh/downloadCourseMedia.ashx";
    public static String		s2ndWebServiceDownloadMediaURL = "http://www.vendor-site.example/AMCTCh/AplusEnglish/downloadCourseMedia.ashx";
    
    public static String 		sWebServiceURL = "http://course-service.example/AplusEnglishTCh/AMC_EnglishPlusTChService.asmx";
	
    /**
     * File name only, with no path. The code that opens the database resolves where the file
     * lives.
     */
    public static String 		sTestInfoDBName ="TestInfo.sqlite";
    
	public static float			timeDurationForReadAll = 1.7f;      
    public static boolean		bWideSceeniPhone = false;
    public static boolean		bSubgroupHasDetail = false;
    public static boolean       bWordDetailHasGrammar = false;
    public static boolean		bAutoAdjustVolume = false;
    public static float			adjustVolumeFactor = 1.0f;
    public static boolean		bShowWordDetailWithDerivative = true;
    public static boolean		bIndexTableHeaderCanBeClosed = false;
    public static boolean		bSeperateLinesForSynonymAntonym = false;

	public static String 		sgMainDBName = "Courses.sqlite";
	public static String 		AppPlistFile = "XYWord2000TCh.plist";
	public static String 		sAboutFileKey = "AboutFileKey";
    public static String        siPadAboutFileKey = "iPadAboutFileKey";
  
	
	/**
	 * Several sizes come as a base value plus _i6 and _i6plus variants, for example 310, 340 and
	 * 370 for the subgroup table width. The caller picks the variant that matches the current
	 * screen type.
	 */
	public static int kLessonIndexTableRow2ndRowFontSize = 17;
	public static int kLessonIndexTableRow2ndRowFontSize_i6 = 18;
	public static int kMemorizeWordLabelFontSize = 25;
	public static double kSubgroupTableViewWidth = 310.0;
	public static double kSubgroupTableViewWidth_i6 = 340.0;
	public static double kSubgroupTableViewWidth_i6plus = 370.0;
	public static int iRowNumberForMainCategoryName = 1;
	

	/**
	 * Colors are six-digit hexadecimal RGB strings without a leading '#'. They must be parsed into
	 * a color before use.
	 */
	public static String kLessonToolbarButtonTextColor_ipad = "000000";
	public static String kNavigationBarTextColor = "ffffff";
	public static String kTitleLabelTextColor = "3b4654";
	public static String kUISwitchOnColor = "007aff";
    public static String kTestSegmentedControlColor = "";
    public static String kMemorizeKnowCountLabelTextColor = "ffffff";
	public static String kDictionaryBarButtonTextColor = "ffffff";
    public static String kDictionaryBarButtonTextColor_iPad = "ffffff";
    public static String kMemorizeWordLabelTextColor = "a7523e";
    public static String kBookmarkPanelButtonTextColor = "ffffff";
    public static String kCurQuestionCountLabelFontColor = "000000";


	public static int iDisplayLanguage = 2;	// 0: English; 1: Simplified; 2: Traditional
	/**
	 * Several of the offsets below are negative, such as -2.0 and -1.0. They shift elements up or
	 * left of their default position, so they must not be clamped to zero.
	 */
	public static double kSubgroupControlButton_TopMargin = -2.0;
	public static double kBookmarkControlButtonHeight = 34.0;
    public static double kDictionaryControlButtonTextEdgeInsect_Y_Pos = 0;
    public static double kDictionaryControlButtonTextEdgeInsect_Y_Pos_iPad = 0;

	public static int kMemorizeStatuslabelTopMarginForSubgroup = 0;
    public static double kReminderTableRowButtonTopIndent = -1.0;
    public static int kPracticeResultDoneLabel_Y_Pos = 8;
    public static double kPracticeResultDoneLabel_X_Pos = -1.0;
    public static double kPracticeResultDoneLabel_X_Pos_iPad = -1.0;
    public static double kDictMemorizeStatusLabel_TopIndent = -2.0;
    public static double kBookmarkSettingTableRowLeftMargin = 28.0;
    /**
     * This line declares two fields, one for each state of the table row text indent.
     */
    public static double kBookmarkTableRowTextIdent = 0.0, kBookmarkTableRowTextIdentRemove = 30.0;
    public static int iRowNumberForIndexTableRow = 1;
    public static double kDict1LineTableRowTextIdent = 0.0;
    public static double kDict2LineTableRowTextIdent = 0.0;
    public static int kHeaderHeightForMainIndex = 30;
    public static int kHeaderlabelTopMarginForMainIndex = 0;
    public static double kBookmarkBoundViewWidth = 30.0;
    public static double kCurQuestionCountLabel_X_Pos = 44.0;
    public static double kWordTable_H_Margin_ipad = 5.0;

    public static double kDictSearchBarHeight_iphone = 44.0;
    public static double kBottomBarHeight = 20.0;
    /**
     * This line declares two fields, the back button's width and its height.
     */
    public static double kBackButtonWidth = 40.0, kBackButtonHeight = 34.0;
    public static double kTitleBarHeight_iphone = 40.0;
    public static double kTitleBarImageHeight = 35.0;
    public static double kTitleBarBackButton_Y_Pos_iphone = 5.0;
    public static double kTitleLabel_TopIndent_iphone = 0.0;
    public static double kTitleLabel_Y_Pos_iphone = 6.0;
    public static int iAverageTableHeight_Landscape = 90;
    public static int iAverageTableHeight_Portrait = 110;
    public static int iAverageTableHeight_iPhone = 130;
    public static double kLeftMarginForBackButton = 10.0;
    public static double kBoundViewHeight = 48.0;
    public static double kLessonIndexControlButton_TopMargin = -2.0;
    /**
     * Both start at 0. For iPhoneScreenType, 0 matches none of the listed types, so code that
     * reads these fields must set them first.
     */
    public static float iOSVersion = 0;
    public static int iPhoneScreenType = 0;	// 1: iPhone 4S or earlier 2: iPhone 5; 3: iPhone 6; 4: iPhone 6 Plus

}

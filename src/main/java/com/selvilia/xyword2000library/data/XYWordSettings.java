/*
 * Process-wide configuration held entirely in public static fields: layout sizes and offsets, text
 * colour codes, font sizes, feature switches, service and store endpoints, service login values,
 * database and resource file names, and a few numeric tunables. There are no methods; code reads
 * and assigns the fields directly. Since none is final, any assignment changes the value for every
 * later reader in the process. Device-specific variants sit beside a base value as separate
 * suffixed fields, and each reader chooses which one to use.
 */
package com.selvilia.xyword2000library.data;

public class XYWordSettings {
    /**
     * Most layout values are doubles while some neighbours, such as
     * kPracticeResultDoneLabel_Y_Pos, are ints. Mixing them in arithmetic promotes to double, and
     * storing a result back into an int needs a cast.
     */
    public static double kTitleLabel_TopIndent_iphone = 0;
    public static double kTitleBarHeight_iphone = 40;
    public static double kDictSearchBarHeight_iphone = 44;
    public static double kTitleBarBackButton_Y_Pos_iphone = 5;
    public static double kTitleLabel_Y_Pos_iphone = 6;
    public static double kDictMemorizeStatusLabel_TopIndent = -2;
    public static double kDictionaryControlButtonTextEdgeInsect_Y_Pos = 0;
    public static double kDict1LineTableRowTextIdent = 0;
    public static double kDict2LineTableRowTextIdent = 0;
    public static double kBookmarkTableRowTextIdent = 0;
    public static double kReminderTableRowButtonTopIndent = -1;
    public static double kBookmarkSettingTableRowLeftMargin = 28;
    public static double kBookmarkBoundViewWidth = 30;
    public static double kBookmarkControlButtonHeight = 34;

    public static double kBookmarkTableRowTextIdentRemove = 30;
    public static double kBottomBarHeight = 20;
    public static double kTitleBarImageHeight = 35;
    public static double kBoundViewHeight = 48;
    public static double kPracticeResultDoneLabel_X_Pos = -1;
    public static double kPracticeResultDoneLabel_X_Pos_iPad = -1;
    public static int kPracticeResultDoneLabel_Y_Pos = 8;

    /**
     * Colour values are six hex-digit strings with no leading # or 0x, so any parse must treat
     * them as bare base-16 text.
     */
    public static String kTitleLabelTextColor = "3b4654";
    public static String kNavigationBarTextColor = "ffffff";
    public static String kDictionaryBarButtonTextColor = "ffffff";
    public static String kDictionaryBarButtonTextColor_iPad = "ffffff";
    public static String kBookmarkPanelButtonTextColor = "ffffff";
    public static String kLessonToolbarButtonTextColor_ipad = "000000";
    public static String kMemorizeWordLabelTextColor = "a7523e";
    public static String kMemorizeKnowCountLabelTextColor = "ffffff";
    public static String kCurQuestionCountLabelFontColor = "000000";
    public static double kCurQuestionCountLabel_X_Pos = 44;
    public static int kMemorizeWordLabelFontSize = 25;
    public static int kMemorizeStatuslabelTopMarginForSubgroup = 0;
    public static double kSubgroupControlButton_TopMargin = -2 ;
    public static double kLessonIndexControlButton_TopMargin = -2;
    public static int kHeaderHeightForMainIndex = 30;
    public static int kHeaderlabelTopMarginForMainIndex = 0;
    public static int kLessonIndexTableRow2ndRowFontSize = 17;
    public static int kLessonIndexTableRow2ndRowFontSize_i6 = 18;
    public static double kDictionaryControlButtonTextEdgeInsect_Y_Pos_iPad = 0;

    public static double kBackButtonHeight = 34;
    public static double kBackButtonWidth = 40;
    public static double kLeftMarginForBackButton = 10;

    public static double kSubgroupTableViewWidth = 310;
    public static double kSubgroupTableViewWidth_i6 = 340;
    public static double kSubgroupTableViewWidth_i6plus = 370;
    public static String kTestSegmentedControlColor = "";
    public static int iRowNumberForIndexTableRow = 1;
    public static int iRowNumberForMainCategoryName = 1;
    /**
     * Starts at 0, so any read made before something assigns it sees 0.
     */
    public static float iOSVersion = 0;
    public static String kUISwitchOnColor = "007aff";
    /**
     * bSupportInAppurchase, bAlwaysFullVersion and bDownloadWithoutPurchase are separate flags
     * with nothing here linking them, so each reader must check every flag it depends on.
     */
    public static boolean bSupportInAppurchase = false;
    /**
     * Plain mutable static strings: whatever value is present when a reader runs is the one it
     * gets.
     */
    public static String sWebServiceSystemID = "YOUR_SYSTEM_ID";
    public static String sWebServiceSystemPwd = "YOUR_SYSTEM_PASSWORD";
    public static String sWebServiceURL = "http://mediaservice.example/CourseService/CourseService.asmx";
    public static String sVerifyWebServiceURL = "http://www.vendor.example/iOSInAppPurchaseService/Service.asmx";
    public static double kWordTable_H_Margin_ipad = 5;
    public static boolean bAlwaysFullVersion =  true;
    public static boolean bAutoAdjustVolume = false;
    public static boolean bDownloadWithoutPurchase = false;
    /**
     * The (float) cast is required because 1.0 is a double literal, and Java will not narrow it to
     * float implicitly.
     */
    public static float adjustVolumeFactor =  (float) 1.0; //1 = 100%, 0.5 = 50%

    public static boolean bSubgroupHasDetail = false;
    public static boolean bWordDetailHasGrammar = false;
    public static boolean bWideSceeniPhone = false;
    /**
     * iPhoneScreenType and bWideSceeniPhone start at 0 and false and are not derived from each
     * other here, so updating one leaves the other unchanged.
     */
    public static int iPhoneScreenType = 0;
    public static int iAverageTableHeight_Landscape = 90;
    public static int iAverageTableHeight_Portrait = 110;
    public static int iAverageTableHeight_iPhone = 130;
    public static boolean bIndexTableHeaderCanBeClosed = false;
    public static boolean bSeperateLinesForSynonymAntonym = false;
    public static boolean bShowWordDetailWithDerivative = true;
    public static int iDisplayLanguage = 2;


    public static String sAppID = "YOUR_APP_ID";
    public static String sAppleVerifyURL = "https://buy.itunes.apple.com/verifyReceipt";
    public static String sFullVersionAppURL = "https://itunes.apple.com/tw/app/toeic-jin-se-zi-hui-zheng/idYOUR_APP_ID";

    /**
     * Database names are bare file names with no directory part.
     */
    public static String sgMainDBName = "Courses.sqlite";
    public static String sProductIdentifierPrefix ="YOUR_PRODUCT_ID_PREFIX.";
    public static String sExtensionProductIdentifier = "YOUR_EXTENSION_PRODUCT_ID";

    public static String sAboutFileKey = "AboutFileKey";
    public static String s1stWebServiceDownloadMediaURL = "http://mediaservice.example/CourseService/downloadCourseMedia.ashx";
    public static String s2ndWebServiceDownloadMediaURL = "http://www.vendor.example/CourseService/downloadCourseMedia.ashx";
    public static String AppPlistFile = "XYWord2000TCh.plist";
    public static float timeDurationForReadAll = 1.7f;
    public static String sTestInfoDBName = "TestInfo.sqlite";
    public static String siPadAboutFileKey = "iPadAboutFileKey";
}

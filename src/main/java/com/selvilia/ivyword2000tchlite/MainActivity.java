/*
 * Starts the app and hosts its tabs. onCreate first runs prepareData, which fills XYWordUtilities'
 * static fields: screen kind, paths, database copies, purchase flags, settings and the loaded
 * course. It then builds the tab host from those flags and binds PlayMusicService, whose binder
 * the connection stores in XYWordUtilities.playMusicService. Fragments call back through passData.
 * The lesson-screen handoff records the course fragment, which leaveSubCourse puts back on a back
 * press or a tab change. Purchase commands go to IabHelper and, on success, store the new state
 * and ask the shown fragment to refresh; ad commands go to AdHelper.
 */
package com.selvilia.ivyword2000tchlite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.widget.TabHost;

import com.selvilia.ivyword2000tchlite.util.AdHelper;
import com.selvilia.ivyword2000tchlite.util.IabException;
import com.selvilia.ivyword2000tchlite.util.IabHelper;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.xyword2000library.CombinedTestFragment;
import com.selvilia.xyword2000library.Constants;
import com.selvilia.xyword2000library.CourseDatabase;
import com.selvilia.xyword2000library.DataPassListener;
import com.selvilia.xyword2000library.MyEngine;
import com.selvilia.xyword2000library.PlayMusicService;
import com.selvilia.xyword2000library.UserDataDatabase;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.bookmarkFragment;
import com.selvilia.xyword2000library.bookmarkTabletFragment;
import com.selvilia.xyword2000library.courseFragment;
import com.selvilia.xyword2000library.courseTabletFragment;
import com.selvilia.xyword2000library.customFragment;
import com.selvilia.xyword2000library.customTabletFragment;
import com.selvilia.xyword2000library.settingFragment;
import com.selvilia.xyword2000library.testFragment;
import com.selvilia.xyword2000library.wordsFragment;
import com.selvilia.xyword2000library.wordsTabletFragment;

import java.io.File;
import java.io.IOException;

/**
 * The app's start: sets up paths, databases, settings and purchase state, then hosts the
 * function tabs and answers the commands the fragments pass to it.
 */
public class MainActivity extends FragmentActivity implements DataPassListener {
    /**
     * prepareData stores this in XYWordUtilities.m_iTabHeightInDp, so the value is in place before
     * any tab is built.
     */
    static final int kTabHeightInDp = 48;
    /** The first lesson of the shipped course that needs the full version. */
    static final int kFirstPaidSubgroupID = 104;
    /**
     * prepareData stores this as m_iAddValueReleaseVersion, and purchase writes that number as the
     * add-value version after a successful buy or restore of the add-value product.
     */
    static final int kAddValueReleaseVersion = 1;
    /**
     * Used both as the course tab's tag and as the course fragment's tag. passData finds the
     * fragment by it, and leaveSubCourse adds the fragment back under the same tag so the tab host
     * can find it again.
     */
    static final String kCourseTabTag = "course";
    /**
     * purchase hands one of these product ids to IabHelper: the add-value id for commands ending
     * in ADD_VALUE, this one for all others.
     */
    static final String kFullVersionSku = "full_version";
    static final String kAddValueSku = "add_value";

    private final IabHelper mIabHelper = new IabHelper();
    private final AdHelper mAdHelper = new AdHelper();
    /**
     * Also published as XYWordUtilities.mTabHost, so other code and the tests can switch tabs
     * through the same host.
     */
    private FragmentTabHost mTabHost;
    /**
     * Counts the tabs addTab added, 6 on a phone and 5 on a tablet; onCreate uses it to bound the
     * saved tab index.
     */
    private int mTabCount;
    /** The course tab's fragment while the lesson screen stands in its place, else null. */
    private Fragment mCourseFragmentUnderSubCourse;

    /**
     * Publishes the bound music service through a static field. It is set back to null when the
     * service disconnects, so readers of XYWordUtilities.playMusicService must check it for null.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder to be a PlayMusicService.SimpleBinder; the test support
            // binds the service's own sBinder for this reason.
            XYWordUtilities.playMusicService = ((PlayMusicService.SimpleBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            XYWordUtilities.playMusicService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and addTabs, because addTabs reads XYWordUtilities.isPad,
        // which prepareData sets.
        prepareData(this);

        setContentView(R.layout.activity_main);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Stored before addTabs, so the static host is the same object that receives the tabs.
        XYWordUtilities.mTabHost = mTabHost;
        addTabs();

        // The tab index saved in preferences picks the start tab, with 0, the course tab, as the
        // default. A launch whose extra func is 2 forces tab 1, the words tab, because
        // checkInvokeFromOtherProgram reads that request.
        int iLastFuncIndex = getSharedPreferences(Constants.PREFERENCES_NAME, 0).getInt("LastFuncIndex", 0);
        if (getIntent().getIntExtra("func", 0) == 2)
            iLastFuncIndex = 1;
        // The guard keeps a saved index that no longer exists from being used. For example, 5
        // (settings on a phone) is out of range for the 5 tabs of a tablet, so the host stays on
        // tab 0.
        if (iLastFuncIndex < mTabCount)
            mTabHost.setCurrentTab(iLastFuncIndex);
        XYWordUtilities.m_iCurTabIndex = mTabHost.getCurrentTab();
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                XYWordUtilities.m_iCurTabIndex = mTabHost.getCurrentTab();
                // Changing tabs also ends any lesson screen, so returning to the course tab shows
                // the lesson list rather than a stale lesson.
                leaveSubCourse();
            }
        });

        // BIND_AUTO_CREATE creates the service when needed; onDestroy releases this binding.
        bindService(new Intent(this, PlayMusicService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /** Paths, database copies, settings, purchase state and the course, before any tab shows. */
    static void prepareData(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // A smallest screen width of 600 dp or more counts as a pad. On a pad, addTabs picks the
        // tablet fragments and leaves out the settings tab.
        XYWordUtilities.isPad = config.smallestScreenWidthDp >= 600;
        XYWordUtilities.IsLANDSCAPE = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        XYWordUtilities.m_iTabHeightInDp = kTabHeightInDp;

        // FILE_PATH keeps a trailing slash, so callers append file names to it directly;
        // m_sUserDBPath below has none, and UserDataManageDialog joins it with File.
        XYWordUtilities.FILE_PATH = context.getFilesDir().getPath() + "/";
        // Not the databases folder: UserDataDatabase opens its helper database there before it
        // checks for the copy, and would then skip copying.
        XYWordUtilities.m_sUserDBPath = context.getFilesDir().getPath();
        MyEngine.m_sUserDBPath = Constants.USERDB_NAME_TARGET;
        MyEngine.m_sCoursesDBPath = Constants.COURSES_DB_NAME_TARGET;
        // Courses and words are read from the same target database file.
        MyEngine.m_sWordDBPath = Constants.COURSES_DB_NAME_TARGET;
        // The result of mkdirs is not checked, so an existing images folder is left as it is.
        new File(FileLib.getExternalDataFileDir(context) + "/images").mkdirs();
        try {
            // Both database copies are made before the settings and the course are read, since
            // loadCourse and the purchase checks below run on this data. Any IOException is
            // rethrown unchecked, so a failed copy stops start-up rather than letting it run
            // without the databases.
            new CourseDatabase(context).createDataBase();
            new UserDataDatabase(context).createDataBase();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Product flags must be set before readSetting and the purchase checks, which read them.
        XYWordUtilities.m_iStartDisabledSubgroupID = kFirstPaidSubgroupID;
        XYWordUtilities.m_iAddValueReleaseVersion = kAddValueReleaseVersion;
        XYWordUtilities.m_bSupportInAppPurchase = true;
        // Word pictures are written to the images folder; settings offers to clear them.
        XYWordUtilities.m_bSupportClearTempFile = true;
        // The shipped lesson titles have two lines, "Lesson n;;topic".
        XYWordUtilities.m_iRowNumberForIndexTableRow = 2;

        // readSetting loads the stored settings before the full-version and add-value states are
        // read into the static flags.
        XYWordUtilities utilities = new XYWordUtilities();
        utilities.readSetting(context);
        XYWordUtilities.m_bIsFullVersion = utilities.checkIfFullVersion(context);
        XYWordUtilities.m_iAddValueVersion = utilities.getAddValueVersion(context);
        // The course lives in static lists that outlive the activity, so it is loaded only once.
        // Tests empty m_arrayMainGroup to force a fresh load.
        if (XYWordUtilities.m_arrayMainGroup.isEmpty())
            XYWordUtilities.loadCourse(context, "");
        // Fills XYWordUtilities.m_CurBookmark with the current bookmark's table name, which the
        // bookmark screens and tests use.
        XYWordUtilities.getCurBookmarkTableName(context, XYWordUtilities.m_CurBookmark);
    }

    private void addTabs() {
        // The order of the calls fixes the tab indexes: 0 course, 1 words, 2 test, 3 bookmark, 4
        // custom, and on a phone 5 settings. The saved tab index, the func 2 handling and the
        // tests rely on these positions.
        boolean bPad = XYWordUtilities.isPad;
        addTab(kCourseTabTag, R.string.TabCourseKey, bPad ? courseTabletFragment.class : courseFragment.class);
        addTab("words", R.string.TabWordsKey, bPad ? wordsTabletFragment.class : wordsFragment.class);
        // The test tab follows m_bSupportSentenceTest as it stands when onCreate runs, so that
        // flag must be set beforehand.
        addTab("test", R.string.TabTestKey,
                XYWordUtilities.m_bSupportSentenceTest ? CombinedTestFragment.class : testFragment.class);
        addTab("bookmark", R.string.TabBookmarkKey, bPad ? bookmarkTabletFragment.class : bookmarkFragment.class);
        addTab("custom", R.string.TabCustomKey, bPad ? customTabletFragment.class : customFragment.class);
        // On a tablet, settings is a dialog opened from the screens.
        if (!bPad)
            addTab("setting", R.string.TabSettingKey, settingFragment.class);
    }

    private void addTab(String sTag, int iTitleId, Class<?> fragmentClass) {
        // No arguments are passed to the tab's fragment; each addTab call adds one to mTabCount.
        mTabHost.addTab(mTabHost.newTabSpec(sTag).setIndicator(getString(iTitleId)), fragmentClass, null);
        mTabCount++;
    }

    /** Puts the course tab's fragment back where the lesson screen replaced it. */
    private void leaveSubCourse() {
        // Does nothing unless ADD_SUBCOURSE_TO_BACK_STACK recorded a course fragment.
        if (mCourseFragmentUnderSubCourse == null)
            return;
        Fragment courseFragment = mCourseFragmentUnderSubCourse;
        // Cleared before the transaction, so a later call, such as a back press after a tab
        // change, returns at once.
        mCourseFragmentUnderSubCourse = null;
        // On the course tab, replace swaps whatever is in the container, the lesson screen, for
        // the course fragment, and slides the lesson screen out.
        if (mTabHost.getCurrentTab() == 0) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.realtabcontent, courseFragment, kCourseTabTag).commit();
        } else {
            // Another tab was chosen: the tab host has detached the course fragment, so it is
            // added back detached, ready for the tab host to attach it again.
            getSupportFragmentManager().beginTransaction().remove(XYWordUtilities.subCourseFragment)
                    .add(R.id.realtabcontent, courseFragment, kCourseTabTag).detach(courseFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the lesson screen; the default back handling runs only when no lesson
        // screen is shown.
        if (mCourseFragmentUnderSubCourse != null)
            leaveSubCourse();
        else
            super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes checkInvokeFromOtherProgram read the new request's extras instead of
        // those of the first launch.
        setIntent(intent);
        // A func 2 request brought to a running activity switches to tab 1, the words tab, as
        // onCreate does at launch.
        if (intent.getIntExtra("func", 0) == 2)
            mTabHost.setCurrentTab(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // prepareData sets the landscape flag only once, so a rotation handled by the activity
        // updates it here.
        XYWordUtilities.IsLANDSCAPE = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The record-audio (222) and calendar (444) requests are made on the activity for a fragment. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes get only the default handling.
        if (requestCode != 222 && requestCode != 444)
            return;
        // Each added fragment receives the result, not only the one that asked, so each fragment
        // must check the request code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded())
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the activity is destroyed.
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    public void passData(String sSender, String sReceiver, String sCommand, String sValue, Bundle data) {
        // Only the command decides the action here: sender, receiver, value and data are not read,
        // and an unknown command does nothing.
        switch (sCommand) {
            case "ADD_SUBCOURSE_TO_BACK_STACK":
                // Keeps the course fragment found by its tag, so leaveSubCourse can put it back
                // and remove XYWordUtilities.subCourseFragment.
                mCourseFragmentUnderSubCourse = getSupportFragmentManager().findFragmentByTag(kCourseTabTag);
                break;
            case "CHECK_INVOKE_FROM_OTHER_PROGRAM":
                checkInvokeFromOtherProgram();
                break;
            case "BUY_PRO_VERSION":
            case "RESTORE_PURCHASE":
            case "BUY_ADD_VALUE":
            case "RESTORE_ADD_VALUE":
                // The four purchase commands share one method, which reads the action from the
                // command's prefix and the product from its suffix.
                purchase(sCommand);
                break;
            case "SHOW_INTERSTITIAL_AD":
                mAdHelper.showInterstitial();
                break;
            case "REMOVE_ADS":
                mAdHelper.removeBanner();
                break;
            case "CONFIGURE_ADS":
                mAdHelper.configureBanner();
                break;
        }
    }

    /** Another app asks for a word with the extras func 2, text and wordnumber; each request is taken once. */
    private void checkInvokeFromOtherProgram() {
        // The request is marked by the extra func being 2; any other launch returns here.
        Intent intent = getIntent();
        if (intent.getIntExtra("func", 0) != 2)
            return;
        String sText = intent.getStringExtra("text");
        // A missing text extra becomes the empty string, and a missing word number becomes -1.
        XYWordUtilities.sPreSearchWord = sText == null ? "" : sText;
        XYWordUtilities.m_iPreSearchWordNumber = intent.getIntExtra("wordnumber", -1);
        XYWordUtilities.bInvokedByOtherApp = true;
        // Removing func makes later calls return early, so one request is acted on once even when
        // fragments ask again.
        intent.removeExtra("func");
    }

    private void purchase(String sCommand) {
        // RESTORE_ADD_VALUE ends with ADD_VALUE and starts with RESTORE, so it restores the
        // add_value product. BUY_PRO_VERSION buys full_version.
        boolean bAddValue = sCommand.endsWith("ADD_VALUE");
        String sSku = bAddValue ? kAddValueSku : kFullVersionSku;
        // IabHelper signals failure with an IabException. Its message is shown in a dialog, and
        // the return skips storing anything and refreshing.
        try {
            if (sCommand.startsWith("BUY"))
                mIabHelper.purchase(sSku);
            else
                mIabHelper.restore(sSku);
        } catch (IabException e) {
            new AlertDialog.Builder(this).setMessage(e.getMessage()).setPositiveButton(R.string.OkKey, null).show();
            return;
        }
        // After success, the new state is stored through XYWordUtilities: the release add-value
        // version for add-value products, or the full-version flag for the others.
        XYWordUtilities utilities = new XYWordUtilities();
        if (bAddValue)
            utilities.setAddValue(this, XYWordUtilities.m_iAddValueReleaseVersion);
        else
            utilities.setFullVersion(this, true);
        // Only the fragment in the tab container is refreshed, and only when it implements
        // DataPassListener.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        if (shown instanceof DataPassListener)
            ((DataPassListener) shown).passData("MainActivity", "", "REFRESH_VIEW", "", null);
    }
}

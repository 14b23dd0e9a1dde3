package com.selvilia.ivyword2000tchlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selvilia.ivyword2000tchlite.util.IabHelper;
import com.selvilia.xyword2000library.PlayMusicService;
import com.selvilia.xyword2000library.XYWordUtilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Starts the app as a device would, after clearing the static state an earlier test left. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static void resetStatics() {
        XYWordUtilities.m_arrayMainGroup.clear();
        XYWordUtilities.m_arrayWordCountWithPOS.clear();
        XYWordUtilities.m_bIsFullVersion = false;
        XYWordUtilities.m_iAddValueVersion = 0;
        XYWordUtilities.m_bSingleSectionLessonIndexTable = false;
        XYWordUtilities.m_bSupportSentenceTest = false;
        XYWordUtilities.m_iLessonIndexStyle = 0;
        XYWordUtilities.m_iCurSelectedSection = 0;
        XYWordUtilities.m_iCurSelectedRow = 0;
        XYWordUtilities.sPreSearchWord = "";
        XYWordUtilities.sPreSearchPrefix = "";
        XYWordUtilities.bInvokedByOtherApp = false;
        XYWordUtilities.playMusicService = null;
        IabHelper.setAnswerPaidForTest(false);
    }

    static MainActivity start() {
        return start(null);
    }

    /** productSettings, when given, sets product settings after the reset and before the app starts. */
    static MainActivity start(Runnable productSettings) {
        resetStatics();
        if (productSettings != null)
            productSettings.run();
        // As a device would, the system creates the service that the activity binds.
        PlayMusicService service = Robolectric.buildService(PlayMusicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayMusicService.class), service.sBinder);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into a PNG (needs native graphics). */
    static void screenshot(MainActivity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

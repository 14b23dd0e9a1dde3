/*
 * Launches the app through AppTestSupport.start under Robolectric with native graphics. It checks
 * that the app opens on tab 0 with courseFragment in R.id.realtabcontent, saves a screenshot of
 * the screen and prints the current tab's tag.
 */
package com.selvilia.ivyword2000tchlite;

import static org.junit.Assert.assertEquals;

import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.courseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app from its launcher activity and writes what shows to target/start-screen.png
 * (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void startsOnTheCourseTab() throws Exception {
        MainActivity activity = AppTestSupport.start();
        assertEquals(0, XYWordUtilities.mTabHost.getCurrentTab());
        // The default configuration has no tablet qualifier, so the phone course fragment is
        // expected here and not courseTabletFragment.
        assertEquals(courseFragment.class,
                activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
        AppTestSupport.screenshot(activity, new File("target/start-screen.png"));
        System.out.println("Tab shown: " + XYWordUtilities.mTabHost.getCurrentTabTag());
    }
}

/*
 * Runs MainActivity under Robolectric and clicks the first view whose text matches "Settings". It
 * then checks that the next activity started is SettingsActivity. The click goes through the real
 * layout, so the test fails if no view has that text or if its handler starts anything else.
 */
package com.teldelio.wififtpserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Settings", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks that a click on a shown TaskProgressBar reaches its listener's onProgressClick.
 */
package com.briretor.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskProgressBarTest {

    @Test
    public void aClickOnTheBarReachesOnProgressClick() {
        TaskProgressBar bar = new TaskProgressBar(RuntimeEnvironment.getApplication());
        final List<String> clicks = new ArrayList<>();
        bar.setListener(new TaskProgressBar.TaskProgressListener() {
            @Override
            public void onProgressClick() {
                clicks.add("progress");
            }
        });
        bar.show();
        bar.performClick();
        // Asserts exactly one entry, not merely a non-empty list, so a click delivered twice would
        // fail.
        assertEquals(1, clicks.size());
    }
}

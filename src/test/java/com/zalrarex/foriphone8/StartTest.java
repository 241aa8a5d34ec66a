/*
 * Launches MainActivity through StartApp under Robolectric and checks that the launcher list holds
 * exactly three seeded conversations, each row given as name or number, last message and date, in
 * descending date order.
 */
package com.zalrarex.foriphone8;

import com.zalrarex.foriphone8.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.StartApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsSeededConversationsNewestFirst() {
        MainActivity activity = StartApp.launch();

        assertEquals(3, StartApp.list(activity).getAdapter().getCount());
        assertArrayEquals(new String[]{"Anna Nguyen", "Thanks for lunch :) Next time is on me.", "05/03/2024"},
                StartApp.row(activity, 0));
        assertArrayEquals(new String[]{"+84987654321", "Delivery complete. Thank you!", "04/03/2024"},
                StartApp.row(activity, 1));
        // Dates read day/month/year, so 05/03 before 04/03 before 28/02/2024 is newest first.
        assertArrayEquals(new String[]{"Binh Tran", "Beautiful, thanks!", "28/02/2024"},
                StartApp.row(activity, 2));
    }
}

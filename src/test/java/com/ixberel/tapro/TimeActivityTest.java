/*
 * Robolectric test of the time screen. It shows a fixed logger clock, then presses change to set
 * the logger to the phone's date and time. It then expects the success toast, an SVE frame, and a
 * fresh reading of the clock.
 */
package com.ixberel.tapro;

import static com.ixberel.tapro.LoggerLink.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ixberel.tapro.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimeActivityTest {

    @Test
    public void showsTheLoggerClockAndSetsItToThePhones() throws IOException {
        LoggerLink link = new LoggerLink();
        // The logger clock does not run on by itself, so the screen must show exactly 10:20:30 on
        // 2024.03.05.
        link.logger.clock.set(2024, Calendar.MARCH, 5, 10, 20, 30);
        TimeActivity time = link.open(R.id.time, TimeActivity.class);
        TextView day = time.findViewById(R.id.day);
        TextView clock = time.findViewById(R.id.time);

        waitFor(() -> "10:20:30".contentEquals(clock.getText()));
        assertEquals("2024.03.05", day.getText().toString());

        time.findViewById(R.id.change).performClick();
        waitFor(() -> time.getString(R.string.datetime_change_done).equals(ShadowToast.getTextOfLatestToast()));
        Date now = new Date();
        // Only the date is compared, since the seconds can move between the set and this check.
        assertEquals(Utils.formatDate(now, "yyyy.MM.dd"), Utils.formatDate(link.logger.clock.getTime(), "yyyy.MM.dd"));
        waitFor(() -> link.logger.received.contains("SVE"));
        // the clock is read again
        waitFor(() -> Utils.formatDate(link.logger.clock.getTime(), "HH:mm:ss").contentEquals(clock.getText()));
        // The day label must also follow the new clock, not keep 2024.03.05.
        assertEquals(Utils.formatDate(now, "yyyy.MM.dd"), day.getText().toString());
    }
}

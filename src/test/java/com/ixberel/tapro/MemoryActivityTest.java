/*
 * Robolectric test of the memory screen against a logger holding 1500 records. It waits for the
 * count and percentage to appear, cancels the format dialog once, and then confirms it. After the
 * success toast it expects both labels reset to zero and exactly one FMT received.
 */
package com.ixberel.tapro;

import static com.ixberel.tapro.LoggerLink.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MemoryActivityTest {

    @Test
    public void showsTheRecordCountAndFormatsAfterConfirmation() throws IOException {
        LoggerLink link = new LoggerLink();
        link.logger.records = 1500;
        MemoryActivity memory = link.open(R.id.memory, MemoryActivity.class);
        TextView count = memory.findViewById(R.id.count);
        TextView percent = memory.findViewById(R.id.percent);

        // The count arrives from the logger asynchronously, so the test waits for it before
        // reading the percentage.
        waitFor(() -> "1500".contentEquals(count.getText()));
        assertEquals("2%", percent.getText().toString());

        memory.findViewById(R.id.format).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(memory.getString(R.string.confirm_mem_format), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the cancel posted before the second click. The
        // single FMT counted at the end therefore shows that cancelling sent nothing.
        shadowOf(Looper.getMainLooper()).idle();

        memory.findViewById(R.id.format).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Format success".equals(ShadowToast.getTextOfLatestToast()));
        // The record count is read again after formatting, so the label only turns to 0 after the
        // logger has cleared its records.
        waitFor(() -> "0".contentEquals(count.getText()));
        assertEquals("0%", percent.getText().toString());
        assertEquals(1, link.logger.received.stream().filter("FMT"::equals).count());
    }
}

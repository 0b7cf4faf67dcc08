/*
 * Drives the channel screen against a DataLogger reached through a Robolectric shadow Bluetooth
 * socket and checks that each change on screen arrives at the logger. Each test connects through
 * LoggerLink, which makes the main screen read the channel options on connect. It then opens the
 * channel screen and waits until the seeded interval is shown. Checks on the logger side poll its
 * stored option strings with waitFor, since frames travel through the app's reader and writer
 * threads.
 */
package com.ixberel.tapro;

import static com.ixberel.tapro.LoggerLink.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.ixberel.tapro.model.SharedStorage;
import com.ixberel.tapro.stub.DataLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    private LoggerLink link;
    private ChannelActivity screen;

    /**
     * Seeds the logger before connecting, so the values read on connect are channel 1 active,
     * alarm mode 2 and an interval of 1 h 30 min; '1 : 30' on screen is the sign that the screen
     * has its data.
     */
    private void open() throws IOException {
        link = new LoggerLink();
        link.logger.channels[0] = "1,1,0,0,0,0";
        link.logger.alarmMode = 2;
        link.logger.interval = "1,30";
        screen = link.open(R.id.channel, ChannelActivity.class);
        waitFor(() -> "1 : 30".contentEquals(((TextView) screen.findViewById(R.id.interval)).getText()));
    }

    private ToggleButton toggle(int no) {
        // Toggles sit in rows of four: channel 6 is row (6-1)/4 = 1, column (6-1)%4 = 1.
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.channel_layout)).getChildAt((no - 1) / 4);
        return (ToggleButton) row.getChildAt((no - 1) % 4);
    }

    /**
     * Polls the logger's option string for one channel, e.g. '2,1,0,0,0,0' once channel 2 is
     * switched on.
     */
    private void waitForLogger(int no, String options) {
        DataLogger logger = link.logger;
        waitFor(() -> options.equals(logger.channels[no - 1]));
    }

    @Test
    public void showsTheLoggerChannelsAndSendsEachToggle() throws IOException {
        open();
        assertTrue(toggle(1).isChecked());
        assertFalse(toggle(2).isChecked());
        // Alarm mode 2 from the logger shows as the repeat choice.
        assertTrue(((RadioButton) screen.findViewById(R.id.repeat)).isChecked());

        toggle(2).performClick();
        waitForLogger(2, "2,1,0,0,0,0");

        // With channels 1 and 2 already on, select all switches the rest on; the test waits for
        // channel 16 before checking all sixteen.
        screen.findViewById(R.id.select_all).performClick();
        waitForLogger(16, "16,1,0,0,0,0");
        for (int no = 1; no <= 16; no++) {
            assertTrue(toggle(no).isChecked());
            assertEquals(no + ",1,0,0,0,0", link.logger.channels[no - 1]);
        }

        // with every channel on, select all turns them all off
        screen.findViewById(R.id.select_all).performClick();
        waitForLogger(16, "16,0,0,0,0,0");
        assertEquals("1,0,0,0,0,0", link.logger.channels[0]);
    }

    @Test
    public void optionsSheetSetsOneChannelOrEveryActiveOne() throws IOException {
        open();
        // a long press turns channel 3 on and opens its options
        toggle(3).performLongClick();
        waitForLogger(3, "3,1,0,0,0,0");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Channel - 03", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        sheet.findViewById(R.id.analog).performClick();
        ((Spinner) sheet.findViewById(R.id.sensor)).setSelection(2);
        // Spinner selection is reported through the main looper, so it is idled before the MPI
        // fields are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.mpi_layout).getVisibility());
        sheet.findViewById(R.id.a_axis).performClick();
        ((EditText) sheet.findViewById(R.id.sensor_count)).setText("2");
        sheet.findViewById(R.id.temperature).performClick();
        sheet.findViewById(R.id.ok).performClick();
        // MPI on the A axis: two values a sensor
        waitForLogger(3, "3,1,0,0,4,4");
        // The temperature flag is checked in the shared channel table rather than in the logger's
        // option string.
        assertEquals(1, SharedStorage.getInstance().channels[2].temperature);
        assertFalse(sheet.isShowing());

        toggle(1).performLongClick();
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.vw).performClick();
        ((Spinner) sheet.findViewById(R.id.sweep)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Apply all copies channel 1's options to every active channel: channels 1 and 3 get them,
        // while the inactive channel 2 keeps zeros.
        sheet.findViewById(R.id.apply_all).performClick();
        waitForLogger(3, "3,1,1,2,20,0");
        assertEquals("1,1,1,2,20,0", link.logger.channels[0]);
        assertEquals("2,0,0,0,0,0", link.logger.channels[1]);

        // Close keeps the stored options
        toggle(1).performLongClick();
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.vw).performClick();
        // Close leaves vw at 1 from apply all, even though vw was clicked again on the sheet.
        sheet.findViewById(R.id.close).performClick();
        assertEquals(1, SharedStorage.getInstance().channels[0].vw);
    }

    @Test
    public void setsIntervalAndModeAndSubmits() throws IOException {
        open();
        screen.findViewById(R.id.interval).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The interval picker is a DialogFragment found by its tag; its hour and minute are set
        // through the text inputs.
        Dialog picker = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TIME_PICKER")).getDialog();
        ((EditText) picker.findViewById(com.google.android.material.R.id.material_hour_text_input)
                .findViewById(com.google.android.material.R.id.material_timepicker_edit_text)).setText("2");
        ((EditText) picker.findViewById(com.google.android.material.R.id.material_minute_text_input)
                .findViewById(com.google.android.material.R.id.material_timepicker_edit_text)).setText("15");
        picker.findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        // 2 h 15 min reaches the logger as '2,15' and is shown zero-padded as '02 : 15'.
        waitFor(() -> "2,15".equals(link.logger.interval));
        assertEquals("02 : 15", ((TextView) screen.findViewById(R.id.interval)).getText().toString());

        screen.findViewById(R.id.fixed).performClick();
        // The fixed choice sends alarm mode 1.
        waitFor(() -> link.logger.alarmMode == 1);

        screen.findViewById(R.id.submit).performClick();
        // Submit sends SVE, and the screen then shows the done toast.
        waitFor(() -> link.logger.received.contains("SVE"));
        waitFor(() -> screen.getString(R.string.channel_change_done).equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Checks MainActivity's scan, connect, frame transport, ID dialog, screen buttons and Back
 * handling under Robolectric. Tests that need a link create a LoggerLink, which grants the
 * Bluetooth permissions, pairs a logger device and wires it to the shadow socket. Its connect()
 * then goes through the real scan dialog. Frames sent through outputSubject reach the logger and
 * its replies come back on packetSubject, so assertions wait with waitFor while the reader and
 * writer threads run. SharedStorage is one instance for all tests, so a test that changes its
 * logger ID puts it back.
 */
package com.ixberel.tapro;

import static com.ixberel.tapro.LoggerLink.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixberel.tapro.model.Packet;
import com.ixberel.tapro.model.Serial;
import com.ixberel.tapro.model.SharedStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same instance MainActivity uses, so tests can push frames and read the channel table
     * directly.
     */
    private final SharedStorage shared = SharedStorage.getInstance();

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void asksForBluetoothPermissionsWhenMissing() {
        // No LoggerLink is made here, so the Bluetooth permissions are not granted.
        MainActivity main = LoggerLink.startApp();
        main.findViewById(R.id.connect_layout).performClick();

        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // No scan dialog is opened while permissions are missing.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void scanListsBondedDevicesAndConnectsThePickedOne() throws IOException {
        LoggerLink link = new LoggerLink();
        Set<BluetoothDevice> bonded = new HashSet<>(link.adapter.getBondedDevices());
        // A bonded device without a name shows as 'N/A'.
        bonded.add(ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF"));
        shadowOf(link.adapter).setBondedDevices(bonded);
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("11:11:11:11:11:11");
        shadowOf(found).setName("Meter");
        // Channel 3 is seeded active with vw set, so the read on connect can be checked below.
        link.logger.channels[2] = "3,1,1,2,20,2";

        MainActivity main = LoggerLink.startApp();
        main.findViewById(R.id.connect_layout).performClick();
        // A discovery result is simulated by broadcasting ACTION_FOUND to the registered receiver;
        // idling lets it add the row.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowAlertDialog.getLatestDialog().findViewById(R.id.list);
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i).findViewById(R.id.name)) + " " + text(list.getChildAt(i).findViewById(R.id.mac)));
        }
        assertEquals(Set.of(LoggerLink.NAME + " " + LoggerLink.ADDRESS, "N/A AA:BB:CC:DD:EE:FF",
                "Meter 11:11:11:11:11:11"), rows);

        LoggerLink.pick(LoggerLink.NAME);
        // Progress shows right after the pick, before the connect thread finishes.
        assertEquals(View.VISIBLE, main.findViewById(R.id.connect_progress).getVisibility());
        waitFor(() -> LoggerLink.ADDRESS.equals(text(main.findViewById(R.id.connect_desc))));
        assertEquals(LoggerLink.NAME, text(main.findViewById(R.id.connect_title)));
        // Waits for the last channel slot to be filled by a GCC reply before checking the table.
        waitFor(() -> shared.channels[15] != null);
        assertEquals(View.GONE, main.findViewById(R.id.connect_progress).getVisibility());

        // the channel options read on connect
        assertEquals(1, shared.channels[2].active);
        assertEquals(1, shared.channels[2].vw);
        // Channel 1 was not seeded, so it reads as inactive.
        assertEquals(0, shared.channels[0].active);
    }

    @Test
    public void carriesFramesBothWaysWhileLinked() throws IOException {
        LoggerLink link = new LoggerLink();
        link.connect();

        // A GAM request goes out on the single write thread, and the logger's reply comes back as
        // a packet with data '1'.
        shared.outputSubject.onNext(Serial.getAlarmMode(shared.controllerId, shared.loggerId));
        waitFor(() -> "GAM".equals(shared.packetSubject.getValue().cmd));
        assertEquals("1", shared.packetSubject.getValue().data);

        // a reply read in two pieces arrives as one packet
        OutputStream feeder = shadowOf(link.socket).getInputStreamFeeder();
        feeder.write("<<!1,1,GM".getBytes());
        feeder.flush();
        // Idling 100 ms with half a frame in the buffer must not publish a new packet, so the
        // latest one is still GAM.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("GAM", shared.packetSubject.getValue().cmd);
        feeder.write("C:42;".getBytes());
        waitFor(() -> "GMC".equals(shared.packetSubject.getValue().cmd));
        Packet packet = shared.packetSubject.getValue();
        // Both pieces join into one GMC packet with data '42' for logger 1.
        assertEquals("42", packet.data);
        assertEquals(1, packet.logger);
    }

    @Test
    public void failedConnectShowsConnectFailed() throws IOException {
        LoggerLink link = new LoggerLink();
        // With a connect exception set, socket.connect() throws, and MainActivity shows the
        // failure toast and the disconnected state.
        link.socket.close();
        shadowOf(link.socket).setConnectException(new IOException("refused"));

        MainActivity main = LoggerLink.startApp();
        main.findViewById(R.id.connect_layout).performClick();
        LoggerLink.pick(LoggerLink.NAME);

        waitFor(() -> main.getString(R.string.connect_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.device_disconnected), text(main.findViewById(R.id.connect_title)));
        assertEquals(View.GONE, main.findViewById(R.id.connect_progress).getVisibility());
    }

    @Test
    public void lostLinkShowsDeviceDisconnected() throws IOException {
        LoggerLink link = new LoggerLink();
        MainActivity main = link.connect();

        // Closing the feeder ends the reader's stream while the socket is still current, so the
        // loss is reported.
        shadowOf(link.socket).getInputStreamFeeder().close();

        waitFor(() -> main.getString(R.string.device_disconnected).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.device_disconnected), text(main.findViewById(R.id.connect_title)));
        assertEquals("", text(main.findViewById(R.id.connect_desc)));
    }

    @Test
    public void loggerIdDialogSetsTheIdThatFramesCarry() throws IOException {
        LoggerLink link = new LoggerLink();
        MainActivity main = link.connect();

        main.findViewById(R.id.set_id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("7");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the dialog's click handling finishes before the ID is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shared.loggerId);

        // an empty field changes nothing
        main.findViewById(R.id.set_id).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shared.loggerId);

        // The logger gets the same ID before the time screen sends its first request, which is
        // then checked to arrive as GTT.
        link.logger.loggerId = 7;
        main.findViewById(R.id.time).performClick();
        LoggerLink.next(main, TimeActivity.class);
        waitFor(() -> link.logger.received.contains("GTT"));
        // Put back because the shared instance outlives this test.
        shared.loggerId = 1;
    }

    @Test
    public void opensTheScreens() {
        MainActivity main = LoggerLink.startApp();
        int[] views = {R.id.time, R.id.channel, R.id.measure, R.id.memory};
        Class<?>[] screens = {TimeActivity.class, ChannelActivity.class, MeasureActivity.class, MemoryActivity.class};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            // getNextStartedActivity returns started intents one by one in order, so each click is
            // matched to its screen.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backTwiceSoonAfterCloses() {
        MainActivity main = LoggerLink.startApp();

        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.back_key_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // too late for a second Back: the hint again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(main.isFinishing());

        // The previous Back armed the flag again, so this one, inside the interval, finishes the
        // activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }
}

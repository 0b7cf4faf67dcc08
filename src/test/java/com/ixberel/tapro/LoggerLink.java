package com.ixberel.tapro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixberel.tapro.model.SharedStorage;
import com.ixberel.tapro.stub.DataLogger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The test host's part: the DataLogger stand-in paired as a bonded Bluetooth device and wired to
 * the shadow socket that the app gets, with the Bluetooth permissions granted.
 */
public class LoggerLink {

    public static final String NAME = "TaPro Logger";
    public static final String ADDRESS = "00:11:22:33:44:55";

    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    public final BluetoothSocket socket;
    public final DataLogger logger;

    public LoggerLink() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = application.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName(NAME);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        socket = device.createRfcommSocketToServiceRecord(MainActivity.SPP_UUID);
        logger = new DataLogger(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        logger.start();
    }

    /**
     * Starts the app at its launcher activity and follows it to the main screen.
     */
    public static MainActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return next(splash, MainActivity.class);
    }

    /**
     * Starts the app, picks the logger in the scan dialog and waits for the link and its channels.
     */
    public MainActivity connect() {
        MainActivity main = startApp();
        main.findViewById(R.id.connect_layout).performClick();
        pick(NAME);
        TextView desc = main.findViewById(R.id.connect_desc);
        waitFor(() -> ADDRESS.contentEquals(desc.getText()));
        waitFor(() -> SharedStorage.getInstance().channels[15] != null);
        return main;
    }

    /**
     * Connects, then opens a screen from its view on the main screen.
     */
    public <T extends Activity> T open(int id, Class<T> type) {
        MainActivity main = connect();
        main.findViewById(id).performClick();
        return next(main, type);
    }

    /**
     * Taps the row of the open scan dialog that shows the name.
     */
    public static void pick(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowAlertDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tvName = list.getChildAt(i).findViewById(R.id.name);
            if (name.contentEquals(tvName.getText()))
                list.getChildAt(i).performClick();
        }
    }

    /**
     * The activity that from started last, created as Android would.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, while the link's threads do their part.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

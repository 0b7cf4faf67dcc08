/*
 * Connects the app to a data logger over a Bluetooth RFCOMM socket and moves frames between that
 * socket and the SharedStorage subjects that the screens use. onCreate builds the subjects and
 * then subscribes to them. Connection changes and packets are handled on the main thread, while
 * outputSubject frames are written to the socket on a single background thread. Picking a device
 * in the scan dialog runs connect(), which opens the socket on a worker thread and starts a reader
 * thread that cuts incoming bytes into Packets. Each new link sends a channel option request, and
 * the GCC replies fill the shared channel table.
 */
package com.ixberel.tapro;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixberel.tapro.adapter.DeviceListAdapter;
import com.ixberel.tapro.common.Utils;
import com.ixberel.tapro.listener.ItemClickListener;
import com.ixberel.tapro.model.ChannelItem;
import com.ixberel.tapro.model.Packet;
import com.ixberel.tapro.model.Serial;
import com.ixberel.tapro.model.SharedStorage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Finds and connects the logger over Bluetooth serial, carries frames between the socket and the
 * shared subjects, and opens the other screens.
 */
public class MainActivity extends AppCompatActivity {

    public static final String TAG = "MainActivity";
    /**
     * UUID for createRfcommSocketToServiceRecord; the test host builds its shadow socket from this
     * same constant, so both sides must use it.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Milliseconds a first Back stays armed; a second Back inside this window finishes the
     * activity.
     */
    private static final int BACK_INTERVAL = 2000;

    private final SharedStorage shared = SharedStorage.getInstance();

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set only while linked; frames pushed while it is null are dropped.
     */
    private volatile BluetoothSocket bluetoothSocket;
    /**
     * Device of the last successful connect; it is written on the connect thread before
     * connectionSubject emits true, and connectionChanged reads its name and address.
     */
    private BluetoothDevice connectedDevice;
    /**
     * Rows of the scan dialog: bonded devices first, then each newly discovered one appended by
     * discoveryReceiver.
     */
    private final List<BluetoothDevice> deviceList = new ArrayList<>();
    private DeviceListAdapter deviceListAdapter;

    private ImageView connectLogo;
    private TextView connectTitle, connectDesc;
    private View connectProgress;
    /**
     * Kept so onDestroy can stop all three subscriptions.
     */
    private Disposable connectionDisposable, packetDisposable, outputDisposable;
    /**
     * Set by the first Back and cleared BACK_INTERVAL ms later by a runnable posted to the main
     * looper.
     */
    private boolean backPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen talks to the link through these streams, so they are made first.
        shared.initSubject();
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        // Pads the root view by the system bar insets, since edge-to-edge drawing would otherwise
        // put content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        initToolbar();
        initView();
        // Runs after initView because connectionChanged and showDisconnected use the views found
        // there.
        initSubject();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A second Back within BACK_INTERVAL closes the app.
                if (backPressedOnce) {
                    finish();
                    return;
                }
                backPressedOnce = true;
                Toast.makeText(MainActivity.this, getString(R.string.back_key_hint), Toast.LENGTH_SHORT).show();
                // The reset runs on the main looper, the same thread as this callback, so the flag
                // needs no locking; e.g. Back at 0 ms arms it, Back at 1500 ms finishes, and Back
                // at 2000 ms or later only shows the hint again.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, BACK_INTERVAL);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposed first so no further frames are handed to write() and no connection change
        // reaches the views of a destroyed activity.
        connectionDisposable.dispose();
        packetDisposable.dispose();
        outputDisposable.dispose();
        // disconnect() clears the field before closing, so the reader thread ends without
        // publishing false.
        disconnect();
        shared.completeSubject();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getTitle());
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
    }

    private void initView() {
        connectLogo = findViewById(R.id.connect_logo);
        connectTitle = findViewById(R.id.connect_title);
        connectDesc = findViewById(R.id.connect_desc);
        connectProgress = findViewById(R.id.connect_progress);
        // The screen starts in the disconnected state; connectionChanged switches it once a link
        // exists.
        showDisconnected();

        findViewById(R.id.connect_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScanDialog();
            }
        });
        findViewById(R.id.set_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIdDialog();
            }
        });
        // No extras are passed; the screens use the link through SharedStorage.
        initScreenButton(R.id.time, TimeActivity.class);
        initScreenButton(R.id.channel, ChannelActivity.class);
        initScreenButton(R.id.measure, MeasureActivity.class);
        initScreenButton(R.id.memory, MemoryActivity.class);
    }

    private void initScreenButton(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    private void initSubject() {
        // Connection changes and packets touch views and the channel table, so they are observed
        // on the main thread.
        connectionDisposable = shared.connectionSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::connectionChanged);
        packetDisposable = shared.packetSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::packetReceived);
        // Subscribed while the stream is still empty, so no frame from before a link is replayed.
        outputDisposable = shared.outputSubject
                .observeOn(Schedulers.single())
                .subscribe(this::write);
    }

    private void showDisconnected() {
        connectProgress.setVisibility(View.GONE);
        connectLogo.setImageResource(R.drawable.ic_disconnected);
        connectTitle.setText(getString(R.string.device_disconnected));
        connectDesc.setText("");
    }

    private void showScanDialog() {
        // Without both permissions the request is made and the method returns without opening a
        // dialog, so scanning needs another tap after the user grants them.
        if (!Utils.checkBlePermission(this)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 1);
            return;
        }

        // The list is rebuilt on every open, so devices from an earlier scan do not linger.
        deviceList.clear();
        deviceList.addAll(bluetoothAdapter.getBondedDevices());
        View view = getLayoutInflater().inflate(R.layout.dialog_scan, null);
        RecyclerView rvList = view.findViewById(R.id.list);
        deviceListAdapter = new DeviceListAdapter(this, deviceList);
        rvList.setAdapter(deviceListAdapter);

        // Created before the click listener so the listener can dismiss this exact dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        deviceListAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, int id) {
                // NO_POSITION means the row is no longer bound to an item, so there is no device
                // to index.
                if (position == RecyclerView.NO_POSITION) return;
                dialog.dismiss();
                connect(deviceList.get(position));
            }
        });
        // Every dismissal, whether by a pick or a cancel, stops discovery and unregisters the
        // receiver registered below.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                bluetoothAdapter.cancelDiscovery();
                unregisterReceiver(discoveryReceiver);
            }
        });
        // Registered right before discovery starts so no ACTION_FOUND broadcast for this scan is
        // missed.
        registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter.startDiscovery();
        dialog.show();
    }

    /**
     * Adds each device that discovery finds to the open scan dialog.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Discovery can report a device more than once, and a bonded device can also be found,
            // so contains() keeps one row per device; BluetoothDevice equality is by address.
            if (device != null && !deviceList.contains(device)) {
                deviceList.add(device);
                // Only the new last row is announced, so existing rows are not rebound.
                deviceListAdapter.notifyItemInserted(deviceList.size() - 1);
            }
        }
    };

    private void showIdDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_id_set, null);
        final EditText etId = view.findViewById(R.id.name);
        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field keeps the current ID.
                        String text = etId.getText().toString();
                        if (!text.isEmpty())
                            shared.loggerId = Integer.parseInt(text);
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), null)
                .show();
    }

    /**
     * Connects off the main thread. A new connect first closes the current link.
     */
    private void connect(final BluetoothDevice device) {
        // Closing the old socket first means its reader sees a changed field and stays silent
        // about its own end.
        disconnect();
        connectProgress.setVisibility(View.VISIBLE);
        // socket.connect() blocks, so it runs on a new thread while the main thread only shows the
        // progress view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // An ongoing discovery slows down connecting on Android, so the scan is
                    // stopped first.
                    bluetoothAdapter.cancelDiscovery();
                    socket.connect();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to connect", e);
                    // close() ignores null, so this also covers a failure in
                    // createRfcommSocketToServiceRecord before any socket exists.
                    close(socket);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDisconnected();
                            Toast.makeText(MainActivity.this, getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Stored before true is emitted, since connectionChanged reads the device's name
                // and address on the main thread.
                connectedDevice = device;
                bluetoothSocket = socket;
                // Final copy for the reader thread; read() compares it with the field to tell its
                // own socket from a newer one.
                final BluetoothSocket linked = socket;
                // The reader gets its own thread because read() blocks until the link ends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        read(linked);
                    }
                }).start();
                shared.connectionSubject.onNext(true);
            }
        }).start();
    }

    private void disconnect() {
        // Read once into a local so the close acts on the socket that was current, even if another
        // thread changes the field.
        BluetoothSocket socket = bluetoothSocket;
        // Cleared first, so the reader does not report this close as a lost link.
        bluetoothSocket = null;
        close(socket);
    }

    /**
     * Null is ignored and close errors are only logged, so callers can pass a socket that never
     * connected.
     */
    private void close(BluetoothSocket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to close the socket", e);
        }
    }

    /**
     * Runs on its own thread while linked: cuts the bytes read into frames and publishes each.
     */
    private void read(BluetoothSocket socket) {
        // Holds text left over from earlier reads until it makes a full frame.
        StringBuilder sb = new StringBuilder();
        byte[] buffer = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            int n;
            // The loop ends when read returns -1 at end of stream (or 0), and an IOException from
            // a closed socket also ends it; both paths lead to the check below.
            while ((n = in.read(buffer)) > 0) {
                // Each chunk is decoded with the platform default charset and appended to the
                // pending text.
                sb.append(new String(buffer, 0, n));
                Packet packet;
                // All complete frames in the buffer are published before the next read; e.g.
                // '<<!1,1,GM' then 'C:42;' yields no packet after the first read and one GMC
                // packet after the second.
                while ((packet = Packet.unpack(sb)) != null) {
                    // Published from this reader thread; this activity's own packet handling
                    // switches to the main thread through observeOn.
                    shared.packetSubject.onNext(packet);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Link lost", e);
        }

        // Only the socket that is still current reports a lost link; a socket closed by
        // disconnect() or replaced by a newer connect no longer matches and stays silent.
        if (socket == bluetoothSocket) {
            bluetoothSocket = null;
            shared.connectionSubject.onNext(false);
        }
    }

    private void write(String frame) {
        // Called on the single Rx thread, so frames are written one at a time in the order they
        // were emitted.
        BluetoothSocket socket = bluetoothSocket;
        // With no link the frame is dropped, not queued.
        if (socket == null) return;
        try {
            socket.getOutputStream().write(frame.getBytes());
        } catch (IOException e) {
            Log.e(TAG, "Failed to write " + frame, e);
        }
    }

    private void connectionChanged(boolean connected) {
        if (connected) {
            connectProgress.setVisibility(View.GONE);
            connectLogo.setImageResource(R.drawable.ic_connected);
            // connectedDevice was set on the connect thread before true was emitted, so it names
            // the new link here.
            connectTitle.setText(connectedDevice.getName());
            connectDesc.setText(connectedDevice.getAddress());
            // Each new link reads the channel options again.
            shared.resetChannels();
            // The request goes out through outputSubject like any other frame, and each GCC reply
            // is stored by packetReceived.
            shared.outputSubject.onNext(Serial.getChannelOption(shared.controllerId, shared.loggerId));
        } else {
            showDisconnected();
            Toast.makeText(this, getString(R.string.device_disconnected), Toast.LENGTH_SHORT).show();
        }
    }

    private void packetReceived(Packet packet) {
        // Only GCC replies are handled here; this method ignores any other command.
        if ("GCC".equals(packet.cmd)) {
            ChannelItem channel = packet.getChannel();
            // Channel numbers start at 1, so channel 3 is stored in channels[2]; a null result
            // leaves the table unchanged.
            if (channel != null)
                shared.channels[channel.no - 1] = channel;
        }
    }
}

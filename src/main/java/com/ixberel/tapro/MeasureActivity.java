/*
 * Shows a table of logger readings, one row per press of the read button. Each press appends an
 * empty row and sends a measure-all request through the shared output subject. "MES" replies
 * arrive on the main thread, are filtered by the stored channel settings, and are appended to the
 * current row; the first row also builds the header cells. A row after the first is done when it
 * is as long as the first row. The first row is done when a timer, restarted on every packet,
 * fires after the longest gap seen plus 2000 ms.
 */
package com.ixberel.tapro;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.ixberel.tapro.adapter.MeasureListAdapter;
import com.ixberel.tapro.common.Utils;
import com.ixberel.tapro.model.ChannelItem;
import com.ixberel.tapro.model.MeasureItem;
import com.ixberel.tapro.model.Packet;
import com.ixberel.tapro.model.Serial;
import com.ixberel.tapro.model.SharedStorage;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.github.leandroborgesferreira.loadingbutton.presentation.State;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeasureActivity extends AppCompatActivity {
    public static final String TAG = MeasureActivity.class.getSimpleName();

    /**
     * Process-wide holder of the packet and output subjects, the controller and logger ids, and
     * the channel settings that decide which items are shown.
     */
    private final SharedStorage shared = SharedStorage.getInstance();
    private CircularProgressButton cpbRead;
    private ProgressBar loadingBar;
    private RecyclerView rvList;
    private MeasureListAdapter measureListAdapter;
    /**
     * One inner list per read, holding that read's shown items in arrival order. The adapter gets
     * this same list, so adding rows here and then notifying the adapter is how the table updates.
     */
    private List<List<MeasureItem>> measureList = new ArrayList<>();
    /**
     * Number of header cells built so far. A cell is added only while the current row is longer
     * than this, so later rows of equal length add no cells.
     */
    private int headerCellCount = 0;
    private Disposable packetDisposable;
    /**
     * Position of the next packet within its channel's run of packets in this row. It counts
     * hidden items too, so it keeps in step with the device's order.
     */
    private int indexInChannel = 0;
    /**
     * Elapsed-realtime stamp of the last packet, or of the request before any packet has arrived.
     */
    private long lastReceivedTime;
    /**
     * Longest gap seen between packets during the first read; it sets the quiet period before that
     * read counts as finished.
     */
    private long checkInterval;
    private Timer checkDoneTimer;

    /**
     * Row being filled. It stays null until the first press, so packets that arrive earlier are
     * not put in the table.
     */
    List<MeasureItem> currentRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_measure);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initToolbar();
        initView();
        initSubject();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops packet delivery and the done check once it is destroyed.
        packetDisposable.dispose();
        if (checkDoneTimer != null)
            checkDoneTimer.cancel();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getTitle());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(false);
    }

    private void initView() {
        TextView tvDate = findViewById(R.id.date);
        tvDate.setText(Utils.formatDate(new Date(), "yyyy.MM.dd"));

        cpbRead = findViewById(R.id.read);
        cpbRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An IDLE button starts a read. In any other state the button and bar are only
                // reset: packets from the request already sent still arrive and are still added to
                // currentRow.
                if (cpbRead.getState() == State.IDLE) {
                    cpbRead.startAnimation();
                    cpbRead.setClickable(true);
                    loadingBar.setVisibility(View.VISIBLE);

                    measure();
                } else {
                    cpbRead.revertAnimation();
                    loadingBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        loadingBar = findViewById(R.id.loading);
        rvList = findViewById(R.id.list);
        measureListAdapter = new MeasureListAdapter(this, this.measureList);
        rvList.setAdapter(measureListAdapter);
        // With no item animator, the repeated notifyItemChanged calls while a row fills redraw it
        // without a change animation.
        rvList.setItemAnimator(null);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.item_divider));
        rvList.addItemDecoration(divider);
    }

    private void initSubject() {
        // Packets are handled on the main thread, so packetReceived can update views and the lists
        // without locking.
        packetDisposable = shared.packetSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::packetReceived);
    }

    private void addListHeader(MeasureItem item, int i) {
        // A row no longer than the header adds nothing. Only items that make the row longer get a
        // header cell.
        if (headerCellCount >= currentRow.size()) return;

        headerCellCount = currentRow.size();

        // Each new cell is followed by a divider view inflated straight into the header.
        ViewGroup header = findViewById(R.id.header);
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView cell = (TextView) inflater.inflate(R.layout.cell_measure, header, false);
        header.addView(cell);
        String title = getHeaderTitleOf(item, i);
        cell.setText(title);
        inflater.inflate(R.layout.item_divider, header, true);
    }

    /**
     * Channel numbers start at 1, because channels is indexed by channel - 1. An item is hidden
     * when its channel has no settings, when its sensor is above 1 on a channel with analog 0, or
     * when it is an MPI temperature slot on a channel with temperature 0. For example, with three
     * axes the slot i = 2 gives (2 + 1) % 3 = 0, so it is hidden.
     */
    private boolean isMeasureVisible(MeasureItem item, int i) {
        ChannelItem channel = shared.channels[item.channel - 1];
        if (channel == null) return false;
        if (item.sensor > 1 && channel.analog == 0) {
            return false;
        }

        // the last value of each axis set is the temperature; hide it when disabled
        if (item.sensor == ChannelItem.SENSOR_MPI) {
            int axisCount = channel.ab_axis == ChannelItem.AB_AXIS ? 3 : 2;
            return channel.temperature != 0 || (i + 1) % axisCount != 0;
        }

        return true;
    }

    private String getHeaderTitleOf(MeasureItem item, int i) {
        String title;
        if (item.sensor == 1) {
            title = item.channel + "A";
        } else if (item.sensor == ChannelItem.SENSOR_MPI) {
            int axisCount = shared.channels[item.channel - 1].ab_axis == ChannelItem.AB_AXIS ? 3 : 2;
            String[] axes = new String[]{"T", "A", "B"};
            // Example: ab_axis 0, channel 2, i = 4 gives axisIndex 5 % 3 = 2 ("B") and set_id 4 /
            // 3 + 1 = 2, so the title is "2_2B".
            int axisIndex = (i + 1) % axisCount;
            int set_id = i / axisCount + 1;
            title = String.format("%d_%d%s", item.channel, set_id, axes[axisIndex]);
        } else {
            title = item.channel + "B";
        }
        return title;
    }

    /**
     * Uses the same slot rule as isMeasureVisible, so the flag marks exactly the slots that are
     * hidden when temperature is off.
     */
    private boolean isTemperature(int channelNo, int i) {
        ChannelItem channel = shared.channels[channelNo - 1];
        int axisCount = channel.ab_axis == ChannelItem.AB_AXIS ? 3 : 2;
        return (i + 1) % axisCount == 0;
    }

    /**
     * Called after every MES packet. A pending timer is cancelled first, so at most one timer runs
     * and each packet restarts the countdown.
     */
    private void checkMeasureDone() {
        if (checkDoneTimer != null) {
            checkDoneTimer.cancel();
            checkDoneTimer = null;
        }
        // More than one row means an earlier row exists, and its length gives the target for this
        // one.
        if (measureList.size() > 1) {
            measureListAdapter.notifyItemChanged(measureList.size() - 1);
            // A row of one item has just started, so the list scrolls to show it.
            if (measureList.get(measureList.size() - 1).size() == 1) {
                rvList.scrollToPosition(measureList.size() - 1);
            }
            if (measureList.get(measureList.size() - 1).size() == measureList.get(0).size()) {
                cpbRead.revertAnimation();
                loadingBar.setVisibility(View.INVISIBLE);
            }
        } else {
            // first measurement: the item count is unknown, so finish after a quiet period
            long currentInterval = SystemClock.elapsedRealtime() - lastReceivedTime;
            lastReceivedTime = SystemClock.elapsedRealtime();
            if (currentInterval > checkInterval) {
                checkInterval = currentInterval;
            }
            Log.d(TAG, String.format("measure done check interval: %d ms", checkInterval));
            checkDoneTimer = new Timer();
            checkDoneTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the view updates are posted to the
                    // UI thread.
                    runOnUiThread(() -> {
                        cpbRead.revertAnimation();
                        loadingBar.setVisibility(View.INVISIBLE);

                        measureListAdapter.notifyItemChanged(measureList.size() - 1);
                        rvList.scrollToPosition(measureList.size() - 1);
                    });
                }
            }, checkInterval + 2000);
        }
    }

    /**
     * Appends the new row before sending the request, so every reply lands in it. It also resets
     * the timing used by the first-read check.
     */
    private void measure() {
        currentRow = new ArrayList<>();
        measureList.add(currentRow);
        shared.outputSubject.onNext(Serial.measureAll(shared.controllerId, shared.loggerId));

        lastReceivedTime = SystemClock.elapsedRealtime();
        checkInterval = 0;
    }

    /**
     * Only "MES" packets are handled; the other commands are ignored here.
     */
    private void packetReceived(Packet packet) {
        switch (packet.cmd) {
            case "MES":
                MeasureItem measure = packet.getMeasure();
                if (currentRow != null) {
                    // An empty row or a change of channel restarts the index. For example, packets
                    // from channels 1, 1 and 2 get indices 0, 1 and 0.
                    if (currentRow.isEmpty() || currentRow.get(currentRow.size() - 1).channel != measure.channel) {
                        indexInChannel = 0;
                    }
                    if (isMeasureVisible(measure, indexInChannel)) {
                        currentRow.add(measure);
                        addListHeader(measure, indexInChannel);
                        if (measure.sensor == ChannelItem.SENSOR_MPI) {
                            // The temperature flag is set only for MPI items, so other sensors
                            // keep whatever their packet gave.
                            measure.temperature = isTemperature(measure.channel, indexInChannel);
                        }
                    }
                }
                // Incremented even when the item is hidden or no row exists, so later slot indices
                // still match their positions.
                indexInChannel++;
                checkMeasureDone();
                break;
            default: break;
        }
    }
}

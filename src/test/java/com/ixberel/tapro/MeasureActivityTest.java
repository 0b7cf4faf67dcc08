/*
 * Robolectric tests of the measure screen. The test sets channel strings and readings on the
 * logger behind LoggerLink, opens the screen, and presses Read with read(). It then checks the
 * header titles and the cell texts of each new list row. The last test binds MeasureListAdapter
 * directly to check how a reused row is cleared.
 */
package com.ixberel.tapro;

import static com.ixberel.tapro.LoggerLink.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.github.leandroborgesferreira.loadingbutton.presentation.State;
import com.ixberel.tapro.adapter.MeasureListAdapter;
import com.ixberel.tapro.holder.MeasureHolder;
import com.ixberel.tapro.model.ChannelItem;
import com.ixberel.tapro.model.MeasureItem;
import com.ixberel.tapro.model.SharedStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {

    /**
     * Each test sets both fields before calling read(), which finds the button through screen.
     */
    private LoggerLink link;
    private MeasureActivity screen;

    /**
     * Presses Read and waits until the button stops spinning.
     */
    private void read() {
        CircularProgressButton button = screen.findViewById(R.id.read);
        button.performClick();
        // The button stays in PROGRESS while a read is under way, so until this wait passes the
        // list may still lack the new row.
        waitFor(() -> button.getState() == State.IDLE);
    }

    /**
     * Returns only the direct TextView children of a row, in order, skipping any other views. The
     * row must be a ViewGroup or the cast throws. Index 0 is the Time cell, so value cells start
     * at 1.
     */
    private static List<String> texts(View row) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            if (((ViewGroup) row).getChildAt(i) instanceof TextView)
                texts.add(((TextView) ((ViewGroup) row).getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void readFillsOneRowAPress() throws IOException {
        link = new LoggerLink();
        // Fields run no,active,vw,sweepMode,sweepDelay,sensor, the order PacketTest shows
        // getChannel reading. So channel 1 is active with vw on and sensor 0, and channel 2 is
        // active with vw off and sensor 2.
        link.logger.channels[0] = "1,1,1,1,20,0";
        link.logger.channels[1] = "2,1,0,0,0,2";
        // readings is indexed by channel minus one, then by value. 1234 shows as 12.34 and 55 as
        // 5.50, the sensor 1 and sensor 2 scalings that MeasureItemTest checks.
        link.logger.readings[0][0] = 1234;
        link.logger.readings[1][0] = 55;
        screen = link.open(R.id.measure, MeasureActivity.class);

        read();
        RecyclerView list = screen.findViewById(R.id.list);
        // Each press appends exactly one row, so the first press gives a count of 1.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(List.of("Time", "1A", "2B"), texts(screen.findViewById(R.id.header)));
        assertEquals(List.of("12.34", "5.50"), texts(list.getChildAt(0)).subList(1, 3));
        assertEquals("Read", ((TextView) screen.findViewById(R.id.read)).getText().toString());

        // Only channel 2 changes. The second press must add row 1 showing 12.34 and 7.00 while row
        // 0 keeps its values.
        link.logger.readings[1][0] = 70;
        read();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("12.34", "7.00"), texts(list.getChildAt(1)).subList(1, 3));
    }

    @Test
    public void titlesAndHidesValuesByChannelOptions() throws IOException {
        link = new LoggerLink();
        link.logger.channels[0] = "1,1,1,1,20,0";
        // analog on the logger, off in the app
        link.logger.channels[1] = "2,1,0,0,0,2";
        // MPI: two sets of A, B, T without temperature, then two of A, T with it
        link.logger.channels[2] = "3,1,0,0,6,4";
        link.logger.channels[3] = "4,1,0,0,4,4";
        // Channel 4 sends A, T, A, T. So 100 becomes 10.00, 200 becomes 20.00, and each 10000
        // becomes 24.93, the sensor 4 temperature value in MeasureItemTest.
        link.logger.readings[3] = new int[]{100, 10000, 200, 10000};
        screen = link.open(R.id.measure, MeasureActivity.class);
        // These are the app's own channel settings, changed after the screen opens but before the
        // read. The indexes are zero-based, so [1] is channel 2 and [3] is channel 4.
        ChannelItem[] channels = SharedStorage.getInstance().channels;
        channels[1].analog = 0;
        channels[3].temperature = 1;

        read();
        // Channel 2 gets no column at all. Channel 3 keeps A and B, and channel 4 gains T columns
        // because its temperature is now on.
        assertEquals(List.of("Time", "1A", "3_1A", "3_1B", "3_2A", "3_2B", "4_1A", "4_1T", "4_2A", "4_2T"),
                texts(screen.findViewById(R.id.header)));
        RecyclerView list = screen.findViewById(R.id.list);
        // The header has 10 cells: Time, 1A, then four for channel 3. So cells 6 to 9 in the row
        // below belong to channel 4.
        waitFor(() -> list.getChildCount() == 1);
        // A is divided by 10, T goes through the temperature curve
        assertEquals(List.of("10.00", "24.93", "20.00", "24.93"), texts(list.getChildAt(0)).subList(6, 10));
    }

    @Test
    public void reboundRowClearsCellsItHasNoValueFor() {
        // Builds two rows. The outer loop runs size 2 then 1, so row 0 holds channels 1 and 2 with
        // values 1 and 2, and row 1 holds only channel 1.
        List<List<MeasureItem>> rows = new ArrayList<>();
        for (int size = 2; size > 0; size--) {
            List<MeasureItem> row = new ArrayList<>();
            for (int no = 1; no <= size; no++) {
                MeasureItem item = new MeasureItem();
                item.timestamp = new Date();
                item.channel = no;
                item.value = no;
                row.add(item);
            }
            rows.add(row);
        }
        MeasureListAdapter adapter = new MeasureListAdapter(RuntimeEnvironment.getApplication(), rows);
        MeasureHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Binding one holder to the two-value row and then to the one-value row mimics recycling.
        // The second cell must come back empty instead of keeping the value from the first bind.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(List.of("1.00", ""), texts(holder.itemView).subList(1, 3));
    }
}

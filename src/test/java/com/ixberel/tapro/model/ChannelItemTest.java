/*
 * Unit tests of ChannelItem. copy takes the MPI axis, sensor count and temperature only when its
 * second argument is true. getSweepDelay derives the delay from sensor type, MPI axis and count,
 * or from vw. setSweepDelay turns a delay back into an axis and count.
 */
package com.ixberel.tapro.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChannelItemTest {

    /**
     * Builds channel number 2 as an MPI sensor with the given axis and count and temperature on.
     */
    private static ChannelItem mpi(int axis, int count) {
        ChannelItem channel = new ChannelItem(2);
        channel.sensor = ChannelItem.SENSOR_MPI;
        channel.ab_axis = axis;
        channel.sensor_count = count;
        channel.temperature = 1;
        return channel;
    }

    @Test
    public void copyTakesTheMpiSettingsOnlyWithAll() {
        ChannelItem other = mpi(ChannelItem.A_AXIS, 4);
        other.active = 1;
        ChannelItem some = new ChannelItem(5);
        // With false, active and sensor are copied, but the axis falls back to AB_AXIS and both
        // count and temperature stay 0.
        some.copy(other, false);
        assertEquals(1, some.active);
        assertEquals(ChannelItem.SENSOR_MPI, some.sensor);
        assertEquals(ChannelItem.AB_AXIS, some.ab_axis);
        assertEquals(0, some.sensor_count);
        assertEquals(0, some.temperature);

        ChannelItem all = new ChannelItem(5);
        all.copy(other, true);
        assertEquals(ChannelItem.A_AXIS, all.ab_axis);
        assertEquals(4, all.sensor_count);
        assertEquals(1, all.temperature);
        // The channel number stays 5 rather than taking the other's 2.
        assertEquals(5, all.no);
    }

    @Test
    public void getSweepDelayDependsOnSensorAndVw() {
        // Four MPI sets give 12 on the AB axis and 8 on the A axis, three and two values per set.
        // This matches delays 6 and 4 giving two sets each in MeasureActivityTest.
        assertEquals(12, mpi(ChannelItem.AB_AXIS, 4).getSweepDelay());
        assertEquals(8, mpi(ChannelItem.A_AXIS, 4).getSweepDelay());
        ChannelItem channel = new ChannelItem(1);
        channel.vw = 1;
        assertEquals(20, channel.getSweepDelay());
        channel.sensor = ChannelItem.SENSOR_BRIDGE;
        // A non-MPI channel gives 20 with vw on, but a bridge sensor gives 0 even with vw on.
        assertEquals(0, channel.getSweepDelay());
    }

    @Test
    public void setSweepDelayReadsTheMpiAxisAndCount() {
        ChannelItem ab = mpi(ChannelItem.A_AXIS, 1);
        // A delay of 6 sets the AB axis with a count of 2, whatever the axis and count were
        // before.
        ab.setSweepDelay(6);
        assertEquals(ChannelItem.AB_AXIS, ab.ab_axis);
        assertEquals(2, ab.sensor_count);

        ChannelItem a = mpi(ChannelItem.AB_AXIS, 1);
        // A delay of 8 is stored as is and sets the A axis with a count of 4.
        a.setSweepDelay(8);
        assertEquals(8, a.sweepDelay);
        assertEquals(ChannelItem.A_AXIS, a.ab_axis);
        assertEquals(4, a.sensor_count);
    }
}

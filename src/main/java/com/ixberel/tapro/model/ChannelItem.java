/*
 * Holds one channel's settings; Packet.getChannel fills one from a channel reply.
 */
package com.ixberel.tapro.model;

public class ChannelItem {
    public static final int AB_AXIS = 0;
    public static final int A_AXIS = 1;
    public static final int SENSOR_BRIDGE = 3;
    public static final int SENSOR_MPI = 4;

    public int no;
    public int active;
    public int vw;
    public int sweepMode = 1;
    public int sweepDelay;
    public int sensor = 2;

    public int analog = 0;
    public int ab_axis = AB_AXIS;
    public int sensor_count = 0;
    public int temperature = 0;

    public ChannelItem() {
    }

    public ChannelItem(int n) {
        no = n;
    }

    /**
     * The channel number is never copied; the axis, sensor count and temperature fields are copied
     * only when all is true.
     */
    public void copy(ChannelItem other, boolean all) {
        active = other.active;
        vw = other.vw;
        sweepMode = other.sweepMode;
        sweepDelay = other.sweepDelay;
        sensor = other.sensor;
        analog = other.analog;

        if (all) {
            ab_axis = other.ab_axis;
            sensor_count = other.sensor_count;
            temperature = other.temperature;
        }
    }

    /**
     * Derived from the other fields, not from sweepDelay: an MPI channel with 4 sensors gives
     * 4*3=12 on AB_AXIS or 4*2=8 on A_AXIS; any other channel gives 20 when vw is 1 and the sensor
     * is not a bridge, else 0.
     */
    public int getSweepDelay() {
        if (sensor == SENSOR_MPI) {
            int n = ab_axis == AB_AXIS ? 3 : 2;
            return sensor_count * n;
        } else {
            if (vw == 1 && sensor != SENSOR_BRIDGE)
                return 20;
            else
                return 0;
        }
    }

    /**
     * sensor must be set first, since only an MPI channel decodes the delay into axis and count.
     */
    public void setSweepDelay(int delay) {
        sweepDelay = delay;

        // On an MPI channel a multiple of 3 gives AB_AXIS, e.g. 9 is 3 sensors; any other delay
        // gives A_AXIS, e.g. 8 is 4 sensors.
        if (sensor == SENSOR_MPI) {
            ab_axis = delay % 3 == 0 ? AB_AXIS : A_AXIS;
            sensor_count = delay / (ab_axis == AB_AXIS ? 3 : 2);
        }
    }

}

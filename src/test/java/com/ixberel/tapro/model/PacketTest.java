/*
 * Tests Packet framing and reply parsing. unpack takes one whole "<<!" frame per call from a
 * shared buffer. pack writes ">>?" frames. The get methods turn a reply's data into a measure,
 * channel, date or time, or null when a field is missing or unparsable.
 */
package com.ixberel.tapro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixberel.tapro.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    private static Packet reply(String data) {
        Packet packet = new Packet("X");
        packet.data = data;
        return packet;
    }

    @Test
    public void unpackTakesOneWholeFrameAtATime() {
        // Text before the first frame is skipped, and the frame after the second is left
        // incomplete.
        StringBuilder sb = new StringBuilder("noise<<!1,2,MES:3,4:5;<<!1,2,ACK;<<!1,2,G");
        Packet first = Packet.unpack(sb);
        assertEquals(1, first.controller);
        assertEquals(2, first.logger);
        assertEquals("MES", first.cmd);
        assertEquals("3,4:5", first.data);
        Packet second = Packet.unpack(sb);
        assertEquals("ACK", second.cmd);
        // A frame with no colon has null data.
        assertNull(second.data);

        // an unfinished frame stays for the next read
        assertNull(Packet.unpack(sb));
        assertEquals("<<!1,2,G", sb.toString());
    }

    @Test
    public void unpackDropsAFrameThatFailsToParse() {
        StringBuilder sb = new StringBuilder("<<!x,2,GMC:1;<<!1,2,GMC:5;");
        // The frame with "x" as controller yields null but is still removed, so the valid frame
        // after it waits for the next call.
        assertNull(Packet.unpack(sb));
        assertEquals("<<!1,2,GMC:5;", sb.toString());
    }

    @Test
    public void packLeavesOutMissingData() {
        Packet packet = new Packet("GDD", 1, 3);
        // Frames are addressed as controller, logger, command, and the colon appears only when
        // data is set.
        assertEquals(">>?1,3,GDD;", packet.pack());
        packet.data = "5";
        assertEquals(">>?1,3,GDD:5;", packet.pack());
    }

    @Test
    public void getMeasureNeedsFiveParsableFields() {
        // The two-digit year 24 is read as 2024, and the field after the value is ignored.
        MeasureItem item = reply("2,4,24/03/05,10:20:30,1234,9").getMeasure();
        assertEquals(2, item.channel);
        assertEquals(4, item.sensor);
        assertEquals(1234, item.value);
        assertEquals("2024.03.05 10:20:30", Utils.formatDate(item.timestamp, "yyyy.MM.dd HH:mm:ss"));

        // Four fields or a non-numeric value both give null.
        assertNull(reply("2,4,24/03/05,10:20:30").getMeasure());
        assertNull(reply("2,4,24/03/05,10:20:30,x").getMeasure());
    }

    @Test
    public void getChannelReadsTheOptionsInSccOrder() {
        // The analog setting is not among the six fields yet comes back as 1.
        ChannelItem channel = reply("3,1,1,2,20,2").getChannel();
        assertEquals(3, channel.no);
        assertEquals(1, channel.active);
        assertEquals(1, channel.vw);
        assertEquals(2, channel.sweepMode);
        assertEquals(20, channel.sweepDelay);
        assertEquals(2, channel.sensor);
        assertEquals(1, channel.analog);

        // an odd delay on MPI gives the AB axis and its sensor count
        ChannelItem mpi = reply("4,1,0,0,9,4").getChannel();
        assertEquals(ChannelItem.AB_AXIS, mpi.ab_axis);
        assertEquals(3, mpi.sensor_count);

        // Five fields, or any non-numeric field, give null.
        assertNull(reply("3,1,1,2,20").getChannel());
        assertNull(reply("3,1,x,2,20,2").getChannel());
    }

    @Test
    public void getDateAndGetTimeReadTheClockForms() {
        assertEquals("2024.03.05", Utils.formatDate(reply("24/03/05").getDate(), "yyyy.MM.dd"));
        assertEquals("10:20:30", Utils.formatDate(reply("10:20:30").getTime(), "HH:mm:ss"));
        // A date with two parts or a time with commas gives null.
        assertNull(reply("24/03").getDate());
        assertNull(reply("10,20,30").getTime());
    }
}

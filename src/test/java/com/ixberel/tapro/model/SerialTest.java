/*
 * Checks the command frames Serial builds, in the form ">>?controller,logger,CMD:data;".
 */
package com.ixberel.tapro.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class SerialTest {

    @Test
    public void buildsTheFramesTheScreensSend() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 10, 20, 30);
        // The year becomes two digits and month, day, hour, minute and second are zero-padded, so
        // 2024-03-05 10:20:30 gives "24,03,05" and "10,20,30".
        assertEquals(">>?1,2,SDD:24,03,05;", Serial.setDate(1, 2, calendar.getTime()));
        assertEquals(">>?1,2,STT:10,20,30;", Serial.setTime(1, 2, calendar.getTime()));
        assertEquals(">>?1,2,SAT:30,5;", Serial.setInterval(1, 2, 30, 5));
        // The SCC fields follow the same order getChannel reads back: no, active, vw, sweepMode,
        // sweepDelay, sensor.
        assertEquals(">>?1,2,SCC:3,1,1,2,20,4;", Serial.setChannelOption(1, 2, 3, 1, 1, 2, 20, 4));
        assertEquals(">>?1,2,MEA;", Serial.measureAll(1, 2));
    }
}

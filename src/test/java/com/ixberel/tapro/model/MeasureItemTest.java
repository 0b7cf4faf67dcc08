/*
 * Checks that getRealValue converts a raw value by sensor type, with the temperature flag changing
 * the result for sensor 4.
 */
package com.ixberel.tapro.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MeasureItemTest {

    private static float real(int sensor, int value, boolean temperature) {
        MeasureItem item = new MeasureItem();
        item.sensor = sensor;
        item.value = value;
        item.temperature = temperature;
        return item.getRealValue();
    }

    @Test
    public void scalesEachSensorType() {
        // Worked cases: sensor 1 gives 1234 as 12.34, sensor 2 gives 55 as 5.5, and sensor 3 gives
        // 10 as 8.0. Sensor 4 gives 55 as 5.5, or 24.93 for 10000 with temperature on. Sensor 9
        // passes 42 through unchanged. Tolerances widen where the results carry rounding.
        assertEquals(12.34f, real(1, 1234, false), 1e-4);
        assertEquals(5.5f, real(2, 55, false), 1e-4);
        assertEquals(8.0f, real(3, 10, false), 1e-4);
        assertEquals(5.5f, real(4, 55, false), 1e-4);
        assertEquals(24.9269f, real(4, 10000, true), 1e-3);
        assertEquals(-0.4712f, real(6, 10000, false), 1e-3);
        assertEquals(-148.2152f, real(7, 1000, false), 1e-2);
        assertEquals(42f, real(9, 42, false), 0);
    }
}

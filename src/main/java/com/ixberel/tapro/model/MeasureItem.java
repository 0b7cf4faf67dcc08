/*
 * Holds one reading and converts its raw integer into a real value according to its sensor code.
 */
package com.ixberel.tapro.model;

import java.util.Date;

public class MeasureItem {

    public Date timestamp;
    public int channel;
    public int value;
    public int sensor;
    public boolean temperature = false;

    /**
     * Codes 1 and 2, and MPI readings that are not temperature, are scaled down, e.g. 1234 gives
     * 12.34 for code 1 and 123.4 for code 2; a bridge multiplies by 0.8; MPI temperature and codes
     * 6 and 7 use fixed formulas; any other code returns the raw value.
     */
    public float getRealValue() {
        switch (sensor) {
            case 1:
                return value / 100.0f;
            case 2:
                return value / 10.0f;
            case ChannelItem.SENSOR_BRIDGE:
                return value * 0.8f;
            case ChannelItem.SENSOR_MPI:
                if (temperature) {
                    float n = value / 10000.0f;
                    return (float)(9.3219 * Math.pow(n, 5) - 54.3038 * Math.pow(n, 4) +
                            131.165 * Math.pow(n, 3) - 161.2568 * Math.pow(n, 2) + 137.7711 * n - 37.7705);
                } else {
                    return value / 10.0f;
                }
            case 6:
                return (float)(1 / (1.4051 * 0.001 + 2.369 * 0.0001 * Math.log(value) +
                        1.019 * 0.0000001 * Math.pow(Math.log(value), 3)) - 273.2);
            case 7:
                return (float)((-(3.84 * 0.001 * 1854) + Math.sqrt(14.7456 * 0.000001 * Math.pow(1854, 2) -
                        19.76 * 0.000001 * 1854 * (1854 - value))) / (9.88 * 0.000001 * 1854));
            default:
                break;
        }
        return value;
    }

}

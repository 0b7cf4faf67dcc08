/*
 * Builds the outgoing command strings. Each method makes a Packet with a fixed command code and
 * the given controller and logger ids, fills data for commands that take arguments, and returns
 * the packed text, e.g. ">>?1,1,GTT;". Nothing is sent here; TimeActivity, for one, pushes the
 * result into SharedStorage.outputSubject.
 */
package com.ixberel.tapro.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Serial {

    /**
     * Commands with no arguments leave data null, so pack writes no colon.
     */
    public static String reset(int controller, int logger) {
        Packet p = new Packet("RST", controller, logger);
        return p.pack();
    }

    public static String format(int controller, int logger) {
        Packet p = new Packet("FMT", controller, logger);
        return p.pack();
    }

    /**
     * The fields are separated by commas here, while the date reply that Packet.getDate parses
     * uses slashes.
     */
    public static String setDate(int controller, int logger, Date date) {
        Packet p = new Packet("SDD", controller, logger);
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy,MM,dd", Locale.getDefault());
        p.data = dateFormat.format(date);
        return p.pack();
    }

    public static String getDate(int controller, int logger) {
        Packet p = new Packet("GDD", controller, logger);
        return p.pack();
    }

    /**
     * Sends the 24-hour time as HH,mm,ss, e.g. 13:05:09 gives data "13,05,09".
     */
    public static String setTime(int controller, int logger, Date date) {
        Packet p = new Packet("STT", controller, logger);
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH,mm,ss", Locale.getDefault());
        p.data = dateFormat.format(date);
        return p.pack();
    }

    public static String getTime(int controller, int logger) {
        Packet p = new Packet("GTT", controller, logger);
        return p.pack();
    }

    /**
     * Seconds come before minutes: setInterval(1, 1, 30, 5) packs to ">>?1,1,SAT:30,5;".
     */
    public static String setInterval(int controller, int logger, int sec, int min) {
        Packet p = new Packet("SAT", controller, logger);
        p.data = String.format(Locale.getDefault(), "%d,%d", sec, min);
        return p.pack();
    }

    public static String getInterval(int controller, int logger) {
        Packet p = new Packet("GAT", controller, logger);
        return p.pack();
    }

    /**
     * The mode is sent as decimal text: setAlarmMode(1, 1, 2) gives ">>?1,1,SAM:2;".
     */
    public static String setAlarmMode(int controller, int logger, int mode) {
        Packet p = new Packet("SAM", controller, logger);
        p.data = String.valueOf(mode);
        return p.pack();
    }

    public static String getAlarmMode(int controller, int logger) {
        Packet p = new Packet("GAM", controller, logger);
        return p.pack();
    }

    /**
     * Data is the five arguments in parameter order, separated by commas.
     */
    public static String measure(int controller, int logger,
                                 int sensor, int axis, int sensor_count, int sensor_mode, int temp) {
        Packet p = new Packet("MES", controller, logger);
        p.data = String.format(Locale.getDefault(),
                "%d,%d,%d,%d,%d", sensor, axis, sensor_count, sensor_mode, temp);
        return p.pack();
    }

    public static String measureAll(int controller, int logger) {
        Packet p = new Packet("MEA", controller, logger);
        return p.pack();
    }

    public static String autoOn(int controller, int logger) {
        Packet p = new Packet("RUN", controller, logger);
        return p.pack();
    }

    public static String autoOff(int controller, int logger) {
        Packet p = new Packet("STP", controller, logger);
        return p.pack();
    }

    public static String setModemMode(int controller, int logger, int mode) {
        Packet p = new Packet("SMM", controller, logger);
        p.data = String.valueOf(mode);
        return p.pack();
    }

    /**
     * The data fields follow the order in which Packet.getChannel reads a channel reply: channel,
     * active, vw, mode, delay, sensor.
     */
    public static String setChannelOption(int controller, int logger,
                                          int channel, int active, int vw, int mode, int delay, int sensor) {
        Packet p = new Packet("SCC", controller, logger);
        p.data = String.format(Locale.getDefault(),
                "%d,%d,%d,%d,%d,%d", channel, active, vw, mode, delay, sensor);
        return p.pack();
    }

    public static String getChannelOption(int controller, int logger) {
        Packet p = new Packet("GCC", controller, logger);
        return p.pack();
    }

    public static String getMemoryUsage(int controller, int logger) {
        Packet p = new Packet("GMU", controller, logger);
        return p.pack();
    }

    public static String getDataCount(int controller, int logger) {
        Packet p = new Packet("GMC", controller, logger);
        return p.pack();
    }

    /**
     * TimeActivity sends this after setting the date and time, and treats the next ACK as
     * confirmation.
     */
    public static String save(int controller, int logger) {
        Packet p = new Packet("SVE", controller, logger);
        return p.pack();
    }

    public static String load(int controller, int logger) {
        Packet p = new Packet("LSD", controller, logger);
        return p.pack();
    }

    public static String getMainOption(int controller, int logger) {
        Packet p = new Packet("GST", controller, logger);
        return p.pack();
    }

}

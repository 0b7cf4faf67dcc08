/*
 * Models one serial message and converts it between text and fields. Incoming frames read "<<!"
 * controller,logger,command[:data] ";", and outgoing ones use ">>?" with the same body. unpack
 * reads replies from a growing receive buffer and pack writes requests. The typed getters parse
 * data in the layout of a specific reply.
 */
package com.ixberel.tapro.model;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Packet {

    public static final String TAG = "Packet";
    public static final String STX = "<<!";
    public static final String ETX = ";";

    public int controller = 1;
    public int logger;
    public String cmd;
    public String data;

    public Packet() {

    }

    public Packet(String cmd) {
        this.cmd = cmd;
    }

    public Packet(String cmd, int controller, int logger) {
        this.cmd = cmd;
        this.controller = controller;
        this.logger = logger;
    }

    /**
     * Returns null and leaves sb untouched when no complete frame is present yet, so the caller
     * can append more input and retry. Once a frame is found, everything up to its terminator is
     * consumed, including any bytes before "<<!", even if parsing then fails and null is returned.
     */
    public static Packet unpack(StringBuilder sb) {
        Packet packet = null;

        int stx = sb.indexOf(STX);
        if (stx < 0)
            return null;

        stx += STX.length();
        // The terminator is searched for only after the start marker, so a ';' in earlier bytes is
        // ignored.
        int etx = sb.indexOf(ETX, stx);
        if (etx < 0)
            return null;

        String raw = sb.substring(stx, etx);
        packet = new Packet();

        try {
            String[] fields = raw.split(",");
            packet.controller = Integer.parseInt(fields[0]);
            packet.logger = Integer.parseInt(fields[1]);
            int col = fields[2].indexOf(':');
            if (col < 0) {
                packet.cmd = fields[2];
            } else {
                packet.cmd = fields[2].substring(0, col);
                // Data is everything after the first colon of the whole body, so colons and commas
                // inside it survive: body "1,2,GTT:12:30:00" gives fields[2] "GTT:12:30:00", cmd
                // "GTT" and data "12:30:00".
                packet.data = raw.substring(raw.indexOf(':') + 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occurred when parsing packet", e);
            packet = null;
        }

        // remove packet from original string
        sb.delete(0, etx + 1);

        return packet;
    }

    /**
     * E.g. controller 1, logger 2, cmd "GDD" and no data pack to ">>?1,2,GDD;".
     */
    public String pack() {
        StringBuilder sb = new StringBuilder(">>?");

        sb.append(controller).append(",");
        sb.append(logger).append(",");
        sb.append(cmd);

        if (data != null) {
            sb.append(":").append(data);
        }

        sb.append(";");

        return sb.toString();
    }

    public int getInt() {
        return Integer.parseInt(data);
    }

    public Date getDate() {

        DateFormat format = new SimpleDateFormat("yy/MM/dd");
        try {
            return format.parse(data);
        } catch (ParseException e) {
            return null;
        }
    }

    public Date getTime() {
        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        try {
            return format.parse(data);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Expects channel,sensor,date,time,value with the date as yy/MM/dd; returns null on fewer than
     * five fields or on any parse failure.
     */
    public MeasureItem getMeasure() {

        String[] fields = data.split(",");
        if (fields.length < 5) return null;

        try {
            MeasureItem item = new MeasureItem();
            item.channel = Integer.parseInt(fields[0]);
            item.sensor = Integer.parseInt(fields[1]);

            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.getDefault());
            item.timestamp = dateFormat.parse(fields[2] + " " + fields[3]);

            item.value = Integer.parseInt(fields[4]);

            return item;
        } catch (Exception e) {
            return null;
        }
    }

    public ChannelItem getChannel() {
        String[] fields = data.split(",");
        if (fields.length < 6) return null;

        try {
            ChannelItem item = new ChannelItem();
            item.no = Integer.parseInt(fields[0]);
            item.active = Integer.parseInt(fields[1]);
            item.vw = Integer.parseInt(fields[2]);
            item.sweepMode = Integer.parseInt(fields[3]);
            item.sensor = Integer.parseInt(fields[5]);
            item.analog = item.sensor > 1 ? 1 : 0;
            // sensor is assigned before this call because setSweepDelay decodes axis and count
            // only for an MPI sensor.
            item.setSweepDelay(Integer.parseInt(fields[4]));

            return item;
        } catch (Exception e) {
            return null;
        }
    }

}

/*
 * Stand-in for the data logger, a device these machines lack. On its own thread it reads the
 * app's frames ">>?controller,logger,CMD[:data];" and answers those addressed to its logger ID
 * with "<<!controller,logger,CMD[:data];", each answer computed from its own state.
 */
package com.ixberel.tapro.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataLogger implements Runnable {

    public static final String TAG = "DataLogger";
    private static final Pattern FRAME = Pattern.compile(">>\\?(\\d+),(\\d+),(\\w+)(?::([^;]*))?;");

    public volatile int loggerId = 1;
    /**
     * Its clock; it does not run on by itself.
     */
    public final Calendar clock = Calendar.getInstance();
    /**
     * Per channel "no,active,vw,sweepMode,sweepDelay,sensor", as GCC answers and SCC sets it.
     */
    public final String[] channels = new String[16];
    public int alarmMode = 1;
    public String interval = "0,10";
    public int records;
    /**
     * The values MEA sends for each channel, in the order it sends them.
     */
    public final int[][] readings = new int[16][48];
    /**
     * Every frame addressed to it, as "CMD" or "CMD:data".
     */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final InputStream in;
    private final OutputStream out;

    public DataLogger(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        for (int i = 0; i < channels.length; i++) {
            channels[i] = (i + 1) + ",0,0,0,0,0";
        }
    }

    public void start() {
        Thread thread = new Thread(this, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        StringBuilder sb = new StringBuilder();
        byte[] buffer = new byte[256];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, n));
                Matcher m = FRAME.matcher(sb);
                int end = 0;
                while (m.find()) {
                    end = m.end();
                    if (Integer.parseInt(m.group(2)) == loggerId)
                        answer(m.group(1), m.group(3), m.group(4));
                }
                sb.delete(0, end);
            }
        } catch (IOException e) {
            // the link is gone
        }
    }

    private void answer(String controller, String cmd, String data) throws IOException {
        received.add(data == null ? cmd : cmd + ":" + data);
        switch (cmd) {
            case "GDD":
                reply(controller, cmd, format("yy/MM/dd"));
                break;
            case "GTT":
                reply(controller, cmd, format("HH:mm:ss"));
                break;
            case "SDD":
                int[] day = ints(data);
                clock.set(2000 + day[0], day[1] - 1, day[2]);
                reply(controller, "ACK", null);
                break;
            case "STT":
                int[] time = ints(data);
                clock.set(Calendar.HOUR_OF_DAY, time[0]);
                clock.set(Calendar.MINUTE, time[1]);
                clock.set(Calendar.SECOND, time[2]);
                reply(controller, "ACK", null);
                break;
            case "GCC":
                for (String channel : channels) {
                    reply(controller, cmd, channel);
                }
                break;
            case "SCC":
                channels[ints(data)[0] - 1] = data;
                reply(controller, "ACK", null);
                break;
            case "GAM":
                reply(controller, cmd, String.valueOf(alarmMode));
                break;
            case "SAM":
                alarmMode = Integer.parseInt(data);
                reply(controller, "ACK", null);
                break;
            case "GAT":
                reply(controller, cmd, interval);
                break;
            case "SAT":
                interval = data;
                reply(controller, "ACK", null);
                break;
            case "GMC":
                reply(controller, cmd, String.valueOf(records));
                break;
            case "FMT":
                records = 0;
                reply(controller, "ACK", null);
                break;
            case "SVE":
                reply(controller, "ACK", null);
                break;
            case "MEA":
                measure(controller);
                break;
            default:
                break;
        }
    }

    /**
     * One MES per value of each active channel: a sensor-1 value where vw is on, then one of the
     * channel's sensor type where it has one. An MPI channel (sensor 4) sends sweepDelay values,
     * which is sensor_count sets of A, B, T on the AB axis and of A, T otherwise.
     */
    private void measure(String controller) throws IOException {
        String when = format("yy/MM/dd,HH:mm:ss");
        for (String channel : channels) {
            int[] f = ints(channel);
            if (f[1] != 1) continue;
            int[] values = readings[f[0] - 1];
            int k = 0;
            if (f[2] == 1)
                reply(controller, "MES", f[0] + ",1," + when + "," + values[k++]);
            int count = f[5] == 4 ? f[4] : f[5] > 1 ? 1 : 0;
            for (int i = 0; i < count; i++) {
                reply(controller, "MES", f[0] + "," + f[5] + "," + when + "," + values[k++]);
            }
        }
    }

    private void reply(String controller, String cmd, String data) throws IOException {
        String frame = "<<!" + controller + "," + loggerId + "," + cmd + (data == null ? "" : ":" + data) + ";";
        out.write(frame.getBytes());
        out.flush();
    }

    private String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(clock.getTime());
    }

    private static int[] ints(String data) {
        String[] fields = data.split(",");
        int[] values = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = Integer.parseInt(fields[i].trim());
        }
        return values;
    }
}

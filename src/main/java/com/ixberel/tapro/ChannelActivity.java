/*
 * Lets the user set up a logger's channels, recording interval and alarm mode over the serial link
 * held in the SharedStorage singleton. On create it sends three queries on shared.outputSubject.
 * Replies come in on shared.packetSubject, are moved to the main thread, and packetReceived uses
 * them to update the toggles, the mode radio group and the interval text. Each user change goes
 * out at once as a set command: toggling or editing a channel, picking an interval, or picking a
 * mode. Submit sends a save command, and its ACK raises a toast. shared.channels holds one
 * ChannelItem per toggle by 0-based index, and entries are created only when first needed.
 */
package com.ixberel.tapro;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.ixberel.tapro.model.ChannelItem;
import com.ixberel.tapro.model.Packet;
import com.ixberel.tapro.model.Serial;
import com.ixberel.tapro.model.SharedStorage;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class ChannelActivity extends AppCompatActivity {

    public static final String TAG = "ChannelActivity";

    /**
     * Channel states, the controller and logger ids, and both subjects all live in this singleton,
     * so changes made here persist after the activity closes.
     */
    private final SharedStorage shared = SharedStorage.getInstance();

    private View channelLayout;
    private TextView intervalView;
    private RadioGroup rgMode;
    /**
     * Kept so onDestroy can end the subscription; otherwise the shared subject would keep calling
     * packetReceived on a finished activity.
     */
    private Disposable packetDisposable;

    /**
     * Set only by Submit and cleared by the ACK it waits for, so ACKs for channel, mode or
     * interval commands raise no toast.
     */
    private String lastCmd;
    /**
     * These seed the interval picker, and only setInterval updates them; a GAT reply changes the
     * text but not these fields.
     */
    private int hour = 0;
    private int minute = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_channel);
        // EdgeToEdge lets the content draw under the system bars, so the root is padded by their
        // insets to keep controls out from under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initToolbar();
        initView();
        initSubject();

        // The three queries go out after initView, so their replies find the views and listeners
        // already in place.
        getAlarmMode();
        getInterval();
        getChannelOption();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Ends the packet subscription made in initSubject.
        packetDisposable.dispose();
    }

    private void initToolbar () {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getTitle());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        // False keeps the status bar icons light, so they show against a dark bar.
        windowInsetsController.setAppearanceLightStatusBars(false);
    }

    private void initView () {
        //select all
        findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Turns every toggle on unless all are already on, in which case it turns them all
                // off. Each toggle that actually changes fires channelCheckedChangeListener, which
                // sends one command per channel.
                selectAll(!isAllChannelSelected());
            }
        });

        //channels
        channelLayout = findViewById(R.id.channel_layout);
        // channel_layout holds rows of toggles. index keeps counting across rows, so the n-th
        // toggle in layout order reads shared.channels[n-1].
        for (int i = 0, index = 0; i < ((ViewGroup) channelLayout).getChildCount(); i++) {
            View childView = ((ViewGroup) channelLayout).getChildAt(i);
            for (int j = 0; j < ((ViewGroup) childView).getChildCount(); j++, index++) {
                ChannelItem channel = shared.channels[index];
                ToggleButton tb = (ToggleButton) ((ViewGroup) childView).getChildAt(j);
                // The state is set before the listener is attached, so restoring saved states
                // sends nothing to the logger.
                tb.setChecked(channel != null && channel.active == 1);
                tb.setOnCheckedChangeListener(channelCheckedChangeListener);
                tb.setOnLongClickListener(channelLongClickListener);
            }
        }

        //interval
        intervalView = findViewById(R.id.interval);
        intervalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                showIntervalPicker();
            }
        });

        //repeat mode
        rgMode = findViewById(R.id.repeat_mode);
        rgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (RadioGroup group, int checkedId) {
                // Any id other than the fixed button maps to mode 2; packetReceived uses the
                // reverse mapping.
                int mode = checkedId == R.id.fixed ? 1 : 2;
                setAlarmMode(mode);
            }
        });

        //submit
        View btn = findViewById(R.id.submit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Marks the save so the next ACK is reported to the user.
                lastCmd = "SVE";
                saveOption();
            }
        });
    }

    private void initSubject () {
        // Packets may be emitted off the main thread, and every handler below touches views, hence
        // observeOn.
        packetDisposable = shared.packetSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::packetReceived);
    }

    /**
     * Returns false at the first unchecked toggle; a layout with no toggles counts as all
     * selected.
     */
    private boolean isAllChannelSelected () {
        for (int i = 0; i < ((ViewGroup) channelLayout).getChildCount(); i++) {
            View childView = ((ViewGroup) channelLayout).getChildAt(i);
            for (int j = 0; j < ((ViewGroup) childView).getChildCount(); j++) {
                if (!((ToggleButton) ((ViewGroup) childView).getChildAt(j)).isChecked())
                    return false;
            }
        }
        return true;
    }

    private void selectAll (boolean bSelected) {
        for (int i = 0; i < ((ViewGroup) channelLayout).getChildCount(); i++) {
            View childView = ((ViewGroup) channelLayout).getChildAt(i);
            for (int j = 0; j < ((ViewGroup) childView).getChildCount(); j++) {
                ((ToggleButton) ((ViewGroup) childView).getChildAt(j)).setChecked(bSelected);
            }
        }
    }

    /**
     * Channel numbers are 1-based: channel 5 is the fifth toggle (index 4). The reply is stored
     * first, so a changed state here fires channelCheckedChangeListener with the logger's options.
     */
    private void updateSelection (ChannelItem channel) {
        shared.channels[channel.no - 1] = channel;
        for (int i = 0, index = 0; i < ((ViewGroup) channelLayout).getChildCount(); i++) {
            View childView = ((ViewGroup) channelLayout).getChildAt(i);
            for (int j = 0; j < ((ViewGroup) childView).getChildCount(); j++, index++) {
                if (index == channel.no - 1) {
                    ((ToggleButton) ((ViewGroup) childView).getChildAt(j)).setChecked(channel.active == 1);
                    return;
                }
            }
        }
    }

    /**
     * no is 1-based; a missing entry is created and stored first, so the sheet always has a source
     * to read from.
     */
    public void showChannelBottomSheet (int no) {
        ChannelItem channel = shared.channels[no-1];
        if (channel == null) {
            channel = new ChannelItem(no);
            shared.channels[no - 1] = channel;
        }
        // The sheet edits this separate ChannelItem, so Close leaves shared.channels as it was;
        // only OK or Apply All pass it on.
        ChannelItem final_channel = new ChannelItem(no);
        final_channel.copy(channel, true);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_channel, null));

        //sweep mode
        final Spinner sweepSpinner = bottomSheetDialog.findViewById(R.id.sweep);
        sweepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions are 0-based and sweep modes start at 1: position 0 is mode 1,
                // and a stored mode 3 selects position 2 below.
                final_channel.sweepMode = position + 1;
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {
            }
        });
        if (channel.sweepMode > 0) {
            sweepSpinner.setSelection(channel.sweepMode - 1);
        }
        // The spinner starts disabled; the vw listener enables it when the box is checked below.
        sweepSpinner.setEnabled(false);

        //vw
        final CheckBox vwCheckBox = bottomSheetDialog.findViewById(R.id.vw);
        vwCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                final_channel.vw = isChecked ? 1 : 0;
                sweepSpinner.setEnabled(isChecked);
            }
        });
        // The checkbox starts unchecked and the listener fires only on a change, so vw == 1 turns
        // on the sweep spinner while vw == 0 leaves it disabled.
        vwCheckBox.setChecked(channel.vw == 1);

        //mpi
        View mpi_layout = bottomSheetDialog.findViewById(R.id.mpi_layout);

        //analog sensor
        final Spinner analogSpinner = bottomSheetDialog.findViewById(R.id.sensor);
        analogSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                // Sensor codes start at 2: position 0 is sensor 2, and a stored sensor 4 selects
                // position 2 below.
                final_channel.sensor = position + 2;
                mpi_layout.setVisibility(final_channel.sensor == ChannelItem.SENSOR_MPI ? View.VISIBLE : View.GONE);
                // Unchecking vw runs its listener, which sets vw to 0 and disables the sweep
                // spinner for these two sensor types.
                if (final_channel.sensor == ChannelItem.SENSOR_MPI || final_channel.sensor == ChannelItem.SENSOR_BRIDGE)
                    vwCheckBox.setChecked(false);
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {
            }
        });
        // Sensor values of 1 or below have no entry in the spinner, so the spinner keeps its
        // default position.
        if (channel.sensor > 1) {
            analogSpinner.setSelection(channel.sensor - 2);
        }
        analogSpinner.setEnabled(false);

        //analog
        final CheckBox analogCheckBox = bottomSheetDialog.findViewById(R.id.analog);
        analogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                final_channel.analog = isChecked ? 1 : 0;
                analogSpinner.setEnabled(isChecked);
            }
        });
        // As with vw, only analog == 1 changes the box and so enables the sensor spinner.
        analogCheckBox.setChecked(channel.analog == 1);

        //AB Axis
        RadioGroup axisRadioGroup = bottomSheetDialog.findViewById(R.id.axis);
        axisRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (RadioGroup group, int checkedId) {
                // The group is not preset from the channel, so ab_axis keeps its copied value
                // until the user picks an option.
                final_channel.ab_axis = checkedId == R.id.ab_axis ? ChannelItem.AB_AXIS : ChannelItem.A_AXIS;
            }
        });

        //temperature
        CheckBox temperatureCheckBox = bottomSheetDialog.findViewById(R.id.temperature);
        temperatureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                final_channel.temperature = isChecked ? 1 : 0;
            }
        });
        temperatureCheckBox.setChecked(channel.temperature == 1);

        //sensor count
        final EditText etCount = bottomSheetDialog.findViewById(R.id.sensor_count);
        // Zero or a negative count leaves the field empty.
        if (final_channel.sensor_count > 0)
            etCount.setText(String.valueOf(final_channel.sensor_count));

        //title
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        title.setText(String.format("Channel - %02d", no));

        //close
        bottomSheetDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                bottomSheetDialog.dismiss();
            }
        });

        //apply
        bottomSheetDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The typed count is read only for the MPI sensor; an empty field keeps the copied
                // count.
                if (final_channel.sensor == ChannelItem.SENSOR_MPI && !etCount.getText().toString().isEmpty())
                    final_channel.sensor_count = Integer.parseInt(etCount.getText().toString());
                applyTo(final_channel);
                bottomSheetDialog.dismiss();
            }
        });

        //apply all
        bottomSheetDialog.findViewById(R.id.apply_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (final_channel.sensor == ChannelItem.SENSOR_MPI && !etCount.getText().toString().isEmpty())
                    final_channel.sensor_count = Integer.parseInt(etCount.getText().toString());
                // Sends the sheet's values to every channel that is currently active, not to the
                // channel that opened the sheet alone.
                applyToSelected(final_channel);
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    private void showIntervalPicker () {
        // The picker opens at the last interval set in this activity, or 00:00 if none was set, in
        // 24-hour keyboard entry.
        final MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(hour)
                .setMinute(minute)
                .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
                .build();
        timePicker.addOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                setInterval(timePicker.getHour(), timePicker.getMinute());
                // Zero-padded, so 1 hour 5 minutes shows as "01 : 05".
                intervalView.setText(String.format("%02d : %02d", timePicker.getHour(), timePicker.getMinute()));
            }
        });
        timePicker.show(getSupportFragmentManager(), "TIME_PICKER");
    }

    private void applyTo (ChannelItem final_channel) {
        // Replaces the stored entry with the given object before sending its options.
        shared.channels[final_channel.no - 1] = final_channel;
        setChannelOption(final_channel);
    }

    private void applyToSelected (ChannelItem final_channel) {
        // Null entries are channels never touched here, and they are skipped along with inactive
        // ones.
        for (ChannelItem item : shared.channels) {
            if (item != null && item.active == 1) {
                // Each active item takes the sheet's values through copy and is sent as its own
                // set command.
                item.copy(final_channel, true);
                setChannelOption(item);
            }
        }
    }

    CompoundButton.OnCheckedChangeListener channelCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
            // The toggle's text is its channel number, so the text must parse as an integer that
            // is at least 1.
            int no = Integer.parseInt(buttonView.getText().toString());
            ChannelItem channel = shared.channels[no-1];
            if (channel == null) {
                channel = new ChannelItem(no);
                shared.channels[no - 1] = channel;
            }
            // Only active is changed here; the channel's other options are sent unchanged through
            // applyTo.
            channel.active = isChecked ? 1 : 0;
            applyTo(channel);
        }
    };

    View.OnLongClickListener channelLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick (View v) {
            ToggleButton tb = (ToggleButton) v;
            // A long press on an off channel switches it on first, which sends an activate command
            // through channelCheckedChangeListener before the sheet opens.
            if (!tb.isChecked())
                tb.setChecked(true);
            // The sheet reads shared.channels[no-1], which exists because of the toggle above.
            int no = Integer.parseInt(tb.getText().toString());
            showChannelBottomSheet(no);
            return true;
        }
    };

    private void getChannelOption () {
        shared.outputSubject.onNext(Serial.getChannelOption(shared.controllerId, shared.loggerId));
    }

    private void setChannelOption (ChannelItem channel) {
        // Options that are off are sent as zero. For example, an active channel with vw 0,
        // sweepMode 2, analog 1 and sensor 3 sends vw 0, sweep 0, its sweep delay and sensor 3,
        // while an inactive channel sends zeros for all four.
        shared.outputSubject.onNext(channel.active == 0
                        ? Serial.setChannelOption(shared.controllerId, shared.loggerId, channel.no, channel.active, 0, 0, 0, 0)
                        : Serial.setChannelOption(shared.controllerId, shared.loggerId, channel.no, channel.active
                        , channel.vw
                        , channel.vw == 1 ? channel.sweepMode : 0
                        , channel.getSweepDelay()
                        , channel.analog == 1 ? channel.sensor : 0 //todo setting for MPI(sensor=4)
                        )
        );
    }

    private void getAlarmMode () {
        shared.outputSubject.onNext(Serial.getAlarmMode(shared.controllerId, shared.loggerId));
    }

    private void setAlarmMode (int mode) {
        shared.outputSubject.onNext(Serial.setAlarmMode(shared.controllerId, shared.loggerId, mode));
    }


    private void getInterval () {
        shared.outputSubject.onNext(Serial.getInterval(shared.controllerId, shared.loggerId));
    }

    /**
     * Stores the values first, so the next picker opens on them.
     */
    private void setInterval (int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        shared.outputSubject.onNext(Serial.setInterval(shared.controllerId, shared.loggerId, hour, minute));
    }

    private void saveOption () {
        shared.outputSubject.onNext(Serial.save(shared.controllerId, shared.loggerId));
    }


    /**
     * Commands not listed here are ignored.
     */
    private void packetReceived (Packet packet) {
        switch (packet.cmd) {
            case "GCC":
                updateSelection(packet.getChannel());
                break;
            case "GAM":
                int mode = packet.getInt();
                // Checking a different button also runs the repeat-mode listener, which sends that
                // mode back through setAlarmMode.
                rgMode.check(mode == 1 ? R.id.fixed : R.id.repeat);
                break;
            case "GAT":
                // The reply data is taken as hour and minute separated by a comma, for example
                // "01,30", which shows as "01 : 30".
                String[] arrInterval = packet.data.split(",");
                intervalView.setText(String.format("%s : %s", arrInterval[0], arrInterval[1]));
                break;
            case "ACK":
                // Only an ACK that follows Submit produces the toast.
                if ("SVE".equals(lastCmd)) {
                    Toast.makeText(this, getString(R.string.channel_change_done), Toast.LENGTH_SHORT).show();
                    lastCmd = null;
                }
                break;
        }
    }

}

/*
 * Shows the device clock and lets the user set it to the phone's current time. Command strings
 * built by Serial go into SharedStorage.outputSubject. Parsed replies arrive through packetSubject
 * on the main thread, where packetReceived fills the day and time views. The change button sends a
 * date set, a time set and a save, in that order, all from one Date, and marks the save as pending
 * in lastCmd. The next ACK handled while that mark is set shows a confirmation and reads the date
 * and time back.
 */
package com.ixberel.tapro;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.ixberel.tapro.common.Utils;
import com.ixberel.tapro.model.Packet;
import com.ixberel.tapro.model.Serial;
import com.ixberel.tapro.model.SharedStorage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Date;

public class TimeActivity extends AppCompatActivity {

    private final SharedStorage shared = SharedStorage.getInstance();

    private Disposable packetDisposable;
    private TextView dayView;
    private TextView timeView;
    /**
     * Set to "SVE" after a change is sent and cleared by the first ACK that follows, so ACKs at
     * any other time are ignored.
     */
    private String lastCmd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_time);
        // EdgeToEdge lets content draw behind the system bars, so the root is padded by their
        // insets to keep the views clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initToolbar();
        initView();
        // Subscribing before the two requests go out means neither reply is emitted before this
        // screen listens.
        initSubject();
        getDate();
        getTime();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        packetDisposable.dispose();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getTitle());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
    }

    private void initView() {
        dayView = findViewById(R.id.day);
        timeView = findViewById(R.id.time);
        findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateTime();
            }
        });
    }

    private void initSubject() {
        // packetSubject is a BehaviorSubject, so the most recent packet, if there is one, is
        // replayed at once on subscribe and handled like a new one.
        packetDisposable = shared.packetSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(this::packetReceived);
    }

    private void getDate() {
        shared.outputSubject.onNext(Serial.getDate(shared.controllerId, shared.loggerId));
    }

    private void getTime() {
        shared.outputSubject.onNext(Serial.getTime(shared.controllerId, shared.loggerId));
    }

    private void setDateTime() {
        // One Date feeds both commands, so the date and time sent belong to the same instant.
        Date now = new Date();
        shared.outputSubject.onNext(Serial.setDate(shared.controllerId, shared.loggerId, now));
        shared.outputSubject.onNext(Serial.setTime(shared.controllerId, shared.loggerId, now));
        shared.outputSubject.onNext(Serial.save(shared.controllerId, shared.loggerId));
        // Assigned after the sends, but replies are delivered on the main thread where this runs,
        // so no ACK can be handled before it is set.
        lastCmd = "SVE";
    }

    private void packetReceived(Packet packet) {
        String cmd = packet.cmd;
        switch (cmd) {
            case "GDD":
                Date day = packet.getDate();
                // A reply that does not parse gives null, which formatDate turns into an empty
                // string, clearing the view.
                dayView.setText(Utils.formatDate(day, "yyyy.MM.dd"));
                break;
            case "GTT":
                Date time = packet.getTime();
                timeView.setText(Utils.formatDate(time, "HH:mm:ss"));
                break;
            case "ACK":
                if ("SVE".equals(lastCmd)) {
                    Toast.makeText(TimeActivity.this, getString(R.string.datetime_change_done), Toast.LENGTH_SHORT).show();
                    lastCmd = null;
                    getDate();
                    getTime();
                }
                break;
        }
    }
}

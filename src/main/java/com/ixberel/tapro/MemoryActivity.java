/*
 * Shows how full the logger's memory is and lets the user format it. On creation it requests the
 * stored record count. A "GMC" reply fills in the count, the percentage and the progress ring,
 * while a "GMU" reply sets only the percentage and the ring. After a confirmed format, the next
 * "ACK" shows a toast and requests the count again. lastCmd ties that ACK to the format request.
 */
package com.ixberel.tapro;

import android.content.DialogInterface;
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
import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class MemoryActivity extends AppCompatActivity {
    private final SharedStorage shared = SharedStorage.getInstance();
    private TextView countView, percentView;
    private CircularProgressIndicator progressIndicator;
    private Disposable packetDisposable;
    /**
     * Set only when a format request is sent and cleared by its ACK, so ACKs that arrive while it
     * holds anything else are ignored.
     */
    private String lastCmd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_memory);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initToolbar();
        initView();
        initSubject();
        // Runs after initSubject, so the handler is already subscribed when the request goes out.
        getInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops packet callbacks from reaching this activity's views after it is destroyed.
        packetDisposable.dispose();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getTitle());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(false);
    }

    private void initView() {
        countView = findViewById(R.id.count);
        progressIndicator = findViewById(R.id.progress);
        percentView = findViewById(R.id.percent);

        View format = findViewById(R.id.format);
        format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formatMem();
            }
        });
    }

    private void initSubject() {
        packetDisposable = shared.packetSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::packetReceived);
    }

    private void getInfo() {
        getDataCount();
    }

    private void getDataCount() {
        shared.outputSubject.onNext(Serial.getDataCount(shared.controllerId, shared.loggerId));
    }

    private void getMemoryUsage() {
        shared.outputSubject.onNext(Serial.getMemoryUsage(shared.controllerId, shared.loggerId));
    }

    private void formatMem() {
        // Only the positive button sends the format request; any other choice leaves memory and
        // lastCmd unchanged.
        Utils.alertMsg(this, null, getString(R.string.confirm_mem_format), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    lastCmd = "FMT";
                    shared.outputSubject.onNext(Serial.format(shared.controllerId, shared.loggerId));
                }
            }
        });
    }

    private void packetReceived(Packet packet) {
        int count, val;
        switch (packet.cmd) {
            case "GMC":
                count = packet.getInt();
                // percentage of a 60000-record capacity
                val = count * 100 / 60000;
                countView.setText(String.valueOf(count));
                percentView.setText(val + "%");
                progressIndicator.setProgress(val);
                break;
            case "GMU":
                // The value is divided by 10 with truncation, so 455 gives 45.
                val = packet.getInt() / 10;
                percentView.setText(val + "%");
                progressIndicator.setProgress(val);
                break;
            case "ACK":
                if ("FMT".equals(lastCmd)) {
                    Toast.makeText(this, "Format success", Toast.LENGTH_SHORT).show();
                    lastCmd = null;
                    // Requests the count again so the screen shows the memory after formatting.
                    getInfo();
                }
                break;
            default: break;
        }
    }
}

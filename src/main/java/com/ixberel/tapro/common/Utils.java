/*
 * Static helpers shared by screens: a Bluetooth permission check, date formatting that tolerates
 * null, and an OK/Cancel dialog.
 */
package com.ixberel.tapro.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static boolean checkBlePermission(Context context) {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from API 31, so older
        // versions pass without a check.
        if (Build.VERSION.SDK_INT < 31) return true;

        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }

    public static String formatDate(Date dt, String format) {
        if (dt == null) return "";
        // A new formatter is made on each call with the default locale; e.g. the pattern
        // "HH:mm:ss" gives "09:05:07".
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(dt);
    }

    public static void alertMsg(Context context,
                                String title, String msg, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(android.R.string.ok), listener);
        builder.setNegativeButton(context.getString(android.R.string.cancel), listener);
        // Cancelling the dialog, for instance with Back, reaches the same listener as
        // BUTTON_NEGATIVE, so it is handled like Cancel; the listener must therefore not be null.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        builder.create().show();
    }

}

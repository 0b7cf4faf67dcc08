/*
 * Holds the name and address views of one device row, so binding need not look them up again.
 */
package com.ixberel.tapro.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixberel.tapro.R;

public class DeviceHolder extends RecyclerView.ViewHolder {

    public TextView tvName;
    public TextView tvMac;

    public DeviceHolder(@NonNull View itemView) {
        super(itemView);
        this.tvName = itemView.findViewById(R.id.name);
        this.tvMac = itemView.findViewById(R.id.mac);
    }

}

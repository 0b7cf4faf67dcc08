/*
 * Binds a caller-owned list of Bluetooth devices to rows that show name and hardware address, and
 * reports row clicks to an optional ItemClickListener. The list is held by reference, so the
 * caller changes it and notifies the adapter.
 */
package com.ixberel.tapro.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixberel.tapro.R;
import com.ixberel.tapro.holder.DeviceHolder;
import com.ixberel.tapro.listener.ItemClickListener;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceHolder> {

    public static final String TAG = "DeviceListAdapter";

    private final Context context;
    public List<BluetoothDevice> itemList;

    private ItemClickListener mItemClickListener;

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_device, parent, false);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {

        BluetoothDevice device = itemList.get(position);

        String name = device.getName();
        // Devices with no reported name show "N/A" rather than a blank row.
        holder.tvName.setText(TextUtils.isEmpty(name) ? "N/A" : name);
        holder.tvMac.setText(device.getAddress());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position is read at click time, so it follows moves made after binding,
                    // and it can be RecyclerView.NO_POSITION if the row was removed in the
                    // meantime; the id is that of the clicked row view.
                    mItemClickListener.onItemClick(holder.getAdapterPosition(), v.getId());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public DeviceListAdapter(Context context, List<BluetoothDevice> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    public void setOnItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

}

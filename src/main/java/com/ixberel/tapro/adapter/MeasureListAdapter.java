/*
 * Lays out a table of measurements, one row per reading time and one value column per channel.
 * Each row's column count is fixed when its view is created, from the size of the first row, and
 * MeasureHolder collects the inflated cells in order. Binding sorts a row by channel, so cell n
 * shows the n-th channel's scaled value from MeasureItem.getRealValue.
 */
package com.ixberel.tapro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixberel.tapro.R;
import com.ixberel.tapro.common.Utils;
import com.ixberel.tapro.holder.MeasureHolder;
import com.ixberel.tapro.model.MeasureItem;

import java.util.Comparator;
import java.util.List;

public class MeasureListAdapter extends RecyclerView.Adapter<MeasureHolder> {

    public static final String TAG = "MeasureListAdapter";

    private final Context context;
    public List<List<MeasureItem>> itemList;

    @Override
    public MeasureHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_measure, viewGroup, false);

        // one value cell and divider per channel in the first row
        int count = itemList.get(0).size();
        for (int n = 0; n < count; n++) {
            inflater.inflate(R.layout.cell_measure, (ViewGroup) view, true);
            inflater.inflate(R.layout.item_divider, (ViewGroup) view, true);
        }

        return new MeasureHolder(view);
    }

    @Override
    public void onBindViewHolder(MeasureHolder holder, int i) {

        List<MeasureItem> items = itemList.get(i);
        // Returning here keeps items.get(0) below from failing on an empty row.
        if (items.isEmpty()) return;

        // The time comes from the row's first item before sorting; the sort works in place, so the
        // caller's list is reordered too.
        holder.tvTime.setText(Utils.formatDate(items.get(0).timestamp, "HH:mm:ss"));
        items.sort(Comparator.comparingInt(x -> x.channel));

        for (int n = 0; n < holder.tvValues.size(); n++) {
            // Items beyond the created cells are not shown, and cells beyond the items are cleared.
            // "%.2f" uses the default locale, e.g. 3.14159 becomes "3.14".
            holder.tvValues.get(n).setText(n < items.size() ? String.format("%.2f", items.get(n).getRealValue()) : "");
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public MeasureListAdapter(Context context, List<List<MeasureItem>> res) {
        this.context = context;
        itemList = res;
    }

}

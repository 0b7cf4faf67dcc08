/*
 * Caches the views of one measurement row: the time view, plus value cells and dividers split by
 * type.
 */
package com.ixberel.tapro.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixberel.tapro.R;

import java.util.ArrayList;
import java.util.List;

public class MeasureHolder extends RecyclerView.ViewHolder {

    public TextView tvTime;
    public List<TextView> tvValues = new ArrayList<>();
    public List<View> dividers = new ArrayList<>();

    public MeasureHolder(@NonNull View itemView) {
        super(itemView);
        tvTime = itemView.findViewById(R.id.time);
        // child 0 is the time view; the rest are value cells and dividers
        for (int i = 1; i < ((ViewGroup)itemView).getChildCount(); i++) {
            View child = ((ViewGroup)itemView).getChildAt(i);
            // Cells are told apart from dividers only by being TextViews, and they are kept in
            // layout order, which is the order MeasureListAdapter fills by channel.
            if (child instanceof TextView)
                tvValues.add((TextView)child);
            else
                dividers.add(child);
        }
    }
}

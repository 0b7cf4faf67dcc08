/*
 * Receives a clicked row's adapter position and the clicked view's id.
 */
package com.ixberel.tapro.listener;

public interface ItemClickListener {

    void onItemClick(int position, int id);

}

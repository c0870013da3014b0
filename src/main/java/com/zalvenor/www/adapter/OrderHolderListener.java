/*
 * Declares a single callback that hands a RecordAdapter.RecordViewHolder to whatever implements
 * it.
 */
package com.zalvenor.www.adapter;

public interface OrderHolderListener {

    void onHolderReady(RecordAdapter.RecordViewHolder holder);

}

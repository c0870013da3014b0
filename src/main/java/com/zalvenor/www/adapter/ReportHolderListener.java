/*
 * Declares a single callback that hands a SoundListAdapter.SoundItemHolder to whatever implements
 * it.
 */
package com.zalvenor.www.adapter;

public interface ReportHolderListener {
    void onHolderReady(SoundListAdapter.SoundItemHolder holder);
}

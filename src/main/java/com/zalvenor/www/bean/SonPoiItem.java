/*
 * Extends the map library's PoiItem with a checked flag and can only be built from a Parcel. The
 * flag is not read from that Parcel, so it always starts false.
 */
package com.zalvenor.www.bean;

import android.os.Parcel;

import com.amap.api.services.core.PoiItem;

public class SonPoiItem extends PoiItem {
    private boolean ischecked;
    protected SonPoiItem(Parcel in) {
        super(in);
    }

    public boolean ischecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}

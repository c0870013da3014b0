/*
 * Holds one popup row: its text, an optional Boolean checked flag and an icon resource id, set by
 * whichever constructor is used. Fields that are not passed stay null or 0, which TitlePopup reads
 * as unchecked and as no icon.
 */
package com.zalvenor.www.view;

import android.content.Context;

public class PopupItem {
    public Boolean checked;
    public int iconRes;
    public String text;

    public PopupItem(Context context, String text) {
        this.text = text;
    }

    public PopupItem(String text, Boolean checked) {
        this.checked = checked;
        this.text = text;
    }

    public PopupItem(Context context, int textRes, Boolean checked) {
        this.text = ((String) context.getResources().getText(
                textRes));
        this.checked = checked;
    }

    public PopupItem(Context context, String text, Boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public PopupItem(Context context, String text, Boolean checked, int iconRes) {
        this.text = text;
        this.checked = checked;
        this.iconRes = iconRes;
    }

}

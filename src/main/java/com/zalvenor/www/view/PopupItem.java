package com.zalvenor.www.view;

import android.content.Context;

/**
 * One popup row. checked stays null when a constructor omits it, and iconRes 0 means no icon.
 */
public class PopupItem {
    public Boolean checked;
    public int iconRes;
    public String text;

    public PopupItem(Context paramContext, String paramString) {
        this.text = paramString;
    }

    public PopupItem(String paramString, Boolean checked) {
        this.checked = checked;
        this.text = paramString;
    }

    public PopupItem(Context paramContext, int paramInt, Boolean checked) {
        // The resource text must be a plain String; styled text fails this cast.
        this.text = ((String) paramContext.getResources().getText(
                paramInt));
        this.checked = checked;
    }

    public PopupItem(Context paramContext, String paramString, Boolean checked) {
        this.text = paramString;
        this.checked = checked;
    }

    public PopupItem(Context paramContext, String paramString, Boolean checked, int paramInt) {
        this.text = paramString;
        this.checked = checked;
        this.iconRes = paramInt;
    }

}

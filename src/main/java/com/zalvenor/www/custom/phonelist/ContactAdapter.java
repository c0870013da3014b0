/*
 * Reuses the parent adapter's rows and hides the two action buttons on every row after the parent
 * builds or rebinds it. Because the hiding runs on every getView call, a recycled row never shows
 * them.
 */
package com.zalvenor.www.custom.phonelist;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.zalvenor.www.R;

import java.util.List;

/**
 * The contact rows of com.zalvenor.www.adapter.ContactAdapter for picking a contact: the row is
 * the only target, so its send and call buttons are hidden. getPositionForSection takes the
 * section letter (a char widens to its code).
 */
public class ContactAdapter extends com.zalvenor.www.adapter.ContactAdapter {

    public ContactAdapter(Context context, List<ContactBean> contacts) {
        // The Handler binds to the constructing thread's Looper, and a thread without one throws
        // here, so construct this on the main thread.
        super(context, contacts, new Handler());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.ib_item_send).setVisibility(View.GONE);
        view.findViewById(R.id.ib_item_call).setVisibility(View.GONE);
        return view;
    }
}

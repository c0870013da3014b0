/*
 * Same rows and hidden buttons as this package's ContactAdapter, under a search-specific name; the
 * constructor passes straight through.
 */
package com.zalvenor.www.custom.phonelist;

import android.content.Context;

import java.util.List;

/**
 * Rows of a contact search: the same rows as ContactAdapter.
 */
public class SearchResultAdapter2 extends ContactAdapter {

    public SearchResultAdapter2(Context context, List<ContactBean> contacts) {
        super(context, contacts);
    }
}

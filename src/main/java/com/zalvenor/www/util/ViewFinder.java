/*
 * Caches child views by id in a SparseArray kept as the parent's tag, so later lookups skip
 * findViewById.
 */
package com.zalvenor.www.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    public static <T extends View> T findCachedView(View parentView,int id){
        // The tag must be unset or this cache; any other tag object throws ClassCastException.
        SparseArray<View> sa = (SparseArray<View>) parentView.getTag();
        if(sa == null){
            sa = new SparseArray<>();
            parentView.setTag(sa);
        }
        T child = (T)sa.get(id);
        if(child == null){
            child = (T)parentView.findViewById(id);
            // A null result is stored, but it counts as a miss, so that id is searched again next
            // time.
            sa.put(id,child);
        }
        return child;
    }
}

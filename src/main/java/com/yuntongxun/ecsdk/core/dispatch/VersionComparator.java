/*
 * Sorts in ascending order by Integer.compareTo, so versions 7, 3, 5 sort as 3, 5, 7; a null
 * version throws.
 */
package com.yuntongxun.ecsdk.core.dispatch;

import java.util.Comparator;

/**
 * Orders message versions from oldest to newest.
 */
final class VersionComparator implements Comparator<Integer> {

    final OfflineMessageDelivery owner;

    VersionComparator(OfflineMessageDelivery owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Integer a, Integer b) {
        return a.compareTo(b);
    }
}

/*
 * Parses a conference id by cutting at the first '#': "room1#abc" gives "room1", an id without '#'
 * stays whole, and null gives a MeetingId holding null.
 */
package com.yuntongxun.ecsdk.core.call.meeting;

/**
 * A conference id as the engine knows it: the part before any '#' suffix.
 */
public final class MeetingId {

    public final String value;

    private MeetingId(String value) {
        this.value = value;
    }

    public static MeetingId parse(String confId) {
        if (confId == null) {
            return new MeetingId(null);
        }
        // Only the first '#' counts, so "a#b#c" gives "a" and "#x" gives an empty value.
        int i = confId.indexOf('#');
        return new MeetingId(i >= 0 ? confId.substring(0, i) : confId);
    }
}

package com.yuntongxun.ecsdk;

/**
 * A conference's summary.
 */
public class ECConfSummary {
}

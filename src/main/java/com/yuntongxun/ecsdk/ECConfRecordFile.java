package com.yuntongxun.ecsdk;

/**
 * A recording of a conference.
 */
public class ECConfRecordFile {
}

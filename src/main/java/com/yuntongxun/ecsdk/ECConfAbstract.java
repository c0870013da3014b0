package com.yuntongxun.ecsdk;

/**
 * A conference's abstract (minutes).
 */
public class ECConfAbstract {
}

/*
 * Plain enum of device kinds; names and ordinals follow the declared order.
 */
package com.yuntongxun.ecsdk;

/**
 * Kind of device an account is logged in on.
 */
public enum ECDeviceType {
    ANDROID_PHONE, ANDROID_PAD, IPHONE, IPAD, PC, WEB, MAC, ANDROID_LANDLINE, ANDROID_TV, ANDROID_BOX, WebPage,
    WE_CHAT, UN_KNOW
}

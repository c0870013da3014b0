/*
 * Extends JPush's JCommonService with an empty body, so all behaviour is inherited.
 */
package com.zalvenor.www.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}

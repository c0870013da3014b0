/*
 * Reports a decode result: a ZXing Result and Bundle on success, or the exception.
 */
package com.zalvenor.www.util;

import android.os.Bundle;

public interface ResultCallback {

  /**
   * 成功回调方法
   */
  public void onSuccess(com.google.zxing.Result map,Bundle bundle);
  
  /**
   * 失败回调方法
   */
  public void onError(Exception e);
 }

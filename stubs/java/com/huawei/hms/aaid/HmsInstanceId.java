/*
 * Stand-in for Huawei HMS push's HmsInstanceId, which no registry reachable here serves. There is
 * no HMS Core here: getToken answers "" (as HMS does when the token is to come later through
 * HmsMessageService.onNewToken), and no token ever comes.
 */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
  public static HmsInstanceId getInstance(Context context) {
    return new HmsInstanceId();
  }

  public String getToken(String appId, String scope) {
    return "";
  }

  public void deleteToken(String appId, String scope) {
  }
}

/*
 * Stand-in for Huawei HMS push's HmsMessageService, which no registry reachable here serves. No
 * HMS Core binds to it here, so onNewToken is never called by it.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onNewToken(String token) {
  }
}

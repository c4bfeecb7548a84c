/*
 * Stand-in for the Xiaomi MiPush SDK's receiver base, which no package registry serves. No MiPush
 * service broadcasts here, so onReceive has nothing to dispatch.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
  }

  public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
  }
}
